/*
 * Runs one chat screen: it loads a conversation and its message pages through the injected
 * presenter, shows them in a reversed list with the newest row at the bottom, and sends text,
 * picked images, documents and voice notes. The screen opens either by conversation id or by a
 * participant parcel. The presenter answers through the ChatView callbacks, chiefly
 * onConversationLoaded and onMessagesLoaded, which set the header, option sheets, send permission
 * and banner. Outgoing messages are shown at once with a random identifier key and sent over the
 * application's chat repository. The echoed ADD socket event carrying the same key is then handed
 * to the adapter's updateSentMessage. onResume connects the repository, while onDestroy disposes
 * the socket subscriptions, clears the shared handler and unregisters the connectivity receiver.
 */
package co.valmera.app.ui.common.chat.chatwindow;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.valmera.app.ValmeraApplication;
import co.valmera.app.data.model.base.BaseResponseModel;
import co.valmera.app.data.model.chat.DbParticipant;
import co.valmera.app.data.model.chatV2.ChatUser;
import co.valmera.app.data.model.chatV2.Content;
import co.valmera.app.data.model.chatV2.Conversation;
import co.valmera.app.data.model.chatV2.MessageStatus;
import co.valmera.app.data.model.chatV2.MessageV2;
import co.valmera.app.data.model.chatV2.ReportAbusiveChat;
import co.valmera.app.data.model.chatV2.ReportChatModel;
import co.valmera.app.data.model.chatV2.events.BaseSocketEvent;
import co.valmera.app.data.model.chatV2.events.ConversationSocketEvent;
import co.valmera.app.data.model.chatV2.events.MessageSocketEvent;
import co.valmera.app.data.model.chatV2.events.OnlineOfflineSocketEvent;
import co.valmera.app.data.model.chatV2.events.TypingSocketEvent;
import co.valmera.app.data.model.notices.history.Attachment;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.ui.common.chat.SendChatMessageService;
import co.valmera.app.ui.common.chatV2.ChatWindowAdapterV2;
import co.valmera.app.ui.common.chatV2.createGroup.CreateGroupActivity;
import co.valmera.app.ui.common.loginV2.LoginLandingActivity;
import co.valmera.app.ui.common.userprofile.UserProfileActivity;
import co.valmera.imperial.R;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.github.siyamed.shapeimageview.CircularImageView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.xprep.library.doodling.DoodleActivity;

import co.valmera.app.analytics.events.AnalyticsTracker;
import co.valmera.app.ui.base.ActivityComponent;
import co.valmera.app.ui.common.chat.ChatRepository;
import co.valmera.app.ui.common.chat.MessageSendListener;
import co.valmera.app.ui.common.chat.window.ChatItemTouchListener;
import co.valmera.app.ui.common.chat.window.ChatPresenter;
import co.valmera.app.ui.common.chat.window.ChatView;
import co.valmera.app.ui.common.chat.window.socket.SocketEventHandler;
import co.valmera.app.ui.common.conversation.report.ReportChatDialog;
import co.valmera.app.ui.common.widgets.dialog.ConfirmDialog;
import co.valmera.app.utils.AppUtils;
import co.valmera.app.utils.AttachmentFactory;
import co.valmera.app.utils.AvatarUtils;
import co.valmera.app.utils.ChatConstants;
import co.valmera.app.utils.DeepLinkHelper;
import co.valmera.app.utils.EventBus;
import co.valmera.app.utils.RecordingFileHelper;

import droidninja.filepicker.FilePickerBuilder;
import droidninja.filepicker.models.sort.SortingTypes;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

import javax.inject.Inject;

/**
 * Acts both as the ChatView that the presenter reports to and as the listener that receives the
 * reasons picked in the report dialog. Its state lives in public fields shared by the presenter
 * callbacks, handler tasks and socket handlers below.
 */
public class ChatWindowActivity extends BaseActivity implements ChatView, ReportChatDialog.ReportChatListener {

    public static final String TAG = ChatWindowActivity.class.getSimpleName();
    /**
     * One banner serves both the connectivity messages and the replies-off notice from
     * updateBanner. That is why showConnectedBanner calls updateBanner after hiding itself: a
     * replies-off notice covered by the Connected text comes back three seconds later.
     */
    @BindView(R.id.textViewInternetBanner)
    public TextView textViewInternetBanner;
    @BindView(R.id.imageViewProfile)
    public CircularImageView imageViewProfile;
    @BindView(R.id.textViewChatsTitle)
    public TextView textViewChatsTitle;
    @BindView(R.id.textViewChatsSubTitle)
    public TextView textViewChatsSubTitle;
    @BindView(R.id.imageViewInfo)
    public ImageView imageViewInfo;
    @BindView(R.id.recyclerViewMessagesChat)
    public RecyclerView recyclerViewMessagesChat;
    @BindView(R.id.swipeRefreshLayoutChatWindow)
    public SwipeRefreshLayout swipeRefreshLayoutChatWindow;
    @BindView(R.id.editTextChatWindow)
    public EditText editTextChatWindow;
    @BindView(R.id.llMessageSend)
    public LinearLayout llMessageSend;
    @BindView(R.id.layoutSendChatMessage)
    public LinearLayout layoutSendChatMessage;
    @BindView(R.id.ivSendMessage)
    public ImageView ivSendMessage;
    @BindView(R.id.progressBar)
    public ProgressBar progressBar;
    @BindView(R.id.ll_message_editor)
    public LinearLayout ll_message_editor;
    @BindView(R.id.layoutBackImage)
    public LinearLayout layoutBackImage;
    /**
     * Empty-state view. The paths here that add, load or clear messages show it when the adapter
     * reports zero items and hide it otherwise, so a new path that changes the list should do the
     * same.
     */
    @BindView(R.id.rl_no_messages)
    public RelativeLayout rlNoMessages;

    @BindView(R.id.layout_replies_toggler)
    public LinearLayout layoutRepliesToggler;
    /**
     * Card for the conversation's attached content, filled by bindContent. When that content is a
     * video, the scroll listener slides its header container out and back, and the animation
     * listeners remove and restore the card's click handler.
     */
    @BindView(R.id.llContent)
    public LinearLayout llContent;
    @BindView(R.id.ll_header_container)
    public LinearLayout llHeaderContainer;
    @BindView(R.id.tv_disappearing_group_expires_at_text)
    public TextView tvDisappearingGroupExpiresAtText;
    /**
     * Online dot, first set from the PARAM_IS_ONLINE extra in onCreate and later by online/offline
     * socket events. It uses INVISIBLE rather than GONE when offline, so it keeps its space in the
     * header.
     */
    @BindView(R.id.iv_online_status)
    public ImageView ivOnlineStatus;


    /**
     * Filled by getActivityComponent().inject in injectDependencies, so it is null until onCreate
     * reaches that call; onAttach then makes this activity the presenter's view.
     */
    @Inject
    public ChatPresenter<ChatView> chatPresenter;
    /**
     * Kept in step with selectedMessageIds: toggleMessageSelection adds or removes an entry in
     * both. The id list drives the adapter highlight, the sheet count and deletion, while the
     * message list drives copied text and attachment checks.
     */
    public List<MessageV2> selectedMessages = new ArrayList<>();
    public List<Integer> selectedMessageIds = new ArrayList<>();
    public ChatWindowAdapterV2 chatAdapter;
    public BottomSheetDialog chatOptionsDialog;
    public BottomSheetDialog selectionDialog;
    /**
     * True once a long press starts a selection. onItemClick toggles rows only while it is set,
     * and the info icon opens the selection sheet instead of the options sheet.
     */
    public boolean isSelectionMode = false;
    public BottomSheetDialog attachmentDialog;

    /**
     * Read by onRecordTouch on release to decide whether there is a recording to stop;
     * stopRecording sets it back to false first.
     */
    public boolean isRecording = false;
    /**
     * Taken from the recording dialog each time startVoiceRecording builds that dialog;
     * startRecording plays it and stopRecording cancels it.
     */
    public LottieAnimationView recordingAnimation;
    /**
     * Created fresh for each press that gets an output file. It is released and set to null on
     * stop or after a failed start, so no recorder survives between presses.
     */
    public MediaRecorder mediaRecorder;
    /**
     * Recomputed in onConversationLoaded from the conversation permissions. While false, the send,
     * attach and voice actions do nothing and updateBanner hides the input row; it starts true so
     * input works before a conversation loads.
     */
    public boolean canSendMessage = true;

    /**
     * Records whether the onScrolled logic last hid the header, so a run of scroll callbacks in
     * one direction starts only one animation.
     */
    public boolean isHeaderHidden = false;
    /**
     * Set from the last onScrolled call as dy == 0; onScrollStateChanged animates the header only
     * while it is true and video content is bound.
     */
    public boolean isNotScrolling = true;
    /**
     * Unread count from the loaded conversation, -1 before that. It is passed to the adapter with
     * the first page and used as the initial scroll position.
     */
    public int unreadCount = -1;
    /**
     * Id of the last message in the most recently loaded page; the scroll listener passes it to
     * fetchMessages as the cursor for the next older page.
     */
    public int lastMessageId = -1;
    public ConnectivityReceiver connectivityReceiver;
    /**
     * Main-thread handler shared by delayed banner, progress, typing and socket-callback work;
     * onDestroy removes everything still queued on it.
     */
    public Handler handler;
    /**
     * -1 means no conversation is known yet. It is set from the intent, from a loaded conversation
     * with a positive id, or from a pending attachment message.
     */
    public int conversationId = -1;
    public int uiType = -1; // 2 = individual group, 3 = batch group, 4 = one-to-one, 5 = online course, 8 = study group
    /**
     * Text from PARAM_DEFAULT_TEXT that is placed in the input once; isDefaultTextSet makes sure
     * updateBanner and onDefaultTextRequested fill it only the first time.
     */
    public String defaultText;
    public boolean isDefaultTextSet = false;
    /**
     * Slide animations for the header container, loaded in onCreate; their listeners toggle the
     * content card's visibility and click handler.
     */
    public Animation showHeaderAnimation;
    public Animation hideHeaderAnimation;
    /**
     * Set after messages are deleted, the chat is cleared, or group info asks for an update.
     * onBackPressed then returns RESULT_OK with the conversation id and update flag, and
     * onConversationLoaded rebuilds the header participant.
     */
    public boolean shouldRefreshConversation = false;
    /**
     * Fetched from the application and connected in onResume; the send, typing and receipt calls
     * all go through it.
     */
    public ChatRepository chatRepository;
    /**
     * Each string emitted here is sent as a typing signal for the current conversation by the
     * subscription made in setupViews.
     */
    public PublishSubject<String> messageSubject;
    /**
     * Holds the typing and socket-event subscriptions made in setupViews; it is disposed in
     * onDestroy so events stop reaching a destroyed screen.
     */
    public CompositeDisposable disposables;
    /**
     * Source and source id read from the intent when opening by participant. They are passed to
     * createConversationAndSend when the first message creates the conversation.
     */
    public int conversationSource = -1;
    public int conversationSourceId = -1;
    /**
     * Wall-clock time of a successful recorder start; stopRecording compares it with the stop time
     * to reject presses of one second or less.
     */
    public long recordingStartMillis = 0L;
    /**
     * Holds the local path of the current recording. stopRecording sets it to null for a too-short
     * press, which skips the size check and upload.
     */
    public Attachment recordingAttachment;
    /**
     * Kept so showHeaderAnimation can reattach the content click handler that hideHeaderAnimation
     * removed.
     */
    public View.OnClickListener contentClickListener;
    public boolean isVideoContent = false;
    /**
     * First visible adapter position from the last scroll; 0 means the bottom row is on screen.
     * handleMessageEvent auto-scrolls only in that case, so a user reading older messages is not
     * pulled down.
     */
    public int firstVisiblePosition = 0;
    /**
     * Clears the typing subtitle. handleTypingEvent removes and reposts it so the text disappears
     * three seconds after the last typing event; the null check covers the view not being bound.
     */
    public Runnable hideSubtitleRunnable = new Runnable() {
        @Override
        public void run() {
            if (textViewChatsSubTitle != null) {
                textViewChatsSubTitle.setText("");
            }
        }
    };
    /**
     * Set by onPendingAttachment. The next non-empty page in onMessagesLoaded saves this local
     * path against its first message and clears both fields.
     */
    public boolean isPendingAttachment = false;
    public String pendingAttachmentPath = null;
    /**
     * User type of the other participant, set by onConversationUsersLoaded; the profile tap is
     * ignored when it equals the tutor role.
     */
    public int userType = -1;

    /**
     * Used by the presenter and by onConversationLoaded for a null or unknown conversation. It
     * goes through onBackClicked to onBackPressed, so the task-root and refresh-result rules
     * apply.
     */
    @Override
    public void onBackNavigation() {
        onBackClicked();
    }

    /**
     * Fills the content card. The expiry line shows only for non-empty header text, and the card
     * only when a type is given. Empty name, tutor, time and image fields leave those views as
     * they were, so a rebind from an edit event keeps old values for fields that came back empty.
     */
    public final void bindContent(Content content) {
        if (!TextUtils.isEmpty(content.getHeaderText())) {
            tvDisappearingGroupExpiresAtText.setVisibility(View.VISIBLE);
            tvDisappearingGroupExpiresAtText.setText(content.getHeaderText());
        } else {
            tvDisappearingGroupExpiresAtText.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(content.getType())) {
            llContent.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(content.getNameText())) {
                TextView tvNameText = llContent.findViewById(R.id.tvNameText);
                tvNameText.setText(content.getNameText());
            }
            if (!TextUtils.isEmpty(content.getTutorText())) {
                TextView tvTutorText = llContent.findViewById(R.id.tvTutorText);
                tvTutorText.setText(content.getTutorText());
            }
            if (!TextUtils.isEmpty(content.getTimeText())) {
                TextView tvTime = llContent.findViewById(R.id.tvTime);
                tvTime.setText(content.getTimeText());
            }
            if (!TextUtils.isEmpty(content.getImageUrl())) {
                ImageView imageView = llContent.findViewById(R.id.iv_thumbnail);
                Glide.with(llContent.getContext())
                        .load(content.getImageUrl())
                        .into(imageView);
            }

            // Only a video type sets isVideoContent, which turns on the header hide/show in the
            // scroll listener, and reveals the video overlay and play icon.
            if (content.getType() != null && content.getType().equalsIgnoreCase("video")) {
                isVideoContent = true;
                llContent.findViewById(R.id.iv_thumbnail_video).setVisibility(View.VISIBLE);
                llContent.findViewById(R.id.iv_play).setVisibility(View.VISIBLE);
            }

            // Unlike the text fields above, the duration view is hidden when the value is empty.
            TextView tvDuration = llContent.findViewById(R.id.tv_video_duration);
            if (!TextUtils.isEmpty(content.getDuration())) {
                tvDuration.setVisibility(View.VISIBLE);
                tvDuration.setText(content.getDuration());
            } else {
                tvDuration.setVisibility(View.GONE);
            }

            // The handler is stored in contentClickListener as well as set, so the show animation
            // can put it back after a hide.
            contentClickListener = v -> onContentClick(content, v);
            llContent.setOnClickListener(contentClickListener);
        }
    }

    /**
     * Presenter callback for a left group. Analytics is tracked only for study groups and inside a
     * try, so a tracking failure cannot stop the toast and the RESULT_OK exit.
     */
    @Override
    public void onGroupLeft() {

        try {
            if (chatPresenter.getConversation().getConversationSource() == ChatConstants.ConversationSource.STUDY_GROUP.getValue()) {
                AnalyticsTracker.INSTANCE.trackChatEvent(this, AnalyticsTracker.INSTANCE.groupLeftEvent(), chatPresenter.getConversation().getConversationSource(), chatPresenter.getConversation().getConversationId());
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }

        showToast("Group left successfully!");
        onNavigateBackWithResult();
    }

    /**
     * Shows an attachment message right away and hands it to SendChatMessageService. The
     * conversation id is filled in only when the presenter holds a real one. A new identifier key
     * is set before adding, so the later socket echo can be matched to this row.
     */
    @Override
    public void onAttachmentReady(MessageV2 pendingMessage) {
        if (chatPresenter.getConversation() != null) {
            if (chatPresenter.getConversation().getConversationId() != -1) {
                pendingMessage.setConversationId(chatPresenter.getConversation().getConversationId());
            }
        }
        pendingMessage.setMessageIdentifierKey(generateMessageIdentifierKey());
        chatAdapter.addMessage(pendingMessage, "SOURCE_ATTACHMENT");
        chatAdapter.setScrollToBottom(true);

        // The same empty-state rule used on the other paths that change the list; after an add the
        // count is at least one, so the view is hidden.
        if (chatAdapter.getItemCount() == 0) {
            rlNoMessages.setVisibility(View.VISIBLE);
        } else {
            rlNoMessages.setVisibility(View.GONE);
        }
        scrollToLatest();
        // The ResultReceiver is built on a Handler of the calling thread, so onReceiveResult runs
        // on that looper. Code 1 carries a message to send and code 2 means the upload failed;
        // exceptions are only printed.
        ResultReceiver resultReceiver = new ResultReceiver(new Handler()) {

            @Override
            public void onReceiveResult(int resultCode, Bundle resultData) {
                try {
                    if (resultCode == 1) {

                        MessageV2 newMessage = ((MessageV2) resultData.get("message"));

                        if (newMessage != null) {
                            // A conversation that does not exist yet (null, or id -1) is created
                            // by the presenter together with this message, using the source and
                            // source id from the intent. An existing conversation sends straight
                            // through the repository.
                            if (chatPresenter.getConversation() == null || (chatPresenter.getConversation() != null && chatPresenter.getConversation().getConversationId() == -1)) {
                                chatPresenter.createConversationAndSend(newMessage.getMessageText(), newMessage.getMessageAttachmentUrl(), newMessage, conversationSource, conversationSourceId);
                            } else {
                                chatRepository.sendMessage(newMessage, new MessageSendListener() {
                                    @Override
                                    public void onMessageEvent(MessageSocketEvent event) {
                                        // The event is posted to handler so handleMessageEvent
                                        // runs on the main looper, whatever thread the repository
                                        // calls back on.
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                handleMessageEvent(event);
                                            }
                                        });
                                    }
                                });
                            }
                        }

                    } else if (resultCode == 2) {
                        showToast("Attachment upload failed.");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };


        // The receiver and message travel in one nested bundle under param_bundle. The keys
        // param_result_receiver and param_message must match those SendChatMessageService reads.
        Intent sendMsgIntent = new Intent(this, SendChatMessageService.class);
        Bundle sendMsgBundle = new Bundle();
        sendMsgBundle.putParcelable("param_result_receiver", resultReceiver);
        sendMsgBundle.putParcelable("param_message", pendingMessage);
        sendMsgIntent.putExtra("param_bundle", sendMsgBundle);
        startService(sendMsgIntent);


    }

    /**
     * Builds the attachment sheet once from the shared options layout. Only the first two options
     * (documents and image) and cancel are shown, and onAttachClicked opens the sheet only while
     * sending is allowed.
     */
    public final void setupAttachmentSheet() {
        attachmentDialog = new BottomSheetDialog(this);
        View view = getLayoutInflater().inflate(R.layout.layout_bottomsheet_chats_new, null);
        TextView text1 = view.findViewById(R.id.tv_option_1);
        TextView text2 = view.findViewById(R.id.tv_option_2);
        TextView textCancel = view.findViewById(R.id.tv_cancel);

        text1.setVisibility(View.VISIBLE);
        text2.setVisibility(View.VISIBLE);

        text1.setText(R.string.label_docs);
        text2.setText(R.string.label_image);

        text1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_doc_gray, 0, 0, 0);
        text2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_image_gray, 0, 0, 0);

        text1.setOnClickListener(this::onDocsClick);
        text2.setOnClickListener(this::onImageClick);
        textCancel.setOnClickListener(this::onCancelAttachClick);

        attachmentDialog.setContentView(view);
    }

    /**
     * Stops, releases and nulls the recorder before any checks, so the microphone is freed even
     * when the recording is then dropped. The vibration marks the end of the press.
     */
    public final void stopRecording() {
        isRecording = false;
        recordingAnimation.cancelAnimation();
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(100L);
        }
        try {
            // MediaRecorder.stop throws when nothing valid was recorded. The catch lets the release
            // and the length check below still run.
            mediaRecorder.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
        mediaRecorder.release();
        mediaRecorder = null;

        // Presses of one second or less are dropped. For example, a start at 10000 ms and a stop
        // at 10800 ms gives 800, which is at most 1000, so the attachment is cleared and nothing
        // is uploaded.
        if (System.currentTimeMillis() - recordingStartMillis <= 1000L) {
            showToast("Recording too short");
            recordingAttachment = null;
        }

        // A kept recording must also pass the file size check; otherwise it is dropped with the
        // size toast and no upload.
        if (recordingAttachment != null) {
            File file = new File(recordingAttachment.getLocalPath());
            if (!AttachmentFactory.isFileSizeValid(file)) {
                showToast("File should be 1KB - 40MB");
                return;
            }

            try {
                AnalyticsTracker.INSTANCE.trackChatEvent(this, AnalyticsTracker.INSTANCE.voiceNoteSentEvent(), conversationSource, conversationId);
                Toast.makeText(this, "Recording completed", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                AppUtils.logException(e);
            }
            // The voice note goes to the presenter with an empty text argument. Picked images and
            // documents instead carry the trimmed input text.
            chatPresenter.uploadAttachment(file, 1221, "");
        }
    }

    /**
     * Hold-to-record control: a press starts recording, and a release stops it and dismisses the
     * dialog. Returning true for both actions keeps the gesture with this view so the release
     * arrives here; other actions return false.
     */
    private boolean onRecordTouch(Dialog dialog, View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startRecording();
                return true;
            case MotionEvent.ACTION_UP:
                if (isRecording) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }

                    stopRecording();
                }
                return true;
        }
        return false;
    }

    /**
     * Sets up a mono AAC recorder that writes an MPEG-4 file from the microphone. It returns
     * without recording when RecordingFileHelper cannot create an output file.
     */
    public final void startRecording() {
        File recordingFile = RecordingFileHelper.INSTANCE.createRecordingFile(this);
        if (recordingFile == null) {
            return;
        }
        mediaRecorder = new MediaRecorder();
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setOutputFile(recordingFile.getPath());
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mediaRecorder.setAudioChannels(1);
        // Limits: 300000 ms is five minutes of recording, at 16000 bits per second and a 48000 Hz
        // sample rate.
        mediaRecorder.setMaxDuration(300000);
        mediaRecorder.setAudioEncodingBitRate(16000);
        mediaRecorder.setAudioSamplingRate(48000);

        try {
            mediaRecorder.prepare();
            mediaRecorder.start();
            // The recording state is set only after start succeeds. A failed prepare or start
            // leaves isRecording false, so letting go of the button does nothing.
            recordingStartMillis = System.currentTimeMillis();
            isRecording = true;
            recordingAttachment = new Attachment();
            recordingAttachment.setLocalPath(recordingFile.getPath());
            recordingAnimation.playAnimation();
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            if (vibrator != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    vibrator.vibrate(VibrationEffect.createOneShot(100L, VibrationEffect.DEFAULT_AMPLITUDE));
                } else {
                    vibrator.vibrate(100L);
                }
            }

            showToast("Recording started");
        } catch (Exception e) {
            showToast("Recording failed");
            Log.e("AUDIO", "prepare() failed " + e.getMessage());
            // On failure the half-set-up recorder is released and nulled here, since stopRecording
            // will not run for this press.
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }

    /**
     * Opens the library's picker for one document, sorted by name. Camera and storage permissions
     * are both required first; otherwise they are requested with code 1. onPermissionsRequested
     * here only shows a toast on denial, so the user taps again after a grant. The choice returns
     * in onActivityResult under SELECTED_DOCS.
     */
    public final void openDocumentPicker() {
        if (hasPermission(Manifest.permission.CAMERA) && hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            FilePickerBuilder.Companion.getInstance()
                    .setMaxCount(1)
                    .setActivityTheme(R.style.FilePickerTheme)
                    .enableDocSupport(true)
                    .sortDocumentsBy(SortingTypes.NAME)
                    .pickFile(this);
        } else {
            requestPermissions(1, chatPresenter.getPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA));
        }
    }

    /**
     * Same permission gate as openDocumentPicker, but for a single photo, which onActivityResult
     * routes through the image editor before upload.
     */
    public final void openImagePicker() {
        if (hasPermission(Manifest.permission.CAMERA) && hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            FilePickerBuilder.Companion.getInstance()
                    .setMaxCount(1)
                    .setActivityTheme(R.style.FilePickerTheme)
                    .enableDocSupport(true)
                    .sortDocumentsBy(SortingTypes.NONE)
                    .pickPhoto(this);
        } else {
            requestPermissions(1, chatPresenter.getPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA));
        }
    }

    /**
     * Sends the picked image to DoodleActivity. Its result under 12342 carries edited_image_path,
     * which onActivityResult size-checks and uploads.
     */
    @Override
    public void openImageEditor(String filePath) {
        Intent intent = new Intent(this, DoodleActivity.class);
        intent.putExtra("image_path", filePath);
        startActivityForResult(intent, 12342);
    }

    /**
     * Presenter callback when the chat cannot be set up: the screen shows a toast and closes
     * without a result.
     */
    @Override
    public void onChatSetupFailed() {
        showToast("Error setting up chat !!\nTry again...");
        finish();
    }

    /**
     * The spinner stops half a second later and the swipe layout is disabled again, so between
     * loads a pull gesture does nothing.
     */
    @Override
    public void hideProgress() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayoutChatWindow.setRefreshing(false);
                swipeRefreshLayoutChatWindow.setEnabled(false);
            }
        }, 500L);
    }

    /**
     * Enables the layout before setRefreshing, pairing with hideProgress, which disables it.
     */
    @Override
    public void showProgress() {
        swipeRefreshLayoutChatWindow.setEnabled(true);
        swipeRefreshLayoutChatWindow.setRefreshing(true);
    }

    @Override
    public void showResponseMessage(BaseResponseModel response) {
        showToast(response.getMessage());
    }

    /**
     * Applies a conversation to the screen. It is called by the presenter and again from
     * permissions or edit socket events, so each step must tolerate repeats. The order is: store
     * the conversation, rebuild the header, fetch members, build the sheets for its type, compute
     * send permission and the banner, then bind content.
     */
    @Override
    public void onConversationLoaded(Conversation conversation) {
        if (conversation != null) {
            // A conversation without a positive id does not overwrite conversationId, so a value
            // from the intent or a pending attachment is kept.
            if (conversation.getConversationId() > 0) {
                conversationId = conversation.getConversationId();
            }
            chatPresenter.setConversation(conversation);

            chatAdapter.setConversationType(conversation.getConversationType());
            // The header participant is built from the conversation name and image when none came
            // with the intent, or when a refresh was requested, so the header follows the
            // refreshed conversation.
            if (chatPresenter.getParticipant() == null || shouldRefreshConversation) {
                DbParticipant dbParticipant = new DbParticipant();
                dbParticipant.setImageUrl(chatPresenter.getConversation().getConversationImage());
                dbParticipant.setName(chatPresenter.getConversation().getConversationName());
                chatPresenter.setParticipant(dbParticipant);
            }
            bindParticipantHeader();
            chatPresenter.fetchConversationUsers(conversationId);
            this.unreadCount = conversation.getUnreadMessageCount();
            setupSelectionSheet();
            // Maps type and source to uiType. One-to-one gives 4. A group gives 2 for an
            // individual source, 5 for an online course, 8 for a study group and 3 for any other
            // source. setupGroupOptions and updateBanner branch on this value.
            if (conversation.getConversationType() == ChatConstants.ConversationType.ONE_2_ONE.getValue()) {
                uiType = 4;
                setupOneToOneOptions();
            } else if (conversation.getConversationType() == ChatConstants.ConversationType.GROUP.getValue()) {
                if (conversation.getConversationSource() == ChatConstants.ConversationSource.INDIVIDUAL.getValue()) {
                    uiType = 2;
                } else if (conversation.getConversationSource() == ChatConstants.ConversationSource.ONLINE_COURSE.getValue()) {
                    uiType = 5;
                } else if (conversation.getConversationSource() == ChatConstants.ConversationSource.STUDY_GROUP.getValue()) {
                    uiType = 8;
                } else {
                    uiType = 3;
                }

                setupGroupOptions();

            } else {
                // Conversation types other than one-to-one and group leave the screen.
                onBackNavigation();
            }
            if (chatPresenter.getConversation().getPermissions() != null) {
                // Sending is allowed for admins, or for members who may reply while replies are
                // not turned off. For example, a non-admin with canReply YES but turnOffReply YES
                // gets false, and updateBanner then hides the input row. Without permissions the
                // previous value and banner are kept.
                canSendMessage = (chatPresenter.getConversation().getPermissions().isAdmin() == ChatConstants.YesNoFlag.YES.getValue())
                        || (chatPresenter.getConversation().getPermissions().getCanReply() == ChatConstants.YesNoFlag.YES.getValue() && chatPresenter.getConversation().getTurnOffReplyStatus() == ChatConstants.YesNoFlag.NO.getValue());
                updateBanner();
            }
            // Without content the card is hidden; bindContent shows it only when the content has a
            // type.
            if (conversation.getContent() != null) {
                bindContent(conversation.getContent());
            } else {
                llContent.setVisibility(View.GONE);
            }
        } else {
            onBackNavigation();
        }
    }

    /**
     * Receives a page from the presenter. With clearList true it replaces the list with the newest
     * page; with false it appends an older page, which appears at the top of the reversed list.
     */
    @Override
    public void onMessagesLoaded(boolean clearList, ArrayList<MessageV2> messages) {

        // Links a local file to the message created by a pending attachment send. The first
        // message of the first non-empty page after onPendingAttachment gets
        // pendingAttachmentPath, and both fields are cleared so this happens once.
        if (isPendingAttachment && messages.size() > 0 && !TextUtils.isEmpty(pendingAttachmentPath)) {
            isPendingAttachment = false;
            chatPresenter.saveAttachmentLocalPath(messages.get(0).getMessageId(), pendingAttachmentPath);
            pendingAttachmentPath = null;
        }

        // The last message of each page becomes the paging cursor for the next older page; an
        // empty page keeps the old cursor.
        if (messages.size() > 0) {
            this.lastMessageId = messages.get(messages.size() - 1).getMessageId();
        }
        if (clearList) {

            chatAdapter.setMessages(messages, unreadCount);
            // Position 0 sits at the bottom of the reversed list. After 250 ms, scrolling to
            // position unreadCount moves up by that many rows, so with 5 unread messages position
            // 5 comes into view. Zero and the initial -1 cause no scroll.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (recyclerViewMessagesChat != null && recyclerViewMessagesChat.getLayoutManager() != null) {
                        if (unreadCount > 0) {
                            recyclerViewMessagesChat.getLayoutManager().scrollToPosition(unreadCount);
                        }
                    }
                }
            }, 250L);
        } else {
            chatAdapter.addOlderMessages(messages);
        }


        if (chatAdapter.getItemCount() == 0) {
            rlNoMessages.setVisibility(View.VISIBLE);
        } else {
            rlNoMessages.setVisibility(View.GONE);
        }
    }

    /**
     * Closes with RESULT_OK and an empty intent; used after leaving or deleting a group.
     */
    public void onNavigateBackWithResult() {
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Flips the selection of the row at position, keeping both selection lists in step, and ends
     * selection mode when the last entry is removed. The adapter gets the id list after each
     * change to redraw highlights.
     */
    public final void toggleMessageSelection(int position) {
        MessageV2 selectedMessage = chatAdapter.getMessage(position);
        Log.d(TAG, String.valueOf(selectedMessage.getMessageId()));
        if (selectedMessageIds.contains(selectedMessage.getMessageId())) {
            // Integer.valueOf makes List.remove match by value rather than by index. With ids [12,
            // 5], removing message 5 must take out the 5, whereas remove(5) with an int would ask
            // for index 5 and throw.
            selectedMessageIds.remove(Integer.valueOf(selectedMessage.getMessageId()));
            selectedMessages.remove(selectedMessage);
            if (selectedMessageIds.isEmpty()) {
                isSelectionMode = false;
            }
        } else {
            selectedMessageIds.add(selectedMessage.getMessageId());
            selectedMessages.add(selectedMessage);
        }
        chatAdapter.setSelectedMessageIds(selectedMessageIds);
    }

    /**
     * Formats the current instant in GMT using the pattern in the date_format_Z_gmt string
     * resource; buildOutgoingMessage stamps outgoing messages with it.
     */
    @Override
    public String getCurrentGmtTime() {
        @SuppressLint("SimpleDateFormat") DateFormat df = new SimpleDateFormat(getString(R.string.date_format_Z_gmt), Locale.getDefault());
        df.setTimeZone(TimeZone.getTimeZone("gmt"));
        return df.format(Calendar.getInstance().getTime());
    }

    /**
     * Creates the local copy of a message being sent. It has status NOT_SENT, the WITH_ATTACHMENT
     * type only when an attachment URL is given, the GMT time, the current user's id, name and
     * image, and a fresh identifier key. handleMessageEvent later matches the server's ADD echo to
     * this copy by that key.
     */
    public final MessageV2 buildOutgoingMessage(int conversationId, String text, String attachmentUrl, String attachmentType) {
        MessageV2 outgoingMessage = new MessageV2();
        outgoingMessage.setConversationId(conversationId);
        outgoingMessage.setMessageStatus(MessageStatus.NOT_SENT.getStatus());

        outgoingMessage.setMessageText(text);

        if (TextUtils.isEmpty(attachmentUrl)) {
            outgoingMessage.setMessageType(ChatConstants.MessageType.WITHOUT_ATTACHMENT.getValue());
        } else {
            outgoingMessage.setMessageType(ChatConstants.MessageType.WITH_ATTACHMENT.getValue());
            outgoingMessage.setMessageAttachmentUrl(attachmentUrl);
            outgoingMessage.setMessageAttachmentType(attachmentType);
        }
        outgoingMessage.setMessageTime(getCurrentGmtTime());
        outgoingMessage.setUserId(chatPresenter.getCurrentUser().getId());
        outgoingMessage.setUserName(chatPresenter.getCurrentUser().getName());
        outgoingMessage.setUserImageUrl(chatPresenter.getCurrentUser().getImageUrl());
        outgoingMessage.setMessageIdentifierKey(generateMessageIdentifierKey());
        return outgoingMessage;
    }

    /**
     * Registers with the app EventBus and logs the event on each call. It then opens the
     * hold-to-record dialog when microphone and storage permissions are both held; otherwise it
     * asks for them under code 101 and shows nothing.
     */
    public final void startVoiceRecording() {
        EventBus.getInstance().register(this);
        ChatConstants.logEvent("Voice Note Announcement");
        if (hasPermission(Manifest.permission.RECORD_AUDIO) && hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Dialog dialog = new Dialog(this);
            dialog.setContentView(R.layout.layout_dialog_audio_record);
            recordingAnimation = dialog.findViewById(R.id.lavVoice);
            // The touch listener captures this dialog so a release can dismiss it before
            // stopRecording runs.
            dialog.findViewById(R.id.btnStartStopRecording).setOnTouchListener((v, event) -> onRecordTouch(dialog, v, event));
            dialog.show();
        } else {
            requestPermissions(101, chatPresenter.getPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE));
        }
    }

    /**
     * Builds a client key from a random non-negative int below Integer.MAX_VALUE plus a trailing
     * 1: nextInt returning 4821 gives android:48211. It is set on each locally shown outgoing
     * message and copied back from the socket event on ADD.
     */
    @Override
    public String generateMessageIdentifierKey() {
        return "android:" + new Random().nextInt(Integer.MAX_VALUE) + "1";
    }

    /**
     * Opens the content deeplink using the current user's type; content without a deeplink does
     * nothing when tapped.
     */
    private void onContentClick(Content content, View v) {
        if (content.getDeeplink() != null) {
            DeepLinkHelper.DeepLinkHandler.openDeeplink(ChatWindowActivity.this, content.getDeeplink(), chatPresenter.getCurrentUser().getType());
        }
    }

    /**
     * Handles conversation socket events by type, ignoring case. The permissions and edit types
     * reload the screen through onConversationLoaded, while delete shows a dialog whose confirm
     * closes the screen. Each task is posted to handler, and the id check inside it compares
     * against conversationId at run time, so events for other conversations are ignored.
     */
    public final void handleConversationEvent(ConversationSocketEvent conversationSocketEvent) {

        if (!TextUtils.isEmpty(conversationSocketEvent.getType()) && conversationSocketEvent.getType().equalsIgnoreCase("permissions") && conversationSocketEvent.getConversation() != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (conversationSocketEvent.getConversation() != null && conversationId == conversationSocketEvent.getConversation().getConversationId()) {
                        onConversationLoaded(conversationSocketEvent.getConversation());
                    }
                }
            });
        }

        if (!TextUtils.isEmpty(conversationSocketEvent.getType()) && conversationSocketEvent.getType().equalsIgnoreCase("edit") && conversationSocketEvent.getConversation() != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (conversationSocketEvent.getConversation() != null && conversationId == conversationSocketEvent.getConversation().getConversationId()) {
                        onConversationLoaded(conversationSocketEvent.getConversation());
                    }
                }
            });
        }

        // The delete type needs no conversation body; it is matched by the event's own
        // conversation id.
        if (!TextUtils.isEmpty(conversationSocketEvent.getType()) && conversationSocketEvent.getType().equalsIgnoreCase("delete")) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (conversationId == conversationSocketEvent.getConversationId()) {
                        new ConfirmDialog(ChatWindowActivity.this, 3, R.drawable.ic_delete_dialog, "Conversation Deleted", "This conversation has been deleted", "OKAY", new ConfirmDialog.ConfirmDialogListener() {
                            @Override
                            public void onCancel(int flag) {

                            }

                            @Override
                            public void onConfirm(int flag) {
                                finish();
                            }
                        }, false, "", false).show();
                    }
                }
            });
        }
    }

    /**
     * Central handler for message socket events and for send callbacks. An ADD for this
     * conversation either updates the user's own message, matched by identifier key, or appends
     * someone else's and reports it as received and then seen. Each event that gets past that step
     * goes to SocketEventHandler, and SEEN events mark one id or a list of ids as seen. Errors are
     * logged, and the closing scroll still runs.
     */
    public final void handleMessageEvent(MessageSocketEvent messageSocketEvent) {

        try {
            if (messageSocketEvent.getType() != null && messageSocketEvent.getType().equalsIgnoreCase(ChatConstants.MessageEventType.ADD.getValue())) {
                if (messageSocketEvent.getMessage() != null) {
                    if (messageSocketEvent.getMessage().getConversationId() == conversationId) {
                        if (messageSocketEvent.getMessage().getUserId() == chatPresenter.getCurrentUser().getId()) {
                            // The event's identifier key is copied onto the server message, so
                            // updateSentMessage can find the local NOT_SENT copy carrying the same
                            // key.
                            messageSocketEvent.getMessage().setMessageIdentifierKey(messageSocketEvent.getMessageIdentifierKey());
                            chatAdapter.updateSentMessage(messageSocketEvent.getMessage());

                        } else {
                            chatAdapter.addMessage(messageSocketEvent.getMessage(), "SOURCE_MESSAGE_RECIEVED");
                            // Received messages set scroll-to-bottom false, while the user's own
                            // sends set it true.
                            chatAdapter.setScrollToBottom(false);
                            if (chatAdapter.getItemCount() == 0) {
                                rlNoMessages.setVisibility(View.VISIBLE);
                            } else {
                                rlNoMessages.setVisibility(View.GONE);
                            }
                            // Receipts go out only for messages from others: receive at once, and
                            // seen after 250 ms, so seen follows receive.
                            chatRepository.sendMessageStatus(messageSocketEvent.getMessage().getConversationId(), messageSocketEvent.getMessage().getMessageId(), "receive");
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    chatRepository.sendMessageStatus(messageSocketEvent.getMessage().getConversationId(), messageSocketEvent.getMessage().getMessageId(), "seen");
                                }
                            }, 250L);
                        }
                    }
                }

            }


            SocketEventHandler.handle(messageSocketEvent, chatAdapter);


            // A SEEN event can name one message through getMessageId with a conversation id, or
            // list several ids. Only the single-id form checks that the conversation matches this
            // screen, and the list form needs a message object on the event.
            if (messageSocketEvent.getType() != null && messageSocketEvent.getType().equalsIgnoreCase(ChatConstants.MessageEventType.SEEN.getValue())) {
                if (messageSocketEvent.getConversationId() != null) {
                    if (messageSocketEvent.getConversationId() != -1) {
                        if (conversationId == messageSocketEvent.getConversationId()) {
                            if (messageSocketEvent.getMessageId() != null) {
                                chatAdapter.markSeen(messageSocketEvent.getMessageId());
                            }

                        }
                    }

                }

                if (messageSocketEvent.getMessage() != null) {
                    if (messageSocketEvent.getMessageIdList() != null && messageSocketEvent.getMessageIdList().size() > 0) {
                        chatAdapter.markMessagesSeen(messageSocketEvent.getMessageIdList());
                    }
                }
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }

        // Auto-scrolls only when the bottom row was showing at the last scroll.
        // firstVisiblePosition starts at 0, so before any scroll each event brings the list down.
        if (firstVisiblePosition == 0) {
            scrollToLatest();
        }

    }

    /**
     * The scroll is posted so it runs after the current main-thread work, including the adapter
     * change just made; position 0 is the bottom of the reversed list.
     */
    public void scrollToLatest() {
        if (recyclerViewMessagesChat == null) return;

        recyclerViewMessagesChat.post(new Runnable() {
            @Override
            public void run() {
                RecyclerView.LayoutManager layoutManager = recyclerViewMessagesChat.getLayoutManager();
                if (layoutManager != null) {
                    layoutManager.scrollToPosition(0);
                }
            }
        });
    }


    /**
     * Shows the online dot when the event's flag equals YES for this conversation and hides it
     * otherwise; events with id -1 or another conversation's id are ignored.
     */
    public final void handleOnlineOfflineEvent(OnlineOfflineSocketEvent onlineOfflineSocketEvent) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (onlineOfflineSocketEvent.getConversationId() != -1 && onlineOfflineSocketEvent.getConversationId() == conversationId) {
                    if (ivOnlineStatus != null) {
                        if (onlineOfflineSocketEvent.isOnline() == ChatConstants.YesNoFlag.YES.getValue()) {
                            ivOnlineStatus.setVisibility(View.VISIBLE);
                        } else {
                            ivOnlineStatus.setVisibility(View.INVISIBLE);
                        }
                    }

                }
            }
        });
    }


    /**
     * Writes is typing... in the subtitle for one-to-one chats, or the sender's name with is
     * typing... for groups; events without a user name change nothing.
     */
    @SuppressLint("SetTextI18n")
    public final void handleTypingEvent(TypingSocketEvent typingSocketEvent) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (typingSocketEvent.getConversationId() != -1 && typingSocketEvent.getConversationId() == conversationId) {
                    if (!TextUtils.isEmpty(typingSocketEvent.getUserName())) {
                        if (textViewChatsSubTitle != null && chatPresenter.getConversation() != null) {

                            if (chatPresenter.getConversation().getConversationType() == ChatConstants.ConversationType.ONE_2_ONE.getValue()) {
                                textViewChatsSubTitle.setText("is typing...");
                            } else {
                                textViewChatsSubTitle.setText(String.format("%s is typing...", typingSocketEvent.getUserName()));
                            }
                        }
                    }

                }
            }
        });
        // Each event cancels the pending clear and schedules a new one 3000 ms out, so with events
        // at 0 s and 2 s the subtitle clears at 5 s.
        handler.removeCallbacks(hideSubtitleRunnable);
        handler.postDelayed(hideSubtitleRunnable, 3000L);
    }

    /**
     * The sheet exists once setupViews has run, and it opens only while sending is allowed.
     */
    @OnClick(R.id.layoutAttachment)
    public void onAttachClicked() {
        if (attachmentDialog != null && canSendMessage) {
            attachmentDialog.show();
        }
    }

    @OnClick(R.id.layoutBackImage)
    public void onBackClicked() {
        onBackPressed();
    }

    /**
     * Three exits. As the task's only activity, it opens LoginLandingActivity on the chats tab and
     * finishes. After a change that needs the list refreshed, it returns RESULT_OK with
     * EXT_TO_UPDATE_CONVERSTAION and the conversation id. Otherwise it falls back to the default
     * back behaviour.
     */
    @Override
    public void onBackPressed() {
        if (isTaskRoot()) {
            startActivity(new Intent(this, LoginLandingActivity.class)
                    .putExtra("PARAM_TAB_NAME", ChatConstants.TabName.CHATS.getValue()));
            finish();
        } else {
            if (shouldRefreshConversation) {
                Intent intent = new Intent();
                intent.putExtra("EXT_TO_UPDATE_CONVERSTAION", true);
                intent.putExtra("PARAM_CONVERSATION_ID", conversationId);
                setResult(RESULT_OK, intent);
                finish();
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * The info icon doubles as the selection action: in selection mode it opens the selection
     * sheet, otherwise the options sheet. Nothing happens before a conversation is loaded.
     */
    @OnClick(R.id.imageViewInfo)
    public void onChatInfoClicked() {
        if (chatPresenter.getConversation() != null) {
            if (isSelectionMode) {
                for (MessageV2 message : selectedMessages) {
                    // A selection holding any attachment message is blocked for non-tutors. Tutors
                    // may open the sheet, where updateSelectionTitle still hides copy for
                    // attachments.
                    if (message.getMessageType() == ChatConstants.MessageType.WITH_ATTACHMENT.getValue() && !chatPresenter.isTutor()) {
                        showToast("Messages can't be copied");
                        return;
                    }
                }
                if (selectionDialog != null) {
                    selectionDialog.show();
                }

            } else {
                if (chatOptionsDialog != null) chatOptionsDialog.show();
            }
        }
    }

    /**
     * Injection and binding come right after setContentView because everything below uses the
     * presenter and bound views. The conversation opens either by PARAM_CONVERSATION_ID, which
     * fetches the first page, or by a participant parcel, which asks the presenter for the
     * conversation with that user. With neither extra, no fetch starts here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_window);
        injectDependencies();
        if (getIntent().hasExtra("PARAM_CONVERSATION_ID")) {
            this.conversationId = getIntent().getIntExtra("PARAM_CONVERSATION_ID", -1);
            // An explicit -1 id only logs and starts no fetch.
            if (conversationId == -1) {
                Log.d(TAG, "Conversation doesn't exist");
            } else {
                chatPresenter.fetchMessages(true, conversationId, -1);
            }
        } else if (getIntent().hasExtra("Participant_Parcel") && getIntent().getParcelableExtra("Participant_Parcel") != null) {
            DbParticipant dbParticipant = getIntent().getParcelableExtra("Participant_Parcel");
            // Source and source id are kept for createConversationAndSend when the first message
            // creates the conversation.
            conversationSource = getIntent().getIntExtra("CONVERSATION_SOURCE", -1);
            conversationSourceId = getIntent().getIntExtra("CONVERSATION_SOURCE_ID", -1);
            chatPresenter.fetchConversationWithUser(dbParticipant.getUserId());
        }

        if (getIntent().hasExtra("PARAM_DEFAULT_TEXT")) {
            defaultText = getIntent().getStringExtra("PARAM_DEFAULT_TEXT");
        }

        // The parcel also seeds the header participant before any conversation loads;
        // onConversationLoaded replaces it only when it is still null or a refresh was requested.
        if (getIntent().hasExtra("Participant_Parcel") && getIntent().getParcelableExtra("Participant_Parcel") != null) {
            chatPresenter.setParticipant(getIntent().getParcelableExtra("Participant_Parcel"));
        }

        // The online dot starts from the caller's PARAM_IS_ONLINE hint, defaulting to hidden.
        ivOnlineStatus.setVisibility(getIntent().getBooleanExtra("PARAM_IS_ONLINE", false) ? View.VISIBLE : View.INVISIBLE);

        chatPresenter.setAttachments(new ArrayList<>());

        // Registered here and unregistered in onDestroy.
        registerConnectivityReceiver();
        setupViews();

        // The hide animation removes the content click handler at its start and hides the card at
        // its end; the show animation reverses both. The card therefore takes no taps while hidden
        // or sliding out.
        hideHeaderAnimation = AnimationUtils.loadAnimation(ChatWindowActivity.this, R.anim.anim_hide_up);
        hideHeaderAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                llContent.setOnClickListener(null);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                llContent.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        showHeaderAnimation = AnimationUtils.loadAnimation(ChatWindowActivity.this, R.anim.anim_visible_down);
        showHeaderAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                llContent.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                llContent.setOnClickListener(contentClickListener);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });


        handler = new Handler();
    }

    /**
     * CONNECTIVITY_ACTION is a sticky broadcast, so registering delivers the current state at
     * once; ConnectivityReceiver skips that first delivery.
     */
    public final void registerConnectivityReceiver() {
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        connectivityReceiver = new ConnectivityReceiver();
        registerReceiver(connectivityReceiver, filter);
    }

    /**
     * Order matters: inject fills chatPresenter, ButterKnife binds the views and click handlers
     * with the unbinder handed to the base activity, and only then does the presenter attach to
     * this view.
     */
    public final void injectDependencies() {
        getActivityComponent().inject(this);
        setUnbinder(ButterKnife.bind(this));
        chatPresenter.onAttach(this);
    }

    /**
     * Tears down what onCreate and setupViews set up. Subscriptions are disposed, queued handler
     * work is removed so delayed tasks do not touch a destroyed screen, the presenter is detached,
     * the receiver unregistered, and the app-wide active conversation cleared.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (disposables != null && !disposables.isDisposed()) {
            disposables.dispose();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (chatPresenter != null) {
            chatPresenter.onDetach();
        }

        if (connectivityReceiver != null) {
            unregisterReceiver(connectivityReceiver);
        }

        ValmeraApplication.activeConversationId = -1;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Clears the application-wide active conversation id while the screen is not in front;
     * onResume sets it again.
     */
    @Override
    public void onPause() {
        super.onPause();
        ValmeraApplication.activeConversationId = -1;
    }

    /**
     * Publishes this conversation as active, then on each resume re-reads the chat repository from
     * the application and connects it with the presenter's socket token and user id.
     */
    @Override
    public void onResume() {
        super.onResume();
        ValmeraApplication.activeConversationId = conversationId;
        chatPresenter.getConversation();
        chatRepository = ((ValmeraApplication) getApplication()).getChatRepository();
        chatRepository.connect(chatPresenter.getSocketToken(), chatPresenter.getSocketUserId());
    }

    /**
     * Sends the trimmed input text when sending is allowed; blank or whitespace-only input does
     * nothing.
     */
    @OnClick(R.id.layoutSendChatMessage)
    public void onSendMessageClicked() {
        if (canSendMessage) {
            if (String.valueOf(editTextChatWindow.getText()).trim().isEmpty()) {
                return;
            }

            if (chatPresenter.getConversation() == null || chatPresenter.getConversation().getConversationId() == -1) {
                // Without a conversation, or with one whose id is still -1, the trimmed text is sent
                // through conversation creation and nothing is added to the list locally.
                chatPresenter.createConversationAndSend(editTextChatWindow.getText().toString().trim(), "", null, conversationSource, conversationSourceId);
                editTextChatWindow.setText("");
            } else {
                // In an existing conversation the message is shown at once as NOT_SENT, scrolled
                // into view and sent through the repository. The server's echo reaches
                // handleMessageEvent through the posted listener.
                chatAdapter.setScrollToBottom(true);
                chatAdapter.notifyDataSetChanged();

                String messageText = editTextChatWindow.getText().toString().trim();
                MessageV2 outgoingMessage = buildOutgoingMessage(chatPresenter.getConversation().getConversationId(), messageText, null, null);
                chatAdapter.addMessage(outgoingMessage, "SOURCE_MESSAGE_SEND");

                if (chatAdapter.getItemCount() == 0) {
                    rlNoMessages.setVisibility(View.VISIBLE);
                } else {
                    rlNoMessages.setVisibility(View.GONE);
                }
                scrollToLatest();
                chatRepository.sendMessage(outgoingMessage, new MessageSendListener() {
                    @Override
                    public void onMessageEvent(MessageSocketEvent event) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                handleMessageEvent(event);
                            }
                        });
                    }
                });
                // Clearing the box triggers afterTextChanged, which greys the send button again.
                editTextChatWindow.setText("");
            }
        }
    }

    // Actions: 1 = delete conversation, 2 = delete messages, 3 = clear, 4 = mute, 5 = turn off replies
    @Override
    public void onOptionActionResult(int flag, int value) {
        // Runs when the presenter reports that one of the numbered actions finished. Flags 2 and 3
        // also set shouldRefreshConversation, so going back tells the caller to update.
        switch (flag) {
            case 1:
                showToast("Group deleted successfully!");
                onNavigateBackWithResult();
                break;
            // Message deletion is tracked only for study groups, inside a try so a tracking
            // failure does not skip the refresh flag and toast.
            case 2:
                try {
                    if (chatPresenter.getConversation().getConversationSource() == ChatConstants.ConversationSource.STUDY_GROUP.getValue()) {
                        AnalyticsTracker.INSTANCE.trackChatEvent(this, AnalyticsTracker.INSTANCE.messagesDeletedEvent(), chatPresenter.getConversation().getConversationSource(), chatPresenter.getConversation().getConversationId());
                    }
                } catch (Exception e) {
                    AppUtils.logException(e);
                }
                shouldRefreshConversation = true;
                showToast("Message(s) deleted!");
                break;
            // Clearing empties the adapter locally at once and shows the empty-state view.
            case 3:
                if (chatAdapter != null) {
                    chatAdapter.clearMessages();
                    rlNoMessages.setVisibility(View.VISIBLE);
                }
                shouldRefreshConversation = true;
                showToast("Conversation cleared!");
                break;
            case 4:
                // value carries the new state: YES here means now muted, and for flag 5 it means
                // replies are now off.
                if (value == ChatConstants.YesNoFlag.YES.getValue()) {
                    showToast("Conversation muted!");
                } else {
                    showToast("Conversation unmuted!");
                }
                break;
            case 5:
                if (value == ChatConstants.YesNoFlag.YES.getValue()) {
                    showToast("Replies turned off!");
                } else {
                    showToast("Replies turned on!");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onViewDetached() {

    }

    @Override
    public ActivityComponent getViewModel() {
        return null;
    }

    @Override
    public BaseActivity getBaseActivity() {
        return this;
    }

    /**
     * Only denial is handled, with a toast about camera and storage; a grant does nothing more, so
     * the picker has to be opened again.
     */
    @Override
    public void onPermissionsRequested(int requestCode, boolean isGranted) {
        if (!isGranted) {
            showToast("Camera and Storage permission required for sending media files!!");
        }
    }

    /**
     * Builds everything tied to the bound views: toolbar, reversed list and adapter, paging and
     * header animation on scroll, tap and long-press selection, send button tint, typing and
     * socket subscriptions, and the attachment sheet. It runs once from onCreate before the
     * conversation is known; the adapter type comes from presenter state at that time and is later
     * updated by setConversationType.
     */
    public final void setupViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        recyclerViewMessagesChat.setHasFixedSize(true);
        // Change animations are turned off with zero duration, so rebinding a row, such as for a
        // status update, redraws in place instead of cross-fading.
        if (recyclerViewMessagesChat.getItemAnimator() != null && recyclerViewMessagesChat.getItemAnimator() instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) recyclerViewMessagesChat.getItemAnimator()).setSupportsChangeAnimations(false);
            recyclerViewMessagesChat.getItemAnimator().setChangeDuration(0L);
        }
        imageViewProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The profile opens only for a known other participant, when the current user is a
                // tutor, the other user is not a tutor and the chat is not a group. Request code
                // 123 lets a returned img_url refresh the header.
                if (chatPresenter.getParticipant() == null
                        || chatPresenter.getParticipant().getUserId() == -1
                        || !chatPresenter.isTutor()
                        || userType == ChatConstants.ParticipantRole.TUTOR.getValue()
                        || chatPresenter.isGroupChat()) {
                    return;
                }

                Intent intent = new Intent(ChatWindowActivity.this, UserProfileActivity.class);
                intent.putExtra("EXTRA_USER_ID", String.valueOf(chatPresenter.getParticipant().getUserId()));
                startActivityForResult(intent, 123);
            }
        });

        // The reversed layout puts adapter position 0 at the bottom and the last position at the
        // top. scrollToLatest relies on this by scrolling to 0, and the paging check treats the
        // last position as the oldest loaded row.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setReverseLayout(true);
        layoutManager.setStackFromEnd(false);

        recyclerViewMessagesChat.setLayoutManager(layoutManager);

        chatAdapter = new ChatWindowAdapterV2(this, new ArrayList<MessageV2>(), (chatPresenter.isGroupChat() ? ChatConstants.ConversationType.GROUP : ChatConstants.ConversationType.ONE_2_ONE), chatPresenter);
        // Permission requests raised by the adapter ask for storage and camera under code 2222.
        chatAdapter.setPermissionListener(new ChatWindowAdapterV2.PermissionRequestListener() {
            @Override
            public void requestPermission() {
                ActivityCompat.requestPermissions(ChatWindowActivity.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA}, 2222);
            }
        });
        recyclerViewMessagesChat.setAdapter(chatAdapter);
        recyclerViewMessagesChat.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // With video content bound and no movement in the last scroll callback, a drag
                // start hides the header and any other state change shows it; onScrolled handles
                // the header while the list is moving.
                if (isNotScrolling && isVideoContent) {
                    if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                        llHeaderContainer.startAnimation(hideHeaderAnimation);
                    } else {
                        llHeaderContainer.startAnimation(showHeaderAnimation);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                LinearLayoutManager llm = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (llm != null) {
                    int totalItemCount = llm.getItemCount();
                    int lastVisibleItem = llm.findLastVisibleItemPosition();

                    // Paging: when the last adapter position, the oldest loaded row at the top,
                    // becomes visible, the next older page is requested from lastMessageId. With
                    // 40 rows, seeing position 39 triggers it. isLoading and hasMoreMessages stop
                    // requests while a page is on its way or after the end.
                    if ((lastVisibleItem + 1) == totalItemCount && !chatPresenter.isLoading() && chatPresenter.hasMoreMessages()) {
                        chatPresenter.fetchMessages(false, conversationId, lastMessageId);
                    }
                }
                // Read by handleMessageEvent for auto-scroll, and passed to the adapter as
                // scrolled-away whenever the bottom row is not the first visible one.
                firstVisiblePosition = llm.findFirstVisibleItemPosition();
                chatAdapter.setScrolledAway(firstVisiblePosition != 0);

                // The sign of dy picks the header state: positive shows it and negative hides it.
                // isHeaderHidden keeps a run of callbacks in one direction from restarting the
                // animation.
                isNotScrolling = dy == 0;
                if (isVideoContent) {
                    if (dy > 0) {
                        if (isHeaderHidden) {
                            llHeaderContainer.startAnimation(showHeaderAnimation);
                            isHeaderHidden = false;
                        }
                    } else if (dy < 0) {
                        if (!isHeaderHidden) {
                            llHeaderContainer.startAnimation(hideHeaderAnimation);
                            isHeaderHidden = true;
                        }
                    }
                }
            }
        });
        recyclerViewMessagesChat.addOnItemTouchListener(new ChatItemTouchListener(this, recyclerViewMessagesChat, new ChatItemTouchListener.ChatItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Rows at -1, unsent messages with id -1 and deleted messages are never
                // selectable. An emptied selection also ends selection mode on the next tap.
                if (position == -1
                        || chatAdapter.getMessage(position).getMessageId() == -1
                        || chatAdapter.getMessage(position).isDeleted() == 1) {
                    return;
                }
                if (selectedMessageIds.size() == 0) {
                    isSelectionMode = false;
                }
                if (isSelectionMode) {
                    toggleMessageSelection(position);
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

                // A long press starts a new selection only when not already selecting; fresh lists
                // replace the old ones before the first message is toggled in.
                if (chatAdapter.getMessage(position).getMessageId() != -1
                        && !isSelectionMode
                        && chatAdapter.getMessage(position).isDeleted() != 1) {
                    selectedMessageIds = new ArrayList<>();
                    selectedMessages = new ArrayList<>();
                    isSelectionMode = true;
                    toggleMessageSelection(position);
                }
            }
        }));

        bindParticipantHeader();

        // The send button starts grey at 0.8 alpha; afterTextChanged switches it to blue at full
        // alpha whenever the box is non-empty.
        ivSendMessage.setColorFilter(Color.parseColor("#D3D3D3"), PorterDuff.Mode.SRC_IN);
        layoutSendChatMessage.setAlpha(0.8f);

        editTextChatWindow.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // A typing signal goes out on each change that leaves non-blank text, once a
                // conversation exists. The colour check uses untrimmed text, so spaces alone still
                // light the button, though sending them does nothing.
                if (!TextUtils.isEmpty(editable.toString().trim()) && chatPresenter.getConversation() != null) {
                    chatRepository.sendTyping(chatPresenter.getConversation().getConversationId(), chatPresenter.getCurrentUser().getName());
                }
                if (!TextUtils.isEmpty(editable.toString())) {
                    ivSendMessage.setColorFilter(ContextCompat.getColor(ChatWindowActivity.this, R.color.royalblue), PorterDuff.Mode.SRC_IN);
                    layoutSendChatMessage.setAlpha(1.0f);
                } else {
                    ivSendMessage.setColorFilter(Color.parseColor("#D3D3D3"), PorterDuff.Mode.SRC_IN);
                    layoutSendChatMessage.setAlpha(0.8f);
                }
            }
        });

        // Typing strings pushed to this subject are sent on the io scheduler; errors are
        // swallowed, and under RxJava rules an error ends the subscription.
        messageSubject = PublishSubject.create();

        disposables = new CompositeDisposable();
        disposables.add(messageSubject.observeOn(Schedulers.io())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) {
                        chatRepository.sendTyping(chatPresenter.getConversation().getConversationId(), s);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                    }
                }));


        // Socket events from the application stream are delivered on the main thread and
        // dispatched by runtime type to the four handlers. Errors are only logged, and as with any
        // RxJava subscriber an error ends the stream for this screen.
        disposables.add(((ValmeraApplication) getApplicationContext()).getSocketEvents()
                .toObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseSocketEvent>() {
                    @Override
                    public void accept(BaseSocketEvent baseSocketEvent) {
                        if (baseSocketEvent instanceof MessageSocketEvent) {
                            handleMessageEvent((MessageSocketEvent) baseSocketEvent);
                        }
                        if (baseSocketEvent instanceof ConversationSocketEvent) {
                            handleConversationEvent((ConversationSocketEvent) baseSocketEvent);
                        }
                        if (baseSocketEvent instanceof TypingSocketEvent) {
                            handleTypingEvent((TypingSocketEvent) baseSocketEvent);
                        }
                        if (baseSocketEvent instanceof OnlineOfflineSocketEvent) {
                            handleOnlineOfflineEvent((OnlineOfflineSocketEvent) baseSocketEvent);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        Log.d(TAG, throwable.getMessage());
                    }
                }));
        // The attachment sheet is built last, after the adapter and subscriptions.
        setupAttachmentSheet();
    }

    /**
     * Shows a green Connected banner. With withDelay it hides after 3000 ms and calls updateBanner
     * to restore a replies-off notice if one applies.
     */
    public void showConnectedBanner(boolean withDelay) {
        textViewInternetBanner.setText("Connected");
        textViewInternetBanner.setBackgroundColor(ContextCompat.getColor(this, R.color.ForestGreen));
        textViewInternetBanner.setVisibility(View.VISIBLE);
        if (withDelay) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    textViewInternetBanner.setVisibility(View.GONE);
                    updateBanner();
                }
            }, 3000L);
        }


    }

    /**
     * Orange No Internet banner. The receiver passes false, so the banner stays until something
     * else changes it, such as showConnectedBanner on reconnect.
     */
    @Override
    public void showOfflineBanner(boolean withDelay) {
        textViewInternetBanner.setText("No Internet");
        textViewInternetBanner.setBackgroundColor(ContextCompat.getColor(this, R.color.orangeLight));
        textViewInternetBanner.setVisibility(View.VISIBLE);
        if (withDelay) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    textViewInternetBanner.setVisibility(View.GONE);
                }
            }, 3000L);
        }
    }

    // Shows the replies-off banner and hides the message input when the user cannot send.
    public final void updateBanner() {
        textViewInternetBanner.setBackgroundColor(ContextCompat.getColor(this, R.color.orangeLight));
        // First case: an admin whose replies are off, or who cannot reply, is told that others
        // cannot message them. For one-to-one chats (uiType 4) the text names the conversation;
        // other chats get a general text.
        if (chatPresenter != null && chatPresenter.getConversation() != null && chatPresenter.getConversation().getPermissions() != null
                && chatPresenter.getConversation().getPermissions().isAdmin() == ChatConstants.YesNoFlag.YES.getValue()
                && (chatPresenter.getConversation().getTurnOffReplyStatus() == ChatConstants.YesNoFlag.YES.getValue()
                || chatPresenter.getConversation().getPermissions().getCanReply() == ChatConstants.YesNoFlag.NO.getValue())) {
            String bannerText = uiType == 4
                    ? "Replies are turned OFF, " + chatPresenter.getConversation().getConversationName()
                    + " will not be able to send you messages"
                    : "Replies are turned OFF, no one will be able to send you messages now";
            textViewInternetBanner.setText(bannerText);
            textViewInternetBanner.setVisibility(View.VISIBLE);
        } else if (chatPresenter != null && chatPresenter.getConversation() != null && chatPresenter.getConversation().getPermissions() != null) {
            // Second case: a non-admin under the same conditions sees a tutor-specific or
            // student-specific text in study groups, and a generic one elsewhere. Any other state
            // hides the banner, which also removes a leftover connectivity message.
            if (chatPresenter.getConversation().getPermissions().isAdmin() == ChatConstants.YesNoFlag.NO.getValue()
                    && (chatPresenter.getConversation().getTurnOffReplyStatus() == ChatConstants.YesNoFlag.YES.getValue()
                    || chatPresenter.getConversation().getPermissions().getCanReply() == ChatConstants.YesNoFlag.NO.getValue())) {
                if (chatPresenter.getConversation().getConversationType() == ChatConstants.ConversationType.GROUP.getValue()
                        && chatPresenter.getConversation().getConversationSource() == ChatConstants.ConversationSource.STUDY_GROUP.getValue()) {
                    if (chatPresenter.isTutor()) {
                        textViewInternetBanner.setText("You won\u2019t be able to interact with students in this group.");
                    } else {
                        textViewInternetBanner.setText("Replies are turned OFF, only admin will be able to send messages.");
                    }
                } else {
                    textViewInternetBanner.setText("Your replies have been turned off");
                }
                textViewInternetBanner.setVisibility(View.VISIBLE);
            } else {
                textViewInternetBanner.setVisibility(View.GONE);
            }
        } else {
            textViewInternetBanner.setVisibility(View.GONE);
        }
        // The default text goes into the input at most once and only while sending is allowed;
        // onDefaultTextRequested shares the isDefaultTextSet flag, so whichever runs first fills
        // it.
        if (canSendMessage && !TextUtils.isEmpty(defaultText) && !isDefaultTextSet) {
            isDefaultTextSet = true;
            editTextChatWindow.setText(defaultText);
        }
        // GONE removes the whole input row when the user may not send.
        llMessageSend.setVisibility(canSendMessage ? View.VISIBLE : View.GONE);
    }

    /**
     * Voice notes are blocked together with the other send actions when sending is not allowed.
     */
    @OnClick(R.id.layoutSendVoiceNote)
    public void recordAndSendAudio() {
        if (canSendMessage) {
            startVoiceRecording();
        }
    }

    @Override
    public void onDefaultTextRequested() {
        // Same one-time fill as in updateBanner, without the canSendMessage check.
        if (!isDefaultTextSet && !TextUtils.isEmpty(defaultText)) {
            isDefaultTextSet = true;
            editTextChatWindow.setText(defaultText);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Routes results by request code: profile (123), group info (1234), image editor (12342),
        // the photo result carrying SELECTED_PHOTOS (233) and the document result carrying
        // SELECTED_DOCS (234).
        if (requestCode == 123) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    // A profile screen that returns img_url updates the stored participant and
                    // redraws the header.
                    if (data.hasExtra("img_url")) {
                        chatPresenter.getParticipant().setImageUrl(data.getStringExtra("img_url"));
                        bindParticipantHeader();
                    }
                }
            }
        } else if (requestCode == 1234) {
            if (data != null) {
                // Group info asks for a refresh through EXT_TO_UPDATE_CONVERSTAION. The
                // conversation is fetched again and the flag set so going back also reports the
                // change; the result code is not checked.
                if (data.hasExtra("EXT_TO_UPDATE_CONVERSTAION")) {
                    shouldRefreshConversation = true;
                    chatPresenter.fetchConversation(conversationId);
                }
            }
        } else if (requestCode == 12342) {
            if (resultCode == RESULT_OK && data != null) {
                // Edited images are size-checked, then uploaded with the trimmed input text.
                File file = new File(data.getStringExtra("edited_image_path"));
                if (!AttachmentFactory.isFileSizeValid(file)) {
                    showToast("File should be 1KB - 40MB");
                    return;
                }
                chatPresenter.uploadAttachment(file, 1234, String.valueOf(editTextChatWindow.getText()).trim());
            }
        } else if (requestCode == 233) {
            // Only the first picked photo is used. It is turned into a local path and opened in
            // the editor, and the upload happens from the editor's result.
            if (resultCode == RESULT_OK && data != null) {
                List<Uri> files = new ArrayList<>();
                files.addAll(data.getParcelableArrayListExtra("SELECTED_PHOTOS"));
                //noinspection ConstantConditions
                if (files.size() < 1) {
                    return;
                }
                File file = new File(AttachmentFactory.getLocalPath(this, files.get(0).toString()));
                openImageEditor(file.getAbsolutePath());
            }
        } else if (requestCode == 234 && resultCode == RESULT_OK) {
            if (data != null) {
                List<Uri> files = new ArrayList<>(data.getParcelableArrayListExtra("SELECTED_DOCS"));
                //noinspection ConstantConditions
                if (files.size() < 1) {
                    showToast("No Document(s) selected.");
                    return;
                }
                // Documents skip the editor: only the first file is used, size-checked, and
                // uploaded with the trimmed input text.
                File file = new File(AttachmentFactory.getLocalPath(this, files.get(0).toString()));
                if (!AttachmentFactory.isFileSizeValid(file)) {
                    showToast("File should be 1KB - 40MB");
                    return;
                }
                chatPresenter.uploadAttachment(file, 4321, String.valueOf(editTextChatWindow.getText()).trim());
            }
        }
    }

    /**
     * Builds the group options sheet from the shared layout according to permissions and uiType.
     * Admins get an info entry labelled for the group kind and a reply toggle when allowed, and
     * non-admins in study groups also get info. Mute, clear, delete and leave follow their flags,
     * and report is always visible. Without permissions no new sheet is built.
     */
    public final void setupGroupOptions() {
        if (chatPresenter.getConversation().getPermissions() != null) {
            chatOptionsDialog = new BottomSheetDialog(this);
            View view = getLayoutInflater().inflate(R.layout.layout_bottomsheet_chats_new, null);
            TextView text1 = view.findViewById(R.id.tv_option_1);
            TextView text2 = view.findViewById(R.id.tv_option_2);
            TextView text3 = view.findViewById(R.id.tv_option_3);
            TextView text4 = view.findViewById(R.id.tv_option_4);
            TextView text5 = view.findViewById(R.id.tv_option_5);
            TextView text6 = view.findViewById(R.id.tv_option_6);
            TextView textCancel = view.findViewById(R.id.tv_cancel);
            TextView text7 = view.findViewById(R.id.tv_option_7);

            if (chatPresenter.getConversation().getPermissions().isAdmin() == ChatConstants.YesNoFlag.YES.getValue()) {
                switch (uiType) {
                    case 2:
                        text5.setText(R.string.label_group_info);
                        text5.setVisibility(View.VISIBLE);
                        if (chatPresenter.getConversation().getPermissions().getCanDeleteChat() == ChatConstants.YesNoFlag.YES.getValue())
                            text6.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        text5.setText(R.string.label_batch_info);
                        text5.setVisibility(View.VISIBLE);
                        break;
                    case 5:
                        text5.setText(R.string.label_course_info);
                        text5.setVisibility(View.VISIBLE);
                        break;
                    case 8:
                        text5.setText(R.string.label_group_info);
                        text5.setVisibility(View.VISIBLE);
                        break;
                }

                if (chatPresenter.getConversation().getPermissions().getCanTurnOffReply() == ChatConstants.YesNoFlag.YES.getValue()) {
                    text1.setVisibility(View.VISIBLE);
                }
            }

            if (chatPresenter.getConversation().getPermissions().isAdmin() == ChatConstants.YesNoFlag.NO.getValue() && uiType == 8) {
                text5.setText(R.string.label_group_info);
                text5.setVisibility(View.VISIBLE);
            }

            if (chatPresenter.getConversation().getPermissions().getCanMute() == ChatConstants.YesNoFlag.YES.getValue()) {
                text2.setVisibility(View.VISIBLE);
            }

            if (chatPresenter.getConversation().getPermissions().getCanClearChat() == ChatConstants.YesNoFlag.YES.getValue()) {
                text3.setVisibility(View.VISIBLE);
            }

            if (chatPresenter.getConversation().getPermissions().getCanDeleteChat() == ChatConstants.YesNoFlag.YES.getValue()) {
                text6.setVisibility(View.VISIBLE);
            }

            if (chatPresenter.getConversation().getPermissions().getCanLeave() == ChatConstants.YesNoFlag.YES.getValue()) {
                text4.setVisibility(View.VISIBLE);
                text4.setText("Leave Group");
                text4.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_delete_conversation, 0, 0, 0);
            }

            // Labels and icons are set for every option whatever its visibility; the reply and
            // mute labels are adjusted on each show.
            text1.setText(R.string.label_turn_off_reply);
            text2.setText(R.string.label_mute_conversation);
            text3.setText(R.string.label_clear_conversation);
            text6.setText(R.string.label_delete_group);
            text7.setVisibility(View.VISIBLE);
            text7.setText(R.string.label_report_conversation);

            text1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_chat_turn_off_replies, 0, 0, 0);
            text2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_mute, 0, 0, 0);
            text3.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_clear_conversation, 0, 0, 0);
            text6.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_delete_conversation, 0, 0, 0);
            text5.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_info_secondary_new, 0, 0, 0);
            text7.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_warning, 0, 0, 0);

            text4.setOnClickListener(this::onLeaveGroupClick);
            text1.setOnClickListener(this::onToggleReplyGroupClick);
            text2.setOnClickListener(this::onToggleMuteGroupClick);
            text3.setOnClickListener(this::onClearGroupClick);
            text6.setOnClickListener(this::onDeleteGroupClick);
            text5.setOnClickListener(this::onGroupInfoClick);
            textCancel.setOnClickListener(this::onDismissGroupOptionsClick);
            // The show listener refreshes the reply and mute labels each time the sheet opens,
            // since those states can change after it is built.
            chatOptionsDialog.setOnShowListener(dialog -> updateGroupOptionLabels(text1, text2, dialog));
            text7.setOnClickListener(this::onReportGroupClick);
            chatOptionsDialog.setContentView(view);
        }

    }

    /**
     * Draws the header from the presenter's participant: a fixed circle for group chats, otherwise
     * an avatar from the image URL and name, plus the name as title. Without a participant nothing
     * changes.
     */
    public final void bindParticipantHeader() {
        DbParticipant dbParticipant = chatPresenter.getParticipant();
        if (dbParticipant != null) {
            if (chatPresenter.isGroupChat()) {
                Glide.with(this)
                        .load(R.drawable.shape_circle_group_chat_white_background)
                        .into(imageViewProfile);

            } else {
                AvatarUtils.loadAvatar(imageViewProfile, dbParticipant.getImageUrl(), dbParticipant.getName());
            }
            textViewChatsTitle.setText(dbParticipant.getName());
        }
    }

    /**
     * One-to-one sheet: the reply toggle, mute, clear and delete follow their permission flags,
     * report is always visible, and cancel dismisses.
     */
    public final void setupOneToOneOptions() {
        if (chatPresenter.getConversation().getPermissions() != null) {
            chatOptionsDialog = new BottomSheetDialog(this);
            View view = getLayoutInflater().inflate(R.layout.layout_bottomsheet_chats_new, null);
            TextView text1 = view.findViewById(R.id.tv_option_1);
            TextView text2 = view.findViewById(R.id.tv_option_2);
            TextView text3 = view.findViewById(R.id.tv_option_3);
            TextView text4 = view.findViewById(R.id.tv_option_4);
            TextView text5 = view.findViewById(R.id.tv_option_5);
            TextView textCancel = view.findViewById(R.id.tv_cancel);

            if (chatPresenter.getConversation().getPermissions().getCanMute() == ChatConstants.YesNoFlag.YES.getValue())
                text2.setVisibility(View.VISIBLE);
            if (chatPresenter.getConversation().getPermissions().getCanTurnOffReply() == ChatConstants.YesNoFlag.YES.getValue())
                text1.setVisibility(View.VISIBLE);
            if (chatPresenter.getConversation().getPermissions().getCanDeleteChat() == ChatConstants.YesNoFlag.YES.getValue())
                text4.setVisibility(View.VISIBLE);
            if (chatPresenter.getConversation().getPermissions().getCanClearChat() == ChatConstants.YesNoFlag.YES.getValue())
                text3.setVisibility(View.VISIBLE);
            text5.setVisibility(View.VISIBLE);

            text1.setText(R.string.label_turn_off_reply);
            text2.setText(R.string.label_mute_conversation);
            text3.setText(R.string.label_clear_conversation);
            text4.setText(R.string.label_delete_conversation);
            text5.setText(R.string.label_report_conversation);

            text1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_chat_turn_off_replies, 0, 0, 0);
            text2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_mute, 0, 0, 0);
            text3.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_chat_delete_new, 0, 0, 0);
            text4.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_chat_delete_new, 0, 0, 0);
            text5.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_warning, 0, 0, 0);

            text1.setOnClickListener(this::onTurnOffRepliesClick);
            text2.setOnClickListener(this::onMuteClick);
            text3.setOnClickListener(this::onClearChatClick);
            text4.setOnClickListener(this::onDeleteConversationClick);
            textCancel.setOnClickListener(this::onCancelOptionsClick);
            chatOptionsDialog.setOnShowListener(dialog -> updateOneToOneOptionLabels(text1, text2, dialog));
            text5.setOnClickListener(this::onReportOneToOneClick);
            chatOptionsDialog.setContentView(view);
        }

    }

    /**
     * Builds the sheet for selected messages. Copy is present here and hidden by
     * updateSelectionTitle when an attachment is selected; delete appears only with the
     * delete-message permission, and the cancel icon ends selection mode.
     */
    public final void setupSelectionSheet() {
        if (chatPresenter.getConversation().getPermissions() != null) {
            selectionDialog = new BottomSheetDialog(this);
            View view = getLayoutInflater().inflate(R.layout.layout_select_bottomsheet_chats_new, null);
            TextView text1 = view.findViewById(R.id.tv_option_1);
            TextView text2 = view.findViewById(R.id.tv_option_2);
            ImageView textCancel = view.findViewById(R.id.iv_cancel);
            TextView textHeader = view.findViewById(R.id.tv_header);
            textHeader.setText("Selected");
            textHeader.setVisibility(View.VISIBLE);

            text2.setText(getString(R.string.label_copy_message));
            text2.setVisibility(View.VISIBLE);
            text2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_chat_copy_new, 0, 0, 0);
            text2.setOnClickListener(this::onCopyMessageClick);

            if (chatPresenter.getConversation().getPermissions().getCanDeleteMessage() == ChatConstants.YesNoFlag.YES.getValue()) {
                text1.setVisibility(View.VISIBLE);
                text1.setText(getString(R.string.label_delete_message));
                text1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_chat_delete_new, 0, 0, 0);
                text1.setOnClickListener(this::onDeleteMessageClick);
            }
            textCancel.setOnClickListener(this::onCancelSelectionClick);
            selectionDialog.setOnShowListener(dialogInterface -> updateSelectionTitle(textHeader, text2, dialogInterface));
            selectionDialog.setContentView(view);
        }

    }

    /**
     * Tracks the tap for study groups before the confirm dialog appears; confirming asks the
     * presenter to leave, and its answer arrives in onGroupLeft.
     */
    private void onLeaveGroupClick(View v) {
        try {
            if (chatPresenter.getConversation().getConversationSource() == ChatConstants.ConversationSource.STUDY_GROUP.getValue()) {
                AnalyticsTracker.INSTANCE.trackChatEvent(this, AnalyticsTracker.INSTANCE.leaveGroupEvent(), chatPresenter.getConversation().getConversationSource(), chatPresenter.getConversation().getConversationId());
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }

        chatOptionsDialog.dismiss();
        new ConfirmDialog(this, 3, R.drawable.ic_delete_dialog, "Leave Confirmation", "Are you sure you want to leave this chat group? All related information will be lost forever.", "LEAVE GROUP", new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onCancel(int flag) {
            }

            @Override
            public void onConfirm(int flag) {
                chatPresenter.leaveGroup(conversationId);
            }
        }, false, "", true).show();
    }

    private void onToggleReplyGroupClick(View v) {
        // Subtracting the current reply-off status from 1 flips it: a status of 0 sends 1, and 1
        // sends 0. Action 5 is the replies entry in the numbering above onOptionActionResult.
        chatPresenter.updateConversationStatus(conversationId, 1 - chatPresenter.getConversation().getTurnOffReplyStatus(), 5);
        chatOptionsDialog.dismiss();
    }

    private void onToggleMuteGroupClick(View v) {
        // Mute is flipped the same way from the permissions' mute flag.
        chatPresenter.muteConversation(conversationId, 1 - chatPresenter.getConversation().getPermissions().isMute());
        chatOptionsDialog.dismiss();
    }

    private void onClearGroupClick(View v) {
        // Clearing sends value 1 with action 3 of that numbering.
        chatPresenter.updateConversationStatus(conversationId, 1, 3);
        chatOptionsDialog.dismiss();
    }

    private void onDeleteGroupClick(View v) {
        try {
            if (chatPresenter.getConversation().getConversationSource() == ChatConstants.ConversationSource.STUDY_GROUP.getValue()) {
                AnalyticsTracker.INSTANCE.trackChatEvent(this, AnalyticsTracker.INSTANCE.deleteGroupEvent(), chatPresenter.getConversation().getConversationSource(), chatPresenter.getConversation().getConversationId());
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }

        chatOptionsDialog.dismiss();
        // Confirmed deletion sends value 1 with action 1, the delete-conversation entry.
        new ConfirmDialog(this, 3, R.drawable.ic_delete_dialog, "Delete Confirmation", "Are you sure you want to delete this chat group? This will be removed from the group participant's end as well.", "DELETE GROUP", new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onCancel(int flag) {

            }

            @Override
            public void onConfirm(int flag) {
                chatPresenter.updateConversationStatus(conversationId, 1, 1);
            }
        }, false, "", true).show();
    }

    /**
     * Opens CreateGroupActivity with the id, uiType, admin and member permissions and the
     * conversation itself; its answer under 1234 is handled in onActivityResult.
     */
    private void onGroupInfoClick(View v) {
        chatOptionsDialog.dismiss();
        Intent intent = new Intent(this, CreateGroupActivity.class);
        intent.putExtra("PARAM_CONVERSATION_ID", conversationId);
        intent.putExtra("PARAM_UI_TYPE", uiType);
        intent.putExtra("PARAM_IS_ADMIN", chatPresenter.getConversation().getPermissions().isAdmin());
        intent.putExtra("PARAM_CAN_ADD_MEMBERS", chatPresenter.getConversation().getPermissions().getCanAddMembers());
        intent.putExtra("PARAM_CAN_DELETE_MEMBERS", chatPresenter.getConversation().getPermissions().getCanDeleteMembers());
        intent.putExtra("PARAM_CONVERSATION", chatPresenter.getConversation());
        startActivityForResult(intent, 1234);
    }

    private void onDismissGroupOptionsClick(View v) {
        chatOptionsDialog.dismiss();
    }

    /**
     * Runs on every show: the reply entry offers turning replies on while they are off, and the
     * mute entry offers unmuting while muted.
     */
    private void updateGroupOptionLabels(TextView text1, TextView text2, DialogInterface dialog) {
        if (chatPresenter.getConversation().getTurnOffReplyStatus() == ChatConstants.YesNoFlag.YES.getValue()) {
            text1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_chat_turn_on_replies, 0, 0, 0);
            text1.setText(R.string.label_turn_on_reply);
        } else {
            text1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_chat_turn_off_replies, 0, 0, 0);
            text1.setText(R.string.label_turn_off_reply);
        }
        if (chatPresenter.getConversation().getPermissions().isMute() == ChatConstants.YesNoFlag.YES.getValue()) {
            text2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_chat_unmute_new, 0, 0, 0);
            text2.setText(R.string.label_unmute_conversation);
        } else {
            text2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_mute, 0, 0, 0);
            text2.setText(R.string.label_mute_conversation);
        }
    }

    /**
     * Asks the presenter for report reasons; showReportDialog then opens the dialog, and
     * onReportChat sends the choice.
     */
    private void onReportGroupClick(View v) {
        chatPresenter.fetchReportReasons();

        chatOptionsDialog.dismiss();
    }

    /**
     * Runs on every show. The header counts selected ids, for example Selected (3), or shows plain
     * Selected when none are chosen; copy is hidden as soon as one selected message has an
     * attachment.
     */
    private void updateSelectionTitle(TextView textHeader, TextView text2, DialogInterface dialogInterface) {
        textHeader.setVisibility(View.VISIBLE);
        StringBuilder sb = new StringBuilder();
        sb.append("Selected");
        if (selectedMessageIds.size() > 0) {
            sb.append(" (" + selectedMessageIds.size() + ")");
        }
        textHeader.setText(sb.toString());

        text2.setVisibility(View.VISIBLE);
        for (MessageV2 message : selectedMessages) {
            if (message.getMessageType() == ChatConstants.MessageType.WITH_ATTACHMENT.getValue()) {
                text2.setVisibility(View.GONE);
                break;
            }
        }
    }

    /**
     * Only dismisses the sheet and ends selection mode; the selection lists are left as they are.
     */
    private void onCancelSelectionClick(View v) {
        selectionDialog.dismiss();
        isSelectionMode = false;
    }

    /**
     * Asks the presenter to delete the selected ids, removes them from the adapter, then clears
     * both lists. Clearing comes last because both calls receive selectedMessageIds.
     */
    private void onDeleteMessageClick(View v) {
        chatPresenter.deleteMessages(conversationId, selectedMessageIds);
        isSelectionMode = false;
        if (chatAdapter != null) {
            chatAdapter.deleteMessages(selectedMessageIds);
            selectedMessageIds.clear();
            selectedMessages.clear();
        }
        selectionDialog.dismiss();
    }

    /**
     * Joins each selected message's text with a trailing newline, so hi and ok become hi\nok\n. It
     * then copies the result, ends selection and clears both lists and the adapter highlight.
     */
    private void onCopyMessageClick(View v) {
        StringBuilder sb = new StringBuilder();
        for (MessageV2 message : selectedMessages) {
            sb.append(message.getMessageText() + "\n");
        }
        AppUtils.copyToClipboard(this, String.valueOf(sb));
        isSelectionMode = false;
        chatAdapter.clearSelection();
        selectedMessageIds.clear();
        selectedMessages.clear();
        selectionDialog.dismiss();
    }

    private void onClearChatClick(View v) {
        chatPresenter.updateConversationStatus(conversationId, 1, 3);
        chatOptionsDialog.dismiss();
    }

    private void onMuteClick(View v) {
        chatPresenter.muteConversation(conversationId, 1 - chatPresenter.getConversation().getPermissions().isMute());
        chatOptionsDialog.dismiss();
    }

    private void onTurnOffRepliesClick(View v) {
        chatPresenter.updateConversationStatus(conversationId, 1 - chatPresenter.getConversation().getTurnOffReplyStatus(), 5);
        chatOptionsDialog.dismiss();
    }

    private void onCancelOptionsClick(View v) {
        chatOptionsDialog.dismiss();
    }

    private void onReportOneToOneClick(View v) {
        chatPresenter.fetchReportReasons();
        chatOptionsDialog.dismiss();
    }

    private void updateOneToOneOptionLabels(TextView text1, TextView text2, DialogInterface dialog) {
        if (chatPresenter.getConversation().getTurnOffReplyStatus() == ChatConstants.YesNoFlag.YES.getValue()) {
            text1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_chat_turn_on_replies, 0, 0, 0);
            text1.setText(R.string.label_turn_on_reply);
        } else {
            text1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_chat_turn_off_replies, 0, 0, 0);
            text1.setText(R.string.label_turn_off_reply);
        }
        if (chatPresenter.getConversation().getPermissions().isMute() == ChatConstants.YesNoFlag.YES.getValue()) {
            text2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_chat_unmute_new, 0, 0, 0);
            text2.setText(R.string.label_unmute_conversation);
        } else {
            text2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_mute, 0, 0, 0);
            text2.setText(R.string.label_mute_conversation);
        }
    }

    /**
     * One-to-one delete uses the same status call as group delete, after confirmation.
     */
    private void onDeleteConversationClick(View v) {
        chatOptionsDialog.dismiss();
        new ConfirmDialog(this, 3, R.drawable.ic_delete_dialog, "Delete Confirmation", "Are you sure you want to delete this conversation?", "DELETE", new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onCancel(int flag) {

            }

            @Override
            public void onConfirm(int flag) {
                chatPresenter.updateConversationStatus(conversationId, 1, 1);
            }
        }, false, "", true).show();
    }

    private void onCancelAttachClick(View v) {
        attachmentDialog.dismiss();
    }

    /**
     * The sheet is dismissed before the picker opens or permissions are requested.
     */
    private void onImageClick(View v) {
        attachmentDialog.dismiss();
        openImagePicker();
    }

    private void onDocsClick(View v) {
        attachmentDialog.dismiss();
        openDocumentPicker();
    }

    /**
     * Presenter callback for an attachment message still in flight. Its conversation id becomes
     * conversationId, the input is cleared, and its local path waits for onMessagesLoaded to link
     * it to the first loaded message.
     */
    @Override
    public void onPendingAttachment(MessageV2 pendingMessage) {
        this.conversationId = pendingMessage.getConversationId();
        editTextChatWindow.setText("");
        pendingAttachmentPath = pendingMessage.getMessageAttachmentLocalPath();
        isPendingAttachment = true;
    }

    /**
     * Registers with the app EventBus and logs Chat Initiate.
     */
    @Override
    public void onChatInitiated() {
        EventBus.getInstance().register(this);
        ChatConstants.logEvent("Chat Initiate");
    }

    /**
     * Takes the other side from the member list. Each member whose id differs from the current
     * user overwrites the participant's id and userType, so in a group the last such member wins;
     * nothing happens without a participant.
     */
    @Override
    public void onConversationUsersLoaded(List<ChatUser> users) {
        for (ChatUser user : users) {
            if (user.getUserId() != chatPresenter.getCurrentUserId() && chatPresenter.getParticipant() != null) {
                chatPresenter.getParticipant().setUserId(user.getUserId());
                userType = user.getUserType();
            }
        }
    }

    @Override
    public void showReportDialog(ReportChatModel reportChatModel) {
        // Shown as a fragment tagged REPORT_CHAT; the picked reasons return through onReportChat.
        new ReportChatDialog(reportChatModel, this).show(getSupportFragmentManager(), "REPORT_CHAT");
    }

    @Override
    public void onReportChat(ArrayList<Integer> selectedChatReason, String reasonOther) {
        // Reports this conversation with the picked reason ids and the free-text reason.
        chatPresenter.reportChat(new ReportAbusiveChat(chatPresenter.getConversation().getConversationId(), reasonOther, selectedChatReason));
    }

    /**
     * Receiver for connectivity changes. Banners are delayed by 1000 ms on the activity's handler,
     * so the handler clear in onDestroy also drops pending banners.
     */
    public class ConnectivityReceiver extends BroadcastReceiver {

        // The broadcast delivered right after registering is skipped.
        public boolean ignoreNextEvent = true;

        public ConnectivityReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {

            if (ignoreNextEvent) {
                ignoreNextEvent = false;
                return;
            }
            // With a network, a self-hiding Connected banner is shown and the newest page is
            // fetched again; without one, a No Internet banner appears and stays.
            if (hasNetwork()) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showConnectedBanner(true);
                    }
                }, 1000L);
                // The latest page is loaded afresh, so messages that arrived while offline show.
                chatPresenter.fetchMessages(true, conversationId, -1);

            } else {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showOfflineBanner(false);
                    }
                }, 1000L);
            }
        }
    }

}
