/*
 * Builds and runs a VIP upgrade popup: a fixed set of perk tiles, a scrollless list of up to four
 * subscription offers, a gift button and a close button, drawn over a pipe-framed background. init
 * creates the widgets that never change, and open sizes the popup and derives every layout
 * rectangle from currentBounds, then asks for asset paths and purchasables.
 * onVipPopupItemsReceived rebuilds the offer widgets in parallel lists that render, updateInput
 * and initPriceLabels all read by shared index. Because that builder reads
 * subscriptionListAreaBounds, it lays rows out inside 1x1 placeholder bounds unless open has
 * already run.
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.drarora.AssetProvider;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.StoreManager;
import com.briradex.engine.ui.base.PopupFragmentBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.GenericCacheableImage;
import com.briradex.engine.ui.element.Label;
import com.briradex.engine.ui.element.VipBadgeImage;
import com.smartfoxserver.v2.entities.data.ISFSObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment keeps all widgets as fields and repositions them on every open rather than
 * rebuilding them, except for the offer widgets, which are replaced whenever a new item list
 * arrives.
 */
public class VipPopupFragmentPipes extends PopupFragmentBase {

    Button close;
    Button yep;

    Rectangle topAreaBounds;

    float titleFontSize;
    float chooseFontSize;
    float buttonPriceFontSize;

    /**
     * These five lists and subscriptions are appended together in onVipPopupItemsReceived, so
     * position k in each refers to the same offer; the purchase handler relies on that alignment.
     */
    List<Button> subscriptionButtons;
    List<Button> subscriptionBannerButtons;
    List<Label> subscriptionLabels;
    List<Label> subscriptionDescriptions;
    List<Label> priceLabels;

    List<Button> iconAreaButtons;
    List<StoreManager.StorePurchasable> subscriptions;
    List<String> iconAreaTitles;
    List<TextureRegion> iconIcons;
    /**
     * productColors and productsMonths hold four entries each and are indexed by banner position
     * in render, which presumes at most four offer rows.
     */
    List<Color> productColors;
    List<String> productsMonths;

    Color chooseAreaColor;
    Color iconAreaColor;

    Color iconColor;
    Color mostPopularColor;

    /**
     * All rectangles start as 1x1 at the origin and get real values only in open.
     */
    Rectangle subscriptionListAreaBounds;
    Rectangle iconsAreaBounds;
    Rectangle chooseAreaBounds;
    Rectangle giftAreaBounds;
    Rectangle muralBounds;

    Label vipGiftLabel;
    String perMonthLanguage;
    String giftAVipLanguage;

    Label mostPopularLabel;

    /**
     * Stays null until asset paths arrive; render skips it until then.
     */
    GenericCacheableImage topBanner;
    /**
     * Supplied with the item list and drawn in the choose area only when non-null.
     */
    VipBadgeImage vipPopupBadge;
    Button chooseButton;
    Button titleSignButton;

    public VipPopupFragmentPipes(EngineController engine, EngineController.FragmentStateType stateType) {
        super(engine, stateType);
    }

    @Override
    public void init() {
        super.init();
        // Color.valueOf parses these hex strings as RGB with full alpha.
        iconAreaColor = Color.valueOf("f5e3c8");
        chooseAreaColor = Color.valueOf("e3e3e3");
        iconColor = Color.valueOf("fc1b6c");
        mostPopularColor = Color.valueOf("e10f81");

        perMonthLanguage = engine.languageManager.getLang("IAP_PER_MONTH");
        giftAVipLanguage = engine.languageManager.getLang("MENU_VIP_GIFT_BUTTON");

        subscriptionButtons = new ArrayList<Button>();
        subscriptionBannerButtons = new ArrayList<Button>();
        subscriptionLabels = new ArrayList<>();
        subscriptionDescriptions = new ArrayList<>();
        priceLabels = new ArrayList<>();

        iconAreaButtons = new ArrayList<>();
        subscriptions = new ArrayList<>();

        iconAreaTitles = new ArrayList<>();
        iconIcons = new ArrayList<>();
        productColors = new ArrayList<>();
        productsMonths = new ArrayList<>();

        subscriptionListAreaBounds = new Rectangle(0, 0, 1, 1);
        iconsAreaBounds = new Rectangle(0, 0, 1, 1);
        chooseAreaBounds = new Rectangle(0,0,1,1);
        giftAreaBounds = new Rectangle(0,0,1,1);
        muralBounds = new Rectangle(0,0,1,1);
        topAreaBounds = new Rectangle(0,0,1,1);

        // iconAreaTitles and iconIcons are parallel: the k-th title is drawn beside the button
        // carrying the k-th icon, so both must list six entries in the same order.
        iconAreaTitles.add(engine.languageManager.getLang("MENU_VIP_BONUS_REWARDS"));
        iconAreaTitles.add(engine.languageManager.getLang("MENU_VIP_LARGER_AVATAR"));
        iconAreaTitles.add(engine.languageManager.getLang("MENU_VIP_COLOR_TEXT"));
        iconAreaTitles.add(engine.languageManager.getLang("MENU_VIP_COLOR_UN"));
        iconAreaTitles.add(engine.languageManager.getLang("MENU_VIP_COLOR_AURA"));
        iconAreaTitles.add(engine.languageManager.getLang("MENU_VIP_BADGE"));

        iconIcons.add(engine.game.assetProvider.bonusRewardsIcon);
        iconIcons.add(engine.game.assetProvider.popupAvatar);
        iconIcons.add(engine.game.assetProvider.popupAtoZ);
        iconIcons.add(engine.game.assetProvider.popupUn);
        iconIcons.add(engine.game.assetProvider.popupAura);
        iconIcons.add(engine.game.assetProvider.popupBadge);

        productColors.add(Color.valueOf("1dff9b"));
        productColors.add(Color.YELLOW);
        productColors.add(Color.valueOf("ff7e46"));
        productColors.add(Color.valueOf("00daff"));

        productsMonths.add("1");
        productsMonths.add("3");
        productsMonths.add("6");
        productsMonths.add("12");

        // Each perk button gets placeholder bounds here; open overwrites them with the grid
        // positions.
        int iconAreaIndex = 0;
        for (String iconAreaTitle : iconAreaTitles){
            Button iconButton = new Button(engine, engine.width*0.55f,engine.height*0.42f,engine.width*0.40f,engine.height*0.15f, false);

            float iconShrink = 0.17f;

            // The third perk icon is shrunk about twice as much as the others (0.33 versus 0.17).
            if(iconAreaIndex == 2) {
                iconShrink = 0.33f;
            }

            iconButton.setIcon(iconIcons.get(iconAreaIndex));
            iconButton.setIconShrinker(iconShrink);
            iconButton.setExtraIconSpacer(engine.mindim * 0.00f);
            // The check compares texture identity, so only the badge icon gets the small extra
            // spacing.
            if(iconIcons.get(iconAreaIndex) == engine.game.assetProvider.popupBadge){
                iconButton.setExtraIconSpacer(engine.mindim * 0.007f);
            }
            iconButton.setColor(Color.WHITE);
            iconButton.setIconColor(iconColor);
            iconButton.setColorDepressed(new Color(0.5f,0.5f,0.5f,1));
            iconButton.setWobbleReact(true);
            iconButton.setSound(engine.game.assetProvider.buttonSound);
            iconButton.setTextAlignment(Align.left);
            iconAreaButtons.add(iconButton);
            iconAreaIndex++;
        }

        // Like the other buttons created below, this one starts at 1x1 and is positioned in open.
        titleSignButton = new Button(engine,0,0,1,1,true);
        titleSignButton.setTexture(engine.game.assetProvider.vipPopupTopSign);
        titleSignButton.setColor(Color.WHITE);
        titleSignButton.setWobbleReact(true);
        titleSignButton.setSound(engine.game.assetProvider.buttonSound);

        chooseButton = new Button(engine, 0,0,1,1,false);
        chooseButton.setIcon(engine.game.assetProvider.vipCrown);

        chooseButton.setColor(new Color(1, 1, 1, 1));
        chooseButton.setColorDepressed(new Color(0.35f,0.35f,0.35f,1));
        chooseButton.setWobbleReact(true);
        chooseButton.setSound(engine.game.assetProvider.buttonSound);

        yep = new Button(engine,0,0,1,1,true);
        yep.setTexture(engine.game.assetProvider.vipGiftButton);
        yep.setColor(Color.WHITE);
        yep.setColorDepressed(new Color(0.35f,0.35f,0.35f,1));
        yep.setWobbleReact(true);
        yep.setTextAlignment(Align.center);
        yep.setLabel(giftAVipLanguage);
        yep.setSound(engine.game.assetProvider.buttonSound);

        vipGiftLabel = new Label(engine,engine.game.assetProvider.fontMain,engine.game.assetProvider.fontScaleLarge*0.99f);
        vipGiftLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.7f);
        vipGiftLabel.setColor(Color.WHITE);
        vipGiftLabel.setSingleLine(false);
        vipGiftLabel.setAlign(Align.center);
        // A single space keeps the label non-empty until open assigns the real gift text.
        vipGiftLabel.setContent(" ");
        vipGiftLabel.setTopPadding(0f);
        vipGiftLabel.setSidePadding(0f);
        vipGiftLabel.setBottomPadding(0f);

        mostPopularLabel = new Label(engine,engine.game.assetProvider.fontMain,engine.game.assetProvider.fontScaleXSmall*0.99f);
        mostPopularLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.2f);
        mostPopularLabel.setColor(Color.BLACK);
        mostPopularLabel.setSingleLine(true);
        mostPopularLabel.setAlign(Align.center);
        mostPopularLabel.setCenterVertically(true);
        mostPopularLabel.setContent("MOST POPULAR");
        mostPopularLabel.setTopPadding(0f);
        mostPopularLabel.setSidePadding(0f);
        mostPopularLabel.setBottomPadding(0f);


        close = new Button(engine,0,0,1,1,true);
        close.setTexture(engine.game.assetProvider.xMarkClose);
        close.setColor(Color.WHITE);
        close.setColorDepressed(new Color(0.35f,0.35f,0.35f,1));
        close.setWobbleReact(true);
        close.setSound(engine.game.assetProvider.buttonSound);

        // The shared pane texture serves as the popup background drawn by the base class.
        this.background = engine.game.assetProvider.pane;
        this.setShapeBackground(true);
    }

    @Override
    public void open(boolean animate) {
        super.open(animate);

        // margin scales with the smaller screen dimension, so the close button keeps its size
        // relative to the popup in both orientations.
        float margin = engine.mindim * 0.078f;

        engine.assetCacherStore.getAssetsForViewIfNeeded(this, "vipGiftPopup");

        // The popup keeps a width-to-height ratio of 0.569. Landscape fills 98% of the height;
        // portrait starts from 95% of the width and falls back to 95% of the height if too tall.
        // For example, a 1000x2000 portrait screen gives 950 wide and about 1670 tall, while a
        // 1000x1200 screen overflows, so height becomes 1140 and width about 649.
        if (engine.landscape) {
            float height = engine.height * 0.98f;
            float width = height * 0.569f;
            // Vertical placement puts 90% of the spare height below the popup, so it sits close to
            // the top of the screen.
            currentBounds.set(engine.width * 0.5f - width * 0.5f, (engine.height - height) * 0.9f, width, height);
        } else {
            float width = engine.width * 0.95f;
            float height = width / 0.569f;
            if (height > engine.height) {
                height = engine.height * 0.95f;
                width = height * 0.569f;
            }
            currentBounds.set(engine.width * 0.5f - width * 0.5f, (engine.height - height) * 0.9f, width, height);
        }

        // The mural is 90% of the popup width, centred, with height fixed by a 2.404
        // width-to-height ratio, and starts at about 73% of the popup height, just below the top
        // area.
        float newMuralWidth = currentBounds.width * 0.9f;


        muralBounds.set(currentBounds.x + currentBounds.width * 0.50f - newMuralWidth * 0.5f,
                        currentBounds.y + currentBounds.height * 0.74f * 0.99f,
                        newMuralWidth,
                        newMuralWidth / 2.404f );

        // The top area covers 74% to 97% of the popup height; render draws the pipes and title
        // sign relative to it.
        topAreaBounds.set(currentBounds.x,
                          currentBounds.y + 0.74f * currentBounds.height,
                          currentBounds.width,
                          currentBounds.height * 0.23f);

        // x is the popup's right edge minus one margin, but the button is 1.4 margins wide, so it
        // extends 0.4 margins beyond the right edge.
        close.set(currentBounds.x + currentBounds.width * 1.0f - margin,
                currentBounds.y + currentBounds.height * 1.0f - margin*1.65f,
                margin * 1.4f, margin * 1.4f, true);

        // Offset by 22% and sized at 44% of the top area width, the sign is horizontally centred.
        titleSignButton.set(
                topAreaBounds.x + topAreaBounds.width * 0.5f - (topAreaBounds.width * 0.22f),
                topAreaBounds.y + topAreaBounds.height * 0.83f,
                (topAreaBounds.width * 0.44f),
                topAreaBounds.height * 0.1f,
                true

        );

        // The gift strip is the bottom 10% of the popup.
        giftAreaBounds.set(
                currentBounds.x,
                currentBounds.y + currentBounds.height*0f,
                currentBounds.width,
                currentBounds.height * 0.10f
        );

        // The offer list sits directly above the gift strip, takes 44% of the popup height and is
        // inset 6% on each side.
        subscriptionListAreaBounds.set(
                currentBounds.x + currentBounds.width * 0.06f,
                currentBounds.y + giftAreaBounds.height,
                currentBounds.width * 0.88f,
                currentBounds.height * 0.44f
        );

        // These positions place the label inside the second offer row (0.5 to 0.75 of the list
        // height), next to the special banner drawn in render.
        mostPopularLabel.setSize(subscriptionListAreaBounds.width * 0.24f,subscriptionListAreaBounds.height * 0.035f);
        mostPopularLabel.setPosition(subscriptionListAreaBounds.x + subscriptionListAreaBounds.getWidth() * 0.15f, subscriptionListAreaBounds.y + subscriptionListAreaBounds.getHeight() * 0.702f);

        // Height left after the gift strip (10%), list (44%) and a reserved 28.5% is 17.5% of the
        // popup; the choose area takes 35% of that (about 6.1%) and the icon area 65% (about
        // 11.4%). Stacked, they end at about 71.5% of the popup, below the top area at 74%.
        float chooseAreaHeight = (currentBounds.height - subscriptionListAreaBounds.height - giftAreaBounds.height - currentBounds.height * 0.285f) * 0.35f;

        chooseAreaBounds.set(
                currentBounds.x,
                currentBounds.y + subscriptionListAreaBounds.height + giftAreaBounds.height,
                currentBounds.width,
                chooseAreaHeight
        );

        iconsAreaBounds.set(
                currentBounds.x,
                chooseAreaHeight + (currentBounds.y + subscriptionListAreaBounds.height  + giftAreaBounds.height),
                currentBounds.width,
                (currentBounds.height - subscriptionListAreaBounds.height - giftAreaBounds.height - currentBounds.height * 0.285f) * 0.65f
        );

        // The choose button covers the right 30% of the choose area and is 1.3 times its height,
        // spilling 10% below and 20% above it.
        chooseButton.set(
                chooseAreaBounds.x + chooseAreaBounds.width * 0.70f,
                chooseAreaBounds.y - chooseAreaBounds.height * 0.10f,
                chooseAreaBounds.width * 0.30f,
                chooseAreaBounds.height * 1.30f
        );

        // 0.27 plus half of 0.46 puts the gift button's centre on the popup's centre; 1.06 height
        // from -0.03 overhangs the strip by 3% top and bottom.
        yep.set(giftAreaBounds.x + giftAreaBounds.width * 0.27f,
                giftAreaBounds.y + giftAreaBounds.height*-0.03f,
                giftAreaBounds.width * 0.46f,
                giftAreaBounds.height * 1.06f);

        // The label is reconfigured on each open, and its content is cleared before resizing and
        // refilled afterwards, so text fitting runs against the new bounds.
        vipGiftLabel.setSingleLine(false);
        vipGiftLabel.setAlign(Align.center);
        vipGiftLabel.setCenterVertically(true);
        vipGiftLabel.setContent(" ");
        vipGiftLabel.setTopPadding(0f);
        vipGiftLabel.setSidePadding(0f);
        vipGiftLabel.setBottomPadding(0f);
        vipGiftLabel.setSize(yep.bounds.width * 0.80f, yep.bounds.height * 0.20f);
        // Offsetting 10% and sizing 80% of the button width centres the label on the gift button,
        // a third of the way up.
        vipGiftLabel.setPosition(yep.bounds.x + yep.bounds.width * 0.10f, yep.bounds.y + yep.bounds.height * 0.33f);
        vipGiftLabel.setContent(giftAVipLanguage);
        vipGiftLabel.setAlign(Align.center);

        // Lay the icon buttons out in columns of three, top to bottom.
        int iconAreaButtonInt = 0;
        for(Button iconAreaButton : iconAreaButtons){
            // Integer division picks the column and the remainder picks the row. Button 4, for
            // example, goes to column 1 (x at 0.12 plus 0.40 of the area width) and row 1 (y at
            // 0.7 minus 0.3, or 0.4 of the area height).
            iconAreaButton.set(iconsAreaBounds.x + iconsAreaBounds.width * 0.12f + (iconAreaButtonInt / 3) * iconsAreaBounds.width * 0.40f,
                                iconsAreaBounds.y + iconsAreaBounds.height * 0.7f - (iconAreaButtonInt % 3) * iconsAreaBounds.height * 0.3f,
                                iconsAreaBounds.width * 0.35f,
                                iconsAreaBounds.height * 0.3f);

            iconAreaButtonInt++;
        }


        close.setWobbleReact(true);
        yep.setWobbleReact(true);
        chooseButton.setWobbleReact(true);

        // The request runs after all rectangles are set, because onVipPopupItemsReceived lays out
        // its rows from subscriptionListAreaBounds.
        engine.netManager.getPurchasables("vip_pop");
    }

    @Override
    public void close()  {
        super.close();
    }

    @Override
    public void onFullyClosed(){
        super.onFullyClosed();
        // Once the popup has finished closing, inventory is re-queried so that any purchase made
        // here is reflected.
        engine.actionResolver.queryInventoryFromCore();
    }

    // use to preload.
    @Override
    public void preload() {
        super.preload();
    }

    // render the fragment to the screen.
    @Override
    public void render(SpriteBatch batch, float delta) {
        super.render(batch, delta);

        batch.begin();

        // Disabling bgVisible after the base render leaves this method to draw its own background
        // layers.
        bgVisible = false;
        batch.setColor(1,1,1,1);

        // Only the mural's width is passed, so topBanner itself settles the drawn height.
        if (topBanner != null){
            topBanner.render(batch, delta, muralBounds.x, muralBounds.y, muralBounds.width);
        }

        // The straight pipe spans 82% of the top area width, centred, with height from the asset's
        // width-to-height ratio; its top sits 4% of its height above the top area's upper edge.
        float pipeStraightWidth = topAreaBounds.width * 0.82f;
        float pipeStraightHeight = pipeStraightWidth / engine.game.assetProvider.vipPopupPipeStraightWhRatio;

        batch.draw(
                engine.game.assetProvider.vipPopupPipeStraight,
                topAreaBounds.x + topAreaBounds.width * 0.5f - pipeStraightWidth * 0.5f,
                topAreaBounds.y + topAreaBounds.height - pipeStraightHeight * 0.96f,
                pipeStraightWidth,
                pipeStraightHeight
        );

        // Each corner pipe covers half the popup height, hanging down from the top of the top
        // area, with width from the asset ratio.
        float pipeCornerHeight = currentBounds.height * 0.50f;
        float pipeCornerWidth = pipeCornerHeight * engine.game.assetProvider.vipPopupPipeCornerWhRatio;

        batch.draw(
                engine.game.assetProvider.vipPopupPipeCorner,
                0.1f * pipeCornerWidth + (topAreaBounds.x),
                (topAreaBounds.y + topAreaBounds.height) - currentBounds.height * 0.5f,
                pipeCornerWidth,
                0.5f * currentBounds.height
        );

        // A negative width mirrors the corner texture, so the right corner is drawn leftward from
        // 10% of its width inside the top area's right edge.
        batch.draw(
                engine.game.assetProvider.vipPopupPipeCorner,
                (topAreaBounds.x + topAreaBounds.width) - 0.1f*pipeCornerWidth,
                (topAreaBounds.y + topAreaBounds.height) - currentBounds.height * 0.5f,
                pipeCornerWidth * -1,
                0.5f * currentBounds.height
        );

        // The main background is drawn after the pipes and covers the lower 74% of the popup, so
        // it overlaps any part of the corners below that line.
        batch.draw(engine.game.assetProvider.vipPopupBackground,
                currentBounds.x,
                currentBounds.y,
                currentBounds.width,
                currentBounds.height * 0.74f
        );

        yep.render(batch,delta);
        titleSignButton.render(batch,delta);
        vipGiftLabel.render(batch,delta,1.0f);

        // The price font scale is recomputed each frame so it follows orientation changes;
        // landscape uses a much smaller scale.
        buttonPriceFontSize = engine.game.assetProvider.fontScaleSmall * 1.02f;
        if(engine.landscape){
            buttonPriceFontSize = engine.game.assetProvider.fontScaleSmall * 0.6f;
        }

        int i = 0;
        for(Button subscriptionButton : subscriptionButtons){
            subscriptionButton.render(batch, delta);
            // fontMain is shared, so colour and scale are set before every draw instead of
            // assuming earlier state.
            engine.game.assetProvider.fontMain.setColor(Color.WHITE);
            engine.game.assetProvider.fontMain.getData().setScale(buttonPriceFontSize*0.75f);
            // The per-month caption is wrapped across the full button width and sits just below
            // the middle, under the price label, which fills the upper 60% of the button.
            engine.game.assetProvider.fontMain.draw(batch, perMonthLanguage, subscriptionButton.bounds.x + subscriptionButton.bounds.width*0.0f, subscriptionButton.bounds.y + subscriptionButton.bounds.height * 0.47f, 1.0f * subscriptionButton.bounds.width, Align.center, true);
            i++;
        }

        i = 0;
        for(Button subscriptionBannerButton : subscriptionBannerButtons){
            batch.setColor(1,1,1,1);
            subscriptionBannerButton.render(batch, delta);
            // Each orb is drawn twice: first tinted with the product colour, then overlaid in
            // translucent white. The second row (i == 1) gets a stronger 0.55 overlay than the
            // others (0.35).
            batch.setColor(productColors.get(i));
            // The orb is a square 68% of the banner height, 20% up and 3.5% in from the banner's
            // left.
            batch.draw(engine.game.assetProvider.vipPopupItemLabelOrb, subscriptionBannerButton.bounds.x + subscriptionBannerButton.bounds.width*0.035f, subscriptionBannerButton.bounds.y + subscriptionBannerButton.bounds.height*0.20f, subscriptionBannerButton.bounds.height * 0.68f, subscriptionBannerButton.bounds.height * 0.68f);

            if(i == 1){
                batch.setColor(1,1,1,0.55f);
            }else{
                batch.setColor(1,1,1,0.35f);
            }
            batch.draw(engine.game.assetProvider.vipPopupItemLabelOrb, subscriptionBannerButton.bounds.x + subscriptionBannerButton.bounds.width*0.035f, subscriptionBannerButton.bounds.y + subscriptionBannerButton.bounds.height*0.20f, subscriptionBannerButton.bounds.height * 0.68f, subscriptionBannerButton.bounds.height * 0.68f);
            i++;
        }
        int n = 0;

        // Month counts are drawn in black over the left 30% of each banner, shifted 2.5% left,
        // with a larger scale in portrait.
        engine.game.assetProvider.fontMain.setColor(0.0f,0.0f,0.0f,1);
        for(Button subscriptionBannerButton : subscriptionBannerButtons){
            if(engine.landscape){
                engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall);
            }else{
                engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleMedium);
            }
            engine.game.assetProvider.fontMain.draw(batch, "" + productsMonths.get(n), subscriptionBannerButton.bounds.x + subscriptionBannerButton.bounds.width*-0.025f, subscriptionBannerButton.bounds.y + subscriptionBannerButton.bounds.height * 0.72f, 0.30f * subscriptionBannerButton.bounds.width, Align.center, true);
            n++;
        }
        batch.setColor(1,1,1,1);
        // The special banner's height comes from its width divided by the texture's
        // width-to-height ratio. At 67.5% of the list height it sits in the second row, which the
        // brighter orb and the most popular label also mark.
        float discountBannerWidth = subscriptionListAreaBounds.width * 0.41f;
        float discountBannerHeightWhRatio = discountBannerWidth / AssetProvider.getWidthHeightRatio(engine.game.assetProvider.vipPopupItemLabelBannerSpecial);
        batch.draw(engine.game.assetProvider.vipPopupItemLabelBannerSpecial, subscriptionListAreaBounds.x + subscriptionListAreaBounds.width * -0.005f, subscriptionListAreaBounds.y + subscriptionListAreaBounds.height * 0.675f, discountBannerWidth, discountBannerHeightWhRatio);

        mostPopularLabel.render(batch,delta,1.0f);

        // Names, prices and descriptions are drawn after the banners and buttons so the text sits
        // on top of them.
        for(Label subscriptionLabel : subscriptionLabels){
            subscriptionLabel.render(batch,delta,1.0f);
        }

        for(Label priceLabel : priceLabels){
            priceLabel.render(batch,delta,1.0f);
        }

        for(Label subscriptionDescription : subscriptionDescriptions){
            subscriptionDescription.render(batch,delta,1.0f);
        }

        int j = 0;
        for(Button iconAreaButton : iconAreaButtons){
            iconAreaButton.render(batch, delta);
            engine.game.assetProvider.fontMain.setColor(Color.BLACK);
            // Perk titles use 78% of the price scale, start 30% into the button so they clear the
            // icon, and wrap across the button width.
            engine.game.assetProvider.fontMain.getData().setScale(buttonPriceFontSize*0.78f);
            engine.game.assetProvider.fontMain.draw(batch, iconAreaTitles.get(j), iconAreaButton.bounds.x + iconAreaButton.bounds.width*0.3f, iconAreaButton.bounds.y + iconAreaButton.bounds.height * 0.63f, 1.0f * iconAreaButton.bounds.width, Align.left, true);
            j++;
        }

        engine.game.assetProvider.fontMain.setColor(1,1,1,1);
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall);

        // The badge is 1.1 times the choose area height, with width taken from the badge's own
        // ratio, placed 74% across the area under the choose button.
        if (vipPopupBadge != null) {
            float crownRatio = 1.1f;
            float crownHeight = chooseAreaBounds.height  * crownRatio;
            float crownWidth = crownHeight * vipPopupBadge.getWidthOverHeight();

            batch.setColor(1,1,1,1);
            vipPopupBadge.render(batch, delta, chooseAreaBounds.x + chooseAreaBounds.width * 0.74f, chooseAreaBounds.y + chooseAreaBounds.height * 0.16f, crownWidth, crownHeight, 1.0f );
        }

        engine.game.assetProvider.fontMain.setColor(1,1,1,1);

        batch.setColor(1,1,1,1);
        // The close button is drawn after the content so it stays above the popup's top-right
        // corner.
        close.renderWithAlpha(batch, delta, 1.0f);


        // Both text scales are chosen per frame; landscape uses roughly half the portrait scale.
        titleFontSize = engine.game.assetProvider.fontScaleMedium * 0.96f;
        if(engine.landscape){
            titleFontSize = engine.game.assetProvider.fontScaleMedium * 0.46f;
        }

        chooseFontSize = engine.game.assetProvider.fontScaleSmall * 1.12f;
        if(engine.landscape){
            chooseFontSize = engine.game.assetProvider.fontScaleSmall * 0.46f;
        }

        engine.game.assetProvider.fontMain.setColor(1,1,1,1);
        engine.game.assetProvider.fontMain.getData().setScale(titleFontSize);
        engine.game.assetProvider.fontMain.draw(batch, "VIP Upgrade", titleSignButton.bounds.x,titleSignButton.bounds.y + titleSignButton.bounds.height*0.73f, 1.0f * titleSignButton.bounds.width, Align.center, true);
        engine.game.assetProvider.fontMain.setColor(1,1,1,1);
        engine.game.assetProvider.fontMain.getData().setScale(chooseFontSize);
        // The prompt wraps across the left 70% of the choose area, leaving room for the badge and
        // choose button on the right.
        engine.game.assetProvider.fontMain.draw(batch, "Choose your VIP package", currentBounds.x + currentBounds.width*0.07f,chooseAreaBounds.y + chooseAreaBounds.height*0.64f, 0.7f * chooseAreaBounds.width, Align.center, true);

        batch.end();

    }



    // update the screen based on touches
    @Override
    public void updateInput(float delta) {
        super.updateInput(delta);
        boolean doAllInputs = true;

        // The close button uses the wide hit test, and a tap on it skips every other input for
        // that frame.
        if (close.checkInputWide()) {
            doAllInputs = false;
            this.close();
        }

        if (doAllInputs) {

            int index = 0;
            for(Button subscriptionButton : subscriptionButtons){
                if(subscriptionButton.checkInput()){
                    // index matches a button to its offer because both lists are filled in the
                    // same step; only subscription items ever appear in either.
                    engine.storeManager.attemptPurchase(subscriptions.get(index));
                }
                index++;
            }

            if(yep.checkInput()){
                // The popup closes before the gift fragment opens, so the two are not shown
                // together.
                this.close();

                engine.game.openFragment(EngineController.FragmentStateType.VIP_GIFT_FRIENDS, false);
            }

        }
    }

    /**
     * Rebuilds every offer widget from the new item list, replacing any earlier set; the badge
     * reference is stored whether or not it is null.
     */
    public void onVipPopupItemsReceived(List<StoreManager.StorePurchasable> newSubscriptions, VipBadgeImage newVipPopupBadge) {
        SmartLog.logMethod();
        SmartLog.log("onVipPopupItemsReceived(), count: " + newSubscriptions.size());

        vipPopupBadge = newVipPopupBadge;

        subscriptionButtons.clear();
        subscriptionBannerButtons.clear();
        subscriptionLabels.clear();
        subscriptionDescriptions.clear();
        priceLabels.clear();
        subscriptions.clear();


        // Each row is a quarter of the list height, allowing four rows. Widgets are 70% of a row
        // with 15% above and below. With a 400-unit list, rows are 100 tall, the first starts 300
        // up and its button spans 315 to 385.
        float subscriptionButtonHeight = subscriptionListAreaBounds.height * 0.25f;
        float currentSubscriptionButtonY = subscriptionListAreaBounds.y + subscriptionListAreaBounds.height -subscriptionButtonHeight;
        float _baseHeight = subscriptionButtonHeight * 0.70f;
        float _base1Height = (subscriptionButtonHeight - _baseHeight) * 0.5f;

        Color _lightGray = new Color(0.6f, 0.6f,0.6f,1);

        int internalCounter = 0;
        for (StoreManager.StorePurchasable sub : newSubscriptions) {

            // Items that are not subscriptions are skipped and take no row, so the rows stay
            // contiguous from the top.
            if (sub.is_subscription) {
                // Make it from the top and work DOWN
                Button subscriptionButton = new Button(engine, 0, 0, 1, 1, false);
                subscriptionButton.setTexture(engine.game.assetProvider.vipPopupButtonGoldrim);
                subscriptionButton.setColor(Color.WHITE);
                subscriptionButton.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
                subscriptionButton.setWobbleReact(true);
                subscriptionButton.setTextAlignment(Align.center);
                subscriptionButton.setLabel("");
                subscriptionButton.setSound(engine.game.assetProvider.buttonSound);
                subscriptionButton.set(
                        subscriptionListAreaBounds.x + subscriptionListAreaBounds.width * 0.66f,
                        currentSubscriptionButtonY + _base1Height,
                        subscriptionListAreaBounds.width * 0.28f,
                        _baseHeight
                );

                Label subscriptionText = new Label(engine,engine.game.assetProvider.fontMain,engine.game.assetProvider.fontScaleSmall);
                subscriptionText.setSingleLine(true);
                subscriptionText.setAlign(Align.left);
                subscriptionText.setColor(Color.MAROON);
                subscriptionText.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.9f);
                // Name and description share the same left column from 20% to 63% of the list
                // width; the price button takes 66% to 94%.
                subscriptionText.setPosition(subscriptionListAreaBounds.x + subscriptionListAreaBounds.width * 0.20f, currentSubscriptionButtonY + subscriptionButtonHeight * 0.03f);
                subscriptionText.setSize(subscriptionListAreaBounds.width * 0.43f, _baseHeight);
                subscriptionText.setContent(sub.name);

                Label subscriptionPriceText = new Label(engine,engine.game.assetProvider.fontMain,engine.game.assetProvider.fontScaleSmall);
                subscriptionPriceText.setSingleLine(false);
                subscriptionPriceText.setCenterVertically(true);
                subscriptionPriceText.setAlign(Align.center);
                subscriptionPriceText.setColor(Color.WHITE);
                subscriptionPriceText.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.5f);
                // The price fills the upper 60% of the button, above the per-month caption drawn
                // in render.
                subscriptionPriceText.setPosition(subscriptionButton.bounds.x, subscriptionButton.bounds.y + subscriptionButton.bounds.height * 0.40f);
                subscriptionPriceText.setSize(subscriptionButton.bounds.width, subscriptionButton.bounds.height * 0.60f);
                subscriptionPriceText.setContent(sub.localPrice);

                float descScaleVar = engine.game.assetProvider.fontScaleXSmall ;
                if(engine.landscape){
                    descScaleVar = engine.game.assetProvider.fontScaleXSmall * 0.5f;
                }

                Label subscriptionDescription = new Label(engine,engine.game.assetProvider.fontMain,descScaleVar);
                subscriptionDescription.setSingleLine(true);
                subscriptionDescription.setAlign(Align.left);
                subscriptionDescription.setColor(_lightGray);
                subscriptionDescription.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.8f);
                // The description starts 22% of a row height below the row's bottom, so its label
                // box reaches up into the row, overlapping the name's area.
                subscriptionDescription.setPosition(subscriptionListAreaBounds.x + subscriptionListAreaBounds.width * 0.20f, currentSubscriptionButtonY - subscriptionButtonHeight * 0.22f);
                subscriptionDescription.setSize(subscriptionListAreaBounds.width * 0.43f, _baseHeight);
                subscriptionDescription.setContent(sub.description);

                Button subscriptionBannerButton = new Button(engine, 0, 0, 1, 1, true);
                subscriptionBannerButton.setTexture(engine.game.assetProvider.vipPopupItemLabelBanner);
                subscriptionBannerButton.setColor(Color.WHITE);
                subscriptionBannerButton.setWobbleReact(true);
                subscriptionBannerButton.setSound(engine.game.assetProvider.buttonSound);
                // Banners span the left 60% of the list, sitting 13% up in their row, behind the
                // name and description.
                subscriptionBannerButton.set(subscriptionListAreaBounds.x + subscriptionListAreaBounds.width * 0.03f, currentSubscriptionButtonY + subscriptionButtonHeight * 0.13f, subscriptionListAreaBounds.width * 0.6f, _baseHeight,true);
                subscriptionLabels.add(subscriptionText);
                subscriptionDescriptions.add(subscriptionDescription);
                subscriptionButtons.add(subscriptionButton);
                subscriptionBannerButtons.add(subscriptionBannerButton);
                subscriptions.add(sub);
                priceLabels.add(subscriptionPriceText);
                // Moving down one row height after each accepted offer fills rows from the top
                // downward.
                currentSubscriptionButtonY -=  subscriptionButtonHeight;
            }
            ++internalCounter;
        }
    }

    /**
     * Refreshes the price text from the stored offers by matching position, useful when localized
     * prices change after the rows were built.
     */
    public void initPriceLabels() {

        try {
            int index = 0;
            for (StoreManager.StorePurchasable sub : subscriptions) {
                priceLabels.get(index).setContent(sub.localPrice);
                ++index;
            }
        } catch (Exception e) {
            SmartLog.logError(e);
        }
    }

    @Override
    public void onAssetPathsForViewReceived(ISFSObject assetPaths) {
        super.onAssetPathsForViewReceived(assetPaths);
        // nextInt(3) + 1 yields 1, 2 or 3, so one of three banner keys is chosen at random each
        // time paths arrive.
        final String gachaAwardBox = assetPaths.getUtfString("vip_popup_banner_"+ (engine.generator.nextInt(3) + 1));

        // The banner is created only once per fragment instance; later path responses leave the
        // existing banner and its chosen image unchanged.
        if (topBanner == null) {

            topBanner = new GenericCacheableImage(engine);
            // The pane texture is shown until the cacher finishes loading the named image into
            // topBanner.
            topBanner.setLoadingPlaceholder(engine.assets.pane);
            topBanner.setImageName(gachaAwardBox);
            engine.assetCacher.loadCachableAsset(gachaAwardBox, topBanner);
        }

    }
}
