// Stand-in for the CleverTap SDK (not served): push-click tracking is only logged.
package com.clevertap.android.sdk;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class CleverTapAPI {
    private static final CleverTapAPI INSTANCE = new CleverTapAPI();

    public static CleverTapAPI getDefaultInstance(Context context) {
        return INSTANCE;
    }

    public void pushNotificationClickedEvent(Bundle extras) {
        Log.i("CleverTap", "push clicked: " + extras);
    }
}
