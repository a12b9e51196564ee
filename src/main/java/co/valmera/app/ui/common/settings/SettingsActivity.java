/*
 * Shows and edits the user's app settings, routing every change through an injected presenter.
 * onCreate binds the views, injects and attaches the presenter, and then takes one of two paths.
 * If the launching intent carries PARAM_LOG_OUT it starts a logout at once; otherwise it sets up
 * the guest or member buttons and asks the presenter to fetch settings. setupViews, reached
 * through onRetry, fills the switches from presenter state, wires their listeners, and hides rows
 * by Android version, device features and user role. Switch changes go to the presenter, whose
 * on...Updated callbacks set the switches back from its stored values.
 */
package co.valmera.app.ui.common.settings;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.valmera.app.ValmeraApplication;
import co.valmera.app.data.model.common.deeplink.DeeplinkModel;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.ui.common.customgrading.CustomGradingActivity;
import co.valmera.app.ui.tutor.deleteuser.DeleteUserActivity;
import co.valmera.imperial.R;

import com.freshchat.consumer.sdk.ConversationOptions;
import com.freshchat.consumer.sdk.Freshchat;

import co.valmera.app.ui.base.ActivityComponent;
import co.valmera.app.ui.common.widgets.dialog.ConfirmDeleteDialog;
import co.valmera.app.ui.common.widgets.dialog.ConfirmDialog;
import co.valmera.app.ui.common.helpers.listeners.ConfirmDeleteListener;
import co.valmera.app.utils.AppUtils;
import co.valmera.app.utils.ChatConstants;
import co.valmera.app.utils.ChatConstants.ParticipantRole;
import co.valmera.app.utils.ChatConstants.YesNoFlag;
import co.valmera.app.utils.DeepLinkHelper;

import io.intercom.android.sdk.Intercom;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class SettingsActivity extends BaseActivity implements MvpView {

    /**
     * Filled by the injection in initViews and null until then, which is why onDestroy checks it.
     */
    @Inject
    public MvpPresenter<MvpView> settingsPresenter;
    @BindView(R.id.toolbar)
    public Toolbar toolbar;
    @BindView(R.id.rl_notification_settings)
    public RelativeLayout rl_notification_settings;
    @BindView(R.id.sw_notification_sound)
    public SwitchCompat sw_notification_sound;
    @BindView(R.id.sw_notification_vibrate)
    public SwitchCompat sw_notification_vibrate;
    @BindView(R.id.sw_notification_sms)
    public SwitchCompat sw_notification_sms;
    @BindView(R.id.sw_notification_email)
    public SwitchCompat sw_notification_email;
    @BindView(R.id.sw_store)
    public SwitchCompat sw_store;
    @BindView(R.id.sw_group_study)
    public SwitchCompat sw_group_study;
    @BindView(R.id.sw_pip)
    public SwitchCompat sw_pip;
    @BindView(R.id.rlLoader)
    public RelativeLayout rlLoader;
    @BindView(R.id.ll_contact_us)
    public LinearLayout ll_contact_us;
    @BindView(R.id.ll_share)
    public LinearLayout ll_share;
    @BindView(R.id.ll_rate_us)
    public LinearLayout ll_rate_us;
    @BindView(R.id.tv_sign_out)
    public TextView tv_sign_out;
    @BindView(R.id.tv_app_version)
    public TextView tv_app_version;
    @BindView(R.id.tv_custom_grading)
    public TextView tv_custom_grading;
    @BindView(R.id.tv_terms_conditions)
    public TextView tv_terms_conditions;
    @BindView(R.id.iv_contact_us)
    public ImageView iv_contact_us;
    @BindView(R.id.tv_contact_us)
    public TextView tv_contact_us;
    @BindView(R.id.divider_contact_us)
    public View divider_contact_us;
    @BindView(R.id.bt_sign_up)
    public Button btSignUp;
    /**
     * Created in setupSignOutDialog, so it stays null until setupViews has run.
     */
    public ConfirmDeleteDialog signOutDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // Must run first: it binds the views and injects settingsPresenter, and every later line
        // here uses both.
        initViews();
        // A logout request skips the rest of setup: the loader stays visible and fetchSettings is
        // never called.
        if (getIntent().hasExtra("PARAM_LOG_OUT")) {
            rlLoader.setVisibility(View.VISIBLE);
            settingsPresenter.logout();
            return;
        }
        rlLoader.setVisibility(View.GONE);
        // Guests get a sign-up button in place of sign-out. Its listener is set in code because
        // btSignUp has no click binding.
        if(settingsPresenter.isGuestUser()){
            btSignUp.setVisibility(View.VISIBLE);
            tv_sign_out.setVisibility(View.GONE);
            btSignUp.setOnClickListener(this::onSignUpClicked);
        }else {
            btSignUp.setVisibility(View.GONE);
            tv_sign_out.setVisibility(View.VISIBLE);
        }
        // Switch values are filled later by setupViews, which this class calls only from onRetry.
        settingsPresenter.fetchSettings();

    }

    public final void initViews() {
        setUnbinder(ButterKnife.bind(this));
        getActivityComponent().inject(this);

        // Attached only after injection, since settingsPresenter is null before the component
        // fills it.
        settingsPresenter.onAttach(this);

    }

    /**
     * Fills every control from presenter state and decides which rows are visible; called from
     * onRetry. Checked states are set before the listeners are attached, so filling them does not
     * send update calls back to the presenter.
     */
    public final void setupViews() {
        setupToolbar();
        setupTermsAndConditions();
        setupSignOutDialog();

        sw_notification_sms.setChecked(settingsPresenter.isSmsNotificationEnabled());
        sw_notification_email.setChecked(settingsPresenter.isEmailNotificationEnabled());
        // Store and group study are stored as YesNoFlag values. A switch is on only when its
        // status equals YES; any other value, INVALID included, leaves it off.
        sw_store.setChecked(settingsPresenter.getStoreStatus() == YesNoFlag.YES.getValue());
        sw_group_study.setChecked(settingsPresenter.getGroupStudyStatus() == YesNoFlag.YES.getValue());
        sw_pip.setChecked(settingsPresenter.isPipEnabled());

        tv_custom_grading.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_navigate_next_black, 0);
        sw_notification_sms.setOnCheckedChangeListener((buttonView, isChecked) -> onSmsChanged(buttonView, isChecked));
        sw_notification_email.setOnCheckedChangeListener((buttonView, isChecked) -> onEmailChanged(buttonView, isChecked));

        sw_store.setOnCheckedChangeListener((buttonView, isChecked) -> onStoreChanged(buttonView, isChecked));
        sw_group_study.setOnCheckedChangeListener((buttonView, isChecked) -> onGroupStudyChanged(buttonView, isChecked));
        sw_pip.setOnCheckedChangeListener((buttonView, isChecked) -> onPipChanged(buttonView, isChecked));

        tv_app_version.setText(String.format("Version \n%s", "1.4.29.1"));

        // The store switch appears only when store availability is YES.
        if (settingsPresenter.getStoreAvailability() == YesNoFlag.YES.getValue()) {
            sw_store.setVisibility(View.VISIBLE);
        } else {
            sw_store.setVisibility(View.GONE);
        }

        // Group study is hidden only for INVALID, so a NO status still shows an unchecked switch.
        if (settingsPresenter.getGroupStudyStatus() == YesNoFlag.INVALID.getValue()) {
            sw_group_study.setVisibility(View.GONE);
        } else {
            sw_group_study.setVisibility(View.VISIBLE);
        }

        // Custom grading needs both tutor and admin roles. The chevron set above makes the row
        // look like navigation.
        if (settingsPresenter.isTutor() && settingsPresenter.isAdmin())
            tv_custom_grading.setVisibility(View.VISIBLE);
        else
            tv_custom_grading.setVisibility(View.GONE);

        // Picture-in-picture needs API 26 and the device feature. Without both the switch is
        // hidden, though its listener stays attached.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && getPackageManager().hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE))
            sw_pip.setVisibility(View.VISIBLE);
        else
            sw_pip.setVisibility(View.GONE);

        // From Android O on, sound and vibration are set per notification channel in system settings
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            rl_notification_settings.setVisibility(View.VISIBLE);
            sw_notification_sound.setVisibility(View.GONE);
            sw_notification_vibrate.setVisibility(View.GONE);
        } else {
            rl_notification_settings.setVisibility(View.GONE);
            sw_notification_sound.setVisibility(View.VISIBLE);
            sw_notification_vibrate.setVisibility(View.VISIBLE);

            // Sound and vibrate values and listeners are wired only in this branch, so on API 26
            // and later those switches never reach the presenter.
            sw_notification_sound.setChecked(settingsPresenter.isNotificationSoundEnabled());
            sw_notification_vibrate.setChecked(settingsPresenter.isNotificationVibrateEnabled());

            sw_notification_sound.setOnCheckedChangeListener((buttonView, isChecked) -> onSoundChanged(buttonView, isChecked));
            sw_notification_vibrate.setOnCheckedChangeListener((buttonView, isChecked) -> onVibrateChanged(buttonView, isChecked));
        }

        // Contact-us is a tutor-only row. For tutor admins whose org code string is not "clp" it
        // is relabeled to registered users, matching the test onContactUsClicked uses to open
        // DeleteUserActivity.
        if (settingsPresenter.isTutor()) {
            ll_contact_us.setVisibility(View.VISIBLE);
            divider_contact_us.setVisibility(View.VISIBLE);
            if (settingsPresenter.isAdmin() && !getString(R.string.valmera_org_code).equals("clp")) {
                iv_contact_us.setImageResource(R.drawable.ic_user);
                tv_contact_us.setText("Reg. Users");
            }
        } else {
            ll_contact_us.setVisibility(View.GONE);
            divider_contact_us.setVisibility(View.GONE);
        }
    }

    /**
     * Confirm shows a toast, starts the presenter logout and dismisses the dialog; cancel only
     * dismisses it. A fresh dialog is built on each setupViews call.
     */
    public final void setupSignOutDialog() {
        signOutDialog = ConfirmDeleteDialog.newInstance("Cancel", "Sign Out", "Sign out from " + getString(R.string.app_name) + " ?", null);
        signOutDialog.setListener(new ConfirmDeleteListener() {
            @Override
            public void onConfirm() {
                showToast("Signing out...");
                settingsPresenter.logout();
                signOutDialog.dismiss();
            }

            @Override
            public void onCancel() {
                signOutDialog.dismiss();
            }
        });
    }

    /**
     * Turns the start of the terms text into an underlined, accent-colored link that opens the
     * terms page through AppUtils.openUrl.
     */
    public final void setupTermsAndConditions() {
        try {
            String termsAndConditionsText = getString(R.string.settings_tnc);
            SpannableString spannableTermsAndConditions = new SpannableString(termsAndConditionsText);

            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    AppUtils.openUrl(SettingsActivity.this,
                            "https://terms.example/termsOfUse.html");
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(true);
                    ds.setColor(getResources().getColor(R.color.colorAccent));
                }
            };
            // The link covers the first 18 characters of the text
            spannableTermsAndConditions.setSpan(clickableSpan, 0, 18, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            tv_terms_conditions.setText(spannableTermsAndConditions);
            // LinkMovementMethod is what lets the span receive taps; without it the link is drawn
            // but does nothing.
            tv_terms_conditions.setMovementMethod(LinkMovementMethod.getInstance());
            // A transparent highlight hides the colored background a tapped link would otherwise
            // show.
            tv_terms_conditions.setHighlightColor(Color.TRANSPARENT);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void setupToolbar() {
        // Must come before getSupportActionBar, which returns the toolbar-backed bar only after
        // this call.
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.settings);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void onSmsChanged(CompoundButton buttonView, boolean isChecked) {
        settingsPresenter.updateSmsNotification(isChecked);
    }

    private void onEmailChanged(CompoundButton buttonView, boolean isChecked) {
        settingsPresenter.updateEmailNotification(isChecked);
    }

    private void onSoundChanged(CompoundButton buttonView, boolean isChecked) {
        settingsPresenter.updateNotificationSound(isChecked);
    }

    private void onVibrateChanged(CompoundButton buttonView, boolean isChecked) {
        settingsPresenter.updateNotificationVibrate(isChecked);
    }

    /**
     * Logs an analytics event naming the new state before sending it to the presenter; the group
     * study handler below follows the same pattern.
     */
    private void onStoreChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked)
            ChatConstants.trackEvent(this, "Content store on");
        else
            ChatConstants.trackEvent(this, "Content store off");

        settingsPresenter.updateStore(isChecked);
    }

    private void onGroupStudyChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked)
            ChatConstants.trackEvent(this, "Group study on");
        else
            ChatConstants.trackEvent(this, "Group study off");

        settingsPresenter.updateGroupStudy(isChecked);
    }

    private void onPipChanged(CompoundButton buttonView, boolean isChecked) {
        settingsPresenter.updatePip(isChecked);
    }

    @Override
    public void onDestroy() {
        // Guarded because settingsPresenter is null if injection never ran.
        if (settingsPresenter != null)
            settingsPresenter.onDetach();

        super.onDestroy();
    }

    @Override
    public ActivityComponent getViewModel() {
        return null;
    }

    /**
     * The presenter callbacks re-read stored values, so each switch ends up showing what the
     * presenter holds rather than what the user tapped.
     */
    @Override
    public void onStoreUpdated() {
        sw_store.setChecked(settingsPresenter.getStoreStatus() == YesNoFlag.YES.getValue());
    }

    @Override
    public void onSmsNotificationUpdated() {
        sw_notification_sms.setChecked(settingsPresenter.isSmsNotificationEnabled());
    }

    @Override
    public void onEmailNotificationUpdated() {
        sw_notification_email.setChecked(settingsPresenter.isEmailNotificationEnabled());
    }

    @Override
    public void onGroupStudyUpdated() {
        sw_group_study.setChecked(settingsPresenter.getGroupStudyStatus() == YesNoFlag.YES.getValue());
    }

    /**
     * Clears the application's user session and marks the user logged out. The activity itself is
     * not closed here.
     */
    @Override
    public void onLogoutSuccess() {
        ((ValmeraApplication) getApplication()).getUserSession().clear();

        settingsPresenter.setUserLoggedIn(false);
    }

    /**
     * Runs the full setupViews, so each call rebuilds the sign-out dialog and reattaches the
     * switch listeners.
     */
    @Override
    public void onRetry() {
        setupViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // The toolbar's up arrow arrives as android.R.id.home and is handled as Back.
            case android.R.id.home: {
                onBackPressed();
                return true;
            }

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public final void openSupport() {
        // Tutors get the Intercom messenger. Every other role gets Freshchat conversations
        // filtered to the support tag, with the app name passed alongside the tags.
        if (settingsPresenter.getUserType() == ParticipantRole.TUTOR.getValue()) {
            Intercom.client().displayMessenger();
        } else {
            List<String> tags = new ArrayList<>();
            tags.add("support");
            Freshchat.showConversations(this, new ConversationOptions()
                    .filterByTags(tags, getString(R.string.app_name)));
        }
    }

    /**
     * Opens the login and registration screen through a deep link in the guest role. The screen
     * name and parameter are fixed strings.
     */
    private void onSignUpClicked(View view){
        DeeplinkModel deeplinkModel = new DeeplinkModel();
        deeplinkModel.setScreen("UTIL_LOGIN_REGISTRATION");
        deeplinkModel.setParamOne("level_0");
        DeepLinkHelper.DeepLinkHandler.openDeeplink(this,deeplinkModel,ParticipantRole.GUEST.getValue());

    }

    @OnClick(R.id.ll_contact_us)
    public void onContactUsClicked() {
        // Uses the same test as setupViews, so a row's label and its action agree. Relabeled rows
        // open DeleteUserActivity; every other row opens support chat.
        if (settingsPresenter.isTutor() && settingsPresenter.isAdmin() && !getString(R.string.valmera_org_code).equals("clp")) {
            ChatConstants.recordEvent("Regd. Users Click");
            ChatConstants.logEvent(this, "Regd. Users Click");
            startActivity(new Intent(this, DeleteUserActivity.class));
        } else {
            openSupport();
        }
    }

    @OnClick(R.id.ll_share)
    public void onShareClicked() {
        // Tutors record and log an event, while other roles only log one. The shared text ends
        // with the store link header followed by this app's package name.
        if (settingsPresenter.isTutor()) {
            ChatConstants.recordEvent("Share from settings click tutor");
            ChatConstants.logEvent(this, "Share from settings click tutor");
        } else {
            ChatConstants.logEvent(this, "Share from settings click student/parent");
        }

        Intent intent = new Intent(Intent.ACTION_SEND)
                .putExtra(Intent.EXTRA_TEXT, "Download our " + getString(R.string.app_name) + " app from play store: " + getString(R.string.app_link_header) + getPackageName())
                .setType("text/plain");
        // resolveActivity returns null when no app can take the intent. Skipping startActivity
        // then avoids an ActivityNotFoundException.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    @OnClick(R.id.ll_rate_us)
    public void onRateUsClicked() {
        if (settingsPresenter.isTutor()) {
            ChatConstants.trackEvent(this, "Rate us click");
        } else {
            ChatConstants.logEvent(this, "Rate us click");
        }

        // Uses the same header-plus-package address as the share text and opens it with
        // ACTION_VIEW.
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(getString(R.string.app_link_header) + getPackageName()));
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    @OnClick(R.id.tv_sign_out)
    public void onSignOutClicked() {
        try {
            // If showing the dialog throws, for example while signOutDialog is still null because
            // setupViews has not run, the catch logs the user out without asking.
            signOutDialog.show(getSupportFragmentManager(), ConfirmDeleteDialog.TAG);
        } catch (Exception e) {
            settingsPresenter.logout();
            e.printStackTrace();
        }
    }

    @OnClick(R.id.rl_notification_settings)
    public void notificationClicked() {
        // setupViews shows this row only from API 26 on, which the channel settings action needs.
        // Confirming opens the system page for the app's default notification channel; cancel does
        // nothing.
        new ConfirmDialog(
                this,
                3,
                R.drawable.ic_notification_popup,
                "Notification Settings",
                "You can change sound and vibration settings of the notifications",
                "GO TO SETTINGS",
                new ConfirmDialog.ConfirmDialogListener() {
                    @Override
                    public void onConfirm(int from) {

                        Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS)
                                .putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName())
                                .putExtra(Settings.EXTRA_CHANNEL_ID, "co.valmera.imperial.notifications_default");
                        startActivity(intent);
                    }

                    @Override
                    public void onCancel(int from) {

                    }
                },
                false,
                "",
                true).show();
    }

    @OnClick(R.id.tv_custom_grading)
    public void openCustomGradingSetting() {
        // Reachable only for tutor admins, since setupViews hides this row for everyone else.
        startActivity(new Intent(this, CustomGradingActivity.class));
    }
}
