/*
 * Writes analytics to the log at info level. send and the three AnalyticsEvents helpers only log
 * the maps they are given and never read their context argument.
 */
package co.valmera.app.data.analytics

import android.content.Context
import timber.log.Timber

/** The app's analytics events (logged). */
object Analytics {
    fun send(props: HashMap<String, Any>, context: Context) {
        Timber.i("analytics: %s", props)
    }

    object AnalyticsEvents {
        @JvmStatic
        fun trackTransactionClicked(context: Context, params: HashMap<String, Any>) {
            Timber.i("analytics: transaction clicked %s", params)
        }

        @JvmStatic
        fun trackFilterClicked(context: Context, params: HashMap<String, Any>) {
            Timber.i("analytics: filter clicked %s", params)
        }

        fun sendCreateNotificationEvent(context: Context, params: HashMap<String, Any>) {
            Timber.i("analytics: create notification %s", params)
        }
    }
}
