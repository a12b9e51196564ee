/*
 * Keeps one OkHttp WebSocket and routes JSON frames both ways. connect opens it and replaces any
 * earlier socket. Each incoming text frame is mapped by its "event" name to a class in EVENTS,
 * decoded by Gson, and handed to deliver on the main looper. deliver completes the listener a
 * sendMessage call registered, then publishes the event on the bus. Every outgoing frame is built
 * by frame() and goes through send, which drops it when no socket is open, so connect must come
 * first.
 */
package co.valmera.app.ui.common.chat;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Map;

import co.valmera.app.data.model.chatV2.MessageV2;
import co.valmera.app.data.model.chatV2.events.BaseSocketEvent;
import co.valmera.app.data.model.chatV2.events.ConversationSocketEvent;
import co.valmera.app.data.model.chatV2.events.MessageSocketEvent;
import co.valmera.app.data.model.chatV2.events.OnlineOfflineSocketEvent;
import co.valmera.app.data.model.chatV2.events.TypingSocketEvent;
import co.valmera.app.events.bus.RxBus;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * The one chat socket to the backend. Frames are JSON objects named by "event" (message, typing, online,
 * conversation); each incoming one is posted on the app's socket-event bus on the main thread, and a
 * sent message's listener gets the server's echo of it (matched by its identifier key).
 */
public class ChatRepository {
    /**
     * Links each "event" string to the class Gson decodes the frame into; onMessage ignores frames
     * whose event is not listed here.
     */
    private static final Map<String, Class<? extends BaseSocketEvent>> EVENTS = new HashMap<>();

    static {
        EVENTS.put("message", MessageSocketEvent.class);
        EVENTS.put("typing", TypingSocketEvent.class);
        EVENTS.put("online", OnlineOfflineSocketEvent.class);
        EVENTS.put("conversation", ConversationSocketEvent.class);
    }

    private final String baseUrl;
    private final RxBus<BaseSocketEvent> socketEvents;
    private final OkHttpClient client = new OkHttpClient();
    private final Gson gson = new Gson();
    /**
     * OkHttp calls the listener on its own thread, so events are posted through this handler
     * before they touch pending or the bus.
     */
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * Sent messages' listeners, keyed by message identifier key; each is removed when its echo
     * arrives, and a repeated key replaces the earlier listener.
     */
    private final Map<String, MessageSendListener> pending = new HashMap<>();
    /**
     * Null before connect and after a failure; while it is null, send drops frames.
     */
    private WebSocket socket;

    public ChatRepository(String baseUrl, RxBus<BaseSocketEvent> socketEvents) {
        this.baseUrl = baseUrl;
        this.socketEvents = socketEvents;
    }

    public void connect(String socketToken, int socketUserId) {
        // Closes any previous socket with normal-closure code 1000, so reconnecting never leaves
        // two sockets open.
        if (socket != null) socket.close(1000, null);
        // baseUrl is concatenated as is, so it must end with a slash for "chat" to become a path
        // segment; the token and user id travel in the query string.
        socket = client.newWebSocket(new Request.Builder().url(baseUrl + "chat?token=" + socketToken + "&userId=" + socketUserId).build(),
                new WebSocketListener() {
                    @Override
                    public void onMessage(WebSocket webSocket, String text) {
                        JsonObject frame = JsonParser.parseString(text).getAsJsonObject();
                        // An event name that is not in EVENTS gives null here, and the frame is
                        // dropped.
                        Class<? extends BaseSocketEvent> type = EVENTS.get(frame.get("event").getAsString());
                        if (type == null) return;
                        BaseSocketEvent event = gson.fromJson(frame, type);
                        // Decoding happens on the socket thread; only delivery moves to the main
                        // thread.
                        main.post(() -> deliver(event));
                    }

                    @Override
                    public void onClosing(WebSocket webSocket, int code, String reason) {
                        // Answers the server's close with 1000 to finish the closing handshake.
                        webSocket.close(1000, null);
                    }

                    @Override
                    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                        // Later sends become no-ops until connect is called again; no reconnect is
                        // attempted here.
                        socket = null;
                    }
                });
    }

    /**
     * Runs on the main thread. A message event with an identifier key completes its sender's
     * listener once, and every event, matched or not, is then published on the bus.
     */
    private void deliver(BaseSocketEvent event) {
        if (event instanceof MessageSocketEvent && ((MessageSocketEvent) event).getMessageIdentifierKey() != null) {
            MessageSendListener listener = pending.remove(((MessageSocketEvent) event).getMessageIdentifierKey());
            if (listener != null) listener.onMessageEvent((MessageSocketEvent) event);
        }
        socketEvents.send(event);
    }

    public void sendMessage(MessageV2 message, MessageSendListener listener) {
        // Registered before sending so the echo cannot arrive ahead of its listener; a null key
        // can never match, because deliver skips null keys.
        pending.put(message.getMessageIdentifierKey(), listener);
        JsonObject frame = frame("message", message.getConversationId());
        frame.addProperty("type", "add");
        // Gson serializes the whole message into the frame, giving
        // {"event":"message","conversationId":12,"type":"add","message":{...}}.
        frame.add("message", gson.toJsonTree(message));
        send(frame);
    }

    /** Tells the sender that a message was received or seen ("receive" / "seen"). */
    public void sendMessageStatus(int conversationId, int messageId, String status) {
        JsonObject frame = frame("message", conversationId);
        frame.addProperty("type", status);
        frame.addProperty("messageId", messageId);
        send(frame);
    }

    public void sendTyping(int conversationId, String userName) {
        JsonObject frame = frame("typing", conversationId);
        frame.addProperty("userName", userName);
        send(frame);
    }

    /**
     * Every outgoing frame starts with the event name and the conversation id; callers add the
     * rest.
     */
    private static JsonObject frame(String event, int conversationId) {
        JsonObject frame = new JsonObject();
        frame.addProperty("event", event);
        frame.addProperty("conversationId", conversationId);
        return frame;
    }

    private void send(JsonObject frame) {
        // When not connected the frame is dropped without notice, and the boolean that socket.send
        // returns is ignored.
        if (socket != null) socket.send(frame.toString());
    }
}
