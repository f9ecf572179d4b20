/*
 * Game-server stand-in (plain; the game's own server is not rebuilt). The SmartFox client stand-in
 * connects to it in-process, whatever address the game passes, so no address is ever dialled.
 * It keeps sessions, users, rooms and user variables as a SmartFox server does, broadcasts room
 * events and chat lines, and answers every extension request with the request's params,
 * success:true and the reply entry for that cmd from its data file (stubs/server-data.json, or the
 * file named by the system property drarora.server.data), then the signed-in account's own entry
 * for it (a data `users` entry's "replies", by name); an entry named "cmd?key=value" adds to the
 * answer of the requests carrying that value, and private messages come from its Mailbox. No game
 * rules are computed here.
 */
package standin;

import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import sfs2x.client.SmartFox;
import sfs2x.client.core.SFSEvent;
import sfs2x.client.entities.Room;
import sfs2x.client.entities.User;
import sfs2x.client.entities.variables.SFSUserVariable;
import sfs2x.client.entities.variables.UserVariable;
import sfs2x.client.requests.BaseRequest;
import sfs2x.client.requests.ExtensionRequest;
import sfs2x.client.requests.JoinRoomRequest;
import sfs2x.client.requests.LoginRequest;
import sfs2x.client.requests.LogoutRequest;
import sfs2x.client.requests.SetUserVariablesRequest;
import sfs2x.client.requests.SubscribeRoomGroupRequest;
import sfs2x.client.requests.UnsubscribeRoomGroupRequest;

public class GameServer {

    /** One connected client. */
    public static class Session {
        public final SmartFox client;
        public final String token = UUID.randomUUID().toString();
        public User user;
        /** The name of the account this session signed in as (its data `users` entry's own replies apply). */
        public String account;
        public Room lastJoinedRoom;
        public final List<Room> joinedRooms = new CopyOnWriteArrayList<>();
        public final Set<String> groups = new java.util.concurrent.CopyOnWriteArraySet<>();

        Session(SmartFox client) {
            this.client = client;
        }
    }

    private static GameServer instance;

    final JsonValue data;
    private final Map<String, Room> rooms = new LinkedHashMap<>();
    private final Map<Integer, JsonValue> userInfo = new HashMap<>();
    /** A data `users` entry's own reply entries by cmd, by user name (e.g. a moderator's $Bub.chk). */
    private final Map<String, JsonValue> userReplies = new HashMap<>();
    /** The accounts it can sign in (Accounts.java): the data file's users and those signed up, kept across runs. */
    private final Accounts registry;
    /** Name and picture of the accounts signed up or logged in, by user id (and what they sent: about texts). */
    private final Map<Integer, SFSObject> accounts = new HashMap<>();
    /** The room group ids each user starred ($Self.updateRoomGroups), by user id. */
    private final Map<Integer, Set<Integer>> favouriteGroups = new HashMap<>();
    private final List<Session> sessions = new CopyOnWriteArrayList<>();
    /** Every extension request received, oldest first, for tests and the log. */
    public final List<ExtensionRequest> received = new CopyOnWriteArrayList<>();
    /** While set, every connection attempt fails, as when the server cannot be reached. */
    public volatile boolean unreachable;
    /** Extension commands it receives but does not answer, as a server that lost the reply. */
    public final Set<String> unanswered = new java.util.concurrent.CopyOnWriteArraySet<>();
    private int nextUserId = 1;
    /** The static-asset and upload host the game reaches through the setting drarora.assets.url. */
    public final FileHost files;
    /** The private messages it holds (Mailbox.java). */
    public final Mailbox mailbox;
    /** The board content clients submitted or hid (Board.java). */
    public final Board board = new Board();

    public static synchronized GameServer get() {
        if (instance == null) {
            instance = new GameServer(new File(System.getProperty("drarora.server.data", "stubs/server-data.json")));
        }
        return instance;
    }

    GameServer(File dataFile) {
        try {
            files = new FileHost();
        } catch (java.io.IOException e) {
            throw new IllegalStateException("file host stand-in did not start", e);
        }
        data = new JsonReader().parse(new com.badlogic.gdx.files.FileHandle(dataFile));
        for (JsonValue r = data.get("rooms").child; r != null; r = r.next) {
            rooms.put(r.getString("name"), new Room(r.getString("name"), r.getString("group", "default"), r.getInt("maxUsers")));
        }
        for (JsonValue u = data.get("users").child; u != null; u = u.next) {
            User user = new User(nextUserId++, u.getString("name"), false);
            user.setVariable(new SFSUserVariable("uid", u.getInt("id")));
            for (JsonValue v = u.get("vars") == null ? null : u.get("vars").child; v != null; v = v.next) {
                user.setVariable(new SFSUserVariable(v.name, v.isLong() ? (Object) v.asInt() : (Object) v.asDouble()));
            }
            if (u.has("room")) {
                rooms.get(u.getString("room")).getUserList().add(user);
            }
            userInfo.put(u.getInt("id"), u.get("info"));
            userReplies.put(u.getString("name"), u.get("replies"));
        }
        registry = new Accounts(data.get("users"));
        for (JsonValue account : registry.signedUp) {
            SFSObject seen = new SFSObject();
            seen.putUtfString("un", account.getString("un"));
            seen.putUtfString("avatar_path", account.getString("avatar_path"));
            accounts.put(account.getInt("id"), seen);
        }
        mailbox = new Mailbox(this);
    }

    /** A user's data `info` and what it saw of the account (name, picture, about text). */
    synchronized SFSObject userInfo(int id) {
        SFSObject info = new SFSObject();
        copy(userInfo.get(id), info);
        SFSObject account = accounts.get(id);
        for (String key : account == null ? new java.util.HashSet<String>() : account.getKeys()) {
            info.put(key, account.get(key));
        }
        return info;
    }

    public synchronized Room getRoom(String name) {
        return rooms.get(name);
    }

    public String getHttpUploadURI() {
        return files.getUploadURI();
    }

    public synchronized void connect(SmartFox client) {
        if (unreachable) {
            send(new Session(client), SFSEvent.CONNECTION, "success", Boolean.FALSE);
            return;
        }
        Session session = new Session(client);
        client.session = session;
        sessions.add(session);
        send(session, SFSEvent.CONNECTION, "success", Boolean.TRUE);
    }

    /** Ends a session, as when the client disconnects ("manual") or the server drops it; the client hears of it. */
    public synchronized void disconnect(Session session, String reason) {
        leaveRooms(session);
        sessions.remove(session);
        session.client.session = null;
        send(session, SFSEvent.CONNECTION_LOST, "reason", reason);
    }

    /** Drops every connected client, as a server restart or a network loss would. */
    public synchronized void dropAll() {
        for (Session session : sessions) {
            disconnect(session, "unknown");
        }
    }

    public synchronized void handle(Session session, BaseRequest request) {
        if (session.user == null && !(request instanceof LoginRequest)) {
            return; // as a server does, it takes nothing but a login from a session not logged in
        }
        if (request instanceof LoginRequest) {
            login(session, (LoginRequest) request);
        } else if (request instanceof LogoutRequest) {
            leaveRooms(session);
            session.user = null;
            send(session, SFSEvent.LOGOUT);
        } else if (request instanceof JoinRoomRequest) {
            join(session, ((JoinRoomRequest) request).roomName);
        } else if (request instanceof SetUserVariablesRequest) {
            setVariables(session, ((SetUserVariablesRequest) request).variables);
        } else if (request instanceof ExtensionRequest) {
            extension(session, (ExtensionRequest) request);
        } else if (request instanceof SubscribeRoomGroupRequest) {
            String groupId = ((SubscribeRoomGroupRequest) request).groupId;
            session.groups.add(groupId);
            List<Room> newRooms = new ArrayList<>();
            for (Room room : rooms.values()) {
                if (room.getGroupId().equals(groupId)) {
                    newRooms.add(room);
                }
            }
            send(session, SFSEvent.ROOM_GROUP_SUBSCRIBE, "groupId", groupId, "newRooms", newRooms);
        } else if (request instanceof UnsubscribeRoomGroupRequest) {
            String groupId = ((UnsubscribeRoomGroupRequest) request).groupId;
            session.groups.remove(groupId);
            send(session, SFSEvent.ROOM_GROUP_UNSUBSCRIBE, "groupId", groupId);
        }
    }

    private void login(Session session, LoginRequest request) {
        if (session.user != null) {
            send(session, SFSEvent.LOGIN_ERROR, "errorCode", (short) 6, "errorMessage", "Already logged in");
            return;
        }
        int id = nextUserId++;
        boolean guest = request.userName.isEmpty();
        session.user = new User(id, guest ? "Guest#" + id : request.userName, guest);
        session.account = request.userName;
        if (request.params != null && request.params.containsKey("uid")) {
            session.user.setVariable(new SFSUserVariable("uid", request.params.getInt("uid")));
        }
        // Any zone name is accepted here, whereas a SmartFox server refuses a login to a zone it
        // does not define.
        send(session, SFSEvent.LOGIN, "user", session.user, "zone", request.zoneName, "data", new SFSObject());
    }

    private void join(Session session, String roomName) {
        Room room = rooms.get(roomName);
        if (room == null) {
            send(session, SFSEvent.ROOM_JOIN_ERROR, "errorCode", (short) 22, "errorMessage", "Room " + roomName);
            return;
        }
        if (room != session.lastJoinedRoom && room.getUserCount() >= room.getMaxUsers()) {
            send(session, SFSEvent.ROOM_JOIN_ERROR, "errorCode", (short) 20, "errorMessage", "Room " + roomName + " is full");
            return;
        }
        if (room != session.lastJoinedRoom) {
            leaveRooms(session);
            room.getUserList().add(session.user);
            session.joinedRooms.add(room);
            session.lastJoinedRoom = room;
            for (Session other : inRoom(room)) {
                if (other != session) {
                    send(other, SFSEvent.USER_ENTER_ROOM, "room", room, "user", session.user);
                }
            }
            countChanged(room);
        }
        send(session, SFSEvent.ROOM_JOIN, "room", room);
    }

    private void leaveRooms(Session session) {
        for (Room room : session.joinedRooms) {
            room.getUserList().remove(session.user);
            session.joinedRooms.remove(room);
            // Only the clients still in the room hear of the exit. A SmartFox server also sends
            // USER_EXIT_ROOM to the client that left.
            for (Session other : inRoom(room)) {
                send(other, SFSEvent.USER_EXIT_ROOM, "room", room, "user", session.user);
            }
            countChanged(room);
        }
        session.lastJoinedRoom = null;
    }

    private void countChanged(Room room) {
        // Every logged-in client is told the new count, whatever groups it subscribed to. A
        // SmartFox server tells only the clients subscribed to the room's group.
        for (Session other : sessions) {
            if (other.user != null) {
                send(other, SFSEvent.USER_COUNT_CHANGE, "room", room, "uCount", room.getUserCount());
            }
        }
    }

    private void setVariables(Session session, List<UserVariable> variables) {
        List<String> changed = new ArrayList<>();
        for (UserVariable variable : variables) {
            session.user.setVariable(variable);
            changed.add(variable.getName());
        }
        List<Session> audience = session.lastJoinedRoom == null ? new ArrayList<Session>() : inRoom(session.lastJoinedRoom);
        if (!audience.contains(session)) {
            audience.add(session);
        }
        for (Session other : audience) {
            send(other, SFSEvent.USER_VARIABLES_UPDATE, "user", session.user, "changedVars", changed);
        }
    }

    private void extension(Session session, ExtensionRequest request) {
        received.add(request);
        if (request.cmd.equals("$General.loggingIn") || unanswered.contains(request.cmd)) {
            return;
        }
        SFSObject reply = new SFSObject();
        for (String key : request.params.getKeys()) {
            reply.put(key, ((SFSObject) request.params).get(key));
        }
        reply.putBool("success", true);
        copy(data.get("replies").get(request.cmd), reply);
        for (String key : request.params.getKeys()) {
            // an entry named "cmd?key=value" adds to the answer of the requests carrying that value
            copy(data.get("replies").get(request.cmd + "?" + key + "=" + ((SFSObject) request.params).get(key)), reply);
        }
        // then the signed-in account's own entry for the cmd (a log-in's own: the account it names)
        JsonValue own = userReplies.get(request.params.containsKey("un") ? request.params.getUtfString("un") : session.account);
        copy(own == null ? null : own.get(request.cmd), reply);
        registry.answer(request.cmd, request.params, reply); // a name check, a sign-up, a log-in or a reset
        if (request.params.containsKey("mod_user_id")) {
            copy(userInfo.get(request.params.getInt("mod_user_id")), reply); // a moderator's look-up of a user
        }
        if (request.params.containsKey("user_id")) {
            copy(userInfo.get(request.params.getInt("user_id")), reply);
            SFSObject account = accounts.get(request.params.getInt("user_id"));
            for (String key : account == null ? new java.util.HashSet<String>() : account.getKeys()) {
                reply.put(key, account.get(key));
            }
        } else if (reply.containsKey("user_id") && (request.params.containsKey("username") || request.params.containsKey("un"))) {
            // a sign-up or log-in: remember the account's name and picture for later lookups
            SFSObject account = accounts.computeIfAbsent(reply.getInt("user_id"), k -> new SFSObject());
            account.putUtfString("un", request.params.containsKey("username") ? request.params.getUtfString("username") : request.params.getUtfString("un"));
            account.putUtfString("avatar_path", reply.getUtfString("avatar_path"));
            session.account = account.getUtfString("un");
        }
        if (request.cmd.equals("Chat.submittingChat") && session.lastJoinedRoom != null && request.params.containsKey("msg")) {
            for (Session other : inRoom(session.lastJoinedRoom)) {
                send(other, SFSEvent.PUBLIC_MESSAGE, "room", session.lastJoinedRoom, "sender", session.user, "message", request.params.getUtfString("msg"));
            }
        }
        if (request.cmd.equals("$Users.setAbout") && session.user.getVariable("uid") != null) {
            // kept for the next profile request of this user
            accounts.computeIfAbsent(session.user.getVariable("uid").getIntValue(), k -> new SFSObject()).putUtfString("about", request.params.getUtfString("about"));
        }
        if ((request.cmd.equals("$Self.updateRoomGroups") || request.cmd.equals("$Self.getFavRoomGroups")) && session.user.getVariable("uid") != null) {
            // a user's favourite groups start as the data entry's and follow what the user stars;
            // the answer lists them, named as in the Rooms.getSets entry
            JsonValue start = data.get("replies").get("$Self.getFavRoomGroups");
            Set<Integer> kept = favouriteGroups.computeIfAbsent(session.user.getVariable("uid").getIntValue(), k -> {
                Set<Integer> ids = new java.util.LinkedHashSet<>();
                for (int i = 0; start != null && start.has("rg_id_" + i); i++) {
                    ids.add(start.getInt("rg_id_" + i));
                }
                return ids;
            });
            if (request.params.containsKey("fav")) {
                if (request.params.getBool("fav")) kept.add(request.params.getInt("rg_id")); else kept.remove(request.params.getInt("rg_id"));
            }
            reply.getKeys().removeIf(key -> key.startsWith("rg_n_") || key.startsWith("rg_id_"));
            JsonValue sets = data.get("replies").get("Rooms.getSets");
            int n = 0;
            for (int id : kept) {
                for (int i = 0; sets.has("rg_" + i); i++) {
                    if (sets.getInt("rg_id_" + i) == id) {
                        reply.putUtfString("rg_n_" + n, sets.getString("rg_" + i));
                        reply.putInt("rg_id_" + n++, id);
                    }
                }
            }
        }
        board.answer(session.user, request.cmd, request.params, reply);
        ISFSObject alert = mailbox.answer(session.user, request.cmd, request.params, reply);
        send(session, SFSEvent.EXTENSION_RESPONSE, "cmd", request.cmd, "params", reply);
        if (alert != null) {
            send(session, SFSEvent.EXTENSION_RESPONSE, "cmd", "Messaging.newMsgAlrt", "params", alert);
        }
        // (a line said in a room sets off the push named by the line itself)
        JsonValue push = data.get("pushes") == null ? null : data.get("pushes").get(request.cmd.equals("Chat.submittingChat")
                ? String.valueOf(request.params.getUtfString("msg")) : request.cmd);
        if (push != null) {
            // the data file's push this request sets off (e.g. someone else posting on the board)
            SFSObject pushed = new SFSObject();
            copy(push.get("params"), pushed);
            send(session, SFSEvent.EXTENSION_RESPONSE, "cmd", push.getString("cmd"), "params", pushed);
        }
    }

    /** Sends a server-initiated extension response (a push) to every logged-in client. */
    public synchronized void push(String cmd, ISFSObject params) {
        for (Session session : sessions) {
            if (session.user != null) {
                send(session, SFSEvent.EXTENSION_RESPONSE, "cmd", cmd, "params", params);
            }
        }
    }

    /** Copies the typed values of a data-file entry into an object. */
    public static void copy(JsonValue entry, SFSObject into) {
        for (JsonValue v = entry == null ? null : entry.child; v != null; v = v.next) {
            if (v.isBoolean()) {
                into.putBool(v.name, v.asBoolean());
            } else if (v.isLong()) {
                long value = v.asLong();
                into.put(v.name, value == (int) value ? (Object) (int) value : (Object) value);
            } else if (v.isDouble()) {
                into.put(v.name, v.asDouble());
            } else if (v.isString()) {
                into.putUtfString(v.name, v.asString());
            }
        }
    }

    private List<Session> inRoom(Room room) {
        List<Session> list = new ArrayList<>();
        for (Session session : sessions) {
            if (session.joinedRooms.contains(room)) {
                list.add(session);
            }
        }
        return list;
    }

    private static void send(Session session, String type, Object... keysAndValues) {
        Map<String, Object> args = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            args.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        session.client.dispatchEvent(new SFSEvent(type, args));
    }
}
