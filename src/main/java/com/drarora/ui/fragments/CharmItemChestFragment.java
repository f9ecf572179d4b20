/*
 * Shows a full-screen chest of the items tied to the user's focus charm, split into an Active tab
 * backed by availItemsTable in scroller1 and an Expired tab backed by expiredItemsTable in
 * scroller2. init builds the tabs, labels and tables once. open then reads the focus charm from
 * the store manager, lays out the banner, tabs, title and charm box from the screen size, and
 * calls loadContents, which fills the focused scroller and fetches that table's first page only
 * once per opening. Each frame, the scroller hooks draw the banner, borders, charm image and
 * cards, and render draws the tabs, captions and title with an alpha taken from the focused
 * table's scrolling menu alpha. updateInput gives touches to the close button first, then the
 * tabs, then the focused table.
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.BubbleGuide;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.StoreManager;
import com.briradex.engine.network.NetIntent;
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

public class CharmItemChestFragment extends TabbedFragment2Base implements ScrollerListener {
    CardTable expiredItemsTable;
    CardTable availItemsTable;
    /**
     * Charm base of the focus user charm, captured in open; its full image is drawn in the
     * scroller pre-render hook.
     */
    StoreManager.CharmBase focusCharmBase;
    /**
     * Set once a table's first page has been requested. open clears both flags, so loadContents
     * fetches fresh items on the first visit to each tab and afterwards only reopens the cards
     * already held.
     */
    boolean firstCharmsGetOccurred;
    boolean firstItemsGetOcurred;
    Pane emptyWallPane;
    Color topBarPink;
    Color topBarPinkDepressed;
    /**
     * charmLimitBounds is the box the charm image must fit in; charmDrawBounds is the
     * aspect-correct rectangle inside it, computed once per opening by checkCharmSizingSet.
     */
    Rectangle charmDrawBounds;
    Rectangle charmLimitBounds;
    float sourceImageWidthHeightRatio;
    boolean initialCharmTilesGetPending;
    /**
     * Fade-in alpha of the charm image, reset to 0 in open and raised by 4 per second of render
     * time.
     */
    float charmAlpha;
    /**
     * Fade factor for the chest banner. It moves toward 0 while the focused table has been
     * scrolled and back toward 1 otherwise.
     */
    float searchScrollAlphaFactor;
    boolean charmSized;
    GenericCacheableImage chestBanner;
    Color topBlueColor;
    Rectangle bannerArea;
    Button bannerPlaceholder;
    /**
     * tabAlpha is the focused table's scrolling menu alpha for this frame and lastTabAlpha the
     * previous frame's value; comparing the two shows whether the menu is fading out.
     */
    float tabAlpha;
    float lastTabAlpha;
    /**
     * Width over height of the gold tab top texture, used to scale its height to each tab's width.
     */
    float tabTopWidthOverHeight;

    /**
     * Horizontal strips that open stacks down from the top of the screen, in list order.
     */
    List<Rectangle> allAreas;
    Rectangle area1;
    Rectangle area2;
    float sideBorderWidth;
    float threadWidth;
    float threadX;

    Scroller scroller1;
    Scroller scroller2;
    public Button tab1;
    Label tab1Label;
    Sprite tab1Sprite;
    public Button tab2;
    Label tab2Label;
    Sprite tab2Sprite;

    Label titleLabel;
    Label titleSublabel;
    /**
     * Tabs in the order they were first focused since the last open, without duplicates.
     */
    List<Button> tabBackStack;

    public CharmItemChestFragment(EngineController engineRef, EngineController.FragmentStateType stateType) {
        super(engineRef, stateType);
        this.isInMainStack = true;
    }

    /**
     * Banner aspect ratio of 4.729. On a 1000-wide screen the banner is 1000 / 4.729, about 211.5
     * tall.
     */
    float bannerTopWidthOverHeight = 4729/1000f;
    @Override
    public void init() {
        super.init();

        this.tabTime = 0.3f;

        tabBackStack = new ArrayList<>();
        allAreas = new ArrayList<>();

        // CREATE ALL THE ENGINE ELEMENTS
        topBarPink = Color.valueOf("f87674");
        topBarPinkDepressed = Color.valueOf("cb605d");
        topBlueColor = Color.valueOf("78e1f6");
        bannerArea = new Rectangle(0,0,1,1);
        scroller1 = new Scroller(engine);
        scroller2 = new Scroller(engine);
        scroller1.setRenderListener(this);
        scroller2.setRenderListener(this);
        // Both tables must exist before initTable below configures them.
        availItemsTable = new CardTable(engine);
        expiredItemsTable = new CardTable(engine);

        // Both tables get the HIGHLIGHT_ITEM_ON_CHARM click goal.
        initTable(CardTable.CardTableClickGoalType.HIGHLIGHT_ITEM_ON_CHARM);

        bannerPlaceholder = new Button(engine, 0, 0, 1, 1, true);
        tab1 = new Button(engine, 0, 0, 1, 1, true);
        tab1.setTexture(engine.game.assetProvider.shopTabBase);
        tab1.setColor(topBarPink);
        tab1.setColorDepressed(topBarPinkDepressed);
        tab1.setWobbleReact(true);
        tab1.setLabel("Active");
        tab1.setIconColor(Color.WHITE);
        tab1.setIgnoreIconForText(true);
        tab1.setTogglable(true);
        tab1.setExtraIconSpacer(engine.mindim * 0.03f);

        tab2 = new Button(engine, 0, 0, 1, 1, true);
        tab2.setTexture(engine.game.assetProvider.shopTabBase);
        tab2.setColor(topBarPink);
        tab2.setColorDepressed(topBarPinkDepressed);
        tab2.setWobbleReact(true);
        tab2.setLabel("Expired");
        tab2.setIconColor(Color.WHITE);
        tab2.setIgnoreIconForText(true);
        tab2.setTogglable(true);
        tab2.setExtraIconSpacer(engine.mindim * 0.03f);

        titleLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleXLarge * 0.92f);
        titleLabel.setSingleLine(false);
        titleLabel.setAlign(Align.center);
        titleLabel.setMinFontScale(engine.game.assetProvider.fontScaleXSmall * 0.3f);
        titleLabel.setColor(Color.BLACK);
        titleLabel.setCenterVertically(true);
        titleLabel.setContent("");
        titleLabel.setSidePadding(0);
        titleLabel.setTopPadding(0);
        titleLabel.setBottomPadding(0);

        titleSublabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleXLarge * 0.92f);
        titleSublabel.setSingleLine(false);
        titleSublabel.setAlign(Align.center);
        titleSublabel.setMinFontScale(engine.game.assetProvider.fontScaleXSmall * 0.3f);
        titleSublabel.setColor(Color.BLACK);
        titleSublabel.setCenterVertically(true);
        titleSublabel.setContent("");
        titleSublabel.setSidePadding(0);
        titleSublabel.setTopPadding(0);
        titleSublabel.setBottomPadding(0);

        // Tab captions are separate labels drawn in render beside the tab icons.
        tab1Label = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleXLarge * 0.92f);
        tab1Label.setSingleLine(true);
        tab1Label.setAlign(Align.center);
        tab1Label.setMinFontScale(engine.game.assetProvider.fontScaleXSmall * 0.3f);
        tab1Label.setColor(engine.specializer.getShopButtonFontColor());
        tab1Label.setCenterVertically(true);
        tab1Label.setContent("");
        tab1Label.setSidePadding(0);
        tab1Label.setTopPadding(0);
        tab1Label.setBottomPadding(0);
        tab1Label.setContent("Active");
        tab1Sprite = new Sprite(engine.game.assetProvider.itemsActive);

        tab2Label = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleXLarge * 0.92f);
        tab2Label.setSingleLine(true);
        tab2Label.setAlign(Align.center);
        tab2Label.setMinFontScale(engine.game.assetProvider.fontScaleXSmall * 0.3f);
        tab2Label.setColor(engine.specializer.getShopButtonFontColor());
        tab2Label.setCenterVertically(true);
        tab2Label.setContent("");
        tab2Label.setSidePadding(0);
        tab2Label.setTopPadding(0);
        tab2Label.setBottomPadding(0);
        tab2Label.setContent("Expired");
        tab2Sprite = new Sprite(engine.game.assetProvider.itemsExpired);

        charmDrawBounds = new Rectangle(0,0,1,1);
        charmLimitBounds = new Rectangle(0,0,1,1);
        area1 = new Rectangle(0,0,1,1);
        area2 = new Rectangle(0,0,1,1);

        // Registers both tabs and both scrollers with the base class lists. Elsewhere tab1 goes
        // with scroller1 and tab2 with scroller2, as onFullyClosed resets them together.
        allAreas.add(area1);
        allAreas.add(area2);
        tabs.add(tab1);
        tabs.add(tab2);
        scrollers.add(scroller1);
        scrollers.add(scroller2);
        emptyWallPane = new Pane(engine);

        closeVisible = true;

        Color grassColor = Color.valueOf("9acb4e");

        this.setBgTexture(engine.game.assetProvider.pane);
        this.setBgColor(grassColor);

        this.navColor = grassColor;

        close.setTexture(engine.game.assetProvider.shopCloseFragment);
        // Ratio of the gold tab top texture region's pixel width to its pixel height.
        tabTopWidthOverHeight = ((float)engine.game.assetProvider.shopTabGoldTop.getRegionWidth()) / ((float)engine.game.assetProvider.shopTabGoldTop.getRegionHeight());

        this.setCloseVisible(false);

        // The fragment starts on the Active tab.
        scheduleTabChange(tab1);

        setTopBarVisible(false);

    }

    /**
     * Applies the same scroll paging, card type, 0.78 card shrink factor and click goal to both
     * tables. Only the network intent differs, picking active or expired items. If the fragment is
     * not yet initialized, init runs first.
     */
    public void initTable(CardTable.CardTableClickGoalType cardGoal) {
        if(!initialized) {
            this.init();
        }

        // CARD TABLE SETTINGS
        availItemsTable.init(CardTable.PageMode.SCROLL, CardTable.CardTableType.USER_CHARM_ITEMS);
        availItemsTable.setPopulateNetIntent(NetIntent.GETTING_USER_CHARM_AVAILABLE_ITEMS);
        availItemsTable.setCardShrinker(0.78f);
        availItemsTable.disableAutoHeightFit(true);
        availItemsTable.setAutomaticallyPopulateResults(true);
        availItemsTable.setCardGoalClickType(cardGoal);

        // CARD TABLE SETTINGS
        expiredItemsTable.init(CardTable.PageMode.SCROLL, CardTable.CardTableType.USER_CHARM_ITEMS);
        expiredItemsTable.setPopulateNetIntent(NetIntent.GETTING_USER_CHARM_EXPIRED_ITEMS);
        expiredItemsTable.setCardShrinker(0.78f);
        expiredItemsTable.disableAutoHeightFit(true);
        expiredItemsTable.setAutomaticallyPopulateResults(true);
        expiredItemsTable.setCardGoalClickType(cardGoal);

    }


    @Override
    protected void onFullyClosed() {
        setFocusTab(tab1);
        setFocusScroller(scroller1);
        lastScroller = null;
        lastTab = null;
        super.onFullyClosed();
    }

    @Override
    public synchronized void open(boolean forceOpenIgnoreCorners) {
        // A call made while the fragment is opening or fully open is ignored unless
        // forceOpenIgnoreCorners is set.
        if((!opening && !fullyOpen) || forceOpenIgnoreCorners) {
            super.open(forceOpenIgnoreCorners);

            // HIGHLIGHT THE FOCUS CHARM
            engine.itemManager.charmPendingHilightItem = engine.storeManager.getFocusUserCharm();

            // MAKE SURE THE FULL CHARM ASSETS ARE DOWNLOADED
            focusCharmBase = engine.storeManager.getFocusUserCharm().getCharmBase();
            engine.assetCacher.checkCharmFullDowloaded(focusCharmBase);

            // REQUEST THE ASSETS FOR THIS VIEW, SUCH AS THE BANNER
            engine.assetCacherStore.getAssetsForViewIfNeeded(this, "charmItemChest");

            // Resetting these makes loadContents request first pages again and restarts the charm
            // fade-in and the image fitting for this opening.
            firstCharmsGetOccurred = false;
            firstItemsGetOcurred = false;
            initialCharmTilesGetPending = false;
            charmSized = false;
            charmAlpha = 0;
            engine.bubbleGuide.view(BubbleGuide.BubbleGoalType.SHOP_COLLECTION, -1);

            // ENSURE ACTIVE LIST IS SHOWN FIRST
            scheduleTabChange(tab1);
            firstOpen = false;

            availItemsTable.setFocusUserId(engine.storeManager.getUserCharmItemsTableUserId());
            availItemsTable.setPopulateExtraId(engine.storeManager.getFocusUserCharm().charm_id);

            expiredItemsTable.setFocusUserId(engine.storeManager.getUserCharmItemsTableUserId());
            expiredItemsTable.setPopulateExtraId(engine.storeManager.getFocusUserCharm().charm_id);

            // Both orientations cover the full screen. Only the thread width and x differ:
            // landscape uses 70% of the width, starting 13% in.
            if(this.engine.landscape) {
                currentBounds.set(0 * engine.width, 0 * engine.height, 1.0f * engine.width, 1.0f * engine.height);
                threadWidth = currentBounds.width * 0.70f;
                threadX = currentBounds.x + currentBounds.width * 0.13f;
            } else {
                currentBounds.set(0 * engine.width, 0 * engine.height, 1.0f * engine.width, 1.0f * engine.height);
                threadWidth = currentBounds.width;
                threadX = currentBounds.x;
            }

            // Side border width is 1.1% of the screen width, drawn as dark strips in render.
            sideBorderWidth = currentBounds.width * 0.011f;

            // TOP BANNER POSITIONS
            bannerArea.setWidth(currentBounds.width);
            // The banner spans the full width at the top, with its height taken from the aspect
            // ratio.
            bannerArea.setHeight(currentBounds.width / bannerTopWidthOverHeight);

            bannerArea.setX(currentBounds.x);
            bannerArea.setY(currentBounds.y + currentBounds.height - bannerArea.height);
            bannerPlaceholder.set(bannerArea.x, bannerArea.y, bannerArea.width, bannerArea.height);

            // EXTRA AREAS
            float y = 0;
            for(int a = 0; a < allAreas.size(); a ++) {
                Rectangle area = allAreas.get(a);
                y += area.height;
                area.set(currentBounds.x, currentBounds.y + currentBounds.height - y, currentBounds.width, area.height);
            }


            // The close button is a square of 9% of the smaller screen dimension, inset from the
            // top-right corner by 10% of its size.
            float closeSize = engine.mindim * 0.09f;
            close.set(currentBounds.x + currentBounds.width * 1.0f - closeSize * 1.1f, currentBounds.y + (currentBounds.height * 1.0f) - closeSize * 1.1f, closeSize, closeSize, true);

            // The two tabs split the width in halves and sit directly below the banner.
            tab1.set(currentBounds.x + currentBounds.width * 0, currentBounds.y + currentBounds.height * 1 - tabHeight - bannerArea.height, currentBounds.width * 0.5f, tabHeight, false);
            tab2.set(currentBounds.x + currentBounds.width * 0.5f, currentBounds.y + currentBounds.height * 1 - tabHeight - bannerArea.height, currentBounds.width * 0.5f, tabHeight, false);


            // Clears the buttons' own text labels; the captions come from tab1Label and tab2Label,
            // drawn in render.
            tab1.textLabel = null;
            tab2.textLabel = null;

            // The caption box fills 70% of the tab width and 80% of its height, starting 20% in
            // from the left and 7% up. The icon is a square of 62% of the caption height (57% for
            // tab2), centred vertically on it; render resets its x each frame.
            tab1Label.setSizeForceResize(tab1.bounds.width * 0.7f, tab1.bounds.height * 0.8f);
            tab1Label.setPosition(tab1.bounds.x + tab1.bounds.width * 0.2f, tab1.bounds.y + tab1.bounds.height * 0.07f);
            float s = tab1Label.getHeight() * 0.62f;
            tab1Sprite.setSize(s, s);
            tab1Sprite.setPosition(tab1Label.getX(), tab1Label.getY() + tab1Label.getHeight() * 0.5f - s * 0.5f);

            tab2Label.setSizeForceResize(tab2.bounds.width * 0.7f, tab2.bounds.height * 0.8f);
            tab2Label.setPosition(tab2.bounds.x + tab2.bounds.width * 0.2f, tab2.bounds.y + tab2.bounds.height * 0.07f);
            s = tab2Label.getHeight() * 0.57f;
            tab2Sprite.setSize(s, s);
            tab2Sprite.setPosition(tab2Label.getX(), tab2Label.getY() + tab2Label.getHeight() * 0.5f - s * 0.5f);


            // The charm box is a quarter of the width and 1.6 banner heights tall, 5% in from the
            // left, with its top 5% of its height below the screen top, so it reaches below the
            // banner. On a 1000-wide screen it is 250 by about 338.4.
            float charmLimitWidth = currentBounds.width * 0.25f;
            float charmLimitHeight = bannerArea.height * 1.6f;
            charmLimitBounds.set(currentBounds.x + currentBounds.width * 0.05f, currentBounds.y + currentBounds.height - charmLimitHeight * 1.05f, charmLimitWidth, charmLimitHeight);


            titleLabel.setMaxFontScale(engine.game.assetProvider.fontScaleXLarge * 0.92f);
            titleLabel.setContent(focusCharmBase.name + "'s");
            // The title shows the charm name with "'s" above the word "Chest". Both labels are 40%
            // of the width, start 30% in and are 0.3 banner heights tall, placed inside the
            // banner.
            titleLabel.setPosition(currentBounds.x + currentBounds.width * 0.3f, currentBounds.y + currentBounds.height - bannerArea.height * 0.55f);
            titleLabel.setSizeForceResize(currentBounds.width * 0.4f, bannerArea.height * 0.3f);

            titleSublabel.setMaxFontScale(engine.game.assetProvider.fontScaleXLarge * 0.92f);
            titleSublabel.setContent("Chest");
            titleSublabel.setPosition(currentBounds.x + currentBounds.width * 0.3f, currentBounds.y + currentBounds.height - bannerArea.height * 0.87f);
            titleSublabel.setSizeForceResize(currentBounds.width * 0.4f, bannerArea.height * 0.3f);

            searchScrollAlphaFactor = 1f;

            tabBackStack.clear();
            // The back stack restarts with only the tab focused now.
            tabBackStack.add(focusTab);

            // The loop variable shadows the focused scroller field; each scroller gets the full
            // area below the tabs and banner.
            for(int i = 0; i < scrollers.size(); i ++) {
                Scroller scroller = scrollers.get(i);
                scroller.init(currentBounds.x, currentBounds.y, currentBounds.width, currentBounds.height * 1.0f - tabHeight - bannerArea.height);
            }

            // Both tables open 1.5 tab heights short of that area. On a first fetch, loadContents
            // reopens the focused table at its own viewable height.
            availItemsTable.clear();
            availItemsTable.open(currentBounds.x, currentBounds.y, currentBounds.width, currentBounds.height * 1.0f - tabHeight  * 1.5f - bannerArea.height);

            expiredItemsTable.clear();
            expiredItemsTable.open(currentBounds.x, currentBounds.y, currentBounds.width, currentBounds.height * 1.0f - tabHeight  * 1.5f - bannerArea.height);

            // loadContents fills only the focused scroller, and the following updateUi acts on
            // that focused scroller field.
            loadContents();
            scroller.updateUi();

        }
    }

    @Override
    public void onTabOpened() {
        // KEEP THE FOCUSED TABLE'S UI UPDATING
        if(focusTab == tab1) {
            availItemsTable.keepUpdatingUI();
        } else if(focusTab == tab2){
            expiredItemsTable.keepUpdatingUI();
        }

        // TAB BACK STACK IS USED TO REMEMBER LAST TABS FOCUSED IN ORDER
        if(!tabBackStack.contains(focusTab)) {
            tabBackStack.add(focusTab);
        }
        super.onTabOpened();
    }

    @Override
    public synchronized void loadContents() {
        // The viewable height leaves room for 1.2 tab heights plus the banner. On a 1000 by 2000
        // screen with a tab height of 100 and a banner of 211.5, that is 2000 - 120 - 211.5 =
        // 1668.5.
        float heightViewable = currentBounds.height * 1.0f - tabHeight * 1.2f - bannerArea.height;

        if(scroller == scroller1) {

            // CLEAR AND PRE FILL SCROLLER TO BE THE SIZE OF THE AVAILABLE SPACE FOR INSTANT RENDERING
            scroller.clear();
            scroller.init(currentBounds.x, currentBounds.y, currentBounds.width, heightViewable);
            Pane pane = emptyWallPane;
            // The same emptyWallPane is reused by both scrollers and moves into whichever one is
            // loading.
            scroller.initBlankPane(pane, "", null);
            scroller.addPane(pane);
            pane.setBackgroundVisibility(false);
            pane.setPaddingYTop(engine.mindim*0.04f);

            float space = engine.mindim * 0.3f;

            availItemsTable.onFocused();

            // GET INITIAL ITEMS
            if(!firstCharmsGetOccurred) {
                availItemsTable.clear();
                availItemsTable.open(currentBounds.x, currentBounds.y, currentBounds.width, heightViewable);
                initialCharmTilesGetPending = true;
                availItemsTable.loadInitialObjects();
            } else {
                availItemsTable.openCards();
                SmartLog.log("CharmListTileFrag loadContents() SKIPPING CARD GET, FIRST GET OCCURRED");
            }

            // Set after either branch, so later calls in this opening skip the network fetch.
            firstCharmsGetOccurred = true;
            availItemsTable.keepUpdatingUI();
        }

        if(scroller == scroller2) {
            // CLEAR AND PRE FILL SCROLLER TO BE THE SIZE OF THE AVAILABLE SPACE FOR INSTANT RENDERING
            scroller.clear();
            scroller.init(currentBounds.x, currentBounds.y, currentBounds.width, heightViewable);
            Pane pane = emptyWallPane;
            scroller.initBlankPane(pane, "", null);
            scroller.addPane(pane);

            pane.setBackgroundVisibility(false);
            pane.setPaddingYTop(engine.mindim*0.04f);
            float space = engine.mindim * 0.3f;

            expiredItemsTable.onFocused();

            // GET INITIAL ITEMS
            if(!firstItemsGetOcurred) {
                expiredItemsTable.clear();
                expiredItemsTable.open(currentBounds.x, currentBounds.y, currentBounds.width, heightViewable);
                SmartLog.log("CharmFrag calling loadInitialObjects");
                expiredItemsTable.loadInitialObjects();
            } else {
                expiredItemsTable.openCards();
                SmartLog.log("CharmListTileFrag loadContents() SKIPPING CARD GET, FIRST GET OCCURRED");
            }

            firstItemsGetOcurred = true;
            expiredItemsTable.keepUpdatingUI();
        }

        scroller.updateUi();
    }

    @Override
    public void preload() {
        super.preload();
    }

    @Override
    public synchronized void render(SpriteBatch batch, float stateTime) {
        super.render(batch, stateTime);

        batch.begin();

        // The close button uses navColor.a as left by the previous frame, since navColor.a is
        // updated just below.
        batch.setColor(1,1,1,navColor.a);
        close.renderWithAlpha(batch, stateTime, 1.0f);

        // While the focused table's menu alpha is below 1 and not rising from the last frame, the
        // engine is asked to schedule a scroller alpha decrease. For example, 0.8 after 0.9
        // triggers it, but 0.9 after 0.8 does not. navColor.a then follows tabAlpha; with no
        // matching scroller, tabAlpha and navColor.a stay at 1.
        lastTabAlpha = tabAlpha;
        tabAlpha = 1;
        if(scroller == scroller1) {
            tabAlpha = availItemsTable.getScrollingMenuAlpha();
            if(lastTabAlpha >= tabAlpha && tabAlpha < 1.0f) {
                engine.scheduleScrollerAlphaDecrease();
            }
            navColor.a = tabAlpha;
        } else if(scroller == scroller2) {
            tabAlpha = expiredItemsTable.getScrollingMenuAlpha();
            if(lastTabAlpha >= tabAlpha && tabAlpha < 1.0f) {
                engine.scheduleScrollerAlphaDecrease();
            }
            navColor.a = tabAlpha;
        } else {
            navColor.a = 1;
        }

        // Dark strips at 22% opacity along the left and right screen edges.
        batch.setColor(0,0,0,0.22f);
        float sideWidth = sideBorderWidth;
        batch.draw(engine.game.assetProvider.pane, currentBounds.x, currentBounds.y, sideWidth, currentBounds.height);
        batch.draw(engine.game.assetProvider.pane, currentBounds.x + currentBounds.width - sideWidth, currentBounds.y, sideWidth, currentBounds.height);

        // RENDER DRAW TABS
        engine.game.assetProvider.fontMain.setColor(0.1f,0.1f,0.1f,1);
        for(Button tab : tabs) {
            batch.setColor(1, 1, 1, tabAlpha);
            tab.renderWithAlphaPlusDepressed(batch, stateTime, tabAlpha);

            // DRAW THIN SHADOW STRIPS ON BOTH SIDES OF THE TAB
            batch.setColor(0,0,0,0.40f * tabAlpha);
            // Each shadow strip is 1% of the tab's drawn width and covers the lower 70% of its
            // height.
            float shadX = tab.drawBounds.width*0.01f;
            batch.draw(engine.game.assetProvider.pane, tab.drawBounds.x, tab.drawBounds.y, shadX, tab.drawBounds.height*0.7f);
            batch.draw(engine.game.assetProvider.pane, tab.drawBounds.x + tab.drawBounds.width - shadX, tab.drawBounds.y, shadX, tab.drawBounds.height*0.7f);
        }

        // GOLD TAB TOPS AND BORDER BELOW TABS
        float rendX;
        float rendWidth;
        float tsY = 0;
        float tsHeight;
        batch.setColor(1,1,1,tabAlpha * 1.0f);
        for(Button tab : tabs) {
            rendX = tab.drawBounds.x;
            rendWidth = tab.drawBounds.width;
            // Each gold top keeps its texture aspect and hugs the top edge of the tab's drawn
            // bounds. tsY ends as the bounds y of the last tab, which both tabs share.
            tsHeight = rendWidth / tabTopWidthOverHeight;
            batch.draw(engine.game.assetProvider.shopTabGoldTop, rendX, tab.drawBounds.y + tab.drawBounds.height - tsHeight, rendWidth, tsHeight);
            tsY = tab.bounds.y;
        }
        // The border below the tabs spans the full width at its gilding aspect and is lowered by
        // 70% of its height, so it overlaps the tab bottoms.
        tsHeight = currentBounds.width / engine.game.assetProvider.getTabGildingWoH();
        tsY -= tsHeight * 0.7f;
        batch.draw(engine.game.assetProvider.shopBorderBelowTabs, currentBounds.x, tsY, currentBounds.width, tsHeight);

        tab1Label.render(batch, stateTime, navColor.a);
        tab2Label.render(batch, stateTime, navColor.a);
        // RENDER TITLE LABELS
        titleLabel.render(batch, stateTime, navColor.a);
        titleSublabel.render(batch, stateTime, navColor.a);

        batch.setColor(1,1,1,navColor.a);
        // Places each icon just left of the centred caption text: label centre, minus half the
        // rendered text width, minus a gap, minus the icon width. For a label at x 100, width 350,
        // text 120 wide, gap 12 and icon 50, that gives x = 100 + 175 - 60 - 12 - 50 = 153.
        tab1Sprite.setX(tab1Label.getX() + tab1Label.getWidth() * 0.5f - tab1Label.getRenderWidth() * 0.5f - engine.mindim * 0.012f - tab1Sprite.getWidth());
        tab1Sprite.draw(batch, navColor.a);

        tab2Sprite.setX(tab2Label.getX() + tab2Label.getWidth() * 0.5f - tab2Label.getRenderWidth() * 0.5f - engine.mindim * 0.019f - tab2Sprite.getWidth());
        tab2Sprite.draw(batch, navColor.a);

        batch.end();

    }

    /**
     * Fits the charm image into charmLimitBounds, keeping its aspect, once per opening. It returns
     * without marking the image sized until the full image is loaded. An image wider than the box
     * fills the width and is aligned to the box top; otherwise it fills the height and is centred
     * horizontally. With a 250 by 338.4 box, a 2:1 image becomes 250 by 125, raised by 213.4, and
     * a 1:2 image becomes about 169.2 by 338.4 with margins of about 40.4 on each side.
     */
    private void checkCharmSizingSet() {
        if(!charmSized) {
            if(focusCharmBase == null || focusCharmBase.getImageFull() == null || !focusCharmBase.getImageFull().isLoaded) return;
            sourceImageWidthHeightRatio = (float)focusCharmBase.getImageFull().texture.getWidth() / (float)focusCharmBase.getImageFull().texture.getHeight();
            float drawRatio = charmLimitBounds.getWidth()/charmLimitBounds.getHeight();

            if(sourceImageWidthHeightRatio > drawRatio) {
                float top;
                top = this.charmLimitBounds.height - this.charmLimitBounds.width / sourceImageWidthHeightRatio;
                charmDrawBounds.set(charmLimitBounds.x, charmLimitBounds.y + top, charmLimitBounds.width, this.charmLimitBounds.width / sourceImageWidthHeightRatio );
            } else {
                float margSide = (charmLimitBounds.width - charmLimitBounds.height * sourceImageWidthHeightRatio) * 0.5f;
                charmDrawBounds.set(charmLimitBounds.x + margSide, charmLimitBounds.y, charmLimitBounds.height * sourceImageWidthHeightRatio, charmLimitBounds.height);
            }

            charmSized = true;
        }
    }


    @Override
    public synchronized void updateInput(float delta) {
        boolean allowInput = true;
        super.updateInput(delta);

        boolean tabInputEnabled = true;


        if(scroller == scroller1) {
            if(availItemsTable.getScrollingMenuAlpha() < 0.5f) {
                tabInputEnabled = false;
            }
        } else if(scroller == scroller2) {
            if(expiredItemsTable.getScrollingMenuAlpha() < 0.5f) {
                tabInputEnabled = false;
            }
        }

        if(this.close.checkInputWide()) {
            close();
            allowInput = false;
        }

        if(tabInputEnabled) {
            int t = 0;
            for(Button tab : tabs) {
                if(tab.checkInput()) {
                    scheduleTabChange(tab);
                    if(tab == tab1) allowInput = false;
                    if(tab == tab2) allowInput = false;
                    allowInput = false;
                }
                t++;
            }
        }

        if(allowInput) {

            if(this.close.depressed) {
                allowInput = false;
            }
        }
        if(allowInput) {
            if(scroller == scroller1) {
                availItemsTable.updateInput(delta);
            }
            if(scroller == scroller2) {
                expiredItemsTable.updateInput(delta);
            }
            // Both scrollers are set non-scrollable each frame before the focused one processes
            // input.
            scroller1.setScrollable(false);
            scroller2.setScrollable(false);
            scroller.updateInput(delta);
        }
    }


    @Override
    public void close() {
        super.close();
        this.firstCharmsGetOccurred = false;
    }

    @Override
    public void setRequestFinished() {
        super.setRequestFinished();

        loadContents();
    }

    @Override
    public synchronized void onScrollerPreRenderCall(Scroller scroller, SpriteBatch batch, float delta, float viewportX, float viewportY) {

        if(chestBanner != null) {
            // The banner alpha is multiplied by the scroll fade factor as well as the nav alpha.
            this.chestBanner.render(batch, delta, bannerArea.x, bannerArea.y, bannerArea.width, bannerArea.height, searchScrollAlphaFactor * navColor.a);
        }

        batch.setColor(1,1,1,1);
        batch.draw(engine.game.assetProvider.shopBorderBottom, currentBounds.x, currentBounds.y, currentBounds.width, 0.034f * currentBounds.width);
        batch.draw(engine.game.assetProvider.shopBorderTop, currentBounds.x, currentBounds.y + currentBounds.height - 0.045f * currentBounds.width, currentBounds.width, 0.045f * currentBounds.width);

        charmAlpha += 4 * delta;
        if(charmAlpha > 1) {
            charmAlpha = 1;
        }

        // RENDER CHARM
        try {
            if (focusCharmBase.getImageFull() != null) {
                if (focusCharmBase.getImageFull().isReadyToRender()) {
                    checkCharmSizingSet();
                    focusCharmBase.getImageFull().render(batch, delta, charmDrawBounds.x, charmDrawBounds.y, charmDrawBounds.width, charmDrawBounds.height, charmAlpha * navColor.a);
                }
            }
        } catch (Exception e) {
            SmartLog.logError(e);
        }

    }

    @Override
    public synchronized void onScrollerRenderCall(Scroller scroller, SpriteBatch batch, float delta, float viewportX, float viewportY) {
        if(scroller == scroller1) {
            if(availItemsTable.hasTableBeenScrolled()) {
                searchScrollAlphaFactor -= delta * 3;
                if(searchScrollAlphaFactor < 0) {
                    searchScrollAlphaFactor = 0;
                }

            } else {
                searchScrollAlphaFactor += delta * 3;
                if(searchScrollAlphaFactor > 1) {
                    searchScrollAlphaFactor = 1;
                }
            }

            availItemsTable.render(batch, delta, viewportX, viewportY);
        }

        if(scroller == scroller2) {
            if(expiredItemsTable.hasTableBeenScrolled()) {
                searchScrollAlphaFactor -= delta * 3;
                if(searchScrollAlphaFactor < 0) {
                    searchScrollAlphaFactor = 0;
                }

            } else {
                searchScrollAlphaFactor += delta * 3;
                if(searchScrollAlphaFactor > 1) {
                    searchScrollAlphaFactor = 1;
                }
            }

            expiredItemsTable.render(batch, delta, viewportX, viewportY);
        }
    }


    @Override
    public synchronized void onScrollerUpdateInput(Scroller scroller, float delta) {

    }


    @Override
    protected void onSwipeRight() {
        super.onSwipeRight();
        if(focusTab == tab2) {
            scheduleTabChange(tab1);
        }
    }

    @Override
    protected void onSwipeLeft() {
        super.onSwipeLeft();
        if(focusTab == tab1) {
            scheduleTabChange(tab2);
        }
    }

    @Override
    public void onAssetPathsForViewReceived(ISFSObject assetPathsObject) {
        super.onAssetPathsForViewReceived(assetPathsObject);
        String path = assetPathsObject.getUtfString("chest_banner");
        if(chestBanner == null) {
            chestBanner = new GenericCacheableImage(engine);
            chestBanner.setLoadingPlaceholder(engine.assets.pane);
            chestBanner.setImageName(path);
            engine.assetCacher.loadCachableAsset(path, chestBanner);
        }
    }

}
