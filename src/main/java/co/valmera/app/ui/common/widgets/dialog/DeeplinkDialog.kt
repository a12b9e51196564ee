/*
 * Shows one image banner, loaded from the deeplink's paramOne with a placeholder while it loads.
 * Tapping the banner closes the dialog and hands the deeplink to DeepLinkHelper.
 */
package co.valmera.app.ui.common.widgets.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Window
import android.widget.ImageView
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.utils.DeepLinkHelper
import co.valmera.imperial.R
import com.bumptech.glide.Glide

/** A deeplink's banner (its paramOne image); tapping it opens the deeplink. */
class DeeplinkDialog(context: Context, private val deeplink: DeeplinkModel) : Dialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_deeplink)
        val banner = findViewById<ImageView>(R.id.iv_banner)
        // Glide shows the placeholder until paramOne's image arrives.
        Glide.with(context).load(deeplink.paramOne).placeholder(R.drawable.ic_notification_popup).into(banner)
        banner.setOnClickListener {
            // The dialog is closed before the link opens, so it does not stay over the screen the
            // link leads to.
            dismiss()
            DeepLinkHelper.openDeeplink(context, deeplink, 0)
        }
    }
}
