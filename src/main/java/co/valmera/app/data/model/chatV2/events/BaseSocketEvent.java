package co.valmera.app.data.model.chatV2.events;

/** An event on the app's buses: from the chat socket, or about offline downloads. */
public abstract class BaseSocketEvent {
}
