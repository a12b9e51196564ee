/*
 * The contract for one study material screen. Setters choose the batch, the folder and whether the
 * resources are free, and fetchFolders loads pages. The other calls report the user's role or
 * change the level.
 */
package co.valmera.app.ui.common.resources.studymaterial;

import java.util.ArrayList;

import co.valmera.app.data.model.notices.history.Attachment;
import co.valmera.app.ui.base.BasePresenter;

/** One level of study material (free resources or a batch's): listing, paging, and its changes. */
public interface StudyMaterialPresenter<V extends StudyMaterialView> extends BasePresenter<V> {
    void setBatchId(int batchId);

    void setFreeResource(boolean freeResource);

    void setFolderId(int folderId);

    boolean isTeacher();

    boolean isAdmin();

    boolean isChildAccount();

    boolean isLoginAllowed();

    boolean isOwner(int ownerId);

    boolean isLoading();

    boolean hasMoreData();

    /**
     * Puts paging back to the first page; needed before fetching again with new filters.
     */
    void reset();

    void fetchFolders(String tagIds, String searchQuery, String sortType);

    void deleteFolder(int folderId);

    void deleteAttachment(Attachment attachment);

    void updateExternalLink(String batchCode, String url, boolean isActive);

    void openFilter(String batchCode);

    String getUploadToken();

    void uploadAttachments(ArrayList<Attachment> attachments);
}
