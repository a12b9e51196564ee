/*
 * Acts as the common parent for the app's screens: onCreate builds a per-activity Dagger
 * component, injects the data, scheduler, presenter and session fields, then sets up a logout bus
 * subscription, device integrity checks and a download-complete receiver. View-model actions
 * arrive through actionObserver, which onResume attaches to the action stream from getViewModel();
 * handleAction then routes each action to an overridable BaseView callback, many of them empty
 * here. The deeplink bus subscription is made in onResume and disposed in onPause, while the
 * logout subscription and the receiver last from onCreate to onDestroy. Permission requests go
 * through a rationale dialog, then PermissionManager, whose results return via
 * onRequestPermissionsResult.
 */
package co.valmera.app.ui.base;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Application;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;

import butterknife.Unbinder;

import co.valmera.app.ValmeraApplication;
import co.valmera.app.data.model.base.BaseResponseModel;
import co.valmera.app.data.model.base.Permissions;
import co.valmera.app.data.model.chatV2.events.GlobalSocketEvent;
import co.valmera.app.data.model.common.deeplink.DeeplinkModel;
import co.valmera.app.data.model.payments.ezcredit.CreateLeadResponse;
import co.valmera.app.data.model.payments.settings.FeeSettingsModel;
import co.valmera.app.ui.common.loginV2.LoginLandingActivity;
import co.valmera.app.ui.common.settings.SettingsActivity;
import co.valmera.imperial.R;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.prefs.session.SessionManager;
import co.valmera.app.di.component.ActivityInjector;
import co.valmera.app.di.component.DaggerActivityInjector;
import co.valmera.app.di.module.ActivityModule;
import co.valmera.app.events.bus.DeeplinkEvent;
import co.valmera.app.events.bus.LogoutEvent;
import co.valmera.app.ui.base.ActivityComponent;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.ui.base.BaseView;
import co.valmera.app.ui.common.permissions.dialog.PermissionsDialog;
import co.valmera.app.utils.AppUtils;
import co.valmera.app.utils.AttestationHelper;
import co.valmera.app.utils.AvatarUtils;
import co.valmera.app.utils.ChatConstants;
import co.valmera.app.utils.DebugLogger;
import co.valmera.app.utils.NetworkUtils;
import co.valmera.app.utils.rx.SchedulerProvider;

import com.clevertap.android.sdk.CleverTapAPI;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import rebus.permissionutils.PermissionEnum;
import rebus.permissionutils.PermissionManager;
import rebus.permissionutils.PermissionUtils;

import timber.log.Timber;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;

public abstract class BaseActivity extends AppCompatActivity implements BaseView {

    static {
        // Runs once when the class loads, before any subclass inflates layouts, so vector
        // drawables referenced from resources work through AppCompat on older platform versions.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Holds at most one dialog; showProgress cancels any previous one before replacing this
     * reference.
     */
    public ProgressDialog progressDialog;
    /**
     * The four injected fields are null until activityComponent.inject(this) runs in onCreate, so
     * nothing may touch them earlier.
     */
    @Inject
    public DataManager dataManager;
    @Inject
    public SchedulerProvider schedulerProvider;
    @Inject
    public BasePresenter presenter;
    @Inject
    public SessionManager sessionManager;
    public AlertDialog alertDialog;
    public ActivityInjector activityComponent;
    public Unbinder unbinder;
    /**
     * Ensures this instance reacts to only the first LogoutEvent; later events on the bus are
     * ignored because the flag is never reset.
     */
    public boolean logOutStarted = false;
    public Snackbar snackbar;
    /**
     * eventSubscription lasts until onDestroy; socketSubscription and deeplinkSubscription are
     * disposed in onPause.
     */
    public Disposable eventSubscription, socketSubscription, deeplinkSubscription;
    /**
     * Set in onCreate to the content root; enableTouch and disableTouch do nothing but log while
     * it is null.
     */
    public ViewGroup parentView;
    /**
     * Registered at the end of onCreate and unregistered in onDestroy.
     */
    public BroadcastReceiver downloadReceiver;

    /**
     * Returns true when any one build property matches a known emulator pattern, or when the
     * secure Android ID cannot be read at all.
     */
    public static boolean isEmulator(Context context) {
        @SuppressLint("HardwareIds")
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return "google_sdk".equals(Build.PRODUCT)
                || Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for x86")
                || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || "sdk".equals(Build.PRODUCT)
                || androidId == null;
    }

    /**
     * Build test-keys and the su binary count only on a non-emulator, whereas the Superuser.apk
     * file counts on any device.
     */
    public static boolean isRooted(Context context) {
        boolean isEmulator = isEmulator(context);
        String buildTags = Build.TAGS;
        // For example, on a physical device whose TAGS is "release-keys,test-keys" this returns
        // true at once.
        if (!isEmulator && buildTags != null && buildTags.contains("test-keys")) {
            return true;
        }
        if (new File("/system/app/Superuser.apk").exists()) {
            return true;
        }
        File file = new File("/system/xbin/su");
        // Reaching here means neither earlier check matched, so the result rests on the su file
        // alone.
        return !isEmulator && file.exists();
    }

    // Dispatches view-model actions to the matching view callbacks
    private void handleAction(ActivityComponent.Events.Event action) {
        // Each branch casts to the matched event type and unwraps its payload; the order matters
        // only for readability since the types are distinct.
        if (action instanceof ActivityComponent.Events.Event.ShowError) {
            onError(((ActivityComponent.Events.Event.ShowError) action).getMessage());
        } else if (action instanceof ActivityComponent.Events.Event.Navigate) {
            ActivityComponent.Events.Event.Navigate nav = (ActivityComponent.Events.Event.Navigate) action;
            onNavigate(nav.getBundle(), nav.getScreen());
        } else if (action instanceof ActivityComponent.Events.Event.ShowToast) {
            showToast(((ActivityComponent.Events.Event.ShowToast) action).getMessage());
        } else if (action instanceof ActivityComponent.Events.Event.NavigateToLogin) {
            navigateToLogin();
        } else if (action instanceof ActivityComponent.Events.Event.CancelNotifications) {
            cancelNotifications();
        } else if (action instanceof ActivityComponent.Events.Event.LogOut) {
            resetApp();
        } else if (action instanceof ActivityComponent.Events.Event.Progress) {
            if (((ActivityComponent.Events.Event.Progress) action).isVisible())
                showProgress();
            else
                hideProgress();
        } else if (action instanceof ActivityComponent.Events.Event.FeeSettings) {
            // onFeeSettingsStart is called just before delivery so a subclass can prepare before
            // onFeeSettingsLoaded receives the model.
            onFeeSettingsStart();
            onFeeSettingsLoaded(((ActivityComponent.Events.Event.FeeSettings) action).getFeeSettings());
        } else if (action instanceof ActivityComponent.Events.Event.NoAction) {
            onActionNone();
        } else if (action instanceof ActivityComponent.Events.Event.OpenLead) {
            CreateLeadResponse res = ((ActivityComponent.Events.Event.OpenLead) action).getResponse();
            // A lead event without a response is dropped silently rather than showing the
            // invalid-link toast.
            if (res != null) {
                openLeadLink(res);
            }
        } else if (action instanceof ActivityComponent.Events.Event.Retry) {
            onRetry();
        } else if (action instanceof ActivityComponent.Events.Event.SavePackages) {
            savePackages(((ActivityComponent.Events.Event.SavePackages) action).getPackages());
        } else if (action instanceof ActivityComponent.Events.Event.ShowSnackbar) {
            showSnackbarMessage(((ActivityComponent.Events.Event.ShowSnackbar) action).getMessage());
        } else if (action instanceof ActivityComponent.Events.Event.SocketEvent) {
            onSocketEvent(((ActivityComponent.Events.Event.SocketEvent) action).getEvent());
        } else {
            // Unknown event types are logged and otherwise ignored.
            Timber.w("WARNING: Unrecognised Action Received in BaseActivity");
        }
    }

    /**
     * Opens SettingsActivity with the PARAM_LOG_OUT extra; the empty value suggests the receiver
     * checks only for the key's presence.
     */
    private void handleLogoutEvent(Object object) throws Exception {
        if (object instanceof LogoutEvent) {
            if (!logOutStarted) {
                logOutStarted = true;
                Intent resetIntent = new Intent(this, SettingsActivity.class);
                resetIntent.putExtra("PARAM_LOG_OUT", "");
                startActivity(resetIntent);
            }
        }
    }

    private void onSnackbarDismissClick(View view) {
        dismissSnackbar();
    }

    /**
     * Forwards each DeeplinkEvent to the server via subscribeDeeplink; other objects on the bus
     * are ignored.
     */
    private void handleDeeplinkEvent(Object object) throws Exception {
        if (object instanceof DeeplinkEvent) {
            subscribeDeeplink(((DeeplinkEvent) object).getDeeplink());
        }
    }

    // BlueStacks exposes this shared folder on external storage
    public static boolean isBstSharedFolderPresent() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.R && new File(Environment.getExternalStorageDirectory().toString() + File.separatorChar + "windows" + File.separatorChar + "BstSharedFolder").exists();
    }

    @Override
    public void saveCmsPackages(ArrayList<String> packageNames) {
        // Shares the "blocked_packages" file with savePackages but writes under its own key,
        // storing the list as a Gson JSON array of strings.
        SharedPreferences sharedPreferences = getSharedPreferences("blocked_packages", Context.MODE_PRIVATE);
        String jsonString = new Gson().toJson(packageNames);
        sharedPreferences.edit().putString("cmsPackages", jsonString).apply();
    }

    @Override
    public boolean hasNetwork() {
        return NetworkUtils.isNetworkConnected(getApplicationContext());
    }

    /**
     * Touch toggling works on parentView, which onCreate sets to the content root; a subclass can
     * narrow it with setParentView.
     */
    public void enableTouch() {
        if (parentView != null)
            AvatarUtils.setTouchDisabled(parentView, false);
        else
            DebugLogger.log("call setParentView() before using enable/disableTouch() methods");
    }

    public void disableTouch() {
        if (parentView != null)
            AvatarUtils.setTouchDisabled(parentView, true);
        else
            DebugLogger.log("call setParentView() before using enable/disableTouch() methods");
    }

    @Override
    public Application getApp() {
        return getApplication();
    }

    public abstract ActivityComponent getViewModel();

    public ActivityInjector getActivityComponent() {
        return activityComponent;
    }

    @Override
    public void hideProgress() {
        // cancel() rather than dismiss() also fires any cancel listener set by
        // AppUtils.showProgressDialog.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.cancel();
    }

    @Override
    public void onSocketEvent(GlobalSocketEvent event) {
        Timber.d("GSE received");
    }

    /**
     * Wraps the six deeplink fields in an object under a single "deeplink" key, e.g.
     * {"deeplink":{"screen":...,"paramOne":...}}, which is the body sent by subscribeDeeplink.
     */
    public final JsonObject buildDeeplinkParams(DeeplinkModel deeplinkModel) {
        JsonObject params = new JsonObject();
        params.addProperty("screen", deeplinkModel.getScreen());
        params.addProperty("paramOne", deeplinkModel.getParamOne());
        params.addProperty("paramTwo", deeplinkModel.getParamTwo());
        params.addProperty("paramThree", deeplinkModel.getParamThree());
        params.addProperty("paramFour", deeplinkModel.getParamFour());
        params.addProperty("paramTracking", deeplinkModel.getParamTracking());

        JsonObject deeplinkParams = new JsonObject();
        deeplinkParams.add("deeplink", params);

        return deeplinkParams;
    }

    @Override
    public void showProgress() {
        // Hiding first prevents a second dialog from stacking over one that would then lose its
        // only reference.
        hideProgress();
        progressDialog = AppUtils.showProgressDialog(this);
    }

    public String getUserToken() {
        return dataManager.getAccessToken();
    }

    @Override
    public Context getContext() {
        return getApplicationContext();
    }

    public final View getRootView() {
        return findViewById(android.R.id.content);
    }

    public void dismissAlertDialog() {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
    }

    public void dismissSnackbar() {
        if (snackbar != null && snackbar.isShownOrQueued()) {
            snackbar.dismiss();
        }
    }

    @Override
    public void savePackages(ArrayList<String> packageNames) {
        SharedPreferences sharedPreferences = getSharedPreferences("blocked_packages", Context.MODE_PRIVATE);
        String jsonString = new Gson().toJson(packageNames);
        sharedPreferences.edit().putString("packages", jsonString).apply();
    }

    public boolean isAdbEnabled() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Reads the ADB_ENABLED setting with 0 as default and compares it against the YES flag
            // value; below API 17 the method reports false.
            return Settings.Secure.getInt(getContentResolver(), Settings.Global.ADB_ENABLED, 0) == ChatConstants.YesNoFlag.YES.getValue();
        }
        return false;
    }

    /**
     * Short-circuits in order: the emulator check, then root, then the shared-folder check.
     */
    public boolean isDeviceCompromised() {
        return isEmulator(this) || isRooted(this) || isBstSharedFolderPresent();
    }

    public boolean isProgressShowing() {
        return progressDialog != null && progressDialog.isShowing();
    }

    @TargetApi(23)
    public boolean hasPermission(String permission) {
        // From Android 10 a WRITE_EXTERNAL_STORAGE check is answered by READ_EXTERNAL_STORAGE,
        // matching the swap done in requestPermissions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE))
            return ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        // Below Android 6 permissions are granted at install, so everything counts as held.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || PermissionUtils.isGranted(this, PermissionEnum.fromManifestPermission(permission));
    }

    @Override
    public void openLeadLink(CreateLeadResponse response) {
        // Opens the lead link in whatever app handles ACTION_VIEW for it; a missing data block or
        // empty link shows a toast instead.
        if (response.getData() != null && !TextUtils.isEmpty(response.getData().getLead_link())) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(response.getData().getLead_link()));
            startActivity(intent);
        } else {
            showToast("Invalid lead link!");
        }
    }

    @Override
    public void showMessage(int resId) {
        showSnackbarMessage(getString(resId));
    }

    @Override
    public void onFeeSettingsStart() {}

    @Override
    public void navigateToLogin() {
        startActivity(LoginLandingActivity.Companion.createIntent(this));
        finish();
    }

    @Override
    public void showErrorMessage(int resId) {
        showToast(getString(resId));
    }

    public void checkDeviceAttestation() {
        // The observer is bound to this activity's lifecycle, so it is removed automatically on
        // destroy and only fires while the activity is started.
        AttestationHelper.Companion.getAttestationResult().observe(this, deviceAttestationData -> {
            // A null result means no attestation outcome is available yet.
            if (deviceAttestationData == null) {
                return;
            }

            // Both EMULATOR and VERIFIED are final outcomes, so the stored attestation data on the
            // application is cleared.
            if (deviceAttestationData.getVerificationStatus() == ChatConstants.VerificationStatus.EMULATOR.getValue() || deviceAttestationData.getVerificationStatus() == ChatConstants.VerificationStatus.VERIFIED.getValue()) {
                ValmeraApplication.getInstance().deviceAttestation = null;
            }

            // An EMULATOR outcome blocks use with a dialog that cannot be dismissed by back or
            // outside taps.
            if (deviceAttestationData.getVerificationStatus() == ChatConstants.VerificationStatus.EMULATOR.getValue()) {
                new AlertDialog.Builder(BaseActivity.this)
                        .setTitle("Warning!")
                        .setMessage("Device health check verification failed.")
                        .setCancelable(false)
                        .setPositiveButton("EXIT", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // finishAffinity closes every activity in this task, then
                                // System.exit ends the process so no background work continues.
                                finishAffinity();
                                System.exit(0);
                            }
                        }).create()
                        .show();
            }
        });
    }

    @Override
    public void hideKeyboard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Both the success and error consumers are empty, so the server result is ignored; the
     * subscription is kept only so onPause can dispose it.
     */
    public final void subscribeDeeplink(DeeplinkModel deeplinkModel) {
        // The network call runs on the io scheduler and its result is delivered on the ui
        // scheduler.
        deeplinkSubscription = dataManager.sendDeeplinkEvent(dataManager.getApiToken(), buildDeeplinkParams(deeplinkModel))
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(new Consumer<BaseResponseModel>() {
                    @Override
                    public void accept(BaseResponseModel baseResponseModel) {
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                    }
                });
    }

    public void setParentView(ViewGroup parentView) {
        this.parentView = parentView;
    }

    @Override
    public Integer getOrgId() {
        // Parses the org id string resource; a non-numeric resource value would throw
        // NumberFormatException here.
        return Integer.parseInt(getString(R.string.valmera_org_id));
    }

    public void setUnbinder(Unbinder unbinder) {
        this.unbinder = unbinder;
    }

    public void showKeyboard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    @Override
    public void resetApp() {
        ValmeraApplication app = (ValmeraApplication) getApplication();
        app.resetApplication();
    }

    public void showDeveloperSettingsDialog() {
        // The dialog is built once and reused, and alertDialog is the same field
        // dismissAlertDialog acts on.
        if (alertDialog == null) {
            alertDialog = new AlertDialog.Builder(this)
                    .setCancelable(false)
                    .setTitle("Alert!")
                    .setMessage(R.string.label_content_dialog)
                    .setPositiveButton("Go To Setting", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Opens developer options and finishes this screen so the user must
                            // return through a fresh start.
                            startActivity(new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS));
                            finish();
                        }
                    })
                    .create();
        }
        // Guards against calling show() on a dialog that is already visible.
        if (!alertDialog.isShowing()) {
            alertDialog.show();
        }
    }

    @Override
    public void onRetry() {}

    public void showSnackbar(int resId, boolean isIndefinite) {
        showSnackbarWithDismiss(getString(resId), isIndefinite);
    }

    public void showSnackbarWithDismiss(String msg, boolean isIndefinite) {
        // Dismisses the current snackbar first so only one is tracked in the snackbar field.
        dismissSnackbar();

        snackbar = Snackbar.make(findViewById(android.R.id.content), msg, Snackbar.LENGTH_INDEFINITE);
        // Only when isIndefinite is true does the bar get a DISMISS action, which routes through
        // onSnackbarDismissClick to dismissSnackbar.
        if (isIndefinite)
            snackbar.setAction("DISMISS", this::onSnackbarDismissClick);
        snackbar.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The component combines an ActivityModule bound to this activity with the
        // application-wide component, so it must be built after super.onCreate.
        activityComponent = DaggerActivityInjector.builder().activityModule(new ActivityModule(this))
                .appComponent(((ValmeraApplication) getApplication()).getAppComponent())
                .build();

        // Injection comes before any use of dataManager, sessionManager or schedulerProvider
        // further down.
        activityComponent.inject(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        }
        // Uses android.R.id.content, which exists even before a subclass calls setContentView.
        setParentView((ViewGroup) getRootView());
        // Errors from the logout bus are logged as a new Exception carrying only the message;
        // after an error this subscription stops receiving events.
        eventSubscription = ((ValmeraApplication) getApplicationContext()).getLogoutBus().toObservable().subscribe(this::handleLogoutEvent, e -> {
            AppUtils.logException(new Exception(e.getMessage()));
        });

        // The warning dialog is shown once per onCreate; its only button finishes the activity.
        if (isDeviceCompromised()) {
            new AlertDialog.Builder(this)
                    .setTitle("Warning!")
                    .setMessage("This app don't work with emulator or rooted device.")
                    .setCancelable(false)
                    .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).create()
                    .show();
        }
        // The session check runs here in onCreate when the stored flag equals the YES value, not
        // on every resume.
        if (dataManager.getSessionCheckFlag() == ChatConstants.YesNoFlag.YES.getValue())
            onResumeHook();
        // Starts observing attestation results; any later result still reaches this activity while
        // it is started.
        checkDeviceAttestation();

        final DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        final IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);

        // Reports finished DownloadManager downloads to onDownloadComplete
        downloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // -1 is the default used when the broadcast carries no download id, in which case
                // nothing is reported.
                long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                if (downloadId == -1) {
                    return;
                }
                // The broadcast is received for any app's downloads, so the id is looked up in
                // this app's DownloadManager to read its status.
                Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(downloadId));
                if (cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                    int status = cursor.getInt(columnIndex);
                    // Only a successful download passes a file path and URI; any other status
                    // reaches onDownloadComplete as STATUS_FAILED with nulls.
                    if (status == DownloadManager.STATUS_SUCCESSFUL) {
                        String fileName = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                        String filePath = null;
                        try {
                            // The local URI is a file URI, so its path becomes the absolute file
                            // path; parse failures are printed and the callback is skipped.
                            File file = new File(Uri.parse(fileName).getPath());
                            filePath = file.getAbsolutePath();
                            Uri downloadedUri = Uri.parse(fileName);
                            onDownloadComplete(downloadId, status, filePath, downloadedUri);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else
                        onDownloadComplete(downloadId, DownloadManager.STATUS_FAILED, null, null);
                } else {
                    // An id with no matching row, such as a cancelled and removed download, is
                    // also reported as a failure.
                    onDownloadComplete(downloadId, DownloadManager.STATUS_FAILED, null, null);
                }
                // Closes the cursor on every path that reaches this line.
                cursor.close();
            }
        };
        try {
            // Registration failures are printed and left to continue, so onDestroy must tolerate a
            // receiver that was never registered.
            registerReceiver(downloadReceiver, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // Releases the view bindings that a subclass handed over through setUnbinder.
        if (unbinder != null) {
            unbinder.unbind();
        }
        if (eventSubscription != null && !eventSubscription.isDisposed()) {
            eventSubscription.dispose();
        }
        // unregisterReceiver throws if the receiver is not registered, so the call is wrapped to
        // keep destruction going.
        try {
            if (downloadReceiver != null) {
                unregisterReceiver(downloadReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // super.onDestroy runs last so the cleanup above still sees a live activity.
        super.onDestroy();
    }

    @Override
    public void onError(String message) {
        // A null message falls back to the generic API error string; both cases use the
        // dismissible snackbar.
        if (message != null) {
            showSnackbarWithDismiss(message, true);
        } else {
            showSnackbarWithDismiss(getString(R.string.api_default_error), true);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        try {
            // Passes the intent extras to CleverTap so a notification tap on an already open
            // activity is recorded; any failure is logged and super is still called.
            CleverTapAPI.getDefaultInstance(this).pushNotificationClickedEvent(intent.getExtras());
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        super.onNewIntent(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with onResume: the deeplink bus subscription stored in socketSubscription and any
        // pending deeplink request are dropped while paused.
        if (socketSubscription != null && !socketSubscription.isDisposed()) {
            socketSubscription.dispose();
        }
        if (deeplinkSubscription != null && !deeplinkSubscription.isDisposed()) {
            deeplinkSubscription.dispose();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards results to PermissionManager, which invokes the callback set up in
        // requestPermissions.
        PermissionManager.handleResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resubscribes on every resume because onPause disposes this subscription.
        subscribeToSocketEvents();
        // LiveData ignores re-adding the same observer for the same owner, so repeating this on
        // each resume does not duplicate deliveries.
        observeActions();
    }

    public void onResumeHook() {
        // Clears any previous session state before attaching this activity as the new owner.
        sessionManager.clear();
        sessionManager.attach(this);
    }

    public final void subscribeToSocketEvents() {
        // Despite its name, this subscribes to the application's deeplink bus and routes events to
        // handleDeeplinkEvent.
        socketSubscription = ((ValmeraApplication) getApplicationContext()).getDeeplinkBus().toObservable().subscribe(this::handleDeeplinkEvent, e -> {
            AppUtils.logException(new Exception(e.getMessage()));
        });
    }

    @Override
    public void cancelNotifications() {
        // Cancels every notification this app has posted.
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null)
            nm.cancelAll();
    }

    public void onDownloadComplete(Long id, int status, String filePath, Uri downloadedUri) {}

    @Override
    public void onFeeSettingsLoaded(FeeSettingsModel model) {}

    public final void observeActions() {
        ActivityComponent activityComponent = getViewModel();
        // A subclass without a view model returns null and gets no action delivery.
        if (activityComponent != null)
            activityComponent.getActions().observe(this, actionObserver);
    }

    public void onActivityReady() {}

    public void onPermissionsResult(int requestCode, ArrayList<PermissionEnum> granted, ArrayList<PermissionEnum> denied, ArrayList<PermissionEnum> deniedForever, ArrayList<PermissionEnum> asked) {}

    public void onPermissionsRequested(int requestCode, boolean allGranted) {}

    @Override
    public void onViewRefresh() {}

    @Override
    public void showErrorResource(int resource) {
        onError(getString(resource));
    }

    @Override
    public void showSnackbarMessage(String message) {
        AppUtils.showSnackbar(this, findViewById(android.R.id.content), message);
    }

    @Override
    public void onActionNone() {}

    @Override
    public void showToast(String message) {
        AppUtils.showToast(this, message);
    }

    @Override
    public void onNavigate(Bundle bundle, String screen) {}

    @TargetApi(23)
    public void requestPermissions(int requestCode, PermissionEnum... permissionsToRequest) {
        // Rationale entries are built only for permissions not yet held, while every requested
        // permission is still passed on to PermissionManager.
        ArrayList<Permissions> permissionsRationaleList = new ArrayList<>();
        for (PermissionEnum permission : permissionsToRequest) {
            // Each permission is checked through hasPermission, so a held READ storage permission
            // on Android 10 and later also covers WRITE.
            if (!hasPermission(permission.toString())) {
                switch (permission) {
                    case CAMERA:
                        permissionsRationaleList.add(new Permissions(PermissionEnum.CAMERA, "Camera Permission", "To take and send photos and videos as attachments and to update profile picture", R.drawable.ic_camera_perm));
                        break;

                    // Paired permissions share one rationale entry, e.g. WRITE and READ storage
                    // both map to the READ entry with the same text and icon.
                    case WRITE_EXTERNAL_STORAGE:
                    case READ_EXTERNAL_STORAGE:
                        permissionsRationaleList.add(new Permissions(PermissionEnum.READ_EXTERNAL_STORAGE, "Storage Permission", "To share file attachments as assignments, announcements and study material", R.drawable.ic_storage_perm));
                        break;

                    case WRITE_CONTACTS:
                    case READ_CONTACTS:
                        permissionsRationaleList.add(new Permissions(PermissionEnum.WRITE_CONTACTS, "Contact Permission", "To help us connect you with students, parents and tutors for a better teaching and learning experience", R.drawable.ic_contact_perm));
                        break;

                    case SEND_SMS:
                    case RECEIVE_SMS:
                        permissionsRationaleList.add(new Permissions(PermissionEnum.SEND_SMS, "SMS Permission", "To help you communicate with students, parents and tutors via text SMS", R.drawable.ic_message_perm));
                        break;

                    case RECORD_AUDIO:
                        permissionsRationaleList.add(new Permissions(PermissionEnum.RECORD_AUDIO, "Microphone Permission", "To send audio recordings and voice notes, and to exchange audio during live class", R.drawable.ic_mic_perm));
                        break;
                }
            }
        }
        // Copied into a mutable list because Arrays.asList is fixed-size and does not support
        // remove or add.
        List<PermissionEnum> permissionsNeededToRequest = new ArrayList<>(Arrays.asList(permissionsToRequest));
        // On Android 10 and later WRITE storage is replaced by READ before asking, the same
        // mapping hasPermission uses.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && permissionsNeededToRequest.contains(PermissionEnum.WRITE_EXTERNAL_STORAGE)) {
            permissionsNeededToRequest.remove(PermissionEnum.WRITE_EXTERNAL_STORAGE);
            permissionsNeededToRequest.add(PermissionEnum.READ_EXTERNAL_STORAGE);
        }
        PermissionsDialog permissionsDialog = new PermissionsDialog(this, "Enable Permissions", permissionsRationaleList, new PermissionsDialog.Callback() {
            @Override
            public void onDeny() {
                onPermissionsRequested(requestCode, false);
            }

            @Override
            public void onAllow() {
                // Below Android 6 nothing is requested and no callback fires after Allow.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    PermissionEnum[] toReq = new PermissionEnum[permissionsNeededToRequest.size()];
                    toReq = permissionsNeededToRequest.toArray(toReq);
                    new PermissionManager.Builder()
                            .permission(toReq)
                            .callback((granted, denied, deniedForever, asked) -> {
                                notifyPermissionsResult(requestCode, granted, denied, deniedForever, asked);
                            }).ask(BaseActivity.this);
                }
            }

            private void notifyPermissionsResult(int requestCode, ArrayList<PermissionEnum> granted, ArrayList<PermissionEnum> denied, ArrayList<PermissionEnum> deniedForever, ArrayList<PermissionEnum> asked) {
                // Reports all-granted when the granted count equals the asked count, e.g. asking
                // CAMERA and RECORD_AUDIO with only CAMERA granted gives 1 versus 2, so false.
                onPermissionsRequested(requestCode, granted.size() == asked.size());
                onPermissionsResult(requestCode, granted, denied, deniedForever, asked);
            }
        });
        permissionsDialog.show();
    }

    /**
     * Created at instance construction, so the same observer object is reused on every call to
     * observeActions.
     */
    public final Observer<ActivityComponent.Events.Event> actionObserver = this::handleAction;
}
