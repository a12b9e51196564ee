/*
 * Declares the read side, getters the settings screen uses to set its switches, and the write
 * side, update methods that each take a switch's new state. fetchSettings and logout start server
 * calls whose outcomes reach the view.
 */
package co.valmera.app.ui.common.settings;

import co.valmera.app.ui.base.BasePresenter;

/** The settings presenter: the user's settings from the server and the device, and sign-out. */
public interface MvpPresenter<V extends MvpView> extends BasePresenter<V> {
    void fetchSettings();

    void logout();

    void setUserLoggedIn(boolean loggedIn);

    boolean isGuestUser();

    boolean isSmsNotificationEnabled();

    boolean isEmailNotificationEnabled();

    /**
     * The store and group-study states are ints; SettingsPresenter writes them as YES or NO flag
     * values.
     */
    int getStoreStatus();

    int getGroupStudyStatus();

    boolean isPipEnabled();

    int getStoreAvailability();

    boolean isTutor();

    boolean isAdmin();

    boolean isNotificationSoundEnabled();

    boolean isNotificationVibrateEnabled();

    int getUserType();

    void updateSmsNotification(boolean enabled);

    void updateEmailNotification(boolean enabled);

    void updateNotificationSound(boolean enabled);

    void updateNotificationVibrate(boolean enabled);

    void updateStore(boolean enabled);

    void updateGroupStudy(boolean enabled);

    void updatePip(boolean enabled);
}
