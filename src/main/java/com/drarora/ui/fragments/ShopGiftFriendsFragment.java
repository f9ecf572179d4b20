/*
 * Shows a popup for choosing the user who will receive a gift, with a username search box above a
 * list of search results and a list of friends. open() sizes the box from the background image's
 * aspect ratio and stacks the title, search box, results and friends areas from the top down, then
 * fills the friends list. Each frame, render() first calls updateNameCheck(), which waits for
 * typing to pause before sending a user search and animates the results area's height.
 * onSearchedUsersFound() takes the returned users, rebuilds the results list and picks a new
 * target height, and updateAreaSizing() moves everything below the search box to match.
 * onFriendsGotten() rebuilds the friends list once the friend fetch has finished.
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.EngineState;
import com.briradex.engine.input.InputField;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.ui.base.PopupFragmentBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Pane;
import com.briradex.engine.ui.element.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * This screen lets user choose who to send a gift to.
 */
public class ShopGiftFriendsFragment extends PopupFragmentBase {

    Button close;

    Rectangle titleAreaBounds;
    Rectangle searchBoxAreaBounds;
    Rectangle searchedUsersAreaBounds;
    Rectangle friendsAreaBounds;
    /**
     * Outer frame the background image is drawn into: 18% larger than currentBounds, reaching 9%
     * past it on every side.
     */
    Rectangle pipeBounds;

    InputField inputUsernameField;

    /**
     * Inset on each side of the inner areas, 0.7% of the box width; insidePadW is the box width
     * minus both insets.
     */
    float yellowPadW;
    float insidePadW;
    /**
     * Height of the "search results" and "friends" ribbons; the areas and scrollers below are
     * sized in multiples of it.
     */
    float bannerHeight;

    float titleFontSize;
    float chooseFontSize;
    float buttonPriceFontSize;

    Color iconAreaColor;
    Color iconColor;
    Color chooseAreaColor;
    Color mostPopularColor;
    Color topSeaGreen;
    Color searchBannerColor;
    Color friendsBannerColor;

    Button titleSignButton;
    Button searchBanner;
    Button friendsBanner;

    Button chooseButton;
    Sprite usernameCheckSpinner;

    Sprite titleGiftIcon;

    Scroller friendsScroller;
    Pane friendsPane;

    Scroller searchedScroller;
    Pane searchedPane;

    String capsuleGiftString;
    String selectUserString;
    String friendsString;
    String searchResultsString;

    /**
     * Seconds since the last edit or last check tick; a check runs when this reaches
     * nameCheckTMax.
     */
    float nameCheckT;
    /**
     * Seconds between search checks; it starts at 1 and grows by 0.2 with each search sent, up to
     * 3.
     */
    float nameCheckTMax;
    /**
     * Text last sent as a search, or last cleared for being too short; a tick with unchanged text
     * does nothing.
     */
    String lastCheckedUsername;
    /**
     * Field content from the previous frame, compared each frame to detect typing.
     */
    String lastFrameUsername;

    /**
     * Shows and spins the spinner next to the input field; set on any edit and cleared when
     * results arrive or the text is too short.
     */
    boolean usernameCheckInProgress;

    /**
     * Height the results rows need: 0 with no results, otherwise one to three rows of 0.15 ×
     * mindim.
     */
    float searchAreaTargetHeight;
    float searchAreaAnimHeight;
    /**
     * Progress from 0 to 1 of the results area's move from lastSearchAnimHeight to its new height;
     * at 1 the height snaps to the target.
     */
    float searchAnimAlpha;
    float lastSearchAnimHeight;

    /**
     * Set once the friend list has arrived, so later opens skip the network fetch.
     */
    boolean friendsGotten;
    /**
     * True when the results animation had already finished at the start of this frame, so no
     * re-layout is needed.
     */
    boolean searchAnimStable;


    public ShopGiftFriendsFragment(EngineController gameContext, EngineController.FragmentStateType stateType) {
        super(gameContext, stateType);

    }

    /**
     * Creates the widgets, colours and localized strings once; every position here is a
     * placeholder that open() and updateAreaSizing() replace.
     */
    @Override
    public void init() {
        super.init();

        selectUserString = engine.languageManager.getLang("SELECT_USER_TO_GIFT");
        friendsString = engine.languageManager.getLang("POPUP_FRIENDS");
        searchResultsString = engine.languageManager.getLang("SEARCH_RESULTS");

        lastFrameUsername = "";
        lastCheckedUsername = "";
        nameCheckT = 0f;
        // The first search check runs one second after typing stops.
        nameCheckTMax = 1f;


        // The spinner is a short bar rotated about its centre, so setting the origin here makes
        // the rotation in render() spin it in place.
        usernameCheckSpinner = new Sprite(engine.game.assetProvider.minus);
        usernameCheckSpinner.setSize(engine.mindim * 0.03f, engine.mindim * 0.0095f);
        usernameCheckSpinner.setOriginCenter();

        friendsScroller = new Scroller(engine);
        friendsPane = new Pane(engine);

        searchedScroller = new Scroller(engine);
        searchedPane = new Pane(engine);

        iconAreaColor = Color.valueOf("f5e3c8");
        chooseAreaColor = Color.valueOf("1a302f");
        iconColor = Color.valueOf("fc1b6c");

        mostPopularColor = Color.valueOf("e10f81");
        topSeaGreen = Color.valueOf("adffd7");

        searchBannerColor = Color.valueOf("077ac1");
        friendsBannerColor = Color.valueOf("06b15a");

        // Unit rectangles so later set() calls have objects to fill; the real geometry depends on
        // screen size and is computed in open().
        friendsAreaBounds = new Rectangle(0, 0, 1, 1);
        titleAreaBounds = new Rectangle(0, 0, 1, 1);
        searchBoxAreaBounds = new Rectangle(0, 0, 1, 1);

        searchedUsersAreaBounds = new Rectangle(0, 0, 1, 1);
        pipeBounds = new Rectangle(0, 0, 1, 1);

        titleSignButton = new Button(engine, 0, 0, 1, 1, true);
        titleSignButton.setTexture(engine.game.assetProvider.vipPopupTopSign);
        titleSignButton.setColor(Color.WHITE);
        titleSignButton.setWobbleReact(true);

        searchBanner = new Button(engine,0, 0, 1, 1, false);
        searchBanner.setTexture(engine.game.assetProvider.buttonRibbon);
        searchBanner.setColor(searchBannerColor);
        searchBanner.setWobbleReact(true);

        friendsBanner = new Button(engine,0, 0, 1, 1, false);
        friendsBanner.setTexture(engine.game.assetProvider.buttonRibbon);
        friendsBanner.setColor(friendsBannerColor);
        friendsBanner.setWobbleReact(true);

        chooseButton = new Button(engine, 0, 0, 1, 1, false);
        chooseButton.setIcon(engine.game.assetProvider.vipCrown);
        chooseButton.setColor(new Color(1.00F, 1.00F, 1.00F, 1.00F));
        chooseButton.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.00f));
        chooseButton.setWobbleReact(true);

        close = new Button(engine, 0, 0, 1, 1, true);
        close.setTexture(engine.game.assetProvider.shopCloseFragment);
        close.setColor(Color.WHITE);
        close.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.00f));
        close.setWobbleReact(true);
        close.setSound(engine.game.assetProvider.buttonSound);

        titleGiftIcon = new Sprite(engine.game.assetProvider.giftIcon);

        inputUsernameField = new InputField(engine);
        inputUsernameField.setBackgroundTextureRegion(engine.game.assetProvider.textFieldBg);
        // Provisional placement only; open() fits the field inside the search box.
        inputUsernameField.set(engine.width * 0.1f, engine.height * 0.56f, engine.width * 0.5f, engine.mindim * 0.14f);
        inputUsernameField.setPlaceholderContent(engine.languageManager.getLang("MENU_VIP_SEARCH"));
        inputUsernameField.setMaxChars(44);
        inputUsernameField.setNormalFontColor(new Color(0.90f, 0.90f, 0.90f, 1.00f));
        inputUsernameField.setPlaceholderFontColor(new Color(0.90f, 0.90f, 0.90f, 0.90f));

        background = engine.game.assetProvider.pane;
        setShapeBackground(true);

        // Must be set before open(), because updateAreaSizing() and the scroller heights use it.
        bannerHeight = engine.mindim * 0.06f;
    }

    @Override
    public void onFullyClosed() {
        super.onFullyClosed();
    }

    /**
     * Recomputes all layout on every open, so rotation or screen changes between opens are picked
     * up.
     */
    @Override
    public void open(boolean fullAnimation) {
        super.open(fullAnimation);

        // Cleared first so the title stays empty when neither gift mode is active.
        capsuleGiftString = "";
        if (engine.storeManager.isGiftOrbMode()) {
            capsuleGiftString = engine.languageManager.getLang("TITLE_ORB_GIFT");
            engine.assetCacherStore.getAssetsForViewIfNeeded(engine.game.getFragment(EngineController.FragmentStateType.SHOP_GIFT_POS), "shopGift");
        } else if (engine.storeManager.isGiftItemMode()) {
            capsuleGiftString = engine.languageManager.getLang("TITLE_ITEM_GIFT");
            engine.assetCacherStore.getAssetsForViewIfNeeded(engine.game.getFragment(EngineController.FragmentStateType.SHOP_GIFT_POS), "shopItemGift");
        }

        float closeBtnSize = engine.mindim * 0.09f;

        // Background width divided by height; the box keeps this ratio so the image is not
        // stretched.
        float regionAspect = (float) engine.game.assetProvider.giftFriendsBg.getRegionWidth() / (float) engine.game.assetProvider.giftFriendsBg.getRegionHeight();

        // The fetch result is delivered through onFriendsGotten(), which sets the flag checked
        // here.
        if (!friendsGotten) {
            engine.netManager.getFriends(engine.initializer.getSelf(), false);
        }

        // Names the orb's shop machine or the pending item, depending on which kind of gift the
        // user is picking a recipient for.
        if (engine.state.getInputIntentType() == EngineState.InputIntentType.PICKING_USER_FOR_SHOP_CAPSULE_GIFT) {
            engine.alertManager.alert("Select a user to gift the " + engine.storeManager.getFocusShopMachine().name + " Orb.");
        } else if (engine.state.getInputIntentType() == EngineState.InputIntentType.PICKING_USER_FOR_ITEM_GIFT) {
            engine.alertManager.alert("Select a user to gift " + engine.itemManager.itemPendingGiftToUser.getItemBase().name + ".");
        }

        // Landscape uses 82% of the screen height and takes the width from the aspect ratio.
        // Portrait starts at 87% of the width; e.g. width 1000, height 1200 and aspect 0.8 give h
        // = 1087.5, which is over 960, so h becomes 984 and w becomes 787.2. The bottom margin is
        // 55% of the free height, placing the box slightly above centre.
        if (engine.landscape) {
            float h = engine.height * 0.82f;
            float w = h * regionAspect;
            currentBounds.set(engine.width * 0.5f - w * 0.5f, (engine.height - h) * 0.55f, w, h);
        } else {
            float w = engine.width * 0.87f;
            float h = (w / regionAspect);
            if (h > engine.height * 0.80f) {
                h = engine.height * 0.82f;
                w = h * regionAspect;
            }
            currentBounds.set(engine.width * 0.5f - w * 0.5f, (engine.height - h) * 0.55f, w, h);
        }

        // E.g. a box 800 wide at x = 100 gives a frame starting at x = 28 and 944 wide.
        pipeBounds.set(currentBounds.x - currentBounds.width * 0.09f,
                currentBounds.y - currentBounds.height * 0.09f,
                currentBounds.width * 1.18f,
                currentBounds.height * 1.18f);

        // Alpha 1 makes updateAreaSizing() jump straight to the target height instead of animating
        // on open.
        searchAnimAlpha = 1f;

        yellowPadW = currentBounds.width * 0.007f;
        insidePadW = currentBounds.width - yellowPadW * 2f;

        // Centred sign 44% of the frame width, with its bottom at 95% of the frame height, so it
        // sits on the top edge.
        titleSignButton.set(pipeBounds.x + pipeBounds.width * 0.5f - pipeBounds.width * 0.22f,
                pipeBounds.y + pipeBounds.height * 0.95f,
                pipeBounds.width * 0.44f, pipeBounds.height * 0.10f,
                true);

        // Square close button tucked inside the frame's top-right corner.
        close.set(pipeBounds.x + pipeBounds.width * 1.00f - (closeBtnSize * 1.40f),
                pipeBounds.y + pipeBounds.height * 1.00f - (closeBtnSize * 1.10f),
                closeBtnSize, closeBtnSize,
                true);

        // The title takes the top 16% of the box and the search box the next 8%; both must be set
        // before updateAreaSizing(), which stacks the lower areas under them.
        float titleIconAreaHeight = (currentBounds.height * 0.16f);
        titleAreaBounds.set(currentBounds.x + yellowPadW,
                currentBounds.y + currentBounds.height - titleIconAreaHeight,
                insidePadW, titleIconAreaHeight);

        float height = (currentBounds.height * 0.08f);
        searchBoxAreaBounds.set(currentBounds.x + yellowPadW,
                (titleAreaBounds.y - height),
                insidePadW, height);


        // searchAreaTargetHeight keeps its value from the previous open, so earlier results still
        // reserve their space.
        updateAreaSizing();

        // The field fills 80% of the search box's width and height, starting 10% in from its left
        // and bottom.
        inputUsernameField.set(searchBoxAreaBounds.x + searchBoxAreaBounds.width * 0.10f,
                searchBoxAreaBounds.y + searchBoxAreaBounds.height * 0.1f,
                searchBoxAreaBounds.width * 0.8f,
                searchBoxAreaBounds.height * 0.8f);
        inputUsernameField.setTopPadding(searchBoxAreaBounds.height * 0.2f);
        inputUsernameField.setFontScale(engine.game.assetProvider.fontScaleMedium * 0.9f);


        float iconWidth = currentBounds.getWidth() * 0.07f;
        float iconAspect = (float) engine.game.assetProvider.giftIcon.getRegionWidth() / (float) engine.game.assetProvider.giftIcon.getRegionHeight();
        float iconHeight = iconWidth / iconAspect;
        titleGiftIcon.setSize(iconWidth, iconHeight);
        // Starting position only; render() moves the icon each frame to follow the title text
        // width.
        titleGiftIcon.setPosition((titleSignButton.bounds.x + titleSignButton.bounds.width * 0.14f), (titleSignButton.bounds.y + (titleSignButton.bounds.getHeight() * 0.5f) - (iconWidth * 0.5f)));

        close.setWobbleReact(true);
        titleSignButton.setWobbleReact(true);
        chooseButton.setWobbleReact(true);
        searchBanner.setWobbleReact(true);
        friendsBanner.setWobbleReact(true);

        // Runs after updateAreaSizing() so the friends scroller is built with the final friends
        // area.
        loadContents();
    }

    /**
     * The results area is 2.1 banners plus the rows, or half a banner when empty. E.g. banner 60
     * and rows 150 give 276, and empty gives 30. While animating, the height blends linearly:
     * alpha 0.5 from 30 to 276 gives 153. The friends area gets whatever height is left and is
     * anchored to the bottom of the box.
     */
    public void updateAreaSizing() {
        float searchAreaH = bannerHeight * 2.1f + searchAreaTargetHeight;
        if (searchAreaTargetHeight <= 0f) {
            searchAreaH = bannerHeight * 0.50f;
        }
        if (searchAnimAlpha == 1f) {
            searchAreaAnimHeight = searchAreaH;
            lastSearchAnimHeight = searchAreaAnimHeight;
        } else {
            searchAreaAnimHeight = (1f - searchAnimAlpha) * lastSearchAnimHeight + searchAnimAlpha * searchAreaH;
        }
        searchedUsersAreaBounds.set(currentBounds.x + yellowPadW,
                searchBoxAreaBounds.y - searchAreaAnimHeight,
                insidePadW, searchAreaAnimHeight);

        float friendsAreaH = currentBounds.height - titleAreaBounds.height - searchBoxAreaBounds.height - searchedUsersAreaBounds.height;
        friendsAreaBounds.set(currentBounds.x + yellowPadW,
                currentBounds.y,
                insidePadW, friendsAreaH);


        chooseButton.set(searchBoxAreaBounds.x + searchBoxAreaBounds.width * 0.70f, searchBoxAreaBounds.y - searchBoxAreaBounds.height * 0.10f, searchBoxAreaBounds.width * 0.3f, searchBoxAreaBounds.height * 1.30f);

        searchBanner.set(searchedUsersAreaBounds.x + searchedUsersAreaBounds.width * 0.00f,
                searchedUsersAreaBounds.y + searchedUsersAreaBounds.height - bannerHeight * 1.20f,
                searchedUsersAreaBounds.width * 0.41f,
                bannerHeight);

        friendsBanner.set(friendsAreaBounds.x + friendsAreaBounds.width * 0.00f,
                friendsAreaBounds.y + friendsAreaBounds.height - bannerHeight * 1.20f,
                friendsAreaBounds.width * 0.41f,
                bannerHeight);


        // Both scrollers leave 1.3 banner heights free at the top for their ribbon.
        friendsScroller.set(friendsAreaBounds.x, friendsAreaBounds.y, friendsAreaBounds.width * 1.00f, (friendsAreaBounds.height - bannerHeight * 1.30f));
        searchedScroller.set(searchedUsersAreaBounds.x, searchedUsersAreaBounds.y, searchedUsersAreaBounds.width * 1.00f, (searchedUsersAreaBounds.height - bannerHeight * 1.30f));

        // Asks both scrollers to relayout for their new bounds.
        friendsScroller.scheduleUiUpdate();
        searchedScroller.scheduleUiUpdate();
    }

    /**
     * Rebuilds the friends scroller from scratch as a two-column list of the special friends list;
     * onFriendsGotten() repeats the same steps once the fetch completes.
     */
    @Override
    public void loadContents() {
        friendsScroller.clear();
        friendsScroller.init(friendsAreaBounds.x, friendsAreaBounds.y, friendsAreaBounds.width * 1.00f, (friendsAreaBounds.height - bannerHeight * 1.30f));
        friendsScroller.initColumnFriendsPane(
                friendsPane,
                "",
                engine.initializer.getSpecialFriendsList(),
                2);
        friendsScroller.addPane(friendsPane);
        friendsPane.setBackgroundVisibility(false);
        // Top padding of 0.15 × mindim, the same height as one results row.
        friendsPane.setPaddingYTop(engine.mindim * 0.15f);
        friendsScroller.scheduleUiUpdate(2);
        friendsScroller.setScrollable(true);
    }

    @Override
    public void close() {
        super.close();
    }

    @Override
    public void preload() {
        super.preload();
    }

    /**
     * Name checking runs before drawing so any change in the results area's size shows up in the
     * same frame.
     */
    @Override
    public void render(SpriteBatch spriteBatch, float delta) {
        super.render(spriteBatch, delta);

        updateNameCheck(delta);

        spriteBatch.begin();
        spriteBatch.setColor(1f, 1f, 1f, 1f);
        spriteBatch.draw(engine.game.assetProvider.giftFriendsBg,
                pipeBounds.x,
                pipeBounds.y,
                pipeBounds.width,
                pipeBounds.height);
        // The frame image above replaces the base class's own background for this popup.
        bgVisible = false;


        spriteBatch.setColor(1f, 1f, 1f, 1f);

        spriteBatch.setColor(1f, 1f, 1f, 0.7f);
        engine.game.assetProvider.fontMain.setColor(Color.MAROON);
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall);
        engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);

        // Landscape uses less than half the portrait text scale for both the title and the prompt.
        titleFontSize = engine.game.assetProvider.fontScaleMedium * 0.96f;
        if (engine.landscape) {
            titleFontSize = engine.game.assetProvider.fontScaleMedium * 0.46f;
        }

        chooseFontSize = engine.game.assetProvider.fontScaleMedium * 0.77f;
        if (engine.landscape) {
            chooseFontSize = engine.game.assetProvider.fontScaleMedium * 0.37f;
        }

        engine.game.assetProvider.fontMain.setColor(0.1F, 0.1F, 0.1F, 1f);
        engine.game.assetProvider.fontMain.getData().setScale(chooseFontSize);
        // The prompt wraps within the middle 30% of the title area, near its top.
        engine.game.assetProvider.fontMain.draw(spriteBatch, selectUserString,
                (titleAreaBounds.x + titleAreaBounds.width * 0.35f),
                (titleAreaBounds.y + titleAreaBounds.height * 0.77f),
                titleAreaBounds.width * 0.30f,
                Align.center, true);

        inputUsernameField.render(spriteBatch, engine.game.assetProvider.fontMain, delta);

        // The results ribbon and its label are hidden while there are no results, leaving only the
        // half-banner gap.
        if (searchAreaTargetHeight > 0f) {
            searchBanner.render(spriteBatch, delta);
        }
        friendsBanner.render(spriteBatch, delta);

        engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXSmall);

        if (searchAreaTargetHeight > 0f) {
            engine.game.assetProvider.fontMain.draw(spriteBatch, searchResultsString,
                    (searchBanner.bounds.x + searchBanner.bounds.width * 0.10f),
                    (searchBanner.bounds.y + searchBanner.bounds.height * 0.82f),
                    searchBanner.bounds.width * 0.95f,
                    Align.left, true);
        }
        engine.game.assetProvider.fontMain.draw(spriteBatch, friendsString,
                (friendsBanner.bounds.x + friendsBanner.bounds.width * 0.10f),
                (friendsBanner.bounds.y + friendsBanner.bounds.height * 0.82f),
                friendsBanner.bounds.width * 0.95f,
                Align.left, true);

        friendsScroller.render(spriteBatch, delta, 0f, 1f);
        searchedScroller.render(spriteBatch, delta, 0f, 1f);

        // Keeps the spinner just to the right of the input field, level with the search box.
        usernameCheckSpinner.setPosition((inputUsernameField.getBounds().x + inputUsernameField.getBounds().width + engine.mindim * 0.02f), (searchBoxAreaBounds.y + engine.mindim * 0.05f));

        // Turns 170 degrees per second clockwise, and only while a check is pending.
        if (usernameCheckInProgress) {
            usernameCheckSpinner.rotate(-170f * delta);
        }

        if (usernameCheckInProgress) {
            usernameCheckSpinner.draw(spriteBatch);
        }

        engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall);
        engine.game.assetProvider.fontMain.setColor(0.1F, 0.1F, 0.1F, 1f);

        engine.game.assetProvider.fontMain.getData().setScale(titleFontSize);
        // The returned layout gives the drawn title's width, which is used below to place the gift
        // icon.
        GlyphLayout textBounds = engine.game.assetProvider.fontMain.draw(spriteBatch, capsuleGiftString,
                (titleSignButton.bounds.x + titleSignButton.bounds.width * 0.00f),
                (titleSignButton.bounds.y + titleSignButton.bounds.height * 0.43f),
                titleSignButton.bounds.width * 1.00f,
                Align.center, true);

        close.renderWithAlpha(spriteBatch, delta, 1f);

        // place the gift icon just left of the centered title text
        titleGiftIcon.setX((titleSignButton.bounds.getX() + (titleSignButton.bounds.getWidth() * 0.5f) - (textBounds.width * 0.5f)) - (engine.mindim * 0.01f) - titleGiftIcon.getWidth());
        // Sets the icon's top edge at 49% of the sign's height.
        titleGiftIcon.setY(titleSignButton.bounds.y + (titleSignButton.bounds.height * 0.49f) - titleGiftIcon.getHeight());
        titleGiftIcon.draw(spriteBatch, 1f);

        spriteBatch.end();
    }


    /**
     * Has two jobs: advancing the results-area animation at 5.5 per second, about 0.18 s from
     * start to end, and running the delayed username search. Because the stable flag reflects
     * alpha before the step, the frame in which alpha reaches 1 still calls updateAreaSizing()
     * once, which snaps the area to its final height.
     */
    private void updateNameCheck(float delta) {
        searchAnimStable = false;
        if (searchAnimAlpha == 1f) {
            searchAnimStable = true;
        }

        searchAnimAlpha += delta * 5.5f;
        if (searchAnimAlpha > 1f) {
            searchAnimAlpha = 1f;
        }

        if (!searchAnimStable) {
            updateAreaSizing();
        }

        // Each search lengthens the wait: 1.0 s, then 1.2 s and so on, up to 3 s.
        nameCheckT += delta;
        if (nameCheckT >= nameCheckTMax) {
            nameCheckT -= nameCheckTMax;

            if (!inputUsernameField.getContent().equals(lastCheckedUsername)) {
                // Only text of four or more characters is sent; shorter text clears the results
                // through the same path as an empty response.
                if (inputUsernameField.getContent().length() > 3) {
                    engine.netManager.searchUsers(inputUsernameField.getContent());
                    lastCheckedUsername = inputUsernameField.getContent();
                    usernameCheckInProgress = true;
                    nameCheckTMax += 0.2f;
                    if (nameCheckTMax > 3f) {
                        nameCheckTMax = 3f;
                    }
                } else {
                    lastCheckedUsername = inputUsernameField.getContent();
                    usernameCheckInProgress = false;
                    onSearchedUsersFound(new ArrayList<UserCG>());
                }
            }
        }
        // Any edit restarts the timer, so a search goes out only after the text has stayed
        // unchanged for a full interval.
        if (!lastFrameUsername.equals(inputUsernameField.getContent())) {
            usernameCheckInProgress = true;
            nameCheckT = 0f;
        }
        lastFrameUsername = inputUsernameField.getContent();
    }

    /**
     * The close button is checked first; a press closes the popup and skips the field and
     * scrollers for that frame.
     */
    @Override
    public void updateInput(float delta) {
        super.updateInput(delta);

        boolean acceptInput = true;

        if (close.checkInputWide()) {
            close();
            acceptInput = false;
        }

        if (acceptInput) {
            // The field's return value is not used here.
            if (inputUsernameField.updateInput(delta, false)) {
            }

            friendsScroller.updateInput(delta);
            searchedScroller.updateInput(delta);
        }
    }

    /**
     * Rebuilds the results as a fixed, non-scrolling two-column list, then animates the area
     * toward the height that list needs.
     */
    public void onSearchedUsersFound(List<UserCG> searchedUsers) {
        usernameCheckInProgress = false;

        searchedScroller.clear();
        // Built with the area's current, possibly mid-animation, bounds; the updateAreaSizing()
        // call below resizes it while the area moves.
        searchedScroller.init(searchedUsersAreaBounds.x, searchedUsersAreaBounds.y, searchedUsersAreaBounds.width * 1.00f, (searchedUsersAreaBounds.height * 0.90f));
        searchedScroller.initColumnFriendsPane(
                searchedPane,
                "",
                searchedUsers,
                2);
        searchedScroller.addPane(searchedPane);
        searchedPane.setBackgroundVisibility(false);
        searchedPane.setPaddingYTop(engine.mindim * 0.15f);
        searchedScroller.scheduleUiUpdate(2);
        searchedScroller.setScrollable(false);

        // Rows are laid out two users wide, so 1-2 users take one row, 3-4 take two and 5 or more
        // take three.
        float rowHeight = engine.mindim * 0.15f;
        if (searchedUsers.size() < 1) {
            searchAreaTargetHeight = 0f;
        } else if (searchedUsers.size() < 3) {
            searchAreaTargetHeight = rowHeight;
        } else if (searchedUsers.size() < 5) {
            searchAreaTargetHeight = rowHeight * 2f;
        } else {
            searchAreaTargetHeight = rowHeight * 3f;
        }

        // The animation starts from the height shown right now, so results that arrive
        // mid-animation continue smoothly without a jump.
        lastSearchAnimHeight = searchAreaAnimHeight;
        searchAnimAlpha = 0f;
        updateAreaSizing();
    }

    /**
     * Marks the friends as fetched so later opens do not fetch again, then rebuilds the list the
     * same way loadContents() does.
     */
    public void onFriendsGotten() {
        friendsGotten = true;

        friendsScroller.clear();
        friendsScroller.init(friendsAreaBounds.x, friendsAreaBounds.y, friendsAreaBounds.width * 1.00f, (friendsAreaBounds.height - bannerHeight * 1.30f));
        friendsScroller.initColumnFriendsPane(
                friendsPane,
                "",
                engine.initializer.getSpecialFriendsList(),
                2);
        friendsScroller.addPane(friendsPane);
        friendsPane.setBackgroundVisibility(false);
        friendsPane.setPaddingYTop(engine.mindim * 0.15f);
        friendsScroller.scheduleUiUpdate(2);
        friendsScroller.setScrollable(true);
    }
}
