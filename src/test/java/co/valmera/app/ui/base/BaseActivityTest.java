/*
 * Exercises the shared screen behaviour through ProbeActivity, whose calls list records callbacks
 * as text such as "requested 7 true". Each test signs in a seeded backend user, starts the probe,
 * and then drives it through the app's buses, system services and Robolectric shadows. Results
 * that pass through background calls or the main looper are waited for with AppTest's await or
 * settle before any assertion. getNextStartedActivity pops one started intent per call, so
 * asserting on it in order checks both which screen started and how many times.
 */
package co.valmera.app.ui.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import co.valmera.app.AppTest;
import co.valmera.app.data.model.common.deeplink.DeeplinkModel;
import co.valmera.app.events.bus.DeeplinkEvent;
import co.valmera.app.events.bus.LogoutEvent;
import co.valmera.app.ui.common.loginV2.LoginLandingActivity;
import co.valmera.app.ui.common.settings.SettingsActivity;
import co.valmera.app.utils.AttestationHelper;
import co.valmera.app.utils.ChatConstants;
import co.valmera.imperial.R;
import rebus.permissionutils.PermissionEnum;

public class BaseActivityTest extends AppTest {

    @Test
    public void forcedLogoutOpensSettingsOnceAndLogsOut() {
        signIn("asha");
        start(ProbeActivity.class);
        // Two logout events in a row must start SettingsActivity only once: the second
        // getNextStartedActivity finds nothing.
        app.getLogoutBus().send(new LogoutEvent());
        app.getLogoutBus().send(new LogoutEvent());
        Intent reset = shadowOf(app).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), reset.getComponent().getClassName());
        assertTrue(reset.hasExtra("PARAM_LOG_OUT"));
        assertNull(shadowOf(app).getNextStartedActivity());

        // Starting settings with the reset intent shows the loader, logs the user out at the
        // backend and clears the stored token, and only then does the login landing screen open.
        SettingsActivity settings = start(SettingsActivity.class, reset);
        assertTrue(settings.rlLoader.isShown());
        await(() -> backend.user("asha").has("loggedOut"));
        await(() -> settings.dataManager.getApiToken().isEmpty());
        assertEquals(LoginLandingActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // A session the server refuses sends the same event.
        start(SettingsActivity.class);
        // The refusal comes back from a background call, so the test polls. Each poll pops one
        // started intent and skips any that lacks the logout extra.
        await(() -> {
            Intent next = shadowOf(app).getNextStartedActivity();
            return next != null && next.hasExtra("PARAM_LOG_OUT");
        });
    }

    @Test
    public void deeplinksAreReportedWhileTheScreenIsResumed() {
        signIn("ravi");
        // Built here rather than with start so that the controller is kept for the pause below.
        ActivityController<ProbeActivity> screen = Robolectric.buildActivity(ProbeActivity.class).setup();
        DeeplinkModel deeplink = new DeeplinkModel();
        deeplink.setScreen("SCREEN_HELP_CHAT");
        deeplink.setParamOne("level_0");
        app.getDeeplinkBus().send(new DeeplinkEvent(deeplink));
        await(() -> backend.state().getAsJsonArray("deeplinkEvents").size() == 1);
        JsonObject event = backend.state().getAsJsonArray("deeplinkEvents").get(0).getAsJsonObject();
        assertEquals("SCREEN_HELP_CHAT", event.get("screen").getAsString());
        assertEquals("level_0", event.get("paramOne").getAsString());
        // This is the signed-in user's id as the backend seed gives it.
        assertEquals(2, event.get("userId").getAsInt());

        screen.pause();
        // Once the screen is paused it must not report the event. settle gives any background call
        // time to land, so the count of 1 means something.
        app.getDeeplinkBus().send(new DeeplinkEvent(deeplink));
        settle();
        assertEquals(1, backend.state().getAsJsonArray("deeplinkEvents").size());
    }

    @Test
    public void permissionsAreExplainedThenAsked() {
        signIn("meera");
        ProbeActivity probe = start(ProbeActivity.class);
        probe.requestPermissions(7, PermissionEnum.CAMERA, PermissionEnum.RECORD_AUDIO);
        View dialog = latestDialog().getWindow().getDecorView();
        String shown = texts(dialog);
        assertTrue(shown.contains("Enable Permissions") && shown.contains("Camera Permission") && shown.contains("Microphone Permission"));
        // Denying in the explanation dialog reports failure at once, without asking the system.
        click(button(dialog, "Deny"));
        assertEquals("requested 7 false", probe.calls.get(0));

        probe.requestPermissions(7, PermissionEnum.CAMERA, PermissionEnum.RECORD_AUDIO);
        click(button(latestDialog().getWindow().getDecorView(), "Allow"));
        // The system request keeps the order passed in, so CAMERA comes first.
        ShadowActivity.PermissionsRequest request = shadowOf(probe).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        // Robolectric delivers no permission result by itself, so the test grants the permissions
        // and calls onRequestPermissionsResult directly.
        shadowOf(app).grantPermissions(request.requestedPermissions);
        probe.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals("requested 7 true", probe.calls.get(1));
        assertTrue(probe.hasPermission(Manifest.permission.RECORD_AUDIO));
    }

    @Test
    public void compromisedDevicesAndFailedAttestationAreStopped() {
        signIn("meera");
        // A null ANDROID_ID is enough for the screen to treat the device as an emulator or a
        // rooted device on start.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, null);
        ProbeActivity probe = start(ProbeActivity.class);
        View warning = latestDialog().getWindow().getDecorView();
        assertTrue(texts(warning).contains("This app don't work with emulator or rooted device."));
        click(button(warning, "Okay"));
        assertTrue(probe.isFinishing());

        // With an attestation helper in place, posting EMULATOR to the shared LiveData shows the
        // failure dialog and clears the helper from the app.
        app.deviceAttestation = new AttestationHelper(app);
        AttestationHelper.Companion.getAttestationResult().setValue(
                new AttestationHelper.AttestationData(ChatConstants.VerificationStatus.EMULATOR.getValue()));
        assertTrue(texts(latestDialog().getWindow().getDecorView()).contains("Device health check verification failed."));
        assertNull(app.deviceAttestation);
    }

    @Test
    public void finishedDownloadsReachTheScreen() {
        signIn("meera");
        ProbeActivity probe = start(ProbeActivity.class);
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        long id = downloads.enqueue(new DownloadManager.Request(Uri.parse("http://127.0.0.1/notes.pdf"))
                .setDestinationUri(Uri.fromFile(new File("/sdcard/notes.pdf"))));
        shadowOf(shadowOf(downloads).getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 99L));
        // A broadcast with no download id produces no call, which the size check of 2 confirms.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        settle();
        // 8 and 16 are DownloadManager.STATUS_SUCCESSFUL and STATUS_FAILED. The enqueued download
        // reports success with its file path, and the unknown id 99 reports failure with a null
        // path.
        assertEquals("download " + id + " 8 /sdcard/notes.pdf", probe.calls.get(0));
        assertEquals("download 99 16 null", probe.calls.get(1));
        assertEquals(2, probe.calls.size());
    }

    @Test
    public void errorsToastsAndPushClicksAreShown() {
        signIn("asha");
        ProbeActivity probe = start(ProbeActivity.class);
        // A null error falls back to the default API error text in a snackbar, which DISMISS then
        // hides.
        probe.onError(null);
        settle();
        View root = probe.getWindow().getDecorView();
        assertTrue(texts(root).contains(probe.getString(R.string.api_default_error)));
        click(button(root, "DISMISS"));
        settle();
        assertFalse(probe.snackbar.isShownOrQueued());

        probe.showToast("Saved");
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        Bundle push = new Bundle();
        push.putString("wzrk_id", "n1");
        // A push bundle that arrives through onNewIntent is logged together with its extras.
        probe.onNewIntent(new Intent().putExtras(push));
        assertTrue(ShadowLog.getLogs().toString().contains("wzrk_id=n1"));
    }
}
