/*
 * Shows one shop item either full screen (portrait) or in the right half of the screen
 * (landscape). The item is either one a user owns or a bare catalog item base when the store
 * manager has no focus user item. open() picks the mode, stacks three horizontal areas and places
 * every control, then calls refreshFocusCharm to fill the labels and the charm's limit box. render
 * draws back to front, and sizes the charm image lazily through checkCharmSizingSet once it has
 * loaded. updateInput handles close, the rarity tap, use and gift. Swipes step through the store
 * manager's previous and next user items by re-running open.
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Colors;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.EngineState;
import com.briradex.engine.StoreManager;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.orm.UserItem;
import com.briradex.engine.ui.base.FragmentBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.CardTable;
import com.briradex.engine.ui.element.GenericCacheableImage;
import com.briradex.engine.ui.element.Label;

import java.util.ArrayList;
import java.util.List;

public class ShopItemFocusFragment extends FragmentBase {

	//VARS
	Color inverseColor;
	/**
	 * Taken from the specializer's neon color in open, with alpha forced to 1; inverseColor is its
	 * RGB complement.
	 */
	Color glowBoxColor;
	Color rareColor;
	Color commonColor;
	Color superRareColor;
	/**
	 * Seconds since the last open, accumulated in render.
	 */
	float age;
	/**
	 * Fade-in alpha for the charm image: it grows by 4 per second from 0 in open, so it reaches 1
	 * after 0.25 s and then stays clamped.
	 */
	float charmAlpha;
	
	Rectangle rarityBounds;
	Rectangle itemCountBounds;
	
	/**
	 * Horizontal bands of currentBounds, stacked top down in open: area1 is the title row, area2
	 * holds the charm and platform, area3 holds the stats and buttons.
	 */
	Rectangle area1;
	Rectangle area2;
	Rectangle area3;
	
	/**
	 * A copy of charmLimitBounds with a 3% margin on every side.
	 */
	Rectangle charmEncompasingBounds;
	/**
	 * The box the charm must fit in, set by refreshFocusCharm from area2 and the item base's scale
	 * and vertical placement.
	 */
	Rectangle charmLimitBounds;
	/**
	 * The aspect-correct rectangle actually drawn, filled by checkCharmSizingSet.
	 */
	Rectangle charmDrawBounds;
	Button useItemButton;
	Button giftItemButton;
	Button levelUp;
	Button hoursIcon;
	Button cardStackIcon;
	/**
	 * An invisible hit area laid over the rarity icon; it is only polled for input and never
	 * rendered.
	 */
	Button rarityPlaceholder;
	
	StoreManager.RarityIconWrapper rarityIconWrapper;

	Label topLabel;
	Label hoursLabel;
	Label levelLabel;
	Label countLabel;

	Button close;
	
	List<Rectangle> allAreas;
	
	/**
	 * Non-null only when the store manager had a focus user item at open.
	 */
	UserItem focusUserCharm;
	/**
	 * Set in both modes: from the user item in owned mode, or directly from the store manager in
	 * base mode.
	 */
	StoreManager.ItemBase focusCharmBase;
	UserCG focusUserWithItem; // The user with the focusCharmBase, could be this user

	int maxVertices;
	
	boolean fxHaveBeenRandomized;
	boolean colorHasBeenRandomized;
	/**
	 * True only when the owning user is the same object instance as the local self user; this
	 * gates the use and gift buttons.
	 */
	boolean selfOwnsItemMode;
	boolean progressPolyNeedsRecalc;
	/**
	 * True when no user item is focused; count, level, card stack, use and gift are then hidden
	 * and swipes do nothing.
	 */
	boolean charmBaseMode;
	/**
	 * False until the charm image has loaded and been fitted; cleared by refreshFocusCharm and
	 * onFullyClosed so the next open refits.
	 */
	boolean charmSized;
	
	/**
	 * Fallback platform and background images, used only in base mode and fetched at most once
	 * each.
	 */
	GenericCacheableImage defaultBasePf;
	GenericCacheableImage defaultBaseBg;

	//CONSTRUCTOR
	//-------------------------------------------------------------------------------------------
	public ShopItemFocusFragment(EngineController engine, EngineController.FragmentStateType stateType) {
		super(engine, stateType);
		isInMainStack = true;
	}

	//INIT
	//-------------------------------------------------------------------------------------------
	@Override
	public void init() {
		// Widgets are created here with placeholder 1x1 bounds; their real geometry depends on
		// screen size and is assigned in open.
		super.init();
		
		commonColor = new Color(0.5f, 0.5f, 0.5f, 1.0f);
		rareColor = new Color(0.7f, 1.0f, 0.7f, 1.0f);
		superRareColor = new Color(1.0f, 0.7f, 1.0f, 1.0f);
		
		area1 = new Rectangle(0,0,1,1);
		area2 = new Rectangle(0,0,1,1);
		area3 = new Rectangle(0,0,1,1);

		charmEncompasingBounds = new Rectangle(0, 0, 1, 1);
		itemCountBounds = new Rectangle(0, 0, 1, 1);
		charmLimitBounds = new Rectangle(0, 0, 1, 1);
		charmDrawBounds = new Rectangle(0, 0, 1, 1);
		rarityBounds = new Rectangle(0, 0, 1, 1);
		
		rarityPlaceholder = new Button(engine, 0, 0, 1, 1, false);
		
		maxVertices = 52;
		
		// The list order sets the stacking order in open, so area1 ends up at the top.
		allAreas = new ArrayList<Rectangle>();
		allAreas.add(area1);
		allAreas.add(area2);
		allAreas.add(area3);

		useItemButton = new Button(engine, 0, 0, 1, 1, false);
		useItemButton.setTexture(engine.game.assetProvider.useItemIcon);
		useItemButton.setColor(Color.WHITE);
		useItemButton.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.0f));
		useItemButton.setWobbleReact(true);

		giftItemButton = new Button(engine, 0, 0, 1, 1, false);
		giftItemButton.setTexture(engine.game.assetProvider.giftItemButton);
		giftItemButton.setColor(Color.WHITE);
		giftItemButton.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.0f));
		giftItemButton.setIconShrinker(0.18f);
		giftItemButton.setWobbleReact(true);

		levelUp = new Button(engine, 0, 0, 1, 1, false);
		levelUp.setTexture(engine.game.assetProvider.buttonShaded);
		levelUp.setColor(Colors.get("buttonBlue"));
		levelUp.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.0f));
		levelUp.setWobbleReact(true);
		levelUp.setTextAlignment(Align.center);
		levelUp.setLabel("Level Up");

		cardStackIcon = new Button(engine, 0, 0, 1, 1, false);
		cardStackIcon.setTexture(engine.game.assetProvider.itemStack);
		cardStackIcon.setColor(Color.WHITE);
		cardStackIcon.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.0f));
		cardStackIcon.setWobbleReact(true);
		cardStackIcon.setTextAlignment(Align.center);
		cardStackIcon.setLabel("");
		
		hoursIcon = new Button(engine, 0, 0, 1, 1, false);
		hoursIcon.setTexture(engine.game.assetProvider.itemsActive);
		hoursIcon.setColor(Color.WHITE);
		hoursIcon.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.0f));
		hoursIcon.setWobbleReact(true);
		hoursIcon.setTextAlignment(Align.center);
		hoursIcon.setLabel("");

		close = new Button(engine, 0, 0, 1, 1, true);
		close.setTexture(engine.game.assetProvider.shopCloseFragment);
		close.setColor(new Color(1.0f, 1.0f, 1.0f, 1.0f));
		close.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.0f));
		close.setWobbleReact(true);
		close.setSound(engine.game.assetProvider.buttonSound);

		Color dullBlue = new Color(0.8f, 0.8f, 0.8f, 1.0f);

		topLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleXLarge);
		topLabel.setSingleLine(true);
		topLabel.setAlign(Align.center);
		topLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.5f);
		topLabel.setColor(Color.WHITE);
		topLabel.setCenterVertically(true);
		topLabel.setContent("");
		topLabel.setSidePadding(0);
		
		levelLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleXLarge * 0.9f);
		levelLabel.setSingleLine(true);
		levelLabel.setAlign(Align.center);
		levelLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.5f);
		levelLabel.setColor(Color.WHITE);
		levelLabel.setCenterVertically(true);
		levelLabel.setContent("");
		levelLabel.setSidePadding(0);
		
		countLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleXLarge * 1.1f);
		countLabel.setSingleLine(true);
		countLabel.setAlign(Align.right);
		countLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.5f);
		countLabel.setColor(Color.WHITE);
		countLabel.setCenterVertically(true);
		countLabel.setContent("");
		countLabel.setSidePadding(0);

		hoursLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleXLarge * 1.1f);
		hoursLabel.setSingleLine(true);
		hoursLabel.setAlign(Align.right);
		hoursLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.5f);
		hoursLabel.setColor(Color.WHITE);
		hoursLabel.setCenterVertically(true);
		hoursLabel.setContent("");
		hoursLabel.setSidePadding(0);
		
		setBgVisible(false);
	}

	//OPEN
	//-------------------------------------------------------------------------------------------
	@Override
	public void open(boolean quick) {
		// Each open recomputes the layout and the mode from scratch, so the swipe handlers can
		// reuse it to show another item.
		super.open(quick);
		
		fxHaveBeenRandomized = false;
		colorHasBeenRandomized = false;
		progressPolyNeedsRecalc = true;

		float closeSize = engine.mindim * 0.090f;

		if (engine.landscape) {
			currentBounds.set(engine.width * 0.5f, engine.height * 0.0f, engine.width * 0.5f, engine.height * 1.0f);
		}
		else {
			currentBounds.set(engine.width * 0.0f, engine.height * 0.0f, engine.width * 1.0f, engine.height * 1.0f);
		}

		// The three fractions sum to 1, so the stacked areas exactly cover currentBounds.
		area1.setHeight(currentBounds.height * 0.15f);
		area2.setHeight(currentBounds.height * 0.60f);
		area3.setHeight(currentBounds.height * 0.25f);

		// Stack the areas from the top down
		float heightSum = 0;
		// Each area's top sits at the previous area's bottom. With y 0 and height 1000, area1
		// lands at y 850, area2 at y 250 and area3 at y 0.
		for (Rectangle area : allAreas) {
			heightSum += area.height;
			area.set(currentBounds.x, currentBounds.y + currentBounds.height - heightSum, currentBounds.width, area.height);
		}
		
		age = 0;
		charmAlpha = 0;
		
		glowBoxColor = engine.specializer.getNeonColor();
		glowBoxColor.a = 1;
		
		inverseColor = new Color(1 - glowBoxColor.r, 1 - glowBoxColor.g, 1 - glowBoxColor.b, 1);
		
		
		charmSized = false;
		
		
		// Get the item focus user info
		
		charmBaseMode = false;
		selfOwnsItemMode = false;
		focusUserCharm = null;
		focusCharmBase = null;
		focusUserWithItem = null;
		
		charmSized = false;
		// A null focus user item selects base mode, where the catalog item base is shown with no
		// owner.
		focusUserCharm = engine.storeManager.getFocusUserItem();
		if (focusUserCharm == null) {
			charmBaseMode = true;
			focusCharmBase = engine.storeManager.getFocusItemBase();
			topLabel.setContent(focusCharmBase.name);
		}
		else {
			focusCharmBase = focusUserCharm.getItemBase();
			focusUserWithItem = engine.initializer.getUser(focusUserCharm.user_id);
			// This is a reference comparison, so the self instance returned by the initializer
			// must be the same object stored for that user id.
			if (focusUserWithItem == engine.initializer.getSelf()) {
				selfOwnsItemMode = true;
			}
		}

		// Make sure the focus item GenericCacheableImages are downloaded
		engine.assetCacher.checkItemFullDownloaded(focusCharmBase);
		if (focusUserCharm == null) {
			engine.assetCacher.checkDefaultCharmItemBgDownloaded();
			downloadDefaultsIfNecessarry();
		}
		// This must run after the area stacking, because the charm limit box is computed from
		// area2.
		refreshFocusCharm();
		
		topLabel.setSize(area1.width * 0.6f, area1.height * 0.4f);
		topLabel.setPosition(area1.x + area1.width * 0.2f, area1.y + area1.height * 0.35f);

		// The icon is a square sized from area1's height, near the left edge.
		rarityBounds.set(area1.x + area1.width * 0.03f, area1.y + area1.height * 0.23f, area1.height * 0.65f, area1.height * 0.65f);
		// Keeps the tap target identical to the drawn rarity icon.
		rarityPlaceholder.set(rarityBounds.x, rarityBounds.y, rarityBounds.width, rarityBounds.height);
		
		countLabel.setSizeForceResize(area3.width * 0.09f, area3.height * 0.14f);
		countLabel.setPosition(area3.x + area3.width * 0.40f, area3.y + area3.height * 0.23f);

		cardStackIcon.set(currentBounds.x + currentBounds.width * 0.52f, area3.y + area3.height * 0.23f, currentBounds.width * 0.07f, currentBounds.width * 0.07f, true);

		// In base mode the count row is hidden, so the hours row moves up to about where the count
		// row would be (0.16 vs 0.23 of area3). In owned mode it sits lower, beneath the count
		// row.
		if (charmBaseMode) {
			hoursLabel.setSizeForceResize(area3.width * 0.09f, area3.height * 0.14f);
			hoursLabel.setPosition(area3.x + area3.width * 0.40f, area3.y + area3.height * 0.16f);

			hoursIcon.set(currentBounds.x + currentBounds.width * 0.52f, area3.y + area3.height * 0.14f, currentBounds.width * 0.07f, currentBounds.width * 0.07f, true);
		}
		else {

			hoursLabel.setSizeForceResize(area3.width * 0.09f, area3.height * 0.14f);
			hoursLabel.setPosition(area3.x + area3.width * 0.40f, area3.y + area3.height * 0.06f);
			
			hoursIcon.set(currentBounds.x + currentBounds.width * 0.52f, area3.y + area3.height * 0.04f, currentBounds.width * 0.07f, currentBounds.width * 0.07f, true);
		}
		
		// The use button sits at the bottom right, and gift is stacked above it with a 10% gap.
		// For an area3 height of 250, iconSize is 87.5, use sits at y+12.5 and gift at y+108.75.
		float iconSize = area3.height * 0.35f;
		useItemButton.set(area3.x + area3.width * 1.00f - iconSize * 1.15f, area3.y + area3.height * 0.05f, iconSize, iconSize, false);
		useItemButton.setExtraIconSpacer(iconSize * 0.11f);
		
		giftItemButton.set(area3.x + area3.width * 1.00f - iconSize * 1.15f, area3.y + area3.height * 0.05f + iconSize * 1.1f, iconSize, iconSize, false);
		giftItemButton.setExtraIconSpacer(iconSize * 0.03f);

		levelUp.set(currentBounds.x + currentBounds.width * 0.05f, currentBounds.y + currentBounds.height * 0.04f, currentBounds.width * 0.25f, currentBounds.width * 0.12f, false);

		close.set(currentBounds.x + currentBounds.width * 1.00f - closeSize * 1.1f, currentBounds.y + currentBounds.height * 1.00f - closeSize * 1.1f, closeSize, closeSize, true);
		
		// Positioned relative to cardStackIcon's bounds, so cardStackIcon must already be set
		// above.
		levelLabel.setSize(cardStackIcon.bounds.width * 0.5f, cardStackIcon.bounds.height * 0.7f);
		levelLabel.setPosition(cardStackIcon.bounds.x + cardStackIcon.bounds.width * 0.25f, cardStackIcon.bounds.y + cardStackIcon.bounds.height * 0.20f);

		close.setWobbleReact(true);
		levelUp.setWobbleReact(true);
		cardStackIcon.setWobbleReact(true);
		useItemButton.setWobbleReact(true);
		giftItemButton.setWobbleReact(true);

		// Keeps the count circle texture's aspect ratio at 54% of the panel width. For a 1000-wide
		// panel and a 200x100 region, the circle is 540 wide and 270 high.
		float countCircleHeight = (currentBounds.width * 0.54f) / ((float)engine.game.assetProvider.itemCountCircle.getRegionWidth() / (float)engine.game.assetProvider.itemCountCircle.getRegionHeight());
		itemCountBounds.set(currentBounds.x + currentBounds.width * 0.23f, currentBounds.y, currentBounds.width * 0.54f, countCircleHeight);
	}

	//CLOSE
	//-------------------------------------------------------------------------------------------
	@Override
	public void close() {
		super.close();
	}

	//PRELOAD
	//-------------------------------------------------------------------------------------------
	@Override
	public void preload() {
		super.preload();
	}

	//RENDER
	//-------------------------------------------------------------------------------------------
	@Override
	public void render(SpriteBatch batch, float delta) {
		// Drawing order is back to front: background, platform, title pane, charm, rarity icon,
		// then labels and buttons on top.
		super.render(batch, delta);

		batch.begin();

		batch.setColor(0.1f, 0.1f, 0.1f, 1.0f);
		
		batch.setColor(1.0f, 1.0f, 1.0f, 1.0f);
		
		// Owned mode draws the user item's own background and platform, each skipped until its
		// image exists; base mode uses the shared defaults once they have loaded.
		if (focusUserCharm != null) {
			
			if (focusUserCharm.bgAsset != null) {
				if (focusUserCharm.bgAsset.image != null) {
					batch.setColor(1.0f, 1.0f, 1.0f, 1.0f);
					focusUserCharm.bgAsset.image.render(batch, delta, currentBounds);
				}
			}
			
			if (focusUserCharm.platformAsset != null) {
				if (focusUserCharm.platformAsset.image != null) {
					batch.setColor(1.0f, 1.0f, 1.0f, 1.0f);
					// The platform is inset 15% on each side of area2 and starts 15% of area2's
					// height below area2's bottom edge.
					focusUserCharm.platformAsset.image.render(batch, delta, area2.x + area2.width * 0.15f, area2.y - area2.getHeight() * 0.15f, area2.width * 0.7f);
				}
			}
		}
		else {
			
			if (defaultBaseBg != null) {
				if (defaultBaseBg.isLoaded) {
					batch.setColor(1.0f, 1.0f, 1.0f, 1.0f);
					defaultBaseBg.render(batch, delta, currentBounds);
				}
			}
			
			if (defaultBasePf != null) {
				if (defaultBasePf.isLoaded) {
					batch.setColor(1.0f, 1.0f, 1.0f, 1.0f);
					defaultBasePf.render(batch, delta, area2.x + area2.width * 0.15f, area2.y - area2.getHeight() * 0.15f, area2.width * 0.7f);
				}
			}
		}

		// A 60% black strip spanning the panel width behind the title label, for contrast.
		batch.setColor(0.0f, 0.0f, 0.0f, 0.60f);
		TextureRegion pane = engine.game.assetProvider.pane;
		batch.draw(pane, currentBounds.x, topLabel.getY() - currentBounds.height * 0.00f, currentBounds.width, topLabel.getHeight() + currentBounds.height * 0.00f);

		age += delta;
		if (age > 0.7f && !closing) {
			
		}
		
		charmAlpha += delta * 4;
		if (charmAlpha > 1) {
			charmAlpha = 1;
		}
		
		// Any exception while drawing the charm skips it for this frame only; the next frame tries
		// again.
		try {
			if (focusCharmBase.getImageFull() != null) {

				// Fitting must happen before drawing, since charmDrawBounds keeps its placeholder
				// size until the image has loaded.
				checkCharmSizingSet();
				
				focusCharmBase.getImageFull().render(batch, delta, charmDrawBounds.x, charmDrawBounds.y, charmDrawBounds.width, charmDrawBounds.height, charmAlpha);
			}
		}
		catch (Exception err) {
			
		}

		try {
			if (rarityIconWrapper != null) {
				if (rarityIconWrapper.image != null) {
					if (rarityIconWrapper.image.isLoaded) {
						rarityIconWrapper.image.render(batch, delta, rarityBounds);
					}
				}
			}
		}
		catch (Exception e) {
			
		}
		
		batch.setColor(1.0f, 1.0f, 1.0f, 1.0f);
		
		close.render(batch, delta);
		topLabel.render(batch, delta, 1.0f);


		batch.setColor(1.0f, 1.0f, 1.0f, 1.0f);
		
		batch.draw(engine.game.assetProvider.itemCountCircle, itemCountBounds.x, itemCountBounds.y, itemCountBounds.width, itemCountBounds.height);

		hoursLabel.render(batch, delta, 1.0f);

		// The count, level and card stack only make sense for an owned item; use and gift appear
		// only when the local user owns it.
		if (!charmBaseMode) {
			levelLabel.render(batch, delta, 1.0f);

			countLabel.render(batch, delta, 1.0f);
			cardStackIcon.render(batch, delta);
			
			if (selfOwnsItemMode) {
				useItemButton.render(batch, delta);
				giftItemButton.render(batch, delta);
			}
		}
		hoursIcon.render(batch, delta);
		
		batch.end();
	}

	// Fits the charm image into charmLimitBounds, keeping its aspect ratio and centering it
	private void checkCharmSizingSet() {
		
		// The image's aspect ratio decides which side is bound. For a 400x600 limit (ratio 0.667),
		// an image ratio of 2 is wider, giving 400x200 offset 100 up; an image ratio of 0.5 gives
		// 300x600 offset 50 right.
		if (!charmSized) {
			if (focusCharmBase != null) {
				if (focusCharmBase.getImageFull() != null) {
					if (focusCharmBase.getImageFull().isLoaded) {
						float widthOverHeight = focusCharmBase.getImageFull().getWidthOverHeight();
						if (widthOverHeight > charmLimitBounds.getWidth() / charmLimitBounds.getHeight()) {
							float heightAfterWidth = charmLimitBounds.width / widthOverHeight;
							float additionalHeight = (charmLimitBounds.height - heightAfterWidth) * 0.5f;
							charmDrawBounds.set(charmLimitBounds.x, additionalHeight + charmLimitBounds.y, charmLimitBounds.width, charmLimitBounds.width / widthOverHeight);
						}
						else {
							float widthAfterHeight = charmLimitBounds.height * widthOverHeight;
							float additionalHeight = (charmLimitBounds.width - widthAfterHeight) * 0.5f;
							charmDrawBounds.set(charmLimitBounds.x + additionalHeight, charmLimitBounds.y, widthOverHeight * charmLimitBounds.height, charmLimitBounds.height);
						}

						// Set only after a loaded image has been measured, so sizing is retried
						// every frame until loading finishes.
						charmSized = true;
					}
				}
			}
		}
	}

	@Override
	public void updateInput(float delta) {
		super.updateInput(delta);
		// The handled flag gives earlier controls priority within one frame, with close checked
		// first.
		boolean handled = false;
		
		if (!handled) {
			if (close.checkInputWide()) {
				close();
				handled = true;
			}
		}
		if (!handled) {
			// Rarity values 1 to 5 map to alert texts; any other value shows no alert.
			if (rarityPlaceholder.checkInput()) {
				if (focusCharmBase.getRarity() == 1) {
					engine.alertManager.alert("Normal Item");
				}
				else if (focusCharmBase.getRarity() == 2) {
					engine.alertManager.alert("Rare Item");
				}
				else if (focusCharmBase.getRarity() == 3) {
					engine.alertManager.alert("Super-Rare Item");
				}
				else if (focusCharmBase.getRarity() == 4) {
					engine.alertManager.alert("Epic Item");
				}
				else if (focusCharmBase.getRarity() == 5) {
					engine.alertManager.alert("Legendary Item");
				}
			}
		}
		if (!charmBaseMode) {
			if (selfOwnsItemMode) {
				if (!handled) {
					// Points the charm table at the local user and records this item as pending.
					// It then prepares the select-charm fragment with the use-on-charm goal before
					// opening it. The cast requires that fragment to be a SelectCharmFragment.
					if (useItemButton.checkInput()) {
						engine.storeManager.setUserCharmItemsTableUserId(engine.initializer.getSelf().id);
						engine.itemManager.itemPendingUseOnCharm = focusUserCharm;

						((SelectCharmFragment)engine.game.getFragment(EngineController.FragmentStateType.SELECT_USER_CHARM)).initTable(CardTable.CardTableClickGoalType.USE_ITEM_ON_CHARM);
						engine.game.openFragment(EngineController.FragmentStateType.SELECT_USER_CHARM, false);
					}
				}
				if (!handled) {
					// Closes this fragment before opening the friend picker. Pending gift states
					// are cleared before this item is stored, so the clear does not erase the new
					// pending gift.
					if (giftItemButton.checkInput()) {
						close();
						engine.storeManager.setGiftItemMode();
						engine.game.openFragment(EngineController.FragmentStateType.SHOP_GIFT_FRIENDS, false);
						engine.itemManager.clearPendingItemGiftStates();
						engine.itemManager.itemPendingGiftToUser = focusUserCharm;
						engine.state.setInputIntentType(EngineState.InputIntentType.PICKING_USER_FOR_ITEM_GIFT);

						handled = true;
					}
				}
			}
		}
	}
	
	
	@Override
	public void onFullyClosed() {
		super.onFullyClosed();
		// Forces the charm to be refitted on the next open, since layout may change between opens.
		charmSized = false;
	}
	

	@Override
	protected void onSwipeRight() {
		super.onSwipeRight();
		// Only owned items can be browsed. The new item becomes the store's focus before open
		// runs, because open reads the focus back from the store manager.
		if (!charmBaseMode) {
			UserItem previousItem = engine.storeManager.getPreviousUserItem();
			
			if (previousItem != null) {
				engine.storeManager.setFocusUserItem(previousItem);
				engine.assetCacher.checkItemFullDownloaded(previousItem.getItemBase());
				
				engine.netManager.getUserFocusItemInfo(previousItem);
				open(false);
			}
		}
	}

	@Override
	protected void onSwipeLeft() {
		super.onSwipeLeft();
		// Mirrors onSwipeRight, stepping to the next user item instead.
		if (!charmBaseMode) {
			UserItem nextItem = engine.storeManager.getNextUserItem();
			
			if (nextItem != null) {
				engine.storeManager.setFocusUserItem(nextItem);
				engine.assetCacher.checkItemFullDownloaded(nextItem.getItemBase());
				
				engine.netManager.getUserFocusItemInfo(nextItem);
				open(false);
			}
		}
	}
	
	// OPEN HELPER FUNCTIONS
	//-------------------------------------------------------------------------------------------
	
	public void refreshFocusCharm() {
		// This reads area2, so the stacking in open must have run first. For area2 at 1000x600
		// with scale 1 and YPosAboveGround 0.5, the limit is 800x498, centred horizontally (x +
		// 100) and lifted (600 - 498) * 0.5 = 51.
		progressPolyNeedsRecalc = true;
		levelLabel.setColor(Color.WHITE);
		topLabel.setContent(focusCharmBase.name);
		if (!charmBaseMode) {
			// In owned mode the count comes from the user item, and the rarity icon from that
			// item's base.
			countLabel.setContent("" + focusUserCharm.count);
			rarityIconWrapper = engine.storeManager.getRarityIcon(focusUserCharm.getItemBase().getRarity(), true);
		}
		else {
			countLabel.setContent("");

			rarityIconWrapper = engine.storeManager.getRarityIcon(focusCharmBase.getRarity(), true);
		}
		
		hoursLabel.setContent("" + focusCharmBase.hours);

		float scaledWidth = area2.width * 0.80f * focusCharmBase.scale;
		float scaledHeight = area2.height * 0.83f * focusCharmBase.scale;
		charmLimitBounds.set(area2.x + area2.width * 0.5f - (scaledWidth * 0.5f), area2.y + (area2.height - scaledHeight) * focusCharmBase.YPosAboveGround, scaledWidth, scaledHeight);
		charmEncompasingBounds.set(charmLimitBounds.x - charmLimitBounds.width * 0.03f, charmLimitBounds.y - charmLimitBounds.height * 0.03f, charmLimitBounds.width * 1.06f, charmLimitBounds.height * 1.06f);

		// The limit box may have changed, so the next render refits the image.
		charmSized = false;
	}
	
	/**
	 * Retries the default fetch once their paths arrive; the fetch is a no-op for any image
	 * already held.
	 */
	public void onDefaultCharmItemBgPfPathsReceived() {
		downloadDefaultsIfNecessarry();
	}
	
	public void downloadDefaultsIfNecessarry() {
		
		// Each default is requested only while its field is null, so repeated calls do not request
		// it again.
		if (defaultBaseBg == null) {
			defaultBaseBg = engine.assetCacher.downloadBaseItemDefaultBg();
		}
		if (defaultBasePf == null) {
			defaultBasePf = engine.assetCacher.downloadBaseItemDefaultPf();
		}
	}
}
