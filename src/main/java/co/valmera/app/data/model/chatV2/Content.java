/*
 * Read-only holder with only getters, so its values come from deserialising a server response.
 * Every field is a display string except deeplink, which names the screen and parameters the card
 * is linked to.
 */
package co.valmera.app.data.model.chatV2;

import java.io.Serializable;

import co.valmera.app.data.model.common.deeplink.DeeplinkModel;

/** The content a conversation is about (a class, a video), shown as a card above the messages. */
public class Content implements Serializable {
    private String headerText;
    private String type;
    private String nameText;
    private String tutorText;
    private String timeText;
    private String imageUrl;
    private String duration;
    private DeeplinkModel deeplink;

    public String getHeaderText() {
        return headerText;
    }

    public String getType() {
        return type;
    }

    public String getNameText() {
        return nameText;
    }

    public String getTutorText() {
        return tutorText;
    }

    public String getTimeText() {
        return timeText;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getDuration() {
        return duration;
    }

    public DeeplinkModel getDeeplink() {
        return deeplink;
    }
}
