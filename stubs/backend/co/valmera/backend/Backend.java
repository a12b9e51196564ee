// Stand-in for the app's backend server (REST; not part of this repository). It runs in-process on
// 127.0.0.1 at an ephemeral port, keeps its state in memory, loaded from seed.json, and computes every
// answer from that state and the request.
package co.valmera.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import okhttp3.HttpUrl;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

public class Backend extends Dispatcher {
    private static final int TUTOR = 1;
    /** The live page a tutor opens; its script talks to the app through the `mobile` bridge. */
    private static final String ZOOM_PAGE = "<html><body><h3>Zoom Live</h3>"
            + "<button onclick=\"mobile.clickBackPressed()\">Back</button>"
            + "<button onclick=\"mobile.openZoomLink('https://zoom.us/j/123456789')\">Join</button>"
            + "<script>mobile.showFabButton('1');</script></body></html>";
    private final MockWebServer server = new MockWebServer();
    private JsonObject state;
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final Map<Integer, WebSocket> sockets = new HashMap<>();

    public Backend() {
        reset();
        server.setDispatcher(this);
    }

    public String start() throws IOException {
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        return server.url("/").toString();
    }

    public void stop() throws IOException {
        synchronized (this) {
            for (WebSocket socket : sockets.values()) socket.close(1001, null);
        }
        server.shutdown();
    }

    /** Back to the seed state. */
    public synchronized void reset() {
        state = JsonParser.parseReader(new InputStreamReader(Backend.class.getResourceAsStream("seed.json"), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    public synchronized JsonObject state() {
        return state;
    }

    public synchronized JsonObject user(String login) {
        for (JsonElement user : state.getAsJsonArray("users")) {
            if (user.getAsJsonObject().get("login").getAsString().equals(login)) return user.getAsJsonObject();
        }
        throw new IllegalArgumentException("no seed user " + login);
    }

    /** Whether the user's chat socket is open. */
    public synchronized boolean connected(String login) {
        return sockets.containsKey(user(login).get("id").getAsInt());
    }

    @Override
    public synchronized MockResponse dispatch(RecordedRequest request) {
        String path = request.getRequestUrl().encodedPath();
        String route = request.getMethod() + " " + path;
        if (route.equals("POST /logout")) {
            JsonObject user = signedIn(request);
            if (user != null) user.addProperty("loggedOut", true);
            return ok("Signed out", null);
        }
        if (route.startsWith("GET /uploads/")) {
            byte[] bytes = uploads.get(path);
            return bytes == null ? error(404, "No such file.") : new MockResponse().setBody(new Buffer().write(bytes));
        }
        if (route.equals("POST /uploads")) return upload(request);
        if (route.startsWith("GET /receipts/")) return new MockResponse().setHeader("Content-Type", "application/pdf").setBody("%PDF-1.4 receipt " + path);
        if (route.equals("GET /chat")) return chatSocket(request.getRequestUrl().queryParameter("token"));
        if (route.equals("GET /zoom-live")) {
            return new MockResponse().setHeader("Content-Type", "text/html").setBody(ZOOM_PAGE);
        }
        if (route.matches("GET /videos/[^/]+/[^/]+")) return videoStream(path.split("/")[2], path.split("/")[3]);
        JsonObject user = signedIn(request);
        if (user == null) return error(401, "Your session has expired. Please sign in again.");
        if (route.equals("GET /videos")) return videos(user, request.getRequestUrl());
        JsonObject body = request.getBodySize() > 0 ? JsonParser.parseString(request.getBody().readUtf8()).getAsJsonObject() : new JsonObject();
        if (route.matches("PUT /folders/\\d+")) return updateFolder(user, Integer.parseInt(path.substring(9)), body);
        if (route.matches("DELETE /(folders|attachments)/\\d+")) {
            if (user.get("type").getAsInt() != TUTOR) return error(403, "Only tutors can delete study material.");
            String list = path.split("/")[1];
            JsonObject item = find(list, Integer.parseInt(path.split("/")[2]));
            if (item == null) return error(404, "Already deleted.");
            state.getAsJsonArray(list).remove(item);
            return ok("Deleted", null);
        }
        if (route.matches("PUT /batches/[^/]+/study-material-link")) return externalLink(user, path.split("/")[2], body);
        if (path.startsWith("/conversations") || path.startsWith("/users/") || path.equals("/report-reasons")) return chat(user, route, body, request.getRequestUrl());
        switch (route) {
            case "POST /deeplink-events": {
                JsonObject event = body.getAsJsonObject("deeplink").deepCopy();
                event.addProperty("userId", user.get("id").getAsInt());
                state.getAsJsonArray("deeplinkEvents").add(event);
                return ok("Recorded", null);
            }
            case "GET /settings":
                return ok("Settings", user.get("settings"));
            case "PUT /settings": {
                JsonObject settings = user.getAsJsonObject("settings");
                for (Map.Entry<String, JsonElement> field : body.entrySet()) {
                    if (!settings.has(field.getKey()) || field.getKey().equals("storeAvailability")) {
                        return error(400, "Unknown setting " + field.getKey());
                    }
                    if (field.getKey().equals("storeStatus") && settings.get("storeAvailability").getAsInt() != 1) {
                        return error(403, "The content store is not available for you.");
                    }
                    settings.add(field.getKey(), field.getValue());
                }
                return ok("Settings updated", settings);
            }
            case "GET /grading":
                return ok("Grading", state.get("grading"));
            case "POST /grading": {
                if (user.get("type").getAsInt() != TUTOR || !user.get("admin").getAsBoolean()) {
                    return error(403, "Only admin tutors can change grading.");
                }
                JsonObject grades = body.getAsJsonObject("grades");
                for (Map.Entry<String, JsonElement> band : grades.entrySet()) {
                    JsonObject range = band.getValue().getAsJsonObject();
                    if (range.get("min").getAsInt() >= range.get("max").getAsInt()) {
                        return error(400, "Grade " + band.getKey() + ": min must be below max.");
                    }
                }
                state.add("grading", grades);
                return ok("Grading saved", grades);
            }
            case "POST /zoom-link": {
                String link = body.has("link") ? body.get("link").getAsString().trim() : "";
                if (user.get("type").getAsInt() != TUTOR) return error(403, "Only tutors can go live.");
                if (link.isEmpty()) return error(400, "Please enter a valid Zoom link.");
                if (!link.matches("https://([a-z0-9-]+\\.)*zoom\\.us/j/\\d+.*")) return error(400, "That is not a Zoom meeting link.");
                user.addProperty("zoomLink", link);
                return ok("Zoom link saved", null);
            }
            case "GET /ezcredit/schemes":
                if (user.get("type").getAsInt() != TUTOR) return error(403, "EMI schemes are for tutors.");
                return ok("Schemes", state.get("schemes"));
            case "GET /notifications": {
                String type = String.valueOf(request.getRequestUrl().queryParameter("type"));
                if (!type.matches("RECEIVED|SENT|SCHEDULED")) return error(400, "Unknown notification type " + type);
                int id = user.get("id").getAsInt();
                List<JsonObject> found = new ArrayList<>();
                for (JsonElement element : state.getAsJsonArray("notifications")) {
                    JsonObject notification = element.getAsJsonObject();
                    boolean scheduled = notification.get("scheduled").getAsBoolean();
                    boolean mine = notification.get("from").getAsInt() == id;
                    boolean toMe = notification.getAsJsonArray("to").contains(new JsonPrimitive(id));
                    if (type.equals("RECEIVED") ? toMe && !scheduled : mine && scheduled == type.equals("SCHEDULED")) found.add(notification);
                }
                found.sort(Comparator.comparing((JsonObject n) -> n.get("date").getAsString()).reversed());
                JsonArray list = new JsonArray();
                found.forEach(list::add);
                return ok("Notifications", list);
            }
            case "GET /study-material":
                return studyMaterial(request.getRequestUrl());
            case "POST /attachments": {
                if (user.get("type").getAsInt() != TUTOR) return error(403, "Only tutors can add study material.");
                for (JsonElement file : body.getAsJsonArray("attachments")) {
                    JsonObject attachment = file.getAsJsonObject().deepCopy();
                    attachment.addProperty("id", nextId("attachments"));
                    attachment.add("folderId", body.get("folderId"));
                    attachment.add("batchId", body.get("batchId"));
                    state.getAsJsonArray("attachments").add(attachment);
                }
                return ok("Study material added", null);
            }
            case "GET /batches": {
                JsonArray batches = new JsonArray();
                for (JsonElement element : state.getAsJsonArray("batches")) {
                    JsonObject batch = element.getAsJsonObject();
                    if (inBatch(user, batch)) {
                        JsonObject item = new JsonObject();
                        item.add("batchId", batch.get("id"));
                        item.add("batchCode", batch.get("code"));
                        item.add("ownerId", batch.get("ownerId"));
                        batches.add(item);
                    }
                }
                return ok("Batches", batches);
            }
            case "GET /fees/paid/summary":
            case "GET /fees/paid/transactions":
                return paid(user, request.getRequestUrl(), path.endsWith("summary"));
            case "POST /broadcasts":
                return broadcast(user, body);
            case "GET /tags":
                return ok("Tags", state.get("tags"));
            case "POST /folders": {
                if (user.get("type").getAsInt() != TUTOR) return error(403, "Only tutors can add folders.");
                int parentId = Math.max(0, body.has("parentId") ? body.get("parentId").getAsInt() : 0);
                if (parentId > 0 && find("folders", parentId) == null) return error(404, "No such parent folder.");
                JsonObject folder = new JsonObject();
                folder.addProperty("id", nextId("folders"));
                folder.addProperty("parentId", parentId);
                folder.addProperty("batchId", body.has("batchId") ? body.get("batchId").getAsInt() : -1);
                if (body.has("batchResource")) folder.add("batchResource", body.get("batchResource"));
                folder.addProperty("ownerId", user.get("id").getAsInt());
                MockResponse refused = nameAndTags(folder, body);
                if (refused != null) return refused;
                state.getAsJsonArray("folders").add(folder);
                return ok("Folder created", folder);
            }
            default:
                return error(404, "No such endpoint: " + route);
        }
    }

    /** One level's folders and attachments: filtered by tags and search, sorted, and paged as one list, folders first. */
    private MockResponse studyMaterial(HttpUrl url) {
        int batchId = Integer.parseInt(url.queryParameter("batchId"));
        int folderId = Integer.parseInt(url.queryParameter("folderId"));
        String search = url.queryParameter("search") == null ? "" : url.queryParameter("search").toLowerCase();
        String tagIds = url.queryParameter("tagIds");
        List<String> tags = tagIds == null || tagIds.isEmpty() ? null : Arrays.asList(tagIds.split(","));
        int page = Integer.parseInt(url.queryParameter("page")), size = Integer.parseInt(url.queryParameter("size"));
        Comparator<JsonObject> order = "name".equals(url.queryParameter("sort"))
                ? Comparator.comparing((JsonObject item) -> item.get("name").getAsString().toLowerCase())
                : Comparator.comparing((JsonObject item) -> item.get("id").getAsInt()).reversed();
        JsonObject level = new JsonObject();
        int before = 0;
        for (String list : new String[]{"folders", "attachments"}) {
            List<JsonObject> found = new ArrayList<>();
            for (JsonElement element : state.getAsJsonArray(list)) {
                JsonObject item = element.getAsJsonObject();
                boolean tagged = tags == null || (item.has("tags") && tags.stream().anyMatch(t -> item.getAsJsonArray("tags").contains(new JsonPrimitive(Integer.parseInt(t)))));
                if (item.get("batchId").getAsInt() == batchId && item.get(list.equals("folders") ? "parentId" : "folderId").getAsInt() == folderId
                        && tagged && item.get("name").getAsString().toLowerCase().contains(search)) found.add(item);
            }
            found.sort(order);
            JsonArray slice = new JsonArray();
            for (JsonObject item : found.subList(Math.max(0, Math.min(found.size(), (page - 1) * size - before)), Math.max(0, Math.min(found.size(), page * size - before)))) {
                JsonObject copy = item.deepCopy();
                if (copy.has("tags")) {
                    JsonArray named = new JsonArray();
                    for (JsonElement tag : copy.getAsJsonArray("tags")) named.add(find("tags", tag.getAsInt()));
                    copy.add("tags", named);
                }
                slice.add(copy);
            }
            level.add(list, slice);
            level.addProperty(list + "Count", found.size());
            before += found.size();
        }
        for (JsonElement batch : state.getAsJsonArray("batches")) {
            if (batch.getAsJsonObject().get("id").getAsInt() == batchId && folderId == 0) level.add("studyMaterialUrl", batch.getAsJsonObject().get("studyMaterialUrl"));
        }
        return ok("Study material", level);
    }

    /**
     * The chat socket of the user whose access token is given. A message added to a conversation gets its id
     * and status and goes to the other participants, and back to its sender with the sender's identifier
     * key; receive / seen statuses and typing go to the other participants.
     */
    private MockResponse chatSocket(String token) {
        JsonObject user = null;
        for (JsonElement element : state.getAsJsonArray("users")) {
            if (element.getAsJsonObject().get("accessToken").getAsString().equals(token)) user = element.getAsJsonObject();
        }
        if (user == null) return error(401, "Socket refused.");
        int userId = user.get("id").getAsInt();
        String userName = user.get("name").getAsString();
        return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                synchronized (Backend.this) {
                    sockets.put(userId, webSocket);
                    announce(userId, true);
                }
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                synchronized (Backend.this) {
                    relay(userId, userName, JsonParser.parseString(text).getAsJsonObject());
                }
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                webSocket.close(1000, null);
                onClosed(webSocket, code, reason);
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                synchronized (Backend.this) {
                    if (sockets.get(userId) != webSocket) return;
                    sockets.remove(userId);
                    announce(userId, false);
                }
            }
        });
    }

    /**
     * A socket frame from a user: a message added to a conversation gets its id and status (refused while
     * replies are off for a non-admin) and is echoed to its sender with the identifier key; receive / seen
     * statuses are stored; all of them, and typing, go to the other participants.
     */
    private void relay(int userId, String userName, JsonObject frame) {
        JsonObject conversation = null;
        for (JsonElement element : state.getAsJsonArray("conversations")) {
            if (element.getAsJsonObject().get("conversationId").equals(frame.get("conversationId"))) conversation = element.getAsJsonObject();
        }
        if (conversation == null || !conversation.getAsJsonArray("participants").contains(new JsonPrimitive(userId))) return;
        String type = frame.has("type") ? frame.get("type").getAsString() : "";
        if (frame.get("event").getAsString().equals("message") && type.equals("add")) {
            if (conversation.get("turnOffReplyStatus").getAsInt() == 1 && !conversation.getAsJsonArray("admins").contains(new JsonPrimitive(userId))) return;
            JsonObject message = frame.getAsJsonObject("message");
            int id = 0;
            for (JsonElement element : state.getAsJsonArray("conversations")) {
                for (JsonElement old : element.getAsJsonObject().getAsJsonArray("messages")) id = Math.max(id, old.getAsJsonObject().get("messageId").getAsInt());
            }
            message.addProperty("messageId", id + 1);
            message.add("conversationId", conversation.get("conversationId"));
            message.addProperty("userId", userId);
            message.addProperty("userName", userName);
            message.addProperty("messageStatus", 1);
            message.addProperty("messageTime", java.time.Instant.now().toString());
            conversation.getAsJsonArray("messages").add(message);
            JsonObject echo = frame.deepCopy();
            echo.add("messageIdentifierKey", message.get("messageIdentifierKey"));
            WebSocket sender = sockets.get(userId);
            if (sender != null) sender.send(echo.toString());
        }
        if (type.equals("receive") || type.equals("seen")) {
            for (JsonElement element : conversation.getAsJsonArray("messages")) {
                JsonObject message = element.getAsJsonObject();
                if (message.get("messageId").equals(frame.get("messageId"))) message.addProperty("messageStatus", Math.max(message.get("messageStatus").getAsInt(), type.equals("seen") ? 3 : 2));
            }
        }
        if (frame.get("event").getAsString().equals("typing")) frame.addProperty("userName", userName);
        for (JsonElement participant : conversation.getAsJsonArray("participants")) {
            WebSocket other = sockets.get(participant.getAsInt());
            if (participant.getAsInt() != userId && other != null) other.send(frame.toString());
        }
    }

    /** Tells the other users of a user's one-to-one chats (and the user, of them) who is online. */
    private void announce(int userId, boolean online) {
        for (JsonElement element : state.getAsJsonArray("conversations")) {
            JsonObject conversation = element.getAsJsonObject();
            if (conversation.get("conversationType").getAsInt() != 1 || !conversation.getAsJsonArray("participants").contains(new JsonPrimitive(userId))) continue;
            for (JsonElement participant : conversation.getAsJsonArray("participants")) {
                int other = participant.getAsInt();
                if (other == userId || !sockets.containsKey(other)) continue;
                sockets.get(other).send(onlineFrame(conversation, online));
                if (online && sockets.containsKey(userId)) sockets.get(userId).send(onlineFrame(conversation, true));
            }
        }
    }

    private static String onlineFrame(JsonObject conversation, boolean online) {
        JsonObject frame = new JsonObject();
        frame.addProperty("event", "online");
        frame.add("conversationId", conversation.get("conversationId"));
        frame.addProperty("isOnline", online ? 1 : 0);
        return frame.toString();
    }

    private boolean inBatch(JsonObject user, JsonObject batch) {
        return batch.get("ownerId").equals(user.get("id")) || batch.getAsJsonArray("members").contains(user.get("id"));
    }

    /** The chat's REST side: conversations as the user sees them, their messages and options, reports and profiles. */
    private MockResponse chat(JsonObject user, String route, JsonObject body, HttpUrl url) {
        int me = user.get("id").getAsInt();
        String[] parts = route.split("[ /]");
        if (route.equals("GET /report-reasons")) {
            JsonObject model = new JsonObject();
            model.add("reasons", state.get("reportReasons"));
            return ok("Reasons", model);
        }
        if (route.equals("POST /conversations/report")) {
            state.getAsJsonArray("reports").add(body);
            return ok("Thanks for reporting, we will look into it.", null);
        }
        if (route.startsWith("GET /users/")) {
            JsonObject other = userById(Integer.parseInt(parts[3]));
            return other == null ? error(404, "No such user.") : ok("Profile", chatUser(other));
        }
        if (route.startsWith("GET /conversations/with/")) {
            int other = Integer.parseInt(parts[4]);
            JsonObject found = oneToOne(me, other);
            return ok("Conversation", found == null ? null : view(found, me));
        }
        if (route.equals("POST /conversations")) {
            int other = body.get("userId").getAsInt();
            if (userById(other) == null) return error(404, "No such user.");
            JsonObject conversation = conversationWith(me, other, body.get("conversationSource").getAsInt());
            JsonObject message = new JsonObject();
            for (String field : new String[]{"messageText", "messageAttachmentUrl", "messageAttachmentType"}) message.add(field, body.get(field));
            boolean attachment = body.has("messageAttachmentUrl") && !body.get("messageAttachmentUrl").getAsString().isEmpty();
            message.addProperty("messageType", attachment ? 2 : 1);
            addMessage(user, conversation, message);
            return ok("Conversation started", view(conversation, me));
        }
        JsonObject conversation = null;
        for (JsonElement element : state.getAsJsonArray("conversations")) {
            if (element.getAsJsonObject().get("conversationId").getAsString().equals(parts[3])) conversation = element.getAsJsonObject();
        }
        if (conversation == null || !conversation.getAsJsonArray("participants").contains(new JsonPrimitive(me))) return error(404, "No such conversation.");
        JsonObject permissions = view(conversation, me).getAsJsonObject("permissions");
        JsonArray messages = conversation.getAsJsonArray("messages");
        if (route.matches("GET /conversations/\\d+")) return ok("Conversation", view(conversation, me));
        if (route.matches("GET /conversations/\\d+/users")) {
            JsonArray users = new JsonArray();
            for (JsonElement participant : conversation.getAsJsonArray("participants")) users.add(chatUser(userById(participant.getAsInt())));
            return ok("Users", users);
        }
        if (route.matches("GET /conversations/\\d+/messages")) {
            int lastMessageId = Integer.parseInt(url.queryParameter("lastMessageId")), size = Integer.parseInt(url.queryParameter("size"));
            JsonElement cleared = conversation.getAsJsonObject("cleared").get(String.valueOf(me));
            JsonArray page = new JsonArray();
            for (int i = messages.size() - 1; i >= 0 && page.size() < size; i--) {
                JsonObject message = messages.get(i).getAsJsonObject();
                int id = message.get("messageId").getAsInt();
                if ((lastMessageId <= 0 || id < lastMessageId) && (cleared == null || id > cleared.getAsInt())) page.add(message);
            }
            return ok("Messages", page);
        }
        if (route.matches("POST /conversations/\\d+/leave")) {
            if (permissions.get("canLeave").getAsInt() != 1) return error(403, "You can't leave this group.");
            conversation.getAsJsonArray("participants").remove(new JsonPrimitive(me));
            return ok("Left the group", null);
        }
        if (route.matches("POST /conversations/\\d+/messages/delete")) {
            if (permissions.get("canDeleteMessage").getAsInt() != 1) return error(403, "You can't delete messages here.");
            for (JsonElement element : messages) {
                JsonObject message = element.getAsJsonObject();
                if (body.getAsJsonArray("messageIds").contains(message.get("messageId"))) {
                    message.addProperty("isDeleted", 1);
                    message.remove("messageText");
                }
            }
            return ok("Messages deleted", null);
        }
        if (route.matches("PUT /conversations/\\d+")) {
            if (permissions.get("isAdmin").getAsInt() != 1) return error(403, "Only admins can edit the group.");
            conversation.add("conversationName", body.get("conversationName"));
            notifyParticipants(conversation, "edit");
            return ok("Group updated", view(conversation, me));
        }
        if (route.matches("PUT /conversations/\\d+/status")) {
            int value = body.get("value").getAsInt();
            switch (body.get("action").getAsInt()) {
                case 1:
                    if (permissions.get("canDeleteChat").getAsInt() != 1) return error(403, "You can't delete this conversation.");
                    state.getAsJsonArray("conversations").remove(conversation);
                    JsonObject deleted = new JsonObject();
                    deleted.addProperty("event", "conversation");
                    deleted.addProperty("type", "delete");
                    deleted.add("conversationId", conversation.get("conversationId"));
                    for (JsonElement participant : conversation.getAsJsonArray("participants")) {
                        if (participant.getAsInt() != me && sockets.containsKey(participant.getAsInt())) sockets.get(participant.getAsInt()).send(deleted.toString());
                    }
                    return ok("Conversation deleted", null);
                case 3:
                    conversation.getAsJsonObject("cleared").addProperty(String.valueOf(me), messages.size() == 0 ? 0
                            : messages.get(messages.size() - 1).getAsJsonObject().get("messageId").getAsInt());
                    break;
                case 4:
                    conversation.getAsJsonArray("mutedBy").remove(new JsonPrimitive(me));
                    if (value == 1) conversation.getAsJsonArray("mutedBy").add(me);
                    break;
                case 5:
                    if (permissions.get("canTurnOffReply").getAsInt() != 1) return error(403, "Only admins can turn replies off.");
                    conversation.addProperty("turnOffReplyStatus", value);
                    notifyParticipants(conversation, "permissions");
                    break;
                default:
                    return error(400, "Unknown action.");
            }
            return ok("Conversation updated", view(conversation, me));
        }
        return error(404, "No such endpoint: " + route);
    }

    /** The one-to-one conversation of two users, made (with the tutors among them as admins) when there is none. */
    private JsonObject conversationWith(int me, int other, int source) {
        JsonObject conversation = oneToOne(me, other);
        if (conversation != null) return conversation;
        conversation = new JsonObject();
        int id = 0;
        for (JsonElement element : state.getAsJsonArray("conversations")) id = Math.max(id, element.getAsJsonObject().get("conversationId").getAsInt());
        conversation.addProperty("conversationId", id + 1);
        conversation.addProperty("conversationType", 1);
        conversation.addProperty("conversationSource", source > 0 ? source : 1);
        JsonArray participants = new JsonArray();
        participants.add(me);
        participants.add(other);
        conversation.add("participants", participants);
        JsonArray admins = new JsonArray();
        for (JsonElement participant : participants) {
            if (userById(participant.getAsInt()).get("type").getAsInt() == TUTOR) admins.add(participant);
        }
        conversation.add("admins", admins);
        conversation.addProperty("turnOffReplyStatus", 0);
        conversation.add("mutedBy", new JsonArray());
        conversation.add("cleared", new JsonObject());
        conversation.add("messages", new JsonArray());
        state.getAsJsonArray("conversations").add(conversation);
        return conversation;
    }

    /**
     * A tutor's broadcast to the chosen users and the members of the chosen batches (less the unselected
     * ones): stored, and its message added to each recipient's one-to-one conversation with the tutor.
     */
    private MockResponse broadcast(JsonObject user, JsonObject body) {
        if (user.get("type").getAsInt() != TUTOR) return error(403, "Only tutors can broadcast.");
        int me = user.get("id").getAsInt();
        Set<Integer> recipients = new TreeSet<>();
        for (JsonElement id : body.getAsJsonArray("userIds")) recipients.add(id.getAsInt());
        for (JsonElement selected : body.getAsJsonArray("selectedUsers")) recipients.add(selected.getAsJsonObject().get("userId").getAsInt());
        for (JsonElement batch : state.getAsJsonArray("batches")) {
            if (!body.getAsJsonArray("batchIds").contains(batch.getAsJsonObject().get("id"))) continue;
            for (JsonElement member : batch.getAsJsonObject().getAsJsonArray("members")) recipients.add(member.getAsInt());
        }
        for (JsonElement unselected : body.getAsJsonArray("unselectedUsers")) recipients.remove(unselected.getAsJsonObject().get("userId").getAsInt());
        recipients.remove(me);
        recipients.removeIf(id -> userById(id) == null);
        if (recipients.isEmpty()) return error(400, "No recipients.");
        JsonObject sent = body.deepCopy();
        sent.addProperty("from", me);
        sent.add("recipients", new Gson().toJsonTree(recipients));
        state.getAsJsonArray("broadcasts").add(sent);
        JsonObject message = body.getAsJsonObject("message");
        for (int recipient : recipients) {
            JsonObject chatMessage = new JsonObject();
            chatMessage.add("messageText", message.get("message"));
            chatMessage.addProperty("messageType", message.get("messageType").getAsInt());
            chatMessage.add("messageAttachmentUrl", message.get("attachmentUrl"));
            chatMessage.add("messageAttachmentType", body.get("format"));
            addMessage(user, conversationWith(me, recipient, 1), chatMessage);
        }
        return ok("Broadcast sent", null);
    }

    /** Adds a user's message to a conversation as their socket would: stored, echoed and relayed. */
    private void addMessage(JsonObject user, JsonObject conversation, JsonObject message) {
        JsonObject frame = new JsonObject();
        frame.addProperty("event", "message");
        frame.addProperty("type", "add");
        frame.add("conversationId", conversation.get("conversationId"));
        frame.add("message", message);
        relay(user.get("id").getAsInt(), user.get("name").getAsString(), frame);
    }

    private JsonObject userById(int id) {
        for (JsonElement element : state.getAsJsonArray("users")) {
            if (element.getAsJsonObject().get("id").getAsInt() == id) return element.getAsJsonObject();
        }
        return null;
    }

    private static JsonObject chatUser(JsonObject user) {
        JsonObject chatUser = new JsonObject();
        chatUser.add("userId", user.get("id"));
        chatUser.add("userType", user.get("type"));
        chatUser.add("name", user.get("name"));
        chatUser.add("imageUrl", user.get("imageUrl"));
        return chatUser;
    }

    private JsonObject oneToOne(int me, int other) {
        for (JsonElement element : state.getAsJsonArray("conversations")) {
            JsonObject conversation = element.getAsJsonObject();
            JsonArray participants = conversation.getAsJsonArray("participants");
            if (conversation.get("conversationType").getAsInt() == 1 && participants.contains(new JsonPrimitive(me))
                    && participants.contains(new JsonPrimitive(other))) return conversation;
        }
        return null;
    }

    /**
     * A conversation as one user sees it: a one-to-one one named after the other user, the unread count, and
     * what the user may do (admins turn replies off, delete messages and one-to-one chats or their own groups;
     * others may leave groups they did not make).
     */
    private JsonObject view(JsonObject conversation, int userId) {
        JsonObject copy = new JsonObject();
        for (String field : new String[]{"conversationId", "conversationType", "conversationSource", "conversationName", "turnOffReplyStatus", "content"}) {
            if (conversation.has(field)) copy.add(field, conversation.get(field));
        }
        boolean group = conversation.get("conversationType").getAsInt() == 2;
        boolean ownGroup = conversation.get("conversationSource").getAsInt() == 1;
        if (!group) {
            for (JsonElement participant : conversation.getAsJsonArray("participants")) {
                if (participant.getAsInt() != userId) copy.add("conversationName", userById(participant.getAsInt()).get("name"));
            }
        }
        int unread = 0;
        for (JsonElement element : conversation.getAsJsonArray("messages")) {
            JsonObject message = element.getAsJsonObject();
            if (message.get("userId").getAsInt() != userId && message.get("messageStatus").getAsInt() < 3) unread++;
        }
        copy.addProperty("unreadMessageCount", unread);
        int admin = conversation.getAsJsonArray("admins").contains(new JsonPrimitive(userId)) ? 1 : 0;
        JsonObject permissions = new JsonObject();
        permissions.addProperty("isAdmin", admin);
        permissions.addProperty("canReply", 1);
        permissions.addProperty("canTurnOffReply", admin);
        permissions.addProperty("canMute", 1);
        permissions.addProperty("canClearChat", 1);
        permissions.addProperty("canDeleteChat", admin == 1 && (!group || ownGroup) ? 1 : 0);
        permissions.addProperty("canLeave", group && ownGroup && admin == 0 ? 1 : 0);
        permissions.addProperty("canDeleteMessage", admin);
        permissions.addProperty("isMute", conversation.getAsJsonArray("mutedBy").contains(new JsonPrimitive(userId)) ? 1 : 0);
        permissions.addProperty("canAddMembers", group ? admin : 0);
        permissions.addProperty("canDeleteMembers", group ? admin : 0);
        copy.add("permissions", permissions);
        return copy;
    }

    /** Tells each connected participant that the conversation changed ("permissions", "edit"), as they see it. */
    private void notifyParticipants(JsonObject conversation, String type) {
        for (JsonElement participant : conversation.getAsJsonArray("participants")) {
            WebSocket socket = sockets.get(participant.getAsInt());
            if (socket == null) continue;
            JsonObject frame = new JsonObject();
            frame.addProperty("event", "conversation");
            frame.addProperty("type", type);
            frame.add("conversation", view(conversation, participant.getAsInt()));
            socket.send(frame.toString());
        }
    }

    /** The user's paid transactions (a tutor's batches', or a student's own) filtered by dates, batches and search; a page of them or their totals. */
    private MockResponse paid(JsonObject user, HttpUrl url, boolean summary) {
        String from = url.queryParameter("from"), to = url.queryParameter("to"), batchIds = url.queryParameter("batchIds");
        String search = url.queryParameter("search") == null ? "" : url.queryParameter("search").toLowerCase();
        if (from != null && to != null && from.compareTo(to) > 0) return error(400, "Start date is after end date.");
        boolean tutor = user.get("type").getAsInt() == TUTOR;
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement element : state.getAsJsonArray("transactions")) {
            JsonObject paid = element.getAsJsonObject().deepCopy();
            JsonObject batch = find("batches", paid.get("batchId").getAsInt());
            JsonObject student = find("users", paid.get("studentId").getAsInt());
            boolean mine = tutor ? batch.get("ownerId").equals(user.get("id")) : paid.get("studentId").equals(user.get("id"));
            String paidOn = paid.get("paidOn").getAsString();
            String course = paid.get("transactionName").getAsString().toLowerCase();
            if (mine && (from == null || paidOn.compareTo(from) >= 0) && (to == null || paidOn.compareTo(to) <= 0)
                    && (batchIds == null || Arrays.asList(batchIds.split(",")).contains(batch.get("id").getAsString()))
                    && (course.contains(search) || tutor && student.get("name").getAsString().toLowerCase().contains(search))) {
                JsonObject named = new JsonObject();
                named.add("name", student.get("name"));
                paid.add("student", named);
                if (!paid.get("receiptUrl").getAsString().isEmpty()) paid.addProperty("receiptUrl", url.resolve(paid.get("receiptUrl").getAsString()).toString());
                found.add(paid);
            }
        }
        found.sort(Comparator.comparing((JsonObject paid) -> paid.get("paidOn").getAsString()).reversed());
        if (summary) {
            double total = 0, cash = 0, card = 0;
            for (JsonObject paid : found) {
                double amount = paid.get("discountedAmount").getAsDouble();
                total += amount;
                if (paid.get("paymentMode").getAsString().equals("CASH")) cash += amount;
                else card += amount;
            }
            JsonObject totals = new JsonObject();
            totals.addProperty("totalAmount", total);
            totals.addProperty("cashAmount", cash);
            totals.addProperty("cardAmount", card);
            return ok("Paid summary", totals);
        }
        int page = Integer.parseInt(url.queryParameter("page")), size = Integer.parseInt(url.queryParameter("size"));
        JsonArray slice = new JsonArray();
        found.subList(Math.min(found.size(), (page - 1) * size), Math.min(found.size(), page * size)).forEach(slice::add);
        return ok("Paid transactions", slice);
    }

    private MockResponse externalLink(JsonObject user, String code, JsonObject body) {
        for (JsonElement element : state.getAsJsonArray("batches")) {
            JsonObject batch = element.getAsJsonObject();
            if (!batch.get("code").getAsString().equals(code)) continue;
            if (batch.get("ownerId").getAsInt() != user.get("id").getAsInt() && user.get("type").getAsInt() != TUTOR) return error(403, "Only the batch's tutors can change its link.");
            String link = body.get("link").getAsString().trim();
            if (link.isEmpty()) {
                batch.remove("studyMaterialUrl");
                return ok("Link removed", null);
            }
            JsonObject url = new JsonObject();
            url.addProperty("batchStudyMaterialUrl", link);
            url.addProperty("name", "Study material link");
            url.add("createdByName", user.get("name"));
            batch.add("studyMaterialUrl", url);
            return ok("Link saved", url);
        }
        return error(404, "No batch " + code);
    }

    /** Keeps an uploaded file's bytes (the upload token is a signed-in user's access token) and answers its url. */
    private MockResponse upload(RecordedRequest request) {
        boolean known = false;
        for (JsonElement user : state.getAsJsonArray("users")) {
            known |= user.getAsJsonObject().get("accessToken").getAsString().equals(request.getHeader("Upload-Token"));
        }
        if (!known) return error(401, "Upload refused.");
        String path = "/uploads/" + (uploads.size() + 1) + "/" + request.getRequestUrl().queryParameter("name");
        uploads.put(path, request.getBody().readByteArray());
        JsonElement url = new JsonPrimitive(request.getRequestUrl().resolve(path).toString());
        return ok("Uploaded", url);
    }

    private MockResponse updateFolder(JsonObject user, int id, JsonObject body) {
        JsonObject folder = find("folders", id);
        if (folder == null) return error(404, "No such folder.");
        if (user.get("type").getAsInt() != TUTOR) return error(403, "Only tutors can edit folders.");
        MockResponse refused = nameAndTags(folder, body);
        return refused != null ? refused : ok("Folder updated", folder);
    }

    /** Sets a folder's name and tags from a request; a blank name, a name taken beside it or an unknown tag is refused. */
    private MockResponse nameAndTags(JsonObject folder, JsonObject body) {
        String name = body.has("name") ? body.get("name").getAsString().trim() : "";
        if (name.isEmpty()) return error(400, "Enter folder name..");
        for (JsonElement element : state.getAsJsonArray("folders")) {
            JsonObject other = element.getAsJsonObject();
            if (other != folder && other.get("name").getAsString().equalsIgnoreCase(name)
                    && other.get("parentId").equals(folder.get("parentId")) && other.get("batchId").equals(folder.get("batchId"))) {
                return error(409, "A folder named " + name + " is already here.");
            }
        }
        JsonArray tags = body.has("tags") ? body.getAsJsonArray("tags") : new JsonArray();
        for (JsonElement tag : tags) if (find("tags", tag.getAsInt()) == null) return error(400, "Unknown tag " + tag);
        folder.addProperty("name", name);
        folder.add("tags", tags);
        return null;
    }

    private JsonObject find(String list, int id) {
        for (JsonElement element : state.getAsJsonArray(list)) {
            if (element.getAsJsonObject().get("id").getAsInt() == id) return element.getAsJsonObject();
        }
        return null;
    }

    private int nextId(String list) {
        int max = 0;
        for (JsonElement element : state.getAsJsonArray(list)) max = Math.max(max, element.getAsJsonObject().get("id").getAsInt());
        return max + 1;
    }

    private JsonObject signedIn(RecordedRequest request) {
        String token = request.getHeader("Authorization");
        for (JsonElement element : state.getAsJsonArray("users")) {
            JsonObject user = element.getAsJsonObject();
            if (user.get("apiToken").getAsString().equals(token) && !user.has("loggedOut")) return user;
        }
        return null;
    }

    /** The videos of the user's batches (as member or owner), each with the address of its HLS stream. */
    private MockResponse videos(JsonObject user, HttpUrl requestUrl) {
        int id = user.get("id").getAsInt();
        JsonArray list = new JsonArray();
        for (JsonElement element : state.getAsJsonArray("videos")) {
            JsonObject video = element.getAsJsonObject();
            JsonObject batch = find("batches", video.get("batchId").getAsInt());
            if (batch.get("ownerId").getAsInt() != id && !batch.getAsJsonArray("members").contains(new JsonPrimitive(id))) continue;
            JsonObject content = new JsonObject();
            content.add("id", video.get("id"));
            content.add("name", video.get("name"));
            content.addProperty("url", requestUrl.resolve("/videos/" + video.get("id").getAsString() + "/index.m3u8").toString());
            list.add(content);
        }
        return ok("Videos", list);
    }

    /**
     * A video as HLS: a multivariant playlist naming its one quality and codec, the media playlist
     * of its 2-second segments, and the segments, which are MPEG-TS null packets (a stream with no
     * picture, but real bytes to download).
     */
    private MockResponse videoStream(String videoId, String file) {
        JsonObject video = null;
        for (JsonElement element : state.getAsJsonArray("videos")) {
            if (element.getAsJsonObject().get("id").getAsString().equals(videoId)) video = element.getAsJsonObject();
        }
        if (video == null) return error(404, "No such video.");
        int segments = video.get("segments").getAsInt();
        if (file.equals("index.m3u8")) {
            return playlist("#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=300000,RESOLUTION=426x240,CODECS=\"avc1.42c015\"\nmedia.m3u8\n");
        }
        if (file.equals("media.m3u8")) {
            StringBuilder playlist = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:2\n#EXT-X-MEDIA-SEQUENCE:0\n");
            for (int i = 0; i < segments; i++) playlist.append("#EXTINF:2.0,\n").append(i).append(".ts\n");
            return playlist(playlist.append("#EXT-X-ENDLIST\n").toString());
        }
        if (!file.matches("\\d+\\.ts") || Integer.parseInt(file.replace(".ts", "")) >= segments) return error(404, "No such segment.");
        byte[] packets = new byte[188 * 64];
        Arrays.fill(packets, (byte) 0xFF);
        for (int i = 0; i < packets.length; i += 188) {
            packets[i] = 0x47;
            packets[i + 1] = 0x1F;
            packets[i + 3] = 0x10;
        }
        return new MockResponse().setHeader("Content-Type", "video/mp2t").setBody(new Buffer().write(packets));
    }

    private static MockResponse playlist(String text) {
        return new MockResponse().setHeader("Content-Type", "application/vnd.apple.mpegurl").setBody(text);
    }

    private static MockResponse ok(String message, JsonElement data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "success");
        answer.addProperty("message", message);
        if (data != null) answer.add("data", data);
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(new Gson().toJson(answer));
    }

    private static MockResponse error(int code, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "error");
        answer.addProperty("message", message);
        return new MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json").setBody(new Gson().toJson(answer));
    }
}
