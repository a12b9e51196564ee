/*
 * Lets presenters drive a screen without knowing whether it is an activity or a fragment;
 * BaseFragment forwards these calls to its BaseActivity host. The calls cover progress, messages,
 * navigation, session reset, fee settings and socket results.
 */
package co.valmera.app.ui.base;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;

import co.valmera.app.data.model.chatV2.events.GlobalSocketEvent;
import co.valmera.app.data.model.payments.ezcredit.CreateLeadResponse;
import co.valmera.app.data.model.payments.settings.FeeSettingsModel;

/** What every screen offers its presenter. */
public interface BaseView {
    void saveCmsPackages(ArrayList<String> packageNames);

    boolean hasNetwork();

    Application getApp();

    void hideProgress();

    void onSocketEvent(GlobalSocketEvent event);

    void showProgress();

    /**
     * A Fragment implementer gets this from Fragment's own public getContext, which returns null
     * while the fragment is detached.
     */
    Context getContext();

    void savePackages(ArrayList<String> packageNames);

    void openLeadLink(CreateLeadResponse response);

    void showMessage(int resId);

    void onFeeSettingsStart();

    void navigateToLogin();

    void showErrorMessage(int resId);

    void hideKeyboard();

    Integer getOrgId();

    void resetApp();

    void onRetry();

    /**
     * handleApiError passes null here for failures that carry no server message.
     */
    void onError(String message);

    void cancelNotifications();

    void onFeeSettingsLoaded(FeeSettingsModel model);

    void onViewRefresh();

    void showErrorResource(int resource);

    void showSnackbarMessage(String message);

    void onActionNone();

    void showToast(String message);

    void onNavigate(Bundle bundle, String screen);
}
