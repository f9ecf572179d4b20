/*
 * Draws a developer overlay on top of the game and handles its toggle button and desktop debug
 * keys. `init` creates the buttons and layout rectangles and then calls `resize`. `resize` places
 * them from `engine.width`, `engine.height`, `engine.mindim` and the ad height, but does nothing
 * until the initial assets are loaded. Each frame `render` opens and closes its own batch and
 * draws the FPS button. While the overlay is visible it stacks panels that read live state from
 * the engine, the connection manager, the SmartFox client, the net manager and the fragment and
 * transition managers. `update` polls the spritesheet button and edge-triggered desktop keys only
 * while the overlay is visible. Layout is rebuilt every frame through the shared `stackingY`,
 * `leftStackingY` and `rightStackingY` cursors, so the order of the draw calls decides where each
 * panel sits.
 */
package com.briradex.engine;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.network.ConnectionManager;
import com.briradex.engine.network.NetItem;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.ui.base.FragmentBase;
import com.briradex.engine.ui.element.Button;

import java.text.DecimalFormat;

import sfs2x.client.SmartFox;
import sfs2x.client.entities.User;

/**
 * Holds all overlay state in fields that `render` and `update` change every frame; the buttons and
 * rectangles stay null until `init` runs, so `init` must come before `resize`, `render` or
 * `update`.
 */
public class DevManager {

	/**
	 * Small corner button that shows the FPS and opens or closes the overlay; created in `init`
	 * and placed and styled in `resize`.
	 */
	Button devButton;
	Button spritesheetButton;
	/**
	 * Togglable circles whose colours mirror `settings1Mode` and `settings2Mode` through
	 * `updateSettingsGraphics`; the darker one marks the active mode.
	 */
	Button settings1, settings2;
	Button checkboxAura, checkboxEmojination;
	/**
	 * Selects which panels `render` draws; `settings1Mode` is tested first, so it wins when both
	 * are true.
	 */
	boolean settings1Mode, settings2Mode;

	/**
	 * True while the panels are drawn; `update` also does nothing unless this is set.
	 * `toggleVisible` changes it.
	 */
	boolean visible;
	public boolean adsEnabled;
	/**
	 * When set in dev mode, `render` draws the room asset sheet before the overlay, whether or not
	 * the panels are visible.
	 */
	boolean spriteSheetVisible;


	/**
	 * Edge-trigger latches: each is set the first frame its key is seen held and cleared when the
	 * key is released, so an action fires once per press and not once per frame.
	 */
	boolean backHasBeenPressed;
	boolean rightHasBeenPressed;
	boolean upHasBeenPressed;
	boolean dHasBeenPressed;

	EngineController engine;
	DecimalFormat format;

	/**
	 * Gates everything `render` draws except the J-key sheet preview; `init` forces it true on
	 * desktop, otherwise only `setDevMode` sets it.
	 */
	public boolean devMode;
	/**
	 * Records that `setDevMode` was called explicitly.
	 */
	boolean modeHasBeenSet;
	public boolean spoofing;

	/**
	 * Base rectangle of the main panel; every text row in `drawMainPanel` is placed at a fraction
	 * of its height, from 0.18 up to 1.58.
	 */
	Rectangle mainAreaInitialBounds;
	/**
	 * Same origin and width as `mainAreaInitialBounds` but with the height multiplied by
	 * `mainAreaSpecialRatio`, so the drawn background covers the rows placed up to 1.58 of the
	 * initial height.
	 */
	Rectangle mainAreaBounds;
	Rectangle sfsAreaBounds;
	Rectangle userBounds;
	Rectangle netIntentBounds;
	/**
	 * Running y cursor used to stack panels one after another; the left and right cursors let two
	 * columns grow independently below the SFS panel.
	 */
	float stackingY;
	float leftStackingY;
	float rightStackingY;
	/**
	 * Height multiplier for the main panel: with `mindim` 1000 the initial height is 140 and the
	 * drawn panel is 140 * 1.6 = 224.
	 */
	float mainAreaSpecialRatio;
	/**
	 * Time in milliseconds of the last dev-button press in dev mode, compared against the next
	 * press to detect a double press.
	 */
	long lastDevButtonPressTime;
	/**
	 * Set by `registerScrollerUIUpdate` and cleared by `drawMainPanel` right after it is shown, so
	 * "UI ANIM: true" appears only in a frame that follows a registration.
	 */
	boolean scrollerUIUpdateRegistered;

	/**
	 * Stores the engine and builds the number formatter; no widgets exist yet, since they are
	 * created in `init`.
	 */
	public DevManager(EngineController engine) {
		this.engine = engine;

		// Pattern with grouping separators, so under an English locale 1234567 formats as
		// "1,234,567".
		format = new DecimalFormat("###,###,###,###,###");

		// On a new instance `modeHasBeenSet` is still false, so dev mode starts off here;
		// `setDevMode` or `init` may turn it on later.
		if(!modeHasBeenSet) {
			devMode = false;
		}
	}

	/**
	 * Resets the per-session flags and cursors, creates every widget and rectangle, then lays them
	 * out through `resize`.
	 */
	public void init() {
		settings1Mode = true;
		settings2Mode = false;
		visible = false;
		adsEnabled = true;
		backHasBeenPressed = false;
		upHasBeenPressed = false;
		dHasBeenPressed = false;
		stackingY = 0;
		leftStackingY = 0;
		rightStackingY = 0;
		mainAreaSpecialRatio = 1.6f;

		// Desktop builds always enter dev mode here, even if `setDevMode(false)` was called
		// earlier.
		if(Gdx.app.getType() == Application.ApplicationType.Desktop) {
			devMode = true;
		}

		// The geometry passed to these constructors is replaced by the `set` calls in `resize`
		// once assets are loaded.
		devButton = new Button(engine, 0.250f, 0.935f, 0.090f, 0.065f, false);
		spritesheetButton = new Button(engine, 0.25f, 0.935f, 0.090f, 0.065f, false);
		settings1 = new Button(engine, 0.00f, 0.00f, 1.00f, 1.00f, false);
		settings2 = new Button(engine, 0.00f, 0.00f, 1.00f, 1.00f, false);
		checkboxAura = new Button(engine, 0.00f, 0.00f, 1.00f, 1.00f, false);
		checkboxEmojination = new Button(engine, 0.00f, 0.00f, 1.00f, 1.00f, false);

		// Unit rectangles keep these fields non-null, so `render` can read them even if `resize`
		// returns early below.
		mainAreaInitialBounds = new Rectangle(0, 0, 1, 1);
		mainAreaBounds = new Rectangle(0, 0, 1, 1);
		sfsAreaBounds = new Rectangle(0, 0, 1, 1);
		userBounds = new Rectangle(0, 0, 1, 1);
		netIntentBounds = new Rectangle(0, 0, 1, 1);


		// If assets are not yet loaded this returns at once and the unit rectangles remain until a
		// later `resize` call.
		resize();
	}

	/**
	 * Recomputes the panel rectangles and button placement from the current screen size; call it
	 * again after the screen changes or once assets finish loading.
	 */
	public void resize() {
		// Button textures come from the asset provider, so layout is skipped until the initial
		// assets are loaded, and the previous geometry is kept.
		if(engine == null || engine.game == null || !engine.game.assetProvider.INITIAL_ASSETS_LOADED) {
			return;
		}

		// Landscape shifts the panel to 27% of the screen width, portrait to 2%. For example,
		// width 1920 and `mindim` 1080 in landscape give x = 518.4, width 1036.8 and height 151.2,
		// with y starting at the ad height so the panel clears the ad area.
		if(engine.landscape) {
			mainAreaInitialBounds.set(engine.width * 0.27f, engine.mindim * 0.000f + engine.getAdHeight(), engine.mindim * 0.960f, engine.mindim * 0.140f);
		} else {
			mainAreaInitialBounds.set(engine.width * 0.02f, engine.mindim * 0.000f + engine.getAdHeight(), engine.mindim * 0.960f, engine.mindim * 0.140f);
		}

		// Only the height is scaled; for the example above that is 151.2 * 1.6 = 241.92.
		mainAreaBounds.set(mainAreaInitialBounds.x, mainAreaInitialBounds.y, mainAreaInitialBounds.width, mainAreaInitialBounds.height * mainAreaSpecialRatio);
		// `render` resets `stackingY` from `mainAreaBounds` every frame, so this running value
		// only positions the three rectangles set just below.
		stackingY = mainAreaInitialBounds.getY();
		stackingY += mainAreaInitialBounds.getHeight();

		// Initial placement of the SFS, user and net-intent rectangles at 14% of `mindim` each;
		// the draw methods overwrite them every frame with heights that match their row counts.
		sfsAreaBounds.set(mainAreaBounds.x, stackingY, mainAreaBounds.width, engine.mindim * 0.140f);
		stackingY += sfsAreaBounds.getHeight();

		userBounds.set(mainAreaBounds.x, stackingY, mainAreaBounds.width * 0.5f, engine.mindim * 0.140f);
		stackingY += userBounds.getHeight();

		netIntentBounds.set(mainAreaBounds.x, stackingY, mainAreaBounds.width, engine.mindim * 0.140f);
		stackingY += netIntentBounds.getHeight();

		// The x position is the screen width minus the button width, so the button sits flush
		// against the right edge; for example, width 1920 and `mindim` 1080 give x = 1885.44 at
		// 72.5% of the screen height.
		devButton.set(engine.width * 1.000f - engine.mindim * 0.032f, engine.height * 0.725f, engine.mindim * 0.032f, engine.height * 0.032f, false);
		devButton.setTexture(engine.game.assetProvider.button);
		// Low alpha keeps the always-on dev button faint; the pressed colour is darker still.
		devButton.setColor(new Color(0.650f, 0.650f, 0.650f, 0.270f));
		devButton.setColorDepressed(new Color(0.350f, 0.350f, 0.350f, 0.200f));
		devButton.setWobbleReact(true);
		devButton.setLabel("D");

		// Placed from fractions of the main panel's width and height and sized from `mindim`.
		spritesheetButton.set(mainAreaBounds.width * 0.45f, mainAreaBounds.height * 0.95f, engine.mindim * 0.100f, engine.mindim * 0.040f, false);
		spritesheetButton.setTexture(engine.game.assetProvider.button);
		spritesheetButton.setColor(new Color(1.000f, 1.000f, 1.000f, 0.870f));
		spritesheetButton.setColorDepressed(new Color(0.350f, 0.350f, 0.350f, 0.200f));
		spritesheetButton.setWobbleReact(true);
		spritesheetButton.setLabel("Sheet");

		// Two equal circles placed side by side at 46% and 51% of the panel width; being
		// togglable, they keep a pressed state between clicks.
		settings1.set(mainAreaBounds.width * 0.460f, mainAreaBounds.height * 0.830f, engine.mindim * 0.025f, engine.mindim * 0.025f, false);
		settings1.setTexture(engine.game.assetProvider.circle);
		settings1.setColor(new Color(0.650f, 0.650f, 0.650f, 1.000f));
		settings1.setColorDepressed(new Color(0.350f, 0.350f, 0.350f, 0.200f));
		settings1.setWobbleReact(true);
		settings1.setTogglable(true);

		settings2.set(mainAreaBounds.width * 0.510f, mainAreaBounds.height * 0.830f, engine.mindim * 0.025f, engine.mindim * 0.025f, false);
		settings2.setTexture(engine.game.assetProvider.circle);
		settings2.setColor(new Color(0.650f, 0.650f, 0.650f, 1.000f));
		settings2.setColorDepressed(new Color(0.350f, 0.350f, 0.350f, 0.200f));
		settings2.setWobbleReact(true);
		settings2.setTogglable(true);
		// Must come after the `setColor` calls above, otherwise the plain grey would replace the
		// dark and light mode colours.
		updateSettingsGraphics();
	}

	/**
	 * Colours the active mode's circle dark grey and the other light grey; if neither mode flag is
	 * set, the current colours are left unchanged.
	 */
	private void updateSettingsGraphics() {
		if(settings1Mode) {
			settings1.setColor(Color.DARK_GRAY);
			settings2.setColor(Color.LIGHT_GRAY);
		} else if(settings2Mode) {
			settings1.setColor(Color.LIGHT_GRAY);
			settings2.setColor(Color.DARK_GRAY);
		}
	}

	/**
	 * The caller must not have begun the batch, because this method calls `begin` and `end` itself
	 * around the overlay. The sprite sheet is drawn before `begin`.
	 */
	public void render(SpriteBatch batch, float delta) {
		// Holding J previews the room asset sheet on any platform with a keyboard, even outside
		// dev mode.
		if(Gdx.input.isKeyPressed(Input.Keys.J)) {
			engine.assetCacher.roomAssetSheet.renderSheet(batch, delta);
		}

		if(devMode) {
			// The sheet is drawn in its own guard, so a failure there is logged and the rest of
			// the overlay still draws.
			try {
				if(spriteSheetVisible) {
					engine.assetCacher.roomAssetSheet.renderSheet(batch, delta);
				}
			} catch(Exception e) {
				SmartLog.logError(e);
			}

			batch.begin();

			try {
				if(Gdx.input.isKeyPressed(Input.Keys.D) && Gdx.app.getType() == Application.ApplicationType.Desktop && !dHasBeenPressed) {

					dHasBeenPressed = true;
				}

				// On desktop the LEFT arrow acts as Back once per press, except for
				// admin-privileged sessions; releasing the key clears the latch so the next press
				// fires again.
				if(Gdx.input.isKeyPressed(Input.Keys.LEFT) && Gdx.app.getType() == Application.ApplicationType.Desktop && !backHasBeenPressed) {
					if(!engine.adminPriv) {
						engine.onBackPressed();
					}

					backHasBeenPressed = true;
				} else if(!Gdx.input.isKeyPressed(Input.Keys.LEFT)) {
					backHasBeenPressed = false;
				}

				// Each frame the column cursors restart at the top edge of the main panel, so
				// panels re-stack to match the current list sizes.
				if(visible) {
					stackingY = mainAreaBounds.y + mainAreaBounds.height;
					rightStackingY = stackingY;
					leftStackingY = stackingY;

					// The draw order matters. `drawSfsArea` moves both column cursors below
					// itself, then the net-intent panel grows the right column while the fragment
					// and state panels grow the left column.
					if(settings1Mode) {
						drawMainPanel(batch, delta);
						drawSfsArea(batch, delta);
						drawNetIntentArea(batch, delta);
						drawFragmentArea(batch, delta);
						drawScreensArea(batch, delta);
					} else if(settings2Mode) {
						drawMainPanel(batch, delta);
					}
				}

				if(devMode) {
					batch.setColor(1, 1, 1, 0.2f);

					// `fontMain` is shared, so the scale and colour set here stay on it after this
					// call until another draw sets them again.
					engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXSmall * 0.8f);
					engine.game.assetProvider.fontMain.setColor(0, 0, 0, 0.27f);
					devButton.render(batch, delta);
					devButton.renderText(batch, engine.game.assetProvider.fontMain, Gdx.graphics.getFramesPerSecond() + "", 0.6f);
				}

				// Handles a press in dev mode. If the sheet is open, the press only closes it;
				// otherwise it toggles the panels. Example: press at 1000 ms shows the panels;
				// press at 1500 ms hides them again, and since 500 < 800 the sheet opens; the next
				// press only closes the sheet.
				if(devButton.checkInputWide()) {
					if(devMode) {
						if(spriteSheetVisible) {
							spriteSheetVisible = false;
						} else {
							toggleVisible();
							// a second press within 800 ms also opens the sprite sheet
							if(System.currentTimeMillis() - lastDevButtonPressTime < 800) {
								spriteSheetVisible = true;
							} else {
								if(spriteSheetVisible) {
									spriteSheetVisible = false;
								}
							}
						}

						// Recorded on every dev-mode press, including one that only closes the
						// sheet, so it also counts toward the next double press.
						lastDevButtonPressTime = System.currentTimeMillis();
					}
				}
			} catch(Exception e) {

			}

			// Still reached when the block above throws, because that exception is caught and
			// dropped, so the batch opened above is always ended.
			batch.end();
		}
	}

	/**
	 * Draws the main panel background and its text rows. Each group of rows has its own try block,
	 * so a null subsystem only blanks its own group. Rows use the same x and width with left,
	 * centre or right alignment to form three columns.
	 */
	private void drawMainPanel(SpriteBatch batch, float delta) {
		try {
			batch.setColor(1, 1, 1, 0.6f);
			// The button texture is stretched to the full scaled panel at 60% alpha as the
			// background.
			batch.draw(engine.game.assetProvider.button, mainAreaBounds.x, mainAreaBounds.y, mainAreaBounds.width, mainAreaBounds.height);
			spritesheetButton.render(batch, delta);
			devButton.renderText(batch, engine.game.assetProvider.fontMain, "sheet", 0.6f);
			engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXSmall * 0.9f);

			engine.game.assetProvider.fontMain.setColor(0, 0, 0, 0.7f);
			engine.game.assetProvider.fontMain.draw(batch, "DEV PANEL", mainAreaInitialBounds.x + mainAreaInitialBounds.width * 0.010f, mainAreaInitialBounds.y + mainAreaInitialBounds.height * 1.58f, mainAreaInitialBounds.width * 0.800f , Align.topLeft, true);
			// Throws if there is no focused private-message thread; being last in this group, it
			// costs only its own line.
			engine.game.assetProvider.fontMain.draw(batch, "PM Focus User: " + Utils.shortenStringSafely(engine.privateMessageManager.getFocusPrivateMessageThread().getOtherUser().username, 15, true), mainAreaInitialBounds.x + mainAreaInitialBounds.width * 0.010f, mainAreaInitialBounds.y + mainAreaInitialBounds.height * 1.38f, mainAreaInitialBounds.width * 1.00f, Align.topLeft, true);
		} catch(Exception e) {
		
		}

		try {
			engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXSmall * 0.9f);

			engine.game.assetProvider.fontMain.setColor(0, 0, 0, 0.7f);
			// The centre column starts with the FPS, then asset-cacher loading and processing
			// flags shown as a word or "---".
			engine.game.assetProvider.fontMain.draw(batch, "FPS:" + Gdx.graphics.getFramesPerSecond() , mainAreaInitialBounds.x + mainAreaInitialBounds.width * 0.010f, mainAreaInitialBounds.y + mainAreaInitialBounds.height * 0.980f, mainAreaInitialBounds.width * 0.980f , Align.center, true);
			engine.game.assetProvider.fontMain.draw(batch, "v- ASSETS -v", mainAreaInitialBounds.x + mainAreaInitialBounds.width * 0.010f, mainAreaInitialBounds.y + mainAreaInitialBounds.height * 0.780f, mainAreaInitialBounds.width * 0.980f , Align.center, true);
			if(engine.assetCacher.isLoading) {
				engine.game.assetProvider.fontMain.draw(batch, "LOADING", mainAreaInitialBounds.x + mainAreaInitialBounds.width * 0.010f, mainAreaInitialBounds.y + mainAreaInitialBounds.height * 0.580f, mainAreaInitialBounds.width * 0.980f , Align.center, true);
			} else {
				engine.game.assetProvider.fontMain.draw(batch, "---", mainAreaInitialBounds.x + mainAreaInitialBounds.width * 0.010f, mainAreaInitialBounds.y + mainAreaInitialBounds.height * 0.580f, mainAreaInitialBounds.width * 0.980f , Align.center, true);
			}

			if(engine.assetCacher.isProcessing) {
				engine.game.assetProvider.fontMain.draw(batch, "PROCESSING", mainAreaInitialBounds.x + mainAreaInitialBounds.width * 0.010f, mainAreaInitialBounds.y + mainAreaInitialBounds.height * 0.380f, mainAreaInitialBounds.width * 0.980f , Align.center, true);
			} else {
				engine.game.assetProvider.fontMain.draw(batch, "---", mainAreaInitialBounds.x + mainAreaInitialBounds.width * 0.010f, mainAreaInitialBounds.y + mainAreaInitialBounds.height * 0.380f, mainAreaInitialBounds.width * 0.980f , Align.center, true);
			}
		} catch(Exception e) {
			
		}

		try {
			engine.game.assetProvider.fontMain.setColor(0, 0, 0, 0.7f);
			// The right column shows login state: official user type, whether credentials exist,
			// Facebook auth and link state, and guest status.
			engine.game.assetProvider.fontMain.draw(batch, "AUTH: " +  (engine.connectionManager.getUserType() == ConnectionManager.UserType.OFFICIAL) , mainAreaInitialBounds.x + mainAreaInitialBounds.width * 0.010f, mainAreaInitialBounds.y + mainAreaInitialBounds.height * 0.980f, mainAreaInitialBounds.width * 0.980f , Align.topRight, true);
			engine.game.assetProvider.fontMain.draw(batch, "CRED: " +  (engine.connectionManager.isCREDENTIALS_EXIST()) , mainAreaInitialBounds.x + mainAreaInitialBounds.width * 0.010f, mainAreaInitialBounds.y + mainAreaInitialBounds.height * 0.780f, mainAreaInitialBounds.width * 0.980f , Align.topRight, true);
			engine.game.assetProvider.fontMain.draw(batch, "FB A/L:" +  (engine.connectionManager.getAuthType() == ConnectionManager.AuthType.FACEBOOK) + "/" + (engine.connectionManager.isFacebookLinked()) , mainAreaInitialBounds.x + mainAreaInitialBounds.width * 0.010f, mainAreaInitialBounds.y + mainAreaInitialBounds.height * 0.580f, mainAreaInitialBounds.width * 0.980f , Align.topRight, true);
			engine.game.assetProvider.fontMain.draw(batch, "GUEST: " +  (!engine.connectionManager.isOFFICIAL_USER()) , mainAreaInitialBounds.x + mainAreaInitialBounds.width * 0.010f, mainAreaInitialBounds.y + mainAreaInitialBounds.height * 0.380f, mainAreaInitialBounds.width * 0.980f , Align.topRight, true);
		} catch(Exception e) {
			
		}

		try {
			// The left column shows the current screen state, the network status name and the
			// current room name; a missing room blanks only the room line.
			engine.game.assetProvider.fontMain.draw(batch, "SCREEN: " + engine.state.stateType.name(), mainAreaInitialBounds.x + mainAreaInitialBounds.width * 0.020f, mainAreaInitialBounds.y + mainAreaInitialBounds.height * 0.780f, mainAreaInitialBounds.width * 0.960f , Align.topLeft, true);
			engine.game.assetProvider.fontMain.draw(batch, "Net Status: " + engine.connectionManager.currentStatus.name(), mainAreaInitialBounds.x + mainAreaInitialBounds.width * 0.020f, mainAreaInitialBounds.y + mainAreaInitialBounds.height * 0.580f, mainAreaInitialBounds.width * 0.960f , Align.topLeft, true);
			engine.game.assetProvider.fontMain.draw(batch, "Room: " + engine.roomManager.getCurrentRoom().getName(), mainAreaInitialBounds.x + mainAreaInitialBounds.width * 0.020f, mainAreaInitialBounds.y + mainAreaInitialBounds.height * 0.380f, mainAreaInitialBounds.width * 0.960f , Align.topLeft, true);
		} catch(Exception e) {
			
		}

		try {
			engine.game.assetProvider.fontMain.draw(batch, "Version: " + engine.version, mainAreaInitialBounds.x + mainAreaInitialBounds.width * 0.020f, mainAreaInitialBounds.y + mainAreaInitialBounds.height * 0.180f, mainAreaInitialBounds.width * 0.960f , Align.topLeft, true);
		} catch(Exception e) {
			
		}

		try {
			// The focused wall thread's name is cut to 9 characters so it fits the top-right slot.
			engine.game.assetProvider.fontMain.draw(batch, "Focus Tile: " + Utils.shortenStringSafely(engine.wallManager.getFocusWallThread().getName() + "" , 9, true), mainAreaInitialBounds.x + mainAreaInitialBounds.width * 0.020f, mainAreaInitialBounds.y + mainAreaInitialBounds.height * 1.580f, mainAreaInitialBounds.width * 0.960f , Align.topRight, true);
		} catch(Exception e) {
			
		}

		try {
			engine.game.assetProvider.fontMain.draw(batch, "INIT: " + engine.isGAME_INITIALIZED(), mainAreaInitialBounds.x + mainAreaInitialBounds.width * 0.010f, mainAreaInitialBounds.y + mainAreaInitialBounds.height * 1.380f, mainAreaInitialBounds.width * 0.980f , Align.topRight, true);
			engine.game.assetProvider.fontMain.draw(batch, "UI ANIM: " + scrollerUIUpdateRegistered, mainAreaInitialBounds.x + mainAreaInitialBounds.width * 0.010f, mainAreaInitialBounds.y + mainAreaInitialBounds.height * 1.180f, mainAreaInitialBounds.width * 0.980f , Align.topRight, true);
			// Cleared after being shown, so a registration shows as true in this frame only.
			if(scrollerUIUpdateRegistered) {
				scrollerUIUpdateRegistered = false;
			}
		} catch(Exception e) {
			
		}

		try {
			// During a state transition this shows the target state and the raw transition alpha;
			// otherwise it prints false.
			engine.game.assetProvider.fontMain.draw(batch, "Focus User: " + Utils.shortenStringSafely(engine.state.focusUser.username, 15, true), mainAreaInitialBounds.x + mainAreaInitialBounds.width * 0.010f, mainAreaInitialBounds.y + mainAreaInitialBounds.height * 1.180f, mainAreaInitialBounds.width * 0.980f , Align.topLeft, true);
			if(engine.transitionManager.inStateTransition) {
				engine.game.assetProvider.fontMain.draw(batch, "inTransition to:" + engine.transitionManager.engineStateNext.name() + ","  + engine.transitionManager.transitionAlpha, mainAreaInitialBounds.x + mainAreaInitialBounds.width * 0.020f, mainAreaInitialBounds.y + mainAreaInitialBounds.height * 0.980f, mainAreaInitialBounds.width * 0.800f , Align.topLeft, true);
			} else {
				engine.game.assetProvider.fontMain.draw(batch, "inTransition: " + false, mainAreaInitialBounds.x + mainAreaInitialBounds.width * 0.020f, mainAreaInitialBounds.y + mainAreaInitialBounds.height * 0.980f, mainAreaInitialBounds.width * 0.800f , Align.topLeft, true);
			}
		} catch(Exception e) {
			
		}
	}

	/**
	 * Sizes the SFS panel to 8 rows of 3.5% of `mindim` (302.4 high at `mindim` 1080), moves the
	 * shared cursor below it, and starts both columns there. It then fills two values per row from
	 * the SmartFox client and its socket engine.
	 */
	private void drawSfsArea(SpriteBatch batch, float delta) {
		try {
			float rows = 8;
			float rowHeight = engine.mindim * 0.035f;
			sfsAreaBounds.set(mainAreaBounds.x, stackingY, mainAreaBounds.width, rows * rowHeight);
			stackingY += sfsAreaBounds.getHeight();
			leftStackingY = stackingY;
			rightStackingY = stackingY;

			// The first baseline sits 0.8 of a row into the panel, and each pair of left- and
			// right-aligned values shares a baseline before it advances.
			float textY = sfsAreaBounds.getY() + 0.8f * rowHeight;

			batch.setColor(1, 1, 1, 0.6f);
			batch.draw(engine.game.assetProvider.button, sfsAreaBounds.x, sfsAreaBounds.y, sfsAreaBounds.width, sfsAreaBounds.height * 1.000f);
			engine.game.assetProvider.fontMain.setColor(0, 0, 0, 1.0f);

			engine.game.assetProvider.fontMain.draw(batch, "last room: " + engine.connectionManager.getSfsClient().getLastJoinedRoom(), sfsAreaBounds.x + sfsAreaBounds.width * 0.010f, textY, sfsAreaBounds.width * 0.980f , Align.topLeft, true);
			textY += rowHeight;
			engine.game.assetProvider.fontMain.draw(batch, "isConnected() " + engine.connectionManager.getSfsClient().isConnected(), sfsAreaBounds.x + sfsAreaBounds.width * 0.010f, textY, sfsAreaBounds.width * 0.980f , Align.topLeft, true);
			engine.game.assetProvider.fontMain.draw(batch, "getConnectionMode() " + engine.connectionManager.getSfsClient().getConnectionMode(), sfsAreaBounds.x + sfsAreaBounds.width * 0.010f, textY, sfsAreaBounds.width * 0.980f , Align.topRight, true);
			textY += rowHeight;
			engine.game.assetProvider.fontMain.draw(batch, "isConnecting() " + engine.connectionManager.getSfsClient().isConnecting(), sfsAreaBounds.x + sfsAreaBounds.width * 0.010f, textY, sfsAreaBounds.width * 0.980f , Align.topLeft, true);
			// The session token is cut to 14 characters.
			engine.game.assetProvider.fontMain.draw(batch, "getSessionToken() " + Utils.shortenStringSafely(engine.connectionManager.getSfsClient().getSessionToken(), 14, true), sfsAreaBounds.x + sfsAreaBounds.width * 0.010f, textY, sfsAreaBounds.width * 0.980f , Align.topRight, true);
			textY += rowHeight;
			engine.game.assetProvider.fontMain.draw(batch, "sfsClient isJoining() " + engine.connectionManager.getSfsClient().isJoining(), sfsAreaBounds.x + sfsAreaBounds.width * 0.010f, textY, sfsAreaBounds.width * 0.980f , Align.topLeft, true);
			// The dispatcher's `toString` is truncated to 38 characters, label included.
			engine.game.assetProvider.fontMain.draw(batch,  Utils.shortenStringSafely("getDispatcher() " + engine.connectionManager.getSfsClient().getDispatcher().toString(), 38, true), sfsAreaBounds.x + sfsAreaBounds.width * 0.010f, textY, sfsAreaBounds.width * 0.980f , Align.topRight, true);
			textY += rowHeight;
			engine.game.assetProvider.fontMain.draw(batch, "sfsClient joinedRooms size: " + engine.connectionManager.getSfsClient().getRoomManager().getJoinedRooms().size(), sfsAreaBounds.x + sfsAreaBounds.width * 0.010f, textY, sfsAreaBounds.width * 0.980f , Align.topLeft, true);
			engine.game.assetProvider.fontMain.draw(batch, "getReconnectionSeconds() " + engine.connectionManager.getSfsClient().getReconnectionSeconds(), sfsAreaBounds.x + sfsAreaBounds.width * 0.010f, textY, sfsAreaBounds.width * 0.980f , Align.topRight, true);
			textY += rowHeight;
			// Local reference reused for the socket-engine rows; any exception here, such as a
			// missing socket, stops the remaining rows but the cursors were already advanced
			// above.
			SmartFox sfsClient = engine.connectionManager.getSfsClient();
			engine.game.assetProvider.fontMain.draw(batch, "se.isAttemptingReconnection " + sfsClient.getSocketEngine().isAttemptingReconnection(), sfsAreaBounds.x + sfsAreaBounds.width * 0.010f, textY, sfsAreaBounds.width * 0.980f , Align.topLeft, true);
			engine.game.assetProvider.fontMain.draw(batch, "se.isConnected " + sfsClient.getSocketEngine().isConnected(), sfsAreaBounds.x + sfsAreaBounds.width * 0.010f, textY, sfsAreaBounds.width * 0.980f , Align.topRight, true);
			textY += rowHeight;
			engine.game.assetProvider.fontMain.draw(batch, "se.isReconnecting " + sfsClient.getSocketEngine().isReconnecting(), sfsAreaBounds.x + sfsAreaBounds.width * 0.010f, textY, sfsAreaBounds.width * 0.980f , Align.topLeft, true);
			engine.game.assetProvider.fontMain.draw(batch, "se.getRe...Millis " + sfsClient.getSocketEngine().getReconnectionDelayMillis(), sfsAreaBounds.x + sfsAreaBounds.width * 0.010f, textY, sfsAreaBounds.width * 0.980f , Align.topRight, true);
			textY += rowHeight;
			engine.game.assetProvider.fontMain.draw(batch, "se.getSocket.isConnected " + sfsClient.getSocketEngine().getSocket().isConnected(), sfsAreaBounds.x + sfsAreaBounds.width * 0.010f, textY, sfsAreaBounds.width * 0.980f , Align.topLeft, true);
			engine.game.assetProvider.fontMain.draw(batch, "se.getReconnectionSeconds " + sfsClient.getSocketEngine().getReconnectionSeconds(), sfsAreaBounds.x + sfsAreaBounds.width * 0.010f, textY, sfsAreaBounds.width * 0.980f , Align.topRight, true);
			textY += rowHeight;
		} catch(Exception e) {
		
		}
	}

	/**
	 * Draws the left-column panel listing the type of each open fragment, with one extra row for
	 * the "OPEN FRAGS" label drawn after the list. Example: 3 fragments at `mindim` 1080 give rows
	 * of 35.64 and a panel height of 142.56.
	 */
	private void drawFragmentArea(SpriteBatch batch, float delta) {
		if(engine.fragmentManager != null) {
			try {
				float rowHeight = engine.mindim * 0.033f;
				float areaHeight = (engine.fragmentManager.getOpenFragments().size() + 1) * rowHeight;

				// `userBounds` is shared with the other left-column panels; it is set again before
				// every draw, so reusing it across panels is harmless.
				userBounds.set(mainAreaBounds.x, leftStackingY, mainAreaBounds.width * 0.4f, areaHeight);
				leftStackingY += userBounds.getHeight();

				float textY = userBounds.getY() + 0.8f * rowHeight;

				batch.setColor(1, 1, 1, 0.6f);
				batch.draw(engine.game.assetProvider.button, userBounds.x, userBounds.y, userBounds.width, userBounds.height * 1.000f);
				engine.game.assetProvider.fontMain.setColor(0, 0, 0, 1.0f);

				engine.roomManager.sortCurrentRoomUsersByID();


				float textYServer = userBounds.getY() + 0.8f * rowHeight;
				for(FragmentBase fragmentBase : engine.fragmentManager.getOpenFragments()) {
					engine.game.assetProvider.fontMain.setColor(0, 0, 0, 0.7f);
					engine.game.assetProvider.fontMain.draw(batch, "" + fragmentBase.getType().name(), userBounds.x + userBounds.width * 0.225f, textYServer, userBounds.width * 0.980f , Align.topLeft, true);
					textYServer += rowHeight;
				}


				engine.game.assetProvider.fontMain.setColor(0, 0, 0, 0.7f);
				engine.game.assetProvider.fontMain.draw(batch, "OPEN FRAGS", userBounds.x + userBounds.width * 0.120f, textYServer, userBounds.width * 0.980f , Align.topLeft, true);
			} catch(Exception e) {
			
			}
		}
	}

	/**
	 * Draws the engine state stack in the same layout as the fragment list, directly below it in
	 * the left column, with one row per stacked state plus the "STATES" label.
	 */
	private void drawScreensArea(SpriteBatch batch, float delta) {
		if(engine.fragmentManager != null) {
			try {
				float rowHeight = engine.mindim * 0.033f;
				float areaHeight = (engine.transitionManager.getStateStack().size() + 1) * rowHeight;

				userBounds.set(mainAreaBounds.x, leftStackingY, mainAreaBounds.width * 0.4f, areaHeight);
				leftStackingY += userBounds.getHeight();

				float textY = userBounds.getY() + 0.8f * rowHeight;

				batch.setColor(1, 1, 1, 0.6f);
				batch.draw(engine.game.assetProvider.button, userBounds.x, userBounds.y, userBounds.width, userBounds.height * 1.000f);
				engine.game.assetProvider.fontMain.setColor(0, 0, 0, 1.0f);

				engine.roomManager.sortCurrentRoomUsersByID();


				float textYServer = userBounds.getY() + 0.8f * rowHeight;
				// Iterates the transition manager's state stack in its own order and prints each
				// state type's name.
				for(EngineState fragmentBase : engine.transitionManager.getStateStack()) {
					engine.game.assetProvider.fontMain.setColor(0, 0, 0, 0.7f);
					engine.game.assetProvider.fontMain.draw(batch, "" + fragmentBase.stateType.name(), userBounds.x + userBounds.width * 0.225f, textYServer, userBounds.width * 0.980f , Align.topLeft, true);
					textYServer += rowHeight;
				}


				engine.game.assetProvider.fontMain.setColor(0, 0, 0, 0.7f);
				engine.game.assetProvider.fontMain.draw(batch, "STATES", userBounds.x + userBounds.width * 0.120f, textYServer, userBounds.width * 0.980f , Align.topLeft, true);
			} catch(Exception e) {
				
			}
		}
	}

	/**
	 * Draws two lists side by side in the left column: game users with id and name cut to 12
	 * characters, and SFS users by their uid variable. The height uses the longer list plus one
	 * label row, so both lists fit.
	 */
	private void drawUserArea(SpriteBatch batch, float delta) {
		if(engine.roomManager != null && engine.roomManager.getCurrentRoom() != null && engine.roomManager.getCurrentRoom().getRoomSfs() != null) {
			try {
				float rowHeight = engine.mindim * 0.033f;
				float areaHeight = (Math.max(engine.roomManager.getCurrentRoom().getUsers().size(), engine.roomManager.getCurrentRoom().getRoomSfs().getUserList().size()) + 1) * rowHeight;

				userBounds.set(mainAreaBounds.x, leftStackingY, mainAreaBounds.width * 0.4f, areaHeight);
				leftStackingY += userBounds.getHeight();

				float textY = userBounds.getY() + 0.8f * rowHeight;

				batch.setColor(1, 1, 1, 0.6f);
				batch.draw(engine.game.assetProvider.button, userBounds.x, userBounds.y, userBounds.width, userBounds.height * 1.000f);
				engine.game.assetProvider.fontMain.setColor(0, 0, 0, 1.0f);

				engine.roomManager.sortCurrentRoomUsersByID();

				for(UserCG user : engine.roomManager.getCurrentRoom().getUsers()) {
					engine.game.assetProvider.fontMain.setColor(0, 0, 0, 0.7f);
					engine.game.assetProvider.fontMain.draw(batch, "" + user.id + ": " + Utils.shortenStringSafely(user.username, 12, true), userBounds.x + userBounds.width * 0.225f, textY, userBounds.width * 0.980f , Align.topLeft, true);
					textY += rowHeight;
				}

				engine.game.assetProvider.fontMain.setColor(0, 0, 0, 0.7f);
				engine.game.assetProvider.fontMain.draw(batch, "GAME", userBounds.x + userBounds.width * 0.220f, textY, userBounds.width * 0.980f , Align.topLeft, true);

				float textYServer = userBounds.getY() + 0.8f * rowHeight;
				// Each SFS user has its own guard, so a user without a "uid" variable is skipped
				// without taking up a row.
				for(User user : engine.roomManager.getCurrentRoom().getRoomSfs().getUserList()) {
					engine.game.assetProvider.fontMain.setColor(0, 0, 0, 0.7f);
					try {
						engine.game.assetProvider.fontMain.draw(batch, "" + user.getVariable("uid").getIntValue(), userBounds.x + userBounds.width * 0.020f, textYServer, userBounds.width * 0.980f , Align.topLeft, true);
						textYServer += rowHeight;
					} catch(Exception e) {

					}

				}

				engine.game.assetProvider.fontMain.setColor(0, 0, 0, 0.7f);
				engine.game.assetProvider.fontMain.draw(batch, "SFS |", userBounds.x + userBounds.width * 0.020f, textYServer, userBounds.width * 0.980f , Align.topLeft, true);
			} catch(Exception e) {
			
			}
		}
	}

	/**
	 * Draws the right-column panel of pending net requests, one row per item plus a count row.
	 * Each row shows id and intent on the left and priority on the right; blocking items are drawn
	 * in red.
	 */
	private void drawNetIntentArea(SpriteBatch batch, float delta) {
		if(engine.netManager != null && engine.netManager.getNetItems() != null) {
			try {
				float rowHeight = engine.mindim * 0.035f;
				float areaHeight = (engine.netManager.getNetItems().size() + 1) * rowHeight;

				// Starts at 41% of the panel width and spans the remaining 59%, leaving room for
				// the 40%-wide left column.
				netIntentBounds.set(mainAreaBounds.x + mainAreaBounds.width * 0.410f, rightStackingY, mainAreaBounds.width * 0.590f, areaHeight);
				rightStackingY += netIntentBounds.getHeight();

				float textY = netIntentBounds.getY() + 0.8f * rowHeight;

				batch.setColor(1, 1, 1, 0.6f);
				batch.draw(engine.game.assetProvider.button, netIntentBounds.x, netIntentBounds.y, netIntentBounds.width, netIntentBounds.height * 1.000f);
				engine.game.assetProvider.fontMain.setColor(0, 0, 0, 1.0f);

				for(NetItem netItem : engine.netManager.getNetItems()) {
					if(netItem.isBlocking()) {
						engine.game.assetProvider.fontMain.setColor(1, 0, 0, 0.7f);
					} else {
						engine.game.assetProvider.fontMain.setColor(0, 0, 0, 0.7f);
					}
					engine.game.assetProvider.fontMain.draw(batch, ""+ netItem.id + ":" + netItem.intent.name(), netIntentBounds.x + netIntentBounds.width * 0.010f, textY, netIntentBounds.width * 0.980f , Align.topLeft, true);
					engine.game.assetProvider.fontMain.draw(batch, "pty: " + netItem.getPriority(), netIntentBounds.x + netIntentBounds.width * 0.010f, textY, netIntentBounds.width * 0.980f , Align.topRight, true);
					textY += rowHeight;
				}

				engine.game.assetProvider.fontMain.setColor(0, 0, 0, 0.7f);
				engine.game.assetProvider.fontMain.draw(batch, "Pending Net Requests: " + engine.netManager.getNetItems().size(), netIntentBounds.x + netIntentBounds.width * 0.020f, textY, netIntentBounds.width * 0.980f , Align.topLeft, true);
			} catch(Exception e) {
			
			}
		}
	}

	/**
	 * Returns false before `init` has created the button.
	 */
	public boolean isButtonDepressed() {
		return devButton == null? false : devButton.depressed;
	}

	/**
	 * Hiding the overlay also closes the sprite sheet, while showing it leaves the sheet as it
	 * was. Every call, in either direction, notifies the action resolver.
	 */
	public void toggleVisible() {
		if(visible) {
			visible = false;
			spriteSheetVisible = false;
		} else {
			visible = true;
		}

		engine.actionResolver.toggleDevViewVisibiity();
	}

	/**
	 * Runs only while the overlay is visible. It rebinds engine input, lets the Sheet button open
	 * the sprite sheet, and on desktop handles the RIGHT key and releases the LEFT and D latches.
	 */
	public void update(float delta) {
		if(visible) {
			engine.bindInput();

			if(spritesheetButton.checkInput()) {
				spriteSheetVisible = true;
			}
			if(Gdx.app.getType() == Application.ApplicationType.Desktop) {
				if(!Gdx.input.isKeyPressed(Input.Keys.LEFT)) {
					backHasBeenPressed = false;
				}

				if(Gdx.input.isKeyPressed(Input.Keys.UP) && !upHasBeenPressed) {

					backHasBeenPressed = true;
				} else if(!Gdx.input.isKeyPressed(Input.Keys.UP)) {
					upHasBeenPressed = false;
				} else if(!Gdx.input.isKeyPressed(Input.Keys.Q)) {
				}

				// RIGHT simulates a connection problem once per press, except for admin-privileged
				// sessions.
				if(Gdx.input.isKeyPressed(Input.Keys.RIGHT) && !rightHasBeenPressed) {
					rightHasBeenPressed = true;
					if(!engine.adminPriv) {
						engine.connectionManager.onConnectionProblem();
					}
				} else if(!Gdx.input.isKeyPressed(Input.Keys.RIGHT)) {
					rightHasBeenPressed = false;
				}

				// The D latch is cleared only here, so it resets only while the overlay is
				// visible.
				if(!Gdx.input.isKeyPressed(Input.Keys.D)) {
					dHasBeenPressed = false;
				}
			}
		}
	}

	/**
	 * Sets dev mode and marks it as chosen; on desktop a later `init` still forces it back to
	 * true.
	 */
	public void setDevMode(boolean devMode) {
		this.devMode = devMode;
		modeHasBeenSet = true;
	}

	/**
	 * The next main-panel draw shows "UI ANIM: true" once and then clears it.
	 */
	public void registerScrollerUIUpdate() {
		scrollerUIUpdateRegistered = true;
	}
}
