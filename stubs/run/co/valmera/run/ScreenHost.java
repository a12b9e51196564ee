// The `run` host: starts the backend stand-in and one screen as the Android host would (Robolectric),
// then prints the screen's visible texts (with dialogs and toasts) and writes a PNG of it.
package co.valmera.run;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.android.exoplayer2.offline.Download;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

import co.valmera.app.data.model.batch.list.BatchList;
import co.valmera.backend.Backend;
import okhttp3.OkHttpClient;
import okhttp3.Request;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenHost {

    @Test
    public void show() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Backend backend = new Backend();
        String url = backend.start();
        String login = System.getProperty("run.user", "asha");
        DeviceApplication.signIn(app, backend.user(login), url);
        // The device has a few contacts, and the app may read them.
        DeviceContacts.install("Anil Mehta", "+91 98450 11111", "Bela Iyer", "+91 98450 22222", "Chitra Rao", "+91 98450 33333");
        org.robolectric.Shadows.shadowOf(app).grantPermissions(android.Manifest.permission.READ_CONTACTS);
        DeviceApplication.online(app);
        // The device keeps offline videos that the content screens (not in this program) left: the user's first one queued, the second paused.
        String token = backend.user(login).get("apiToken").getAsString();
        JsonArray videos = list(url + "videos", token);
        for (int i = 0; i < Math.min(2, videos.size()); i++) {
            DeviceApplication.keepDownload(app, videos.get(i).getAsJsonObject().get("url").getAsString(), i == 0 ? Download.STATE_QUEUED : Download.STATE_STOPPED);
        }

        Intent intent = new Intent(app, activityClass(app, System.getProperty("run.activity")));
        for (String extra : System.getProperty("run.extras", "").split("\n")) {
            if (!extra.contains("=")) continue;
            // Whole numbers go in as int extras, comma-separated ones as int lists and true/false as booleans; "{backend}" in a value
            // stands for the backend stand-in's address, and "{batch CODE}" for the user's batch of that code as the backend lists
            // it, handed as the batch screens hand it.
            String key = extra.substring(0, extra.indexOf('=')), value = extra.substring(extra.indexOf('=') + 1);
            if (value.matches("-?\\d+")) intent.putExtra(key, Integer.parseInt(value));
            else if (value.matches("\\d+(,\\d+)+")) {
                java.util.ArrayList<Integer> ids = new java.util.ArrayList<>();
                for (String id : value.split(",")) ids.add(Integer.parseInt(id));
                intent.putIntegerArrayListExtra(key, ids);
            } else if (value.matches("true|false")) intent.putExtra(key, Boolean.parseBoolean(value));
            else if (value.matches("\\{batch .+}")) {
                for (JsonElement batch : list(url + "batches?userId=" + backend.user(login).get("id").getAsInt(), token)) {
                    if (value.equals("{batch " + batch.getAsJsonObject().get("batchCode").getAsString() + "}")) intent.putExtra(key, new Gson().fromJson(batch, BatchList.class));
                }
            }
            else intent.putExtra(key, value.replace("{backend}", url));
        }
        Activity activity = Robolectric.buildActivity(activityClass(app, System.getProperty("run.activity")), intent).setup().get();
        // Sixty rounds of idling with 50 ms sleeps give background work about three seconds to
        // post its results.
        for (int i = 0; i < 60; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }

        System.out.println("== " + activity.getClass().getSimpleName() + " (user " + login + ")");
        print(activity.getWindow().getDecorView());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                System.out.println("== dialog");
                print(dialog.getWindow().getDecorView());
            }
        }
        if (ShadowToast.getTextOfLatestToast() != null) System.out.println("== toast: " + ShadowToast.getTextOfLatestToast());

        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        String png = System.getProperty("run.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screen: " + png);
        backend.stop();
    }

    private static JsonArray list(String url, String token) throws java.io.IOException {
        return JsonParser.parseString(new OkHttpClient().newCall(new Request.Builder().url(url).header("Authorization", token).build())
                .execute().body().string()).getAsJsonObject().getAsJsonArray("data");
    }

    /**
     * Matches the manifest's activities by name suffix, so the first entry ending in the simple
     * name wins.
     */
    private static Class<? extends Activity> activityClass(Application app, String simpleName) throws Exception {
        for (ActivityInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
            if (info.name.endsWith("." + simpleName)) return Class.forName(info.name).asSubclass(Activity.class);
        }
        throw new IllegalArgumentException("No activity " + simpleName + " in the manifest");
    }

    private static void print(View view) {
        // Hidden or off-screen views and their children are skipped, so only what the screen shows
        // is printed.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) return;
        if (view instanceof WebView) System.out.println("[web page " + ((WebView) view).getUrl() + "]");
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
