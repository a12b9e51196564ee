/*
 * Backs the settings screen with the settings object DataManager holds and with local flags stored
 * under the three keys below. Server-held options go through update, which sends a one-field JSON
 * body and, on success, replaces the stored settings with the server's copy. fetchSettings
 * refreshes that stored copy. logout clears the session after either outcome of its call. Device
 * options are written straight to their flags and produce no view callback.
 */
package co.valmera.app.ui.common.settings;

import com.google.gson.JsonObject;

import javax.inject.Inject;

import co.valmera.app.data.DataManager;
import co.valmera.app.ui.base.BasePresenterImpl;
import co.valmera.app.utils.ChatConstants.ParticipantRole;
import co.valmera.app.utils.ChatConstants.YesNoFlag;
import co.valmera.app.utils.rx.SchedulerProvider;
import io.reactivex.disposables.CompositeDisposable;

/**
 * SMS, e-mail, store and group study are the server's; PiP, sound and vibrate are kept on the device.
 * Each server update ends in the view's callback, which re-reads the stored value into its switch.
 */
public class SettingsPresenter<V extends MvpView> extends BasePresenterImpl<V> implements MvpPresenter<V> {
    /**
     * Keys of the device-side flags read and written through DataManager's local flag calls.
     */
    private static final String PREF_PIP = "pip_enabled";
    private static final String PREF_SOUND = "notification_sound";
    private static final String PREF_VIBRATE = "notification_vibrate";

    @Inject
    public SettingsPresenter(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    @Override
    public void fetchSettings() {
        // Both outcomes end in onRetry, so the view redraws from the stored settings, fresh after
        // success and unchanged after failure.
        getView().showProgress();
        compositeDisposable.add(dataManager.fetchSettings(dataManager.getApiToken())
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(response -> {
                    dataManager.setSettings(response.getData());
                    getView().hideProgress();
                    getView().onRetry();
                }, throwable -> {
                    handleApiError(throwable);
                    getView().onRetry();
                }));
    }

    @Override
    public void logout() {
        // The stored session is dropped whether or not the server could be told.
        compositeDisposable.add(dataManager.logout(dataManager.getApiToken())
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(response -> onLoggedOut(), throwable -> onLoggedOut()));
    }

    /**
     * Shared by the success and error paths of logout: the session is cleared before the view is
     * told and sent to login.
     */
    private void onLoggedOut() {
        dataManager.clearSession();
        getView().onLogoutSuccess();
        getView().navigateToLogin();
    }

    /**
     * A Boolean value goes into the body as a JSON boolean; any other value is cast to Number, so
     * passing something else throws ClassCastException. For example, updateStore(true) sends
     * {"storeStatus": YES's value}. After a failure onUpdated still runs, and the view re-reads
     * the old stored value, which puts its switch back.
     */
    private void update(String field, Object value, Runnable onUpdated) {
        JsonObject params = new JsonObject();
        if (value instanceof Boolean) params.addProperty(field, (Boolean) value);
        else params.addProperty(field, (Number) value);
        compositeDisposable.add(dataManager.updateSettings(dataManager.getApiToken(), params)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(response -> {
                    dataManager.setSettings(response.getData());
                    onUpdated.run();
                }, throwable -> {
                    handleApiError(throwable);
                    onUpdated.run();
                }));
    }

    @Override
    public void setUserLoggedIn(boolean loggedIn) {
        dataManager.setUserLoggedIn(loggedIn);
    }

    @Override
    public boolean isGuestUser() {
        // Guest status is derived from the stored user type, compared with the GUEST role's value.
        return getUserType() == ParticipantRole.GUEST.getValue();
    }

    @Override
    public boolean isSmsNotificationEnabled() {
        // Reads the stored copy that fetchSettings and update replace; no server call is made
        // here.
        return dataManager.getSettings().getSmsNotification();
    }

    @Override
    public boolean isEmailNotificationEnabled() {
        return dataManager.getSettings().getEmailNotification();
    }

    @Override
    public int getStoreStatus() {
        return dataManager.getSettings().getStoreStatus();
    }

    @Override
    public int getGroupStudyStatus() {
        return dataManager.getSettings().getGroupStudyStatus();
    }

    @Override
    public boolean isPipEnabled() {
        // Local flag, changed only by updatePip.
        return dataManager.getLocalFlag(PREF_PIP);
    }

    @Override
    public int getStoreAvailability() {
        return dataManager.getSettings().getStoreAvailability();
    }

    @Override
    public boolean isAdmin() {
        return dataManager.isAdmin();
    }

    @Override
    public boolean isNotificationSoundEnabled() {
        return dataManager.getLocalFlag(PREF_SOUND);
    }

    @Override
    public boolean isNotificationVibrateEnabled() {
        return dataManager.getLocalFlag(PREF_VIBRATE);
    }

    @Override
    public int getUserType() {
        return dataManager.getUserType();
    }

    @Override
    public void updateSmsNotification(boolean enabled) {
        // SMS and e-mail are sent as booleans; store and group study go as numeric flags through
        // flag.
        update("smsNotification", enabled, () -> getView().onSmsNotificationUpdated());
    }

    @Override
    public void updateEmailNotification(boolean enabled) {
        update("emailNotification", enabled, () -> getView().onEmailNotificationUpdated());
    }

    @Override
    public void updateNotificationSound(boolean enabled) {
        // Device-only setting: no request is made and no view callback follows.
        dataManager.setLocalFlag(PREF_SOUND, enabled);
    }

    @Override
    public void updateNotificationVibrate(boolean enabled) {
        dataManager.setLocalFlag(PREF_VIBRATE, enabled);
    }

    @Override
    public void updateStore(boolean enabled) {
        update("storeStatus", flag(enabled), () -> getView().onStoreUpdated());
    }

    @Override
    public void updateGroupStudy(boolean enabled) {
        update("groupStudyStatus", flag(enabled), () -> getView().onGroupStudyUpdated());
    }

    @Override
    public void updatePip(boolean enabled) {
        dataManager.setLocalFlag(PREF_PIP, enabled);
    }

    /**
     * Maps true to YesNoFlag.YES's value and false to NO's, the numeric form the store and
     * group-study fields are sent in.
     */
    private static int flag(boolean enabled) {
        return (enabled ? YesNoFlag.YES : YesNoFlag.NO).getValue();
    }
}
