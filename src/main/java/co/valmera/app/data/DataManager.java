/*
 * Defines the data layer that screens and the application class use; AppDataManager implements it.
 * Local getters and setters are synchronous and backed by stored preferences. Backend methods
 * return RxJava Observables that emit the decoded answer. Most backend methods take the api token
 * as their first argument, while uploadFile takes an upload token.
 */
package co.valmera.app.data;

import com.google.gson.JsonObject;

import co.valmera.app.data.model.base.BaseResponseModel;
import co.valmera.app.data.model.base.NameId;
import co.valmera.app.data.model.base.DataResponse;
import co.valmera.app.data.model.chatV2.ChatUser;
import co.valmera.app.data.model.chatV2.Conversation;
import co.valmera.app.data.model.chatV2.MessageV2;
import co.valmera.app.data.model.chatV2.ReportAbusiveChat;
import co.valmera.app.data.model.chatV2.ReportChatModel;
import co.valmera.app.data.model.freeresources.MultilevelFolderResponse;
import co.valmera.app.data.model.gradingSetting.GradingSetting;
import co.valmera.app.data.model.jwplayer.HelpVideoData;
import co.valmera.app.data.model.notifications.NotificationItem;
import co.valmera.app.data.model.batch.list.BatchList;
import co.valmera.app.data.model.payments.transactions.FeeTransaction;
import co.valmera.app.data.model.payments.transactions.PaidSummaryModel;
import co.valmera.app.data.model.payments.ezcredit.EmiScheme;
import co.valmera.app.data.offline.model.DownloadContent;
import co.valmera.app.data.model.settings.SettingsModel;
import io.reactivex.Observable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The one data facade: the stored session, user and flags, and the backend API. */
public interface DataManager {

    /**
     * AppDataManager fixes this value when it is constructed, so changing the stored preference
     * later does not alter it.
     */
    String getApiBaseUrl();

    /**
     * In AppDataManager, this returns null when absent, while getApiToken returns an empty string.
     */
    String getAccessToken();

    String getApiToken();

    int getSessionCheckFlag();

    int getUserType();

    boolean isAdmin();

    int getUserId();

    boolean isChildAccount();

    /**
     * The only session setter here. The other session values are read-only through this interface
     * and are reset by clearSession.
     */
    void setUserLoggedIn(boolean loggedIn);

    boolean canSendNotifications();

    int getPanelActiveFlag();

    /**
     * Can return null when no help videos have been stored.
     */
    List<HelpVideoData> getHelpVideos();

    /**
     * Removes every stored value except the API base URL.
     */
    void clearSession();

    /**
     * AppDataManager never returns null here; with nothing stored, it returns a default
     * SettingsModel.
     */
    SettingsModel getSettings();

    void setSettings(SettingsModel settings);

    /**
     * Unknown keys read as true in AppDataManager.
     */
    boolean getLocalFlag(String key);

    /**
     * Flags share storage with the session, so clearSession resets them as well.
     */
    void setLocalFlag(String key, boolean value);

    Observable<BaseResponseModel> sendDeeplinkEvent(String apiToken, JsonObject params);

    Observable<DataResponse<SettingsModel>> fetchSettings(String apiToken);

    Observable<DataResponse<SettingsModel>> updateSettings(String apiToken, JsonObject params);

    Observable<BaseResponseModel> logout(String apiToken);

    Observable<DataResponse<GradingSetting>> getGradingSetting(String apiToken);

    Observable<BaseResponseModel> saveGradingSetting(String apiToken, JsonObject params);

    Observable<BaseResponseModel> saveZoomLink(String apiToken, JsonObject params);

    Observable<DataResponse<List<EmiScheme>>> getEmiSchemes(String apiToken);

    Observable<DataResponse<List<NotificationItem>>> getNotifications(String apiToken, String type);

    /** The videos of the signed-in user that can be kept offline. */
    Observable<DataResponse<ArrayList<DownloadContent>>> getDownloadableContent(String apiToken);

    Observable<DataResponse<ArrayList<NameId>>> getTags(String apiToken);

    Observable<BaseResponseModel> addFolder(String apiToken, JsonObject folder);

    Observable<BaseResponseModel> updateFolder(String apiToken, int folderId, JsonObject folder);

    /**
     * Unlike most calls, this answer is not wrapped in DataResponse.
     */
    Observable<MultilevelFolderResponse> getStudyMaterial(String apiToken, int batchId, int folderId, String tagIds,
                                                          String search, String sort, int page, int size);

    Observable<BaseResponseModel> deleteFolder(String apiToken, int folderId);

    Observable<BaseResponseModel> deleteAttachment(String apiToken, int attachmentId);

    Observable<BaseResponseModel> updateExternalLink(String apiToken, String batchCode, JsonObject link);

    Observable<BaseResponseModel> addAttachments(String apiToken, JsonObject attachments);

    /** Uploads a file's bytes; the answer's data is the url the file is served at. */
    Observable<DataResponse<String>> uploadFile(String uploadToken, File file);

    Observable<DataResponse<List<BatchList>>> getBatches(String apiToken, int userId);

    /**
     * Also returned unwrapped, as a PaidSummaryModel, not a DataResponse.
     */
    Observable<PaidSummaryModel> getPaidSummary(String apiToken, String fromDate, String toDate, int userId, String batchIds, String search);

    /**
     * The same filters as getPaidSummary, plus page and size for paging.
     */
    Observable<DataResponse<ArrayList<FeeTransaction>>> getPaidTransactions(String apiToken, String fromDate, String toDate, int userId,
                                                                             String batchIds, String search, int page, int size);

    String getUserName();

    String getUserImageUrl();

    /** Whether voice notes may be sent (a ChatConstants.YesNoFlag value). */
    int getVoiceNoteFlag();

    Observable<BaseResponseModel> sendBroadcast(String apiToken, JsonObject params);

    Observable<DataResponse<Conversation>> getConversation(String apiToken, int conversationId);

    Observable<DataResponse<Conversation>> getConversationWithUser(String apiToken, int userId);

    Observable<DataResponse<ArrayList<MessageV2>>> getMessages(String apiToken, int conversationId, int lastMessageId, int size);

    Observable<DataResponse<ArrayList<ChatUser>>> getConversationUsers(String apiToken, int conversationId);

    Observable<DataResponse<Conversation>> createConversation(String apiToken, JsonObject params);

    Observable<DataResponse<Conversation>> updateConversation(String apiToken, int conversationId, JsonObject params);

    Observable<DataResponse<Conversation>> updateConversationStatus(String apiToken, int conversationId, JsonObject params);

    Observable<BaseResponseModel> leaveConversation(String apiToken, int conversationId);

    Observable<BaseResponseModel> deleteMessages(String apiToken, int conversationId, JsonObject params);

    Observable<DataResponse<ReportChatModel>> getReportReasons(String apiToken);

    Observable<BaseResponseModel> reportConversation(String apiToken, ReportAbusiveChat report);

    /**
     * The user id is a String here, while getConversationWithUser takes an int.
     */
    Observable<DataResponse<ChatUser>> getUserProfile(String apiToken, String userId);
}
