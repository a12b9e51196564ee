/*
 * Declares the backend's endpoints as a Retrofit interface; each method returns an RxJava
 * Observable that emits the parsed response body. Every method except uploadFile sends the token
 * in the Authorization header named by AUTH, and uploadFile sends an Upload-Token header instead.
 * Most request bodies are loose JsonObject values, so the keys each endpoint expects are built by
 * the caller and not checked here. Responses are a BaseResponseModel, a DataResponse wrapping the
 * data, or a dedicated subclass such as MultilevelFolderResponse or PaidSummaryModel.
 */
package co.valmera.app.data.network;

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
import co.valmera.app.data.model.notifications.NotificationItem;
import co.valmera.app.data.model.batch.list.BatchList;
import co.valmera.app.data.model.payments.transactions.FeeTransaction;
import co.valmera.app.data.model.payments.transactions.PaidSummaryModel;
import co.valmera.app.data.model.payments.ezcredit.EmiScheme;
import co.valmera.app.data.offline.model.DownloadContent;
import co.valmera.app.data.model.settings.SettingsModel;
import io.reactivex.Observable;
import okhttp3.RequestBody;

import java.util.ArrayList;
import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/** The backend's REST API. Every call carries the signed-in user's API token. */
public interface ApiService {
    /**
     * Header name shared by the authenticated calls; Retrofit sends the token string exactly as
     * given, so any scheme prefix has to be part of it already.
     */
    String AUTH = "Authorization";

    @POST("deeplink-events")
    Observable<BaseResponseModel> sendDeeplinkEvent(@Header(AUTH) String apiToken, @Body JsonObject params);

    @GET("settings")
    Observable<DataResponse<SettingsModel>> fetchSettings(@Header(AUTH) String apiToken);

    /**
     * Returns the settings in the same DataResponse type as fetchSettings, so the reply can be
     * read like a fetch.
     */
    @PUT("settings")
    Observable<DataResponse<SettingsModel>> updateSettings(@Header(AUTH) String apiToken, @Body JsonObject params);

    @POST("logout")
    Observable<BaseResponseModel> logout(@Header(AUTH) String apiToken);

    @GET("grading")
    Observable<DataResponse<GradingSetting>> getGradingSetting(@Header(AUTH) String apiToken);

    @POST("grading")
    Observable<BaseResponseModel> saveGradingSetting(@Header(AUTH) String apiToken, @Body JsonObject params);

    @POST("zoom-link")
    Observable<BaseResponseModel> saveZoomLink(@Header(AUTH) String apiToken, @Body JsonObject params);

    @GET("ezcredit/schemes")
    Observable<DataResponse<List<EmiScheme>>> getEmiSchemes(@Header(AUTH) String apiToken);

    @GET("videos")
    Observable<DataResponse<ArrayList<DownloadContent>>> getDownloadableContent(@Header(AUTH) String apiToken);

    @GET("notifications")
    Observable<DataResponse<List<NotificationItem>>> getNotifications(@Header(AUTH) String apiToken, @Query("type") String type);

    @GET("tags")
    Observable<DataResponse<ArrayList<NameId>>> getTags(@Header(AUTH) String apiToken);

    @POST("folders")
    Observable<BaseResponseModel> addFolder(@Header(AUTH) String apiToken, @Body JsonObject folder);

    @PUT("folders/{id}")
    Observable<BaseResponseModel> updateFolder(@Header(AUTH) String apiToken, @Path("id") int folderId, @Body JsonObject folder);

    /**
     * Paged by page and size. tagIds is a single string, so several tag ids have to be joined by
     * the caller; a null tagIds, search or sort is left out of the URL, while the int parameters
     * are always sent.
     */
    @GET("study-material")
    Observable<MultilevelFolderResponse> getStudyMaterial(@Header(AUTH) String apiToken, @Query("batchId") int batchId,
                                                          @Query("folderId") int folderId, @Query("tagIds") String tagIds,
                                                          @Query("search") String search, @Query("sort") String sort,
                                                          @Query("page") int page, @Query("size") int size);

    @DELETE("folders/{id}")
    Observable<BaseResponseModel> deleteFolder(@Header(AUTH) String apiToken, @Path("id") int folderId);

    @DELETE("attachments/{id}")
    Observable<BaseResponseModel> deleteAttachment(@Header(AUTH) String apiToken, @Path("id") int attachmentId);

    /**
     * The batch is addressed by its code string, not by a numeric id.
     */
    @PUT("batches/{code}/study-material-link")
    Observable<BaseResponseModel> updateExternalLink(@Header(AUTH) String apiToken, @Path("code") String batchCode, @Body JsonObject link);

    @POST("attachments")
    Observable<BaseResponseModel> addAttachments(@Header(AUTH) String apiToken, @Body JsonObject attachments);

    /**
     * Sends the file as the raw request body, its name as a query parameter, and an Upload-Token
     * header instead of the Authorization header; the reply's data is a single string.
     */
    @POST("uploads")
    Observable<DataResponse<String>> uploadFile(@Header("Upload-Token") String uploadToken, @Query("name") String name, @Body RequestBody file);

    @GET("batches")
    Observable<DataResponse<List<BatchList>>> getBatches(@Header(AUTH) String apiToken, @Query("userId") int userId);

    /**
     * Takes the same filters as getPaidTransactions but no page or size, so it answers for the
     * whole filtered set at once.
     */
    @GET("fees/paid/summary")
    Observable<PaidSummaryModel> getPaidSummary(@Header(AUTH) String apiToken, @Query("from") String fromDate, @Query("to") String toDate,
                                                @Query("userId") int userId, @Query("batchIds") String batchIds, @Query("search") String search);

    /**
     * Same filters as getPaidSummary, plus page and size; batchIds is one string, so several ids
     * are joined by the caller, and a null filter string is left out of the URL.
     */
    @GET("fees/paid/transactions")
    Observable<DataResponse<ArrayList<FeeTransaction>>> getPaidTransactions(@Header(AUTH) String apiToken, @Query("from") String fromDate,
                                                                             @Query("to") String toDate, @Query("userId") int userId,
                                                                             @Query("batchIds") String batchIds, @Query("search") String search,
                                                                             @Query("page") int page, @Query("size") int size);

    @GET("conversations/{id}")
    Observable<DataResponse<Conversation>> getConversation(@Header(AUTH) String apiToken, @Path("id") int conversationId);

    /** The one-to-one conversation with a user; no data when there is none yet. */
    @GET("conversations/with/{userId}")
    Observable<DataResponse<Conversation>> getConversationWithUser(@Header(AUTH) String apiToken, @Path("userId") int userId);

    /** A page of messages, newest first, older than lastMessageId (-1: the latest). */
    @GET("conversations/{id}/messages")
    Observable<DataResponse<ArrayList<MessageV2>>> getMessages(@Header(AUTH) String apiToken, @Path("id") int conversationId,
                                                               @Query("lastMessageId") int lastMessageId, @Query("size") int size);

    /**
     * Returns the members as ChatUser, the same type getUserProfile returns for a single user.
     */
    @GET("conversations/{id}/users")
    Observable<DataResponse<ArrayList<ChatUser>>> getConversationUsers(@Header(AUTH) String apiToken, @Path("id") int conversationId);

    /** Creates the conversation with a user (or finds it) and adds the first message. */
    @POST("conversations")
    Observable<DataResponse<Conversation>> createConversation(@Header(AUTH) String apiToken, @Body JsonObject params);

    /**
     * Replies with a DataResponse<Conversation>, the same form getConversation returns.
     */
    @PUT("conversations/{id}")
    Observable<DataResponse<Conversation>> updateConversation(@Header(AUTH) String apiToken, @Path("id") int conversationId, @Body JsonObject params);

    /** action: 1 delete, 3 clear, 4 mute, 5 replies off (value 1) or on (value 0). */
    @PUT("conversations/{id}/status")
    Observable<DataResponse<Conversation>> updateConversationStatus(@Header(AUTH) String apiToken, @Path("id") int conversationId, @Body JsonObject params);

    @POST("conversations/{id}/leave")
    Observable<BaseResponseModel> leaveConversation(@Header(AUTH) String apiToken, @Path("id") int conversationId);

    /**
     * A POST, unlike deleteFolder and deleteAttachment, so what to delete travels in the
     * JsonObject body.
     */
    @POST("conversations/{id}/messages/delete")
    Observable<BaseResponseModel> deleteMessages(@Header(AUTH) String apiToken, @Path("id") int conversationId, @Body JsonObject params);

    @GET("report-reasons")
    Observable<DataResponse<ReportChatModel>> getReportReasons(@Header(AUTH) String apiToken);

    /**
     * The only typed request body besides the upload: the fields of ReportAbusiveChat,
     * conversationId, reasonOther and reasons, become the JSON keys.
     */
    @POST("conversations/report")
    Observable<BaseResponseModel> reportConversation(@Header(AUTH) String apiToken, @Body ReportAbusiveChat report);

    /** Sends one message to each recipient's conversation with the sender. */
    @POST("broadcasts")
    Observable<BaseResponseModel> sendBroadcast(@Header(AUTH) String apiToken, @Body JsonObject params);

    /**
     * Unlike the other id parameters, the user id here is a String.
     */
    @GET("users/{id}")
    Observable<DataResponse<ChatUser>> getUserProfile(@Header(AUTH) String apiToken, @Path("id") String userId);
}
