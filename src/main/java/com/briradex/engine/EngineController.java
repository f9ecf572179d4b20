/*
 * Acts as the libGDX application listener at the center of the client: it builds every manager,
 * camera and the shared sprite batch, then runs the per-frame loop that updates and draws them.
 * Startup is staged: the constructor and onInitialization create the input and transition
 * plumbing, create and initLoading build the managers and start asset loading, and init finishes
 * asset-dependent setup once the initial assets are loaded. After that, doStartTransition picks
 * the first screen by user type, and until then each frame shows only the wait screen. Platform
 * callbacks such as back, banner resize, device info and restart are posted onto the render
 * thread, and most managers receive this controller so they can call back into it.
 */
package com.briradex.engine;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.drarora.AssetProvider;
import com.drarora.GameProvider;
import com.briradex.engine.admin.AdminController;
import com.briradex.engine.admin.UserCGAdmin;
import com.briradex.engine.admin.WallPostAdmin;
import com.briradex.engine.admin.WallResponseAdmin;
import com.briradex.engine.admin.WallThreadAdmin;
import com.briradex.engine.assets.AssetCacher;
import com.briradex.engine.assets.AssetCacherStore;
import com.briradex.engine.assets.AssetUploader;
import com.briradex.engine.input.InputManager;
import com.briradex.engine.interfacing.ActionResolver;
import com.briradex.engine.interfacing.GameProviderBase;
import com.briradex.engine.network.ConnectionManager;
import com.briradex.engine.network.DispatchHandler;
import com.briradex.engine.network.NetManager;
import com.briradex.engine.network.RoomManager;
import com.briradex.engine.network.UserPrefs;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.specialization.Specializer;
import com.briradex.engine.ui.EmojiPainter;
import com.briradex.engine.ui.element.CustomOrthographicCamera;
import com.briradex.engine.ui.element.RightFragment;
import com.briradex.engine.ui.element.Scroller;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class EngineController implements ApplicationListener {
	public enum GeneralFragmentStateType {
		UNBLOCK_ARE_YOU_SURE, DOWNLOAD_MAIN_APP_FOR_IAPS, DELETE_CORRESPONDENCE, SIGN_OUT, DISABLE_PMS_ARE_YOU_SURE, PMS_FROM_FRIENDS_ONLY_ARE_YOU_SURE, DOWNLOAD_MAIN_APP_FOR_PIC_UPLOAD, UPGRADE_APP, GENERAL_WARNING, GENERAL_TEXT, UNMUTE_ARE_YOU_SURE, RESTORE_UPLOAD_ARE_YOU_SURE, UNHIDE_CONTENT_ARE_YOU_SURE, UPLOAD_PIC_DISCLAIMER
	}

	public enum FragmentStateType {
		PROFILE, ROOM_LIST, FRIENDS, SETTINGS, CHAT, MESSAGES, EXIT, AVATAR_POPUP, GENERAL, REPORT, TOP_RIGHT_LINE_MENU, NO_USERS_IN_ROOM, REVIEW_REMINDER, STORE, UPLOAD_IMAGE, MESSAGE_MENU, IMAGE_EDITOR, WALL_OVERVIEW, NEW_THREAD, NEW_POST, NEW_RESPONSE, IMAGE_FOCUS, ROOM_HEADER, FEED_OVERVIEW, WALL_SETTINGS, SHARE_PICKER, WALL_CONTENT_AGREEMENT, FACEBOOK_INVITE, VIP_MENU, LEFT_FRAGMENT_VIP, VIP_POPUP, COLOR_PICKER, COLOR_SELECTOR, VIP_GIFT, VIP_GIFT_FRIENDS, LEFT_MENU_BOARDS, HIDE, REPORT_MOD, PROFILE_CONTENT_AGREEMENT, MUTE_MOD_FRAGMENT, MOD_OVERVIEW, REPORT_MOD_BOARD, AURA_SELECTOR, LANGUAGE_PICK, LANGUAGE_PICK_ALL, ROOM_LIST_TILES, ROOM_GROUP_POPOP, CHAT_RULES_AGREEMENT, VIP_BADGE_SELECTOR, EMAIL_CHANGER, UPLOAD_PROFILE_PICKER, SHOP_MENU, SHOP_OVERVIEW, VIP_PROF_BORDER_SELECTOR, SHOP_OPEN_MACHINE, SHOP_MACHINE_TO_CAPSULE, SHOP_REWARDS, SHOP_BUY_HARD, CHARMS_FROM_CAPSULE, SHOP_USER_CHARMS, USER_CHARM_FOCUS, PRIVATE_MESSAGE_CONTENT_AGREEMENT, SHOP_OPEN_TIMED_CAPSULE, SHOP_GIFT_FRIENDS, SHOP_GIFT_POS, SHOP_PREVIEW_MACHINE, USER_ITEM_FOCUS, CHARM_EDIT_POPUP, CHARM_EDIT_PROFILE_POPUP, SHOP_USER_MAIN_CHARM_SELECTOR, CHARM_HOVER_ANIM, SELECT_CHARM_BG, SELECT_CHARM_PLATFORM, SELECT_CHARM_AURA_COLOR, SELECT_USER_CHARM, SELECT_USER_ITEM, CHARM_ITEM_CHEST, CHARM_ITEM_FOCUS, GIFT_ITEM_RECEIVED, ACHIEVEMENTS, SHOP_COLLECTION_DRILLDOWN, PERMISSIONS
	}

	/**
	 * Screen states held by state and nextState; initLoading starts both at LOGIN_WAIT, and
	 * doStartTransition moves on to HOME for official users or LOGIN_MAIN for guests.
	 */
	public enum EngineStateType {
		LOGIN_MAIN, LOGIN_EXISTING, NONE, LOGIN_WAIT, USER, LOGIN_TYPE, HOME, TOPICS, FRIENDS, MESSAGES, STORE, SETTINGS, RANKINGS, AVATAR_BIRTHDAY, USERNAME_SELECTION, FEED, RESET_PASSWORD_TOKEN, WALL, RESET_PASSWORD_NEW_PW
	};

	/**
	 * Read through getPlatform, which reports ANDROID while this is null.
	 */
	private String platform;
	public ActionResolver actionResolver;
	/**
	 * Device identity fields filled by logDeviceInfo; any that arrive null are stored as the
	 * string "null", and on desktop most are replaced by fixed desktop values.
	 */
	public String uuid;
	public String imei;
	public String gsfId;
	public String version;
	public String locale;

	public String facebookToken;
	public String deviceModel;
	public String serial;
	public String fingerprint;
	public String osVersion;
	public String deviceLangIso;
	public String deviceCountryIso;

	public GameProviderBase game;
	public AssetCacher assetCacher;
	public AssetCacherStore assetCacherStore;
	public RoomManager roomManager;
	public PrivateMessageManager privateMessageManager;
	public WallManager wallManager;
	public FeedManager feedManager;
	public EffectAdder effectAdder;
	public ItemManager itemManager;
	public OrthographicCamera mainCamera;
	public OrthographicCamera leftCamera;
	public OrthographicCamera rightCamera;
	public CustomOrthographicCamera popupCamera;
	public OrthographicCamera topCamera;
	private SpriteBatch batch;
	/**
	 * Smaller window side and the mean of both sides, in pixels, recomputed on every resize; for a
	 * 1080 by 1920 window mindim is 1080 and avdim is 1500.
	 */
	public float mindim;
	public float avdim;
	public AssetProvider assets;
	public float height;
	public float width;
	public EngineState state;
	public EngineState nextState;
	public Initializer initializer;
	public BubbleGuide bubbleGuide;
	public ConnectionManager connectionManager;
	public NetManager netManager;
	public AssetUploader assetUploader;
	/**
	 * Sum of the clamped frame deltas since the controller was created, in seconds.
	 */
	public float renderAge;
	/**
	 * Derived in doResize from the smaller window side and the screen density, with a floor of 20
	 * pixels.
	 */
	public float centimeterInPixels;
	public DevManager devManager;
	public AlertManager alertManager;
	public PopoverManager popoverManager;
	/**
	 * Last value computed by getPauseAge.
	 */
	long pauseAge;
	public boolean landscape;
	public RightFragment rightFragment;
	public TransitionManager transitionManager;
	public FragmentManager fragmentManager;
	public DispatchHandler dispatchHandler;
	public LanguageManager languageManager;
	public EmojiPainter emojiPainter;
	public StoreManager storeManager;
	public Specializer specializer;

	public UserPrefs userPrefs;
	public InputManager inputManager;
	public Random generator;
	public ShapeHelper shapeHelper;
	String adminKey;

	private boolean reviewerMode;

	/**
	 * When set, the render loop skips network updates and the loading gate, an AdminController is
	 * created, and the admin controller draws instead of screens and fragments.
	 */
	boolean adminPriv;
	public boolean extraLoginRequested;
	/**
	 * Device uuids that switch on dev mode when logDeviceInfo receives one of them.
	 */
	Map<String, Boolean> devUuids;
	boolean renderingThreadLogged;

	boolean isPaused;
	/**
	 * Limits platform error tracking to one report from the render and back-press catch-alls until
	 * the next resume clears it.
	 */
	boolean catchAllErrorReported;
	private int adHeight;
	private int adWidth;
	long lastPauseTime;

	/**
	 * Set only at the end of init, after all asset-dependent systems exist; while false, doRender
	 * keeps showing the wait screen and doResize skips the manager cascade.
	 */
	private boolean GAME_INITIALIZED;
	/**
	 * Guards initSystems and initGuestSystems so that doStartTransition runs them only once, until
	 * unInitSystems clears it. Also decides when guest and pending users get transition updates.
	 */
	private boolean NET_SYSTEMS_INIT_STARTED;

	/**
	 * Set by bindInput while a layer handles input in updateInput, which stops lower layers from
	 * handling the same frame's input.
	 */
	public boolean inputBound;

	/**
	 * Clamped and possibly slowed delta of the current frame, exposed through getDt.
	 */
	float currentDt;

	public AdminController adminController;
	/**
	 * Waiting overlay text and fade state, driven by startWaitingOverlay, stopWaitingOverlay and
	 * renderOverlay.
	 */
	public String overlayTitle;
	public String overlayMessage;
	public float overlayAlpha;
	public float overlayAge;
	public boolean overlayActive;

	/**
	 * Shared fade level for scrolling, from 0 to 1, read through getGlobalScrollingAlpha.
	 */
	float scrollerAlpha;
	/**
	 * Scroll ownership across frames: a scroller claims during one frame's input, and
	 * updateScrollInputWatcher at the start of the next frame's input turns that claim into the
	 * lock that canScroll checks.
	 */
	Scroller inputClaimedScroller;
	boolean scrollerClaimedThisUpdate;
	boolean scrollerClaimedLastUpdate;
	boolean scrollerAlphaDecreaseScheduled;
	/**
	 * Set by exit so that shutdown runs from doRender after the frame's input handling.
	 */
	private boolean exitScheduled;

	/**
	 * Stores platform and admin settings and fills the dev uuid table, then runs onInitialization,
	 * which restart repeats.
	 */
	public EngineController(ActionResolver actionResolver2, String platform2, boolean adminPriv, String adminKey, String deviceLangIso, String deviceCountryIso) {
		this.actionResolver = actionResolver2;
		this.setPlatform(platform2);
		this.adminKey = adminKey;
		this.adminPriv = adminPriv;
		this.deviceLangIso = deviceLangIso;
		this.deviceCountryIso = deviceCountryIso;
		devUuids = new HashMap<String, Boolean>();
		devUuids.put("a7b465ed-0630-3ae5-a9ae-5f66e03d626a", true);
		devUuids.put("4b3cbc03-4df4-395e-9be0-884bd301be52", true);
		devUuids.put("4956c6e3-0e2f-3f7e-80d7-0f9767340aa8", true);
		devUuids.put("d9ff9b9f-ab6d-32a4-99be-75edd122005e", true);
		devUuids.put("1dfba76e-4a86-31b7-a7ee-ab0c935c642b", true);
		devUuids.put("1f1bf615-e0e1-3865-b360-f88fc93a915d", true);
		devUuids.put("2b1a4c44-7497-33fb-b276-18d281736275", true);
		devUuids.put("3893411b-f651-33f5-91d8-b95a57ff8563", true);
		devUuids.put("ccfe13f0-842b-3244-a2e0-36ac4c8c516b", true);
		devUuids.put("e96ca75f-6f0e-3218-9e99-01afab8d7d57", true);
		devUuids.put("77e13768-251d-373a-aaba-19a43a86b798", true);
		devUuids.put("b13416a9-8b96-3768-a544-9d1d17d2e9ad", true);
		devUuids.put("943b273c-421f-331e-97d1-dc0a9679ecfc", true);
		devUuids.put("7006e1b5-4f4a-344c-a70b-9c382a86033b", true);
		// onInitialization and initLoading repeat this null check, so one generator survives
		// restarts.
		if (generator == null)
			generator = new Random();

		onInitialization();
	}

	/**
	 * Recreates the transition, fragment and input managers and resets the waiting overlay; these
	 * managers are only constructed here, and their init calls come later in initLoading.
	 */
	public void onInitialization() {
		reviewerMode = false;
		GAME_INITIALIZED = false;

		SmartLog.logThreadId("EngineController onInitialization");

		if (generator == null)
			generator = new Random();

		// On first construction game is still null, so this only creates the DevManager.
		try {
			checkDevLogging();
		} catch (Exception ex) {
			SmartLog.logError("EngineController onInit", ex);
		}

		scrollerAlpha = 1;

		this.transitionManager = new TransitionManager(this);

		this.fragmentManager = new FragmentManager(this);

		if (adminPriv) {
			this.adminController = new AdminController(this);
		}

		this.inputManager = new InputManager(this);

		overlayActive = false;
		overlayTitle = "please wait...";
		overlayMessage = "";
		overlayAge = 0;
		overlayAlpha = 0;
	}

	@Override
	public void create() {
		SmartLog.logThreadId("EngineController create");

		emojiPainter = new EmojiPainter(this);
		emojiPainter.init();

		game = new GameProvider(this);

		// On desktop, device info is logged here with all nulls, which logDeviceInfo turns into
		// fixed desktop values.
		if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
			logDeviceInfo(null, null, null, null, null, null, null, null, null);
		}

		initLoading(true);
		game.init();
		checkDevLogging();
	}

	/**
	 * Rebuilds the engine in place: a frame left mid-draw is closed first, since initLoading
	 * replaces the batch, then the same staged startup as create runs with a new game provider.
	 */
	public void restart() {
		if (this.batch != null && this.batch.isDrawing())
			this.batch.end();

		onInitialization();
		game = new GameProvider(this);
		initLoading(false);
		game.init();
	}

	/**
	 * Builds the cameras, the batch and every manager in dependency order and starts asset
	 * loading; it also resets the login flags, so a restart begins again from LOGIN_WAIT.
	 */
	public void initLoading(boolean initial) {
		SmartLog.logThreadId("EngineController initLoading()");
		facebookToken = "";
		GAME_INITIALIZED = false;
		extraLoginRequested = false;

		if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
			locale = "United States";
		}

		if (generator == null)
			generator = new Random();

		state = new EngineState(EngineStateType.LOGIN_WAIT, new UserCG(this));
		nextState = new EngineState(EngineStateType.LOGIN_WAIT, new UserCG(this));

		this.mainCamera = new OrthographicCamera();
		this.leftCamera = new OrthographicCamera();
		this.rightCamera = new OrthographicCamera();
		this.popupCamera = new CustomOrthographicCamera(this);
		// resize must come after the four cameras above exist, because doResize calls setToOrtho
		// on them; topCamera is created after it, so it is sized only here and not on later
		// resizes.
		resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		this.topCamera = new OrthographicCamera();
		this.topCamera.setToOrtho(false, width, height);
		this.batch = new SpriteBatch();

		this.alertManager = new AlertManager(this);
		this.alertManager.init();

		this.popoverManager = new PopoverManager(this);
		this.popoverManager.init();
		this.initializer = new Initializer(this);
		this.specializer = new Specializer(this);
		specializer.init();
		this.netManager = new NetManager(this);
		netManager.init();
		this.assetUploader = new AssetUploader(this);
		this.assetUploader.init();
		this.roomManager = new RoomManager(this);
		this.privateMessageManager = new PrivateMessageManager(this);
		this.feedManager = new FeedManager(this);
		this.feedManager.init();
		this.shapeHelper = new ShapeHelper(this);
		this.shapeHelper.init();
		this.inputManager.init();
		this.connectionManager = new ConnectionManager(this);
		this.connectionManager.init();
		this.languageManager = new LanguageManager(this);
		this.roomManager.init();
		this.roomManager.establishDefaultRoom(deviceLangIso, deviceCountryIso);
		this.wallManager = new WallManager(this);
		wallManager.init();
		this.dispatchHandler = new DispatchHandler(this);
		dispatchHandler.init();

		// The asset provider starts loading before assets is assigned and before the cachers are
		// built, and the game's own initLoading follows them.
		game.assetProvider.initLoading();
		this.assets = game.assetProvider;
		this.assetCacher = new AssetCacher(this);
		assetCacher.initLoading();
		assetCacherStore = new AssetCacherStore(this);

		game.initLoading();
		this.transitionManager.init();
		this.fragmentManager.init();
		this.userPrefs = new UserPrefs(this);
		this.userPrefs.init();
		storeManager = new StoreManager(this);
		storeManager.init();

		this.itemManager = new ItemManager(this);
		itemManager.init();
	}

	/**
	 * Finishes setup that needs loaded assets. Until INITIAL_ASSETS_LOADED is true it only logs,
	 * so doStartTransition can call it on each loading frame until it succeeds, and
	 * GAME_INITIALIZED is set last.
	 */
	public void init() {
		SmartLog.logThreadId("EngineController init()");
		if (game.assetProvider.INITIAL_ASSETS_LOADED) {
			if (adminPriv) {
				adminController.init();
			}

			this.languageManager.checkLangPopup();

			this.initializer.init();
			this.bubbleGuide = new BubbleGuide(this);
			this.bubbleGuide.init();
			this.effectAdder = new EffectAdder(this);
			this.effectAdder.init();
			game.initAssetSystems();
			this.transitionManager.initAssets();
			this.rightFragment = new RightFragment(this);
			rightFragment.init();
			checkDevLogging();
			if (devManager != null)
				devManager.init();

			storeManager.initAssetStuff();
			this.privateMessageManager.init();
			GAME_INITIALIZED = true;

		}
	}

	/**
	 * Runs on frames where doRender is in its loading gate; network traffic keeps flowing
	 * meanwhile except in admin mode, and once the initial assets are loaded it hands over to
	 * doStartTransition on each such frame.
	 */
	public void updateLoading(float dt) {
		if (!adminPriv) {
			this.netManager.update(dt);
		}

		if (!game.assetProvider.INITIAL_ASSETS_LOADED) {
			// Loading errors are only logged, and the next frame tries again.
			try {
				game.assetProvider.updateLoading();
			} catch (Exception ex) {
				SmartLog.logError("EngineController updateLoading error", ex);
			}
		} else {
			doStartTransition(false);
		}
	}

	/**
	 * Chooses the first screen by user type: official users get their network systems started once
	 * and go to HOME, guests get guest systems and go to LOGIN_MAIN, and any other type gets no
	 * transition, so a pending user keeps the wait screen and this runs again on the next loading
	 * frame.
	 */
	public void doStartTransition(boolean force) {
		if (!GAME_INITIALIZED) {
			init();
		}
		if (rightFragment != null)
			rightFragment.init();

		if (connectionManager.isOFFICIAL_USER()) {
			SmartLog.log("EngineController doStartTransition() OFFICIAL");
			if (!NET_SYSTEMS_INIT_STARTED) {
				initSystems();
			}
			transitionManager.transitionTo(EngineStateType.HOME, false);

			roomManager.doStartTransition();
		} else if (connectionManager.getUserType() == ConnectionManager.UserType.GUEST) {
			SmartLog.log("EngineController doStartTransition() GUEST");
			if (!NET_SYSTEMS_INIT_STARTED) {
				initGuestSystems();
			}
			transitionManager.transitionTo(EngineStateType.LOGIN_MAIN, false);

		}
		checkDevLogging();
	}

	/**
	 * Creates the DevManager lazily and turns on the game's dev logging once dev mode is set and a
	 * game exists; it is called from many steps because game and devMode become available at
	 * different points. Errors are only logged.
	 */
	private void checkDevLogging() {
		try {
			if (this.devManager == null) {
				this.devManager = new DevManager(this);
				this.devManager.init();
			}
			if (this.devManager != null && game != null && this.devManager.devMode) {
				game.setDevLogging();
			}
		} catch (Exception ex) {
			SmartLog.logError("EngineController checkDevLogging", ex);
		}
	}

	/**
	 * Lets the next doStartTransition run initSystems or initGuestSystems again.
	 */
	public void unInitSystems() {
		NET_SYSTEMS_INIT_STARTED = false;
	}

	/**
	 * Marks the network systems as started in every case, but only official users outside admin
	 * mode trigger the self init, the contact fetch and the room and user requests.
	 */
	public void initSystems() {
		SmartLog.logThreadId("EngineController initSystems()");
		NET_SYSTEMS_INIT_STARTED = true;
		if (connectionManager.isOFFICIAL_USER() && !adminPriv) {
			this.initializer.initSelf();
			actionResolver.getPhoneContacts();
			netManager.getRoomGroupsOverview();
			netManager.getRandomUsers();
			netManager.getFavoriteRoomGroups();
		}
		checkDevLogging();
	}

	/**
	 * Guest variant: only the self init runs, with no network fetches.
	 */
	public void initGuestSystems() {
		SmartLog.log("Engine initGuestSystems");
		NET_SYSTEMS_INIT_STARTED = true;

		this.initializer.initSelf();
		checkDevLogging();
	}

	@Override
	public void dispose() {
		SmartLog.log("EngineController dispose()");
		assetUploader.dispose();
		actionResolver.onDestroyPlatform();
		connectionManager.onDestroy();
		userPrefs.close();
		if (roomManager != null)
			roomManager.onDestroy();

		if (wallManager != null)
			wallManager.onDestroy();

		if (effectAdder != null)
			effectAdder.onDestroy();

		if (batch != null) {
			if (batch.isDrawing()) {
				batch.end();
			}
			batch.dispose();
		}
		assetCacher.dispose();
		game.assetProvider.dispose();
		assetCacher.checkCacheSize(true);
	}

	@Override
	public void render() {

		if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
			if (adminPriv) {
				try {
					doRender();
				} catch (Exception ex) {
					if (batch != null && batch.isDrawing()) {
						batch.end();
					}
					SmartLog.logError("EngineController render catch-all error", ex);
				}
			} else {
				doRender();
			}
		} else {
			try {
				doRender();
			} catch (Exception ex) {

				if (actionResolver != null) {
					if (!catchAllErrorReported) {
						actionResolver.trackEvent("error", "render loop catch-all", ex.toString());
					}
					catchAllErrorReported = true;
				}
				if (batch != null && batch.isDrawing()) {
					batch.end();
				}
				SmartLog.logError("EngineController render catch-all error", ex);
			}
		}
	}

	/**
	 * One frame in order: clear, clamp dt, network update and loading gate, manager updates,
	 * transition update, then the layers drawn back to front, with input handled last.
	 */
	private void doRender() {
		Gdx.gl.glClearColor(this.game.defaultBackgroundColor.r, this.game.defaultBackgroundColor.g, this.game.defaultBackgroundColor.b, this.game.defaultBackgroundColor.a);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		// The delta is capped at 0.1 seconds, so a long stall advances animations by at most one
		// tenth of a second.
		float dt = Gdx.graphics.getDeltaTime();
		if (dt > 0.1f) {
			dt = 0.1f;
		}
		// holding space slows the simulation down
		if (Gdx.input.isKeyPressed(Keys.SPACE)) {
			// Example: a 0.016 second frame becomes 0.0008 seconds, one twentieth of real speed.
			dt *= 0.05f;
		}
		currentDt = dt;
		this.renderAge += dt;

		if (!this.renderingThreadLogged) {
			SmartLog.logThreadId("EngineController doRender");
			this.renderingThreadLogged = true;
		}

		this.batch.setProjectionMatrix(mainCamera.combined);
		if (!adminPriv) {
			this.netManager.update(dt);
			checkFacebookConnectionIssue();
			// On desktop, while the dev button is held, only the wait screen and the dev overlay
			// are drawn and updated.
			if (this.devManager.isButtonDepressed() && Gdx.app.getType() == Application.ApplicationType.Desktop) {
				this.game.getWaitScreen().render(batch, dt);
				this.devManager.render(batch, dt);
				this.devManager.update(dt);
				return;
			}

			// Loading gate: until the user type is known, the initial assets are loaded and init
			// has completed, only loading advances and the wait screen is drawn.
			if (this.connectionManager.getUserType() == ConnectionManager.UserType.PENDING || !game.assetProvider.INITIAL_ASSETS_LOADED || !GAME_INITIALIZED) {
				this.updateLoading(dt);
				this.game.getWaitScreen().render(batch, dt);
				this.devManager.render(batch, dt);
				return;
			}
		}

		this.devManager.update(dt);
		this.initializer.update(dt);
		this.assetCacher.update(dt);
		this.roomManager.update(dt);
		this.feedManager.update(dt);

		if (effectAdder != null)
			effectAdder.checkDeregistrationList();

		// Transitions update for official users at all times and for guest or pending users only
		// after their network systems have started; other combinations leave transitions unchanged
		// this frame.
		if ((this.connectionManager.getUserType() != ConnectionManager.UserType.GUEST && this.connectionManager.getUserType() != ConnectionManager.UserType.PENDING) || !NET_SYSTEMS_INIT_STARTED) {
			if (this.connectionManager.getUserType() == ConnectionManager.UserType.OFFICIAL) {
				this.transitionManager.update(dt);
			}
		} else {
			this.transitionManager.update(dt);
		}

		// Admin mode draws the admin controller instead of screens and fragments, and falls back
		// to loading until init has completed.
		if (adminPriv) {
			if (GAME_INITIALIZED) {
				this.adminController.render(batch, dt);
				this.adminController.updateInput(dt);
				this.alertManager.render(batch, dt);
			} else {
				updateLoading(dt);
				this.game.getWaitScreen().render(batch, dt);
			}
		} else {

			// The current screen is skipped when a fragment covers the full screen.
			if (!fragmentManager.usesFullScreen()) {
				this.state.getScreen().render(batch, dt);
			}
			this.batch.setProjectionMatrix(mainCamera.combined);
			this.transitionManager.render(batch, dt);

			this.batch.setProjectionMatrix(mainCamera.combined);
			this.fragmentManager.render(batch, dt);
			// Only the right fragment draws through rightCamera; the layers after it switch back
			// to mainCamera.
			this.batch.setProjectionMatrix(rightCamera.combined);
			this.rightFragment.render(batch, dt);

			this.batch.setProjectionMatrix(mainCamera.combined);
			this.popoverManager.render(batch, dt);
			this.alertManager.render(batch, dt);

			this.storeManager.renderOverlayEffects(batch, dt);

			renderNetworkLoading(batch, dt);
			renderOverlay(batch, dt);

			this.devManager.render(batch, dt);

			// While an interstitial screen shows, a full-opacity overlay is drawn, and input,
			// scroll ownership, a scheduled exit and scroller fading all wait.
			if (this.transitionManager.showingInterstitialScreen) {
				this.game.renderOverlay(batch, dt, 1);
			} else {
				// Scroll claims must roll over before input runs, so that canScroll sees the
				// previous frame's claim.
				updateScrollInputWatcher();
				updateInput(dt);
				if (exitScheduled) {
					doExit();
				}
				updateScrollerAlpha(dt);
			}

		}

	}

	/**
	 * Fades out at 1.97 per second only on frames where scheduleScrollerAlphaDecrease was called,
	 * otherwise fades in at 4 per second; the request is cleared each frame, so callers must
	 * repeat it every frame. From 1, a full fade out takes about 0.51 seconds and a fade back in
	 * 0.25 seconds.
	 */
	private void updateScrollerAlpha(float dt) {
		if (scrollerAlphaDecreaseScheduled) {
			scrollerAlpha -= (dt * 1.97f);
			if (scrollerAlpha < 0) {
				scrollerAlpha = 0;
			}
		} else {
			scrollerAlpha += (dt * 4f);
			if (scrollerAlpha > 1) {
				scrollerAlpha = 1;
			}
		}

		scrollerAlphaDecreaseScheduled = false;
	}

	public void scheduleScrollerAlphaDecrease() {
		scrollerAlphaDecreaseScheduled = true;
	}

	/**
	 * Gives input to the layers from top to bottom: popovers, the right fragment, fragments, then
	 * the current screen; a layer that calls bindInput keeps the lower ones from handling this
	 * frame.
	 */
	public void updateInput(float dt) {
		inputBound = false;
		this.popoverManager.updateInput();

		if (!inputBound) {
			this.rightFragment.updateInput();
			if (!inputBound) {
				this.fragmentManager.updateInput(dt);
				if (!inputBound) {
					this.state.getScreen().updateInput(dt);
				}
			}
		}
	}

	public void bindInput() {
		inputBound = true;
	}

	@Override
	public void resize(int px, int py) {
		SmartLog.logThreadId("EngineController resize()");
		try {
			doResize(px, py, false);
		} catch (Exception ex) {
			SmartLog.logError("EngineController resize exception", ex);
		}
	}

	/**
	 * Recomputes size metrics and camera projections on every call; mainCamera uses the window
	 * size read from Gdx.graphics, and the other cameras use the passed size. initialreize is true
	 * when the stored width already matches the window width, and in that case, or while paused,
	 * the game and manager resize cascade is skipped; managers are resized only once init has
	 * completed.
	 */
	private void doResize(int px, int py, boolean forceResize) {
		SmartLog.logThreadId("EngineController doResize()");
		boolean initialreize = width == Gdx.graphics.getWidth();
		width = Gdx.graphics.getWidth();
		height = Gdx.graphics.getHeight();
		mindim = Math.min(px, py);
		avdim = (px + py) / 2;

		try {
			// Example: a 1080 pixel smaller side at density 3 gives 1080 x 0.03 x 3 = 97.2; a 480
			// side at density 1 gives 14.4, which is raised to 20.
			centimeterInPixels = mindim * 0.03f * Gdx.graphics.getDensity();

			if (centimeterInPixels < 20) {
				centimeterInPixels = 20;
			}
		} catch (Exception e) {
			// do nothing

		}

		if (width > height) {
			landscape = true;
		} else {
			landscape = false;
		}

		this.mainCamera.setToOrtho(false, width, height);
		this.rightCamera.setToOrtho(false, px, py);
		this.popupCamera.setToOrtho(false, px, py);
		this.leftCamera.setToOrtho(false, px, py);

		try {
			game.assetProvider.resize();
		} catch (Exception ex) {
			SmartLog.logError("error", ex);
		}
		if (!this.isPaused() && !initialreize) {

			try {
				game.resize();
			} catch (Exception ex) {
				SmartLog.logError("error", ex);
			}

			if (isGAME_INITIALIZED()) {
				this.fragmentManager.resize();
				this.devManager.resize();
				this.alertManager.resize();
				this.popoverManager.resize();
				// The right fragment is closed before it is resized.
				this.rightFragment.forceClose();
				this.rightFragment.resize();
				this.roomManager.resize();

				if (this.storeManager != null) {
					storeManager.sizeCurrencyRings();
				}

				if (this.adminPriv && this.adminController != null) {
					this.adminController.resize();
				}
			}

			// Outside admin mode, the new size is passed to the platform layer after the cascade.
			if (!this.adminPriv)
				actionResolver.persistDesktopDimens(px, py);
		}

	}

	@Override
	public void pause() {
		SmartLog.logThreadId("EngineController pause()");
		this.isPaused = true;
		lastPauseTime = System.currentTimeMillis();

		SmartLog.log("EngineController pause()");

		if (game.assetProvider != null) {
			game.assetProvider.pause();
		}
		if (this.transitionManager != null)
			this.transitionManager.pause();
		if (this.userPrefs != null) {

			// Preferences are closed on pause and reopened at the start of resume.
			this.userPrefs.close();
		}
		if (roomManager != null) {
			roomManager.onPause();
		}
		if (connectionManager != null) {
			connectionManager.onPause();
		}
		if (this.transitionManager != null && this.connectionManager != null && !this.transitionManager.showingInterstitialScreen) {
		}
	}

	@Override
	public synchronized void resume() {

		SmartLog.logThreadId("EngineController resume()");

		this.userPrefs.open();
		game.assetProvider.resume();
		this.connectionManager.onResume();
		this.isPaused = false;
		catchAllErrorReported = false;

		if (this.connectionManager != null && this.connectionManager.isOFFICIAL_USER()) {
			if (this.roomManager != null)
				this.roomManager.resume();

			if (netManager != null)
				netManager.logInfo(false);
		}

		if (assetUploader != null)
			assetUploader.onResume();

		this.game.onResume();
		try {
			doResize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), true);
		} catch (Exception ex) {
			SmartLog.logError("error", ex);
		}
	}

	public void onBackPressed() {
		// The work is posted, so it runs on the render thread between frames.
		Gdx.app.postRunnable(new Runnable() {

			@Override
			public void run() {
				doBackPressed();
			}
		});
	}

	/**
	 * Any open waiting overlay is dismissed first; on mobile, failures are caught and reported
	 * like render errors.
	 */
	private void doBackPressed() {
		SmartLog.logThreadId("EngineController doBackPressed()");
		stopWaitingOverlay();
		if (Gdx.app.getType() == Application.ApplicationType.Desktop) {

			if (this.transitionManager != null) {
				this.transitionManager.onBackPressed();
			}
		} else {
			try {

				if (this.transitionManager != null) {
					this.transitionManager.onBackPressed();
				}
			} catch (Exception ex) {

				if (actionResolver != null) {
					if (!catchAllErrorReported) {
						actionResolver.trackEvent("error", "onBackPressed catch-all", ex.toString());
					}
					catchAllErrorReported = true;
				}
				if (batch != null && batch.isDrawing()) {
					batch.end();
				}

				SmartLog.logError("EngineController onBackPressed error", ex);
			}
		}
	}

	public void logDeviceInfoAsync(final String uuid, final String imei, final String gsfId, final String version, final String locale, final String deviceModel, final String serial, final String fingerprint,
			final String osVersion) {

		// Runs logDeviceInfo on the render thread.
		Gdx.app.postRunnable(new Runnable() {

			@Override
			public void run() {
				logDeviceInfo(uuid, imei, gsfId, version, locale, deviceModel, serial, fingerprint, osVersion);
			}
		});
	}

	/**
	 * Stores device identity, replacing each null with the string "null", and on desktop overrides
	 * most fields with desktop values. Dev mode turns on when the uuid argument, not the stored
	 * field, is in devUuids, so a null uuid never matches; checkDevLogging is called before, to
	 * make sure the DevManager exists, and after, to apply dev logging.
	 */
	public void logDeviceInfo(final String uuid, final String imei, final String gsfId, final String version, final String locale, final String deviceModel, final String serial, final String fingerprint,
			final String osVersion) {

		this.uuid = uuid;
		this.imei = imei;
		this.gsfId = gsfId;
		this.version = version;
		this.locale = locale;
		this.deviceModel = deviceModel;
		this.serial = serial;
		this.fingerprint = fingerprint;
		this.osVersion = osVersion;

		if (this.uuid == null)
			this.uuid = "null";

		if (this.imei == null)
			this.imei = "null";

		if (this.gsfId == null)
			this.gsfId = "null";

		if (this.version == null)
			this.version = "null";

		if (this.locale == null)
			this.locale = "null";

		if (this.deviceModel == null)
			this.deviceModel = "null";

		if (this.serial == null)
			this.serial = "null";

		if (this.fingerprint == null)
			this.fingerprint = "null";

		if (this.osVersion == null)
			this.osVersion = "null";

		if (Gdx.app.getType() == Application.ApplicationType.Desktop) {

			this.imei = "DESKTOP";
			this.gsfId = "DESKTOP";
			this.version = "DESKTOP";
			this.locale = "Desktopia";
			this.deviceModel = "PC";
			this.uuid = "DESKTOP-uuid";
		}

		if (devUuids.containsKey(uuid)) {
			checkDevLogging();
			this.devManager.setDevMode(true);
			checkDevLogging();
		}
	}

	/**
	 * Asks the platform once to recheck a Facebook login when the game is ready, the auth type is
	 * Facebook, the user is not yet official and the screen is still LOGIN_WAIT; initLoading
	 * resets extraLoginRequested, so a restart allows one more check.
	 */
	public void checkFacebookConnectionIssue() {

		if (this.GAME_INITIALIZED && this.connectionManager.getAuthType() == ConnectionManager.AuthType.FACEBOOK && this.connectionManager.getUserType() != ConnectionManager.UserType.OFFICIAL && this.state.stateType == EngineStateType.LOGIN_WAIT) {
			if (!extraLoginRequested) {
				actionResolver.checkFacebookLoggedIn();
				extraLoginRequested = true;
			}
		}
	}

	/**
	 * Any scroller may scroll when no scroller held input last frame; otherwise only the holder
	 * may.
	 */
	public boolean canScroll(Scroller scroller) {
		if (!scrollerClaimedLastUpdate)
			return true;

		if (scroller == inputClaimedScroller) {
			return true;
		}

		return false;
	}

	/**
	 * Runs once per frame before input: a claim made during the previous frame becomes this
	 * frame's lock, and a holder that did not claim again loses it.
	 */
	public void updateScrollInputWatcher() {
		if (!scrollerClaimedThisUpdate) {
			inputClaimedScroller = null; // clear
			scrollerClaimedLastUpdate = false;
		} else {
			scrollerClaimedLastUpdate = true;
		}

		scrollerClaimedThisUpdate = false; // reset
	}

	public void claimScrollInput(Scroller inputClaimedScroller) {
		// A claim succeeds when nothing held input last frame or when the claimer already holds
		// it; if several claim in the same free frame, the last one wins.
		if (!scrollerClaimedLastUpdate || inputClaimedScroller == this.inputClaimedScroller) {

			this.inputClaimedScroller = inputClaimedScroller;
			this.scrollerClaimedThisUpdate = true;
		}
	}

	public String getPlatform() {
		if (this.platform == null) {
			return "ANDROID";
		} else {
			return this.platform;
		}
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public float getDt() {
		return currentDt;
	}

	public float getGlobalScrollingAlpha() {
		return scrollerAlpha;
	}

	public void logError(Exception ex) {
		SmartLog.logError(ex);
	}

	public boolean isNET_SYSTEMS_INIT_STARTED() {
		return NET_SYSTEMS_INIT_STARTED;
	}

	public void setNET_SYSTEMS_INIT_STARTED(boolean nET_SYSTEMS_INIT_STARTED) {
	}

	public boolean isReviewerMode() {
		return reviewerMode;
	}

	public void setReviewerMode(boolean reviewerMode) {
		this.reviewerMode = reviewerMode;
	}

	public boolean isGAME_INITIALIZED() {
		return GAME_INITIALIZED;
	}

	public void setGAME_INITIALIZED(boolean gAME_INITIALIZED) {
		GAME_INITIALIZED = gAME_INITIALIZED;
	}

	/**
	 * The restart is posted to the render thread from a new thread, so it runs between frames
	 * rather than inside the caller's current call.
	 */
	public void scheduleRestart() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				Gdx.app.postRunnable(new Runnable() {

					@Override
					public void run() {
						restart();
					}
				});
			}
		}).start();

	}

	public void advanceToUsernameSelection() {
		transitionManager.transitionTo(EngineStateType.USERNAME_SELECTION, false);
	}

	/**
	 * Fades the overlay in at 3 per second while active, reaching full opacity in a third of a
	 * second, and out at 4 per second once inactive; stopWaitingOverlay zeroes alpha, so the fade
	 * out only shows when overlayActive is cleared directly.
	 */
	public void renderOverlay(SpriteBatch batch, float delta) {
		if (!overlayActive) {
			if (overlayAlpha > 0) {
				overlayAlpha -= (delta * 4f);
				if (overlayAlpha < 0) {
					overlayAlpha = 0;
				}
				this.game.renderOverlay(batch, delta, overlayAlpha);
			}
		} else {
			overlayAge += delta;
			overlayAlpha += (delta * 3f);
			if (overlayAlpha > 1) {
				overlayAlpha = 1;
			}
			this.game.renderOverlay(batch, delta, overlayAlpha);
		}
	}

	/**
	 * Draws the network busy icon only while NetManager asks for it, at the alpha it supplies.
	 */
	public void renderNetworkLoading(SpriteBatch batch, float delta) {
		if (netManager.getShouldRenderLoadingIcon()) {
			this.game.renderLoadingIcon(batch, delta, netManager.getLoadingIconAlpha());
		}
	}

	/**
	 * An empty title keeps the previous one. Starting an inactive overlay restarts its fade from
	 * zero, while calling again on an active overlay only changes the title.
	 */
	public void startWaitingOverlay(String title) {
		SmartLog.logThreadId("EngineController startWaitingOverlay()");

		if (overlayActive) {
			if (title.length() > 0) {
				overlayTitle = title;
			}
		} else {
			if (title.length() > 0) {
				overlayTitle = title;
			}
			overlayActive = true;
			overlayAge = 0;
			overlayAlpha = 0;
		}
	}

	public void stopWaitingOverlay() {
		SmartLog.logThreadId("EngineController stopWaitingOverlay()");
		overlayActive = false;
		overlayAge = 0;
		overlayAlpha = 0;
	}

	public String getOverlayTitle() {
		return overlayTitle;
	}

	public void setOverlayTitle(String title) {
		this.overlayTitle = title;
	}

	/**
	 * Admin-only calls: adminController exists only when adminPriv was set at construction.
	 */
	public void updateAdminFocusUser(UserCGAdmin uc) {
		adminController.focusUserUpdate(uc);
	}

	/**
	 * Only schedules the exit; doExit then runs from the next non-interstitial frame in doRender,
	 * outside admin mode.
	 */
	public void exit() {
		this.exitScheduled = true;

	}

	/**
	 * Connection and rooms are torn down before libGDX is asked to exit.
	 */
	private void doExit() {
		if (connectionManager != null)
			connectionManager.onDestroy();

		if (roomManager != null)
			roomManager.onDestroy();

		Gdx.app.exit();
		exitScheduled = false; // reset
	}

	public void onBannerResized(final int adWidth2, final int adHeight2) {
		// Applies the new banner size on the render thread.
		Gdx.app.postRunnable(new Runnable() {

			@Override
			public void run() {
				doBannerResized(adWidth2, adHeight2);
			}
		});

	}

	/**
	 * Stores the banner size before notifying the game, which can then read it through getAdWidth
	 * and getAdHeight.
	 */
	private void doBannerResized(int adWidth2, int adHeight2) {
		adHeight = adHeight2;
		adWidth = adWidth2;
		if (game != null) {
			game.onAdResized();
		}
	}

	public int getAdHeight() {
		return adHeight;
	}

	public void setAdHeight(int adHeight) {
		this.adHeight = adHeight;
	}

	public int getAdWidth() {
		return adWidth;
	}

	public void setAdWidth(int adWidth) {
		this.adWidth = adWidth;
	}

	public boolean isPaused() {
		return isPaused;
	}

	public void setPaused(boolean isPaused) {
		this.isPaused = isPaused;
	}

	/**
	 * Milliseconds since the last pause, or 0 while paused. If the app was never paused, the first
	 * call sets the reference to now, so the age counts from that call. Example: paused at 10000
	 * ms and then resumed, a call at 16000 ms returns 6000.
	 */
	public long getPauseAge() {
		if (lastPauseTime == 0) {
			lastPauseTime = System.currentTimeMillis();
		}
		if (isPaused) {
			pauseAge = 0;
		} else {
			pauseAge = System.currentTimeMillis() - lastPauseTime;
		}
		return pauseAge;
	}

	public void setPauseAge(long pauseAge) {
		this.pauseAge = pauseAge;
	}

	public String getOverlayMessage() {
		return overlayMessage;
	}

	public void setOverlayMessage(String overlayMessage) {
		this.overlayMessage = overlayMessage;
	}

	/**
	 * Shows each typed character as an alert.
	 */
	public void keyTyped(String character) {
		if (alertManager != null) {
			alertManager.alert("KEY TYPED: " + character);
		}

	}

	public boolean isAdminPriv() {
		return adminPriv;
	}

	public void updateAdminThreadModList(List<WallThreadAdmin> threadModList) {
		adminController.updateThreadModList(threadModList);
	}

	public void updateAdminUserModList(List<UserCGAdmin> userModList) {
		adminController.updateUserModList(userModList);
	}

	public void updateAdminPostModList(List<WallPostAdmin> postModList) {
		adminController.updatePostModList(postModList);
	}

	public void updateAdminResponseModList(List<WallResponseAdmin> responseModList) {
		adminController.updateResponseModList(responseModList);
	}

	/**
	 * These overloads delegate to the asset provider, adding volume and then pitch.
	 */
	public void playSound(Sound randomBubblePop) {
		game.assetProvider.playSound(randomBubblePop);
	}

	public void playSound(Sound randomBubblePop, float vol) {
		game.assetProvider.playSound(randomBubblePop, vol);
	}

	public void playSound(Sound randomBubblePop, float vol, float pitch) {
		game.assetProvider.playSound(randomBubblePop, vol, pitch);
	}

}
