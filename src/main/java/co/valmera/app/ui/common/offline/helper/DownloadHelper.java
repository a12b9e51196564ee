package co.valmera.app.ui.common.offline.helper;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.offline.Download;
import com.google.android.exoplayer2.offline.DownloadCursor;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.util.Util;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import co.valmera.app.ValmeraApplication;
import co.valmera.app.data.model.chatV2.events.DownloadSocketEvent;
import co.valmera.app.data.model.chatV2.events.DownloadUpdateSocketEvent;
import co.valmera.app.utils.AppUtils;
import timber.log.Timber;

/**
 * The app's offline videos on ExoPlayer's DownloadManager: the downloads by content uri, and starting
 * one. Changes go out on the app's event bus: DownloadSocketEvent when a download changes its state,
 * DownloadUpdateSocketEvent when one is added or removed.
 */
public class DownloadHelper implements DownloadManager.Listener {

    /** A screen that lists downloads and can fetch them again. */
    public interface Callback {
        void refreshDownloads();
    }

    private final Context context;
    private final DownloadManager downloadManager;
    private final DataSource.Factory dataSourceFactory;
    private final HashMap<Uri, Download> downloads = new HashMap<>();

    public DownloadHelper(Context context, DownloadManager downloadManager, DataSource.Factory dataSourceFactory) {
        this.context = context.getApplicationContext();
        this.downloadManager = downloadManager;
        this.dataSourceFactory = dataSourceFactory;
        try (DownloadCursor cursor = downloadManager.getDownloadIndex().getDownloads()) {
            while (cursor.moveToNext()) downloads.put(cursor.getDownload().request.uri, cursor.getDownload());
        } catch (IOException e) {
            Timber.w(e, "Could not read the downloads");
        }
        downloadManager.addListener(this);
    }

    public Map<Uri, Download> getDownloads() {
        return downloads;
    }

    /**
     * Downloads the stream at uri (its type given by its file extension, such as ".m3u8") under the
     * name, in the highest quality. fragmentManager and chooseQuality are where and whether to ask
     * for a quality; no caller asks (all pass false), so no quality dialog is written.
     */
    public void startDownload(FragmentManager fragmentManager, String name, Uri uri, String extension,
                              RenderersFactory renderersFactory, boolean chooseQuality) {
        MediaItem mediaItem = new MediaItem.Builder().setUri(uri)
                .setMimeType(Util.getAdaptiveMimeTypeForContentType(Util.inferContentTypeForExtension(extension.replace(".", ""))))
                .build();
        com.google.android.exoplayer2.offline.DownloadHelper helper =
                com.google.android.exoplayer2.offline.DownloadHelper.forMediaItem(context, mediaItem, renderersFactory, dataSourceFactory);
        helper.prepare(new com.google.android.exoplayer2.offline.DownloadHelper.Callback() {
            @Override
            public void onPrepared(com.google.android.exoplayer2.offline.DownloadHelper prepared) {
                downloadManager.addDownload(prepared.getDownloadRequest(Util.getUtf8Bytes(String.valueOf(name))));
                prepared.release();
            }

            @Override
            public void onPrepareError(com.google.android.exoplayer2.offline.DownloadHelper failed, IOException e) {
                Timber.w(e, "Could not prepare %s", uri);
                AppUtils.showToast(context, "Could not download " + name);
                failed.release();
            }
        });
    }

    @Override
    public void onDownloadChanged(@NonNull DownloadManager manager, Download download, Exception finalException) {
        boolean added = downloads.put(download.request.uri, download) == null;
        ValmeraApplication.getInstance().getEventBus().send(added ? new DownloadUpdateSocketEvent() : new DownloadSocketEvent(download.request.id, download.state));
    }

    @Override
    public void onDownloadRemoved(@NonNull DownloadManager manager, Download download) {
        downloads.remove(download.request.uri);
        ValmeraApplication.getInstance().getEventBus().send(new DownloadUpdateSocketEvent());
    }
}
