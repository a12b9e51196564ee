package co.valmera.app.data.model.chatV2.events;

import java.util.List;

import co.valmera.app.data.model.chatV2.MessageV2;

/** A message added (type "add", echoed to its sender with its identifier key) or its receive / seen status. */
public class MessageSocketEvent extends BaseSocketEvent {
    private String type;
    private MessageV2 message;
    private String messageIdentifierKey;
    private Integer conversationId;
    private Integer messageId;
    private List<Integer> messageIdList;

    public String getType() {
        return type;
    }

    public MessageV2 getMessage() {
        return message;
    }

    public String getMessageIdentifierKey() {
        return messageIdentifierKey;
    }

    public Integer getConversationId() {
        return conversationId;
    }

    public Integer getMessageId() {
        return messageId;
    }

    public List<Integer> getMessageIdList() {
        return messageIdList;
    }
}
