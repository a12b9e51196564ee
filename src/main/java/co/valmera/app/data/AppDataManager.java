/*
 * Implements DataManager. It reads and writes session values, settings and flags in one private
 * SharedPreferences file, and decodes stored JSON with a shared Gson. Every backend method
 * forwards to a Retrofit ApiService and returns its observable unchanged. The constructor fixes
 * the base URL once and installs an interceptor that turns any 401 answer into a forced logout.
 * Getters return a default when their key is absent. clearSession wipes everything except the base
 * URL, so a manager built later still points at the same backend.
 */
package co.valmera.app.data;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import javax.inject.Inject;

import co.valmera.app.ValmeraApplication;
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
import co.valmera.app.data.network.ApiService;
import co.valmera.app.events.bus.LogoutEvent;
import co.valmera.imperial.R;
import io.reactivex.Observable;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the session in SharedPreferences (written at sign-in) and calls the backend, whose base URL is
 * the setting PREF_API_BASE_URL (default: the string resource api_base_url).
 */
public class AppDataManager implements DataManager {
    /**
     * Opened in MODE_PRIVATE, so the file belongs to this app alone.
     */
    public static final String PREFS = "valmera_prefs";
    /**
     * Read only in the constructor, so a new value takes effect only in a manager built
     * afterwards. clearSession keeps this key.
     */
    public static final String PREF_API_BASE_URL = "api_base_url";
    public static final String PREF_ACCESS_TOKEN = "access_token";
    public static final String PREF_API_TOKEN = "api_token";
    public static final String PREF_SESSION_CHECK = "session_check_flag";
    public static final String PREF_USER_TYPE = "user_type";
    public static final String PREF_IS_ADMIN = "is_admin";
    public static final String PREF_USER_ID = "user_id";
    public static final String PREF_USER_NAME = "user_name";
    public static final String PREF_USER_IMAGE_URL = "user_image_url";
    public static final String PREF_VOICE_NOTE_FLAG = "voice_note_flag";
    public static final String PREF_CHILD_ACCOUNT = "child_account";
    public static final String PREF_LOGGED_IN = "logged_in";
    public static final String PREF_CAN_SEND_NOTIFICATIONS = "can_send_notifications";
    public static final String PREF_PANEL_ACTIVE = "notification_panel_active";
    public static final String PREF_HELP_VIDEOS = "help_videos";
    /**
     * Private, so only getSettings and setSettings use this key; the whole SettingsModel is stored
     * under it as one JSON string.
     */
    private static final String PREF_SETTINGS = "settings";

    private final SharedPreferences prefs;
    private final String apiBaseUrl;
    private final ApiService api;
    /**
     * The same Gson converts API bodies and the JSON kept in preferences, so both follow the same
     * mapping rules.
     */
    private final Gson gson = new Gson();

    @Inject
    public AppDataManager(Application application) {
        prefs = application.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // A refused session anywhere sends the user through the forced logout.
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> {
            Response response = chain.proceed(chain.request());
            if (response.code() == 401) ValmeraApplication.getInstance().getLogoutBus().send(new LogoutEvent());
            return response;
        }).build();
        // A saved base URL wins over the resource default. Retrofit rejects a base URL whose path
        // does not end in a slash, so a malformed saved value makes construction throw.
        apiBaseUrl = prefs.getString(PREF_API_BASE_URL, application.getString(R.string.api_base_url));
        // Built once and used by every forwarding method below. RxJava2CallAdapterFactory.create()
        // makes calls run on the subscribing thread, so callers must subscribe on a background
        // scheduler.
        api = new Retrofit.Builder()
                .baseUrl(apiBaseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(ApiService.class);
    }

    @Override
    public String getApiBaseUrl() {
        return apiBaseUrl;
    }

    @Override
    public String getAccessToken() {
        // Returns null when nothing is stored, unlike getApiToken, which falls back to an empty
        // string.
        return prefs.getString(PREF_ACCESS_TOKEN, null);
    }

    @Override
    public String getApiToken() {
        return prefs.getString(PREF_API_TOKEN, "");
    }

    @Override
    public int getSessionCheckFlag() {
        // Number-valued session keys all default to 0; for example, getUserId returns 0 before any
        // user has signed in.
        return prefs.getInt(PREF_SESSION_CHECK, 0);
    }

    @Override
    public int getUserType() {
        return prefs.getInt(PREF_USER_TYPE, 0);
    }

    @Override
    public boolean isAdmin() {
        return prefs.getBoolean(PREF_IS_ADMIN, false);
    }

    @Override
    public int getUserId() {
        return prefs.getInt(PREF_USER_ID, 0);
    }

    @Override
    public boolean isChildAccount() {
        return prefs.getBoolean(PREF_CHILD_ACCOUNT, false);
    }

    @Override
    public void setUserLoggedIn(boolean loggedIn) {
        // apply updates the in-memory value at once and writes to disk in the background.
        prefs.edit().putBoolean(PREF_LOGGED_IN, loggedIn).apply();
    }

    @Override
    public boolean canSendNotifications() {
        return prefs.getBoolean(PREF_CAN_SEND_NOTIFICATIONS, false);
    }

    @Override
    public int getPanelActiveFlag() {
        return prefs.getInt(PREF_PANEL_ACTIVE, 0);
    }

    @Override
    public List<HelpVideoData> getHelpVideos() {
        // Gson returns null for null input, so this returns null when no help videos are stored.
        // The anonymous TypeToken keeps the element type, so the list holds HelpVideoData and not
        // raw maps.
        return gson.fromJson(prefs.getString(PREF_HELP_VIDEOS, null), new TypeToken<List<HelpVideoData>>() {
        }.getType());
    }

    @Override
    public void clearSession() {
        // The base URL must be read before the clear, because clear wipes the file.
        String baseUrl = prefs.getString(PREF_API_BASE_URL, null);
        // SharedPreferences applies clear before any put in the same editor, whatever their order,
        // so the re-put survives. If no base URL was saved, putString with null acts as a remove,
        // and the next manager falls back to the resource default.
        prefs.edit().clear().putString(PREF_API_BASE_URL, baseUrl).apply();
    }

    @Override
    public SettingsModel getSettings() {
        // Each call decodes a new object; changes made to it persist only once they are passed to
        // setSettings.
        SettingsModel settings = gson.fromJson(prefs.getString(PREF_SETTINGS, null), SettingsModel.class);
        // With nothing stored, a default SettingsModel is returned instead of null.
        return settings != null ? settings : new SettingsModel();
    }

    @Override
    public void setSettings(SettingsModel settings) {
        prefs.edit().putString(PREF_SETTINGS, gson.toJson(settings)).apply();
    }

    @Override
    public boolean getLocalFlag(String key) {
        // Keys that have never been written read as true, so a flag is on until it is set to
        // false.
        return prefs.getBoolean(key, true);
    }

    @Override
    public void setLocalFlag(String key, boolean value) {
        // Flags share the file with the session keys, so clearSession also resets them, and they
        // read as true again.
        prefs.edit().putBoolean(key, value).apply();
    }

    @Override
    public Observable<BaseResponseModel> sendDeeplinkEvent(String apiToken, JsonObject params) {
        // Like every backend method here, this passes its arguments straight to the API and adds
        // no threading or error handling.
        return api.sendDeeplinkEvent(apiToken, params);
    }

    @Override
    public Observable<DataResponse<SettingsModel>> fetchSettings(String apiToken) {
        return api.fetchSettings(apiToken);
    }

    @Override
    public Observable<DataResponse<SettingsModel>> updateSettings(String apiToken, JsonObject params) {
        return api.updateSettings(apiToken, params);
    }

    @Override
    public Observable<BaseResponseModel> logout(String apiToken) {
        return api.logout(apiToken);
    }

    @Override
    public Observable<DataResponse<GradingSetting>> getGradingSetting(String apiToken) {
        return api.getGradingSetting(apiToken);
    }

    @Override
    public Observable<BaseResponseModel> saveGradingSetting(String apiToken, JsonObject params) {
        return api.saveGradingSetting(apiToken, params);
    }

    @Override
    public Observable<BaseResponseModel> saveZoomLink(String apiToken, JsonObject params) {
        return api.saveZoomLink(apiToken, params);
    }

    @Override
    public Observable<DataResponse<List<EmiScheme>>> getEmiSchemes(String apiToken) {
        return api.getEmiSchemes(apiToken);
    }

    @Override
    public Observable<DataResponse<ArrayList<DownloadContent>>> getDownloadableContent(String apiToken) {
        return api.getDownloadableContent(apiToken);
    }

    @Override
    public Observable<DataResponse<List<NotificationItem>>> getNotifications(String apiToken, String type) {
        return api.getNotifications(apiToken, type);
    }

    @Override
    public Observable<DataResponse<ArrayList<NameId>>> getTags(String apiToken) {
        return api.getTags(apiToken);
    }

    @Override
    public Observable<BaseResponseModel> addFolder(String apiToken, JsonObject folder) {
        return api.addFolder(apiToken, folder);
    }

    @Override
    public Observable<BaseResponseModel> updateFolder(String apiToken, int folderId, JsonObject folder) {
        return api.updateFolder(apiToken, folderId, folder);
    }

    @Override
    public Observable<MultilevelFolderResponse> getStudyMaterial(String apiToken, int batchId, int folderId, String tagIds,
                                                                 String search, String sort, int page, int size) {
        // Filters and paging values go through unchanged; this class applies no defaults.
        return api.getStudyMaterial(apiToken, batchId, folderId, tagIds, search, sort, page, size);
    }

    @Override
    public Observable<BaseResponseModel> deleteFolder(String apiToken, int folderId) {
        return api.deleteFolder(apiToken, folderId);
    }

    @Override
    public Observable<BaseResponseModel> deleteAttachment(String apiToken, int attachmentId) {
        return api.deleteAttachment(apiToken, attachmentId);
    }

    @Override
    public Observable<BaseResponseModel> updateExternalLink(String apiToken, String batchCode, JsonObject link) {
        return api.updateExternalLink(apiToken, batchCode, link);
    }

    @Override
    public Observable<BaseResponseModel> addAttachments(String apiToken, JsonObject attachments) {
        return api.addAttachments(apiToken, attachments);
    }

    @Override
    public Observable<DataResponse<String>> uploadFile(String uploadToken, File file) {
        // The name travels as its own argument and the body is the raw bytes, typed
        // application/octet-stream whatever the file holds. The file is read when the request is
        // written, so it must still exist when the observable is subscribed.
        return api.uploadFile(uploadToken, file.getName(), RequestBody.create(file, MediaType.parse("application/octet-stream")));
    }

    @Override
    public Observable<DataResponse<List<BatchList>>> getBatches(String apiToken, int userId) {
        return api.getBatches(apiToken, userId);
    }

    @Override
    public Observable<PaidSummaryModel> getPaidSummary(String apiToken, String fromDate, String toDate, int userId, String batchIds, String search) {
        return api.getPaidSummary(apiToken, fromDate, toDate, userId, batchIds, search);
    }

    @Override
    public Observable<DataResponse<ArrayList<FeeTransaction>>> getPaidTransactions(String apiToken, String fromDate, String toDate, int userId,
                                                                                    String batchIds, String search, int page, int size) {
        return api.getPaidTransactions(apiToken, fromDate, toDate, userId, batchIds, search, page, size);
    }

    @Override
    public String getUserName() {
        // Defaults to an empty string, while getUserImageUrl below defaults to null.
        return prefs.getString(PREF_USER_NAME, "");
    }

    @Override
    public String getUserImageUrl() {
        return prefs.getString(PREF_USER_IMAGE_URL, null);
    }

    @Override
    public int getVoiceNoteFlag() {
        // 0 when no value has been stored.
        return prefs.getInt(PREF_VOICE_NOTE_FLAG, 0);
    }

    @Override
    public Observable<BaseResponseModel> sendBroadcast(String apiToken, JsonObject params) {
        return api.sendBroadcast(apiToken, params);
    }

    @Override
    public Observable<DataResponse<Conversation>> getConversation(String apiToken, int conversationId) {
        return api.getConversation(apiToken, conversationId);
    }

    @Override
    public Observable<DataResponse<Conversation>> getConversationWithUser(String apiToken, int userId) {
        return api.getConversationWithUser(apiToken, userId);
    }

    @Override
    public Observable<DataResponse<ArrayList<MessageV2>>> getMessages(String apiToken, int conversationId, int lastMessageId, int size) {
        return api.getMessages(apiToken, conversationId, lastMessageId, size);
    }

    @Override
    public Observable<DataResponse<ArrayList<ChatUser>>> getConversationUsers(String apiToken, int conversationId) {
        return api.getConversationUsers(apiToken, conversationId);
    }

    @Override
    public Observable<DataResponse<Conversation>> createConversation(String apiToken, JsonObject params) {
        return api.createConversation(apiToken, params);
    }

    @Override
    public Observable<DataResponse<Conversation>> updateConversation(String apiToken, int conversationId, JsonObject params) {
        return api.updateConversation(apiToken, conversationId, params);
    }

    @Override
    public Observable<DataResponse<Conversation>> updateConversationStatus(String apiToken, int conversationId, JsonObject params) {
        return api.updateConversationStatus(apiToken, conversationId, params);
    }

    @Override
    public Observable<BaseResponseModel> leaveConversation(String apiToken, int conversationId) {
        return api.leaveConversation(apiToken, conversationId);
    }

    @Override
    public Observable<BaseResponseModel> deleteMessages(String apiToken, int conversationId, JsonObject params) {
        return api.deleteMessages(apiToken, conversationId, params);
    }

    @Override
    public Observable<DataResponse<ReportChatModel>> getReportReasons(String apiToken) {
        return api.getReportReasons(apiToken);
    }

    @Override
    public Observable<BaseResponseModel> reportConversation(String apiToken, ReportAbusiveChat report) {
        return api.reportConversation(apiToken, report);
    }

    @Override
    public Observable<DataResponse<ChatUser>> getUserProfile(String apiToken, String userId) {
        return api.getUserProfile(apiToken, userId);
    }
}
