/*
 * Routes SmartFoxServer client events into the engine's managers. dispatch() branches on the event
 * type string: it handles connection, login, room membership and chat events itself and passes
 * every "extensionResponse" to onExtensionResponse(). That method reads the response's params
 * object and works out which pending NetItem and NetIntent the response answers, by requestId
 * first and by cmd second. It then runs the matching branch of a large switch that updates
 * managers, alerts and fragments, and finally reports the item back to netManager. attemptIDSync()
 * keeps the connection manager's numeric id and the "uid" user variable on the SFS client in step;
 * it runs after login and after each room join.
 */
package com.briradex.engine.network;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.briradex.engine.BubbleGuide;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.StoreManager;
import com.briradex.engine.Utils;
import com.briradex.engine.interfacing.AssetProviderBase;
import com.briradex.engine.orm.RoomCG;
import com.briradex.engine.orm.UserCG;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.util.ArrayList;
import java.util.List;

import sfs2x.client.core.BaseEvent;
import sfs2x.client.entities.Room;
import sfs2x.client.entities.User;
import sfs2x.client.entities.variables.SFSUserVariable;

/**
 * Holds almost no state of its own. Every handler reaches the other subsystems (connection, rooms,
 * store, wall, alerts, UI) through the shared engine reference, so a handler's effects depend on
 * those managers already being built when events start arriving.
 */
public class DispatchHandler {

    /**
     * Shared engine reference, set once in the constructor and read by every handler to reach
     * managers such as connectionManager, netManager and roomManager.
     */
    EngineController engine;
    /**
     * Wall-clock time in milliseconds of the last successful wall post submission. It is written
     * only in the SUBMITTING_WALL_POST success branch and is 0 until then. Package-private access
     * lets other classes in this package read it.
     */
    long lastPostSubmit;


    /**
     * One-shot latch for the CHECKING_BUBBLE_UPDATES branch. Only the first bubble update passes
     * its params to storeManager.extractCurrencyCount; later updates skip that step. Nothing in
     * this class resets it, so it stays set for the lifetime of this handler.
     */
    private boolean currencyCountAlreadyExtractedFromBubbleUpdate;

    /**
     * Only stores the engine. The managers reached through it are read lazily at each event, so
     * they may be assigned on the engine after this handler is built.
     */
    public DispatchHandler(EngineController engine) {
        this.engine = engine;
    }


    public void init() {

    }

    /**
     * Entry point for every client event. The cmd lookup and the error code read happen for all
     * event types before any branching. The if/else chain compares getType() against the event
     * names in order, and the first match wins. Extension responses go to onExtensionResponse;
     * every other handled type acts directly on the connection manager, room manager or net
     * manager.
     */
    public void dispatch(BaseEvent event) {


        ConnectionManager connectionManager = engine.connectionManager;

        // A missing "cmd" argument makes toString() throw a NullPointerException, which is caught,
        // so cmd stays "" and the lookup below is skipped.
        String cmd = "";
        try {
            cmd = event.getArguments().get("cmd").toString();
        }
        catch(Exception e) {

        }
        if(cmd.length()>0) {
            SmartLog.log("dispatch item cmd: "+cmd);
            // The returned item is not used here; only a non-empty cmd triggers the lookup and the
            // log line.
            engine.netManager.getItem(cmd);
        }

        // May be null when the event carries no message. Only the roomJoinError branch reads it.
        String errorMessage = (String) event.getArguments().get("errorMessage");
        // Defaults to 1. Casting the Object argument to short only succeeds when it is a boxed
        // Short. An absent argument (NullPointerException) or another boxed type such as Integer
        // (ClassCastException) is caught, and the default is kept. So the loginError branch sees
        // 1, not 6, when no code arrives.
        short errorCode = 1;

        try {
            errorCode = (short) event.getArguments().get("errorCode");
        }
        catch (Exception e) {

        }

        // Any user variable change resyncs the whole current room rather than patching the single
        // user that changed.
        if(event.getType().equals("userVariablesUpdate")) {
            engine.roomManager.getCurrentRoom().syncFull();
        }

        else if (event.getType().equals("userEnterRoom")) {
            // Pattern shared by the enter, exit, count and public message branches. While the
            // engine is paused, the individual change is dropped and a full sync of the current
            // room is scheduled instead, so the missed deltas never need replaying. The null check
            // covers being paused outside any room.
            if(!engine.isPaused()) {
                Room room = (Room) event.getArguments().get("room");
                User user = (User) event.getArguments().get("user");
                engine.roomManager.userEnterRoom((String)room.getName(), user);
                // Runs after userEnterRoom so the room list's user count is refreshed from the
                // same Room object that carried the event.
                engine.roomManager.userCountChange(room);
            }
            else {
                if(engine.roomManager.getCurrentRoom()!=null) {
                    engine.roomManager.getCurrentRoom().scheduleSyncFull();
                }
            }

        } else if (event.getType().equals("userExitRoom")) {
            if(!engine.isPaused()) {
                Room room = (Room) event.getArguments().get("room");
                User user = (User) event.getArguments().get("user");
                engine.roomManager.userExitRoom((String) room.getName(), user);
                engine.roomManager.userCountChange(room);
            }
            else {
                if(engine.roomManager.getCurrentRoom()!=null) {
                    engine.roomManager.getCurrentRoom().scheduleSyncFull();
                }
            }

        } else if (event.getType().equals("userCountChange")) {
            if(!engine.isPaused()) {
                Room room = (Room) event.getArguments().get("room");
                // The "uCount" argument is cast straight to int, which unboxes an Integer. This
                // overload takes the explicit count instead of reading it from the room.
                int userCount = (int) event.getArguments().get("uCount");
                engine.roomManager.userCountChange(room, userCount);
            }
            else {
                if(engine.roomManager.getCurrentRoom()!=null) {
                    engine.roomManager.getCurrentRoom().scheduleSyncFull();
                }
            }

        } else if (event.getType().equals("publicMessage")) {
            if(!engine.isPaused()) {
            // The whole event is passed on, so the room manager reads the sender and message text
            // from the event's arguments itself.
            engine.roomManager.messageEvent(event);
            }
            else {
                if(engine.roomManager.getCurrentRoom()!=null) {
                    engine.roomManager.getCurrentRoom().scheduleSyncFull();
                }
            }

        } else if(event.getType().equals("extensionResponse")) {
            onExtensionResponse(event);
        }

        else if (event.getType().equals("connection")) {
            // equals(true) compares against the boxed Boolean.TRUE, so only a Boolean true value
            // counts as a successful connection; anything else takes the error path.
            if(event.getArguments().get("success").equals(true)) {
                connectionManager.setStatus(ConnectionManager.Status.CONNECTED);
                Gdx.app.log("GUM","dispatchHandler: CONNECTION, calling dispatch");
                // The status is set to CONNECTED before netManager is notified, so anything the
                // lifecycle step reads from the connection manager already shows the new state.
                engine.netManager.onLifecycleEvent();

            }
            else {
                // On failure the status becomes CONNECTION_ERROR before onConnectionProblem runs,
                // so the recovery logic there sees the error state.
                connectionManager.setStatus(ConnectionManager.Status.CONNECTION_ERROR);
                SmartLog.log("DispatchHandler sfs CONNECTION_ERROR");
                engine.connectionManager.onConnectionProblem();
            }
        }

        else if(event.getType().equals("connectionLost")) {
            // connectionLost, connectionRetry and socketError all go to the same
            // onConnectionProblem handler and do not change the stored status here.
            SmartLog.log("DispatchHandler sfs CONNECTION_LOST");
            engine.connectionManager.onConnectionProblem();
        }
        else if(event.getType().equals("connectionRetry")) {
            SmartLog.log("DispatchHandler sfs CONNECTION_RETRY");
            engine.connectionManager.onConnectionProblem();
        }
        else if(event.getType().equals("socketError")) {
            SmartLog.log("DispatchHandler sfs SOCKET_ERROR");
            engine.connectionManager.onConnectionProblem();
        }

        else if(event.getType().equals("login")) {
            // Order matters here. The status becomes LOGGED first, then attemptIDSync reconciles
            // the numeric user id with the server, and only then is netManager told of the
            // lifecycle change, so it runs with both the status and the id settled.
            connectionManager.setStatus(ConnectionManager.Status.LOGGED);
            attemptIDSync();
            engine.netManager.onLifecycleEvent();
        }

        else if(event.getType().equals("logout")) {
            // A logout keeps the socket open, so the status drops back to CONNECTED rather than
            // DISCONNECTED, and netManager is told so it can continue from a logged-out but
            // connected state.
            connectionManager.setStatus(ConnectionManager.Status.CONNECTED);
            engine.netManager.onLifecycleEvent();
        }

        else if(event.getType().equals("roomAdd")) {
            Gdx.app.log("GUM","DispatchHandler: ROOM_ADD");
            engine.netManager.onLifecycleEvent();
        }

        else if(event.getType().equals("roomCreationError")) {
            Gdx.app.log("GUM","DispatchHandler: ROOM_CREATION_ERROR");
            engine.netManager.onLifecycleEvent();
        }

        else if(event.getType().equals("roomJoinError")) {
            Gdx.app.log("GUM","DispatchHandler: ROOM_JOIN_ERROR");
            // Finishes the pending JOINING_ROOM request, if any, so that a refused join does not
            // leave it outstanding.
            NetItem item = engine.netManager.getItem(NetIntent.JOINING_ROOM.getCmd());
            if(item!=null) {
                item.finish();
            }
            // Takes the room name out of the server message by deleting the fixed prefix and
            // suffix. For example, "Room Lobby is full" becomes "Lobby". Only text that matches
            // these exact fragments is removed, so other message forms pass through mostly
            // unchanged before the room lookup.
            String s = errorMessage.replace("Room ", "");
            s = s.replace(" is full", "");
            RoomCG badJoinRoom = engine.roomManager.getRoom(s);
            // Code 20 goes to the room-full handler and code 22 to the room-missing handler. Any
            // other code, including the default 1, only finishes the pending join item above.
            if(errorCode==20) {
            engine.roomManager.onJoinDeniedRoomFull(badJoinRoom);
            }
            else if(errorCode==22) {
                engine.roomManager.onJoinDeniedRoomNoExist(badJoinRoom);
            }

        }

        else if(event.getType().equals("roomJoin")) {

            // The previous room's background is cleared before the new room is set up, so it does
            // not carry over while the new room's image is fetched.
            engine.roomManager.clearBackgroundImage();
            Gdx.app.log("GUM","DispatchHandler: ROOM_JOIN");
            connectionManager.setStatus(ConnectionManager.Status.IN_A_ROOM);
            // The name comes from the client's last joined room rather than from the event
            // arguments. The room named "CGEntry" is joined without the "joined room" alert.
            String name = connectionManager.getSfsClient().getLastJoinedRoom().getName();
            if(!name.equals("CGEntry")) {
            engine.alertManager.alert(engine.languageManager.getLang("ALERT_JOINED_ROOM")+" "+name);
            }
            // netManager hears about the join and the id is synced before roomJoined builds the
            // local room, so room setup runs with the pending join handled and the uid variable in
            // place.
            engine.netManager.onRoomJoinEvent();
            attemptIDSync();

            engine.roomManager.roomJoined(connectionManager.getSfsClient().getLastJoinedRoom());
        }

        else if(event.getType().equals("loginError")) {
            Gdx.app.log("GUM","dispatchHandler: LOGIN_ERROR");
            Gdx.app.log("GUM","extracted errorCode: "+errorCode);
            if(engine.alertManager!=null) {
            }
            // Every login error except code 6 signs the user out. Because errorCode defaults to 1
            // when the event carries none, an error without a code also signs out.
            if(errorCode!=6) {
                connectionManager.signOut(false);
            }
        }
        else if(event.getType().equals("socketError")) {
            engine.connectionManager.isOFFICIAL_USER();
            Gdx.app.log("GUM","dispatchHandler: CONNECTION_LOST");
            connectionManager.setStatus(ConnectionManager.Status.DISCONNECTED);
            engine.connectionManager.onConnectionProblem();
        }
    }


    /**
     * Handles one extension response. It reads success and errorMessage from params and shows any
     * server error text as an alert. It then resolves the pending NetItem and NetIntent by
     * requestId, or else by cmd, and returns early if the ban check fires. Next it routes either
     * to the automatic table path or to the per-intent switch. When the response matched a pending
     * item, netManager.onExtensionResponse(item) is called last so the request can be closed.
     */
    public void onExtensionResponse(BaseEvent event) {
        ConnectionManager connectionManager = engine.connectionManager;

        // Same guarded read as in dispatch: if the "cmd" argument is missing, cmd stays "" and the
        // cmd lookup below is skipped.
        String cmd = "";
        try {
            cmd = event.getArguments().get("cmd").toString();
        }
        catch(Exception e) {

        }

        // An empty object stands in for missing params, so every later containsKey call simply
        // returns false instead of failing on null.
        SFSObject responseObj = new SFSObject();

        ISFSObject params = (ISFSObject) event.getArguments().get("params");

        if (params == null) params = responseObj;

        // success defaults to false, so a response without a "success" flag is handled as a
        // failure by every branch that checks it. Type errors while reading either field are
        // caught, and the defaults are kept.
        boolean success = false;
        String errorMessage = "";
        String generalMsg = "";
        try {
            if(params.containsKey("success")) {
                success = params.getBool("success");
            }
            if(params.containsKey("errorMessage")) {
                errorMessage = params.getUtfString("errorMessage");

            }
            else {
                // With no errorMessage key, the message becomes generalMsg, which is "", so the
                // alert block below is skipped.
                errorMessage = generalMsg;
            }
        }
        catch (Exception e) {

        }

        // Starts at -1 here, unlike the 1 default in dispatch, so a response without a code never
        // matches the code-2 checks below.
        short errorCode = -1;
        try {
            errorCode = (short) event.getArguments().get("errorCode");
        }
        catch (Exception e) {

        }

        // These may be filled early by the duplicate-username case below. The requestId and cmd
        // lookups that follow can still replace both.
        NetItem item = null;
        NetIntent intent = null;
        // An error text is shown only when the alert manager exists and the message is not empty.
        // A duplicate-username error during an account creation that uses FACEBOOK auth is kept
        // quiet and adopted as the current item instead.
        if(engine.alertManager!=null) {
            boolean promptUser = true;
            if(errorMessage.length()>0) {

                // Exact string match on the server's text. With username "ana", only "Username:
                // ana is already in use" matches.
                if(errorMessage.equals("Username: "+connectionManager.getUsername()+" is already in use")) {
                    SmartLog.log("Detected existing account on account creation attempt");
                    NetItem pendingAccountCreation = engine.netManager.getItem(NetIntent.CREATING_ACCOUNT.getCmd());
                    // Only a pending CREATING_ACCOUNT item whose auth type is FACEBOOK is adopted.
                    // Other auth types still get the alert.
                    if(pendingAccountCreation!=null && pendingAccountCreation.pendingAuthType == ConnectionManager.AuthType.FACEBOOK) {
                        item = pendingAccountCreation;
                        promptUser=false;
                        intent = item.intent;
                        SmartLog.log("Detected facebook account creation item, finishing and attempting fb login instead");
                    }
                }



                if(promptUser) {
                    // The presence of the "toastTop" key, whatever its value, picks the
                    // top-of-screen alert over the normal one.
                    if(params.containsKey("toastTop")) {
                        engine.alertManager.alertTop(errorMessage);
                    }
                    else {
                        engine.alertManager.alert(errorMessage);
                    }
                }
            }
        }

        // A requestId key marks the response as an answer to a tracked request; usingRequestId
        // then makes the final netManager.onExtensionResponse call run.
        boolean usingRequestId = false;
        int requestId = -1;
        if(params.containsKey("requestId")) {
            requestId = params.getInt("requestId");
            usingRequestId = true;
        }

        // Lookup by id. If no item matches, intent keeps its earlier value (usually null), and
        // usingRequestId stays true because the key was present.
        if(requestId>=0) {
            item = engine.netManager.getItem(requestId);
            if(item!=null) {
                intent = item.intent;
            }

        }
        else if(cmd.length()>0) {
            Gdx.app.log("GUM","cmd: "+cmd);
            item = engine.netManager.getItem(cmd);

            if(item==null){
                usingRequestId = false;
                intent = engine.netManager.getIntentFromCmd(cmd);
            }
            else {
                usingRequestId=true;
                intent = item.intent;

            }

        }

        // When checkBanned reports a ban from "perm_stat", the method returns at once: no intent
        // branch runs and netManager is not told the response arrived.
        if(params.containsKey("perm_stat")) {
            String permStat = params.getUtfString("perm_stat");
            if(engine.connectionManager.checkBanned(permStat, params)) {
                return;
            }
        }

        // A loginError event for any intent other than LOGGING_IN is handled here. The pending
        // login item is finished and every pending intent is cleared. With error code 2 on
        // FACEBOOK auth, the session then falls back to guest.
        if(intent!=NetIntent.LOGGING_IN && event.getType().equalsIgnoreCase("loginError")) {
            NetItem loginItem = engine.netManager.getItem(NetIntent.LOGGING_IN.getCmd());
            loginItem.finish();

            engine.netManager.clearAllIntents();
            if(errorCode==2) {

                // The reset runs in a fixed order: the overlay stops, the socket is dropped, the
                // alert is shown, the saved credentials and authorization are removed, and the
                // guest identity is set up. Only then does the start transition run and netManager
                // get a lifecycle event, so they start from a clean guest state.
                if (loginItem.pendingAuthType == ConnectionManager.AuthType.FACEBOOK) {
                    engine.stopWaitingOverlay();
                    engine.connectionManager.forceDisconnect();
                    engine.alertManager.alert(engine.languageManager.getLang("ALERT_FACEBOOK_ERROR"));
                    engine.connectionManager.wipeLocalCredentials();
                    engine.connectionManager.deAuthorizeUser();
                    engine.connectionManager.initAsGuest();
                    engine.connectionManager.becomeGuest();
                    engine.doStartTransition(false);
                    engine.netManager.onLifecycleEvent();
                }
            }


        }

        // Without a resolved intent nothing further happens, including the final netManager
        // notification.
        if(intent!=null) {
            // Automatic table requests skip the intent switch completely. Their params go to
            // netManager's own processor, and the item is reported back only if the response was
            // tracked.
            if (engine.netManager.isThisAnAutomaticTableRequest(requestId)) {
                engine.netManager.processAutomaticTableRequest(requestId, params);
                if (usingRequestId) {
                    engine.netManager.onExtensionResponse(item);
                }
            } else {

                // One case per intent. Most cases branch on success and pass params to the manager
                // that owns that data. Cases without a success check run on every response. After
                // the switch, a tracked item is reported back to netManager.
                switch (intent) {
                    case CREATING_ACCOUNT:
                        if (success) {
                            // The server-assigned user_id is stored before authorization and
                            // systems init, so both run with the real id.
                            connectionManager.setId(params.getInt("user_id"));


                            engine.stopWaitingOverlay();

                            // FACEBOOK and EMAIL auth both authorize the pending user type; EMAIL
                            // also fires the game's account-created callback. Any other auth type
                            // skips authorization but still runs initSystems and the start
                            // transition.
                            if (item.pendingAuthType == ConnectionManager.AuthType.FACEBOOK) {
                                engine.connectionManager.authorizeUser(item.pendingUserType, item.pendingAuthType);
                            } else if (item.pendingAuthType == ConnectionManager.AuthType.EMAIL) {
                                engine.connectionManager.authorizeUser(item.pendingUserType, item.pendingAuthType);
                                engine.game.emailAccountCreatedCalleback();

                            }
                            // Systems are initialised before the start transition, and the room
                            // manager's account-created hook runs after it.
                            engine.initSystems();
                            engine.doStartTransition(true);
                            engine.roomManager.onAccountCreated();
                            engine.alertManager.alert("Registration successful, welcome " + connectionManager.getUsername() + "!");
                        } else {
                            // On failure, FACEBOOK creation wipes the saved credentials and signs
                            // out. EMAIL creation clears the stored registration info and returns
                            // to the main login screen. Other auth types do nothing.
                            if (item.pendingAuthType == ConnectionManager.AuthType.FACEBOOK) {
                                engine.stopWaitingOverlay();
                                engine.alertManager.alert("Did you change your facebook? Please try again.");
                                engine.connectionManager.wipeLocalCredentials();
                                engine.connectionManager.signOut(false);
                            } else if (item.pendingAuthType == ConnectionManager.AuthType.EMAIL) {
                                engine.stopWaitingOverlay();
                                engine.netManager.clearRegInfo();
                                engine.transitionManager.transitionTo(EngineController.EngineStateType.LOGIN_MAIN, false);

                            }

                        }
                        break;

                    // Same fallback as the loginError block above, applied when the response's own
                    // intent is LOGGING_IN. The pending login item is fetched again by its cmd
                    // rather than taken from item.
                    case LOGGING_IN: {
                        NetItem loginItem = engine.netManager.getItem(NetIntent.LOGGING_IN.getCmd());
                        loginItem.finish();
                        engine.netManager.clearAllIntents();
                        if(errorCode==2) {

                            if (loginItem.pendingAuthType == ConnectionManager.AuthType.FACEBOOK) {
                                engine.stopWaitingOverlay();
                                engine.connectionManager.forceDisconnect();
                                engine.alertManager.alert("Did you change your facebook? Please try again.");
                                engine.connectionManager.wipeLocalCredentials();
                                engine.connectionManager.deAuthorizeUser();
                                engine.connectionManager.initAsGuest();
                                engine.connectionManager.becomeGuest();
                                engine.doStartTransition(false);
                                engine.netManager.onLifecycleEvent();
                            }
                        }
                        break;
                    }

                    // Stores user_id without checking success, so the response must always carry
                    // that key.
                    case CLARIFYING_ID_FB:
                        connectionManager.setId(params.getInt("user_id"));
                        break;

                    case LOGGING_IN_EXISTING:
                        if (success) {
                            SmartLog.log("Login existing success");
                            engine.alertManager.alert("Login successful, welcome " + connectionManager.getUsername() + "!");

                            // The login details from the response are applied before authorizeUser
                            // and initSystems, so the id, avatar path and stored password are in
                            // place when systems start.
                            int id = params.getInt("user_id");
                            String avatarFileName = params.getUtfString("avatar_path");
                            String password = params.getUtfString("pw_encrypted");
                            String fbId = params.getUtfString("fbid");
                            engine.connectionManager.manualEmailLoginWithPasswordSuccess(id, avatarFileName, password);
                            engine.connectionManager.authorizeUser(item.pendingUserType, item.pendingAuthType);
                            engine.initSystems();

                            engine.doStartTransition(true);
                            engine.roomManager.onAccountCreated();
                            // A Facebook link request is made only when fbid is non-null,
                            // non-empty and neither "none" nor "default".
                            if(fbId!=null) {
                                if(fbId.length()>0 && !fbId.equals("none") && !fbId.equals("default")) {
                                    engine.netManager.userRequestsFacebookLink();
                                }
                            }

                        } else {
                            SmartLog.log("Login existing failure");
                            // On a failed existing login, the stored password is cleared and the
                            // SFS connection closed, so the next attempt starts over.
                            engine.connectionManager.setPassword("");
                            engine.connectionManager.disconnectSfs("dispatch handler says login existing error");
                            engine.alertManager.alert(engine.languageManager.getLang("ALERT_BAD_UN_PW"));



                        }
                        break;


                    // A successful reset follows the same steps as a successful existing login,
                    // minus the welcome alert and the Facebook link check. The overlay is stopped
                    // on both outcomes.
                    case RESETTING_PASSWORD:
                        if (success) {
                            SmartLog.log("Reset password success");
                            engine.alertManager.alertTop("RESET PW SUCCESS");


                            int id = params.getInt("user_id");
                            String avatarFileName = params.getUtfString("avatar_path");
                            String password = params.getUtfString("pw_encrypted");
                            engine.connectionManager.manualEmailLoginWithPasswordSuccess(id, avatarFileName, password);
                            engine.connectionManager.authorizeUser(item.pendingUserType, item.pendingAuthType);
                            engine.initSystems();
                            engine.doStartTransition(true);
                            engine.roomManager.onAccountCreated();

                        } else {
                            SmartLog.log("Login existing failure");
                            engine.alertManager.alertTop("Reset PW FAIL");
                        }
                        engine.stopWaitingOverlay();
                        break;

                    // setUpdateAuthFinished runs on both outcomes so the auth update is never left
                    // pending; only success records the link in the user prefs.
                    case UPDATING_AUTH_FACEBOOK:
                        SmartLog.log("DispatchHandler UPDATING_AUTH_FACEBOOK successful?: " + success);
                        if (success) {
                            engine.netManager.setUpdateAuthFinished();
                            engine.userPrefs.onFacebookLinked();
                            engine.alertManager.alert("facebook linked!");
                        } else {
                            engine.netManager.setUpdateAuthFinished();
                        }
                        engine.stopWaitingOverlay();
                        break;

                    case GETTING_FACEBOOK_USERS:
                        if (success) {
                            // The looked-up user's return value is not used here;
                            // persistAlreadyAddedFriends then reads the friend data from the same
                            // params.
                            int usrId = params.getInt("id");
                            engine.initializer.getUser(usrId);
                            engine.initializer.persistAlreadyAddedFriends(params);

                        }
                        break;

                    // The focused thread's messages are erased locally even when the server
                    // reports failure, and the overview is refetched afterwards so the list
                    // matches the server.
                    case DELETING_CORRESPONDENCE_HISTORY:
                        engine.stopWaitingOverlay();
                        if (!success) {
                            engine.alertManager.alert("Error deleting messages");
                        }
                        engine.privateMessageManager.getFocusPrivateMessageThread().eraseMessagesLocally();
                        engine.netManager.getPrivateMessagesOverview();

                        break;

                    case SENDING_PRIVATE_MESSAGE:
                        if (success) {

                            // The sent sound plays only while the engine is not paused. The
                            // focused thread is then refetched from the server.
                            if(!engine.isPaused()) {
                                engine.game.assetProvider.playSound(engine.game.assetProvider.messageSent, 0.4f);
                            }

                            engine.netManager.getPrivateMessageThread(engine.privateMessageManager.getFocusPrivateMessageThread().getOtherUser());
                            engine.alertManager.alert("Message sent!");
                            engine.stopWaitingOverlay();
                            engine.privateMessageManager.dispatchedSentMessage(params);
                            engine.game.onSendingPrivateMessageFinished();
                        } else {
                            engine.stopWaitingOverlay();
                            engine.game.onSendingPrivateMessageFinished();

                            // On failure, a server-supplied "usrMsg" is the only text shown to the
                            // user.
                            if(params.containsKey("usrMsg")) {
                                String usrMsg = params.getUtfString("usrMsg");
                                engine.alertManager.alert(usrMsg);
                            }
                        }
                        break;

                    // On success, the profile fragment's request is marked finished and the
                    // profile is refetched for self. The on-screen keyboard is hidden whatever the
                    // outcome.
                    case SETTING_ABOUT:
                        if (success) {
                            engine.game.getFragment(EngineController.FragmentStateType.PROFILE).setRequestFinished();
                            engine.alertManager.alert("'About' updated successfully");
                            engine.stopWaitingOverlay();
                            engine.netManager.getProfileInfo(engine.initializer.getSelf(), false);
                        } else {
                            engine.alertManager.alert("Error setting 'about'");
                        }
                        Gdx.input.setOnscreenKeyboardVisible(false);
                        break;


                    case NEW_MESSAGE_ALERT:
                        // The alert is handled first; then the focused thread (if any) and the
                        // overview are refetched, and a sound plays when not paused.
                        engine.privateMessageManager.onNewMessageAlert(params);
                        if (engine.privateMessageManager.getFocusPrivateMessageThread() != null) {
                            engine.netManager.getPrivateMessageThread(engine.privateMessageManager.getFocusPrivateMessageThread().getOtherUser());
                        }
                        engine.netManager.getPrivateMessagesOverview();

                        if(!engine.isPaused()) {
                            engine.game.assetProvider.playSound(engine.game.assetProvider.messageReceived, 0.4f);
                        }


                        break;


                    case NEW_THREAD_ALERT:
                        SmartLog.log("NEW_THREAD_ALERT");
                        engine.wallManager.onNewThreadAlert(params);
                        break;

                    case NEW_POST_ALERT:
                        SmartLog.log("NEW_THREAD_ALERT");
                        engine.wallManager.onNewPostAlert(params);
                        break;

                    case NEW_RESPONSE_ALERT:
                        SmartLog.log("NEW_RESPONSE_ALERT");
                        engine.wallManager.onNewResponseAlert(params);
                        break;

                    case ALERT_POPOVER:
                        SmartLog.log("ALERT_POPOVER");
                        engine.feedManager.onGeneralPopoverAlert(params);
                        break;

                    case UPDATE_USER_LIKING:
                        if (success) {
                            engine.netManager.getProfileInfo(engine.state.focusUser, false);
                        }
                        break;

                    // Thread, post and response submissions share one shape. A server "alertMsg"
                    // replaces the default text, success closes the matching fragment and hands
                    // params to the wall manager, and failure only stops the overlay.
                    case SUBMITTING_WALL_THREAD:
                        if(success) {
                            engine.alertManager.alert("success");
                            engine.game.closeFragment(EngineController.FragmentStateType.NEW_THREAD);
                            engine.wallManager.onSubmitThreadSuccess(params);
                        }
                        else {
                            if(params.containsKey("alertMsg")) {
                                engine.alertManager.alert(params.getUtfString("alertMsg"));
                            }
                            else {
                                engine.alertManager.alert("submit response fail");
                            }
                            engine.stopWaitingOverlay();
                        }
                        break;

                    case SUBMITTING_WALL_POST:

                        if(success) {
                            if(params.containsKey("alertMsg")) {
                                engine.alertManager.alert(params.getUtfString("alertMsg"));
                            }
                            else {
                                engine.alertManager.alert(engine.languageManager.getLang("ALERT_POST_SUBMITTED"));
                            }
                            engine.game.closeFragment(EngineController.FragmentStateType.NEW_POST);
                            engine.wallManager.onSubmitPostSuccess(params);

                            // Set only after the wall manager has taken the new post, so it
                            // records accepted submissions only.
                            lastPostSubmit = System.currentTimeMillis();
                        }
                        else {
                            if(params.containsKey("alertMsg")) {
                                engine.alertManager.alert(params.getUtfString("alertMsg"));
                            }
                            else {
                                engine.alertManager.alert("submit response fail");
                            }
                            engine.stopWaitingOverlay();

                        }
                        break;

                    case SUBMITTING_WALL_RESPONSE:
                        if(success) {

                            if(params.containsKey("alertMsg")) {
                                engine.alertManager.alert(params.getUtfString("alertMsg"));
                            }
                            else {
                                engine.alertManager.alert("submit response success");
                            }
                            engine.game.closeFragment(EngineController.FragmentStateType.NEW_RESPONSE);
                            engine.wallManager.onSubmitResponseSuccess(params);
                        }
                        else {
                            if(params.containsKey("alertMsg")) {
                                engine.alertManager.alert(params.getUtfString("alertMsg"));
                            }
                            else {
                                engine.alertManager.alert("submit response fail");
                            }
                            engine.stopWaitingOverlay();


                        }
                        break;


                    case GETTING_FEED:
                        if(success) {
                            engine.feedManager.onFeedRequestReceived(params);
                        }
                        else {
                            // On failure the feed callback gets 0 so the feed view can finish with
                            // nothing to show.
                            engine.game.feedSlidesCallback(0);
                            engine.alertManager.alert("fail feed");
                        }
                        break;

                    case GETTING_TOP_WALL_THREADS:
                        if(success) {
                            engine.wallManager.onTopThreadsRequestReceived(params);
                        }
                        else {
                            engine.alertManager.alert("fail wall threads");
                        }
                        break;

                    case GETTING_USER_CREATED_THREADS:
                        if(success) {
                            engine.wallManager.onUserCreatedThreadsRequestReceived(params);
                        }
                        else {
                            engine.alertManager.alert("fail wall threads");
                        }
                        break;

                    case GETTING_BASIC_THREAD:
                        if(success) {
                            engine.wallManager.onBasicThreadReceived(params);
                        }
                        break;
                    case GETTING_FAV_WALL_THREADS:
                        if(success) {
                            engine.wallManager.onFavThreadsRequestReceived(params);
                        }
                        break;

                    case GETTING_TOP_THREAD_POSTS:
                        if(success) {
                            engine.wallManager.onTopPostsRequestReceived(params);
                        }
                        else {
                            // Failure only clears the game's pending-posts flag. On success the
                            // wall manager's handler takes over.
                            engine.game.setPostsGetPending(false);
                        }
                        break;

                    case GETTING_LIKED_POSTS:
                        if(success) {
                            engine.wallManager.onLikedPostsRequestReceived(params);
                        }
                        else {
                            engine.alertManager.alert("fail fav thread posts");
                        }
                        break;

                    case GETTING_POST_REPLIES:
                        if(success) {
                            engine.wallManager.onResponsesRequestReceived(params);
                        }
                        else {
                            engine.alertManager.alert("fail responses");
                        }
                        break;




                    case GETTING_PRIVATE_MESSAGES_OVERVIEW:
                        engine.privateMessageManager.dispatchedOverviewMessage(params);
                        break;


                    case GETTING_PRIVATE_MESSAGE_THREAD:
                        engine.privateMessageManager.dispatchedMessageThread(params);
                        break;


                    // The bubble update sets several independent indicators. The feed bubble is
                    // added with -1, a "usr_muted" key mutes the user, and "hvp" either sets VIP
                    // permissions or, when absent, wipes any stored subscription note. The video
                    // quest bubble is shown when its flag is set.
                    case CHECKING_BUBBLE_UPDATES:
                        engine.privateMessageManager.bubbleUpdate(params);
                        if (params.getBool("feed_bub")) {
                            engine.bubbleGuide.feedThreadAdded(-1);
                        }
                        if(params.containsKey("usr_muted")) {
                            engine.userPrefs.muteUserFromLogon();
                        }
                        if(params.containsKey("hvp")) {
                            engine.userPrefs.setVipPermissions(params);
                        }
                        else {
                            engine.userPrefs.wipeSubscriptionNoteIfExists();
                        }

                        if(params.containsKey("shopRewardBub")) {
                        }

                        if(params.getBool("vid_quest_bub")) {
                            engine.bubbleGuide.videoQuestsAvailable();
                        }

                        // The latch makes only the first bubble update after construction set the
                        // currency count.
                        if(!currencyCountAlreadyExtractedFromBubbleUpdate) {
                            currencyCountAlreadyExtractedFromBubbleUpdate = true;
                            engine.storeManager.extractCurrencyCount(params);

                        }
                        break;


                    case REQUESTING_PW_RESET_TOKEN:

                        engine.stopWaitingOverlay();

                        break;

                    case CHECKING_PW_TOKEN_MATCHES:
                        if(success) {
                            engine.game.onPasswordTokenChecked();
                        }
                        else {
                            engine.alertManager.alertTop(engine.languageManager.getLang("ALERT_TOKEN_NOT_MATCH"));
                        }
                        engine.stopWaitingOverlay();

                        break;


                    // The "hvp" and "sub_note" keys are handled independently. An alert appears
                    // only when sub_note is true and makeSubscriptionNote returns false.
                    case CHECKING_SUBSCRIPTION_STATUS:
                        if(params.containsKey("hvp")) {
                            engine.userPrefs.setVipPermissions(params);
                        }
                        if(params.containsKey("sub_note")) {
                            boolean isNew = params.getBool("sub_note");
                            if(isNew) {
                                if(!engine.userPrefs.makeSubscriptionNote(params.getUtfString("sub_sku"), params.getInt("sub_uid"))) {
                                    engine.alertManager.alert(engine.languageManager.getLang("ALERT_YOU_HAVE_VIP"));
                                }
                            }

                        }
                        break;


                    // Both favorite-group responses, with or without images, update self through
                    // the same method.
                    case GETTING_FAVORITE_ROOM_GROUPS_WITH_IMAGE:
                        engine.initializer.getSelf().updateFavoriteRoomGroups(params);
                        break;

                    case GETTING_FAVORITE_ROOM_GROUPS:
                        engine.initializer.getSelf().updateFavoriteRoomGroups(params);
                        break;

                    // An update response carries no list; it triggers a fresh fetch, whose reply
                    // lands in GETTING_FAVORITE_ROOM_GROUPS.
                    case UPDATE_FAVORITE_ROOM_GROUPS:
                        engine.netManager.getFavoriteRoomGroups();
                        break;


                    case GETTING_USER_CHARMS:
                        if (success) {
                            engine.storeManager.extractFromUserCharmlist(params);
                        } else {
                            engine.alertManager.alert("fail charms");
                        }
                        break;


                    case GETTING_SHOP_MACHINE_PREVIEW:
                        if (success) {
                            engine.storeManager.extractFromMachinePreviewlist(params);
                        } else {
                            engine.alertManager.alert("fail charms");
                        }
                        break;


                    case GETTING_USER_SHOP_ITEMS:
                        if (success) {
                            engine.storeManager.extractFromUserItemlist(params);
                        } else {
                            engine.alertManager.alert("fail items");
                        }
                        break;


                    case GETTING_USER_FOCUS_CHARM_INFO:
                        SmartLog.log("User Charms charmdump: " + params.getDump());
                        if (success) {
                            engine.storeManager.extractFromUserCharmFocusInfo(params);
                        } else {
                            engine.alertManager.alert("fail charm info");
                        }
                        break;

                    case GETTING_RARITY_ICON_PATHS:
                        if (success) {
                            engine.storeManager.extractRarityIconPaths(params);
                        } else {
                            engine.alertManager.alert("fail rarity icons");
                        }
                        break;

                    case GETTING_SHOP_CARD_PATHS:
                        if (success) {
                            engine.storeManager.extractCardAssetPaths(params);
                        } else {
                            engine.alertManager.alert("fail card icons");
                        }
                        break;

                    case GETTING_DEFAULT_CHARM_ITEM_BG:
                        if (success) {
                            engine.storeManager.extractDefaultBgPfPaths(params);
                        }
                        break;

                    // The asset is extracted first. A positive "prof_charm_id" then updates that
                    // user's avatar, profile and main charm, and refreshes the focus charm item,
                    // focus charm and open profile. Any exception in that part, such as a missing
                    // key, is logged and does not undo the extraction.
                    case GETTING_SHOP_CUSTOMIZABLE_ASSET:
                        SmartLog.log("GETTING_SHOP_CUSTOMIZABLE_ASSET response dump:");
                        SmartLog.log(params.getDump());
                        if (success) {
                            engine.storeManager.extractCustomizableAsset(params);

                            try {
                                int proId = params.getInt("prof_charm_id");
                                if (proId > 0) {
                                    UserCG profileUser = engine.initializer.getUser(proId);
                                    profileUser.updateAvatarInfo(params);
                                    profileUser.updateProfileInfo(params);
                                    profileUser.updateMainCharm(params, proId);


                                    engine.game.refreshFocusCharmItem();
                                    engine.game.refreshFocusCharm();
                                    engine.game.refreshOpenProfile();
                                }
                            } catch (Exception e) {
                                SmartLog.logError(e);
                            }
                        } else {
                            engine.alertManager.alert("fail asset retrieval");
                        }
                        break;


                    case GETTING_USER_FOCUS_ITEM_INFO:
                        if (success) {
                            engine.storeManager.extractFromUserItemFocusInfo(params);
                        } else {
                            engine.alertManager.alert("fail item info");
                        }
                        break;


                    case GETTING_CHARM_ITEM_INFO:
                        if (success) {
                            engine.storeManager.extractFromCharmItemFocusInfo(params);
                        } else {
                            engine.alertManager.alert("fail item info");
                        }
                        break;


                    case CHARM_ITEM_GIFTED_ALERT:
                        if (success) {
                            engine.storeManager.onItemGiftedInRoom(params);
                        }
                        break;


                    case GIFTING_USER_SHOP_CAPSULE:
                        SmartLog.log("User Charms charmdump: " + params.getDump());
                        if (success) {
                            engine.alertManager.alert("User gifted capsule!");
                            engine.game.assetProvider.playSound(engine.game.assetProvider.shopOrbGiftGiven, 1f);

                        } else {
                            engine.alertManager.alert("fail charm gift");
                        }
                        engine.stopWaitingOverlay();
                        break;


                    // The overlay stops whatever the outcome; only success passes the gift to the
                    // store manager.
                    case CHARM_ITEM_GIFT_RECIEVED:
                        SmartLog.log("CHARM_ITEM_GIFT_RECIEVED dump: " + params.getDump());
                        if (success) {
                            engine.storeManager.onItemGiftedRecievedResule(params);
                        }
                        engine.stopWaitingOverlay();
                        break;


                    // A successful level-up refetches the focused charm's info before playing the
                    // level-up effect.
                    case LEVELLING_UP_USER_CHARM:
                        if (success) {
                            engine.alertManager.alert("Level up!");
                            engine.netManager.getUserFocusCharmInfo(engine.storeManager.getFocusUserCharm());
                            engine.game.doLevelUpCharmEffect();
                        } else {
                            engine.alertManager.alert("fail level up");
                        }
                        engine.stopWaitingOverlay();
                        break;


                    case SETTING_MAIN_CHARM:

                        if (success) {
                            // On success the server's "msg" is always shown. The profile refresh
                            // runs only when "profRefresh" is present: it updates self's main
                            // charm by self's id and reopens the profile fragment if it is open.
                            String msg = params.getUtfString("msg");

                            engine.alertManager.alert(msg);
                            UserCG userCG = engine.initializer.getSelf();
                            if (params.containsKey("profRefresh")) {
                                userCG.updateMainCharm(params, userCG.id);
                                engine.game.reOpenFragmentIfOpen(EngineController.FragmentStateType.PROFILE);
                            }


                        }
                        break;


                    // The overlay stops first, so a failure in onItemUsedResult, which is caught
                    // and logged, cannot leave it on screen.
                    case USING_ITEM_ON_OWN_CHARM:

                        engine.stopWaitingOverlay();

                        if (success) {
                            try {
                                engine.storeManager.onItemUsedResult(params);
                            } catch (Exception e) {
                                SmartLog.logError(e);
                            }
                        }
                        break;


                    case HIGHLIGHTING_CHARM_ITEM:

                        engine.stopWaitingOverlay();
                        // Highlighting and gifting show any server "msg" first, whatever the
                        // outcome, and pass params to the store manager only on success.
                        if (params.containsKey("msg")) {
                            String msg = params.getUtfString("msg");
                            engine.alertManager.alert(msg);
                        }

                        if (success) {


                            try {
                                engine.storeManager.onItemHilightedResult(params);
                            } catch (Exception e) {
                                SmartLog.logError(e);
                            }
                        }
                        break;


                    case GIFTING_USER_ITEM:

                        engine.stopWaitingOverlay();
                        if (params.containsKey("msg")) {
                            String msg = params.getUtfString("msg");
                            engine.alertManager.alert(msg);
                        }

                        if (success) {


                            try {
                                engine.storeManager.onItemGiftedResult(params);
                            } catch (Exception e) {
                                SmartLog.logError(e);
                            }
                        }
                        break;


                    // A positive "itmId" attaches that item base to the user named by "uidItm" and
                    // makes sure its tiny stage asset is downloaded. Zero or less clears both
                    // highlight fields and expires the highlight. The whole case runs without a
                    // success check, and any exception is logged.
                    case CHARM_ITEM_HIGHLIGHTED_ALERT:
                        try {
                            int id = params.getInt("uidItm");
                            UserCG userCG = engine.initializer.getUser(id);
                            int itemId = params.getInt("itmId");
                            if (itemId > 0) {
                                StoreManager.ItemBase itemBase = engine.storeManager.getItemBase(itemId);
                                userCG.highlightItemBase = itemBase;
                                userCG.highlightItemBaseId = itemId;
                                engine.assetCacher.checkItemFullTinyStageDownloaded(itemBase);
                                engine.assetCacher.roomAssetSheet.onUserHighlightItemUpdated(userCG, itemBase);
                            } else {
                                userCG.highlightItemBase = null;
                                userCG.highlightItemBaseId = 0;
                                engine.assetCacher.roomAssetSheet.onUserHighlightItemExpired(userCG);
                            }
                        } catch (Exception e) {
                            SmartLog.logError(e);
                        }
                        break;


                    // Gesture errors are ignored without logging. On failure, the server "msg" is
                    // shown if it can be read.
                    case GESTURING_CHARM:
                        if (success) {
                            try {
                                engine.storeManager.onGestureResult(params);
                            } catch (Exception e) {

                            }
                        } else {

                            try {
                                String msg = params.getUtfString("msg");

                                engine.alertManager.alert(msg);
                            } catch (Exception e) {

                            }

                        }
                        break;


                    case CHECKING_REVIEWER_MODE:

                        if(success) {
                            // The server value is compared with exact float equality against
                            // versionCheck. versionCheck is -1 on a desktop build. Elsewhere it is
                            // 1.38 when engine.version parses as a float, and -1 when it does not;
                            // the parsed value itself is discarded. For example, a non-desktop
                            // build with version "2.1" and a server value of 1.38 turns reviewer
                            // mode on.
                            float versionArgument = params.getFloat("amazon_reviewer_version");
                            float versionCheck = -1f;

                            if(Gdx.app.getType()!= Application.ApplicationType.Desktop) {
                                try {
                                    Float.valueOf(engine.version).floatValue();
                                    versionCheck = 1.38f;
                                }
                                catch(Exception e) {
                                    versionCheck = -1f;
                                }
                            }

                            if(versionArgument==versionCheck) {
                                engine.setReviewerMode(true);
                            }
                            else {
                                engine.setReviewerMode(false);
                            }



                        }
                        // Marked as checked on both outcomes, so the initializer does not wait on
                        // this response even when success is false.
                        engine.initializer.setReviewModeChecked();
                        break;

                    case CHECKING_USERNAME_AVAILABILITY:
                        // The checked username is echoed back from params, so the UI can match the
                        // answer to the name it asked about.
                        String un = params.getUtfString("un");
                        engine.game.setUsernameAvailability(un, success);
                        break;

                    case ALERT_BUBBLE:
                        String bubble = params.getUtfString("bub");
                        // Only the "capTime" bubble is acted on; any other value is ignored.
                        if(bubble.equals("capTime")) {
                            engine.bubbleGuide.shopCapsuleReady();
                        }
                        break;


                    case BLOCKING_USER:
                        if(success) {
                            engine.alertManager.alert("User blocked");
                        }
                        break;
                    case UNBLOCKING_USER:
                        if(success) {
                            engine.alertManager.alert("User unblocked");
                        }
                        break;

                    case CHECKING_FACEBOOK_ID_REGISTERRED:
                        SmartLog.log("DispatchHandler CHECKING_FACEBOOK_ID_REGISTERRED");
                        // On success the found account is passed on and the overlay stops. On
                        // failure the no-account path keeps the overlay for whatever flow it
                        // starts.
                        if(success) {
                            engine.netManager.facebookConnectedAccountFound(params);
                            engine.stopWaitingOverlay();
                        }
                        else {
                            engine.netManager.facebookConnectedNoAccountFound(params);
                        }
                        break;


                    case GETTING_AVATAR_INFO:
                        if(success) {
                            int id = params.getInt("user_id");
                            SmartLog.log("Avatar info received, user id: "+id);
                            UserCG user = engine.initializer.getUser(id);
                            user.updateAvatarInfo(params);
                            // A reference comparison with the initializer's self object decides
                            // whether the self-specific callback fires.
                            if(user==engine.initializer.getSelf()) {
                                engine.game.onAvatarInfoGottenSelf();
                            }
                        }
                        break;
                    case GETTING_PROFILE_INFO:
                        if(success) {
                            int id = params.getInt("user_id");

                            SmartLog.log("Profile info received, user id: "+id);
                            UserCG user = engine.initializer.getUser(id);

                            try {
                                // The gift total is read on its own guarded step, so a malformed
                                // "ttlGfts" is logged without stopping the avatar, profile and
                                // charm updates below.
                                if(params.containsKey("ttlGfts")) {
                                    int total = params.getInt("ttlGfts");
                                    user.metricGiftsItemsReceived = total;
                                }
                            }
                            catch (Exception e){
                                SmartLog.logError(e);
                            }

                            user.updateAvatarInfo(params);
                            user.updateProfileInfo(params);
                            user.updateMainCharm(params, id);



                            // Profile colors are refreshed after all three updates so they reflect
                            // the new main charm. An optional warning about the profile picture is
                            // shown as a popup.
                            engine.game.updateProfileColors();
                            if(params.containsKey("prof_pic_warn_msg")) {
                                engine.game.deliverPopupWarning(params.getUtfString("prof_pic_warn_msg"));
                            }
                        }
                        break;
                    case GETTING_ROOM_GROUPS:
                        engine.roomManager.updateRoomGroupList(params);
                        break;

                    case GETTING_TOP_ROOM_GROUPS:
                        engine.roomManager.updateTopRoomGroupList(params);
                        break;

                    case SEARCHING_ROOMS:
                        engine.roomManager.onSearchedRoomGroupsReceieved(params);
                        break;

                    // Room-group responses go straight to the room manager with no success check;
                    // only the name response checks success.
                    case GETTING_ROOM_GROUP_UCOUNTS:
                        engine.roomManager.updateRoomGroupUcounts(params);
                        break;
                    case GETTING_ROOM_GROUP_INFO:
                        engine.roomManager.updateRoomGroupInfo(params);
                        break;
                    case GETTING_ROOM_GROUP_NAME:
                        if(success) {
                        engine.roomManager.updateRoomGroupName(params);
                        }
                        break;
                    case GETTING_ROOM_PERS_MESSAGES:
                        engine.roomManager.updateRoomPersistentMessages(params);
                        break;
                    case GETTING_FRIENDS:
                        if(success) {
                            engine.initializer.getSelf().updateFriends(params);
                            engine.game.onFriendsListGotten();
                        }
                        break;
                    case GETTING_BLOCKED:
                        if(success) {
                            engine.initializer.getSelf().updateBlocked(params);

                            // The friends fragment reloads only if it is fully open; otherwise the
                            // new block list is used the next time it loads.
                            if(engine.game.getFragment(EngineController.FragmentStateType.FRIENDS).fullyOpen==true) {
                                engine.game.getFragment(EngineController.FragmentStateType.FRIENDS).loadContents();
                            }

                        }
                        break;
                    case REPORTING_USER:
                        if(success) {
                            engine.alertManager.alert("User reported");
                        }
                        else {
                            // The four report cases share a rule: success confirms with an alert,
                            // and a failure says something only when the server sets
                            // "timeRejected".
                            if(params.containsKey("timeRejected")) {
                                engine.alertManager.alert(engine.languageManager.getLang("ALERT_MUST_WAIT_MORE_TO_REPORT"));
                            }
                        }
                        break;
                    case REPORTING_THREAD:
                        if(success) {
                            engine.alertManager.alert("Tile reported");
                        }
                        else {
                            if(params.containsKey("timeRejected")) {
                                engine.alertManager.alert(engine.languageManager.getLang("ALERT_MUST_WAIT_MORE_TO_REPORT"));
                            }
                        }
                        break;
                    case REPORTING_POST:
                        if(success) {
                            engine.alertManager.alert("Post reported");
                        }
                        else {
                            if(params.containsKey("timeRejected")) {
                                engine.alertManager.alert(engine.languageManager.getLang("ALERT_MUST_WAIT_MORE_TO_REPORT"));
                            }
                        }
                        break;
                    case REPORTING_RESPONSE:
                        if(success) {
                            engine.alertManager.alert("Response reported");
                        }
                        else {
                            if(params.containsKey("timeRejected")) {
                                engine.alertManager.alert(engine.languageManager.getLang("ALERT_MUST_WAIT_MORE_TO_REPORT"));
                            }
                        }
                        break;

                    // Shows the server's "tst_msg" with no success check.
                    case TOAST_RESPONSE:
                        String msg = params.getUtfString("tst_msg");
                        engine.alertManager.alert(msg);
                        break;

                    case UPDATING_FEED_SETTING:
                        if(success) {
                            // The server's "lastChange" timestamp is stored along with the flag
                            // true.
                            engine.feedManager.setLastFeedSettingsChange(params.getLong("lastChange"),true);
                        }
                        break;

                    case CHECKING_FEED_SETTINGS_SYNCED:
                        if(success) {
                            // Feed settings are synced only when the server adds "needsSync".
                            if(params.containsKey("needsSync")) {
                                engine.feedManager.syncFeedSettings(params);
                            }

                        }
                        break;


                    case CHECKING_UPLOAD_RIGHTS:
                        // The overlay stops before either outcome.
                        engine.stopWaitingOverlay();
                        if(success) {
                            // user has upload rights
                            engine.assetCacher.scheduleGetLocalImageUrlRequest();
                        }
                        else {
                            // user cannot upload
                            engine.alertManager.alert(engine.languageManager.getLang("ALERT_NO_UPLOAD_RIGHTS"));
                        }
                        break;

                    case GETTING_STRING:
                        if(success) {
                            // "fb_inv_str" takes precedence; the individual invite string is
                            // stored only when the general one is absent.
                            if(params.containsKey("fb_inv_str")) {
                                engine.userPrefs.setFacebookInviteString(params.getUtfString("fb_inv_str"));

                            }
                            else if(params.containsKey("fb_inv_individual_str")){
                                engine.userPrefs.setFacebookInviteIndividualString(params.getUtfString("fb_inv_individual_str"));
                            }
                        }
                        break;

                    case UPDATING_USER_COLOR:
                        if(success) {
                            engine.alertManager.alert("color updated!");
                            if(params.containsKey("target")) {
                                // When the target is the charm effect color, the focused charm is
                                // refetched so its new color shows.
                                if(params.getUtfString("target").equals(AssetProviderBase.ColorTarget.CHARM_FX_COLOR.name())) {
                                    engine.netManager.getUserFocusCharmInfo(engine.storeManager.getFocusUserCharm());
                                }
                            }
                        }
                        break;


                    case PERSISTING_VIP_PURCHASE:
                        if(params.containsKey("hvp")) {
                            engine.userPrefs.setVipPermissions(params);
                        }
                        break;

                    case GETTING_SHOP_OVERVIEW_INFO:
                        if(success) {
                            engine.storeManager.onShopOverviewInfoReceived(params);
                        }
                        break;

                    case GETTING_ACHIEVEMENTS_OVERVIEW:
                        if(success) {
                            try {
                            engine.storeManager.onShopAchievementsReceived(params);
                            }
                            catch (Exception e) {
                                SmartLog.logError(e);
                            }
                        }
                        break;

                    case GETTING_PURCHASABLES:
                        if(success) {
                            engine.storeManager.onPurchasablesReceieved(params);
                        }
                        break;

                    case GETTING_INTERNAL_PURCHASABLES:
                        if(success) {
                            engine.storeManager.onInternalPurchasablesReceieved(params);
                        }
                        break;

                    case SEARCHING_COLLECTION:
                        if(success) {
                            SmartLog.log("SEARCHING_COLLECTION dump: "+params.getDump());
                            engine.storeManager.onSearchedCharmsResult(params);

                        }

                        break;

                    case GETTING_COLOR_LIST:
                        if(success) {
                            List<Color> colorList = new ArrayList<Color>();
                            Color col;
                            int i = 0;
                            // Reads "color_0", "color_1", and so on, in order, stopping at the
                            // first missing index or after 900 entries. For example, keys color_0,
                            // color_1 and color_3 give a list of two, because color_2 is missing.
                            // Each string is parsed by libGDX Color.valueOf.
                            while (i<900) {
                                if(params.containsKey("color_"+i)) {
                                    String colString = params.getUtfString("color_"+i);
                                    col = Color.valueOf(colString);
                                    colorList.add(col);
                                }
                                else {
                                    break;
                                }
                                i++;
                            }
                            String colorTarget = params.getUtfString("target");
                            engine.game.onColorsReceived(colorList, colorTarget);

                        }
                        break;

                    case GETTING_VIP_BADGE_LIST:
                        if(success) {
                            engine.game.onBadgesReceived(params);
                        }
                        break;


                    case INTERNAL_PURCHASE:
                        if(success) {
                            if(params.containsKey("shop_scr")) {
                                // Only a response with "shop_scr" gives feedback. The flock starts
                                // at screen center, a sound plays, an alert shows the amount, and
                                // the shop overview is refetched.
                                int amount = params.getInt("shop_scr");
                                engine.storeManager.flySoftCurrencyFlock(amount, engine.width*0.5f, engine.height*0.5f);
                                engine.game.assetProvider.playSound(engine.game.assetProvider.shopRefillSoft, 1f);
                                engine.alertManager.alert("You received "+amount+" Gum!");
                                engine.netManager.getShopOverviewInfo();
                            }
                        }
                        break;

                    case GETTING_VIP_BADGE_LIST_SCROLLED:
                        if(success) {
                            engine.game.onBadgesReceived(params);
                        }
                        break;

                    case GETTING_CHARM_BG_ASSETS:
                        if(success) {
                            engine.storeManager.extractBgAssetList(params);
                        }
                        break;

                    case GETTING_CHARM_PLATFORM_ASSETS:
                        if(success) {
                            engine.storeManager.extractPlatformAssetList(params);
                        }
                        break;

                    case GETTING_CHARM_AURA_COLORS:
                        if(success) {
                            engine.storeManager.extractAuraColorList(params);
                        }
                        break;

                    case GETTING_VIP_PROF_BORDER_LIST:
                        if(success) {
                            engine.game.onProfileBordersReceived(params);
                        }
                        break;

                    case GETTING_VIP_PROF_BORDER_LIST_SCROLLED:
                        if(success) {
                            engine.game.onProfileBordersReceived(params);
                        }
                        break;

                    case SEARCHING_USERS:
                        if(success) {
                            List<UserCG> foundUsers = engine.initializer.extractUsers(params);
                            engine.game.onSearchedUsersFound(foundUsers);

                        }
                        break;

                    case SYNCING_ROOM_BG_IMAGE:
                        if(params.containsKey("bgAsPth")) {
                            engine.roomManager.onSyncedRoomBgImage(params);
                        }
                        break;


                    case PRECONSUMING_PRODUCT:
                        SmartLog.log(params.getDump());
                        if(success) {
                            // The product is consumed only for a non-null, non-empty sku. A hard
                            // currency reward takes precedence over a soft one; only the hard
                            // reward plays a sound.
                            String sku = params.getUtfString("prod_sku");
                            if(sku!=null) {
                                if(sku.length()>0) {
                                    SmartLog.log("DispatchHandler consuming sku: "+sku);
                                    engine.actionResolver.consumeProduct(sku);
                                    if(params.containsKey("hard_cur_reward")) {
                                        int amount = params.getInt("hard_cur_reward");
                                        engine.storeManager.flyHardCurrencyFlock(amount, engine.width*0.5f, engine.height*0.5f);
                                        engine.game.assetProvider.playSound(engine.game.assetProvider.shopRefillHard, 1f);
                                        engine.netManager.getShopOverviewInfo();

                                        engine.alertManager.alert("You received "+amount+" Gems!");

                                    }
                                    else if(params.containsKey("soft_cur_reward")) {
                                        int amount = params.getInt("soft_cur_reward");
                                        engine.storeManager.flySoftCurrencyFlock(amount, engine.width*0.5f, engine.height*0.5f);
                                        engine.netManager.getShopOverviewInfo();
                                        engine.alertManager.alert("You received "+amount+" Gum!");
                                    }

                                }
                            }
                        }

                        // Runs on every outcome, so the preconsume block is released even when
                        // success is false or the sku is missing.
                        engine.actionResolver.releasePreconsumeBlockGP();
                        break;


                    case REGISTERRING_VIP_GIFT_INTENT:
                        if(success) {
                            engine.stopWaitingOverlay();
                            engine.storeManager.onGiftIntentRegisterred();
                        }
                        break;

                    case HIDING_CONTENT:
                        if(success) {
                            engine.alertManager.alert("Content Removed");
                        }
                        break;

                    // Any server "msg" is shown. Success closes both asset pickers and refetches
                    // the focused charm; errors are logged as "setting asset error".
                    case SETTING_SHOP_CUSTOMIZABLE_ASSET:
                        try {
                            if (params.containsKey("msg")) {
                                String msg7 = params.getUtfString("msg");
                                engine.alertManager.alert(msg7);
                            }

                            if (success) {
                                engine.game.closeFragment(EngineController.FragmentStateType.SELECT_CHARM_BG);
                                engine.game.closeFragment(EngineController.FragmentStateType.SELECT_CHARM_PLATFORM);
                                engine.netManager.getUserFocusCharmInfo(engine.storeManager.getFocusUserCharm());
                            }
                        }
                        catch (Exception e) {
                            SmartLog.logError("setting asset error", e);
                        }
                        break;

                    case SETTING_CHARM_AURA_TYPE:
                        try {
                            if (params.containsKey("msg")) {
                                String msg7 = params.getUtfString("msg");
                                engine.alertManager.alert(msg7);
                            }
                        }
                        catch (Exception e) {
                            SmartLog.logError("setting asset error", e);
                        }
                        break;

                    case SETTING_CHARM_AURA_COLOR:
                        try {
                            if (params.containsKey("msg")) {
                                String msg7 = params.getUtfString("msg");
                                engine.alertManager.alert(msg7);
                            }
                        }
                        catch (Exception e) {
                            SmartLog.logError("setting color error", e);
                        }
                        break;

                    // Shows the server "msg" without checking success; a failure to read it is
                    // logged.
                    case HIDING_CONTENT_MOD:
                        try {
                            String msg7 = params.getUtfString("msg");
                            engine.alertManager.alert(msg7);
                        }
                        catch (Exception e){
                            SmartLog.logError("hide content error", e);
                        }
                        break;

                    // The moderation cases share a shape: on success they show the server "msg"
                    // and refresh the moderation report view.
                    case MUTE_USER_MOD:
                        if(success) {
                            String msg7 = params.getUtfString("msg");
                            engine.alertManager.alert(msg7);
                            engine.game.updateUserModReportView();

                        }
                        break;

                    case SUSPENDING_UPLOAD_USER_MOD:
                        if(success) {
                            String msg7 = params.getUtfString("msg");
                            engine.alertManager.alert(msg7);
                            engine.game.updateUserModReportView();
                        }
                        break;

                    case REMOVING_AVATAR_PIC_USER_MOD:
                        if(success) {
                            String msg7 = params.getUtfString("msg");
                            engine.alertManager.alert(msg7);
                            engine.game.updateUserModReportView();
                        }
                        break;

                    case REMOVING_PROFILE_BIO_USER_MOD:
                        if(success) {
                            String msg7 = params.getUtfString("msg");
                            engine.alertManager.alert(msg7);
                            engine.game.updateUserModReportView();
                        }
                        break;
                    case REMOVING_PROFILE_BG_PIC_USER_MOD:
                        if(success) {
                            String msg7 = params.getUtfString("msg");
                            engine.alertManager.alert(msg7);
                            engine.game.updateUserModReportView();
                        }
                        break;

                    case FINISHING_SHOP_DAILY_SPIN:
                        // The message is shown only when present; reading it is guarded and
                        // logged. A successful spin refetches the shop overview to update
                        // balances.
                        try {
                            String msg7 = params.getUtfString("msg");
                            if(msg7!=null) {
                                engine.alertManager.alert(msg7);
                            }

                        }
                        catch (Exception e){
                            SmartLog.logError(e);
                        }

                        if(success) {
                            engine.netManager.getShopOverviewInfo();
                        }
                        break;

                    case PLAYING_CAPSULE_MACHINE:
                        // The overlay stops before the message read and the result handling.
                        engine.stopWaitingOverlay();
                        try {
                            String msg7 = params.getUtfString("msg");
                            if(msg7!=null) {
                                engine.alertManager.alert(msg7);
                            }

                        }
                        catch (Exception e){
                            SmartLog.logError(e);
                        }

                        if(success) {
                            engine.storeManager.onSuccessfulCapsulePlaying(params);


                        }
                        else if (params.containsKey("slotsFull")) {
                            for (StoreManager.UserCapsule uc : engine.storeManager.getUserSlotCapsules()) {
                                if (uc.getSlotPosition() == 1) {
                                    engine.storeManager.setFocusUserCapsule(uc);
                                    engine.game.openFragment(EngineController.FragmentStateType.SHOP_OPEN_TIMED_CAPSULE, false);
                                    break;
                                }
                            }
                        }
                        break;

                    case OPENING_SHOP_CAPSULE:
                        // Same message handling as the capsule machine; success passes the opened
                        // contents to the store manager.
                        engine.stopWaitingOverlay();
                        try {
                            String msg7 = params.getUtfString("msg");
                            if(msg7!=null) {
                                engine.alertManager.alert(msg7);
                            }

                        }
                        catch (Exception e){
                            SmartLog.logError(e);
                        }

                        if(success) {
                            engine.storeManager.extractFromOpenedCapsule(params);
                            SmartLog.log("OPENING SHOP CAPSULE dump: "+params.getDump());
                        }
                        break;


                    case GETTING_SHOP_DAILY_REWARDS:
                        if(success) {
                            SmartLog.log("GETTING_SHOP_DAILY_REWARDS dump: "+params.getDump());
                            engine.storeManager.onDailyRewardsGotten(params);
                        }
                        break;

                    case GETTING_ASSETS_FOR_VIEW:
                        if(success) {
                            try {
                                engine.assetCacherStore.onAssetPathsForViewReceived(params);
                            }
                            catch (Exception e) {
                                SmartLog.logError(e);
                            }
                        }
                        break;

                    case GETTING_CAPSULE_TIMED_OPEN_COST:
                        if(success) {
                            engine.storeManager.onCapsuleOpenCostReceived(params);
                        }
                        break;

                    case GETTING_CAPSULE_GIFT_COST_AND_ASSET:
                        if(success) {
                            engine.storeManager.onCapsuleGiftCostAndAssetReceived(params);
                        }
                        break;

                    case SPINNING_REWARD_WHEEL:
                        if(success) {
                            SmartLog.log("SPINNING_REWARD_WHEEL dump: "+params.getDump());
                            engine.storeManager.onWheelSpinResponse(params);
                        }
                        break;


                    case GETTING_USER_MOD_ACTIONS:
                        if(success) {
                            engine.initializer.onUserModActionsReceived(params);
                        }
                        break;

                    case GETTING_BOARD_MOD_ACTIONS:
                        if(success) {
                            engine.wallManager.onBoardModActionsReceived(params);
                        }
                        break;

                    case GETTING_USER_MOD_INFO:
                        if(success) {
                            int id = params.getInt("user_mod_id");
                            UserCG user = engine.initializer.getUser(id);


                            boolean globalMute = params.getBool("global_mute");
                            boolean suspendUpload = params.getBool("mod_up_susp");


                            long muteExp = params.getLong("mute_exp");
                            long now = params.getLong("now");

                            String muteTimeLeft = "";
                            int muteCount = params.getInt("mute_count");

                            // Remaining mute time is filled only when the user is globally muted
                            // with a positive expiry. It is the pretty difference between
                            // "mute_exp" and the server's "now" plus " left"; otherwise it stays
                            // "" and clears any earlier value. The mute reason is stored only in
                            // that case too.
                            if(globalMute && muteExp>0) {
                                muteTimeLeft = Utils.getPrettyTimeDif(muteExp, now)+" left";
                                user.setLastModMuteComment(params.getUtfString("mute_rsn"));
                            }

                            user.setMuteCount(muteCount);
                            user.setGlobalMuted(globalMute);
                            user.setUploadSuspended(suspendUpload);
                            user.setMuteTimeLeft(muteTimeLeft);
                            // The muting moderator's name is set only when the key is sent, so an
                            // earlier value stays when it is absent.
                            if(params.containsKey("mute_mod_un")) {
                                user.setLastMuteModUn(params.getUtfString("mute_mod_un"));

                            }

                            engine.game.updateUserModReportView();
                        }
                        break;

                    case GETTING_BOARD_MOD_INFO:
                        if(success) {

                            // The hidden and picture-hidden flags go straight to the board
                            // moderation view.
                            boolean hidden = params.getBool("hid");
                            boolean picHidden = params.getBool("pic_hid");

                            engine.game.updateBoardModReportView(hidden, picHidden);
                        }
                        break;

                    case GETTING_AVATAR_POPUP_INFO:
                        if(success) {

                            // Updates profile info and main charm but, unlike
                            // GETTING_PROFILE_INFO, not avatar info, and fires no UI refresh.
                            int id = params.getInt("user_id");

                            SmartLog.log("Avatar info received, user id: "+id);
                            UserCG user = engine.initializer.getUser(id);
                            user.updateProfileInfo(params);
                            SmartLog.log("avatar info dump: "+params.getDump());
                            user.updateMainCharm(params, id);
                        }
                        break;

                    case REPORTING_VIDEO_AD_FINISHED:
                        if(success) {
                            // The reward is applied only when the server includes
                            // "softCurVidReward".
                            if(params.containsKey("softCurVidReward")) {
                                engine.storeManager.onVideoAdRewardSuccess(params);
                            }
                        }
                        break;

                    case CHECKING_QUEST_AVAILABILITY:
                        // Read with no success check. A reward below 1 shows the bubble for all
                        // video quests watched.
                        int nextVideoReward = params.getInt("nextVideoQuestReward");
                        engine.storeManager.setNextVideoQuestReward(nextVideoReward);
                        if(nextVideoReward<1) {
                            engine.bubbleGuide.view(BubbleGuide.BubbleGoalType.SHOP_REWARDS_VID_QUESTS_ALL_WATCHED,-1);
                        }
                        break;

                    case GETTING_ACCOUNT_EMAIL:
                        if(success) {
                            String address = params.getUtfString("email");
                            engine.game.onAccountEmailReceived(address);
                        }
                        break;


                    // Success is confirmed with a localized alert; failure is silent here.
                    case UPDATING_ACCOUNT_EMAIL:
                        if(success) {
                            engine.alertManager.alert(engine.languageManager.getLang("ALERT_EMAIL_UPDATED"));
                        }
                        break;

                    case CHAT_HAPPENED:
                        // Same pause rule as chat in dispatch: while paused, the message is
                        // dropped in favour of a scheduled full room sync.
                        if(!engine.isPaused()) {
                            engine.roomManager.mutedMessageEvent(params);
                        }
                        else {
                            if(engine.roomManager.getCurrentRoom()!=null) {
                                engine.roomManager.getCurrentRoom().scheduleSyncFull();
                            }
                        }
                        break;

                    // Intents without a case are ignored, but a tracked item is still reported to
                    // netManager below.
                    default:
                        break;
                }

                // Runs for every intent branch once it finishes, whenever the response matched a
                // requestId or a pending cmd item, so netManager can close the request.
                if (usingRequestId) {
                    engine.netManager.onExtensionResponse(item);
                }
            }
        }
    }








    /**
     * Reconciles the local id with the server in one of two directions. If no id is known yet
     * (below 0), the id is read from the server-side "uid" user variable. Otherwise the known id
     * is written into that variable on the client's own user.
     */
    public void attemptIDSync() {
        Gdx.app.log("GUM","DispatchHandler attemptIDSync()");
        if(engine.connectionManager.getId()<0) {
            int retrievedId = -1;
            try {
                // A missing variable or a missing self user throws; the exception is caught and
                // retrievedId stays -1.
                retrievedId = (int) engine.connectionManager.getSfsClient().getMySelf().getVariable("uid").getIntValue();
            }
            catch (Exception e) {

            }
            SmartLog.log("DispatchHandler retrievedId: "+retrievedId);
            // Only a positive id is accepted. It is stored, and then self is initialised, so
            // initSelf runs with that id already set.
            if(retrievedId>0) {
                engine.connectionManager.retrievedId(retrievedId);
                engine.initializer.initSelf();
            }
        }
        else {
            SFSUserVariable uidVar;
            try {
                // The known id is wrapped as the "uid" user variable and set on the client's own
                // user. Any failure is logged.
                uidVar = new SFSUserVariable("uid", engine.connectionManager.getId());
                engine.connectionManager.getSfsClient().getMySelf().setVariable(uidVar);
            } catch (Exception e) {
                SmartLog.logError("error", e);
            }
        }
    }



}
