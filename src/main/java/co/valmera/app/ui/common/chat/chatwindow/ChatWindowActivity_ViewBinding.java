/*
 * Each view is looked up in the inflated root and assigned to the activity's field. The five click
 * targets also get debouncing listeners that call the activity's methods. Views that carry a
 * listener are also kept in this object's own fields, because unbind must still reach them after
 * the target's fields are nulled. The constructor runs once per root, and unbind can run only once
 * after it.
 */
package co.valmera.app.ui.common.chat.chatwindow;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.siyamed.shapeimageview.CircularImageView;

import butterknife.Unbinder;

import co.valmera.imperial.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

/**
 * Binds the chat window's views and its five clicks: back, info, send, attach and voice note. unbind()
 * reverses each assignment.
 */
public class ChatWindowActivity_ViewBinding implements Unbinder {
  /**
   * Null after unbind, which is how a repeated unbind is detected.
   */
  public ChatWindowActivity target;

  /**
   * Kept so that unbind can remove this view's click listener after the target's own field has
   * been cleared.
   */
  public View imageViewInfoView;

  public View layoutSendChatMessageView;

  public View layoutBackImageView;

  /**
   * The attachment view and the voice-note view have no field on the target, so these references
   * are the only handles unbind has for them.
   */
  public View layoutAttachmentView;

  public View layoutSendVoiceNoteView;

  @UiThread
  public ChatWindowActivity_ViewBinding(final ChatWindowActivity target, View source) {
    this.target = target;

    // Scratch variable, reused for each view that also gets a click handler.
    View view;
    // findRequiredViewAsType throws if the id is missing from source or the view has another type,
    // so a layout change fails here at bind time rather than later.
    target.textViewInternetBanner = Utils.findRequiredViewAsType(source, R.id.textViewInternetBanner, "field 'textViewInternetBanner'", TextView.class);
    target.imageViewProfile = Utils.findRequiredViewAsType(source, R.id.imageViewProfile, "field 'imageViewProfile'", CircularImageView.class);
    target.textViewChatsTitle = Utils.findRequiredViewAsType(source, R.id.textViewChatsTitle, "field 'textViewChatsTitle'", TextView.class);
    target.textViewChatsSubTitle = Utils.findRequiredViewAsType(source, R.id.textViewChatsSubTitle, "field 'textViewChatsSubTitle'", TextView.class);
    // The description names both the field and the method, and it appears in the exception if the
    // view is missing.
    view = Utils.findRequiredView(source, R.id.imageViewInfo, "field 'imageViewInfo' and method 'onChatInfoClicked'");
    // Looked up and cast in separate steps because the same view is also kept for its listener.
    target.imageViewInfo = Utils.castView(view, R.id.imageViewInfo, "field 'imageViewInfo'", ImageView.class);
    imageViewInfoView = view;
    // A debouncing listener drops clicks that follow each other within one frame, so a quick
    // double tap runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onChatInfoClicked();
      }
    });
    target.recyclerViewMessagesChat = Utils.findRequiredViewAsType(source, R.id.recyclerViewMessagesChat, "field 'recyclerViewMessagesChat'", RecyclerView.class);
    target.swipeRefreshLayoutChatWindow = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayoutChatWindow, "field 'swipeRefreshLayoutChatWindow'", SwipeRefreshLayout.class);
    target.editTextChatWindow = Utils.findRequiredViewAsType(source, R.id.editTextChatWindow, "field 'editTextChatWindow'", EditText.class);
    target.llMessageSend = Utils.findRequiredViewAsType(source, R.id.llMessageSend, "field 'llMessageSend'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.layoutSendChatMessage, "field 'layoutSendChatMessage' and method 'onSendMessageClicked'");
    target.layoutSendChatMessage = Utils.castView(view, R.id.layoutSendChatMessage, "field 'layoutSendChatMessage'", LinearLayout.class);
    layoutSendChatMessageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSendMessageClicked();
      }
    });
    target.ivSendMessage = Utils.findRequiredViewAsType(source, R.id.ivSendMessage, "field 'ivSendMessage'", ImageView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    target.ll_message_editor = Utils.findRequiredViewAsType(source, R.id.ll_message_editor, "field 'll_message_editor'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.layoutBackImage, "field 'layoutBackImage' and method 'onBackClicked'");
    target.layoutBackImage = Utils.castView(view, R.id.layoutBackImage, "field 'layoutBackImage'", LinearLayout.class);
    layoutBackImageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBackClicked();
      }
    });
    // The field name and the id differ here (rlNoMessages and rl_no_messages), so a rename must
    // change both the layout and this line.
    target.rlNoMessages = Utils.findRequiredViewAsType(source, R.id.rl_no_messages, "field 'rlNoMessages'", RelativeLayout.class);
    target.layoutRepliesToggler = Utils.findRequiredViewAsType(source, R.id.layout_replies_toggler, "field 'layoutRepliesToggler'", LinearLayout.class);
    target.llContent = Utils.findRequiredViewAsType(source, R.id.llContent, "field 'llContent'", LinearLayout.class);
    target.llHeaderContainer = Utils.findRequiredViewAsType(source, R.id.ll_header_container, "field 'llHeaderContainer'", LinearLayout.class);
    target.tvDisappearingGroupExpiresAtText = Utils.findRequiredViewAsType(source, R.id.tv_disappearing_group_expires_at_text, "field 'tvDisappearingGroupExpiresAtText'", TextView.class);
    target.ivOnlineStatus = Utils.findRequiredViewAsType(source, R.id.iv_online_status, "field 'ivOnlineStatus'", ImageView.class);
    // Only a method is bound for this id, so there is no cast and no target field.
    view = Utils.findRequiredView(source, R.id.layoutAttachment, "method 'onAttachClicked'");
    layoutAttachmentView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAttachClicked();
      }
    });
    // Like the attachment view, only the click is bound: a tap calls recordAndSendAudio.
    view = Utils.findRequiredView(source, R.id.layoutSendVoiceNote, "method 'recordAndSendAudio'");
    layoutSendVoiceNoteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.recordAndSendAudio();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copies target into a local and nulls the field before clearing, so the guard below catches a
    // second call.
    ChatWindowActivity target = this.target;
    // A second unbind throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every view field is cleared, so the activity object no longer holds its views.
    target.textViewInternetBanner = null;
    target.imageViewProfile = null;
    target.textViewChatsTitle = null;
    target.textViewChatsSubTitle = null;
    target.imageViewInfo = null;
    target.recyclerViewMessagesChat = null;
    target.swipeRefreshLayoutChatWindow = null;
    target.editTextChatWindow = null;
    target.llMessageSend = null;
    target.layoutSendChatMessage = null;
    target.ivSendMessage = null;
    target.progressBar = null;
    target.ll_message_editor = null;
    target.layoutBackImage = null;
    target.rlNoMessages = null;
    target.layoutRepliesToggler = null;
    target.llContent = null;
    target.llHeaderContainer = null;
    target.tvDisappearingGroupExpiresAtText = null;
    target.ivOnlineStatus = null;

    // Listeners are removed before the references are dropped, because each anonymous listener
    // holds the target and would otherwise keep it reachable from its view.
    imageViewInfoView.setOnClickListener(null);
    imageViewInfoView = null;
    layoutSendChatMessageView.setOnClickListener(null);
    layoutSendChatMessageView = null;
    layoutBackImageView.setOnClickListener(null);
    layoutBackImageView = null;
    layoutAttachmentView.setOnClickListener(null);
    layoutAttachmentView = null;
    layoutSendVoiceNoteView.setOnClickListener(null);
    layoutSendVoiceNoteView = null;
  }
}
