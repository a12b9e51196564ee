/*
 * Tests CreateBroadcastActivity, which sends one message to a set of user ids passed as extras:
 * text, one attachment or a voice note. open signs in and starts the screen with the given extras,
 * and toMeeraAndKiran supplies ids 3 and 5. delivered reads back the newest message in the
 * signed-in user's one-to-one conversation with each id. Tests drive the screen through clicks and
 * onActivityResult with picker results, then check toasts, the finishing result, the event bus and
 * backend state. Private fields are reached by reflection for the recording steps.
 */
package co.valmera.app.ui.common.chatV2.createBroadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import co.valmera.app.AppTest;
import co.valmera.app.data.events.BroadcastSentEvent;
import co.valmera.app.data.model.notices.history.Attachment;
import co.valmera.app.ui.common.chatV2.selectrecipient.SelectRecipientActivity;
import co.valmera.imperial.R;

public class CreateBroadcastActivityTest extends AppTest {

    private CreateBroadcastActivity open(String login, Intent extras) {
        signIn(login);
        Intent intent = new Intent(app, CreateBroadcastActivity.class).putExtras(extras);
        return start(CreateBroadcastActivity.class, intent);
    }

    /**
     * Recipient extras: a selected count of 2 and the user ids 3 and 5.
     */
    private static Intent toMeeraAndKiran() {
        ArrayList<Integer> userIds = new ArrayList<>();
        userIds.add(3);
        userIds.add(5);
        return new Intent().putExtra("PARAM_SELECTED_COUNT", 2).putIntegerArrayListExtra("PARAM_USER_IDS", userIds);
    }


    /**
     * File Uris in argument order, as a picker result list.
     */
    private static ArrayList<Uri> uris(File... files) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (File file : files) uris.add(Uri.fromFile(file));
        return uris;
    }

    /**
     * The composer reuses the id editTextChatWindow.
     */
    private static EditText input(Activity activity) {
        return activity.findViewById(R.id.editTextChatWindow);
    }

    /** The last message of each of asha's one-to-one conversations with the given users. */
    private List<JsonObject> delivered(int... userIds) {
        List<JsonObject> found = new ArrayList<>();
        for (int userId : userIds) {
            for (JsonElement element : backend.state().getAsJsonArray("conversations")) {
                JsonObject conversation = element.getAsJsonObject();
                JsonArray messages = conversation.getAsJsonArray("messages");
                if (conversation.get("conversationType").getAsInt() == 1 && conversation.get("participants").toString().equals("[1," + userId + "]")
                        && messages.size() > 0) found.add(messages.get(messages.size() - 1).getAsJsonObject());
            }
        }
        return found;
    }

    /**
     * With recipients and a draft, the screen shows its title, "2 RECIPIENT(S)", the attachment's
     * file name and the prefilled text. With no extras it toasts "Select recipients" and finishes.
     * The voice-note button is VISIBLE for the first login but GONE for the second.
     */
    @Test
    public void opensWithTheRecipientsAndTheDraftOrClosesWithoutRecipients() throws IOException {
        ArrayList<Attachment> attachments = new ArrayList<>();
        Attachment notes = new Attachment();
        notes.setLocalPath(file(".pdf", 2048).getPath());
        attachments.add(notes);
        CreateBroadcastActivity activity = open("asha", toMeeraAndKiran().putExtra("extra_message", "Class moves to 5 PM")
                .putParcelableArrayListExtra("extra_attachment", attachments));
        String shown = texts(activity.getWindow().getDecorView());
        assertTrue(shown.contains("Start Broadcast"));
        assertTrue(shown.contains("2 RECIPIENT(S)"));
        assertTrue(shown.contains(new File(notes.getLocalPath()).getName()));
        assertEquals("Class moves to 5 PM", input(activity).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutSendVoiceNote).getVisibility());

        CreateBroadcastActivity none = open("ravi", new Intent());
        assertTrue(ShadowToast.showedToast("Select recipients"));
        assertTrue(none.isFinishing());
        assertEquals(View.GONE, none.findViewById(R.id.layoutSendVoiceNote).getVisibility());
    }

    /**
     * Subscribes to the app event bus before opening, to catch BroadcastSentEvent. An empty send
     * shows an inline error and stays open. A real send finishes with RESULT_OK and
     * extra_result_intent 1, and users 3 and 5 each receive the text as messageType 1.
     */
    @Test
    public void sendsTextToEveryRecipient() {
        List<Object> events = new ArrayList<>();
        app.getEventBus().toObservable().subscribe(events::add);
        CreateBroadcastActivity activity = open("asha", toMeeraAndKiran());
        click(activity.findViewById(R.id.layoutSendChatMessage));
        assertTrue(texts(activity.getWindow().getDecorView()).contains("Message cannot be empty !!"));
        assertFalse(activity.isFinishing());

        input(activity).setText("Test on Friday");
        click(activity.findViewById(R.id.layoutSendChatMessage));
        await(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(1, shadowOf(activity).getResultIntent().getIntExtra("extra_result_intent", 0));
        assertTrue(events.get(0) instanceof BroadcastSentEvent);
        List<JsonObject> messages = delivered(3, 5);
        assertEquals(2, messages.size());
        for (JsonObject message : messages) {
            assertEquals("Test on Friday", message.get("messageText").getAsString());
            assertEquals(1, message.get("messageType").getAsInt());
        }
    }

    /**
     * Picking a document adds one row, and opening the picker again is refused with a toast.
     * Feeding the same file back removes it, leaving 0 rows. The pdf then arrives under the photo
     * request code 233 and is sent; each stored message has messageType 2 and attachment type
     * "pdf", with a URL under uploads/.
     */
    @Test
    public void sendsOneUploadedAttachment() throws IOException {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        CreateBroadcastActivity activity = open("asha", toMeeraAndKiran());
        File notes = file(".pdf", 4096);
        activity.onActivityResult(234, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("SELECTED_DOCS", uris(notes)));
        RecyclerView list = activity.findViewById(R.id.rv_attachments);
        assertEquals(1, list.getAdapter().getItemCount());

        // One attachment at most; picking the attached file again drops it.
        click(activity.findViewById(R.id.layoutAttachment));
        click(button(latestDialog().getWindow().getDecorView(), "Documents"));
        assertTrue(ShadowToast.showedToast("Cannot send more than 1 attachments !!"));
        activity.onActivityResult(234, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("SELECTED_DOCS", uris(notes)));
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.rv_attachments)).getAdapter().getItemCount());

        activity.onActivityResult(233, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("SELECTED_PHOTOS", uris(notes)));
        click(activity.findViewById(R.id.layoutSendChatMessage));
        await(activity::isFinishing);
        for (JsonObject message : delivered(3, 5)) {
            assertEquals(2, message.get("messageType").getAsInt());
            assertEquals("pdf", message.get("messageAttachmentType").getAsString());
            assertTrue(message.get("messageAttachmentUrl").getAsString().startsWith(url + "uploads/"));
        }
    }

    /**
     * The file is deleted after it is attached, so the upload fails. The screen shows a toast,
     * stays open, and the backend stores no broadcast.
     */
    @Test
    public void aFailedUploadIsReportedAndNothingIsSent() throws IOException {
        CreateBroadcastActivity activity = open("asha", toMeeraAndKiran());
        File gone = file(".pdf", 4096);
        activity.onActivityResult(234, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("SELECTED_DOCS", uris(gone)));
        assertTrue(gone.delete());
        click(activity.findViewById(R.id.layoutSendChatMessage));
        await(() -> ShadowToast.showedToast("Error uploading attachments !!\nTry again.."));
        assertFalse(activity.isFinishing());
        assertEquals(0, backend.state().getAsJsonArray("broadcasts").size());
    }


    /**
     * With only user id 99 as recipient, the attachment step runs and the send step is refused
     * with "No recipients.". The screen stays open and keeps the typed text.
     */
    @Test
    public void aRefusedSendClosesItsOneProgressDialogAndKeepsTheComposer() throws IOException {
        ArrayList<Integer> unknown = new ArrayList<>();
        unknown.add(99);
        CreateBroadcastActivity activity = open("asha", new Intent().putExtra("PARAM_SELECTED_COUNT", 1).putIntegerArrayListExtra("PARAM_USER_IDS", unknown));
        activity.onActivityResult(234, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("SELECTED_DOCS", uris(file(".pdf", 4096))));
        input(activity).setText("Notes for the week");
        click(activity.findViewById(R.id.layoutSendChatMessage));
        await(() -> texts(activity.getWindow().getDecorView()).contains("No recipients."));
        // Both steps used one dialog, which showed the second step's title and is closed now.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        Dialog progress = ShadowDialog.getShownDialogs().get(0);
        assertFalse(progress.isShowing());
        // topPanel and alertTitle are the platform AlertDialog's title views, looked up by
        // identifier because the app's R does not hold them.
        assertEquals(View.VISIBLE, progress.findViewById(app.getResources().getIdentifier("topPanel", "id", "android")).getVisibility());
        assertEquals("Step 2 of 2", ((TextView) progress.findViewById(app.getResources().getIdentifier("alertTitle", "id", "android"))).getText().toString());
        assertFalse(activity.isFinishing());
        assertEquals("Notes for the week", input(activity).getText().toString());
    }

    /**
     * Runs the same two holds as the chat screen's voice-note test, but through reflection on the
     * private fields recorder, voiceAttachment and recordingStartTime. The voice note sent to user
     * 3 is stored with attachment type "m4a".
     */
    @Test
    public void sendsAVoiceNoteWhenTheFlagIsOn() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        CreateBroadcastActivity activity = open("asha", toMeeraAndKiran());
        click(activity.findViewById(R.id.layoutSendVoiceNote));
        Button hold = latestDialog().findViewById(R.id.btnStartStopRecording);
        touch(hold, MotionEvent.ACTION_DOWN);
        java.lang.reflect.Field recorder = CreateBroadcastActivity.class.getDeclaredField("recorder");
        recorder.setAccessible(true);
        android.media.MediaRecorder refusing = refusingToStop();
        recorder.set(activity, refusing);
        touch(hold, MotionEvent.ACTION_UP);
        assertTrue(ShadowToast.showedToast("Recording too short"));
        assertEquals(org.robolectric.shadows.ShadowMediaRecorder.STATE_RELEASED, shadowOf(refusing).getState());
        assertEquals(null, recorder.get(activity));

        click(activity.findViewById(R.id.layoutSendVoiceNote));
        hold = latestDialog().findViewById(R.id.btnStartStopRecording);
        touch(hold, MotionEvent.ACTION_DOWN);
        java.lang.reflect.Field voice = CreateBroadcastActivity.class.getDeclaredField("voiceAttachment");
        voice.setAccessible(true);
        try (FileOutputStream out = new FileOutputStream(((Attachment) voice.get(activity)).getLocalPath())) {
            out.write(new byte[3000]);
        }
        java.lang.reflect.Field start = CreateBroadcastActivity.class.getDeclaredField("recordingStartTime");
        start.setAccessible(true);
        // Moves the stored start 1500 ms earlier, so the hold measures over one second.
        start.setLong(activity, start.getLong(activity) - 1500);
        touch(hold, MotionEvent.ACTION_UP);
        assertTrue(ShadowToast.showedToast("Recording completed"));
        click(activity.findViewById(R.id.layoutSendChatMessage));
        await(activity::isFinishing);
        assertEquals("m4a", delivered(3).get(0).get("messageAttachmentType").getAsString());
    }

    /**
     * Back finishes with RESULT_OK and returns the draft text and the selected items.
     * extra_is_all_selected is read with a default of true, so getting false proves it was set. In
     * deeplink mode, the add-recipient icon starts SelectRecipientActivity with the draft and the
     * BROADCAST_DEEPLINK marker and finishes this screen. That next screen then shows the draft.
     */
    @Test
    public void backReturnsTheDraftAndDeeplinkModeOpensRecipients() {
        CreateBroadcastActivity activity = open("asha", toMeeraAndKiran());
        input(activity).setText("Half-written");
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        Intent draft = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("Half-written", draft.getStringExtra("extra_message"));
        assertTrue(draft.hasExtra("extra_selected_items"));
        assertFalse(draft.getBooleanExtra("extra_is_all_selected", true));

        CreateBroadcastActivity deeplink = open("asha", toMeeraAndKiran().putExtra("PARAM_OPEN_DEEPLINK", true));
        input(deeplink).setText("From a link");
        click(deeplink.findViewById(R.id.iv_add_recipient));
        Intent recipients = shadowOf(deeplink).getNextStartedActivity();
        assertEquals(SelectRecipientActivity.class.getName(), recipients.getComponent().getClassName());
        assertEquals("From a link", recipients.getStringExtra("extra_message"));
        assertEquals("BROADCAST_DEEPLINK", recipients.getStringExtra("broadcast_deeplink"));
        assertTrue(deeplink.isFinishing());
        SelectRecipientActivity screen = start(SelectRecipientActivity.class, recipients);
        assertTrue(texts(screen.getWindow().getDecorView()).contains("From a link"));
    }
}
