/*
 * Loads one folder level of study material page by page and makes changes to it. The setters fix
 * which level is asked for. fetchFolders sends page and PAGE_SIZE, then moves page on and works
 * out whether more pages exist; loading is set while a request runs, so the view can check
 * isLoading. Deletes, link updates and uploads all go through change, which shows progress and
 * tells the view to reload.
 */
package co.valmera.app.ui.common.resources.studymaterial;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import javax.inject.Inject;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.notices.history.Attachment;
import co.valmera.app.ui.base.BasePresenterImpl;
import co.valmera.app.utils.ChatConstants.ParticipantRole;
import co.valmera.app.utils.rx.SchedulerProvider;
import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;

public class StudyMaterialPresenterImpl<V extends StudyMaterialView> extends BasePresenterImpl<V> implements StudyMaterialPresenter<V> {
    static final int PAGE_SIZE = 20;
    /**
     * Sent only when freeResource is false; free resources send -1 as the batch, so batchId 42
     * with freeResource true still sends -1.
     */
    private int batchId = -1;
    private boolean freeResource = true;
    private int folderId;
    /**
     * The next page to request, starting at 1; it moves on only after a successful response.
     */
    private int page = 1;
    private boolean loading;
    private boolean moreData = true;

    @Inject
    public StudyMaterialPresenterImpl(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    @Override
    public void setBatchId(int batchId) {
        this.batchId = batchId;
    }

    @Override
    public void setFreeResource(boolean freeResource) {
        this.freeResource = freeResource;
    }

    @Override
    public void setFolderId(int folderId) {
        this.folderId = folderId;
    }

    @Override
    public boolean isTeacher() {
        // Delegates to the base class's isTutor.
        return isTutor();
    }

    @Override
    public boolean isAdmin() {
        return dataManager.isAdmin();
    }

    @Override
    public boolean isChildAccount() {
        return dataManager.isChildAccount();
    }

    /** A guest may sign in: every content action leads there. */
    @Override
    public boolean isLoginAllowed() {
        return dataManager.getUserType() == ParticipantRole.GUEST.getValue();
    }

    @Override
    public boolean isOwner(int ownerId) {
        return dataManager.getUserId() == ownerId;
    }

    @Override
    public boolean isLoading() {
        return loading;
    }

    @Override
    public boolean hasMoreData() {
        return moreData;
    }

    @Override
    public void reset() {
        // loading is left as it is, so a reset during a request does not clear it.
        page = 1;
        moreData = true;
    }

    @Override
    public void fetchFolders(String tagIds, String searchQuery, String sortType) {
        loading = true;
        getView().onRefreshStarted();
        compositeDisposable.add(dataManager.getStudyMaterial(dataManager.getApiToken(), freeResource ? -1 : batchId, folderId,
                        tagIds, searchQuery, sortType, page, PAGE_SIZE)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(response -> {
                    loading = false;
                    // More data is assumed only when folders and attachments together fill exactly
                    // one page. For example, 12 folders plus 8 attachments make 20 and keep
                    // paging, while 15 in all stops it.
                    moreData = response.getData().getFolders().size() + response.getData().getAttachments().size() == PAGE_SIZE;
                    page++;
                    getView().onRefreshDone();
                    getView().showFolderContent(response.getData());
                }, throwable -> {
                    // page is not advanced on error, so the next call asks for the same page
                    // again.
                    loading = false;
                    getView().onRefreshDone();
                    handleApiError(throwable);
                }));
    }

    @Override
    public void deleteFolder(int folderId) {
        // Deletions report onDataChanged, while link updates and uploads report onContentChanged.
        change(dataManager.deleteFolder(dataManager.getApiToken(), folderId), false);
    }

    @Override
    public void deleteAttachment(Attachment attachment) {
        change(dataManager.deleteAttachment(dataManager.getApiToken(), attachment.getId()), false);
    }

    @Override
    public void updateExternalLink(String batchCode, String url, boolean isActive) {
        // The body is a JSON object with link and isActive.
        JsonObject link = new JsonObject();
        link.addProperty("link", url);
        link.addProperty("isActive", isActive);
        change(dataManager.updateExternalLink(dataManager.getApiToken(), batchCode, link), true);
    }

    @Override
    public void openFilter(String batchCode) {
        compositeDisposable.add(dataManager.getTags(dataManager.getApiToken())
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(response -> getView().onTagsSelected(response.getData()), this::handleApiError));
    }

    @Override
    public String getUploadToken() {
        // Returns the access token, not the API token used for the requests here.
        return dataManager.getAccessToken();
    }

    @Override
    public void uploadAttachments(ArrayList<Attachment> attachments) {
        // The body holds folderId, the batch as fetchFolders sends it, and an attachments array of
        // name and url pairs; an empty list sends an empty array.
        JsonObject upload = new JsonObject();
        upload.addProperty("folderId", folderId);
        upload.addProperty("batchId", freeResource ? -1 : batchId);
        JsonArray files = new JsonArray();
        for (Attachment attachment : attachments) {
            JsonObject file = new JsonObject();
            file.addProperty("name", attachment.getName());
            file.addProperty("url", attachment.getUrl());
            files.add(file);
        }
        upload.add("attachments", files);
        change(dataManager.addAttachments(dataManager.getApiToken(), upload), true);
    }

    /** A change to the level: the view reloads it (content changes also refresh the toolbar). */
    private void change(Observable<?> call, boolean content) {
        // Progress is hidden before the view is told to reload.
        getView().showProgress();
        compositeDisposable.add(call.subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(response -> {
                    getView().hideProgress();
                    if (content) getView().onContentChanged();
                    else getView().onDataChanged();
                }, this::handleApiError));
    }
}
