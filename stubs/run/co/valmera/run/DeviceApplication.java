// The Android host's part of the start (Robolectric stands in for the device): the app's Application
// on a device with an identity, and that device's state: its stored sign-in, which sign-in (not in this
// program) would have written, its network, and the offline videos that content screens left.
package co.valmera.run;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.provider.Settings;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.database.StandaloneDatabaseProvider;
import com.google.android.exoplayer2.offline.DefaultDownloadIndex;
import com.google.android.exoplayer2.offline.Download;
import com.google.android.exoplayer2.offline.DownloadRequest;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.gson.JsonObject;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.IOException;

import co.valmera.app.ValmeraApplication;
import co.valmera.app.data.AppDataManager;

public class DeviceApplication extends ValmeraApplication {

    @Override
    public void onCreate() {
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c2e7b1d4a60");
        super.onCreate();
    }

    /** Points the app at the backend and stores the seed user's session, as a signed-in device has it. */
    public static void signIn(Context context, JsonObject user, String apiBaseUrl) {
        context.getSharedPreferences(AppDataManager.PREFS, Context.MODE_PRIVATE).edit()
                .putString(AppDataManager.PREF_API_BASE_URL, apiBaseUrl)
                .putString(AppDataManager.PREF_API_TOKEN, user.get("apiToken").getAsString())
                .putString(AppDataManager.PREF_ACCESS_TOKEN, user.get("accessToken").getAsString())
                .putInt(AppDataManager.PREF_USER_TYPE, user.get("type").getAsInt())
                .putBoolean(AppDataManager.PREF_IS_ADMIN, user.get("admin").getAsBoolean())
                .putInt(AppDataManager.PREF_USER_ID, user.get("id").getAsInt())
                .putString(AppDataManager.PREF_USER_NAME, user.get("name").getAsString())
                .putInt(AppDataManager.PREF_VOICE_NOTE_FLAG, user.has("voiceNote") ? user.get("voiceNote").getAsInt() : 0)
                .putBoolean(AppDataManager.PREF_CHILD_ACCOUNT, user.has("childAccount") && user.get("childAccount").getAsBoolean())
                .putInt(AppDataManager.PREF_SESSION_CHECK, user.get("sessionCheck").getAsInt())
                .putBoolean(AppDataManager.PREF_LOGGED_IN, true)
                .putBoolean(AppDataManager.PREF_CAN_SEND_NOTIFICATIONS, user.get("canSendNotifications").getAsBoolean())
                .putInt(AppDataManager.PREF_PANEL_ACTIVE, user.get("panelActive").getAsInt())
                .putString(AppDataManager.PREF_HELP_VIDEOS, user.get("helpVideos").toString())
                .commit();
    }

    /** The device is online, on a network whose internet access the system has checked. */
    public static void online(Context context) {
        ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        Shadows.shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        Shadows.shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
    }

    /** A download of the HLS video at url in the device's store, in the given state, before the app opens the store. */
    public static void keepDownload(Context context, String url, int state) {
        DownloadRequest request = new DownloadRequest.Builder(url, Uri.parse(url)).setMimeType(MimeTypes.APPLICATION_M3U8).build();
        try {
            new DefaultDownloadIndex(new StandaloneDatabaseProvider(context)).putDownload(new Download(request, state, 0, 0, C.LENGTH_UNSET,
                    state == Download.STATE_STOPPED ? 1 : Download.STOP_REASON_NONE,
                    state == Download.STATE_FAILED ? Download.FAILURE_REASON_UNKNOWN : Download.FAILURE_REASON_NONE));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
