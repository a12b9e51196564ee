/*
 * Two argument-free callbacks through which a delete confirmation reports its outcome.
 */
package co.valmera.app.ui.common.helpers.listeners;

public interface ConfirmDeleteListener {
    void onConfirm();

    void onCancel();
}
