/*
 * Builds each folder request as a JSON body of name and selected tag ids, adds the parent, batch
 * or batch-resource fields each call needs, and runs it through save. save shows progress, and on
 * success hides it and tells the view the name and tag list it was given. Failures go only to
 * handleApiError, so no added or edited callback follows. selectableTags is the list the view
 * toggles, and getSelectedTagsText reads its ticks.
 */
package co.valmera.app.ui.screens.common.resources.newfolder;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import javax.inject.Inject;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.base.BaseResponseModel;
import co.valmera.app.data.model.base.NameId;
import co.valmera.app.ui.base.BasePresenterImpl;
import co.valmera.app.utils.CommonUtils;
import co.valmera.app.utils.rx.SchedulerProvider;
import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;

/** A new folder answers onFolderAdded and an edited one onFolderEdited, with the name and the tags sent. */
public class NewFolderPresenterImpl<V extends NewFolderView> extends BasePresenterImpl<V> implements NewFolderPresenter<V> {
    /**
     * setSelectableTags stores the caller's list itself, not a copy, so ticks made on those items
     * later are seen by getSelectedTagsText.
     */
    private ArrayList<NameId> selectableTags = new ArrayList<>();

    @Inject
    public NewFolderPresenterImpl(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    @Override
    public void setSelectableTags(ArrayList<NameId> tags) {
        selectableTags = tags;
    }

    @Override
    public ArrayList<NameId> getSelectableTags() {
        return selectableTags;
    }

    @Override
    public String getSelectedTagsText() {
        // Only tags with isSelected set are joined, kept in list order.
        ArrayList<NameId> selected = new ArrayList<>();
        for (NameId tag : selectableTags) if (tag.isSelected()) selected.add(tag);
        return CommonUtils.joinNames(selected);
    }

    @Override
    public void fetchTags() {
        getView().showProgress();
        // Failures go only to handleApiError; onTagsFetched is not called.
        compositeDisposable.add(dataManager.getTags(dataManager.getApiToken())
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(response -> {
                    getView().hideProgress();
                    getView().onTagsFetched(response.getData());
                }, this::handleApiError));
    }

    @Override
    public void addFolderWithResourceId(String name, ArrayList<NameId> tags, int parentFolderId, int batchResourceId) {
        // Example body: {"name":"Notes","tags":[3,7],"parentId":12,"batchId":-1}.
        JsonObject folder = folder(name, tags);
        folder.addProperty("parentId", parentFolderId);
        folder.addProperty("batchId", batchResourceId);
        // The view receives the whole tags list it passed in, unticked tags included, not only the
        // ids sent.
        save(dataManager.addFolder(dataManager.getApiToken(), folder), () -> getView().onFolderAdded(name, tags));
    }

    @Override
    public void addFolder(String name, ArrayList<NameId> tags, int parentFolderId) {
        // -1 stands in for no batch, so an added folder's body always carries batchId.
        addFolderWithResourceId(name, tags, parentFolderId, -1);
    }

    @Override
    public void addFolderWithResource(String name, ArrayList<NameId> tags, int parentFolderId, String batchResource) {
        JsonObject folder = folder(name, tags);
        folder.addProperty("parentId", parentFolderId);
        folder.addProperty("batchResource", batchResource);
        save(dataManager.addFolder(dataManager.getApiToken(), folder), () -> getView().onFolderAdded(name, tags));
    }

    @Override
    public void updateFolderWithResourceId(int folderId, String name, ArrayList<NameId> tags, int batchResourceId) {
        JsonObject folder = folder(name, tags);
        // Update bodies carry no parentId; only the name, tags and batch field are sent.
        folder.addProperty("batchId", batchResourceId);
        save(dataManager.updateFolder(dataManager.getApiToken(), folderId, folder), () -> getView().onFolderEdited(name, tags));
    }

    @Override
    public void updateFolder(int folderId, String name, ArrayList<NameId> tags) {
        // Unlike addFolder, this body has no batch field at all rather than -1.
        save(dataManager.updateFolder(dataManager.getApiToken(), folderId, folder(name, tags)), () -> getView().onFolderEdited(name, tags));
    }

    @Override
    public void updateFolderWithResource(int folderId, String name, ArrayList<NameId> tags, String batchResource) {
        JsonObject folder = folder(name, tags);
        folder.addProperty("batchResource", batchResource);
        save(dataManager.updateFolder(dataManager.getApiToken(), folderId, folder), () -> getView().onFolderEdited(name, tags));
    }

    /** The name and the ids of the selected tags. */
    private static JsonObject folder(String name, ArrayList<NameId> tags) {
        JsonObject folder = new JsonObject();
        folder.addProperty("name", name);
        JsonArray tagIds = new JsonArray();
        // A null list gives an empty tags array. For tags id 3 ticked, id 5 unticked and id 7
        // ticked, the array is [3,7].
        if (tags != null) for (NameId tag : tags) if (tag.isSelected()) tagIds.add(tag.getId());
        folder.add("tags", tagIds);
        return folder;
    }

    private void save(Observable<BaseResponseModel> call, Runnable onSaved) {
        // The progress shown here is hidden only on success; the error path hands off to
        // handleApiError.
        getView().showProgress();
        compositeDisposable.add(call.subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(response -> {
                    getView().hideProgress();
                    onSaved.run();
                }, this::handleApiError));
    }
}
