/*
 * The companion is named, so Kotlin callers write DeepLinkHelper.openDeeplink while Java callers
 * go through DeepLinkHelper.DeepLinkHandler. openDeeplink starts the login screen or the Intercom
 * messenger, then sends the deeplink on the application's deeplink bus. openHelpVideo passes a
 * video url to whichever app plays video.
 */
package co.valmera.app.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import co.valmera.app.ValmeraApplication
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.data.model.jwplayer.HelpVideoData
import co.valmera.app.events.bus.DeeplinkEvent
import co.valmera.app.ui.common.loginV2.LoginLandingActivity
import io.intercom.android.sdk.Intercom

/** Opens the screen a deeplink names, and reports it on the deeplink bus. */
class DeepLinkHelper {
    companion object DeepLinkHandler {
        fun openDeeplink(context: Context, deeplink: DeeplinkModel, role: Int) {
            // Only these two screen names are handled. Any other returns early, so it is neither
            // opened nor sent on the bus.
            when (deeplink.screen) {
                "UTIL_LOGIN_REGISTRATION" -> context.startActivity(
                    LoginLandingActivity.createIntent(context).putExtra(LoginLandingActivity.PARAM_LEVEL, deeplink.paramOne)
                )
                "SCREEN_HELP_CHAT" -> Intercom.client().displayMessenger()
                else -> return
            }
            ValmeraApplication.getInstance().deeplinkBus.send(DeeplinkEvent(deeplink))
        }

        /** Plays a help video in the device's video player. */
        fun openHelpVideo(context: Context, helpVideo: HelpVideoData) {
            context.startActivity(Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(helpVideo.videoUrl), "video/*"))
        }
    }
}
