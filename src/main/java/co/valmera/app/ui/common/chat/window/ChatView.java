/*
 * Declares the calls a chat presenter makes on its screen. The message adapter holds the presenter
 * typed on this interface as ChatPresenter<ChatView>. The calls report the loaded conversation,
 * its messages and its users, the attachment and image-editor steps, leaving a group, the report
 * dialog and the offline banner. A few calls ask the screen for values, such as the current GMT
 * time, a fresh message identifier key and the hosting BaseActivity.
 */
package co.valmera.app.ui.common.chat.window;

import java.util.ArrayList;
import java.util.List;

import co.valmera.app.data.model.base.BaseResponseModel;
import co.valmera.app.data.model.chatV2.ChatUser;
import co.valmera.app.data.model.chatV2.Conversation;
import co.valmera.app.data.model.chatV2.MessageV2;
import co.valmera.app.data.model.chatV2.ReportChatModel;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.ui.base.BaseView;

/** The chat window, as its presenter sees it. */
public interface ChatView extends BaseView {
    void onBackNavigation();

    void onGroupLeft();

    void onAttachmentReady(MessageV2 pendingMessage);

    void openImageEditor(String filePath);

    void onChatSetupFailed();

    void showResponseMessage(BaseResponseModel response);

    void onConversationLoaded(Conversation conversation);

    void onMessagesLoaded(boolean clearList, ArrayList<MessageV2> messages);

    String getCurrentGmtTime();

    String generateMessageIdentifierKey();

    void onOptionActionResult(int flag, int value);

    void onViewDetached();

    BaseActivity getBaseActivity();

    void showOfflineBanner(boolean withDelay);

    void onDefaultTextRequested();

    void onPendingAttachment(MessageV2 pendingMessage);

    void onChatInitiated();

    void onConversationUsersLoaded(List<ChatUser> users);

    void showReportDialog(ReportChatModel model);
}
