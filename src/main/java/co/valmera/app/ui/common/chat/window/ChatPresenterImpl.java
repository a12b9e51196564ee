/*
 * Holds the chat window's state and runs its server calls. Each call carries the API token, runs
 * on the io scheduler, is answered on the ui scheduler, and is tracked in compositeDisposable.
 * Messages load in pages of PAGE_SIZE: a fresh load fetches the conversation and then the first
 * page, and later pages pass a last message id. The loading and moreMessages flags let the view
 * skip overlapping or pointless page requests. Attachment messages are built locally as not sent,
 * and local file paths recorded by message id are reapplied to every loaded page.
 */
package co.valmera.app.ui.common.chat.window;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.chat.DbParticipant;
import co.valmera.app.data.model.chatV2.Conversation;
import co.valmera.app.data.model.chatV2.MessageStatus;
import co.valmera.app.data.model.chatV2.MessageV2;
import co.valmera.app.data.model.chatV2.ReportAbusiveChat;
import co.valmera.app.data.model.notices.history.Attachment;
import co.valmera.app.data.model.user.CurrentUser;
import co.valmera.app.ui.base.BasePresenterImpl;
import co.valmera.app.utils.ChatConstants.ConversationType;
import co.valmera.app.utils.rx.SchedulerProvider;
import io.reactivex.disposables.CompositeDisposable;

public class ChatPresenterImpl<V extends ChatView> extends BasePresenterImpl<V> implements ChatPresenter<V> {
    /**
     * A page shorter than this ends paging.
     */
    static final int PAGE_SIZE = 20;
    private Conversation conversation;
    private DbParticipant participant;
    /**
     * True from fetchMessages until its page or its failure arrives; exposed through isLoading.
     */
    private boolean loading;
    /**
     * Starts true before any page has been seen.
     */
    private boolean moreMessages = true;
    private ArrayList<Attachment> attachments = new ArrayList<>();
    /** Local files of attachments this device sent, by message id. */
    private final Map<Integer, String> localPaths = new HashMap<>();

    @Inject
    public ChatPresenterImpl(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    @Override
    public Conversation getConversation() {
        return conversation;
    }

    @Override
    public void setConversation(Conversation conversation) {
        this.conversation = conversation;
    }

    @Override
    public DbParticipant getParticipant() {
        return participant;
    }

    @Override
    public void setParticipant(DbParticipant participant) {
        this.participant = participant;
    }

    @Override
    public CurrentUser getCurrentUser() {
        // Built fresh from stored user data on each call.
        return new CurrentUser(dataManager.getUserId(), dataManager.getUserName(), dataManager.getUserImageUrl(), dataManager.getUserType());
    }

    @Override
    public int getCurrentUserId() {
        return dataManager.getUserId();
    }

    @Override
    public boolean isGroupChat() {
        // False until a conversation is set, even for a group.
        return conversation != null && conversation.getConversationType() == ConversationType.GROUP.getValue();
    }

    @Override
    public boolean isLoading() {
        return loading;
    }

    @Override
    public boolean hasMoreMessages() {
        return moreMessages;
    }

    /** A fresh list loads the conversation first, then its latest page. */
    @Override
    public void fetchMessages(boolean clearList, int conversationId, int lastMessageId) {
        // Set before either branch; every path below clears it again, failures included.
        loading = true;
        if (!clearList) {
            fetchPage(false, conversationId, lastMessageId);
            return;
        }
        // Progress is shown only for a fresh load, so paging further keeps the list visible.
        getView().showProgress();
        compositeDisposable.add(dataManager.getConversation(dataManager.getApiToken(), conversationId)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(response -> {
                    // The view gets the conversation before its messages, and the page is
                    // requested only after this call succeeds.
                    getView().onConversationLoaded(response.getData());
                    // A fresh load always uses -1 as the cursor, whatever lastMessageId was
                    // passed.
                    fetchPage(true, conversationId, -1);
                }, throwable -> {
                    loading = false;
                    getView().hideProgress();
                    getView().onChatSetupFailed();
                }));
    }

    private void fetchPage(boolean clearList, int conversationId, int lastMessageId) {
        compositeDisposable.add(dataManager.getMessages(dataManager.getApiToken(), conversationId, lastMessageId, PAGE_SIZE)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(response -> {
                    loading = false;
                    // A full page means more may follow: 20 items keep paging on, and 7 stop it.
                    // An exact last page of 20 costs one more request, which comes back empty.
                    moreMessages = response.getData().size() == PAGE_SIZE;
                    for (MessageV2 message : response.getData()) {
                        // Messages this device sent with an attachment get back their local file
                        // path before the view sees them.
                        if (localPaths.containsKey(message.getMessageId())) message.setMessageAttachmentLocalPath(localPaths.get(message.getMessageId()));
                    }
                    getView().hideProgress();
                    getView().onMessagesLoaded(clearList, response.getData());
                }, throwable -> {
                    loading = false;
                    handleApiError(throwable);
                }));
    }

    /** The one-to-one conversation with a user; without one yet, the draft text is offered. */
    @Override
    public void fetchConversationWithUser(int userId) {
        getView().showProgress();
        compositeDisposable.add(dataManager.getConversationWithUser(dataManager.getApiToken(), userId)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(response -> {
                    // Null data means no conversation with this user exists yet.
                    if (response.getData() != null) {
                        // fetchMessages shows progress again, and its page load hides it.
                        fetchMessages(true, response.getData().getConversationId(), -1);
                    } else {
                        getView().hideProgress();
                        // Leaves the chat without a conversation, ready for a first message.
                        getView().onDefaultTextRequested();
                    }
                }, throwable -> {
                    getView().hideProgress();
                    getView().onChatSetupFailed();
                }));
    }

    @Override
    public void fetchConversation(int conversationId) {
        // Refreshes the conversation without touching loading or the message list.
        compositeDisposable.add(dataManager.getConversation(dataManager.getApiToken(), conversationId)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(response -> getView().onConversationLoaded(response.getData()), this::handleApiError));
    }

    @Override
    public void fetchConversationUsers(int conversationId) {
        compositeDisposable.add(dataManager.getConversationUsers(dataManager.getApiToken(), conversationId)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(response -> getView().onConversationUsersLoaded(response.getData()), this::handleApiError));
    }

    /** Starts the conversation with the participant by sending its first message, then opens it. */
    @Override
    public void createConversationAndSend(String text, String attachmentUrl, MessageV2 message, int conversationSource, int conversationSourceId) {
        JsonObject params = new JsonObject();
        // Reads participant, so setParticipant must have been called first.
        params.addProperty("userId", participant.getUserId());
        params.addProperty("messageText", text);
        params.addProperty("messageAttachmentUrl", attachmentUrl);
        // Gson writes a null string as JSON null, so a text-only start still sends the key.
        params.addProperty("messageAttachmentType", message == null ? null : message.getMessageAttachmentType());
        params.addProperty("conversationSource", conversationSource);
        params.addProperty("conversationSourceId", conversationSourceId);
        compositeDisposable.add(dataManager.createConversation(dataManager.getApiToken(), params)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(response -> {
                    // An attachment message gets the new conversation id and is handed back to the
                    // view as pending.
                    if (message != null) {
                        message.setConversationId(response.getData().getConversationId());
                        getView().onPendingAttachment(message);
                    }
                    getView().onChatInitiated();
                    // Then the new conversation loads like any fresh open.
                    fetchMessages(true, response.getData().getConversationId(), -1);
                }, this::handleApiError));
    }

    /** Hands the view a not-yet-sent attachment message for the file; kind 1221 voice, 1234 image, 4321 document. */
    @Override
    public void uploadAttachment(File file, int kind, String caption) {
        CurrentUser user = getCurrentUser();
        MessageV2 message = new MessageV2();
        // -1 marks a message made before any conversation exists; createConversationAndSend later
        // sets the real id.
        message.setConversationId(conversation == null ? -1 : conversation.getConversationId());
        message.setMessageStatus(MessageStatus.NOT_SENT.getStatus());
        // Every message built here has type 2.
        message.setMessageType(2);
        message.setMessageText(caption);
        // Any kind other than 1221 or 1234 becomes a document, for example 4321 or an unexpected
        // 0.
        message.setMessageAttachmentType(kind == 1221 ? "audio" : kind == 1234 ? "image" : "document");
        message.setMessageAttachmentLocalPath(file.getAbsolutePath());
        // The timestamp comes from the view, as GMT time.
        message.setMessageTime(getView().getCurrentGmtTime());
        message.setUserId(user.getId());
        message.setUserName(user.getName());
        message.setUserImageUrl(user.getImageUrl());
        // Nothing is uploaded here; the view receives the unsent message and takes it from there.
        getView().onAttachmentReady(message);
    }

    @Override
    public void saveAttachmentLocalPath(int messageId, String localPath) {
        // Keyed by message id so the path can be restored on later page loads; a repeated id
        // overwrites the earlier path.
        localPaths.put(messageId, localPath);
    }

    @Override
    public void setAttachments(ArrayList<Attachment> attachments) {
        this.attachments = attachments;
    }

    @Override
    public String getSocketToken() {
        return dataManager.getAccessToken();
    }

    @Override
    public int getSocketUserId() {
        return dataManager.getUserId();
    }

    @Override
    public void leaveGroup(int conversationId) {
        compositeDisposable.add(dataManager.leaveConversation(dataManager.getApiToken(), conversationId)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(response -> getView().onGroupLeft(), this::handleApiError));
    }

    @Override
    public void updateConversationStatus(int conversationId, int value, int action) {
        JsonObject params = new JsonObject();
        params.addProperty("value", value);
        params.addProperty("action", action);
        compositeDisposable.add(dataManager.updateConversationStatus(dataManager.getApiToken(), conversationId, params)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(response -> {
                    // The cached conversation is replaced only when the server returns one.
                    if (response.getData() != null) conversation = response.getData();
                    // The view is told the action and value in either case.
                    getView().onOptionActionResult(action, value);
                }, this::handleApiError));
    }

    @Override
    public void muteConversation(int conversationId, int value) {
        // Mute is action 4 of the status call, and value is passed through unchanged.
        updateConversationStatus(conversationId, value, 4);
    }

    @Override
    public void deleteMessages(int conversationId, List<Integer> messageIds) {
        JsonObject params = new JsonObject();
        params.add("messageIds", new Gson().toJsonTree(messageIds));
        // Success reports action 2 with value 0 through the same callback the status actions use.
        compositeDisposable.add(dataManager.deleteMessages(dataManager.getApiToken(), conversationId, params)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(response -> getView().onOptionActionResult(2, 0), this::handleApiError));
    }

    @Override
    public void fetchReportReasons() {
        compositeDisposable.add(dataManager.getReportReasons(dataManager.getApiToken())
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(response -> getView().showReportDialog(response.getData()), this::handleApiError));
    }

    @Override
    public void reportChat(ReportAbusiveChat report) {
        compositeDisposable.add(dataManager.reportConversation(dataManager.getApiToken(), report)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(response -> getView().showResponseMessage(response), this::handleApiError));
    }
}
