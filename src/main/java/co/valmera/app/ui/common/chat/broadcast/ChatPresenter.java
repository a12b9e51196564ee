package co.valmera.app.ui.common.chat.broadcast;

import java.util.ArrayList;

import co.valmera.app.data.model.chat.Message;
import co.valmera.app.data.model.chatV2.ChatUser;
import co.valmera.app.ui.base.BasePresenter;

/** The broadcast composer's presenter: sends one message to the chosen recipients. */
public interface ChatPresenter<V extends ChatView> extends BasePresenter<V> {
    int getVoiceNoteFlag();

    /** What an upload needs: the token the upload endpoint takes. */
    String getUploadConfig();

    void sendBroadcastMessage(ArrayList<Integer> courseIds, ArrayList<Integer> batchIds, ArrayList<Integer> userIds,
                              ArrayList<Integer> appDownloadsIds, ArrayList<ChatUser> selectedUsers, ArrayList<ChatUser> unselectedUsers,
                              boolean allSelected, Message message, String format);
}
