/*
 * Stand-in for the SmartFox 2X client API (the vendor jar is not served by any registry here):
 * only the members this game calls, written from its callers. It does not open a socket: whatever
 * host and port it is given, it connects in-process to the game-server stand-in
 * (standin.GameServer), which keeps this client's session state and calls its listeners.
 */
package sfs2x.client;

import com.badlogic.gdx.Gdx;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;
import sfs2x.client.entities.Room;
import sfs2x.client.entities.User;
import sfs2x.client.requests.BaseRequest;
import sfs2x.client.util.ConfigData;
import standin.GameServer;

public class SmartFox {

    private final Map<String, List<IEventListener>> listeners = new ConcurrentHashMap<>();
    private final RoomManager roomManager = new RoomManager();
    private final SocketEngine socketEngine = new SocketEngine();
    private int reconnectionSeconds;
    /** Set from connect() until the connection opens (or a disconnect() cancels it). */
    private boolean connecting;
    /** Set by the server stand-in while this client is connected. */
    public GameServer.Session session;

    /** Makes sure the server stand-in (and the file host it points the game at) is up. */
    public SmartFox(boolean debug) {
        GameServer.get();
    }

    /** There is no HTTP tunnel in-process, so the setting has nothing to change. */
    public void setUseBlueBox(boolean useBlueBox) {
    }

    public void setReconnectionSeconds(int seconds) {
        reconnectionSeconds = seconds;
    }

    public int getReconnectionSeconds() {
        return reconnectionSeconds;
    }

    public void addEventListener(String type, IEventListener listener) {
        List<IEventListener> list = listeners.computeIfAbsent(type, t -> new CopyOnWriteArrayList<>());
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    public void removeAllEventListeners() {
        listeners.clear();
    }

    /** Calls the listeners registered for the event's type. */
    public void dispatchEvent(BaseEvent event) {
        List<IEventListener> list = listeners.get(event.getType());
        if (list != null) {
            for (IEventListener listener : list) {
                listener.dispatch(event);
            }
        }
    }

    public boolean isConnecting() {
        return connecting;
    }

    public boolean isConnected() {
        return session != null;
    }

    /**
     * Always false in this stub, unlike SmartFox, where it is true while a room join request is
     * still pending.
     */
    public boolean isJoining() {
        return false;
    }

    public void connect(String host, int port) {
        open();
    }

    public void connect(ConfigData config) {
        open();
    }

    /**
     * As a real connection, it opens after connect() has returned: on the next frame, after what
     * the program had already been told (a connection lost before it, say), unless a disconnect()
     * comes first.
     */
    private void open() {
        if (session == null && !connecting) {
            connecting = true;
            Gdx.app.postRunnable(() -> {
                if (connecting) {
                    connecting = false;
                    GameServer.get().connect(this);
                }
            });
        }
    }

    public void disconnect() {
        connecting = false;
        if (session != null) {
            GameServer.get().disconnect(session, "manual");
        }
    }

    public void send(BaseRequest request) {
        if (session != null) {
            GameServer.get().handle(session, request);
        }
    }

    public Room getLastJoinedRoom() {
        return session == null ? null : session.lastJoinedRoom;
    }

    public Room getRoomByName(String name) {
        return GameServer.get().getRoom(name);
    }

    public User getMySelf() {
        return session == null ? null : session.user;
    }

    public RoomManager getRoomManager() {
        return roomManager;
    }

    public String getHttpUploadURI() {
        return GameServer.get().getHttpUploadURI();
    }

    public SocketEngine getSocketEngine() {
        return socketEngine;
    }

    public String getConnectionMode() {
        return "in-process";
    }

    public String getSessionToken() {
        return session == null ? null : session.token;
    }

    public Map<String, List<IEventListener>> getDispatcher() {
        return listeners;
    }

    public class RoomManager {

        public boolean containsGroup(String groupId) {
            return session != null && session.groups.contains(groupId);
        }

        public List<Room> getJoinedRooms() {
            return session == null ? new CopyOnWriteArrayList<Room>() : session.joinedRooms;
        }
    }

    /** The dev overlay's view of the connection; in-process there is nothing to reconnect. */
    public class SocketEngine {

        public boolean isConnected() {
            return SmartFox.this.isConnected();
        }

        public boolean isAttemptingReconnection() {
            return false;
        }

        public boolean isReconnecting() {
            return false;
        }

        public long getReconnectionDelayMillis() {
            return reconnectionSeconds * 1000L;
        }

        public int getReconnectionSeconds() {
            return reconnectionSeconds;
        }

        public SocketEngine getSocket() {
            return this;
        }
    }
}
