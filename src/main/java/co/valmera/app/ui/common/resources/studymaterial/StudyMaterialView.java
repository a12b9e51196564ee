/*
 * Declares what a study-material screen must accept: folder loads with or without a reset, one
 * folder's content, loader and refresh state, chosen tags, and notices of data changes, content
 * changes and retry requests.
 */
package co.valmera.app.ui.common.resources.studymaterial;

import java.util.ArrayList;

import co.valmera.app.data.model.base.NameId;
import co.valmera.app.data.model.freeresources.MultilevelFolderResponse;
import co.valmera.app.ui.base.BaseView;

public interface StudyMaterialView extends BaseView {
    void loadFolders(boolean reset);

    void showFolderContent(MultilevelFolderResponse.MultilevelFolder folder);

    void hideLoader();

    void onRefreshStarted();

    void onRefreshDone();

    void onTagsSelected(ArrayList<NameId> list);

    void onDataChanged();

    void onContentChanged();

    void onRetryRequested();
}
