package co.valmera.app.events.bus;

import co.valmera.app.data.model.common.deeplink.DeeplinkModel;

/** Sent on the deeplink bus when a deeplink is opened, so the resumed screen reports it. */
public class DeeplinkEvent {
    private final DeeplinkModel deeplink;

    public DeeplinkEvent(DeeplinkModel deeplink) {
        this.deeplink = deeplink;
    }

    public DeeplinkModel getDeeplink() {
        return deeplink;
    }
}
