package co.valmera.app.ui.common.notifications.create

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

/** Where a tutor writes a new notification (plainest form). */
class CreateNotificationsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply { text = "Create Notification" })
    }
}
