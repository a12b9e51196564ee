/*
 * Checks the settings screen for four logins, reading its views through fields the activity
 * exposes and the server's user records through backend. Each test signs in before start, so the
 * same activity shows different rows for each login: the store and custom grading rows for asha, a
 * support contact row for ravi, a sign-up button for guest. Switch changes are checked on the
 * server, and outward actions (sign out, share, rate, channel settings, registration, terms,
 * grading) are checked through the next intent the application started.
 */
package co.valmera.app.ui.common.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import co.valmera.app.AppTest;
import co.valmera.app.data.AppDataManager;
import co.valmera.app.ui.common.customgrading.CustomGradingActivity;
import co.valmera.app.ui.common.loginV2.LoginLandingActivity;
import co.valmera.app.ui.tutor.deleteuser.DeleteUserActivity;

public class SettingsActivityTest extends AppTest {

    /**
     * Reads the settings object of a login's server record, which the toggle test polls.
     */
    private JsonObject serverSettings(String login) {
        return backend.user(login).getAsJsonObject("settings");
    }

    /**
     * Takes the next started activity intent from the application, or null when none was started;
     * each call uses up one intent.
     */
    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void showsTheSettingsOfEachRole() {
        signIn("asha");
        SettingsActivity admin = start(SettingsActivity.class);
        // asha's stored settings have SMS on, email off, the store on and group study off.
        assertTrue(admin.sw_notification_sms.isChecked());
        assertFalse(admin.sw_notification_email.isChecked());
        assertTrue(admin.sw_store.isShown() && admin.sw_store.isChecked());
        assertTrue(admin.sw_group_study.isShown() && !admin.sw_group_study.isChecked());
        assertTrue(admin.tv_custom_grading.isShown());
        // For asha the contact row reads "Reg. Users" and opens the user list, as the contact-row
        // test shows.
        assertEquals("Reg. Users", admin.tv_contact_us.getText().toString());
        assertTrue(admin.tv_sign_out.isShown() && !admin.btSignUp.isShown());
        assertTrue(admin.rl_notification_settings.isShown() && !admin.sw_notification_sound.isShown());
        // The version label puts a line break between the word and the number.
        assertEquals("Version \n1.4.29.1", admin.tv_app_version.getText().toString());

        signIn("ravi");
        SettingsActivity tutor = start(SettingsActivity.class);
        assertFalse(tutor.sw_store.isShown());
        assertFalse(tutor.tv_custom_grading.isShown());
        assertTrue(tutor.ll_contact_us.isShown());
        assertEquals("Contact us", tutor.tv_contact_us.getText().toString());

        signIn("meera");
        SettingsActivity student = start(SettingsActivity.class);
        assertFalse(student.sw_group_study.isShown());
        assertFalse(student.ll_contact_us.isShown());

        signIn("guest");
        SettingsActivity guest = start(SettingsActivity.class);
        assertTrue(guest.btSignUp.isShown() && !guest.tv_sign_out.isShown());
    }

    @Test
    public void togglesAreSavedAndTheSwitchFollowsTheServer() {
        // Picture-in-picture is reported as supported so that the pip switch takes part.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE, true);
        signIn("asha");
        SettingsActivity activity = start(SettingsActivity.class);
        click(activity.sw_notification_email);
        click(activity.sw_group_study);
        // Both changes must reach the server: emailNotification as true and groupStudyStatus as
        // the integer 1.
        await(() -> serverSettings("asha").get("emailNotification").getAsBoolean()
                && serverSettings("asha").get("groupStudyStatus").getAsInt() == 1);
        click(activity.sw_pip);
        // After one click, a newly started screen shows pip off, so the change outlives the
        // instance that made it.
        assertFalse(start(SettingsActivity.class).sw_pip.isChecked());

        // A refused change puts the switch back to what the server holds.
        backend.user("asha").getAsJsonObject("settings").addProperty("storeAvailability", 0);
        // The click turns the checked store switch off; the wait then requires it checked again,
        // with the refusal message on screen.
        click(activity.sw_store);
        await(() -> activity.sw_store.isChecked());
        assertTrue(texts(activity.getWindow().getDecorView()).contains("The content store is not available for you."));
    }

    @Test
    public void signOutEndsTheSession() {
        signIn("asha");
        SettingsActivity activity = start(SettingsActivity.class);
        click(activity.tv_sign_out);
        // The sign-out confirmation is a dialog fragment held by the activity, so its view is read
        // from that fragment.
        View dialog = activity.signOutDialog.requireView();
        assertTrue(texts(dialog).contains("Sign out from Valmera ?"));
        click(button(dialog, "Sign Out"));
        assertEquals("Signing out...", ShadowToast.getTextOfLatestToast());
        await(() -> backend.user("asha").has("loggedOut"));
        settle();
        // After sign-out the stored token is empty and the logged-in flag is false; the flag is
        // read with a default of true, so a missing key also fails.
        assertEquals("", activity.dataManager.getApiToken());
        assertFalse(app.getSharedPreferences(AppDataManager.PREFS, Context.MODE_PRIVATE).getBoolean(AppDataManager.PREF_LOGGED_IN, true));
        // Sign-out ends on the login landing screen.
        assertEquals(LoginLandingActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void contactRowOpensUsersOrSupport() {
        signIn("asha");
        click(start(SettingsActivity.class).ll_contact_us);
        assertEquals(DeleteUserActivity.class.getName(), nextStarted().getComponent().getClassName());

        signIn("ravi");
        click(start(SettingsActivity.class).ll_contact_us);
        // ravi's contact row starts no activity; meera's row is hidden, so its handler is called
        // directly, and the log must show the chat opened on support conversations.
        assertNull(nextStarted());
        signIn("meera");
        start(SettingsActivity.class).onContactUsClicked();
        String log = ShadowLog.getLogs().toString();
        assertTrue(log.contains("displayMessenger"));
        assertTrue(log.contains("showConversations Valmera [support]"));
    }

    @Test
    public void shareAndRateUseTheStoreLink() {
        ResolveInfo handler = new ResolveInfo();
        handler.activityInfo = new android.content.pm.ActivityInfo();
        handler.activityInfo.packageName = "store";
        handler.activityInfo.name = "store.Handler";
        // Registering a handler for plain-text sends and for the store link lets both intents
        // resolve on the device.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), handler);
        String link = "https://play.google.com/store/apps/details?id=co.valmera.imperial";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(link)), handler);
        signIn("meera");
        SettingsActivity activity = start(SettingsActivity.class);
        click(activity.ll_share);
        // The shared text is a fixed sentence followed by the store link.
        assertEquals("Download our Valmera app from play store: " + link, nextStarted().getStringExtra(Intent.EXTRA_TEXT));
        click(activity.ll_rate_us);
        // Rate us opens the store link itself.
        assertEquals(link, nextStarted().getDataString());
    }

    @Test
    public void notificationRowOpensTheChannelSettings() {
        signIn("asha");
        click(start(SettingsActivity.class).rl_notification_settings);
        View dialog = latestDialog().getWindow().getDecorView();
        assertTrue(texts(dialog).contains("Notification Settings"));
        click(button(dialog, "GO TO SETTINGS"));
        Intent intent = nextStarted();
        assertEquals(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS, intent.getAction());
        // The intent names the app's default notification channel by its id.
        assertEquals("co.valmera.imperial.notifications_default", intent.getStringExtra(Settings.EXTRA_CHANNEL_ID));
    }

    @Test
    public void guestSignUpOpensRegistration() {
        signIn("guest");
        click(start(SettingsActivity.class).btSignUp);
        Intent intent = nextStarted();
        assertEquals(LoginLandingActivity.class.getName(), intent.getComponent().getClassName());
        // Sign-up opens the login landing screen at level_0.
        assertEquals("level_0", intent.getStringExtra(LoginLandingActivity.PARAM_LEVEL));
    }

    @Test
    public void termsLinkAndCustomGradingRowOpenTheirPages() {
        signIn("asha");
        SettingsActivity activity = start(SettingsActivity.class);
        Spanned terms = (Spanned) activity.tv_terms_conditions.getText();
        // The terms link is a span inside the text, so its first ClickableSpan is invoked directly
        // on the view.
        terms.getSpans(0, terms.length(), ClickableSpan.class)[0].onClick(activity.tv_terms_conditions);
        assertEquals("https://terms.example/termsOfUse.html", nextStarted().getDataString());
        click(activity.tv_custom_grading);
        assertEquals(CustomGradingActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
