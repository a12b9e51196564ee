/*
 * Writes event names to the Timber info log; the context variant adds the context's class name,
 * e.g. "login (MainActivity)".
 */
package co.valmera.app.utils;

import android.content.Context;

import timber.log.Timber;

/** Analytics events (logged). */
public class AnalyticsUtils {
    public static void logEvent(String event) {
        Timber.i("event: %s", event);
    }

    public static void logEventWithContext(Context context, String event) {
        Timber.i("event: %s (%s)", event, context.getClass().getSimpleName());
    }
}
