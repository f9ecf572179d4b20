/*
 * Queues client requests to the game server as NetItem objects and moves each one through the
 * SmartFoxServer connection states until it finishes. Public request methods create an item with
 * addNewItem or addNewBlockingItem and fill in a user, some content or a prepared SFSObject of
 * parameters. update(), called each frame, rebuilds a priority-sorted list from the id-keyed map,
 * starts new items and removes finished ones. It also clones items whose age passes eight seconds
 * and queues a ping after 75 seconds in which no item starts. Connection and server events call
 * onLifecycleEvent or onRoomJoinEvent, which pass one item to updateLifecycleItem; depending on
 * the connection status, that method connects, logs in, joins a room or runs the item's whenInRoom
 * step. init() must run before any other method because it creates the collections.
 */
package com.briradex.engine.network;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.StoreManager;
import com.briradex.engine.assets.AssetCacher;
import com.briradex.engine.interfacing.AssetProviderBase;
import com.briradex.engine.orm.CharmItem;
import com.briradex.engine.orm.RoomCG;
import com.briradex.engine.orm.RoomGroupCG;
import com.briradex.engine.orm.ShopMachine;
import com.briradex.engine.orm.ShopRewardWheel;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.orm.UserCharm;
import com.briradex.engine.orm.UserItem;
import com.briradex.engine.orm.WallPost;
import com.briradex.engine.orm.WallResponse;
import com.briradex.engine.orm.WallThread;
import com.briradex.engine.ui.element.CardTable;
import com.briradex.engine.ui.element.VipBadgeImage;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import sfs2x.client.entities.variables.SFSUserVariable;
import sfs2x.client.entities.variables.UserVariable;
import sfs2x.client.requests.ExtensionRequest;
import sfs2x.client.requests.JoinRoomRequest;
import sfs2x.client.requests.LoginRequest;
import sfs2x.client.requests.LogoutRequest;
import sfs2x.client.requests.SetUserVariablesRequest;
import sfs2x.client.requests.SubscribeRoomGroupRequest;
import sfs2x.client.requests.UnsubscribeRoomGroupRequest;

/**
 * Only the methods declared synchronized take this object's lock; getItem(int), clearAllIntents
 * and the lifecycle and event methods read and write the same collections without it.
 */
public class NetManager {

    private boolean updatingAccountAuth;

    /**
     * Seconds since an item last started. update() adds each frame's delta, and
     * updateLifecycleCheckIfStalled zeroes it whenever it starts an item; once it passes 75 it is
     * zeroed and a PINGING_HELLO item is queued.
     */
    public float ageSinceLastIntent;

    /**
     * Grows by each frame's delta in update(); within this class only init() sets it back to zero.
     */
    public float ageSinceLastStatUpdate;

    protected UserCG getStatsUser;

    /**
     * Wall-clock milliseconds of the last accepted public chat; addChat refuses a new message
     * until 2000 ms after this time.
     */
    private long lastChatTime;

    /**
     * Wall-clock milliseconds of the last queued private message, used for the same 2000 ms
     * throttle in sendPrivateMessage.
     */
    private long lastPMTime;

    /**
     * Registration details kept by storeAccountReg for createAccountFromStoredRegDetails, which
     * facebookConnectedNoAccountFound calls when stored details hold a username; clearRegInfo
     * blanks them.
     */
    public AccountRegistrationDetails regDetails;

    /**
     * Facebook id last passed to checkFacebookIDRegistered; the link branches of the two lookup
     * result handlers use this stored value rather than an id from the server's reply.
     */
    String pendingFacebookId;

    /**
     * Name of the room last joined, as reported by the SmartFox client; each lifecycle step that
     * sees IN_A_ROOM refreshes it. Empty after init().
     */
    public String currentRoom;

    /**
     * Set by the first getBlocked call so that later calls queue nothing; init() leaves it
     * unchanged.
     */
    boolean friendsGottenAlready;

    /**
     * True while netItemCardWrappers holds at least one entry; registerNetIntentToCardTable sets
     * it and processAutomaticTableRequest clears it when the map empties.
     */
    boolean waitingOnCardIntent;

    /**
     * Dirty flag, set whenever allItems gains or loses an item. update() rebuilds netItems from
     * the map only while it is set, then clears it.
     */
    boolean mapModificationHappened;

    /**
     * Makes getShopOverviewInfo send initialGrab on its first call only; init() leaves it
     * unchanged.
     */
    boolean shopOverviewInitialGotten;

    /**
     * Next id to hand out. Ids count up from 0, so they stay apart from defaultNetItem's -1 and
     * serve as keys in allItems and netItemCardWrappers.
     */
    int nextInsertionID;

    /**
     * Snapshot of allItems' values sorted by ascending priority; index 0 is the current item.
     * update() replaces it wholesale, so map additions and removals appear here only after the
     * next rebuild.
     */
    List<NetItem> netItems;

    /**
     * Master store of every queued item keyed by id. All additions and removals go into this map,
     * never straight into netItems.
     */
    HashMap<Integer, NetItem> allItems;

    /**
     * Card-table requests whose responses go straight back to a CardTable, keyed by item id.
     * Unlike the other collections it is a ConcurrentHashMap.
     */
    ConcurrentHashMap<Integer, NetItemCardWrapper> netItemCardWrappers;

    /**
     * Placeholder item with intent WAITING and id -1 that onLifecycleEvent drives when the
     * snapshot is empty, so a status change still moves the connection along. It is never put in
     * allItems.
     */
    NetItem defaultNetItem;

    EngineController engine;

    /**
     * Count of password-reset token requests since init(); requestPwResetToken refuses once it
     * passes 5.
     */
    int pwResetSessionCount;

    /**
     * True while the user links Facebook to the current account instead of signing in with it; it
     * switches both Facebook lookup result handlers into their link branches.
     */
    boolean facebookLinkPending;

    /**
     * The two most recent accepted public chat texts, newest in lastPublicChat1; addChat uses them
     * to catch a third identical message in a row.
     */
    String lastPublicChat1;

    String lastPublicChat2;

    /**
     * Tells the renderer whether to draw the loading icon; set once the fade-in starts and cleared
     * only when the fade-out reaches zero.
     */
    boolean shouldRenderLoadingIcon;

    /**
     * Loading icon opacity, kept between 0 and 1 by updateLoadingIcon and the fade-out in
     * update().
     */
    float loadingIconAlpha;

    /**
     * Seconds the queue has been continuously non-empty; reset to 0 on any frame with an empty
     * snapshot.
     */
    float loadingIconAge;

    /**
     * Delay in seconds, 6.3 after init(), before the icon starts to fade in; requests that finish
     * sooner never show it.
     */
    float loadingIconFadeIn;

    /**
     * Page length for favourite-thread requests; getFavThreads asks for p_s to p_s plus this
     * value, for example 0 to 12 with the default.
     */
    int wallPageSize;


    /**
     * Only stores the engine; the collections stay null until init() runs.
     */
    public NetManager(EngineController eng){
        engine = eng;
    }

    /**
     * Resets the queue, throttles, chat history and loading-icon state. Items already queued are
     * dropped, because both item collections and the card-table map are replaced.
     * friendsGottenAlready, facebookLinkPending, waitingOnCardIntent and shopOverviewInitialGotten
     * keep their values.
     */
    public void init(){
        netItemCardWrappers = new ConcurrentHashMap<Integer, NetItemCardWrapper>();
        netItems = new ArrayList<NetItem>();
        allItems = new HashMap<Integer, NetItem>();
        // The placeholder takes id -1, outside the range nextInsertionID hands out, and is not
        // added to allItems.
        defaultNetItem = new NetItem(this,NetIntent.WAITING,false,-1);
        regDetails = new AccountRegistrationDetails();
        currentRoom = "";
        lastPublicChat1 = "";
        lastPublicChat2 = "";
        pwResetSessionCount = 0;
        updatingAccountAuth = false;
        mapModificationHappened = false;
        ageSinceLastIntent = 0f;
        ageSinceLastStatUpdate = 0f;
        nextInsertionID = 0;
        lastChatTime = 0;
        lastPMTime = 0;

        shouldRenderLoadingIcon = false;
        loadingIconAlpha = 0f;
        loadingIconAge = 0f;
        loadingIconFadeIn = 6.3f;
        wallPageSize = 12;
    }

    /**
     * Registers a non-blocking item under the next id and marks the map dirty. The item enters
     * netItems, and so gets started by updateNetItems, only after a later update() rebuild. It is
     * returned so the caller can fill in its fields first.
     */
    public synchronized NetItem addNewItem(NetIntent intent, boolean needsSpecificRoom){
        SmartLog.log("NetManager addNewItem " + intent.name() + ", ID: " + nextInsertionID);
        NetItem item = new NetItem(this,intent,needsSpecificRoom,nextInsertionID);
        nextInsertionID++;
        allItems.put(item.id,item);
        mapModificationHappened = true;
        return item;
    }

    /**
     * Like addNewItem but marks the item blocking, so updateNetItems stops at it and leaves every
     * item ranked after it unstarted and unaged. The sortItems call re-sorts the current snapshot,
     * which does not yet hold this item; the item takes its place at the next rebuild.
     */
    public synchronized NetItem addNewBlockingItem(NetIntent intent, boolean needsSpecificRoom){
        NetItem item = new NetItem(this,intent,needsSpecificRoom,nextInsertionID);
        item.setBlocking(true);
        SmartLog.log("NetManager addNewBlockingItem " + intent.name() + ", ID: " + nextInsertionID);
        nextInsertionID++;
        allItems.put(item.id,item);
        mapModificationHappened = true;

        sortItems();

        return item;
    }

    /**
     * Sorts the snapshot in place by ascending getPriority(), so the lowest value is handled
     * first. Collections.sort is stable, so items with equal priority keep the order
     * allItems.values() gave them at the last rebuild.
     */
    public synchronized void sortItems(){
        Collections.sort(netItems, new Comparator<NetItem>() {

            @Override
            public int compare(NetItem o1, NetItem o2) {
                if(o1.getPriority() > o2.getPriority())
                    return 1;
                else if(o1.getPriority() < o2.getPriority())
                    return -1;
                else
                    return 0;
            }
        });
    }

    /**
     * Returns the head of the sorted snapshot, or null when it is empty; items added since the
     * last update() are not considered.
     */
    public NetItem getCurrentNetIntent(){
        NetItem nit = null;
        if(netItems.size() > 0) {
            nit = netItems.get(0);
        }
        return nit;
    }

    /**
     * Intent name of the head item, or NONE when the snapshot is empty.
     */
    public String getCurrentNetIntentName(){
        String name = "NONE";
        if(netItems.size() > 0) {
            name = netItems.get(0).intent.name();
        }
        return name;
    }

    /**
     * Looks the id up in the map, so unlike the snapshot methods it sees items added since the
     * last update(). Returns null for unknown ids, including the placeholder's -1.
     */
    public NetItem getItem(int id){
        NetItem item = null;
        if(allItems.containsKey(id)){
            item = allItems.get(id);
        }
        return item;
    }

    /**
     * Returns the first snapshot item, in priority order, whose cmd equals the given string, or
     * null. onLifecycleEvent(String) uses it to route a server event back to its request; an item
     * added since the last update() cannot match yet.
     */
    public synchronized NetItem getItem(String cmd){
        NetItem item = null;
        for(NetItem it : netItems){
            if(it.cmd.equals(cmd)){
                item = it;
                break;
            }
        }
        return item;
    }

    public int getNetItemCount(){
        return netItems.size();
    }

    /**
     * Returns the live list field, not a copy; update() replaces the field, so a reference held by
     * a caller goes stale after the next rebuild.
     */
    public List<NetItem> getNetItems(){
        return netItems;
    }

    public void setUpdateAuthFinished() {
        updatingAccountAuth = false;
    }

    /**
     * Per-frame driver, called with elapsed seconds. It ages the timers, rebuilds the snapshot if
     * the map changed, turns a finished disconnect into DISCONNECTED, and only then walks the
     * items, so the walk sees last frame's removals and the updated status.
     */
    public synchronized void update(float delta) {
        ageSinceLastIntent += delta;
        ageSinceLastStatUpdate += delta;

        // More than 75 seconds without an item starting queues a ping; the timer is zeroed here
        // and again when that ping item, or any other, starts.
        if(ageSinceLastIntent > 75) {
            ageSinceLastIntent = 0;

            //keep the connection alive
            pingHello();
        }


        if(mapModificationHappened){
            // allItems is a plain HashMap that unsynchronized methods also write, so the copy can
            // throw ConcurrentModificationException. In that case the previous snapshot is kept
            // and only re-sorted.
            try {
                netItems = new ArrayList<NetItem>(allItems.values());
            } catch (ConcurrentModificationException e) {
                SmartLog.logError("NetManager update() resetting netItems error",e);
            }
            sortItems();
            mapModificationHappened = false;
        }

        // A client that exists but is no longer connected while the status still says
        // DISCONNECTING means the disconnect has completed. The status becomes DISCONNECTED and
        // the head item, or the placeholder, is driven; that issues a new connect request unless
        // the item's checkConnectCount() returns true.
        if (engine.connectionManager.getSfsClient() != null && !engine.connectionManager.getSfsClient().isConnected()) {
            if (engine.connectionManager.getStatus() == ConnectionManager.Status.DISCONNECTING) {
                SmartLog.log("NetManager update() detects user isn't connected and status is DISCONNECTING, changing to DISCONNECTED and updating lifecycle", SmartLog.LogFocus.NET_INTENTS);
                engine.connectionManager.setStatus(ConnectionManager.Status.DISCONNECTED);
                onLifecycleEvent();
            }
        }

        // While anything is queued the icon timer runs and the items are walked. Once the snapshot
        // is empty the timer resets and the icon fades out at 4 alpha per second, so a fully shown
        // icon is gone in 0.25 seconds.
        if (netItems.size() > 0) {
            updateLoadingIcon(delta);
            updateNetItems(delta);

        }
        else{
            loadingIconAge = 0;

            if(loadingIconAlpha > 0f) {
                loadingIconAlpha -= 4f * delta;
                // Alpha is clamped at zero, and only then is the render flag cleared, so the icon
                // is drawn through the whole fade-out.
                if (loadingIconAlpha < 0f) {
                    loadingIconAlpha = 0f;
                    shouldRenderLoadingIcon = false;

                }
            }
        }
    }

    /**
     * Fades the icon in only after loadingIconAge passes loadingIconFadeIn. With the 6.3 second
     * default and 2 alpha per second, alpha reaches its cap of 1 about 0.5 seconds later, at
     * roughly 6.8 seconds of continuous queue activity.
     */
    private void updateLoadingIcon(float delta) {
        loadingIconAge += delta;
        if(loadingIconAge > loadingIconFadeIn){
            loadingIconAlpha += 2.0f * delta;
            shouldRenderLoadingIcon = true;
        }
        if(loadingIconAlpha > 1f) {
            loadingIconAlpha = 1f;
        }
    }

    /**
     * Walks the snapshot in priority order. updateLifecycleCheckIfStalled starts new items,
     * removes finished ones and reports running ones. Only running items age, and a running item
     * older than 8 seconds is retried through makeCloneInQueueBack.
     */
    private synchronized void updateNetItems(float delta) {
        for(NetItem item : netItems){
            if(updateLifecycleCheckIfStalled(item)) {
                item.age += delta;
                if (item.age > 8.0f) {
                    // Cloning writes to allItems, not to the list being iterated, so the loop is
                    // undisturbed; the clone joins the snapshot at the next rebuild.
                    makeCloneInQueueBack(item);
                }
            }
            // The blocking item itself has already been processed on this pass; only the items
            // ranked after it are held back until it leaves the queue.
            if(item.isBlocking()){
                break;
            }
        }
    }

    /**
     * Starts a fresh connect to the fixed server address and port and sets the status to
     * CONNECTING, without looking at the current status or any item's counters.
     */
    public void doubleCheckConnection(){
        engine.connectionManager.connect("game-server.example","9933");
        engine.connectionManager.setStatus(ConnectionManager.Status.CONNECTING);
    }

    //Re-queues a stalled item as a fresh copy and finishes the original
    public void makeCloneInQueueBack(NetItem item) {
        // That intent is never retried: the item is finished and the initializer is told the check
        // is done. The item is not removed here; the next walk removes it.
        if(item.intent == NetIntent.CHECKING_REVIEWER_MODE){
            item.finish();
            engine.initializer.setReviewModeChecked();
        }
        else {
            // In dev mode every retry alerts with the intent's name, except for LOGGING_INFO and
            // LOGGING_IN.
            if (item.intent != NetIntent.LOGGING_INFO && item.intent != NetIntent.LOGGING_IN && engine.devManager.devMode) {
                engine.alertManager.alert("No internet response, attempting action again..." + item.intent.name());
            }
            // The count goes up before the test, so an intent that is not lifecycle-related gets
            // at most three tries. Example: first item 0 to 1, clone made; that clone 1 to 2,
            // clone made; that clone 2 to 3, no clone. Lifecycle-related items get a clone on
            // every stall, without limit.
            item.retryCloneCount++;
            if (item.retryCloneCount < 3 || item.isLifecycleRelated) {
                SmartLog.log("NetManager makeCloneInQueueBack() cloning...", SmartLog.LogFocus.NET_INTENTS);
                // The clone gets a new, higher id but copies every field that shapes the request,
                // including the retry, attempt and connect counters, the priority and the blocking
                // flag, so it sorts at the same priority as the stalled item.
                NetItem clone = addNewItem(item.intent, item.needsSpecificRoom);
                clone.relevantRoom = item.relevantRoom;
                clone.relevantRoomGroup = item.relevantRoomGroup;
                clone.relevantBoolean = item.relevantBoolean;
                clone.relevantContent = item.relevantContent;
                clone.relevantString = item.relevantString;
                clone.relevantUser = item.relevantUser;
                clone.attemptCount = item.attemptCount;
                clone.connectCount = item.connectCount;
                clone.relevantId = item.relevantId;
                clone.pendingAuthType = item.pendingAuthType;
                clone.pendingUserType = item.pendingUserType;
                clone.isLifecycleRelated = item.isLifecycleRelated;
                clone.retryCloneCount = item.retryCloneCount;
                clone.cmd = item.cmd;
                clone.setParamsPreConfig(item.paramsPreConfig);
                clone.setPriority(item.getPriority());
                clone.setBlocking(item.isBlocking());
                clone.setLifecycleRelated(item.isLifecycleRelated());

                // A stalled login or logout also forces the connection down, so its clone goes
                // through connecting again.
                if(item.intent == NetIntent.LOGGING_IN || item.intent == NetIntent.LOGGING_OUT) {
                    engine.connectionManager.forceDisconnect();
                }

            }
            // The stalled item is finished whether or not a clone was made, and the second call
            // removes it from the map at once because it now counts as finished.
            item.finish();
            updateLifecycleCheckIfStalled(item);
        }
    }

    //Updates NetItem lifecycle, returns true if the item is still running
    public boolean updateLifecycleCheckIfStalled(NetItem item) {
        // Returns true only for an item that has started and not finished. An unstarted item is
        // started and zeroes the idle-ping timer; a finished one is removed from allItems and the
        // map marked dirty. Both of those cases return false, so neither ages on that pass.
        boolean stuck = false;

        if(!item.hasStarted){
            item.start();
            ageSinceLastIntent = 0f;
        }
        else if(item.isFinished){
            SmartLog.log("NetManager removing item, intent: " + item.intent.name() + ", id: " + item.id);
            allItems.remove(item.id);
            mapModificationHappened = true;
        }
        else{
            stuck = true;
        }

        return stuck;
    }

    /**
     * Empties both collections, but only when the snapshot has items; the dropped items are not
     * finished first.
     */
    public void clearAllIntents(){
        if (netItems.size() > 0) {
            netItems.clear();
            allItems.clear();
        }
    }

    /**
     * True if any snapshot item, finished or not, already has this intent; the login and account
     * methods use it to avoid a second concurrent request. An item added since the last update()
     * is not in the snapshot, so it is not seen.
     */
    public synchronized boolean checkDoubleIntentTypeInsertion(NetIntent intent){
        boolean hasDup = false;
        for(NetItem item : netItems){
            if(item.intent == intent){
                hasDup = true;
            }
        }
        return hasDup;
    }

    /**
     * Called when a room join completes: the first JOINING_ROOM item in the snapshot is driven
     * through updateLifecycleItem. Without one, the head of the queue is driven instead.
     */
    public void onRoomJoinEvent(){
        SmartLog.log("netManager.onRoomJoinEvent()");

        for(NetItem item : netItems){
            if(item.intent == NetIntent.JOINING_ROOM){
                updateLifecycleItem(item);
                return;
            }
        }
        onLifecycleEvent();
    }

    /**
     * Drives the head of the queue after a connection event. With an empty snapshot the WAITING
     * placeholder is driven, so connecting and logging in still move forward. The re-sort first
     * keeps index 0 at the lowest priority even if a priority changed since the last sort.
     */
    public void onLifecycleEvent() {
        SmartLog.log("netManager.onLifecycleEvent(), items in queue: " + netItems.size());

        if (netItems.size() <= 0) {
            SmartLog.log("netManager.onLifecycleEvent() sending default net item to the updateLifecycleItem");
            updateLifecycleItem(defaultNetItem);
        }
        else {
            sortItems();

            updateLifecycleItem(netItems.get(0));
        }
    }


    /**
     * Routes a server event tagged with a command to the snapshot item with that cmd; an empty
     * command or no match falls back to the head of the queue.
     */
    public void onLifecycleEvent(String cmd) {
        SmartLog.log("NetManager onLifecycleEvent cmd:" + cmd);
        if(cmd.length() > 0) {
            SmartLog.log("cmd: " + cmd);
            NetItem item = engine.netManager.getItem(cmd);
            if(item != null) {
                updateLifecycleItem(item);
            }
            else{
                onLifecycleEvent();
            }
        }
        else{
            onLifecycleEvent();
        }
    }

    //Advances the given item according to the current connection status
    public void updateLifecycleItem(NetItem item) {
        // Starting the item here covers items reached before updateNetItems sees them, such as the
        // placeholder or an item picked by command.
        if(!item.hasStarted)
        {
            item.start();
        }

        NetIntent intent = item.intent;
        // Account creation and sign-in to an existing account have their own state handling; every
        // other intent, including the placeholder, goes through the shared sequence below.
        if (intent == NetIntent.CREATING_ACCOUNT) {
            updateLifecycleForCreatingAccount(item);
        }
        else if (intent == NetIntent.LOGGING_IN_EXISTING) {
            updateLifecycleForLoginExisting(item);
        }
        else {
            // Nothing happens while a disconnect is still in progress; update() turns it into
            // DISCONNECTED and calls back in.
            if(engine.connectionManager.getStatus() != ConnectionManager.Status.DISCONNECTING) {
                // The SmartFox client is created on demand, so the first lifecycle event after
                // start-up also builds it.
                if (engine.connectionManager.getSfsClient() == null) {
                    engine.connectionManager.initSmartFox();
                }

                // A socket that connected since the last event is promoted to CONNECTED before the
                // status is read, so this same call can already send the login.
                if (engine.connectionManager.getSfsClient().isConnected() && engine.connectionManager.currentStatus == ConnectionManager.Status.CONNECTING) {
                    engine.connectionManager.setStatus(ConnectionManager.Status.CONNECTED);
                }

                ConnectionManager.Status status = engine.connectionManager.currentStatus;

                // Disconnected, or no status yet: connect, unless checkConnectCount() returns
                // true. The CONNECTING branch sends the same request again, so every event while
                // connecting re-sends connect until that check returns true.
                if (status == ConnectionManager.Status.DISCONNECTED || engine.connectionManager.currentStatus == null) {
                    SmartLog.log("NetItem issueing sfs connect request");
                    if (!item.checkConnectCount()) {
                        engine.connectionManager.connect("game-server.example", "9933");
                        engine.connectionManager.setStatus(ConnectionManager.Status.CONNECTING);
                    }
                } else if (status == ConnectionManager.Status.CONNECTING) {
                    if (!item.checkConnectCount()) {
                        engine.connectionManager.connect("game-server.example", "9933");
                        engine.connectionManager.setStatus(ConnectionManager.Status.CONNECTING);
                    }
                } else if (status == ConnectionManager.Status.CONNECTED) {
                    SmartLog.log("NetItem issueing sfs login request");
                    // Connected but not yet logged in. A logout has nothing to end at this point,
                    // so it just finishes; any other intent sends the login, unless
                    // checkLoginCount() returns true.
                    if (!item.checkLoginCount()) {
                        if(intent == NetIntent.LOGGING_OUT){
                            item.finish();
                        }
                        else {

                            String facebook_id;
                            String password = "";
                            // Password choice: Facebook auth, whether current or pending on the
                            // item, uses the derived makeFacebookPassword value; email auth uses
                            // the stored password; any other type leaves it empty.
                            if (engine.connectionManager.getAuthType() == ConnectionManager.AuthType.FACEBOOK || item.pendingAuthType == ConnectionManager.AuthType.FACEBOOK) {
                                facebook_id = engine.connectionManager.facebook_id;
                                password = makeFacebookPassword(facebook_id);
                            } else if (engine.connectionManager.getAuthType() == ConnectionManager.AuthType.EMAIL || item.pendingAuthType == ConnectionManager.AuthType.EMAIL) {
                                password = engine.connectionManager.getPassword();
                            }
                            // String concatenation turns a null username into the text null
                            // instead of throwing.
                            String username = "" + engine.connectionManager.getUsername();

                            // Guest logins, marked either by the pending auth type or by a
                            // relevantContent of guest from loginSfsGuest, always send empty
                            // credentials.
                            if (item.pendingAuthType == ConnectionManager.AuthType.GUEST) {
                                username = "";
                                password = "";
                            }
                            if (item.relevantContent != null) {
                                if (item.relevantContent.equals("guest")) {
                                    username = "";
                                    password = "";
                                }
                            }

                            // Device identifiers travel as login parameters alongside the
                            // credentials; uid is the stored account id, which loginSfsGuest makes
                            // negative for guests.
                            ISFSObject parameters = new SFSObject();
                            parameters.putInt("uid", engine.connectionManager.getId());
                            parameters.putUtfString("uuid", "" + engine.uuid);
                            parameters.putUtfString("imei", "" + engine.imei);
                            parameters.putUtfString("deviceEmail", "" + engine.connectionManager.getDeviceEmail());

                            SmartLog.log("logging in uuid: " + engine.uuid);
                            SmartLog.log("logging in imei: " + engine.imei);


                            // Username, password and the fixed zone name form the SmartFox login
                            // request.
                            LoginRequest request = new LoginRequest(username, password, "DraroRaZone", parameters);

                            engine.connectionManager.getSfsClient().send(request);
                        }
                    }
                } else if (status == ConnectionManager.Status.LOGGED) {
                    // Logged in but in no room. A user whose x position is unset gets random
                    // coordinates first, then the intent chooses the next step.
                    setRandomPosition();
                    engine.connectionManager.setStatus(ConnectionManager.Status.LOGGED);

                    if(item.intent == NetIntent.LOGGING_IN){
                        item.login();
                    }
                    else if (intent == NetIntent.LEAVING_ROOM) {
                        SmartLog.log("NetManager updateLifecycleItem LEAVING_ROOM status is LOGGED, goal acheived");
                        engine.connectionManager.setStatus(ConnectionManager.Status.LOGGED);
                        item.finish();
                    } else if (intent == NetIntent.LOGGING_OUT) {
                        LogoutRequest lr = new LogoutRequest();
                        engine.connectionManager.getSfsClient().send(lr);
                        engine.connectionManager.setStatus(ConnectionManager.Status.LOGGING_OUT);
                    } else {
                        // Of the items that need a specific room, only JOINING_ROOM acts here,
                        // sending the join unless checkAttemptCount() returns true. An item that
                        // needs no specific room but finds the client outside any room reports a
                        // lost connection to the room manager, passing whether the user is
                        // official.
                        if (item.needsSpecificRoom) {
                            if (intent == NetIntent.JOINING_ROOM) {
                                if (!item.checkAttemptCount()) {
                                    sendRoomJoinRequest(item.relevantRoom.getName());
                                }
                            }
                        } else {
                            engine.roomManager.onConnectionLost(engine.connectionManager.isOFFICIAL_USER());
                        }
                    }
                } else if (status == ConnectionManager.Status.IN_A_ROOM) {

                    // Refreshes currentRoom from the client; an exception, such as one from a
                    // missing last-joined room, is caught and printed.
                    if (engine.connectionManager.getSfsClient() != null) {
                        try {
                            currentRoom = engine.connectionManager.getSfsClient().getLastJoinedRoom().getName();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // The item's own in-room step sends its request. If it throws, the error is
                    // tracked and the item finished, so the next walk removes it instead of
                    // letting it age into a retry.
                    try {
                        item.whenInRoom();
                    } catch (Exception e) {
                        e.printStackTrace();
                        engine.actionResolver.trackEvent("error", "net intent error", e.toString());
                        item.finish();
                    }

                }
            }
        }
    }


    //issues the request to join a given room
    private void sendRoomJoinRequest(String roomName) {
        // Looks the room up by name through the room manager and hands it to the RoomCG overload.
        sendRoomJoinRequest(engine.roomManager.getRoom(roomName));
    }

    /**
     * True when an unfinished JOINING_ROOM item in the snapshot targets a room with exactly this
     * name, compared case-sensitively.
     */
    public boolean isAlreadyAttemptingRoomJoinOnSameRoom(String roomName) {
        for(NetItem item : netItems){
            if(item.intent == NetIntent.JOINING_ROOM){
                if(item.relevantRoom.getName().equals(roomName)) {
                    if (!item.isFinished) {
                        return true;
                    }
                }

            }
        }

        return false;
    }

    /**
     * True when any unfinished JOINING_ROOM item is in the snapshot; joinRoom uses it to refuse
     * overlapping joins.
     */
    public boolean isAlreadyAttemptingRoomJoinAtAll() {
        for(NetItem item : netItems){
            if(item.intent == NetIntent.JOINING_ROOM){
                if (!item.isFinished) {
                        return true;
                }

            }
        }

        return false;
    }

    //issues main room join request
    private void sendDefaultRoomJoinRequest(){
        sendRoomJoinRequest(engine.roomManager.getRoom("Teen Chat 1"));
    }

    //issues holding room join request
    private void sendHoldingRoomJoinRequest(){
        sendRoomJoinRequest(engine.roomManager.getRoom("CGEntry"));
    }

    //issue room join request, non-official users are sent to the holding room
    private void sendRoomJoinRequest(RoomCG room) {
        SmartLog.log("NetManager.sendRoomJoinRequest() room: " + room.getName());
        // Users who are not official are redirected to the holding room whatever target was asked
        // for; only the holding room itself passes unchanged.
        if(room != engine.roomManager.getHoldingRoom()){
            if(!engine.connectionManager.isOFFICIAL_USER()){
                room = engine.roomManager.getHoldingRoom();
            }
        }

        engine.roomManager.setCurrentAttemptingToJoinRoom(room);

        JoinRoomRequest jrr = new JoinRoomRequest(room.getName());
        engine.connectionManager.getSfsClient().send(jrr);
    }

    /**
     * Builds a repeatable password from a Facebook id: the letter p followed by the id with digits
     * replaced in turn, 1 by 7, 2 by 3, 4 by 6, 9 by 5. Example: 1249 becomes 7249, 7349, 7369,
     * then 7365, giving p7365. The same id always yields the same text, which is why login,
     * account creation and the account-found handler all call it.
     */
    public String makeFacebookPassword(String fb_id){
        String pw = "p";
        String add = fb_id;
        add = add.replace('1', '7');
        add = add.replace('2', '3');
        add = add.replace('4', '6');
        add = add.replace('9', '5');
        pw += add;
        return pw;
    }

    //Sets a random position for the user if none is set yet
    public void setRandomPosition(){
        int xVal = -1;
        // With no x variable, or no own user yet, the read throws inside the try; the exception is
        // ignored and xVal stays -1, which counts as unset.
        try{
            xVal = engine.connectionManager.getSfsClient().getMySelf().getVariable("x").getIntValue();
        }
        catch(Exception e)
        {
        }

        List<UserVariable> userVariables = new ArrayList<UserVariable>();

        // Only an unset or negative x triggers the write. uid is added only for ids above zero, so
        // the negative guest ids from loginSfsGuest are left out.
        if (xVal < 0) {
            userVariables.add(new SFSUserVariable("x", engine.generator.nextDouble()));
            userVariables.add(new SFSUserVariable("y",  engine.generator.nextDouble()));
            if(engine.connectionManager.getId() > 0){
                userVariables.add(new SFSUserVariable("uid", engine.connectionManager.getId()));
            }
            engine.connectionManager.getSfsClient().send( new SetUserVariablesRequest(userVariables) );
        }
    }

    /**
     * Drives account creation. It connects if needed; once connected or in a room it sends the
     * creation extension request with the stored credentials, salt, device and locale data,
     * without a SmartFox login first. When checkAttemptCount() returns true nothing is sent.
     */
    public void updateLifecycleForCreatingAccount(NetItem netItem){
        SmartLog.log("NetManager NetItem.onDispatchForCreatingAccount() " + engine.connectionManager.un);

        if(engine.connectionManager.getSfsClient() == null) {
            engine.connectionManager.initSmartFox();
        }

        // Promotion to CONNECTED happens before the status is captured, so a connect that just
        // finished is acted on in this same call.
        if(engine.connectionManager.getSfsClient().isConnected() && engine.connectionManager.currentStatus == ConnectionManager.Status.CONNECTING){
            engine.connectionManager.setStatus(ConnectionManager.Status.CONNECTED);
        }

        ConnectionManager.Status status = engine.connectionManager.currentStatus;

        if(status == ConnectionManager.Status.DISCONNECTED || status == null) {
            if (!netItem.checkConnectCount()) {
                engine.connectionManager.connect("game-server.example", "9933");
                engine.connectionManager.setStatus(ConnectionManager.Status.CONNECTING);
            }
        }

        if(status == ConnectionManager.Status.CONNECTED || status == ConnectionManager.Status.IN_A_ROOM) {
                SmartLog.log("NetManager connected for creating account, about to try ");
            if(netItem.checkAttemptCount()) {
                return;
            }

                ISFSObject parameters = new SFSObject();
                parameters.putUtfString("username", engine.connectionManager.un);
                parameters.putUtfString("password", engine.connectionManager.getPassword());
                parameters.putUtfString("regEmail", engine.connectionManager.getRegEmail());
                // auth_type is sent only for Facebook or email sign-ups; other types leave the key
                // out.
                if(netItem.pendingAuthType == ConnectionManager.AuthType.FACEBOOK) {
                    parameters.putUtfString("auth_type", "facebook");
                }
                else if(netItem.pendingAuthType == ConnectionManager.AuthType.EMAIL){
                    parameters.putUtfString("auth_type", "email");
                }
                parameters.putUtfString("avatar_path", engine.connectionManager.getAvatarPath());
                parameters.putByteArray("salt",engine.connectionManager.salt);
                parameters.putUtfString("facebook_id", engine.connectionManager.facebook_id);

                parameters.putUtfString("app_name", "Teen Chat Room");
                parameters.putUtfString("app_version", "1.556477");
                // Desktop builds send a fixed placeholder locale instead of the engine's locale.
                if(Gdx.app.getType() == Application.ApplicationType.Desktop) {
                    parameters.putUtfString("locale", "Desktopia");
                }
                else{
                    parameters.putUtfString("locale", engine.locale);
                }
                parameters.putUtfString("lang_iso", engine.languageManager.getCurrentLanguage().getIsoCode());
                parameters.putUtfString("uuid", engine.uuid);
                parameters.putUtfString("deviceEmail", engine.connectionManager.getDeviceEmail());
                parameters.putUtfString("imei", engine.imei);

                // If reading the birthday throws, the error is logged and the request goes out
                // without bday.
                try{
                            if(engine.connectionManager.getBirthday() != null){
                                parameters.putUtfString("bday", engine.connectionManager.getBirthday());
                            }
                        }
                        catch(Exception e)
                        {
                            SmartLog.logError(e);
                        }

                parameters.putInt("age", engine.connectionManager.getAge());

                SmartLog.log("Create params: " + parameters.getKeys());

                sendExtensionRequest(netItem, parameters);
        }

        if(status == ConnectionManager.Status.IN_A_ROOM) {
            currentRoom = engine.connectionManager.getSfsClient().getLastJoinedRoom().getName();
        }
    }

    /**
     * Signs in to an existing account over several events: connect, log in to SmartFox with empty
     * credentials, join the holding room once LOGGED, then, inside the room, send the real
     * username and password as an extension request. Unlike the other paths, the status is
     * captured before the CONNECTING to CONNECTED promotion, so a connect that just finished is
     * acted on only at the next event.
     */
    public void updateLifecycleForLoginExisting(NetItem netItem){
        if(engine.connectionManager.getSfsClient() == null) {
            engine.connectionManager.initSmartFox();
        }
        ConnectionManager.Status status = engine.connectionManager.currentStatus;
        if(engine.connectionManager.getSfsClient().isConnected() && engine.connectionManager.currentStatus == ConnectionManager.Status.CONNECTING){
            engine.connectionManager.setStatus(ConnectionManager.Status.CONNECTED);
        }
        if(status == ConnectionManager.Status.DISCONNECTED || status == null) {
            if (!netItem.checkConnectCount()) {
                engine.connectionManager.connect("game-server.example", "9933");
                engine.connectionManager.setStatus(ConnectionManager.Status.CONNECTING);
            }
        }
        if(status == ConnectionManager.Status.CONNECTED) {
            if(!netItem.checkLoginCount()) {
                SmartLog.log("Logging in **********");
                // The SmartFox login itself is anonymous; the account's credentials are checked
                // later through the extension request sent from the room.
                engine.connectionManager.getSfsClient().send(new LoginRequest("","","DraroRaZone"));
                engine.connectionManager.setStatus(ConnectionManager.Status.CONNECTED);
            }
        }
            else if (status  == ConnectionManager.Status.LOGGED) {
                SmartLog.log("onDispatchForLoginExisting, LOGGED ");
                sendHoldingRoomJoinRequest();
            }
            if(status == ConnectionManager.Status.IN_A_ROOM) {
                currentRoom = engine.connectionManager.getSfsClient().getLastJoinedRoom().getName();
                // Each event seen in the room re-sends the credentials until checkAttemptCount()
                // returns true.
                if (!netItem.checkAttemptCount()) {
                    SmartLog.log("onDispatchForLoginExisting, IN_A_ROOM ");

                    ISFSObject parameters = new SFSObject();
                    parameters.putUtfString("un", engine.connectionManager.un);
                    parameters.putUtfString("pw", engine.connectionManager.getPassword());
                    parameters.putUtfString("uuid", "" + engine.uuid);
                    parameters.putUtfString("imei", "" + engine.imei);
                    parameters.putUtfString("deviceEmail", "" + engine.connectionManager.getDeviceEmail());

                    sendExtensionRequest(netItem, parameters);
                    SmartLog.log("onDispatchForLoginExisting, send LOGIN_EXISTING extension request ");
                }
            }

    }

    /**
     * Marks the answered item finished; the next walk in update() removes it from the map. A null
     * item, or an empty snapshot, leaves everything unchanged.
     */
    public void onExtensionResponse(NetItem netItem){
        if(netItems.size() > 0){
            if(netItem != null) {
                netItem.finish();
            }
        }
    }

    /**
     * Decides what to do with a Facebook identity from the sign-in. A non-official user whose
     * saved credentials use Facebook logs straight in. An official user not on Facebook auth, or
     * any pending link, checks whether the id is registered. A non-official user with no saved
     * credentials looks the id up to find or create an account. Any other combination does
     * nothing.
     */
    public void facebookUserInfoGotten(String un, String fb_id){
        SmartLog.log("netManager.facebookUserInfoGotten()");
        SmartLog.log("facebookId: " + fb_id);
        SmartLog.log("un: " + un);

        if(engine.connectionManager.isCREDENTIALS_EXIST() && engine.connectionManager.getUserType() != ConnectionManager.UserType.OFFICIAL && engine.connectionManager.getAuthType() == ConnectionManager.AuthType.FACEBOOK){
            SmartLog.log("Credentials exist and not official user, calling to log in with fb creds");
            loginSfsFacebook(engine.connectionManager.un, fb_id, engine.connectionManager.getId(),false);
        }
        else if(engine.connectionManager.getUserType() == ConnectionManager.UserType.OFFICIAL && (engine.connectionManager.getAuthType() != ConnectionManager.AuthType.FACEBOOK) || facebookLinkPending){
            SmartLog.log("Adding facebook upgrade...");
            checkFacebookIDRegistered(fb_id, false);
        }
        else if(engine.connectionManager.getUserType() != ConnectionManager.UserType.OFFICIAL && !engine.connectionManager.isCREDENTIALS_EXIST()) {
            SmartLog.log("Credentials don't exist and not official user, querying facebook ID in game db");

            // The id and name go onto the connection manager before the lookup;
            // facebookConnectedAccountFound later reads the id back from there to rebuild the
            // password.
            engine.connectionManager.facebook_id = fb_id;
            engine.connectionManager.setFacebook_name(un);

            engine.startWaitingOverlay("Finding account...");
            checkFacebookIDRegistered(fb_id, false);
        }
    }

    /**
     * Lookup result when no account uses this Facebook id. A pending link records the link and
     * attaches the id with the main-method flag set; otherwise stored registration details with a
     * username create the account; failing both, the user moves on to choosing a username.
     */
    public void facebookConnectedNoAccountFound(ISFSObject intObj){
        if(facebookLinkPending) {
            engine.connectionManager.setFacebookLinked(true,pendingFacebookId);
            facebookLinkPending = false;

            addFacebookFunctionalityToAccount(pendingFacebookId,true);
        }
        else if(engine.netManager.regDetails.getUn().length() > 0){
            engine.netManager.createAccountFromStoredRegDetails();
            engine.stopWaitingOverlay();
        }
        else {
            engine.advanceToUsernameSelection();
            engine.stopWaitingOverlay();
        }
    }

    /**
     * Lookup result when an account already uses this Facebook id. A pending link records the link
     * and attaches the id with the main-method flag off. Otherwise, for a non-official user, a
     * Facebook-first account is adopted: its name and id are stored, the password is rebuilt from
     * the Facebook id and a Facebook login queued. If Facebook is not the account's main sign-in,
     * the existing-account screen opens with the name filled in. An official user without a
     * pending link gets no action.
     */
    public void facebookConnectedAccountFound(ISFSObject sfsObject) {

        boolean isMainAuthMethod = sfsObject.getBool("isMainAuthMethod");

        SmartLog.log("netManager.facebookConnectedAccountFound() isMainAuthMethod: " + isMainAuthMethod);
        SmartLog.log("netManager.facebookConnectedAccountFound() facebookLinkPending: " + facebookLinkPending);

        if(facebookLinkPending) {
            if(isMainAuthMethod) {
                engine.alertManager.alert("facebook linked!");
                engine.connectionManager.setFacebookLinked(true,pendingFacebookId);
                facebookLinkPending = false;
                addFacebookFunctionalityToAccount(pendingFacebookId, false);
            }
            else{
                engine.alertManager.alert("facebook linked!");
                engine.connectionManager.setFacebookLinked(true,pendingFacebookId);
                facebookLinkPending = false;
                addFacebookFunctionalityToAccount(pendingFacebookId, false);
            }
        }
        else {
            String un = sfsObject.getUtfString("un");

            SmartLog.log("netManager.facebookConnectedAccountFound() un: " + un);

            if(engine.connectionManager.getUserType() != ConnectionManager.UserType.OFFICIAL) {
                if (isMainAuthMethod) {
                    facebookLinkPending = false;
                    engine.connectionManager.setUsername(un);
                    int id = sfsObject.getInt("user_id");
                    engine.connectionManager.setId(id);
                    engine.connectionManager.setPassword(makeFacebookPassword(engine.connectionManager.getFacebookId()));
                    engine.alertManager.alert("Welcome back, " + un + "!");
                    engine.stopWaitingOverlay();
                    engine.unInitSystems();
                    engine.roomManager.onAccountCreated();

                    loginSfsFacebook(engine.connectionManager.un, engine.connectionManager.getFacebookId(), engine.connectionManager.getId(), false);
                }
                else {
                    SmartLog.log("netManager.facebookConnectedAccountFound() Account needs password sign-in...");
                    engine.alertManager.alert("Account needs password sign-in...");
                    engine.stopWaitingOverlay();
                    engine.game.setPendingSignInUsernameField(un);
                    engine.transitionManager.transitionTo(EngineController.EngineStateType.LOGIN_EXISTING,false);
                    engine.game.scheduleHideFbButtonLoginExisting();
                    facebookLinkPending = false;
                }
            }

        }
    }

    /**
     * Stores the id on the connection manager and queues an auth update carrying it, with pInT 1
     * when it should be the account's main sign-in method and -1 otherwise.
     */
    public void addFacebookFunctionalityToAccount(String fbId, boolean isMainAuthMethod){
        SmartLog.log("netManager.addFacebookFunctionalityToAccount() fbid: " + fbId);
        SmartLog.log("netManager.addFacebookFunctionalityToAccount() insertIntoFacebookTable: " + isMainAuthMethod);

        engine.connectionManager.facebook_id = fbId;
        NetItem netItem = addNewItem(NetIntent.UPDATING_AUTH_FACEBOOK, false);

        ISFSObject params = new SFSObject();
        params.putUtfString("fbid",fbId);
        if(isMainAuthMethod){
            params.putInt("pInT",1);
        }
        else{
            params.putInt("pInT",-1);
        }

        netItem.setParamsPreConfig(params);
    }

    /**
     * Sets the link flag before the platform sign-up starts, so the lookup result handlers treat
     * the returned id as a link, not a sign-in.
     */
    public void userRequestsFacebookLink(){
        setFacebookLinkPending(true);
        engine.actionResolver.signUpFacebook();
    }

    public boolean isFacebookLinkPending(){
        return facebookLinkPending;
    }

    public void setFacebookLinkPending(boolean pending){
        facebookLinkPending = pending;
    }

    //When the user is signing on connected to facebook and a un/password already exists beloging to this facebook app combination
    public void loginSfsFacebook(String un, String facebookId, int id, boolean needsSpecificRoom) {

        // Only one login at a time: if a LOGGING_IN item is already in the snapshot, nothing is
        // queued, not even the logout.
        if (checkDoubleIntentTypeInsertion(NetIntent.LOGGING_IN)) {
            SmartLog.log("netManager.loginSfsFacebook() returning, already a LOGGING_IN item active");
        }
        else {

            // A blocking logout is queued, then a blocking login; since both block, items ranked
            // after the first of them wait until it leaves the queue.
            addNewBlockingItem(NetIntent.LOGGING_OUT, needsSpecificRoom);
            SmartLog.log("netManager.loginSfsFacebook()");
            SmartLog.log("facebookId: " + facebookId);
            SmartLog.log("un: " + un);
            SmartLog.log("id: " + id);

            engine.connectionManager.setId(id);
            engine.connectionManager.un = un;
            engine.connectionManager.setPassword(makeFacebookPassword(facebookId));
            engine.connectionManager.facebook_id = facebookId;

            // Lifecycle-related, so a stalled login is cloned on every stall rather than being
            // limited to three tries.
            NetItem netItem = addNewBlockingItem(NetIntent.LOGGING_IN, needsSpecificRoom);
            netItem.setLifecycleRelated(true);
            netItem.pendingAuthType = ConnectionManager.AuthType.FACEBOOK;
            netItem.pendingUserType = ConnectionManager.UserType.OFFICIAL;
        }
    }

    /**
     * Only stores the details for a later createAccountFromStoredRegDetails call; nothing is
     * queued here.
     */
    public void storeAccountReg(String un, String em, String pw, ConnectionManager.AuthType authType, boolean needsSpecificRoom, String facebookId){
        regDetails.set(un, em, pw, authType, facebookId);
    }

    /**
     * Creates the account from details stored earlier, always passing false for needsSpecificRoom.
     */
    public void createAccountFromStoredRegDetails(){
        createAccount(regDetails.un, regDetails.email, regDetails.pw, regDetails.authType, false, regDetails.facebookId);
    }

    //Queues creation of a new account with the given credentials
    public void createAccount(String un, String em, String pw, ConnectionManager.AuthType authType, boolean needsSpecificRoom, String facebookId) {

        // A second request while a CREATING_ACCOUNT item is in the snapshot is ignored entirely,
        // overlay included.
        if (!checkDoubleIntentTypeInsertion(NetIntent.CREATING_ACCOUNT))
        {
            engine.startWaitingOverlay("Creating account...");

            SmartLog.log("netManager.createAccount()");
            SmartLog.log("un: " + un);
            SmartLog.log("facebookId: " + facebookId);

            NetItem netItem = addNewBlockingItem(NetIntent.CREATING_ACCOUNT, needsSpecificRoom);

            netItem.setLifecycleRelated(true);

            String avatarPath = "";

            // A new salt is made for every call and stored on the connection manager; email
            // passwords are encrypted with it, and updateLifecycleForCreatingAccount sends it with
            // the request.
            byte[] salt = engine.connectionManager.getNewSalt();

            engine.actionResolver.checkSnsReg();

            // Facebook sign-ups use an avatar path built from the id and the derived password.
            // Email sign-ups get one of sixteen generic avatars, since nextInt(16) + 1 gives
            // generic1 to generic16, and the salted password. Other auth types set no pending auth
            // type and keep whatever password is already stored.
            if(authType == ConnectionManager.AuthType.FACEBOOK){
                avatarPath = "fb/" + facebookId;
                netItem.pendingAuthType = ConnectionManager.AuthType.FACEBOOK;
                engine.connectionManager.setPassword(makeFacebookPassword(facebookId));
            }
            else if(authType == ConnectionManager.AuthType.EMAIL){
                avatarPath = "generic/generic" + (engine.generator.nextInt(16) + 1);
                netItem.pendingAuthType = ConnectionManager.AuthType.EMAIL;
                String pass =  engine.connectionManager.encryptPassword(pw, salt);
                engine.connectionManager.setPassword(pass);
            }
            netItem.pendingUserType = ConnectionManager.UserType.OFFICIAL;
            engine.connectionManager.un = un;

            // A null password becomes an empty string, so the creation request never sends null as
            // the password.
            if(engine.connectionManager.getPassword() == null){
                engine.connectionManager.setPassword("");
            }

            if(em != null){
                engine.connectionManager.setRegEmail(em);
            }
            else{
                engine.connectionManager.setRegEmail("");
            }
            engine.connectionManager.setAvatarPath(avatarPath);
            engine.connectionManager.facebook_id = facebookId;
            engine.connectionManager.salt = salt;
            engine.connectionManager.NEW_USER = true;
        }
    }

    /**
     * Queues a guest login followed by a join of the holding room. The guest gets a random
     * negative id and empty credentials, and relevantContent guest makes the login step blank the
     * username and password.
     */
    public void loginSfsGuest(){
        SmartLog.log("netManager.loginSfsGuest()");

        if (checkDoubleIntentTypeInsertion(NetIntent.LOGGING_IN))
        {
        }
        else {
            NetItem netItem = addNewBlockingItem(NetIntent.LOGGING_IN, false);
            netItem.setLifecycleRelated(true);

            netItem.relevantContent = "guest";

            // nextInt(979999) gives 0 to 979998; adding 2001 gives 2001 to 980999; negating and
            // subtracting one gives -2002 down to -981000. Example: 0 becomes 2001, then -2001,
            // then -2002.
            int guestId = ((engine.generator.nextInt(979999))+2001) * -1;
            guestId = guestId - 1;

            netItem.pendingUserType = ConnectionManager.UserType.GUEST;
            netItem.pendingAuthType = ConnectionManager.AuthType.GUEST;
            engine.connectionManager.setId(guestId);
            engine.connectionManager.un = "";
            engine.connectionManager.setPassword("");
            joinRoom(engine.roomManager.getHoldingRoom(),null);
        }
    }

    /**
     * Queues a blocking, lifecycle-related email login unless a LOGGING_IN item is already in the
     * snapshot; the credentials go onto the connection manager for the login step to read.
     */
    public void loginSfsEmail(String un, String pw, int id, boolean needsSpecificRoom){
        if (checkDoubleIntentTypeInsertion(NetIntent.LOGGING_IN))
        {
        }
        else {
            NetItem netItem = addNewBlockingItem(NetIntent.LOGGING_IN, needsSpecificRoom);
            netItem.setLifecycleRelated(true);

            SmartLog.log("netManager.loginSfs()");
            SmartLog.log("un: " + un);
            SmartLog.log("id: " + id);

            netItem.pendingUserType = ConnectionManager.UserType.OFFICIAL;
            netItem.pendingAuthType = ConnectionManager.AuthType.EMAIL;
            engine.connectionManager.setId(id);
            engine.connectionManager.un = un;
            engine.connectionManager.setPassword(pw);
        }
    }

    /**
     * Queues sign-in to an existing email account, handled by updateLifecycleForLoginExisting; a
     * second request while one is in the snapshot is ignored.
     */
    public void loginSfsExistingEmail(String un, String pw, boolean needsSpecificRoom){

        if (checkDoubleIntentTypeInsertion(NetIntent.LOGGING_IN_EXISTING))
        {
        }
        else {
            engine.startWaitingOverlay("Attempting sign-in...");

            NetItem netItem = addNewBlockingItem(NetIntent.LOGGING_IN_EXISTING, needsSpecificRoom);
            netItem.setLifecycleRelated(true);

            SmartLog.log("netManager.loginSfsExisting()");
            SmartLog.log("un: " + un);

            engine.actionResolver.checkSnsReg();

            engine.connectionManager.un = un;
            engine.connectionManager.setPassword(pw);
            netItem.pendingUserType = ConnectionManager.UserType.OFFICIAL;
            netItem.pendingAuthType = ConnectionManager.AuthType.EMAIL;
        }
    }

    /**
     * Refuses while any join is in progress. When already in a different room, a blocking
     * LEAVING_ROOM item is queued before the blocking JOINING_ROOM item; joining the room already
     * joined queues only the join.
     */
    public void joinRoom(RoomCG room, RoomGroupCG sourceGroup) {
        if(isAlreadyAttemptingRoomJoinAtAll()) {
            SmartLog.log("NetManager joinRoom() isAlreadyAttemptingRoomJoinAtAll() returns true, aborting join");
        }
        else {
            // This local shadows the field of the same name and holds the room manager's RoomCG
            // rather than a room name.
            RoomCG currentRoom = engine.roomManager.getCurrentRoom();
            if (currentRoom != null && currentRoom != room) {
                NetItem leaveRoomNetItem = addNewBlockingItem(NetIntent.LEAVING_ROOM, true);
                leaveRoomNetItem.relevantRoom = engine.roomManager.getCurrentRoom();
            }
            NetItem netItem = addNewBlockingItem(NetIntent.JOINING_ROOM, true);
            netItem.relevantRoom = room;
            netItem.setLifecycleRelated(true);
        }
    }

    public void getWallOverview() {
        addNewItem(NetIntent.GETTING_WALL_OVERVIEW,false);
    }

    public void getStats(UserCG user, boolean needsSpecificRoom) {
        SmartLog.log("NetManager receieved rewuest to get stats, user: " + user.username);

        NetItem netItem = addNewItem(NetIntent.GETTING_STATS, needsSpecificRoom);
        netItem.relevantUser = user;
    }

    /**
     * Queued by update() after 75 idle seconds; carries no payload.
     */
    public void pingHello() {
        SmartLog.log("NetManager receieved request to ping hello ");
        addNewItem(NetIntent.PINGING_HELLO, false);
    }

    public void setTagline(String tagline, boolean needsSpecificRoom){
        SmartLog.log("NetManager receieved rewuest to set tagline, tag: " + tagline);

        NetItem netItem = addNewItem(NetIntent.SETTING_TAGLINE, needsSpecificRoom);
        netItem.relevantContent = tagline;
    }

    /**
     * Whitespace at both ends is trimmed first, so an entry of  bob  is checked as bob.
     */
    public void checkUsernameAvailability(String username, boolean needsSpecificRoom){
        String trimmedUsername = username.trim();
        NetItem netItem = addNewItem(NetIntent.CHECKING_USERNAME_AVAILABILITY, needsSpecificRoom);
        netItem.relevantContent = trimmedUsername;
    }

    /**
     * Remembers the id in pendingFacebookId for the result handlers, then queues the lookup with
     * the id as relevantContent.
     */
    public void checkFacebookIDRegistered(String facebookId, boolean needsSpecificRoom) {
        pendingFacebookId = facebookId;
        NetItem netItem = addNewItem(NetIntent.CHECKING_FACEBOOK_ID_REGISTERRED, needsSpecificRoom);
        netItem.relevantContent = facebookId;
    }


    /**
     * Stores the new avatar path locally at once and queues the update at priority 3.4, so it
     * ranks after any item with a lower priority value.
     */
    public void setAvatarImage(String fileName){
        SmartLog.log("NetManager receieved request to set image, fileName: " + fileName);
        SmartLog.log("NetManager engine.connectionManager.id: " + engine.connectionManager.getId());

        NetItem netItem = addNewItem(NetIntent.SETTING_AVATAR_IMAGE, false);
        netItem.setPriority(3.4f);

        engine.connectionManager.setAvatarPath(fileName);

        netItem.relevantContent = fileName;
    }

    /**
     * Marks the user as a friend locally before the server answers; removeFriend clears the flag
     * the same way.
     */
    public void addFriend(UserCG user, boolean needsSpecificRoom) {
        SmartLog.log("NetManager receieved rewuest to add friend, user: " + user.username);

        user.setIsFriend(true);
        NetItem netItem = addNewItem(NetIntent.ADDING_FRIEND, needsSpecificRoom);
        netItem.relevantUser = user;
    }

    public void updateLikingUser(UserCG user, boolean liked) {
        NetItem netItem = addNewItem(NetIntent.UPDATE_USER_LIKING, false);
        netItem.relevantUser = user;
        netItem.relevantBoolean = liked;
    }

    public void reportUser(UserCG user, String message) {
        SmartLog.log("NetManager receieved rewuest to flag, user: " + user.username);

        NetItem netItem = addNewItem(NetIntent.REPORTING_USER, false);
        netItem.relevantUser = user;
        netItem.relevantContent = message;
    }


    /**
     * Flag requests carry the ids of every level down to the flagged content, wall and thread for
     * a thread, then post, then response, with the reason as flagType.
     */
    public void reportThread(WallThread thread, String message) {
        NetItem netItem = addNewItem(NetIntent.REPORTING_THREAD, false);
        ISFSObject params = new SFSObject();
        params.putInt("wall_id",thread.getWall().getId());
        params.putInt("thread_id",thread.getId());
        params.putUtfString("flagType",message);
        netItem.setParamsPreConfig(params);
    }

    public void reportPost(WallPost post, String message) {
        NetItem netItem = addNewItem(NetIntent.REPORTING_POST, false);
        ISFSObject params = new SFSObject();
        params.putInt("wall_id",post.getThread().getWall().getId());
        params.putInt("thread_id",post.getThread().getId());
        params.putInt("post_id",post.getId());
        params.putUtfString("flagType",message);
        netItem.setParamsPreConfig(params);
    }

    public void reportResponse(WallResponse response, String message) {
        NetItem netItem = addNewItem(NetIntent.REPORTING_RESPONSE, false);
        ISFSObject params = new SFSObject();
        params.putInt("wall_id",response.getPost().getThread().getWall().getId());
        params.putInt("thread_id",response.getPost().getThread().getId());
        params.putInt("post_id",response.getPost().getId());
        params.putInt("response_id",response.getId());
        params.putUtfString("flagType",message);
        netItem.setParamsPreConfig(params);
    }

    /**
     * Both invite-string requests share the GETTING_STRING intent and differ only in the type
     * parameter.
     */
    public void getFacebookInviteString() {
        NetItem netItem = addNewItem(NetIntent.GETTING_STRING, false);
        ISFSObject params = new SFSObject();
        params.putUtfString("type", "fb_inv");
        netItem.setParamsPreConfig(params);
    }

    public void getFacebookInviteIndividualString() {
        NetItem netItem = addNewItem(NetIntent.GETTING_STRING, false);
        ISFSObject params = new SFSObject();
        params.putUtfString("type", "fb_inv_individual");
        netItem.setParamsPreConfig(params);
    }

    public void deleteFeed(boolean af, long c_mi, int fet, int uidO) {
        NetItem netItem = addNewItem(NetIntent.DELETING_FEED, false);
        ISFSObject params = new SFSObject();
        params.putBool("af",af);
        params.putLong("c_mi",c_mi);
        params.putInt("fet",fet);
        params.putInt("uido",uidO);
        netItem.setParamsPreConfig(params);
        SmartLog.log("NetManager deleteFeed() " + params.getDump());
    }

    public void removeFriend(UserCG user, boolean needsSpecificRoom) {
        SmartLog.log("NetManager receieved rewuest to remove friend, user: " + user.username);

        user.setIsFriend(false);
        NetItem netItem = addNewItem(NetIntent.REMOVING_FRIEND, needsSpecificRoom);
        netItem.relevantUser = user;
    }

    public void blockUser(UserCG user) {
        NetItem netItem = addNewItem(NetIntent.BLOCKING_USER, false);
        netItem.relevantUser = user;
    }

    public void unblockUser(UserCG user) {
        NetItem netItem = addNewItem(NetIntent.UNBLOCKING_USER, false);
        netItem.relevantUser = user;
    }

    public void lookupFacebookFriendsWithApp() {
        addNewItem(NetIntent.GETTING_FACEBOOK_USERS, false);
    }

    public void getAvatarInfo(UserCG user, boolean needsSpecificRoom){
        NetItem netItem = addNewItem(NetIntent.GETTING_AVATAR_INFO, needsSpecificRoom);
        ISFSObject params = new SFSObject();
        params.putInt("user_id",user.id);
        netItem.setParamsPreConfig(params);
    }

    public void getProfileInfo(UserCG user, boolean needsSpecificRoom){
        SmartLog.log("Getting profile info: " + user.username);
        NetItem netItem = addNewItem(NetIntent.GETTING_PROFILE_INFO, needsSpecificRoom);
        netItem.relevantUser = user;
    }

    public void getAvatarPopupInfo(UserCG user, boolean needsSpecificRoom){
        NetItem netItem = addNewItem(NetIntent.GETTING_AVATAR_POPUP_INFO, needsSpecificRoom);
        ISFSObject params = new SFSObject();
        params.putInt("user_id",user.id);
        netItem.setParamsPreConfig(params);
    }

    public void getSNSInfo(UserCG user) {
        SmartLog.log("Getting avatar info: " + user.username);
        NetItem netItem = addNewItem(NetIntent.GETTING_SNS_INFO, false);
        netItem.relevantUser = user;
        netItem.relevantString = "SEND_CHALLENGE_REMINDER";
    }

    /**
     * Checks the social sign-in registration first, then queues LOGGING_INFO, one of the two
     * intents whose retries raise no dev-mode alert.
     */
    public void logInfo(boolean needsSpecificRoom) {
        engine.actionResolver.checkSnsReg();

        addNewItem(NetIntent.LOGGING_INFO, needsSpecificRoom);
    }

    public void checkReviewerMode() {
        if("google_play".equalsIgnoreCase("GOOGLE_PLAY")) {
            engine.initializer.setReviewModeChecked();
        }
        else {
            addNewItem(NetIntent.CHECKING_REVIEWER_MODE, false);
        }
    }

    public void getFriends(UserCG user, boolean needsSpecificRoom) {
        NetItem netItem = addNewItem(NetIntent.GETTING_FRIENDS, needsSpecificRoom);
        netItem.relevantUser = user;
    }

    /**
     * Queues the blocked-user fetch only on the first call; friendsGottenAlready is never cleared
     * in this class, not even by init().
     */
    public void getBlocked(UserCG user, boolean needsSpecificRoom) {
        if(!friendsGottenAlready)
        {
            friendsGottenAlready = true;

            NetItem netItem = addNewItem(NetIntent.GETTING_BLOCKED, needsSpecificRoom);
            netItem.relevantUser = user;
        }
    }

    public void getRandomUsers() {
        addNewItem(NetIntent.GETTING_RANDOM_USERS, false);
    }

    /**
     * Sends the item's command as a SmartFox extension request. requestId and cmd are written into
     * the caller's params object first, tagging the request with the item's id and command;
     * onLifecycleEvent(String) matches events to items by cmd.
     */
    public void sendExtensionRequest(NetItem netItem, ISFSObject parameters) {
        parameters.putInt("requestId",netItem.id);
        parameters.putUtfString("cmd",netItem.cmd);
        ExtensionRequest issRequest = new ExtensionRequest(netItem.cmd, parameters);
        engine.connectionManager.getSfsClient().send(issRequest);
    }


    /**
     * Linear search over every intent for a matching getCmd(); returns null when none matches.
     */
    public NetIntent getIntentFromCmd(String cmd) {
        NetIntent intent = null;

        for(NetIntent intIter : NetIntent.values()){
            if(intIter.getCmd().equals(cmd)){
                intent = intIter;
                break;
            }
        }

        return intent;
    }

    /**
     * Public chat with two guards. Within 2000 ms of the last accepted message it alerts and
     * returns false. Otherwise it returns true, but a third identical message in a row is shown
     * locally as ghosted instead of queued. Example: hi sent three times, more than two seconds
     * apart, from empty history: the first two are queued, the third matches both stored texts and
     * is ghosted.
     */
    public boolean addChat(String text,boolean needsSpecificRoom) {
        boolean success = true;

        if(System.currentTimeMillis() < (lastChatTime + 2000L)){
            engine.alertManager.alert(engine.languageManager.getLang("ALERT_MUST_WAIT_MORE_TO_CHAT"));
            success = success && false;
        }
        else {
            boolean duplicateSend = false;
            if (text.equals(lastPublicChat1) && text.equals(lastPublicChat2)) {
                duplicateSend = true;
            }

            // History and the throttle time update even for a ghosted message, so a fourth
            // identical message is ghosted too.
            lastPublicChat2 = lastPublicChat1;
            lastPublicChat1 = text;

            lastChatTime = System.currentTimeMillis();

            if (duplicateSend) {
                engine.roomManager.messageEventGhosted(text);
            } else {
                NetItem netItem = addNewItem(NetIntent.SUBMITTING_CHAT, needsSpecificRoom);
                netItem.relevantContent = text;
            }
        }

        return success;
    }

    /**
     * Same 2000 ms throttle with its own timestamp and no duplicate check; returns true only when
     * an item was queued.
     */
    public boolean sendPrivateMessage(String text, UserCG user) {
        boolean delivered = false;
        if(System.currentTimeMillis() < (lastPMTime + 2000L)){
            engine.alertManager.alert(engine.languageManager.getLang("ALERT_MUST_WAIT_MORE_TO_PM"));
        }
        else {
            lastPMTime = System.currentTimeMillis();
            NetItem netItem = addNewItem(NetIntent.SENDING_PRIVATE_MESSAGE, false);
            netItem.relevantContent = text;
            netItem.relevantUser = user;
            delivered = true;
        }

        return delivered;
    }

    public void getPrivateMessageThread(UserCG user) {
        NetItem netItem = addNewItem(NetIntent.GETTING_PRIVATE_MESSAGE_THREAD, false);
        netItem.relevantUser = user;
    }

    public void getPrivateMessagesOverview() {
        addNewItem(NetIntent.GETTING_PRIVATE_MESSAGES_OVERVIEW, false);
    }

    /**
     * Queues a blocking logout with no check for an existing one.
     */
    public void logOutDangerous() {
        addNewBlockingItem(NetIntent.LOGGING_OUT, false);
    }

    /**
     * Subscribes only if the client's room manager does not already hold the group, so a repeat
     * call sends nothing.
     */
    public void subscribeToGroup(String groupName) {
        SmartLog.log("NetManager subscribeToGroup() groupName: " + groupName);
        if(!engine.connectionManager.getSfsClient().getRoomManager().containsGroup(groupName)) {
            SubscribeRoomGroupRequest roomGroupRequest = new SubscribeRoomGroupRequest(groupName);
            engine.connectionManager.getSfsClient().send(roomGroupRequest);
        }
    }

    /**
     * Never unsubscribes from the current room's group. If that comparison throws, for example
     * with no current room, the error is logged and the unsubscribe goes ahead.
     */
    public void unsubscribeToGroup(String groupName) {
        SmartLog.log("NetManager unsubscribeToGroup() groupName: " + groupName);

        try {
            if(engine.roomManager.getCurrentRoom().getRoomGroup().getName().equals(groupName)) {
                SmartLog.log("NetManager unsubscribeToGroup() RETURNING, will not unsubscribe from current room group!" + groupName);
                return;
            }
        }
        catch(Exception e){
            SmartLog.log("NetManager unsubscribeToGroup() Error comparing to current room");
        }
        if(engine.connectionManager.getSfsClient().getRoomManager().containsGroup(groupName)) {
            UnsubscribeRoomGroupRequest roomGroupRequest = new UnsubscribeRoomGroupRequest(groupName);
            engine.connectionManager.getSfsClient().send(roomGroupRequest);
        }
    }

    public void getRoomGroupUCounts(String roomGroupName) {
        SmartLog.log("NetManager getRoomGroupUCounts() groupName: " + roomGroupName);
        NetItem netItem = addNewItem(NetIntent.GETTING_ROOM_GROUP_UCOUNTS, false);
        netItem.relevantContent = roomGroupName;
    }

    public void getRoomGroupsOverview() {
        addNewItem(NetIntent.GETTING_ROOM_GROUPS, false);
    }

    public void getRoomPersistedMessages(String roomName) {
        addNewItem(NetIntent.GETTING_ROOM_PERS_MESSAGES, false).relevantContent = roomName;
    }

    /**
     * Position updates go straight to the client instead of the queue, and only for official
     * users; x and y are sent as double user variables.
     */
    public void moveAvatar(float x, float y) {
        SmartLog.log("NetManager moveAvatar " + x, SmartLog.LogFocus.UI);
        if(engine.connectionManager.isOFFICIAL_USER()) {
            List<UserVariable> userVariables = new ArrayList<UserVariable>();
            userVariables.add(new SFSUserVariable("x", (double) x));
            userVariables.add(new SFSUserVariable("y", (double) y));
            SmartLog.log("NetManager SetUserVariablesRequest " + x, SmartLog.LogFocus.UI);
            engine.connectionManager.getSfsClient().send(new SetUserVariablesRequest(userVariables));
        }
    }

    public void setUserCorrespondenceViewed(UserCG user){
        NetItem netItem = addNewItem(NetIntent.SETTING_CORRESPONDENCE_VIEWED,false);
        netItem.relevantUser = user;
        ISFSObject params = new SFSObject();
        params.putInt("other_id",user.id);
        netItem.setParamsPreConfig(params);
    }

    /**
     * Only official users persist preferences; the preference name travels as relevantContent and
     * the state as relevantBoolean.
     */
    public void updatePreference(PrefType prefType, boolean enabled) {
        if(engine.connectionManager.isOFFICIAL_USER()) {
            NetItem netItem = addNewItem(NetIntent.UPDATE_USER_PREFERENCE, false);
            netItem.relevantContent = prefType.name();
            netItem.relevantBoolean = enabled;
        }
    }

    public void deleteCorrespondenceHistory(UserCG user){
        NetItem netItem = addNewItem(NetIntent.DELETING_CORRESPONDENCE_HISTORY, false);

        ISFSObject params = new SFSObject();
        params.putInt("other_id",user.id);
        netItem.setParamsPreConfig(params);
    }

    /**
     * Same intent and key as deleteCorrespondenceHistory, but with the fixed other_id -9999
     * instead of a user's id.
     */
    public void deleteAllCorrespondenceHistory() {
        NetItem netItem = addNewItem(NetIntent.DELETING_CORRESPONDENCE_HISTORY, false);

        ISFSObject params = new SFSObject();
        params.putInt("other_id",-9999);
        netItem.setParamsPreConfig(params);
    }

    /**
     * Registers the requested photo type with the asset cacher and shows a waiting overlay before
     * the rights check is queued.
     */
    public void checkUploadRights(AssetCacher.PhotoType photoType) {
        engine.assetCacher.registerRequestingPhotoType(photoType);
        engine.startWaitingOverlay(engine.languageManager.getLang("OVERLAY_CHECKING_UPLOAD_RIGHTS"));
        NetItem netItem = addNewItem(NetIntent.CHECKING_UPLOAD_RIGHTS, false);
        ISFSObject params = new SFSObject();
        params.putUtfString("type",photoType.name());
        netItem.setParamsPreConfig(params);
    }

    /**
     * Blanks the stored registration details and sets their auth type to PENDING.
     */
    public void clearRegInfo() {
        regDetails.set("","","",ConnectionManager.AuthType.PENDING,"");
    }

    /**
     * Thread fields ride on the item's relevant fields rather than prepared params; the colour and
     * image path are stored on the wall manager instead.
     */
    public void submitNewWallThread(String topic, String text, RoomGroupCG roomGroup, boolean isAnonymous,String imagePath,Color mainColor) {
        NetItem netItem = addNewItem(NetIntent.SUBMITTING_WALL_THREAD, false);
        netItem.relevantRoomGroup = roomGroup;
        netItem.relevantContent = text;
        netItem.relevantString = topic;
        netItem.relevantBoolean = isAnonymous;
        engine.wallManager.setPendingNewThreadColor(mainColor);
        engine.wallManager.setPendingNewThreadImagePath(imagePath);

        SmartLog.log("NetManager submitNewWallThread() roomGroup:" + roomGroup.getName(), SmartLog.LogFocus.NET_INTENTS);
    }

    public void submitNewWallPost(String text, WallThread thread, boolean isAnonymous, String imagePath) {
        NetItem netItem = addNewItem(NetIntent.SUBMITTING_WALL_POST, false);
        ISFSObject params = new SFSObject();
        params.putInt("rg_id",thread.getWall().getId());
        params.putInt("th_id",thread.getId());
        params.putUtfString("t_c",text);
        params.putBool("i_a",isAnonymous);
        params.putUtfString("i_p",imagePath);
        netItem.setParamsPreConfig(params);
    }

    public void submitNewWallResponse(String text, WallPost post, boolean isAnonymous, String imagePath) {
        NetItem netItem = addNewItem(NetIntent.SUBMITTING_WALL_RESPONSE, false);
        ISFSObject params = new SFSObject();
        params.putInt("rg_id",post.getThread().getWall().getId());
        params.putInt("th_id",post.getThread().getId());
        params.putInt("po_id",post.getId());
        params.putUtfString("po_c",text);
        params.putBool("i_a",isAnonymous);
        params.putUtfString("i_p",imagePath);
        netItem.setParamsPreConfig(params);
    }

    /**
     * The page runs from start to start plus length, so pageStart 24 with length 12 sends p_s 24
     * and p_e 36.
     */
    public void getTopThreads(RoomGroupCG roomGroup, int pageStart, int length){
        NetItem netItem = addNewItem(NetIntent.GETTING_TOP_WALL_THREADS, false);

        ISFSObject params = new SFSObject();
        params.putInt("rg_id",roomGroup.getId());
        params.putInt("p_s",pageStart);
        params.putInt("p_e",pageStart+length);
        netItem.setParamsPreConfig(params);

        SmartLog.log("NetManager getTopThreads() roomGroup: " + roomGroup.getName(), SmartLog.LogFocus.NET_INTENTS);
        SmartLog.log("NetManager getTopThreads() range: " + pageStart + "-" + (pageStart+length), SmartLog.LogFocus.NET_INTENTS);
    }

    /**
     * Unlike the wall queries, the feed sends a page size, p_si, instead of an end index.
     */
    public void getFeed(int pageStart,int size) {
        NetItem netItem = addNewItem(NetIntent.GETTING_FEED, false);

        ISFSObject params = new SFSObject();
        params.putInt("p_s",pageStart);
        params.putInt("p_si",size);
        netItem.setParamsPreConfig(params);
    }

    /**
     * Asks for at most 6 user names through maxun; room search asks for 12.
     */
    public void searchUsers(String searchText) {
        NetItem netItem = addNewItem(NetIntent.SEARCHING_USERS, false);

        ISFSObject params = new SFSObject();
        params.putUtfString("sun",searchText);
        params.putInt("maxun",6);
        netItem.setParamsPreConfig(params);
    }

    public void searchRooms(String searchText) {
        NetItem netItem = addNewItem(NetIntent.SEARCHING_ROOMS, false);

        ISFSObject params = new SFSObject();
        params.putUtfString("srn",searchText);
        params.putInt("maxrn",12);
        netItem.setParamsPreConfig(params);
    }

    public void getTopRoomGroupsCG(int pageStart, int length){
        NetItem netItem = addNewItem(NetIntent.GETTING_TOP_ROOM_GROUPS, false);

        ISFSObject params = new SFSObject();
        params.putInt("rg_id",99);
        params.putInt("p_s",pageStart);
        params.putInt("p_e",pageStart+length);
        netItem.setParamsPreConfig(params);

        SmartLog.log("NetManager getTopRoomGroupsCG() pageStart/size: " + pageStart + "/" + length);
    }

    /**
     * True only while waiting on card requests and the id belongs to a registered card-table item.
     */
    public boolean isThisAnAutomaticTableRequest(int id){
        boolean isAuto = false;

        if(waitingOnCardIntent){
            if(netItemCardWrappers.containsKey(id)){
                isAuto = true;

            }
        }

        return isAuto;
    }

    /**
     * Hands the response to the CardTable that asked for it and drops the mapping; the id must be
     * registered, which isThisAnAutomaticTableRequest checks, because the wrapper is used without
     * a null test. The waiting flag clears once no wrappers remain.
     */
    public void processAutomaticTableRequest(int id, ISFSObject intObj){
        NetItemCardWrapper netItemCardWrapper = netItemCardWrappers.get(id);
        netItemCardWrapper.cardTable.onAutomaticNetResponse(intObj);
        netItemCardWrappers.remove(id);
        if(netItemCardWrappers.size() < 1){
            waitingOnCardIntent = false;
        }
    }

    /**
     * putIfAbsent keeps the first wrapper if the same item id is registered twice.
     */
    public void registerNetIntentToCardTable(NetItem item, CardTable cardTable){
        NetItemCardWrapper wrapper = new NetItemCardWrapper();
        wrapper.netItemId = item.id;
        wrapper.netItem = item;
        wrapper.cardTable = cardTable;
        netItemCardWrappers.putIfAbsent(item.id, wrapper);
        SmartLog.log("NetManager registerNetIntentToCardTable() netItem.id: " + item.id);
        waitingOnCardIntent = true;
    }

    /**
     * Does nothing when the table has no populate intent. Otherwise queues that intent with a page
     * range and target user; extra_id is sent only when positive, and the response is routed back
     * to the table only when automaticallyGrabResult is set.
     */
    public void getCardTableItem(CardTable cardTable, int pageStart, int length, int userId, int extraId, boolean automaticallyGrabResult) {
        if(cardTable.getPopulateNetIntent() != null) {
            SmartLog.log("NetManager getCardTableItem()automaticallyGrabResult: " + automaticallyGrabResult);

            NetItem netItem = addNewItem(cardTable.getPopulateNetIntent(), false);

            ISFSObject params = new SFSObject();
            params.putInt("p_s", pageStart);
            params.putInt("p_e", pageStart + length);
            params.putInt("uid_targ",userId);
            if(extraId > 0){
                params.putInt("extra_id",extraId);
            }
            netItem.setParamsPreConfig(params);

            if(automaticallyGrabResult){
                registerNetIntentToCardTable(netItem, cardTable);
            }

            SmartLog.log("NetManager getCardTableItem() pageStart/size: " + pageStart + "/" + length);
        }
    }

    /**
     * Page length comes from wallPageSize, 12 by default, whereas getUserCreatedThreads uses a
     * fixed 15 and takes its user from engine state.
     */
    public void getFavThreads(int pageStart){
        NetItem netItem = addNewItem(NetIntent.GETTING_FAV_WALL_THREADS, false);

        ISFSObject params = new SFSObject();
        params.putInt("p_s",pageStart);
        params.putInt("p_e",pageStart + getWallPageSize());
        netItem.setParamsPreConfig(params);

        SmartLog.log("NetManager getFavThreads() ");
    }

    public void getUserCreatedThreads(int pageStart){
        NetItem netItem = addNewItem(NetIntent.GETTING_USER_CREATED_THREADS, false);

        ISFSObject params = new SFSObject();
        params.putInt("uid_th",engine.state.focusUser.id);
        params.putInt("p_s",pageStart);
        params.putInt("p_e",pageStart + 15);
        netItem.setParamsPreConfig(params);

        SmartLog.log("NetManager getUserCreatedThreads() ");
    }

    /**
     * Requests a page of a thread's posts; orderId goes as po_id only when it is 0 or more. A
     * thread whose name is null or empty also gets a basic-thread request, and the start index is
     * recorded on the wall manager.
     */
    public void getTopPosts(WallThread thread,int orderId, int pageStart, int length){
        int pageStop = pageStart+length;

        NetItem netItem = addNewItem(NetIntent.GETTING_TOP_THREAD_POSTS, false);

        SmartLog.log("NetManager getTopPosts threadWallId: " + thread.getWall().getId());
        SmartLog.log("NetManager getTopPosts threadId: " + thread.getId());
        SmartLog.log("NetManager getTopPosts pageStart: " + pageStart);
        SmartLog.log("NetManager getTopPosts pageStop: " + pageStop);
        SmartLog.log("NetManager getTopPosts postId: " + orderId);
        SmartLog.log("NetManager getTopPosts startingAtOrderId: " + pageStart);

        ISFSObject params = new SFSObject();
        params.putInt("rg_id",thread.getWall().getId());
        params.putInt("th_id",thread.getId());
        params.putInt("p_s",pageStart);
        params.putInt("p_e",pageStop);
        //a page start of 9999999 asks the server for the end of the thread
        if(pageStart == 9999999){
            SmartLog.log("NetManager getTopPosts END");
            params.putInt("gotoEnd",1);
        }
        if(orderId > -1) {
            params.putInt("po_id",orderId);
        }
        netItem.setParamsPreConfig(params);

        if(thread.getName() == null  ){
            getBasicThread(thread.getWall().getId(), thread.getId());
        }
        else if(thread.getName().length() < 1){
            getBasicThread(thread.getWall().getId(), thread.getId());
        }

        engine.wallManager.setLastPostsRequestStartingIndex(pageStart);
    }

    public void getBasicThread(int groupId, int threadId) {
        NetItem netItem = addNewItem(NetIntent.GETTING_BASIC_THREAD, false);
        ISFSObject params = new SFSObject();
        params.putInt("rg_id",groupId);
        params.putInt("th_id",threadId);
        netItem.setParamsPreConfig(params);
    }

    public void getLikedPosts(int pageStart,int pageEnd) {
        NetItem netItem = addNewItem(NetIntent.GETTING_LIKED_POSTS, false);

        ISFSObject params = new SFSObject();
        params.putInt("p_s",pageStart);
        params.putInt("p_e",pageEnd);
        netItem.setParamsPreConfig(params);
    }

    /**
     * Replies are asked for in one fixed range, 0 to 150.
     */
    public void getPostReplies(WallPost post) {
        NetItem netItem = addNewItem(NetIntent.GETTING_POST_REPLIES, false);

        ISFSObject params = new SFSObject();
        params.putInt("rg_id",post.getThread().getWall().getId());
        params.putInt("th_id",post.getThread().getId());
        params.putInt("po_id",post.getId());
        params.putInt("p_s",0);
        params.putInt("p_e",150);
        netItem.setParamsPreConfig(params);
    }

    /**
     * Official users only; the group travels in the item's relevant fields with its id in
     * relevantId.
     */
    public void setFavoriteRoomGroup(RoomGroupCG roomGroup, boolean fave) {
        if(engine.connectionManager.isOFFICIAL_USER()) {
            NetItem netItem = addNewItem(NetIntent.UPDATE_FAVORITE_ROOM_GROUPS, false);
            netItem.relevantRoomGroup = roomGroup;
            netItem.relevantBoolean = fave;
            netItem.relevantId = roomGroup.getId();
            SmartLog.log("NetManager setFavoriteRoomGroup() roomGroup.getId():" + roomGroup.getId(), SmartLog.LogFocus.NET_INTENTS);
        }
    }

    /**
     * With priority set the like becomes a blocking item, holding back items ranked after it until
     * it leaves the queue.
     */
    public void setFavoriteThread(WallThread wallThread, boolean fave, boolean priority) {
        if(fave) {
            engine.alertManager.alert("Liked a Tile!");
        }
        NetItem netItem = priority ? addNewBlockingItem(NetIntent.UPDATING_FAVORITE_THREADS, false) : addNewItem(NetIntent.UPDATING_FAVORITE_THREADS, false);
        ISFSObject params = new SFSObject();
        params.putInt("wall_id",wallThread.getWall().getId());
        params.putInt("thread_id",wallThread.getId());
        params.putBool("fav",fave);
        netItem.setParamsPreConfig(params);
    }

    public void setFavoriteResponse(WallResponse wallResponse, boolean fave) {
        if(fave){
            engine.alertManager.alert("Liked a Response!");
        }
        NetItem netItem = addNewItem(NetIntent.UPDATING_LIKED_RESPONSES, false);
        ISFSObject params = new SFSObject();
        params.putInt("wall_id",wallResponse.getPost().getThread().getWall().getId());
        params.putInt("thread_id",wallResponse.getPost().getThread().getId());
        params.putInt("post_id",wallResponse.getPost().getId());
        params.putInt("response_id",wallResponse.getId());
        params.putBool("fav",fave);
        netItem.setParamsPreConfig(params);
    }

    /**
     * showAlert only matters for a like; an unlike never alerts.
     */
    public void setFavoritePost(WallPost wallPost, boolean fave, boolean priority, boolean showAlert) {
        if(fave && showAlert) {
            engine.alertManager.alert("Liked a Post!");
        }
        NetItem netItem = priority ? addNewBlockingItem(NetIntent.UPDATING_LIKED_POSTS, false) : addNewItem(NetIntent.UPDATING_LIKED_POSTS, false);
        ISFSObject params = new SFSObject();
        params.putInt("wall_id",wallPost.getThread().getWall().getId());
        params.putInt("thread_id",wallPost.getThread().getId());
        params.putInt("post_id",wallPost.getId());
        params.putBool("fav",fave);
        netItem.setParamsPreConfig(params);
    }

    public void getFavoriteRoomGroups() {
        addNewItem(NetIntent.GETTING_FAVORITE_ROOM_GROUPS, false);
    }

    public void getAboutUser(UserCG relevantUser) {
        addNewItem(NetIntent.GETTING_ABOUT, false).relevantUser = relevantUser;
    }

    public void setAboutUser(String text) {
        NetItem item = addNewItem(NetIntent.SETTING_ABOUT, false);
        item.relevantContent = text;
    }

    public boolean getShouldRenderLoadingIcon(){
        return shouldRenderLoadingIcon;
    }

    public float getLoadingIconAlpha(){
        return loadingIconAlpha;
    }

    public int getWallPageSize(){
        return wallPageSize;
    }
    
    public void setWallPageSize(int size){
        wallPageSize = size;
    }

    /**
     * fe_kind is notif or pop, taken from the preference type.
     */
    public void updateFeedListenSetting(PrefType prefType, boolean state) {
        NetItem item = addNewItem(NetIntent.UPDATING_FEED_SETTING, false);
        ISFSObject params = new SFSObject();
        params.putInt("fe_id",prefType.getFeed_event_type_id());
        params.putBool("fe_on",state);
        params.putUtfString("fe_kind", prefType.isNotif() ? "notif" : "pop");
        item.setParamsPreConfig(params);
    }

    public void checkForUpdateBubbles() {
        NetItem item = addNewItem(NetIntent.CHECKING_BUBBLE_UPDATES, false);
        ISFSObject params = new SFSObject();
        item.setParamsPreConfig(params);
    }

    /**
     * Sends the time of the last local feed-settings change, as read from the feed manager, in
     * lastChange.
     */
    public void checkFeedSettingsSynced() {
        NetItem item = addNewItem(NetIntent.CHECKING_FEED_SETTINGS_SYNCED, false);
        long lastChange = engine.feedManager.getLastFeedSettingsChange();
        ISFSObject params = new SFSObject();
        params.putLong("lastChange", lastChange);
        item.setParamsPreConfig(params);
    }

    /**
     * Clears the overlay and the pending link, and records Facebook as not linked with an empty
     * id.
     */
    public void onFacebookLoginCancelled(){
        engine.stopWaitingOverlay();
        facebookLinkPending = false;
        engine.connectionManager.setFacebookLinked(false, "");
    }

    /**
     * A dev purchase only adds an alert; the persist request is queued either way.
     */
    public void onVipPurchased(int months, int puid, int vuid, boolean isDevPurchase) {
        if(isDevPurchase){
            engine.alertManager.alert("Dev \"purchasing\" vip 1 month");
        }

        NetItem item = addNewItem(NetIntent.PERSISTING_VIP_PURCHASE, false);
        ISFSObject params = new SFSObject();
        params.putInt("months",months);
        params.putInt("puid",puid);
        params.putInt("vuid",vuid);
        item.setParamsPreConfig(params);
    }

    /**
     * Maps the colour target to a short type code; any target not listed sends an empty type. A
     * null colour goes as an empty clr. For the charm FX target the focus user charm's id is
     * added, so a focus charm must be set.
     */
    public void setUserColor(Color sampleColor, AssetProviderBase.ColorTarget colorTarget) {
        SmartLog.log("Netmanager setUserColor (sampleColor==null)" + (sampleColor == null));
        NetItem netItem = addNewItem(NetIntent.UPDATING_USER_COLOR, false);
        String type = "";
        if(colorTarget == AssetProviderBase.ColorTarget.VIP_CHAT){
            type = "chat";
        }
        else if(colorTarget == AssetProviderBase.ColorTarget.VIP_USERNAME){
            type = "un";
        }
        else if(colorTarget == AssetProviderBase.ColorTarget.VIP_AURA){
            type = "aura";
        }
        else if(colorTarget == AssetProviderBase.ColorTarget.VIP_PM_BOX){
            type = "pmBox";
        }
        else if(colorTarget == AssetProviderBase.ColorTarget.VIP_USERNAME_PROFILE){
            type = "unProfile";
        }
        else if(colorTarget == AssetProviderBase.ColorTarget.VIP_BOARD_POST_BOX){
            type = "boardPostBox";
        }
        else if(colorTarget == AssetProviderBase.ColorTarget.CHARM_FX_COLOR){
            type = "fxColor";
        }

        ISFSObject params = new SFSObject();
        params.putUtfString("type",type);
        params.putUtfString("target",colorTarget.name());
        if(sampleColor == null) {
            params.putUtfString("clr","");
        }
        else{
            params.putUtfString("clr", sampleColor.toString());
        }
        if(colorTarget == AssetProviderBase.ColorTarget.CHARM_FX_COLOR){
            params.putInt("charmId",engine.storeManager.getFocusUserCharm().charm_id);
        }
        netItem.setParamsPreConfig(params);
    }

    public void getPurchasables(String view) {
        SmartLog.log("NetManager getPurchasables view: " + view);
        NetItem item = addNewItem(NetIntent.GETTING_PURCHASABLES, false);
        ISFSObject params = new SFSObject();
        params.putUtfString("view", view);
        item.setParamsPreConfig(params);
    }

    public void getInternalPurchasables(String view) {
        SmartLog.log("NetManager getInternalPurchasables view: " + view);
        NetItem item = addNewItem(NetIntent.GETTING_INTERNAL_PURCHASABLES, false);
        ISFSObject params = new SFSObject();
        params.putUtfString("view", view);
        item.setParamsPreConfig(params);
    }

    /**
     * The charm id goes as extra_id only for the charm FX target when a focus charm is set.
     */
    public void getColorList(AssetProviderBase.ColorTarget target) {
        SmartLog.log("NetManager getColorList target: " + target.name());
        NetItem item = addNewItem(NetIntent.GETTING_COLOR_LIST, false);
        ISFSObject params = new SFSObject();
        params.putUtfString("target", target.name());
        if(target == AssetProviderBase.ColorTarget.CHARM_FX_COLOR && engine.storeManager.getFocusUserCharm() != null) {
            params.putInt("extra_id", engine.storeManager.getFocusUserCharm().charm_id);
        }
        item.setParamsPreConfig(params);
    }

    public void getVipBadgeList() {
        SmartLog.log("NetManager getVipBadgeList()");
        NetItem item = addNewItem(NetIntent.GETTING_VIP_BADGE_LIST, false);
        ISFSObject params = new SFSObject();
        item.setParamsPreConfig(params);
    }

    public void getVipProfileBorderList() {
        SmartLog.log("NetManager getVipProfileBorderList()");
        NetItem item = addNewItem(NetIntent.GETTING_VIP_PROF_BORDER_LIST, false);
        ISFSObject params = new SFSObject();
        item.setParamsPreConfig(params);
    }

    /**
     * Only official users with an id of 1 or more and no stored note for this product queue a
     * check, and it is queued as a blocking item.
     */
    public void checkSubscriptionGooglePlay(String productId, String devPay, String orderId, String purchaseToken) {
        if(engine.connectionManager.getUserType() == ConnectionManager.UserType.OFFICIAL){
            int userId = engine.connectionManager.getId();
            if(!engine.userPrefs.checkHasSubscriptionNote(productId, userId) && !(userId < 1)) {
                NetItem netItem = addNewBlockingItem(NetIntent.CHECKING_SUBSCRIPTION_STATUS, false);
                ISFSObject params = new SFSObject();
                params.putUtfString("market", "google_play");
                params.putUtfString("sku", productId);
                params.putUtfString("devPayload", devPay);
                params.putUtfString("orderId", orderId);
                params.putUtfString("token", purchaseToken);
                netItem.setParamsPreConfig(params);
            }
        }
    }

    /**
     * Logs the caller's stack before queuing; the params use the same keys as the subscription
     * check.
     */
    public void preConsumeGpProduct(String productId, String devPay, String orderId, String purchaseToken) {
        SmartLog.logMethod();
        SmartLog.logStackTrace("NetManager preConsumeGpProduct trace: ");
        NetItem item = addNewItem(NetIntent.PRECONSUMING_PRODUCT, false);
        ISFSObject params = new SFSObject();
        params.putUtfString("market", "google_play");
        params.putUtfString("sku", productId);
        params.putUtfString("devPayload", devPay);
        params.putUtfString("orderId", orderId);
        params.putUtfString("token", purchaseToken);
        item.setParamsPreConfig(params);
    }


    public void registerVipGiftIntent(UserCG targetUser, String giftMess) {
            NetItem item = addNewItem(NetIntent.REGISTERRING_VIP_GIFT_INTENT, false);
            ISFSObject params = new SFSObject();
            params.putInt("uid_targ",targetUser.id);
            params.putUtfString("gif_mes",giftMess);
            item.setParamsPreConfig(params);

    }

    public void hideOwnTile(WallThread thread){
        if(thread.getCreator() != engine.initializer.getSelf()){
            engine.alertManager.alert("error, selected tile isn't yours");
        }
        NetItem item = addNewItem(NetIntent.HIDING_CONTENT, false);
        ISFSObject params = new SFSObject();
        params.putInt("wid",thread.getWall().getId());
        params.putInt("tid",thread.getId());
        item.setParamsPreConfig(params);
    }
    public void hideOwnPost(WallPost post){
        if(post.getCreator() != engine.initializer.getSelf()){
            engine.alertManager.alert("error, selected post isn't yours");
        }
        NetItem item = addNewItem(NetIntent.HIDING_CONTENT, false);
        ISFSObject params = new SFSObject();
        params.putInt("wid",post.getThread().getWall().getId());
        params.putInt("tid",post.getThread().getId());
        params.putInt("pid",post.getId());
        item.setParamsPreConfig(params);
    }
    public void hideOwnResponse(WallResponse response){
        if(response.getCreator() != engine.initializer.getSelf()){
            engine.alertManager.alert("error, selected response isn't yours");
        }
        NetItem item = addNewItem(NetIntent.HIDING_CONTENT, false);
        ISFSObject params = new SFSObject();
        params.putInt("wid",response.getThread().getWall().getId());
        params.putInt("tid",response.getThread().getId());
        params.putInt("pid",response.getPost().getId());
        params.putInt("rid",response.getId());
        item.setParamsPreConfig(params);
    }

    public void getUserModInfo(UserCG focusMuteUser) {
        if(focusMuteUser == null){
            engine.alertManager.alert("error, no user selected");
        }
        else {
            NetItem item = addNewItem(NetIntent.GETTING_USER_MOD_INFO, false);
            ISFSObject params = new SFSObject();
            params.putInt("mod_user_id", focusMuteUser.id);
            item.setParamsPreConfig(params);
        }
    }

    /**
     * The user is marked muted locally once the request is queued; unmuteUser sends mute_hours 0,
     * unmute true and the initializer's moderator reason, and clears the flag.
     */
    public void modMuteUser(UserCG focusMuteUser, int muteHours, String muteMessage) {
        if(focusMuteUser == null){
            engine.alertManager.alert("error, no user selected");
        }
        else {
            NetItem item = addNewItem(NetIntent.MUTE_USER_MOD, false);
            ISFSObject params = new SFSObject();
            params.putInt("user_id_mute", focusMuteUser.id);
            params.putInt("mute_hours", muteHours);
            params.putUtfString("mod_comment", muteMessage);
            params.putBool("unmute", false);
            item.setParamsPreConfig(params);

            focusMuteUser.setGlobalMuted(true);
        }
    }

    public void unmuteUser(UserCG focusMuteUser) {
        if(focusMuteUser == null){
            engine.alertManager.alert("error, no user selected");
        }
        else {
            NetItem item = addNewItem(NetIntent.MUTE_USER_MOD, false);
            ISFSObject params = new SFSObject();
            params.putInt("user_id_mute", focusMuteUser.id);
            params.putInt("mute_hours", 0);
            params.putUtfString("mod_comment", engine.initializer.getModReason());
            params.putBool("unmute", true);
            item.setParamsPreConfig(params);

            focusMuteUser.setGlobalMuted(false);
        }
    }

    public void getUserModerationActions(int startingOrderId) {
        NetItem item = addNewItem(NetIntent.GETTING_USER_MOD_ACTIONS, false);
        ISFSObject params = new SFSObject();
        params.putInt("page_start", startingOrderId);
        item.setParamsPreConfig(params);
    }


    public void getBoardModerationActions(int startingOrderId) {
        NetItem item = addNewItem(NetIntent.GETTING_BOARD_MOD_ACTIONS, false);
        ISFSObject params = new SFSObject();
        params.putInt("page_start", startingOrderId);
        item.setParamsPreConfig(params);
    }

    public void modSuspendUpload(UserCG focusMuteUser, boolean suspend, String muteMessage) {
        if(focusMuteUser == null){
            engine.alertManager.alert("error, no user selected");
        }
        else {
            NetItem item = addNewItem(NetIntent.SUSPENDING_UPLOAD_USER_MOD, false);
            ISFSObject params = new SFSObject();
            params.putInt("user_id_suspend", focusMuteUser.id);
            params.putUtfString("mod_comment", muteMessage);
            params.putBool("suspend", suspend);
            item.setParamsPreConfig(params);
        }
    }

    public void modRemoveBio(UserCG focusMuteUser, String modComment) {
        if(focusMuteUser == null){
            engine.alertManager.alert("error, no user selected");
        }
        else {
            NetItem item = addNewItem(NetIntent.REMOVING_PROFILE_BIO_USER_MOD, false);
            ISFSObject params = new SFSObject();
            params.putInt("user_id_remove", focusMuteUser.id);
            params.putUtfString("mod_comment", modComment);
            item.setParamsPreConfig(params);
        }
    }

    public void modRemoveAvatarPic(UserCG focusMuteUser, String modComment) {
        if(focusMuteUser == null){
            engine.alertManager.alert("error, no user selected");
        }
        else {
            NetItem item = addNewItem(NetIntent.REMOVING_AVATAR_PIC_USER_MOD, false);
            ISFSObject params = new SFSObject();
            params.putInt("user_id_remove", focusMuteUser.id);
            params.putUtfString("mod_comment", modComment);
            item.setParamsPreConfig(params);
        }
    }

    public void modRemoveProfileBgPic(UserCG focusMuteUser, String modComment) {
        if(focusMuteUser == null){
            engine.alertManager.alert("error, no user selected");
        }
        else {
            NetItem item = addNewItem(NetIntent.REMOVING_PROFILE_BG_PIC_USER_MOD, false);
            ISFSObject params = new SFSObject();
            params.putInt("user_id_remove", focusMuteUser.id);
            params.putUtfString("mod_comment", modComment);
            item.setParamsPreConfig(params);
        }
    }
    /**
     * Thread-level hide: pid and rid are -1. modHidePost fills pid and leaves rid -1;
     * modHideResponse fills both. modUnhideContent calls these with hide and hide_pic both false.
     */
    public void modHideThread(WallThread thread, String modComment, boolean hideOnlyPic,boolean hide){

        SmartLog.logMethod();
        NetItem item = addNewItem(NetIntent.HIDING_CONTENT_MOD, false);
        ISFSObject params = new SFSObject();
        params.putInt("wid",thread.getWall().getId());
        params.putInt("tid",thread.getId());
        params.putInt("pid",-1);
        params.putInt("rid",-1);
        params.putUtfString("mod_comment",modComment);
        params.putBool("hide_pic", hideOnlyPic);
        params.putBool("hide",hide);
        item.setParamsPreConfig(params);

    }

    public void modHidePost(WallPost post, String modComment, boolean hideOnlyPic,boolean hide){
        SmartLog.logMethod();
        NetItem item = addNewItem(NetIntent.HIDING_CONTENT_MOD, false);
        ISFSObject params = new SFSObject();
        params.putInt("wid",post.getThread().getWall().getId());
        params.putInt("tid",post.getThread().getId());
        params.putInt("pid",post.getId());
        params.putInt("rid",-1);
        params.putUtfString("mod_comment",modComment);
        params.putBool("hide_pic", hideOnlyPic);
        params.putBool("hide",hide);
        item.setParamsPreConfig(params);
    }

    public void modHideResponse(WallResponse response, String modComment, boolean hideOnlyPic,boolean hide){

        SmartLog.logMethod();
        NetItem item = addNewItem(NetIntent.HIDING_CONTENT_MOD, false);
        ISFSObject params = new SFSObject();
        params.putInt("wid",response.getThread().getWall().getId());
        params.putInt("tid",response.getThread().getId());
        params.putInt("pid",response.getPost().getId());
        params.putInt("rid",response.getId());
        params.putUtfString("mod_comment",modComment);
        params.putBool("hide_pic", hideOnlyPic);
        params.putBool("hide",hide);
        item.setParamsPreConfig(params);


    }

    /**
     * Same id layout as the moderator hide requests, with -1 for the levels below the given
     * content.
     */
    public void getBoardModInfo(WallThread relevantThread) {
        NetItem item = addNewItem(NetIntent.GETTING_BOARD_MOD_INFO, false);
        ISFSObject params = new SFSObject();
        params.putInt("wid",relevantThread.getWall().getId());
        params.putInt("tid",relevantThread.getId());
        params.putInt("pid",-1);
        params.putInt("rid",-1);
        item.setParamsPreConfig(params);
    }

    public void getBoardModInfo(WallPost relevantPost) {
        NetItem item = addNewItem(NetIntent.GETTING_BOARD_MOD_INFO, false);
        ISFSObject params = new SFSObject();
        params.putInt("wid",relevantPost.getThread().getWall().getId());
        params.putInt("tid",relevantPost.getThread().getId());
        params.putInt("pid",relevantPost.getId());
        params.putInt("rid",-1);
        item.setParamsPreConfig(params);
    }

    public void getBoardModInfo(WallResponse relevantResponse) {
        NetItem item = addNewItem(NetIntent.GETTING_BOARD_MOD_INFO, false);
        ISFSObject params = new SFSObject();
        params.putInt("wid",relevantResponse.getPost().getThread().getWall().getId());
        params.putInt("tid",relevantResponse.getPost().getThread().getId());
        params.putInt("pid",relevantResponse.getPost().getId());
        params.putInt("rid",relevantResponse.getId());
        item.setParamsPreConfig(params);
    }

    /**
     * Stores the content that modUnhideContent later acts on.
     */
    public void setPendingWallContent(Object pendingContent) {
        pendingWallContent = pendingContent;
    }

    Object pendingWallContent;

    /**
     * Chooses the unhide request by the runtime type of the stored content; null or any other type
     * does nothing.
     */
    public void modUnhideContent() {
        SmartLog.logMethod();
        if(pendingWallContent instanceof WallThread){
            modHideThread((WallThread)pendingWallContent,engine.initializer.getModReason(), false, false);
        }
        else if(pendingWallContent instanceof  WallPost){
            modHidePost((WallPost)pendingWallContent, engine.initializer.getModReason(), false, false);
        }
        else if(pendingWallContent instanceof WallResponse){
            modHideResponse((WallResponse)pendingWallContent, engine.initializer.getModReason(), false, false);
        }
    }

    /**
     * Applies the aura to the own avatar right away, without waiting for the server, then tells
     * the game the avatar changed.
     */
    public void setUserAuraType(int auraType) {

        NetItem item = addNewItem(NetIntent.SETTING_AURA_TYPE, false);
        ISFSObject params = new SFSObject();
        params.putInt("auraTyp",auraType);
        item.setParamsPreConfig(params);

        engine.initializer.getSelf().avatar.getAvatarImage().setAuraHasBeenSetByUser(false);
        engine.initializer.getSelf().avatar.getAvatarImage().initAuraSprites(auraType);
        engine.initializer.getSelf().setAuraType(auraType);

        engine.game.onAvatarUpdated(engine.initializer.getSelf());
    }


    /**
     * If reading the group id throws, the request goes out with the group name only.
     */
    public void getRoomGroupInfo(RoomGroupCG roomGroupCG) {

        NetItem item = addNewItem(NetIntent.GETTING_ROOM_GROUP_INFO, false);
        ISFSObject params = new SFSObject();
        params.putUtfString("groupName", roomGroupCG.getName());
        try{
            params.putInt("groupId", roomGroupCG.getId());
        }
        catch(Exception e)
        {

        }
        item.setParamsPreConfig(params);
    }

    public void setVipBadge(VipBadgeImage target) {
        NetItem item = addNewItem(NetIntent.SETTING_VIP_BADGE, false);
        ISFSObject params = new SFSObject();
        params.putInt("bid",target.getId());
        item.setParamsPreConfig(params);
    }

    /**
     * The counter rises before the test, so calls one to five queue a request and the sixth and
     * later only alert; only init() resets it. If a put in one try block throws, the rest of that
     * block's fields are skipped and the request still goes out.
     */
    public void requestPwResetToken(String un) {
        pwResetSessionCount++;

        if(pwResetSessionCount > 5){
            engine.alertManager.alertTop(engine.languageManager.getLang("ALERT_PW_TOO_MANY_REQUESTS"));
        }
        else {

            NetItem item = addNewItem(NetIntent.REQUESTING_PW_RESET_TOKEN, false);
            ISFSObject params = new SFSObject();
            params.putUtfString("un", un);
            try{
                params.putUtfString("uuid",engine.uuid);
                params.putUtfString("fPrint",engine.fingerprint);
            }
            catch(Exception e)
            {
                SmartLog.logError(e);
            }
            try{
                params.putUtfString("imei",engine.imei);
                params.putUtfString("email",engine.connectionManager.getDeviceEmail());
            }
            catch(Exception e)
            {
                SmartLog.logError(e);
            }
            item.setParamsPreConfig(params);

            engine.connectionManager.setLastRequestedPasswordUsername(un);
        }
    }

    public void checkPwTokenMatches(String token, String un) {

        NetItem item = addNewItem(NetIntent.CHECKING_PW_TOKEN_MATCHES, false);
        ISFSObject params = new SFSObject();
        params.putUtfString("un", un);
        params.putUtfString("token", token);
        item.setParamsPreConfig(params);

        engine.connectionManager.setLastRequestedPasswordToken(token);
    }

    /**
     * Stores the new credentials before the server answers and marks the item lifecycle-related,
     * so a stalled reset is cloned on every stall. fPrint is sent empty here, unlike in
     * requestPwResetToken.
     */
    public void resetPassword(String un, String token, String newPw) {

        NetItem item = addNewItem(NetIntent.RESETTING_PASSWORD, false);
        ISFSObject params = new SFSObject();
        params.putUtfString("un", un);
        params.putUtfString("token", token);
        params.putUtfString("newPw", newPw);
        try{
                params.putUtfString("uuid",engine.uuid);
                params.putUtfString("fPrint","");
            }
            catch(Exception e)
            {
                SmartLog.logError(e);
            }
            try{
                params.putUtfString("imei",engine.imei);
                params.putUtfString("email",engine.connectionManager.getDeviceEmail());
            }
            catch(Exception e)
            {
                SmartLog.logError(e);
            }

        engine.connectionManager.un = un;
        engine.connectionManager.setPassword(newPw);
        item.pendingUserType = ConnectionManager.UserType.OFFICIAL;
        item.pendingAuthType = ConnectionManager.AuthType.EMAIL;
        item.setLifecycleRelated(true);
        item.setParamsPreConfig(params);

        engine.connectionManager.setLastRequestedPasswordForReset(newPw);
    }

    public void updateAccountEmail(String em) {

        NetItem item = addNewItem(NetIntent.UPDATING_ACCOUNT_EMAIL, false);
        ISFSObject params = new SFSObject();
        params.putUtfString("email", em);
        item.setParamsPreConfig(params);
    }

    public void getAccountEmail() {

        NetItem item = addNewItem(NetIntent.GETTING_ACCOUNT_EMAIL, false);
        ISFSObject params = new SFSObject();
        item.setParamsPreConfig(params);
    }

    /**
     * initialGrab goes only with the first call per NetManager, since init() does not clear the
     * flag.
     */
    public void getShopOverviewInfo() {
        NetItem item = addNewItem(NetIntent.GETTING_SHOP_OVERVIEW_INFO, false);
        ISFSObject params = new SFSObject();

        if(!shopOverviewInitialGotten) {
             shopOverviewInitialGotten = true;
             params.putBool("initialGrab", true);
        }
        item.setParamsPreConfig(params);
    }

    public void getShopCapsulePreview() {
        NetItem item = addNewItem(NetIntent.GETTING_SHOP_CAPSULE_PREVIEW, false);
        ISFSObject params = new SFSObject();
        item.setParamsPreConfig(params);
    }

    public void setVipBorder(int borderId) {
        NetItem item = addNewItem(NetIntent.SETTING_VIP_PROFILE_BORDER_TYPE, false);
        ISFSObject params = new SFSObject();
        params.putInt("borderId",borderId);
        item.setParamsPreConfig(params);
        engine.alertManager.alert(engine.languageManager.getLang("ALERT_VIP_PROFILE_BORDER_SET"));
    }

    /**
     * Checks the soft-currency balance locally; when short of the machine's cost it alerts and
     * closes the waiting overlay without queuing anything.
     */
    public void playMachine(ShopMachine focusShopMachine) {
        if(engine.storeManager.getUserSoftCurrencyCount() < focusShopMachine.getSoftCurrencyCost()){
            engine.alertManager.alert("Not enough gum");
            engine.stopWaitingOverlay();
        }
        else {
            NetItem item = addNewItem(NetIntent.PLAYING_CAPSULE_MACHINE, false);
            ISFSObject params = new SFSObject();
            params.putInt("machineId", focusShopMachine.id);
            item.setParamsPreConfig(params);
        }
    }

    /**
     * Looks up the capsule's machine and makes it the store's focus before queuing; the capsule id
     * must be known to the store manager.
     */
    public void openCapsule(long id, int pos, int hardCur) {
        SmartLog.log("NetManager openCapsule capId/slotPos/hardCur: " + id + "/" +  pos + "/" + hardCur);
        StoreManager.UserCapsule capsule = engine.storeManager.getUserCapsule(id);
        ShopMachine machine = engine.storeManager.getShopMachine(capsule.machineId);
        engine.storeManager.setFocusShopMachine(machine);
        NetItem item = addNewItem(NetIntent.OPENING_SHOP_CAPSULE, false);
        ISFSObject params = new SFSObject();
        params.putLong("capsuleId",id);
        params.putInt("slotPos", pos);
        params.putInt("hardCur", hardCur);
        item.setParamsPreConfig(params);
    }

    public void getShopDailyRewardsStatus() {
        NetItem item = addNewItem(NetIntent.GETTING_SHOP_DAILY_REWARDS, false);
        ISFSObject params = new SFSObject();
        item.setParamsPreConfig(params);

        // Tells the store manager a daily-rewards check is in flight.
        engine.storeManager.dailyRewardsBeingCheckedFor = true;
    }

    public void getUserFocusCharmInfo(UserCharm focusUserCharm) {
        SmartLog.log("NetManager getUserFocusCharmInfo userCharm: " + focusUserCharm.charm_id);

        NetItem item = addNewItem(NetIntent.GETTING_USER_FOCUS_CHARM_INFO, false);
        ISFSObject params = new SFSObject();
        params.putInt("charmId",focusUserCharm.charm_id);
        params.putInt("ch_uid", focusUserCharm.user_id);
        item.setParamsPreConfig(params);
    }

    /**
     * Shares its intent with getUserFocusCharmInfo but sends only the base charm id, without
     * ch_uid; getItemInfo pairs with getUserFocusItemInfo the same way.
     */
    public void getCharmInfo(StoreManager.CharmBase focusCharmBase) {
        NetItem item = addNewItem(NetIntent.GETTING_USER_FOCUS_CHARM_INFO, false);
        ISFSObject params = new SFSObject();
        params.putInt("charmId",focusCharmBase.id);
        item.setParamsPreConfig(params);
    }

    public void getUserFocusItemInfo(UserItem userItem) {
        SmartLog.log("NetManager getUserFocusItemInfo userItem: " + userItem.id);

        NetItem item = addNewItem(NetIntent.GETTING_USER_FOCUS_ITEM_INFO, false);
        ISFSObject params = new SFSObject();
        params.putInt("itemId",userItem.id);
        params.putInt("itm_uid", userItem.user_id);
        item.setParamsPreConfig(params);
    }

    public void getCharmItemInfo(CharmItem charmItem) {
        SmartLog.log("getCharmItemInfo******************* ");
        SmartLog.log("charmId: " + charmItem.charm_id);
        SmartLog.log("unique_id: " + charmItem.unique_id);
        SmartLog.log("item_id: " + charmItem.item_id);
        SmartLog.log("user_id: " + charmItem.user_id);
        try {

            NetItem item = addNewItem(NetIntent.GETTING_CHARM_ITEM_INFO, false);
            ISFSObject params = new SFSObject();
            params.putInt("chrmId", charmItem.charm_id);
            params.putInt("unqId", charmItem.unique_id);
            params.putInt("itmId", charmItem.item_id);
            params.putInt("itm_uid", charmItem.user_id);
            item.setParamsPreConfig(params);
        }
        catch(Exception e)
        {
            SmartLog.logError(e);
        }
    }

    public void getItemInfo(StoreManager.ItemBase focusItemBase) {
        NetItem item = addNewItem(NetIntent.GETTING_USER_FOCUS_ITEM_INFO, false);
        ISFSObject params = new SFSObject();
        params.putInt("itemId",focusItemBase.id);
        item.setParamsPreConfig(params);
    }

    public void updateCharmInfo(StoreManager.CharmBase focusCharmBase, long focusFxSeed, Color sampleColor) {

        NetItem item = addNewItem(NetIntent.UPDATING_CHARM_INFO, false);
        ISFSObject params = new SFSObject();
        params.putInt("charmId", focusCharmBase.id);
        params.putLong("fxSeed", focusFxSeed);
        params.putUtfString("fxColor", sampleColor.toString());
        item.setParamsPreConfig(params);

        engine.alertManager.alert("saving new swirly effects for charm base");
    }

    public void giftUserCapsule(UserCG focusGiftCapsuleUser, ShopMachine focusShopMachine, int gumCost, String giftMessage) {
        try {
            SmartLog.log("NetManager giftUserCapsule focusGiftCapsuleUser==null " + (focusGiftCapsuleUser == null));
            NetItem item = addNewItem(NetIntent.GIFTING_USER_SHOP_CAPSULE, false);
            ISFSObject params = new SFSObject();
            params.putInt("machId", focusShopMachine.id);
            params.putInt("targUid", focusGiftCapsuleUser.id);
            params.putUtfString("giftMessage", giftMessage);
            params.putInt("hardCurCost", gumCost);
            item.setParamsPreConfig(params);
        }
        catch(Exception e)
        {
            SmartLog.logError(e);
        }
    }

    /**
     * The second log line reads wheel.name, so a null wheel throws there and is logged before any
     * item is queued.
     */
    public void rewardSpinStarted(ShopRewardWheel wheel) {
        try {
            SmartLog.log("NetManager rewardSpinStarted rewardWheel==null " + (wheel == null));
            SmartLog.log("NetManager rewardSpinStarted rewardWheel: " + wheel.name);
            NetItem item = addNewItem(NetIntent.SPINNING_REWARD_WHEEL, false);
            ISFSObject params = new SFSObject();
            params.putInt("wheelId", wheel.id);
            item.setParamsPreConfig(params);
        }
        catch(Exception e)
        {
            SmartLog.logError(e);
        }
    }

    public void getRoomGroupName(int targetRoomGroupId) {
        try {
            SmartLog.log("NetManager rewardSpinStarted getRoomGroupName: " + targetRoomGroupId);
            NetItem item = addNewItem(NetIntent.GETTING_ROOM_GROUP_NAME, false);
            ISFSObject params = new SFSObject();
            params.putInt("rgId", targetRoomGroupId);
            item.setParamsPreConfig(params);
        }
        catch(Exception e)
        {
            SmartLog.logError(e);
        }
    }

    public void getCapsuleTimedOpenCost(StoreManager.UserCapsule focusCapsule) {
        try {
            SmartLog.log("NetManager getCapsuleTimedOpenCost focusCapsule==null " + (focusCapsule == null));
            NetItem item = addNewItem(NetIntent.GETTING_CAPSULE_TIMED_OPEN_COST, false);
            ISFSObject params = new SFSObject();
            params.putLong("capId", focusCapsule.capsuleId);
            item.setParamsPreConfig(params);
        }
        catch(Exception e)
        {
            SmartLog.logError(e);
        }
    }

    public void getShopMachineGiftAndAssetInfo(ShopMachine focusShopMachine) {
        try {
            SmartLog.log("NetManager getShopMachineGiftAndAssetInfo focusShopMachine==null " + (focusShopMachine == null));
            NetItem item = addNewItem(NetIntent.GETTING_CAPSULE_GIFT_COST_AND_ASSET, false);
            ISFSObject params = new SFSObject();
            params.putInt("machId", focusShopMachine.id);
            item.setParamsPreConfig(params);
        }
        catch(Exception e)
        {
            SmartLog.logError(e);
        }
    }

    public void levelUpCharm(UserCharm focusUserCharm) {

        try {
            SmartLog.log("NetManager levelUpCharm focusUserCharm==null " + (focusUserCharm == null));
            NetItem item = addNewItem(NetIntent.LEVELLING_UP_USER_CHARM, false);
            ISFSObject params = new SFSObject();
            params.putInt("chrmId", focusUserCharm.charm_id);
            params.putInt("cst", focusUserCharm.upgradeSoftCurCost);
            item.setParamsPreConfig(params);
        }
        catch(Exception e)
        {
            SmartLog.logError(e);
        }
    }

    public void getRarityIconPaths() {
        try {
            SmartLog.log("NetManager getRarityIconPaths ");
            NetItem item = addNewItem(NetIntent.GETTING_RARITY_ICON_PATHS, false);
            ISFSObject params = new SFSObject();
            item.setParamsPreConfig(params);
        }
        catch(Exception e)
        {
            SmartLog.logError(e);
        }

    }

    public void getShopCardPaths() {
        try {
            SmartLog.log("NetManager getShopCardPaths ");
            NetItem item = addNewItem(NetIntent.GETTING_SHOP_CARD_PATHS, false);
            ISFSObject params = new SFSObject();
            item.setParamsPreConfig(params);
        }
        catch(Exception e)
        {
            SmartLog.logError(e);
        }
    }

    public void internalCurrencyPurchase(StoreManager.InternalCurrencyPurchasableWrapper focusWrapper) {
        try {
            SmartLog.log("NetManager internalCurrencyPurchase ");
            NetItem item = addNewItem(NetIntent.INTERNAL_PURCHASE, false);
            ISFSObject params = new SFSObject();
            params.putInt("pchsId", focusWrapper.id);
            params.putInt("hcCost", focusWrapper.hard_cur_cost);
            item.setParamsPreConfig(params);
        }
        catch(Exception e)
        {
            SmartLog.logError(e);
        }

    }

    /**
     * Exactly one of bg or pf is sent, as true, depending on the bg argument.
     */
    public void setShopCustomizableAsset(int assetId, boolean bg, int charmBaseId) {
        try {
            SmartLog.log("NetManager setShopBgAssetPath asset_id/isBg/charm_id: " + assetId + "/" + bg + "/" + charmBaseId);
            NetItem item = addNewItem(NetIntent.SETTING_SHOP_CUSTOMIZABLE_ASSET, false);
            ISFSObject params = new SFSObject();
            params.putInt("asset_id", assetId);
            params.putInt("charmId",charmBaseId);
            if(bg){
                params.putBool("bg",true);
            }
            else{
                params.putBool("pf", true);
            }
            item.setParamsPreConfig(params);
        }
        catch(Exception e)
        {
            SmartLog.logError(e);
        }

    }

    public void getDefaultCharmItemBgPlatformPath() {
        try {
            SmartLog.log("NetManager getDefaultCharmItemBgPlatformPath ");
            NetItem item = addNewItem(NetIntent.GETTING_DEFAULT_CHARM_ITEM_BG, false);
            ISFSObject params = new SFSObject();
            item.setParamsPreConfig(params);
        }
        catch(Exception e)
        {
            SmartLog.logError(e);
        }
    }

    public void getAssetRegistryForView(String view) {
        try {
            SmartLog.log("NetManager getAssetRegistryForView ");
            NetItem item = addNewItem(NetIntent.GETTING_ASSETS_FOR_VIEW, false);
            ISFSObject params = new SFSObject();
            params.putUtfString("view", view);
            item.setParamsPreConfig(params);
        }
        catch(Exception e)
        {
            SmartLog.logError(e);
        }
    }

    /**
     * A null charm sends chrmId 0 together with the hide flag.
     */
    public void setMainCharm(UserCharm userCharm, boolean hide) {
        try {
            SmartLog.log("NetManager setMainCharm ");
            NetItem item = addNewItem(NetIntent.SETTING_MAIN_CHARM, false);
            ISFSObject params = new SFSObject();
            if(userCharm != null) {
                params.putInt("chrmId", userCharm.charm_id);
            }
            else{
                params.putInt("chrmId", 0);
            }
            params.putBool("hide",hide);
            item.setParamsPreConfig(params);
        }
        catch(Exception e)
        {
            SmartLog.logError(e);
        }
    }

    /**
     * Acts only on charms owned by other users; the charm and its base become the store focus
     * first, and gestId is fixed at 1.
     */
    public void gestureCharmWave(UserCharm userCharm) {
        try {
            SmartLog.log("NetManager gestureCharmWave");
            if(userCharm.user_id != engine.initializer.getSelf().id) {
                engine.storeManager.setFocusCharmBase(userCharm.getCharmBase());
                engine.storeManager.setFocusUserCharm(userCharm);
                NetItem item = addNewItem(NetIntent.GESTURING_CHARM, false);
                ISFSObject params = new SFSObject();
                params.putInt("chrmId", userCharm.charm_id);
                params.putInt("uId", userCharm.user_id);
                params.putInt("gestId", 1);
                item.setParamsPreConfig(params);
            }
        }
        catch(Exception e)
        {
            SmartLog.logError(e);
        }
    }

    public void checkQuestAvailability() {
        try {
            SmartLog.log("NetManager checkQuestAvailability");
            NetItem item = addNewItem(NetIntent.CHECKING_QUEST_AVAILABILITY, false);
            ISFSObject params = new SFSObject();
            item.setParamsPreConfig(params);
        }
        catch(Exception e)
        {
            SmartLog.logError(e);
        }
    }

    public void reportVideoAdFinished(String rewardStr, int rewardAmount) {
        try {
            SmartLog.log("NetManager reportVideoAdFinished");
            NetItem item = addNewItem(NetIntent.REPORTING_VIDEO_AD_FINISHED, false);
            ISFSObject params = new SFSObject();
            params.putUtfString("rewardType", rewardStr);
            params.putInt("rewardAmount", rewardAmount);
            item.setParamsPreConfig(params);
        }
        catch(Exception e)
        {
            SmartLog.logError(e);
        }
    }

    public void setCharmAuraType(UserCharm userCharm, long seed) {

        try {
            SmartLog.log("NetManager setCharmAuraType");
            NetItem item = addNewItem(NetIntent.SETTING_CHARM_AURA_TYPE, false);
            ISFSObject params = new SFSObject();
            params.putInt("charmId", userCharm.charm_id);
            params.putLong("fxSeed", seed);
            item.setParamsPreConfig(params);
        }
        catch(Exception e)
        {
            SmartLog.logError(e);
        }
    }

    public void setCharmAuraColor(UserCharm userCharmFocus, Color sampleColor) {

        try {
            SmartLog.log("NetManager setCharmAuraColor color: " + sampleColor.toString());
            NetItem item = addNewItem(NetIntent.SETTING_CHARM_AURA_COLOR, false);
            ISFSObject params = new SFSObject();
            params.putInt("charmId", userCharmFocus.charm_id);
            params.putUtfString("color", sampleColor.toString());
            item.setParamsPreConfig(params);
        }
        catch(Exception e)
        {
            SmartLog.logError(e);
        }
    }

    /**
     * Shows a waiting overlay before queuing; itmId is the item base's id, not the user item's own
     * id.
     */
    public void useItemOnCharm(UserItem userItem, UserCharm userCharm) {

        try {
            engine.startWaitingOverlay("using item...");
            SmartLog.log("NetManager useItemOnCharm item: " + userItem.getItemBase().name);
            NetItem item = addNewItem(NetIntent.USING_ITEM_ON_OWN_CHARM, false);
            ISFSObject params = new SFSObject();
            params.putInt("chrmId", userCharm.charm_id);
            params.putInt("itmId", userItem.getItemBase().id);
            item.setParamsPreConfig(params);
        }
        catch(Exception e)
        {
            SmartLog.logError(e);
        }
    }

    public void highlightCharmItem(CharmItem charmItem, UserCharm userCharm) {

        try {
            engine.startWaitingOverlay("hilighting item...");
            SmartLog.log("NetManager highlightCharmItem item: " + charmItem.getItemBase().name);
            NetItem item = addNewItem(NetIntent.HIGHLIGHTING_CHARM_ITEM, false);
            ISFSObject params = new SFSObject();
            params.putInt("chrmId", userCharm.charm_id);
            params.putInt("itmId", charmItem.getItemBase().id);
            params.putInt("unqId", charmItem.unique_id);
            item.setParamsPreConfig(params);
        }
        catch(Exception e)
        {
            SmartLog.logError(e);
        }
    }

    /**
     * Same request as the other overload, built from raw ids.
     */
    public void highlightCharmItem(int charmId, int itemId, int uniqueId) {

        try {
            engine.startWaitingOverlay("hilighting item...");
            NetItem netItem = addNewItem(NetIntent.HIGHLIGHTING_CHARM_ITEM, false);
            ISFSObject params = new SFSObject();
            params.putInt("chrmId", charmId);
            params.putInt("itmId", itemId);
            params.putInt("unqId", uniqueId);
            netItem.setParamsPreConfig(params);
        }
        catch(Exception e)
        {
            SmartLog.logError(e);
        }
    }

    /**
     * Without a target charm, chrmId is sent as 0.
     */
    public void giftItem(UserCG targetUser, UserItem userItem, UserCharm targetCharm, String giftMessage) {
        try {
            SmartLog.log("NetManager giftItem item: " + userItem.getItemBase().name);
            NetItem item = addNewItem(NetIntent.GIFTING_USER_ITEM, false);
            ISFSObject params = new SFSObject();
            params.putInt("rcptUsrId", targetUser.id);
            if(targetCharm != null) {
                params.putInt("chrmId", targetCharm.charm_id);
            }
            else{
                params.putInt("chrmId", 0);
            }
            params.putInt("itmId", userItem.getItemBase().id);
            params.putUtfString("gftMsg",giftMessage);
            item.setParamsPreConfig(params);
        }
        catch(Exception e)
        {
            SmartLog.logError(e);
        }
    }

    /**
     * initialGrab is sent only when asked for, and then always as true.
     */
    public void getAchievementsOverviewInfo(UserCG relevantUser, boolean gimmeMeta) {
        try {
            NetItem item = addNewItem(NetIntent.GETTING_ACHIEVEMENTS_OVERVIEW, false);
            ISFSObject params = new SFSObject();
            params.putInt("uid_ach", relevantUser.id);
            if(gimmeMeta) {
                params.putBool("initialGrab", gimmeMeta);
            }
            item.setParamsPreConfig(params);
        }
        catch(Exception e)
        {
            SmartLog.logError(e);
        }
    }

    /**
     * Asks for at most 12 results through maxRtrn; isChrm carries the searchCharms flag.
     */
    public void searchCollection(boolean searchCharms,String searchString) {
        try {
            NetItem item = addNewItem(NetIntent.SEARCHING_COLLECTION, false);
            ISFSObject params = new SFSObject();
            params.putUtfString("srchCntnt", searchString);
            params.putInt("maxRtrn", 12);
            params.putBool("isChrm",searchCharms);
            item.setParamsPreConfig(params);
        }
        catch(Exception e)
        {
            SmartLog.logError(e);
        }
    }
}
