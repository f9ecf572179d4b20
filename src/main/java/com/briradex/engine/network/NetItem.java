/*
 * Tracks one request through its life with three flags: hasStarted, set by start(); requestSent,
 * which lets whenInRoom() send a given request only once; and isFinished, which finish() sets. Its
 * queue position comes from a float priority built from a base level plus the item id, so older
 * items sort first within a level. Per-item counters cap how often a connect, login or join is
 * tried. Parameters come either from setParamsPreConfig or from buildParams, which reads the
 * relevant* fields and several engine values at the moment of sending.
 */
package com.briradex.engine.network;

import com.badlogic.gdx.graphics.Color;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.orm.RoomCG;
import com.briradex.engine.orm.RoomGroupCG;
import com.briradex.engine.orm.UserCG;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

import sfs2x.client.requests.JoinRoomRequest;
import sfs2x.client.requests.LogoutRequest;

/**
 * One queued server request. NetManager walks it through connect, login and room join
 * (updateLifecycleItem); once the client is in a room, whenInRoom() sends the extension request,
 * either with the pre-configured params or with params built here from the relevant* fields.
 * The reply (matched by requestId or cmd in DispatchHandler) finishes it.
 */
public class NetItem {

    /**
     * Example for id 3: ordinary priority is 5 + 3 * 0.000001 = 5.000003, blocking is 1.000003.
     * Float spacing near 5 is about 4.8e-7, below the step, so neighbouring ids stay distinct.
     */
    private static final float DEFAULT_PRIORITY = 5f;
    private static final float BLOCKING_PRIORITY = 1f;
    // NetManager rebuilds its queue from a HashMap, so the insertion id breaks priority ties
    private static final float ORDER_STEP = 0.000001f;
    /**
     * Each check*Count increments first and fails only when the count is strictly above the limit,
     * so MAX_CONNECTS = 10 allows ten connects and the eleventh returns true.
     */
    private static final int MAX_CONNECTS = 10;
    private static final int MAX_LOGINS = 5;
    private static final int MAX_ATTEMPTS = 5;

    NetManager nm;

    EngineController engine;

    /**
     * relevantId starts at -1 in the constructor; UPDATE_FAVORITE_ROOM_GROUPS sends it as rg_id
     * unchanged if no caller set it.
     */
    public int id, attemptCount, connectCount, loginCount, relevantId, retryCloneCount;

    /**
     * Reset to 0 by start().
     */
    public float age;

    public String cmd, relevantContent, relevantString;

    public NetIntent intent;

    public boolean hasStarted, isFinished, isLifecycleRelated, needsSpecificRoom, relevantBoolean;

    public ConnectionManager.AuthType pendingAuthType;

    public ConnectionManager.UserType pendingUserType;

    public RoomCG relevantRoom;

    public RoomGroupCG relevantRoomGroup;

    public UserCG relevantUser;

    /**
     * When non-null, whenInRoom() sends this object as is and buildParams() is not called.
     */
    ISFSObject paramsPreConfig;

    private float priority;

    private boolean blocking;

    /**
     * Once true, whenInRoom() sends nothing further for this item, so repeated IN_A_ROOM updates
     * do not resend the request.
     */
    private boolean requestSent;

    /**
     * cmd is fixed from the intent here and priority gets the ordinary level; setBlocking may
     * lower it afterwards.
     */
    public NetItem(NetManager nm, NetIntent intent, boolean needsSpecificRoom, int id) {
        this.nm = nm;
        this.engine = nm.engine;
        this.intent = intent;
        this.needsSpecificRoom = needsSpecificRoom;
        this.id = id;
        cmd = intent.getCmd();
        relevantId = -1;
        priority = DEFAULT_PRIORITY + id * ORDER_STEP;
    }

    /**
     * age restarts at 0, then NetManager decides which lifecycle step this item needs next.
     */
    public void start() {
        hasStarted = true;
        age = 0f;
        nm.updateLifecycleItem(this);
    }

    public void finish() {
        isFinished = true;
    }

    /** The SFS login is done (status LOGGED): the pending user and auth types become the user's. */
    public void login() {
        // Guards against authorizing the user twice when login() is reached again for an item that
        // is already done.
        if (isFinished) {
            return;
        }
        SmartLog.log("NetItem login() " + pendingUserType + "/" + pendingAuthType, SmartLog.LogFocus.NET_INTENTS);
        // finished first: authorizeUser may start the transition, which queues and dispatches more items
        finish();
        engine.connectionManager.authorizeUser(pendingUserType, pendingAuthType);
    }

    /** Status IN_A_ROOM: room intents reach their goal, every other intent sends its extension request once. */
    public void whenInRoom() {
        switch (intent) {
            case WAITING:
                return;
            case LOGGING_IN:
                login();
                return;
            case LEAVING_ROOM:
                // the following JoinRoomRequest leaves the current room itself
                finish();
                return;
            case JOINING_ROOM:
                joinFromRoom();
                return;
            case LOGGING_OUT:
                // LogoutRequest is sent only on the first call; the status is then set to
                // LOGGING_OUT and later calls do nothing.
                if (!requestSent) {
                    requestSent = true;
                    engine.connectionManager.getSfsClient().send(new LogoutRequest());
                    engine.connectionManager.setStatus(ConnectionManager.Status.LOGGING_OUT);
                }
                return;
            default:
                break;
        }
        // Reached only by intents that fall to the default branch of the switch above.
        if (requestSent) {
            return;
        }
        ISFSObject params = paramsPreConfig != null ? paramsPreConfig : buildParams();
        // Null comes only from the default branch of buildParams; the item is finished so it stops
        // waiting in the queue.
        if (params == null) {
            SmartLog.log("NetItem whenInRoom() no params for " + intent.name() + ", dropping", SmartLog.LogFocus.NET_INTENTS);
            finish();
            return;
        }
        requestSent = true;
        nm.sendExtensionRequest(this, params);
    }

    /** Same target rule as NetManager.sendRoomJoinRequest: non-official users go to the holding room. */
    private void joinFromRoom() {
        // Example: a non-official user who asks for any room other than the holding room gets the
        // holding room instead, while official users keep relevantRoom.
        RoomCG room = relevantRoom;
        if (room != engine.roomManager.getHoldingRoom() && !engine.connectionManager.isOFFICIAL_USER()) {
            room = engine.roomManager.getHoldingRoom();
        }
        // If the client is already in the target room, measured by name against nm.currentRoom,
        // the intent is met without a request.
        if (room.getName().equals(nm.currentRoom)) {
            finish();
        } else if (!requestSent) {
            // Counts this try; past MAX_ATTEMPTS the item is finished without joining.
            if (checkAttemptCount()) {
                finish();
                return;
            }
            requestSent = true;
            SmartLog.log("NetItem joining room " + room.getName() + " from " + nm.currentRoom, SmartLog.LogFocus.NET_INTENTS);
            // The target is recorded before the JoinRoomRequest is sent, so the room manager
            // already knows it when the request goes out.
            engine.roomManager.setCurrentAttemptingToJoinRoom(room);
            engine.connectionManager.getSfsClient().send(new JoinRoomRequest(room.getName()));
        }
    }

    /** Request params of the intents whose senders only set relevant* fields; null for an unknown intent. */
    private ISFSObject buildParams() {
        // The user-based cases read relevantUser.id and the room-group wall case reads
        // relevantRoomGroup, so those fields must be set before the request is sent or a
        // NullPointerException follows.
        ISFSObject p = new SFSObject();
        switch (intent) {
            // These intents send an empty object, not null, so they are still sent.
            case GETTING_ROOM_GROUPS:
            case GETTING_FAVORITE_ROOM_GROUPS:
            case GETTING_PRIVATE_MESSAGES_OVERVIEW:
            case GETTING_RANDOM_USERS:
            case GETTING_WALL_OVERVIEW:
            case PINGING_HELLO:
                break;
            case GETTING_STATS:
            case GETTING_PROFILE_INFO:
            case GETTING_ABOUT:
            case GETTING_FRIENDS:
            case GETTING_BLOCKED:
                // Lookups on a user send user_id, while the actions between this user and another
                // one send other_id.
                p.putInt("user_id", relevantUser.id);
                break;
            case GETTING_SNS_INFO:
                p.putInt("user_id", relevantUser.id);
                p.putUtfString("type", relevantString);
                break;
            case ADDING_FRIEND:
            case REMOVING_FRIEND:
            case BLOCKING_USER:
            case UNBLOCKING_USER:
            case GETTING_PRIVATE_MESSAGE_THREAD:
                p.putInt("other_id", relevantUser.id);
                break;
            case UPDATE_USER_LIKING:
                p.putInt("other_id", relevantUser.id);
                p.putBool("liked", relevantBoolean);
                break;
            case REPORTING_USER:
                p.putInt("other_id", relevantUser.id);
                p.putUtfString("flagType", relevantContent);
                break;
            case SENDING_PRIVATE_MESSAGE:
                p.putInt("other_id", relevantUser.id);
                p.putUtfString("msg", relevantContent);
                break;
            case CHECKING_USERNAME_AVAILABILITY:   p.putUtfString("un", relevantContent); break;
            case CHECKING_FACEBOOK_ID_REGISTERRED: p.putUtfString("fbid", relevantContent); break;
            case SETTING_TAGLINE:                  p.putUtfString("tag", relevantContent); break;
            case SETTING_ABOUT:                    p.putUtfString("about", relevantContent); break;
            case SETTING_AVATAR_IMAGE:             p.putUtfString("avatar_path", relevantContent); break;
            case GETTING_ROOM_GROUP_UCOUNTS:       p.putUtfString("groupName", relevantContent); break;
            case GETTING_ROOM_PERS_MESSAGES:       p.putUtfString("roomName", relevantContent); break;
            // The "" + value concatenation turns a null value into the text "null" instead of
            // failing.
            case GETTING_FACEBOOK_USERS:           p.putUtfString("fbid", "" + engine.connectionManager.getFacebookId()); break;
            case CHECKING_REVIEWER_MODE:           p.putUtfString("app_version", "" + engine.version); break;
            case SUBMITTING_CHAT:
                p.putUtfString("msg", relevantContent);
                // The room name is read when the request is sent, not when the item was queued.
                p.putUtfString("roomName", nm.currentRoom);
                break;
            case UPDATE_USER_PREFERENCE:
                p.putUtfString("type", relevantContent);
                p.putBool("state", relevantBoolean);
                break;
            case UPDATE_FAVORITE_ROOM_GROUPS:
                p.putInt("rg_id", relevantId);
                p.putBool("fav", relevantBoolean);
                break;
            case SUBMITTING_WALL_THREAD:
                p.putInt("rg_id", relevantRoomGroup.getId());
                p.putUtfString("th_t", relevantString);
                p.putUtfString("t_c", relevantContent);
                p.putBool("i_a", relevantBoolean);
                // The pending image path and colour are read from wallManager at send time; the
                // colour key is left out when it is null.
                p.putUtfString("i_p", engine.wallManager.getPendingNewThreadImagePath());
                Color color = engine.wallManager.getPendingNewThreadColor();
                if (color != null) {
                    p.putUtfString("col", color.toString());
                }
                break;
            case LOGGING_INFO:
                // Each device value is concatenated with "", so any null field is sent as the
                // string "null".
                p.putUtfString("uuid", "" + engine.uuid);
                p.putUtfString("imei", "" + engine.imei);
                p.putUtfString("gsfId", "" + engine.gsfId);
                p.putUtfString("deviceEmail", "" + engine.connectionManager.getDeviceEmail());
                p.putUtfString("app_version", "" + engine.version);
                p.putUtfString("locale", "" + engine.locale);
                p.putUtfString("deviceModel", "" + engine.deviceModel);
                p.putUtfString("serial", "" + engine.serial);
                p.putUtfString("fingerprint", "" + engine.fingerprint);
                p.putUtfString("osVersion", "" + engine.osVersion);
                p.putUtfString("deviceLangIso", "" + engine.deviceLangIso);
                p.putUtfString("deviceCountryIso", "" + engine.deviceCountryIso);
                break;
            default:
                return null;
        }
        return p;
    }

    public void setParamsPreConfig(ISFSObject params) {
        paramsPreConfig = params;
    }

    /** The check*Count methods count one more try and return true when the limit is exceeded (skip). */
    public boolean checkAttemptCount() {
        return exceeded(++attemptCount, MAX_ATTEMPTS, "attempt");
    }

    public boolean checkConnectCount() {
        return exceeded(++connectCount, MAX_CONNECTS, "connect");
    }

    public boolean checkLoginCount() {
        return exceeded(++loginCount, MAX_LOGINS, "login");
    }

    /**
     * Logs and returns true only when count is strictly greater than max.
     */
    private boolean exceeded(int count, int max, String what) {
        if (count > max) {
            SmartLog.log("NetItem " + intent.name() + " id " + id + " " + what + " limit exceeded", SmartLog.LogFocus.NET_INTENTS);
            return true;
        }
        return false;
    }

    /** Lower values run first (NetManager.sortItems). */
    public float getPriority() {
        return priority;
    }

    public void setPriority(float priority) {
        this.priority = priority;
    }

    public boolean isBlocking() {
        return blocking;
    }

    /** Blocking items go ahead of the ordinary ones and hold back the items queued behind them. */
    public void setBlocking(boolean blocking) {
        this.blocking = blocking;
        // Only switching blocking on changes the priority; setBlocking(false) keeps whatever
        // priority the item already had.
        if (blocking) {
            priority = BLOCKING_PRIORITY + id * ORDER_STEP;
        }
    }

    public boolean isLifecycleRelated() {
        return isLifecycleRelated;
    }

    public void setLifecycleRelated(boolean lifecycleRelated) {
        isLifecycleRelated = lifecycleRelated;
    }
}
