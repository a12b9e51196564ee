/*
 * Describes a conversation as the server sends it: id, name and image, unread count, reply status,
 * the Content card and a nested Permissions object. There are only getters, so every value comes
 * from deserialisation. conversationId starts at -1, and since Gson uses the implicit no-arg
 * constructor, a conversation built without an id, or parsed from JSON lacking one, keeps that -1
 * and can be told apart from a real one.
 */
package co.valmera.app.data.model.chatV2;

import java.io.Serializable;

/** A chat conversation and what the signed-in user may do in it (flags are ChatConstants.YesNoFlag values). */
public class Conversation implements Serializable {
    private int conversationId = -1;
    private int conversationSource;
    private int conversationType;
    private String conversationImage;
    private String conversationName;
    /**
     * Primitive, so a response without this field reads 0 rather than null; the same holds for
     * every int here and in Permissions.
     */
    private int unreadMessageCount;
    private int turnOffReplyStatus;
    private Content content;
    private Permissions permissions;

    public int getConversationId() {
        return conversationId;
    }

    public int getConversationSource() {
        return conversationSource;
    }

    public int getConversationType() {
        return conversationType;
    }

    public String getConversationImage() {
        return conversationImage;
    }

    public String getConversationName() {
        return conversationName;
    }

    public int getUnreadMessageCount() {
        return unreadMessageCount;
    }

    public int getTurnOffReplyStatus() {
        return turnOffReplyStatus;
    }

    public Content getContent() {
        return content;
    }

    public Permissions getPermissions() {
        return permissions;
    }

    /**
     * One int flag per action the signed-in user may take in this conversation; isAdmin and isMute
     * report the user's state instead of an allowed action.
     */
    public static class Permissions implements Serializable {
        private int isAdmin, canReply, canDeleteChat, canTurnOffReply, canMute, canClearChat, canLeave, canDeleteMessage, isMute,
                canAddMembers, canDeleteMembers;

        public int isAdmin() {
            return isAdmin;
        }

        public int getCanReply() {
            return canReply;
        }

        public int getCanDeleteChat() {
            return canDeleteChat;
        }

        public int getCanTurnOffReply() {
            return canTurnOffReply;
        }

        public int getCanMute() {
            return canMute;
        }

        public int getCanClearChat() {
            return canClearChat;
        }

        public int getCanLeave() {
            return canLeave;
        }

        public int getCanDeleteMessage() {
            return canDeleteMessage;
        }

        public int isMute() {
            return isMute;
        }

        public int getCanAddMembers() {
            return canAddMembers;
        }

        public int getCanDeleteMembers() {
            return canDeleteMembers;
        }
    }
}
