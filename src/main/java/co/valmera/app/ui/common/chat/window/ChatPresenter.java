/*
 * Contract between the chat window and its presenter. The presenter holds conversation state
 * (conversation, participant) and paging flags, and it runs loads, sends, attachment helpers and
 * conversation options. Most actions return nothing; results come back through the view's
 * callbacks. Socket credentials are read here for the chat socket.
 */
package co.valmera.app.ui.common.chat.window;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import co.valmera.app.data.model.chat.DbParticipant;
import co.valmera.app.data.model.chatV2.Conversation;
import co.valmera.app.data.model.chatV2.MessageV2;
import co.valmera.app.data.model.chatV2.ReportAbusiveChat;
import co.valmera.app.data.model.notices.history.Attachment;
import co.valmera.app.data.model.user.CurrentUser;
import co.valmera.app.ui.base.BasePresenter;

/**
 * The chat window's presenter: the conversation (by id or with a user), its messages in pages, and the
 * conversation's options. Status actions: 1 delete, 3 clear, 5 replies on/off.
 */
public interface ChatPresenter<V extends ChatView> extends BasePresenter<V> {
    Conversation getConversation();

    void setConversation(Conversation conversation);

    DbParticipant getParticipant();

    void setParticipant(DbParticipant participant);

    CurrentUser getCurrentUser();

    int getCurrentUserId();

    boolean isGroupChat();

    boolean isLoading();

    boolean hasMoreMessages();

    /**
     * clearList true starts over from a cursor of -1; otherwise lastMessageId is the cursor for
     * the next page.
     */
    void fetchMessages(boolean clearList, int conversationId, int lastMessageId);

    void fetchConversationWithUser(int userId);

    void fetchConversation(int conversationId);

    void fetchConversationUsers(int conversationId);

    /**
     * Needs a participant set first; message may be null when only text is sent.
     */
    void createConversationAndSend(String text, String attachmentUrl, MessageV2 message, int conversationSource, int conversationSourceId);

    /** kind: 1221 voice note, 1234 edited image, 4321 document. */
    void uploadAttachment(File file, int kind, String caption);

    void saveAttachmentLocalPath(int messageId, String localPath);

    void setAttachments(ArrayList<Attachment> attachments);

    String getSocketToken();

    int getSocketUserId();

    void leaveGroup(int conversationId);

    /**
     * value is the new setting, and action is one of the codes listed on this interface.
     */
    void updateConversationStatus(int conversationId, int value, int action);

    void muteConversation(int conversationId, int value);

    void deleteMessages(int conversationId, List<Integer> messageIds);

    void fetchReportReasons();

    void reportChat(ReportAbusiveChat report);
}
