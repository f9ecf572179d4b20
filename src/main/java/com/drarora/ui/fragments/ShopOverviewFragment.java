/*
 * Builds and runs the shop overview screen: six rectangles stacked top to bottom hold a top
 * banner, a currency and shop-button strip, a machine swiper, five capsule slots, a collection
 * banner and a bottom strip. init creates every widget with placeholder bounds, and open must run
 * after it because it computes the real geometry from the screen size. render draws each frame and
 * also does work that open only flags: one network request per open, machine sizing retried until
 * images load, and slot timer refreshes. updateInput routes taps. The public methods
 * onSlotCapsulesUpdated, animateCapsuleOpening and animateMachineToCapsule change the shared slots
 * list and the FlyingCapsule, which render then draws.
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Colors;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.briradex.engine.BubbleGuide.BubbleGoalType;
import com.briradex.engine.BubbleGuide.BubbleType;
import com.briradex.engine.EngineController;
import com.briradex.engine.EngineController.FragmentStateType;
import com.briradex.engine.SmartLog;
import com.briradex.engine.StoreManager;
import com.briradex.engine.StoreManager.UserCapsule;
import com.briradex.engine.orm.ShopMachine;
import com.briradex.engine.ui.base.FragmentBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.CurrencyRingPair;
import com.briradex.engine.ui.element.Label;
import com.briradex.engine.ui.element.MachineDisplay;
import com.briradex.engine.ui.element.MachineSwiper;
import com.briradex.engine.ui.element.ShopCapsuleImage;
import com.briradex.engine.ui.element.SlotDisplay;

import java.util.ArrayList;
import java.util.List;

public class ShopOverviewFragment extends FragmentBase
{
	/**
	 * Width of the dark strips drawn on the left and right edges, set in open to 1.1% of the
	 * fragment width.
	 */
	float sideBorderWidth;
	
	/**
	 * Featured machines that already have a MachineDisplay; updateShopMachines checks this list so
	 * repeated calls do not add a second display for the same machine.
	 */
	List<ShopMachine> representedMachines;
    /**
     * Displays laid out across area3 by updateShopMachineSizing; FlyingCapsule.init also searches
     * them by machineId to find where a capsule starts flying.
     */
    List<MachineDisplay> shopMachinesDisplays;
	MachineSwiper machineSwiper;
	
	/**
	 * Fill colours; render paints area6 with area5Color, and while blankBgAlpha is above zero it
	 * paints both area1 and area5 with area1Color.
	 */
	Color area1Color, area2Color, area3Color, area4Color, area5Color;
	
	/**
	 * Stacked in allAreas order from the top of currentBounds downward; open sets every height and
	 * position.
	 */
	Rectangle area1, area2, area3, area4, area5, area6;
	List<Rectangle> allAreas;
	
	/**
	 * One-shot flag: open sets it and the next render clears it and sends the request, so each
	 * open triggers exactly one fetch.
	 */
	boolean scheduledShopOverNetRequest;
	/**
	 * Stays true until updateShopMachineSizing finds every machine image loaded, so sizing is
	 * retried on each frame.
	 */
	boolean sizeShopMachinesScheduled;
	
	Button shopBannerPlaceholder, collectionBannerPlaceholder, yep, naw, close, dailyRewardButton, buyHardCurButton;

	Button yourCharmsButton;
	
	/**
	 * Alpha of the plain fills behind the two banners; init sets it to 1 and open never resets it,
	 * so once faded it stays at 0 on later opens.
	 */
	float blankBgAlpha;
	/**
	 * Accumulates frame time so render can report the bubble-guide view about once per second.
	 */
	float viewScreenBubbleTimer;
	
	Label dailyRewardLabel;
	Label buyHardCurLabel;
	Color bFontColor;
	Sprite dailyRewardSprite, buyHardCurSprite;
	
	/**
	 * Lets each open log at most one exception from the slot drawing loops, so a failure repeated
	 * every frame is not logged every frame.
	 */
	boolean renderErrorLogged;
	
	CurrencyRingPair currencyRingPair;
	
	int softCurDisplay, hardCurDisplay;
	
	/**
	 * Five slots, where list index = server slot position − 1; index 4 is the gift slot.
	 */
	List<SlotDisplay> slots;
    SlotDisplay openingAnimatingSlot;
	boolean giftSlotQueueExists;
    /**
     * Set from the store manager in onSlotCapsulesUpdated; while non-null, render draws it inside
     * the gift slot.
     */
    StoreManager.UserCapsule stackedGiftCapsule;
    SlotDisplay giftSlotDisplay;
    
	/**
	 * render adds frame time to slotLabelTimer and calls updateSlotTimers each time it passes
	 * slotLabelTimerStep (1 s or 5 s, or 0.02 s just after open).
	 */
	float slotLabelTimer;
	float slotLabelTimerStep;
    
	/**
	 * animatingCapsuleId records the capsule last handed to flyingCapsule by
	 * animateMachineToCapsule.
	 */
	FlyingCapsule flyingCapsule;
	long animatingCapsuleId;

	/**
	 * While scheduled, a full-screen white pane is drawn at screenWhiteFadeAlpha; once unscheduled
	 * the alpha decays to zero.
	 */
	boolean screenWhiteFadeScheduled;
	float screenWhiteFadeAlpha;
	
	/**
	 * Width-to-height ratio of both banners; open derives their heights from it, e.g. width 1080
	 * gives about 227.7.
	 */
	float bannerWidthOverHeight = 4.743f;
	
	public ShopOverviewFragment(EngineController engController, FragmentStateType type)
	{
		super(engController, type);
		
	    // Sets the isInMainStack flag inherited from FragmentBase.
	    isInMainStack = true;
	}
	
	/**
	 * Creates every widget with 1×1 placeholder bounds; nothing here depends on the screen size,
	 * because open positions everything.
	 */
	public void init()
	{
		super.init();
		
        blankBgAlpha = 1f;
        
		// flyingCapsule is an inner class instance, so it reads this fragment's slots and
		// shopMachinesDisplays.
		flyingCapsule = new FlyingCapsule();
		
	    machineSwiper = new MachineSwiper(engine);
	    
        shopMachinesDisplays = new ArrayList<MachineDisplay>();
        representedMachines = new ArrayList<ShopMachine>();
        
		// Colours are parsed from hex RGB strings.
		area1Color = Color.valueOf("fadf64");
		area2Color = Color.valueOf("f4a832");
		area3Color = Color.valueOf("b7d25a");
		area4Color = Color.valueOf("9b59b4");
		area5Color = Color.valueOf("f26570");
	
		softCurDisplay = 0;
		hardCurDisplay = 0;
		slotLabelTimerStep = 1f;
		
		// The insertion order into allAreas below decides the vertical stacking: area1 ends up on
		// top and area6 at the bottom.
		area1 = new Rectangle(0, 0, 1, 1);
		area2 = new Rectangle(0, 0, 1, 1);
		area3 = new Rectangle(0, 0, 1, 1);
		area4 = new Rectangle(0, 0, 1, 1);
		area5 = new Rectangle(0, 0, 1, 1);
		area6 = new Rectangle(0, 0, 1, 1);
		allAreas = new ArrayList<Rectangle>();
		allAreas.add(area1);
		allAreas.add(area2);
		allAreas.add(area3);
		allAreas.add(area4);
		allAreas.add(area5);
		allAreas.add(area6);
		
		// Banner hit areas with no texture set here; updateInput shows a hint alert when they are
		// tapped.
		shopBannerPlaceholder = new Button(engine, 0, 0, 1, 1, false);
		collectionBannerPlaceholder = new Button(engine, 0, 0, 1, 1, false);
		
        yep = new Button(engine, 0f, 0f, 1f, 1, false);
        yep.setTexture(engine.game.assetProvider.buttonShaded);
        yep.setColor(Colors.get("buttonBlue"));
        yep.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
        yep.setWobbleReact(true);
        yep.setTextAlignment(1);
        yep.setLabel("asdf");
        
        naw = new Button(engine, 0f, 0f, 1f, 1, false);
        naw.setTexture(engine.game.assetProvider.buttonShaded);
        naw.setColor(Colors.get("buttonBlue"));
        naw.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
        naw.setWobbleReact(true);
        naw.setTextAlignment(1);
        naw.setLabel("jkl;");
        
        close = new Button(engine, 0f, 0f, 1f, 1, true);
        close.setTexture(engine.game.assetProvider.shopCloseFragment);
        close.setColor(new Color(1f, 1f, 1f, 1f));
        close.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
        close.setWobbleReact(true);
        close.setSound(engine.game.assetProvider.buttonSound);
        
        Color buttonNormalColor = new Color(0.8f, 0.8f, 0.8f, 1f);
        
	    dailyRewardButton = new Button(engine, 0f, 0f, 1f, 1, false); 
	    dailyRewardButton.setTexture(engine.game.assetProvider.shopButtonWide);
	    dailyRewardButton.setColor(Color.WHITE);
	    dailyRewardButton.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
	    dailyRewardButton.setTextAlignment(1);
	    dailyRewardButton.setLabel("");
	    // Ties the rewards button to the SHOP_OVERVIEW_REWARDS bubble and offsets the bubble by a
	    // fraction of the smaller screen dimension.
	    dailyRewardButton.registerWithBubble(BubbleType.SHOP_OVERVIEW_REWARDS, -1);
	    engine.bubbleGuide.adjustButton(BubbleType.SHOP_OVERVIEW_REWARDS, -1, engine.mindim * 0.04f, engine.mindim * 0.02f, 0, 0);
	    
	    buyHardCurButton = new Button(engine, 0f, 0f, 1f, 1, false);
	    buyHardCurButton.setTexture(engine.game.assetProvider.shopButtonWide);
	    buyHardCurButton.setColor(Color.WHITE);
	    buyHardCurButton.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
	    buyHardCurButton.setTextAlignment(1);
	    buyHardCurButton.setLabel("");
	    
	    slots = new ArrayList<SlotDisplay>();
	    SlotDisplay slotDisplay;
	    Label label;
	    Label timeLeftLabel;
	    Button slotButton, pedestalButton, lockButton;
	    int rarity = 0;
	    // Builds five slots: i = 0..3 get rarity 0 ("Empty Slot") and the normal pedestal, and i =
	    // 4 gets rarity 1 ("Instant Slot"), the gift pedestal and the giftSlotDisplay reference;
	    // here rarity only picks the label text.
	    for(int i=0; i<5; i++)
	    {
	    	rarity = 0;
	    	if(i>3)
	    	{
	    		rarity = 1;
	    	}
	    	label = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleXSmall);
		    label.setSingleLine(false);
		    label.setAlign(1);
		    label.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.5f);
		    label.setColor(Color.BLACK);
		    label.setCenterVertically(true);
		    if(rarity == 0)
		    {
		    	label.setContent("Empty Slot"); 
		    }
		    else
		    {
		    	label.setContent("Instant Slot"); 
		    }
		    label.setSidePadding(0f);
		    label.setTopPadding(0);
		    label.setBottomPadding(0);
		    
		    // The countdown label is single-line and 1.2× larger than the slot label, and it may
		    // shrink to 0.3 of the smallest font scale to fit.
		    timeLeftLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleXSmall * 1.2f);
		    timeLeftLabel.setSingleLine(true);
		    timeLeftLabel.setAlign(1);
		    timeLeftLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.3f);
		    timeLeftLabel.setColor(Color.BLACK);
		    timeLeftLabel.setCenterVertically(true);
		    timeLeftLabel.setContent("");
		    timeLeftLabel.setSidePadding(0f);
		    timeLeftLabel.setTopPadding(0);
		    timeLeftLabel.setBottomPadding(0);
		    
		    slotButton = new Button(engine, 0f, 0f, 1f, 1, false); 
		    slotButton.setTexture(engine.game.assetProvider.checkNo);
		    slotButton.setColor(Color.LIGHT_GRAY);
		    slotButton.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
		    
		    pedestalButton = new Button(engine, 0f, 0f, 1f, 1, false); 
		    if(i<4)
		    {
		    	pedestalButton.setTexture(engine.game.assetProvider.shopPedestal);
		    }
		    else
		    {
		    	pedestalButton.setTexture(engine.game.assetProvider.shopPedestalGift);
		    }
		    pedestalButton.setColor(Color.WHITE);
		    pedestalButton.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));

		    lockButton = new Button(engine, 0f, 0f, 1f, 1, false); 
		    lockButton.setTexture(engine.game.assetProvider.orbLock);
		    lockButton.setColor(Color.WHITE);

		    slotDisplay = new SlotDisplay(engine);
		    // Every slot starts empty until onSlotCapsulesUpdated fills it from store data.
		    slotDisplay.empty = true;
		    slotDisplay.button = slotButton;
		    slotDisplay.pedastal = pedestalButton;
		    slotDisplay.lock = lockButton;
		    slotDisplay.label = label;
		    slotDisplay.timeLeftLabel = timeLeftLabel;
        	
		    if(i==4) giftSlotDisplay = slotDisplay;
		    
		    slots.add(slotDisplay);
	    }
	    
	    // Text colour of the two shop buttons and the charms button comes from the engine's
	    // specializer.
	    bFontColor = engine.specializer.getShopButtonFontColor();
	    
	    dailyRewardLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleMedium);
	    dailyRewardLabel.setSingleLine(false);
	    dailyRewardLabel.setAlign(1);
	    dailyRewardLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.5f);
	    dailyRewardLabel.setColor(bFontColor);
	    dailyRewardLabel.setCenterVertically(true);
	    dailyRewardLabel.setContent("Rewards"); 
	    dailyRewardLabel.setSidePadding(0f);
	    
	    buyHardCurLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleMedium);
	    buyHardCurLabel.setSingleLine(false);
	    buyHardCurLabel.setAlign(1);
	    buyHardCurLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.5f);
	    buyHardCurLabel.setColor(bFontColor);
	    buyHardCurLabel.setCenterVertically(true);
	    buyHardCurLabel.setContent("Refills"); 
	    buyHardCurLabel.setSidePadding(0f);
	    
	    // Icons drawn to the left of the button texts; open sizes them and render sets their x
	    // position every frame.
	    dailyRewardSprite = new Sprite(engine.game.assetProvider.rewardsIcon);
	    buyHardCurSprite = new Sprite(engine.game.assetProvider.refillIcon);
	    
        currencyRingPair = new CurrencyRingPair(engine);
        
	    yourCharmsButton = new Button(engine, 0f, 0f, 1f, 1, false);
	    yourCharmsButton.setTexture(engine.game.assetProvider.shopButtonWide);
	    yourCharmsButton.setColor(Color.WHITE);
	    yourCharmsButton.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
	    yourCharmsButton.setTextAlignment(1);
	    yourCharmsButton.setFontColor(bFontColor);
	    
		setBgVisible(false);
	}
	
	/**
	 * Computes the whole layout from the current screen, then refreshes currency counts and slot
	 * timers; network loading and machine sizing are only flagged here and run in render.
	 */
	public void open(boolean animate)
	{
		super.open(animate);
		
		soundPlayed = true;
		engine.playSound(engine.assets.openShop, 1f);
		
		engine.bubbleGuide.view(BubbleGoalType.SHOP_OVERVIEW, -1);

	    // Registers any new featured machines before the layout exists; their sizing is only
	    // scheduled, so it runs in render after area3 is set below.
	    updateShopMachines();
		
		scheduledShopOverNetRequest = true;
		
		screenWhiteFadeScheduled = false;
		screenWhiteFadeAlpha = 0f;
		
		renderErrorLogged = false;

		engine.alertManager.alert(engine.languageManager.getLang("ALERT_SPEND_GUM_TO_RECEIVE_CHARMS"));

		float closeSize = engine.mindim * 0.09f;
		
		// Landscape uses the right half of the screen, portrait the whole screen.
		if(engine.landscape)
		{
			currentBounds.set(engine.width * 0.5f, engine.height * 0f, engine.width * 0.5f, engine.height * 1f);
		}
		else
		{
			currentBounds.set(engine.width * 0f, engine.height * 0f, engine.width * 1f, engine.height * 1f);	
		}
	
		sideBorderWidth = currentBounds.width * 0.011f;
		
		// The banners take width/4.743 each and the rest is split 20/45/25/10 among areas 2, 3, 4
		// and 6; for portrait 1080×1920 the rest is about 1464.6, giving areas 2, 3, 4 and 6
		// heights of 292.9, 659.1, 366.2 and 146.5.
		area1.height = currentBounds.width / bannerWidthOverHeight;
		area5.height = currentBounds.width / bannerWidthOverHeight;
		
		float adjId = currentBounds.height - area1.height - area5.height;
		
		area2.setHeight(adjId * 0.2f);
		area3.setHeight(adjId * 0.45f);
		area4.setHeight(adjId * 0.25f);
		area6.setHeight(adjId * 0.10f);
		
		// cumul is the height used so far, so each rectangle sits directly below the previous one;
		// in the example area1.y = 1920 − 227.7 = 1692.3.
		float cumul = 0;
		for(Rectangle rect : allAreas)
		{
			cumul += rect.height;
			rect.set(currentBounds.x, currentBounds.y + currentBounds.height - cumul, currentBounds.width, rect.height);
		}
		
		machineSwiper.setBounds(area3);
		machineSwiper.updateShopMachineList();
		
		// The currency rings take the left 48% of area2; their centres are handed to the store
		// manager as the screen targets for currency coming in.
		currencyRingPair.set(area2.x + area2.width * 0.04f, area2.y + area2.height * 0.025f, area2.width * 0.48f, area2.height * 0.95f);
		
		engine.storeManager.setLatestSoftCurrencyScreenDestination(currencyRingPair.getSoftCentX(), currencyRingPair.getSoftCentY());
		engine.storeManager.setLatestHardCurrencyScreenDestination(currencyRingPair.getHardCentX(), currencyRingPair.getHardCentY());
		
		float dailRewardButHeight = area2.width * 0.15f;
		float dailRewardButHeight2 = area2.height * 0.43f;
		float buyHardCurButWidth = area2.width * 0.42f;
		// Both shop buttons start at 56% of area2's width and are 42% wide and 43% tall; rewards
		// sits in the upper half (y at 50%) and refills in the lower half (y at 5%).
		dailyRewardButton.set(area2.x + area2.width * 0.56f, area2.y + area2.height * 0.50f, buyHardCurButWidth, dailRewardButHeight2);
		buyHardCurButton.set(area2.x + area2.width * 0.56f, area2.y + area2.height * 0.05f, buyHardCurButWidth, dailRewardButHeight2);
		
		// The charms button covers all of area5, the same rectangle as
		// collectionBannerPlaceholder.
		yourCharmsButton.set(area5.x, area5.y, area5.width, area5.height);
		
		// Slot boxes are 18.1%×80% of area4 in portrait and 16.1%×65% in landscape, placed at 1.06
		// box widths apart from a 2.5% margin; with width 1080 the fifth slot starts at 27 +
		// 4×207.2 ≈ 855.8 and ends near 1051.3.
		float slotBoxWidth = area4.width * 0.181f;
		float slotBoxHeight = area4.height * 0.80f;
		if(engine.landscape)
		{
			slotBoxWidth = area4.width * 0.161f;
			slotBoxHeight = area4.height * 0.65f;
		}
		
		float cumul2 = 0;
		int ide = 0;
		float distFacto = 1.06f;
		for(SlotDisplay sd : slots)
		{
			if(engine.landscape)
			{
				sd.initSizing(area4.x + area4.width * 0.025f + cumul2 * slotBoxWidth * distFacto, 
						   	   area4.y + area4.height * 0.45f - slotBoxHeight * 0.5f, slotBoxWidth, slotBoxHeight);
			}
			else
			{
				sd.initSizing(area4.x + area4.width * 0.025f + cumul2 * slotBoxWidth * distFacto, 
						   	   area4.y + area4.height  * 0.50f   - slotBoxHeight * 0.5f, slotBoxWidth, slotBoxHeight);
			}
			// Both labels are positioned from sd.button.bounds as they stand after initSizing, so
			// these lines must follow that call.
			sd.label.setSize(slotBoxWidth * 0.8f, slotBoxHeight * 0.5f);
			sd.label.setPosition(sd.button.bounds.x + slotBoxWidth * 0.1f, sd.button.bounds.y + slotBoxHeight * 0.2f);
			
			sd.timeLeftLabel.setSize(sd.button.bounds.width * 0.4f, sd.button.bounds.height * 0.4f);
			sd.timeLeftLabel.setPosition(sd.button.bounds.x + sd.button.bounds.width * 0.3f, sd.button.bounds.y + sd.button.bounds.height * 0.15f);
			
			cumul2++;
			ide++;
			
            sd.button.setWobbleReact(true);
            sd.pedastal.setWobbleReact(true);
		}

		shopBannerPlaceholder.set(area1.x, area1.y, area1.width, area1.height);
		collectionBannerPlaceholder.set(area5.x, area5.y, area5.width, area5.height);
		
        dailyRewardButton.setWobbleReact(true);
        buyHardCurButton.setWobbleReact(true);
        
        if(engine.landscape)
        {
            dailyRewardLabel.setMaxFontScale(engine.assets.fontScaleXSmall);
            
        }
        else
        {
            dailyRewardLabel.setMaxFontScale(engine.assets.fontScaleMedium * 0.9f);
        }
        
        if(engine.landscape)
        {
            buyHardCurLabel.setMaxFontScale(engine.assets.fontScaleXSmall);
        }
        else
        {
            buyHardCurLabel.setMaxFontScale(engine.assets.fontScaleMedium * 0.9f);
        }
        
        // Labels are fitted inside their buttons first, because the icon sizes below are derived
        // from the label heights.
        dailyRewardLabel.setBoundsInButton(dailyRewardButton);
        buyHardCurLabel.setBoundsInButton(buyHardCurButton);

	    // Icon width is 48% of the label height and its height keeps the texture region's aspect;
	    // e.g. a 100×50 region and label height 80 give 38.4×19.2, centred slightly below the
	    // label middle by the 0.55 factor.
	    float width = dailyRewardLabel.getHeight() * 0.48f;
	    float height = width / (engine.game.assetProvider.rewardsIcon.getRegionWidth() / (float) engine.game.assetProvider.rewardsIcon.getRegionHeight());
	    dailyRewardSprite.setSize(width, height);

	    dailyRewardSprite.setPosition(dailyRewardLabel.getX(), dailyRewardLabel.getY() + dailyRewardLabel.getHeight() * 0.5f - height * 0.55f);

	    // The refill icon uses 79% of the label height and the same aspect-preserving height.
	    width = buyHardCurLabel.getHeight() * 0.79f;
	    height = width / (engine.game.assetProvider.refillIcon.getRegionWidth() / (float) engine.game.assetProvider.refillIcon.getRegionHeight());
	    buyHardCurSprite.setSize(width, height);

	    buyHardCurSprite.setPosition(buyHardCurLabel.getX(), buyHardCurLabel.getY() + buyHardCurLabel.getHeight() * 0.5f - height * 0.57f);
      
		yep.set(currentBounds.x + currentBounds.width * 0.05f, currentBounds.y + currentBounds.height * 0.12f, currentBounds.width * 0.40f, engine.mindim * 0.14f, false);
		naw.set(currentBounds.x + currentBounds.width * 0.55f, currentBounds.y + currentBounds.height * 0.12f, currentBounds.width * 0.40f, engine.mindim * 0.14f, false);
	          
		// Close button sits in the top-right corner, inset by 1.1 times its size (9% of the
		// smaller screen dimension).
		close.set(currentBounds.x + currentBounds.width * 1f - closeSize * 1.1f, 
				   currentBounds.y + currentBounds.height * 1f - closeSize * 1.1f, closeSize, closeSize, true);
		
		dailyRewardButton.setWobbleReact(true);
        buyHardCurButton.setWobbleReact(true);
        close.setWobbleReact(true);
        yep.setWobbleReact(true);
        naw.setWobbleReact(true);

		scheduleShopMachineSizingUpdate();

		updateCurrencyCounts();
        updateSlotTimers();
        
        // Overrides the step updateSlotTimers just chose, so the next timer refresh happens within
        // a frame or two of rendering; that refresh sets the step back to 1 s or 5 s.
        slotLabelTimerStep = 0.02f;
	}
	
	public void close()
	{
		super.close();
	}
	
	public void preload()
	{
		super.preload();
	}
	
	/**
	 * Draws the panes, borders, buttons, machines and slots in back-to-front order, then the
	 * flying capsule and the white flash on top, within one batch.begin/end pair.
	 */
	public void render(SpriteBatch batch, float dT)
	{
		super.render(batch, dT);
		
		// Consumes the flag set by open so the shop info request is sent once, from the first
		// render after opening.
		if(scheduledShopOverNetRequest)
		{
			scheduledShopOverNetRequest = false;
			engine.netManager.getShopOverviewInfo();
		}
		
		// Retried every frame, because updateShopMachineSizing leaves the flag set until all
		// machine images have loaded.
		if(sizeShopMachinesScheduled)
		{
			updateShopMachineSizing();
		}
		
		batch.begin();
		batch.setColor(0.1f, 0.1f, 0.1f, 1f);
		
		viewScreenBubbleTimer += dT;
		if(viewScreenBubbleTimer > 1f)
		{
			viewScreenBubbleTimer = 0f;
			engine.bubbleGuide.view(BubbleGoalType.SHOP_OVERVIEW, -1);
		}
		
		// area1 and area5 are not filled here; they get the fading fills below, and their banner
		// images cover them.
		batch.setColor(area2Color);
		batch.draw(engine.game.assetProvider.pane, area2.x, area2.y, area2.width, area2.height);
		
		batch.setColor(area3Color);
		batch.draw(engine.game.assetProvider.pane, area3.x, area3.y, area3.width, area3.height);
		
		batch.setColor(area4Color);
		batch.draw(engine.game.assetProvider.pane, area4.x, area4.y, area4.width, area4.height);

		batch.setColor(area5Color);
		batch.draw(engine.game.assetProvider.pane, area6.x, area6.y, area6.width, area6.height);
		
		boolean render1 = false;
		boolean render3 = false;
		
		if(blankBgAlpha > 0)
		{
			batch.setColor(area1Color.r, area1Color.g, area1Color.b, blankBgAlpha);
			batch.draw(engine.game.assetProvider.pane, area1.x, area1.y, area1.width, area1.height);

			batch.draw(engine.game.assetProvider.pane, area5.x, area5.y, area5.width, area5.height);
		}
		
		batch.setColor(1, 1, 1, 1);
		
		// render1 means the top banner exists; render3 needs the collection banner's alpha to be
		// at least 0.3, so the plain fills fade only once both banners are showing.
		if(engine.storeManager.shopBannerTopImage != null)
		{
			engine.storeManager.shopBannerTopImage.render(batch, dT, area1.x, area1.y, area1.width);
			
			render1 = true;
		}
		
		if(engine.storeManager.shopBannerCollectionImage != null)
		{
			engine.storeManager.shopBannerCollectionImage.render(batch, dT, area5.x, area5.y, area5.width);
			
			if(engine.storeManager.shopBannerCollectionImage.getAlpha() >= 0.3f)
			{
				render3 = true;
			}
		}
		
		// fade out the blank banner backgrounds once both banners are shown
		if(render1 && render3)
		{
			// Fades at 4 per second, so from 1 to 0 in 0.25 s (about 15 frames at 60 fps).
			blankBgAlpha -= dT * 4f;
		}
		
		if(blankBgAlpha < 0)
		{
			blankBgAlpha = 0f;
		}
		
		batch.setColor(0, 0, 0, 0.22f);
		batch.draw(engine.game.assetProvider.pane, currentBounds.x, currentBounds.y, sideBorderWidth, currentBounds.height);
		batch.draw(engine.game.assetProvider.pane, currentBounds.x + currentBounds.width - sideBorderWidth, currentBounds.y, sideBorderWidth, currentBounds.height);
		
		batch.setColor(Color.WHITE);
		// Draws a border strip straddling the bottom edge of the first five areas only; cumulB
		// reaches 5 on the sixth pass and stops before area6.
		float cumulB = 0;
		for(Rectangle rect : allAreas)
		{
			if(cumulB > 4)
			{
				break;
			}
			
			batch.draw(engine.game.assetProvider.shopBorder, rect.x, rect.y - engine.mindim * 0.02f, rect.width, engine.mindim * 0.030f);
			cumulB++;
		}

		// Top and bottom borders are 4.5% and 3.4% of the fragment width tall.
		batch.draw(engine.game.assetProvider.shopBorderTop, currentBounds.x, currentBounds.y + currentBounds.height - currentBounds.width * 0.045f, 
				   currentBounds.width, currentBounds.width * 0.045f);
		
		batch.draw(engine.game.assetProvider.shopBorderBottom, currentBounds.x, currentBounds.y, 
				   currentBounds.width, currentBounds.width * 0.034f);

		batch.setColor(1, 1, 1, 0.7f);
		
		batch.setColor(1, 1, 1, 0.7f);
		engine.game.assetProvider.fontMain.setColor(1, 1, 1, 1);
		engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall);
		
		engine.game.assetProvider.fontMain.setColor(bFontColor);
		
		batch.setColor(1, 1, 1, 1);
		close.render(batch, dT);

		currencyRingPair.render(batch, dT, 1f);

		engine.game.assetProvider.fontMain.setColor(1, 1, 1, 1);
		engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXLarge);
		
		dailyRewardButton.render(batch, dT);
		buyHardCurButton.render(batch, dT);
		
		dailyRewardLabel.render(batch, dT, 1f);
		buyHardCurLabel.render(batch, dT, 1f);

	    // Places each icon just left of the centred rendered text: label centre − half the text
	    // width − a 0.018·mindim gap − icon width; e.g. x 600, width 400, text width 200, mindim
	    // 1080 gives 680.56 − iconWidth.
	    dailyRewardSprite.setX(dailyRewardLabel.getX() + dailyRewardLabel.getWidth() * 0.5f - dailyRewardLabel.getRenderWidth() * 0.5f - engine.mindim * 0.018f - dailyRewardSprite.getWidth());
	    dailyRewardSprite.draw(batch, 1f);
	    buyHardCurSprite.setX(buyHardCurLabel.getX() + buyHardCurLabel.getWidth() * 0.5f - buyHardCurLabel.getRenderWidth() * 0.5f - engine.mindim * 0.018f - buyHardCurSprite.getWidth());
	    buyHardCurSprite.draw(batch, 1f);

		machineSwiper.render(batch, dT);

		slotLabelTimer+=dT;
		// Subtracting the step rather than zeroing keeps the refresh cadence steady.
		if(slotLabelTimer > slotLabelTimerStep)
		{
			slotLabelTimer-=slotLabelTimerStep;
			
			updateSlotTimers();
		}
		
		// The gift capsule is drawn in the gift slot's button area shifted right by 16% of its
		// width and up by 5% of it, and the button's position is restored right after.
		if(stackedGiftCapsule!=null && giftSlotDisplay!=null)
        {
            float startX = giftSlotDisplay.button.bounds.x;
            float startY = giftSlotDisplay.button.bounds.y;
            float bw = giftSlotDisplay.button.bounds.width;

            giftSlotDisplay.button.set(startX + bw * 0.16f, startY + bw * 0.05f);

            stackedGiftCapsule.shopCapsuleImage.render(batch, dT, giftSlotDisplay.button.bounds);
            
            giftSlotDisplay.button.set(startX, startY);
        }
        
            
		// Cleared every frame and set again only while a slot's pulsing glow reports an opening;
		// when that slot's fade alpha reaches 1, its animations reset and the flash switches to
		// the decay branch below.
		screenWhiteFadeScheduled = false;
	    float cumul2 = 0;
	    float minIndex = 0;
	    for(SlotDisplay sd : slots)
		{
	    	if(!sd.empty)
	    	{
				if(sd.renderPulsingGlow(batch, dT, 1, (int)cumul2))
				{
					openingAnimatingSlot = sd;
					screenWhiteFadeAlpha = sd.getScreenWhiteFadeAlpha();
					screenWhiteFadeScheduled = true;
					
					if(screenWhiteFadeAlpha >= 1)
					{
						sd.resetAnims();
						
						screenWhiteFadeScheduled = false;
						screenWhiteFadeAlpha = 1;
					}
				}
	    	}
			
			cumul2++;
		}

	    cumul2 = 0;
	    // Pedestals for all five slots are drawn after the glows and before the capsules, so
	    // capsules appear on top of them.
	    for(SlotDisplay sd : slots)
		{
	    	sd.pedastal.render(batch, dT);
			
			cumul2++;
		}

	   	cumul2 = 0;
	    for(SlotDisplay sd : slots)
		{
	    	// Ready capsules are drawn at full brightness and the rest at half grey; an exception
	    	// in one slot is caught per slot, so the other slots still draw.
	    	if(!sd.empty)
	    	{
	    		try 
	    		{
	    			if(sd.readyAnimActive)
		    		{
		    			sd.capsule.shopCapsuleImage.render(batch, dT, sd.button.bounds, 1f, 1f, 1f);
		    		}
		    		else
		    		{
		    			sd.capsule.shopCapsuleImage.render(batch, dT, sd.button.bounds, 0.5f, 0.5f, 0.5f);
		    		}
				} 
	    		catch (Exception e) 
	    		{
	    			if(!this.renderErrorLogged)
	    			{
	    				this.renderErrorLogged = true;
	    				SmartLog.logError(e);
	    			}
				}
	    	}
			
			cumul2++;
		}
	    
	    // Locks and countdown labels appear only on occupied slots that are not ready; each loop
	    // sits inside one try, so an exception skips the rest of that loop for this frame.
	    try 
	    {
		    minIndex = 0;
		    for(SlotDisplay sd : slots)
			{
		    	if(!sd.empty && !sd.readyAnimActive)
		    	{
					sd.renderLock(batch, dT);
		    	}
				
				cumul2++;
			}
		}
	    catch (Exception e) 
		{
	    	if(!this.renderErrorLogged)
			{
				this.renderErrorLogged = true;
				SmartLog.logError(e);
			}
		}
	    
	    try 
	    {
		    minIndex = 0;
		    for(SlotDisplay sd : slots)
			{
		    	if(!sd.empty && !sd.readyAnimActive)
		    	{
					sd.timeLeftLabel.render(batch, dT, 1f);
		    	}
			}
		}
	    catch (Exception e) 
		{
	    	if(!this.renderErrorLogged)
			{
				this.renderErrorLogged = true;
				SmartLog.logError(e);
			}
		}
	    
	    // Drawn after the slots so the flying capsule passes over them.
	    flyingCapsule.render(batch, dT);
			
	    if(screenWhiteFadeScheduled)
	    {
	    	batch.setColor(1, 1, 1, screenWhiteFadeAlpha);
			batch.draw(engine.game.assetProvider.pane, 0, 0, engine.width, engine.height);
	    }
	    else if(screenWhiteFadeAlpha > 0)
	    {
	    	// Decays at 1.1 per second, so a flash at alpha 1 fades out in about 0.91 s.
	    	screenWhiteFadeAlpha-=dT * 1.1f;
	    	if(screenWhiteFadeAlpha < 0) screenWhiteFadeAlpha = 0;
	    	
	    	batch.setColor(1, 1, 1, screenWhiteFadeAlpha);
			batch.draw(engine.game.assetProvider.pane, 0, 0, engine.width, engine.height);
	    }
		
		batch.end();
	}
	
	/**
	 * Routes taps. A close tap or a held close press disables the other controls for this frame,
	 * so one touch cannot also act on what lies under it.
	 */
	public void updateInput(float dT)
	{
		super.updateInput(dT);
		
		boolean enabled = true;
		
		if(close.checkInputWide())
		{
			enabled = false;
			close();	
		}
		
		if(close.depressed)
		{
			enabled = false;
		}
		
		// Checked before the enabled gate, so it responds even while close is held.
		if(yourCharmsButton.checkInput())
		{
			engine.storeManager.setUserCharmItemsTableUserId(engine.initializer.getSelf().id);
			engine.game.openFragment(FragmentStateType.SHOP_USER_CHARMS, false);
		}
		
		//forward input enable to other buttons
		if(enabled)
		{
			if(dailyRewardButton.checkInput())
			{
                engine.game.openFragment(FragmentStateType.SHOP_REWARDS, false);
			}
			
			if(buyHardCurButton.checkInput())
			{
				engine.game.openFragment(FragmentStateType.SHOP_BUY_HARD, false);
			}
			
			machineSwiper.updateInput(dT);

			int pos = 0;
			// pos is the list index 0..4, and the server slot position is pos + 1. An occupied
			// slot that is not already opening is opened at once if its expiration time has
			// passed; otherwise it becomes the focus capsule and the timed-capsule screen opens.
			for(SlotDisplay sd : slots)
			{
				if(sd.button.checkInput())
				{
					if(!sd.empty)
					{
						if(!sd.openAnimActive)
						{
							if(sd.expirationMillis < System.currentTimeMillis())
							{
								// Sends the open request and starts the local animation in the
								// same tap, without waiting for a reply.
								engine.netManager.openCapsule(sd.capsuleId, pos + 1, 0);
							
								sd.startOpenAnimation();
        	        		
								engine.game.assetProvider.playSound(engine.game.assetProvider.shopUnlockOrb,1f);
	            	        
    	        				engine.storeManager.setFocusUserCapsule(engine.storeManager.getUserCapsule(sd.capsuleId));
							}
							else
							{
								engine.storeManager.setFocusUserCapsule(sd.capsuleId);
								
                            	engine.game.openFragment(FragmentStateType.SHOP_OPEN_TIMED_CAPSULE, false);
		    					
    	        				engine.storeManager.setFocusUserCapsule(engine.storeManager.getUserCapsule(sd.capsuleId));
							}

						}
					}
					else
					{
						// Empty regular slots (0..3) and the empty gift slot (4) show different
						// hint alerts.
						if(pos < 4)
						{
							engine.alertManager.alert(engine.languageManager.getLang("ALERT_PLAY_MACHINES_FOR_ORBS"));
						}
						else
						{
							engine.alertManager.alert(engine.languageManager.getLang("ALERT_RECEIVE_GIFT_ORBS_OPEN"));
						}
					}
				}
				pos++;
			}

			if(currencyRingPair.updateInput(dT))
			{
				
			}
			
			if(shopBannerPlaceholder.checkInput())
			{
				engine.alertManager.alert(engine.languageManager.getLang("ALERT_SPEND_GUM_TO_RECEIVE_CHARMS"));
			}

			if(collectionBannerPlaceholder.checkInput())
			{
				engine.alertManager.alert(engine.languageManager.getLang("ALERT_VIEW_YOUR_COLLECTION"));
			}
		}
	}
	
	/**
	 * Copies the store's soft and hard currency counts into the ring display.
	 */
	public void updateCurrencyCounts()
	{
		softCurDisplay = engine.storeManager.getUserSoftCurrencyCount();
		hardCurDisplay = engine.storeManager.getUserHardCurrencyCount();
		
	    currencyRingPair.setCurrencyCounts(softCurDisplay, hardCurDisplay);
	}
	
	/**
	 * Adds a display for each featured machine not already represented and schedules sizing;
	 * entries are only added here, never removed.
	 */
	public void updateShopMachines()
	{
        machineSwiper.updateShopMachineList();

        for(ShopMachine sm : engine.storeManager.getFeaturedShopMachines())
        {
        	//check if represented
        	if(!representedMachines.contains(sm))
        	{
        		MachineDisplay md = new MachineDisplay(engine);
        		md.setMachine(sm);
        		if(!shopMachinesDisplays.contains(md))
        		{
        			shopMachinesDisplays.add(md);
        		}
        		
        		representedMachines.add(sm);
        	}
        }

        scheduleShopMachineSizingUpdate();
	}
	
    private void scheduleShopMachineSizingUpdate()
    {
    	sizeShopMachinesScheduled = true;
    }
    
    /**
     * Does nothing until every display's image is loaded, leaving the flag set so render retries;
     * with no displays the flag also stays set. Each display is 93% of area3's height, with width
     * from the image aspect, and shrinks by 0.87 once if three would not fit; the remaining width
     * is split into three equal gaps, with half a gap at the left.
     */
    private void updateShopMachineSizing()
    {
    	for(MachineDisplay md : shopMachinesDisplays)
    	{
    		if(!md.shopMachine.shopMachineImage.isLoaded)
    		{
    			return;
    		}
    	}

        if(shopMachinesDisplays.size() >= 1)
        {
        	sizeShopMachinesScheduled = false;
            
            float cumul2 = 0;

            for(MachineDisplay md : shopMachinesDisplays)
            {
            	float mh = area3.height * 0.93f;
            	float mw = mh * md.shopMachine.shopMachineImage.getWidthOverHeight();
            	
            	SmartLog.log("ShopOverview MachineDisplay mW, mH, mWoH: " + String.valueOf(mw) + ", " + 
            			String.valueOf(mh) + ", " + String.valueOf(md.shopMachine.shopMachineImage.getWidthOverHeight()));
            	
            	if(mw * 3 > area3.width)
            	{
            		mh = mh * 0.87f;
            		mw = mw * 0.87f;
            	}
            	
            	// Spacing assumes three displays across area3; e.g. width 1080, height 659.1 and
            	// aspect 0.5 give mw ≈ 306.5 and a gap ≈ 53.5, so displays start at about 26.8,
            	// 386.8 and 746.8.
            	float th = (area3.width - mw * 3) / 3f;
                md.setBounds(area3.x + th * 0.5f + mw * cumul2 + th * cumul2, area3.y + (area3.height - mh) * 0.5f, mw, mh);
             
                cumul2++;
            }
        }	
    }
	
	/**
	 * Copies each slot capsule from the store into the slot at its 1-based position (a position
	 * outside 1..5 throws); slots missing from the list keep their previous state. capsuleId > 0
	 * marks a slot as occupied.
	 */
	public void onSlotCapsulesUpdated()
	{
		List<UserCapsule> userSlotCapsules = engine.storeManager.getUserSlotCapsules();
		
		stackedGiftCapsule = engine.storeManager.getStackedGiftCapsule();
		SlotDisplay sd;
		
        for(UserCapsule uc : userSlotCapsules)
        {
            sd = slots.get(uc.getSlotPosition() - 1);
            sd.capsuleId = uc.capsuleId;
            sd.capsule = uc;
            
            if(uc.capsuleId > 0)
            {
            	sd.button.setWobbleReact(true);
            	sd.pedastal.setWobbleReact(true);
            	sd.button.setColor(Color.WHITE);
            	
            	sd.empty = false;
            	sd.expirationMillis = uc.getExpirationMillis();
                sd.timeLeft = engine.storeManager.getCapsuleTimeString(sd.expirationMillis);

            	sd.timeLeftLabel.setContent(sd.timeLeft);

            	// The ready state is recognised only by the exact string "ready" from
            	// getCapsuleTimeString.
            	if(sd.timeLeft.equals("ready"))
            	{
            		sd.startReadyAnimation();
            	}
            	else
            	{
            		sd.resetAnims();
            	}
            }
            else
            {
            	sd.button.setTexture(engine.game.assetProvider.empty);
            	sd.button.setColor(Color.WHITE);
            	
            	sd.empty = true;
            	sd.expirationMillis = uc.getExpirationMillis();
            }
        }
	}
	
	/**
	 * Refreshes the countdown text and ready state of each occupied slot, then picks the refresh
	 * rate: 1 s if any unexpired capsule has under 65 s left, else 5 s; e.g. one capsule due in 40
	 * s gives 1 s, and capsules that are all expired or more than 65 s away give 5 s.
	 */
	public void updateSlotTimers()
	{
		boolean isSlow = true;
		long longestTime= 99999999;
		
		for(SlotDisplay sd : slots)
		{
			if(sd.capsuleId > 0 && sd.capsule != null)
			{
				String old = sd.timeLeft;
				sd.timeLeft = engine.storeManager.getCapsuleTimeString(sd.expirationMillis);
				sd.timeLeftLabel.setContentSafeUpdate(sd.timeLeft);
				
				if(sd.timeLeft.equals("ready"))
				{
					sd.startReadyAnimation();
				}
				else
				{
					sd.readyAnimActive = false;
				}
				
				if(sd.expirationMillis > System.currentTimeMillis())
				{
					if(sd.expirationMillis - System.currentTimeMillis() < 65000)
					{
						isSlow = false;	
					}
					
					if(sd.expirationMillis - System.currentTimeMillis() < longestTime)
					{
						longestTime = sd.expirationMillis - System.currentTimeMillis();
					}
				}
			}
		}
		
		if(isSlow)
		{
			slotLabelTimerStep = 5;
		}
		else
		{
			slotLabelTimerStep = 1;
		}
	}
	
	/**
	 * Sends the shop info request at once, unlike the one-frame deferral used by open.
	 */
	public void reloadShopOverviewStats()
	{
		engine.netManager.getShopOverviewInfo();
	}

	/**
	 * Starts the ready-and-open animation on every occupied slot holding that capsule id.
	 */
	public void animateCapsuleOpening(long capsuleId)
	{
		int pos = 0;
		for(SlotDisplay sd : slots)
		{
			if(!sd.empty)
			{
				if(capsuleId == sd.capsuleId)
				{
					sd.startReadyAndOpenAnimation();
				}
			}
			pos++;
		}
	}
	
	/**
	 * Plays a sound chosen by rarity 1, 2 or 3 (other rarities play none), then launches the
	 * flying capsule from the machine toward the capsule's slot.
	 */
	public void animateMachineToCapsule(UserCapsule capsule, ShopMachine shopMachine)
	{
  		if(capsule.rarity == 1)
  		{
  			engine.playSound(engine.assets.shopOrbObtainedCommon, 1f);
  		}
  		else if(capsule.rarity == 2)
  		{
  			engine.playSound(engine.assets.shopOrbObtainedRare, 1f);
  		}
  		else if(capsule.rarity == 3)
  		{
  			engine.playSound(engine.assets.shopOrbObtainedEpic, 1f);
  		}

		animatingCapsuleId = capsule.capsuleId;
		
		flyingCapsule.init(capsule, shopMachine);
	}
	
	private void finishFlyingCapsuleAnim()
	{
	}
	
    /**
     * Animates one capsule image from a machine display's centre to its slot's centre over about
     * 0.83 s (1/1.2). It grows from nothing to its peak size halfway along, then shrinks back to
     * nothing on arrival.
     */
    public class FlyingCapsule
    {
    	ShopCapsuleImage capsuleImage;
    	
    	boolean active;
    	
    	float progressAlpha;
    	
    	/**
    	 * The peak scale is half of maxScale, 4.5, reached at progress 0.5; the width is
    	 * 0.1·mindim·scale, so with mindim 1080 the peak is 486 px.
    	 */
    	float maxScale = 9;
    	float scale;
    	
    	float startX, startY, endX, endY;
		/**
		 * Holds this animation's own drawing bounds and hides the fragment's currentBounds inside
		 * this class.
		 */
		Rectangle currentBounds = new Rectangle(0, 0, 1, 1);
    	
    	public FlyingCapsule()
		{
			
		}
    	
    	/**
    	 * Resets progress and sets the end point from the slot at the capsule's 1-based slot
    	 * position. The start point comes from the display whose machineId matches; if none
    	 * matches, the start keeps its previous values (0,0 at first).
    	 */
    	public void init(UserCapsule capsule, ShopMachine machine)
    	{
    		progressAlpha = 0;
    		
    		active = true;
    		
    		capsuleImage = capsule.shopCapsuleImage;
    		
    		int slotPos = capsule.getSlotPosition();
    		
    		SlotDisplay sd = slots.get(slotPos - 1);

    		endX = sd.bounds.x + sd.bounds.width * 0.5f;
    		endY = sd.bounds.y + sd.bounds.height * 0.5f;

            SmartLog.log("FlyingCapsule endX, endY: " + endX + ", " + endY);
    		
    		for(MachineDisplay md : shopMachinesDisplays)
    		{
    			if(md.machineId == machine.id)
    			{
    				startX = md.bounds.x + md.bounds.width * 0.5f;
    				startY = md.bounds.y + md.bounds.height * 0.5f;
    				
                    SmartLog.log("FlyingCapsule startX, startY: " + startX + ", " + startY);
    	            
    				break;
    			}
    		}
    	}
    	
    	/**
    	 * Progress only advances once the capsule image has loaded, so the flight waits for its
    	 * texture.
    	 */
    	public void render(SpriteBatch batch, float dT)
    	{
    		if(active)
    		{
    			if(capsuleImage.isLoaded)
    			{
    				progressAlpha += dT * 1.2f;
    				
    				if(progressAlpha > 1f)
    				{
    					active = false;
    					
    					finishFlyingCapsuleAnim();
    				}
    				else
    				{
    					if(progressAlpha < 0.5f)
    					{
    						scale = progressAlpha * maxScale;
    					}
    					else
    					{
    						// Mirrors the rising half: at progress 0.25 and at 0.75 the scale is
    						// 2.25, and at 1.0 it is 0.
    						scale = maxScale * 0.5f - (progressAlpha - 0.5f) * maxScale;
    					}
    					
    					// Straight-line interpolation, e.g. at progress 0.25 the capsule is a
    					// quarter of the way from machine to slot.
    					float tx = startX + progressAlpha * (endX - startX);
    					float ty = startY + progressAlpha * (endY - startY);
    					
    					float capsuWidth = engine.mindim * 0.10f * scale;
    	
    					currentBounds.set(tx - capsuWidth * 0.5f, ty - capsuWidth * 0.5f, capsuWidth, capsuWidth);
    					
    					capsuleImage.render(batch, dT, currentBounds);
    				}
    			}
    		}
    	}
    }
}
