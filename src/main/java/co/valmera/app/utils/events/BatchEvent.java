/*
 * An immutable message that carries one batch code, set when it is built and only read afterwards.
 */
package co.valmera.app.utils.events;

/** A batch's code changed. */
public class BatchEvent {
    private final String batchCode;

    public BatchEvent(String batchCode) {
        this.batchCode = batchCode;
    }

    public String getBatchCode() {
        return batchCode;
    }
}
