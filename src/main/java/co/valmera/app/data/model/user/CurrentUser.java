package co.valmera.app.data.model.user;

/** The signed-in user, as the chat shows them. type is a ChatConstants.ParticipantRole value. */
public class CurrentUser {
    private final int id;
    private final String name;
    private final String imageUrl;
    private final int type;

    public CurrentUser(int id, String name, String imageUrl, int type) {
        this.id = id;
        this.name = name;
        this.imageUrl = imageUrl;
        this.type = type;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getType() {
        return type;
    }
}
