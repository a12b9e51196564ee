package co.valmera.app.utils

import android.content.Context
import co.valmera.app.ValmeraApplication
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.events.bus.DeeplinkEvent
import co.valmera.app.ui.common.loginV2.LoginLandingActivity

/** Opens the screen a deeplink names, and reports it on the deeplink bus. */
class DeepLinkHelper {
    companion object DeepLinkHandler {
        fun openDeeplink(context: Context, deeplink: DeeplinkModel, role: Int) {
            when (deeplink.screen) {
                "UTIL_LOGIN_REGISTRATION" -> context.startActivity(
                    LoginLandingActivity.createIntent(context).putExtra(LoginLandingActivity.PARAM_LEVEL, deeplink.paramOne)
                )
                else -> return
            }
            ValmeraApplication.getInstance().deeplinkBus.send(DeeplinkEvent(deeplink))
        }
    }
}
