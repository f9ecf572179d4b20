/*
 * Shows a preview popup for the shop machine the store manager currently focuses. It has a play
 * button showing the machine's cost, a gift button, a close button, and the preview image as a tap
 * target. open reads the focused machine and asks the network manager for its gift and asset info
 * when no popup image is cached. It then lays out every element from popupImageBounds. render and
 * updateInput both use focusShopMachine, so they rely on open having run. Input is checked in the
 * order close, play, gift, image, and only the first match acts.
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.EngineState;
import com.briradex.engine.orm.ShopMachine;
import com.briradex.engine.ui.base.PopupFragmentBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Label;

public class ShopOpenMachineFragment extends PopupFragmentBase {
    // CHILD OBJECTS
    Button close;
    Button playButton;
    Button giftButton;
    Button fullPopupButton;
    Label title;
    Label giftLabel;
    Label hardCurrencyCostLabel;


    // PROPERTIES
    float playCostFontScale;
    /**
     * Copied into the title on every open, replacing the "Preview" text that init sets.
     */
    String exitString;
    /**
     * Set from the store manager on each open; null before the first open.
     */
    ShopMachine focusShopMachine;
    /**
     * The area the machine image is drawn in and the full popup button covers; currentBounds
     * extends it downward to fit the buttons.
     */
    Rectangle popupImageBounds;
    Sprite hardCurSprite;
    Sprite giftSprite;

    // CONSTRUCTOR
    public ShopOpenMachineFragment(EngineController engine, EngineController.FragmentStateType type) {
        super(engine, type);
    }


    // INIT
    public void init() {
        super.init();

        // These placeholder values are replaced on each open.
        exitString = "";
        popupImageBounds = new Rectangle(0, 0, 1, 1);

        Color colorButtonGreen = Color.valueOf("91ff4e");

        // Gift button
        giftButton = new Button(engine, 0, 0, 1, 1, false);
        giftButton.setTexture(engine.game.assetProvider.shopButtonInside);
        giftButton.setColor(colorButtonGreen);
        giftButton.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
        giftButton.setWobbleReact(true);
        giftButton.setTextAlignment(Align.center);
        giftButton.setLabel("");

        // Play button
        playCostFontScale = engine.game.assetProvider.fontScaleXLarge;
        playButton = new Button(engine, 0, 0, 1, 1, false);
        playButton.setTexture(engine.game.assetProvider.shopButtonInside);
        playButton.setColor(colorButtonGreen);
        playButton.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
        playButton.setWobbleReact(true);
        playButton.setIgnoreIconForText(true);
        playButton.setLabel("", engine.game.assetProvider.fontMain, playCostFontScale);
        playButton.setTextAlignment(Align.center);
        playButton.setAutoPlacement(true);

        // Soft currency cost label
        hardCurrencyCostLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleMedium * 1.32f);
        hardCurrencyCostLabel.setSingleLine(true);
        hardCurrencyCostLabel.setAlign(Align.center);
        hardCurrencyCostLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.3f);
        hardCurrencyCostLabel.setColor(engine.specializer.getShopButtonFontColor());
        hardCurrencyCostLabel.setCenterVertically(true);
        hardCurrencyCostLabel.setContent("");
        hardCurrencyCostLabel.setSidePadding(0);
        hardCurrencyCostLabel.setTopPadding(0);
        hardCurrencyCostLabel.setBottomPadding(0);

        // Placed vertically in open; its x is recomputed every frame in render.
        hardCurSprite = new Sprite(engine.game.assetProvider.softCur);

        // Gift label
        giftLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleMedium * 1.32f);
        giftLabel.setSingleLine(true);
        giftLabel.setAlign(Align.center);
        giftLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.3f);
        giftLabel.setColor(engine.specializer.getShopButtonFontColor());
        giftLabel.setCenterVertically(true);
        giftLabel.setContent("");
        giftLabel.setSidePadding(0);
        giftLabel.setTopPadding(0);
        giftLabel.setBottomPadding(0);

        giftSprite = new Sprite(engine.game.assetProvider.giftIcon);

        // Full popup button
        fullPopupButton = new Button(engine, 0, 0, 1, 1, false);
        fullPopupButton.setColor(Color.WHITE);
        fullPopupButton.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
        fullPopupButton.setWobbleReact(true);

        // Close button
        close = new Button(engine,0, 0, 1, 1, true);
        close.setTexture(engine.game.assetProvider.shopCloseFragment);
        close.setColor(new Color(1, 1, 1, 1));
        close.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
        close.setWobbleReact(true);
        close.setSound(engine.game.assetProvider.buttonSound);

        // Title
        title = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleMedium * 0.9f);
        title.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.7f);
        title.setColor(Color.WHITE);
        title.setSingleLine(false);
        title.setAlign(Align.center);
        title.setContent("Preview");
        title.setCenterVertically(true);
        title.setSize(engine.mindim * 0.5f, engine.mindim * 0.06f);

        // Remove the background
        setBgVisible(false);
    }


    // CONTROL
    @Override
    public void open(boolean immediate) {
        super.open(immediate);

        // Sets the inherited soundPlayed flag before playing the machine popup sound.
        soundPlayed = true;
        engine.game.assetProvider.playSound(engine.game.assetProvider.shopMachinePopup, 1);

        // Get the shop machine of interest
        focusShopMachine = engine.storeManager.getFocusShopMachine();
        engine.alertManager.alert("Play the " + focusShopMachine.name + " machine!");

        // If we don't have the image cached, request it!
        if (focusShopMachine.shopMachinePopup == null) {
            engine.netManager.getShopMachineGiftAndAssetInfo(focusShopMachine);
        }

        title.setContent(exitString);

        // Positions / sizes
        float ibs = engine.mindim * 0.09f;
        // The image area's width divided by its height.
        float aspectRatio = 1.079f;
        if (engine.landscape) {
            // Landscape sizes from height. For example, on a 720-high screen: height 612, width
            // 612 × 1.079 ≈ 660.3, centred horizontally, y = (720 − 612) × 0.6 = 64.8. This puts
            // 60% of the spare height below the image.
            final float buttonHeight = engine.height * 0.85f;
            final float buttonWidth = (buttonHeight * aspectRatio);
            popupImageBounds.set(
                    engine.width * 0.5f - (buttonWidth * 0.5f),
                    (engine.height - buttonHeight) * 0.60f,
                    buttonWidth, buttonHeight
            );
        }
        else {
            // Portrait sizes from width: 95% of the screen width, height = width / 1.079. If that
            // exceeds the screen height, the height falls back to 65% of it and the width is
            // recomputed from the ratio.
            float buttonWidth = engine.width * 0.95f;
            float buttonHeight = buttonWidth / aspectRatio;
            if (buttonHeight > engine.height) {
                buttonHeight = engine.height * 0.65f;
                buttonWidth = buttonHeight * aspectRatio;
            }
            popupImageBounds.set(
                    engine.width * 0.5f - (buttonWidth * 0.5f),
                    (engine.height - buttonHeight) * 0.60f,
                    buttonWidth, buttonHeight
            );
        }

        // currentBounds reaches one buttonHeight (7% of the image height) below the image. The
        // gift and play buttons are 2.2 buttonHeights tall, so they overlap the image's bottom by
        // 1.2 buttonHeights.
        float buttonHeight = popupImageBounds.getHeight() * 0.07f;
        currentBounds.set(popupImageBounds.x, popupImageBounds.y - buttonHeight, popupImageBounds.width, popupImageBounds.height * 1f + buttonHeight);

        // Each button is 40% wide, at 7% and 53% of the width. This leaves 7% margins at both
        // sides and a 6% gap between them.
        giftButton.set(currentBounds.x + currentBounds.width * 0.07f, currentBounds.y, currentBounds.width * 0.4f, buttonHeight * 2.2f, false);
        playButton.set(currentBounds.x + currentBounds.width * 0.53f, currentBounds.y, currentBounds.width * 0.4f, buttonHeight * 2.2f, false);

        // The close button is inset 0.1 ibs from the top-right corner of currentBounds, which lies
        // inside the image area.
        close.set(currentBounds.x + currentBounds.width * 1 - ibs*1.1f, currentBounds.y + currentBounds.height * 1 - ibs*1.1f, ibs, ibs, true);

        title.setSize(currentBounds.width * 0.8f, currentBounds.height * 0.1f);
        title.setPosition(currentBounds.x + currentBounds.width * 0.1f, currentBounds.y + currentBounds.height * 0.84f);

        // This covers the image exactly, so it overlaps the close button and the upper parts of
        // the gift and play buttons; updateInput accounts for that.
        fullPopupButton.set(popupImageBounds.x, popupImageBounds.y, popupImageBounds.width, popupImageBounds.height);

        // Both labels take 70% of their button's width from 20% in, and 80% of its height from 7%
        // up. The icon goes to the left of the text.
        giftLabel.setSize(giftButton.bounds.width * 0.7f, giftButton.bounds.height * 0.8f);
        giftLabel.setPosition(giftButton.bounds.x + giftButton.bounds.width * 0.2f, giftButton.bounds.y + giftButton.bounds.height * 0.07f);
        giftLabel.setContent(engine.languageManager.getLang("POPUP_AVATAR_GIFT"));
        float giftHeight = giftLabel.getHeight() * 0.88f;
        float aspectRatioGift = (float)engine.game.assetProvider.giftIcon.getRegionWidth() / (float)engine.game.assetProvider.giftIcon.getRegionHeight();
        // The icon's width is 88% of the label height and its height follows the icon's aspect
        // ratio. For a 100-high label and a 64×48 region (ratio 1.333), that gives 88 × 66.
        giftSprite.setSize(giftHeight, giftHeight / aspectRatioGift);
        giftSprite.setPosition(giftLabel.getX(), giftLabel.getY() + giftLabel.getHeight() * 0.5f - (giftHeight / aspectRatioGift) * 0.45f);

        hardCurrencyCostLabel.setSize(playButton.bounds.width * 0.7f, playButton.bounds.height * 0.8f);
        hardCurrencyCostLabel.setPosition(playButton.bounds.x + playButton.bounds.width * 0.2f, playButton.bounds.y + playButton.bounds.height * 0.07f);
        hardCurrencyCostLabel.setContent("" + focusShopMachine.getSoftCurrencyCost());
        // The currency icon is a square 58% of the label height, centred vertically on the label.
        float playHeight = hardCurrencyCostLabel.getHeight() * 0.58f;
        hardCurSprite.setSize(playHeight, playHeight);
        hardCurSprite.setPosition(hardCurrencyCostLabel.getX(), hardCurrencyCostLabel.getY() + hardCurrencyCostLabel.getHeight() * 0.5f - playHeight * 0.5f);

        close.setWobbleReact(true);
        giftButton.setWobbleReact(true);
        playButton.setWobbleReact(true);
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

        batch.begin();

        // Render actual image
        batch.setColor(0.6f, 0.6f, 0.6f, 1f);
        batch.setColor(1, 1, 1, 1);
        // Drawn only once the popup image is cached.
        if (focusShopMachine.shopMachinePopup != null) {
            focusShopMachine.shopMachinePopup.render(batch, delta, popupImageBounds);
        }

        // The gift and play button bodies are drawn at 0.7 alpha; their gilded borders are drawn
        // opaque after the colour is reset.
        batch.setColor(1, 1, 1, 0.7f);

        // Render buttons
        engine.game.assetProvider.fontMain.setColor(engine.specializer.getShopButtonFontColor());
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall);

        // Gift and play buttons
        giftButton.render(batch, delta);
        playButton.render(batch, delta);

        batch.setColor(1, 1, 1, 1);
        giftButton.renderGildedBorder(batch, delta);
        playButton.renderGildedBorder(batch, delta);

        // Soft currency cost label
        hardCurrencyCostLabel.render(batch, delta, 1);
        engine.game.assetProvider.fontMain.setColor(1,1,1,1);
        // Uses the label's render width after it has drawn, to put the icon just left of the
        // centred text with a gap of 0.016 mindim. For example, label x 100, width 300, text width
        // 120, gap 16, icon 40: 100 + 150 − 60 − 16 − 40 = 134.
        hardCurSprite.setX(hardCurrencyCostLabel.getX() + hardCurrencyCostLabel.getWidth() * 0.5f - hardCurrencyCostLabel.getRenderWidth() * 0.5f - engine.mindim * 0.016f - hardCurSprite.getWidth());
        hardCurSprite.draw(batch, 1);

        // Gift label
        giftLabel.render(batch, delta, 1);
        engine.game.assetProvider.fontMain.setColor(1,1,1,1);
        giftSprite.setX(giftLabel.getX() + giftLabel.getWidth() * 0.5f - giftLabel.getRenderWidth() * 0.5f - engine.mindim * 0.016f - giftSprite.getWidth());
        giftSprite.draw(batch, 1);

        engine.game.assetProvider.fontMain.setColor(1, 1, 1, 1);
        close.render(batch, delta);

        engine.game.assetProvider.fontMain.setColor(1, 1, 1, 1);
        engine.game.assetProvider.fontMain.setColor(1, 1, 1, 1);
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXLarge);

        batch.end();
    }


    // INPUT
    @Override
    public void updateInput(float delta) {
        super.updateInput(delta);

        boolean abort = false;
        // abort makes the checks exclusive, so a single update closes, plays, gifts or previews,
        // but never two of these.
        if (close.checkInputWide()) {
            close();
            abort = true;
        }

        if (!abort) {
            // Open ye machine
            if (playButton.checkInput()) {
                // The waiting overlay is shown before the play request is sent, and the popup
                // closes without waiting for a reply.
                engine.startWaitingOverlay("Tick tock clank clonk");
                engine.netManager.playMachine(focusShopMachine);
                close();
                abort = true;
            }

            // Send gift
            if (!abort) {
                if (giftButton.checkInput()) {
                    // The popup closes before the gift-friends fragment opens. Gift info is
                    // requested again even if it is cached, and the input intent is set last.
                    close();
                    engine.storeManager.setGiftOrbMode();
                    engine.game.openFragment(EngineController.FragmentStateType.SHOP_GIFT_FRIENDS, false);

                    // Request gift info
                    engine.netManager.getShopMachineGiftAndAssetInfo(focusShopMachine);

                    engine.state.setInputIntentType(EngineState.InputIntentType.PICKING_USER_FOR_SHOP_CAPSULE_GIFT);
                    abort = true;
                }

                // Open fullscreen version
                if (!abort) {
                    // Because the image button overlaps the other three, a press on any of them
                    // must not also open the full-screen preview.
                    if (!giftButton.depressed && !playButton.depressed && !close.depressed) {
                        if (fullPopupButton.checkInput()) {
                            close();
                            engine.game.openFragment(EngineController.FragmentStateType.SHOP_PREVIEW_MACHINE, true);
                            abort = true;
                        }
                    }
                }
            }
        }
    }
}
