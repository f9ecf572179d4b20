/*
 * Runs a popup in which the player picks a user to receive a VIP gift. init builds the widgets,
 * colours and localized strings once. open sizes the popup to the screen and stacks four areas
 * inside it: title, search box, search results and friends. render draws these areas each frame
 * with pipe art framed around them, and first calls updateNameCheck, which sends a user search
 * once the input field has stayed unchanged for a wait period. The results arrive in
 * onSearchedUsersFound, which eases the results area open or shut, while the friends list is
 * filled from the initializer's special friends list by loadContents and again by onFriendsGotten.
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.Color;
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
 * Sets fields inherited from PopupFragmentBase (currentBounds, background, bgVisible), and every
 * layout rectangle here is derived from currentBounds after open has set it.
 */
public class VipGiftFriendsFragmentPipes extends PopupFragmentBase {
    /**
     * The friends list and the search-result list each use one Scroller holding one Pane, and both
     * are cleared and rebuilt whenever their data changes rather than updated in place.
     */
    Scroller friendsScroller;
    Pane friendsPane;
    Scroller searchedScroller;
    Pane searchedPane;

    Button titleSignButton;

    /**
     * Frame for the pipe art and the title sign, set in open to 5% wider on each side and 3%
     * taller at top and bottom than currentBounds.
     */
    Rectangle pipeBounds;
    /**
     * Side inset of all inner areas from currentBounds; insidePadW is the width left between the
     * two insets, so every area shares the same x and width.
     */
    float yellowPadW;
    float insidePadW;

    Color iconAreaColor;
    Color chooseAreaColor;

    String selectUserString;
    String friendsString;
    String searchResultsString;

    Rectangle titleAreaBounds;
    Rectangle searchBoxAreaBounds;
    Rectangle searchedUsersAreaBounds;

    Color iconColor;
    Color mostPopularColor;

    Color topSeaGreen;

    Color searchBannerColor;
    Color friendsBannerColor;

    Button searchBanner;
    Button friendsBanner;

    /**
     * Target height of the result rows from the result count, where 0 hides the results area;
     * searchAreaAnimHeight is the height drawn this frame, eased from lastSearchAnimHeight toward
     * the target as searchAnimAlpha climbs from 0 to 1.
     */
    float searchAreaTargetHeight;
    float searchAreaAnimHeight;
    float lastSearchAnimHeight;
    float searchAnimAlpha;
    boolean searchAnimStable;

    /**
     * Banner height set in init from mindim; each area keeps 1.3 banner heights above its scroller
     * for its banner.
     */
    float bannerHeight;
    float buttonPriceFontSize;
    float titleFontSize;
    float chooseFontSize;

    Rectangle friendsAreaBounds;

    Button chooseButton;
    Button close;

    /**
     * Set only by onFriendsGotten; once true, open stops asking the network for friends.
     */
    boolean friendsGotten;

    InputField inputUsernameField;

    // name check
    String lastFrameUsername;
    /**
     * Search wait state: lastFrameUsername is the field content on the previous frame,
     * lastCheckedUsername the content last searched or cleared, nameCheckT the time since the
     * content last changed, and nameCheckTMax the wait before a search fires.
     */
    String lastCheckedUsername;
    float nameCheckT;
    float nameCheckTMax;
    Sprite usernameCheckSpinner;
    boolean usernameCheckInProgress;

    public VipGiftFriendsFragmentPipes(EngineController engine, EngineController.FragmentStateType stateType) {
        super(engine, stateType);
    }

    @Override
    public void init() {
        // Buttons and rectangles start at unit size at the origin; open and updateAreaSizing set
        // their bounds from the screen size.
        super.init();

        // Asks the asset cacher for the assets keyed "vipGiftPopup", passing the VIP_POPUP
        // fragment rather than this one.
        engine.assetCacherStore.getAssetsForViewIfNeeded(engine.game.getFragment(EngineController.FragmentStateType.VIP_POPUP), "vipGiftPopup");

        selectUserString = engine.languageManager.getLang("SELECT_USER_TO_GIFT");
        friendsString = engine.languageManager.getLang("POPUP_FRIENDS");
        searchResultsString = engine.languageManager.getLang("SEARCH_RESULTS");

        lastFrameUsername = "";
        lastCheckedUsername = "";
        nameCheckT = 0;
        // The wait starts at 1 and grows by 0.2 with each search sent, capped at 3, so after ten
        // searches each new search needs a 3-unit pause.
        nameCheckTMax = 1.f;

        usernameCheckSpinner = new Sprite(engine.game.assetProvider.minus);
        // Sized from mindim, with its origin at the centre so that rotate in render spins it in
        // place.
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

        friendsAreaBounds = new Rectangle(0,0,1,1);
        titleAreaBounds = new Rectangle(0,0,1,1);
        searchBoxAreaBounds = new Rectangle(0,0,1,1);
        searchedUsersAreaBounds = new Rectangle(0,0,1,1);
        pipeBounds = new Rectangle(0,0,1,1);

        titleSignButton = new Button(engine,0,0,1,1,true);
        titleSignButton.setTexture(engine.game.assetProvider.vipPopupTopSign);
        titleSignButton.setColor(Color.WHITE);
        titleSignButton.setWobbleReact(true);
        titleSignButton.setSound(engine.game.assetProvider.buttonSound);

        searchBanner = new Button(engine,0,0,1,1,false);
        searchBanner.setTexture(engine.game.assetProvider.buttonRibbon);
        searchBanner.setColor(searchBannerColor);
        searchBanner.setWobbleReact(true);

        friendsBanner = new Button(engine,0,0,1,1,false);
        friendsBanner.setTexture(engine.game.assetProvider.buttonRibbon);
        friendsBanner.setColor(friendsBannerColor);
        friendsBanner.setWobbleReact(true);

        chooseButton = new Button(engine,0,0,1,1,false);
        chooseButton.setIcon(engine.game.assetProvider.vipCrown);
        chooseButton.setColor(new Color(1,1,1,1.f));
        chooseButton.setColorDepressed(new Color(0.35f,0.35f,0.35f,1.f));
        chooseButton.setWobbleReact(true);
        chooseButton.setSound(engine.game.assetProvider.buttonSound);

        close = new Button(engine,0,0,1,1,true);
        close.setTexture(engine.game.assetProvider.xMarkClose);
        close.setColor(Color.WHITE);
        close.setColorDepressed(new Color(0.35f,0.35f,0.35f,1.f));
        close.setWobbleReact(true);
        close.setSound(engine.game.assetProvider.buttonSound);

        // fields
        inputUsernameField = new InputField(engine);
        inputUsernameField.setBackgroundTextureRegion(engine.game.assetProvider.textFieldBg);
        // These bounds are replaced in open, which fits the field inside searchBoxAreaBounds;
        // input is limited to 44 characters.
        inputUsernameField.set(engine.width * 0.1f, engine.height * 0.56f, engine.width * 0.5f, engine.mindim * 0.14f);
        inputUsernameField.setPlaceholderContent(engine.languageManager.getLang("MENU_VIP_SEARCH"));
        inputUsernameField.setMaxChars(44);
        inputUsernameField.setNormalFontColor(new Color(0.9f,0.9f,0.9f,1.f));
        inputUsernameField.setPlaceholderFontColor(new Color(0.9f,0.9f,0.9f,0.9f));

        background = engine.game.assetProvider.pane;
        setShapeBackground(true);

        // Must be set here because open calls updateAreaSizing, which positions banners and
        // scrollers from bannerHeight.
        bannerHeight = engine.mindim * 0.06f;
    }

    @Override
    public void onFullyClosed() {
        super.onFullyClosed();
    }

    @Override
    public void open(boolean directJump) {
        // The base open runs first; everything after it lays out the popup from the current screen
        // size.
        super.open(directJump);

        float closeButtonWidth = engine.mindim * 0.078f;
        float closeButtonHeight = closeButtonWidth;

        // get friends
        if (!friendsGotten) {
            // Friends are requested only until onFriendsGotten has run once; later opens reuse the
            // list already held.
            engine.netManager.getFriends(engine.initializer.getSelf(), false);
        }

        float currentBoundsHeight;
        float currentBoundsWidth;

        // figure out popup size
        if (engine.landscape) {
            currentBoundsHeight = engine.height * 0.97f;
            currentBoundsWidth = currentBoundsHeight * 0.56f;
            // Multiplying the spare vertical space by 0.6 puts 60% of it below the popup, so it
            // sits a little above centre; portrait uses 0.7.
            currentBounds.set(engine.width * 0.5f - currentBoundsWidth * 0.5f, (engine.height - currentBoundsHeight) * 0.6f, currentBoundsWidth, currentBoundsHeight);
        } else {
            currentBoundsWidth = engine.width * 0.82f;
            currentBoundsHeight = currentBoundsWidth / 0.56f;
            if (currentBoundsHeight > engine.height) {
                currentBoundsHeight = engine.height * 0.82f;
                currentBoundsWidth = currentBoundsHeight * 0.56f;
            }
            currentBounds.set(engine.width * 0.5f - currentBoundsWidth * 0.5f, (engine.height - currentBoundsHeight) * 0.7f, currentBoundsWidth, currentBoundsHeight);
        }

        pipeBounds.set(currentBounds.x - currentBounds.width * 0.05f, currentBounds.y - currentBounds.height * 0.03f, currentBounds.width * 1.1f, currentBounds.height * 1.06f);

        searchAnimAlpha = 1.f;

        // Example: a popup width of 734.72 gives an inset of about 5.14 per side and an inner
        // width of about 724.4.
        yellowPadW = currentBounds.width * 0.007f;
        insidePadW = currentBounds.width - (yellowPadW * 2);

        // Centred horizontally at 44% of the frame width, with its bottom at 95% of the frame
        // height, so the sign rises 5% above the frame.
        titleSignButton.set(pipeBounds.x + pipeBounds.width * 0.5f - pipeBounds.width * 0.22f, pipeBounds.y + pipeBounds.height * 0.95f, pipeBounds.width * 0.44f, pipeBounds.height * 0.1f, true);

        // Placed by 0.95 of its base size in from the top-right corner but drawn at 1.2 times that
        // size, so it overhangs the frame by a quarter of its base size.
        close.set(pipeBounds.x + pipeBounds.width * 1.f - closeButtonWidth * 0.95f, pipeBounds.y + pipeBounds.height * 1.f - closeButtonHeight * 0.95f, closeButtonWidth * 1.2f, closeButtonHeight * 1.2f, true);

        // where the title is
        float selectUserHeight = currentBounds.height * 0.16f;
        // The title takes the top 16% of the popup, inset by yellowPadW on both sides.
        titleAreaBounds.set(currentBounds.x + yellowPadW, currentBounds.y + currentBounds.height - selectUserHeight, insidePadW, selectUserHeight);

        // where the search box is
        float searchBarHeight = currentBounds.height * 0.08f;
        // The search box sits directly below the title area and is 8% of the popup height.
        searchBoxAreaBounds.set(currentBounds.x + yellowPadW, titleAreaBounds.y - searchBarHeight, insidePadW, searchBarHeight);

        // Must follow the title and search box bounds, because updateAreaSizing stacks the results
        // and friends areas beneath searchBoxAreaBounds.
        updateAreaSizing();

        // The field takes the middle 80% of the search box in both directions, leaving 10%
        // margins.
        inputUsernameField.set(
                searchBoxAreaBounds.x + searchBoxAreaBounds.width * 0.1f,
                searchBoxAreaBounds.y + searchBoxAreaBounds.height * 0.1f,
                searchBoxAreaBounds.width * 0.80f,
                searchBoxAreaBounds.height * 0.8f
        );
        inputUsernameField.setTopPadding(searchBoxAreaBounds.height * 0.2f);

        inputUsernameField.setFontScale(engine.game.assetProvider.fontScaleMedium * 0.9f);

        close.setWobbleReact(true);
        titleSignButton.setWobbleReact(true);
        chooseButton.setWobbleReact(true);
        searchBanner.setWobbleReact(true);
        friendsBanner.setWobbleReact(true);
        engine.state.setInputIntentType(EngineState.InputIntentType.PICKING_USER_FOR_VIP_INVITE);
        // Fills the friends scroller from the special friends list at open time; onFriendsGotten
        // later rebuilds it with the same steps.
        loadContents();
    }

    /**
     * Recomputes the results area, friends area, choose button, banners and scroller bounds from
     * the fixed title and search areas. It is called from open, on each frame while the search
     * easing runs, and after each search result.
     */
    public void updateAreaSizing() {

        // With results, the area is their height plus room for 2.1 banners; with none it shrinks
        // to half a banner. Example: bannerHeight 48 and target 108 give 208.8, and target 0 gives
        // 24.
        float searchTargetH = bannerHeight * 2.1f + searchAreaTargetHeight;
        if (searchAreaTargetHeight <= 0) searchTargetH = bannerHeight * 0.5f;

        // Once the easing is done, the height snaps to the target and is saved as the start of the
        // next easing; otherwise it blends linearly. Example: last height 24, target 208.8 and
        // alpha 0.5 give 116.4.
        if (searchAnimAlpha == 1.f) {
            searchAreaAnimHeight = searchTargetH;
            lastSearchAnimHeight = searchAreaAnimHeight;
        } else {
            searchAreaAnimHeight = lastSearchAnimHeight * (1.f-searchAnimAlpha) + (searchTargetH * searchAnimAlpha);
        }

        // searched users area bounds
        searchedUsersAreaBounds.set(currentBounds.x + yellowPadW, searchBoxAreaBounds.y - searchAreaAnimHeight, insidePadW, searchAreaAnimHeight);

        // friends area bounds
        float friendsHeight = currentBounds.height - titleAreaBounds.height - searchBoxAreaBounds.height - searchedUsersAreaBounds.height;
        // The friends area takes whatever height is left down to the bottom of the popup, so the
        // friends list shrinks by exactly as much as the results area grows.
        friendsAreaBounds.set(currentBounds.x + yellowPadW, currentBounds.y, insidePadW, friendsHeight);

        // the choose button
        chooseButton.set(searchBoxAreaBounds.x + searchBoxAreaBounds.width * 0.70f, searchBoxAreaBounds.y - searchBoxAreaBounds.height * 0.1f, searchBoxAreaBounds.width * 0.3f, searchBoxAreaBounds.height * 1.3f);

        // banner buttons
        searchBanner.set(searchedUsersAreaBounds.x + searchedUsersAreaBounds.width * 0.0f, searchedUsersAreaBounds.y + searchedUsersAreaBounds.height - bannerHeight * 1.2f, searchedUsersAreaBounds.width * 0.41f, bannerHeight);

        // banner buttons
        friendsBanner.set(friendsAreaBounds.x + friendsAreaBounds.width * 0.0f, friendsAreaBounds.y + friendsAreaBounds.height - bannerHeight * 1.2f, friendsAreaBounds.width * 0.41f, bannerHeight);

        // scrollers
        friendsScroller.set(friendsAreaBounds.x, friendsAreaBounds.y, friendsAreaBounds.width * 1.f, friendsAreaBounds.height - bannerHeight * 1.3f);
        // Each scroller starts at its area's bottom and stops 1.3 banner heights short of the top,
        // where its banner sits at 1.2 banner heights down.
        searchedScroller.set(searchedUsersAreaBounds.x, searchedUsersAreaBounds.y, searchedUsersAreaBounds.width * 1.f, searchedUsersAreaBounds.height - bannerHeight * 1.3f);

        friendsScroller.scheduleUiUpdate();
        searchedScroller.scheduleUiUpdate();
    }

    @Override
    public void loadContents() {
        // Clears the friends scroller and re-inits it at the current friendsAreaBounds before
        // building the pane, so a second call does not keep old rows.
        friendsScroller.clear();
        friendsScroller.init(
                friendsAreaBounds.x,
                friendsAreaBounds.y,
                friendsAreaBounds.width * 1.f,
                friendsAreaBounds.height - bannerHeight * 1.3f
        );
        friendsScroller.initColumnFriendsPane(friendsPane, "", engine.initializer.getSpecialFriendsList(), 2);
        friendsScroller.addPane(friendsPane);
        friendsPane.setBackgroundVisibility(false);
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

    @Override
    public void render(SpriteBatch batch, float delta) {
        // Drawing order sets what lies on top: coloured blocks first, then text, the field,
        // banners and scrollers, then the pipe frame, the title sign and the close button last.
        super.render(batch, delta);

        // Runs before drawing so that bounds changed by the search easing or a cleared search are
        // used this same frame.
        updateNameCheck(delta);

        // The coloured blocks go through shapeHelper between start and stop, before the sprite
        // batch begins, so every sprite and string lands on top of them.
        engine.shapeHelper.startShapeBatch(batch.getProjectionMatrix());

        // This yellow block reaches yellowPadW above and below currentBounds, while the inner
        // areas are inset by yellowPadW at the sides, which leaves a yellow border around them.
        engine.shapeHelper.drawRoundedRect(batch, engine.specializer.vipYellow.r, engine.specializer.vipYellow.g, engine.specializer.vipYellow.b, 1.f, currentBounds.x, currentBounds.y - yellowPadW, currentBounds.width, currentBounds.height + yellowPadW * 2, engine.mindim * 0.02f, 1.f);

        // select user for VIP area
        engine.shapeHelper.drawRect(chooseAreaColor.r, chooseAreaColor.g, chooseAreaColor.b, 1.f, titleAreaBounds.x, titleAreaBounds.y, titleAreaBounds.width, titleAreaBounds.height);

        // search box area
        engine.shapeHelper.drawRect(iconAreaColor.r, iconAreaColor.g, iconAreaColor.b, 1.f, searchBoxAreaBounds.x, searchBoxAreaBounds.y, searchBoxAreaBounds.width, searchBoxAreaBounds.height);

        // searched users area
        engine.shapeHelper.drawRect(iconAreaColor.r, iconAreaColor.g, iconAreaColor.b, 1.f, searchedUsersAreaBounds.x, searchedUsersAreaBounds.y, searchedUsersAreaBounds.width, searchedUsersAreaBounds.height);

        // friends area
        engine.shapeHelper.drawRect(iconAreaColor.r, iconAreaColor.g, iconAreaColor.b, 1.f, friendsAreaBounds.x, friendsAreaBounds.y, friendsAreaBounds.width, friendsAreaBounds.height);

        engine.shapeHelper.stopShapeBatch();

        batch.begin();

        bgVisible = false;

        // draw the title mural
        batch.setColor(1,1,1,1);
        // The mural is 92% of the title width, and its height is 0.244 of that width, so its
        // aspect ratio is kept whatever the title area's height.
        batch.draw(engine.game.assetProvider.vipPopupTopGift1Mural,
                titleAreaBounds.x + titleAreaBounds.width * 0.04f,
                titleAreaBounds.y + titleAreaBounds.height * 0.04f,
                titleAreaBounds.width * 0.92f,
                (titleAreaBounds.width * 0.92f * 0.244f)
        );

        batch.setColor(1,1,1,0.7f);

        engine.game.assetProvider.fontMain.setColor(Color.MAROON);
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall);

        // text ------------------------------------------
        engine.game.assetProvider.fontMain.setColor(1,1,1,1);

        // Font scales are recomputed every frame and drop to less than half in landscape, for
        // example 0.36 instead of 0.76 of the medium scale for the title.
        titleFontSize = engine.game.assetProvider.fontScaleMedium * 0.76f;
        if (engine.landscape) titleFontSize = engine.game.assetProvider.fontScaleMedium * 0.36f;
        chooseFontSize = engine.game.assetProvider.fontScaleMedium * 0.73f;
        if (engine.landscape) chooseFontSize = engine.game.assetProvider.fontScaleMedium * 0.33f;

        // draw select user to share VIP with
        engine.game.assetProvider.fontMain.setColor(1,1,1,1);
        engine.game.assetProvider.fontMain.getData().setScale(chooseFontSize);
        // Wraps within 30% of the title width, starting at 47% of the title area's height.
        engine.game.assetProvider.fontMain.draw(batch, selectUserString,
                titleAreaBounds.x + titleAreaBounds.width * 0.06f,
                titleAreaBounds.y + titleAreaBounds.height * 0.47f,
                titleAreaBounds.width * 0.30f, Align.left, true);

        inputUsernameField.render(batch, engine.game.assetProvider.fontMain, delta);

        // The search banner and its label are drawn only while there are search results; the
        // friends banner is always drawn.
        if (searchAreaTargetHeight > 0) searchBanner.render(batch, delta);
        friendsBanner.render(batch, delta);

        engine.game.assetProvider.fontMain.setColor(1,1,1,1);
        // Both banner labels share the extra-small font scale set here.
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXSmall);

        if (searchAreaTargetHeight > 0) engine.game.assetProvider.fontMain.draw(batch, searchResultsString,
                searchBanner.bounds.x + searchBanner.bounds.width * 0.1f,
                searchBanner.bounds.y + searchBanner.bounds.height * 0.82f,
                searchBanner.bounds.width * 0.95f, Align.left, true);

        engine.game.assetProvider.fontMain.draw(batch, friendsString,
                friendsBanner.bounds.x + friendsBanner.bounds.width * 0.1f,
                friendsBanner.bounds.y + friendsBanner.bounds.height * 0.82f,
                friendsBanner.bounds.width * 0.95f, Align.left, true);

        // scrollers
        friendsScroller.render(batch, delta, 0, 1);
        searchedScroller.render(batch, delta, 0, 1);

        // Places the spinner just right of the input field, at a mindim-based height above the
        // bottom of the search box.
        usernameCheckSpinner.setPosition(
                inputUsernameField.getBounds().x + inputUsernameField.getBounds().width + engine.mindim * 0.02f,
                searchBoxAreaBounds.y + engine.mindim * 0.05f
        );

        // Turns clockwise at 170 degrees per unit of delta, and only while a check is in progress.
        if (usernameCheckInProgress) {
            usernameCheckSpinner.rotate(-170f * delta);
        }

        if (usernameCheckInProgress) {
            usernameCheckSpinner.draw(batch);
        }

        // pipe art -------------------------------------------
        batch.setColor(1, 1, 1, 1);

        // The straight pipe's height follows from its drawn width and its width-to-height ratio;
        // the corner's width follows from its drawn height and its own ratio.
        float widthHeightBlueRatio = engine.game.assetProvider.vipPopupPipeStraightWhRatio;
        float widthHeightCornerRatio = engine.game.assetProvider.vipPopupPipeCornerWhRatio;

        // Example: a frame width of 808.2 gives straight pipes about 662.7 wide, centred
        // horizontally.
        float width = pipeBounds.width * 0.820f;
        float height = width / widthHeightBlueRatio;

        // draw pipes straight
        batch.draw(engine.game.assetProvider.vipPopupPipeStraight,
                pipeBounds.x + pipeBounds.width * 0.5f - 1f * 0.5f * width,
                pipeBounds.y + pipeBounds.height - 1f * height * 0.96f,
                width,
                height);

        // The bottom straight pipe uses the same size and centring as the top one, with its bottom
        // on the frame's bottom edge.
        batch.draw(engine.game.assetProvider.vipPopupPipeStraight,
                pipeBounds.x + pipeBounds.width * 0.5f - 1f * 0.5f * width,
                pipeBounds.y,
                width,
                height);

        // draw pipe corners
        float cornerHeight = pipeBounds.height * 0.5f;
        // Each corner covers half the frame height. The right corners use a negative width and the
        // bottom corners a negative height, which mirrors the image; their anchor sits on the far
        // edge so the mirrored image lands inside the frame.
        float cornerWidth = cornerHeight * widthHeightCornerRatio;

        // top left corner
        batch.draw(engine.game.assetProvider.vipPopupPipeCorner,
                pipeBounds.x,
                pipeBounds.y + pipeBounds.height - cornerHeight,
                cornerWidth,
                pipeBounds.height * 0.5f);
        // top right corner
        batch.draw(engine.game.assetProvider.vipPopupPipeCorner,
                pipeBounds.x + pipeBounds.width,
                pipeBounds.y + pipeBounds.height - cornerHeight,
                cornerWidth * -1f,
                pipeBounds.height * 0.5f);

        // bottom left corner
        batch.draw(engine.game.assetProvider.vipPopupPipeCorner,
                pipeBounds.x,
                pipeBounds.y + pipeBounds.height * 0.5f,
                cornerWidth,
                pipeBounds.height * -0.5f);
        // bottom right corner
        batch.draw(engine.game.assetProvider.vipPopupPipeCorner,
                pipeBounds.x + pipeBounds.width,
                pipeBounds.y + pipeBounds.height * 0.5f,
                cornerWidth * -1f,
                pipeBounds.height * -0.5f);

        engine.game.assetProvider.fontMain.setColor(1,1,1,1);
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall);

        // The sign is drawn after the pipes so that it covers them, and its label is centred
        // across it at 69% of its height.
        titleSignButton.render(batch, delta);

        engine.game.assetProvider.fontMain.setColor(1,1,1,1);
        engine.game.assetProvider.fontMain.getData().setScale(titleFontSize);

        engine.game.assetProvider.fontMain.draw(batch, "VIP Gift",
                titleSignButton.bounds.x + titleSignButton.bounds.width * 0.0f,
                titleSignButton.bounds.y + titleSignButton.bounds.height * 0.69f,
                titleSignButton.bounds.width * 1.f, Align.center, true);

        // Drawn last so that nothing covers the close button.
        close.renderWithAlpha(batch, delta, 1.f);

        batch.end();
    }

    /**
     * Each frame this advances the search easing and runs the wait timer that decides when to send
     * a search.
     */
    private void updateNameCheck(float delta) {
        // Stability is read before alpha advances, so on the frame where alpha reaches 1
        // updateAreaSizing still runs once more and snaps to the target height.
        searchAnimStable = false;
        if (searchAnimAlpha == 1.f) {
            searchAnimStable = true;
        }
        // At 5.5 per unit of delta, the easing finishes in about 0.18.
        searchAnimAlpha += delta * 5.5f;
        if (searchAnimAlpha > 1.f) searchAnimAlpha = 1.f;
        if (!searchAnimStable) {
            updateAreaSizing();
        }

        // name checker thing
        nameCheckT += delta;
        // Fires once nameCheckT reaches the wait; since any change to the field resets nameCheckT
        // to 0, a search happens only after the content has stayed the same for the whole wait.
        // Subtracting, rather than zeroing, keeps the overshoot.
        if (nameCheckT >= nameCheckTMax) {
            nameCheckT -= nameCheckTMax;

            // Content that has already been checked sends nothing, so an unchanged field is
            // searched only once.
            if (!inputUsernameField.getContent().equals(lastCheckedUsername)) {

                // test it
                if (inputUsernameField.getContent().length() > 3) {
                    // Only content longer than 3 characters is searched; usernameCheckInProgress
                    // stays true until onSearchedUsersFound clears it.
                    engine.netManager.searchUsers(inputUsernameField.getContent());
                    lastCheckedUsername = inputUsernameField.getContent();
                    usernameCheckInProgress = true;
                    nameCheckTMax += 0.2f;
                    if (nameCheckTMax > 3.f) nameCheckTMax = 3.f;
                } else {

                    // Content of 3 characters or fewer sends no request: an empty result list is
                    // applied directly, which collapses the results area and stops the spinner.
                    lastCheckedUsername = inputUsernameField.getContent();
                    usernameCheckInProgress = false;
                    onSearchedUsersFound(new ArrayList<>());
                }
            }
        }
        // Any edit this frame shows the spinner at once and restarts the wait, even before a
        // search is sent.
        if (!lastFrameUsername.equals(inputUsernameField.getContent())) {
            usernameCheckInProgress = true;
            nameCheckT = 0f;

        }
        lastFrameUsername = inputUsernameField.getContent();
    }

    @Override
    public void updateInput(float delta) {
        // Close is checked first; when it is tapped, the field and scrollers skip input this
        // frame, so the tap is not handled twice.
        super.updateInput(delta);

        boolean noInput = false;

        if (close.checkInputWide()) { close(); noInput = true; }

        if (!noInput) {
            if (inputUsernameField.updateInput(delta, false)) { }

            friendsScroller.updateInput(delta);
            searchedScroller.updateInput(delta);
        }
    }

    // ASYNC NET CALLBACKS
    //--------------------

    public void onSearchedUsersFound(List<UserCG> usersFound) {
        // Called with an empty list from updateNameCheck and with search results from elsewhere;
        // each call rebuilds the results scroller at the current searchedUsersAreaBounds, which
        // still has the height from before this result.
        usernameCheckInProgress = false;

        searchedScroller.clear();
        searchedScroller.init(
                searchedUsersAreaBounds.x,
                searchedUsersAreaBounds.y,
                searchedUsersAreaBounds.width * 1.f,
                searchedUsersAreaBounds.height * 0.9f
        );
        searchedScroller.initColumnFriendsPane(searchedPane, "", usersFound, 2);
        searchedScroller.addPane(searchedPane);
        searchedPane.setBackgroundVisibility(false);
        searchedPane.setPaddingYTop(engine.mindim * 0.15f);
        searchedScroller.scheduleUiUpdate(2);
        // The results list is not scrollable, so its height comes only from the result-count steps
        // below.
        searchedScroller.setScrollable(false);

        // Each step is 15% of mindim; with mindim 720 a step is 108, so 4 results give a target of
        // 216.
        float minHeightToShow = engine.mindim * 0.15f;
        // Result rows are two per column pane, so the height steps up once per two users. At five
        // or more users the height stays at its largest step.
        if (usersFound.size() < 1) {
            searchAreaTargetHeight = 0;
        } else if (usersFound.size() < 3) {
            searchAreaTargetHeight = minHeightToShow;
        } else if (usersFound.size() < 5) {
            searchAreaTargetHeight = minHeightToShow * 2;
        } else {
            searchAreaTargetHeight = minHeightToShow * 3;
        }
        // Easing starts from the height drawn right now, not from the last target, so a result
        // that arrives mid-animation does not make the area jump.
        lastSearchAnimHeight = searchAreaAnimHeight;
        searchAnimAlpha = 0.f;

        // With alpha at 0 this lays out the starting height, so the results scroller and friends
        // area agree on this frame.
        updateAreaSizing();
    }

    /**
     * Sets the flag that stops further friend requests from open, then rebuilds the friends
     * scroller the same way loadContents does, reading the list from the initializer rather than
     * from a parameter.
     */
    public void onFriendsGotten() {
        friendsGotten = true;

        friendsScroller.clear();
        friendsScroller.init(
                friendsAreaBounds.x,
                friendsAreaBounds.y,
                friendsAreaBounds.width * 1.f,
                friendsAreaBounds.height - bannerHeight * 1.3f
        );
        friendsScroller.initColumnFriendsPane(friendsPane, "", engine.initializer.getSpecialFriendsList(), 2);
        friendsScroller.addPane(friendsPane);
        friendsPane.setBackgroundVisibility(false);
        friendsPane.setPaddingYTop(engine.mindim * 0.15f);
        friendsScroller.scheduleUiUpdate(2);
        friendsScroller.setScrollable(true);
    }

}
