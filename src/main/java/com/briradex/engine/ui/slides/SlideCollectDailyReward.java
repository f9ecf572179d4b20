/*
 * Builds and drives one row in a scrolling pane that offers a daily charm wheel spin: a wrapping,
 * left-aligned title on the left and a "collect" button on the right. init creates the label and
 * button and sets provisional bounds from the parent pane, and updateUi later re-lays them out
 * whenever the scroller passes new coordinates. renderShapes runs a fade-and-slide entrance tween
 * and keeps asking the scroller for layout updates until the tween ends. render reads the store
 * manager once, after its daily reward check has stopped, to colour the button and record
 * availability. updateInput uses that recorded flag to either show an alert or select the basic
 * daily spin and switch to the spinner screen.
 */
package com.briradex.engine.ui.slides;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.StoreManager;
import com.briradex.engine.ui.base.SlideBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Label;
import com.briradex.engine.ui.element.Pane;

import java.util.ArrayList;

public class SlideCollectDailyReward extends SlideBase {

    Label titleLabel;
    Button collectRewardButton;

    float tweenedX;
    float tweenedY;
    /**
     * Entrance progress from 0 to 1, advanced in renderShapes at three units per second, so the
     * entrance takes about a third of a second; it scales the text and background alpha and the
     * background's horizontal offset.
     */
    float tweenAlpha;
    float age;

    /**
     * Set by the first updateUi so the label and button are sized only once, from the first
     * laid-out bounds; later calls only move them.
     */
    boolean labelSizeSet;
    Color bgColor;
    /**
     * Latches once render has read the store state; until then dailySpinAvailable stays false, so
     * a click before the check completes shows the already-used alert.
     */
    boolean rewardCheckedAlready;
    boolean dailySpinAvailable;

    float minHeight;

    public SlideCollectDailyReward(EngineController engine) {
        super(engine);
    }

    /**
     * Must run before updateUi or any render call, since it creates the label and button. Here the
     * height is 16% of the pane width, e.g. a 1000-wide pane gives a 160-tall slide with 20-unit
     * side margins (2%), but updateUi replaces these values with a mindim-based height.
     */
    public void init(Pane parentPane) {
        this.title = "Free charm wheel spin";
        this.setParentPane(parentPane);
        this.isOpen = false;
        this.opening = false;
        this.closing = false;
        this.openAge = 0;
        this.wobbleIntensity = 0;
        this.bgColor = Color.WHITE;

        this.titleLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleLarge);
        this.titleLabel.setSingleLine(false);
        this.titleLabel.setAlign(Align.left);
        this.titleLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall);
        this.titleLabel.setTopPadding(0);
        this.titleLabel.setBottomPadding(0);
        this.titleLabel.setColor(Color.BLACK);
        this.titleLabel.setCenterVertically(true);

        // Created as a 1x1 button at the origin; its real position and size come from updateUi.
        this.collectRewardButton = new Button(engine,0,0,1,1,false);
        this.collectRewardButton.setTexture(engine.game.assetProvider.buttonShaded);
        this.collectRewardButton.setColor(new Color(1,1,1,1));
        this.collectRewardButton.setWobbleReact(true);
        this.collectRewardButton.setLabel("collect");
        this.collectRewardButton.setTextAlignment(Align.center);
        this.collectRewardButton.setSound(engine.game.assetProvider.buttonSound);


        float worldWidth = parentPane.drawBounds.width;
        float slideHeight = parentPane.drawBounds.width*.16f;
        float slideY = parentPane.drawBounds.y;

        this.age = 0;
        this.tweenedX = 0;
        this.tweenedY = 0;
        this.tweenAlpha = 0;

        this.marginBounds.set(parentPane.drawBounds.width,slideY,worldWidth,slideHeight);
        this.marginX = worldWidth * .02f;
        this.marginY = engine.mindim * .008f;
        this.depressed = false;
        this.buttons = new ArrayList<Button>();
        this.drawBounds.set(parentPane.drawBounds.x + this.marginX,slideY + this.marginY,worldWidth - (this.marginX * 2),slideHeight - (this.marginY*2));


        this.minHeight = engine.mindim*.084f;
        this.sound = engine.game.assetProvider.buttonSound;
        this.extraTargetHeight = engine.mindim*.11f;
        // The extra area sits directly below drawBounds and is 11% of mindim tall, but starts
        // collapsed: extraDrawBounds has zero height at drawBounds.y.
        this.extraTargetBounds.set(drawBounds.x + marginX,drawBounds.y - this.extraTargetHeight,drawBounds.width - marginX * 2,this.extraTargetHeight);
        this.extraDrawBounds.set(extraTargetBounds.x,drawBounds.y,extraTargetBounds.width,0f);

        this.titleLabel.setContent(this.title);
        this.initExtra();
    }

    @Override
    public void initExtra() {

    }

    @Override
    public void updateUi(float drawX, float drawY, float width, float height) {
        super.updateUi(drawX, drawY, width, height);

        // The height ignores the height argument and is fixed at 14% of mindim; e.g. mindim 720
        // gives 100.8, so drawY 500 puts the slide's bottom at 399.2.
        float slideHeight = engine.mindim*.14f;
        // the slide extends downward from drawY
        float slideY = drawY - slideHeight;

        // Unlike init, the drawn height is not reduced by the vertical margins; marginBounds
        // instead grows by marginY above and below it.
        this.drawBounds.set(drawX + this.marginX,slideY + this.marginY,width - this.marginX * 2,slideHeight);
        this.marginBounds.set(drawX,slideY,width,this.marginY * 2 + slideHeight);

        this.extraTargetBounds.set(this.marginBounds.x + (this.drawBounds.width*.02f),this.drawBounds.y - this.extraTargetHeight,parentPane.drawBounds.width*1.1f,this.extraTargetHeight);
        // fullBounds starts at the bottom of the extra area and adds its height to the margin box,
        // so it covers the slide plus however far the extra area is open.
        this.fullBounds.set(this.marginBounds.x,this.extraDrawBounds.y,this.marginBounds.width,this.marginBounds.height+this.extraDrawBounds.height);

        // The label starts 15% into the row and the button at 60%; with the sizes below, the label
        // ends at 55% and the button, 30% wide, ends at 90%.
        this.titleLabel.setPosition(this.drawBounds.x + this.drawBounds.width*.15f,this.drawBounds.y + this.drawBounds.height*.1f);
        this.collectRewardButton.set(this.drawBounds.x + this.drawBounds.width*.6f,this.drawBounds.y + this.drawBounds.height*.2f);

        if(!this.labelSizeSet) {
            this.titleLabel.setSize(this.drawBounds.width*.4f,this.drawBounds.height*.8f);
            this.collectRewardButton.set(this.collectRewardButton.bounds.x,this.collectRewardButton.bounds.y,this.drawBounds.width*.3f,this.drawBounds.height*.5f);
            this.labelSizeSet = true;
        }

    }

    @Override
    public synchronized void renderShapes(SpriteBatch sb, float dt) {
        // The tween advances with frame time: at 60 fps each frame adds 0.05, so it reaches 1
        // after 20 frames.
        this.age += dt;
        this.tweenAlpha += dt*3.0f;

        if(this.tweenAlpha > 1) {
            this.tweenAlpha = 1;
        } else {
            // While the tween is still running, a relayout is requested every frame; once
            // tweenAlpha passes 1 it is clamped and the requests stop.
            parentPane.parentScroller.scheduleUiUpdate();
        }

        float bouncePosX = 0f;
        if(this.tweenAlpha < 1f && this.tweenAlpha > .5f) {
            bouncePosX = (float)(Math.cos((tweenAlpha-.5f)*6.285f)-1.0)*engine.mindim*0.3f*(1-this.tweenAlpha);
        }

        if(engine.landscape) {
            // The offset shrinks linearly to zero as tweenAlpha reaches 1, so the background
            // slides in from the right; e.g. landscape with mindim 720 and tweenAlpha 0.5 gives
            // 0.5*720*0.29 = 104.4.
            this.tweenedX = ((1-this.tweenAlpha)*engine.mindim*.29f);
            this.tweenedY = ((1-this.tweenAlpha)*engine.mindim*.08f);
        } else {
            this.tweenedX = ((1-this.tweenAlpha)*engine.mindim*.05f);
            this.tweenedY = -((1-this.tweenAlpha)*engine.mindim*.23f);
        }

        // Only the background is shifted by tweenedX; the label and button stay at their laid-out
        // positions and only fade in.
        engine.shapeHelper.drawRoundedRectMid(sb,bgColor.r,bgColor.g,bgColor.b,1,this.tweenedX + this.drawBounds.x,drawBounds.y,drawBounds.width,drawBounds.height,engine.mindim*.02f,this.modAlpha*this.tweenAlpha);

    }

    @Override
    public void render(SpriteBatch sb, float dt) {

        this.collectRewardButton.render(sb, dt);

        // The store state is read only after the store manager's daily reward check has stopped,
        // and only once, since rewardCheckedAlready is never cleared in this class; later changes
        // to the store flags do not recolour the button.
        if(!engine.storeManager.dailyRewardsBeingCheckedFor && !rewardCheckedAlready) {
            if(engine.storeManager.spinAlreadyUsedToday) {
                dailySpinAvailable = false;
                this.collectRewardButton.setColor(Color.LIGHT_GRAY);
            } else {
                dailySpinAvailable = true;
                this.collectRewardButton.setColor(Color.GREEN);
            }
            rewardCheckedAlready = true;
        }
    }

    @Override
    public void renderCachebles(SpriteBatch sb, float dt) {

    }

    @Override
    public void renderText(SpriteBatch sb, float dt) {

        this.titleLabel.render(sb,dt, this.tweenAlpha*this.modAlpha);

        // fontMain's colour is set to white with the tween alpha just before the button draws its
        // caption with that font.
        engine.game.assetProvider.fontMain.setColor(1,1,1,this.tweenAlpha*this.modAlpha);
        this.collectRewardButton.renderText(sb, engine.game.assetProvider.fontMain,0.62f,engine.game.assetProvider.fontScaleSmall);

    }

    /**
     * Toggles between open and closed, then plays the slide sound either way.
     */
    @Override
    public void onOpenClicked() {
        if(this.isOpen == true) {
            this.close();
        } else {
            this.open();
        }

        engine.game.assetProvider.playSound(engine.game.assetProvider.buttonSound, engine.game.assetProvider.getDefaultSlideVolume());
    }

    @Override
    public void updateInput() {

        // When the touch looks like a scroll, neither the button nor the slide reacts to it.
        if(this.probablyScrolling) {
            // cancel the click
            this.depressed = false;
        }
        else {

            // The button is checked before the slide; after a button hit, depressed is cleared so
            // the slide's own pressed state is reset.
            if(this.collectRewardButton.checkInput()) {
                if(!dailySpinAvailable) {
                    engine.alertManager.alert("You already used your daily spin!");
                } else {
                    // The basic daily spin type is set on the store manager before switching to
                    // the spinner screen.
                    engine.storeManager.setSpinType(StoreManager.SpinType.DAILY_BASIC);
                    engine.game.transitionToDailyShopRewardSpinner();
                }
                this.depressed = false;
            }

            if(this.checkInput()) {
                this.onOpenClicked();
            }
        }
    }

    /**
     * Adds nothing to the base open behaviour.
     */
    @Override
    public void open() {
        super.open();
    }

}
