/*
 * Shows a popup for buying a VIP subscription as a gift for another user, picked from a list of
 * store products. init builds the widgets and colours once, and open sizes every region from the
 * screen size and orientation, requests this view's assets and asks the network layer for the
 * "vip_gift" purchasables. onVipPopupItemsReceived turns the product entries into rows, and it
 * keeps products, subscriptionButtons, subscriptionBannerButtons and the label lists in the same
 * order, so one index picks one row. render draws the popup each frame, back to front, and
 * updateInput turns a buy tap into a gift purchase for giftUser with the typed message. The top
 * banner image is either loaded from the asset paths received for this view or taken from the
 * VIP_POPUP fragment.
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.drarora.AssetProvider;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.StoreManager;
import com.briradex.engine.input.InputField;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.ui.base.PopupFragmentBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.GenericCacheableImage;
import com.briradex.engine.ui.element.Label;
import com.briradex.engine.ui.element.VipBadgeImage;
import com.briradex.engine.ui.slides.SlideUser;
import com.smartfoxserver.v2.entities.data.ISFSObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Popup fragment whose layout is computed in open and whose purchase rows are rebuilt each time
 * onVipPopupItemsReceived runs.
 */
public class VipGiftFragmentPipes extends PopupFragmentBase {

    /**
     * One label per row, in the same order as products, so initPriceLabels can match them by
     * index.
     */
    List<Label> priceLabels;

    String perMonthLanguage;
    List<Button> subscriptionButtons;
    /**
     * Only entries with is_product set, in the same order as subscriptionButtons, so a tapped
     * button's index selects its product.
     */
    List<StoreManager.StorePurchasable> products;
    /**
     * Numerals drawn on the banners, read by row position in render and not from the product data.
     */
    List<String> productsMonths;
    List<Button> subscriptionBannerButtons;
    List<Label> subscriptionLabels;
    List<Label> subscriptionDescriptions;
    Button titleSignButton;
    Button chooseButton;
    VipBadgeImage vipPopupBadge;
    Rectangle topAreaBounds;
    Button close;
    float buttonPriceFontSize;
    float titleFontSize;
    float chooseFontSize;
    Rectangle subscriptionListAreaBounds;
    Rectangle focusUserAreaBounds;
    Rectangle muralBounds;
    Rectangle chooseAreaBounds;
    Rectangle giftAreaBounds;
    Color chooseAreaColor;
    Color iconAreaColor;
    Color mostPopularColor;
    Label mostPopularLabel;
    Label unLabel;
    /**
     * Avatar size, set in open to 35% of the focus area height and used both for the avatar and to
     * offset unLabel to its right.
     */
    float avWidth;
    Color iconColor;
    UserCG giftUser;
    SlideUser slideUserTarget;
    /**
     * Reset in open so the recipient's username is copied into unLabel only once per opening, on
     * the first frame it is non-empty.
     */
    boolean unLabelSet;
    InputField inputUsernameField;
    /**
     * Orb tint for each row, read by row index in render.
     */
    List<Color> productColors;
    GenericCacheableImage topBanner;

    public VipGiftFragmentPipes(EngineController engine, EngineController.FragmentStateType fragmentStateType) {
        super(engine, fragmentStateType);
    }


    /**
     * Builds objects that live across openings; all sizes here are 1x1 placeholders because the
     * real geometry depends on orientation and is set in open.
     */
    @Override
    public void init() {
        super.init();

        iconAreaColor = Color.valueOf("f5e3c8");
        chooseAreaColor = Color.valueOf("e3e3e3");
        iconColor = Color.valueOf("fc1b6c");
        mostPopularColor = Color.valueOf("e10f81");

        perMonthLanguage = engine.languageManager.getLang("IAP_PER_MONTH");
        subscriptionButtons = new ArrayList<>();
        subscriptionBannerButtons = new ArrayList<>();
        subscriptionLabels = new ArrayList<>();
        subscriptionDescriptions = new ArrayList<>();
        priceLabels = new ArrayList<>();
        products = new ArrayList<>();
        productColors = new ArrayList<>();
        productsMonths = new ArrayList<>();
        // Placeholder rectangles, overwritten in open before anything is laid out against them.
        subscriptionListAreaBounds = new Rectangle(0, 0, 1, 1);
        focusUserAreaBounds = new Rectangle(0, 0, 1, 1);
        chooseAreaBounds = new Rectangle(0, 0, 1, 1);
        giftAreaBounds = new Rectangle(0, 0, 1, 1);
        muralBounds = new Rectangle(0, 0, 1, 1);
        topAreaBounds = new Rectangle(0, 0, 1, 1);

        titleSignButton = new Button(engine, 0, 0, 1, 1, true);
        titleSignButton.setTexture(engine.game.assetProvider.vipPopupTopSign);
        titleSignButton.setColor(Color.WHITE);
        titleSignButton.setWobbleReact(true);
        titleSignButton.setSound(engine.game.assetProvider.buttonSound);

        chooseButton = new Button(engine, 0, 0, 1, 1, false);
        chooseButton.setIcon(engine.game.assetProvider.vipCrown);
        chooseButton.setColor(new Color(1f, 1f, 1f, 1f));
        chooseButton.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
        chooseButton.setWobbleReact(true);
        chooseButton.setSound(engine.game.assetProvider.buttonSound);

        productColors.add(Color.valueOf("1dff9b"));
        productColors.add(Color.YELLOW);
        productColors.add(Color.valueOf("ff7e46"));
        productColors.add(Color.valueOf("00daff"));

        productsMonths.add("1");
        productsMonths.add("3");
        productsMonths.add("6");
        productsMonths.add("12");

        close = new Button(engine, 0, 0, 1, 1, true);
        close.setTexture(engine.game.assetProvider.xMarkClose);
        close.setColor(Color.WHITE);
        close.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
        close.setWobbleReact(true);
        close.setSound(engine.game.assetProvider.buttonSound);

        background = engine.game.assetProvider.pane;
        setShapeBackground(true);

        inputUsernameField = new InputField(engine);
        inputUsernameField.setBackgroundTextureRegion(engine.game.assetProvider.textFieldBg);
        // Initial geometry only; open moves the field into the focus user area.
        inputUsernameField.set(engine.width * 0.1f, engine.height * 0.56f, engine.width * 0.5f, engine.mindim * 0.14f);
        inputUsernameField.setPlaceholderContent(engine.languageManager.getLang("MENU_VIP_MESSAGE_OPTIONAL"));
        inputUsernameField.setMaxChars(144);
        inputUsernameField.setNormalFontColor(new Color(0.9f, 0.9f, 0.9f, 1));
        inputUsernameField.setPlaceholderFontColor(new Color(0.9f, 0.9f, 0.9f, 0.9f));

        unLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleMedium);
        unLabel.setColor(Color.WHITE);
        unLabel.setBackgroundColor(Color.YELLOW);
        // 8 is the libGDX value of Align.left.
        unLabel.setAlign(8);
        unLabel.setSingleLine(true);
        unLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall*0.7f);
        unLabel.setCenterVertically(true);
        unLabel.setTopPadding(0);
        unLabel.setBottomPadding(0);

        mostPopularLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleXSmall*0.99f);
        mostPopularLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall*0.2f);
        mostPopularLabel.setColor(Color.BLACK);
        mostPopularLabel.setSingleLine(true);
        mostPopularLabel.setAlign(Align.center);
        mostPopularLabel.setCenterVertically(true);
        mostPopularLabel.setContent("MOST POPULAR");
        mostPopularLabel.setTopPadding(0);
        mostPopularLabel.setSidePadding(0);
        mostPopularLabel.setBottomPadding(0);
    }

    /**
     * Lays out the popup as a rectangle with a width to height ratio of 0.569, then splits it into
     * horizontal bands stacked from the bottom. The purchase rows are not built here; they need
     * subscriptionListAreaBounds, so onVipPopupItemsReceived must run after this.
     */
    @Override
    public void open(boolean animate) {
        super.open(animate);

        unLabelSet = false;
        engine.assetCacherStore.getAssetsForViewIfNeeded(this, "vipGiftPopup");

        float crX = 0;
        float crY = 0;
        float crW = 0;
        float crH = 0;
        float closeSize = engine.mindim * 0.078f;

        // Landscape fixes the height at 97% of the screen: on 1920x1080 the popup is about 596
        // wide and 1047.6 high, with x about 662.
        if(engine.landscape) {
            float nominalWHRatio = 0.569f;
            float totalH = engine.height * 0.97f;
            float totalW = totalH * nominalWHRatio;
            crX = engine.width * 0.5f - totalW * 0.5f;
            // The 0.9 factor puts 90% of the spare height below the popup and 10% above it; on
            // 1920x1080 the popup starts at y 29.16.
            crY = (engine.height - totalH) * 0.9f;
            crW = totalW;
            crH = totalH;

            unLabel.setMaxFontScale(engine.game.assetProvider.fontScaleXSmall);
        } else {
            // Portrait starts from 95% of the screen width: on 1080x1920 this gives 1026 wide and
            // about 1803 high, which fits.
            float nominalWHRatio = 0.569f;
            float totalW = engine.width * 0.95f;
            float totalH = totalW / nominalWHRatio;

            // If the height derived from the width is too tall, the height is capped instead: on
            // 1080x1600 the 1803 height becomes 1520 and the width shrinks to about 865.
            if(totalH > engine.height) {
                totalH = engine.height * 0.95f;
                totalW = totalH * nominalWHRatio;
            }

            crX = engine.width * 0.5f - totalW * 0.5f;
            crY = (engine.height - totalH) * 0.9f;
            crW = totalW;
            crH = totalH;

            unLabel.setMaxFontScale(engine.game.assetProvider.fontScaleMedium);
        }

        currentBounds.set(crX, crY, crW, crH);

        float muralX = crX;
        // The mural starts at about 73.3% of the popup height (0.74 * 0.99), sits centred at 90%
        // of the width, and gets a height of width / 2.404.
        float muralY = crY + 1.0f * crH * 0.74f * 0.99f;
        float muralW = crW;
        muralX += crW*0.5f - crW*0.9f*0.5f;
        muralW *= 0.9f;
        float muralH = muralW / 2.404f;
        muralBounds.set(muralX, muralY, muralW, muralH);

        // The top area covers 74% to 97% of the popup height; render draws the background only up
        // to 74%, so the pipes show through above it.
        topAreaBounds.set(crX, crY + 0.740f * crH, crW, 0.23f*crH);

        // The close button is 1.4 close sizes wide and starts one close size in from the right
        // edge, so it sticks 0.4 close sizes out past the popup.
        close.set(crX + 1.0f * crW - closeSize, crY+1.0f*crH - 1.65f*closeSize,  closeSize * 1.40f,  closeSize * 1.40f, true);
        titleSignButton.set(topAreaBounds.x + topAreaBounds.width*0.5f - topAreaBounds.width*0.22f, topAreaBounds.y + topAreaBounds.height * 0.830f, topAreaBounds.width*0.44f, topAreaBounds.height*0.10f, true);

        giftAreaBounds.set(crX, crY + 0.000f*crH, crW, crH*0.05f);
        subscriptionListAreaBounds.set(crX + 0.060f * crW, crY + giftAreaBounds.height, 0.88f * crW, 0.49f * crH);
        mostPopularLabel.setSize(0.24f*subscriptionListAreaBounds.width, subscriptionListAreaBounds.height*0.035f);
        mostPopularLabel.setPosition(subscriptionListAreaBounds.x + subscriptionListAreaBounds.getWidth()*0.15f, subscriptionListAreaBounds.y + subscriptionListAreaBounds.getHeight()*0.682f);
        // Whatever height is left after the gift strip (5%), the list (49%) and a reserved 28.5%
        // goes to the choose and focus bands: 1 - 0.49 - 0.05 - 0.285 = 0.175 of the height.
        float minor = crH - subscriptionListAreaBounds.height - giftAreaBounds.height;
        minor -= crH*0.285f;

        // The choose band gets 35% of that remainder (about 0.061 of the height) and the focus
        // band 65% (about 0.114). The focus band therefore ends at 0.715 of the height, a 0.025
        // gap below the top area.
        float chooseHeight = 0.35f*minor;
        chooseAreaBounds.set(crX, crY + subscriptionListAreaBounds.height + giftAreaBounds.height, crW, chooseHeight);
        focusUserAreaBounds.set(crX, crY + subscriptionListAreaBounds.height + giftAreaBounds.height+chooseHeight, crW, minor*0.65f);

        avWidth = focusUserAreaBounds.height * 0.35f;

        // The crown button fills the right 30% of the choose band and is 130% of its height, so it
        // hangs 10% below the band and reaches 20% above it.
        chooseButton.set(chooseAreaBounds.x + chooseAreaBounds.width*0.7f, chooseAreaBounds.y - chooseAreaBounds.height*0.10f, chooseAreaBounds.width*0.30f, chooseAreaBounds.height*1.30f);

        if(engine.landscape) {
            unLabel.setSize(focusUserAreaBounds.width*0.7f - avWidth*1.7f, focusUserAreaBounds.height*0.42f);
            unLabel.setPosition(focusUserAreaBounds.x + 0.15f*focusUserAreaBounds.width + avWidth*1.5f, focusUserAreaBounds.y + focusUserAreaBounds.height * 0.53f);
        } else {
            unLabel.setSize(focusUserAreaBounds.width*0.7f - avWidth*1.7f, focusUserAreaBounds.height*0.25f);
            unLabel.setPosition(focusUserAreaBounds.x + 0.15f*focusUserAreaBounds.width + avWidth*1.5f, focusUserAreaBounds.y + focusUserAreaBounds.height * 0.60f);
        }

        close.setWobbleReact(true);
        chooseButton.setWobbleReact(true);

        // A new slide is made on each open from whatever giftUser is at that moment, so
        // setGiftUser has to be called before open for the slide to show the recipient.
        slideUserTarget = new SlideUser(engine);
        slideUserTarget.init(giftUser, focusUserAreaBounds.x , focusUserAreaBounds.y + focusUserAreaBounds.height, focusUserAreaBounds.width, null, false);
        slideUserTarget.updateUi(focusUserAreaBounds.x + focusUserAreaBounds.width*0.19f,  focusUserAreaBounds.y + focusUserAreaBounds.height*0.90f, focusUserAreaBounds.width*0.62f, 1.0f);

        inputUsernameField.set(0.10f*focusUserAreaBounds.width + focusUserAreaBounds.x, focusUserAreaBounds.height*0.04f + focusUserAreaBounds.y, focusUserAreaBounds.width*0.80f, focusUserAreaBounds.height*0.40f);
        inputUsernameField.setTopPadding(engine.mindim*0.01f);

        // Starts the request for gift products; until onVipPopupItemsReceived fills the lists,
        // render and updateInput loop over empty row lists.
        engine.netManager.getPurchasables("vip_gift"); // start loading purchasables
    }

    @Override
    public void close() {
        super.close();
    }

    /**
     * Asks the action resolver to query the inventory once the popup has fully closed.
     */
    @Override
    public void onFullyClosed() {
        super.onFullyClosed();
        engine.actionResolver.queryInventoryFromCore();
    }

    @Override
    public void preload() {
        super.preload();
    }

    /**
     * Uses the VIP_POPUP fragment's banner while this fragment has none; the cast requires that
     * fragment to be a VipPopupFragmentPipes. Once set, topBanner is never replaced here.
     */
    public void checkForBannerTexture() {
        if(topBanner == null && ((VipPopupFragmentPipes)engine.game.getFragment(EngineController.FragmentStateType.VIP_POPUP)).topBanner != null) {
            topBanner = ((VipPopupFragmentPipes)engine.game.getFragment(EngineController.FragmentStateType.VIP_POPUP)).topBanner;
        }
    }

    /**
     * Draw order sets what ends up on top: banner and pipes first, then the background, then the
     * rows, labels and badge, with the recipient section last.
     */
    @Override
    public void render(SpriteBatch batch, float delta) {
        super.render(batch, delta);
        batch.begin();

        bgVisible = false;

        float buttonPad = 0;
        batch.setColor(1,1,1,1);

        checkForBannerTexture();
        batch.setColor(Color.WHITE);

        if(topBanner != null)
            topBanner.render(batch, delta, muralBounds.x, muralBounds.y, muralBounds.width);

        float ww = topAreaBounds.width * 0.82f;
        float wh = ww / engine.game.assetProvider.vipPopupPipeStraightWhRatio;
        batch.draw(engine.game.assetProvider.vipPopupPipeStraight, topAreaBounds.x + topAreaBounds.width * 0.5f - ww * 0.5f, topAreaBounds.y + topAreaBounds.height - wh * 0.96f, ww, wh);

        // Each corner pipe is half the popup height tall and hangs down from the top of the top
        // area (0.97 of the height) to 0.47. Only the part above 0.74 stays visible, because the
        // background is drawn next over the lower 74%.
        float cw = currentBounds.height*0.5f*engine.game.assetProvider.vipPopupPipeCornerWhRatio;
        float ch = 0.5f*currentBounds.height;
        batch.draw(engine.game.assetProvider.vipPopupPipeCorner, 0.10f*cw + topAreaBounds.x, topAreaBounds.y + topAreaBounds.height-0.5f*currentBounds.height, cw, ch);
        // A negative width mirrors the corner texture, so the right corner is drawn leftward from
        // near the right edge.
        batch.draw(engine.game.assetProvider.vipPopupPipeCorner, topAreaBounds.x + topAreaBounds.width - 0.10f*cw, topAreaBounds.y + topAreaBounds.height-0.5f*currentBounds.height, cw*-1, ch);

        batch.draw(engine.game.assetProvider.vipPopupBackground, currentBounds.x, currentBounds.y, currentBounds.width, currentBounds.height * 0.74f);

        titleSignButton.render(batch, delta);

        inputUsernameField.render(batch, engine.game.assetProvider.fontMain, delta);

        // The price font scale is recomputed every frame; landscape uses 0.49 instead of 1.02
        // times the small scale.
        buttonPriceFontSize = engine.game.assetProvider.fontScaleSmall * 1.02f;

        if(engine.landscape) {
            buttonPriceFontSize = engine.game.assetProvider.fontScaleSmall * 0.49f;
        }

        int bi = 0;

        // Each buy button is drawn with the per-month caption at 44% of its height, under the
        // price label that sits in its upper 60%.
        for(Button b : subscriptionButtons) {
            b.render(batch, delta);
            engine.game.assetProvider.fontMain.setColor(Color.WHITE);
            engine.game.assetProvider.fontMain.getData().setScale(buttonPriceFontSize*0.8f);
            engine.game.assetProvider.fontMain.draw(batch, perMonthLanguage, b.bounds.x + buttonPad * b.bounds.width, b.bounds.y + b.bounds.height * 0.44f, b.bounds.width * 1.00f, Align.center, true);
            bi++;
        }

        bi = 0;

        for(Button b : subscriptionBannerButtons) {
            b.render(batch, delta);
        }

        bi = 0;

        // Each row orb is drawn twice: first tinted with that row's product colour, then again
        // with translucent white on top. Row 1 gets a stronger 0.55 overlay, matching the
        // highlighted row.
        for(Button b : subscriptionBannerButtons) {
            // orb bottom
            batch.setColor(1, 1, 1, 1);
            b.render(batch, delta);
            batch.setColor(productColors.get(bi));
            batch.draw(engine.game.assetProvider.vipPopupItemLabelOrb, b.bounds.x + b.bounds.width*0.035f, b.bounds.y + b.bounds.height * 0.20f, 0.68f*b.bounds.height, 0.68f * b.bounds.height);

            // orb top
            if(bi == 1)
                batch.setColor(1, 1, 1, 0.55f);
            else
                batch.setColor(1, 1, 1, 0.35f);
            batch.draw(engine.game.assetProvider.vipPopupItemLabelOrb, b.bounds.x + b.bounds.width*0.035f, b.bounds.y + b.bounds.height * 0.20f, 0.68f*b.bounds.height, 0.68f * b.bounds.height);

            bi++;
        }

        bi = 0;
        engine.game.assetProvider.fontMain.setColor(Color.BLACK);

        for(Button b : subscriptionBannerButtons) {
            if(engine.landscape) {
                engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall);
            } else {
                engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleMedium);
            }
            // The month numeral is centred in the left 30% of the banner, over the orb that starts
            // 3.5% in.
            engine.game.assetProvider.fontMain.draw(batch, "" + productsMonths.get(bi), b.bounds.x + b.bounds.width * -0.025f, b.bounds.y + b.bounds.height * 0.72f, b.bounds.width * 0.30f, Align.center, true);
            bi++;
        }

        batch.setColor(1, 1, 1, 1);

        // The special banner is 41% of the list width, with its height taken from the texture's
        // aspect ratio. At 66% of the list height it lands on the second row, which spans 50% to
        // 75% of the list height because each row is 25% tall and the first starts at 75%.
        float specialBannerWidth = subscriptionListAreaBounds.width * 0.41f;
        float specialBannerHeight = specialBannerWidth / (AssetProvider.getWidthHeightRatio(engine.game.assetProvider.vipPopupItemLabelBannerSpecial));

        batch.draw(engine.game.assetProvider.vipPopupItemLabelBannerSpecial, subscriptionListAreaBounds.x + subscriptionListAreaBounds.width*-0.005f, subscriptionListAreaBounds.y + subscriptionListAreaBounds.height*0.66f, specialBannerWidth, specialBannerHeight);

        // The MOST POPULAR label was placed in open at 68.2% of the list height, so it sits on the
        // special banner drawn just before it.
        mostPopularLabel.render(batch, delta, 1);

        for(Label l : subscriptionLabels) {
            l.render(batch, delta, 1);
        }

        for(Label l : priceLabels) {
            l.render(batch, delta, 1);
        }

        for(Label l : subscriptionDescriptions) {
            l.render(batch, delta, 1);
        }

        engine.game.assetProvider.fontMain.setColor(Color.WHITE);
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall);

        // The badge is optional; it is 110% of the choose band's height, its width comes from the
        // badge's own ratio, and it is placed 74% across, behind the crown button's area.
        if(vipPopupBadge != null) {
            float vipPopupBadgeHeight = 1.1f*chooseAreaBounds.height;
            float vipPopupBadgeWidth = vipPopupBadge.getWidthOverHeight()*vipPopupBadgeHeight;
            batch.setColor(Color.WHITE);
            vipPopupBadge.render(batch, delta, 0.74f*chooseAreaBounds.width + chooseAreaBounds.x, chooseAreaBounds.y + 0.12f*chooseAreaBounds.height, vipPopupBadgeWidth, vipPopupBadgeHeight, 1);
        }

        engine.game.assetProvider.fontMain.setColor(Color.WHITE);

        batch.setColor(Color.WHITE);

        close.renderWithAlpha(batch, delta, 1);

        // Title and choose-text scales are also recomputed every frame, and landscape uses roughly
        // half the portrait factor.
        titleFontSize = engine.game.assetProvider.fontScaleMedium * 0.96f;
        if(engine.landscape) titleFontSize = engine.game.assetProvider.fontScaleMedium * 0.46f;

        chooseFontSize = engine.game.assetProvider.fontScaleSmall * 1.12f;
        if(engine.landscape) chooseFontSize = engine.game.assetProvider.fontScaleSmall * 0.56f;

        engine.game.assetProvider.fontMain.setColor(Color.WHITE);
        engine.game.assetProvider.fontMain.getData().setScale(titleFontSize);
        engine.game.assetProvider.fontMain.draw(batch, "VIP Gift", titleSignButton.bounds.x,  titleSignButton.bounds.y + titleSignButton.bounds.height * 0.73f, titleSignButton.bounds.width * 1f, Align.center, true);

        engine.game.assetProvider.fontMain.setColor(Color.WHITE);
        engine.game.assetProvider.fontMain.getData().setScale(chooseFontSize);
        engine.game.assetProvider.fontMain.draw(batch, "Choose your VIP package", currentBounds.x + 0.07f*currentBounds.width,  chooseAreaBounds.y + chooseAreaBounds.height * 0.64f, chooseAreaBounds.width * 0.70f, Align.center, true);

        // The recipient strip, name and avatar appear only when a gift user is set; the slide set
        // up in open is not drawn here.
        if(giftUser != null) {

            batch.setColor(0.03f, 0.80f, 1f, 1f);

            if(engine.landscape) {
                batch.draw(engine.game.assetProvider.buttonShaded, focusUserAreaBounds.width*0.15f + focusUserAreaBounds.x, focusUserAreaBounds.y + focusUserAreaBounds.height * 0.48f, focusUserAreaBounds.width * 0.7f, focusUserAreaBounds.height * 0.55f);
            } else {
                batch.draw(engine.game.assetProvider.buttonShaded, focusUserAreaBounds.width*0.15f + focusUserAreaBounds.x, focusUserAreaBounds.y + focusUserAreaBounds.height * 0.52f, focusUserAreaBounds.width * 0.7f, focusUserAreaBounds.height * 0.45f);
            }

            // The name is copied only once per opening, so a later change to giftUser.username
            // shows up only after the popup is opened again.
            if(!unLabelSet && giftUser.username != null && giftUser.username.length() > 0) {
                unLabel.setContent(giftUser.username);
                unLabelSet = true;
            }

            unLabel.render(batch, delta, 1);

            batch.setColor(1,1,1,1);
            if(giftUser.avatar != null)
                giftUser.avatar.renderWithAura(batch, delta, focusUserAreaBounds.width*0.17f + focusUserAreaBounds.x, focusUserAreaBounds.y + focusUserAreaBounds.height * 0.57f, avWidth);
        }

        batch.end();
    }


    /**
     * A close tap takes the whole frame: no buy button or text field input is handled in that
     * update.
     */
    @Override
    public void updateInput(float delta) {
        super.updateInput(delta);

        boolean processButtons = true;
        boolean processSwipe = true;

        if(close.checkInputWide()) {
            processButtons = false;
            processSwipe = false;
            close();
        }

        if(processButtons && processSwipe) {

            int i = 0;
            // i follows the button's position, and products.get(i) picks the matching entry
            // because both lists are appended together in onVipPopupItemsReceived.
            for(Button b : subscriptionButtons) {
                if(b.checkInput()) {
                    // A tap is ignored unless a recipient with a positive id is set. Otherwise the
                    // code shows a waiting overlay, stores the chosen product as the intended
                    // purchase, and then registers the gift intent with the recipient and the
                    // typed message.
                    if(giftUser != null && giftUser.id > 0) {
                        engine.startWaitingOverlay("sending gift...");
                        String message = inputUsernameField.getContent();
                        engine.storeManager.setIntendedPurchase(products.get(i));
                        engine.netManager.registerVipGiftIntent(giftUser, message);
                    }
                }
                i++;
            }

            if(processButtons && processSwipe)
                if(inputUsernameField.updateInput(delta, false)) {
                    processButtons = processSwipe = false;
                }
        }
    }

    /**
     * Rebuilds every row list from scratch, so calling this again replaces the rows instead of
     * adding to them. Entries without is_product are skipped and leave no gap. It reads
     * subscriptionListAreaBounds, so it must come after open.
     */
    public void onVipPopupItemsReceived(List<StoreManager.StorePurchasable> purchasables, final VipBadgeImage vipPopupBadge) {
        SmartLog.logMethod();
        SmartLog.log("onVipPopupItemsReceived(), count: " + purchasables.size());
        this.vipPopupBadge = vipPopupBadge;
        subscriptionButtons.clear();
        subscriptionBannerButtons.clear();
        subscriptionLabels.clear();
        subscriptionDescriptions.clear();
        priceLabels.clear();
        products.clear();

        // Each row is 25% of the list height (currentY). Buttons are 70% of a row tall and offset
        // by buyYPad = 15% of a row, which centres them vertically within it.
        float buyTextHeight = 0.25f;
        float buttonHeight = 0.70f;
        float buyYPad = (1.0f - buttonHeight) * 0.5f;

        float buttonX = subscriptionListAreaBounds.x + subscriptionListAreaBounds.width * 0.66f;
        float purchasableTextX = (subscriptionListAreaBounds.x + 0.20f*subscriptionListAreaBounds.width);
        float purchasableTextWidth = (0.43f*subscriptionListAreaBounds.width);

        Color descriptionColor = new Color(0.6f, 0.6f, 0.6f, 1f);

        float currentY = buyTextHeight*subscriptionListAreaBounds.height;
        // Rows are stacked downward from the top: the first row's bottom is at 75% of the list
        // height, then 50%, 25% and 0, so four products fill the list exactly.
        float currentPurchasableYBottom = subscriptionListAreaBounds.y + subscriptionListAreaBounds.height - buyTextHeight*subscriptionListAreaBounds.height;

        int i = 0;
        for(StoreManager.StorePurchasable p : purchasables) {

            if(p.is_product) {
                Button b = new Button(engine, 0, 0, 1, 1, false);
                b.setTexture(engine.game.assetProvider.vipPopupButtonGoldrim);
                b.setColor(Color.WHITE);
                b.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
                b.setWobbleReact(true);
                b.setTextAlignment(Align.center);
                b.setLabel("");
                b.setSound(engine.game.assetProvider.buttonSound);
                // The buy button starts 66% across the list and takes 28% of its width.
                b.set(buttonX, currentPurchasableYBottom + buyYPad*currentY, subscriptionListAreaBounds.width * 0.28f, buttonHeight*currentY);

                Label monthsLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleSmall);
                monthsLabel.setSingleLine(true);
                monthsLabel.setAlign(Align.left);
                monthsLabel.setColor(Color.MAROON);
                monthsLabel.setMinFontScale(engine.game.assetProvider.fontScaleXSmall*0.9f);
                monthsLabel.setPosition(purchasableTextX, currentPurchasableYBottom + currentY*0.03f);
                monthsLabel.setSize(purchasableTextWidth, buttonHeight*currentY);
                monthsLabel.setContent(p.name);

                Label priceLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleSmall);
                priceLabel.setSingleLine(false);
                priceLabel.setCenterVertically(true);
                priceLabel.setAlign(Align.center);
                priceLabel.setColor(Color.WHITE);
                priceLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall*0.9f);
                // The price covers the button's upper 60%, leaving room below for the per-month
                // caption that render draws at 44% of the height.
                priceLabel.setPosition(b.bounds.x, b.bounds.y + 0.4f*b.bounds.height);
                priceLabel.setSize(b.bounds.width, 0.6f*b.bounds.height);
                priceLabel.setContent(p.localPrice);

                float descriptionScale = engine.game.assetProvider.fontScaleXSmall;
                if(engine.landscape) {
                    descriptionScale *= 0.80f;
                }

                Label descriptionLabel = new Label(engine, engine.game.assetProvider.fontMain, descriptionScale);
                descriptionLabel.setSingleLine(true);
                descriptionLabel.setAlign(Align.left);
                descriptionLabel.setColor(descriptionColor);
                descriptionLabel.setMinFontScale(engine.game.assetProvider.fontScaleXSmall * 0.8f);
                // The description uses the same box as the name label but sits 22% of a row lower,
                // so it reads as a second line under the product name.
                descriptionLabel.setPosition(purchasableTextX, currentPurchasableYBottom - currentY * 0.22f);
                descriptionLabel.setSize(purchasableTextWidth, buttonHeight*currentY);
                descriptionLabel.setContent(p.description);

                Button banner = new Button(engine, 0, 0, 1, 1, true);
                banner.setTexture(engine.game.assetProvider.vipPopupItemLabelBanner);
                banner.setColor(Color.WHITE);
                banner.setWobbleReact(true);
                banner.setSound(engine.game.assetProvider.buttonSound);
                // The banner covers the left 60% of the row, 13% of a row above its bottom, and is
                // the same height as the buy button.
                banner.set(subscriptionListAreaBounds.x + subscriptionListAreaBounds.width*0.03f, currentPurchasableYBottom+0.13f*currentY, subscriptionListAreaBounds.width*0.60f, currentY*buttonHeight, true);

                subscriptionLabels.add(monthsLabel);
                subscriptionDescriptions.add(descriptionLabel);
                subscriptionButtons.add(b);
                subscriptionBannerButtons.add(banner);
                products.add(p);
                priceLabels.add(priceLabel);

                // Moves down one row pitch only for entries that became rows, so skipped entries
                // leave no gap.
                currentPurchasableYBottom -= currentY;
            }

            i++;
        }
    }

    /**
     * Must be called before open so that the slide built there and the name in render refer to
     * this user.
     */
    public void setGiftUser(UserCG userCG) {
        this.giftUser = userCG;
    }


    /**
     * Copies each product's localPrice into the price label with the same index again. A failure,
     * such as the label list being shorter than products, is logged instead of being thrown.
     */
    public void initPriceLabels() {
        try {
            int i = 0;
            for(StoreManager.StorePurchasable p : products) {
                priceLabels.get(i).setContent(p.localPrice);
                i++;
            }
        } catch (Exception ex) {
            SmartLog.logError(ex);
        }
    }


    @Override
    public void onAssetPathsForViewReceived(ISFSObject obj) {
        super.onAssetPathsForViewReceived(obj);

        // nextInt(3) + 1 chooses key suffix 1, 2 or 3, so one of three banner paths is picked at
        // random on each response.
        String bannerPath = obj.getUtfString("vip_popup_banner_" + String.valueOf(engine.generator.nextInt(3) + 1));

        // A banner is created only when none exists yet, so one taken from the VIP popup or loaded
        // earlier is kept. The pane texture is its loading placeholder until the cached asset
        // arrives.
        if(topBanner == null) {
            topBanner = new GenericCacheableImage(engine);
            topBanner.setLoadingPlaceholder(engine.assets.pane);
            topBanner.setImageName(bannerPath);
            engine.assetCacher.loadCachableAsset(bannerPath, topBanner);
        }
    }
}
