package co.valmera.app.data.events;

/** A broadcast went out; sent on the app's event bus. */
public class BroadcastSentEvent {
}
