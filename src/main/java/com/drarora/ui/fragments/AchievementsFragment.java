/*
 * Shows one user's achievements screen: a banner with avatar and name, six metric tiles, the
 * user's main charm with a swirl effect, and a row of up to five last-used items. init builds
 * every widget once with placeholder 1x1 bounds. open reloads the focus user and main charm from
 * the store manager and lays out all areas top to bottom before positioning widgets inside them.
 * render sends one network request per open, applies any deferred charm refresh, then draws in two
 * batch sessions with the swirl's back and front layers around the charm image. updateInput turns
 * taps into store-manager focus changes and opens other fragments.
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Colors;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.BubbleGuide;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.StoreManager;
import com.briradex.engine.orm.CharmItem;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.orm.UserCharm;
import com.briradex.engine.ui.base.FragmentBase;
import com.briradex.engine.ui.element.AvatarImage;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.DoubleLabel;
import com.briradex.engine.ui.element.Label;
import com.briradex.engine.ui.element.SwirlField;

import java.util.ArrayList;
import java.util.List;

/**
 * Geometry, colors and labels are shared between open, which computes them, and render and
 * updateInput, which only read them, so open must run before the first frame.
 */
public class AchievementsFragment extends FragmentBase {

	/**
	 * Width-to-height ratio of the banner area; open sets its height to the fragment width divided
	 * by this, e.g. a width of 1080 gives a banner about 227.7 tall.
	 */
	float bannerWidthOverHeight = 4.743f;

	/**
	 * Reset to null on each open; the charm and its base stay null when the user's mainCharmId is
	 * not positive, and every charm drawing step checks for that.
	 */
	public UserCG focusUserWithCharm;
	public UserCharm focusUserCharm;
	public StoreManager.CharmBase focusCharmBase;
	
	/**
	 * True once charmDrawBounds has been fitted to the loaded charm texture; it gates both swirl
	 * passes and keeps checkCharmSizingSet from refitting, and open and refreshFocusCharm clear
	 * it.
	 */
	boolean charmSized;
	float sourceImageWidthHeightRatio;
	Rectangle thisRect;
	boolean renderErrorLogged;
	float age;

	// for the charm-exploding swirl
	Color swirlColor;
	/**
	 * Drawn in two passes, back before the charm image and front after everything else, so the
	 * charm sits between its layers.
	 */
	public SwirlField swirlField;
	/**
	 * Width of the translucent strips on the left and right edges, 1.1% of the fragment width.
	 */
	float sideBorderWidth;
	/**
	 * Fade-in level for the charm and most overlays; it rises by 4 per second from 0 on open, so
	 * it reaches 1 after a quarter second, and is clamped there.
	 */
	float charmAlpha;

	Rectangle area1; // banner
	Rectangle area2; // metric rows

	Rectangle area3; // charm
	Rectangle area4; // last items
	Rectangle area5; // empty 1
	Rectangle area6; // empty 2

	/**
	 * Order matters: open stacks the areas from the top edge downward in this order, and render
	 * draws separator strips under the first five.
	 */
	List<Rectangle> allAreas;

	/**
	 * Passed as the flag on the first overview request after init; render clears it after that
	 * call, so requests on later opens pass false.
	 */
	boolean assetsNeeded;
	boolean bannersReady;

	/**
	 * Opacity of the flat yellow fill over the banner; it drops by 4 per second once a banner
	 * image has been drawn and is clamped at 0, so the fill is skipped after a quarter second.
	 */
	float blankBgAlpha;
	Color area1Color;
	Color area2Color;
	Color area3Color;
	Color area4Color;
	Color area5Color;

	// gifts, items collected, unique items
	Color metric1Color;
	Color metric2Color;
	Color metric3Color;

	// total lv, charms, total valor
	Color metric4Color;
	Color metric5Color;
	Color metric6Color;


	Color unColor;
	Color color4;

	/**
	 * Small square in the top-left of the charm area; the star icon sits in it and the "Main
	 * Charm" label starts just right of it.
	 */
	Rectangle rarityBounds;

	public boolean fxHaveBeenRandomized;
	float highlightSwirlAge;
	float hightlightItemAlpha;
	/**
	 * When true, render skips the level, exp and valor labels.
	 */
	boolean charmBaseMode;


	/**
	 * Avatar square inside the banner, sized from the banner height in open.
	 */
	Rectangle avatarDrawBounds;	
	/**
	 * charmLimitBounds is the box the charm must fit in, charmDrawBounds the aspect-fitted
	 * rectangle inside it, and the encompassing box is the limit box grown by 3% on every side.
	 */
	Rectangle charmEncompasingBounds;
	Rectangle charmLimitBounds;
	Rectangle charmDrawBounds;

	//////////  CHARM ACHIEVEMENTS /////////////
	Label unLabel;
	Label mainCharmLabel;
	Label lastItemsLabel;


	/////////// USER ACHIEVEMENTS //////////////
	Label topLabel;
	Label levelLabel;
	DoubleLabel expLabel;
	DoubleLabel valorLabel;
	
	Button favCharmIcon;

	AvatarImage avatarImage;

	MetricLabel metricGiftsRecieved;
	MetricLabel metricItemsCollected;
	MetricLabel uniqueItems;
	
	MetricLabel metricTotalLevel;
	MetricLabel metricUniqueCharms;
	MetricLabel metricTotalValor;
	
	/**
	 * Index order is relied on: layout places tiles by index, and updateInput maps indexes 3, 4
	 * and 5 to the level, charms and valor drilldowns.
	 */
	List<MetricLabel> metricLabels;
	/**
	 * Drawn into the slot rectangle with the same index; open starts it empty and refreshMetrics
	 * swaps in the store manager's list.
	 */
	List<CharmItem> lastItemsUsedAchievements;
	List<Button> lastItemsPlaceholderButtons;
	/**
	 * Always five entries, parallel by index to lastItemsPlaceholderButtons.
	 */
	List<Rectangle> lastItemsBoundingRects; // where they locate in the area4

	
	/**
	 * Invisible tap target over the banner; a tap raises an alert naming the user.
	 */
	Button shopBannerPlaceholder;
	
	/**
	 * Set by open so the next render sends exactly one achievements request for this opening.
	 */
	boolean scheduledShopOverNetRequest;
	Button charmAreaPlaceholder;
	/**
	 * Set by scheduleFocusCharmRefresh and consumed at the start of the next render, so the
	 * refresh runs at frame time rather than when requested.
	 */
	boolean refreshCharmScheduled;
	/**
	 * Accumulates frame time; each time it passes one second it resets and reports a view of the
	 * shop-overview bubble goal.
	 */
	float viewScreenBubbleTimer;

	
	Button close;
	Button yep;
	Button naw;
	
	/**
	 * Only sets the base-class stack flag; all widgets are built later in init.
	 */
	public AchievementsFragment(EngineController en, EngineController.FragmentStateType s) {
		super(en,s);
		isInMainStack = true;
	}

	@Override
	public void init() {
		
		super.init();
		
		metricLabels = new ArrayList();
		lastItemsBoundingRects = new ArrayList();
		lastItemsPlaceholderButtons = new ArrayList();

		color4 = Color.valueOf("08c6e8");
		
		// Creates exactly five slot rectangles and buttons; the layout in open and the tap loop in
		// updateInput both walk these lists by index.
		for (int i = 0; i < 5; i++) {
			Rectangle r = new Rectangle(0, 0, 1, 1);
			lastItemsBoundingRects.add(r);

			Button b = new Button(engine, 0, 0, 1, 1, false);
			b.setSound(engine.assets.buttonSound);
			lastItemsPlaceholderButtons.add(b);
		}
		
		blankBgAlpha = 1f;
		
		area1Color = Color.valueOf("fadf64");
		area2Color = Color.valueOf("f4a832");
		area3Color = new Color(0,0,0,1f);
		area4Color = Color.valueOf("9b59b4");
		area5Color = Color.valueOf("f26570");
		
		metric1Color = Color.valueOf("fa86c2");
		metric2Color = Color.valueOf("46f889");
		metric3Color = Color.valueOf("40f6cd");
		
		metric4Color = Color.valueOf("bae862");
		metric5Color = Color.valueOf("cc78e8");
		metric6Color = Color.valueOf("ffb04a");

		
		rarityBounds = new Rectangle(0, 0, 1, 1);
		
		area1 = new Rectangle(0, 0, 1, 1); // banner
		area2 = new Rectangle(0, 0, 1, 1); // metric boxes
		area3 = new Rectangle(0, 0, 1, 1); // charm
		area4 = new Rectangle(0, 0, 1, 1); // last items
		area5 = new Rectangle(0, 0, 1, 1); // filler 1
		area6 = new Rectangle(0, 0, 1, 1); // filler 2

		// Fixed top-to-bottom order used by the stacking loop in open.
		allAreas = new ArrayList();
		allAreas.add(area1);
		allAreas.add(area2);
		allAreas.add(area3);
		allAreas.add(area4);
		allAreas.add(area5);
		allAreas.add(area6);

		swirlField = new SwirlField(engine);

		shopBannerPlaceholder = new Button(engine, 0, 0, 1, 1, false);
		
		charmAreaPlaceholder = new Button(engine, 0, 0, 1, 1, false);
		charmAreaPlaceholder.setSound(engine.assets.buttonSound);
		
		
		
		yep = new Button(engine, 0, 0, 1, 1, false);
		yep.setTexture(engine.game.assetProvider.buttonShaded);
		yep.setColor(Colors.get("buttonBlue"));
		yep.setColorDepressed(new Color(.35f, .35f, .35f, 1));
		yep.setWobbleReact(true);
		yep.setTextAlignment(Align.center);
		yep.setLabel("asdf");

		
		naw = new Button(engine, 0, 0, 1, 1, false);
		naw.setTexture(engine.game.assetProvider.buttonShaded);
		naw.setColor(Colors.get("buttonBlue"));
		naw.setColorDepressed(new Color(.35f, .35f, .35f, 1));
		naw.setWobbleReact(true);
		naw.setTextAlignment(Align.center);
		naw.setLabel("jkl;");
		
		
		// Close button at its fixed-size corner spot; open recomputes its bounds each time.
		close = new Button(engine, 0, 0, 1, 1, true);
		close.setTexture(engine.game.assetProvider.shopCloseFragment);
		close.setColor(new Color(1, 1, 1, 1f));
		close.setColorDepressed(new Color(.35f, .35f, .35f, 1));
		close.setWobbleReact(true);
		close.setSound(engine.game.assetProvider.buttonSound);
		
		
		topLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleXLarge);
		topLabel.setSingleLine(true);
		topLabel.setAlign(Align.left);
		topLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.5f);
		topLabel.setColor(Color.WHITE);
		topLabel.setCenterVertically(true);
		topLabel.setContent("");
		topLabel.setSidePadding(0f);
		topLabel.setBottomPadding(0f);
		topLabel.setTopPadding(0f);
		
		lastItemsLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleSmall);
		lastItemsLabel.setSingleLine(true);
		lastItemsLabel.setAlign(Align.left);
		lastItemsLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.5f);
		lastItemsLabel.setColor(Color.BLACK);
		lastItemsLabel.setCenterVertically(true);
		lastItemsLabel.setContent("Last Items");
		lastItemsLabel.setSidePadding(engine.mindim * 0.03f);
		lastItemsLabel.setBottomPadding(0f);
		lastItemsLabel.setTopPadding(0f);
		
		charmEncompasingBounds = new Rectangle(0, 0, 1, 1);
		charmLimitBounds = new Rectangle(0, 0, 1, 1);
		charmDrawBounds = new Rectangle(0, 0, 1, 1);
		Color shadowColor = new Color(0.8f, 0.8f, 0.8f, 1.0f);

		unLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleXLarge);
		unLabel.setColor(Color.WHITE);
		unLabel.setBackgroundColor(new Color(0, 0, 0, 0.3f));

		unLabel.setAlign(Align.center);		
		unLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.7f);		
		unLabel.setCenterVertically(true);

		mainCharmLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleXLarge);
		mainCharmLabel.setColor(Color.BLACK);
		mainCharmLabel.setBackgroundColor(new Color(0, 0, 0, 0.6f));

		mainCharmLabel.setAlign(Align.left);		
		mainCharmLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.7f);		
		mainCharmLabel.setCenterVertically(true);
		mainCharmLabel.setBottomPadding(0);
		mainCharmLabel.setTopPadding(0);

		

		favCharmIcon = new Button(engine, 0, 0, 1, 1, false);
		favCharmIcon.setTexture(engine.game.assetProvider.mainStar);
		favCharmIcon.setColor(Color.WHITE);
		favCharmIcon.setColorDepressed(new Color(.35f, .35f, .35f, 1));
		favCharmIcon.setWobbleReact(true);
		
		
		
		levelLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleMedium * 0.9f);
		levelLabel.setSingleLine(true);
		levelLabel.setAlign(Align.right);
		levelLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.5f);
		levelLabel.setColor(Color.WHITE);
		levelLabel.setCenterVertically(true);
		levelLabel.setContent("");
		levelLabel.setSidePadding(0f);
		levelLabel.setBottomPadding(0f);
		levelLabel.setTopPadding(0f);
		
		
		expLabel = new DoubleLabel(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleSmall * 1.9f);
		expLabel.setAlign(Align.right);
		expLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.5f);
		expLabel.setColor(Color.GREEN, Color.WHITE);
		expLabel.setContent("", "");
		expLabel.setVerticalPadding(0f);
		
		
		valorLabel = new DoubleLabel(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleSmall * 1.9f);
		valorLabel.setAlign(Align.right);
		valorLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.5f);
		valorLabel.setColor(Color.GREEN, Color.WHITE);
		valorLabel.setContent("", "");
		valorLabel.setVerticalPadding(0f);
		
		
		avatarDrawBounds = new Rectangle(0,0,1,1);
		avatarImage = new AvatarImage(engine);
		
		// Each tile keeps its own color for the filler behind its frame.
		metricGiftsRecieved = new MetricLabel();
		metricGiftsRecieved.setColor(metric1Color);

		metricItemsCollected = new MetricLabel();
		metricItemsCollected.setColor(metric2Color);

		uniqueItems = new MetricLabel();
		uniqueItems.setColor(metric3Color);
		
		metricTotalLevel = new MetricLabel();
		metricTotalLevel.setColor(metric4Color);

		metricUniqueCharms = new MetricLabel();
		metricUniqueCharms.setColor(metric5Color);

		metricTotalValor = new MetricLabel();
		metricTotalValor.setColor(metric6Color);
		

		// Adding order fixes each tile's index: 0 gifts, 1 items, 2 unique items, 3 total level, 4
		// unique charms, 5 total valor.
		metricLabels.add(metricGiftsRecieved);
		metricLabels.add(metricItemsCollected);
		metricLabels.add(uniqueItems);
		metricLabels.add(metricTotalLevel);
		metricLabels.add(metricUniqueCharms);
		metricLabels.add(metricTotalValor);
		
		
		metricGiftsRecieved.setSubLabel("Gifts Received");
		metricItemsCollected.setSubLabel("Items Collected");
		uniqueItems.setSubLabel("Unique Items");
		metricTotalLevel.setSubLabel("Total Level");
		metricUniqueCharms.setSubLabel("Unique Charms");
		metricTotalValor.setSubLabel("Total Valor");
		
		
		// Icons must be assigned before open calls MetricLabel.set, because set sizes the icon
		// from its region aspect.
		metricGiftsRecieved.setIcon(engine.assets.achGift);
		metricItemsCollected.setIcon(engine.assets.achItems);
		uniqueItems.setIcon(engine.assets.achUnqItems);
		metricTotalLevel.setIcon(engine.assets.achLevel);
		metricUniqueCharms.setIcon(engine.assets.achCharms);
		metricTotalValor.setIcon(engine.assets.achValor);
		
		assetsNeeded = true;

		setBgVisible(false);
	}
	
	
	//////    MAIN /////////
	
	@Override
	public void open(boolean renew) {
		
		super.open(renew);
		soundPlayed = true;
		
		focusUserCharm = null;
		focusCharmBase = null;
		focusUserWithCharm = null;
		
		// A fresh empty list so items from an earlier opening are not drawn before refreshMetrics
		// supplies the new ones.
		lastItemsUsedAchievements = new ArrayList();
		
		expLabel.setContent("", "");
		valorLabel.setContent("", "");
		levelLabel.setContent("");
		topLabel.setContent("");
		mainCharmLabel.setContent("");
		
		// Precondition: this must return a user here, since its mainCharmId is read just below
		// without a null check.
		focusUserWithCharm = engine.storeManager.getFocusUserAchievements();
		
		// load the user's currently confirmed populated maincharm
		{
			focusUserCharm = null;
			
			// Only a positive main charm id loads a charm; otherwise the charm, base and charm
			// labels stay empty for this opening.
			if (focusUserWithCharm.mainCharmId > 0) {
				focusUserCharm = engine.storeManager.getUserCharmClientLists(focusUserWithCharm.id).getCharm(focusUserWithCharm.mainCharmId);
				focusCharmBase = focusUserCharm.getCharmBase();
			}
		}
		
		scheduledShopOverNetRequest = true;
		renderErrorLogged = false;
		
		float closeSize = 0.09f * engine.mindim;
		
		// Landscape uses the right half of the screen at full height; portrait uses the whole
		// screen.
		if (engine.landscape == true)
			currentBounds.set(engine.width * 0.5f, engine.height * 0.0f,
					engine.width * 0.5f, engine.height * 1.0f);
		else
			currentBounds.set(engine.width * 0.0f, engine.height * 0.0f,
					engine.width * 1.0f, engine.height * 1.0f);
		
		sideBorderWidth = currentBounds.width * 0.011f;
		area1.height = (currentBounds.width / bannerWidthOverHeight);
		
		// Height below the banner is split 36/44/20 among metrics, charm and last items, with the
		// two filler areas at zero. For a 1080x1920 portrait screen: banner ≈227.7, remainder
		// ≈1692.3, so metrics ≈609.2, charm ≈744.6, items ≈338.5.
		float fractionalRemainingHeight = currentBounds.height - area1.height;
		area2.setHeight(0.36f * fractionalRemainingHeight);
		area3.setHeight(0.44f * fractionalRemainingHeight);
		area4.setHeight(0.2f * fractionalRemainingHeight);
		area5.setHeight(0.0f * fractionalRemainingHeight);
		area6.setHeight(0.0f * fractionalRemainingHeight);
		
		float sumRemainder = 0f;
		
		// Each area's top sits where the previous one ended: y is the fragment top minus the
		// running sum of heights. With the numbers above, banner y ≈1692.3, metrics ≈1083.1, charm
		// ≈338.5, items 0, and the zero-height fillers end at the bottom edge.
		for (Rectangle r : allAreas) {
			sumRemainder += r.height;
			r.set(currentBounds.x, currentBounds.y + currentBounds.height - sumRemainder,
					currentBounds.width, r.height);
		}
		
		age = 0f;
		
		charmAlpha = 0f;
		charmSized = false;
		
		if (focusUserCharm == null)
			topLabel.setContent("");
			

		if (focusCharmBase != null)
			engine.assetCacher.checkCharmFullDowloaded(focusCharmBase);
		
		// Runs after area3 has its final bounds, because the charm limit box is derived from it.
		refreshFocusCharm();

		
		// A failure while building the avatar or name label is logged so the rest of the layout
		// still runs.
		try {
			
			if (focusUserWithCharm != null) {
				avatarImage.initSimpleAvatar(focusUserWithCharm);
				unLabel.setContent(""+focusUserWithCharm.username+"'s");
			}
			
		} catch (Exception e) {
			SmartLog.logError(e);
			
		}
		
		shopBannerPlaceholder.set(area1.x, area1.y,
				area1.width, area1.height);
		
		charmAreaPlaceholder.set(area3.x, area3.y,
				area3.width, area3.height);
		
		yep.set(currentBounds.x + currentBounds.width * 0.05f, currentBounds.y + currentBounds.height * 0.12f,
				currentBounds.width * 0.4f, engine.mindim * 0.14f, false);
		
		naw.set(currentBounds.x + currentBounds.width * 0.55f, currentBounds.y + currentBounds.height * 0.12f,
				currentBounds.width * 0.4f, engine.mindim * 0.14f, false);
		
		// Square close button in the top-right corner, inset by 1.1 times its size, which is 9% of
		// the smaller screen dimension.
		close.set(currentBounds.x + (1f * currentBounds.width) - closeSize * 1.1f,
				currentBounds.y + (1f * currentBounds.height) - closeSize * 1.1f,
				closeSize, closeSize, true);
		
		{
			// hw is 6% of the charm area height; the star and label row sits 91% of the way up and
			// 3% in from the left.
			float hw = area3.height * 0.06f;
			rarityBounds.set(area3.x + area3.width * 0.03f, area3.y + area3.height * 0.91f,
					hw, hw);
	
			favCharmIcon.set(rarityBounds.x, rarityBounds.y,
					hw, hw, false);
			
			float xIncrease = rarityBounds.x + rarityBounds.width * 1.2f;
			// Label width subtracts the star plus its gap, so star and label together span about
			// 35% of the charm area.
			mainCharmLabel.setSizeForceResize(area3.width * 0.35f - rarityBounds.width * 1.2f, area3.height * 0.06f);
			mainCharmLabel.setPosition(xIncrease, rarityBounds.y);
	
			topLabel.setSizeForceResize(area3.width * 0.35f, area3.height * 0.08f);
			topLabel.setPosition(area3.x + area3.width * 0.03f, area3.y + area3.height * 0.79f);
		
		}

		
		// Portrait lays tiles out as 3 rows by 2 columns; landscape uses 2 rows by 3 columns with
		// taller, narrower tiles.
		int numRows = 0;

		if (engine.landscape)
			numRows = 2;
		else
			numRows = 3;


		float metricLabelHeight = area2.height * 0.3f;
		float numColumns = 2;
		float metricLabelWidth = area2.width * 0.47f;
		
		if (engine.landscape) {
			numColumns = 3;
			metricLabelHeight = area2.height * 0.44f;
			metricLabelWidth = area2.width * 0.31f;
		}

		
		float itemPaddingY = area2.height * 0.01f;

		// padding centers the block of rows vertically. Portrait example with metrics height
		// 609.2: tile height ≈182.8, total ≈560.5, so padding ≈24.4 above and below.
		float totalHeight = metricLabelHeight * numRows + itemPaddingY * 2;
		float padding = (area2.height - totalHeight) * 0.5f;

		for (int i = 0; i < metricLabels.size(); i++) {
			MetricLabel ml = metricLabels.get(i);

			// Portrait splits the leftover width into thirds: two 47% tiles leave 6%, giving 2%
			// margins at both sides and between. Landscape uses quarters: three 31% tiles leave
			// 7%, giving 1.75% at each of four gaps.
			float extraWidth = area2.width - numColumns * metricLabelWidth;

			float extraX = extraWidth * 0.25f;
			float marginX = 0.333f*extraWidth;

			// Tiles fill columns first: integer division i/numRows picks the column and i%numRows
			// the row, so in portrait indexes 0-2 form the left column and 3-5 the right, each
			// column filled top down.
			float modifiedX = area2.x + marginX + (marginX + metricLabelWidth) * (float)(i/numRows);
			
			if (engine.landscape)
				modifiedX = area2.x + extraX + (extraX + metricLabelWidth) * (float)(i/numRows);

			ml.set(modifiedX,
					area2.y + area2.height - padding - metricLabelHeight - ((metricLabelHeight + itemPaddingY) * (i % numRows)),
					metricLabelWidth, metricLabelHeight);

		}
		
		{
			// Avatar square is 60% of the banner height, placed 18% of the banner height in from
			// the left and 20% up.
			float heightPadding = area1.height * 0.6f;
			avatarDrawBounds.set(area1.x + heightPadding * 0.3f,
					area1.y + area1.height * 0.2f,
					heightPadding, heightPadding);
			
			unLabel.setBottomPadding(area1.height * 0.03f);
			unLabel.setTopPadding(area1.height * 0.03f);
			unLabel.setSize(area1.width * 0.5f, area1.height * 0.22f);
			// Name label spans the middle half of the banner with its top edge at 89% of the
			// banner height.
			unLabel.setPosition(area1.x + area1.width * 0.25f,
					area1.y + area1.height * 0.89f - unLabel.getHeight());
			
			
			
			// Level, exp and valor stack in a right-hand column starting 75% across the charm
			// area, at 91%, 83% and 76% of its height.
			levelLabel.setSizeForceResize(area3.width * 0.2f, area3.height * 0.06f);
			levelLabel.setPosition(area3.x + area3.width * 0.75f,
					area3.y + area3.height * 0.91f);
			
			expLabel.setSize(area3.width * 0.2f, area3.height * 0.05f);
			expLabel.setPosition(area3.x + area3.width * 0.75f,
					area3.y + area3.height * 0.83f);
			
			valorLabel.setSize(area3.width * 0.2f, area3.height * 0.05f);
			valorLabel.setPosition(area3.x + area3.width * 0.75f,
					area3.y + area3.height * 0.76f);

			
			
			////////////  Last Items Label /////////
			lastItemsLabel.setSize(area4.width * 0.31f, area4.height * 0.21f);
			lastItemsLabel.setPosition(area4.x + area4.width * 0.0f,
					area4.y + area4.height * 0.74f);
			lastItemsLabel.setTopPadding(area4.height * 0.02f);
			lastItemsLabel.setBottomPadding(area4.height * 0.02f);
		}
		
		// Item size is 18% of the width but capped at 67% of the area height; the five items share
		// six equal gaps. For 1080x338.5: size 194.4 (cap 226.8), gap (1080 - 972)/6 = 18.
		float lastItemsItemSize = area4.width * 0.18f;
		
		if (lastItemsItemSize > area4.height * 0.67f)
			lastItemsItemSize = area4.height * 0.67f;
		
		float lastItemsPadding = (area4.width - lastItemsItemSize * 5f) / 6f;
		float lastItemsY = area4.height * 0.1f;
		
		int counter = 0;
		int loops = 0;
		
		// counter and loops both track the slot index; button i gets the same bounds as rectangle
		// i so taps line up with the drawn items.
		for (Rectangle r : lastItemsBoundingRects) {
			
			r.set(area4.x + lastItemsPadding * 1f + (counter * lastItemsItemSize) + (counter * lastItemsPadding),
					area4.y + lastItemsY, lastItemsItemSize, lastItemsItemSize);
			
			lastItemsPlaceholderButtons.get(loops).set(r.x, r.y, r.width, r.height);
			loops++;
			counter += 1f;
		}
 
		
		
		close.setWobbleReact(true);
		yep.setWobbleReact(true);
		naw.setWobbleReact(true);
		
	}
	
	@Override
	public void close() {
		
		super.close();
		
		
	}
	
	@Override
	public void preload() {
		super.preload();

	}
	
	@Override
	public void render(SpriteBatch batch, float delta) {
		int indexToDraw = 0;
		super.render(batch, delta);
		
		// Cleared before the request so it is sent only once per opening.
		if (scheduledShopOverNetRequest) {
			scheduledShopOverNetRequest = false;
			
			engine.netManager.getAchievementsOverviewInfo(engine.storeManager.getFocusUserAchievements(), assetsNeeded);
			assetsNeeded = false;
		}
		
		if (refreshCharmScheduled) {
			refreshCharmScheduled = false;
			refreshFocusCharm();
		}
		
		
		batch.begin();
		
		batch.setColor(0.1f, 0.1f, 0.1f, 1.0f);
		
		
		// one off bubble notice:
		viewScreenBubbleTimer+=delta;
		
		if (viewScreenBubbleTimer > 1.0f) {
			viewScreenBubbleTimer = 0f;
			
			engine.bubbleGuide.view(BubbleGuide.BubbleGoalType.SHOP_OVERVIEW, -1);
		}
		

		/////////    areas ///////////////
		
		{
			// Flat colored panes under the metric, charm, item and filler areas; the banner pane
			// is drawn only while its fade is still visible.
			batch.setColor(area3Color);
			batch.draw(engine.game.assetProvider.pane, area3.x, area3.y, area3.width, area3.height);
			
			batch.setColor(area5Color);
			batch.draw(engine.game.assetProvider.pane, area2.x, area2.y, area2.width, area2.height);
			
			batch.setColor(area5Color);
			batch.draw(engine.game.assetProvider.pane, area4.x, area4.y, area4.width, area4.height);
			
			batch.setColor(area5Color);
			batch.draw(engine.game.assetProvider.pane, area5.x, area5.y, area5.width, area5.height);
			
			batch.setColor(area5Color);
			batch.draw(engine.game.assetProvider.pane, area6.x, area6.y, area6.width, area6.height);
			
			if (blankBgAlpha > 0f) {
				batch.setColor(area1Color.r, area1Color.g, area1Color.b, blankBgAlpha);
				batch.draw(engine.game.assetProvider.pane, area1.x, area1.y, area1.width, area1.height);
				batch.draw(engine.game.assetProvider.pane, area5.x, area5.y, area5.width, area5.height);
			}
			
		}
		
		boolean drewABanner = false;
		
		batch.setColor(1f, 1f, 1f, 1f);
		
		// Once the banner image draws, the yellow fill behind it starts fading out.
		if (engine.storeManager.shopBannerAchievementsImage != null) {
			drewABanner = true;
			
			engine.storeManager.shopBannerAchievementsImage.render(batch, delta,
					area1.x, area1.y, area1.width);
		}
		
		if (drewABanner)
			blankBgAlpha -= (4f*delta);
		
		if (blankBgAlpha < 0f)
			blankBgAlpha = 0f;
		
		////////////////////////////  side borders  ///////////////
		batch.setColor(0f, 0f, 0f, 0.22f);
		batch.draw(engine.game.assetProvider.pane, currentBounds.x, currentBounds.y, sideBorderWidth, currentBounds.height);
		batch.draw(engine.game.assetProvider.pane, currentBounds.x + currentBounds.width - sideBorderWidth,
				currentBounds.y,
				sideBorderWidth, currentBounds.height);
		
		
		batch.setColor(Color.WHITE);
		
		float cTimer = 0f;
		
		// Counts 0 through 4, so only the first five areas get a separator strip straddling their
		// bottom edge.
		for (Rectangle r : allAreas) {
			
			if (cTimer > 4f)
				break;
			
			batch.draw(engine.game.assetProvider.shopBorder, r.x, r.y - engine.mindim * 0.02f, r.width, 0.03f * engine.mindim);
			
			cTimer += 1f;
		}
		
		// Top and bottom edge decorations scale with the fragment width, 4.5% and 3.4% of it tall.
		batch.draw(engine.game.assetProvider.shopBorderTop, currentBounds.x, currentBounds.y + currentBounds.height - currentBounds.width * 0.045f,
				currentBounds.width, 0.045f * currentBounds.width);
		
		
		batch.draw(engine.game.assetProvider.shopBorderBottom, currentBounds.x, currentBounds.y,
				currentBounds.width, 0.034f * currentBounds.width);
		
		batch.setColor(1f, 1f, 1f, 0.7f);
		
		batch.setColor(1f, 1f, 1f, 0.7f);
		
		engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);
		engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall);

		batch.setColor(1f, 1f, 1f, 1f);
		close.render(batch, delta);
		
		
		// Charm background is cut to the charm area, and the platform image is centered at 40%
		// width, dipping 6% below the area's bottom.
		if (focusUserCharm != null) {
			if (focusUserCharm.bgAsset != null && focusUserCharm.bgAsset.image != null) {
				batch.setColor(1f, 1f, 1f, 1f);
				focusUserCharm.bgAsset.image.renderCutRegion(batch, delta, area3);
			}
			
		
			
			if (focusUserCharm.platformAsset != null && focusUserCharm.platformAsset.image != null) {
				batch.setColor(1f, 1f, 1f, 1f);
				focusUserCharm.platformAsset.image.render(batch, delta,
						area3.x + area3.width * 0.3f,
						area3.y - area3.getHeight() * 0.06f,
						area3.width * 0.4f);
			}
		}
			
		
		
		///////////    Black translucents ///////////
		
		// render side bars / packed texture bars / header ribbons:
		
		engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);
		engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXLarge);
		
		
		charmAlpha += 4f * delta;
		
		if (charmAlpha > 1f)
			charmAlpha = 1f;
		
		// Translucent backings for the charm text: one behind the charm name reaching to the
		// area's left edge, one behind the level/exp/valor column reaching to the right edge, and
		// a ribbon behind the star and "Main Charm" label.
		if (focusUserCharm != null) {
			
			batch.setColor(0, 0, 0, 0.45f * charmAlpha);
			
		
			// top bubble
			float leftX = topLabel.getX() - area3.getX();
			float adjustedHeight = mainCharmLabel.getY() - (topLabel.getY() + topLabel.getHeight());
			
			batch.draw(engine.game.assetProvider.button, topLabel.getX() - leftX, topLabel.getY() - engine.mindim * 0.02f,
					topLabel.getWidth() + leftX * 1.1f, topLabel.getHeight() + engine.mindim * 0.03f);
			
			
			
			// Gap between the stat column's right edge and the charm area's right edge, used to
			// extend the backing to the border.
			float rightX = area3.x + area3.width - (valorLabel.getX() + valorLabel.getWidth());
			adjustedHeight = levelLabel.getY() - (valorLabel.getY() + valorLabel.getHeight());
			
			batch.draw(engine.game.assetProvider.button, valorLabel.getX() - rightX * 0.1f, valorLabel.getY() - engine.mindim * 0.02f,
					rightX * 1.1f + valorLabel.getWidth(), adjustedHeight + valorLabel.getHeight() + levelLabel.getHeight() + engine.mindim * 0.03f);
			
			
			
			batch.setColor(color4);
			batch.draw(engine.assets.buttonRibbon, area3.x, mainCharmLabel.getY() - mainCharmLabel.getHeight() * 0.4f,
					mainCharmLabel.getWidth() + favCharmIcon.bounds.width * 2.2f, mainCharmLabel.getHeight() * 1.6f);
			
			batch.setColor(Color.WHITE);
		}
		
		if (focusUserCharm != null) {
			topLabel.render(batch, delta, charmAlpha);
			
			mainCharmLabel.render(batch, delta, charmAlpha);
			favCharmIcon.renderWithAlpha(batch, delta, charmAlpha);
			
			
		}
		
		batch.end();
	
		
		
		// The swirl is only drawn once the charm bounds have been fitted, because initSwirl gives
		// it those bounds.
		if (charmSized) 
			swirlField.renderBack(batch, delta, 1f);		
		
		
		batch.begin();
		
		try {
					
			// The charm image is drawn only when fully ready; its bounds are fitted lazily on the
			// first such frame, and any error here is logged so the rest of the frame still draws.
			if (focusCharmBase != null && focusCharmBase.getImageFull() != null && focusCharmBase.getImageFull().isReadyToRender()) {
	
				checkCharmSizingSet();
					
				// do the charm ANIM
				focusCharmBase.getImageFull().render(batch, delta,
						charmDrawBounds.x, charmDrawBounds.y, charmDrawBounds.width, charmDrawBounds.height, charmAlpha);

			}
			
		} catch (Exception e) {
			SmartLog.logError(e);
		}
		
		batch.setColor(1f, 1f, 1f, 1f);
		avatarImage.renderWithAura(batch, delta, avatarDrawBounds, focusUserWithCharm, engine);
		
		unLabel.renderBg(batch, delta, 0.22f);
		unLabel.render(batch, delta, 1.0f);
		
		
		
		batch.setColor(Color.WHITE);
		
		close.render(batch, delta);
		
		{
			
			batch.setColor(color4);
			batch.draw(engine.assets.buttonRibbon, this.lastItemsLabel.getX(), lastItemsLabel.getY(),
					lastItemsLabel.getWidth(), lastItemsLabel.getHeight());
			batch.setColor(Color.WHITE);
		}
		
		
		// big textures
		indexToDraw = 0;
		
		// Tile layers are drawn in three full passes: filler and frame, then icons, then text, so
		// every caption lies above every tile texture.
		for (MetricLabel ml : metricLabels) {
			
			ml.renderPackedTextures(batch, delta, charmAlpha);
			
			indexToDraw++;
		}
		
				
		
		
		indexToDraw = 0;
		
		for (MetricLabel ml : metricLabels) {
			
			ml.renderPackedIcons(batch, delta, charmAlpha);
			
			indexToDraw++;
		}
		
		topLabel.render(batch, delta, 1.0f);
		
		indexToDraw = 0;
		
		for (MetricLabel ml : metricLabels) {
			ml.renderText(batch, delta, charmAlpha);
			
			indexToDraw++;
		}
		
		
		lastItemsLabel.render(batch, delta, 1.0f);
		
		if (!charmBaseMode) {
			
			batch.setColor(Color.WHITE);
			
			if (focusUserCharm != null) {
				levelLabel.render(batch, delta, charmAlpha);
				expLabel.render(batch, delta, charmAlpha);
				valorLabel.render(batch, delta, charmAlpha);
			}
		}
		
		
		batch.setColor(Color.WHITE);
		
		indexToDraw = 0;
		
		// Each item is drawn into the slot with its index; an item with a positive giftFromUser_id
		// gets a gift badge at the slot's top-right, overhanging the top by 10% of its height.
		if (lastItemsUsedAchievements != null) {
			for (CharmItem ci : lastItemsUsedAchievements) {
				
				thisRect = lastItemsBoundingRects.get(indexToDraw);
				
				ci.getItemBase().getImageFullTinyStage().renderInBox(batch, delta, thisRect, charmAlpha);
				
				if (ci.giftFromUser_id > 0) {
					
					// gift icon
					batch.draw(engine.assets.giftIcon,
							thisRect.x + thisRect.width * 0.65f,
							thisRect.y + thisRect.height * 0.75f,
							0.35f * thisRect.height, 0.35f * thisRect.height);
					
				}
				
				indexToDraw++;
			}
		}
		
		
		batch.end();
		batch.flush();
		
		if (charmSized)
			swirlField.renderFront(batch, delta, 1f);
			
	}
	
	

	/**
	 * Fits the loaded charm texture into charmLimitBounds keeping its aspect. A wider image fills
	 * the width and is raised by leftover height times YPosAboveGround: limit 900x600, 2:1 texture
	 * gives 900x450, and with 0.2 a 30 rise. A taller image fills the height and is centered: 1:1
	 * gives 600x600 offset 150. It runs once per charmSized reset and only after the texture is
	 * loaded.
	 */
	private void checkCharmSizingSet() {
		
		
		if (!charmSized && focusCharmBase != null && focusCharmBase.getImageFull() != null) {
			
			if (focusCharmBase.getImageFull().isLoaded) {
				sourceImageWidthHeightRatio = (float)focusCharmBase.getImageFull().texture.getWidth()
						/ (float)focusCharmBase.getImageFull().texture.getHeight();

				float encompasingRatio = charmLimitBounds.getWidth() / charmLimitBounds.getHeight();
				
				if (sourceImageWidthHeightRatio > encompasingRatio) {
					// height is dominated by width:
					
					float remainingHeight = charmLimitBounds.height -
							(charmLimitBounds.width / sourceImageWidthHeightRatio);

					float modifier = remainingHeight *  focusCharmBase.YPosAboveGround;
					
					charmDrawBounds.set(charmLimitBounds.x, charmLimitBounds.y + modifier,
							charmLimitBounds.width, charmLimitBounds.width / sourceImageWidthHeightRatio);
				}
				else {
					// width dominated by height:
					
					float remainingWidth = charmLimitBounds.width -
							(charmLimitBounds.height * sourceImageWidthHeightRatio);
					
					float modifier = remainingWidth * 0.5f;
					
					charmDrawBounds.set(charmLimitBounds.x + modifier, charmLimitBounds.y,
							charmLimitBounds.height * sourceImageWidthHeightRatio, charmLimitBounds.height);
					
				}
				
				// The swirl is set up only after sizing, since it takes charmDrawBounds as its
				// inner bounds.
				initSwirl();
				
				charmSized = true;
			}

		}
	}
	
	
	/**
	 * Configures and opens the swirl for the current charm: a nonzero stored fxSeed is reused,
	 * otherwise default values are set. Color and bounds are applied before open, and the charm's
	 * highlight item is added after it.
	 */
	private void initSwirl() {
		
		if (swirlColor == null)
			swirlColor = Color.WHITE;
		
		boolean needRandomSwirl = true;
		
		// use the charm's stored fx seed when it has one
		if (focusUserCharm != null) {

			if (focusUserCharm.fxSeed != 0) {
				needRandomSwirl = false;
				swirlField.setFxSeed(focusUserCharm.fxSeed);
			}
			
		}
		
		if (needRandomSwirl)
			swirlField.initDefaultVars();
		
		
		swirlField.setFxColor(swirlColor);
		swirlField.setBounds(charmDrawBounds, charmLimitBounds);
		swirlField.open();
		
		if (focusUserCharm != null) {
			if (focusUserCharm.highlightItemBase != null) {
				swirlField.addItemPermanent(focusUserCharm.highlightItemBase);
			}
		}
	}
	
	
	/**
	 * Opens the swirl with the current color and bounds only, without seed, default values or
	 * highlight item.
	 */
	public void initRandomSwirl() {
		
		if (swirlColor == null)
			swirlColor = Color.WHITE;
		
		swirlField.setFxColor(swirlColor);
		swirlField.setBounds(charmDrawBounds, charmLimitBounds);
		swirlField.open();
	}
	
	@Override
	public void updateInput(float delta) {
		int indexToDraw = 0;
		super.updateInput(delta);
		
		boolean noTouch = true;
		
		if (close.checkInputWide()) {
			noTouch = false;
			close();
		}
		if (close.depressed)
				noTouch = false;
		
		if (noTouch) {
			
			
			
		if (shopBannerPlaceholder.checkInput()) {
			
			if (focusUserWithCharm != null) {
				engine.alertManager.alert(focusUserWithCharm.username+"'s Achievements");
			}
			
		}
		
		// A tap on the charm area passes the current charm and base to the store manager, opens
		// the charm focus screen and closes this one; with no main charm it does nothing.
		if (charmAreaPlaceholder.checkInput()) {
			
			if (focusUserCharm != null) {
				engine.storeManager.setFocusCharmBase(focusCharmBase);
				engine.storeManager.setFocusUserCharm(focusUserCharm);
				engine.game.openFragment(EngineController.FragmentStateType.USER_CHARM_FOCUS, true);
				close();
			}
			
		}
		
		
		int indexPressed = 0;
		
		// indexPressed follows the tile order from init: 3 opens the level drilldown, 4 the charms
		// drilldown, 5 the valor drilldown with the valor flag set, and 0-2 the items drilldown,
		// with tile 0 also showing an alert.
		for (MetricLabel ml : metricLabels) {
			
			if (ml.inputButton.checkInput()) {
				
				if (indexPressed == 3) {
					engine.storeManager.setAchDrilldownType(StoreManager.AchDrilldownType.ACH_LEVEL);
					engine.storeManager.setCollectionDrilldownUserId(focusUserWithCharm.id);
					engine.storeManager.setCollectionDrilldownCharmValor(false);
					engine.game.openFragment(EngineController.FragmentStateType.SHOP_COLLECTION_DRILLDOWN, true);
				}
				
				else if (indexPressed == 4) {
					engine.storeManager.setAchDrilldownType(StoreManager.AchDrilldownType.ACH_CHARMS);
					engine.storeManager.setCollectionDrilldownUserId(focusUserWithCharm.id);
					engine.storeManager.setCollectionDrilldownCharmValor(false);
					engine.game.openFragment(EngineController.FragmentStateType.SHOP_COLLECTION_DRILLDOWN, true);
				}
				
				else if (indexPressed == 5) {
					engine.storeManager.setAchDrilldownType(StoreManager.AchDrilldownType.ACH_VALOR);
					engine.storeManager.setCollectionDrilldownUserId(focusUserWithCharm.id);
					engine.storeManager.setCollectionDrilldownCharmValor(true);
					engine.game.openFragment(EngineController.FragmentStateType.SHOP_COLLECTION_DRILLDOWN, true);
				}
				
				else {
					engine.storeManager.setAchDrilldownType(StoreManager.AchDrilldownType.ACH_ITEMS);
					engine.storeManager.setCollectionDrilldownUserId(focusUserWithCharm.id);
					engine.storeManager.setCollectionDrilldownCharmValor(false);
					engine.game.openFragment(EngineController.FragmentStateType.SHOP_COLLECTION_DRILLDOWN, true);
				
					if (indexPressed == 0)
						engine.alertManager.alert("Showing "+focusUserWithCharm.username+"'s unused items.  Gift View is under development!");
				}
					 
			}
			
			indexPressed++;
		}
		
		
		// Slot i opens item i only when the list holds that many items, so taps on empty slots are
		// ignored.
		for (Button b : lastItemsPlaceholderButtons) {
			
			if (b.checkInput() && indexToDraw < lastItemsUsedAchievements.size()) {
				
				CharmItem ci = lastItemsUsedAchievements.get(indexToDraw);
				engine.storeManager.setFocusCharmItem(ci);
				engine.storeManager.setFocusUserCharm(focusUserCharm);
				engine.netManager.getCharmItemInfo(ci);
				engine.game.openFragment(EngineController.FragmentStateType.CHARM_ITEM_FOCUS, true);
				
			}
			
			indexToDraw++;
		}
		
		} // end main
		
		
		
	}

	/**
	 * Copies the focus user's six counters into the tiles as text and takes the store manager's
	 * last-items list as the list to draw; nothing changes when there is no focus user.
	 */
	public void refreshMetrics() {
		
		if (focusUserWithCharm != null) {
			metricGiftsRecieved.setContent(""+focusUserWithCharm.metricGiftsItemsReceived);
			metricItemsCollected.setContent(""+focusUserWithCharm.metricTotalItems);
			uniqueItems.setContent(""+focusUserWithCharm.metricUniqueItems);
			
			metricTotalLevel.setContent(""+focusUserWithCharm.metricTotalLevel);
			metricUniqueCharms.setContent(""+focusUserWithCharm.metricTotalCharms);
			metricTotalValor.setContent(""+focusUserWithCharm.metricTotalValor);
			
			lastItemsUsedAchievements = new ArrayList();
			lastItemsUsedAchievements = engine.storeManager.lastItemsUsedAchievements;
		}
	}
	

	/**
	 * One metric tile: a frame texture over a tinted filler, an icon on the left, a large number
	 * above a caption, and an invisible button over the whole frame. All geometry comes from set.
	 */
	public class MetricLabel {

		Rectangle bounds;
		Rectangle metricBounds;
		Rectangle fillerBounds;
		Rectangle iconHolderBounds;
		
		Rectangle iconBounds;
		
		private Color color;
		private TextureRegion icon; 
		
		Label label;
		Label subLabel;
		
		Button inputButton;

		public MetricLabel() {
			bounds = new Rectangle(0, 0, 1, 1);
			metricBounds = new Rectangle(0, 0, 1, 1);
			fillerBounds = new Rectangle(0, 0, 1, 1);
			iconHolderBounds = new Rectangle(0, 0, 1, 1);
			iconBounds = new Rectangle(0, 0, 1, 1);
			color = Color.WHITE;
			
			inputButton = new Button(engine, 0, 0, 1, 1, false);
			inputButton.setSound(engine.assets.buttonSound);
			
			label = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleXXLarge);
			label.setSingleLine(false);
			label.setAlign(Align.center);
			label.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.5f);
			label.setColor(Color.BLACK);
			label.setCenterVertically(true);
			label.setContent("");
			label.setSidePadding(0f);
			label.setTopPadding(0f);
			label.setBottomPadding(0f);
			
			subLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleLarge);
			subLabel.setSingleLine(false);
			subLabel.setAlign(Align.center);
			subLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.5f);
			subLabel.setColor(new Color(0.2f, 0.2f, 0.2f, 1f));
			subLabel.setCenterVertically(true);
			subLabel.setContent("");
			subLabel.setSidePadding(0f);
			subLabel.setTopPadding(0f);
			subLabel.setBottomPadding(0f);
		}
		
		/**
		 * The frame is the largest rectangle with the metricHolder aspect centered in the given
		 * cell; filler, labels and button are placed as fixed fractions of that frame. The icon
		 * must already be set, otherwise a message is logged and its bounds stay at the 1x1
		 * placeholder.
		 */
		public void set(float x, float y, float width, float height) {

			bounds.set(x,y,width,height);
			
			float ratio = (float)engine.assets.metricHolder.getRegionWidth() / (float)engine.assets.metricHolder.getRegionHeight();
			
			fitRectangleInsideAnother(bounds, metricBounds, ratio);
			
			fillerBounds.set(metricBounds.x + metricBounds.width * 0.360f,
					metricBounds.y + metricBounds.height * 0.22f,
					metricBounds.width * 0.581f,
					metricBounds.height * 0.570f);
			
			label.setPosition(metricBounds.x + metricBounds.width * 0.42f, metricBounds.y + metricBounds.height * 0.48f);
			label.setSizeForceResize(metricBounds.width * 0.49f, metricBounds.height * 0.28f);
			subLabel.setPosition(metricBounds.x + metricBounds.width * 0.42f, metricBounds.height * 0.220f + y);
			subLabel.setSizeForceResize(metricBounds.width * 0.49f, metricBounds.height  * 0.25f);
			
			inputButton.set(metricBounds.x, metricBounds.y, metricBounds.width, metricBounds.height, false);
			
			if (icon != null) {
				float ratio2 = (float)icon.getRegionWidth() / (float)icon.getRegionHeight();
				iconHolderBounds.set(metricBounds.x + metricBounds.width * 0.065f,
						metricBounds.y + metricBounds.height * 0.19f,
						metricBounds.width * 0.280f,
						metricBounds.height * 0.64f);
				
				fitRectangleInsideAnother(iconHolderBounds, iconBounds, ratio2);
			} else {
				SmartLog.log("icon null!: "+subLabel.getContent());
			}
		}
		
		public void setContent(String content) {
			label.setContent(""+content);
		}
		
		public void renderText(SpriteBatch batch, float delta, float alpha) {
			
			label.render(batch, delta, alpha);
			subLabel.render(batch, delta, alpha);
		}
		
		/**
		 * The filler is drawn first in the tile's color, and the frame after it so its artwork
		 * overlays the filler.
		 */
		public void renderPackedTextures(SpriteBatch batch, float delta, float alpha) {
			batch.setColor(color.r, color.g, color.b, 1 * alpha);
			batch.draw(engine.assets.metricHolderFiller, fillerBounds.x, fillerBounds.y, fillerBounds.width, fillerBounds.height);
			
			batch.setColor(1f, 1f, 1f, 1 * alpha);
			batch.draw(engine.assets.metricHolder, metricBounds.x, metricBounds.y, metricBounds.width, metricBounds.height);
			batch.setColor(0.9f, 0.9f, 0.9f, 0.5f * alpha);
			float f = bounds.height * 1.4f;
		}
		
		public void renderPackedIcons(SpriteBatch batch, float delta, float alpha) {
			batch.setColor(1f, 1f, 1f, 1 * alpha);
			batch.draw(icon, iconBounds.x, iconBounds.y, iconBounds.width, iconBounds.height);
			batch.setColor(0.9f, 0.9f, 0.9f, 0.5f * alpha);
			float f = bounds.height * 1.4f;
		}
		
		public void setSubLabel(String content) {
			subLabel.setContent(""+content);
		}
		
		public void setColor(Color c) {
			this.color = c;
		}
		
		public void setIcon(TextureRegion region) {
			this.icon = region;
		}
	}


	/**
	 * Defers refreshFocusCharm to the next render.
	 */
	public void scheduleFocusCharmRefresh() {
		refreshCharmScheduled = true;
	}



	/**
	 * Rebuilds the charm limit box as 85% of the charm area's width, centered, and 78% of its
	 * height starting 4% up. It takes the swirl color from the charm's hex color string when
	 * non-empty, fills the charm labels, and refits the charm. Fitting succeeds only if the
	 * texture is loaded; otherwise render retries each frame.
	 */
	public void refreshFocusCharm() {
		
		highlightSwirlAge = 0f;
		hightlightItemAlpha = 0f;
		//==========    area 3 is the charm display area
		
		float charmWidth = area3.width * 0.85f;
		float charmHeight = area3.height * 0.78f;
		
		charmLimitBounds.set(area3.x + area3.width * 0.5f - charmWidth * 0.5f, area3.y + area3.height * 0.04f,
				charmWidth, charmHeight);
		
		charmEncompasingBounds.set(charmLimitBounds.x - charmLimitBounds.width * 0.03f,
				charmLimitBounds.y - charmLimitBounds.height * 0.03f,
				charmLimitBounds.width * 1.06f,
				charmLimitBounds.height * 1.06f);

		
		
		
		swirlColor = Color.WHITE;
		
		
		if (focusUserCharm != null) {
			if (focusUserCharm.fxColorString != null && focusUserCharm.fxColorString.length() > 0) { 
				swirlColor = Color.valueOf(focusUserCharm.fxColorString);
			}
	
			
			topLabel.setContent(""+focusUserCharm.getName());
			mainCharmLabel.setContent("Main Charm");
			
			levelLabel.setContent("Lv "+focusUserCharm.level);
			expLabel.setContent("" + focusUserCharm.totalExp, " Exp");
			valorLabel.setContent(""+focusUserCharm.valor, " Valor");
		}
		

		charmSized = false;
		checkCharmSizingSet();
	}
	
	/**
	 * Sets inRect to the largest rectangle of the given width/height ratio that fits in outer,
	 * centered in it. Example: outer 200x100 with ratio 1 gives 100x100 offset 50 in x; ratio 4
	 * gives 200x50 offset 25 in y.
	 */
	protected static void fitRectangleInsideAnother(Rectangle outer, Rectangle inRect, float ratio) {
		float outerRatio = outer.width / outer.height;
		
		if (outerRatio > ratio) {
			// we're height centric on this orientation fit
			inRect.height = outer.height;
			inRect.width = (inRect.height * ratio);
		}
		else {
			// we're width centric on this fit
			inRect.width = outer.width;
			inRect.height = (inRect.width / ratio);
		}
		
		inRect.x = (outer.x + (outer.width * 0.5f)) - inRect.width * 0.5f;
		inRect.y = (outer.y + (outer.height * 0.5f)) - inRect.height * 0.5f;
	}
}
