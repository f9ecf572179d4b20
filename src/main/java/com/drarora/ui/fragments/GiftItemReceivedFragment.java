/*
 * Shows a popup announcing that an item was placed on one of the user's charms as a gift, with the
 * sender's avatar and name, the gift message, the item and charm images, and any valor or
 * experience gained. init builds the buttons and labels once; open reads the gift data from
 * engine.itemManager, fills the labels and lays every element out as fractions of currentBounds;
 * render then draws from those bounds each frame. The background image is created in
 * onAssetPathsForViewReceived, so render skips it until that has run. Pressing the wide button
 * closes the popup and asks netManager to highlight the gifted item on the charm.
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.ui.base.PopupFragmentBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.GenericCacheableImage;
import com.briradex.engine.ui.element.Label;
import com.smartfoxserver.v2.entities.data.ISFSObject;

public class GiftItemReceivedFragment extends PopupFragmentBase {

    Label bannerLabel;
    Label topLabel;
    Label charmLabel;
    Label unLabel;
    Label giftMessageLabel;
    Label valorGainedLabel;
    Label expGainedLabel;

    Rectangle itemBounds;
    Rectangle charmBounds;

    Rectangle bgBounds;

    Button close;
    Button yep;
    String exitString;

    Button avatarPlaceholder;

    Color bannerColor;

    /**
     * Width-to-height ratio of the background box: open multiplies a height by it to get the width
     * in landscape, and divides a width by it to get the height in portrait.
     */
    float whRatio = 1.1142f;

    /**
     * True once unLabel holds a real sender name; open resets it, render keeps checking until the
     * name is available, and the name text is drawn only while this is true.
     */
    boolean usernameSet;

    /**
     * Background image, created on the first asset-path response and kept across later opens;
     * while it is null, render draws no background.
     */
    GenericCacheableImage popupBgAsset;

    float extraEmptyHeight;

    float borderWidth;

    public GiftItemReceivedFragment(EngineController engine, EngineController.FragmentStateType state) {
        super(engine, state);
    }


    /**
     * Builds each element once with placeholder 1x1 bounds; real sizes and positions are only
     * assigned in open.
     */
    public void init() {
        super.init();

        itemBounds = new Rectangle(0, 0, 1, 1);
        charmBounds = new Rectangle(0, 0, 1, 1);
        bgBounds = new Rectangle(0, 0, 1, 1);

        avatarPlaceholder = new Button(engine, 0, 0, 1, 1, false);
        avatarPlaceholder.setTexture(engine.game.assetProvider.buttonShaded);
        avatarPlaceholder.setColor(Color.WHITE);
        avatarPlaceholder.setWobbleReact(true);
        avatarPlaceholder.setSound(engine.game.assetProvider.buttonSound);

        yep = new Button(engine, 0, 0, 1, 1, false);
        yep.setTexture(engine.game.assetProvider.shopButtonWideTimed);
        yep.setColor(Color.WHITE);
        yep.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
        yep.setWobbleReact(true);
        yep.setTextAlignment(Align.center);
        yep.setLabel("Highlight");
        yep.setSound(engine.game.assetProvider.buttonSound);

        topLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleLarge * 1.1f);
        topLabel.setSingleLine(true);
        topLabel.setAlign(Align.center);
        topLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.4f);
        topLabel.setColor(Color.WHITE);
        topLabel.setCenterVertically(true);
        topLabel.setContent("");
        topLabel.setSidePadding(0);
        topLabel.setTopPadding(0);
        topLabel.setBottomPadding(0);

        charmLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleLarge * 1.1f);
        charmLabel.setSingleLine(true);
        charmLabel.setAlign(Align.center);
        charmLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.4f);
        charmLabel.setColor(Color.WHITE);
        charmLabel.setCenterVertically(true);
        charmLabel.setContent("");
        charmLabel.setSidePadding(0);
        charmLabel.setTopPadding(0);
        charmLabel.setBottomPadding(0);

        // The gain labels use the medium scale and green; open leaves their text empty when
        // nothing was gained, so render draws no text for them.
        valorGainedLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleMedium * 1.1f);
        valorGainedLabel.setSingleLine(true);
        valorGainedLabel.setAlign(Align.left);
        valorGainedLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.4f);
        valorGainedLabel.setColor(Color.GREEN);
        valorGainedLabel.setCenterVertically(true);
        valorGainedLabel.setContent("");
        valorGainedLabel.setSidePadding(0);
        valorGainedLabel.setTopPadding(0);

        expGainedLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleMedium * 1.1f);
        expGainedLabel.setSingleLine(true);
        expGainedLabel.setAlign(Align.left);
        expGainedLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.4f);
        expGainedLabel.setColor(Color.GREEN);
        expGainedLabel.setCenterVertically(true);
        expGainedLabel.setContent("");
        expGainedLabel.setSidePadding(0);
        expGainedLabel.setTopPadding(0);


        bannerLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleLarge * 1.1f);
        bannerLabel.setSingleLine(true);
        bannerLabel.setAlign(Align.center);
        bannerLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.4f);
        bannerLabel.setColor(Color.BLACK);
        bannerLabel.setCenterVertically(true);
        bannerLabel.setContent("You received an item!");
        bannerLabel.setSidePadding(0);
        bannerLabel.setTopPadding(0);
        bannerLabel.setBottomPadding(0);

        unLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleXLarge * 1.1f);
        unLabel.setSingleLine(true);
        unLabel.setAlign(Align.left);
        unLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.4f);
        unLabel.setColor(Color.WHITE);
        unLabel.setCenterVertically(true);
        unLabel.setContent("");
        unLabel.setSidePadding(0);
        unLabel.setTopPadding(0);

        giftMessageLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleLarge * 1.1f);
        giftMessageLabel.setSingleLine(false);
        giftMessageLabel.setAlign(Align.left);
        giftMessageLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.4f);
        giftMessageLabel.setColor(Color.WHITE);
        giftMessageLabel.setCenterVertically(true);
        giftMessageLabel.setContent("");
        giftMessageLabel.setSidePadding(0);

        close = new Button(engine, 0, 0, 1, 1, true);
        close.setTexture(engine.game.assetProvider.roomPopupClose);

        close.setColor(new Color(1, 1, 1, 1));
        close.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
        close.setWobbleReact(true);
        close.setSound(engine.game.assetProvider.buttonSound);

        bannerColor = Color.CYAN;

        // Hides the base background; render draws popupBgAsset in its place.
        setBgVisible(false);

    }

    public void open(boolean fromFullscreen) {
        super.open(fromFullscreen);

        // The close button's edge is 9% of the shorter screen side, independent of the popup's
        // size.
        float closeButtonSize = engine.mindim * 0.09f;


        // Requests the asset paths for this view, passing this fragment;
        // onAssetPathsForViewReceived reads the background image name from such a response.
        engine.assetCacherStore.getAssetsForViewIfNeeded(this, "giftItemRecievedPopup");


        // The sender's name may not be loaded yet: null or the literal text "null" leaves
        // usernameSet false, and render fills the label later when the name appears.
        usernameSet = false;
        if (engine.itemManager.giftReceivedFromUser.username != null && !engine.itemManager.giftReceivedFromUser.username.equals("null")) {
            usernameSet = true;
            unLabel.setContent("" + engine.itemManager.giftReceivedFromUser.username);
        }

        bannerLabel.setContent("Your charm received an item!");

        topLabel.setContent("" + engine.itemManager.giftReceivedItemBase.name);
        charmLabel.setContent("" + engine.itemManager.giftReceivedUserCharm.getName());


        giftMessageLabel.setContent("" + engine.itemManager.giftRecievedString);

        // A gain of zero or less blanks the label instead of showing "+0".
        if (engine.itemManager.giftValGained > 0) {
            valorGainedLabel.setContent("+" + engine.itemManager.giftValGained + " valor");
        } else {
            valorGainedLabel.setContent("");
        }

        if (engine.itemManager.giftExpGained > 0) {
            expGainedLabel.setContent("+" + engine.itemManager.giftExpGained + " exp");
        } else {
            expGainedLabel.setContent("");
        }

        // Landscape sizes the box from the screen height: for a 1000-high screen the height is 950
        // and the width 950 × 1.1142 ≈ 1058, centered horizontally, with its bottom at (1000 −
        // 950) × 0.6 = 30, so the spare height splits 60% below and 40% above.
        if (engine.landscape) {
            float minusActionBar = engine.height * (1f - 0.000f) * (0.95f);
            float actionBarWidth = minusActionBar * whRatio;
            bgBounds.set(engine.width * 0.5f - actionBarWidth * 0.5f, (engine.height - minusActionBar) * 0.6f, actionBarWidth, minusActionBar);

            // currentBounds reaches 7% of the background height below it, so in the example it
            // starts at 30 − 66.5 = −36.5 with height 1016.5; all layout below is taken from
            // currentBounds, not bgBounds.
            currentBounds.set(bgBounds.x, bgBounds.y - bgBounds.height * 0.07f, bgBounds.width, bgBounds.height * 1.07f);
        } else {
            // Portrait sizes from the width: a 1000-wide screen gives width 930 and height 930 /
            // 1.1142 ≈ 835; if that exceeds the screen height, the height falls back to 95% of the
            // screen and the width is recomputed from the ratio, as in landscape.
            float minusActionBar = engine.width * (0.93f);
            float actionBarHeight = minusActionBar / whRatio;

            if (actionBarHeight > engine.height) {
                actionBarHeight = (engine.height) * (0.95f);
                minusActionBar = actionBarHeight * whRatio;
            }

            bgBounds.set(engine.width * 0.5f - minusActionBar * 0.5f, (engine.height - actionBarHeight) * 0.6f, minusActionBar, actionBarHeight);
            currentBounds.set(bgBounds.x, bgBounds.y - bgBounds.height * 0.07f, bgBounds.width, bgBounds.height * 1.07f);
        }

        // Item and charm boxes share size and height: the item sits on the right at 60% of the
        // width, the charm on the left at 9%.
        itemBounds.set(currentBounds.x + currentBounds.width * 0.6f, currentBounds.y + currentBounds.height * 0.52f, currentBounds.width * 0.31f, currentBounds.height * 0.320f);
        charmBounds.set(currentBounds.x + currentBounds.width * 0.09f, currentBounds.y + currentBounds.height * 0.52f, currentBounds.width * 0.31f, currentBounds.height * 0.320f);
        // The avatar is square, both sides taken from the box height, so its shape does not follow
        // the box's aspect.
        avatarPlaceholder.set(currentBounds.x + currentBounds.width * 0.05f, currentBounds.y + currentBounds.height * 0.21f, currentBounds.height * 0.22f, currentBounds.height * 0.22f);

        valorGainedLabel.setSizeForceResize(currentBounds.width * 0.14f, currentBounds.height * 0.07f);
        valorGainedLabel.setPosition(currentBounds.x + currentBounds.width * 0.43f, currentBounds.y + currentBounds.height * 0.55f);

        expGainedLabel.setSizeForceResize(currentBounds.width * 0.14f, currentBounds.height * 0.07f);
        expGainedLabel.setPosition(currentBounds.x + currentBounds.width * 0.43f, currentBounds.y + currentBounds.height * 0.72f);

        bannerLabel.setSizeForceResize(currentBounds.width * 0.5f, currentBounds.height * 0.06f);
        bannerLabel.setPosition(currentBounds.x + currentBounds.width * 0.0f, currentBounds.y + currentBounds.height * 0.95f);

        topLabel.setSizeForceResize(currentBounds.width * 0.425f, currentBounds.height * 0.05f);
        topLabel.setPosition(currentBounds.x + currentBounds.width * 0.55f, currentBounds.y + currentBounds.height * 0.875f);

        charmLabel.setSizeForceResize(currentBounds.width * 0.425f, currentBounds.height * 0.05f);
        charmLabel.setPosition(currentBounds.x + currentBounds.width * 0.025f, currentBounds.y + currentBounds.height * 0.875f);

        // The name sits right of the avatar with a gap of a tenth of its width, its top level with
        // the avatar's top; the message follows below with an extra fifth of the name height as
        // spacing. E.g. avatar y 100, height 200, name height 50 and message height 80 give name y
        // 250 and message y 300 − 60 − 80 = 160. Sizes are set before positions because the
        // position lines read getHeight.
        unLabel.setSizeForceResize(currentBounds.width * 0.6f, currentBounds.height * 0.07f);
        unLabel.setPosition(avatarPlaceholder.bounds.x + avatarPlaceholder.bounds.width * 1.1f, avatarPlaceholder.bounds.y + avatarPlaceholder.bounds.height - unLabel.getHeight());

        giftMessageLabel.setSizeForceResize(currentBounds.width * 0.6f, currentBounds.height * 0.13f);
        giftMessageLabel.setPosition(avatarPlaceholder.bounds.x + avatarPlaceholder.bounds.width * 1.1f, avatarPlaceholder.bounds.y + avatarPlaceholder.bounds.height - (unLabel.getHeight() * 1.2f) - giftMessageLabel.getHeight());


        yep.set(currentBounds.x + currentBounds.width * 0.3f, currentBounds.y, currentBounds.width * 0.4f, currentBounds.height * 0.14f, false);
        // The close button's right edge sits a tenth of its size inside the box's right edge, and
        // its top rises a tenth of its size above the box's top.
        close.set(currentBounds.x + (1 * currentBounds.width) - closeButtonSize * 1.1f, currentBounds.y + (1 * currentBounds.height) - (0.9f) * closeButtonSize, closeButtonSize, closeButtonSize, true);

        close.setWobbleReact(true);
        yep.setWobbleReact(true);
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
     * Draws the background, ribbon, buttons, images and labels in one batch pass; later draws
     * cover earlier ones, so the label text comes last.
     */
    public void render(SpriteBatch batch, float delta) {
        super.render(batch, delta);

        // Picks up a sender name that arrived after open; once it is set, the check stops.
        if (!usernameSet && engine.itemManager.giftReceivedFromUser.username != null && !engine.itemManager.giftReceivedFromUser.username.equals("null")) {
            usernameSet = true;
            unLabel.setContent("" + engine.itemManager.giftReceivedFromUser.username);
        }

        batch.begin();


        if(popupBgAsset != null) {
            batch.setColor(1,1,1,1);
            popupBgAsset.render(batch, delta, bgBounds.x, bgBounds.y, bgBounds.width);
        }

        batch.setColor(1, 1, 1, 1f);
        // The ribbon is stretched around the banner label: starting 7% of its width further left
        // and 45% of its height lower, 1.2 times as wide and 1.5 times as tall.
        batch.draw(engine.assets.giftRecRibbon, bannerLabel.getX() - bannerLabel.getWidth() * 0.07f, bannerLabel.getY() - bannerLabel.getHeight() * 0.45f, bannerLabel.getWidth() * 1.2f, bannerLabel.getHeight() * 1.5f);

        ////////////////////
        // RENDER BUTTONS
        ///////////////
        engine.game.assetProvider.fontMain.setColor(1, 1, 1, 1);
        // fontMain is shared with other drawing, so its color and scale are set again before each
        // group of text.
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall);
        yep.render(batch, delta);
        yep.renderText(batch, engine.game.assetProvider.fontMain, 0.74f, engine.game.assetProvider.fontScaleLarge);
        engine.game.assetProvider.fontMain.setColor(1, 1, 1, 1);

        close.render(batch, delta);
        engine.game.assetProvider.fontMain.setColor(1, 1, 1, 1);

        ////////////////////
        // RENDER AVATAR
        ///////////////
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXLarge);

        // Each image draw sits in its own try, so a failure is logged and the rest of the frame
        // still draws.
        try {
            batch.setColor(1,1,1,1);
            engine.itemManager.giftReceivedFromUser.avatar.getAvatarImage().renderWithAura(batch, delta, avatarPlaceholder.bounds, engine.itemManager.giftReceivedFromUser, engine);
        } catch (Exception e) {
            SmartLog.logError(e);
        }
        batch.setColor(1,1,1,1);

        // RENDER ITEM IMAGE
        try {
            batch.setColor(1,1,1,1);
            engine.itemManager.giftReceivedItemBase.getImageFull().renderInBox(batch, delta, itemBounds, 1.0f);
        } catch (Exception e) {
            SmartLog.logError(e);
        }


        // RENDER CHARM IMAGE
        try {
            batch.setColor(1,1,1,1);

            engine.itemManager.giftReceivedUserCharm.getCharmBase().getImageFull().renderInBox(batch, delta, charmBounds, 1.0f);


        } catch (Exception e) {
            SmartLog.logError(e);
        }



        // The name and message backgrounds are drawn before any label text so they cover none of
        // it.
        unLabel.renderBg(batch, delta, 0.4f);

        giftMessageLabel.renderBg(batch, delta, 0.4f);
            topLabel.render(batch, delta, 1.0f);
            charmLabel.render(batch, delta, 1.0f);
            valorGainedLabel.render(batch, delta, 1.0f);
            expGainedLabel.render(batch, delta, 1.0f);

            // The name text is drawn only once a real name was found, though its background is
            // drawn regardless.
            if(usernameSet) {
                unLabel.render(batch, delta, 1.0f);
            }
            giftMessageLabel.render(batch, delta, 1.0f);

            bannerLabel.render(batch, delta, 1.0f);
        batch.end();
    }

    @Override
    public void updateInput(float delta) {
        super.updateInput(delta);

        boolean process = true;

        // Close is checked first; when it fires, process keeps the highlight button from also
        // acting in the same update.
        if (close.checkInputWide()) {
            process = false;
            close();
        }

        if (process) {
            if (process) {

                // Confirming closes the popup, passes the charm id, the item base id and the gift
                // charm item id to netManager.highlightCharmItem, then records the current time as
                // the last highlight from a gift.
                if (yep.checkInput()) {
                    close();

                    // Highlight the received item on the charm
                    engine.netManager.highlightCharmItem(engine.itemManager.giftReceivedUserCharm.charm_id, engine.itemManager.giftReceivedItemBase.id, engine.itemManager.giftCharmItemId);

                    // A failure while recording the time is only logged; the highlight request has
                    // already been made.
                    try {
                        engine.itemManager.setLastHighlightFromGiftTime(System.currentTimeMillis());
                    } catch (Exception e) {
                        SmartLog.logError(e);
                    }

                    process = false;
                }
            }
        }

    }

    @Override
    public void onAssetPathsForViewReceived(ISFSObject params) {
        super.onAssetPathsForViewReceived(params);


        // Built only once, so later responses keep the existing image. The image name comes from
        // the popup_gift_recieved key, pane is shown while it loads, and the asset cacher loads
        // into this same object.
        if(popupBgAsset == null) {
            String actionPopupNameTemplate = params.getUtfString("popup_gift_recieved");

            popupBgAsset = new GenericCacheableImage(engine);
            popupBgAsset.setLoadingPlaceholder(engine.assets.pane);
            popupBgAsset.setImageName(actionPopupNameTemplate);

            engine.assetCacher.loadCachableAsset(actionPopupNameTemplate, popupBgAsset);
        }
    }

}
