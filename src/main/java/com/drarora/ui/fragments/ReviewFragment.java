/*
 * Shows a modal popup that asks the user to rate the app. init builds the request label and the
 * Okay and close buttons once. Each open sizes them for the screen orientation, picks a random
 * request line and resets starAge. render draws the banner, stars that fill in as starAge grows,
 * the text and the buttons on every frame. updateInput acts on a tap: close only dismisses, while
 * Okay turns off later requests, starts the platform rating and logs an event before dismissing.
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.ui.base.PopupFragmentBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Glitterer;
import com.briradex.engine.ui.element.Label;

/**
 * The "please review us" prompt (GameProvider opens it when userPrefs asks for a review reminder):
 * a banner, five stars filling in and one of the REVIEW_REQUEST lines. Okay starts the platform
 * rating and stops further reminders.
 */
public class ReviewFragment extends PopupFragmentBase {

    /**
     * Request lines are looked up as REVIEW_REQUEST_1 to REVIEW_REQUEST_17, so this must match the
     * number of such keys.
     */
    static final int REQUEST_COUNT = 17;
    static final int STAR_COUNT = 5;

    Button close, okay;
    Label request;
    float starAge;

    public ReviewFragment(EngineController engine, EngineController.FragmentStateType type) {
        super(engine, type);
    }

    @Override
    public void init() {
        super.init();

        // The review background is a finished picture, so it is drawn untinted.
        background = engine.game.assetProvider.reviewPopupBg;
        bgColor = new Color(1f, 1f, 1f, 1f);
        showCrescent = false;

        request = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleXLarge);
        request.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.7f);
        request.setColor(Color.WHITE);
        request.setSingleLine(false);
        request.setAlign(Align.center);
        // This placeholder is replaced by a random line on every open.
        request.setContent(" ");

        okay = new Button(engine, 0f, 0f, 1f, 1f, false);
        okay.setTexture(engine.game.assetProvider.reviewButton);
        okay.setColor(new Color(1f, 1f, 1f, 1f));
        okay.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
        okay.setTextAlignment(Align.center);
        okay.setLabel(engine.languageManager.getLang("POPUP_REVIEW_OKAY"));
        okay.setWobbleReact(true);
        okay.setSound(engine.game.assetProvider.buttonSound);
        okay.setGlitterer(new Glitterer(engine, okay));

        close = new Button(engine, 0f, 0f, 1f, 1f, true);
        close.setTexture(engine.game.assetProvider.xmark);
        close.setColor(new Color(1f, 1f, 1f, 1f));
        close.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
        close.setWobbleReact(true);
        close.setSound(engine.game.assetProvider.buttonSound);
    }

    @Override
    public void open(boolean animate) {
        super.open(animate);
        // Resetting here makes the stars fill in again each time the popup is shown.
        starAge = 0;

        float closeSize = engine.mindim * 0.078f;
        if (engine.landscape) {
            // Landscape covers 20%–80% of the width and 15%–90% of the height. Portrait covers
            // 5%–95% of the width and the middle half of the height.
            currentBounds.set(engine.width * 0.2f, engine.height * 0.15f, engine.width * 0.6f, engine.height * 0.75f);
        } else {
            currentBounds.set(engine.width * 0.05f, engine.height * 0.25f, engine.width * 0.9f, engine.height * 0.5f);
        }

        // The button is 60% of the popup's width with 20% on each side, so it sits centred near
        // the bottom.
        okay.set(currentBounds.x + currentBounds.width * 0.2f, currentBounds.y + currentBounds.height * 0.08f, currentBounds.width * 0.6f, engine.mindim * 0.14f, false);
        // Placed in the popup's top-right corner, slightly smaller than closeSize so it stays
        // inside the edge.
        close.set(currentBounds.x + currentBounds.width - closeSize, currentBounds.y + currentBounds.height - closeSize * 0.95f, closeSize * 0.9f, closeSize * 0.9f, true);

        // nextInt(17) gives 0–16, so the key suffix runs from 1 to 17.
        request.setContent(engine.languageManager.getLang("REVIEW_REQUEST_" + (engine.generator.nextInt(REQUEST_COUNT) + 1)));
        request.setSize(currentBounds.width * 0.8f, currentBounds.height * 0.3f);
        request.setPosition(currentBounds.x + currentBounds.width * 0.1f, currentBounds.y + currentBounds.height * 0.3f);

        close.setWobbleReact(true);
        okay.setWobbleReact(true);
    }

    @Override
    public void render(SpriteBatch batch, float delta) {
        super.render(batch, delta);

        batch.begin();
        batch.setColor(1f, 1f, 1f, 1f);

        // The banner spans the top of the popup.
        float bannerH = currentBounds.height * 0.16f;
        batch.draw(engine.game.assetProvider.reviewBanner, currentBounds.x + currentBounds.width * 0.1f, currentBounds.y + currentBounds.height * 0.8f, currentBounds.width * 0.8f, bannerH);

        // The stars fill in one after another, a fifth of a second apart, then stay full.
        starAge += delta;
        float starSize = Math.min(currentBounds.width * 0.14f, engine.mindim * 0.11f);
        // The five stars sit 1.1 star widths apart. Starting 2.75 widths left of centre, half of
        // five such steps, puts the row roughly in the middle.
        float starsX = currentBounds.x + currentBounds.width * 0.5f - starSize * STAR_COUNT * 0.55f;
        float starsY = currentBounds.y + currentBounds.height * 0.63f;
        // The count grows by one for every 0.2 s of starAge. For example, starAge 0.5 gives
        // (int)2.5 = 2 full stars, and from 1.0 s on all five are full.
        int filled = Math.min(STAR_COUNT, (int) (starAge * 5f));
        for (int i = 0; i < STAR_COUNT; i++) {
            batch.draw(i < filled ? engine.game.assetProvider.starFull : engine.game.assetProvider.starEmpty, starsX + i * starSize * 1.1f, starsY, starSize, starSize);
        }

        request.render(batch, delta, 1f);

        engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);
        okay.render(batch, delta);
        okay.renderText(batch, engine.game.assetProvider.fontMain, 0.69f, engine.game.assetProvider.fontScaleLarge);

        close.render(batch, delta);

        // The shared font is left at the extra-large scale once the button text has been drawn.
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXLarge);
        batch.end();
    }

    @Override
    public void updateInput(float delta) {
        super.updateInput(delta);

        // The close button is checked first, and Okay is only checked when it did not fire, so one
        // tap cannot both dismiss and rate.
        if (close.checkInputWide()) {
            close();
        } else if (okay.checkInput()) {
            // Reminders are switched off before the rating starts, so they stop whatever the
            // rating flow does.
            engine.userPrefs.setShouldShowReviewRequest(false);
            engine.actionResolver.startRate();
            engine.actionResolver.trackEvent("Review", "Review Popup Okay", "");
            close();
        }
    }
}
