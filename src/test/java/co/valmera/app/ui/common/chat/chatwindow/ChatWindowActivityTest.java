/*
 * Drives ChatWindowActivity end to end under Robolectric against the backend object inherited from
 * AppTest. Each test signs a user in and opens the screen for a conversation id or a participant.
 * It then acts through the screen's views, dialogs and onActivityResult, and checks both what the
 * screen shows and the backend's state JSON. Peer opens a second socket as another user, so a test
 * can send live events and record the frames the server pushes when the screen's user acts. The
 * helpers share this setup: open waits for the load and the socket, conversation and lastMessage
 * read stored conversations, and runUploadService starts the upload service as the system would.
 */
package co.valmera.app.ui.common.chat.chatwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import co.valmera.app.AppTest;
import co.valmera.app.data.model.chat.DbParticipant;
import co.valmera.app.ui.common.chat.SendChatMessageService;
import co.valmera.app.ui.common.chatV2.createGroup.CreateGroupActivity;
import co.valmera.app.ui.common.loginV2.LoginLandingActivity;
import co.valmera.app.ui.common.userprofile.UserProfileActivity;
import co.valmera.imperial.R;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

public class ChatWindowActivityTest extends AppTest {

    /** The other user, on a socket of their own. */
    private class Peer extends WebSocketListener {
        /**
         * OkHttp's listener thread writes this list and the test thread reads it, so it is
         * synchronized; frame() also locks it while iterating, because the synchronized wrapper
         * does not guard iteration.
         */
        final List<JsonObject> frames = Collections.synchronizedList(new ArrayList<>());
        final WebSocket socket;

        /**
         * Connects with the access token that backend.user returns for the login, then waits until
         * the backend reports that login connected, so later steps start only once the server
         * holds the connection.
         */
        Peer(String login) {
            socket = new OkHttpClient().newWebSocket(new Request.Builder().url(url + "chat?token=" + backend.user(login).get("accessToken").getAsString()).build(), this);
            await(() -> backend.connected(login));
        }

        /**
         * Answers the server's close with a normal close (code 1000), which completes the closing
         * handshake from this side.
         */
        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            webSocket.close(1000, null);
        }

        /**
         * Parses every text frame as a JSON object and keeps the frames in arrival order; a frame
         * that is not an object would throw here.
         */
        @Override
        public void onMessage(WebSocket webSocket, String text) {
            frames.add(JsonParser.parseString(text).getAsJsonObject());
        }

        /**
         * Returns the first recorded frame whose event matches and, when type is not null, whose
         * type field also matches, so a frame without a type matches only a null type. It returns
         * null while no such frame has arrived, and the tests wait on that.
         */
        JsonObject frame(String event, String type) {
            synchronized (frames) {
                for (JsonObject frame : frames) {
                    if (frame.get("event").getAsString().equals(event) && (type == null || frame.has("type") && frame.get("type").getAsString().equals(type))) return frame;
                }
            }
            return null;
        }

        void send(String frame) {
            socket.send(frame);
        }
    }

    /**
     * Signs in, starts the screen with the conversation id extra, and waits until the presenter
     * has the conversation, is no longer loading and the backend sees the user's socket. Idling
     * the main looper for one second afterwards lets posted UI work, such as binding the list, run
     * before any assertion.
     */
    private ChatWindowActivity open(String login, int conversationId) {
        signIn(login);
        ChatWindowActivity activity = start(ChatWindowActivity.class, new Intent(app, ChatWindowActivity.class).putExtra("PARAM_CONVERSATION_ID", conversationId));
        await(() -> activity.chatPresenter.getConversation() != null && !activity.chatPresenter.isLoading() && backend.connected(login));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return activity;
    }

    /**
     * Looks up a conversation by conversationId in the backend state and returns null when it is
     * absent, which tests use to check deletion. Tests also edit the returned object before
     * opening the screen to seed messages or flags.
     */
    private JsonObject conversation(int id) {
        for (JsonElement element : backend.state().getAsJsonArray("conversations")) {
            if (element.getAsJsonObject().get("conversationId").getAsInt() == id) return element.getAsJsonObject();
        }
        return null;
    }

    /**
     * All text under the window's decor view, used for contains checks on the whole screen.
     */
    private static String shown(ChatWindowActivity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /**
     * Opens the options sheet through the info icon and returns the button with the given label
     * from the newest dialog; callers click it or check that it exists.
     */
    private static View option(ChatWindowActivity activity, String text) {
        click(activity.imageViewInfo);
        return button(latestDialog().getWindow().getDecorView(), text);
    }

    /**
     * Builds a long press five pixels inside the row's top-left corner: a down event, one second
     * of idling so the long-press timeout can fire, then an up event stamped 1000 ms later. The
     * row must already be laid out, or findViewByPosition returns null.
     */
    private static void longPress(RecyclerView list, int position) {
        View row = list.getLayoutManager().findViewByPosition(position);
        float x = row.getLeft() + 5, y = row.getTop() + 5;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 1000, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }


    /** Runs the upload service the screen started, as the system would. */
    private void runUploadService() {
        // Takes the next service the app asked to start, checks that it is SendChatMessageService,
        // then creates and starts it with that same intent so the upload runs inside the test.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(SendChatMessageService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(SendChatMessageService.class, started).create().startCommand(0, 1);
    }

    /**
     * Returns the last element of the conversation's messages array, or null for an empty array;
     * it throws if the conversation does not exist.
     */
    private JsonObject lastMessage(int conversationId) {
        JsonArray messages = conversation(conversationId).getAsJsonArray("messages");
        return messages.size() == 0 ? null : messages.get(messages.size() - 1).getAsJsonObject();
    }

    /**
     * The header shows the other user's name and the stored message, and the online dot follows
     * the peer's socket: it is VISIBLE while connected and INVISIBLE after the peer closes with
     * code 1000.
     */
    @Test
    public void opensAConversationWithItsHeaderAndMessages() {
        Peer meera = new Peer("meera");
        ChatWindowActivity activity = open("asha", 1);
        assertEquals("Meera Shah", activity.textViewChatsTitle.getText().toString());
        assertTrue(shown(activity).contains("Good morning, ma'am"));
        await(() -> activity.ivOnlineStatus.getVisibility() == View.VISIBLE);
        meera.socket.close(1000, null);
        await(() -> activity.ivOnlineStatus.getVisibility() == View.INVISIBLE);
    }

    /**
     * The message is shown as soon as send is tapped: the count goes from 1 to 2 and the input
     * clears. It stays at 2 once the server confirms it, so the confirmation updates the same row
     * rather than adding another.
     */
    @Test
    public void sentTextIsShownAtOnceThenConfirmedByTheServer() {
        Peer meera = new Peer("meera");
        ChatWindowActivity activity = open("asha", 1);
        activity.editTextChatWindow.setText("Homework is on page 12");
        // Typing alone, before any send, must push a typing frame to the peer that carries the
        // sender's display name.
        await(() -> meera.frame("typing", null) != null);
        assertEquals("Asha Rao", meera.frame("typing", null).get("userName").getAsString());
        click(activity.layoutSendChatMessage);
        assertEquals("", activity.editTextChatWindow.getText().toString());
        assertEquals(2, activity.chatAdapter.getItemCount());
        await(() -> shown(activity).contains("Sent"));
        assertEquals(2, activity.chatAdapter.getItemCount());
        await(() -> meera.frame("message", "add") != null);
        assertEquals("Homework is on page 12", meera.frame("message", "add").getAsJsonObject("message").get("messageText").getAsString());
        // The stored message belongs to user id 1, the signed-in sender here.
        assertEquals(1, lastMessage(1).get("userId").getAsInt());

        // Blank input sends nothing.
        activity.editTextChatWindow.setText("   ");
        click(activity.layoutSendChatMessage);
        assertEquals(2, activity.chatAdapter.getItemCount());
    }

    /**
     * Events from the peer drive the subtitle and the list. The screen answers an incoming added
     * message with receive and seen frames, after which the stored messageStatus is 3. A seen
     * event for the user's own message then shows the "Seen" label.
     */
    @Test
    public void liveEventsReachTheScreenAndAreAcknowledged() {
        Peer meera = new Peer("meera");
        ChatWindowActivity activity = open("asha", 1);
        meera.send("{\"event\":\"typing\",\"conversationId\":1}");
        await(() -> activity.textViewChatsSubTitle.getText().toString().equals("is typing..."));

        meera.send("{\"event\":\"message\",\"type\":\"add\",\"conversationId\":1,\"message\":{\"messageText\":\"Thank you\",\"messageType\":1,\"messageIdentifierKey\":\"k1\"}}");
        await(() -> shown(activity).contains("Thank you"));
        await(() -> meera.frame("message", "seen") != null);
        assertNotNull(meera.frame("message", "receive"));
        assertEquals(3, lastMessage(1).get("messageStatus").getAsInt());

        activity.editTextChatWindow.setText("Welcome");
        click(activity.layoutSendChatMessage);
        // Waits until the backend's last message is the new one, so its server-assigned messageId
        // can go into the seen event below.
        await(() -> meera.frame("message", "add") != null && meera.frames.size() > 0 && lastMessage(1).get("messageText").getAsString().equals("Welcome"));
        int id = lastMessage(1).get("messageId").getAsInt();
        meera.send("{\"event\":\"message\",\"type\":\"seen\",\"conversationId\":1,\"messageId\":" + id + "}");
        await(() -> shown(activity).contains("Seen"));
    }

    /**
     * Opens with a participant parcel instead of a conversation id, and the default-text extra
     * prefills the input. The first send creates the conversation; the activity then holds its id
     * (conversationId > 0), and the participants are [2,3], the signed-in user plus user 3.
     */
    @Test
    public void opensWithAParticipantAndStartsTheConversationOnFirstSend() {
        signIn("ravi");
        DbParticipant meera = new DbParticipant();
        meera.setUserId(3);
        meera.setName("Meera Shah");
        ChatWindowActivity activity = start(ChatWindowActivity.class, new Intent(app, ChatWindowActivity.class)
                .putExtra("Participant_Parcel", meera).putExtra("PARAM_DEFAULT_TEXT", "About the test"));
        await(() -> activity.editTextChatWindow.getText().toString().equals("About the test"));
        assertEquals("Meera Shah", activity.textViewChatsTitle.getText().toString());

        click(activity.layoutSendChatMessage);
        await(() -> activity.conversationId > 0 && activity.chatAdapter.getItemCount() == 1);
        JsonObject created = conversation(activity.conversationId);
        assertEquals("[2,3]", created.get("participants").toString());
        assertEquals("About the test", lastMessage(activity.conversationId).get("messageText").getAsString());
        assertEquals("", activity.editTextChatWindow.getText().toString());
    }

    /**
     * Seeds 24 copies of the first message with ids 2 to 25, so the conversation holds 25. The
     * first page shows 20 with the newest, "Note 25", at adapter position 0. Scrolling to position
     * 19 loads the other 5, which puts the original message at position 24 and leaves nothing more
     * to load.
     */
    @Test
    public void olderMessagesPageInAtTheTop() {
        JsonArray messages = conversation(1).getAsJsonArray("messages");
        for (int i = 2; i <= 25; i++) {
            JsonObject message = messages.get(0).getAsJsonObject().deepCopy();
            message.addProperty("messageId", i);
            message.addProperty("messageText", "Note " + i);
            messages.add(message);
        }
        ChatWindowActivity activity = open("asha", 1);
        assertEquals(20, activity.chatAdapter.getItemCount());
        assertEquals("Note 25", activity.chatAdapter.getMessage(0).getMessageText());
        activity.recyclerViewMessagesChat.scrollToPosition(19);
        await(() -> activity.chatAdapter.getItemCount() == 25);
        assertEquals("Good morning, ma'am", activity.chatAdapter.getMessage(24).getMessageText());
        assertFalse(activity.chatPresenter.hasMoreMessages());
    }

    /**
     * Adds a second message and selects position 0, the newest, since the list runs newest first.
     * Copy puts its text plus a newline on the clipboard and ends selection mode. Selecting
     * position 1, the original, and deleting it leaves one row; the backend keeps the stored
     * message with isDeleted set to 1.
     */
    @Test
    public void selectedMessagesAreCopiedOrDeleted() {
        JsonObject second = lastMessage(1).deepCopy();
        second.addProperty("messageId", 2);
        second.addProperty("messageText", "Is there class today?");
        conversation(1).getAsJsonArray("messages").add(second);
        ChatWindowActivity activity = open("asha", 1);
        longPress(activity.recyclerViewMessagesChat, 0);
        assertTrue(activity.isSelectionMode);
        click(activity.imageViewInfo);
        View sheet = latestDialog().getWindow().getDecorView();
        assertTrue(texts(sheet).contains("Selected (1)"));
        click(button(sheet, "Copy"));
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Is there class today?\n", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertFalse(activity.isSelectionMode);

        longPress(activity.recyclerViewMessagesChat, 1);
        click(activity.imageViewInfo);
        click(button(latestDialog().getWindow().getDecorView(), "Delete"));
        assertEquals(1, activity.chatAdapter.getItemCount());
        await(() -> ShadowToast.showedToast("Message(s) deleted!"));
        assertEquals(1, conversation(1).getAsJsonArray("messages").get(0).getAsJsonObject().get("isDeleted").getAsInt());
    }

    /**
     * The only message becomes a document attachment. With it selected, the sheet for the first
     * login offers no Copy, and the second login's tap on the info icon only shows the "Messages
     * can't be copied" toast.
     */
    @Test
    public void copyIsOnlyForTextAndNonTutorsCantSelectAttachments() {
        JsonObject attachment = lastMessage(1);
        attachment.addProperty("messageType", 2);
        attachment.addProperty("messageAttachmentUrl", url + "uploads/1/notes.pdf");
        ChatWindowActivity tutor = open("asha", 1);
        longPress(tutor.recyclerViewMessagesChat, 0);
        click(tutor.imageViewInfo);
        assertFalse(texts(latestDialog().getWindow().getDecorView()).contains("Copy"));
        tutor.finish();

        ChatWindowActivity student = open("meera", 1);
        longPress(student.recyclerViewMessagesChat, 0);
        click(student.imageViewInfo);
        assertTrue(ShadowToast.showedToast("Messages can't be copied"));
    }

    /**
     * Walks every option in an order that matters: mute flips the label to Unmute, turning replies
     * off sets the banner and pushes a permissions frame to the peer, and report stores the chosen
     * reason. Clear then empties the list. Delete comes last because it finishes the screen,
     * removes the conversation from the backend and notifies the peer.
     */
    @Test
    public void optionsActOnTheConversation() {
        Peer meera = new Peer("meera");
        ChatWindowActivity activity = open("asha", 1);
        click(activity.imageViewInfo);
        String sheet = texts(latestDialog().getWindow().getDecorView());
        for (String label : new String[]{"Turn off replies", "Mute conversation", "Clear conversation", "Delete conversation", "Report conversation"}) {
            assertTrue(label, sheet.contains(label));
        }
        // Dismissed so that the next option() call opens a fresh sheet, whose labels reflect the
        // changed state.
        latestDialog().dismiss();

        click(option(activity, "Mute conversation"));
        await(() -> ShadowToast.showedToast("Conversation muted!"));
        assertTrue(option(activity, "Unmute conversation") != null);
        latestDialog().dismiss();

        click(option(activity, "Turn off replies"));
        await(() -> ShadowToast.showedToast("Replies turned off!"));
        await(() -> activity.textViewInternetBanner.getText().toString().equals("Replies are turned OFF, Meera Shah will not be able to send you messages"));
        await(() -> meera.frame("conversation", "permissions") != null);

        click(option(activity, "Report conversation"));
        // Report opens a fragment tagged REPORT_CHAT; idling lets its dialog show before
        // latestDialog is read.
        await(() -> activity.getSupportFragmentManager().findFragmentByTag("REPORT_CHAT") != null);
        ShadowLooper.idleMainLooper();
        AlertDialog report = (AlertDialog) latestDialog();
        // Ticks the first reason, index 0, which the backend records as reasons [1].
        report.getListView().performItemClick(report.getListView().getChildAt(0), 0, 0);
        report.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> ShadowToast.showedToast("Thanks for reporting, we will look into it."));
        assertEquals("[1]", backend.state().getAsJsonArray("reports").get(0).getAsJsonObject().get("reasons").toString());

        click(option(activity, "Clear conversation"));
        await(() -> ShadowToast.showedToast("Conversation cleared!"));
        assertEquals(0, activity.chatAdapter.getItemCount());

        click(option(activity, "Delete conversation"));
        click(button(latestDialog().getWindow().getDecorView(), "DELETE"));
        await(activity::isFinishing);
        assertEquals(null, conversation(1));
        await(() -> meera.frame("conversation", "delete") != null);
    }

    /**
     * In conversation 2 this member gets no Leave Group option. In conversation 3, leaving shows a
     * toast, finishes the screen and drops the member, which leaves participants [1,2].
     */
    @Test
    public void membersLeaveGroupsTheyMayLeave() {
        ChatWindowActivity batch = open("meera", 2);
        click(batch.imageViewInfo);
        assertFalse(texts(latestDialog().getWindow().getDecorView()).contains("Leave Group"));
        latestDialog().dismiss();
        batch.finish();

        ChatWindowActivity group = open("meera", 3);
        click(option(group, "Leave Group"));
        click(button(latestDialog().getWindow().getDecorView(), "LEAVE GROUP"));
        await(() -> ShadowToast.showedToast("Group left successfully!"));
        assertTrue(group.isFinishing());
        assertEquals("[1,2]", conversation(3).get("participants").toString());
    }

    /**
     * Group Info starts CreateGroupActivity for a result, with PARAM_IS_ADMIN 1 for this user. A
     * rename there, once its result is fed back, reloads the chat title. In a one-to-one chat the
     * profile icon starts UserProfileActivity with the other user's id as the string "3".
     */
    @Test
    public void groupInfoAndProfileReturnWhatTheChatReloads() {
        ChatWindowActivity activity = open("asha", 3);
        click(option(activity, "Group Info"));
        Intent info = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(CreateGroupActivity.class.getName(), info.getComponent().getClassName());
        assertEquals(1, info.getIntExtra("PARAM_IS_ADMIN", 0));

        CreateGroupActivity group = start(CreateGroupActivity.class, info);
        assertTrue(texts(group.getWindow().getDecorView()).contains("Ravi Kumar"));
        ((android.widget.EditText) group.findViewById(R.id.et_group_name)).setText("Exam doubts");
        click(group.findViewById(R.id.btn_save));
        await(group::isFinishing);
        Intent result = shadowOf(group).getResultIntent();
        // Both screens are started separately here, so the test passes the group screen's result
        // code and intent back to the chat itself.
        activity.onActivityResult(1234, shadowOf(group).getResultCode(), result);
        await(() -> activity.textViewChatsTitle.getText().toString().equals("Exam doubts"));
        activity.finish();

        ChatWindowActivity oneToOne = open("asha", 1);
        click(oneToOne.imageViewProfile);
        Intent profile = shadowOf(oneToOne).getNextStartedActivityForResult().intent;
        assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("3", profile.getStringExtra("EXTRA_USER_ID"));
        UserProfileActivity user = start(UserProfileActivity.class, profile);
        assertTrue(texts(user.getWindow().getDecorView()).contains("Meera Shah"));
        assertTrue(shadowOf(user).getResultIntent().hasExtra("img_url"));
    }

    /**
     * With turnOffReplyStatus 1 on conversation 1, one side sees its own banner, loses the input
     * row, and its attachment button opens no dialog. The other side keeps the input, with a
     * banner that names the peer.
     */
    @Test
    public void replyRestrictionsShowBannersAndHideTheInput() {
        conversation(1).addProperty("turnOffReplyStatus", 1);
        ChatWindowActivity student = open("meera", 1);
        assertEquals("Your replies have been turned off", student.textViewInternetBanner.getText().toString());
        assertEquals(View.GONE, student.llMessageSend.getVisibility());
        click(student.findViewById(R.id.layoutAttachment));
        assertEquals(null, latestDialog());
        student.finish();

        ChatWindowActivity tutor = open("asha", 1);
        assertEquals("Replies are turned OFF, Meera Shah will not be able to send you messages", tutor.textViewInternetBanner.getText().toString());
        assertEquals(View.VISIBLE, tutor.llMessageSend.getVisibility());
        tutor.finish();

        // Conversation 2 is seeded with conversationSource 8 and replies off before three screens
        // open, one per login; each one's banner text differs.
        conversation(2).addProperty("conversationSource", 8);
        conversation(2).addProperty("turnOffReplyStatus", 1);
        assertEquals("You won\u2019t be able to interact with students in this group.", open("ravi", 2).textViewInternetBanner.getText().toString());
        assertEquals("Replies are turned OFF, only admin will be able to send messages.", open("meera", 2).textViewInternetBanner.getText().toString());
        assertEquals("Replies are turned OFF, no one will be able to send you messages now", open("asha", 2).textViewInternetBanner.getText().toString());
    }

    /**
     * Keeps the online NetworkInfo so it can be restored later. A connectivity broadcast while
     * online keeps the banner hidden, and clearing the active network shows "No Internet".
     * Restoring the network shows "Connected", refetches so the message stored while offline
     * appears, then hides the banner within four more seconds of idling.
     */
    @Test
    public void connectivityChangesShowBannersAndRefetch() {
        ChatWindowActivity activity = open("asha", 1);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = connectivity.getActiveNetworkInfo();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(View.GONE, activity.textViewInternetBanner.getVisibility());

        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals("No Internet", activity.textViewInternetBanner.getText().toString());
        // A message that arrives while the device is offline shows once it is back.
        JsonObject missed = lastMessage(1).deepCopy();
        missed.addProperty("messageId", 2);
        missed.addProperty("messageText", "Sent while you were offline");
        conversation(1).getAsJsonArray("messages").add(missed);

        shadowOf(connectivity).setActiveNetworkInfo(online);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals("Connected", activity.textViewInternetBanner.getText().toString());
        settle();
        assertTrue(shown(activity).contains("Good morning, ma'am\n") && shown(activity).contains("Sent while you were offline"));
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertEquals(View.GONE, activity.textViewInternetBanner.getVisibility());
    }

    /**
     * The Documents button starts a picker with request code 234, and the test then feeds the
     * picker result in directly. Text typed before the pick becomes the caption, and the upload
     * service stores the message as id 2. Photos, request code 233, first go to an editor started
     * for a result; the edited path returned under 12342 is uploaded as an image, id 3.
     */
    @Test
    public void documentsAndEditedImagesAreUploadedAndSent() throws IOException {
        ChatWindowActivity activity = open("asha", 1);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        click(activity.findViewById(R.id.layoutAttachment));
        click(button(latestDialog().getWindow().getDecorView(), "Documents"));
        assertEquals(234, shadowOf(activity).getNextStartedActivityForResult().requestCode);

        ArrayList<Uri> docs = new ArrayList<>();
        docs.add(Uri.fromFile(file(".pdf", 2048)));
        activity.editTextChatWindow.setText("Chapter 4 notes");
        activity.onActivityResult(234, android.app.Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("SELECTED_DOCS", docs));
        // The pending document row is added before the upload service runs.
        assertEquals(2, activity.chatAdapter.getItemCount());
        runUploadService();
        await(() -> lastMessage(1).get("messageId").getAsInt() == 2);
        JsonObject sent = lastMessage(1);
        assertEquals("document", sent.get("messageAttachmentType").getAsString());
        assertEquals("Chapter 4 notes", sent.get("messageText").getAsString());
        assertTrue(sent.get("messageAttachmentUrl").getAsString().startsWith(url + "uploads/"));

        ArrayList<Uri> photos = new ArrayList<>();
        photos.add(Uri.fromFile(file(".jpg", 4096)));
        activity.onActivityResult(233, android.app.Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("SELECTED_PHOTOS", photos));
        Intent editor = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(photos.get(0).getPath(), editor.getStringExtra("image_path"));
        activity.onActivityResult(12342, android.app.Activity.RESULT_OK, new Intent().putExtra("edited_image_path", editor.getStringExtra("image_path")));
        runUploadService();
        await(() -> lastMessage(1).get("messageId").getAsInt() == 3);
        assertEquals("image", lastMessage(1).get("messageAttachmentType").getAsString());
    }

    /**
     * 1023 bytes is one byte under 1 KB, and 40 * 1024 * 1024 + 1 is one byte over the cap. Each
     * size is refused with the same toast, and no upload service is ever started.
     */
    @Test
    public void filesOutside1KbTo40MbAreRefused() throws IOException {
        ChatWindowActivity activity = open("asha", 1);
        for (int size : new int[]{1023, 40 * 1024 * 1024 + 1}) {
            ArrayList<Uri> docs = new ArrayList<>();
            docs.add(Uri.fromFile(file(".pdf", size)));
            activity.onActivityResult(234, android.app.Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("SELECTED_DOCS", docs));
            assertEquals("File should be 1KB - 40MB", ShadowToast.getTextOfLatestToast());
            // Clears recorded toasts so the next size's toast is the latest one checked.
            ShadowToast.reset();
        }
        assertEquals(null, shadowOf(app).getNextStartedService());
    }


    /**
     * The first hold swaps in the recorder from refusingToStop right after recording starts, so
     * releasing goes through that recorder. The result is a "too short" toast, a released and
     * cleared recorder, and no upload. The second hold writes 3000 bytes to the recording file and
     * counts as over a second, so it uploads an audio message.
     */
    @Test
    public void heldVoiceNotesOfOverASecondAreSent() throws IOException {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ChatWindowActivity activity = open("asha", 1);
        click(activity.findViewById(R.id.layoutSendVoiceNote));
        Button hold = latestDialog().findViewById(R.id.btnStartStopRecording);
        touch(hold, MotionEvent.ACTION_DOWN);
        assertTrue(ShadowToast.showedToast("Recording started"));
        // Assigned after ACTION_DOWN so that ACTION_UP stops this recorder rather than the one the
        // screen created.
        MediaRecorder recorder = activity.mediaRecorder = refusingToStop();
        touch(hold, MotionEvent.ACTION_UP);
        assertTrue(ShadowToast.showedToast("Recording too short"));
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
        assertNull(activity.mediaRecorder);
        assertEquals(null, shadowOf(app).getNextStartedService());

        click(activity.findViewById(R.id.layoutSendVoiceNote));
        hold = latestDialog().findViewById(R.id.btnStartStopRecording);
        touch(hold, MotionEvent.ACTION_DOWN);
        try (FileOutputStream out = new FileOutputStream(activity.recordingAttachment.getLocalPath())) {
            out.write(new byte[3000]);
        }
        // Moves the start back 1500 ms, so the hold measures over one second without the test
        // sleeping.
        activity.recordingStartMillis -= 1500;
        touch(hold, MotionEvent.ACTION_UP);
        assertTrue(ShadowToast.showedToast("Recording completed"));
        runUploadService();
        await(() -> lastMessage(1).get("messageId").getAsInt() == 2);
        assertEquals("audio", lastMessage(1).get("messageAttachmentType").getAsString());
    }

    /**
     * Conversation 2 carries class content. The header card shows the deadline, the title and the
     * 42:10 duration with a play icon, and a tap opens LoginLandingActivity with level "3".
     */
    @Test
    public void contentCardShowsTheClassAndOpensItsDeeplink() {
        ChatWindowActivity activity = open("asha", 2);
        assertEquals(View.VISIBLE, activity.llContent.getVisibility());
        String card = texts(activity.llHeaderContainer);
        assertTrue(card.contains("Doubts on this class close on 20 Dec"));
        assertTrue(card.contains("Kinematics, lecture 3"));
        assertTrue(card.contains("42:10"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_play).getVisibility());
        click(activity.llContent);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginLandingActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("3", opened.getStringExtra(LoginLandingActivity.PARAM_LEVEL));
    }

    /**
     * When the screen is the task root, back opens LoginLandingActivity on the chats tab.
     * Otherwise, after a change such as clearing, back finishes with a result that flags the
     * conversation for update and carries its id, 1.
     */
    @Test
    public void leavingGoesToTheChatsTabOrReturnsTheUpdate() {
        ChatWindowActivity root = open("asha", 1);
        click(root.layoutBackImage);
        Intent landing = shadowOf(root).getNextStartedActivity();
        assertEquals(LoginLandingActivity.class.getName(), landing.getComponent().getClassName());
        assertEquals("chats", landing.getStringExtra("PARAM_TAB_NAME"));

        ChatWindowActivity child = open("asha", 1);
        // Makes the screen not the task root, so back takes the finish-with-result branch.
        shadowOf(child).setIsTaskRoot(false);
        click(option(child, "Clear conversation"));
        await(() -> ShadowToast.showedToast("Conversation cleared!"));
        click(child.layoutBackImage);
        assertTrue(child.isFinishing());
        assertTrue(shadowOf(child).getResultIntent().getBooleanExtra("EXT_TO_UPDATE_CONVERSTAION", false));
        assertEquals(1, shadowOf(child).getResultIntent().getIntExtra("PARAM_CONVERSATION_ID", -1));
    }
}
