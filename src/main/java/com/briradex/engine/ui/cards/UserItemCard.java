/*
 * A table card that shows one UserItem: its thumbnail fills the card, its name sits in a
 * multi-line strip at the bottom, and a small count badge is pinned to the upper-right corner.
 * activate binds the item, sizes the labels from targetWidth and targetHeight and calls the
 * CardBase activation. checkImageAssigned then polls until the thumbnail loads, and updateUIChange
 * lays out the labels every frame. renderButtons shades the label areas, and renderText writes
 * name and count once per activation. A tap either completes a pick for charm use or gifting, or
 * opens the item focus screen.
 */
package com.briradex.engine.ui.cards;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.orm.UserItem;
import com.briradex.engine.ui.base.CardBase;
import com.briradex.engine.ui.element.CardTable;
import com.briradex.engine.ui.element.Label;

public class UserItemCard extends CardBase {

    /**
     * Bound item, null after deActivate; the render paths check it before reading from it.
     */
    public UserItem userItem;
    float settingFontSize;
    private float avWidth;
    float intermediate;
    Color replyCountColor = new Color(0f,0.6f,0f,1f);
    /**
     * Shows the item's count, so its box stays narrow: 26% of the card's width.
     */
    Label charmCountLabel;
    boolean usernameLabelSet;
    Label unameLabel;

    public UserItemCard(EngineController engine, CardTable table) {
        super(engine, table);

        //username label
        unameLabel = new Label(engine, engine.game.assetProvider.fontMain,
                engine.game.assetProvider.fontScaleMedium);
        unameLabel.setSingleLine(true);
        unameLabel.setColor(Color.WHITE);
        unameLabel.setAlign(Align.left);
        unameLabel.setMinFontScale(engine.game.assetProvider.fontScaleXSmall * 0.7f);

        unameLabel.setSidePadding(engine.mindim * 0.008f);
        unameLabel.setCenterVertically(true);

        //item count label
        charmCountLabel = new Label(engine, engine.game.assetProvider.fontMain,
                engine.game.assetProvider.fontScaleSmall * 0.96f);
        charmCountLabel.setSingleLine(true);
        charmCountLabel.setColor(Color.WHITE);
        charmCountLabel.setAlign(Align.center);
        charmCountLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.5f);

        charmCountLabel.setSidePadding(engine.mindim * 0.008f);
        charmCountLabel.setCenterVertically(true);
    }

    @Override
    public void init() {
        super.init();

        settingFontSize = engine.game.assetProvider.fontScaleSmall * 1.0f;
    }

    /**
     * Resetting titleLabelSet forces renderText to write the new item's name and count on its next
     * pass.
     */
    public void activate(UserItem c){
        userItem = c;
        titleLabelSet = false;
        usernameLabelSet = false;

        unameLabel.setSizeForceResize(targetWidth * 1.0f, targetHeight * 0.14f);
        // A later call overrides the earlier one, so with 4 or more columns the badge is 40% by
        // 33%; e.g. a 200 by 300 card gives 52 by 57, or 80 by 99.
        charmCountLabel.setSizeForceResize(targetWidth * 0.26f, targetHeight * 0.19f);
        if (table.columns >= 4){
            charmCountLabel.setSizeForceResize(targetWidth * 0.4f, targetHeight * 0.33f);
        }
        // Title settings made by CardBase.activate are overridden by the three calls after it.
        super.activate(userItem.getOrderId(), engine.specializer.getRandomColor());

        titleLabel.setSingleLine(false);
        titleLabel.setSizeForceResize(targetWidth * 1.0f, targetHeight * 0.22f);
        titleLabel.setAlign(Align.left);
        userItem = c;
    }

    @Override
    protected void checkImageAssigned() {
        // Repeats until the thumbnail's region is copied; hasImage turns true once a thumbnail
        // exists, before it finishes loading.
        if (active && !imageAssignedToSprite) {
            if (userItem != null && userItem.getItemBase().getImageThumbnail() != null) {
                hasImage = true;

                if (userItem.getItemBase().getImageThumbnail().isLoaded) {
                    if (userItem.getItemBase().getImageThumbnail() != null) {
                        topSpriteImage.setRegion(userItem.getItemBase().getImageThumbnail().getRegion());
                        topSpriteImage.setColor(Color.WHITE);
                        imageAssignedToSprite = true;
                        // Asks the table to keep updating its UI so the region just assigned gets
                        // laid out.
                        table.keepUpdatingUI();
                        // Aspect ratio kept for updateUIChange, which compares it with the card's
                        // own.
                        sourceImageWidthHeightRatio = userItem.getItemBase().getImageThumbnail().getWidthOverHeight();
                    }
                }
            }
        }
    }

    @Override
    public void open(){
        super.open();
    }

    /**
     * Empty, so the card never starts a flip on request.
     */
    @Override
    public void flip(){
    }

    @Override
    public void updateUIChange(float delta, float parentResistance, float parentAcceleration){
        if (active) {
            super.updateUIChange(delta,parentResistance, parentAcceleration);
            topSprite.setBounds(bounds.x, bounds.y, bounds.width, bounds.height);

            if (hasImage) {
                // Either way the image is stretched to full bounds; intermediate gets half the
                // horizontal gap of a height-fitted image, e.g. width 240, height 300 and ratio
                // 0.6 give (240 - 180) / 2 = 30.
                if (sourceImageWidthHeightRatio > boundsWidthToHeightRatio) {
                    intermediate = 0f;
                    topSpriteImage.setBounds(bounds.x, bounds.y, bounds.width, bounds.height);
                } else {

                    intermediate = bounds.width - (bounds.height * sourceImageWidthHeightRatio);
                    intermediate *= 0.5f;

                    topSpriteImage.setBounds(bounds.x, bounds.y, bounds.width, bounds.height);
                }
            }

            // Right edge minus badge width and top edge minus badge height keep the badge inside
            // the corner; the title is anchored at the card's lower-left origin.
            charmCountLabel.setPosition(bounds.x + bounds.width - charmCountLabel.getWidth(),
                    bounds.y + bounds.height - charmCountLabel.getHeight());
            titleLabel.setPosition(bounds.x , bounds.y);
            float iconSize = bounds.width * 0.17f;

        }
    }

    @Override
    public void renderButtons(SpriteBatch batch, float delta, float parentAlpha, float parentAlphaFade) {
        if (active && inTableBounds && userItem != null) {
            super.renderButtons(batch, delta, parentAlpha, parentAlphaFade);
            // Shading waits until widthAlpha passes 0.2, the same test renderText uses before
            // drawing the badge text.
            if (widthAlpha > 0.2f) {
                if (!flippedToBack) {

                    // The translucent black is scaled by parentAlphaFade so the panes fade out
                    // along with the card.
                    batch.setColor(0f, 0f, 0f, 0.4f * parentAlphaFade);
                    batch.draw(engine.game.assetProvider.pane, charmCountLabel.getX(), charmCountLabel.getY(),
                            charmCountLabel.getWidth(), charmCountLabel.getHeight());

                    batch.draw(engine.game.assetProvider.pane, titleLabel.getX(), titleLabel.getY(),
                            titleLabel.getWidth(), titleLabel.getHeight());
                }
                else{
                    // Back face: the batch tint goes back to white and the shared font color is
                    // set to near black.
                    batch.setColor(1f,1f,1f,1f);
                    engine.game.assetProvider.fontMain.setColor(0.05f,0.05f,0.05f,1f);

                }
            }
        }
    }


    @Override
    public void renderText(SpriteBatch batch, float delta, float parentAlpha, float parentAlphaFade) {
        if (active && inTableBounds) {
            super.renderText(batch, delta, parentAlpha, parentAlphaFade);

            if (widthAlpha > 0.2f) {
                if (!flippedToBack) {
                    // A blank base name suppresses both the text setup and the badge.
                    if (userItem != null && userItem.getItemBase().name.length() > 0) {

                        if (!titleLabelSet) {
                            titleLabelSet = true;
                            titleLabel.setColor(Color.WHITE);

                            titleLabel.setMaxFontScale(engine.game.assetProvider.fontScaleSmall * 0.95f);
                            titleLabel.setContent(userItem.getItemBase().name);
                            // The count is written as plain digits, with no prefix.
                            charmCountLabel.setContent("" + userItem.count);
                        }

                        // Drawn every frame at flipLabelAlpha, though its content is set only once
                        // per activation.
                        charmCountLabel.render(batch, delta, flipLabelAlpha);
                    }
                }
            }


        }
    }

    @Override
    public void render(SpriteBatch batch, float delta, float parentAlpha, float parentAlphaFade) {
        if (active && inTableBounds) {
            // Resets the shared batch to opaque white so tint from earlier drawing does not carry
            // into the card.
            batch.setColor(1,1,1,1);
            super.renderNoBg(batch, delta, parentAlpha, parentAlphaFade);
        }
    }

    protected void updateFlip(float delta) {
        super.updateFlip(delta);

        // After flipAlpha exceeds 1, the more button's wobble reaction is switched on for either
        // face.
        if (flipAlpha > 1) {
            if (flippedToBack) {
                more.setWobbleReact(true);

            }
            else {
                more.setWobbleReact(true);
            }
        }

    }

    protected void updateExtraButtons(float delta){
        super.updateExtraButtons(delta);

        float buttonSize = bounds.height * 0.22f;
    }


    public void updateInput(float delta){
        if (active && inTableBounds){
            super.updateInput(delta);

            if (flippedToBack){
            }

            // A tap counts only when the more button is not pressed and no flip is running.
            if (checkInput() && !more.depressed && !flipping){
                // Auto-populated tables respond to two goal types, charm use and gifting; any
                // other goal type ignores the tap.
                if (table.automaticallyPopulateResults){
                    if (table.tableClickGoalType == CardTable.CardTableClickGoalType.USE_CHARM_FOR_ITEM){
                        // The selector closes only when the item manager accepts the pick; a
                        // rejected pick keeps it open.
                        if (engine.itemManager.onItemSelectedForItemUse(userItem)){
                            engine.game.closeFragment(EngineController.FragmentStateType.SELECT_USER_ITEM);
                        }
                    }
                    else if (table.tableClickGoalType == CardTable.CardTableClickGoalType.GIFT_ITEM_TO_USER){
                        if (engine.itemManager.itemPickedForGiftToUser(userItem)){
                            engine.game.closeFragment(EngineController.FragmentStateType.SELECT_USER_ITEM);
                        }
                    }
                }
                else{
                    // Any other table stores the item as the focus, requests its details and opens
                    // the focus screen.
                    engine.storeManager.setFocusUserItem(userItem);
                    engine.netManager.getUserFocusItemInfo(userItem);
                    engine.game.openFragment(EngineController.FragmentStateType.USER_ITEM_FOCUS,true);
                }
            }
        }
    }

    public void deActivate(){
        super.deActivate();
        // After clearing, the null checks in renderButtons and renderText skip the card until the
        // next activate.
        userItem = null;
    }

    @Override
    public void setSize(float width, float height){
        super.setSize(width,height);

        // For example, a width of 300 gives avWidth 60.
        avWidth = width * 0.2f;
    }

    @Override
    public void cancelDepressedInput(){
        super.cancelDepressedInput();
    }
}
