/*
 * Shows one store offer as a card on a CardTable and turns a press of its button into a purchase
 * request. The constructor builds the price and count labels, init builds the icon sprite and the
 * purchase button, and activate binds a StoreManager.StorePurchasable, sizes the labels from
 * targetWidth and targetHeight and styles the title. Each frame updateUIChange lays every part out
 * as fractions of bounds. Then render draws the offer image and gold frame, renderButtons draws
 * the button and renderText draws the price. updateInput passes the offer to the store manager
 * only when the offer is flagged as hard currency.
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

public class HardCurPurchasableCard extends CardBase {
    Color replyCountColor = new Color(0f,0.6f,0f, 1f);
    Label charmCountLabel;
    Sprite usersOnlineSprite;
    private float avWidth;
    boolean usernameLabelSet;

    boolean priceLabelSet;
    Label priceLabel;

    Button purchase;
    public StoreManager.StorePurchasable storePurchasable;
    float uOnlineSpriteRatio;
    float sideFoilW;
    float topFoilH;
    float settingFontSize;

    Rectangle pBounds = new Rectangle(0, 0, 1, 1);

    public HardCurPurchasableCard(EngineController engine, CardTable table) {
        super(engine, table);
        // Price text is dark on the button face, centered and allowed to wrap. It may shrink to
        // 70% of the extra-small scale to fit its box.
        priceLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleMedium);
        priceLabel.setSingleLine(false);
        priceLabel.setColor(new Color(0.1f,0.1f,0.1f, 1f));
        priceLabel.setAlign(1);
        priceLabel.setMinFontScale(engine.game.assetProvider.fontScaleXSmall*0.7f);
        priceLabel.setSidePadding(engine.mindim*0f);
        priceLabel.setCenterVertically(true);

        // Single-line white label that updateUIChange pins to the card's bottom-right corner; its
        // box size is set in activate.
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
        // Created as a 1x1 box at the origin; its real bounds are assigned every frame by
        // purchase.set in updateUIChange.
        purchase = new Button(engine, 0,0,1,1,false);
        purchase.setTexture(engine.game.assetProvider.shopButtonInside);
        purchase.setColor(engine.specializer.currencyCardButtonColor);
        purchase.setWobbleReact(true);
        purchase.setSound(engine.game.assetProvider.buttonSound);
        settingFontSize = engine.game.assetProvider.fontScaleSmall * 1f;
    }

    public void activate(StoreManager.StorePurchasable storePurchasable){
        this.storePurchasable = storePurchasable;
        this.titleLabelSet = false;
        this.usernameLabelSet = false;
        // Label boxes are sized from the target size before the base activation runs. The price
        // takes 53% of the width and 16% of the height, and the count takes 20% by 15%.
        priceLabel.setSizeForceResize(targetWidth * 0.53f, targetHeight * 0.16f);
        charmCountLabel.setSizeForceResize(targetWidth * 0.2f, targetHeight * 0.15f);

        super.activate(storePurchasable.getOrderId(), engine.specializer.currencyCordBgColor);

        // These title settings come after the base activation, so they override anything set
        // there: wrapping, no padding, white, centered, capped at 95% of the small font scale, and
        // filled with the offer name.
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
        // Order id 3 gets the featured color; every other id gets the normal background color.
        if (orderId==3)
            topSprite.setColor(engine.specializer.currencyCardFeaturedColor);
        else
            topSprite.setColor(engine.specializer.currencyCordBgColor);

        // Hard-currency offers show the gem pile and all others show the soft-currency icon.
        if(storePurchasable.is_hard_currency){
            usersOnlineSprite.setRegion(engine.game.assetProvider.shopGemPile);
        } else{
            usersOnlineSprite.setRegion(engine.game.assetProvider.softCur);
        }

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
            // Fits the image. If the source is relatively wider than the card, it takes the full
            // width with height width/ratio. Otherwise it takes the full height and is centered
            // horizontally: a 100x200 card (ratio 0.5) with a 0.25 image gets width 50 and offset
            // (100-50)/2=25. Both cases lift the image by 15% of the card height.
            if (sourceImageWidthHeightRatio > boundsWidthToHeightRatio){
                intermediate = 0;
                topSpriteImage.setBounds(bounds.x, bounds.y+intermediate+bounds.height*0.15f, bounds.width, bounds.width/sourceImageWidthHeightRatio);
            } else {
                intermediate = (bounds.width - bounds.height * sourceImageWidthHeightRatio);
                intermediate *= 0.5f;
                topSpriteImage.setBounds(bounds.x+intermediate, bounds.y+bounds.height*0.15f, bounds.height * sourceImageWidthHeightRatio, bounds.height);
            }
        }

        // Right-aligns the count label against the card's right edge, at the bottom.
        charmCountLabel.setPosition(bounds.x + bounds.width - charmCountLabel.getWidth(),
                bounds.y);
        usersOnlineSprite.setPosition(bounds.x + bounds.width * 0.2f, bounds.y + bounds.height * 0.3f);
        usersOnlineSprite.setSize(bounds.width * 0.6f, bounds.width * 0.45f);
        titleLabel.setPosition(bounds.x + bounds.width * 0.028f, bounds.y + bounds.height * 0.77f);

        // pBounds spans the middle 60% of the width, from 27% to 72% of the height; render fits
        // the offer image inside it.
        pBounds.set(bounds.x + bounds.width * 0.2f, bounds.y + bounds.height * 0.27f, bounds.width * 0.6f, bounds.height * 0.45f);
        // The button covers the middle 60% of the width from 7% to 25% of the height. The price
        // label is placed from the button's new bounds, so the button must be set first.
        purchase.set(bounds.x + bounds.width * 0.2f, bounds.y + bounds.height * 0.07f, bounds.width * 0.6f, bounds.height * 0.18f, false);
        priceLabel.setPosition(
                purchase.bounds.x+purchase.bounds.width*0.05f,
                purchase.bounds.y+purchase.bounds.height*0.05f);
    }

    public void renderButtons(SpriteBatch batch, float delta, float posX, float alpha){
        if (!active || !inTableBounds)
            return;
        super.renderButtons(batch, delta, posX, alpha);
        // The button is drawn only on the front face, and only once the card is more than 20% of
        // its full width.
        if(widthAlpha>0.2f) {
            if (!flippedToBack) {
                purchase.renderWithAlpha(batch, delta, alpha);
                // Resets the tint to opaque white so the gilded border is not tinted by any color
                // left on the batch.
                batch.setColor(1, 1, 1, 1);
                purchase.renderGildedBorder(batch, delta);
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
                // The price text is written once, on the first frame localPrice is non-null and
                // non-empty. priceLabelSet then stops it being reset every frame; until that frame
                // the label renders whatever content it already holds.
                if (!priceLabelSet && storePurchasable.localPrice != null && storePurchasable.localPrice.length()>0){
                    priceLabel.setContent(storePurchasable.localPrice);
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
        if (storePurchasable != null && storePurchasable.image != null && storePurchasable.image.isLoaded){
            // The image is scaled to the full pBounds height and centered horizontally: with
            // pBounds 60x45 and a square image it is drawn 45 wide at x offset (60-45)*0.5=7.5.
            storePurchasable.image.render(batch, delta,pBounds.x+(pBounds.width-storePurchasable.image.getWidthOverHeight()*pBounds.height)*0.5f,
                    pBounds.y,
                    pBounds.height*storePurchasable.image.getWidthOverHeight(), pBounds.height, alpha);
        }
        // The frame is drawn at the card's alpha so it fades with the card.
        batch.setColor(1, 1, 1, alpha);
        sideFoilW = bounds.width * 0.129f;
        topFoilH = bounds.height * 0.05f;

        // The bottom strip reuses the top texture with a negative height, which flips it to cover
        // bounds.y up to bounds.y+topFoilH. The right strip likewise uses a negative width from
        // the right edge, mirroring the left one inward; a 200-wide card gets 25.8-wide side
        // strips.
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
            // A completed press asks the store manager to buy only when the offer is hard
            // currency. In either case the method returns, so the press is not also handled as a
            // tap on the card.
            if (purchase.checkInput()){
                if (storePurchasable.is_hard_currency){
                    engine.storeManager.attemptPurchase(storePurchasable);
                }
                return;
            } else if (purchase.depressed){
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
