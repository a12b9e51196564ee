/*
 * Carries one chat message between server responses, socket events and the screens, including the
 * local state of a message still on its way. messageIdentifierKey, set on the device, lets that
 * message be matched with the copy the server echoes back, and messageAttachmentLocalPath keeps
 * the file's device path alongside messageAttachmentUrl. Parceling works as in DbParticipant: the
 * whole object goes into the parcel as one Gson JSON string.
 */
package co.valmera.app.data.model.chatV2;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

/** A chat message. messageType 1 is text, 2 an attachment; messageStatus is a MessageStatus value. */
public class MessageV2 implements Parcelable {
    private int conversationId;
    /**
     * No setter, so the id only comes from parsed JSON; a message created on the device keeps 0
     * here.
     */
    private int messageId;
    private String messageIdentifierKey;
    private String messageText;
    private String messageAttachmentUrl;
    private String messageAttachmentType;
    private String messageAttachmentLocalPath;
    /**
     * Holds a MessageStatus number, from 0 for NOT_SENT to 3 for SEEN, rather than the enum, so it
     * serialises as a plain int.
     */
    private int messageStatus;
    private int messageType;
    /**
     * Kept as the string the server sends; no parsing or time zone handling happens here.
     */
    private String messageTime;
    private int userId;
    private String userName;
    private String userImageUrl;
    private int isDeleted;

    public int getConversationId() {
        return conversationId;
    }

    public void setConversationId(int conversationId) {
        this.conversationId = conversationId;
    }

    public int getMessageId() {
        return messageId;
    }

    public String getMessageIdentifierKey() {
        return messageIdentifierKey;
    }

    public void setMessageIdentifierKey(String messageIdentifierKey) {
        this.messageIdentifierKey = messageIdentifierKey;
    }

    public String getMessageText() {
        return messageText;
    }

    public void setMessageText(String messageText) {
        this.messageText = messageText;
    }

    public String getMessageAttachmentUrl() {
        return messageAttachmentUrl;
    }

    public void setMessageAttachmentUrl(String messageAttachmentUrl) {
        this.messageAttachmentUrl = messageAttachmentUrl;
    }

    public void setMessageAttachmentType(String messageAttachmentType) {
        this.messageAttachmentType = messageAttachmentType;
    }

    public String getMessageAttachmentType() {
        return messageAttachmentType;
    }

    public String getMessageAttachmentLocalPath() {
        return messageAttachmentLocalPath;
    }

    public void setMessageAttachmentLocalPath(String messageAttachmentLocalPath) {
        this.messageAttachmentLocalPath = messageAttachmentLocalPath;
    }

    public int getMessageStatus() {
        return messageStatus;
    }

    public void setMessageStatus(int messageStatus) {
        this.messageStatus = messageStatus;
    }

    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public String getMessageTime() {
        return messageTime;
    }

    public void setMessageTime(String messageTime) {
        this.messageTime = messageTime;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserImageUrl(String userImageUrl) {
        this.userImageUrl = userImageUrl;
    }

    public int isDeleted() {
        return isDeleted;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Gson writes every field, local path and status included, so a parcelled message keeps
        // its unsent state.
        dest.writeString(new Gson().toJson(this));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MessageV2> CREATOR = new Creator<MessageV2>() {
        @Override
        public MessageV2 createFromParcel(Parcel in) {
            // Gson sets only the fields present in the JSON, so a missing key leaves an int at 0
            // and a string at null.
            return new Gson().fromJson(in.readString(), MessageV2.class);
        }

        @Override
        public MessageV2[] newArray(int size) {
            return new MessageV2[size];
        }
    };
}
