/*
 * Declares tag handling and six save calls: three creating a folder under a parent and three
 * renaming one by id. Each group takes no batch, a numeric batch id, or a batch resource string.
 */
package co.valmera.app.ui.screens.common.resources.newfolder;

import java.util.ArrayList;

import co.valmera.app.data.model.base.NameId;
import co.valmera.app.ui.base.BasePresenter;

/** Creates or renames a study-material folder with its tags (free resources or a batch's). */
public interface NewFolderPresenter<V extends NewFolderView> extends BasePresenter<V> {
    void setSelectableTags(ArrayList<NameId> tags);

    ArrayList<NameId> getSelectableTags();

    String getSelectedTagsText();

    void fetchTags();

    /**
     * addFolder is this call with batchResourceId -1.
     */
    void addFolderWithResourceId(String name, ArrayList<NameId> tags, int parentFolderId, int batchResourceId);

    void addFolder(String name, ArrayList<NameId> tags, int parentFolderId);

    void addFolderWithResource(String name, ArrayList<NameId> tags, int parentFolderId, String batchResource);

    void updateFolderWithResourceId(int folderId, String name, ArrayList<NameId> tags, int batchResourceId);

    void updateFolder(int folderId, String name, ArrayList<NameId> tags);

    void updateFolderWithResource(int folderId, String name, ArrayList<NameId> tags, String batchResource);
}
