/*
 * Sends a broadcast. sendBroadcastMessage packs every recipient list, the selection flag, the
 * message and the format into one JSON body. It posts that body with the API token on the io
 * scheduler and reports back on the ui scheduler. Both outcomes hide the view's progress dialog,
 * so the caller is expected to show it before calling. getUploadConfig returns the access token,
 * not the API token used for the broadcast.
 */
package co.valmera.app.ui.common.chat.broadcast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import javax.inject.Inject;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.chat.Message;
import co.valmera.app.data.model.chatV2.ChatUser;
import co.valmera.app.ui.base.BasePresenterImpl;
import co.valmera.app.utils.rx.SchedulerProvider;
import io.reactivex.disposables.CompositeDisposable;

public class ChatPresenterImpl<V extends ChatView> extends BasePresenterImpl<V> implements ChatPresenter<V> {

    @Inject
    public ChatPresenterImpl(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    @Override
    public int getVoiceNoteFlag() {
        return dataManager.getVoiceNoteFlag();
    }

    @Override
    public String getUploadConfig() {
        return dataManager.getAccessToken();
    }

    @Override
    public void sendBroadcastMessage(ArrayList<Integer> courseIds, ArrayList<Integer> batchIds, ArrayList<Integer> userIds,
                                     ArrayList<Integer> appDownloadsIds, ArrayList<ChatUser> selectedUsers, ArrayList<ChatUser> unselectedUsers,
                                     boolean allSelected, Message message, String format) {
        // Lists become JSON arrays; a null list becomes JSON null, so the body carries every key
        // either way.
        Gson gson = new Gson();
        JsonObject params = new JsonObject();
        params.add("courseIds", gson.toJsonTree(courseIds));
        params.add("batchIds", gson.toJsonTree(batchIds));
        params.add("userIds", gson.toJsonTree(userIds));
        params.add("appDownloadsIds", gson.toJsonTree(appDownloadsIds));
        params.add("selectedUsers", gson.toJsonTree(selectedUsers));
        params.add("unselectedUsers", gson.toJsonTree(unselectedUsers));
        params.addProperty("allSelected", allSelected);
        params.add("message", gson.toJsonTree(message));
        params.addProperty("format", format);
        // Added to compositeDisposable so that clearing it cancels an in-flight request.
        compositeDisposable.add(dataManager.sendBroadcast(dataManager.getApiToken(), params)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(response -> {
                    getView().hideProgressDialog();
                    getView().onSendSuccess();
                }, throwable -> {
                    getView().hideProgressDialog();
                    // Errors go to the base presenter's handleApiError only after the dialog is
                    // hidden.
                    handleApiError(throwable);
                }));
    }
}
