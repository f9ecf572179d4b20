/*
 * A popup that shows one timed capsule (orb) from the store and lets the user pay hard currency to
 * open it right away. init() builds the widgets once; open() reads the focused capsule from the
 * store manager, asks the net manager for its open cost, sizes the popup to the screen and places
 * every widget relative to it. Each frame, render() redraws the popup, rebuilds the cost and
 * card-count labels when the capsule's values change after open(), and calls updateSlotTimer()
 * every 0.2 s. updateInput() handles the close and play buttons. init() must run before open(),
 * because open() positions widgets that init() creates.
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Colors;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.StoreManager;
import com.briradex.engine.ui.base.PopupFragmentBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Label;
import com.briradex.engine.ui.element.SlotDisplay;

/**
 * Widgets are created once in init() and only moved and refilled on each open(), so state such as
 * the slot timer carries over between openings.
 */
public class ShopOpenTimedCapsuleFragment extends PopupFragmentBase {

    Button previewButton, giftButton, playButton;
    Button close;
    Sprite hardCurSprite;
    Label hardCurrencyCostLabel, cardCountLabel;

    /**
     * Fetched from the store manager on each open(); render() and updateCardCountLabel() skip
     * their work while it is null.
     */
    StoreManager.UserCapsule focusCapsule;
    /**
     * The cost last written into the play label. Zero means no positive cost was known at open(),
     * so the gem icon is hidden. The play check compares the balance against this value.
     */
    int displayHardCurrencyCost;
    /**
     * Copies of the capsule's card range as last shown; render() compares them to the capsule to
     * decide whether to rebuild the label.
     */
    int displayCardCountMin, displayCardCountMax;
    /**
     * Title drawn across the top of the popup, chosen from the capsule rarity in open().
     */
    String exitString;

    /**
     * Holds the capsule image button, lock, pedestal and countdown label built in init(); reused
     * across openings.
     */
    SlotDisplay slot;

    /**
     * slotLabelTimer accumulates frame time, and each time it passes slotLabelTimerStep the
     * countdown is refreshed.
     */
    float slotLabelTimer, slotLabelTimerStep;

    public ShopOpenTimedCapsuleFragment(EngineController ec, EngineController.FragmentStateType t) {
        super(ec, t);
    }

    @Override
    public void init() {
        super.init();

        exitString = "";

        // 0.2 s per step, so the countdown is recomputed about five times a second rather than
        // every frame.
        slotLabelTimerStep = 0.2f;

        // Buttons start with placeholder 1x1 bounds at the origin; open() gives them their real
        // size and place.
        previewButton = new Button(engine, 0, 0, 1, 1, false);
        previewButton.setTexture(engine.game.assetProvider.buttonShaded);
        previewButton.setColor(Colors.get("buttonBlue"));
        previewButton.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
        previewButton.setWobbleReact(true);
        previewButton.setTextAlignment(Align.center);
        previewButton.setLabel("");

        giftButton = new Button(engine, 0, 0, 1, 1, false);
        giftButton.setTexture(engine.game.assetProvider.buttonShaded);
        giftButton.setColor(Colors.get("buttonBlue"));
        giftButton.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
        giftButton.setWobbleReact(true);
        giftButton.setTextAlignment(Align.center);
        giftButton.setLabel("");

        Color buttonColor = Color.valueOf("43d0b8");

        playButton = new Button(engine, 0, 0, 1, 1, false);
        playButton.setTexture(engine.game.assetProvider.shopButtonInside);
        playButton.setColor(buttonColor);
        playButton.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
        playButton.setWobbleReact(true);
        playButton.setTextAlignment(Align.center);
        playButton.setLabel("");

        hardCurSprite = new Sprite(engine.game.assetProvider.hardCur);

        // Of the buttons built here, only close is given a click sound.
        close = new Button(engine, 0, 0, 1, 1, true);
        close.setTexture(engine.game.assetProvider.shopCloseFragment);
        close.setColor(new Color(1f, 1f, 1f, 1f));
        close.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
        close.setWobbleReact(true);
        close.setSound(engine.game.assetProvider.buttonSound);

        // Both labels are single-line with a minimum font scale of 0.3 of the XXSmall scale.
        hardCurrencyCostLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleMedium * 1.05f);
        hardCurrencyCostLabel.setSingleLine(true);
        hardCurrencyCostLabel.setAlign(Align.center);
        hardCurrencyCostLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.3f);
        hardCurrencyCostLabel.setColor(engine.specializer.getShopButtonFontColor());
        hardCurrencyCostLabel.setCenterVertically(true);
        hardCurrencyCostLabel.setContent("");
        hardCurrencyCostLabel.setSidePadding(0f);
        hardCurrencyCostLabel.setTopPadding(0);
        hardCurrencyCostLabel.setBottomPadding(0);

        cardCountLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleLarge * 1.4f);
        cardCountLabel.setSingleLine(true);
        cardCountLabel.setAlign(Align.left);
        cardCountLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.3f);
        cardCountLabel.setColor(engine.specializer.getShopButtonFontColor());
        cardCountLabel.setCenterVertically(true);
        cardCountLabel.setContent("");
        cardCountLabel.setSidePadding(0f);
        cardCountLabel.setTopPadding(0);
        cardCountLabel.setBottomPadding(0);

        // Kept only through slot.timeLeftLabel; it shows the countdown in black over the capsule
        // image.
        Label timeLeftLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleLarge * 1.2f);
        timeLeftLabel.setSingleLine(true);
        timeLeftLabel.setAlign(Align.center);
        timeLeftLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.3f);
        timeLeftLabel.setColor(Color.BLACK);
        timeLeftLabel.setCenterVertically(true);
        timeLeftLabel.setContent("");
        timeLeftLabel.setSidePadding(0f);
        timeLeftLabel.setTopPadding(0);
        timeLeftLabel.setBottomPadding(0);

        // ex, ped and lock are local and handed to the slot; ex's bounds later frame the capsule
        // image.
        Button ex = new Button(engine, 0, 0, 1, 1, false);
        ex.setTexture(engine.game.assetProvider.checkNo);
        ex.setColor(Color.LIGHT_GRAY);
        ex.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));

        Button ped = new Button(engine, 0, 0, 1, 1, false);
        ped.setTexture(engine.game.assetProvider.shopPedestal);
        ped.setColor(Color.WHITE);
        ped.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));

        Button lock = new Button(engine, 0, 0, 1, 1, false);
        lock.setTexture(engine.game.assetProvider.orbLock);
        lock.setColor(Color.WHITE);

        slot = new SlotDisplay(engine);
        slot.empty = false;
        slot.button = ex;
        slot.lock = lock;
        slot.pedastal = ped;
        slot.timeLeftLabel = timeLeftLabel;

        // The base background is turned off; render() draws its own shopOpenCapBg texture across
        // currentBounds.
        setBgVisible(false);
    }

    @Override
    public void open(boolean animate) {
        super.open(animate);

        focusCapsule = engine.storeManager.getFocusUserCapsule();
        // The capsule's timed-open cost is read just below and checked again in every render(), so
        // the label follows the value whenever it changes.
        engine.netManager.getCapsuleTimedOpenCost(focusCapsule);

        // Rarities other than 1, 2 and 3 keep the plain "Orb" title.
        exitString = "Orb";
        if (focusCapsule.rarity == 1) {
            exitString = "Normal Orb";
        } else if(focusCapsule.rarity == 2) {
            exitString = "Rare Orb";
        } else if(focusCapsule.rarity == 3) {
            exitString = "Epic Orb";
        }

        cardCountLabel.setContent("");

        // Nine percent of the smaller screen side, used as the close button's size and its inset.
        float margin = engine.mindim * 0.09f;
        // Landscape: height is 92% of the screen and width is 0.969 of that. The popup is centred
        // horizontally, with 80% of the spare height below it. Example: a height of 1000 gives bgh
        // 920, bgw 891.48 and y 64.
        if (engine.landscape) {
            float bgh = engine.height * 0.92f;
            float bgw = bgh * 0.969f;
            currentBounds.set((engine.width * 0.5f) - (0.5f*bgw), (engine.height - bgh)*0.8f, bgw, bgh);
        } else {
            // Portrait: width is 90% of the screen. If the matching height does not fit, it falls
            // back to 75% of the screen height. Example: width 1000 and height 900 give bgw 900
            // and bgh 928.8, which is too tall, so bgh becomes 675 and bgw 654.075.
            float bgw = engine.width * 0.9f;
            float bgh = bgw / 0.969f;
            if (bgh > engine.height) {
                bgh = engine.height * 0.75f;
                bgw = bgh * 0.969f;
            }
            currentBounds.set((engine.width * 0.5f) - (0.5f * bgw), (engine.height - bgh) * 0.8f, bgw, bgh);
        }

        // x, y and width are fractions of the popup bounds, while heights come from mindim, so
        // button height does not grow with popup height.
        previewButton.set(currentBounds.x + (currentBounds.width * 0.3f), currentBounds.y + (currentBounds.height * 0.42f), currentBounds.width * 0.4f, engine.mindim * 0.1f, false);

        giftButton.set(currentBounds.x + (currentBounds.width * 0.3f), currentBounds.y + (currentBounds.height * 0.24f), currentBounds.width * 0.4f, engine.mindim * 0.1f, false);

        playButton.set(currentBounds.x + (currentBounds.width * 0.15f), currentBounds.y + (currentBounds.height * 0.035f), currentBounds.width * 0.7f, engine.mindim * 0.13f, false);

        // Square close button in the top-right corner, inset by 1.1 margins from both edges.
        close.set(currentBounds.x + (currentBounds.width * 1.0f) - (1.1f * margin), currentBounds.y + (currentBounds.height * 1.0f) - (1.1f * margin), margin, margin, true);

        // The cost label covers 70% of the play button's width, starting 18% in from its left
        // edge.
        hardCurrencyCostLabel.setSize(playButton.bounds.width * 0.7f, playButton.bounds.height * 0.8f);
        hardCurrencyCostLabel.setPosition(playButton.bounds.x + (playButton.bounds.width * 0.18f), playButton.bounds.y + (playButton.bounds.height * 0.08f));

        // The gem icon is half the label height and vertically centred on it. Its x is recomputed
        // in render() because it depends on the rendered text width.
        float h_diam = hardCurrencyCostLabel.getHeight() * 0.5f;
        hardCurSprite.setSize(h_diam, h_diam);
        hardCurSprite.setPosition(hardCurrencyCostLabel.getX(), hardCurrencyCostLabel.getY() + (hardCurrencyCostLabel.getHeight() * 0.5f) - (h_diam * 0.5f));

        // With a positive cost the number is prefixed with two spaces before the text. For
        // example, a cost of 30 gives "30  " followed by the OPEN_NOW string; otherwise only the
        // text is shown.
        hardCurrencyCostLabel.setContent(engine.languageManager.getLang("OPEN_NOW"));
        displayHardCurrencyCost = 0;

        if (focusCapsule != null && focusCapsule.hardCurTimedOpenCost > 0) {
            displayHardCurrencyCost = focusCapsule.hardCurTimedOpenCost;
            hardCurrencyCostLabel.setContent(displayHardCurrencyCost + "  " + engine.languageManager.getLang("OPEN_NOW"));
        }

        // The card-count label sits above the play button: 1.2 button heights up and 45% of its
        // width to the right.
        cardCountLabel.setSize(playButton.bounds.width * 1.0f, playButton.bounds.height * 0.8f);
        cardCountLabel.setPosition(playButton.bounds.x + (playButton.bounds.width * 0.45f), playButton.bounds.y + (playButton.bounds.height * 1.2f));

        updateCardCountLabel();

        // The slot is a square half the popup's width, centred horizontally, with its bottom at
        // 26% of the popup's height.
        float slotSize = currentBounds.width * 0.5f;

        slot.capsuleId = focusCapsule.capsuleId;
        slot.capsule = focusCapsule;
        slot.initSizing(currentBounds.x + (currentBounds.width * 0.5f) - (0.5f * slotSize), currentBounds.y + (currentBounds.height * 0.26f), slotSize, slotSize);
        // Reads slot.button.bounds, so it has to follow initSizing().
        slot.timeLeftLabel.setSize(slot.button.bounds.width * 0.4f, slot.button.bounds.height * 0.4f);
        slot.timeLeftLabel.setPosition(slot.button.bounds.x + (slot.button.bounds.width * 0.3f), slot.button.bounds.y + (slot.button.bounds.height * 0.15f));

        float stagger = 1.0f;

        slot.button.setWobbleReact(true);
        slot.pedastal.setWobbleReact(true);

        slot.button.setColor(Color.WHITE);
        slot.empty = false;
        // The countdown string is computed here so the label is filled before the first timer tick
        // in render().
        slot.expirationMillis = focusCapsule.getExpirationMillis();
        slot.timeLeft = engine.storeManager.getCapsuleTimeString(slot.expirationMillis);

        slot.timeLeftLabel.setContent(slot.timeLeft);

        close.setWobbleReact(true);
        previewButton.setWobbleReact(true);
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
    public void render(SpriteBatch sb, float delta) {
        // The base render runs before this method opens the batch with sb.begin().
        super.render(sb, delta);

        sb.begin();

        sb.setColor(1f, 1f, 1f, 1f);
        sb.draw(engine.game.assetProvider.shopOpenCapBg, currentBounds.x, currentBounds.y, currentBounds.width, currentBounds.height);

        if (focusCapsule != null) {
            // Keeps the play label in step with the capsule's cost each frame.
            if(focusCapsule.hardCurTimedOpenCost != displayHardCurrencyCost) {
                displayHardCurrencyCost = focusCapsule.hardCurTimedOpenCost;
                hardCurrencyCostLabel.setContent(displayHardCurrencyCost + "  " + engine.languageManager.getLang("OPEN_NOW"));
            }

            // A change in either bound rebuilds the label, and the display copies are updated with
            // it.
            if (focusCapsule.cardCountMin != displayCardCountMin || focusCapsule.cardCountMax != displayCardCountMax) {
                updateCardCountLabel();
            }
        }

        sb.setColor(1f, 1f, 1f, 1f);

        if(!slot.empty) {
            slot.renderPulsingGlow(sb, delta, 1f, 1);
        }

        // While the ready animation is active the capsule is drawn at full colour. Otherwise it is
        // drawn at half brightness, with the lock and countdown on top.
        if (!slot.empty) {
            if (slot.readyAnimActive) {
                slot.capsule.shopCapsuleImage.render(sb, delta, slot.button.bounds, 1f, 1f, 1f);
            } else {
                slot.capsule.shopCapsuleImage.render(sb, delta, slot.button.bounds, 0.5f, 0.5f, 0.5f);
            }
        }

        if(!slot.empty && !slot.readyAnimActive) {
            slot.renderLock(sb, delta);
        }

        if(!slot.empty && !slot.readyAnimActive) {
            slot.timeLeftLabel.render(sb, delta, 1f);
        }

        // The batch tint is 70% alpha while the play button is drawn, then back to opaque for its
        // gilded border.
        sb.setColor(1f, 1f, 1f, 0.7f);

        // fontMain is a shared asset, so its colour and scale are set before the labels draw and
        // reset to white afterwards.
        engine.game.assetProvider.fontMain.setColor(engine.specializer.getShopButtonFontColor());
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall);

        playButton.render(sb, delta);

        sb.setColor(1f, 1f, 1f, 1f);
        playButton.renderGildedBorder(sb, delta);

        hardCurrencyCostLabel.render(sb, delta, 1.0f);

        cardCountLabel.render(sb, delta, 1.0f);

        engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);

        // Puts the icon just left of the visible text: label centre, minus half the rendered
        // width, minus a small gap, minus the icon width. Example: label x 100, width 200, text
        // 80, mindim 500 and icon 20 give 100 + 100 − 40 − 8 − 20 = 132.
        hardCurSprite.setX(hardCurrencyCostLabel.getX() + (hardCurrencyCostLabel.getWidth() * 0.5f) - (hardCurrencyCostLabel.getRenderWidth() * 0.5f) - (engine.mindim * 0.016f) - (hardCurSprite.getWidth()));
        if (displayHardCurrencyCost > 0) {
            hardCurSprite.draw(sb, 1.0f);
        }

        close.render(sb, delta);

        engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXXLarge * 0.9f);
        // Title wrapped within 90% of the popup width, with its top at 95% of the popup height.
        engine.game.assetProvider.fontMain.draw(sb, exitString, currentBounds.x + (currentBounds.width * 0.05f), currentBounds.y + (currentBounds.height * 0.95f), currentBounds.width * 0.9f, Align.center, true);

        // Subtracting the step keeps the remainder. After one long frame the countdown is still
        // refreshed only once.
        slotLabelTimer += delta;
        if (slotLabelTimer > slotLabelTimerStep) {
            slotLabelTimer -= slotLabelTimerStep;
            updateSlotTimer();
        }

        // Yellow tint for the card-stack icon, a square as tall as the label, drawn 1.2 diameters
        // to its left.
        sb.setColor(1f, 1f, 0f, 1f);

        float cc_diam = cardCountLabel.getHeight() * 1.0f;

        sb.draw(engine.game.assetProvider.shopCardStack, cardCountLabel.getX() - (cc_diam * 1.2f), cardCountLabel.getY() + (cardCountLabel.getHeight() * -0.02f), cc_diam, cc_diam);

        sb.end();
    }

    /**
     * Copies the range into the display fields so render()'s comparison stops firing. For example,
     * min 3 and max 5 give "3-5". Does nothing while the capsule is null.
     */
    private void updateCardCountLabel() {
        if(focusCapsule != null) {
            displayCardCountMin = focusCapsule.cardCountMin;
            displayCardCountMax = focusCapsule.cardCountMax;
            cardCountLabel.setContent(displayCardCountMin + "-" + displayCardCountMax);
        }
    }

    /**
     * Refreshes the countdown and controls the ready animation. The string "ready" starts the
     * animation when it is inactive. When it is already active, the animation restarts only if the
     * previous string was not "ready". Any other string clears the flag, which brings back the
     * dimmed image, lock and countdown.
     */
    public void updateSlotTimer() {

        //only update if the capsule is set
        if(slot.capsuleId > 0 && slot.capsule != null) {
            //now reset the display, start the animation if the timer shows ready
            String prevTimeLeft = slot.timeLeft;

            slot.timeLeft = engine.storeManager.getCapsuleTimeString(slot.expirationMillis);
            if (slot.timeLeft.equals("ready")) {
                if (!slot.readyAnimActive) {
                    //if the ready anim isnt active, and the capsule is ready, then start the anim
                    slot.startReadyAnimation();
                } else {
                    if (!prevTimeLeft.equals("ready")) {
                        slot.startReadyAnimation();
                    }
                }
            } else {
                //set the ready anim inactive
                slot.readyAnimActive = false;
            }

            slot.timeLeft = engine.storeManager.getCapsuleTimeString(slot.expirationMillis); //format time string

            // Pushes the freshly formatted time into the countdown label.
            slot.timeLeftLabel.setContentSafeUpdate(slot.timeLeft);
        }
    }

    @Override
    public void updateInput(float delta) {
        super.updateInput(delta);

        // While the popup is closing, no further input is handled.
        if (closing) return;

        // Returns after closing so a single frame cannot also trigger the play action.
        if (close.checkInputWide()) {
            close();
            return;
        }

        // The balance is checked against the cost shown on the label, not re-read from the
        // capsule.
        if (playButton.checkInput()) {
            int hardBalance = engine.storeManager.getUserHardCurrencyCount();
            if (hardBalance >= displayHardCurrencyCost) {
                // Sends the open request with the capsule id, its slot position and the shown
                // cost, plays the unlock sound, animates the capsule on the shop overview and
                // closes this popup.
                engine.startWaitingOverlay("Opening orb");
                engine.netManager.openCapsule(slot.capsuleId, slot.capsule.getSlotPosition(), displayHardCurrencyCost);
                engine.game.assetProvider.playSound(engine.game.assetProvider.shopUnlockOrb, 1.0f);
                engine.game.animateCapsuleOnShopeOverview(slot.capsuleId);
                close();
            } else {
                // Not enough gems: shows an alert, closes this popup, opens the SHOP_BUY_HARD
                // fragment and plays the not-enough sound.
                engine.alertManager.alert(engine.languageManager.getLang("ALERT_NOT_ENOUGH_GEMS"));
                close();
                engine.game.openFragment(EngineController.FragmentStateType.SHOP_BUY_HARD, false);
                engine.game.assetProvider.playSound(engine.game.assetProvider.shopNotEnoughHardCur, 1.0f);
            }
        }
    }
}
