/*
 * Takes a download URL from the start intent, queues it with the system download manager into the
 * public Downloads folder, then stops itself.
 */
package co.valmera.app.ui.tutor.feemanagement.downloadreceipt;

import android.app.DownloadManager;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;

/** Hands the receipt at param_download_url to the system's DownloadManager, which shows its progress as a notification. */
public class DownloadPaymentReceiptService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent must carry a bundle named param_bundle; without it this line throws.
        Uri url = Uri.parse(intent.getBundleExtra("param_bundle").getString("param_download_url"));
        DownloadManager.Request request = new DownloadManager.Request(url)
                .setTitle("Payment receipt")
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, url.getLastPathSegment());
        ((DownloadManager) getSystemService(DOWNLOAD_SERVICE)).enqueue(request);
        // Stops once the download is queued, since the download manager does the work; with
        // startId, the service stays up if a later start is pending.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
