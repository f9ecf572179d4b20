/*
 * Shows a developer slide with a title label and a "collect" button that sends the player to the
 * reward spinner with the DEV spin type. init builds the label, the button and the first bounds,
 * and updateUi then lays them out at a fixed height below the top y it is given. renderShapes
 * drives a 0-to-1 entrance fade and slide-in, and the later render passes reuse that value as
 * alpha. The button opens the spinner only after render sees the store manager finish its daily
 * reward check, which sets dailySpinAvailable and turns the button green; before that a press only
 * shows an alert.
 */
package com.briradex.engine.ui.slides;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.ShapeHelper;
import com.briradex.engine.StoreManager;
import com.briradex.engine.ui.base.SlideBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Label;
import com.briradex.engine.ui.element.Pane;

import java.util.ArrayList;

public class SlideCollectDevReward extends SlideBase {

    /**
     * Makes the availability switch in render happen once, so the flag and the green color are not
     * reapplied every frame.
     */
    boolean rewardCheckedAlready;
    Label titleLabel;
    Button collectRewardButton;
    float minHeight;
    Color bgColor;
    float age;
    /**
     * Starts false, so a press before the reward check ends shows the alert instead of opening the
     * spinner.
     */
    boolean dailySpinAvailable;
    /**
     * Entrance progress from 0 to 1, raised in renderShapes and used as an alpha factor for the
     * background, the label and the button text.
     */
    float tweenAlpha;
    float tweenedX;
    float tweenedY;
    /**
     * Set after the first updateUi, so the label and button sizes come from the first layout and
     * later calls only move them.
     */
    boolean labelSizeSet;

    public SlideCollectDevReward(EngineController engine) {
        super(engine);
    }

    public void init(Pane parentPane) {

        this.title = "(Dev) infinity spins";
        this.setParentPane(parentPane);

        isOpen = false;
        opening = false;
        closing = false;

        openAge = 0f;
        wobbleIntensity = 0f;
        bgColor = Color.WHITE;

        titleLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleLarge);
        titleLabel.setSingleLine(false);
        titleLabel.setAlign(Align.left);
        titleLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall);
        titleLabel.setTopPadding(0f);
        titleLabel.setBottomPadding(0f);
        titleLabel.setColor(Color.BLACK);
        titleLabel.setCenterVertically(true);

        collectRewardButton = new Button(engine, 0f, 0f, 1f, 1f, false);
        collectRewardButton.setTexture(engine.game.assetProvider.buttonShaded);
        collectRewardButton.setColor(new Color(1f, 1f, 1f, 1f));
        collectRewardButton.setWobbleReact(true);
        collectRewardButton.setLabel("collect");
        collectRewardButton.setTextAlignment(1);
        collectRewardButton.setSound(engine.game.assetProvider.buttonSound);

        // The first height is 16% of the parent width, e.g. 160 for a 1000-wide pane; updateUi
        // later replaces it with a height based on mindim.
        float width = parentPane.drawBounds.width;
        float height = parentPane.drawBounds.width * 0.16f;
        float y = parentPane.drawBounds.y;

        age = 0;
        tweenedX = 0;
        tweenedY = 0;
        tweenAlpha = 0f;

        marginBounds.set(parentPane.drawBounds.width, y, width, height);

        marginX = width * 0.02f;
        marginY = engine.mindim * 0.008f;
        depressed = false;
        buttons = new ArrayList<>();

        drawBounds.set(
                parentPane.drawBounds.x + marginX,
                y + marginY,
                width - marginX * 2f,
                height - marginY * 2f
        );

        minHeight = engine.mindim * 0.084f;

        sound = engine.game.assetProvider.buttonSound;

        extraTargetHeight = engine.mindim * 0.11f;
        extraTargetBounds.set(
                drawBounds.x + marginX,
                drawBounds.y - extraTargetHeight,
                drawBounds.width - marginX * 2f,
                extraTargetHeight
        );
        // The extra draw area starts with zero height at the top edge of the draw bounds, while
        // extraTargetBounds sits below that edge at its full height.
        extraDrawBounds.set(extraTargetBounds.x, drawBounds.y, extraTargetBounds.width, 0);

        titleLabel.setContent(title);

        initExtra();

    }

    @Override
    public void initExtra() {

    }

    @Override
    public void updateUi(float x, float y, float width, float modAlpha) {
        super.updateUi(x, y, width, modAlpha);

        // Fixed height from the smaller screen dimension, e.g. 140 for a mindim of 1000, whatever
        // the width.
        float height = engine.mindim * 0.14f;

        float fullHeight = height + marginY * 2f;
        // The given y is the slide's top, so moving down by the height gives the bottom edge;
        // drawBounds uses the full height while marginBounds adds marginY on both sides.
        y -= height;

        drawBounds.set(
                x + marginX,
                y + marginY,
                width - marginX * 2f,
                height
        );

        marginBounds.set(x, y, width, fullHeight);

        extraTargetBounds.set(marginBounds.x + drawBounds.width * 0.02f, drawBounds.y - extraTargetHeight, parentPane.drawBounds.width * 1.1f, extraTargetHeight);

        // fullBounds runs from the bottom of the extra area up through the margin box, so it
        // covers the slide and the extra area below it.
        fullBounds.set(marginBounds.x, extraDrawBounds.y, marginBounds.width, marginBounds.height + extraDrawBounds.height);


        titleLabel.setPosition(drawBounds.x + drawBounds.width * 0.15f, drawBounds.y + drawBounds.height * 0.1f );
        // The two-argument set only places the button; its size comes from the one-time block
        // below.
        collectRewardButton.set(drawBounds.x + drawBounds.width * 0.6f, drawBounds.y + drawBounds.height * 0.2f);

        if(!labelSizeSet) {
            titleLabel.setSize(drawBounds.width * 0.4f, drawBounds.height * 0.8f);
            collectRewardButton.set(collectRewardButton.bounds.x, collectRewardButton.bounds.y, drawBounds.width * 0.3f, drawBounds.height * 0.5f);
            labelSizeSet = true;
        }

    }


    @Override
    public synchronized void renderShapes(SpriteBatch batch, float delta) {
        age += delta;

        // Rises 3 units per second, so at 60 frames per second (delta about 0.0167) it gains 0.05
        // per frame and reaches 1 after about 20 frames.
        tweenAlpha += 3f * delta;
        if(tweenAlpha > 1f) {
            tweenAlpha = 1f;
        }
        else {
            // While the entrance is still running, a scroller relayout is requested every frame.
            parentPane.parentScroller.scheduleUiUpdate();
        }

        float offset = 0;
        if(tweenAlpha < 1f && tweenAlpha > 0.5f) {
            offset = (float) ((Math.cos(( (tweenAlpha - 0.5f) ) * 6.285f) - 1f) * engine.mindim * 0.3f * (1f - tweenAlpha));
        }

        // The offsets shrink linearly to zero as tweenAlpha reaches 1; in landscape at tweenAlpha
        // 0.5 the x offset is 0.145 × mindim.
        if(engine.landscape) {
            tweenedX = (0 + (1f - tweenAlpha) * engine.mindim * 0.29f);
            tweenedY = (0 + (1f - tweenAlpha) * engine.mindim * 0.08f);
        }
        else {
            tweenedX = (0 + (1f - tweenAlpha) * engine.mindim * 0.05f);
            tweenedY = (0 - (1f - tweenAlpha) * engine.mindim * 0.23f);
        }


        ShapeHelper helper = engine.shapeHelper;

        // Only the x offset is applied here, and the alpha is modAlpha scaled by the entrance
        // progress.
        helper.drawRoundedRectMid(batch, bgColor.r, bgColor.g, bgColor.b, 1f, drawBounds.x + tweenedX, drawBounds.y, drawBounds.width, drawBounds.height, engine.mindim * 0.02f, modAlpha * tweenAlpha);

    }

    @Override
    public void render(SpriteBatch batch, float delta) {

        collectRewardButton.render(batch, delta);

        // Runs once, on the first frame after the store manager stops checking for daily rewards.
        if(!engine.storeManager.dailyRewardsBeingCheckedFor && !rewardCheckedAlready) {
            dailySpinAvailable = true;
            collectRewardButton.setColor(Color.GREEN);
            rewardCheckedAlready = true;
        }

    }

    @Override
    public void renderCachebles(SpriteBatch batch, float delta) { }

    @Override
    public void renderText(SpriteBatch batch, float delta) {

        titleLabel.render(batch, delta, tweenAlpha * modAlpha);
        // Sets the shared font to white at the faded alpha before the button text is drawn with
        // it.
        engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, tweenAlpha * modAlpha);

        collectRewardButton.renderText(batch, engine.game.assetProvider.fontMain, 0.62f, engine.game.assetProvider.fontScaleSmall);

    }

    @Override
    public void onOpenClicked() {

        if(isOpen) {
            close();
        }
        else {
            open();
        }

        engine.game.assetProvider.playSound(engine.game.assetProvider.buttonSound, engine.game.assetProvider.getDefaultSlideVolume());
    }

    @Override
    public void updateInput() {

        // While the list is scrolling, presses are ignored and the pressed state is cleared, so a
        // drag triggers neither the button nor the slide.
        if(probablyScrolling) {
            depressed = false;
            return;
        }

        if(collectRewardButton.checkInput()) {
            if(!dailySpinAvailable) {
                engine.alertManager.alert("You already used your daily spin!");
            }
            else {
                // The spin type is set before the transition so the spinner screen starts as a DEV
                // spin.
                engine.storeManager.setSpinType(StoreManager.SpinType.DEV);
                engine.game.transitionToDailyShopRewardSpinner();
            }
            depressed = false;
        }

        // The slide's own press toggles it open or closed and plays the button sound through
        // onOpenClicked.
        if(checkInput()) {
            onOpenClicked();
        }

    }

    @Override
    public void open() {
        super.open();
    }

}
