package co.valmera.app.data.model.chatV2.events;

/** An event that arrived on the chat socket. */
public abstract class BaseSocketEvent {
}
