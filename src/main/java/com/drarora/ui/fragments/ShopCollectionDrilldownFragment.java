/*
 * Shows a chosen user's collection in a full-screen shop panel: a remotely loaded banner at the
 * top with the user's name over it, and below it a scrolling card table of either their charms
 * (tab1, scroller1, allCharmsTable) or their shop items (tab2, scroller2, allItemsTable). open()
 * reads the drilldown type and user id from the store manager, lays out the banner, areas, tabs
 * and tables, then calls loadContents(), which rebuilds whichever scroller is current and asks its
 * table for a first page only until that table's fetch flag is set. Network results come back
 * through onNewUserCharms and onNewUserItems and reach a table only while its scroller is current.
 * Banner paths arrive separately in onAssetPathsForViewReceived, after which checkBannerLoaded
 * starts loading the one banner that matches the drilldown type. render() draws that banner once
 * it exists, and fades the overlay using the current table's scrolling-menu alpha.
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
import com.briradex.engine.network.NetIntent;
import com.briradex.engine.orm.UserCG;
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

/**
 * Shop collection drilldown fragment showing a user's charms or items.
 */
public class ShopCollectionDrilldownFragment extends TabbedFragment2Base implements ScrollerListener {

    /**
     * Added first to the inherited tabs list, in the same position as scroller1 in scrollers; tab2
     * and scroller2 follow in second place.
     */
    public Button tab1;
    public Button tab2;

    /**
     * Tabs opened since the last open(): open() resets it to the current focus tab, and
     * onTabOpened appends a tab only if it is not already present.
     */
    List<Button> tabBackStack;

    /**
     * Set in open(): true for ACH_CHARMS, ACH_LEVEL and ACH_VALOR, false for ACH_ITEMS, unchanged
     * for any other type; decides which tab open() schedules and which table gets the user id.
     */
    boolean isCharmsDrilldown;
    /**
     * 1.1% of the bounds width; a 1080-pixel-wide screen gives strips about 11.9 px wide, drawn
     * dark on both edges in render().
     */
    float sideBorderWidth;

    /**
     * Once loadContents has run for a table, its flag makes later calls reopen the existing cards
     * instead of requesting a fresh first page; open() clears both flags, close() clears the
     * charms one and reloadItems clears the items one.
     */
    boolean firstCharmsGetOccurred;
    boolean firstItemsGetOcurred;
    /**
     * True from the moment loadContents sends the first charm request until onNewUserCharms
     * receives a result or open() runs again.
     */
    boolean initialCharmTilesGetPending;

    /**
     * Spans the full width with height width / bannerTopWidthOverHeight, pinned to the top of the
     * bounds in open().
     */
    Rectangle bannerArea;


    /**
     * Null until onAssetPathsForViewReceived fills them; a null achCharmsAssetPath is how open()
     * decides that the view's asset paths still have to be requested.
     */
    String achLevelAssetPath;
    String achValorAssetPath;
    String achCharmsAssetPath;
    String achItemsAssetPath;
    /**
     * Each is created lazily by checkBannerLoaded, and only for the current drilldown type;
     * render() skips one that is still null.
     */
    GenericCacheableImage shopBannerAchLevel;
    GenericCacheableImage shopBannerAchValor;
    GenericCacheableImage shopBannerAchCharms;
    GenericCacheableImage shopBannerAchItems;
    float tabTopWidthOverHeight;
    /**
     * Width-to-height ratio used for the banner: a 1080-wide screen gives 1080 / 4.695652 ≈ 230 px
     * of banner height.
     */
    float bannerTopWidthOverHeight = 4.695652f;
    /**
     * Looked up by the drilldown user id on each open(); when null, unLabel keeps whatever content
     * it had before.
     */
    UserCG focusUser;

    Label unLabel;

    /**
     * Holds area1 (banner) and then area2 (list); open() stacks them from the top down in exactly
     * this order.
     */
    List<Rectangle> allAreas;
    Rectangle area1;
    Rectangle area2;

    /**
     * The inherited current scroller is compared against scroller1 and scroller2 throughout, and
     * that comparison decides which table gets input, network results and per-frame updates.
     */
    Scroller scroller1;
    CardTable allCharmsTable;

    Scroller scroller2;
    CardTable allItemsTable;

    Sprite tab1Sprite;
    Sprite tab2Sprite;

    Label tab1Label;
    Label tab2Label;

    /**
     * Blank pane that loadContents adds as the current scroller's only pane; the card table is
     * drawn separately in onScrollerRenderCall.
     */
    Pane emptyWallPane;

    /**
     * Kept in 0..1 and moved at 3 units per second: toward 0 while the current table reports it
     * has been scrolled, toward 1 otherwise. At 60 fps (delta ≈ .0167) that is .05 per frame, so a
     * full fade takes about a third of a second.
     */
    float searchScrollAlphaFactor;
    /**
     * In landscape, threadWidth is 70% of the width starting 13% in from the left; in portrait it
     * covers the full width from the left edge.
     */
    float threadWidth;
    float threadX;
    /**
     * Menu alpha from the previous frame and the current frame; render() compares the two to
     * decide when to ask the engine for a scroller alpha decrease.
     */
    float lastTabAlpha;

    float tabAlpha;
    Color topBarPink;
    Color topBarPinkDepressed;

    public ShopCollectionDrilldownFragment(EngineController engine, EngineController.FragmentStateType stateType) {
        super(engine, stateType);
        this.isInMainStack = true;
    }

    public void init() {
        super.init();
        this.tabTime = .3f;
        tabBackStack = new ArrayList<>();
        allAreas = new ArrayList<>();

        topBarPink = Color.valueOf("7e5288");
        topBarPinkDepressed = Color.valueOf("a765b5");

        bannerArea = new Rectangle(0, 0, 1, 1);

        scroller1 = new Scroller(engine);
        scroller2 = new Scroller(engine);

        // Registering this fragment as the render listener routes each scroller's drawing through
        // onScrollerPreRenderCall and onScrollerRenderCall, which draw the bottom border and the
        // matching card table.
        scroller1.setRenderListener(this);
        scroller2.setRenderListener(this);

        allCharmsTable = new CardTable(engine);
        allItemsTable = new CardTable(engine);

        // Both tables scroll rather than page, and because auto height fit is off they keep the
        // height given to open(); each one populates itself through its own network intent.
        allCharmsTable.init(CardTable.PageMode.SCROLL, CardTable.CardTableType.USER_CHARMS);
        allCharmsTable.disableAutoHeightFit(true);
        allCharmsTable.setPopulateNetIntent(NetIntent.GETTING_USER_CHARMS);

        allItemsTable.init(CardTable.PageMode.SCROLL, CardTable.CardTableType.SHOP_ITEMS);
        allItemsTable.disableAutoHeightFit(true);
        allItemsTable.setPopulateNetIntent(NetIntent.GETTING_USER_SHOP_ITEMS);

        // Created at size 1x1 with zero position; open() gives the tabs their real bounds.
        tab1 = new Button(engine, 0, 0, 1, 1, true);
        tab1.setTexture(engine.game.assetProvider.shopTabBase);
        tab1.setColor(topBarPink);
        tab1.setColorDepressed(topBarPinkDepressed);
        tab1.setWobbleReact(true);
        tab1.setLabel("Charms");
        tab1.setIconColor(Color.WHITE);
        tab1.setIgnoreIconForText(true);
        tab1.setTogglable(true);
        tab1.setExtraIconSpacer(engine.mindim * .03f);

        tab2 = new Button(engine, 0, 0, 1, 1, true);
        tab2.setTexture(engine.game.assetProvider.shopTabBase);
        tab2.setColor(topBarPink);
        tab2.setColorDepressed(topBarPinkDepressed);
        tab2.setWobbleReact(true);
        tab2.setLabel("Items");
        tab2.setIconColor(Color.WHITE);
        tab2.setIgnoreIconForText(true);
        tab2.setTogglable(true);
        tab2.setExtraIconSpacer(engine.mindim * .03f);



        tab1Label = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleXLarge * .92f);
        tab1Label.setSingleLine(true);
        tab1Label.setAlign(Align.center);
        tab1Label.setMinFontScale(engine.game.assetProvider.fontScaleXSmall * .3f);
        tab1Label.setColor(engine.specializer.getShopButtonFontColor());
        tab1Label.setCenterVertically(true);
        tab1Label.setContent("");
        tab1Label.setSidePadding(0);
        tab1Label.setTopPadding(0);
        tab1Label.setBottomPadding(0);
        tab1Label.setContent("Charms");
        tab1Sprite = new Sprite(engine.game.assetProvider.shopCardStack);


        tab2Label = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleXLarge * .92f);
        tab2Label.setSingleLine(true);
        tab2Label.setAlign(Align.center);
        tab2Label.setMinFontScale(engine.game.assetProvider.fontScaleXSmall * .3f);
        tab2Label.setColor(engine.specializer.getShopButtonFontColor());

        tab2Label.setCenterVertically(true);
        tab2Label.setContent("");
        tab2Label.setSidePadding(0);
        tab2Label.setTopPadding(0);
        tab2Label.setBottomPadding(0);
        tab2Label.setContent("Items");
        tab2Sprite = new Sprite(engine.game.assetProvider.itemStack);

        // 1x1 placeholders, resized and stacked in open().
        area1 = new Rectangle(0, 0, 1, 1);
        area2 = new Rectangle(0, 0, 1, 1);
        allAreas.add(area1);
        allAreas.add(area2);

        // Adding tabs and scrollers in matching order keeps the charm pair first and the item pair
        // second.
        tabs.add(tab1);
        tabs.add(tab2);
        scrollers.add(scroller1);
        scrollers.add(scroller2);
        emptyWallPane = new Pane(engine);

        closeVisible = true;
        Color bg = Color.valueOf("f3686d");

        unLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleXLarge);
        unLabel.setColor(Color.WHITE);
        unLabel.setBackgroundColor(new Color(0, 0, 0, .3f));
        unLabel.setAlign(Align.center);
        unLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * .7f);
        unLabel.setCenterVertically(true);

        setBgTexture(engine.game.assetProvider.pane);
        setBgColor(bg);
        navColor = bg;

        close.setTexture(engine.game.assetProvider.shopCloseFragment);

        // Aspect ratio of the gold tab-top texture region, computed as region width divided by
        // region height.
        tabTopWidthOverHeight = (float)engine.game.assetProvider.shopTabGoldTop.getRegionWidth()/(float)engine.game.assetProvider.shopTabGoldTop.getRegionHeight();
        setCloseVisible(false);
        // Makes the charms tab the initial focus; open() may schedule the items tab instead.
        scheduleTabChange(tab1);
        setTopBarVisible(false);
    }

    /**
     * Resets focus to the charms tab and scroller and forgets the previous ones before the base
     * class finishes closing, so the next open starts from a known pair.
     */
    protected void onFullyClosed() {
        setFocusTab(tab1);
        setFocusScroller(scroller1);
        lastScroller = null;
        lastTab = null;
        super.onFullyClosed();
    }


    /**
     * Runs its body only when the fragment is neither opening nor fully open, unless force is
     * true; synchronized with the network callbacks and with rendering.
     */
    public synchronized void open(boolean force) {
        if (!opening && !fullyOpen || force) {
            super.open(force);

            // Without known banner paths, asks the asset store for this view's paths, which arrive
            // later in onAssetPathsForViewReceived; with paths already known, it only makes sure
            // the banner for the current type is loading.
            if (achCharmsAssetPath == null) {
                engine.assetCacherStore.getAssetsForViewIfNeeded(this, "shopCollectDrill");
            }
            else {
                checkBannerLoaded();
            }

            if (engine.storeManager.achDrilldownType == StoreManager.AchDrilldownType.ACH_CHARMS) {
                isCharmsDrilldown = true;
            }
            else if (engine.storeManager.achDrilldownType == StoreManager.AchDrilldownType.ACH_LEVEL) {
                isCharmsDrilldown = true;
            }
            else if (engine.storeManager.achDrilldownType == StoreManager.AchDrilldownType.ACH_VALOR) {
                isCharmsDrilldown = true;
            }
            else if (engine.storeManager.achDrilldownType == StoreManager.AchDrilldownType.ACH_ITEMS) {
                isCharmsDrilldown = false;
            }

            // Charm drilldowns point the charm table at the chosen user and set an extra populate
            // id of 1 when the valor flag is true, or 0 otherwise.
            if (isCharmsDrilldown) {
                engine.storeManager.setCharmTableListeningCollection();
                scheduleTabChange(tab1);
                allCharmsTable.setFocusUserId(engine.storeManager.getCollectionDrilldownUserId());
                if (engine.storeManager.getCollectionDrilldownCharmValor() == true) {
                    allCharmsTable.setPopulateExtraId(1);
                }
                else {
                    allCharmsTable.setPopulateExtraId(0);
                }
            }
            else {
                scheduleTabChange(tab2);
                allItemsTable.setFocusUserId(engine.storeManager.getCollectionDrilldownUserId());
            }

            // Clearing the flags here guarantees that the loadContents() call at the end of open()
            // requests a fresh first page for the current table.
            firstCharmsGetOccurred = false;
            firstItemsGetOcurred = false;
            initialCharmTilesGetPending = false;
            firstOpen = false;

            // The name label reads "<username>'s"; any exception while setting it is logged
            // instead of aborting the open.
            focusUser = engine.initializer.getUser(engine.storeManager.getCollectionDrilldownUserId());
            try {
                if (focusUser != null) {
                    unLabel.setContent(focusUser.username + "'s");
                }
            }
            catch (Exception ex) {
                SmartLog.logError(ex);
            }

            // Both orientations use the full engine size for the bounds; only the thread span
            // differs.
            if (engine.landscape) {
                currentBounds.set(engine.width * 0, engine.height * 0, engine.width * 1, engine.height * 1);
                threadWidth = currentBounds.width * .7f;
                threadX = currentBounds.x + currentBounds.width * .13f;
            }
            else {
                currentBounds.set(engine.width * 0, engine.height * 0, engine.width * 1, engine.height * 1);
                threadWidth = currentBounds.width;
                threadX = currentBounds.x;
            }

            sideBorderWidth = currentBounds.width * .011f;


            // With width 1080: banner height ≈ 230, and y = bounds top − 230, so the banner sits
            // flush with the top edge.
            bannerArea.setWidth(currentBounds.width);
            bannerArea.setHeight(currentBounds.width/bannerTopWidthOverHeight);


            bannerArea.setX(currentBounds.x);
            bannerArea.setY(currentBounds.y + currentBounds.height - bannerArea.height);


            // Evaluates to zero, so the tabs get zero height and every tabHeight term in the
            // offsets below adds nothing.
            tabHeight = 0 * .14f;
            // Allocating two areas: the banner on top and the list below it
            area1.height = bannerArea.height;
            area2.height = currentBounds.height - bannerArea.height;

            // Stack the areas downwards from the top of the bounds
            float lastHeight = 0;
            // With height 1920 and a 230 banner: area1 ends up at y = 1690 with height 230, and
            // area2 at y = 0 with height 1690.
            for (Rectangle area : allAreas) {
                lastHeight += area.height;
                area.set(currentBounds.x, currentBounds.y + currentBounds.height - lastHeight, currentBounds.width, area.height);
            }

            float closeDim = engine.mindim * .09f;
            // The close button is a square 9% of the smaller screen dimension, inset 1.1 times its
            // own size from the top-right corner; with mindim 1080 it is 97.2 px and its x is
            // width − 106.9.
            close.set(currentBounds.x + currentBounds.width * 1 - closeDim*1.1f, currentBounds.y + currentBounds.height*1 - closeDim*1.1f, closeDim, closeDim, true);

            // The two tabs split the width in half and sit directly below the banner.
            tab1.set(currentBounds.x + currentBounds.width*0, currentBounds.y + currentBounds.height * 1 - tabHeight - bannerArea.height, currentBounds.width *.5f, tabHeight, false);
            tab2.set(currentBounds.x + currentBounds.width*.5f, currentBounds.y + currentBounds.height * 1 - tabHeight - bannerArea.height, currentBounds.width * .5f, tabHeight, false);

            tab1.textLabel = null;
            tab2.textLabel = null;

            // Each label fills 70% of its tab's width starting 20% in; the icon is sized from the
            // label height (84% for charms, 58% for items), aligned to the label's left edge and
            // roughly centred vertically.
            tab1Label.setSize(tab1.bounds.width*.7f, tab1.bounds.height*.8f);
            tab1Label.setPosition(tab1.bounds.x + tab1.bounds.width*.2f, tab1.bounds.y + tab1.bounds.height*.07f);
            float tab1IconSize = tab1Label.getHeight()*.84f;
            tab1Sprite.setSize(tab1IconSize, tab1IconSize);
            tab1Sprite.setPosition(tab1Label.getX(), tab1Label.getY() + tab1Label.getHeight()*.5f - tab1IconSize*.55f);


            tab2Label.setSize(tab2.bounds.width*.7f, tab2.bounds.height*.8f);
            tab2Label.setPosition(tab2.bounds.x + tab2.bounds.width*.2f, tab2.bounds.y + tab2.bounds.height*.07f);
            float tab2IconSize = tab2Label.getHeight()*.58f;
            tab2Sprite.setSize(tab2IconSize, tab2IconSize);
            tab2Sprite.setPosition(tab2Label.getX(), tab2Label.getY() + tab2Label.getHeight()*.5f - tab2IconSize*.5f);


            // The name label is half the banner's width and centred horizontally, 22% of its
            // height, and placed so its top sits at 96% of the banner height.
            unLabel.setBottomPadding(area1.height*.03f);
            unLabel.setTopPadding(area1.height*.03f);
            unLabel.setSize(area1.width*.5f, area1.height*.22f);
            unLabel.setPosition(area1.x+area1.width*.25f, area1.y + area1.height*.96f - unLabel.getHeight());
            searchScrollAlphaFactor = 1;

            tabBackStack.clear();
            tabBackStack.add(focusTab);

            // Every scroller is first sized to the full bounds minus tabHeight; loadContents then
            // re-initialises the current one below the banner.
            for (Scroller scr : this.scrollers) {
                scr.init(currentBounds.x, currentBounds.y, currentBounds.width, currentBounds.height*1 - tabHeight);
            }

            // Each table is cleared, opened with the height left below the banner, and cleared
            // again, which leaves it sized but empty until loadContents fills it.
            allCharmsTable.clear();
            allCharmsTable.open(currentBounds.x, currentBounds.y, currentBounds.width, currentBounds.height*1 - tabHeight*1.5f - bannerArea.height);
            allCharmsTable.clear();

            allItemsTable.clear();
            allItemsTable.open(currentBounds.x, currentBounds.y, currentBounds.width, currentBounds.height*1 - tabHeight*1.5f - bannerArea.height);
            allItemsTable.clear();

            loadContents();

            scroller.updateUi();
        }
    }


    /**
     * Clears the pending flag in every case, but passes the result to the table only while the
     * charm scroller is current, so results arriving for a hidden tab are dropped; result must not
     * be null because size() is called on it.
     */
    public synchronized void onNewUserCharms(List<UserCharm> result, boolean maxReached) {
        SmartLog.log("CharmListTilesFrag onNewUserCharms size: " + result.size());
        SmartLog.log("CharmListTilesFrag onNewUserCharms maxReached: " + maxReached);
        initialCharmTilesGetPending = false;
        if (scroller == scroller1) {
            allCharmsTable.onNewUserCharms(result, maxReached);
            allCharmsTable.keepUpdatingUI();
            allCharmsTable.checkScrollCallbacks();
        }

    }

    /**
     * Same routing as onNewUserCharms: results are used only while the item scroller is current.
     */
    public synchronized void onNewUserItems(List<UserItem> result, boolean maxReached) {
        SmartLog.log("CharmListTilesFrag onNewUserItems size: " + result.size());
        SmartLog.log("CharmListTilesFrag onNewUserItems maxReached: " + maxReached);
        if (scroller == scroller2) {
            allItemsTable.onNewUserItems(result, maxReached);
            allItemsTable.keepUpdatingUI();
            allItemsTable.checkScrollCallbacks();
        }
    }

    /**
     * Keeps the newly focused table's UI updating and records the tab in the back stack once
     * before the base handling runs.
     */
    public void onTabOpened() {

        if (focusTab == tab1) {
            allCharmsTable.keepUpdatingUI();
        }
        else if (focusTab == tab2) {
            allItemsTable.keepUpdatingUI();
        }

        if (!tabBackStack.contains(focusTab)) {
            tabBackStack.add(focusTab);
        }

        super.onTabOpened();
    }


    /**
     * Rebuilds the current scroller below the banner: ts = tabHeight × 1.2 + banner height, so
     * with tabHeight 0 and a 230 px banner on a 1920 screen the scroller is 1690 high.
     */
    public synchronized void loadContents() {
        SmartLog.log("collectionDrilldown loadContents()");
        float ts = tabHeight*1.2f + bannerArea.height;

        if (scroller == scroller1) {
            scroller.clear();
            scroller.init(currentBounds.x, currentBounds.y, currentBounds.width, currentBounds.height*1 - ts);
            scroller.initBlankPane(emptyWallPane, "", null);
            scroller.addPane(emptyWallPane);
            emptyWallPane.setBackgroundVisibility(false);
            emptyWallPane.setPaddingYTop(engine.mindim * .04f);
            float pw = engine.mindim * .3f;
            allCharmsTable.onFocused();
            // The first visit clears and reopens the table and requests its initial objects over
            // the network; later visits only reopen the cards already loaded.
            if (!firstCharmsGetOccurred) {
                allCharmsTable.clear();
                allCharmsTable.open(currentBounds.x, currentBounds.y, currentBounds.width, currentBounds.height*1 - ts);
                initialCharmTilesGetPending = true;
                SmartLog.log("collectionDrilldown calling loadInitialObjects");
                allCharmsTable.loadInitialObjects();
            }
            else {
                allCharmsTable.openCards();
                SmartLog.log("collectionDrilldown loadContents() SKIPPING CARD GET, FIRST GET OCCURRED");
            }
            // Set after either branch, so a second call skips the network request until open(),
            // close() or reloadItems clears the flag.
            firstCharmsGetOccurred = true;
            allCharmsTable.keepUpdatingUI();
        }

        if (scroller == scroller2) {
            scroller.clear();
            scroller.init(currentBounds.x, currentBounds.y, currentBounds.width, currentBounds.height*1 - ts);
            scroller.initBlankPane(emptyWallPane, "", null);
            scroller.addPane(emptyWallPane);
            emptyWallPane.setBackgroundVisibility(false);
            emptyWallPane.setPaddingYTop(engine.mindim * .04f);
            float pw = engine.mindim * .3f;

            allItemsTable.onFocused();
            if (!firstItemsGetOcurred) {
                allItemsTable.clear();
                allItemsTable.open(currentBounds.x, currentBounds.y, currentBounds.width, currentBounds.height*1 - ts);
                SmartLog.log("collectionDrilldown calling loadInitialObjects");
                allItemsTable.loadInitialObjects();
            }
            else {
                allItemsTable.openCards();
                SmartLog.log("collectionDrilldown loadContents() SKIPPING CARD GET, FIRST GET OCCURRED");
            }
            firstItemsGetOcurred = true;
            allItemsTable.keepUpdatingUI();
        }

        // Runs for whichever scroller is current, even when it matches neither table.
        scroller.updateUi();
    }


    public void preload() {
        super.preload();
    }


    /**
     * Draws the banner for the current drilldown type, the name label and the close button,
     * updates the overlay alpha from the current table, and then draws the side strips and the
     * gilding.
     */
    public synchronized void render(SpriteBatch spriteBatch, float delta) {
        super.render(spriteBatch, delta);

        spriteBatch.begin();

        // Charms
        spriteBatch.setColor(1f, 1f, 1f, navColor.a );
        if (engine.storeManager.achDrilldownType == StoreManager.AchDrilldownType.ACH_CHARMS) {
            if (shopBannerAchCharms != null) {
                shopBannerAchCharms.render(spriteBatch, delta, bannerArea.x, bannerArea.y, bannerArea.width, bannerArea.height, navColor.a);
            }
        }

        // Level Charms
        else if (engine.storeManager.achDrilldownType == StoreManager.AchDrilldownType.ACH_LEVEL) {
            if (shopBannerAchLevel != null) {
                shopBannerAchLevel.render(spriteBatch, delta, bannerArea.x, bannerArea.y, bannerArea.width, bannerArea.height, navColor.a);
            }
        }

        // Valor Charms
        else if (engine.storeManager.achDrilldownType == StoreManager.AchDrilldownType.ACH_VALOR) {
            if (shopBannerAchValor != null) {
                shopBannerAchValor.render(spriteBatch, delta, bannerArea.x, bannerArea.y, bannerArea.width, bannerArea.height, navColor.a);
            }
        }

        // Items
        else if (engine.storeManager.achDrilldownType == StoreManager.AchDrilldownType.ACH_ITEMS) {
            if (shopBannerAchItems != null) {
                shopBannerAchItems.render(spriteBatch, delta, bannerArea.x, bannerArea.y, bannerArea.width, bannerArea.height, navColor.a);
            }
        }

        unLabel.renderBg(spriteBatch, delta, navColor.a * .22f);
        unLabel.render(spriteBatch, delta, navColor.a);
        spriteBatch.setColor(1f, 1f, 1f, navColor.a);

        close.renderWithAlpha(spriteBatch, delta, 1f);

        // When the alpha is not rising and is below 1, a scroller alpha decrease is scheduled:
        // last .8 and now .7 triggers it, last .6 and now .7 does not.
        lastTabAlpha = tabAlpha;
        tabAlpha = 1;

        if (scroller == scroller1) {
            tabAlpha = allCharmsTable.getScrollingMenuAlpha();
            if (lastTabAlpha >= tabAlpha && tabAlpha < 1) {
                engine.scheduleScrollerAlphaDecrease();
            }
            this.navColor.a = tabAlpha;
        }
        else if (scroller == scroller2) {
            tabAlpha = allItemsTable.getScrollingMenuAlpha();
            if (lastTabAlpha >= tabAlpha && tabAlpha < 1) {
                engine.scheduleScrollerAlphaDecrease();
            }
            this.navColor.a = tabAlpha;
        }
        else {
            this.navColor.a = 1;
        }




        // Dark strips at 22% opacity along the left and right edges, each sideBorderWidth wide.
        spriteBatch.setColor(0, 0, 0, .22f);
        spriteBatch.draw(engine.game.assetProvider.pane, currentBounds.x, currentBounds.y, sideBorderWidth, currentBounds.height);
        spriteBatch.draw(engine.game.assetProvider.pane, currentBounds.x + currentBounds.width - sideBorderWidth, currentBounds.y, sideBorderWidth, currentBounds.height);

        engine.game.assetProvider.fontMain.setColor(.1f, .1f, .1f, 1f);

        spriteBatch.setColor(1f, 1f, 1f, 1f*tabAlpha);
        // Height is the width divided by the gilding's width-to-height ratio; drawing at y = −0.7
        // × height leaves only the top 30% of the strip on screen.
        float imgHeight = currentBounds.width / engine.game.assetProvider.getTabGildingWoH();
        spriteBatch.draw(engine.game.assetProvider.shopBorderBelowTabs, currentBounds.x, 0 - imgHeight*.7f, currentBounds.width, imgHeight);

        spriteBatch.setColor(1f, 1f, 1f, navColor.a);

        spriteBatch.end();
    }

    /**
     * A close tap takes priority and blocks all other input for the frame; otherwise only the
     * current table receives input, and both scrollers are made non-scrollable before the current
     * one still gets its own updateInput.
     */
    public synchronized void updateInput(float delta) {
        boolean canProceed = true;
        super.updateInput(delta);

        if (scroller == scroller1) {
            if (allCharmsTable.getScrollingMenuAlpha() < .5f) {
            }
        }
        else if (scroller == scroller2) {
            if (allItemsTable.getScrollingMenuAlpha() < .5f) {
            }
        }


        if (close.checkInputWide()) {
            close();
            canProceed = false;
        }

        if (canProceed && !close.depressed) {
            if (scroller == scroller1) {
                allCharmsTable.updateInput(delta);
            }
            if (scroller == scroller2) {
                allItemsTable.updateInput(delta);
            }
            scroller1.setScrollable(false);
            scroller2.setScrollable(false);

            scroller.updateInput(delta);
        }
    }

    /**
     * Clearing the charm flag makes the next loadContents request charms again after reopening.
     */
    public void close() {
        super.close();
        firstCharmsGetOccurred = false;
    }




    /**
     * Once the base class has finished the request, the current scroller's contents are rebuilt.
     */
    public void setRequestFinished() {
        super.setRequestFinished();

        loadContents();
    }

    /**
     * Draws a bottom border strip at full opacity, 3.4% of the width tall (about 36.7 px on a
     * 1080-wide screen), before the scroller content.
     */
    public synchronized void onScrollerPreRenderCall(Scroller scr, SpriteBatch batch, float delta, float sx, float sy) {
        batch.setColor(1, 1, 1, 1);
        batch.draw(this.engine.game.assetProvider.shopBorderBottom, currentBounds.x, currentBounds.y, currentBounds.width, currentBounds.width*.034f);
    }

    public synchronized void onScrollerRenderCall(Scroller scr, SpriteBatch batch, float delta, float sx, float sy) {
        // Render the card table belonging to the scroller being drawn
        if (scr == scroller1) {
            // Updates the shared fade factor from this table's scrolled state every frame before
            // drawing the table at the scroller offset.
            if (allCharmsTable.hasTableBeenScrolled()) {
                searchScrollAlphaFactor-=delta*3f;
                if (searchScrollAlphaFactor < 0) {
                    searchScrollAlphaFactor = 0;
                }
            }
            else {
                searchScrollAlphaFactor+=delta*3f;
                if (searchScrollAlphaFactor > 1) {
                    searchScrollAlphaFactor = 1;
                }
            }

            allCharmsTable.render(batch, delta, sx, sy);
        }
        if (scr == scroller2) {
            if (allItemsTable.hasTableBeenScrolled()) {
                searchScrollAlphaFactor-=delta*3f;
                if (searchScrollAlphaFactor < 0) {
                    searchScrollAlphaFactor = 0;
                }
            }
            else {
                searchScrollAlphaFactor+=delta*3f;
                if (searchScrollAlphaFactor > 1) {
                    searchScrollAlphaFactor = 1;
                }
            }

            allItemsTable.render(batch, delta, sx, sy);
        }
    }

    public synchronized void onScrollerUpdateInput(Scroller scr, float delta) {

    }

    protected void onSwipeRight() {
        super.onSwipeRight();
    }

    protected void onSwipeLeft() {
        super.onSwipeLeft();
    }

    /**
     * Stores all four banner paths from the response and then starts the banner for the current
     * type; the other three are loaded only when a later open uses their type.
     */
    @Override
    public void onAssetPathsForViewReceived(ISFSObject object) {
        super.onAssetPathsForViewReceived(object);
        achCharmsAssetPath = object.getUtfString("shop_ach_charms_banner");
        achLevelAssetPath = object.getUtfString("shop_ach_level_banner");
        achValorAssetPath = object.getUtfString("shop_ach_valor_banner");
        achItemsAssetPath = object.getUtfString("shop_ach_items_banner");
        checkBannerLoaded();
    }

    /**
     * Does nothing until the charms path is known, even for the other types; each banner is
     * created at most once, shows the pane texture while loading and is fetched through the asset
     * cacher.
     */
    private void checkBannerLoaded() {
        if (achCharmsAssetPath != null) {
            if (engine.storeManager.achDrilldownType == StoreManager.AchDrilldownType.ACH_CHARMS) {
                if (shopBannerAchCharms == null) {
                    shopBannerAchCharms = new GenericCacheableImage(engine);
                    shopBannerAchCharms.setLoadingPlaceholder(engine.assets.pane);
                    shopBannerAchCharms.setImageName(achCharmsAssetPath);
                    engine.assetCacher.loadCachableAsset(achCharmsAssetPath, shopBannerAchCharms);
                }
            }
            else if (engine.storeManager.achDrilldownType == StoreManager.AchDrilldownType.ACH_LEVEL) {
                if (shopBannerAchLevel == null) {
                    shopBannerAchLevel = new GenericCacheableImage(engine);
                    shopBannerAchLevel.setLoadingPlaceholder(engine.assets.pane);
                    shopBannerAchLevel.setImageName(achLevelAssetPath);
                    engine.assetCacher.loadCachableAsset(achLevelAssetPath, shopBannerAchLevel);
                }
            }
            else if (engine.storeManager.achDrilldownType == StoreManager.AchDrilldownType.ACH_VALOR) {
                if (shopBannerAchValor == null) {
                    shopBannerAchValor = new GenericCacheableImage(engine);
                    shopBannerAchValor.setLoadingPlaceholder(engine.assets.pane);
                    shopBannerAchValor.setImageName(achValorAssetPath);
                    engine.assetCacher.loadCachableAsset(achValorAssetPath, shopBannerAchValor);
                }
            }
            else if (engine.storeManager.achDrilldownType == StoreManager.AchDrilldownType.ACH_ITEMS) {
                if (shopBannerAchItems == null) {
                    shopBannerAchItems = new GenericCacheableImage(engine);
                    shopBannerAchItems.setLoadingPlaceholder(engine.assets.pane);
                    shopBannerAchItems.setImageName(achItemsAssetPath);
                    engine.assetCacher.loadCachableAsset(achItemsAssetPath, shopBannerAchItems);
                }
            }
        }
    }


    /**
     * Only while the item scroller is current: clearing the flag forces loadContents to clear the
     * item table and request its first page again.
     */
    public void reloadItems() {
        if (scroller == scroller2) {
            firstItemsGetOcurred = false;
            loadContents();
        }
    }
}
