package co.valmera.app.ui.common.chat.window.socket;

import co.valmera.app.data.model.chatV2.MessageStatus;
import co.valmera.app.data.model.chatV2.events.MessageSocketEvent;
import co.valmera.app.ui.common.chatV2.ChatWindowAdapterV2;

/** Message events every chat list shares: a "receive" status marks the message received. */
public class SocketEventHandler {
    public static void handle(MessageSocketEvent event, ChatWindowAdapterV2 adapter) {
        if ("receive".equalsIgnoreCase(event.getType()) && event.getMessageId() != null) {
            adapter.updateStatus(event.getMessageId(), MessageStatus.RECEIVED.getStatus());
        }
    }
}
