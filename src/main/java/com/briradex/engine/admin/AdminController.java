/*
 * Runs the admin tool's screen: a row of toggle tabs picks one of nine view objects, and each
 * frame render() draws the active view and a shared focus panel while updateInput() handles
 * hotkeys, tab clicks and passes input to that same view. Lookups by UUID, name or ID reset the
 * shared lookup fields and hand the query to engine.actionResolver. Incoming lists and focus
 * objects arrive through the public update methods, which pass lists on only to the view that
 * matches the current mode. The focus fields, selection lists and mode are public state shared
 * with the views, each of which is given this controller. The constructor builds the views, init()
 * must run before the first render or input call because it creates the tabs, and dispose() ends
 * the query side.
 */
package com.briradex.engine.admin;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.admin.views.BanView;
import com.briradex.engine.admin.views.MassPushView;
import com.briradex.engine.admin.views.UserAutoView;
import com.briradex.engine.admin.views.UserModView;
import com.briradex.engine.admin.views.UserModeratedView;
import com.briradex.engine.admin.views.VipView;
import com.briradex.engine.admin.views.WallAutoView;
import com.briradex.engine.admin.views.WallModView;
import com.briradex.engine.admin.views.WallModeratedView;
import com.briradex.engine.network.PushMessage;
import com.briradex.engine.orm.UserTrackerWrapper;
import com.briradex.engine.ui.base.SlideBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Pane;
import com.briradex.engine.ui.slides.SlideWallPostAdmin;
import com.briradex.engine.ui.slides.SlideWallResponseAdmin;

import java.util.ArrayList;
import java.util.List;

public class AdminController
{
	/**
	 * Supplies screen size, assets, the action resolver and the alert manager used throughout.
	 */
	EngineController engine;

	/**
	 * Set by onPaste() and consumed by the next updateInput(), so one paste triggers at most one
	 * search or VIP update before the flag is cleared.
	 */
	boolean contentJustPasted;

	/**
	 * User in focus; while it is null the TAB ban and F2 mute hotkeys only raise an alert.
	 * focusUserUpdate() sets it together with focusUserAdmin.
	 */
	public UserTrackerWrapper focusUser;  
	public UserCGAdmin focusUserAdmin; 
	/**
	 * The two VIP slots filled by updateVipFocusUser(); slot 1 is used only for position 1, and
	 * every other position goes to slot 2.
	 */
	public UserCGAdmin focusUserVipAdmin1; 
	public UserCGAdmin focusUserVipAdmin2; 
	public WallThreadAdmin focusThread;
	public WallPostAdmin focusPost; 
	public WallResponseAdmin focusResponse;

	// VIEWS
	public BanView banView;
	public VipView vipView;
	public UserModView userModView;
	public UserAutoView userAutoView;
	public WallModView wallModView;
	public WallAutoView wallAutoView;
	public MassPushView pushView;
	public WallModeratedView wallModeratedView;
	public UserModeratedView userModeratedView;

	public String vipCountString;
	/**
	 * Kind of object the shared focus panel shows; render() picks the stats drawer from it and
	 * updateInput() the focus input handler.
	 */
	public enum ObjectType
	{
		USER,
		THREAD,
		POST,
		USER_VIP,
		RESPONSE
	}


	/**
	 * onPostSelectionChange empties selectedPosts before adding the new post, so it holds at most
	 * one entry after that call.
	 */
	public List<WallPostAdmin> selectedPosts;
	public List<WallResponseAdmin> selectedResponses;


	/**
	INPUT
	 */
	public String focusUUID;
	/**
	 * clearFocus() resets the UUID, user ID and name to empty strings, while the wall and thread
	 * IDs are only overwritten by idUpdateThread().
	 */
	public String focusUserID;
	public String focusWallID;
	public String focusThreadID;
	public String focusPostID;
	public String focusResponseID;
	public String focusName;

	public ObjectType getFocusObject()
	{
		return focusObject;
	}

	/**
	 * Keeps a one-step history. For example, with focus USER, setFocusObject(POST, true) leaves
	 * lastFocusObject as USER; pressing back then calls setFocusObject(USER, false), which sets
	 * lastFocusObject to null, so the history never grows past one step.
	 */
	public void setFocusObject(ObjectType focusObject, boolean rememberLast)
	{
		if (rememberLast)
		{
			lastFocusObject = this.focusObject;
		}
		else
		{
			lastFocusObject = null;
		}
		
		this.focusObject = focusObject;
	}

	/**
	 * Holds the current object in admin focus
	 */
	ObjectType focusObject;
	/**
	 * The back button is drawn and checked only while this is non-null and differs from
	 * focusObject.
	 */
	public ObjectType lastFocusObject;

	/**
	 * True once a lookup of that kind has started; clearFocus() clears all three together.
	 */
	public boolean uuidSelected;
	boolean userIDSelected;
	boolean nameSelected;
	/**
	 * updateInput() resets this to false each frame after the global shortcuts are checked, so it
	 * has to be set again within a frame for TAB and left SHIFT to stay blocked on the next one.
	 */
	public boolean keyboardFocusGrabbed;

	/**
	 * TABS
	 */
	public Button pushTab;
	public Button autoUserTab;
	public Button autoWallTab;
	public Button wallModTab;
	public Button userModTab;
	public Button banTab;
	public Button vipTab;
	public Button userModeratedTab;
	public Button boardModeratedTab;

	/**
	 * Back button that returns focus to lastFocusObject.
	 */
	public Button lastFocus;

	/**
	 * UI STATE
	 */
	public AdminViewMode mode;

	/**
	 * ZERO_INDEX_PLACEHOLDER takes ordinal 0, so the real flag kinds start at ordinal 1: EXPLICIT
	 * is 1 and BLOCKED is 9.
	 */
	public enum FlagType
	{
		ZERO_INDEX_PLACEHOLDER,
		EXPLICIT,
		PICTURE,
		RUDE,
		GENERAL,
		COPYRIGHT,
		SPAM,
		UNDERAGE,
		ALL,
		BLOCKED
	}

	/**
	 * Picks the single view that render() and updateInput() delegate to each frame.
	 */
	public enum AdminViewMode
	{
		BAN,
		PUSH_MESSAGING,
		MOD_USER,
		AUTO_USER,
		AUTO_WALL,
		MODERATED_USER,
		MODERATED_BOARD,
		VIP,
		MOD_WALL
	}

	/**
	 * Every view is built here and given this controller, so the view fields are non-null from now
	 * on; the tabs stay null until init().
	 */
	public AdminController(EngineController engine)
	{
		this.engine = engine;
		banView = new BanView(engine, this);
		vipView = new VipView(engine, this);
		userModView = new UserModView(engine, this);
		userAutoView = new UserAutoView(engine, this);
		wallModView = new WallModView(engine, this);
		wallAutoView = new WallAutoView(engine, this);
		pushView = new MassPushView(engine, this);
		wallModeratedView = new WallModeratedView(engine, this);
		userModeratedView = new UserModeratedView(engine, this);
		vipCountString = "";

		selectedPosts = new ArrayList();
		selectedResponses = new ArrayList();

		// Hotkey help shows until the first touch after the game is initialized.
		renderHotkeys = true;
	}

	/**
	 * Must run once before render() or updateInput(), because both use the tabs created here.
	 */
	public void init()
	{

		SmartLog.addFocus(SmartLog.LogFocus.ALL);
		SmartLog.addFocus(SmartLog.LogFocus.GENERAL);

		// Tabs are a tenth of the screen wide and tall. With width 1000: auto board at x 1, auto
		// user at 100, board reports at 200, user reports at 300, board mod at 400, user mod also
		// at 400 because tab_x is not advanced for it, search at 500, VIP at 700, and push steps
		// back to 600.
		float tab_x = 0;
		float tab_inc = engine.width * 0.1f;
		float tab_dim_x = engine.width * 0.1f;
		float tab_dim_y = engine.height * 0.1f;

		// All tabs share texture, colours, sound and toggle behaviour; y at 94% of the height puts
		// the row along the top edge.
		autoWallTab = new Button(engine, 0+(engine.width*0.001f), engine.height*0.94f, tab_dim_x, tab_dim_y, false);
		autoWallTab.setTexture(engine.game.assetProvider.buttonShaded);
		autoWallTab.setIconShrinker(0.2f);
		autoWallTab.setColor(new Color(0.1f,0.1f,1.0f,1.0f));
		autoWallTab.setColorDepressed(new Color(0.35f,0.35f,0.35f,1.0f));
		autoWallTab.setWobbleReact(true);
		autoWallTab.setLabel("Auto Board");
		autoWallTab.setSound(engine.game.assetProvider.buttonSound);
		autoWallTab.setTogglable(true);
		autoWallTab.setTextAlignment(Align.center);

		autoUserTab = new Button(engine, 0+tab_inc,engine.height*0.94f, tab_dim_x, tab_dim_y, false);
		autoUserTab.setTexture(engine.game.assetProvider.buttonShaded);
		autoUserTab.setIconShrinker(0.2f);
		autoUserTab.setColor(new Color(0.1f,0.1f,1.0f,1.0f));
		autoUserTab.setColorDepressed(new Color(0.35f,0.35f,0.35f,1.0f));
		autoUserTab.setWobbleReact(true);
		autoUserTab.setLabel("Auto User");
		autoUserTab.setSound(engine.game.assetProvider.buttonSound);
		autoUserTab.setTogglable(true);
		autoUserTab.setTextAlignment(Align.center);


		// The += inside the argument both advances the running x and passes the new value.
		wallModTab = new Button(engine,tab_x+=tab_inc*2.0f,engine.height*0.94f, tab_dim_x, tab_dim_y, false);
		wallModTab.setTexture(engine.game.assetProvider.buttonShaded);
		wallModTab.setIconShrinker(0.2f);
		wallModTab.setColor(new Color(0.1f,0.1f,1.0f,1.0f));
		wallModTab.setColorDepressed(new Color(0.35f,0.35f,0.35f,1.0f));
		wallModTab.setWobbleReact(true);
		wallModTab.setLabel("Board Reports");
		wallModTab.setSound(engine.game.assetProvider.buttonSound);
		wallModTab.setTogglable(true);
		wallModTab.setTextAlignment(Align.center);

		userModTab = new Button(engine,tab_x+=tab_inc,engine.height*0.94f, tab_dim_x, tab_dim_y, false);
		userModTab.setTexture(engine.game.assetProvider.buttonShaded);
		userModTab.setIconShrinker(0.2f);
		userModTab.setColor(new Color(0.1f,0.1f,1.0f,1.0f));
		userModTab.setColorDepressed(new Color(0.35f,0.35f,0.35f,1.0f));
		userModTab.setWobbleReact(true);
		userModTab.setLabel("User Reports");
		userModTab.setSound(engine.game.assetProvider.buttonSound);
		userModTab.setTogglable(true);
		userModTab.setTextAlignment(Align.center);

		boardModeratedTab = new Button(engine,tab_x+=tab_inc,engine.height*0.94f, tab_dim_x, tab_dim_y, false);
		boardModeratedTab.setTexture(engine.game.assetProvider.buttonShaded);
		boardModeratedTab.setIconShrinker(0.2f);
		boardModeratedTab.setColor(new Color(0.1f,0.1f,1.0f,1.0f));
		boardModeratedTab.setColorDepressed(new Color(0.35f,0.35f,0.35f,1.0f));
		boardModeratedTab.setWobbleReact(true);
		boardModeratedTab.setLabel("Board Mod");
		boardModeratedTab.setSound(engine.game.assetProvider.buttonSound);
		boardModeratedTab.setTogglable(true);
		boardModeratedTab.setTextAlignment(Align.center);

		userModeratedTab = new Button(engine,tab_x,engine.height*0.94f, tab_dim_x, tab_dim_y, false);
		userModeratedTab.setTexture(engine.game.assetProvider.buttonShaded);
		userModeratedTab.setIconShrinker(0.2f);
		userModeratedTab.setColor(new Color(0.1f,0.1f,1.0f,1.0f));
		userModeratedTab.setColorDepressed(new Color(0.35f,0.35f,0.35f,1.0f));
		userModeratedTab.setWobbleReact(true);
		userModeratedTab.setLabel("User Mod");
		userModeratedTab.setSound(engine.game.assetProvider.buttonSound);
		userModeratedTab.setTogglable(true);
		userModeratedTab.setTextAlignment(Align.center);

		banTab = new Button(engine,tab_x += tab_inc,engine.height*0.94f, tab_dim_x, tab_dim_y, false);
		banTab.setTexture(engine.game.assetProvider.buttonShaded);
		banTab.setIconShrinker(0.2f);
		banTab.setColor(new Color(0.1f,0.1f,1.0f,1.0f));
		banTab.setColorDepressed(new Color(0.35f,0.35f,0.35f,1.0f));
		banTab.setWobbleReact(true);
		banTab.setLabel("Search");
		banTab.setSound(engine.game.assetProvider.buttonSound);
		banTab.setTogglable(true);
		banTab.setTextAlignment(Align.center);


		vipTab = new Button(engine,tab_x += tab_inc*2,engine.height*0.94f, tab_dim_x, tab_dim_y, false);
		vipTab.setTexture(engine.game.assetProvider.buttonShaded);
		vipTab.setIconShrinker(0.2f);
		vipTab.setColor(new Color(0.1f,0.1f,1.0f,1.0f));
		vipTab.setColorDepressed(new Color(0.35f,0.35f,0.35f,1.0f));
		vipTab.setWobbleReact(true);
		vipTab.setLabel("VIP");
		vipTab.setSound(engine.game.assetProvider.buttonSound);
		vipTab.setTogglable(true);
		vipTab.setTextAlignment(Align.center);

		// push tab sits between the search and VIP tabs
		pushTab = new Button(engine,tab_x -= tab_inc,engine.height*0.94f, tab_dim_x, tab_dim_y, false);
		pushTab.setTexture(engine.game.assetProvider.buttonShaded);
		pushTab.setIconShrinker(0.2f);
		pushTab.setColor(new Color(0.1f,0.1f,1.0f,1.0f));
		pushTab.setColorDepressed(new Color(0.35f,0.35f,0.35f,1.0f));
		pushTab.setWobbleReact(true);
		pushTab.setLabel("Push");
		pushTab.setSound(engine.game.assetProvider.buttonSound);
		pushTab.setTogglable(true);
		pushTab.setTextAlignment(Align.center);


		// BACK BUTTONS
		lastFocus = new Button(engine,engine.width*0.75f,engine.height*0.94f,engine.width*0.16f, engine.height*0.06f, false);
		lastFocus.setTexture(engine.game.assetProvider.buttonShaded);
		lastFocus.setIconShrinker(0.2f);
		lastFocus.setColor(new Color(0.1f,0.1f,1.0f,1.0f));
		lastFocus.setColorDepressed(new Color(0.35f,0.35f,0.35f,1.0f));
		lastFocus.setWobbleReact(true);
		// Starts with an empty label; render() moves the button and sets its label each frame it
		// is shown.
		lastFocus.setLabel("");
		lastFocus.setSound(engine.game.assetProvider.buttonSound);
		lastFocus.setTextAlignment(Align.center);

		// Starts in the user report view. depressed = false marks the active tab, so userModTab is
		// the only tab left un-depressed, which matches the mode.
		mode = AdminViewMode.MOD_USER;
		pushTab.depressed = true;
		userModTab.depressed = false;
		banTab.depressed = true;
		vipTab.depressed = true;
		autoUserTab.depressed = true;
		autoWallTab.depressed = true;
		wallModTab.depressed = true;
		boardModeratedTab.depressed = true;
		userModeratedTab.depressed = true;

		// The starting lists are requested before the views are initialised.
		engine.actionResolver.adminGetStarterLists();

		initViews();

	}

	private void initViews()
	{
		// INIT viewes
		banView.init();
		vipView.init();
		userModView.init();
		userAutoView.init();
		wallModView.init();
		wallAutoView.init();
		pushView.init();
		wallModeratedView.init();
		userModeratedView.init();
	}

	/**
	 * Re-runs every view's init() so their layouts follow the new size; the tabs and back button
	 * keep the positions computed in init().
	 */
	public void resize()
	{
		if (banView != null)
		{
			banView.init();
		}

		if (vipView != null)
		{
			vipView.init();
		}

		if (userModView != null)
		{
			userModView.init();
		}

		if (wallModView != null)
		{
			wallModView.init();
		}

		if (wallAutoView != null)
		{
			wallAutoView.init();
		}

		if (pushView != null)
		{
			pushView.init();
		}

		if (userAutoView != null)
		{
			userAutoView.init();
		}

		if (wallModeratedView != null)
		{
			wallModeratedView.init();
		}

		if (userModeratedView != null)
		{
			userModeratedView.init();
		}
	}

	/**
	 * Updates admin system uuid for look up
	 *
	 * @param uuid
	 */
	public void uuidUpdate(String uuid)
	{
		// Clearing first drops any earlier UUID, ID or name, so only the new key is marked
		// selected; the name and ID lookups below follow the same reset-then-lookup pattern.
		clearFocus();

		focusUUID = uuid;
		uuidSelected = true;

		engine.actionResolver.adminUuidLookup(focusUUID);

	}

	public void nameUpdate(String stringName)
	{
		clearFocus();

		focusName = stringName;
		nameSelected = true;

		engine.actionResolver.adminNameLookup(focusName);

	}

	public void idUpdate(String id)
	{
		clearFocus();

		focusUserID = id;
		userIDSelected = true;

		engine.actionResolver.adminIdLookup(focusUserID);

	}

	/**
	 * Same reset-then-lookup as nameUpdate, with vipIndex passed on to the resolver.
	 */
	public void nameUpdateVIP(String stringName, int vipIndex)
	{

		clearFocus();

		focusName = stringName;
		nameSelected = true;

		engine.actionResolver.adminNameLookupVIP(focusName, vipIndex);

	}

	public void idUpdateVIP(String id, int vipIndex)
	{

		clearFocus();

		focusUserID = id;
		userIDSelected = true;

		engine.actionResolver.adminIdLookupVIP(focusUserID, vipIndex);

	}

	/**
	 * clearFocus() leaves focusWallID and focusThreadID alone; both are overwritten here before
	 * the thread lookup.
	 */
	public void idUpdateThread(String id, String threadID)
	{
		clearFocus();

		focusWallID = id;
		focusThreadID = threadID;

		engine.actionResolver.adminIdThreadLookup(focusWallID, focusThreadID);

	}

	/**
	 * For example, vipPos 0 or 3 also land in slot 2.
	 */
	public void updateVipFocusUser(UserCGAdmin admin, int vipPos)
	{
		if (vipPos == 1)
		{
			focusUserVipAdmin1 = admin;
		}
		else
		{
			focusUserVipAdmin2 = admin;
		}
	}

	/**
	 * Recomputed by every render() from the mode and read by the next updateInput(), so focus
	 * panel input is taken only in modes whose view drew the panel.
	 */
	boolean renderFocusArea;
	boolean renderHotkeys;

	/**
	 * Everything is drawn inside one batch.begin()/end() pair; a second begin() on a SpriteBatch
	 * that is already drawing throws, so the views and buttons draw into the open batch.
	 */
	public void render(SpriteBatch batch, float delta)
	{
		batch.begin();

		drawTabs(batch, delta);

		// Reset each frame; only the modes that set it below show the focus panel, so
		// PUSH_MESSAGING shows none.
		renderFocusArea = false;

		// The focus panel column starts at 56% of the width, with a y offset of minus 8% of
		// mindim.
		float x_stat = engine.width * 0.56f;

		// draw main view
		switch (mode)
		{
			case BAN:

				banView.render(batch, delta);

				//
				// COMMON USER FOCUS AREA
				//
				renderFocusArea = true;
				break;

			case MOD_USER:
				userModView.render(batch, delta);
				// common user stats for user mod
				renderFocusArea = true;
				break;

			case AUTO_USER:
				userAutoView.render(batch, delta);
				renderFocusArea = true;
				break;

			case PUSH_MESSAGING:
				pushView.render(batch, delta);

				break;

			case MOD_WALL:
				wallModView.render(batch, delta);
				renderFocusArea = true;
				break;

			case AUTO_WALL:
				wallAutoView.render(batch, delta);
				renderFocusArea = true;
				break;

			case MODERATED_BOARD:
				wallModeratedView.render(batch, delta);
				renderFocusArea = true;
				break;

			case MODERATED_USER:
				userModeratedView.render(batch, delta);
				renderFocusArea = true;
				break;

			case VIP:
				vipView.render(batch, delta);
				renderFocusArea = true;
				break;

			default:

				break;
		}

		if (renderFocusArea)
		{
			// The drawer follows the focus object. USER_VIP stats are drawn a tenth of the width
			// further left, at 460 instead of 560 on a 1000-wide screen.
			if (focusObject == ObjectType.THREAD)
			{
				wallModView.drawThreadStats(batch, delta, x_stat, engine.mindim * -0.08f);
			}
			else if (focusObject == ObjectType.POST)
			{
				wallModView.drawPostStats(batch, delta, x_stat, engine.mindim * -0.08f);
			}
			else if (focusObject == ObjectType.RESPONSE)
			{
				wallModView.drawResponseStats(batch, delta, x_stat, engine.mindim * -0.08f);
			}
			else if (focusObject == ObjectType.USER)
			{
				engine.adminController.banView.renderUserFocus(batch, delta, x_stat, engine.mindim * -0.08f);
			}
			else if (focusObject == ObjectType.USER_VIP)
			{
				engine.adminController.vipView.drawUserStats(batch, delta, x_stat-(engine.width * 0.1f), engine.mindim * -0.08f);
			}

			// The back button sits at x_stat plus 0.24 of the width (800 on a 1000-wide screen)
			// and at 84% of the height, labelled with the enum name, for example "back to USER".
			if (lastFocusObject != null && lastFocusObject != focusObject)
			{
				lastFocus.set(x_stat + (engine.width * 0.24f), engine.height * 0.84f);
				lastFocus.setLabel("back to " + lastFocusObject.name());
				// Scale and colour are shared state on fontMain, so they are set just before this
				// draw.
				engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXXSmall * 0.85f);
				engine.game.assetProvider.fontMain.setColor(1.0f, 1.0f, 0.0f, 1.0f);
				lastFocus.render(batch, delta);
				lastFocus.renderText(batch, engine.game.assetProvider.fontMain, 0.75f, engine.game.assetProvider.fontScaleXXSmall);
			}
		}

		// Faint grey hotkey help in a column at 80% of the width, shown until renderHotkeys is
		// cleared.
		if (renderHotkeys)
		{
			engine.game.assetProvider.fontMain.setColor(0.5f, 0.5f, 0.5f, 0.3f);
			engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXXSmall);
			engine.game.assetProvider.fontMain.draw(batch, "HOTKEYS", engine.width * 0.80f, 0.76f * engine.height, engine.width * 0.18f, Align.topLeft, true);
			engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXXSmall * 0.8f);
			engine.game.assetProvider.fontMain.draw(batch, "TAB  --  ban uuid", engine.width * 0.80f, 0.71f * engine.height, engine.width * 0.28f, Align.topLeft, true);
			engine.game.assetProvider.fontMain.draw(batch, "F2  --  mute user", engine.width * 0.80f, 0.68f * engine.height, engine.width * 0.28f, Align.topLeft, true);
			engine.game.assetProvider.fontMain.draw(batch, "CTRL  --  paste and search", engine.width * 0.80f, 0.65f * engine.height, engine.width * 0.28f, Align.topLeft, true);
			engine.game.assetProvider.fontMain.draw(batch, "SHIFT  --  search copied username", engine.width * 0.80f, 0.62f * engine.height, engine.width * 0.28f, Align.topLeft, true);
		}

		batch.end();

	}

	/**
	 * Draws the full-screen background first, so it must run before the active view or it would
	 * cover it.
	 */
	private void drawTabs(SpriteBatch batch, float delta)
	{


		// draw background
		batch.setColor(0.2f, 0.2f, 0.2f, 1.0f);
		batch.draw(engine.game.assetProvider.button, 0, 0, engine.width, engine.height);

		// Tab labels use 80% of the extra-small scale and are all yellow.
		float fontDim = engine.game.assetProvider.fontScaleXXSmall * 0.8f;


		// render tabs
		engine.game.assetProvider.fontMain.setColor(1.0f, 1.0f, 0.0f, 1.0f);

		banTab.render(batch, delta);
		banTab.renderText(batch, engine.game.assetProvider.fontMain, 0.35f, fontDim);

		vipTab.render(batch, delta);
		vipTab.renderText(batch, engine.game.assetProvider.fontMain, 0.35f, fontDim);

		pushTab.render(batch, delta);
		pushTab.renderText(batch, engine.game.assetProvider.fontMain, 0.35f, fontDim);

		userModTab.render(batch, delta);
		userModTab.renderText(batch, engine.game.assetProvider.fontMain, 0.35f, fontDim);

		userModeratedTab.render(batch, delta);
		userModeratedTab.renderText(batch, engine.game.assetProvider.fontMain, 0.35f, fontDim);

		autoUserTab.render(batch, delta);
		autoUserTab.renderText(batch, engine.game.assetProvider.fontMain, 0.35f, fontDim);

		autoWallTab.render(batch, delta);
		autoWallTab.renderText(batch, engine.game.assetProvider.fontMain, 0.35f, fontDim);

		wallModTab.render(batch, delta);
		wallModTab.renderText(batch, engine.game.assetProvider.fontMain, 0.35f, fontDim);

	}

	/**
	 * Handles one frame in a fixed order: exit key, global hotkeys, tab clicks, the active view,
	 * the focus panel, then any pending paste.
	 */
	public void updateInput(float delta)
	{

		// The first touch after the game is initialized hides the hotkey help; nothing in this
		// class shows it again.
		if (Gdx.input.isTouched() && engine.isGAME_INITIALIZED())
		{
			renderHotkeys = false;
		}

		// quit the admin tool
		if (Gdx.input.isKeyPressed(Input.Keys.ESCAPE))
		{
			// Exits the app, and the else skips all other input this frame.
			Gdx.app.exit();
		}
		else
		{

			// ////// GLOBAL SHORTCUTS ////////////////
			// keyboardFocusGrabbed still holds last frame's field focus here: no TAB or SHIFT while typing

			if (!keyboardFocusGrabbed && Gdx.input.isKeyJustPressed(Input.Keys.TAB))
			{
				// Bans by UUID only when the focus is USER and a user is loaded, using the reason
				// from userModView; in any other state it only alerts.
				if (focusObject == ObjectType.USER)
				{
					if (focusUser != null)
					{
						engine.actionResolver.adminBanUserUuid(focusUser, userModView.getBanReason());
					}
					else
					{
						engine.alertManager.alert("Focus on a user to ban UUID");
					}
				}
				else
				{
					engine.alertManager.alert("Focus on a user to ban UUID");
				}
			}

			// mute hotkey (F2)
			if (Gdx.input.isKeyJustPressed(Input.Keys.F2))
			{
				// F2 is not gated by keyboardFocusGrabbed, so it still fires while a field holds
				// the keyboard.
				if (focusObject == ObjectType.USER)
				{
					if (focusUser != null)
					{
						userModView.onMutePressed(true);
					}
					else
					{
						engine.alertManager.alert("Focus on a user to mute");
					}
				}
				else
				{
					engine.alertManager.alert("Focus on a user to mute");
				}
			}

			// Checks only the left SHIFT key. It switches to the search view with the same tab
			// flags a banTab click sets, then searches the copied username.
			if (!keyboardFocusGrabbed && Gdx.input.isKeyJustPressed(Input.Keys.SHIFT_LEFT) && banView != null)
			{
				setMode(AdminViewMode.BAN);
				banTab.depressed = false;
				vipTab.depressed = true;
				pushTab.depressed = true;
				userModTab.depressed = true;
				autoUserTab.depressed = true;
				autoWallTab.depressed = true;
				wallModTab.depressed = true;
				userModeratedTab.depressed = true;
				boardModeratedTab.depressed = true;

				// search the copied username on SHIFT
				banView.autoSearchUsername();
			}

			// Cleared after the shortcuts have read it; it stays false unless something sets it
			// again before the next frame's check.
			keyboardFocusGrabbed = false;

			// Because this is an else-if chain, at most one tab click is handled per frame, and
			// the first tab in this order wins. Each branch leaves only its own tab un-depressed.
			// Push, user report and auto user reset focus to USER, and VIP resets it to USER_VIP,
			// dropping the back history; the other tabs keep the current focus.
			if (banTab.checkInput())
			{
				setMode(AdminViewMode.BAN);
				banTab.depressed = false;
				pushTab.depressed = true;
				vipTab.depressed = true;
				userModTab.depressed = true;
				autoUserTab.depressed = true;
				autoWallTab.depressed = true;
				wallModTab.depressed = true;
				userModeratedTab.depressed = true;
				boardModeratedTab.depressed = true;

			}
			else if (pushTab.checkInput())
			{
				setMode(AdminViewMode.PUSH_MESSAGING);
				setFocusObject(ObjectType.USER, false);
				pushTab.depressed = false;
				banTab.depressed = true;
				vipTab.depressed = true;
				userModTab.depressed = true;
				autoUserTab.depressed = true;
				autoWallTab.depressed = true;
				wallModTab.depressed = true;
				userModeratedTab.depressed = true;
				boardModeratedTab.depressed = true;
			}
			else if (userModTab.checkInput())
			{
				setMode(AdminViewMode.MOD_USER);
				setFocusObject(ObjectType.USER, false);
				pushTab.depressed = true;
				banTab.depressed = true;
				vipTab.depressed = true;
				userModTab.depressed = false;
				autoUserTab.depressed = true;
				autoWallTab.depressed = true;
				wallModTab.depressed = true;
				userModeratedTab.depressed = true;
				boardModeratedTab.depressed = true;
			}
			else if (autoUserTab.checkInput())
			{
				setMode(AdminViewMode.AUTO_USER);
				setFocusObject(ObjectType.USER, false);
				pushTab.depressed = true;
				banTab.depressed = true;
				vipTab.depressed = true;
				userModTab.depressed = true;
				autoUserTab.depressed = false;
				autoWallTab.depressed = true;
				wallModTab.depressed = true;
				userModeratedTab.depressed = true;
				boardModeratedTab.depressed = true;
			}
			else if (autoWallTab.checkInput())
			{
				setMode(AdminViewMode.AUTO_WALL);
				pushTab.depressed = true;
				banTab.depressed = true;
				vipTab.depressed = true;
				userModTab.depressed = true;
				autoUserTab.depressed = true;
				autoWallTab.depressed = false;
				wallModTab.depressed = true;
				userModeratedTab.depressed = true;
				boardModeratedTab.depressed = true;
			}
			else if (wallModTab.checkInput())
			{
				setMode(AdminViewMode.MOD_WALL);
				pushTab.depressed = true;
				banTab.depressed = true;
				vipTab.depressed = true;
				userModTab.depressed = true;
				autoUserTab.depressed = true;
				autoWallTab.depressed = true;
				wallModTab.depressed = false;
				userModeratedTab.depressed = true;
				boardModeratedTab.depressed = true;
			}
			else if (userModeratedTab.checkInput())
			{
				setMode(AdminViewMode.MODERATED_USER);
				pushTab.depressed = true;
				banTab.depressed = true;
				vipTab.depressed = true;
				userModTab.depressed = true;
				autoUserTab.depressed = true;
				autoWallTab.depressed = true;
				wallModTab.depressed = true;
				userModeratedTab.depressed = false;
				boardModeratedTab.depressed = true;
			}
			else if (vipTab.checkInput())
			{
				setMode(AdminViewMode.VIP);
				setFocusObject(ObjectType.USER_VIP, false);
				pushTab.depressed = true;
				banTab.depressed = true;
				vipTab.depressed = false;
				userModTab.depressed = true;
				autoUserTab.depressed = true;
				autoWallTab.depressed = true;
				wallModTab.depressed = true;
				userModeratedTab.depressed = true;
				boardModeratedTab.depressed = true;
			}

			// Only the active view receives input; the push view takes no delta.
			switch (mode)
			{

				case BAN:
					banView.updateInput(delta);
					break;

				case MOD_USER:
					userModView.updateInput(delta);
					break;

				case AUTO_USER:
					userAutoView.updateInput(delta);
					break;

				case PUSH_MESSAGING:
					pushView.updateInput();
					break;

				case MOD_WALL:
					wallModView.updateInput(delta);
					break;

				case AUTO_WALL:
					wallAutoView.updateInput(delta);
					break;

				case MODERATED_BOARD:
					wallModeratedView.updateInput(delta);
					break;

				case MODERATED_USER:
					userModeratedView.updateInput(delta);
					break;

				case VIP:
					vipView.updateInput(delta);
					break;

				default:
					break;

			} // switch

			// check FOCUS object bar
			if (renderFocusArea)
			{
				// Uses the same condition that render() used to draw the button. Going back passes
				// false, so the history is cleared rather than swapped.
				if (lastFocusObject != null && lastFocusObject != focusObject)
				{
					if (lastFocus.checkInput())
					{
						setFocusObject(lastFocusObject, false);
					}
				}

				// Thread, post and response focus share wallModView's handler; USER_VIP focus has
				// no input branch here.
				if (focusObject == ObjectType.THREAD)
				{
					wallModView.updateInputWallFocus();
				}
				else if (focusObject == ObjectType.POST)
				{
					wallModView.updateInputWallFocus();
				}
				else if (focusObject == ObjectType.USER)
				{
					userModView.checkInputUserFocus();

				}
				else if (focusObject == ObjectType.RESPONSE)
				{
					wallModView.updateInputWallFocus();
				}
			}

			// The flag is cleared before acting, so each paste runs once; in modes other than BAN
			// and VIP the paste has no effect.
			if (contentJustPasted)
			{
				contentJustPasted = false;
				if (mode == AdminViewMode.BAN)
				{
					banView.attemptSearch();
				}

				if (mode == AdminViewMode.VIP)
				{
					vipView.contentJustPasted();
				}
			}
		}
	} // updateInput

	public void updateAdminFocusThread(WallThreadAdmin thread)
	{
		this.focusThread = thread;
	}

	/**
	 * Single selection: the selected argument is ignored, the earlier selection is cleared, and
	 * this post becomes the only entry. Focus then moves to POST without history, and a lookup is
	 * sent with the wall, thread and post IDs turned into strings by concatenation.
	 */
	public void onPostSelectionChange(WallPostAdmin admin, boolean selected)
	{
		clearSelectedPosts();

		selectedPosts.add(admin);
		admin.setSelected(true);

		setFocusObject(ObjectType.POST, false);
		engine.actionResolver.adminIdPostLookup(admin.wallPost.getThread().getWall().getId()+"", admin.wallPost.getThread().getId()+"", admin.wallPost.getId()+"");

	}

	/**
	 * Same single-selection flow for responses: clears the earlier selection, marks this one,
	 * focuses RESPONSE without history and looks it up by wall, thread, post and response ID.
	 */
	public void onResponseSelectionChange(WallResponseAdmin admin, boolean selected)
	{
		System.out.println("AdminController onResponseSelectionChange");
		clearSelectedResponses();

		admin.setSelected(true);

		setFocusObject(ObjectType.RESPONSE, false);

		engine.actionResolver.adminIdResponseLookup(admin.wallResponse.getThread().getWall().getId()+"", admin.wallResponse.getThread().getId()+"", admin.wallResponse.getPost().getId()+"", admin.wallResponse.getId()+"");

	}

	/**
	 * Unmarks the listed responses and every slide in wallModView's scroller; each slide is cast
	 * to SlideWallResponseAdmin, so a slide of any other type there throws ClassCastException.
	 */
	public void clearSelectedResponses()
	{
		for (WallResponseAdmin admin : selectedResponses)
		{
			admin.setSelected(false);
		}

		for (Pane pane : wallModView.scroller.getPanes())
		{
			for (SlideBase slide : pane.getSlides())
			{
				((SlideWallResponseAdmin) slide).selected = false;
			}
		}


		selectedResponses.clear();
	}

	/**
	 * Unmarks the listed posts and every slide in wallModView's scroller; each slide is cast to
	 * SlideWallPostAdmin, so a slide of any other type there throws ClassCastException.
	 */
	public void clearSelectedPosts()
	{
		for (WallPostAdmin admin : selectedPosts)
		{
			admin.setSelected(false);
		}

		for (Pane pane : wallModView.scroller.getPanes())
		{
			for (SlideBase slide : pane.getSlides())
			{
				((SlideWallPostAdmin) slide).selected = false;
			}
		}

		selectedPosts.clear();
	}

	public void updateAdminFocusPost(WallPostAdmin admin)
	{
		this.focusPost = admin;
	}

	public void updateAdminFocusResponse(WallResponseAdmin admin)
	{
		this.focusResponse = admin;
	}


	/**
	 * Sends the avatar lookup when the username is null or empty; a non-empty username sends
	 * nothing.
	 */
	public void checkModeratorAvatar(UserCGAdmin admin)
	{
		if (admin.user.username == null)
		{
			engine.actionResolver.adminLookupUserAvatar(admin);
		}
		else if (admin.user.username.length() < 1)
		{
			engine.actionResolver.adminLookupUserAvatar(admin);
		}

	}

	/**
	 * Only records the paste; the search or VIP update happens in the next updateInput().
	 */
	public void onPaste()
	{
		contentJustPasted = true;
	}

	public void clearVipFields()
	{
		vipView.schedulefieldClears();
	}

	public AdminViewMode getMode()
	{
		return mode;
	}

	/**
	 * Every mode change also resets deleteUserOpen on the user report and search views.
	 */
	public void setMode(AdminViewMode mode)
	{
		this.mode = mode;

		if (userModView != null)
		{
			userModView.deleteUserOpen = false;
		}

		if (banView != null)
		{
			banView.deleteUserOpen = false;
		}

	}

	public boolean isUserSelected()
	{
		return userIDSelected;
	}

	public void setUserIDSelected(boolean b)
	{
		this.userIDSelected = b;
	}

	/**
	 * Resets the user lookup keys to empty strings, not null, and clears their selected flags;
	 * focusUser and the wall and thread IDs are left as they are.
	 */
	public void clearFocus()
	{
		focusUUID = "";
		focusUserID = "";
		focusName = "";
		uuidSelected = false;
		userIDSelected = false;
		nameSelected = false;
	}

	/**
	 * admin must be non-null because its tracker's username is logged first. The uuid is turned
	 * into text by concatenation, so a null uuid becomes "null" and still counts as selected. In
	 * search mode the ban reason is cleared; in every other mode it is refreshed.
	 */
	public void focusUserUpdate(UserCGAdmin admin)
	{
		Gdx.app.log("GUM", "AdminController focusUserUpdate() user: " + admin.userTracker.username);

		this.focusUserAdmin = admin;
		this.focusUser = admin.userTracker;

		focusUUID = focusUser.uuid + "";

		if (focusUUID.length() > 0)
		{
			uuidSelected = true;
		}

		banView.schedulefieldClears();

		switch (mode)
		{
			case BAN:
				userModView.clearBanReason();
				break;

			default:
				userModView.updateBanReason();
				break;
		}

	}

	public void onEndpointDisabled(PushMessage message)
	{

	}

	/**
	 * Lists that arrive in modes other than these two are discarded.
	 */
	public void updateUserModList(List<UserCGAdmin> list)
	{
		switch (mode)
		{

			// moderated user list falls through and also updates the user report view
			case MODERATED_USER:
				userModeratedView.scheduleGridUpdate(list);

			case MOD_USER:
				userModView.scheduleGridUpdate(list);

				break;

			default:

				break;
		}

	}

	/**
	 * Sends thread lists to the auto or report board view by mode; in every other mode the list is
	 * dropped.
	 */
	public void updateThreadModList(List<WallThreadAdmin> list)
	{
		switch (mode)
		{

			case AUTO_WALL:
				wallAutoView.scheduleThreadGridUpdate(list);
				break;

			case MOD_WALL:
				wallModView.scheduleThreadGridUpdate(list);

				break;

			default:

				break;
		}

	}

	/**
	 * Destroys the resolver's query manager, then calls onDispose on the auto board view.
	 */
	public void dispose()
	{
		engine.actionResolver.adminDestroyQueryManager();
		if (wallAutoView != null)
		{
			wallAutoView.onDispose();
		}
	}

	/**
	 * Post lists follow the same routing as thread lists: auto board or board reports, otherwise
	 * dropped.
	 */
	public void updatePostModList(List<WallPostAdmin> list)
	{
		switch (mode)
		{

			case AUTO_WALL:
				wallAutoView.schedulePostGridUpdate(list);
				break;

			case MOD_WALL:
				wallModView.schedulePostGridUpdate(list);
				break;

			default:

				break;
		}


	}

	/**
	 * Response lists follow the same routing: auto board or board reports, otherwise dropped.
	 */
	public void updateResponseModList(List<WallResponseAdmin> list)
	{
		switch (mode)
		{

			case AUTO_WALL:
				wallAutoView.scheduleResponseGridUpdate(list);
				break;

			case MOD_WALL:
				wallModView.scheduleResponseGridUpdate(list);

				break;

			default:

				break;
		}
	}


}
