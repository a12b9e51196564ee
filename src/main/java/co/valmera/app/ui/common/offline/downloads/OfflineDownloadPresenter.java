package co.valmera.app.ui.common.offline.downloads;

import co.valmera.app.data.offline.model.DownloadContent;
import co.valmera.app.ui.base.BasePresenter;

/** The signed-in user's downloadable videos, for the offline downloads screen. */
public interface OfflineDownloadPresenter<V extends OfflineDownloadView> extends BasePresenter<V> {
    void fetchDownloads();

    void onContentOpened(DownloadContent content);
}
