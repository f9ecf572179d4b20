/*
 * Builds a two-tab shop panel where the first tab's scroller holds a reward wheel slide and the
 * second holds a video-ad quest slide. A tab press or a horizontal swipe calls the base class's
 * scheduleTabChange to switch between them. init creates the tabs, scrollers and panes once. Each
 * open recomputes the bounds and then places the banner, the tabs and the scrollers in that order,
 * since each is placed from the heights before it. It then fills the base class's current scroller
 * through loadContents. The banner image is created only when the asset-path reply arrives, and
 * render draws it only after that.
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.briradex.engine.BubbleGuide;
import com.briradex.engine.EngineController;
import com.briradex.engine.ui.base.TabbedFragment2Base;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.GenericCacheableImage;
import com.briradex.engine.ui.element.Pane;
import com.briradex.engine.ui.element.Scroller;
import com.briradex.engine.ui.element.ScrollerListener;
import com.briradex.engine.ui.slides.SlideRewardWheel;
import com.briradex.engine.ui.slides.SlideVideoAdQuest;
import com.smartfoxserver.v2.entities.data.ISFSObject;

/**
 * Allows navigation between free daily rewards
 * and video ads elements by swipe.
 */
public class ShopRewardsFragment extends TabbedFragment2Base implements ScrollerListener {

    /**
     * One scroller per tab. They are added to scrollers in the same order that tab1 and tab2 are
     * added to tabs.
     */
    Scroller scroller1, scroller2;
    Pane pane1, pane2;
    /**
     * Width over height of the gold tab-top texture. render divides a tab's width by it to get the
     * height of the gold strip.
     */
    float tabTopWidthOverHeight;

    Button tab1, tab2,rewardsBannerPlaceholder;

    Color topBarPink;
    Color topBarPinkDepressed;
    Rectangle bannerArea;
    /**
     * Banner width over height, so the banner height is width / 4.743. For example, a 474.3 px
     * wide banner is 100 px tall.
     */
    float bannerTopWidthOverHeight = 4.743f;


    GenericCacheableImage shopRewardsWheelBg;
    GenericCacheableImage shopRewardsBanner;

    /**
     * Set in open to 1.1% of the current bounds width, and used for the dark strips on both side
     * edges.
     */
    float sideBorderWidth;


    public ShopRewardsFragment(EngineController engine, EngineController.FragmentStateType fragmentStateType) {
        super(engine, fragmentStateType);
        isInMainStack = true;

    }


    @Override
    public void init() {
        super.init();


        topBarPink = Color.valueOf("7e5288");
        topBarPinkDepressed = Color.valueOf("a765b5");

        // A 1x1 placeholder. open resizes it from the current bounds every time.
        bannerArea = new Rectangle(0,0,1f,1f);


        scroller1 = new Scroller(engine);
        scroller1.setParentFragment(this);
        // Sends this scroller's render callbacks to the onScroller* methods below.
        scroller1.setRenderListener(this);

        scroller2 = new Scroller(engine);
        scroller2.setParentFragment(this);
        scroller2.setRenderListener(this);


        // Used only as a hit area over the banner. open copies bannerArea into it, and updateInput
        // shows the earn-rewards alert when it is pressed.
        rewardsBannerPlaceholder = new Button(engine,0f,0f,1f,1f,true);


        // Setup all the regular buttons. //

        tab1 = new Button(engine, 0, 0, 1, 1, true);
        tab1.setTexture(engine.game.assetProvider.shopTabBase);
        tab1.setColor(topBarPink);
        tab1.setColorDepressed(topBarPinkDepressed);
        tab1.setWobbleReact(true);
        tab1.setLabel("Daily Bonus");
        tab1.setIconColor(Color.WHITE);
        tab1.setIgnoreIconForText(true);
        tab1.setTogglable(true);
        tab1.setExtraIconSpacer(engine.mindim * 0.03f);
        // Ties this tab to the wheel-tab guide bubble, and the next line offsets that bubble by
        // amounts scaled to mindim.
        tab1.registerWithBubble(BubbleGuide.BubbleType.SHOP_REWARDS_WHEEL_TAB,-1);
        engine.bubbleGuide.adjustButton(BubbleGuide.BubbleType.SHOP_REWARDS_WHEEL_TAB,-1,engine.mindim * 0.04f,engine.mindim * 0.02f,0f,0f);


        tab2 = new Button(engine, 0, 0, 1, 1, true);
        tab2.setTexture(engine.game.assetProvider.shopTabBase);
        tab2.setColor(topBarPink);
        tab2.setColorDepressed(topBarPinkDepressed);
        tab2.setWobbleReact(true);
        tab2.setLabel("Quests");
        tab2.setIconColor(Color.WHITE);
        tab2.setIgnoreIconForText(true);
        tab2.setTogglable(true);
        tab2.setExtraIconSpacer(engine.mindim * 0.03f);
        // Same bubble setup as tab1, but for the quest-tab bubble.
        tab2.registerWithBubble(BubbleGuide.BubbleType.SHOP_REWARDS_QUEST_TAB,-1);
        engine.bubbleGuide.adjustButton(BubbleGuide.BubbleType.SHOP_REWARDS_QUEST_TAB,-1,engine.mindim * 0.04f,engine.mindim * 0.02f,0f,0f);


        // The order here sets the draw order in render and decides which tab's y ends up in
        // lastTabY.
        tabs.add(tab1);
        tabs.add(tab2);


        scrollers.add(scroller1);
        scrollers.add(scroller2);


        pane1 = new Pane(engine);
        pane2 = new Pane(engine);


        Color tanBg = Color.valueOf("e4ff79");
        setBgTexture(engine.game.assetProvider.pane);
        setBgColor(tanBg);
        // render reads navColor's alpha to fade the banner and the close button.
        navColor = tanBg;
        close.setTexture(engine.game.assetProvider.shopCloseFragment);

        setTopBarVisible(false);

        // The cast forces float division. Two int region sizes would otherwise truncate the ratio.
        tabTopWidthOverHeight = engine.game.assetProvider.shopTabGoldTop.getRegionWidth() / (float)engine.game.assetProvider.shopTabGoldTop.getRegionHeight();


    }


    @Override
    public void open(boolean animate) {
        super.open(animate);

        // Asks the server for the daily reward status each time the panel opens, before anything
        // is laid out.
        engine.netManager.getShopDailyRewardsStatus();
        engine.alertManager.alert(engine.languageManager.getLang("ALERT_EARN_REWARDS"));

        setTopLabelContent("");

        engine.assetCacherStore.getAssetsForViewIfNeeded(this, "shopRewards");
        // Only the very first open schedules the Daily Bonus tab here. onFullyClosed returns focus
        // to tab1 for later opens.
        if (firstOpen) {
            scheduleTabChange(tab1);
            firstOpen = false;
        }

        engine.bubbleGuide.view(BubbleGuide.BubbleGoalType.SHOP_REWARDS,-1);



        // Take up the entire screen in portrait mode. //
        if (engine.landscape) {
            // In landscape the panel takes the right half of the screen. For example, 1920x1080
            // gives x = 960 and width 960.
            currentBounds.set(engine.width * 0.5f,engine.height * 0f,engine.width * 0.5f,engine.height * 1f);
        }
        else {
            currentBounds.set(engine.width * 0f,engine.height * 0f,engine.width * 1f,engine.height * 1f);
        }



        sideBorderWidth = currentBounds.width * 0.011f;

        // The banner sits at the top of the current bounds //
        bannerArea.setWidth(currentBounds.width);
        // The banner keeps its aspect ratio and is pinned to the top edge. For example, a 960 px
        // width gives a height of about 202.4, and y = top - 202.4.
        bannerArea.setHeight(currentBounds.width / bannerTopWidthOverHeight);
        bannerArea.setX(currentBounds.x);
        bannerArea.setY(currentBounds.y + currentBounds.height - bannerArea.height);

        rewardsBannerPlaceholder.set(bannerArea.x,bannerArea.y,bannerArea.width,bannerArea.height);

        float buttonSize = engine.mindim * 0.09f;

        close.set(currentBounds.x + (currentBounds.width * 1.0f) - (buttonSize * 1.1f), currentBounds.y + (currentBounds.height * 1.0f) - (buttonSize * 1.1f), buttonSize, buttonSize, true);

        // Both tabs sit directly below the banner, each taking half the width, so tab2 starts at
        // the midpoint.
        tab1.set(currentBounds.x + (currentBounds.width * 0.0f), currentBounds.y + (currentBounds.height * 1.0f) - tabHeight - bannerArea.height, currentBounds.width * 0.5f, tabHeight, false);
        tab2.set(currentBounds.x + (currentBounds.width * 0.5f), currentBounds.y + (currentBounds.height * 1.0f) - tabHeight - bannerArea.height, currentBounds.width * 0.5f, tabHeight, false);

        close.setWobbleReact(true);




        for (Scroller scroller: scrollers) {
            // Both scrollers get bounds, not just the current one. The height left under the tabs
            // is total height - 1.1 * tabHeight - banner height.
            scroller.init(currentBounds.x,currentBounds.y,currentBounds.width,(currentBounds.height * 1.0f) - (tabHeight * 1.1f) - bannerArea.height);
        }



        // loadContents rebuilds only the scroller that currently has focus.
        loadContents();

        setCloseVisible(false);

        scroller.updateUi();





    }

    @Override
    public void loadContents() {


        // Each branch clears the scroller before it re-adds its pane and a newly created slide, so
        // every call starts the content over.
        if (scroller == scroller1) {

            scroller.clear();
            scroller.init(currentBounds.x,currentBounds.y,currentBounds.width,(currentBounds.height * 1.0f) - (tabHeight * 1.1f) - bannerArea.height);
            scroller.initBlankPane(pane1,"",null);
            scroller.addPane(pane1);

            pane1.setBackgroundVisibility(false);
            pane1.setPaddingYTop(engine.mindim * 0.01f);
            pane1.setRenderShapes(true);

            SlideRewardWheel slideRewardWheel = new SlideRewardWheel(engine);
            slideRewardWheel.init(pane1);
            pane1.addSlide(slideRewardWheel);
        }
        else if (scroller == scroller2) {

            // Asks the server for the current quest before the quest slide is built.
            engine.netManager.checkQuestAvailability(); // Update the quest currently available. //

            scroller.clear();
            scroller.init(currentBounds.x,currentBounds.y,currentBounds.width,(currentBounds.height * 1.0f) - (tabHeight * 1.1f) - bannerArea.height);
            scroller.initBlankPane(pane2,"",null);
            scroller.addPane(pane2);

            pane2.setBackgroundVisibility(false);
            // Much larger top padding than pane1 (0.1 vs 0.01 of mindim).
            pane2.setPaddingYTop(engine.mindim * 0.1f);


            SlideVideoAdQuest slideVideoAdQuest = new SlideVideoAdQuest(engine);
            slideVideoAdQuest.init(pane2);
            pane2.addSlide(slideVideoAdQuest);
        }



        // These limits apply to whichever scroller was just filled by the branch above.
        scroller.setMaxScrollPortrait(2.05f);
        scroller.setMaxScrollLandscape(0.995f);

        scroller.updateUi();


    }


    @Override
    protected void onFullyClosed() {

        // Resets focus so the next open starts on Daily Bonus. Clearing lastTab and lastScroller
        // drops the remembered selection before the base class finishes closing.
        setFocusTab(tab1);
        setFocusScroller(scroller1);

        lastScroller = null; // Default tabs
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


        // Runs every frame, but only once the open animation has finished.
        if (fullyOpen) {
            engine.fragmentManager.setUsesStageArea(true);
        }



        batch.begin();


        // Banner
        if (shopRewardsBanner != null) {

            // The banner fades with navColor's alpha, so it follows the panel's fade.
            batch.setColor(1f,1f,1f,navColor.a);
            shopRewardsBanner.render(batch,delta,bannerArea.x,bannerArea.y,bannerArea.width,bannerArea.height,navColor.a);
        }


        // Side edges
        batch.setColor(0.0f, 0.0f, 0.0f, 0.22f);
        batch.draw(engine.game.assetProvider.pane,currentBounds.x,currentBounds.y,sideBorderWidth,currentBounds.height);
        batch.draw(engine.game.assetProvider.pane,currentBounds.x + currentBounds.width - sideBorderWidth,currentBounds.y,sideBorderWidth,currentBounds.height);


        engine.game.assetProvider.fontMain.setColor(0.1f,0.1f,0.1f,1f);
        for (Button tabButton: tabs) {
            batch.setColor(1f, 1f, 1f, 1f);

            tabButton.render(batch,delta);


            // Side edges of tabs

            batch.setColor(0.0f, 0.0f, 0.0f, 0.4f);
            // Each tab edge is 1% of the tab width, and the edges cover only the lower 70% of the
            // tab's height.
            float edgeWidth = tabButton.drawBounds.width * 0.01f;
            batch.draw(engine.game.assetProvider.pane,tabButton.drawBounds.x,tabButton.drawBounds.y,edgeWidth,tabButton.drawBounds.height * 0.70f);
            batch.draw(engine.game.assetProvider.pane,tabButton.drawBounds.x + tabButton.drawBounds.width - edgeWidth,tabButton.drawBounds.y,edgeWidth,tabButton.drawBounds.height * 0.70f);

        }


        batch.setColor(1f, 1f, 1f, 1f);

        // Because both tabs share one y, this ends up as the tab row's y no matter which tab comes
        // last.
        float lastTabY = 0f;
        for (Button tabButton : tabs) {
            // The gold strip keeps the texture's aspect ratio. For example, a 480 px tab with a
            // ratio of 6 gets an 80 px strip at its top.
            float topBarGoldHeight = tabButton.drawBounds.width / tabTopWidthOverHeight;
            batch.draw(engine.game.assetProvider.shopTabGoldTop, tabButton.drawBounds.x, tabButton.drawBounds.y + tabButton.drawBounds.height - topBarGoldHeight, tabButton.drawBounds.width, topBarGoldHeight);
            lastTabY = tabButton.bounds.y;
        }

        // Main border rectangle under the tabs
        float topBorderHeight = currentBounds.width / engine.game.assetProvider.getTabGildingWoH();
        // The border is placed 70% below the tab row's y, so its top 30% overlaps the tabs.
        batch.draw(engine.game.assetProvider.shopBorderBelowTabs,currentBounds.x,lastTabY - (topBorderHeight * 0.70f),currentBounds.width,topBorderHeight);

        // Labels are drawn after the gold tops and the border so the text stays on top.
        for (Button tabButton: tabs) {
            tabButton.renderText(batch,engine.game.assetProvider.fontMain,0.63f,engine.game.assetProvider.fontScaleLarge * 0.8f);
        }



        batch.setColor(1f, 1f, 1f, navColor.a);
        close.renderWithAlpha(batch, delta, 1f);


        // Bottom border
        batch.setColor(1f,1f,1f,1f);
        // The bottom border's height is 3.4% of the panel width.
        batch.draw(engine.game.assetProvider.shopBorderBottom,currentBounds.x,currentBounds.y,currentBounds.width,currentBounds.width * 0.034f);


        batch.end();
    }



    @Override
    public void onTabOpened() {



        if (focusTab == tab2) {
        }




        super.onTabOpened();


    }


    @Override
    public synchronized void onScrollerRenderCall(Scroller scroller, SpriteBatch batch, float scrollerX, float scrollerY, float alpha) {
       if (scroller == scroller2) {
        }
    }

    @Override
    public void onScrollerUpdateInput(Scroller scroller, float delta) {

    }

    @Override
    public void onScrollerPreRenderCall(Scroller scroller, SpriteBatch batch, float scrollerX, float scrollerY, float alpha) {

    }





    @Override
    public void updateInput(float delta) {
        boolean canUpdateInput = true;

        super.updateInput(delta);


        // A tab press schedules the switch and sets canUpdateInput to false, so close, the
        // scroller and the banner get no input this frame.
        for (Button tabButton : tabs) {
            if (tabButton.checkInput()) {
                scheduleTabChange(tabButton);
                // If tab1's opened
                if (tabButton == tab1) {
                    engine.alertManager.alert(engine.languageManager.getLang("ALERT_COLLECT_DAILY_REWARD"));
                }
                if (tabButton == tab2) {
                }
                canUpdateInput = false;
            }
        }


        if (canUpdateInput) {

            if (close.checkInputWide()) {
                close();
                canUpdateInput = false;
            }

            // The scroller and the banner only take input while the close button is not held down.
            if (!close.depressed && canUpdateInput) {
                scroller.updateInput(delta);
                if (scroller == scroller2) {
                }

                if (rewardsBannerPlaceholder.checkInput()) {
                    engine.alertManager.alert(engine.languageManager.getLang("ALERT_EARN_REWARDS"));
                }
            }
        }

    }





    public void transitionToDailyShopRewardSpinner() {

        // Switching to tab1 focuses the scroller that holds the reward wheel slide.
        scheduleTabChange(tab1); // This button is associated with a Scroller that has a spin slide in it //

    }

    public void onSpinFinished() {

    }

    @Override
    protected void onSwipeRight() {
        super.onSwipeRight();


        // A right swipe goes back from Quests to Daily Bonus. On Daily Bonus it only runs the base
        // class handling.
        if (focusTab == tab2) {
            scheduleTabChange(tab1);
        }
    }


    @Override
    protected void onSwipeLeft() {
        super.onSwipeLeft();
        // A left swipe moves from Daily Bonus to Quests. On Quests it only runs the base class
        // handling.
        if (focusTab == tab1) {
            scheduleTabChange(tab2);
        }
    }

    @Override
    public void onAssetPathsForViewReceived(ISFSObject sfsObject) {
        super.onAssetPathsForViewReceived(sfsObject);

        // Reads the banner image path from the server's asset-path reply.
        String bannerRewardsPath = sfsObject.getUtfString("shop_rewards_banner_rewards");

        // The banner is created and loaded only on the first reply. Later replies leave the
        // existing image unchanged.
        if (shopRewardsBanner == null) {
            shopRewardsBanner = new GenericCacheableImage(engine);
            shopRewardsBanner.setLoadingPlaceholder(engine.assets.pane);
            shopRewardsBanner.setImageName(bannerRewardsPath);
            // Start a loading sequence here
            engine.assetCacher.loadCachableAsset(bannerRewardsPath,shopRewardsBanner);
        }
    }

    public GenericCacheableImage getBgImage() {
        return shopRewardsWheelBg;
    }
}
