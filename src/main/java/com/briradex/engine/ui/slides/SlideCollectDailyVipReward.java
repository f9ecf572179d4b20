/*
 * Builds and drives one row in a scrolling pane that offers a daily VIP wheel spin: a wrapping
 * title and a "collect" button. init creates the label and button and sets provisional bounds from
 * the parent pane, and updateUi re-lays them out each time the scroller supplies new coordinates.
 * renderShapes advances a fade-and-slide entrance tween and requests scroller layout updates until
 * it finishes. render reads the store manager's VIP usage flag once, after the daily reward check
 * has stopped, to colour the button and record availability. updateInput then either alerts the
 * player or selects the VIP daily spin and opens the spinner screen.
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

public class SlideCollectDailyVipReward extends SlideBase {

    Label titleLabel;
    Button collectRewardButton;

    float tweenedX;
    float tweenedY;
    /**
     * Entrance progress from 0 to 1, increased by three units per second in renderShapes; it
     * drives the text and background alpha and the background's slide offset.
     */
    float tweenAlpha;
    float age;

    /**
     * Ensures the label and button are sized only on the first updateUi; later calls only
     * reposition them.
     */
    boolean labelSizeSet;
    Color bgColor;
    /**
     * Latches after the store state is read once in render; before that dailySpinAvailable is
     * false, so an early click shows the already-used alert.
     */
    boolean rewardCheckedAlready;
    boolean dailySpinAvailable;

    float minHeight;

    public SlideCollectDailyVipReward(EngineController engine) {
        super(engine);
    }

    /**
     * Must run before updateUi or rendering, since it creates the label and button. The
     * provisional height is 16% of the pane width, e.g. 1000 wide gives 160 tall with 20-unit side
     * margins, until updateUi switches to a mindim-based height.
     */
    public void init(Pane parentPane) {
        this.title = "Free vip wheel spin";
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

        // Starts as a 1x1 button at the origin; updateUi gives it its real position and size.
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
        // The extra area is placed just below drawBounds, 11% of mindim tall, and starts collapsed
        // because extraDrawBounds has zero height.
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

        // The height argument is ignored; the slide is 14% of mindim tall, e.g. mindim 720 gives
        // 100.8, so drawY 500 puts its bottom at 399.2.
        float slideHeight = engine.mindim*.14f;
        // the slide extends downward from drawY
        float slideY = drawY - slideHeight;

        // The drawn height is the full slideHeight, and marginBounds adds marginY above and below
        // it.
        this.drawBounds.set(drawX + this.marginX,slideY + this.marginY,width - this.marginX * 2,slideHeight);
        this.marginBounds.set(drawX,slideY,width,this.marginY * 2 + slideHeight);

        this.extraTargetBounds.set(this.marginBounds.x + (this.drawBounds.width*.02f),this.drawBounds.y - this.extraTargetHeight,parentPane.drawBounds.width*1.1f,this.extraTargetHeight);
        // fullBounds spans from the bottom of the extra area up through the margin box, growing as
        // the extra area opens.
        this.fullBounds.set(this.marginBounds.x,this.extraDrawBounds.y,this.marginBounds.width,this.marginBounds.height+this.extraDrawBounds.height);

        // The label starts at 15% of the row width and the button at 60%; after sizing, the label
        // ends at 55% and the 30%-wide button ends at 90%.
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
        // At 60 fps each frame adds 0.05 to tweenAlpha, so the entrance completes in 20 frames.
        this.age += dt;
        this.tweenAlpha += dt*3.0f;

        if(this.tweenAlpha > 1) {
            this.tweenAlpha = 1;
        } else {
            // A relayout is requested every frame until tweenAlpha passes 1 and is clamped.
            parentPane.parentScroller.scheduleUiUpdate();
        }

        float bouncePosX = 0f;
        if(this.tweenAlpha < 1f && this.tweenAlpha > .5f) {
            bouncePosX = (float)(Math.cos((tweenAlpha-.5f)*6.285f)-1.0)*engine.mindim*0.3f*(1-this.tweenAlpha);
        }

        if(engine.landscape) {
            // The offset falls linearly to zero as tweenAlpha reaches 1; e.g. landscape, mindim
            // 720, tweenAlpha 0.5 gives 0.5*720*0.29 = 104.4.
            this.tweenedX = ((1-this.tweenAlpha)*engine.mindim*.29f);
            this.tweenedY = ((1-this.tweenAlpha)*engine.mindim*.08f);
        } else {
            this.tweenedX = ((1-this.tweenAlpha)*engine.mindim*.05f);
            this.tweenedY = -((1-this.tweenAlpha)*engine.mindim*.23f);
        }

        // Only the background rectangle is shifted by tweenedX; the label and button fade in at
        // their laid-out positions.
        engine.shapeHelper.drawRoundedRectMid(sb,bgColor.r,bgColor.g,bgColor.b,1,this.tweenedX + this.drawBounds.x,drawBounds.y,drawBounds.width,drawBounds.height,engine.mindim*.02f,this.modAlpha*this.tweenAlpha);

    }

    @Override
    public void render(SpriteBatch sb, float dt) {

        this.collectRewardButton.render(sb, dt);

        // Reads the VIP usage flag only once, after the store manager's daily reward check has
        // stopped; rewardCheckedAlready is never cleared in this class, so the button keeps this
        // colour afterwards.
        if(!engine.storeManager.dailyRewardsBeingCheckedFor && !rewardCheckedAlready) {
            if(engine.storeManager.spinVipAlreadyUsedToday) {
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

        // fontMain is set to white with the tween alpha just before the button renders its caption
        // with it.
        engine.game.assetProvider.fontMain.setColor(1,1,1,this.tweenAlpha*this.modAlpha);
        this.collectRewardButton.renderText(sb, engine.game.assetProvider.fontMain,0.62f,engine.game.assetProvider.fontScaleSmall);

    }

    /**
     * Toggles open or closed and plays the slide sound in both cases.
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

        // A likely scroll cancels the press, so neither the button nor the slide acts on it.
        if(this.probablyScrolling) {
            // cancel the click
            this.depressed = false;
        }
        else {

            // The button is checked before the slide, and clearing depressed after a button hit
            // resets the slide's pressed state.
            if(this.collectRewardButton.checkInput()) {
                if(!dailySpinAvailable) {
                    engine.alertManager.alert("You already used your daily vip spin!");
                } else {
                    // The VIP daily spin type is set on the store manager before moving to the
                    // spinner screen.
                    engine.storeManager.setSpinType(StoreManager.SpinType.DAILY_VIP);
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
     * Only delegates to the base open.
     */
    @Override
    public void open() {
        super.open();
    }

}
