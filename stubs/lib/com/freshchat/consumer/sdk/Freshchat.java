// Stand-in for the Freshchat SDK (not served): the conversation list is only logged.
package com.freshchat.consumer.sdk;

import android.content.Context;
import android.util.Log;

public class Freshchat {
    public static void showConversations(Context context, ConversationOptions options) {
        Log.i("Freshchat", "showConversations " + options.title + " " + options.tags);
    }
}
