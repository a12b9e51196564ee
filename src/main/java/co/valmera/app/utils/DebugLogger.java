/*
 * Writes one message to the debug log through Timber.
 */
package co.valmera.app.utils;

import timber.log.Timber;

public class DebugLogger {
    public static void log(String message) {
        Timber.d(message);
    }
}
