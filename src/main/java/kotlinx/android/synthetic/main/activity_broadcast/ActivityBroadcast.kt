// The views of layout activity_broadcast, as the Kotlin synthetics plugin (no longer served) gave them.
package kotlinx.android.synthetic.main.activity_broadcast

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import co.valmera.imperial.R

/**
 * Each property calls findViewById on every read, against whatever layout the activity has set,
 * and the result isn't cached. The declared types are non-null, so reading one whose id the
 * current layout lacks throws instead of giving null.
 */
val Activity.toolbar: Toolbar get() = findViewById(R.id.toolbar)
val Activity.selected_text: TextView get() = findViewById(R.id.selected_text)
val Activity.tv_recipients: TextView get() = findViewById(R.id.tv_recipients)
/**
 * Typed only as View, so callers get no ImageView members from it.
 */
val Activity.iv_add_recipient: View get() = findViewById(R.id.iv_add_recipient)
val Activity.rv_attachments: RecyclerView get() = findViewById(R.id.rv_attachments)
val Activity.editTextChatWindow: EditText get() = findViewById(R.id.editTextChatWindow)
val Activity.layoutAttachment: View get() = findViewById(R.id.layoutAttachment)
val Activity.layoutSendVoiceNote: View get() = findViewById(R.id.layoutSendVoiceNote)
val Activity.layoutSendChatMessage: View get() = findViewById(R.id.layoutSendChatMessage)
