package co.valmera.app.ui.tutor.deleteuser

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

/** The registered users of an admin tutor's organisation (plainest form). */
class DeleteUserActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply { text = "Reg. Users" })
    }
}
