/*
 * Shows one charm item on its own screen: a title strip, a rarity icon, the item image fitted into
 * the middle band, an optional gift sender avatar with username and message, and a highlight
 * button with expiry text. open() lays out three stacked areas and takes the focused item from the
 * store manager. refreshItemInfo() fills in the text, expiry state and the box the charm must fit
 * in, using focusCharmBase and area2 from open(). render() runs every frame: it polls for gift
 * sender info, fits the image once it has loaded, and fades parts in. updateInput() handles
 * closing, rarity alerts, highlighting and opening the sender's profile.
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Colors;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.briradex.engine.EngineController;
import com.briradex.engine.ItemManager;
import com.briradex.engine.SmartLog;
import com.briradex.engine.StoreManager;
import com.briradex.engine.orm.CharmItem;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.ui.base.FragmentBase;
import com.briradex.engine.ui.element.AvatarImage;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.GenericCacheableImage;
import com.briradex.engine.ui.element.Label;

import java.util.ArrayList;
import java.util.List;

/**
 * Sits in the main fragment stack; init() builds the reusable widgets once, and each open() places
 * them again for the current screen orientation.
 */
public class CharmItemFocusFragment extends FragmentBase {

    /**
     * Seconds since the last open(), summed from render deltas.
     */
    float age = 0;
    /**
     * Set in init() to 86,400,000, which is 24 × 60 × 60 × 1000 ms; refreshItemInfo compares how
     * long an item has been expired against it.
     */
    long millisInADay;

    /**
     * Copied from the store manager in open(); most methods here read these two without a null
     * check.
     */
    CharmItem focusCharmItem;
    StoreManager.ItemBase focusCharmBase;


    /**
     * allAreas contains the three distinct areas of this fragment.
     */
    List<Rectangle> allAreas;
    /**
     * Top band for the title and rarity, middle band for the charm, bottom band for the highlight
     * controls; open() gives them 15%, 60% and 25% of the height.
     */
    Rectangle area1;/** @see allAreas */
    Rectangle area2;/** @see allAreas */
    Rectangle area3;/** @see allAreas */
    Color commonColor;
    Color rareColor;
    Color superRareColor;
    Rectangle rarityBounds;
    /**
     * Box the charm image must fit inside, derived from area2 and the base's scale in
     * refreshItemInfo.
     */
    Rectangle charmLimitBounds;
    /**
     * charmLimitBounds grown 6% about its centre, 3% on each side.
     */
    Rectangle charmEncompasingBounds;
    /**
     * Aspect-fitted rectangle inside charmLimitBounds, computed by checkCharmSizingSet once the
     * image has loaded.
     */
    Rectangle charmDrawBounds;
    Label topLabel;
    /**
     * Invisible tap target over the rarity icon; it is only checked for input, never drawn.
     */
    Button rarityPlaceholder;
    Color glowBoxColor;
    Color inverseColor;
    /**
     * Picked in refreshItemInfo from the item's rarity; render draws its image only once it has
     * loaded.
     */
    StoreManager.RarityIconWrapper rarityIconWrapper;

    Button cardStackIcon;
    int maxVertices;

    Button highlightButton;
    Button close;

    Color buttonColor;
    Color expiredFontColor;
    Label expiresLabelDate;
    Label expiresLabelMain;

    Button avatarPlaceholderButton;
    Label unLabel;
    Label giftMessageLabel;

    Rectangle avatarDrawBounds;
    AvatarImage avatarImage;
    boolean progressPolyNeedsRecalc;
    String expiresStringMain;
    String expiresStringDate;
    boolean colorHasBeenRandomized;
    boolean fxHaveBeenRandomized;
    boolean charmSized;
    boolean charmBaseMode;
    /**
     * Becomes true only when the sender's username, avatar path and avatar image name are all
     * present; it gates the gift drawing and the avatar tap.
     */
    boolean hasGiftAvatarInfo;
    /**
     * Fade-in alpha for the gift widgets, reset to 0 on each open.
     */
    float giftStuffAlpha;
    UserCG giftingUser;
    /**
     * Set in refreshItemInfo; while true, the highlight tap does nothing.
     */
    boolean itemExpired;
    /**
     * Fade-in alpha for the charm image, raised in render up to 1.
     */
    float charmAlpha;

    /**
     * Shared background and platform images; they are requested only while null, so once assigned
     * they stay across openings.
     */
    GenericCacheableImage defaultBaseBg;
    GenericCacheableImage defaultBasePf;

    public CharmItemFocusFragment(EngineController engine, EngineController.FragmentStateType fragmentStateType) {
        super(engine, fragmentStateType);
        isInMainStack = true;
    }

    @Override
    public void init() {
        super.init();

        // One day in milliseconds.
        millisInADay = 86400000;

        commonColor = new Color(0.5f, 0.5f, 0.5f, 1f);
        rareColor = new Color(0.7f, 1f, 0.7f, 1f);
        superRareColor = new Color(1, 0.7f, 1, 1);
        expiredFontColor = new Color(1, 1, 1, 0.4f);

        // Placeholder 1×1 rectangles; open() sets the real geometry each time.
        area1 = new Rectangle(0, 0, 1, 1);
        area2 = new Rectangle(0, 0, 1, 1);
        area3 = new Rectangle(0, 0, 1, 1);
        charmEncompasingBounds = new Rectangle(0, 0, 1, 1);
        charmLimitBounds = new Rectangle(0, 0, 1, 1);
        charmDrawBounds = new Rectangle(0, 0, 1, 1);
        rarityBounds = new Rectangle(0, 0, 1, 1);

        rarityPlaceholder = new Button(engine, 0, 0, 1, 1, false);

        maxVertices = 52;

        // List order matters: open() stacks the areas top-down in this order.
        allAreas = new ArrayList<Rectangle>();
        allAreas.add(area1);
        allAreas.add(area2);
        allAreas.add(area3);


        // Normal highlight colour; refreshItemInfo resets the button to it before possibly greying
        // it out.
        buttonColor = Color.valueOf("3783f8");

        highlightButton = new Button(engine, 0, 0, 1, 1, false);
        highlightButton.setTexture(engine.game.assetProvider.shopButtonInside);
        highlightButton.setColor(Colors.get("buttonBlue"));
        highlightButton.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
        highlightButton.setWobbleReact(true);

        cardStackIcon = new Button(engine, 0, 0, 1, 1, false);
        cardStackIcon.setTexture(engine.game.assetProvider.itemStack);
        cardStackIcon.setColor(Color.WHITE);
        cardStackIcon.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
        cardStackIcon.setWobbleReact(true);
        cardStackIcon.setTextAlignment(1);
        cardStackIcon.setLabel("");

        close =  new Button(engine, 0, 0, 1, 1, true);
        close.setTexture(engine.game.assetProvider.shopCloseFragment);
        close.setColor(new Color(1,1,1,1));
        close.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
        close.setWobbleReact(true);
        close.setSound(engine.game.assetProvider.buttonSound);

        // Has no texture; it only serves as the tap target over the sender's avatar.
        avatarPlaceholderButton = new Button(engine, 0, 0, 1, 1, false);
        avatarPlaceholderButton.setColor(new Color(1, 1, 1, 1));
        avatarPlaceholderButton.setSound(engine.game.assetProvider.buttonSound);

        Color unLabelBg = new Color(0.8f, 0.8f, 0.8f, 1);

        topLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleXLarge);
        topLabel.setSingleLine(true);
        topLabel.setAlign(1);
        topLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.5f);
        topLabel.setColor(Color.WHITE);
        topLabel.setCenterVertically(true);
        topLabel.setContent("");
        topLabel.setSidePadding(0f);

        giftMessageLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleLarge);
        giftMessageLabel.setSingleLine(false);
        giftMessageLabel.setAlign(8);
        giftMessageLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.5f);
        giftMessageLabel.setColor(Color.WHITE);
        giftMessageLabel.setCenterVertically(true);
        giftMessageLabel.setContent("");
        // Side padding scales with the shorter screen side, so text insets match across screen
        // sizes.
        giftMessageLabel.setSidePadding(0.02f * engine.mindim);

        expiresLabelMain = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleXLarge * 0.9f);
        expiresLabelMain.setSingleLine(true);
        expiresLabelMain.setAlign(1);
        expiresLabelMain.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.5f);
        expiresLabelMain.setColor(Color.WHITE);
        expiresLabelMain.setCenterVertically(true);
        expiresLabelMain.setContent("");
        expiresLabelMain.setSidePadding(0f);

        expiresLabelDate = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleXLarge * 0.5f);
        expiresLabelDate.setSingleLine(true);
        expiresLabelDate.setAlign(1);
        expiresLabelDate.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.5f);
        expiresLabelDate.setColor(Color.WHITE);
        expiresLabelDate.setCenterVertically(true);
        expiresLabelDate.setContent("");
        expiresLabelDate.setSidePadding(0f);

        unLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleSmall);
        unLabel.setColor(Color.WHITE);
        unLabel.setBackgroundColor(new Color(0, 0, 0, 0.6f));
        unLabel.setAlign(8);
        unLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.7f);
        unLabel.setCenterVertically(true);
        unLabel.setSidePadding(0.02f * engine.mindim);

        avatarDrawBounds = new Rectangle(0, 0, 1, 1);

        avatarImage = new AvatarImage(engine);

        // The fragment's own background is turned off because render draws defaultBaseBg over
        // currentBounds.
        setBgVisible(false);
    }

    /**
     * This is where calculations happen.
     */
    @Override
    public void open(boolean animate) {
        super.open(animate);

        // Cleared to a blank so a previous gift's username or message cannot show for the new
        // item, since refreshItemInfo sets the message only when one exists.
        unLabel.setContent(" ");
        giftMessageLabel.setContent(" ");

        // Per-opening state is reset so render and checkGiftAvatarInfo work again from scratch for
        // the new item.
        fxHaveBeenRandomized = false;
        colorHasBeenRandomized = false;
        progressPolyNeedsRecalc = true;
        hasGiftAvatarInfo = false;
        giftStuffAlpha = 0;
        giftingUser = null;
        charmSized = false;
        charmBaseMode = false;

        focusCharmItem = null;
        focusCharmBase = null;

        // Side of the close button is 9% of the shorter screen dimension.
        float closeSize = engine.mindim * 0.09f;


        //Set up the Areas
        //1. Calc current bounds of fragment.
        if (engine.landscape) {
            // In landscape the fragment takes the right half of the screen; in portrait it takes
            // the whole screen.
            currentBounds.set(engine.width * 0.5f, engine.height * 0.0f, engine.width * 0.5f, engine.height * 1f);
        } else {
            currentBounds.set(engine.width * 0f, engine.height * 0.0f, engine.width * 1f, engine.height * 1f);
        }

        // The three heights add up to 100% of currentBounds.
        area1.setHeight(currentBounds.height * 0.15f);
        area2.setHeight(currentBounds.height * 0.60f);
        area3.setHeight(currentBounds.height * 0.25f);

        Rectangle currentArea;
        float totalHeight = 0;
        // Stacks the areas downward from the top edge by subtracting a running height total. With
        // y = 0 and height 1000: area1 y = 1000 − 150 = 850, area2 y = 1000 − 750 = 250, area3 y =
        // 1000 − 1000 = 0.
        for (int i = 0, allAreasSize = allAreas.size(); i < allAreasSize; i++) {
            currentArea = allAreas.get(i);
            totalHeight += currentArea.height;
            currentArea.set(currentBounds.x, currentBounds.y + currentBounds.height - totalHeight, currentBounds.width, currentArea.height);
        }

        age = 0;
        charmAlpha = 0;

        // Alpha is forced to 1; inverseColor holds the RGB complement of this neon colour.
        glowBoxColor = engine.specializer.getNeonColor();
        glowBoxColor.a = 1;

        inverseColor = new Color(1 - glowBoxColor.r, 1 - glowBoxColor.g, 1 - glowBoxColor.b, 1f);

        charmSized = false;


        // The store manager must hold the item to show before open(); getItemBase() is called on
        // it at once.
        focusCharmItem = engine.storeManager.focusCharmItem;
        focusCharmBase = focusCharmItem.getItemBase();
        // Asks the asset cacher for the full item image and the default images before any layout,
        // so loading overlaps with the first frames.
        engine.assetCacher.checkItemFullDownloaded(focusCharmBase);
        //Set the rarity and image.
        engine.assetCacher.checkDefaultCharmItemBgDownloaded();
        downloadDefaultsIfNecessarry();

        // Square of 65% of area1's height, inset 3% from the left and raised 23% from area1's
        // bottom.
        rarityBounds.set(area1.x + area1.width * 0.03f, area1.y + area1.height * 0.23f, area1.height * 0.65f, area1.height * 0.65f);

        float imageSize = rarityBounds.height * 0.8f;
        rarityPlaceholder.set(rarityBounds.x, rarityBounds.y, rarityBounds.width, rarityBounds.height);
        // Avatar is 80% of the rarity box, centred under it with a gap of 5% of its own size.
        avatarDrawBounds.set(rarityBounds.x + rarityBounds.width * 0.5f - imageSize * 0.5f, rarityBounds.y - imageSize * 1.05f, imageSize, imageSize);
        avatarPlaceholderButton.set(avatarDrawBounds.x, avatarDrawBounds.y, avatarDrawBounds.width, avatarDrawBounds.height);
        // Title spans the middle 60% of area1 (from 20% to 80%), at 35% of its height.
        topLabel.setSizeForceResize(area1.width * 0.6f, area1.height * 0.4f);
        topLabel.setPosition(area1.x + area1.width * 0.2f, area1.y + area1.height * 0.35f);

        giftMessageLabel.setSizeForceResize(area1.width * 0.7f, avatarDrawBounds.height * 0.65f);
        // Message sits to the right of the avatar after a gap of a quarter of the avatar's width,
        // aligned with its bottom and 65% of its height.
        giftMessageLabel.setPosition(avatarDrawBounds.x + avatarDrawBounds.width * 1.25f, avatarDrawBounds.y);
        unLabel.setBottomPadding(0);
        unLabel.setTopPadding(0);
        unLabel.setSizeForceResize(area1.width * 0.7f, avatarDrawBounds.height * 0.35f);
        // Username sits directly on top of the message at 35% of the avatar's height, so the two
        // together span the avatar's full height (65% + 35%).
        unLabel.setPosition(giftMessageLabel.getX(), giftMessageLabel.getY() + giftMessageLabel.getHeight());

        //Set Label bounds

        float middle2 = 0.52f;
        // Square icon, 8% of the fragment width on each side, placed 52% across and 7% up from
        // area3's bottom.
        cardStackIcon.set(currentBounds.x + (currentBounds.width * middle2), area3.y + (area3.height * 0.07f), currentBounds.width * 0.08f, currentBounds.width * 0.08f, true);
        float area3Offset = area3.height * 0.35f;

        //x, y, width, height, absolutePosition

        highlightButton.set(currentBounds.x + currentBounds.width * 0.3f, currentBounds.y + currentBounds.height * 0.04f, currentBounds.width * 0.40f, currentBounds.width * 0.15f, false);
        // Both expiry labels sit inside the highlight button with a 5% inset and 90% width: the
        // main text from 45% up (40% tall), the date from 15% up (30% tall).
        expiresLabelMain.setSizeForceResize(highlightButton.bounds.width * 0.9f, highlightButton.bounds.height * 0.4f);
        expiresLabelMain.setPosition(highlightButton.bounds.x + highlightButton.bounds.width * 0.05f, highlightButton.bounds.y + highlightButton.bounds.height * 0.45f);
        expiresLabelDate.setSizeForceResize(highlightButton.bounds.width * 0.9f, highlightButton.bounds.height * 0.3f);
        expiresLabelDate.setPosition(highlightButton.bounds.x + highlightButton.bounds.width * 0.05f, highlightButton.bounds.y + highlightButton.bounds.height * 0.15f);

        // Pinned to the top-right corner with a margin of 10% of its own size.
        close.set(currentBounds.x + currentBounds.width * 1f - closeSize * 1.1f, currentBounds.y + currentBounds.height * 1f - closeSize * 1.1f, closeSize, closeSize, true);
        close.setWobbleReact(true);
        highlightButton.setWobbleReact(true);
        cardStackIcon.setWobbleReact(true);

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
        // Runs every frame because the sender's info arrives over the network after open().
        checkGiftAvatarInfo();


        batch.begin();

        batch.setColor(0.1f, 0.1f, 0.1f, 1f);
        batch.setColor(1, 1, 1, 1);

        //Draw the default bg image.

        if (defaultBaseBg != null && defaultBaseBg.isLoaded) {
            batch.setColor(1, 1, 1, 1);
            // Background stretched across the whole fragment.
            defaultBaseBg.render(batch, delta, currentBounds);
        }

        if (defaultBasePf != null && defaultBasePf.isLoaded) {
            batch.setColor(1, 1, 1, 1);
            // Platform is 70% of area2's width, inset 15%, and placed 15% of area2's height below
            // its bottom; only the width is passed to render.
            defaultBasePf.render(batch, delta, area2.x + area2.width * 0.15f, area2.y - area2.getHeight() * 0.15f, area2.width * 0.7f);
        }

        // Translucent black strip behind the title, the width of the fragment and the height of
        // the label.
        batch.setColor(0, 0, 0, 0.6f);
        batch.draw(engine.game.assetProvider.pane, currentBounds.x, topLabel.getY() - currentBounds.height * 0.0f, currentBounds.width, topLabel.getHeight() + currentBounds.height * 0.0f);


        //Draw the charm item.
        age += delta;
        float closeDuration = 0.7f;
        if (age > closeDuration && !closing) {

        }

        // Charm fades from 0 to full over 0.25 s (delta × 4).
        charmAlpha += delta * 4f;
        if (charmAlpha > 1) {
            charmAlpha = 1;
        }
        // Any exception while drawing the charm is swallowed, so that frame simply skips the
        // image.
        try {
            if (focusCharmBase.getImageFull() != null) {
                // Sizing waits until here because the fitted rectangle needs the loaded image's
                // aspect ratio.
                checkCharmSizingSet();
                focusCharmBase.getImageFull().render(batch, delta, charmDrawBounds.x, charmDrawBounds.y, charmDrawBounds.width, charmDrawBounds.height, charmAlpha);
            }
        } catch (Exception e) {
        }


        try {
            if (rarityIconWrapper != null && rarityIconWrapper.image != null && rarityIconWrapper.image.isLoaded) {
                rarityIconWrapper.image.render(batch, delta, rarityBounds);
            }
        } catch (Exception e) {
        }

        batch.setColor(1, 1, 1, 1);

        close.render(batch, delta);

        topLabel.render(batch, delta, 1);

        // Gift widgets appear only after checkGiftAvatarInfo has found complete sender info.
        if (focusCharmItem.isGift && hasGiftAvatarInfo) {

            batch.setColor(1,1,1,1);

            // Fades in over 1/3 s.
            giftStuffAlpha += delta * 3f;
            if (giftStuffAlpha > 1) {
                giftStuffAlpha = 1;
            }


            // All backgrounds are drawn before any text so neither label's background covers the
            // other's text.
            unLabel.renderBg(batch,delta, giftStuffAlpha);
            giftMessageLabel.renderBg(batch,delta, giftStuffAlpha);

            unLabel.render(batch, delta, giftStuffAlpha);
            giftMessageLabel.render(batch, delta, giftStuffAlpha);

            batch.setColor(1, 1, 1, 1);

            if (giftingUser != null) {
                try {
                    giftingUser.avatar.getAvatarImage().renderWithAura(batch, delta, avatarDrawBounds, giftingUser, engine);
                } catch (Exception e) {
                }
            }

        }


        // Highlight controls are shown only when the item's user_id equals the currently focused
        // user's id.
        if (focusCharmItem.user_id == engine.state.focusUser.id) {
            highlightButton.render(batch, delta);
            batch.setColor(1, 1, 1, 1);
            // Colour is reset first so the gilded border is not tinted by the button colour.
            highlightButton.renderGildedBorder(batch, delta);
            expiresLabelMain.render(batch, delta, 1.0f);
            expiresLabelDate.render(batch, delta, 1.0f);
        }


        batch.end();

    }

    /**
     * Fits the image inside charmLimitBounds while keeping its aspect ratio, centring it on the
     * slack axis, and does it only once until charmSized is cleared. With a 400×300 limit (ratio
     * 1.33): an image ratio of 2 gives height 200 and a 50 offset in y; an image ratio of 0.5
     * gives width 150 and a 125 offset in x.
     */
    private void checkCharmSizingSet() {
        if (charmSized) {
            return;
        } else {
            // Continues only when the image is loaded, so getWidthOverHeight reflects the real
            // image.
            if (focusCharmBase != null && focusCharmBase.getImageFull() != null && focusCharmBase.getImageFull().isLoaded) {
            } else {
                return;
            }
        }


        float imageRatio = focusCharmBase.getImageFull().getWidthOverHeight();
        float areaRatio = charmLimitBounds.getWidth() / charmLimitBounds.getHeight();


        if (imageRatio > areaRatio) {
            float extra = (charmLimitBounds.height - charmLimitBounds.width / imageRatio) * 0.5f;
            charmDrawBounds.set(charmLimitBounds.x, charmLimitBounds.y + extra, charmLimitBounds.width, charmLimitBounds.width / imageRatio);
        } else {
            float extra = (charmLimitBounds.width - charmLimitBounds.height * imageRatio) * 0.5f;
            charmDrawBounds.set(charmLimitBounds.x + extra, charmLimitBounds.y, charmLimitBounds.height * imageRatio, charmLimitBounds.height);
        }
        charmSized = true;


    }

    /**
     * Just handling input, dawg.
     */
    @Override
    public void updateInput(float delta) {
        super.updateInput(delta);

        // A close tap consumes the input, so nothing else is handled in that frame.
        boolean run = true;
        if (close.checkInputWide()) {
            close();
            run = false;
        }

        if (run) {
            if (rarityPlaceholder.checkInput()) {
                // Rarities 1 to 5 map to alert text; any other value shows no alert.
                if (focusCharmBase.getRarity() == 1) {
                    engine.alertManager.alert("Normal Item");
                } else if (focusCharmBase.getRarity() == 2) {
                    engine.alertManager.alert("Rare Item");
                } else if (focusCharmBase.getRarity() == 3) {
                    engine.alertManager.alert("Super-Rare Item");
                } else if (focusCharmBase.getRarity() == 4) {
                    engine.alertManager.alert("Epic Item");
                } else if (focusCharmBase.getRarity() == 5) {
                    engine.alertManager.alert("Legendary Item");
                }
            }

            // Acts only when the item has not expired and its owner matches the store manager's
            // focused item owner. The pending highlight is stored before the item manager is
            // asked, and this fragment and the chest close only when that call returns true. The
            // log lines mark each step reached.
            if (highlightButton.checkInput()) {

                SmartLog.log("###### 1");
                if (!itemExpired) {
                    SmartLog.log("###### 2");
                    if (focusCharmItem.user_id == engine.storeManager.focusCharmItem.user_id) {
                        SmartLog.log("###### 3");
                        engine.itemManager.charmPendingHilightItem = engine.storeManager.getFocusUserCharm();
                        if (engine.itemManager.onCharmItemSelectedForHilight(focusCharmItem)) {
                            SmartLog.log("###### 4");
                            close();
                            engine.game.closeFragment(EngineController.FragmentStateType.CHARM_ITEM_CHEST);
                        }
                    } else {
                        //User does not own this item :D "
                    }
                }
            }
            // Avatar taps count only once sender info is complete; the tap focuses the sender,
            // opens their profile, then closes the chest and this fragment.
            if (focusCharmItem.isGift && hasGiftAvatarInfo) {
                if (avatarPlaceholderButton.checkInput()) {

                    engine.state.setFocusUser(engine.initializer.getUser(focusCharmItem.giftFromUser_id));
                    engine.game.openFragment(EngineController.FragmentStateType.PROFILE, true);
                    engine.game.closeFragment(EngineController.FragmentStateType.CHARM_ITEM_CHEST);
                    close();

                }
            } //End isGift
            if (!charmBaseMode) {
            }
        }
    }

    @Override
    public void onFullyClosed() {
        super.onFullyClosed();
        // Cleared so the next opening fits the image again for its own item.
        charmSized = false;
    }


    /**
     * Polled from render as a small state machine. The first pass looks up the sender by
     * giftFromUser_id and requests their avatar info; later passes wait until the username has at
     * least 2 characters and the avatar path and image name have more than 2, then set the flag,
     * prepare the avatar and set the username label. Non-gift items and ids of 0 or less leave it
     * doing nothing.
     */
    private void checkGiftAvatarInfo() {
        if (hasGiftAvatarInfo) {
            return;
        } else if (focusCharmItem == null || !focusCharmItem.isGift) {

        } else {
            //Check if we need to get avatar info.
            if (giftingUser == null) {
                if (focusCharmItem == null || focusCharmItem.giftFromUser_id <= 0) {
                } else {
                    //Download avatar info;
                    giftingUser = engine.initializer.getUser(focusCharmItem.giftFromUser_id);
                    engine.netManager.getAvatarInfo(giftingUser, false);
                }
            } else {
                //Check avatar info is downloaded.
                if (giftingUser.username == null || giftingUser.username.length() < 2) {
                } else if (giftingUser.avatarPath == null || giftingUser.avatarPath.length() <= 2) {
                } else if (giftingUser.avatar.getAvatarImage().imageName == null || giftingUser.avatar.getAvatarImage().imageName.length() <= 2) {
                } else {
                    SmartLog.log("setting username: " + giftingUser.username);

                    hasGiftAvatarInfo = true;

                    avatarImage.initSimpleAvatar(giftingUser);

                    //Set the label contents to the person's username.
                    unLabel.setContent(giftingUser.username);

                }
            }
        }
    }

    /**
     * Refresh all UI components for the focused charm item.
     */
    public void refreshItemInfo() {

        // Relies on open() having set focusCharmBase and area2; colours are reset first so an
        // earlier expired look does not carry over.
        progressPolyNeedsRecalc = true;

        expiresLabelMain.setColor(Color.WHITE);
        expiresLabelDate.setColor(Color.WHITE);
        highlightButton.setColor(buttonColor);
        topLabel.setContent(focusCharmBase.name);

        // Set only for gifts that have a message; otherwise the blank from open() stays.
        if(focusCharmItem != null && focusCharmItem.isGift && focusCharmItem.giftMessage != null) {
            giftMessageLabel.setContent(focusCharmItem.giftMessage);
        }

        //Check to see if we need to gray out this card.
        itemExpired = false;
        // Expired when the expiry time is strictly earlier than now; timeLeft below is then
        // negative.
        if (focusCharmItem.expires_millis < System.currentTimeMillis()) {
            itemExpired = true;
        }

        long timeLeft = focusCharmItem.expires_millis - System.currentTimeMillis();

        if (itemExpired) {
            highlightButton.setColor(Color.DARK_GRAY);
            expiresLabelMain.setContent("Expired");
            if (timeLeft > millisInADay * -1) {
                expiresStringDate = "" + ItemManager.getTimeTilExpiresString(System.currentTimeMillis(), focusCharmItem.expires_millis);
            } else {
                expiresStringDate = "" + ItemManager.getTimeTilExpiresString(System.currentTimeMillis(), focusCharmItem.expires_millis);

            }
            expiresLabelDate.setContent(expiresStringDate);
            // The rarity icon is fetched in both branches, with true passed as the second
            // argument.
            rarityIconWrapper = engine.storeManager.getRarityIcon(focusCharmItem.getItemBase().getRarity(), true);

        } else {
            expiresLabelMain.setContent("Highlight");
            expiresStringDate = "Expires " + ItemManager.getTimeTilExpiresString(System.currentTimeMillis(), focusCharmItem.expires_millis);
            expiresLabelDate.setContent(expiresStringDate);
            rarityIconWrapper = engine.storeManager.getRarityIcon(focusCharmBase.getRarity(), true);
        }


        // Charm box is 80% × 83% of area2, times the base's scale. With area2 at 500×600 and scale
        // 1, that gives 400×498.
        float charmSizeWidth = area2.width * 0.8f * focusCharmBase.scale;
        float charmSizeHeight = area2.height * 0.83f * focusCharmBase.scale;

        // Centred horizontally; YPosAboveGround gives the fraction of the leftover height placed
        // below the charm. With 600 − 498 = 102 left over and 0.5, the box is raised by 51.
        charmLimitBounds.set(area2.x + area2.width * 0.5f - charmSizeWidth * 0.5f, area2.y + (area2.height - charmSizeHeight) * focusCharmBase.YPosAboveGround, charmSizeWidth, charmSizeHeight);
        charmEncompasingBounds.set(charmLimitBounds.x - charmLimitBounds.width * 0.03f, charmLimitBounds.y - charmLimitBounds.height * 0.03f, charmLimitBounds.width * 1.06f, charmLimitBounds.height * 1.06f);
        // Cleared so the next render fits charmDrawBounds again to the new limit.
        charmSized = false;


    }

    public void onDefaultCharmItemBgPfPathsReceived() {
        // Retries any default image that is still null.
        downloadDefaultsIfNecessarry();

    }

    /**
     * Requests only fields still null, so calling it again does not request an image already
     * assigned.
     */
    public void downloadDefaultsIfNecessarry() {
        if (defaultBaseBg == null) {
            defaultBaseBg = engine.assetCacher.downloadBaseItemDefaultBg();
        }

        if (defaultBasePf == null) {
            defaultBasePf = engine.assetCacher.downloadBaseItemDefaultPf();
        }

    }

}
