/*
 * The screen that fetchDownloads fills: showDownloads receives the response's list of downloadable
 * content.
 */
package co.valmera.app.ui.common.offline.downloads;

import java.util.ArrayList;

import co.valmera.app.data.offline.model.DownloadContent;
import co.valmera.app.ui.base.BaseView;

public interface OfflineDownloadView extends BaseView {
    void showDownloads(ArrayList<DownloadContent> list);
}
