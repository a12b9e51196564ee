package co.valmera.app.events.bus;

/** Sent on the logout bus when the server no longer accepts the stored session. */
public class LogoutEvent {
}
