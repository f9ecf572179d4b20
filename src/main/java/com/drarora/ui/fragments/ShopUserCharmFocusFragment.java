/*
 * Shows one charm on its own screen: the right half in landscape, the whole screen in portrait.
 * The charm is either a user's owned charm, taken from the store manager's focus user charm, or a
 * plain base charm when no user charm is focused (charmBaseMode). open() stacks three areas from
 * the top, places every widget and calls refreshFocusCharm, which fills the labels and computes
 * the box the charm must fit in. render() sizes the charm lazily once its full image is ready,
 * which also sets up the swirl field drawn behind and in front of it. updateInput() gives the
 * owner level-up, item, edit and aura controls, gives other viewers gesture and gift buttons, and
 * swipes reopen the fragment on the previous or next owned charm.
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.StoreManager;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.orm.UserCharm;
import com.briradex.engine.ui.base.FragmentBase;
import com.briradex.engine.ui.element.AvatarImage;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.CardTable;
import com.briradex.engine.ui.element.CharmEditMenu;
import com.briradex.engine.ui.element.DoubleLabel;
import com.briradex.engine.ui.element.GenericCacheableImage;
import com.briradex.engine.ui.element.GlowBox;
import com.briradex.engine.ui.element.Label;
import com.briradex.engine.ui.element.SwirlField;

import java.util.ArrayList;
import java.util.List;

public class ShopUserCharmFocusFragment extends FragmentBase
{



	public ShopUserCharmFocusFragment(EngineController engine2, EngineController.FragmentStateType stateType)
	{
		super(engine2, stateType);

		isInMainStack = true;
	}

	/**
	 * The charm limit box grown by 3% of its size on each side (6% overall); recomputed in
	 * refreshFocusCharm.
	 */
	Rectangle charmEncompasingBounds;
	Button saveToDb;
	
	Rectangle avatarDrawBounds;
	AvatarImage avatarImage;
	public SwirlField swirlField;
    GlowBox glowBox;
    Label   topLabel;
    Label   editAuralabel;
	Button close;
	Button closeAuraMenu;
	Button charmEdit;
	Button charmUseItem;
	Button hilightedItemButton;
	Button charmGesture;
	Button charmGiftItem;
	Button levelUp;
	Button rarityPlaceholder;
	Button levelBox;
	Button randomize;
	Button randomizeLast;
	Button devCheckSizingStatsButton;
	DoubleLabel expLabel;
	DoubleLabel valorLabel;
	Label levelLabel;
	Label unLabel;
	Button favCharmIcon;
	CharmEditMenu charmEditMenu;

	/**
	 * The order of this list is the layout order: open() stacks its areas downward from the top of
	 * currentBounds in list order.
	 */
	List<Rectangle> allAreas;
	/**
	 * area1 is the top 15% (title, rarity, star), area2 the middle 60% (charm and platform), area3
	 * the bottom 25% (progress, buttons, aura panel).
	 */
	Rectangle area1;
	Rectangle area2;
	Rectangle area3;

	Rectangle rarityBounds;
	/**
	 * Aspect-fitted rectangle of the charm image inside charmLimitBounds; valid only while
	 * charmSized is true.
	 */
	Rectangle charmDrawBounds;
	/**
	 * Box the charm image must fit in, derived from area2 and the charm base's scale and
	 * YPosAboveGround.
	 */
	Rectangle charmLimitBounds;
	Rectangle progressBarBounds;


	/**
	 * Set on every open, either from the focused user charm or straight from the store manager in
	 * base mode.
	 */
	StoreManager.CharmBase focusCharmBase;
	StoreManager.RarityIconWrapper rarityIconWrapper;
	/**
	 * Null means charmBaseMode; most owner and stat paths read it without a null check and rely on
	 * that mode flag.
	 */
	public UserCharm  focusUserCharm;
	/**
	 * Owner of focusUserCharm, resolved in refreshFocusCharm; stays null in base mode.
	 */
	public UserCG focusUserWithCharm;
	Color unColor;
	Color commonColor;
	Color rareColor;
	Color superRareColor;
	Color swirlColor;
	Color glowBoxColor;
	Color inverseColor;

	ParticleEffect blastEffect;

	GenericCacheableImage defaultBaseBg;
	GenericCacheableImage defaultBasePf;


	float age;
	/**
	 * Becomes true once charmDrawBounds is computed and the swirl is initialized; gates both swirl
	 * passes and the highlight item drawing.
	 */
	boolean charmSized;
	public boolean auraMenuOpen;
	float sourceImageWidthHeightRatio;
	/**
	 * Fade-in alpha of the charm image, raised by 4 per second in render, so it reaches 1 after a
	 * quarter second.
	 */
	float charmAlpha;
	float highlightSwirlAge;
	/**
	 * Fade-in alpha of the highlighted item, raised by delta per frame, so it reaches 1 about one
	 * second after its image loads.
	 */
	float hightlightItemAlpha;
	/**
	 * One-shot flag consumed in render to add a single spin of the highlight item to the swirl
	 * field.
	 */
	boolean hilightItemSwirlScheduled;
	boolean useGlowBox;
	boolean  charmBaseMode;
	/**
	 * Set by scheduleFocusCharmRefresh and consumed at the start of the next render call.
	 */
	boolean refreshCharmScheduled;


    public boolean fxHaveBeenRandomized;
    /**
     * Raised on every open and refresh.
     */
    boolean progressPolyNeedsRecalc;


	@Override
	public void init()
	{
		super.init();

		// Copies the shared blast effect, steps it by a tiny amount, scales it by 14, then resets
		// it so its first draw starts from the beginning.
		blastEffect = new ParticleEffect(engine.game.assetProvider.blastEffect);
		blastEffect.update(0.01f);
		engine.assets.scaleEffect(blastEffect, 14f);
		blastEffect.reset();

		commonColor = new Color(0.5f, 0.5f, 0.5f, 1f);
		rareColor = new Color(0.7f, 1f, 0.7f, 1f);
		superRareColor = new Color(1f, 0.7f, 1f, 1f);
		// Widgets and rectangles start with 1x1 placeholder bounds; open() gives them their real
		// positions each time the fragment opens.
		rarityBounds = new Rectangle(0, 0, 1, 1);
		progressBarBounds = new Rectangle(0, 0, 1, 1);


		rarityPlaceholder = new Button(engine, 0, 0, 1, 1, false);
		hilightedItemButton = new Button(engine, 0, 0, 1, 1, false);
		hilightedItemButton.setTexture(engine.assets.charmChestClosed);
		hilightedItemButton.setColor(Color.WHITE);

		area1 = new Rectangle(0, 0, 1, 1);
		area2 = new Rectangle(0, 0, 1, 1);
		area3 = new Rectangle(0, 0, 1, 1);

		charmEncompasingBounds = new Rectangle(0, 0, 1, 1);
		charmLimitBounds = new Rectangle(0, 0, 1, 1);
		charmDrawBounds = new Rectangle(0, 0, 1, 1);

		allAreas = new ArrayList<Rectangle>();
		allAreas.add(area1);
		allAreas.add(area2);
		allAreas.add(area3);

		// The edit menu is handed this fragment; open() later gives it the charmEdit button
		// through setEditButton.
		charmEditMenu = new CharmEditMenu(engine, this);

		levelUp = new Button(engine, 0, 0, 1, 1, false);
		levelUp.setTexture(engine.game.assetProvider.charmLevelUpButton);
		levelUp.setColor(Color.WHITE);
		levelUp.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
		levelUp.setWobbleReact(true);
		levelUp.setTextAlignment(Align.center);
		levelUp.setFontColor(Color.BLACK);
		levelUp.setLabel("Level Up");

		charmEdit = new Button(engine, 0, 0, 1, 1, false);
		charmEdit.setTexture(engine.game.assetProvider.charmEdit);
		charmEdit.setColor(Color.WHITE);
		charmEdit.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
		charmEdit.setWobbleReact(true);

		charmUseItem = new Button(engine, 0, 0, 1, 1, true);
		charmUseItem.setTexture(engine.game.assetProvider.useItemIcon);
		charmUseItem.setColor(Color.WHITE);
		charmUseItem.setColorDepressed(new Color(1f, 1f, 1f, 1f));
		charmUseItem.setWobbleReact(true);
		charmUseItem.setSound(engine.game.assetProvider.buttonSound);

		charmGesture = new Button(engine, 0, 0, 1, 1, true);
		charmGesture.setTexture(engine.game.assetProvider.circle);
		charmGesture.setIcon(engine.assets.handWave);
		charmGesture.setColor(engine.specializer.gestureIconColor);
		charmGesture.setIconColor(Color.WHITE);
		charmGesture.setColorDepressed(new Color(1f, 1f, 1f, 1f));
		charmGesture.setWobbleReact(true);
		charmGesture.setSound(engine.game.assetProvider.buttonSound);
		charmGesture.setIconShrinker(0.12f);

		charmGiftItem = new Button(engine, 0, 0, 1, 1, true);
		charmGiftItem.setTexture(engine.game.assetProvider.giftItemButton);
		charmGiftItem.setColor(Color.WHITE);
		charmGiftItem.setWobbleReact(true);
		charmGiftItem.setSound(engine.game.assetProvider.buttonSound);

		favCharmIcon = new Button(engine, 0, 0, 1, 1, false);
		favCharmIcon.setTexture(engine.game.assetProvider.mainStar);
		favCharmIcon.setColor(Color.WHITE);
		favCharmIcon.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
		favCharmIcon.setWobbleReact(true);

		devCheckSizingStatsButton = new Button(engine, 0, 0, 1, 1, false);
		devCheckSizingStatsButton.setTexture(engine.game.assetProvider.button);
		devCheckSizingStatsButton.setColor(Color.WHITE);
		devCheckSizingStatsButton.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
		devCheckSizingStatsButton.setWobbleReact(true);
		devCheckSizingStatsButton.setTextAlignment(Align.center);
		devCheckSizingStatsButton.setFontColor(Color.BLACK);
		devCheckSizingStatsButton.setLabel("Dev log sizing stats");

		levelBox = new Button(engine, 0, 0, 1, 1, false);
		levelBox.setTexture(engine.game.assetProvider.charmLevelBox);
		levelBox.setColor(Color.WHITE);
		levelBox.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
		levelBox.setWobbleReact(true);
		levelBox.setTextAlignment(Align.center);
		// Left blank because the level text is drawn by levelLabel on top of this box.
		levelBox.setLabel("");

		close = new Button(engine, 0, 0, 1, 1, true);
		close.setTexture(engine.game.assetProvider.shopCloseFragment);
		close.setColor(new Color(1f, 1f, 1f, 1));
		close.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
		close.setWobbleReact(true);
		close.setSound(engine.game.assetProvider.buttonSound);

		closeAuraMenu = new Button(engine, 0, 0, 1, 1, true);
		closeAuraMenu.setTexture(engine.game.assetProvider.xmark);
		closeAuraMenu.setColor(new Color(1f, 1f, 1f, 1));
		closeAuraMenu.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
		closeAuraMenu.setWobbleReact(true);
		closeAuraMenu.setSound(engine.game.assetProvider.buttonSound);

		Color unColor = new Color(0.8f, 0.8f, 0.8f, 1f);
        // Shows the charm name, written in refreshFocusCharm (and in open for base mode); single
        // line, shrinking down to half the XXSmall font scale if needed.
        topLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleXLarge);
        topLabel.setSingleLine(true);
        topLabel.setAlign(Align.center);
        topLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.5f);
        topLabel.setColor(Color.WHITE);
        topLabel.setCenterVertically(true);
        topLabel.setContent("");
        topLabel.setSidePadding(0);

		editAuralabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleMedium);
		editAuralabel.setSingleLine(true);
		editAuralabel.setAlign(Align.center);
		editAuralabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.5f);
		editAuralabel.setColor(Color.WHITE);
		editAuralabel.setCenterVertically(true);
        // Instruction text shown under the aura arrows while the aura menu is open.
        editAuralabel.setContent(engine.languageManager.getLang("CHARM_AURA_USE_ARROWS"));
		editAuralabel.setSidePadding(engine.mindim * 0.02f);

        levelLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleXLarge * 0.9f);
        levelLabel.setSingleLine(true);
        levelLabel.setAlign(Align.center);
        levelLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.5f);
        levelLabel.setColor(Color.WHITE);
        levelLabel.setCenterVertically(true);
        levelLabel.setContent("");
        levelLabel.setSidePadding(0);

		// Two-part label: the number part in green and the " Exp" suffix in white, filled in
		// refreshFocusCharm; valorLabel below works the same way.
		expLabel = new DoubleLabel(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleSmall * 0.9f);
		expLabel.setAlign(Align.right);
		expLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.5f);
		expLabel.setColor(Color.GREEN, Color.WHITE);
		expLabel.setContent("", "");

		valorLabel = new DoubleLabel(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleSmall * 0.9f);
		valorLabel.setAlign(Align.right);
		valorLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.5f);
		valorLabel.setColor(Color.GREEN, Color.WHITE);
		valorLabel.setContent("", "");

		glowBox = new GlowBox(engine);


        swirlField = new SwirlField(engine);

		// The two arrow buttons get no texture; render draws one arrow texture over their
		// drawBounds, mirrored for randomize.
		randomize = new Button(engine, 0, 0, 1, 1, false);
		randomize.setColor(Color.WHITE);
		randomize.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
		randomize.setWobbleReact(true);
		randomize.setSound(engine.game.assetProvider.buttonSound);

		randomizeLast = new Button(engine, 0, 0, 1, 1, false);
		randomizeLast.setColor(Color.WHITE);
		randomizeLast.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
		randomizeLast.setWobbleReact(true);
		randomizeLast.setSound(engine.game.assetProvider.buttonSound);

		Color color = Color.valueOf("7ff3b0");
		// Saves the swirl field's current fx seed as the charm's aura, only for charms above level
		// 1.
		saveToDb = new Button(engine, 0, 0, 1, 1, false);
		saveToDb.setTexture(engine.game.assetProvider.shopButtonInside);
		saveToDb.setColor(color);
		saveToDb.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
		saveToDb.setWobbleReact(true);
		saveToDb.setTextAlignment(Align.center);
		saveToDb.setFontColor(Color.BLACK);
		saveToDb.setLabel("Save");


		// Strip with a 60% black background that shows the owner's username over the avatar for
		// non-owners.
		unLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleSmall);
		unLabel.setColor(Color.WHITE);
		unLabel.setBackgroundColor(new Color(0,0,0,0.6f));
		unLabel.setAlign(Align.center);
		unLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.7f);
		unLabel.setCenterVertically(true);

		avatarDrawBounds = new Rectangle(0, 0, 1, 1);
		avatarImage = new AvatarImage(engine);

		// The fragment draws its own background image in render, so the base background is turned
		// off.
		setBgVisible(false);
		useGlowBox = false;
	}

	@Override
	public void open(boolean animated)
	{
		super.open(animated);
		soundPlayed = true;

		// A swipe calls open(false) again, so every reset in this block also runs when moving
		// between charms, not only on first open.
		fxHaveBeenRandomized = false;
		progressPolyNeedsRecalc = true;
		auraMenuOpen = false;
		charmEditMenu.close();

		// 9% of the smaller screen dimension; used as the close button's size and inset.
		float margin = 0.09f * engine.mindim;

		if (engine.landscape)
		{
			currentBounds.set(engine.width * 0.5f, engine.height * 0, engine.width * 0.5f, engine.height * 1);
		}
		else
		{
			currentBounds.set(engine.width * 0, engine.height * 0, engine.width * 1f, engine.height * 1f);
		}

		// Only heights are set here; the loop below assigns positions from them.
		area1.setHeight(currentBounds.height * 0.15f);
		area2.setHeight(currentBounds.height * 0.60f);

		area3.setHeight(currentBounds.height * 0.25f);

		// Each area is placed with its top at the bottom of the previous one. Example with bounds
		// y=0, height 1000: area1 spans 850 to 1000, area2 250 to 850, area3 0 to 250.
		float heightSum = 0;
		for (Rectangle a : allAreas)
		{
			heightSum += a.height;
			a.set(currentBounds.x, (currentBounds.y + currentBounds.height) - heightSum, currentBounds.width, a.height);
		}

		age = 0;
		charmAlpha = 0;
		levelUpEffectTimer = 0;
		// The level-up blast runs for 1.9 seconds of accumulated frame time.
		levelUpEffectMax = 1.9f;

		// Alpha is forced to 1 on the returned color; inverseColor is its per-channel complement,
		// also opaque.
		glowBoxColor = engine.specializer.getNeonColor();
		glowBoxColor.a = 1f;
		inverseColor = new Color(1f - glowBoxColor.r, 1f- glowBoxColor.g, 1f- glowBoxColor.b, 1f);

		// Clears the focus state so nothing from the previously shown charm survives into the new
		// one.
		charmSized = false;
		charmBaseMode = false;
		focusUserCharm = null;
		focusCharmBase = null;
		focusUserWithCharm = null;
		charmSized = false;

		// A null focus user charm switches the screen to base mode and takes the charm base
		// straight from the store manager.
		this.focusUserCharm = engine.storeManager.getFocusUserCharm();
		if (focusUserCharm == null)
		{
			charmBaseMode = true;
			this.focusCharmBase = engine.storeManager.getFocusCharmBase();
			topLabel.setContent(focusCharmBase.name);
		}
		else
		{
			this.focusCharmBase = focusUserCharm.getCharmBase();
		}

		// Asks the asset cacher for the charm's full image; render waits for it through
		// isReadyToRender and isLoaded.
		engine.assetCacher.checkCharmFullDowloaded(focusCharmBase);


		// Only base charms need the default background and platform; user charms draw their own
		// bgAsset and platformAsset.
		if (focusUserCharm == null)
		{
			engine.assetCacher.checkDefaultCharmItemBgDownloaded();
			downloadDefaultsIfNecessarry();
		}


		// Must run after area2 is laid out, since the charm limit box comes from area2, and before
		// the avatar block, which reads the owner it resolves.
		refreshFocusCharm();

		try
		{
			// Avatar and username are only set up for a user charm whose owner was found; any
			// exception is logged and layout carries on.
			if (focusUserCharm != null)
			{
				if (focusUserWithCharm != null)
				{
					avatarImage.initSimpleAvatar(focusUserWithCharm);
					unLabel.setContent(focusUserWithCharm.username);

				}
			}
		}
		catch (Exception e)
		{
			SmartLog.logError(e);
		}



		// area 1
		{
			// Title spans the middle 60% of area1's width.
			topLabel.setSize(area1.width * 0.6f, area1.height * 0.4f);
			topLabel.setPosition(area1.x + area1.width * 0.2f, area1.y + area1.height * 0.35f);


			// Square rarity icon, 65% of area1's height, near the left edge; rarityPlaceholder
			// shares these bounds so tapping the icon can show the rarity name.
			rarityBounds.set(area1.x + area1.width * 0.03f, area1.y + area1.height * 0.23f, area1.height * 0.65f, area1.height * 0.65f);
			rarityPlaceholder.set(rarityBounds.x, rarityBounds.y, rarityBounds.width, rarityBounds.height);


			// Star square is 80% of the rarity icon, centered under it with a 5% gap. Example:
			// rarity size 100 gives a star of 80 at x+10, y-84.
			float favSize = rarityBounds.height * 0.8f;
			favCharmIcon.set(rarityBounds.x + rarityBounds.width * 0.5f - favSize * 0.5f, rarityBounds.y - favSize * 1.05f, favSize, favSize, false);

			unLabel.setBottomPadding(0);
			unLabel.setTopPadding(0f);
			// Username strip is 18% of the star's height and sits along its bottom edge; the
			// avatar for non-owners is drawn in the star's bounds.
			unLabel.setSize(favSize, favSize * 0.18f );
			unLabel.setPosition(favCharmIcon.bounds.x, favCharmIcon.bounds.y);

		}



		//area 2
		{
            float padX = 0.15f * area2.width;
            float padY = 0.45f * area2.height;

            // Square a quarter of the width wide, centered horizontally (0.375 + 0.125 = 0.5) and
            // 0.7% above the bottom of the bounds.
            levelBox.set(currentBounds.x + currentBounds.width * 0.375f, currentBounds.y + currentBounds.height * 0.007f, currentBounds.width * 0.25f, currentBounds.width * 0.25f, true);
			// Close button in the top-right corner, inset by 10% of its own size.
			close.set(currentBounds.x + currentBounds.width *1f - 1.1f * margin , currentBounds.y + currentBounds.height * 1f - 1.1f * margin, margin, margin, true);

			// Level text covers the middle half of the level box's width and 70% of its height.
			levelLabel.setSize(levelBox.bounds.width * 0.5f, levelBox.bounds.height * 0.7f);
			levelLabel.setPosition(levelBox.bounds.x + levelBox.bounds.width * 0.25f, levelBox.bounds.y + levelBox.bounds.height * 0.2f);
		}


		// area 3
		{
			levelUp.set(area3.x + area3.width * 0.03f, area3.y + area3.height * 0.46f, area3.width * 0.31f, area3.height * 0.32f, false);

			// Owner and non-owner controls share slots: charmEdit and charmGesture take the
			// bottom-right square, charmUseItem and charmGiftItem the one above; render shows only
			// one set.
			float editSize = area3.width * 0.17f;
			charmEdit.set(area3.x + area3.width * 1f - 1.1f * editSize, area3.y + area3.height * 0.05f, editSize, editSize, false);
			charmEditMenu.setEditButton(charmEdit);

			float hilightSize = area3.width * 0.17f;
			// Highlight item slot sits just left of the edit button, with a 10% gap.
			hilightedItemButton.set(charmEdit.bounds.x - 1.1f * hilightSize, area3.y + area3.height * 0.05f, hilightSize, hilightSize);

			charmUseItem.set(area3.x + area3.width * 1f - 1.1f * editSize, area3.y + area3.height * 0.05f + editSize * 1.1f, editSize, editSize, false);
			charmGesture.set(area3.x + area3.width * 1f - 1.15f * editSize, area3.y + area3.height * 0.05f, editSize, editSize, false);
			charmGesture.setExtraIconSpacer(editSize * 0.1f);
			charmGiftItem.set(area3.x + area3.width * 1f - 1.15f * editSize, area3.y + area3.height * 0.05f + editSize * 1.1f, editSize, editSize, false);

			devCheckSizingStatsButton.set(area2.x + area2.width * 0.03f, area2.y + area2.height * 0.9f, area2.width * 0.41f, area2.height * 0.1f, false);

			// Keeps the empty bar texture's aspect ratio. Example: area3 width 1000 gives a bar
			// 310 wide; with a texture ratio of 8 its height is 38.75.
			float progBarRatio = (float) (engine.game.assetProvider.progBarEmpty.getRegionWidth()) / (float) (engine.game.assetProvider.progBarEmpty.getRegionHeight());
			progressBarBounds.set(area3.x + area3.width * 0.03f, area3.y + area3.height * 0.27f, area3.width * 0.31f, (area3.width * 0.31f) / progBarRatio);

			// Both stat labels are right-aligned with the progress bar's right edge, Exp at the
			// bottom and Valor just above it.
			expLabel.setSize(area3.width * 0.25f, area3.height * 0.12f);
			expLabel.setPosition(progressBarBounds.x + progressBarBounds.width - expLabel.getWidth(), area3.y + area3.height * 0.03f);
			valorLabel.setSize(area3.width * 0.25f, area3.height * 0.12f);
			valorLabel.setPosition(progressBarBounds.x + progressBarBounds.width - valorLabel.getWidth(), area3.y + area3.height * 0.14f);
		}

		//all areas
		{
			close.setWobbleReact(true);
			levelUp.setWobbleReact(true);
			charmEdit.setWobbleReact(true);
			charmUseItem.setWobbleReact(true);
			charmGesture.setWobbleReact(true);
			charmGiftItem.setWobbleReact(true);
			levelBox.setWobbleReact(true);


            // Arrow width is 17% of the smaller screen dimension and height is width divided by
            // the texture's aspect ratio. Example: mindim 1000 and ratio 0.5 give 170 by 340.
            float heightBaseArrows = engine.mindim * 0.17f;
            float ratioArrows = ((float)(engine.assets.arrowLeftHires.getRegionWidth())) / ((float)(engine.assets.arrowLeftHires.getRegionHeight()));
			float widthArrows = heightBaseArrows * 1f;
			float heightArrows = heightBaseArrows / ratioArrows;

			// randomize sits on the right edge and randomizeLast on the left, both 30% up area2,
			// beside the charm.
			randomize.set(currentBounds.x + currentBounds.width * 0.99f - 1f * widthArrows, area2.y + area2.height * 0.3f, widthArrows, heightArrows, false);
			randomizeLast.set(currentBounds.x + currentBounds.width * 0.01f, area2.y + area2.height * 0.3f, widthArrows, heightArrows, false);

			float size = area3.width * 0.04f;
			// Small close mark near the top-right of the aura panel, which covers the bottom 60%
			// of area3 in render.
			closeAuraMenu.set(area3.x + area3.width - 1.4f * size, area3.y + area3.height * 0.6f - 1.3f * size, size, size, false);

			saveToDb.set(area3.x + area3.width * 0.35f, area3.y + area3.height * 0.30f, area3.width * 0.3f, area3.height * 0.23f, false);

			editAuralabel.setSize(area3.width * 0.9f, area3.height * 0.2f);
			editAuralabel.setPosition(area3.x + area3.width * 0.05f, area3.y + area3.height * 0.1f);

			saveToDb.setWobbleReact(true);
			randomize.setWobbleReactIntensityX(0.25f);
			randomize.setWobbleReactIntensityY(0.25f);
			randomizeLast.setWobbleReactIntensityX(0.25f);
			randomizeLast.setWobbleReactIntensityY(0.25f);
			randomize.setWobbleReact(true);
			randomizeLast.setWobbleReact(true);
		}
	}

	@Override
	public void close()
	{
		super.close();



		// The edit menu is closed together with the fragment so it does not reappear open on the
		// next open.
		charmEditMenu.close();
	}

	@Override
	public void preload()
	{
		super.preload();
	}

	@Override
	public void render(SpriteBatch batch, float delta)
	{

		super.render(batch, delta);

		// A deferred refresh runs here, before anything this frame reads the labels or bounds it
		// rewrites.
		if (refreshCharmScheduled)
		{
			refreshCharmScheduled = false;
			refreshFocusCharm();
		}

		batch.begin();

		batch.setColor(1f, 1f, 1f, 1f);

		// render charm item background/platform waiting for charm
		{

			// Background fills currentBounds; the platform is drawn 15% inset into area2, lowered
			// by 15% of its height and 70% of its width wide.
			if (focusUserCharm != null)
			{
				if (focusUserCharm.bgAsset != null)
				{
					if (focusUserCharm.bgAsset.image != null)
					{
						batch.setColor(1f, 1f, 1f, 1f);
						focusUserCharm.bgAsset.image.render(batch, delta, currentBounds);
					}
				}

				if (focusUserCharm.platformAsset != null)
				{
					if (focusUserCharm.platformAsset.image != null)
					{
						batch.setColor(1f, 1f, 1f, 1f);
						focusUserCharm.platformAsset.image.render(batch, delta, area2.x + area2.width * 0.15f, area2.y - area2.getHeight() * 0.15f, area2.width * 0.7f);
					}
				}
			}
			else
			{
                if (defaultBaseBg != null)
                {
                    batch.setColor(1f, 1f, 1f, 1f);
                    defaultBaseBg.render(batch, delta, currentBounds);
                }

                if (defaultBasePf != null)
                {
                    batch.setColor(1f, 1f, 1f, 1f);
                    defaultBasePf.render(batch, delta, area2.x + area2.width * 0.15f, area2.y - area2.getHeight() * 0.15f, area2.width * 0.7f);
                }
			}

		}


		// 60% black band across the full width behind the title.
		batch.setColor(0f, 0f, 0f, 0.6f);
		batch.draw(engine.game.assetProvider.pane, currentBounds.x, topLabel.getY() - (currentBounds.height * 0), currentBounds.width, topLabel.getHeight() + (currentBounds.height * 0));

		// The batch is ended before each swirl pass, which is handed the batch outside begin/end;
		// the back pass draws before the charm so it appears behind it.
		batch.end();


		if (charmSized)
        {
			swirlField.renderBack(batch, delta, 1f);
        }


		batch.begin();
		{
            charmAlpha += delta * 4f;
            if (charmAlpha > 1)
            {
                charmAlpha = 1;
            }



			try
			{
				// Sizing happens lazily on the first frame the full image is ready; after that
				// checkCharmSizingSet returns at once because charmSized is set.
				if (focusCharmBase.getImageFull() != null)
				{
					if (focusCharmBase.getImageFull().isReadyToRender())
					{
						checkCharmSizingSet();
						focusCharmBase.getImageFull().render(batch, delta, charmDrawBounds.x, charmDrawBounds.y, charmDrawBounds.width, charmDrawBounds.height, charmAlpha);
					}
				}
			}
			catch (Exception e)
			{
				SmartLog.logError(e);
			}

			try
			{
				if (rarityIconWrapper != null)
				{
					if (rarityIconWrapper.image != null)
					{
						if (rarityIconWrapper.image.isReadyToRender())
						{
							rarityIconWrapper.image.render(batch, delta, rarityBounds);
						}
					}
				}
			}
			catch (Exception e)
			{
				SmartLog.logError(e);
			}


			batch.setColor(1f, 1f, 1f, 1f);


			close.render(batch, delta);
			topLabel.render(batch, delta, 1);

			// Stats and owner controls exist only for user charms, so focusUserCharm is non-null
			// inside this block.
			if (!charmBaseMode)
			{
				levelBox.render(batch, delta);
				levelLabel.render(batch, delta, 1);

				expLabel.render(batch, delta, 1);
				valorLabel.render(batch, delta, 1);


				batch.setColor(1f, 1f, 1f, 1f);
				// Filler starts 3% into the bar and spans 94% of its width times levelProgress; it
				// is drawn before the empty frame so the frame overlays it. Example: bar 310 wide
				// at progress 0.5 gives a filler 145.7 wide.
				batch.draw(engine.game.assetProvider.progBarFiller, progressBarBounds.x + progressBarBounds.width * 0.03f, progressBarBounds.y, progressBarBounds.width * 0.94f * focusUserCharm.levelProgress, progressBarBounds.height);


				batch.draw(engine.game.assetProvider.progBarEmpty, progressBarBounds.x, progressBarBounds.y, progressBarBounds.width, progressBarBounds.height);

				// Owner check: the charm's user_id against the id of the signed-in user.
				if (focusUserCharm.user_id == engine.initializer.getSelf().id)
				{
					charmEdit.render(batch, delta);
					charmUseItem.render(batch, delta);
                    // The level-up button with its cost and currency icon appears only when
                    // progress has reached 1.
                    if (focusUserCharm.levelProgress >= 1)
                    {
                        engine.game.assetProvider.fontMain.setColor(0f, 0f, 0f, 1f);
                        levelUp.render(batch, delta);
                        levelUp.renderText(batch, engine.game.assetProvider.fontMain, 0.43f, engine.game.assetProvider.fontScaleXSmall * 1.19f);
                        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXSmall * 1.3f);
                        engine.game.assetProvider.fontMain.draw(batch, ""+focusUserCharm.upgradeSoftCurCost, levelUp.bounds.x + levelUp.bounds.width * (0.54f), levelUp.bounds.y + levelUp.bounds.height * 0.8f, levelUp.bounds.width, Align.left, true);
                        batch.setColor(1f, 1f, 1f, 1f);
                        batch.draw(engine.game.assetProvider.softCur, levelUp.bounds.x + levelUp.bounds.width * 0.35f, levelUp.bounds.y + levelUp.bounds.height * 0.55f, levelUp.bounds.height * 0.3f, levelUp.bounds.height * 0.3f);
                    }

					// The star shows only when this charm is the owner's main charm; this reads
					// focusUserWithCharm, so the owner must have been resolved in
					// refreshFocusCharm.
					if (focusUserCharm.charm_id == focusUserWithCharm.mainCharmId)
					{
						favCharmIcon.render(batch, delta);
					}
				}

				// points other than owner
				else
				{
					// Viewers of someone else's charm get gesture and gift buttons plus the
					// owner's avatar with aura and username in the star's slot.
					charmGesture.render(batch, delta);
					charmGiftItem.render(batch, delta);


					batch.setColor(1f, 1f, 1f, 1f);
					avatarImage.renderWithAura(batch, delta, favCharmIcon.bounds, focusUserWithCharm, engine);
					unLabel.renderBg(batch, delta, 0.5f);
					unLabel.render(batch, delta, 1);
				}
			}


		}
		batch.end();

		if (charmSized)
		{
			swirlField.renderFront(batch, delta, 1f);
		}


		// charm edit menu
		if (!charmBaseMode)
		{
			if (focusUserCharm.user_id == engine.initializer.getSelf().id)
			{

				// The edit menu layer draws while the menu is open, while its buttons fade after
				// closing, or while the aura menu is open.
				if (charmEditMenu.isOpen || charmEditMenu.renderFadingButtonsAfterClose  || auraMenuOpen)
				{
					batch.begin();

					charmEditMenu.render(batch, delta);

					if (auraMenuOpen)
					{
                        // 85% black panel over the bottom 60% of area3 behind the aura controls.
                        batch.setColor(0f, 0f, 0f, 0.85f);
                        batch.draw(engine.assets.pane, area3.x, area3.y, area3.width, area3.height * 0.6f);

						batch.setColor(1f, 1f, 1f, 1f);

                        randomize.renderWithAlpha(batch, delta, 1);
                        randomizeLast.renderWithAlpha(batch, delta, 1);
                        saveToDb.renderWithAlpha(batch, delta, 1);

                        batch.setColor(1f, 1f, 1f, 1f);

                        saveToDb.renderGildedBorder(batch, delta);


                        batch.setColor(1f, 1f, 1f, 1f);
                        // One left-arrow texture serves both buttons; the right arrow is mirrored
                        // by drawing from its right edge with a negative width.
                        batch.draw(engine.assets.arrowLeftHires, randomizeLast.drawBounds.x, randomizeLast.drawBounds.y, randomizeLast.drawBounds.width, randomizeLast.drawBounds.height);
                        batch.draw(engine.assets.arrowLeftHires, randomize.drawBounds.x + randomize.drawBounds.width, randomize.drawBounds.y, -1f * randomize.drawBounds.width, randomize.drawBounds.height);


                        engine.assets.fontMain.setColor(0f, 0f, 0f, 1f);

                        // The Save label uses different text scales for landscape and portrait.
                        if (engine.landscape)
                        {
                            saveToDb.renderText(batch, engine.game.assetProvider.fontMain, 0.78f, engine.game.assetProvider.fontScaleSmall * 0.8f);
                        }
                        else
                        {
                            saveToDb.renderText(batch, engine.game.assetProvider.fontMain, 0.68f, engine.game.assetProvider.fontScaleSmall * 1.4f);
                        }

						editAuralabel.render(batch, delta, 1);

						batch.setColor(1f, 1f, 1f, 1f);
						closeAuraMenu.render(batch, delta);
					}

					batch.end();
				}


				// The blast runs until levelUpEffectTimer passes levelUpEffectMax, then resets; it
				// is centered on the charm and 10% up from its bottom.
				if (doingLevelUpEffect)
				{
					levelUpEffectTimer += delta;

					if (levelUpEffectTimer > levelUpEffectMax)
					{
						doingLevelUpEffect = false;
						levelUpEffectTimer = 0;
						blastEffect.reset();
					}
					else
					{
						batch.begin();
						batch.setColor(1f, 1f, 1f, 1f);
						blastEffect.setPosition(charmDrawBounds.getX() + charmDrawBounds.getWidth() * 0.5f, charmDrawBounds.getY() + charmDrawBounds.getHeight() * 0.10f);
						blastEffect.draw(batch, delta);
						batch.end();
					}
				}


				batch.begin();
				batch.setColor(1f, 1f, 1f, 1f);
				// With a highlight item, its image fades into the slot once the charm is sized and
				// the image is loaded; without one, the closed chest button is drawn instead.
				if (focusUserCharm.highlightItemBase != null)
				{
					if (charmSized)
					{
						if (focusUserCharm.highlightItemBase.getImageFull().isLoaded)
						{
							highlightSwirlAge += delta;
							// highlightSwirlAge starts at 0 and grows by delta, so the fade begins
							// from the first frame it is counted.
							if (highlightSwirlAge > 0)
							{
								hightlightItemAlpha += delta;
								if (hightlightItemAlpha > 1)
								{
									hightlightItemAlpha = 1;
								}
							}

							focusUserCharm.highlightItemBase.getImageFull().renderInBox(batch, delta, hilightedItemButton.bounds, hightlightItemAlpha);
							// The one-shot spin is added only after the item image is loaded, so a
							// request made earlier waits until then.
							if (hilightItemSwirlScheduled)
							{
								hilightItemSwirlScheduled = false;
								swirlField.addItemOneSpin(focusUserCharm.highlightItemBase);
							}

						}
					}
				}
				else
				{
					if (charmSized)
					{
						hilightedItemButton.render(batch, delta);
					}
				}


				batch.end();
			}
		}

	}



	/**
	 * Aspect-fits the charm image into charmLimitBounds once per sizing, then sets up the swirl;
	 * does nothing until the full image is loaded.
	 */
	private void checkCharmSizingSet()
	{

		if (!charmSized)
		{
			if (focusCharmBase != null && focusCharmBase.getImageFull() != null  && focusCharmBase.getImageFull().isLoaded)
			{
				sourceImageWidthHeightRatio = (float) (focusCharmBase.getImageFull().texture.getWidth()) / (float) (focusCharmBase.getImageFull().texture.getHeight());
				float limitRatio = charmLimitBounds.getWidth() / charmLimitBounds.getHeight();

				// limit by width
				if (sourceImageWidthHeightRatio > limitRatio)
				{
					float drawOffsetY = (charmLimitBounds.height - (charmLimitBounds.width) / sourceImageWidthHeightRatio) * focusCharmBase.YPosAboveGround;
					charmDrawBounds.set(charmLimitBounds.x, charmLimitBounds.y + drawOffsetY, charmLimitBounds.width, charmLimitBounds.width / sourceImageWidthHeightRatio);
				}
				// limit by height
				else
				{
					float drawOffsetX = (charmLimitBounds.width - (charmLimitBounds.height * sourceImageWidthHeightRatio)) * 0.5f;
					charmDrawBounds.set(charmLimitBounds.x + drawOffsetX, charmLimitBounds.y, charmLimitBounds.height * sourceImageWidthHeightRatio, charmLimitBounds.height);
				}

                initSwirl();
				charmSized = true;
			}
		}
	}

    /**
     * Rebuilds the swirl from the charm's stored aura: a non-zero fxSeed sets the seed, otherwise
     * the default variables are used. It reads charmDrawBounds, so it is meaningful only after
     * sizing.
     */
    private void initSwirl()
    {
        if (swirlColor == null)
        {
            swirlColor = Color.WHITE;
        }

		boolean useDefaultShaderVaribleSet = true;
        if (focusUserCharm != null)
        {
            if (focusUserCharm.fxSeed != 0)
            {
				useDefaultShaderVaribleSet = false;
				swirlField.setFxSeed(focusUserCharm.fxSeed);
            }
        }

		if (useDefaultShaderVaribleSet)
		{
			swirlField.initDefaultVars();
		}

        swirlField.setFxColor(swirlColor);
        swirlField.setBounds(charmDrawBounds, charmLimitBounds);
        swirlField.open();

		// The highlight item, if any, is added to the swirl field as a permanent item.
		if (focusUserCharm != null && focusUserCharm.highlightItemBase != null)
		{
			swirlField.addItemPermanent(focusUserCharm.highlightItemBase);
		}
    }

	/**
	 * Rebinds color and bounds and reopens the swirl without touching its seed or variables, so a
	 * random preview chosen by the caller stays; no highlight item is added.
	 */
	public void initRandomSwirl()
	{
		if (swirlColor == null)
        {
            swirlColor = Color.WHITE;
        }

        swirlField.setFxColor(swirlColor);
        swirlField.setBounds(charmDrawBounds, charmLimitBounds);
        swirlField.open();
	}

	@Override
	public void updateInput(float delta)
	{
		super.updateInput(delta);


		boolean process = true;
		// A close tap skips all other input handling for this frame.
		if (close.checkInputWide())
		{
			close();
			process = false;
		}

		if (process)
		{
			if (rarityPlaceholder.checkInput())
			{
				// Rarity values 1 to 5 map to alert text; any other value shows nothing.
				if (focusCharmBase.getRarity() == 1)
				{
					engine.alertManager.alert("Normal Charm");
				}
				else if (focusCharmBase.getRarity() == 2)
				{
					engine.alertManager.alert("Rare Charm");
				}
				else if (focusCharmBase.getRarity() == 3)
				{
					engine.alertManager.alert("Super-Rare Charm");
				}
				else if (focusCharmBase.getRarity() == 4)
				{
					engine.alertManager.alert("Epic Charm");
				}
				else if (focusCharmBase.getRarity() == 5)
				{
					engine.alertManager.alert("Legendary Charm");
				}
			}

			if (!charmBaseMode)
			{
				if (focusUserCharm.user_id == engine.initializer.getSelf().id)
				{
					if (focusUserCharm.charm_id == focusUserWithCharm.mainCharmId)
					{
						if (favCharmIcon.checkInput())
						{
							engine.alertManager.alert(focusCharmBase.name + " is your main charm");
						}
					}



					// While the aura menu is open, the chest, level-up, edit and use-item buttons
					// are ignored.
					if (!auraMenuOpen)
					{
						// The chest opens the item chest fragment after the store and item manager
						// are pointed at this charm; with a highlight item set, this waits until
						// the charm is sized.
						if (hilightedItemButton.checkInput())
						{
							if (focusUserCharm.highlightItemBase != null)
							{
								if (charmSized)
								{
									engine.storeManager.setUserCharmItemsTableUserId(focusUserCharm.user_id);
									engine.storeManager.setFocusUserCharm(focusUserCharm);
									engine.itemManager.charmPendingUseFromItem = focusUserCharm;
									engine.game.openFragment(EngineController.FragmentStateType.CHARM_ITEM_CHEST, false);
								}

							}
							else
							{
								engine.storeManager.setUserCharmItemsTableUserId(focusUserCharm.user_id);
								engine.storeManager.setFocusUserCharm(focusUserCharm);
								engine.itemManager.charmPendingUseFromItem = focusUserCharm;
								engine.game.openFragment(EngineController.FragmentStateType.CHARM_ITEM_CHEST, false);
							}

						}

						if (levelUp.checkInput())
						{

							// Level up needs full progress and at least upgradeSoftCurCost of soft
							// currency; the network call is sent here, while the blast is started
							// separately by doLevelUpCharmEffect.
							if (focusUserCharm.levelProgress >= 1)
							{
								if (engine.storeManager.getUserSoftCurrencyCount() >= focusUserCharm.upgradeSoftCurCost)
								{
									engine.netManager.levelUpCharm(focusUserCharm);
									engine.game.assetProvider.playSound(engine.game.assetProvider.shopLevelUp, 1f);
								}
								else
								{
									engine.alertManager.alert("not enough gum!");
								}
							}
						}

						if (charmEdit.checkInput())
						{
							charmEditMenu.onEditClicked();
						}

						// The use-item button is ignored while the edit menu is open.
						if (!charmEditMenu.isOpen)
						{
							if (charmUseItem.checkInput())
							{
								// The select-item fragment's table is set up before it opens, so
								// it opens in use-charm-for-item mode for this charm.
								engine.itemManager.charmPendingUseFromItem = focusUserCharm;
								((SelectItemFragment) engine.game.getFragment(EngineController.FragmentStateType.SELECT_USER_ITEM)).initTable(CardTable.CardTableClickGoalType.USE_CHARM_FOR_ITEM);
								engine.game.openFragment(EngineController.FragmentStateType.SELECT_USER_ITEM, false);
							}
						}




					}


					// Edit menu input is processed on every frame for the owner, whether or not
					// the aura menu is open.
					charmEditMenu.updateInput();
					if (auraMenuOpen)
					{
						if (closeAuraMenu.checkInputWide())
						{
							closeAuraMenuNoSave();
						}

						// Each arrow steps the swirl field's random effects forward or back and
						// rebinds the swirl without resetting its variables.
						if (randomize.checkInput())
						{
							swirlField.nextRandEffects();
                            initRandomSwirl();
							randomize.setWobbleReact(true);
							randomizeLast.setWobbleReact(true);
						}

						if (randomizeLast.checkInput())
						{
							swirlField.lastRandEffects();
                            initRandomSwirl();
							randomize.setWobbleReact(true);
							randomizeLast.setWobbleReact(true);
						}

						if (saveToDb.checkInput())
						{
							// Saving works only above level 1, otherwise the tap does nothing. It
							// sends the seed, stores it locally, then initSwirl rebuilds the swirl
							// from that saved seed.
							if (focusUserCharm.level > 1)
							{
								engine.netManager.setCharmAuraType(focusUserCharm, swirlField.getFxSeed());
								focusUserCharm.fxSeed = swirlField.getFxSeed();
								initSwirl();
								auraMenuOpen = false;
							}
						}
					}


				}

				else
				{
					if (charmGesture.checkInput())
					{
						// Both non-owner buttons lead to the same charm upgrade popup.
						engine.game.shopUpgradePopupCharms();
					}

					if (charmGiftItem.checkInput())
					{
						engine.game.shopUpgradePopupCharms();
					}
				}
			}
		}
	}

	@Override
	public void onFullyClosed()
	{
		super.onFullyClosed();

		// Cleared so the next open sizes the charm and sets up the swirl again.
		charmSized = false;
	}

	@Override
	protected void onSwipeRight()
	{
		super.onSwipeRight();

		// Only the owner can swipe between charms; the previous charm becomes the focus, its image
		// and info are requested, and the fragment reopens without animation.
		if (!charmBaseMode)
		{
			if (focusUserCharm.user_id == engine.initializer.getSelf().id)
			{
				UserCharm prev = engine.storeManager.getPreviousUserCharm();
				if (prev != null)
				{
					engine.storeManager.setFocusUserCharm(prev);
					engine.assetCacher.checkCharmFullDowloaded(prev.getCharmBase());
					engine.netManager.getUserFocusCharmInfo(prev);

					open(false);
                    // initSwirl runs again after open so the new charm's stored seed is applied to
                    // the swirl field.
                    initSwirl();
				}

			}
		}
		// The edit menu is closed whether or not the swipe changed charms.
		charmEditMenu.close();
	}

	@Override
	protected void onSwipeLeft()
	{
		super.onSwipeLeft();

		if (!charmBaseMode)
		{
			if (focusUserCharm.user_id == engine.initializer.getSelf().id)
			{
				UserCharm next = engine.storeManager.getNextUserCharm();
				if (next != null)
				{
					engine.storeManager.setFocusUserCharm(next);
					engine.assetCacher.checkCharmFullDowloaded(next.getCharmBase());
					engine.netManager.getUserFocusCharmInfo(next);
					open(false);
                    initSwirl();
				}

			}
		}
		charmEditMenu.close();
	}

	/**
	 * Defers refreshFocusCharm to the start of the next render call.
	 */
	public void scheduleFocusCharmRefresh()
	{

		refreshCharmScheduled = true;
	}

	/**
	 * Needs focusCharmBase and, outside base mode, focusUserCharm already set; it rewrites the
	 * labels, the rarity icon, the owner, the limit box and the swirl color, then tries to size
	 * the charm.
	 */
	public void refreshFocusCharm()
	{
		progressPolyNeedsRecalc = true;
		focusUserWithCharm = null;
		highlightSwirlAge = 0;
		hightlightItemAlpha = 0;
		levelLabel.setColor(Color.WHITE);
		topLabel.setContent(focusCharmBase.name);
		if (charmBaseMode)
		{
			expLabel.setContent("", "");
			valorLabel.setContent("", "");
			levelLabel.setContent("");
			rarityIconWrapper = engine.storeManager.getRarityIcon(focusCharmBase.getRarity(), true);
		}
		else
		{
			levelLabel.setContent("Lv "+focusUserCharm.level);

			expLabel.setContent("" +focusUserCharm.totalExp, " Exp");
			valorLabel.setContent("" +focusUserCharm.valor, " Valor");

			rarityIconWrapper = engine.storeManager.getRarityIcon(focusUserCharm.getCharmBase().getRarity(), true);

			focusUserWithCharm= engine.initializer.getUser(focusUserCharm.user_id);
		}


		// Limit box is 85% of area2's width and 94% of its height, times the charm's scale,
		// centered horizontally; YPosAboveGround spreads the spare height. Example: area2
		// 1000x600, scale 0.5 gives 425x282; spare height 318 puts it at the bottom at 0 and the
		// top at 1.
		float totalW = area2.width * 0.85f * focusCharmBase.scale;
		float totalH = area2.height * 0.94f * focusCharmBase.scale;
		charmLimitBounds.set(area2.x + area2.width * 0.5f -totalW * 0.5f, area2.y + (area2.height - totalH) * (focusCharmBase.YPosAboveGround), totalW, totalH);

		charmEncompasingBounds.set(charmLimitBounds.x - charmLimitBounds.width * 0.03f, charmLimitBounds.y - charmLimitBounds.height * 0.03f, charmLimitBounds.width * 1.06f, charmLimitBounds.height * 1.06f);
		SmartLog.log("refreshFocusCharm scale/yPos: " + focusCharmBase.scale + "/" + focusCharmBase.YPosAboveGround);
        // Swirl color falls back to white unless the user charm has a non-empty color string.
        swirlColor =  Color.WHITE;
		if (focusUserCharm != null)
        {
            if (focusUserCharm.fxColorString != null)
            {
                if (focusUserCharm.fxColorString.length() > 0)
                {
                    swirlColor = Color.valueOf(focusUserCharm.fxColorString);
                }
            }
        }


		// Sizing is retried at once; if the image is not loaded yet, render keeps retrying each
		// frame.
		charmSized = false;
		checkCharmSizingSet();
	}

	/**
	 * Called when the default background and platform paths arrive, so a download that could not
	 * start earlier is retried.
	 */
	public void onDefaultCharmItemBgPfPathsReceived()
	{
		downloadDefaultsIfNecessarry();
	}

	public void downloadDefaultsIfNecessarry()
	{
		// Each default image is fetched only while its field is still null, so repeated calls do
		// not download it again.
		if (defaultBaseBg == null)
		{
			defaultBaseBg = engine.assetCacher.downloadBaseCharmDefaultBg();
		}

		if (defaultBasePf == null)
		{
			defaultBasePf= engine.assetCacher.downloadBaseCharmDefaultPf();
		}
	}

	@Override
	public boolean onBackPressed()
	{
		// Back closes the innermost layer first: the aura menu, then the edit menu, then the
		// fragment; it always reports the press as handled.
		if (auraMenuOpen)
		{
			closeAuraMenuNoSave();
		}
		else if (charmEditMenu.isOpen)
		{
			charmEditMenu.close();
		}
		else
		{
			close();
		}

		return true;
	}

    /**
     * Discards the random preview and restores the swirl from the charm's stored seed or the
     * defaults.
     */
    public void closeAuraMenuNoSave()
	{
		auraMenuOpen = false;
        initSwirl();
	}

	/**
	 * Starts a preview from a fresh random variable seed and variables, then rebinds the swirl
	 * without applying the stored seed.
	 */
	public void openAuraMenu()
	{
		auraMenuOpen = true;
        swirlField.randomizeVarSeed();
        swirlField.initRandomVars();
        initRandomSwirl();
		randomize.setWobbleReact(true);
		randomizeLast.setWobbleReact(true);
		saveToDb.setWobbleReact(true);

	}

	/**
	 * Seconds elapsed in the current blast, counted up to levelUpEffectMax (1.9, set in open).
	 */
	float levelUpEffectTimer;
	float levelUpEffectMax;
	boolean doingLevelUpEffect;
	/**
	 * Starts the blast from zero; render advances it and ends it.
	 */
	public void doLevelUpCharmEffect()
	{
		levelUpEffectTimer = 0;
		doingLevelUpEffect = true;
	}

	/**
	 * The spin is added on a later frame, once the charm is sized and the highlight image is
	 * loaded.
	 */
	public void scheduleHilightItemSwirl()
	{
		hilightItemSwirlScheduled = true;
	}
}
