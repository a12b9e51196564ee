/*
 * Keeps a conversation's messages in a list and binds each one to an item_chat_message row.
 * setMessages replaces the whole list. addMessage and updateSentMessage put messages at the front,
 * and addOlderMessages appends them at the back. updateStatus, markSeen and deleteMessages edit
 * entries by message id. Each of these methods notifies the RecyclerView afterwards. The scroll
 * setters and setMessages set firstUnreadId, which onBindViewHolder compares against to show the
 * divider. Tapping an attachment goes through the storage permission check before its URL opens.
 */
package co.valmera.app.ui.common.chatV2;

import android.Manifest;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import co.valmera.app.data.model.chatV2.MessageStatus;
import co.valmera.app.data.model.chatV2.MessageV2;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.ui.common.chat.window.ChatPresenter;
import co.valmera.app.ui.common.chat.window.ChatView;
import co.valmera.app.utils.AppUtils;
import co.valmera.app.utils.ChatConstants;
import co.valmera.imperial.R;

/**
 * A conversation's messages, newest at position 0 (the list is laid out reversed). Own messages sit on the
 * right with their status; in groups others' messages carry the sender's name. An "Unread messages" divider
 * sits above the oldest unread one.
 */
public class ChatWindowAdapterV2 extends RecyclerView.Adapter<ChatWindowAdapterV2.MessageHolder> {
    /**
     * Indexed directly by a message's status value in onBindViewHolder, so own messages must carry
     * a status from 0 to 3.
     */
    private static final String[] STATUS_TEXTS = {"Sending", "Sent", "Delivered", "Seen"};
    private final Context context;
    /**
     * The caller's list itself, not a copy, so every change made here is also seen by whoever
     * passed it in.
     */
    private final ArrayList<MessageV2> messages;
    private ChatConstants.ConversationType conversationType;
    private final ChatPresenter<ChatView> presenter;
    private PermissionRequestListener permissionListener;
    /**
     * Message ids drawn with the selected color; replaced by a fresh copy on each
     * setSelectedMessageIds call.
     */
    private List<Integer> selectedMessageIds = new ArrayList<>();
    /**
     * Id of the oldest unread message, the row that shows the divider; -1 means no divider.
     */
    private int firstUnreadId = -1;
    /**
     * Set by the screen while the user is away from the newest message; only addMessage reads it.
     */
    private boolean scrolledAway;

    public interface PermissionRequestListener {
        void requestPermission();
    }

    public ChatWindowAdapterV2(Context context, ArrayList<MessageV2> messages, ChatConstants.ConversationType conversationType,
                               ChatPresenter<ChatView> presenter) {
        this.context = context;
        this.messages = messages;
        this.conversationType = conversationType;
        this.presenter = presenter;
    }

    public void setPermissionListener(PermissionRequestListener permissionListener) {
        this.permissionListener = permissionListener;
    }

    /** A received message that arrives while the user reads older ones starts the unread divider. */
    public void addMessage(MessageV2 message, String source) {
        // The divider is set only once, on the first received message after scrolling away, so
        // later arrivals stay below it. A value of -1 lets the next one set it again.
        if ("SOURCE_MESSAGE_RECIEVED".equals(source) && scrolledAway && firstUnreadId == -1) firstUnreadId = message.getMessageId();
        // Index 0 is the newest message, so new messages go in at the front, and existing
        // positions shift by one.
        messages.add(0, message);
        notifyItemInserted(0);
    }

    /** The user is taken to the newest message, so nothing is left unread. */
    public void setScrollToBottom(boolean scrollToBottom) {
        if (scrollToBottom) firstUnreadId = -1;
    }

    public void setScrolledAway(boolean scrolledAway) {
        this.scrolledAway = scrolledAway;
    }

    public void setConversationType(int type) {
        // Any value other than GROUP's value falls back to ONE_2_ONE. The full rebind is needed
        // because sender names depend on this type.
        conversationType = type == ChatConstants.ConversationType.GROUP.getValue() ? ChatConstants.ConversationType.GROUP : ChatConstants.ConversationType.ONE_2_ONE;
        notifyDataSetChanged();
    }

    public void setMessages(ArrayList<MessageV2> newMessages, int unreadCount) {
        messages.clear();
        messages.addAll(newMessages);
        // Because index 0 is newest, unreadCount - 1 is the oldest unread message. For example,
        // with 10 messages and unreadCount 3, the ids at indexes 0 to 2 are unread, and the
        // divider goes on index 2. A count of 0, or one larger than the list, clears the divider.
        firstUnreadId = unreadCount > 0 && unreadCount <= messages.size() ? messages.get(unreadCount - 1).getMessageId() : -1;
        notifyDataSetChanged();
    }

    public void addOlderMessages(ArrayList<MessageV2> olderMessages) {
        // Older messages belong after the current last index, so the insert range starts at the
        // old size. With 20 messages and a page of 5, positions 20 to 24 are announced.
        int start = messages.size();
        messages.addAll(olderMessages);
        notifyItemRangeInserted(start, olderMessages.size());
    }

    public MessageV2 getMessage(int position) {
        return messages.get(position);
    }

    public void setSelectedMessageIds(List<Integer> ids) {
        // Copied so the caller's list can change later without altering the highlight.
        selectedMessageIds = new ArrayList<>(ids);
        notifyDataSetChanged();
    }

    public void clearSelection() {
        selectedMessageIds.clear();
        notifyDataSetChanged();
    }

    /** The server's copy of a message sent from here replaces the local one with the same identifier key. */
    public void updateSentMessage(MessageV2 message) {
        for (int i = 0; i < messages.size(); i++) {
            // Matched by identifier key because the local copy may not have a server id yet.
            // TextUtils.equals treats two nulls as equal.
            if (TextUtils.equals(messages.get(i).getMessageIdentifierKey(), message.getMessageIdentifierKey())) {
                messages.set(i, message);
                notifyItemChanged(i);
                return;
            }
        }
        // When no local copy is found, the message is added as a new send. Passing
        // SOURCE_MESSAGE_SEND never starts the unread divider.
        addMessage(message, "SOURCE_MESSAGE_SEND");
    }

    /** Moves a message's status forward (never back). */
    public void updateStatus(int messageId, int status) {
        for (int i = 0; i < messages.size(); i++) {
            // The strict less-than stops a late event from moving a status back, for example from
            // Seen to Delivered. The loop does not stop at the first match, so every entry with
            // that id is updated.
            if (messages.get(i).getMessageId() == messageId && messages.get(i).getMessageStatus() < status) {
                messages.get(i).setMessageStatus(status);
                notifyItemChanged(i);
            }
        }
    }

    public void markSeen(int messageId) {
        updateStatus(messageId, MessageStatus.SEEN.getStatus());
    }

    public void markMessagesSeen(List<Integer> messageIds) {
        // Each id is handled on its own; ids not in the list change nothing.
        for (Integer id : messageIds) markSeen(id);
    }

    public void clearMessages() {
        messages.clear();
        notifyDataSetChanged();
    }

    public void deleteMessages(List<Integer> messageIds) {
        // Walks from the end so removing index i does not shift the entries that have not been
        // checked yet.
        for (int i = messages.size() - 1; i >= 0; i--) {
            if (messageIds.contains(messages.get(i).getMessageId())) messages.remove(i);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @NonNull
    @Override
    public MessageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MessageHolder(LayoutInflater.from(context).inflate(R.layout.item_chat_message, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MessageHolder holder, int position) {
        MessageV2 message = messages.get(position);
        // Ownership decides the side, the bubble color, whether the sender is shown and whether a
        // status is shown.
        boolean own = message.getUserId() == presenter.getCurrentUserId();
        ((LinearLayout) holder.itemView).setGravity(own ? Gravity.END : Gravity.START);
        // Recycled rows would keep a stale divider, so visibility is set on every bind.
        holder.tvUnread.setVisibility(message.getMessageId() == firstUnreadId ? View.VISIBLE : View.GONE);
        // Selection wins over ownership. Otherwise own and others' messages get their own colors.
        holder.llBubble.setBackgroundColor(ContextCompat.getColor(context, selectedMessageIds.contains(message.getMessageId())
                ? R.color.chatSelected : own ? R.color.chatOwn : R.color.chatOther));
        // The sender's name is shown only for others' messages in a group.
        holder.tvSender.setVisibility(conversationType == ChatConstants.ConversationType.GROUP && !own ? View.VISIBLE : View.GONE);
        holder.tvSender.setText(message.getUserName());
        boolean deleted = message.isDeleted() == 1;
        // A deleted message, where isDeleted is 1, shows fixed text in place of its own text and
        // hides its attachment.
        String text = deleted ? "This message was deleted" : message.getMessageText();
        // Empty or null text hides the text view, for example on an attachment-only message.
        holder.tvMessage.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        holder.tvMessage.setText(text);
        boolean attachment = !deleted && message.getMessageType() == ChatConstants.MessageType.WITH_ATTACHMENT.getValue();
        holder.tvAttachment.setVisibility(attachment ? View.VISIBLE : View.GONE);
        if (attachment) {
            // The local path is used first, because it exists before upload and the URL may not
            // yet.
            String file = message.getMessageAttachmentLocalPath() != null ? message.getMessageAttachmentLocalPath() : message.getMessageAttachmentUrl();
            // Shows the attachment type and only the file name. For example, a path ending in
            // /docs/notes.pdf shows "notes.pdf" after the type.
            holder.tvAttachment.setText(String.format("%s: %s", message.getMessageAttachmentType(), Uri.parse(file).getLastPathSegment()));
            // A click listener is set only when an attachment is shown. A recycled row without one
            // keeps its old listener, but that view is hidden.
            holder.tvAttachment.setOnClickListener(v -> openAttachment(message));
        }
        // Takes the characters at indexes 11 to 15. For a yyyy-MM-dd HH:mm... layout that is the
        // HH:mm part. A null value, or one shorter than 16 characters, gives no time.
        String time = message.getMessageTime() != null && message.getMessageTime().length() >= 16 ? message.getMessageTime().substring(11, 16) : "";
        // Only own messages show a status word after two spaces.
        holder.tvMeta.setText(own ? time + "  " + STATUS_TEXTS[message.getMessageStatus()] : time);
    }

    /** Opens the attachment once storage may be used; until then the screen asks for it. */
    private void openAttachment(MessageV2 message) {
        // Requires the adapter's context to be a BaseActivity.
        if (!((BaseActivity) context).hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // Without a listener, a tap does nothing until permission exists.
            if (permissionListener != null) permissionListener.requestPermission();
        } else if (!TextUtils.isEmpty(message.getMessageAttachmentUrl())) {
            AppUtils.openUrl(context, message.getMessageAttachmentUrl());
        }
    }

    /**
     * Holds the row's views, looked up once when the row is created.
     */
    static class MessageHolder extends RecyclerView.ViewHolder {
        final TextView tvUnread, tvSender, tvMessage, tvAttachment, tvMeta;
        final LinearLayout llBubble;

        MessageHolder(View view) {
            super(view);
            tvUnread = view.findViewById(R.id.tv_unread);
            llBubble = view.findViewById(R.id.ll_bubble);
            tvSender = view.findViewById(R.id.tv_sender);
            tvMessage = view.findViewById(R.id.tv_message);
            tvAttachment = view.findViewById(R.id.tv_attachment);
            tvMeta = view.findViewById(R.id.tv_meta);
        }
    }
}
