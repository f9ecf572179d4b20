/*
 * Holds the client's SmartFoxServer connection and the player's stored login, and passes server
 * events on to the engine. init() loads the saved preferences and builds a SmartFox client with
 * this object listening for the events in registerListeners(). checkCredentials() then chooses
 * among an email login, a Facebook session check and a guest login, which are carried out through
 * the engine's network manager. dispatch() receives each client event and reposts it to the libGDX
 * main loop for the engine's dispatch handler. Sign-out, reconnect and connection-problem paths
 * reset this state and rerun the credential check, and getSfsClient() reruns init() whenever the
 * client has been dropped.
 */
package com.briradex.engine.network;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.files.FileHandle;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.exceptions.SFSException;

import java.io.File;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import sfs2x.client.SmartFox;
import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;
import sfs2x.client.core.SFSEvent;
import sfs2x.client.entities.Room;
import sfs2x.client.util.Base64;
import sfs2x.client.util.ConfigData;

/**
 * Most methods that change state are synchronized on this instance, so lifecycle calls, credential
 * changes and status updates from different threads run one at a time; the getters and several
 * setters are not synchronized.
 */
public class ConnectionManager implements IEventListener {
	public static final boolean DEBUG_SFS = false;
	public static final boolean VERBOSE_MODE = false;
	
	public enum NetState {
		STAY, GRAB_N_GO
	}
	public enum Status {
		DISCONNECTED, DISCONNECTING, CONNECTED, CONNECTING, CONNECTION_ERROR, CONNECTION_LOST, LOGGED, IN_A_ROOM, LOGGING_OUT
	}
	/**
	 * Starts null, so on the first init() the setStatus(DISCONNECTED) call counts as a change and
	 * reaches the game.
	 */
	public Status currentStatus = null;
	public NetState currentNetState = null;
	
	public enum AuthType {
		PENDING, GUEST, EMAIL, FACEBOOK;
	}
	public enum UserType {
		PENDING, GUEST, OFFICIAL;
	}

	// User Level Data Fields
	private SmartFox sfsClient;
	/**
	 * Stores un, pw, id, facebook_id and facebook_linked; it is assigned only in init(), so the
	 * persist, check and wipe methods need init() to have run first.
	 */
	private Preferences authPrefs;
	private int id;
	boolean facebookLinked;
	protected String facebook_id;
	protected String facebook_name;
	private String birthday;
	protected String un;
	private String pw;
	public String bday;
	public int age;
	boolean initialized;
	private AuthType authType;
	private UserType userType;
	/**
	 * True only when checkCredentials() found a username, an id and, except for Facebook auth, a
	 * password, or after persistCredentials() has written them; becomeGuest() and
	 * wipeLocalCredentials() set it back to false.
	 */
	private boolean CREDENTIALS_EXIST;
	public boolean NEW_USER;
	public boolean attemptingExternalUITransaction;
	private String avatarPath;
	private String regEmail;
	private String deviceEmail = ""; ///< the device's email as reported by the action resolver

	/**
	 * Both are reset to empty strings by init(); only the getters and setters below read or change
	 * them.
	 */
	protected String admRegId;			protected String gcmRegId;

	// category name
	protected String categoryName;

	// password hashing salt
	protected byte[] salt;

    String lastRequestedPasswordForReset;
	
	String lastRequestedPasswordToken;

    /**
     * Counts calls to attemptAnotherTokenSubmit(); nothing in this class resets it.
     */
    int tokenSubmitCtr;
    String lastRequestedPasswordUsername;
    /**
     * Millisecond time of the last connection-problem call that got past the throttle; it starts
     * at 0, so the first call is always handled.
     */
    long lastReconnectAttempt;

    EngineController engine;
	
	public ConnectionManager(EngineController engine) {
		SmartLog.logMethod();
		SmartLog.logThreadId("ConnectionManager instantiation");
		this.engine = engine;
		attemptingExternalUITransaction = false;
	}
	
	public synchronized void init() {
		SmartLog.logMethod();
		SmartLog.logThreadId("ConnectionManager init()");
		// Resets the user to pending before checkCredentials() runs, because that method sets
		// authType on some paths only and reads it to choose the login route.
		NEW_USER = false;
		CREDENTIALS_EXIST = false;
		userType = UserType.PENDING;
		authType = AuthType.PENDING;
		gcmRegId = "";
		admRegId = "";
		facebook_name = "";
		birthday = "";

		initialized = true;
		// Must be loaded before checkCredentials(), which reads every stored field from these
		// preferences.
		authPrefs = Gdx.app.getPreferences("com.briradex.authPrefs");

		try{
			SmartLog.log("ConnectionManager authPrefs dump: " + authPrefs.toString());
		} catch (Exception e) {}

		// The client and status are set up before checkCredentials(), which may hand off to a
		// login request.
		initSmartFox();
		setStatus(Status.DISCONNECTED);
		currentNetState = NetState.STAY;
		checkCredentials();
		setDeviceEmail(engine.actionResolver.getEmail());

        // todo: remove hardcoding
        age = 25;
	}
	
	/**
	 * Only logs; the connection and listeners stay in place during a pause, while dispatch() drops
	 * chat events until the engine resumes.
	 */
	public synchronized void onPause() {
		SmartLog.log("ConnectionManager.onPause()", SmartLog.LogFocus.GENERAL);
	}
	
	public synchronized void onResume() {
		SmartLog.logMethod();
		SmartLog.logThreadId("ConnectionManager onResume()");

		if(initialized) {// skip until init() has run, so listeners are not registered twice
			registerListeners();
		}
	}
	
	/**
	 * Leaves sfsClient null, so the next getSfsClient() call reruns init() and builds a new client
	 * with fresh listeners.
	 */
	public synchronized void onDestroy() {
		SmartLog.log("ConnectionManager.onDestroy() removing SFS listeners", SmartLog.LogFocus.GENERAL);
		if (getSfsClient() != null){
			sfsClient.disconnect();
			sfsClient.removeAllEventListeners();
			sfsClient = null;
		}
	} 
	
	public synchronized void initSmartFox() {
        // A new client has no listeners, which is why registerListeners() follows; BlueBox HTTP
        // tunnelling is off and the reconnection window is one second.
        sfsClient = new SmartFox(false);
        sfsClient.setUseBlueBox(false);
        sfsClient.setReconnectionSeconds(1);
		registerListeners();
	}
	
	public synchronized void connect(String host, String port) {
		// Does nothing while an attempt is already in progress, so repeated calls cannot start
		// parallel connections.
		if (getSfsClient().isConnecting() == false) {			
			ConfigData data = new ConfigData();
			data.setPort(9933);	data.setHttpPort(8080);	data.setPort(Integer.parseInt("9933"));	data.setHost("live.server.example"); data.setUdpPort(9934); data.setUdpHost("live.server.example"); data.setZone("DraroRaZone"); data.setDebug(false); data.setUseBBox(false);
			
			// A non-empty port connects straight to host:port and leaves the ConfigData unused; an
			// empty one connects with the ConfigData and ignores the host argument. A non-numeric
			// port such as "99x" makes parseInt throw NumberFormatException.
			if (port.length() > 0){	int portNumber = Integer.parseInt(port);	getSfsClient().connect(host, portNumber);
			} else {	getSfsClient().connect(data);	}
		}
	}

		/**
		 * Returns the path of the config file to use: on desktop the bundled internal copy, on
		 * other platforms the external-storage path, after first copying the bundled file there if
		 * it is missing.
		 */
		private String checkSFSConfig() {

			SmartLog.log("ConnectionManager.checkSFSConfig()", SmartLog.LogFocus.GENERAL);
			SmartLog.log("ConnectionManager.checkSFSConfig() absolutePath: " + (new File(".")).getAbsolutePath());
			SmartLog.log("ConnectionManager.checkSFSConfig() absolutePath list: " + (new File(".")).list().toString());
			SmartLog.log("ConnectionManager.checkSFSConfig() Gdx.files.getLocalStoragePath(): " + Gdx.files.getLocalStoragePath());
			SmartLog.log("ConnectionManager.checkSFSConfig() Gdx.files.getExternalStoragePath(): " + Gdx.files.getExternalStoragePath());

			FileHandle configFileInternal = Gdx.files.internal("data/" + "sfs-config.xml");
			FileHandle configFileExternal = Gdx.files.external("/Drarora/sfs-config.xml");

			// Built before the platform check; on desktop it is replaced by the internal file's
			// absolute path.
			String configFilePath = Gdx.files.getExternalStoragePath() + configFileExternal.path();

			// on desktop the bundled config is used in place
			if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
				SmartLog.log("ConnectionManager.checkSFSConfig() configFile is just in desktop folder, returning");
				configFilePath = configFileInternal.file().getAbsolutePath();
			} else {
				SmartLog.log("ConnectionManager.checkSFSConfig() configFile exists gdx: " + configFileInternal.exists());
				SmartLog.log("ConnectionManager.checkSFSConfig() new configFile exists gdx: " + configFileExternal.exists());

				// copy the bundled config to external storage if it isn't there yet
				if(configFileExternal.exists()){
					SmartLog.log("ConnectionManager.checkSFSConfig() config already exists locally, no need to copy");
				} else {
					try {
						SmartLog.log("ConnectionManager.checkSFSConfig() copying config locally");
						// If copyTo throws, the exception is dropped and the external path is
						// still returned.
						configFileInternal.copyTo(configFileExternal);
					} catch (Exception e) {}


					SmartLog.log("ConnectionManager.checkSFSConfig() configFile exists gdx: " + configFileInternal.exists());
					SmartLog.log("ConnectionManager.checkSFSConfig() new configFile exists gdx: " + configFileExternal.exists());
					SmartLog.log("ConnectionManager.checkSFSConfig() configFilePath: " + configFilePath);
				}
			}

			return configFilePath;
		}
	/**
	 * Each event type below is routed to dispatch(); an event type left out here never reaches the
	 * engine's dispatch handler.
	 */
	public synchronized void registerListeners(){
		SmartLog.log("ConnectionManager.registerListeners()", SmartLog.LogFocus.GENERAL);
		getSfsClient(); // makes sure sfsClient is initialized
		sfsClient.addEventListener(SFSEvent.EXTENSION_RESPONSE, this);
		sfsClient.addEventListener(SFSEvent.CONNECTION, this);
		sfsClient.addEventListener(SFSEvent.CONNECTION_LOST, this);
		sfsClient.addEventListener(SFSEvent.LOGIN, this);
		sfsClient.addEventListener(SFSEvent.LOGOUT, this);
		sfsClient.addEventListener(SFSEvent.LOGIN_ERROR, this);
		sfsClient.addEventListener(SFSEvent.ROOM_JOIN, this);
		sfsClient.addEventListener(SFSEvent.HANDSHAKE, this);
		sfsClient.addEventListener(SFSEvent.SOCKET_ERROR, this);
		sfsClient.addEventListener(SFSEvent.ROOM_ADD, this);
		sfsClient.addEventListener(SFSEvent.ROOM_CREATION_ERROR, this);
		sfsClient.addEventListener(SFSEvent.ROOM_JOIN_ERROR, this);
		sfsClient.addEventListener(SFSEvent.CONFIG_LOAD_FAILURE, this);
		sfsClient.addEventListener(SFSEvent.OBJECT_MESSAGE, this);
		sfsClient.addEventListener(SFSEvent.USER_ENTER_ROOM, this);
		sfsClient.addEventListener(SFSEvent.USER_EXIT_ROOM, this);
		sfsClient.addEventListener(SFSEvent.USER_COUNT_CHANGE, this);
		sfsClient.addEventListener(SFSEvent.ROOM_GROUP_SUBSCRIBE, this);
		sfsClient.addEventListener(SFSEvent.ROOM_GROUP_SUBSCRIBE_ERROR, this);
		sfsClient.addEventListener(SFSEvent.ROOM_GROUP_UNSUBSCRIBE, this);
		sfsClient.addEventListener(SFSEvent.ROOM_GROUP_UNSUBSCRIBE_ERROR, this);
		sfsClient.addEventListener(SFSEvent.USER_VARIABLES_UPDATE, this);
		sfsClient.addEventListener(SFSEvent.PUBLIC_MESSAGE, this);
		sfsClient.addEventListener(SFSEvent.CONNECTION_RETRY, this);
		sfsClient.addEventListener(SFSEvent.CONNECTION_RESUME, this);
	}
	
	public synchronized Room getSFSRoom(String roomName) {
		return getSfsClient() == null ? null : getSfsClient().getRoomByName(roomName);
	}
	
	public synchronized void removeTransactionOverlay(){
		attemptingExternalUITransaction = false;
	}

	public synchronized void startTransactionOverlay() {
		attemptingExternalUITransaction = true;
	}
	
	/**
	 * Only real changes reach the game, so setting the same status twice in a row notifies it
	 * once. The switch has only a default branch, so every new status goes to
	 * onConnectionStatusChanged.
	 */
	public synchronized void setStatus(Status status) {
		if (status != currentStatus) {
			currentStatus = status;
			switch (currentStatus) {
				default:
					engine.game.onConnectionStatusChanged(currentStatus);
			}
		}
	}
	
	public synchronized void setNetState(NetState netState) {
		currentNetState = netState;
		currentNetState = NetState.STAY;
	}
	
	public Status getStatus() {
		return currentStatus;
	}

	public void toggleSfsBlueBox(boolean enable) {
		getSfsClient().setUseBlueBox(enable);
	}
	
	/**
	 * If the client still reports connected right after disconnect(), the status becomes
	 * DISCONNECTING; otherwise it becomes DISCONNECTED.
	 */
	public synchronized void disconnectSfs(String reason) {
		SmartLog.log("ConnectionManager disconnectSfs() reason: " + reason);
		disconnect();
		if  (getSfsClient().isConnected()) {
			setStatus(Status.DISCONNECTING);
		} else {
			setStatus(Status.DISCONNECTED);
		}
	}
	
	/**
	 * Disconnects only when the client is connected or still connecting; an idle client is left
	 * alone.
	 */
	private synchronized void disconnect() {
		if (getSfsClient().isConnected()) {
			getSfsClient().disconnect();
		} else {
			if (getSfsClient().isConnecting()) {
				getSfsClient().disconnect();
			}
		}
	}
	
	/**
	 * Unlike disconnectSfs(), this disconnects without checking the client's state and always
	 * reports DISCONNECTING; a NullPointerException from the call is ignored.
	 */
	public synchronized void forceDisconnect() {
		SmartLog.log("ConnectionManager forceDisconnect()");

        try{getSfsClient().disconnect();} catch (NullPointerException e){}
		setStatus(Status.DISCONNECTING);
	}
	
	/**
	 * Writes the held id only when it is positive, so the -1 used for guests is never saved.
	 */
	public void persistId(int id) {
		if (this.id > 0) {
			authPrefs.putInteger("id", this.id);
			authPrefs.flush();
		}
	}
	
	/**
	 * Writes the id (only if positive), the Facebook id ("default" when null, which
	 * checkCredentials() reads as absent), the username and the password, then flushes.
	 * CREDENTIALS_EXIST is set after the flush, so if any step throws, the flag keeps its old
	 * value and the error is logged.
	 */
	public synchronized void persistCredentials() {
		SmartLog.log("ConnectionManager persistCredentials()");
		try {
			if (this.id > 0) {
				authPrefs.putInteger("id", this.id);
			}
			if (facebook_id != null) {
				authPrefs.putString("facebook_id", facebook_id);
			} else {
				authPrefs.putString("facebook_id", "default");
			}
			authPrefs.putString("un", un);
			Gdx.app.log("GUM", "Saving credentials");
			authPrefs.putString("pw", pw);
			authPrefs.flush();
			CREDENTIALS_EXIST = true;
		} catch (Exception e) {
			SmartLog.logError("persistCredentials error", e);
		}
	}

	/**
	 * Saves the link flag next to the id so checkCredentials() can tell an email account with a
	 * linked Facebook id from a Facebook-auth account.
	 */
	public synchronized void persistFacebookLink() {
        authPrefs.putString("facebook_id", facebook_id);
        authPrefs.putBoolean("facebook_linked", facebookLinked);
        authPrefs.flush();
	}

	public String getUsername() {
		return un;
	}
	public int getId() {
		return id;
	}
	
	/**
	 * The username must already be set, because persistCredentials() writes un as it stands.
	 */
	public synchronized void manualEmailLoginWithPasswordSuccess(int id, String avatarPath, String password) {
        setId(id);
        this.avatarPath = avatarPath;
        setPw(password);
		persistCredentials();
	}
	
	/**
	 * Any exception inside the try, including one from the logging lines, is logged and the steps
	 * after it are skipped.
	 */
	public synchronized void authorizeUser(UserType userType, AuthType authType) {
        boolean wasPending = false;
        SmartLog.logMethod();
		try {
			SmartLog.log("ConnectionManager.authorizeUser");
			SmartLog.log("to user type: " + userType);
			SmartLog.log("to auth type: " + authType);
			SmartLog.log("sfs guest: " + getSfsClient().getMySelf().isGuest());

			engine.stopWaitingOverlay();
			
			// Records whether the user was pending or a guest before the type changes, so the
			// start transition runs only when moving up from those states and not when an official
			// user is authorized again.
			if (this.userType == UserType.PENDING || this.userType == UserType.GUEST) {
				wasPending = true;
			}
			// user moving from guest to auth
			setUserType(userType);
			setAuthType(authType);
				
			// new user signing in for first time
			if (NEW_USER && userType == UserType.OFFICIAL) {
				persistCredentials();
				NEW_USER = false;
			}Gdx.app.log("GUM", "ConnectionManager authorizeUser() waspending:" + wasPending );
			if (wasPending){
				engine.doStartTransition(false); // first run
			}
		} catch (Exception e) {
			SmartLog.logError("eoor authorizeUser", e); }
	}

	/**
	 * setFacebookLinked() also writes an empty Facebook id to preferences, which fails
	 * checkCredentials()' length test and so counts as no Facebook id.
	 */
	public synchronized void deAuthorizeUser() {
		setUserType(UserType.GUEST);
		setAuthType(AuthType.GUEST);
        setFacebookLinked(false, "");
	}

	// for when a new user wants to sign up as a guest (button-click)
	public synchronized void becomeGuest(){
		setUserType(UserType.GUEST);
		setAuthType(AuthType.GUEST);
		setUn("");
		setPw("");
		this.id = -1;
		CREDENTIALS_EXIST = false;
	}
	/**
	 * Returns null if the hashing algorithm is unavailable; the caller gets no other signal.
	 */
	public byte[] getNewSalt(){
		PasswordEncryptionService encryption;
		byte[] salt = null;
		try {
			encryption = new PasswordEncryptionService();
			salt = encryption.generateSalt();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return salt;
	}
	/**
	 * Hashes the password with ascii passed as the salt, for example bytes from getNewSalt(), and
	 * returns the hash as Base64 text.
	 */
	public synchronized String encryptPassword(String password, byte[] ascii) {
		byte[] encryptedPwBytes = null;
        try {
			new PasswordEncryptionService();
			encryptedPwBytes = PasswordEncryptionService.getEncryptedPassword(password, ascii);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (InvalidKeySpecException e) {
			e.printStackTrace();
		}
        return Base64.encodeBytes(encryptedPwBytes);
	}

	/**
	 * Starts by assuming credentials exist and clears the flag for each missing piece. Example: un
	 * "u1", id 12, a stored password and no Facebook id give authType EMAIL and an email login;
	 * the same data with id -1 clears the flag, and initAsGuest() runs.
	 */
	public synchronized void checkCredentials() {
		CREDENTIALS_EXIST = true;
		SmartLog.log("Checking for credentials");

         // "default" is the placeholder written by wipeLocalCredentials(), so it counts as absent,
         // the same as an empty string.
         if (authPrefs.getString("un", "default").equals("default") || authPrefs.getString("un", "default").equals("")) {
			CREDENTIALS_EXIST = false;
			SmartLog.log("Connection manager credential check, no username, setting to false");
		} else {
			un = authPrefs.getString("un", "default");
			SmartLog.log("Un: " + un);
		}
		// A Facebook id counts only when it is not "default", "none" or empty. If it is only
		// linked to an email account, authType is left unchanged; otherwise the account is treated
		// as Facebook-auth.
		if (!authPrefs.getString("facebook_id", "default").equals("default") && !authPrefs.getString("facebook_id", "default").equals("none") && authPrefs.getString("facebook_id", "").length()>0) {
			if (authPrefs.getBoolean("facebook_linked", false)) {
                facebookLinked = true;
			} else {
                setAuthType(AuthType.FACEBOOK);
			}
			facebook_id = authPrefs.getString("facebook_id", "default");
		}
		
		// Any negative id, including the -1 default and the wiped value, means there is no id.
		if (authPrefs.getInteger("id", -1) < 0) {
			CREDENTIALS_EXIST = false;
			SmartLog.log("Connection manager credential check, no id, setting to false");
		} else {
			id = authPrefs.getInteger("id", -1);
			SmartLog.log("Id: " + id);
		}
		
		// Facebook-auth accounts need no stored password; for every other account a real password
		// also sets authType to EMAIL, replacing the PENDING set by init().
		if (authType != AuthType.FACEBOOK) {
			if (authPrefs.getString("pw", "default").equals("default") || authPrefs.getString("pw", "default").equals("")) {
				CREDENTIALS_EXIST = false;
				SmartLog.log("Connection manager credential check, no pw, setting to false");
			} else {
				pw = authPrefs.getString("pw", "default");
				setAuthType(AuthType.EMAIL);
			}
		}
		if (CREDENTIALS_EXIST) {
            // Without the main permissions no login starts here; onPermissionsAgreed() reruns this
            // check later.
            if (engine.actionResolver.checkMainPermissions()){
                if (authType == AuthType.FACEBOOK) {
                    SmartLog.log("ConnectionManager credentials found, fb user");
                    engine.actionResolver.checkFacebookLoggedIn();
                } else if (authType == AuthType.EMAIL) {
                    SmartLog.log("ConnectionManager credentials found, non-fb, making login request ");
                    engine.netManager.loginSfsEmail(un, pw, id, false);

                    // For an email account with a linked Facebook id, the Facebook session is
                    // checked after the email login has been started.
                    if (isFacebookLinked()) engine.actionResolver.checkFacebookLoggedIn();
                }
            }

		} else {
			SmartLog.log("ConnectionManager: No credentials, new user");
			// The guest path does not wait for permissions.
			initAsGuest();
		}
	}

    public boolean isFacebookLinked() {
        return facebookLinked;
    }

    /**
     * Writes to preferences at once, so it must run after init() has loaded authPrefs.
     */
    public void setFacebookLinked(boolean facebookLinked, String facebook_id) {
        this.facebookLinked = facebookLinked;
        this.facebook_id = facebook_id;
        persistFacebookLink();
    }

    public synchronized void initAsGuest(){ // for first time guests
        engine.actionResolver.disconnectFacebook();
        // Marks this guest so that a later authorizeUser(OFFICIAL, ...) saves its credentials.
        NEW_USER = true;
        setAuthType(AuthType.GUEST);
        setUserType(UserType.GUEST);
        engine.netManager.loginSfsGuest();
    }
	
	/**
	 * Unlike signOut(), this keeps the stored credentials, so checkCredentials() picks up the same
	 * account again before the old connection is forced closed.
	 */
	public synchronized void userRequestsReconnect() {
		engine.unInitSystems();
		engine.transitionManager.clearStates();
		engine.doStartTransition(false);
		engine.fragmentManager.signOutHideFrags();
		engine.netManager.clearAllIntents();
        checkCredentials();
		engine.netManager.onLifecycleEvent();
        engine.game.doSignoutUi();
        forceDisconnect();
        engine.alertManager.alert(engine.languageManager.getLang("ALERT_MANUAL_RESET_ATTEMPTING"));
	}
	
	public synchronized void signOut(boolean silent) {
        // Facebook is disconnected while the old auth state can still be read; the wipe and
        // deAuthorizeUser() that follow reset the user to guest.
        if (hasFbAuthOrLink()) {
            engine.actionResolver.disconnectFacebook();
        }
        wipeLocalCredentials();
        deAuthorizeUser();

        engine.unInitSystems();

        engine.transitionManager.clearStates();

        engine.doStartTransition(false);

        engine.fragmentManager.signOutHideFrags();
        engine.netManager.clearAllIntents();
        engine.netManager.loginSfsGuest();

		engine.netManager.onLifecycleEvent();
        engine.game.doSignoutUi();
        if (hasFbAuthOrLink()) {
            engine.actionResolver.signOutFacebook();
        }

        engine.userPrefs.onSignedOut();
        forceDisconnect(); // call last
	}

	/**
	 * Skipped entirely while devManager.spoofing is set. The placeholder values are written and
	 * flushed, then clear() empties the preferences; either way checkCredentials() reads them as
	 * absent.
	 */
	public synchronized void wipeLocalCredentials() {
        SmartLog.logMethod();
		try {
			if(!engine.devManager.spoofing) {
				authPrefs.putString("un", "default");
				authPrefs.putString("pw", "default");
				authPrefs.putString("facebook_id", "default");
				authPrefs.putInteger("id", -1);
                authPrefs.putBoolean("facebook_linked", false);
				authPrefs.flush();
				authPrefs.clear();
				un = null;
				pw = null;
				facebook_id = null;
				setAuthType(AuthType.GUEST);
				CREDENTIALS_EXIST = false;
			}
		} catch (Exception e) {
			SmartLog.logError("wipeLocalCredentials error", e);
		}
	}
	
	/**
	 * Called by the SmartFox client for each registered event; each event is posted with
	 * postRunnable so the engine handles it on the libGDX main loop. Chat events that arrive while
	 * the engine is paused are dropped, not queued, while other events are queued even when
	 * paused.
	 */
	@Override
	public void dispatch(final BaseEvent event) {
		try {
			if (engine.isPaused() && event.getType().equalsIgnoreCase(SFSEvent.PUBLIC_MESSAGE)){
				SmartLog.log("ConnectionManager currently paused, ignoring chat");
			} else {
				Gdx.app.postRunnable(new Runnable(){
					@Override
					public void run()
					{
						try {
                            engine.dispatchHandler.dispatch(event);
						} catch (SFSException sfse) {
							SmartLog.logError("ConnectionManager dispatch catch-all", sfse);
							engine.actionResolver.trackEvent("error", "dispatch catch-all", sfse.toString());
						}
					}
				});
			}
		} catch (Exception e) {
			SmartLog.logError("ConnectionManager dispatch catch-all", e);
			engine.actionResolver.trackEvent("error", "dispatch catch-all", e.toString());
		}
	}
	
	public void setFacebookId(String facebook_id) {
        this.facebook_id = facebook_id;
	}

	/**
	 * True for Facebook-auth accounts and for email accounts with a linked Facebook id.
	 */
	public boolean hasFbAuthOrLink() {
        return getAuthType() == AuthType.FACEBOOK || isFacebookLinked();
	}

	public void setBirthday(String bday) {
		this.birthday = bday;
	}
	public String getBirthday() {
		return birthday;
	}
	public String getLastRequestedPasswordUsername() {
		return lastRequestedPasswordUsername;
	}

	public void setLastRequestedPasswordUsername(String lastRequestedPasswordUsername) {
		// Trimmed when stored, so " name " becomes "name"; a null argument throws
		// NullPointerException.
		this.lastRequestedPasswordUsername = lastRequestedPasswordUsername.trim();
	}

	public String getLastRequestedPasswordToken() {
		return lastRequestedPasswordToken;
	}

	public void setLastRequestedPasswordToken(String lastRequestedPasswordToken) {
		this.lastRequestedPasswordToken = lastRequestedPasswordToken;
	}

	public void setLastRequestedPasswordForReset(String lastRequestedPasswordForReset) {
		this.lastRequestedPasswordForReset = lastRequestedPasswordForReset;
	}

	public String getLastRequestedPasswordForReset() {
		return lastRequestedPasswordForReset;
	}

	/**
	 * The counter is incremented before the check, so calls 1 to 3 return true and the fourth and
	 * later return false.
	 */
	public boolean attemptAnotherTokenSubmit(){
		tokenSubmitCtr++;
		return tokenSubmitCtr <= 3;
	}

	/**
	 * Only email and Facebook users rerun the check; guests are skipped because checkCredentials()
	 * starts a guest login without waiting for permissions.
	 */
	public void onPermissionsAgreed() {
		// act like you were just signed in
        if (getAuthType() == ConnectionManager.AuthType.EMAIL || getAuthType() == ConnectionManager.AuthType.FACEBOOK ){
            checkCredentials();
        }
	}

	public String getGcmRegId() {
		return gcmRegId;
	}
	public void setGcmRegId(String gcmRegId) {
		this.gcmRegId = gcmRegId;
	}
	public String getAdmRegId() {
		return admRegId;
	}
	public void setAdmRegId(String admRegId) {
		this.admRegId = admRegId;
	}


    protected void setId(int id){
        this.id = id;
    }

    public String getUn() {
        return un;
    }

    private void setUn(String un) {
        this.un = un;
    }

    public String getPw() {
        return pw;
    }

    private void setPw(String pw) {
        this.pw = pw;
    }

    public boolean isOFFICIAL_USER() {
        return userType == ConnectionManager.UserType.OFFICIAL;
    }

    public UserType getUserType() {
        return userType;
    }

    private void setUserType(UserType userType) {
        this.userType = userType;
    }

    public boolean isCREDENTIALS_EXIST() {
        return CREDENTIALS_EXIST;
    }

    public void setCREDENTIALS_EXIST(boolean CREDENTIALS_EXIST) {
        this.CREDENTIALS_EXIST = CREDENTIALS_EXIST;
    }

    public AuthType getAuthType() {
        return authType;
    }

    private void setAuthType(AuthType authType) {
        this.authType = authType;
    }

    /**
     * Takes a server-supplied id only when none is held (negative) and the new one is positive.
     * For example, a held -1 and a server value of 57 store 57; an existing id is never replaced.
     */
    public void retrievedId(int id){
        if (this.id < 0 && id > 0 ) {
            setId(id);
            persistId(id);
        }
    }

    public String getFacebook_name() {
        return facebook_name;
    }

    public void setFacebook_name(String username) {
        this.facebook_name = username;
    }

    public void setUsername(String un) {
        this.un = un;
    }

    public String getFacebookId() {
        return facebook_id;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getAge() {
        return age;
    }

    /**
     * Only the exact string "ban" counts, and permissionLevel must not be null. A pure guest, with
     * both user and auth type GUEST, is never banned here; any other account is alerted and signed
     * out, and true is returned.
     */
    public boolean checkBanned(String permissionLevel, ISFSObject objOut) {

        boolean isBanned = false;
        SmartLog.log("ConnectionManager checkBanned userType: " + userType.name());
        SmartLog.log("ConnectionManager checkBanned authType: " + authType.name());

        if(userType == UserType.GUEST && authType == AuthType.GUEST){
            SmartLog.log("ConnectionManager checkBanned TRUE, but guest, so letting them continue");
        } else {

            if (permissionLevel.equals("ban")) {
                SmartLog.log("ConnectionManager checkBanned TRUE dump: " + objOut.getDump());
                engine.alertManager.alert("permission level: " + permissionLevel);
                engine.connectionManager.signOut(false);
                isBanned = true;
            }
        }
        return isBanned;
    }

    public String getPassword() {
        return pw;
    }

    public void setPassword(String password) {
        this.pw = password;
    }

    /**
     * When the client has been dropped, for example by onDestroy(), this clears pending intents
     * and reruns init(), which also checks credentials again and may start a login.
     */
    public SmartFox getSfsClient() {
        if (sfsClient == null) {
            SmartLog.log("ConnectionManager getSFSCliente null? " + (sfsClient == null), SmartLog.LogFocus.NET_INTENTS);
            engine.netManager.clearAllIntents();

            init();
        }
        return sfsClient;
    }

    public String getAvatarPath() {
        return avatarPath;
    }

    public void setAvatarPath(String avatarPath) {
        this.avatarPath = avatarPath;
    }

    public String getRegEmail() {
        return regEmail;
    }

    public void setRegEmail(String regEmail) {
        this.regEmail = regEmail;
    }
	public String getDeviceEmail() {
		return deviceEmail;
	}

	public void setDeviceEmail(String deviceEmail) {
		this.deviceEmail = deviceEmail;
	}

	public synchronized void onConnectionProblem() {
		doOnConnectionProblem();

	}

	private synchronized	void doOnConnectionProblem() {
        // The wait state and clearing of intents happen on every call; only the reconnect part
        // below is throttled.
        engine.transitionManager.setWaitState();

        engine.netManager.clearAllIntents();

		// ignore repeated calls within 500 ms
		if(System.currentTimeMillis() < lastReconnectAttempt + 500){
				SmartLog.log("returning from onConnectionProblem, too many requests");
		} else {
			lastReconnectAttempt = System.currentTimeMillis();
			// Read before checkCredentials(), which can change the user type through
			// initAsGuest(), so the room manager gets the type from before the reset.
			boolean isOfficial = engine.connectionManager.isOFFICIAL_USER();

			SmartLog.log("dispatchHandler onConnectionProblem");
			engine.connectionManager.setStatus(Status.DISCONNECTED);
			// Drops the client so that getSfsClient() builds a fresh one on its next use.
			onDestroy();
			checkCredentials();
			engine.roomManager.onConnectionLost(isOfficial);
		}
	}
}
