/*
 * A two-tab refill shop: the first tab shows hard-currency purchasables in hardCurTable under a
 * gem banner, and the second shows internal purchasables in softCurTable under a gum banner. init
 * builds the tabs, labels, scrollers and tables once. open lays everything out from currentBounds
 * and calls loadContents, which fills only the current scroller and asks netManager for that
 * side's products on its first visit after each open. Replies come back through
 * onProductsReceived, onInternalProductsReceived and onAssetPathsForViewReceived. Throughout,
 * identity checks of scroller against scroller1/scroller2 and of focusTab against tab1/tab2 pick
 * the side each step works on.
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.StoreManager;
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

/**
 * Implements ScrollerListener so the scrollers hand content drawing back to onScrollerRenderCall
 * and onScrollerPreRenderCall.
 */
public class ShopRefillFragment extends TabbedFragment2Base implements ScrollerListener {


	Pane pane1;
	Pane pane2;

	CardTable hardCurTable;
	CardTable softCurTable;

	
	Button gumBannerRefillPlaceholder;
	GenericCacheableImage gumRefillBanner;

	Button gemBannerRefillPlaceholder;
	GenericCacheableImage gemRefillBanner;

	/**
	 * Both flags are reset in open and set by loadContents; once set, returning to that tab reuses
	 * its cards instead of requesting products again.
	 */
	boolean firstHardCurGetOccurred;
	boolean firstSoftCurGetOcurred;
	/**
	 * Set true when the hard-currency request is sent and false when a hard-currency list arrives
	 * in onProductsReceived.
	 */
	boolean initialHardCurTilesGetPending;

	/**
	 * Set in open to 1.1% of the bounds width and used for the shaded strips that render draws
	 * along both side edges.
	 */
	float sideBorderWidth;
	
	/**
	 * render saves the previous frame's tabAlpha here, so it can tell whether the table's menu
	 * alpha is falling.
	 */
	float lastTabAlpha;
	float tabAlpha;
	
	Button tab1;
	Button tab2;
	
	List<Button> tabBackStack;
	
	/**
	 * Width over height of the gold tab topper, so a tab's topper height is its width divided by
	 * this value.
	 */
	float tabTopWidthOverHeight;

	/**
	 * Width over height of the top banner; a 480-wide area gives a banner about 101.2 tall.
	 */
	float bannerTopWidthOverHeight = 4.743f;
	/**
	 * Pinned to the top of currentBounds in open; the tabs sit directly below it, and the
	 * scrollers and tables fill the space under the tabs.
	 */
	Rectangle bannerArea;

	Sprite tab1Sprite;
	Sprite tab2Sprite;

	Label tab1Label;
	Label tab2Label;

	Color topBarPink;
	Color topBarPinkDepressed;

	Scroller scroller1; //hard
	Scroller scroller2; //soft

	public ShopRefillFragment(EngineController engine,
			EngineController.FragmentStateType stateType) {
		super(engine, stateType);

		isInMainStack = true;
	}



	@Override
	public void init() {
		super.init();



		// Tabs opened since the last open, in order and without repeats; open reseeds it and
		// onTabOpened appends to it.
		tabBackStack = new ArrayList<Button>();

		topBarPinkDepressed = Color.valueOf("fd8578");
		topBarPink =  Color.valueOf("c96a60");





	

		// Banner-sized buttons used here only for their input checks; open sizes them to
		// bannerArea so a tap on the banner shows that side's alert.
		gumBannerRefillPlaceholder = new Button(engine,0f,0f,1f,1f,true);
		gemBannerRefillPlaceholder = new Button(engine,0f,0f,1f,1f,true);

		//tab stuff
		tab1 = new Button(engine,0,0,1,1,true);
		tab1.setTexture(engine.game.assetProvider.shopTabBase);
		tab1.setColor(topBarPink);
		tab1.setColorDepressed(topBarPinkDepressed);
		tab1.setWobbleReact(true);
		tab1.setTogglable(true);
		tab1.setExtraIconSpacer(engine.mindim * 0.08f);

		tab2 = new Button(engine,0,0,1,1,true);
		tab2.setTexture(engine.game.assetProvider.shopTabBase);
		tab2.setColor(topBarPink);
		tab2.setColorDepressed(topBarPinkDepressed);
		tab2.setWobbleReact(true);
		tab2.setTogglable(true);
		tab2.setExtraIconSpacer(engine.mindim * 0.08f);

		tab1Label = new Label(engine,engine.game.assetProvider.fontMain,engine.game.assetProvider.fontScaleXLarge * 0.92f);
		tab1Label.setSingleLine(true);
		tab1Label.setAlign(Align.center);
		tab1Label.setMinFontScale(engine.game.assetProvider.fontScaleXSmall * 0.3f);
		tab1Label.setColor(engine.specializer.getShopButtonFontColor());
		tab1Label.setCenterVertically(true);

		tab1Label.setContent("");
		tab1Label.setSidePadding(0f);
		tab1Label.setTopPadding(0f);
		tab1Label.setBottomPadding(0f);
		// The text comes from the language key; the currency sprite built next is drawn to the
		// left of this text in render.
		tab1Label.setContent(engine.languageManager.getLang("GEMS"));

		tab1Sprite = new Sprite(engine.game.assetProvider.hardCur);

		tab2Label = new Label(engine,engine.game.assetProvider.fontMain,engine.game.assetProvider.fontScaleXLarge * 0.92f);
		tab2Label.setSingleLine(true);
		tab2Label.setAlign(Align.center);
		tab2Label.setMinFontScale(engine.game.assetProvider.fontScaleXSmall * 0.3f);
		tab2Label.setColor(engine.specializer.getShopButtonFontColor());
		tab2Label.setCenterVertically(true);

		tab2Label.setContent("");
		tab2Label.setSidePadding(0f);
		tab2Label.setTopPadding(0f);
		tab2Label.setBottomPadding(0f);
		tab2Label.setContent(engine.languageManager.getLang("GUM"));




		tab2Sprite = new Sprite(engine.game.assetProvider.softCur);


		// Adding the tabs to the base list puts them into the loops in render and updateInput.
		tabs.add(tab1);
		tabs.add(tab2);

		bannerArea = new Rectangle(0,0,1,1);

		// scroller1 belongs to the hard-currency side and scroller2 to the soft side; whichever
		// one is current in scroller decides what loadContents, render and updateInput work on.
		scroller1 = new Scroller(engine);
		scroller1.setParentFragment(this);
		scroller1.setRenderListener(this);

		scroller2 = new Scroller(engine);
		scroller2.setRenderListener(this);
		scroller2.setRenderListener(this);

		scrollers.add(scroller1);
		scrollers.add(scroller2);




		pane1 = new Pane(engine);
		pane2 = new Pane(engine);

		hardCurTable = new CardTable(engine);
		softCurTable = new CardTable(engine);

		// Both tables scroll and take their sizes from the open calls in open and loadContents;
		// the type passed here separates the hard-currency list from the internal one.
		hardCurTable.init(CardTable.PageMode.SCROLL,CardTable.CardTableType.SHOP_HARD_CUR_PURCHASABLES);
		hardCurTable.disableAutoHeightFit(true);
		hardCurTable.setCardShrinker(1.4f);

		softCurTable.init(CardTable.PageMode.SCROLL,CardTable.CardTableType.SHOP_INTERNAL_PURCHASABLES);
		softCurTable.disableAutoHeightFit(true);
		softCurTable.setCardShrinker(1.4f);


		Color backgroundColor = Color.valueOf("96ca4d");
		setBgTexture(engine.game.assetProvider.pane);
		setBgColor(backgroundColor);
		setTopBarVisible(false);

		close.setTexture(engine.game.assetProvider.shopCloseFragment);

		// The float casts avoid integer division of the region sizes; a 300 by 60 region gives
		// 5.0.
		tabTopWidthOverHeight = (float)engine.game.assetProvider.shopTabGoldTop.getRegionWidth() / (float)engine.game.assetProvider.shopTabGoldTop.getRegionHeight();

		// Makes the gems tab the starting focus; open schedules it again on every open.
		scheduleTabChange(tab1);
		setCloseVisible(false);
	}

	@Override
	public void updateOpen(float delta) {
		super.updateOpen(delta);
	}

	@Override
	public void updateClose(float delta) {
		super.updateClose(delta);
	}

	@Override
	public void open(boolean animated) {
		super.open(animated);

		//top label
		setTopLabelContent("");

		// Clearing the flags makes each tab fetch its list again on its first visit after this
		// open.
		firstHardCurGetOccurred = false;
		firstSoftCurGetOcurred = false;
		initialHardCurTilesGetPending = false;
		
		engine.alertManager.alert(engine.languageManager.getLang("ALERT_REFILL_GEMS_GUM"));


		// Asks for the asset paths of the "shopRefill" view; the banners are created when those
		// paths arrive in onAssetPathsForViewReceived.
		engine.assetCacherStore.getAssetsForViewIfNeeded(this, "shopRefill");
		




		if(firstOpen) {
			firstOpen = false;
		}

		this.scheduleTabChange(tab1);

		// The back stack restarts from the tab currently in focus.
		tabBackStack.clear();
		tabBackStack.add(focusTab);

		// In landscape the shop takes the right half of the screen at full height, so on 1920 by
		// 1080 it gets x 960 and width 960; in portrait it takes the whole screen.
		if(engine.landscape) {
			currentBounds.set(engine.width * 0.5f, engine.height * 0f, engine.width * 0.5f, engine.height * 1f);
		} else {
			currentBounds.set(engine.width * 0f, engine.height * 0f, engine.width * 1f, engine.height * 1f);
		}

		sideBorderWidth = currentBounds.width * 0.011f;

		bannerArea.setWidth(currentBounds.width);
		// The banner spans the full width with height width / 4.743, so 960 gives about 202.4, and
		// its top edge meets the top of the bounds.
		bannerArea.setHeight(currentBounds.width / bannerTopWidthOverHeight);
		
		bannerArea.setX(currentBounds.x);
		bannerArea.setY(currentBounds.y + currentBounds.height - bannerArea.height);
		
		gemBannerRefillPlaceholder.set(bannerArea.x, bannerArea.y, bannerArea.width, bannerArea.height);
		gumBannerRefillPlaceholder.set(bannerArea.x, bannerArea.y, bannerArea.width, bannerArea.height);

		// The close button is a square 9% of mindim, set in from the top-right corner by 1.1 of
		// its size; mindim 1080 gives size 97.2 and an inset of 106.92.
		float cs = engine.mindim * 0.09f;
		close.set(currentBounds.x + (currentBounds.width * 1f) - (cs * 1.1f)
		, currentBounds.y + (currentBounds.height * 1f)
		- (cs * 1.1f)
		, cs, cs
		, true);		

		//tabs
		tab1.set(currentBounds.x + currentBounds.width * 0f, currentBounds.y + currentBounds.height * 1f - (tabHeight * 1f) - bannerArea.height, 
				currentBounds.width * 0.5f, tabHeight, false);
		
		tab2.set(currentBounds.x + currentBounds.width * 0.5f, currentBounds.y + currentBounds.height * 1f - (tabHeight * 1f) - bannerArea.height, 
				currentBounds.width * 0.5f, tabHeight, false);

		close.setWobbleReact(true);

		//send dynamic stuff to labels!
		tab1Label.setSizeForceResize(tab1.bounds.width * 0.7f, tab1.bounds.height * 0.8f);
		tab1Label.setPosition(tab1.bounds.x + tab1.bounds.width * 0.2f, tab1.bounds.y + tab1.bounds.height * 0.07f);

		// The icon is 48% of the label height and centred vertically on the label; its x is
		// recomputed every frame in render.
		float tabSpriteSize1 = tab1Label.getHeight() * 0.48f;
		tab1Sprite.setSize(tabSpriteSize1,tabSpriteSize1);
		tab1Sprite.setPosition(tab1Label.getX(), tab1Label.getY() + 
				tab1Label.getHeight() * 0.5f - 
				tabSpriteSize1 * 0.5f);

		tab2Label.setSizeForceResize(tab2.bounds.width * 0.7f, tab2.bounds.height * 0.8f);
		tab2Label.setPosition(tab2.bounds.x + tab2.bounds.width * 0.2f, tab2.bounds.y + tab2.bounds.height * 0.07f);

		float tabSpriteSize2 = tab2Label.getHeight() * 0.48f;
		tab2Sprite.setSize(tabSpriteSize2,tabSpriteSize2);
		tab2Sprite.setPosition(tab2Label.getX(), tab2Label.getY() + 
				tab2Label.getHeight() * 0.5f - 
				tabSpriteSize2 * 0.5f);

		// Every scroller gets the area below the tabs and banner; loadContents later re-inits the
		// current one a little shorter, using 1.1 tabHeight.
		for(Scroller s : scrollers) {
			s.init(currentBounds.x, currentBounds.y, currentBounds.width, (currentBounds.height * 1f) - (tabHeight * 1f) - bannerArea.height);
		}

		// The tables are opened with a 1.5 tabHeight margin and then emptied; the focused table is
		// reopened with a 1.2 margin when it fetches.
		hardCurTable.clear();
		hardCurTable.open(currentBounds.x, currentBounds.y, 
				currentBounds.width, 
				(currentBounds.height * 1f) - (tabHeight * 1.5f) - bannerArea.height);

		hardCurTable.clear();

		softCurTable.clear();
		softCurTable.open(currentBounds.x, currentBounds.y, 
				currentBounds.width, 
				(currentBounds.height * 1f) - (tabHeight * 1.5f) - bannerArea.height);

		softCurTable.clear();

		// Only the side whose scroller is current loads here; the other side loads when its tab is
		// opened.
		loadContents();
		
		scroller.updateUi();
	}
	
	
	
	
	


	@Override
	public void loadContents() {
		
		SmartLog.log("ShopBuyHardFrag loadContents() scroller1? scroller2? " + (scroller == scroller1) + "/" + (scroller == scroller2));
		if(scroller == scroller1) {// HARD
			// Each call rebuilds the scroller and its blank pane, so the pane is re-added after
			// every tab switch.
			scroller.clear();

			//set scroller up for buy hard...
			scroller.init(currentBounds.x, currentBounds.y, currentBounds.width, (currentBounds.height * 1f) - (tabHeight * 1.1f) - bannerArea.height);
			scroller.initBlankPane(pane1, "", null);



			scroller.addPane(pane1);
			pane1.setBackgroundVisibility(false);
			pane1.setPaddingYTop(engine.mindim * 0.05f);
			pane1.setRenderShapes(true);



			hardCurTable.onFocused();

			//get cards, unless already exist
			if(!firstHardCurGetOccurred) {
				hardCurTable.clear();
				hardCurTable.open(currentBounds.x, currentBounds.y,
						(currentBounds.width), currentBounds.height * 1f - (tabHeight * 1.2f) - bannerArea.height);
				hardCurTable.loadInitialObjects();
				
				initialHardCurTilesGetPending = true;
				engine.netManager.getPurchasables("shop_hard");
			} else{
				hardCurTable.openCards();
				SmartLog.log("CharmListTileFrag loadContents() SCROLLER 1 SKIPPING CARD GET, FIRST GET OCCURRED");
			}

			// Set after either branch, so further tab switches within this open skip the request.
			this.firstHardCurGetOccurred = true;
			
			hardCurTable.keepUpdatingUI();
			
		} else if(scroller == scroller2) {// SOFT

			scroller.clear();

			scroller.init(currentBounds.x, currentBounds.y, currentBounds.width, (currentBounds.height * 1f) - (tabHeight * 1.1f) - bannerArea.height);
			scroller.initBlankPane(pane2, "", null);



			scroller.addPane(pane2);
			pane2.setBackgroundVisibility(false);
			pane2.setPaddingYTop(engine.mindim * 0.05f);
			pane2.setRenderShapes(true);



			softCurTable.onFocused();

			//get cards, unless already exist
			if(!firstSoftCurGetOcurred) {
				softCurTable.clear();
				softCurTable.open(currentBounds.x, currentBounds.y,
						(currentBounds.width), currentBounds.height * 1f - (tabHeight * 1.2f) - bannerArea.height);
				softCurTable.loadInitialObjects();
				
				engine.netManager.getInternalPurchasables("shop_soft");
			} else{
				softCurTable.openCards();
				SmartLog.log("CharmListTileFrag loadContents() SCROLLER 2 SKIPPING CARD GET, FIRST GET OCCURRED");
			}

			this.firstSoftCurGetOcurred = true;

			softCurTable.keepUpdatingUI();


		}







        // These scroll limits apply to whichever scroller is current, even when it matches neither
        // side.
        scroller.setMaxScrollPortrait(2.05f);
		scroller.setMaxScrollLandscape(0.995f);
		scroller.scheduleUiUpdate();
	}

	/**
	 * Restores gems as the focus and clears the last tab and scroller before the base close
	 * handling, so the next open starts clean on the hard side.
	 */
	protected void onFullyClosed() {

		setFocusTab(this.tab1);
		setFocusScroller(this.scroller1);

		lastScroller = null;
		lastTab = null;

		super.onFullyClosed();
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
		super.render(batch, delta);

		if(fullyOpen) {
			engine.fragmentManager.setUsesStageArea(true);
		}

		// tabAlpha starts at 1 and then follows the focused table's scrolling menu alpha. When the
		// alpha is below 1 and not rising (for example 0.8 then 0.6, or 0.6 twice), the engine is
		// asked to lower the scroller alpha. navColor.a then carries the value to the tab icons
		// and the banner.
		lastTabAlpha = tabAlpha;
		tabAlpha = 1f;

		batch.begin();


		if(scroller == scroller1) {
			tabAlpha = hardCurTable.getScrollingMenuAlpha();

			if(lastTabAlpha >= tabAlpha) {
				if(tabAlpha < 1f)
					engine.scheduleScrollerAlphaDecrease();
			}

			navColor.a = tabAlpha;
		} else if(scroller == scroller2) {
			tabAlpha = softCurTable.getScrollingMenuAlpha();

			if(lastTabAlpha >= tabAlpha) {
				if(tabAlpha < 1f)
					engine.scheduleScrollerAlphaDecrease();
			}

			navColor.a = tabAlpha;
		} else navColor.a = 1f;
		

		
		engine.game.assetProvider.fontMain.setColor(0.1f,0.1f,0.1f,1.0f);
		
		// Two strips of 22% black, sideBorderWidth wide, run the full height of both side edges.
		batch.setColor(0f, 0f, 0f, 0.22f);
		//sides
		batch.draw(engine.game.assetProvider.pane, currentBounds.x, currentBounds.y, sideBorderWidth, currentBounds.height);

		batch.draw(engine.game.assetProvider.pane, currentBounds.x + currentBounds.width - sideBorderWidth, currentBounds.y, sideBorderWidth, currentBounds.height);
		
		//begin render old-style buttons..
		for(Button b : tabs) {

			batch.setColor(1,1,1,1);
			b.render(batch, delta);
			
			batch.setColor(0,0,0, 0.4f);
			
			float borderWidth = b.drawBounds.width * 0.01f;
			batch.draw(engine.game.assetProvider.pane, b.drawBounds.x, b.drawBounds.y, borderWidth, b.drawBounds.height * 0.7f);
			batch.draw(engine.game.assetProvider.pane, b.drawBounds.x + b.drawBounds.width - borderWidth, b.drawBounds.y, borderWidth, b.drawBounds.height * 0.7f);
		}
		
		

		

		float lowestButtonEdge = 0f;
		float goldHeight;
		
		
		
		
		batch.setColor(1f,1f,1f,1f);
		
		// The gold topper keeps its texture aspect and is aligned to the top of each tab's drawn
		// bounds.
		for(Button b : tabs) { //render gold topper to each tab
			goldHeight = b.drawBounds.width / tabTopWidthOverHeight;
			
			batch.draw(engine.game.assetProvider.shopTabGoldTop, b.drawBounds.x, 
					b.drawBounds.y + b.drawBounds.height - (goldHeight), b.drawBounds.width, goldHeight);
			
			// This ends as the last tab's bottom edge; open gives both tabs the same y.
			lowestButtonEdge = b.bounds.y;
		}

		// The gilding strip spans the full width, with height width / getTabGildingWoH, and sits
		// so that 70% of it lies below the tabs' bottom edge.
		float gildingHeight = (currentBounds.width / engine.game.assetProvider.getTabGildingWoH());
		//border under..
		batch.draw(engine.game.assetProvider.shopBorderBelowTabs, currentBounds.x,
				lowestButtonEdge - (gildingHeight * 0.7f), currentBounds.width, gildingHeight);


		//tab label render
        tab1Label.render(batch, delta, 1f);
        tab2Label.render(batch, delta, 1f);

        
        batch.setColor(1f,1f,1f,navColor.a);

        // Places the icon just left of the centred text: label x 100, width 300, render width 120,
        // a 20 gap and a 40-wide sprite give x = 100 + 150 - 60 - 20 - 40 = 130.
        tab1Sprite.setX(tab1Label.getX() + (tab1Label.getWidth() * 0.5f) - tab1Label.getRenderWidth() * 0.5f - engine.mindim * 0.019f - tab1Sprite.getWidth());
		tab1Sprite.draw(batch, 1f);

		tab2Sprite.setX(tab2Label.getX() + (tab2Label.getWidth() * 0.5f) - tab2Label.getRenderWidth() * 0.5f - engine.mindim * 0.019f - tab2Sprite.getWidth());
		tab2Sprite.draw(batch, 1f);
        
        batch.setColor(1f,1f,1f,navColor.a);
		
        //render close button
        close.renderWithAlpha(batch, delta, 1f);
        



		// Ends the batch begun above; all of the tab, border, icon and close drawing shares this
		// one pass.
		batch.end();

	}
	
	@Override
	public void onTabOpened() {
		
		// The newly focused side's table is kept updating, and the tab is added to the back stack
		// only if it isn't already there.
		if(focusTab == tab1) {
			hardCurTable.keepUpdatingUI();
		} else if(focusTab == tab2) {
			softCurTable.keepUpdatingUI();
		}
		
		if(!tabBackStack.contains(focusTab)) {
			tabBackStack.add(focusTab);
		}
		
		
		super.onTabOpened();
	}
	
	
	
	
	@Override
	public synchronized void onScrollerRenderCall(Scroller sc, SpriteBatch batch, float delta, float offset,
			float alpha) {
		
		// The banner exists only after the asset paths arrive; it is drawn first at bannerArea,
		// faded by navColor.a, and the table is then drawn with the scroller's offset.
		if(sc == scroller1) {
			if(gemRefillBanner != null) {
				gemRefillBanner.render(batch, delta, bannerArea.x, bannerArea.y, bannerArea.width, bannerArea.height, alpha * navColor.a);
            }
			
			hardCurTable.render(batch, delta, offset, alpha);
		}
		
		
		if(sc == scroller2) {
			if(gumRefillBanner != null) {
				gumRefillBanner.render(batch, delta,  bannerArea.x, bannerArea.y, bannerArea.width, bannerArea.height, alpha * navColor.a);
	        }
			
			softCurTable.render(batch, delta, offset, alpha);
		}
		
	}

	@Override
	public void onScrollerUpdateInput(Scroller sc, float delta) {
		
	}

	@Override
	public void onScrollerPreRenderCall(Scroller sc, SpriteBatch batch, float delta, float offset,
			float alpha) {
		
		// For either scroller, a bottom border strip 3.4% of the bounds width tall is drawn at the
		// bottom of the bounds.
		batch.setColor(1f,1f,1f,1f);
		
		batch.draw(engine.game.assetProvider.shopBorderBottom, currentBounds.x, currentBounds.y, currentBounds.width, 0.034f * currentBounds.width );
		
	}
	
	@Override
	public void updateInput(float delta) {
		
		// Input has a priority order: a tab tap blocks the close button and the content, and the
		// close button blocks the content.
		boolean allowInputIn = true;
		super.updateInput(delta);

		for(Button b : tabs) {
			// A tapped tab schedules the change and shows that side's alert; the content gets no
			// input in the same frame.
			if(b.checkInput()) {
				scheduleTabChange(b);
				
				
				if(b == tab1) {
					engine.alertManager.alert(engine.languageManager.getLang("ALERT_GET_MORE_GEMS"));
				}
				if(b == tab2) {
					engine.alertManager.alert(engine.languageManager.getLang("ALERT_SPEND_GEM_RECEIVE_GUM"));
				}
				
				allowInputIn = false;
			}
		}
		
		
		if(allowInputIn) {
			// The wide check gives the small close square a larger tap area.
			if(close.checkInputWide()) {
				
				
				close();
				allowInputIn = false;
			}
			
			// no scroller input while the close button is held
			if(close.depressed) {
				allowInputIn = false;
			}

			if(allowInputIn && allowInputIn) {
				// Input goes to the current side's table and banner button; tapping the banner
				// repeats that side's tab alert.
				scroller.setScrollable(true);
				if(scroller == scroller1) {
					hardCurTable.updateInput(delta);
					
					if(this.gemBannerRefillPlaceholder.checkInput()) {
						engine.alertManager.alert(engine.languageManager.getLang("ALERT_GET_MORE_GEMS"));
					}
				}
				if(scroller == scroller2) {
					softCurTable.updateInput(delta);
					
					if(this.gumBannerRefillPlaceholder.checkInput()) {
						engine.alertManager.alert(engine.languageManager.getLang("ALERT_SPEND_GEM_RECEIVE_GUM"));
					}
				}
			}
			
			
			
			
		}
	}
	
	
	
	
	public void onProductsReceived(List<StoreManager.StorePurchasable> products) {
		
		SmartLog.log("ShopBuyHardFrag onProductsReceived");
		
		// The side is taken from the first product's is_hard_currency. An empty list counts as not
		// hard and is ignored, which leaves initialHardCurTilesGetPending set.
		boolean hard = (products.size() > 0) ? products.get(0).is_hard_currency : false;
		if(hard) {
			SmartLog.log("ShopBuyHardFrag onProductsReceived hardCurTable!");
			initialHardCurTilesGetPending = false;
			hardCurTable.onHardCurPurchasables(products, true);
			hardCurTable.keepUpdatingUI();
			hardCurTable.checkScrollCallbacks();
			scroller1.scheduleUiUpdate();
		}
	}
	

	public void onInternalProductsReceived(List<StoreManager.InternalCurrencyPurchasableWrapper> products) {
		
		SmartLog.log("ShopBuyHardFrag onProductsReceived");
		
		// The list counts as soft only if its first wrapper has a positive soft_cur_reward; an
		// empty list or a zero reward is ignored.
		boolean soft = (products.size() > 0) ? products.get(0).soft_cur_reward > 0 : false;
		if(soft) {
			SmartLog.log("ShopBuyHardFrag onProductsReceived softCurTable!");
			softCurTable.onInternalPurchasables(products, true);
			softCurTable.keepUpdatingUI();
			softCurTable.checkScrollCallbacks();
			scroller2.scheduleUiUpdate();
		}
	}
	
	
	
	@Override
	protected void onSwipeRight() {
		
		super.onSwipeRight();
		
		// Swiping right from gum returns to gems; from gems only the base swipe handling runs.
		if(focusTab == this.tab2) {
			scheduleTabChange(tab1);
		}
		
		
	}
	
	@Override
	protected void onSwipeLeft() {
		super.onSwipeLeft();
		
		// Swiping left from gems moves to gum; from gum only the base swipe handling runs.
		if(focusTab == this.tab1) {
			scheduleTabChange(tab2);
		}
	}
	
	
	@Override
	public void onAssetPathsForViewReceived(ISFSObject data) {
		
		super.onAssetPathsForViewReceived(data);
		
		// Each banner is created once per fragment instance, shows the pane texture while loading,
		// and loads by its path through assetCacher. Later replies do not replace a banner that
		// already exists.
		String gumBannerPath = data.getUtfString("gum_refill_banner");
		String gemBannerPath = data.getUtfString("gem_refill_banner");
		
		if(gumRefillBanner == null) {
			gumRefillBanner = new GenericCacheableImage(engine);
			
			gumRefillBanner.setLoadingPlaceholder(engine.assets.pane);

			gumRefillBanner.setImageName(gumBannerPath);

			engine.assetCacher.loadCachableAsset(gumBannerPath, gumRefillBanner);
		}
		

		if(gemRefillBanner == null) {
			gemRefillBanner = new GenericCacheableImage(engine);
			
			gemRefillBanner.setLoadingPlaceholder(engine.assets.pane);

			gemRefillBanner.setImageName(gemBannerPath);

			engine.assetCacher.loadCachableAsset(gemBannerPath, gemRefillBanner);
		}
	}
	
	
}
