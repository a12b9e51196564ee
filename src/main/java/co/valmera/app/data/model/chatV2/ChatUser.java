package co.valmera.app.data.model.chatV2;

import java.io.Serializable;

/** A user of a conversation, or a recipient to choose. */
public class ChatUser implements Serializable {
    private int userId;
    private int userType;
    private String name;
    private String imageUrl;

    public int getUserId() {
        return userId;
    }

    public int getUserType() {
        return userType;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
