/*
 * A screen whose whole content is a single TextView with the app name, built in code with no
 * layout file; createIntent returns a plain explicit intent for it, with no extras.
 */
package co.valmera.app.ui.common.loginV2

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import co.valmera.imperial.R

/** The landing screen before sign-in (sign-in itself is not part of this program). */
class LoginLandingActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply { setText(R.string.app_name) })
    }

    companion object {
        const val PARAM_LEVEL = "PARAM_LEVEL"

        fun createIntent(context: Context): Intent = Intent(context, LoginLandingActivity::class.java)
    }
}
