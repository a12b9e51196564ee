package co.valmera.app.data.events;

import co.valmera.app.data.model.chatV2.events.BaseSocketEvent;

/** A broadcast went out; sent on the app's event bus. */
public class BroadcastSentEvent extends BaseSocketEvent {
}
