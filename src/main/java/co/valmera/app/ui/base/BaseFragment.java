/*
 * Base for fragments hosted in a BaseActivity. Nearly every BaseView call is forwarded to the
 * host, so progress, messages, errors, navigation and socket events behave the same whether a
 * presenter talks to a screen or to one of its fragments. getContext, which BaseView also
 * requires, comes from Fragment itself. The view lifecycle adds two hooks: onViewReady runs after
 * onViewCreated, and onDestroyView releases the ButterKnife binding set through setUnbinder.
 */
package co.valmera.app.ui.base;

import android.annotation.SuppressLint;
import android.app.Application;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import butterknife.Unbinder;
import co.valmera.app.data.model.chatV2.events.GlobalSocketEvent;
import co.valmera.app.data.model.payments.ezcredit.CreateLeadResponse;
import co.valmera.app.data.model.payments.settings.FeeSettingsModel;
import co.valmera.app.di.component.ActivityInjector;
import rebus.permissionutils.PermissionEnum;

/**
 * A screen part hosted by a BaseActivity: what it shows goes through its activity, and its permission
 * requests come back to onPermissionResult (the host hands them on).
 */
public abstract class BaseFragment extends Fragment implements BaseView {
    private Unbinder unbinder;
    /**
     * Left for subclasses to set and read; nothing in this class reads it.
     */
    protected boolean dataLoaded;

    /**
     * requireActivity throws IllegalStateException when the fragment is not attached, and the cast
     * fails if the host is not a BaseActivity. So every forwarding method below throws if it is
     * called after detach, for example from a late callback.
     */
    public BaseActivity getBaseActivity() {
        return (BaseActivity) requireActivity();
    }

    public ActivityInjector getActivityComponent() {
        return getBaseActivity().getActivityComponent();
    }

    public void setUnbinder(Unbinder unbinder) {
        this.unbinder = unbinder;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super, so the view already exists and subclasses can look up child views in
        // onViewReady. The default does nothing.
        onViewReady(view);
    }

    public void onViewReady(View view) {
    }

    /** Touching anything but a text field hides the keyboard. */
    @SuppressLint("ClickableViewAccessibility")
    public void bindChildViews(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // Text fields are skipped so that tapping one does not hide the keyboard. The listener
            // returns false, so the touch is not consumed and clicks and scrolling still work.
            if (!(child instanceof EditText)) child.setOnTouchListener((v, event) -> {
                hideKeyboard();
                return false;
            });
            // Nested groups get the listener themselves and are then walked, so every descendant
            // present at this moment is covered; views added later are not.
            if (child instanceof ViewGroup) bindChildViews((ViewGroup) child);
        }
    }

    public boolean hasPermission(String permission) {
        return getBaseActivity().hasPermission(permission);
    }

    public void requestPermissions(int requestCode, PermissionEnum... permissions) {
        getBaseActivity().requestPermissions(requestCode, permissions);
    }

    /**
     * Empty by default. Fragments that call requestPermissions override it to act on the outcome
     * for their request code.
     */
    public void onPermissionResult(int requestCode, boolean granted) {
    }

    /**
     * A plain message is shown as the host's snackbar, while showError takes the same path as
     * onError.
     */
    public void showMessage(String message) {
        getBaseActivity().showSnackbarMessage(message);
    }

    public void showError(String message) {
        getBaseActivity().onError(message);
    }

    public void setDataLoaded(boolean dataLoaded) {
        this.dataLoaded = dataLoaded;
    }

    /** Tells the host that what its toolbar shows may have changed. */
    public void refreshToolbar(boolean changed) {
        getBaseActivity().onViewRefresh();
    }

    @Override
    public void onDestroyView() {
        // Unbinding before super releases the view references while the fragment itself may live
        // on, as it does on a back stack. The unbinder is null when no binding was set.
        if (unbinder != null) unbinder.unbind();
        super.onDestroyView();
    }

    @Override
    public void saveCmsPackages(ArrayList<String> packageNames) {
        getBaseActivity().saveCmsPackages(packageNames);
    }

    @Override
    public boolean hasNetwork() {
        return getBaseActivity().hasNetwork();
    }

    @Override
    public Application getApp() {
        return getBaseActivity().getApp();
    }

    @Override
    public void hideProgress() {
        getBaseActivity().hideProgress();
    }

    @Override
    public void onSocketEvent(GlobalSocketEvent event) {
        getBaseActivity().onSocketEvent(event);
    }

    @Override
    public void showProgress() {
        getBaseActivity().showProgress();
    }

    @Override
    public void savePackages(ArrayList<String> packageNames) {
        getBaseActivity().savePackages(packageNames);
    }

    @Override
    public void openLeadLink(CreateLeadResponse response) {
        getBaseActivity().openLeadLink(response);
    }

    @Override
    public void showMessage(int resId) {
        getBaseActivity().showMessage(resId);
    }

    @Override
    public void onFeeSettingsStart() {
        getBaseActivity().onFeeSettingsStart();
    }

    @Override
    public void navigateToLogin() {
        getBaseActivity().navigateToLogin();
    }

    @Override
    public void showErrorMessage(int resId) {
        getBaseActivity().showErrorMessage(resId);
    }

    @Override
    public void hideKeyboard() {
        getBaseActivity().hideKeyboard();
    }

    @Override
    public Integer getOrgId() {
        return getBaseActivity().getOrgId();
    }

    @Override
    public void resetApp() {
        getBaseActivity().resetApp();
    }

    @Override
    public void onRetry() {
        getBaseActivity().onRetry();
    }

    @Override
    public void onError(String message) {
        getBaseActivity().onError(message);
    }

    @Override
    public void cancelNotifications() {
        getBaseActivity().cancelNotifications();
    }

    @Override
    public void onFeeSettingsLoaded(FeeSettingsModel model) {
        getBaseActivity().onFeeSettingsLoaded(model);
    }

    @Override
    public void onViewRefresh() {
        getBaseActivity().onViewRefresh();
    }

    @Override
    public void showErrorResource(int resource) {
        getBaseActivity().showErrorResource(resource);
    }

    @Override
    public void showSnackbarMessage(String message) {
        getBaseActivity().showSnackbarMessage(message);
    }

    @Override
    public void onActionNone() {
        getBaseActivity().onActionNone();
    }

    @Override
    public void showToast(String message) {
        getBaseActivity().showToast(message);
    }

    @Override
    public void onNavigate(Bundle bundle, String screen) {
        getBaseActivity().onNavigate(bundle, screen);
    }
}
