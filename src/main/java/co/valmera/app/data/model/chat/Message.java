/*
 * Mutable bean with no logic: each of the three strings starts as null and is filled and read only
 * through its own setter and getter.
 */
package co.valmera.app.data.model.chat;

/** A broadcast's message: its text, its type (ChatConstants.MessageType) and the uploaded attachment's url. */
public class Message {
    private String message;
    private String messageType;
    private String attachmentUrl;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public String getAttachmentUrl() {
        return attachmentUrl;
    }

    public void setAttachmentUrl(String attachmentUrl) {
        this.attachmentUrl = attachmentUrl;
    }
}
