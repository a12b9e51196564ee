package co.valmera.app.data.model.chatV2.events;

/** The other user of a conversation came online or went offline (isOnline is a YesNoFlag value). */
public class OnlineOfflineSocketEvent extends BaseSocketEvent {
    private int conversationId;
    private int isOnline;

    public int getConversationId() {
        return conversationId;
    }

    public int isOnline() {
        return isOnline;
    }
}
