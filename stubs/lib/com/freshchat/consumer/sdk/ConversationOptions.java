// Stand-in for the Freshchat SDK (not served): which conversations to show.
package com.freshchat.consumer.sdk;

import java.util.List;

public class ConversationOptions {
    List<String> tags;
    String title;

    public ConversationOptions filterByTags(List<String> tags, String title) {
        this.tags = tags;
        this.title = title;
        return this;
    }
}
