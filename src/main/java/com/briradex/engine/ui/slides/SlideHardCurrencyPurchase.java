/*
 * A store row for one purchasable item, with a title label, a price label, a green "Buy" button
 * and a currency widget. init creates these elements and sets starting bounds from the pane, so it
 * must run before any other method. updateUi then lays the row out downward from the given y on
 * each pass. renderShapes advances an entry tween (tweenAlpha, 0 to 1) that slides and fades in
 * the background, and renderText fades the labels with it. updateInput passes Buy presses to the
 * store manager and treats other taps on the row as open/close toggles, except while the scroller
 * reports probable scrolling.
 */
package com.briradex.engine.ui.slides;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.StoreManager;
import com.briradex.engine.ui.base.SlideBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.CurrencyWidget;
import com.briradex.engine.ui.element.Label;
import com.briradex.engine.ui.element.Pane;

import java.util.ArrayList;

public class SlideHardCurrencyPurchase extends SlideBase {
    
    Button collectRewardButton;
    StoreManager.StorePurchasable storePurchasable;
    Label titleLabel;
    Label priceLabel;
    CurrencyWidget hardCurWidget;
    Color bgColor;
    /**
     * Set once the price has been copied into priceLabel, so renderText stops checking the store
     * item.
     */
    boolean priceLabelSet;
    
    public SlideHardCurrencyPurchase(EngineController engine) {
        super(engine);
    }
    
    
    /**
     * Total seconds of frame deltas added up in renderShapes.
     */
    float age;
    float tweenedX;
    float tweenedY;
    /**
     * Entry progress from 0 to 1, raised by 3 * delta per frame, so it finishes in about a third
     * of a second; it scales both background and text alpha.
     */
    float tweenAlpha;
    float minHeight;
    /**
     * Resets open/close state and the tween fields, builds the child elements and sizes the row
     * from the pane's width; the final heights are set later by updateUi.
     */
    public void init(Pane pane, StoreManager.StorePurchasable storePurchasable) {
        
        this.storePurchasable = storePurchasable;
        this.title = storePurchasable.name;
        
        
        setParentPane(pane);
        
        isOpen = false;
        opening = false;
        closing = false;
        openAge = 0.0f;
        
        wobbleIntensity = 0;
        bgColor = Color.WHITE;
        
        titleLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleSmall);
        titleLabel.setSingleLine(false);
        titleLabel.setAlign(Align.left);
        titleLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall);
        titleLabel.setTopPadding(0);
        titleLabel.setBottomPadding(0);
        titleLabel.setColor(Color.BLACK);
        titleLabel.setCenterVertically(true);
        
        priceLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleSmall);
        priceLabel.setSingleLine(false);
        priceLabel.setAlign(Align.right);
        priceLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall);
        priceLabel.setTopPadding(0);
        priceLabel.setBottomPadding(0);
        priceLabel.setColor(Color.BLACK);
        priceLabel.setCenterVertically(true);
        
        collectRewardButton = new Button(engine, 0, 0, 1,  1, false);
        collectRewardButton.setTexture(engine.game.assetProvider.buttonShaded);
        collectRewardButton.setColor(Color.GREEN);
        collectRewardButton.setWobbleReact(true);
        collectRewardButton.setLabel("Buy");
        collectRewardButton.setTextAlignment(Align.center);
        
        float width  = pane.drawBounds.width;
        // Starting height is 16% of the pane width, e.g. 160 for a 1000-wide pane; updateUi
        // replaces it with a height based on mindim.
        float height = pane.drawBounds.width * 0.16f;
        float y = pane.drawBounds.y;
        
        age = 0;
        
        tweenedX = 0;
        tweenedY = 0;
        tweenAlpha = 0;
        marginBounds.set(pane.drawBounds.width, y, width, height);
        marginX = 0.02f * width;
        marginY = engine.mindim * 0.008f;
        depressed = false;
        
        buttons = new ArrayList<>();
        
        // The drawn area is inset by marginX (2% of width) on each side and by marginY at top and
        // bottom.
        drawBounds.set(pane.drawBounds.x + marginX, y + marginY, width - marginX * 2, height - marginY  * 2);
        
        minHeight = engine.mindim * 0.084f;
        
        sound = engine.game.assetProvider.buttonSound;
        extraTargetHeight = engine.mindim * 0.11f;
        // The extra area hangs directly below drawBounds; extraDrawBounds starts with zero height,
        // so the row opens collapsed.
        extraTargetBounds.set(drawBounds.x + marginX, drawBounds.y - extraTargetHeight, drawBounds.width - marginX * 2, extraTargetHeight);
        extraDrawBounds.set(extraTargetBounds.x, drawBounds.y, extraTargetBounds.width, 0);
        
        
        
        
        titleLabel.setContent(title);
        hardCurWidget = new CurrencyWidget(engine, false);
        
        initExtra();
    }





    @Override
    public void initExtra() {
        
    }
    
    /**
     * The children are sized only on the first updateUi; later passes only move them.
     */
    boolean labelSizeSet;
    @Override
    public void updateUi(float x, float y, float width, float modAlpha) {
        super.updateUi(x, y, width, modAlpha);
        
        // y is the top edge and the row grows downward; e.g. mindim 720 gives a 100.8 tall drawn
        // area and a margin box 2 * marginY taller.
        float expandedHeight = engine.mindim * 0.14f;
        
        float temp = expandedHeight + marginY * 2;
        
        y -= expandedHeight;
        
        drawBounds.set(x + marginX, y + marginY, width - marginX * 2, expandedHeight);
        marginBounds.set(x, y, width, temp);
        
        extraTargetBounds.set(marginBounds.x + drawBounds.width * 0.02f, drawBounds.y - extraTargetHeight, parentPane.drawBounds.width * 1.10f, extraTargetHeight);
        // fullBounds reaches from the bottom of the extra area to the top of the margin box, so it
        // includes any expanded part.
        fullBounds.set(marginBounds.x, extraDrawBounds.y, marginBounds.width, marginBounds.height + extraDrawBounds.height);
        
        
        titleLabel.setPosition(drawBounds.x + drawBounds.width * 0.16f, drawBounds.y + drawBounds.height  * 0.5f);
        // The title fills the upper half and the price the lower half, both starting at 16% of the
        // width, which leaves the left edge for the currency widget at 3%.
        priceLabel.setPosition(drawBounds.x + drawBounds.width * 0.16f, drawBounds.y + drawBounds.height  * 0.0f);
        
        // The two-argument set moves the button only; its size comes once from the block below,
        // which reads back these new x/y values.
        collectRewardButton.set(drawBounds.x + drawBounds.width * 0.8f, drawBounds.y + drawBounds.height  * 0.2f);
        hardCurWidget.setPos(drawBounds.x + drawBounds.width * 0.03f, drawBounds.y + drawBounds.height * 0.22f);
        
        
        if (!labelSizeSet) {
            titleLabel.setSize(drawBounds.width * 0.6f, drawBounds.height * 0.5f);
            priceLabel.setSize(drawBounds.width * 0.5f, drawBounds.height * 0.5f);
            collectRewardButton.set(collectRewardButton.bounds.x, collectRewardButton.bounds.y, drawBounds.width * 0.14f, drawBounds.height * 0.7f);
            hardCurWidget.setSize(drawBounds.height * 0.56f, drawBounds.height * 0.56f);
            labelSizeSet = true;
        }
        
    }
    
    
    
    
    @Override
    public synchronized void renderShapes(SpriteBatch batch, float delta) {
        age += delta;
        
        // At 60 fps (delta about 0.0167) this adds about 0.05 per frame, so the tween takes about
        // 20 frames.
        tweenAlpha+=( 1f  * 3f * delta);
        if (tweenAlpha > 1f) {
            tweenAlpha = 1;
        }
        else {
            // While the tween runs, the row asks the scroller for a UI update on every frame.
            parentPane.parentScroller.scheduleUiUpdate();
        }
        
        float wobbleIntensity = 0.3f;
        float wobbledX = 0;
        // In the second half of the tween wobbledX follows one cosine period; e.g. tweenAlpha 0.75
        // gives tweenProg 0.25, cos(1.571) about 0, so -1 * mindim * 0.3 * 0.25 = -0.075 * mindim.
        if (tweenAlpha < 1 && tweenAlpha > 0.5f) {
            float tweenProg = tweenAlpha - 0.5f;
            wobbledX = (float) ((Math.cos(tweenProg * 6.285f) - 1.0f) * engine.mindim * wobbleIntensity * (1-tweenAlpha));
        }
        
        // Both offsets shrink to zero as tweenAlpha reaches 1, and the background is drawn shifted
        // by tweenedX.
        if (engine.landscape) {
            tweenedX = (1.0f - tweenAlpha) * engine.mindim * 0.29f;
            tweenedY =  0 + (1.0f - tweenAlpha) * engine.mindim * 0.08f;
        }
        else {
            tweenedX = (1.0f - tweenAlpha) * engine.mindim * 0.05f;
            tweenedY = (0 - (1.0f - tweenAlpha) * engine.mindim * 0.23f);
        }
        
        // draw bg
        engine.shapeHelper.drawRoundedRectMid(batch, bgColor.r, bgColor.g, bgColor.b, 1, drawBounds.x + tweenedX, drawBounds.y, drawBounds.width, drawBounds.height, 0.02f * engine.mindim, modAlpha * tweenAlpha);
        
    }
    
    @Override
    public void render(SpriteBatch batch, float delta) {
        
        collectRewardButton.render(batch, delta);
        hardCurWidget.render(batch, delta, 1);
        
    
    }
    
    @Override
    public void renderCachebles(SpriteBatch batch, float delta) {
    
    }
    
    @Override
    public void renderText(SpriteBatch batch, float delta) {
        // A null or empty localPrice leaves the label blank, and the check repeats on each text
        // frame until a price appears.
        if (!priceLabelSet && this.storePurchasable.localPrice != null && this.storePurchasable.localPrice.length() > 0) {
            priceLabel.setContent(this.storePurchasable.localPrice);
            priceLabelSet = true;
        }
        titleLabel.render(batch, delta, tweenAlpha * modAlpha);
        priceLabel.render(batch, delta, tweenAlpha * modAlpha);
        
        // The button label is drawn in white with the same fade as the labels.
        engine.game.assetProvider.fontMain.setColor(1, 1, 1, tweenAlpha * modAlpha);
        collectRewardButton.renderText(batch, engine.game.assetProvider.fontMain, 0.62f, engine.game.assetProvider.fontScaleSmall);
    }
    
    @Override
    public void onOpenClicked() {
        // toggle
        
        if (isOpen) {
            close();
        }
        else {
            open();
        }
        
        // The sound plays on every toggle, whether opening or closing.
        engine.game.assetProvider.playSound(engine.game.assetProvider.buttonSound, engine.game.assetProvider.getDefaultSlideVolume());
    }




    @Override
    public void updateInput() {
        
        // While scrolling, the pressed state is cleared and no checks run, so a drag cannot buy or
        // toggle.
        if (probablyScrolling) {
            depressed = false;
        }
        else {
            // After a Buy press, the slide's own checkInput still runs in the same frame.
            if (collectRewardButton.checkInput()) {
                engine.storeManager.attemptPurchase(storePurchasable);
                depressed = false;
            }
    
    
    
            if (checkInput()) {
                onOpenClicked();
            }
        }
    }
    
    /**
     * Defers entirely to SlideBase.
     */
    @Override
    public void open() {
        super.open();
    }
}
