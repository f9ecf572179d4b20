/*
 * Shows one offer paid for from the player's hard-currency balance as a card on a CardTable, with
 * its cost and a gem icon on the buy button. The constructor builds the price, count and gem
 * parts, init builds the icon sprite and button, and activate binds a
 * StoreManager.InternalCurrencyPurchasableWrapper and sizes the labels and gem from targetWidth
 * and targetHeight. Each frame updateUIChange lays the parts out as fractions of bounds. Then
 * render draws the offer image and gold frame, renderButtons draws the button and gem, and
 * renderText draws the cost. A press on the button checks the balance before handing the purchase
 * to the network manager.
 */
package com.briradex.engine.ui.cards;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.StoreManager;
import com.briradex.engine.ui.base.CardBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.CardTable;
import com.briradex.engine.ui.element.Label;

public class InternalCurrencyPurchasableCard extends CardBase {
    Color replyCountColor = new Color(0f,0.6f,0f, 1f);
    Label charmCountLabel;
    Sprite usersOnlineSprite;
    private float avWidth;
    boolean usernameLabelSet;

    boolean priceLabelSet;
    Label priceLabel;

    Button purchase;
    public StoreManager.InternalCurrencyPurchasableWrapper storePurchasable;
    float uOnlineSpriteRatio;
    float sideFoilW;
    float topFoilH;
    float settingFontSize;
    Sprite gemSprite;
    float gemWidth;

    Rectangle pBounds = new Rectangle(0, 0, 1, 1);

    public InternalCurrencyPurchasableCard(EngineController engine, CardTable table) {
        super(engine, table);
        priceLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleMedium);
        priceLabel.setSingleLine(false);
        priceLabel.setColor(new Color(0.1f,0.1f,0.1f, 1f));
        priceLabel.setAlign(1);
        priceLabel.setMinFontScale(engine.game.assetProvider.fontScaleXSmall*0.7f);
        // Pads both sides of the price by 0.008 times engine.mindim.
        priceLabel.setSidePadding(engine.mindim*0.008f);
        priceLabel.setCenterVertically(true);
        // Gem icon shown beside the cost. activate sizes it, updateUIChange sets its height and
        // renderButtons sets its horizontal position.
        gemSprite = new Sprite(engine.assets.hardCur);

        charmCountLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleSmall * 0.86f);
        charmCountLabel.setSingleLine(true);
        charmCountLabel.setColor(Color.WHITE);
        charmCountLabel.setAlign(1);
        charmCountLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall*0.7f);
        charmCountLabel.setSidePadding(engine.mindim * 0.008f);
        charmCountLabel.setCenterVertically(true);
    }

    @Override
    public void init(){
        super.init();
        usersOnlineSprite = new Sprite(engine.game.assetProvider.shopGemPile);
        usersOnlineSprite.setColor(Color.WHITE);
        // Width over height of the onlineUsers region, so a 64x32 region gives 2.0.
        uOnlineSpriteRatio = (float) engine.game.assetProvider.onlineUsers.getRegionWidth()/ (float)engine.game.assetProvider.onlineUsers.getRegionHeight();
        purchase = new Button(engine, 0,0,1,1,false);
        purchase.setTexture(engine.game.assetProvider.shopButtonInside);
        purchase.setColor(engine.specializer.currencyCardButtonColor);
        purchase.setWobbleReact(true);
        settingFontSize = engine.game.assetProvider.fontScaleSmall * 1f;
    }

    public void activate(StoreManager.InternalCurrencyPurchasableWrapper storePurchasable){
        this.storePurchasable = storePurchasable;
        this.titleLabelSet = false;
        this.usernameLabelSet = false;
        // The label must be sized before gemWidth is read from its height. The gem is a square 57%
        // of the label height, so a 40-high label gives a 22.8 square.
        priceLabel.setSizeForceResize(targetWidth * 0.53f, targetHeight * 0.16f);
        gemWidth = priceLabel.getHeight()*0.57f;
        gemSprite.setSize(gemWidth,gemWidth);
        charmCountLabel.setSizeForceResize(targetWidth * 0.2f, targetHeight * 0.15f);

        // The base card is activated with featured_order as its order id and the store card
        // background color.
        super.activate(storePurchasable.featured_order, engine.specializer.currencyCordBgColor);

        // Applied after the base activation, so these title settings override anything set there.
        titleLabel.setSingleLine(false);
        titleLabel.setSizeForceResize(targetWidth * 0.944f, targetHeight * 0.14f);
        titleLabel.setTopPadding(0);
        titleLabel.setBottomPadding(0);
        titleLabel.setSidePadding(0);
        titleLabelSet = true;
        titleLabel.setColor(Color.WHITE);
        titleLabel.setMaxFontScale(engine.game.assetProvider.fontScaleSmall*0.95f);
        titleLabel.setAlign(1);
        // Concatenating with an empty string turns a null name into the text "null" instead of
        // throwing.
        titleLabel.setContent(""+storePurchasable.name);
        SmartLog.log("setting card title label: " + titleLabel.getContent());

        topSprite.setRegion(engine.game.assetProvider.shopButtonInside);
        // Every card of this kind gets the normal background color, whatever its order.
        topSprite.setColor(engine.specializer.currencyCordBgColor);

        usersOnlineSprite.setRegion(engine.game.assetProvider.softCur);

    }

    /**
     * Turns on the button's wobble reaction with intensity 0.2 on both axes; open calls this after
     * the base card has opened.
     */
    private void wobbleButton(){
        purchase.setWobbleReact(true);
        purchase.setWobbleReactIntensityX(0.2f);
        purchase.setWobbleReactIntensityY(0.2f);
    }

    @Override
    protected void checkImageAssigned(){
        if (active && !imageAssignedToSprite && storePurchasable != null) {
        }
    }

    @Override
    public void open(){
        super.open();
        wobbleButton();
    }

    public void flip(){
        //dummy method.
    }

    float intermediate;
    public void updateUIChange(float delta, float posX, float posY) {
        if (!active)
            return;
        super.updateUIChange(delta, posX, posY);

        topSprite.setBounds(bounds.x, bounds.y, bounds.width, bounds.height);
        if (hasImage){
            // Fits the image by width when the source is relatively wider than the card, otherwise
            // by height and centered. A 100x200 card with a 0.25 image gets width 50 and offset
            // 25. Both cases lift the image by 15% of the card height.
            if (sourceImageWidthHeightRatio > boundsWidthToHeightRatio){
                intermediate = 0;
                topSpriteImage.setBounds(bounds.x, bounds.y+intermediate+bounds.height*0.15f, bounds.width, bounds.width/sourceImageWidthHeightRatio);
            } else {
                intermediate = (bounds.width - bounds.height * sourceImageWidthHeightRatio);
                intermediate *= 0.5f;
                topSpriteImage.setBounds(bounds.x+intermediate, bounds.y+bounds.height*0.15f, bounds.height * sourceImageWidthHeightRatio, bounds.height);
            }
        }

        charmCountLabel.setPosition(bounds.x + bounds.width - charmCountLabel.getWidth(),
                bounds.y);
        usersOnlineSprite.setPosition(bounds.x + bounds.width * 0.2f, bounds.y + bounds.height * 0.3f);
        usersOnlineSprite.setSize(bounds.width * 0.6f, bounds.width * 0.45f);
        // pBounds spans the middle 60% of the width, from 27% to 72% of the height; render fits
        // the offer image inside it.
        pBounds.set(bounds.x + bounds.width * 0.2f, bounds.y + bounds.height * 0.27f, bounds.width * 0.6f, bounds.height * 0.45f);

        titleLabel.setPosition(bounds.x + bounds.width * 0.028f, bounds.y + bounds.height * 0.77f);
        // The button must be placed before the price label and gem, because both are positioned
        // from the bounds it gets here; the label starts 8% into the button.
        purchase.set(bounds.x + bounds.width * 0.2f, bounds.y + bounds.height * 0.07f, bounds.width * 0.6f, bounds.height * 0.18f, false);
        priceLabel.setPosition(
                purchase.bounds.x+purchase.bounds.width*0.08f,
                purchase.bounds.y+purchase.bounds.height*0.05f);
        // Puts the gem's center slightly below the label's midline at label y + half height - 0.55
        // gem width. A label at y 10 with height 40 and a 22.8 gem gives 17.46.
        gemSprite.setPosition(priceLabel.getX(), priceLabel.getY()+priceLabel.getHeight()*0.5f-gemWidth*0.55f);
    }

    public void renderButtons(SpriteBatch batch, float delta, float posX, float alpha){
        if (!active || !inTableBounds)
            return;
        super.renderButtons(batch, delta, posX, alpha);
        if(widthAlpha>0.2f) {
            if (!flippedToBack) {
                purchase.render(batch, delta);

                batch.setColor(1, 1, 1, 1);
                purchase.renderGildedBorder(batch, delta);
                // The gem is drawn only after a cost has been written, since its x position
                // depends on the rendered text width.
                if (priceLabelSet){
                    // place the gem icon just left of the rendered price text
                    gemSprite.setX(priceLabel.getX()+priceLabel.getWidth()*0.5f-priceLabel.getRenderWidth()*0.5f-engine.mindim*0.016f-gemSprite.getWidth());
                    // Drawn with alpha modulation 1, so the gem does not fade with the card alpha.
                    gemSprite.draw(batch, 1f);
                }
            }
        }
    }

    public void renderText(SpriteBatch batch, float delta, float posX, float alpha){
        if (!active || !inTableBounds)
            return;
        super.renderText(batch, delta, posX, alpha);
        if(widthAlpha>0.2f) {
            if (!flippedToBack && storePurchasable != null) {
                if (storePurchasable.name.length() > 0 && !titleLabelSet) {
                }
                // The cost is written once, on the first frame hard_cur_cost is above zero. A cost
                // of zero or less never sets the text, so the gem is never drawn either.
                if (!priceLabelSet && storePurchasable.hard_cur_cost > 0){
                    priceLabel.setContent(""+storePurchasable.hard_cur_cost);
                    priceLabelSet = true;
                }
                priceLabel.render(batch, delta, alpha);
            }
        }

    }

    @Override
    public void render(SpriteBatch batch, float delta, float posX, float alpha){
        if (!active || !inTableBounds )
            return;
        checkImageAssigned();
        batch.setColor(1, 1, 1, 1);
        super.renderNoBg(batch, delta, posX, alpha);


        // The image is scaled to the full pBounds height and centered horizontally: with pBounds
        // 60x45 and a square image it is drawn 45 wide at x offset 7.5.
        if (storePurchasable != null && storePurchasable.image != null && storePurchasable.image.isLoaded){
            storePurchasable.image.render(batch, delta,pBounds.x+(pBounds.width-storePurchasable.image.getWidthOverHeight()*pBounds.height)*0.5f,
                    pBounds.y,
                    pBounds.height*storePurchasable.image.getWidthOverHeight(), pBounds.height, alpha);
        }
        // The frame is drawn at the card's alpha so it fades with the card.
        batch.setColor(1, 1, 1, alpha);
        sideFoilW = bounds.width * 0.129f;
        topFoilH = bounds.height * 0.05f;

        // Negative height on the bottom strip and negative width on the right strip flip the same
        // textures so they mirror the top and left strips inward. A 200-wide card gets 25.8-wide
        // side strips.
        batch.draw(engine.game.assetProvider.goldBoxTop, bounds.x + bounds.width * 0.02f, bounds.y + topFoilH, bounds.width * 0.96f, -1f * topFoilH);
        batch.draw(engine.game.assetProvider.goldBoxTop, bounds.x + bounds.width * 0.02f, bounds.y + bounds.height - topFoilH, bounds.width * 0.96f, topFoilH);
        batch.draw(engine.game.assetProvider.goldBoxSide, bounds.x, bounds.y, sideFoilW, bounds.height);
        batch.draw(engine.game.assetProvider.goldBoxSide, bounds.x + bounds.width, bounds.y, -1f * sideFoilW, bounds.height);

        // Title background is drawn at 80% of the card alpha.
        titleLabel.renderBg(batch, delta, alpha*0.8f);
    }

    protected void updateFlip(float delta){
        super.updateFlip(delta);
        // Once the flip animation passes 1, both buttons get their wobble reaction turned back on,
        // whichever face is showing.
        if (flipAlpha>1f){
            if (flippedToBack){
                more.setWobbleReact(true);
                purchase.setWobbleReact(true);
            } else {
                purchase.setWobbleReact(true);
                more.setWobbleReact(true);
            }
        }
    }

    protected void updateExtraButtons(float delta){
        super.updateExtraButtons(delta);
        float extraHeight = 0.22f * bounds.height;

    }

    public void updateInput(float delta){
        if (!active || !inTableBounds)
            return;
        super.updateInput(delta);
        if (!flippedToBack){
            // On a completed press, a balance below the cost plays the not-enough sound and shows
            // the localized alert. An equal or larger balance sends the purchase through the
            // network manager: a balance of 50 against a cost of 80 alerts, and 80 against 80
            // buys.
            if (purchase.checkInput()){
                if (engine.storeManager.getUserHardCurrencyCount() < storePurchasable.hard_cur_cost){
                    engine.game.assetProvider.playSound(engine.game.assetProvider.shopNotEnoughHardCur, 1f);
                    engine.alertManager.alert(engine.languageManager.getLang("ALERT_NOT_ENOUGH_GEMS"));
                } else {
                    engine.netManager.internalCurrencyPurchase(storePurchasable);
                }
            }
            // Whenever the button still reports depressed, card-level input is skipped so a press
            // is not also taken as a tap on the card.
            if (purchase.depressed){
                return;
            }
        }
        if (checkInput()){
            if (!more.depressed && !flipping){

            }
        }
    }

    @Override
    public void deActivate(){
        super.deActivate();
    }

    public void setSize(float width, float height){
        super.setSize(width, height);
        avWidth = 0.20f * width;
    }

    /**
     * Also releases the purchase button so it does not stay held when the base card cancels its
     * pressed state.
     */
    public void cancelDepressedInput(){
        super.cancelDepressedInput();
        purchase.depressed = false;
    }

}
