package co.valmera.app.data.model.chatV2.events;

import co.valmera.app.data.model.chatV2.Conversation;

/** A conversation's permissions changed, it was edited, or it was deleted. */
public class ConversationSocketEvent extends BaseSocketEvent {
    private String type;
    private Conversation conversation;
    private int conversationId;

    public String getType() {
        return type;
    }

    public Conversation getConversation() {
        return conversation;
    }

    public int getConversationId() {
        return conversationId;
    }
}
