/*
 * Shows a popup that confirms a gift to another user. The gift is either a shop capsule, paid in
 * hard currency, or an owned item, paid in soft currency, depending on which gift mode the store
 * manager reports. open reads the recipient, the cost and the currency sprite for the active mode,
 * lays out every rectangle from the popup bounds, and asks for banner asset paths;
 * onAssetPathsForViewReceived then builds the banner image. render draws the frame, banner,
 * controls, recipient and a fading gift preview each frame. updateInput handles closing and
 * confirming. init must run before open, because open repositions objects that init creates.
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.StoreManager;
import com.briradex.engine.input.InputField;
import com.briradex.engine.orm.ShopMachine;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.orm.UserItem;
import com.briradex.engine.ui.base.PopupFragmentBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.GenericCacheableImage;
import com.briradex.engine.ui.element.Label;
import com.briradex.engine.ui.element.SlotDisplay;
import com.briradex.engine.ui.slides.SlideUser;
import com.smartfoxserver.v2.entities.data.ISFSObject;

public class ShopGiftFragmentPos extends PopupFragmentBase {

	Color iconAreaColor, iconColor, chooseAreaColor;
	
	/**
	 * Allocated once in init and set again on every open; from the bottom up the popup stacks
	 * giftAreaBounds, subscriptionListAreaBounds, chooseAreaBounds and focusUserAreaBounds, with
	 * the top area and mural above them.
	 */
	Rectangle topAreaBounds, giftAreaBounds, subscriptionListAreaBounds, muralBounds, focusUserAreaBounds, chooseAreaBounds, charmBoundingRect;
	
	Button titleSignButton, close;
	
	/**
	 * avWidth is derived in open from the recipient area height; charmAlpha and itemAlpha are fade
	 * values that render raises from 0 to a cap of 1.
	 */
	float titleFontSize, chooseFontSize, avWidth, charmAlpha, itemAlpha, buttonPriceFontSize;
	
	/**
	 * Recipient: taken from the store manager's focus gift capsule user in orb mode, or from the
	 * item manager's pending gift user in item mode.
	 */
	UserCG giftUser;
	
	Sprite currencyWidget, titleGiftIcon;
	
	SlideUser slideUserTarget;
	
	/**
	 * Hard currency cost in orb mode and soft currency cost in item mode; on confirm, a value
	 * below 1 shows an error overlay instead of sending.
	 */
	int currencyCost;
	
	InputField inputUsernameField;
	
	Button yesButton;
	
	Label yesButtonCostLabel, unLabel;
	
	/**
	 * Both stay null until asset paths arrive; the null checks in the asset callback keep an
	 * existing banner across later opens.
	 */
	GenericCacheableImage topBanner, topBannerItemPos;
	
	/**
	 * Reset on each open and set once a non-empty username has been copied into unLabel, so render
	 * does not keep replacing the label content.
	 */
	boolean unLabelSet;
	
	// Shop object
	ShopMachine focusShopMachine;
	SlotDisplay slotDisplay;
	/**
	 * Resolved lazily in render from the recipient's main charm id, and cleared on open so a new
	 * recipient gets a fresh lookup.
	 */
	StoreManager.CharmBase giftCharmBase;
	
	// Item
	StoreManager.ItemBase focusItemBase;
	UserItem focusUserItem;
	
	String capsuleGiftString;
	
	public ShopGiftFragmentPos(EngineController e, EngineController.FragmentStateType type) {
		super(e, type);
	}
	
	@Override
	public void init () {
		super.init();
		iconAreaColor = Color.valueOf("f5e3c8");
		chooseAreaColor = Color.valueOf("e3e3e3");
		iconColor = Color.valueOf("fc1b6c");
		
		// Placeholder 1x1 rectangles; open gives them real positions and sizes.
		subscriptionListAreaBounds = new Rectangle(0, 0, 1, 1);
		focusUserAreaBounds = new Rectangle(0, 0, 1, 1);
		chooseAreaBounds = new Rectangle(0, 0, 1, 1);
		giftAreaBounds = new Rectangle(0, 0, 1, 1);
		muralBounds = new Rectangle(0, 0, 1, 1);
		topAreaBounds = new Rectangle(0, 0, 1, 1);
		charmBoundingRect = new Rectangle(0, 0, 1, 1);
		
		yesButtonCostLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleMedium * 1.4f);
		yesButtonCostLabel.setSingleLine(true);
		yesButtonCostLabel.setAlign(Align.center);
		yesButtonCostLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.3f);
		yesButtonCostLabel.setColor(engine.specializer.getShopButtonFontColor());
		yesButtonCostLabel.setCenterVertically(true);
		yesButtonCostLabel.setColor(Color.WHITE);
		yesButtonCostLabel.setContent("");
		yesButtonCostLabel.setSidePadding(0); yesButtonCostLabel.setTopPadding(0); yesButtonCostLabel.setBottomPadding(0);
		
		titleSignButton = new Button(engine, 0, 0, 1, 1, true);
		titleSignButton.setTexture(engine.game.assetProvider.vipPopupTopSign);
		titleSignButton.setColor(Color.WHITE);
		titleSignButton.setWobbleReact(true);

		close = new Button(engine, 0, 0, 1, 1, true);
		close.setTexture(engine.game.assetProvider.shopCloseFragment);
		close.setColor(Color.WHITE);
		close.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
		close.setWobbleReact(true);
		close.setSound(engine.game.assetProvider.buttonSound);
		
		yesButton = new Button(engine, 0, 0, 1, 1, true);
		yesButton.setTexture(engine.game.assetProvider.shopButtonWide);
		yesButton.setColor(Color.WHITE);
		yesButton.setFontColor(Color.WHITE);
		yesButton.setWobbleReact(true);
		yesButton.setTextAlignment(Align.center);
		yesButton.setLabel("");
		
		currencyWidget = new Sprite(engine.game.assetProvider.hardCur);
		titleGiftIcon = new Sprite(engine.game.assetProvider.giftIcon);
		
		// Bg
		background = engine.game.assetProvider.pane;
		setShapeBackground(true);
		
		// Optional message field
		inputUsernameField = new InputField(engine);
		inputUsernameField.setBackgroundTextureRegion(engine.game.assetProvider.textFieldBg);
		// Provisional placement; open moves this field into the recipient area.
		inputUsernameField.set(
				engine.width * 0.1f,
				engine.height * 0.56f,
				engine.width * 0.5f,
				engine.mindim * 0.14f
				);
		inputUsernameField.setPlaceholderContent(engine.languageManager.getLang("MENU_VIP_MESSAGE_OPTIONAL"));
		// Whatever is typed here is passed as the text argument of both gift requests in
		// updateInput, capped at 144 characters.
		inputUsernameField.setMaxChars(144);
		inputUsernameField.setNormalFontColor(new Color(0.9f, 0.9f, 0.9f, 1.0f));
		inputUsernameField.setPlaceholderFontColor(new Color(0.9f, 0.9f, 0.9f, 0.9f));
		
		// Username label
		
		unLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleMedium);
		unLabel.setColor(Color.WHITE);
		unLabel.setBackgroundColor(Color.YELLOW);
		unLabel.setAlign(Align.left);
		unLabel.setSingleLine(true);
		unLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.7f);
		unLabel.setCenterVertically(true);
		unLabel.setTopPadding(0);unLabel.setBottomPadding(0);
		
		// The slot display gets new buttons and sizing from initSlotDisplay on every open.
		slotDisplay = new SlotDisplay(engine);
	}

	@Override
	public void open(boolean full) {
		super.open(full);
		
		// Clearing these makes a reopened popup fade the preview in again and look up the charm
		// for what may be a different recipient.
		giftCharmBase = null;
		charmAlpha = 0.0f;
		itemAlpha = 0.0f;
		
		// If neither gift mode is active, the title keeps whatever value it had before.
		if ( engine.storeManager.isGiftOrbMode() ) capsuleGiftString = engine.languageManager.getLang("TITLE_ORB_GIFT");
		else if ( engine.storeManager.isGiftItemMode() ) capsuleGiftString = engine.languageManager.getLang("TITLE_ITEM_GIFT");
		
		unLabelSet = false;
		
		// Try to acquire top image banner
		
		if ( engine.storeManager.isGiftOrbMode() ) engine.assetCacherStore.getAssetsForViewIfNeeded(this, "shopGift");
		else if ( engine.storeManager.isGiftItemMode() ) engine.assetCacherStore.getAssetsForViewIfNeeded(this, "shopItemGift");
		
		// The sprite is rebuilt here because item mode swaps it for the soft currency sprite.
		if ( engine.storeManager.isGiftOrbMode() ) {
			
			giftUser = engine.storeManager.getFocusGiftCapsuleUser();
			
			focusShopMachine = engine.storeManager.getFocusShopMachine();
			currencyCost = focusShopMachine.giftHardCurCost;
			currencyWidget = new Sprite(engine.game.assetProvider.hardCur);
			
		} else if ( engine.storeManager.isGiftItemMode() ) {
			
			giftUser = engine.itemManager.userPendingItemGift;
			
			// The pending item must be set before the popup opens, since getItemBase is called on
			// it directly.
			focusUserItem = engine.itemManager.itemPendingGiftToUser;
			focusItemBase = focusUserItem.getItemBase();
			
			currencyCost = focusItemBase.softCurGiftCost;
			currencyWidget = new Sprite(engine.game.assetProvider.softCur);
			
			// Starts the downloads that render waits on, via getImageFull and isLoaded, before it
			// can draw the item and charm.
			engine.assetCacher.checkItemFullDownloaded(focusItemBase);
			
			if ( engine.itemManager.charmPendingGiftFromItem != null ) {
				engine.assetCacher.checkCharmFullDowloaded(engine.itemManager.charmPendingGiftFromItem.getCharmBase());
			}
			
		}
		
		// Used as the close button's side and its inset from the popup corner.
		float margin = engine.mindim * 0.09f;
		// The popup keeps the width-to-height ratio of the background art.
		float bgAspect = (float) engine.game.assetProvider.giftFinalBg.getRegionWidth() / (float) engine.game.assetProvider.giftFinalBg.getRegionHeight();
		
		// Landscape uses 95% of the screen height and derives the width. For example, on a
		// 1920x1080 screen with aspect 0.75: hh = 1026, ww = 769.5, x = 960 - 384.75 = 575.25, and
		// y = (1080 - 1026) * 0.6 = 32.4, so 60% of the spare height sits below the popup.
		if ( engine.landscape ) {
			float hh = engine.height * 0.95f;
			float ww = hh * bgAspect;
			currentBounds.set(engine.width * 0.5f - ww * 0.5f, (engine.height - hh) * 0.60f, ww, hh);
			
			unLabel.setMaxFontScale(engine.game.assetProvider.fontScaleXSmall);
			
		} else {
			
			// Portrait starts from 93% of the width. If the derived height would exceed the
			// screen, it falls back to 95% of the height and narrows the width to keep the aspect.
			float ww = 0.93f * engine.width;
			float hh = ww / bgAspect;
			if ( hh > engine.height ) {
				hh = engine.height * 0.95f;
				ww = hh * bgAspect;
			}
			
			currentBounds.set(engine.width * 0.5f - ww * 0.5f, (engine.height - hh) * 0.60f, ww, hh);
			
			unLabel.setMaxFontScale(engine.game.assetProvider.fontScaleMedium);
			
		}
		
		// Mural height follows a fixed 2.404 width-to-height ratio, and its base sits at 0.740 *
		// 0.99 = 73.26% of the popup height, just under the top area's base.
		float muralWidth = currentBounds.width * 0.943f;
		muralBounds.set(
				currentBounds.x + currentBounds.width * 0.5f - muralWidth * 0.495f,
				currentBounds.y + currentBounds.height * 0.740f * 0.99f,
				muralWidth,
				muralWidth / 2.404f
				);
		
		// Top area spans from 74% to 97% of the popup height.
		topAreaBounds.set(
				currentBounds.x,
				currentBounds.y + currentBounds.height * 0.740f,
				currentBounds.width,
				currentBounds.height * 0.230f
		);
		
		close.set(
				currentBounds.x + currentBounds.width * 1.000f - margin * 1.28f,
				currentBounds.y + currentBounds.height * 1.000f - margin * 1.05f,
				margin,
				margin
				, true);
		
		titleSignButton.set(
				topAreaBounds.x + topAreaBounds.width * 0.5f - topAreaBounds.width * 0.220f,
				topAreaBounds.y + topAreaBounds.height * 0.830f,
				topAreaBounds.width * 0.440f,
				topAreaBounds.height * 0.140f
				, true
				);
		
		// Bottom strip of 5% of the popup height, which the list area is stacked on.
		giftAreaBounds.set(
				currentBounds.x,
				currentBounds.y + currentBounds.height * 0.000f,
				currentBounds.width,
				currentBounds.height * 0.050f
		);
		
		// Inset 6% on each side and 49% of the popup tall; it holds the slot display preview and
		// the yes button.
		subscriptionListAreaBounds.set(
				currentBounds.x + currentBounds.width * 0.060f,
				currentBounds.y + giftAreaBounds.height,
				currentBounds.width * 0.880f,
				currentBounds.height * 0.490f
				);
		
		// Height left after the list, the strip and 28.5% kept for the top. For example, with H =
		// 1000: 1000 - 490 - 50 - 285 = 175, so the choose area gets 61.25 and the recipient area
		// 113.75; the recipient area ends at 715, below the top area at 740.
		float remHeight = currentBounds.height - subscriptionListAreaBounds.height - giftAreaBounds.height - currentBounds.height * 0.285f;
		float partByH = remHeight * 0.350f;
		
		chooseAreaBounds.set(
				currentBounds.x,
				currentBounds.y + subscriptionListAreaBounds.height + giftAreaBounds.height,
				currentBounds.width,
				partByH
				);
		
		focusUserAreaBounds.set(
				currentBounds.x,
				currentBounds.y + subscriptionListAreaBounds.height + giftAreaBounds.height + partByH,
				currentBounds.width,
				remHeight * 0.650f
				);
		
		// Avatar size scales with the recipient area height, and the username label's x and width
		// are offset by it below.
		avWidth = focusUserAreaBounds.height * 0.35f;
		
		// Slot setup
		initSlotDisplay();
		
		// Box the charm's top portion is drawn into, inset 10% from the mural's sides and bottom.
		charmBoundingRect.set(
				muralBounds.x + muralBounds.width * 0.1f,
				muralBounds.y + muralBounds.height * 0.1f,
				muralBounds.width * 0.8f,
				muralBounds.height * 0.77f
				);
		
		// The label starts right of the avatar, at 15% of the width plus 1.5 avatar widths;
		// landscape gives it a taller, lower band.
		if ( engine.landscape ) {
			unLabel.setSize(focusUserAreaBounds.width * 0.700f - avWidth * 1.7f, focusUserAreaBounds.height * 0.42f);
			unLabel.setPosition(focusUserAreaBounds.x + focusUserAreaBounds.width * 0.15f + avWidth * 1.5f, focusUserAreaBounds.y + focusUserAreaBounds.height * 0.53f);
		} else {
			unLabel.setSize(focusUserAreaBounds.width * 0.700f - avWidth * 1.7f, focusUserAreaBounds.height * 0.25f);
			unLabel.setPosition(focusUserAreaBounds.x + focusUserAreaBounds.width * 0.15f + avWidth * 1.5f, focusUserAreaBounds.y + focusUserAreaBounds.height * 0.60f);
		}
		
		close.setWobbleReact(true);
		
		// Centred at half the list area's width, near its bottom edge.
		yesButton.set(
				subscriptionListAreaBounds.x + subscriptionListAreaBounds.width * 0.250f,
				subscriptionListAreaBounds.y + subscriptionListAreaBounds.height * 0.050f,
				subscriptionListAreaBounds.width * 0.500f,
				subscriptionListAreaBounds.height * 0.170f
				);
		
		// The cost text takes the right part of the button and the currency sprite the left;
		// render recomputes the sprite's x every frame.
		yesButtonCostLabel.setSize(yesButton.bounds.width * 0.6f, yesButton.bounds.height * 0.85f);
		yesButtonCostLabel.setPosition(yesButton.bounds.x + yesButton.bounds.width * 0.26f, yesButton.bounds.y + yesButton.bounds.height * 0.08f);
		yesButtonCostLabel.setContent(""+currencyCost);
		
		float curSize = yesButton.bounds.getHeight() * 0.55f;
		currencyWidget.setSize(curSize, curSize);
		currencyWidget.setPosition(
				yesButton.bounds.x + yesButton.bounds.width * 0.14f,
				yesButton.bounds.y + yesButton.bounds.getHeight() * 0.5f - curSize * 0.5f
		);
		
		// Icon width is 7% of the popup width, and its height follows the region's own aspect;
		// render recomputes its position each frame.
		float gi = currentBounds.getWidth() * 0.070f;
		float giRat = (float) engine.game.assetProvider.giftIcon.getRegionWidth() / (float) engine.game.assetProvider.giftIcon.getRegionHeight();
		titleGiftIcon.setSize(gi, gi / giRat);
		titleGiftIcon.setPosition(
				titleSignButton.bounds.x + titleSignButton.bounds.width * 0.14f,
				titleSignButton.bounds.y + titleSignButton.bounds.getHeight() * 0.5f - gi * 0.5f);
		
		// A new SlideUser is built for the recipient on every open, anchored at the top of the
		// recipient area.
		slideUserTarget = new SlideUser(engine);
		slideUserTarget.init(giftUser,
				focusUserAreaBounds.x,
				focusUserAreaBounds.y + focusUserAreaBounds.height,
				focusUserAreaBounds.width,
				null,
				false);
		slideUserTarget.updateUi(
				focusUserAreaBounds.x + focusUserAreaBounds.width * 0.19f,
				focusUserAreaBounds.y + focusUserAreaBounds.height * 0.90f,
				focusUserAreaBounds.width * 0.62f,
				1.0f);
		
		// Places the message field in the lower part of the recipient area, below the username
		// band.
		inputUsernameField.set(
				focusUserAreaBounds.x + focusUserAreaBounds.width * 0.1f,
				focusUserAreaBounds.y + focusUserAreaBounds.height * 0.04f,
				focusUserAreaBounds.width * 0.8f,
				focusUserAreaBounds.height * 0.4f
		);
		inputUsernameField.setTopPadding(engine.mindim * 0.01f);
		
	}
	
	/**
	 * Builds a fresh button and pedestal for the slot display on each open. Orb mode uses a 70%
	 * box centred in the list area; item mode uses a 60% box starting 25% up.
	 */
	private void initSlotDisplay () {
		Button b = new Button(engine, 0, 0, 1, 1, false);
		b.setColor(Color.LIGHT_GRAY);
		b.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
		b.setSound(engine.game.assetProvider.buttonSound);

		Button pe = new Button(engine, 0, 0, 1, 1, false);
		pe.setTexture(engine.game.assetProvider.shopPedestal);
		pe.setColor(Color.WHITE);
		pe.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
		pe.setSound(engine.game.assetProvider.buttonSound);
		
		slotDisplay.button = b;
		slotDisplay.pedastal = pe;
		
		slotDisplay.button.setColor(Color.YELLOW);
		slotDisplay.empty = false;
		slotDisplay.resetAnims();
		
		if ( engine.storeManager.isGiftOrbMode() ) {
			slotDisplay.initSizing(
					subscriptionListAreaBounds.x + subscriptionListAreaBounds.width * 0.150f,
					subscriptionListAreaBounds.y + subscriptionListAreaBounds.height * 0.150f,
					subscriptionListAreaBounds.width * 0.700f,
					subscriptionListAreaBounds.height * 0.700f
			);
		} else if ( engine.storeManager.isGiftItemMode() ) {
			slotDisplay.initSizing(
					subscriptionListAreaBounds.x + subscriptionListAreaBounds.width * 0.2f,
					subscriptionListAreaBounds.y + subscriptionListAreaBounds.height * 0.25f,
					subscriptionListAreaBounds.width * 0.6f,
					subscriptionListAreaBounds.height * 0.6f
			);
		}
		
		slotDisplay.startReadyAnimation();
		slotDisplay.empty = false;
		
	}

	@Override
	public void close() {
		super.close();
	}

	@Override
	public void onFullyClosed() {
		super.onFullyClosed();
		// Requests the inventory again once the popup is fully closed.
		engine.actionResolver.queryInventoryFromCore();
	}

	@Override
	public void preload() {
		super.preload();
	}

	@Override
	public void render(SpriteBatch batch, float delta) { 
		super.render(batch, delta);
		
		batch.begin();
		
		bgVisible = false;
		
		batch.setColor(1f, 1f, 1f, 1.0f);
		
		// The gold strip and banner are drawn before giftFinalBg, so the background art is painted
		// over them.
		batch.draw(
				engine.game.assetProvider.goldBoxTop,
				muralBounds.x,
				muralBounds.y + muralBounds.height * 0.94f,
				muralBounds.width,
				muralBounds.height * 0.07f
				);
		
		if ( engine.storeManager.isGiftOrbMode() ) {
			if ( topBanner != null ) {
				topBanner.render(batch, delta, muralBounds.x, muralBounds.y, muralBounds.width);
			}
		} else if ( engine.storeManager.isGiftItemMode() ) {
			if ( topBannerItemPos != null ) {
				topBannerItemPos.render(batch, delta, muralBounds.x, muralBounds.y, muralBounds.width);
			}
		}
		
		batch.draw(engine.game.assetProvider.giftFinalBg, currentBounds.x, currentBounds.y, currentBounds.width, currentBounds.height);
		
		batch.setColor(1f, 1f, 1f, 1.0f);
		
		inputUsernameField.render(batch, engine.game.assetProvider.fontMain, delta);

		buttonPriceFontSize = engine.game.assetProvider.fontScaleSmall * 1.02f;
		if ( engine.landscape ) {
			buttonPriceFontSize = engine.game.assetProvider.fontScaleSmall * 0.49f;
		}
		batch.setColor(1f, 1f, 1f, 1.0f);
		engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);
		engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall);
		engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);
		
		batch.setColor(1f, 1f, 1f, 1.0f);
		
		close.renderWithAlpha(batch, delta, 1.0f);
		yesButton.renderWithAlpha(batch, delta, 1.0f);
		
		yesButtonCostLabel.render(batch, delta, 1.0f);
		// Places the currency sprite just left of the rendered cost text: the label centre, minus
		// half the text width, minus a small gap, minus the sprite width. A wider number pushes
		// the sprite further left.
		currencyWidget.setX(yesButtonCostLabel.getX() + yesButtonCostLabel.getWidth() * 0.5f - yesButtonCostLabel.getRenderWidth() * 0.5f - engine.mindim * 0.016f - currencyWidget.getWidth());
		currencyWidget.draw(batch, 1.0f);
		
		// Draw txt
		titleFontSize = engine.game.assetProvider.fontScaleMedium * 0.92f;
		if ( engine.landscape ) {
			titleFontSize = engine.game.assetProvider.fontScaleMedium * 0.46f;
		}
		
		chooseFontSize = engine.game.assetProvider.fontScaleSmall * 1.12f;
		if ( engine.landscape ) {
			chooseFontSize = engine.game.assetProvider.fontScaleSmall * 0.56f;
		}
		
		engine.game.assetProvider.fontMain.setColor(0.1f, 0.1f, 0.1f, 1f);
		engine.game.assetProvider.fontMain.getData().setScale(titleFontSize);
		
		// The returned layout width is the actual title width, used next to position the gift
		// icon.
		float drawW = engine.game.assetProvider.fontMain.draw(batch, capsuleGiftString,
				titleSignButton.bounds.x,
				titleSignButton.bounds.y + titleSignButton.bounds.height * 0.83f,
				titleSignButton.bounds.width * 1.0f, Align.center, true).width;
		
		// Puts the icon just left of the centred title text, with its top near 92% of the sign
		// height.
		titleGiftIcon.setX(titleSignButton.bounds.getX() + titleSignButton.bounds.getWidth() * 0.5f - drawW * 0.5f - engine.mindim * 0.01f - titleGiftIcon.getWidth());
		titleGiftIcon.setY(titleSignButton.bounds.y + titleSignButton.bounds.height * 0.92f - titleGiftIcon.getHeight());
		titleGiftIcon.draw(batch, 1.0f);
		
		// Recipient name and avatar
		
		if ( giftUser != null ) {
			// Tinted backing band behind the recipient's name; landscape makes it taller and
			// lower.
			batch.setColor(0.03f, 0.8f, 1f, 1);
			
			if ( engine.landscape ) {
				batch.draw(engine.game.assetProvider.buttonShaded, focusUserAreaBounds.x + focusUserAreaBounds.width * 0.15f, focusUserAreaBounds.y + focusUserAreaBounds.height * 0.48f, focusUserAreaBounds.width * 0.70f, focusUserAreaBounds.height * 0.55f);
				
			} else {
				batch.draw(engine.game.assetProvider.buttonShaded, focusUserAreaBounds.x + focusUserAreaBounds.width * 0.15f, focusUserAreaBounds.y + focusUserAreaBounds.height * 0.52f, focusUserAreaBounds.width * 0.70f, focusUserAreaBounds.height * 0.45f);
				
			}
			
			// Load username into label once it is known
			if ( !unLabelSet ) {
			if ( giftUser.username != null && giftUser.username.length() > 0 ) {
				unLabel.setContent(giftUser.username);
				unLabelSet = true;
			}
			}
			unLabel.render(batch, delta, 1.0f);
			
			batch.setColor(1f, 1f, 1f, 1f);
			if ( giftUser.avatar != null ) {
				giftUser.avatar.renderWithAura(batch, delta, focusUserAreaBounds.x + focusUserAreaBounds.width * 0.17f, focusUserAreaBounds.y + focusUserAreaBounds.height * 0.57f, avWidth);
			}
		}
		
		// The fade rises by 3 per second, so the preview reaches full alpha in about a third of a
		// second.
		if ( engine.storeManager.isGiftOrbMode() ) {
			if ( engine.storeManager.getFocusShopMachine() != null ) {
				itemAlpha += delta * 3.0f;
				if ( itemAlpha > 1.0f ) itemAlpha = 1.0f;
				batch.setColor(1, 1, 1, itemAlpha);
				
				slotDisplay.renderPulsingGlow(batch, delta, 1.0f, Align.center);
				
				if ( focusShopMachine.shopCapsuleImage != null ) focusShopMachine.shopCapsuleImage.render(batch, delta, slotDisplay.button.bounds);
			}
		} else if ( engine.storeManager.isGiftItemMode() ) {
			if ( focusItemBase != null ) {
				if (focusItemBase.getImageFull() != null ) {

					// On the first frame where the recipient has a main charm id above 0, the
					// charm is resolved and its download started. Later frames draw its top
					// portion once the image is ready, or compute that portion first if it is
					// missing.
					if ( engine.itemManager.userPendingItemGift != null && engine.itemManager.userPendingItemGift.mainCharmId > 0 ) {
						if ( giftCharmBase == null ) {
							giftCharmBase = engine.storeManager.getUserCharmClientLists(engine.itemManager.userPendingItemGift.id).getCharm(engine.itemManager.userPendingItemGift.mainCharmId).getCharmBase();
							engine.assetCacher.checkCharmFullDowloaded(giftCharmBase);
						} else {
							if ( giftCharmBase.getImageFull() != null && giftCharmBase.getImageFull().isReadyToRender() ) {
								if ( giftCharmBase.getImageFull().topPortion != null ) {
									batch.setColor(1.0f, 1.0f, 1.0f, 1.0f);
									charmAlpha += delta * 3.0f;
									if ( charmAlpha > 1.0f ) charmAlpha = 1.0f;
									giftCharmBase.getImageFull().renderTopPortionInBox(batch, delta, charmBoundingRect, charmAlpha);
								} else {
									giftCharmBase.getImageFull().checkTopPortion();
								}
							}
						}
					}
					
					// The item preview is drawn once its full image reports loaded, fading in the
					// same way as the orb preview.
					if ( focusItemBase.getImageFull().isLoaded ) {
						itemAlpha += delta * 3.0f;
						if ( itemAlpha > 1.0f ) itemAlpha = 1.0f;
						batch.setColor(1, 1, 1, itemAlpha);
						slotDisplay.renderPulsingGlow(batch, delta, 1.0f, Align.center);
						focusItemBase.getImageFull().renderInBox(batch, delta, slotDisplay.bounds, itemAlpha);
					}
					
				}
			}
		}
		
		batch.end();
	}

	@Override
	public void updateInput(float delta) {
		super.updateInput(delta);
		
		// Pressing close clears hold, so the message field and yes button get no input in the same
		// frame.
		boolean hold = true;
		
			if ( close.checkInputWide() ) {
				hold = false;
				close();
			}
			
			if ( hold ) {
				inputUsernameField.updateInput(delta, false);
			
			// Yes button
			if ( yesButton.checkInput() ) {
				
				// Check gem balance or gum and then just get with it
				
				if ( engine.storeManager.isGiftOrbMode() ) {
					
					// Orb mode compares the hard currency balance with the cost. If the balance is
					// short, the popup alerts, closes and opens the hard currency shop instead of
					// sending.
					if ( engine.storeManager.getUserHardCurrencyCount() >= currencyCost ) {
						if ( currencyCost < 1 ) {
							engine.startWaitingOverlay("Error getting gift cost");
						} else {
							engine.startWaitingOverlay("Gifting capsule");
							// Sends the capsule gift with the typed message and closes at once;
							// the waiting overlay stays up while the request is handled.
							engine.netManager.giftUserCapsule(engine.storeManager.getFocusGiftCapsuleUser(), engine.storeManager.getFocusShopMachine(), currencyCost, inputUsernameField.getContent());
							close();
						}
					} else {
						engine.alertManager.alert(engine.languageManager.getLang("ALERT_NOT_ENOUGH_GEMS"));
						close();
						engine.game.openFragment(EngineController.FragmentStateType.SHOP_BUY_HARD, false);
						engine.game.assetProvider.playSound(engine.game.assetProvider.shopNotEnoughHardCur, 1.0f);
					}
					
				} else if ( engine.storeManager.isGiftItemMode() ) {
					
					// Check cost and gum count
					
					if ( engine.storeManager.getUserSoftCurrencyCount() >= currencyCost ) {
						if ( currencyCost < 1 ) {
							engine.startWaitingOverlay("Error getting gift cost");
						} else {
							engine.startWaitingOverlay("Gifting item");
							// The item gift request uses the recipient and item read in open, not
							// a fresh lookup.
							engine.itemManager.onUserRequestsItemGift(giftUser, focusUserItem, currencyCost, inputUsernameField.getContent());
							
							// Downloads for the gifted item's full and tiny stage images are
							// checked again right after the request.
							engine.assetCacher.checkItemFullDownloaded(this.focusItemBase);
							engine.assetCacher.checkItemFullTinyStageDownloaded(this.focusItemBase);
							
							close();
						}
					} else {
						engine.alertManager.alert(engine.languageManager.getLang("ALERT_NOT_ENOUGH_GUM"));
						close();
						engine.game.openFragment(EngineController.FragmentStateType.SHOP_BUY_HARD, false);
						engine.game.assetProvider.playSound(engine.game.assetProvider.shopNotEnoughHardCur, 1.0f);
					}
					
				}
				
				
			}
			}
	}

	@Override
	public void onAssetPathsForViewReceived(ISFSObject object) {
		super.onAssetPathsForViewReceived(object);
		
		// Orb mode picks one of three banner keys at random: nextInt(3) gives 0 to 2, so the
		// suffix is 1, 2 or 3.
		if ( engine.storeManager.isGiftOrbMode() ) {
			if ( topBanner == null ) {
				String imageName = object.getUtfString("gift_capsule_banner_" + (engine.generator.nextInt(3) + 1));
				topBanner = new GenericCacheableImage(engine);
				topBanner.setLoadingPlaceholder(engine.assets.pane);
				topBanner.setImageName(imageName);
				// The banner shows the pane placeholder until the cached asset loads; render draws
				// it through its own render call.
				engine.assetCacher.loadCachableAsset(imageName, topBanner);
			}
		} else if ( engine.storeManager.isGiftItemMode() ) {
			if ( topBannerItemPos == null ) {
				// Item mode always uses the first item banner key.
				String imageName = object.getUtfString("gift_item_pos_banner_1");
				topBannerItemPos = new GenericCacheableImage(engine);
				topBannerItemPos.setLoadingPlaceholder(engine.assets.pane);
				topBannerItemPos.setImageName(imageName);
				engine.assetCacher.loadCachableAsset(imageName, topBannerItemPos);
			}
		}
	}

}
