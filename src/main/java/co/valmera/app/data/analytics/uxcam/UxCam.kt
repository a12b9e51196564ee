/*
 * An injectable singleton that writes each event name and its properties to the log; the
 * properties may be null.
 */
package co.valmera.app.data.analytics.uxcam

import javax.inject.Inject
import javax.inject.Singleton
import timber.log.Timber

/** Session analytics events (logged). */
@Singleton
class UxCam @Inject constructor() {
    fun logEvent(eventName: String, properties: Map<String, Any>?) {
        Timber.i("uxcam: %s %s", eventName, properties)
    }
}
