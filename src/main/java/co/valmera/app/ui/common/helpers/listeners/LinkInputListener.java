/*
 * LinkInputDialog calls these: onCancel with the raw text, onSubmit with it trimmed.
 */
package co.valmera.app.ui.common.helpers.listeners;

public interface LinkInputListener {
    void onCancel(String text);

    void onSubmit(String text);
}
