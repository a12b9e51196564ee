/*
 * Connects a SettingsActivity to its layout with ButterKnife. The constructor looks up every
 * required view and stores each in the activity's fields. For six of them it also keeps the view
 * here and attaches a debounced click listener that calls the matching activity handler. unbind
 * can run once: it nulls all of the activity's view fields and removes those six listeners.
 */
package co.valmera.app.ui.common.settings;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;

import co.valmera.imperial.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SettingsActivity_ViewBinding implements Unbinder {
  /**
   * Null after unbind, so a second unbind call throws.
   */
  public SettingsActivity target;

  /**
   * Each of these six views is kept here so unbind can remove its listener after the activity's
   * own field has been cleared.
   */
  public View notificationSettingsView;

  public View contactUsView;

  public View shareView;

  public View rateUsView;

  public View signOutView;

  public View customGradingView;

  @UiThread
  public SettingsActivity_ViewBinding(final SettingsActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws when the id is missing or the view is of another type. The
    // quoted text names the field in that error.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    // Views with a click handler are looked up once as a plain View and then cast for the field,
    // so the same object gets both the field and the listener.
    view = Utils.findRequiredView(source, R.id.rl_notification_settings, "field 'rl_notification_settings' and method 'notificationClicked'");
    target.rl_notification_settings = Utils.castView(view, R.id.rl_notification_settings, "field 'rl_notification_settings'", RelativeLayout.class);
    notificationSettingsView = view;
    // The debouncing listener ignores a click that arrives before the previous click has been
    // re-enabled on the main thread, so rapid taps run notificationClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.notificationClicked();
      }
    });
    target.sw_notification_sound = Utils.findRequiredViewAsType(source, R.id.sw_notification_sound, "field 'sw_notification_sound'", SwitchCompat.class);
    target.sw_notification_vibrate = Utils.findRequiredViewAsType(source, R.id.sw_notification_vibrate, "field 'sw_notification_vibrate'", SwitchCompat.class);
    target.sw_notification_sms = Utils.findRequiredViewAsType(source, R.id.sw_notification_sms, "field 'sw_notification_sms'", SwitchCompat.class);
    target.sw_notification_email = Utils.findRequiredViewAsType(source, R.id.sw_notification_email, "field 'sw_notification_email'", SwitchCompat.class);
    target.sw_store = Utils.findRequiredViewAsType(source, R.id.sw_store, "field 'sw_store'", SwitchCompat.class);
    target.sw_group_study = Utils.findRequiredViewAsType(source, R.id.sw_group_study, "field 'sw_group_study'", SwitchCompat.class);
    target.sw_pip = Utils.findRequiredViewAsType(source, R.id.sw_pip, "field 'sw_pip'", SwitchCompat.class);
    target.rlLoader = Utils.findRequiredViewAsType(source, R.id.rlLoader, "field 'rlLoader'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.ll_contact_us, "field 'll_contact_us' and method 'onContactUsClicked'");
    target.ll_contact_us = Utils.castView(view, R.id.ll_contact_us, "field 'll_contact_us'", LinearLayout.class);
    contactUsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onContactUsClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_share, "field 'll_share' and method 'onShareClicked'");
    target.ll_share = Utils.castView(view, R.id.ll_share, "field 'll_share'", LinearLayout.class);
    shareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onShareClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_rate_us, "field 'll_rate_us' and method 'onRateUsClicked'");
    target.ll_rate_us = Utils.castView(view, R.id.ll_rate_us, "field 'll_rate_us'", LinearLayout.class);
    rateUsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onRateUsClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_sign_out, "field 'tv_sign_out' and method 'onSignOutClicked'");
    target.tv_sign_out = Utils.castView(view, R.id.tv_sign_out, "field 'tv_sign_out'", TextView.class);
    signOutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSignOutClicked();
      }
    });
    target.tv_app_version = Utils.findRequiredViewAsType(source, R.id.tv_app_version, "field 'tv_app_version'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_custom_grading, "field 'tv_custom_grading' and method 'openCustomGradingSetting'");
    target.tv_custom_grading = Utils.castView(view, R.id.tv_custom_grading, "field 'tv_custom_grading'", TextView.class);
    customGradingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.openCustomGradingSetting();
      }
    });
    target.tv_terms_conditions = Utils.findRequiredViewAsType(source, R.id.tv_terms_conditions, "field 'tv_terms_conditions'", TextView.class);
    target.iv_contact_us = Utils.findRequiredViewAsType(source, R.id.iv_contact_us, "field 'iv_contact_us'", ImageView.class);
    target.tv_contact_us = Utils.findRequiredViewAsType(source, R.id.tv_contact_us, "field 'tv_contact_us'", TextView.class);
    // divider_contact_us is declared as a plain View, so no cast is needed.
    target.divider_contact_us = Utils.findRequiredView(source, R.id.divider_contact_us, "field 'divider_contact_us'");
    // Bound only as a field; SettingsActivity sets this button's click listener itself in
    // onCreate.
    target.btSignUp = Utils.findRequiredViewAsType(source, R.id.bt_sign_up, "field 'btSignUp'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingsActivity target = this.target;
    // Calling unbind twice fails here instead of touching views that were already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.rl_notification_settings = null;
    target.sw_notification_sound = null;
    target.sw_notification_vibrate = null;
    target.sw_notification_sms = null;
    target.sw_notification_email = null;
    target.sw_store = null;
    target.sw_group_study = null;
    target.sw_pip = null;
    target.rlLoader = null;
    target.ll_contact_us = null;
    target.ll_share = null;
    target.ll_rate_us = null;
    target.tv_sign_out = null;
    target.tv_app_version = null;
    target.tv_custom_grading = null;
    target.tv_terms_conditions = null;
    target.iv_contact_us = null;
    target.tv_contact_us = null;
    target.divider_contact_us = null;
    target.btSignUp = null;

    // Detaching the listeners releases the anonymous classes that hold the activity, so these
    // views no longer keep it reachable.
    notificationSettingsView.setOnClickListener(null);
    notificationSettingsView = null;
    contactUsView.setOnClickListener(null);
    contactUsView = null;
    shareView.setOnClickListener(null);
    shareView = null;
    rateUsView.setOnClickListener(null);
    rateUsView = null;
    signOutView.setOnClickListener(null);
    signOutView = null;
    customGradingView.setOnClickListener(null);
    customGradingView = null;
  }
}
