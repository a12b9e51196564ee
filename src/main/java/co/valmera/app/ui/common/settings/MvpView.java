package co.valmera.app.ui.common.settings;

import co.valmera.app.ui.base.BaseView;

/** The settings screen, as its presenter sees it. */
public interface MvpView extends BaseView {
    void onStoreUpdated();

    void onSmsNotificationUpdated();

    void onEmailNotificationUpdated();

    void onGroupStudyUpdated();

    void onLogoutSuccess();
}
