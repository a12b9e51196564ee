package co.valmera.app.data.model.chatV2;

/** Where a message is on its way to the other users. */
public enum MessageStatus {
    NOT_SENT(0), SENT(1), RECEIVED(2), SEEN(3);

    private final int status;

    MessageStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
