package co.valmera.app.ui.common.chat.broadcast;

import android.app.ProgressDialog;

import co.valmera.app.ui.base.BaseView;

/** The broadcast composer, as its presenter sees it. */
public interface ChatView extends BaseView {
    void onSendSuccess();

    void hideProgressDialog();

    ProgressDialog showMessage(String title, String message);
}
