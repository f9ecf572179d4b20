/*
 * Shows the user's shop collection as two tabs, Charms and Items, each pairing a Button with its
 * own Scroller and CardTable. The base class tracks focusTab and scroller: init builds the
 * widgets, open lays them out, and loadContents fills whichever scroller is current. Network
 * callbacks such as onNewUserCharms or onNewSearchedItems are applied only when their tab's
 * scroller is current. Each frame, render draws the banner, tabs and borders and polls a search
 * field. The search field is drawn, with the table, from the scroller render callback that this
 * fragment registers for itself.
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.briradex.engine.BubbleGuide;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.input.InputField;
import com.briradex.engine.network.NetIntent;
import com.briradex.engine.orm.UserCharm;
import com.briradex.engine.orm.UserItem;
import com.briradex.engine.ui.base.TabbedFragment2Base;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.CardTable;
import com.briradex.engine.ui.element.GenericCacheableImage;
import com.briradex.engine.ui.element.Label;
import com.briradex.engine.ui.element.Pane;
import com.briradex.engine.ui.element.Scroller;
import com.briradex.engine.ui.element.ScrollerListener;
import com.smartfoxserver.v2.entities.data.ISFSObject;

import java.util.ArrayList;
import java.util.List;

public class ShopCollectionFragment extends TabbedFragment2Base implements ScrollerListener {
	public Button tab1;
	public Button tab2;
	Color topBarPink;
	/**
	 * Tabs the user has opened since the last open, in first-visit order; onTabOpened adds a tab
	 * only if it is not already present.
	 */
	List<Button> tabBackStack; 
	Color topBarPinkDepressed;
	/**
	 * Set when the first charm page is requested and cleared by any charm or search result, or
	 * when the display reverts from search.
	 */
	boolean initialCharmTilesGetPending;
	Pane emptyWallPane;
	Scroller scroller1;
	Scroller scroller2;
	 
	CardTable allCharmsTable;
	CardTable allItemsTable;
	
	Sprite usernameCheckSpinner;
	
	InputField searchField;  
	float threadWidth;
	float threadX;
	  
	float searchBoxHeight;
	float searchT;
	/**
	 * Seconds of unchanged search text needed before a query is sent; it starts at 0 and grows by
	 * 0.4 after each query, capped at 5.
	 */
	float searchTMax;
	/**
	 * Last text that was acted on, whether sent as a query or skipped for being too short;
	 * compared with the field to avoid repeat queries.
	 */
	String lastSearchedString;
	/**
	 * Field text seen on the previous frame, used to detect typing and clearing.
	 */
	String lastFrameSearchString;  
	 
	boolean searchAnimStable;
	 
	Rectangle bannerArea;
	 
	Rectangle area1;
	Rectangle area2;

	List<Rectangle> allAreas;
	
	Label tab1Label;
	Label tab2Label;  
	
	Sprite tab1Sprite;
	Sprite tab2Sprite;

	float searchAnimAlpha;
	/**
	 * Vertical space above the tables taken by the banner, the tab row and the search box; the
	 * tables and scrollers get the rest of the height.
	 */
	float tableYSpaceFromTop;
	float tabAlpha;
	float lastTabAlpha;
	/**
	 * While false, the next loadContents on that tab reopens the table and loads its first objects
	 * instead of only reopening the existing cards.
	 */
	boolean firstCharmsGetOccurred;
	boolean firstItemsGetOcurred;
	
	boolean searchInProgress;
	GenericCacheableImage shopCollectionBanner;
	 
	/**
	 * Width-to-height ratio of the banner; for a 1080-wide screen the banner is 1080 / 4.743,
	 * about 227.7 tall.
	 */
	float bannerTopWidthOverHeight = 4.743f;
	float tabTopWidthOverHeight;
	/**
	 * Multiplier from 0 to 1 that fades the search field out once the table has been scrolled and
	 * back in when it has not.
	 */
	float searchScrollAlphaFactor;  
	float sideBorderWidth;
	
	public ShopCollectionFragment(EngineController engine, EngineController.FragmentStateType fragStateType) {
		super(engine, fragStateType);
		isInMainStack = true;
	}    
 
	@Override 
	public void init() {
		super.init();  
		
		// Duration given to the inherited tab change.
		tabTime = 0.3f;
		
		tabBackStack = new ArrayList<Button>();
		 
		allAreas = new ArrayList<Rectangle>();
		
		topBarPink = Color.valueOf("7e5288");
		topBarPinkDepressed = Color.valueOf("a765b5");
		
		bannerArea = new Rectangle(0,0,1,1);
		
		scroller1 = new Scroller(engine);
		scroller2 = new Scroller(engine);
		
		// Registering this fragment lets each scroller call onScrollerPreRenderCall and
		// onScrollerRenderCall, where the search field and tables are drawn.
		scroller1.setRenderListener(this);
		scroller2.setRenderListener(this);
		
		usernameCheckSpinner = new Sprite(engine.game.assetProvider.minus);
		usernameCheckSpinner.setSize(engine.mindim * 0.03f, engine.mindim * 0.0095f);
		// Centering the origin makes the rotation in onScrollerRenderCall spin the bar in place.
		usernameCheckSpinner.setOriginCenter();	
		
		allCharmsTable = new CardTable(engine);
		allItemsTable = new CardTable(engine);
		
		allCharmsTable.init(CardTable.PageMode.SCROLL, CardTable.CardTableType.USER_CHARMS);
		allCharmsTable.disableAutoHeightFit(true);
		// Each table is tagged with the network intent it populates from, charms here and shop
		// items below.
		allCharmsTable.setPopulateNetIntent(NetIntent.GETTING_USER_CHARMS);
		
		allItemsTable.init(CardTable.PageMode.SCROLL, CardTable.CardTableType.SHOP_ITEMS);
		allItemsTable.disableAutoHeightFit(true);
		allItemsTable.setPopulateNetIntent(NetIntent.GETTING_USER_SHOP_ITEMS);
		
		tab1 = new Button(engine, 0, 0, 1f, 1f, true);
		tab1.setTexture(engine.game.assetProvider.shopTabBase);
		tab1.setColor(topBarPink);   
		tab1.setColorDepressed(topBarPinkDepressed);
		tab1.setWobbleReact(true);
		tab1.setLabel("Charms");      
		tab1.setIconColor(Color.WHITE);
		tab1.setIgnoreIconForText(true);
		tab1.setTogglable(true);
		tab1.setExtraIconSpacer(engine.mindim * 0.03f);
		
		tab2 = new Button(engine, 0, 0, 1f, 1f, true);
		tab2.setTexture(engine.game.assetProvider.shopTabBase);
		tab2.setColor(topBarPink);
		tab2.setColorDepressed(topBarPinkDepressed);
		tab2.setWobbleReact(true);
		tab2.setLabel("Items");  
		tab2.setIconColor(Color.WHITE);
		tab2.setIgnoreIconForText(true);
		tab2.setTogglable(true);
		tab2.setExtraIconSpacer(engine.mindim * 0.03f);
		
		tab1Label = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleXLarge * 0.92f);
		tab1Label.setSingleLine(true);
		tab1Label.setAlign(1);
		tab1Label.setMinFontScale(engine.game.assetProvider.fontScaleXSmall * 0.3f);
		tab1Label.setColor(engine.specializer.getShopButtonFontColor());
		tab1Label.setCenterVertically(true);
		// The label is set empty and padding is zeroed before the real title is set.
		tab1Label.setContent("");
		tab1Label.setSidePadding(0);
		tab1Label.setTopPadding(0);
		tab1Label.setBottomPadding(0);  
		tab1Label.setContent("Charms");
		
		tab1Sprite = new Sprite(engine.game.assetProvider.shopCardStack);
 
		
		tab2Label = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleXLarge * 0.92f);
		tab2Label.setSingleLine(true);
		tab2Label.setAlign(1);
		tab2Label.setMinFontScale(engine.game.assetProvider.fontScaleXSmall * 0.3f);
		tab2Label.setColor(engine.specializer.getShopButtonFontColor());
		tab2Label.setCenterVertically(true); 
		tab2Label.setContent(""); 
		tab2Label.setSidePadding(0); 
		tab2Label.setTopPadding(0);
		tab2Label.setBottomPadding(0); 
		tab2Label.setContent("Items"); 
		

		tab2Sprite = new Sprite(engine.game.assetProvider.itemStack);
		
		searchField = new InputField(engine);
    	searchField.setBackgroundTextureRegion(engine.game.assetProvider.textFieldBg);
    	// This placement is temporary; open repositions and resizes the field for the current
    	// screen.
    	searchField.set(engine.width * 0.1f, engine.height * 0.56f, engine.width * 0.5f, engine.mindim * 0.14f);
    	searchField.setPlaceholderContent(engine.languageManager.getLang("MENU_SEARCH"));
    	
    	searchField.setMaxChars(44);
    	searchField.setNormalFontColor(new Color(0.9f, 0.9f, 0.9f, 1));
    	searchField.setPlaceholderFontColor(new Color(0.9f, 0.9f, 0.9f, 0.9f));
    	
    	area1 = new Rectangle(0,0,1,1);
    	area2 = new Rectangle(0,0,1,1);
    	
    	allAreas.add(area1);
    	allAreas.add(area2);
    	
    	// List order pairs each tab with its scroller: tab1 with scroller1 and tab2 with
    	// scroller2.
    	tabs.add(tab1);
    	tabs.add(tab2);
    	scrollers.add(scroller1);
    	scrollers.add(scroller2);
    	
    	emptyWallPane = new Pane(engine); 

    	closeVisible = true;
    	
    	Color paneColor = Color.valueOf("f3686d");
    	
    	setBgTexture(engine.game.assetProvider.pane);
 		setBgColor(paneColor);
  		navColor = paneColor;
  		
 		close.setTexture(engine.game.assetProvider.shopCloseFragment);
 		// Aspect ratio of the gold tab cap, used in render to scale the cap's height to each tab's
 		// width.
 		tabTopWidthOverHeight = (float) engine.game.assetProvider.shopTabGoldTop.getRegionWidth() / (float) engine.game.assetProvider.shopTabGoldTop.getRegionHeight();

  		  
		// The close button is hidden from the base class and drawn by render instead, with its own
		// alpha.
		setCloseVisible(false);
   		

  	    scheduleTabChange(tab1);
  	    
  	    setTopBarVisible(false);
  		
	}     
	 
	@Override
	protected void onFullyClosed() {
	    // Resets to the Charms tab and forgets the previous tab and scroller, so the next open
	    // starts clean.
	    setFocusTab(tab1);
		setFocusScroller(scroller1);
		
		lastScroller = null;
		lastTab = null; 

		super.onFullyClosed();
	}
	  
	public void onCharmLiked(UserCharm charm) {
		// Refreshes the like state of every card in the charm table, whichever charm changed.
		allCharmsTable.checkLikedButtons();
	}
	
	@Override
	public synchronized void open(boolean hardOpen) {
		// A soft open is ignored while already opening or open; a hard open always re-runs the
		// layout and reload.
		if ((opening || fullyOpen) && hardOpen == false) return;
		
		super.open(hardOpen);
		
		// The banner image is cached on storeManager after the first download; until then, asset
		// paths are requested and onAssetPathsForViewReceived builds it.
		if (engine.storeManager.shopBannerCollectionImage == null) {
			engine.assetCacherStore.getAssetsForViewIfNeeded(this, "shopCollection");
		}
		else {
			shopCollectionBanner = engine.storeManager.shopBannerCollectionImage; 
		}
		
		engine.storeManager.setCharmTableListeningCollection();
		
		// Clearing both first-get flags makes loadContents fetch fresh pages for each tab on this
		// open.
		firstCharmsGetOccurred = false;
		firstItemsGetOcurred = false;
		initialCharmTilesGetPending = false;
		engine.bubbleGuide.view(BubbleGuide.BubbleGoalType.SHOP_COLLECTION, -1);
		engine.alertManager.alert(engine.languageManager.getLang("ALERT_VIEW_YOUR_COLLECTION"));
		scheduleTabChange(tab1);
		
		firstOpen = false; 
		 
		allCharmsTable.setFocusUserId(engine.storeManager.getUserCharmItemsTableUserId());
		allItemsTable.setFocusUserId(engine.storeManager.getUserCharmItemsTableUserId());
		
		// Both orientations use the full screen; only the thread width and offset differ, 70% of
		// the width starting at 13% in landscape.
		if (engine.landscape) {
	    	currentBounds.set(
	    		engine.width * 0f, 
	    		engine.height * 0f,
	    		engine.width * 1f, 
	    		engine.height * 1f);
	    	
			threadWidth = currentBounds.width * 0.7f;
			threadX = currentBounds.x + currentBounds.width * 0.13f;
		}
		else { 
	    	currentBounds.set(
	    		engine.width * 0f, 
	    		engine.height * 0f,
	    		engine.width * 1f, 
	    		engine.height * 1f);
	    	
			threadWidth = currentBounds.width * 1f;
			threadX = currentBounds.x;
		}
		
		sideBorderWidth = currentBounds.width * 0.011f;
		
		bannerArea.setWidth(currentBounds.width);
		// The banner keeps its aspect ratio and is pinned to the top edge of the bounds.
		bannerArea.setHeight(currentBounds.width / bannerTopWidthOverHeight);
		bannerArea.setX(currentBounds.x);
		bannerArea.setY(currentBounds.y + currentBounds.height - bannerArea.height);
		
    	area1.height = engine.mindim * 0.14f;
    	area2.height = engine.mindim * 0.12f;
    	
    	float yAcc = 0;
    	
    	// stack the areas downward from the top of the bounds
    	for (Rectangle area : allAreas) {
    		// yAcc is the running total of heights, so each area's bottom sits under the previous
    		// one; with mindim 1000 and a 2000-tall bounds at y 0, area1 gets y 1860 and area2
    		// gets y 1740.
    		yAcc += area.height;
    		
    		area.set(
    			currentBounds.x,
    			currentBounds.y + currentBounds.height - yAcc,
    			currentBounds.width,
    			area.height);
    	}
    	
    	float closeSize = engine.mindim * 0.09f;
    	

    	// Square close button of 9% of mindim, inset by a tenth of its size from the top-right
    	// corner.
    	close.set(
    			currentBounds.x + currentBounds.width * 1f - closeSize * 1.1f, 
    			currentBounds.y + currentBounds.height * 1f - closeSize * 1.1f, 
    			closeSize, 
    			closeSize, 
    			true); 
    	
    	// The two tabs split the width in half and sit directly under the banner.
    	tab1.set( 
    			currentBounds.x + currentBounds.width * 0f, 
    			currentBounds.y + currentBounds.height * 1f - tabHeight - bannerArea.height, 
    			currentBounds.width * 0.5f, 
    			tabHeight, 
    			false);
    	
    	tab2.set( 
    			currentBounds.x + currentBounds.width * 0.5f, 
    			currentBounds.y + currentBounds.height * 1f - tabHeight - bannerArea.height, 
    			currentBounds.width * 0.5f, 
    			tabHeight, 
    			false);
    	
    	// Removes the buttons' own text label; the tab titles come from tab1Label and tab2Label,
    	// drawn in render.
    	tab1.textLabel = null;
    	tab2.textLabel = null;
     
    	 
    	// The label covers 70% of the tab width from a 20% offset, leaving room on the left for
    	// the stack icon.
    	tab1Label.setSize(tab1.bounds.width * 0.7f, tab1.bounds.height * 0.8f);
    	tab1Label.setPosition(tab1.bounds.x + tab1.bounds.width * 0.2f, tab1.bounds.y + tab1.bounds.height * 0.07f);
    	 
    	float stackSizeBig1 = tab1Label.getHeight() * 0.84f;
    	tab1Sprite.setSize(stackSizeBig1, stackSizeBig1);
    	// The icon is 84% of the label height and is centred slightly low, at 0.55 of its size;
    	// render recomputes its x every frame.
    	tab1Sprite.setPosition(tab1Label.getX(), tab1Label.getY() + tab1Label.getHeight() * 0.5f - stackSizeBig1 * 0.55f); 
    	 
    	tab2Label.setSize(tab2.bounds.width * 0.7f, tab2.bounds.height * 0.8f);
    	tab2Label.setPosition(tab2.bounds.x + tab2.bounds.width * 0.2f, tab2.bounds.y + tab2.bounds.height * 0.07f);
    	
    	float stackSize2 = tab2Label.getHeight() * 0.58f;
    	tab2Sprite.setSize(stackSize2, stackSize2);
    	tab2Sprite.setPosition(tab2Label.getX(), tab2Label.getY() + tab2Label.getHeight() * 0.5f - stackSize2 * 0.5f);
    	
    	searchScrollAlphaFactor = 1f;
    	
    	searchBoxHeight = engine.mindim * 0.09f; 
    	// For example, a 227.7 banner, tabHeight 100 and search box 90 give 227.7 + 120 + 108 =
    	// 455.7.
    	tableYSpaceFromTop = bannerArea.height + tabHeight * 1.2f + searchBoxHeight * 1.2f;
    	
    	// The field's bottom sits a tenth of its height above the top of the table area, within
    	// the 1.2 box heights reserved for it.
    	searchField.set(
    			currentBounds.x + currentBounds.width * 0.1f,
    			currentBounds.y + currentBounds.height * 1f - tableYSpaceFromTop + searchBoxHeight * 0.1f,
    			currentBounds.width * 0.8f,
    			searchBoxHeight);
		searchField.setTopPadding(searchBoxHeight * 0.28f);
		searchField.setFontScale(engine.game.assetProvider.fontScaleMedium * 0.9f);
		
		searchInProgress = false;
		
    	searchField.setContent("");
		lastSearchedString = "";
		lastFrameSearchString = "";
				
		tabBackStack.clear();
		// The back stack restarts with just the tab that is currently focused.
		tabBackStack.add(focusTab);
		  
		// Every scroller gets the area below tableYSpaceFromTop, so switching tabs keeps the same
		// layout.
		for (Scroller scroller : scrollers) {
	    	scroller.init(
	    			currentBounds.x, 
	    			currentBounds.y, 
	    			currentBounds.width, 
	    			currentBounds.height * 1f - tableYSpaceFromTop);    	
	    }
		  
		allCharmsTable.clear();
		// Each table is opened at the current layout and then cleared, so no cards from an earlier
		// open are shown before loadContents refills it.
		allCharmsTable.open(
				currentBounds.x, 
				currentBounds.y, 
				currentBounds.width, 
				currentBounds.height * 1f - tableYSpaceFromTop);   
		
		allCharmsTable.clear(); 
		
		allItemsTable.clear();
		allItemsTable.open(
				currentBounds.x, 
				currentBounds.y, 
				currentBounds.width, 
				currentBounds.height * 1f - tableYSpaceFromTop);   
		
		allItemsTable.clear(); 
		  
           
	    loadContents();
	    
	    scroller.updateUi(); 
   }    
 
   public synchronized void onNewUserCharms(List<UserCharm> userCharms, boolean serverTotalReached) {
  	    SmartLog.log("CharmListTilesFrag onNewUserCharms size: " + userCharms.size());
  	    SmartLog.log("CharmListTilesFrag onNewUserCharms maxReached: " + serverTotalReached);
  	    
  	    // Cleared even when the result is dropped because the Items tab is current.
  	    initialCharmTilesGetPending = false;

  	    // Results arriving after the user has switched to Items are not applied to the charm
  	    // table.
  	    if (scroller == scroller1) {
  	    		allCharmsTable.onNewUserCharms(userCharms, serverTotalReached);
  	    	allCharmsTable.keepUpdatingUI();
  	    	

	        allCharmsTable.checkScrollCallbacks();
  	    }  

        
  }    
  
  public synchronized void onNewUserItems(List<UserItem> userItems, boolean serverTotalReached) { 
 	    SmartLog.log("CharmListTilesFrag onNewUserItems size: " + userItems.size());
 	    SmartLog.log("CharmListTilesFrag onNewUserItems maxReached: " + serverTotalReached); 
            
       if (scroller == scroller2) {
       	allItemsTable.onNewUserItems(userItems, serverTotalReached);
	    	allItemsTable.keepUpdatingUI(); 

        allItemsTable.checkScrollCallbacks();
       } 
 
	}
	  
  public synchronized void onNewSearchedCharms(List<UserCharm> searchedCharms, boolean serverTotalReached) {
	    SmartLog.log("onNewSearchedCharms size: " + searchedCharms.size());
	    SmartLog.log("onNewSearchedCharms maxReached: " + serverTotalReached);
	    
	    // Any search result ends the spinner state.
	    searchInProgress = false;
	    initialCharmTilesGetPending = false;
	  
	   // An empty result leaves the current cards in place. A non-empty one clears the charm table
	   // even if Items is current, but refills it only when Charms is current.
	   if (searchedCharms.size() > 0) {
		   allCharmsTable.clear(); 
		   
		   for (UserCharm uc : searchedCharms) {
			   SmartLog.log("onNewSearchedCharms charm order/name: " + uc.order_id_reg + "/" + uc.getName());
		   }
		   
		   if (scroller == scroller1) {  	    
	  	    	allCharmsTable.onNewUserCharms(searchedCharms, serverTotalReached);
	  	    	allCharmsTable.keepUpdatingUI();
	
		        allCharmsTable.checkScrollCallbacks();
	  	    }  
	   }
	   	    
   }   
   
   public synchronized void onNewSearchedItems(List<UserItem> searchedItems, boolean serverTotalReached) {
  	    SmartLog.log("onNewSearchedItems size: " + searchedItems.size());
  	    SmartLog.log("onNewSearchedItems maxReached: " + serverTotalReached);
  	    
  	    searchInProgress = false;
  	    initialCharmTilesGetPending = false;
  	   
  	    // Same rule as for charms: an empty result keeps the cards, and a non-empty one replaces
  	    // them only when the Items tab is current.
  	    if (searchedItems.size() > 0) {
  	    	allItemsTable.clear(); 
  	    	
  	    	 if (scroller == scroller2) {  	    
  		  	    allItemsTable.onNewUserItems(searchedItems, serverTotalReached);
  		  	    allItemsTable.keepUpdatingUI();
  		
  				allItemsTable.checkScrollCallbacks();
  	    	 }
  	    }
  	    	 
     }  
   
	@Override
	public void onTabOpened() {
		if (focusTab == tab1) {
			allCharmsTable.keepUpdatingUI();
			
			// Switching tabs clears the search text and stops the spinner, so the query for one
			// tab never carries over to the other.
			searchField.setContent("");
			searchInProgress = false;
		}
		else if (focusTab == tab2) {
			allItemsTable.keepUpdatingUI(); 
			
			searchField.setContent("");
			searchInProgress = false;
		} 
 		
		if (tabBackStack.contains(focusTab) == false) {
			tabBackStack.add(focusTab);
		}
		
		super.onTabOpened();
	}
	 
	@Override
	public synchronized void loadContents() {    	
		SmartLog.log("CharmListTilesFragment loadContents()");
		
		// Both branches rebuild the current scroller around the blank placeholder pane before the
		// table is reopened or refilled.
		if (scroller == scroller1) {
	   		scroller.clear();
	    	scroller.init(
	    			currentBounds.x, 
	    			currentBounds.y, 
	    			currentBounds.width, 
	    			currentBounds.height * 1f - tableYSpaceFromTop);  
	    	
	    	scroller.initBlankPane(
	    			emptyWallPane, 
	    			"",
	    			null);
	    	scroller.addPane(emptyWallPane); 
	           
	        emptyWallPane.setBackgroundVisibility(false);
	        emptyWallPane.setPaddingYTop(engine.mindim * 0.04f);
	        float xHold = engine.mindim * 0.3f;
	        
	        allCharmsTable.onFocused();

              // The first visit after open, or after a reset flag, opens a fresh table and loads
              // its first objects; later visits only reopen the cards already held.
              if (firstCharmsGetOccurred == false) {
	        		allCharmsTable.clear(); 
	        		
	            	allCharmsTable.open(
	            			currentBounds.x, 
	            			currentBounds.y, 
	            			currentBounds.width, 
	            			currentBounds.height * 1f - tableYSpaceFromTop);    	
	            	
	            	// Only the charm branch marks an initial load as pending; the items branch has
	            	// no such flag.
	            	initialCharmTilesGetPending = true;
	            	
	            	SmartLog.log("CharmFrag calling loadInitialObjects");
	           		allCharmsTable.loadInitialObjects();
	        	}
	        	else {
	        		allCharmsTable.openCards();
	        		
	        		SmartLog.log("CharmListTileFrag loadContents() SKIPPING CARD GET, FIRST GET OCCURRED");
	        	}
	            
		        firstCharmsGetOccurred = true;
	        	
	        	allCharmsTable.keepUpdatingUI();
		}
		
		if (scroller == scroller2) {
	   		scroller.clear();
	    	scroller.init(
	    			currentBounds.x, 
	    			currentBounds.y, 
	    			currentBounds.width, 
	    			currentBounds.height * 1f - tableYSpaceFromTop);  
	    	
	    	scroller.initBlankPane(
	    			emptyWallPane, 
	    			"",
	    			null);
	    	scroller.addPane(emptyWallPane); 
	           
	        emptyWallPane.setBackgroundVisibility(false);
	        emptyWallPane.setPaddingYTop(engine.mindim * 0.04f);
	        float xHold = engine.mindim * 0.3f;
	        
	        allItemsTable.onFocused();

               if (firstItemsGetOcurred == false) {
	        		allItemsTable.clear();
	        		
	            	allItemsTable.open(
	            			currentBounds.x, 
	            			currentBounds.y, 
	            			currentBounds.width, 
	            			currentBounds.height * 1f - tableYSpaceFromTop);    
	            	
	            	SmartLog.log("CharmFrag calling loadInitialObjects");
	           		allItemsTable.loadInitialObjects();
	        	}
	        	else {
	        		allItemsTable.openCards();
	        		
	        		SmartLog.log("CharmListTileFrag loadContents() SKIPPING CARD GET, FIRST GET OCCURRED");
	        	}
	            
	            firstItemsGetOcurred = true;
	        	
	        	allItemsTable.keepUpdatingUI();
		}
	    
	    // Runs whichever tab is current, so a call with neither scroller current only refreshes
	    // the UI.
	    scroller.updateUi();
	}
	
    @Override
    public void preload() {  
		super.preload();
		
	}  
	  
	@Override
	public synchronized void render(SpriteBatch batch, float delta) {	
		super.render(batch, delta);
		
		// Reset on every frame while this fragment renders.
		engine.storeManager.setCollectionDrilldownCharmValor(false);
		  
		batch.begin();
		
		// The banner is skipped until it has been cached or built from asset paths.
		if (shopCollectionBanner != null) {
    		batch.setColor(1f,1f,1f,navColor.a);    	
			shopCollectionBanner.render(batch, delta, bannerArea.x, bannerArea.y, bannerArea.width, bannerArea.height, navColor.a);
		}

    		batch.setColor(1f,1f,1f,navColor.a);    		
			this.close.renderWithAlpha(batch, delta, 1f);
			
			lastTabAlpha = tabAlpha;
			// tabAlpha defaults to fully opaque and is then replaced by the current table's
			// scrolling menu alpha.
			tabAlpha = 1f;
			
    		if (scroller == scroller1) {
    			tabAlpha = allCharmsTable.getScrollingMenuAlpha();
    			
    			// When the menu alpha has not risen since the last frame and is below 1, the
    			// engine is asked to keep fading the scroller alpha.
    			if (lastTabAlpha >= tabAlpha && tabAlpha < 1f) {
        			engine.scheduleScrollerAlphaDecrease();
    			}
    			
    			// navColor's alpha drives the banner, the close button, the labels and the icons,
    			// so they all fade with the table's menu.
    			this.navColor.a = tabAlpha;
    			// The search poll only runs while one of the two tab scrollers is current.
    			updateSearchCheck(delta);
    		}
    		else if (scroller == scroller2) {
    			tabAlpha = allItemsTable.getScrollingMenuAlpha();
    			
    			if (lastTabAlpha >= tabAlpha && tabAlpha < 1f) {
        			engine.scheduleScrollerAlphaDecrease();
    			}
    			
    			this.navColor.a = tabAlpha;
    			updateSearchCheck(delta);
    		}
    		else {
    			this.navColor.a = 1f;
    		}
    		
    		// Two translucent dark strips, each 1.1% of the width, run along the left and right
    		// edges.
    		batch.setColor(0,0,0, 0.22f);
    		batch.draw(engine.game.assetProvider.pane, this.currentBounds.x, this.currentBounds.y, this.sideBorderWidth, this.currentBounds.height);
    		batch.draw(engine.game.assetProvider.pane, this.currentBounds.x + this.currentBounds.width - this.sideBorderWidth, this.currentBounds.y, this.sideBorderWidth, this.currentBounds.height);
    		
    		engine.game.assetProvider.fontMain.setColor(0.1f, 0.1f, 0.1f, 1f);
    		
    		for (Button b : tabs) {
    			batch.setColor(1f,1f,1f,tabAlpha);
    			b.renderWithAlphaPlusDepressed(batch, delta, tabAlpha); 
    			
    			batch.setColor(0,0,0, 0.4f * tabAlpha);
    			// Each tab gets thin dark side shadows, 1% of its width, over the lower 70% of its
    			// height.
    			float shadowWidth = b.drawBounds.width * 0.01f;
    			batch.draw(engine.game.assetProvider.pane, b.drawBounds.x, b.drawBounds.y, shadowWidth, b.drawBounds.height * 0.7f);
    			batch.draw(engine.game.assetProvider.pane, b.drawBounds.x + b.drawBounds.width - shadowWidth, b.drawBounds.y, shadowWidth, b.drawBounds.height * 0.7f);
    		}
    		
    		batch.setColor(1f,1f,1f,tabAlpha * 1f);
    		
    		float lastYPos = 0;
    		
    		for (Button b : tabs) {
    			// Cap height follows the cap texture's aspect ratio; a 400 by 100 region on a
    			// 540-wide tab gives a cap 540 / 4 = 135 tall.
    			float postGoldeningHeight = b.drawBounds.width / tabTopWidthOverHeight;
    			batch.draw(engine.game.assetProvider.shopTabGoldTop, b.drawBounds.x, b.drawBounds.y + b.drawBounds.height - postGoldeningHeight, b.drawBounds.width, postGoldeningHeight);
    			
    			// Both tabs share one y, so this ends as the bottom of the tab row.
    			lastYPos = b.bounds.y;
    		}
    		
    		float postGildingContingencyHeight = currentBounds.width / engine.game.assetProvider.getTabGildingWoH();    		
    		// The border below the tabs is scaled to the full width by its own ratio and overlaps
    		// the tab row by 70% of its height.
    		batch.draw(engine.game.assetProvider.shopBorderBelowTabs, currentBounds.x, lastYPos - postGildingContingencyHeight * 0.7f, currentBounds.width, postGildingContingencyHeight);
    		
    		tab1Label.render(batch, delta, navColor.a);
    		tab2Label.render(batch, delta, navColor.a);
    		
    		batch.setColor(1f, 1f, 1f, navColor.a);
    		
    		// The icon's right edge is placed a small gap to the left of the label's rendered
    		// text, which is centred in the label box, so it follows the text's actual width.
    		tab1Sprite.setX(tab1Label.getX() + tab1Label.getWidth() * 0.5f - tab1Label.getRenderWidth() * 0.5f - engine.mindim * 0.012f - tab1Sprite.getWidth());
    		tab1Sprite.draw(batch, navColor.a);
    		
    		tab2Sprite.setX(tab2Label.getX() + tab2Label.getWidth() * 0.5f - tab2Label.getRenderWidth() * 0.5f - engine.mindim * 0.019f - tab2Sprite.getWidth());
    		tab2Sprite.draw(batch, navColor.a);
    		
			batch.end();
	}
	      
	@Override
	public synchronized void updateInput(float delta) { 
		boolean inputLetThrough = true;		
		// tabs only react while the scrolling menu is mostly visible
		boolean tabsInputAllowed = true;
		
		super.updateInput(delta);
		
		if (scroller == scroller1) {
			// Below half alpha, the menu counts as faded out and the tabs ignore taps.
			tabsInputAllowed = this.allCharmsTable.getScrollingMenuAlpha() < 0.5f ? false : true;
			
			// The search field takes input only when nearly opaque, so it cannot be typed into
			// while faded by scrolling.
			if (this.searchField.getRenderAlpha() > 0.9f && this.searchField.updateInput(delta, false)) {
			}
		}
		else if (scroller == scroller2) {
			tabsInputAllowed = this.allItemsTable.getScrollingMenuAlpha() < 0.5f ? false : true;
			
			if (this.searchField.getRenderAlpha() > 0.9f && this.searchField.updateInput(delta, false)) {
			}
		}
		
		// A close tap consumes the input, so nothing below it on this frame reacts.
		if (close.checkInputWide()) {
			close();
			inputLetThrough = false;
		}
		
		if (tabsInputAllowed) {
			int counter = 0;
			
			for (Button b : this.tabs) {
				if (b.checkInput()) {
					// A tab tap schedules the change and consumes the input, so the table does not
					// also get it.
					scheduleTabChange(b);
					
					if (b == tab1) {
						engine.alertManager.alert(engine.languageManager.getLang("ALERT_VIEWING_CHARMS"));
					}
					if (b == tab2) {
						engine.alertManager.alert(engine.languageManager.getLang("ALERT_VIEWING_ITEMS"));
					}
					
					inputLetThrough = false;
				}
				
				counter++;
			}
		}
		
		// Input reaches the table only if neither close nor a tab took it, and not while close is
		// held down.
		if (inputLetThrough && !close.depressed) {
			if (scroller == scroller1) {
				allCharmsTable.updateInput(delta);
			}
			
			if (scroller == scroller2) {
				allItemsTable.updateInput(delta);
			}

			// Both scrollers are set non-scrollable before the current one gets its input.
			scroller1.setScrollable(false);
			scroller2.setScrollable(false);
			scroller.updateInput(delta);
		}
		
	}       

	@Override
	public void close()	{		
		super.close();
    	// Only the charms flag is reset here; open resets both flags anyway.
    	firstCharmsGetOccurred = false;  
	}
	    
	@Override
	public void setRequestFinished() {
		super.setRequestFinished();
		// Reloads the current tab whenever the base class reports a finished request.
		loadContents();
	}
	    
	@Override
	public synchronized void onScrollerUpdateInput(Scroller scroller, float delta) {
		
	}

	@Override
	public synchronized void onScrollerPreRenderCall(Scroller scroller, SpriteBatch batch, float delta, float globalAlpha, float alphaScale) {
    	// Draws the bottom border at full opacity, 3.4% of the width tall, before the scroller
    	// content.
    	batch.setColor(1,1,1,1);
		batch.draw(engine.game.assetProvider.shopBorderBottom, currentBounds.x, currentBounds.y, currentBounds.width, currentBounds.width * 0.034f);
	}

	@Override
	public synchronized void onScrollerRenderCall(Scroller scroller, SpriteBatch batch, float delta, float globalAlpha, float alphaScale) {		
		if (scroller == scroller1) {
	        if (allCharmsTable.hasTableBeenScrolled()) {
	        	// At 3 per second, the field fades from fully shown to hidden in about a third of
	        	// a second after the table is scrolled, and comes back at the same rate.
	        	searchScrollAlphaFactor -= delta * 3;
	        	
	        	if (searchScrollAlphaFactor < 0) {
	        		searchScrollAlphaFactor = 0;
	        	}
	        }
	        else {
	        	searchScrollAlphaFactor += delta * 3;
	        	
	        	if (searchScrollAlphaFactor > 1f) {
	        		searchScrollAlphaFactor = 1f;
	        	}
	        }
	    	
	    	// Field alpha is the product of the menu alpha, the scroller's alpha scale and the
	    	// scroll fade, so any one of them at 0 hides it.
	    	searchField.render(batch, engine.game.assetProvider.fontMain, delta, allCharmsTable.getScrollingMenuAlpha() * alphaScale * searchScrollAlphaFactor, false);
	    	
	    	
	    	
	    	// The spinner sits just right of the search field, about a third of the way up its
	    	// height.
	    	usernameCheckSpinner.setPosition(
        			searchField.getBounds().x + searchField.getBounds().width + engine.mindim * 0.02f, 
        			searchField.getBounds().y + searchField.getBounds().getHeight() * 0.3f); 

            if (searchInProgress) {
        		// Turns 170 degrees per second clockwise, about 2.7 degrees on a 0.016 second
        		// frame.
        		usernameCheckSpinner.rotate(-170f * delta);
        	}

        	if (searchInProgress) {  
        		usernameCheckSpinner.draw(batch);
        	}

	        this.allCharmsTable.render(batch, delta, globalAlpha, alphaScale);

		}
		
		// Mirrors the charm branch for the items table, sharing the same fade factor and spinner.
		if (scroller == scroller2) {
	        if (allItemsTable.hasTableBeenScrolled()) {
	        	searchScrollAlphaFactor -= delta * 3;
	        	
	        	if (searchScrollAlphaFactor < 0) {
	        		searchScrollAlphaFactor = 0;
	        	}
	        }
	        else {
	        	searchScrollAlphaFactor += delta * 3;
	        	
	        	if (searchScrollAlphaFactor > 1f) {
	        		searchScrollAlphaFactor = 1f;
	        	}
	        }
	    	
	    	searchField.render(batch, engine.game.assetProvider.fontMain, delta, allItemsTable.getScrollingMenuAlpha() * alphaScale * searchScrollAlphaFactor, false);

        	usernameCheckSpinner.setPosition(
        			searchField.getBounds().x + searchField.getBounds().width + engine.mindim * 0.02f, 
        			searchField.getBounds().y + searchField.getBounds().getHeight() * 0.3f);

            if (searchInProgress) {
        		usernameCheckSpinner.rotate(-170f * delta);
        	}

        	if (searchInProgress) {
        		usernameCheckSpinner.draw(batch);
        	}

	        this.allItemsTable.render(batch, delta, globalAlpha, alphaScale);
		}
	}
	
	@Override
	protected void onSwipeRight() {
		super.onSwipeRight();
		
		// Swiping right moves from Items to Charms; it does nothing on Charms.
		if (focusTab == tab2) {
			scheduleTabChange(this.tab1);
		}
	} 
	
	@Override
	protected void onSwipeLeft() {
		super.onSwipeLeft();
		
		// Swiping left moves from Charms to Items; it does nothing on Items.
		if (focusTab == tab1) {
			scheduleTabChange(this.tab2);
		}
	}
	
	@Override
	public void onAssetPathsForViewReceived(ISFSObject paths) {
		super.onAssetPathsForViewReceived(paths);
		
		// Path of the banner image in the asset paths returned for this view.
		String collectionOverviewBannerPath = paths.getUtfString("shop_overview_collection_banner");
		
		// The banner is built only once; an existing image is kept even if new paths arrive.
		if (shopCollectionBanner == null) {
			shopCollectionBanner = new GenericCacheableImage(engine);
			shopCollectionBanner.setLoadingPlaceholder(engine.assets.pane);
			shopCollectionBanner.setImageName(collectionOverviewBannerPath);
			engine.assetCacher.loadCachableAsset(collectionOverviewBannerPath, shopCollectionBanner);
			
			// Caching on storeManager lets later opens reuse the image without asking for paths
			// again.
			if (engine.storeManager.shopBannerCollectionImage == null) {
				engine.storeManager.shopBannerCollectionImage = shopCollectionBanner;
			}
		}
		 
	}
	
	private void updateSearchCheck(float delta) {
		searchAnimStable = false;
		
		if (searchAnimAlpha == 1) {
			searchAnimStable = true;
		}
		
		searchAnimAlpha += delta * 5.5f;
		
		if (searchAnimAlpha > 1) {
			searchAnimAlpha = 1;
		}
		
		if (searchAnimStable == false) {
			
		}
		
		// searchT counts the seconds since the text last changed, because any change below resets
		// it to 0.
		searchT += delta;

		if (searchT >= searchTMax) {
			searchT = searchT - searchTMax;
			
			// A query is sent only when the text differs from the last handled string and has at
			// least three characters; shorter text is recorded as handled and stops the spinner.
			if (!searchField.getContent().equals(lastSearchedString)) {
				if (searchField.getContent().length() >= 3) {
					// The boolean picks the collection to search from the current scroller: true
					// for charms and false for items.
					engine.netManager.searchCollection((scroller == scroller1), searchField.getContent());  // true = 'charm' search, false = 'item' search 
					
					lastSearchedString = searchField.getContent();
					searchInProgress = true;

					// Each query lengthens the wait before the next; starting from 0, the waits
					// become 0.4, 0.8 and so on, up to 5 seconds.
					searchTMax += 0.4f;
					
					if (searchTMax > 5f) {
						searchTMax = 5f;
					}
				}
				else {
					lastSearchedString = searchField.getContent();
					searchInProgress = false;
				}
				
				
			}
		}
		
		// Any edit restarts the wait and shows the spinner until the next query result or a
		// short-text skip.
		if (!lastFrameSearchString.equals(searchField.getContent())) {
			searchInProgress = true;
			searchT = 0;
		}
		
		// Clearing the field after it held text drops the search and reloads the normal listing.
		if (lastFrameSearchString.length() > 0 && searchField.getContent().length() == 0) {
			revertFromSearchToNormalDisplay();
			
			searchInProgress = false;
			searchT = 0;
		}
		
		lastFrameSearchString = searchField.getContent();
	} 
	
	private void revertFromSearchToNormalDisplay() {
		// Resets both first-get flags so loadContents fetches the first unfiltered page for the
		// current tab.
		firstCharmsGetOccurred = false;
		firstItemsGetOcurred = false;
		initialCharmTilesGetPending = false;		
		loadContents();
	}

	public void reloadItems() {
		// Only reloads while the Items tab is current; otherwise the flag is kept, and items are
		// fetched on the next visit only if it was already reset.
		if (scroller == scroller2) {
	    	firstItemsGetOcurred = false;
			loadContents();
		}
	} 
}
