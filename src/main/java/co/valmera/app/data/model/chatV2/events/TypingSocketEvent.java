/*
 * Read-only typing payload filled by deserialisation: conversationId picks the conversation,
 * userName the name to show.
 */
package co.valmera.app.data.model.chatV2.events;

/** Someone is typing in a conversation. */
public class TypingSocketEvent extends BaseSocketEvent {
    private int conversationId;
    private String userName;

    public int getConversationId() {
        return conversationId;
    }

    public String getUserName() {
        return userName;
    }
}
