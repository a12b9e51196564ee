package co.valmera.app.ui.common.chat;

import co.valmera.app.data.model.chatV2.events.MessageSocketEvent;

/** Answers a sent message with the server's echo of it. */
public interface MessageSendListener {
    void onMessageEvent(MessageSocketEvent event);
}
