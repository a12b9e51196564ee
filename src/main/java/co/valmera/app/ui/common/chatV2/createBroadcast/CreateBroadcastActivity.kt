/*
 * Runs the screen for composing a broadcast message to recipients chosen by the calling screen,
 * with optional text and at most one attachment (a document, an image or a recorded voice note).
 * Recipients, id lists and any prefilled text or attachment arrive as intent extras in onCreate.
 * After that, picker results, voice recording and adapter removals all edit the shared attachments
 * list, and each change rebuilds the list view. Sending checks recipients and content, uploads the
 * first attachment if there is one, and then hands everything to the presenter, which reports back
 * through onSendSuccess and hideProgressDialog. Backing out returns the current selection, attachments
 * and text to the caller instead of sending.
 */
package co.valmera.app.ui.common.chatV2.createBroadcast

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.media.MediaRecorder
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.VibrationEffect
import android.os.Vibrator
import android.text.TextUtils
import android.util.Log
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager

import co.valmera.app.ValmeraApplication
import co.valmera.app.data.model.chat.Message
import co.valmera.app.data.model.chatV2.ChatUser
import co.valmera.app.data.model.notices.history.Attachment
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.chatV2.selectrecipient.SelectRecipientActivity
import co.valmera.app.ui.tutor.composemessage.AttachmentsAdapter
import co.valmera.imperial.R

import com.airbnb.lottie.LottieAnimationView
import com.google.firebase.crashlytics.FirebaseCrashlytics

import co.valmera.app.data.events.BroadcastSentEvent
import co.valmera.app.ui.base.ActivityComponent
import co.valmera.app.ui.common.chat.broadcast.ChatPresenter
import co.valmera.app.ui.common.chat.broadcast.ChatView
import co.valmera.app.ui.common.upload.listener.UploadListener
import co.valmera.app.utils.AppUtils
import co.valmera.app.utils.AttachmentFactory
import co.valmera.app.utils.AttachmentUploader
import co.valmera.app.utils.ChatConstants
import co.valmera.app.utils.RecordingFileHelper

import com.google.android.material.bottomsheet.BottomSheetDialog
import droidninja.filepicker.FilePickerBuilder
import droidninja.filepicker.models.sort.SortingTypes

import kotlinx.android.synthetic.main.activity_broadcast.*

import java.io.File
import java.util.Locale

import javax.inject.Inject

class CreateBroadcastActivity : BaseActivity(), ChatView {

    /**
     * Read from the extras and never changed here; it goes unchanged into sendBroadcastMessage and
     * back into the result of finishWithResult.
     */
    private var allSelected = false
    /**
     * Read from the extras and decides whether the screen stays open; a count of zero or less
     * makes readIntentExtras close it, and validateAndSend refuses to send.
     */
    private var selectedCount = 0
    /**
     * Created at the end of readIntentExtras, so it is bound to the thread running onCreate; the
     * upload error path posts its UI work through it, and onDestroy drops anything still pending.
     */
    private var handler: Handler? = null
    /**
     * Holds a value only between startRecording and a stop() and release() in stopRecording that
     * do not throw.
     */
    private var recorder: MediaRecorder? = null
    /**
     * Set only after prepare() and start() succeed; the ACTION_UP handler checks it, so a press
     * whose start failed leaves the record dialog open.
     */
    private var isRecording = false
    /**
     * Points at the animation view in the most recently opened record dialog; startRecording and
     * stopRecording drive it.
     */
    private var voiceAnimationView: LottieAnimationView? = null
    /**
     * Created when recording starts and holds the recording file path; stopRecording moves it into
     * attachments unless the recording was too short.
     */
    private var voiceAttachment: Attachment? = null
    /**
     * Filled by injectDependencies. It must be attached before readIntentExtras runs, because that
     * method reads the voice note flag and builds the adapter, and both use the presenter.
     */
    @Inject
    lateinit var presenter: ChatPresenter<ChatView>
    /**
     * Wall-clock start time, which stopRecording subtracts from the current time to reject
     * recordings that are too short.
     */
    private var recordingStartTime: Long = 0L
    private var attachmentsAdapter: AttachmentsAdapter? = null

    /**
     * Built only by showAttachmentSheet, which runs only when there are recipients; while it is
     * null, the attachment button's ?.show() call does nothing.
     */
    private var bottomSheetDialog: BottomSheetDialog? = null
    private var uploader: AttachmentUploader? = null

    /**
     * The one list behind the adapter, the pickers and sending. readIntentExtras replaces it as a
     * whole, while picker results and stopRecording clear and refill it in place.
     */
    private var attachments: ArrayList<Attachment> = arrayListOf()
    /**
     * Rebuilt on every read, in the same order as attachments, so callers get a new list they may
     * change.
     */
    private val uris: ArrayList<Uri>
        get() {
            val uris = arrayListOf<Uri>()
            for (attachment in attachments) {
                uris.add(attachment.pathUri)
            }
            return uris
        }

    /**
     * These six lists keep their empty defaults when an extra is missing or null, and are passed
     * to sendBroadcastMessage as they are.
     */
    private var selectedUsers: ArrayList<ChatUser> = arrayListOf()
    private var unselectedUsers: ArrayList<ChatUser> = arrayListOf()
    private var batchIds: ArrayList<Int> = arrayListOf()
    private var courseIds: ArrayList<Int> = arrayListOf()
    private var userIds: ArrayList<Int> = arrayListOf()
    private var appDownloadsIds: ArrayList<Int> = arrayListOf()

    companion object {
        const val PARAM_SELECTED_LIST = "PARAM_SELECTED_LIST"
        const val PARAM_UNSELECTED_LIST = "PARAM_UNSELECTED_LIST"
        const val PARAM_BATCH_IDS = "PARAM_BATCH_IDS"
        const val PARAM_USER_IDS = "PARAM_USER_IDS"
        const val PARAM_APPDOWNLOADS_IDS = "PARAM_APPDOWNLOADS_IDS"
        const val PARAM_COURSE_IDS = "PARAM_COURSE_IDS"
        const val PARAM_IS_ALL_SELECTED = "PARAM_IS_ALL_SELECTED"
        const val SELECTED_COUNT = "PARAM_SELECTED_COUNT"
        const val ATTACHMENT = "extra_attachment"
        const val MESSAGE = "extra_message"
        // readIntentExtras sends this constant's own text as the value under "broadcast_deeplink".
        const val BROADCAST_DEEPLINK = "BROADCAST_DEEPLINK"
    }

    /**
     * Recipients are checked before content. TextUtils.isEmpty is true only for zero length, so
     * text of just spaces with no attachment still gets sent, while empty text with no attachment
     * is rejected.
     */
    private fun validateAndSend() {
        if (selectedCount > 0) {
            if (TextUtils.isEmpty(editTextChatWindow.text.toString()) && attachments.size < 1) {
                showSnackbarMessage("Message cannot be empty !!")
                return
            }
            hideKeyboard()
            sendBroadcast()
        } else {
            showSnackbarMessage("Select recipients first !!")
        }
    }

    /**
     * Called by the presenter once the broadcast has gone out; it raises BroadcastSentEvent on the
     * application event bus, then finishes with RESULT_OK and the extra "extra_result_intent" set
     * to 1.
     */
    override fun onSendSuccess() {
        (applicationContext as ValmeraApplication).getEventBus().send(BroadcastSentEvent())
        val intent = Intent().apply {
            putExtra("extra_result_intent", 1)
        }
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * The type comes only from whether a URL was given. sendBroadcast passes null when there is no
     * attachment, and uploadAndSend passes the uploaded URL, which gives WITH_ATTACHMENT.
     */
    private fun buildMessage(attachmentUrl: String?): Message {
        val message = Message()
        message.message = editTextChatWindow.text.toString()
        if (attachmentUrl == null)
            message.messageType = ChatConstants.MessageType.WITHOUT_ATTACHMENT.value.toString()
        else
            message.messageType = ChatConstants.MessageType.WITH_ATTACHMENT.value.toString()
        message.attachmentUrl = attachmentUrl
        return message
    }

    /**
     * Needs both microphone and storage permission. If either is missing, it requests them with
     * code 101 and returns, so the user has to tap again after granting.
     */
    private fun checkVoicePermissionsAndRecord() {
        ChatConstants.logEvent("Voice Note Announcement")
        if (attachments.size >= 2) {
            showToast("Cannot send more than 1 attachments !!")
            return
        }
        if (hasPermission(Manifest.permission.RECORD_AUDIO) && hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            if (attachments.isEmpty()) {
                val dialog = Dialog(this)
                dialog.setContentView(R.layout.layout_dialog_audio_record)
                voiceAnimationView = dialog.findViewById(R.id.lavVoice)
                val voiceButton: Button = dialog.findViewById(R.id.btnStartStopRecording)
                // Pressing starts a recording and releasing it stops the recording and closes the
                // dialog. Returning false lets the button keep its default touch handling; the
                // value of the when branch is discarded.
                voiceButton.setOnTouchListener { _, event ->
                    when (event.action) {
                        MotionEvent.ACTION_DOWN -> {
                            startRecording()
                        }
                        MotionEvent.ACTION_UP -> {
                            if (isRecording) {
                                if (dialog.isShowing) dialog.dismiss()
                                stopRecording()
                            }
                        }
                        else -> false
                    }
                    return@setOnTouchListener false
                }
                dialog.show()
            } else showToast("Cannot send more than 1 attachments !!")
        } else {
            val permissions = presenter.getPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            requestPermissions(101, *permissions)
        }
    }

    /**
     * Asks for storage permission with code 345 when it is missing, which matches the denial
     * message in onPermissionsRequested; otherwise it opens the document picker only when no
     * attachment exists yet.
     */
    private fun checkAttachmentPermissionsAndPickDocs() {
        hideKeyboard()
        if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            if (attachments.isEmpty()) {
                launchDocPicker()
            } else showToast("Cannot send more than 1 attachments !!")
        } else {
            val permissions = presenter.getPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            requestPermissions(345, *permissions)
        }
    }

    /**
     * Same flow as the document path, but it needs camera and storage permission and uses code
     * 346.
     */
    private fun checkCameraPermissionsAndPickImages() {
        hideKeyboard()
        if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) && hasPermission(Manifest.permission.CAMERA)) {
            if (attachments.isEmpty()) {
                launchImagePicker()
            } else showToast("Cannot send more than 1 attachments !!")
        } else {
            val permissions = presenter.getPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            requestPermissions(346, *permissions)
        }
    }

    /**
     * Passes the current attachment URIs as the already selected items; onActivityResult later
     * drops any of them that come back.
     */
    private fun launchDocPicker() {
        val selectedDocs = arrayListOf<Uri>()
        selectedDocs.addAll(uris)
        FilePickerBuilder.getInstance()
            .setMaxCount(1)
            .setSelectedFiles(selectedDocs)
            .enableDocSupport(true)
            .sortDocumentsBy(SortingTypes.NAME)
            .setActivityTheme(R.style.FilePickerTheme)
            .pickFile(this)
    }

    private fun launchImagePicker() {
        val selectedImages = arrayListOf<Uri>()
        selectedImages.addAll(uris)
        FilePickerBuilder.getInstance()
            .setMaxCount(1)
            .setSelectedFiles(selectedImages)
            .enableDocSupport(true)
            .sortDocumentsBy(SortingTypes.NAME)
            .setActivityTheme(R.style.FilePickerTheme)
            .pickPhoto(this)
    }

    private fun setVoiceAttachment(voiceAttachment: Attachment) {
        this.voiceAttachment = voiceAttachment
    }

    /**
     * Makes a new adapter over the current attachments object each time. It must be called again
     * after the field is reassigned, as in readIntentExtras, or the view would keep showing the
     * old list. Removing an item edits that same list.
     */
    private fun setupAttachmentsList() {
        rv_attachments.setHasFixedSize(true)
        rv_attachments.layoutManager = LinearLayoutManager(this)
        attachmentsAdapter = AttachmentsAdapter(this, attachments, presenter, false, true)
        rv_attachments.adapter = attachmentsAdapter
        attachmentsAdapter?.setOnAttachmentRemovedListener { attachment ->
            attachments.remove(attachment)
            attachmentsAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Builds the sheet once; showing it happens later from the attachment button. Each option
     * closes the sheet before running its permission check.
     */
    private fun showAttachmentSheet() {
        bottomSheetDialog = BottomSheetDialog(this)
        val bottomSheet = layoutInflater.inflate(R.layout.layout_bottomsheet_chats_new, null)

        val tvDocs: TextView = bottomSheet.findViewById(R.id.tv_option_1)
        val tvImages: TextView = bottomSheet.findViewById(R.id.tv_option_2)
        val tvCancel: TextView = bottomSheet.findViewById(R.id.tv_cancel)

        tvDocs.text = tvDocs.context.getString(R.string.label_docs)
        tvDocs.visibility = View.VISIBLE
        tvDocs.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_doc_gray, 0, 0, 0)
        tvDocs.setOnClickListener {
            bottomSheetDialog?.dismiss()
            checkAttachmentPermissionsAndPickDocs()
        }

        tvImages.text = tvImages.context.getString(R.string.label_image)
        tvImages.visibility = View.VISIBLE
        tvImages.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_image_gray, 0, 0, 0)
        tvImages.setOnClickListener {
            bottomSheetDialog?.dismiss()
            checkCameraPermissionsAndPickImages()
        }

        tvCancel.setOnClickListener {
            bottomSheetDialog?.dismiss()
        }
        bottomSheetDialog?.setContentView(bottomSheet)
    }

    override fun hideProgressDialog() {
        AppUtils.hideProgressDialog()
    }

    /**
     * Only denials for codes 346 and 345 get a message; a grant does nothing, so the user repeats
     * the action to continue.
     */
    override fun onPermissionsRequested(requestCode: Int, granted: Boolean) {
        if (!granted && requestCode == 346)
            showToast("Camera and Storage permission required for attaching media files !!")
        else if (!granted && requestCode == 345)
            showToast("Storage permission required for attaching media files !!")
    }

    /**
     * activityComponent!! throws if the component is not ready; onAttach connects this view so
     * that presenter callbacks can reach it.
     */
    private fun injectDependencies() {
        activityComponent!!.inject(this)
        presenter.onAttach(this)
    }

    private fun setupToolbar() {
        setSupportActionBar(toolbar)
        val supportActionBar = supportActionBar!!
        supportActionBar.setTitle(R.string.label_start_broadcast)
        supportActionBar.setDisplayHomeAsUpEnabled(true)
    }

    /**
     * The order matters. Attachments are read before setupAttachmentsList, recipient state before
     * the add-recipient handler captures selectedUsers, and the handler is created last.
     */
    private fun readIntentExtras() {
        if (intent.hasExtra(PARAM_SELECTED_LIST)) {
            selectedUsers = intent.getSerializableExtra(PARAM_SELECTED_LIST) as ArrayList<ChatUser>
        }
        if (intent.hasExtra(PARAM_UNSELECTED_LIST)) {
            unselectedUsers = intent.getSerializableExtra(PARAM_UNSELECTED_LIST) as ArrayList<ChatUser>
        }
        if (intent.hasExtra(PARAM_IS_ALL_SELECTED)) {
            allSelected = intent.getBooleanExtra(PARAM_IS_ALL_SELECTED, false)
        }
        if (intent.hasExtra(SELECTED_COUNT)) {
            selectedCount = intent.getIntExtra(SELECTED_COUNT, 0)
        }
        if (intent.hasExtra(PARAM_BATCH_IDS)) {
            batchIds = intent.getIntegerArrayListExtra(PARAM_BATCH_IDS) ?: arrayListOf()
        }
        if (intent.hasExtra(PARAM_COURSE_IDS)) {
            courseIds = intent.getIntegerArrayListExtra(PARAM_COURSE_IDS) ?: arrayListOf()
        }
        if (intent.hasExtra(PARAM_USER_IDS)) {
            userIds = intent.getIntegerArrayListExtra(PARAM_USER_IDS) ?: arrayListOf()
        }
        if (intent.hasExtra(PARAM_APPDOWNLOADS_IDS)) {
            appDownloadsIds = intent.getIntegerArrayListExtra(PARAM_APPDOWNLOADS_IDS) ?: arrayListOf()
        }
        if (intent.hasExtra(ATTACHMENT)) {
            attachments = intent.getParcelableArrayListExtra(ATTACHMENT) ?: arrayListOf()
            setupAttachmentsList()
        }
        if (intent.hasExtra(MESSAGE)) {
            editTextChatWindow.setText(intent.getStringExtra(MESSAGE))
        }

        // In the deep link case, add-recipient opens SelectRecipientActivity with the current
        // recipients and text, then closes this screen. Otherwise it returns the state to the
        // caller through finishWithResult.
        if (intent.hasExtra("PARAM_OPEN_DEEPLINK")) {
            iv_add_recipient.setOnClickListener {
                val intent = Intent(this, SelectRecipientActivity::class.java)
                intent.putExtra("extra_selected_items", selectedUsers)
                intent.putExtra(MESSAGE, editTextChatWindow.text.toString())
                intent.putExtra("extra_type", "broadcast")
                intent.putExtra("broadcast_deeplink", BROADCAST_DEEPLINK)
                startActivity(intent)
                finish()
            }
        } else {
            iv_add_recipient.setOnClickListener { finishWithResult() }
        }

        // finish() does not return at once, so the listeners below are still attached even when
        // there are no recipients.
        if (selectedCount > 0) {
            showRecipientCount(selectedCount)
            showAttachmentSheet()
        }
        else
            showNoRecipientsAndFinish()

        layoutSendChatMessage.setOnClickListener {
            validateAndSend()
        }
        layoutAttachment.setOnClickListener {
            bottomSheetDialog?.show()
        }

        if (presenter.getVoiceNoteFlag() == ChatConstants.YesNoFlag.YES.value) {
            layoutSendVoiceNote.visibility = View.VISIBLE
            layoutSendVoiceNote.setOnClickListener {
                checkVoicePermissionsAndRecord()
            }
        }

        handler = Handler()
    }

    /**
     * Shows the select-recipients error and closes the screen.
     */
    private fun showNoRecipientsAndFinish() {
        showErrorMessage(R.string.select_recipients)
        finish()
    }

    /**
     * Both branches do the same thing. Any URI that is already attached is dropped from the picker
     * result, and the attachments are replaced by what remains. For example, with [A] attached and
     * [A, B] returned, [B] is kept; if only [A] comes back, the list ends up empty.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            233 -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    val photosPaths = data.getStringArrayListExtra("SELECTED_PHOTOS")
                    // Goes on only when the string list with the same key is present and
                    // non-empty; the URIs themselves come from the parcelable list.
                    if ((photosPaths?.size ?: 0) > 0) {
                        val selectedItems = arrayListOf<Uri>()
                        val tempImageList = data.getParcelableArrayListExtra<Uri>("SELECTED_PHOTOS")
                        for (attachmentUri in uris) {
                            for (selectedImageUri in tempImageList) {
                                if (selectedImageUri == attachmentUri) {
                                    selectedItems.add(selectedImageUri)
                                }
                            }
                        }
                        tempImageList.removeAll(selectedItems)
                        attachments.clear()
                        attachments.addAll(toAttachments(tempImageList))
                        setupAttachmentsList()
                    }
                }
            }
            234 -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    val selectedFilePaths = data.getStringArrayListExtra("SELECTED_DOCS")
                    if ((selectedFilePaths?.size ?: 0) > 0) {
                        val selectedItems = arrayListOf<Uri>()
                        val tempDocumentsList = data.getParcelableArrayListExtra<Uri>("SELECTED_DOCS")
                        for (attachmentUri in uris) {
                            for (selectedDocUri in tempDocumentsList) {
                                if (selectedDocUri == attachmentUri) {
                                    selectedItems.add(selectedDocUri)
                                }
                            }
                        }
                        tempDocumentsList.removeAll(selectedItems)
                        attachments.clear()
                        attachments.addAll(toAttachments(tempDocumentsList))
                        setupAttachmentsList()
                    }
                }
            }
        }
    }

    /**
     * Back always returns the draft state to the caller instead of dropping it.
     */
    override fun onBackPressed() {
        finishWithResult()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_broadcast)
        injectDependencies()
        readIntentExtras()
        setupToolbar()
    }

    override fun onDestroy() {
        super.onDestroy()
        handler?.removeCallbacksAndMessages(null)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Opens a progress dialog used for both send steps; hideProgressDialog closes it.
     */
    override fun showMessage(title: String, message: String) = AppUtils.showProgressDialog(this, message, title)

    override fun getViewModel(): ActivityComponent? = null

    /**
     * Always reports RESULT_OK, including on back, with recipients, the all-selected flag,
     * attachments and the current text.
     */
    private fun finishWithResult() {
        val intent = Intent().apply {
            putExtra("extra_selected_items", selectedUsers)
            putExtra("extra_unselected_items", unselectedUsers)
            putExtra("extra_is_all_selected", allSelected)
            putExtra(ATTACHMENT, attachments)
            putExtra(MESSAGE, editTextChatWindow.text.toString())
        }
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * If no file can be created, it only logs to Crashlytics and returns, leaving isRecording
     * false. The settings give mono AAC audio in an MPEG-4 container at 16000 bps and 48000 Hz,
     * capped at 300000 ms, which is five minutes.
     */
    private fun startRecording() {
        val file = RecordingFileHelper.createRecordingFile(this)
        if (file == null) {
            FirebaseCrashlytics.getInstance().log("Voice Memo - Unable to create file to save voice memo")
            return
        }
        recorder = MediaRecorder()
        recorder?.apply {
            setAudioSource(MediaRecorder.AudioSource.MIC)
            setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            setOutputFile(file.path)
            setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            setAudioChannels(1)
            setMaxDuration(300_000)
            setAudioEncodingBitRate(16000)
            setAudioSamplingRate(48000)
        }

        // If prepare or start throws, it shows "Recording failed", logs the error and releases the
        // recorder; no attachment is created and isRecording stays false.
        try {
            recorder?.prepare()
            recorder?.start()
            recordingStartTime = System.currentTimeMillis()
            isRecording = true
            setVoiceAttachment(Attachment())
            voiceAttachment?.localPath = file.path
            voiceAnimationView?.playAnimation()
            val vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
            // VibrationEffect exists only from API 26 onward; older devices use the deprecated
            // vibrate(long) call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE))
            } else {
                vibrator.vibrate(100)
            }
            showToast("Recording started")
        } catch (e: Exception) {
            showToast("Recording failed")
            Log.e("AUDIO", "prepare() failed " + e.message)
            recorder?.release()
            recorder = null
        }
    }

    /**
     * The flag is cleared first, so a later ACTION_UP will not stop the recording twice. An
     * exception from stop() is caught, and the release and the length check still run.
     */
    private fun stopRecording() {
        isRecording = false
        voiceAnimationView?.cancelAnimation()
        val vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        vibrator.vibrate(100)
        try {
            recorder?.stop()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        recorder?.release()
        recorder = null
        val recordingDurationMillis = System.currentTimeMillis() - recordingStartTime
        // For example, a press of 800 ms gives 800, which is at most 1000, so the note is thrown
        // away; a press of 1500 ms replaces any existing attachment with the voice note.
        if (recordingDurationMillis <= 1000) {
            showToast("Recording too short")
            voiceAttachment = null
        }
        voiceAttachment?.let { attachment ->
            attachments.clear()
            attachments.add(attachment)
            setupAttachmentsList()
            Toast.makeText(this, "Recording completed", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * A count of 3 shows "3 RECIPIENT(S)"; the digits follow the device's default locale.
     */
    private fun showRecipientCount(count: Int) {
        selected_text.text = "RECIPIENTS"
        tv_recipients.visibility = View.VISIBLE
        tv_recipients.text = String.format(Locale.getDefault(), "%d RECIPIENT(S)", count)
    }

    /**
     * This is step one of two. Only after onSuccess does it send the message with the uploaded URL
     * and format; onError hides the progress dialog and shows a toast through the handler.
     * Progress updates are ignored.
     */
    private fun uploadAndSend(file: File) {
        uploader = AttachmentUploader(file, presenter.getUploadConfig())
        uploader?.setUploadListener(object : UploadListener {
            override fun onProgress(bytes: Long) {
            }
            override fun onSuccess(attachment: Attachment) {
                showMessage("Step 2 of 2", "Sending Broadcast message...")
                presenter.sendBroadcastMessage(courseIds, batchIds, userIds, appDownloadsIds, selectedUsers, unselectedUsers, allSelected, buildMessage(attachment.url), attachment.format)
            }
            override fun onError(exception: Exception) {
                handler?.post {
                    hideProgressDialog()
                    showToast("Error uploading attachments !!\nTry again..")
                }
            }
        })
        uploader?.execute()
    }

    /**
     * Only the first attachment is sent, read from its localPath. With no attachment, the message
     * goes out at once with an empty format string.
     */
    private fun sendBroadcast() {
        var file: File? = null
        if (attachments.size > 0) file = File(attachments[0].localPath)

        if (file != null) {
            showMessage("Step 1 of 2", "Uploading File...")
            uploadAndSend(file)
        } else {
            showMessage("Broadcast Message", "Sending Broadcast message...")
            presenter.sendBroadcastMessage(courseIds, batchIds, userIds, appDownloadsIds, selectedUsers, unselectedUsers, allSelected, buildMessage(null), "")
        }
    }

    /**
     * Each URI becomes an Attachment that keeps the URI and the local path that AttachmentFactory
     * resolves from its string form, in input order.
     */
    private fun toAttachments(uris: ArrayList<Uri>): ArrayList<Attachment> {
        val attachments: ArrayList<Attachment> = arrayListOf()
        for (uri in uris) {
            val attachment = Attachment()
            attachment.pathUri = uri
            attachment.localPath = AttachmentFactory.getLocalPath(this, uri.toString())
            attachments.add(attachment)
        }
        return attachments
    }
}
