package co.valmera.app.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;

import co.valmera.app.ValmeraApplication;
import co.valmera.app.data.model.base.BaseResponseModel;
import retrofit2.HttpException;

import java.text.NumberFormat;
import java.util.Locale;

import timber.log.Timber;

public class AppUtils {

    private static ProgressDialog loader;

    /** Whole amounts in the Indian grouping, e.g. 1,25,000. */
    public static NumberFormat getNumberFormat() {
        return NumberFormat.getIntegerInstance(new Locale("en", "IN"));
    }

    /** Closes the loader this class shows, if it is open. */
    public static void dismissLoader() {
        if (loader != null && loader.isShowing()) loader.dismiss();
        loader = null;
    }

    public static ProgressDialog showProgressDialog(Context context) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        loader = progressDialog;
        return progressDialog;
    }

    /**
     * A loader with a title; hideProgressDialog closes it. The steps of one task share the open
     * loader, and a new one gets its title before it shows, as a dialog's title bar is set up then.
     */
    public static ProgressDialog showProgressDialog(Context context, String message, String title) {
        if (loader == null || !loader.isShowing()) {
            loader = new ProgressDialog(context);
            loader.setTitle(title);
            loader.setCancelable(false);
            loader.show();
        }
        loader.setTitle(title);
        loader.setMessage(message);
        return loader;
    }

    public static void hideProgressDialog() {
        dismissLoader();
    }

    public static void logException(Exception e) {
        Timber.e(e);
    }

    public static void showSnackbar(Activity activity, View view, String message) {
        Snackbar.make(view, message, Snackbar.LENGTH_LONG).show();
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("message", text));
        showToast(context, "Copied");
    }

    public static void openUrl(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static boolean isPackageInstalled(String packageName, PackageManager packageManager) {
        try {
            packageManager.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The server's message for a refused call, else the failure's own message. */
    public static String getApiErrorMessage(Throwable throwable) {
        if (throwable instanceof HttpException) {
            try {
                return new Gson().fromJson(((HttpException) throwable).response().errorBody().string(), BaseResponseModel.class).getMessage();
            } catch (Exception ignored) {
            }
        }
        return throwable.getMessage();
    }

    /** A drawable with its bounds set, as EditText.setError needs it. */
    public static Drawable getDrawable(int resId, Context context) {
        Drawable drawable = ContextCompat.getDrawable(context, resId);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        return drawable;
    }

    /** Drops the offline copy of the content at uri (its download's id is the uri). */
    public static void removeDownload(Context context, DownloadManager downloadManager, Uri uri) {
        if (downloadManager != null) downloadManager.removeDownload(uri.toString());
    }

    /** Free bytes where the app keeps its downloads. */
    public static long getAvailableStorage() {
        return ValmeraApplication.getInstance().getFilesDir().getUsableSpace();
    }

    /** A byte count for people, e.g. 1536 gives "1.5 KB". */
    public static String formatSize(long bytes) {
        if (bytes < 1024) return bytes + " B";
        int unit = (int) (Math.log(bytes) / Math.log(1024));
        return String.format(Locale.ENGLISH, "%.1f %sB", bytes / Math.pow(1024, unit), "KMGTPE".charAt(unit - 1));
    }
}
