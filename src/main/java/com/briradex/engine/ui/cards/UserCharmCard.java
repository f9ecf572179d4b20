/*
 * A table card that shows one UserCharm as its thumbnail stretched over the card, with a
 * multi-line name strip along the bottom edge and a small level or valor badge in the upper-right
 * corner. activate binds the charm and sizes the labels from targetWidth and targetHeight around
 * the CardBase activation, checkImageAssigned polls until the thumbnail has loaded, and
 * updateUIChange repositions the labels each frame. renderButtons draws dark panes behind both
 * labels, and renderText fills their text once per activation, guarded by titleLabelSet. A tap
 * hands the charm to item use, the focus screen or main-charm selection, depending on the table
 * and store manager state.
 */
package com.briradex.engine.ui.cards;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.orm.UserCharm;
import com.briradex.engine.ui.base.CardBase;
import com.briradex.engine.ui.element.CardTable;
import com.briradex.engine.ui.element.Label;

public class UserCharmCard extends CardBase {

    /**
     * Bound charm, null from deActivate until the next activate, which is why the render paths
     * test it before use.
     */
    public UserCharm userCharm;
    float settingFontSize;
    private float avWidth;
    float intermediate;
    Color replyCountColor = new Color(0f,0.6f,0f,1f);
    /**
     * Holds "Lv n" or "Val n"; its box is sized in activate and pinned to the card's upper-right
     * corner in updateUIChange.
     */
    Label charmCountLabel;
    boolean usernameLabelSet;
    Label unameLabel;

    public UserCharmCard(EngineController engine, CardTable table) {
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

        //level / valor label
        charmCountLabel = new Label(engine, engine.game.assetProvider.fontMain,
                engine.game.assetProvider.fontScaleSmall * 0.96f);
        charmCountLabel.setSingleLine(true);
        charmCountLabel.setColor(Color.WHITE);
        charmCountLabel.setAlign(Align.center);
        charmCountLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.4f);

        charmCountLabel.setSidePadding(engine.mindim * 0.008f);
        charmCountLabel.setCenterVertically(true);
    }

    @Override
    public void init() {
        super.init();

        settingFontSize = engine.game.assetProvider.fontScaleSmall * 1.0f;
    }

    /**
     * Clearing titleLabelSet makes the next renderText rebuild both texts for the new charm
     * instead of keeping the previous one's.
     */
    public void activate(UserCharm c){
        userCharm = c;
        titleLabelSet = false;
        usernameLabelSet = false;

        unameLabel.setSizeForceResize(targetWidth * 1.0f, targetHeight * 0.14f);
        // "Val n" needs a wider box than "Lv n", so valor mode widens the badge; in both modes 4
        // or more columns replace the first size with a larger one. Example: targetWidth 200,
        // targetHeight 300, 3 columns, valor off gives 52 by 60; at 4 columns it becomes 76 by 99.
        if (!engine.storeManager.getCollectionDrilldownCharmValor()) {
            charmCountLabel.setSizeForceResize(targetWidth * 0.26f, targetHeight * 0.2f);
            if (table.columns >= 4) {
                charmCountLabel.setSizeForceResize(targetWidth * 0.38f, targetHeight * 0.33f);
            }
        } else {
            charmCountLabel.setSizeForceResize(targetWidth * 0.66f, targetHeight * 0.2f);
            if (table.columns >= 4) {
                charmCountLabel.setSizeForceResize(targetWidth * 0.88f, targetHeight * 0.33f);
            }
        }

        // Title settings that CardBase.activate might apply are replaced by the calls after it:
        // several lines, full width, 22% of the height, left aligned.
        super.activate(userCharm.getOrderId(), engine.specializer.getRandomColor());

        titleLabel.setSingleLine(false);
        titleLabel.setSizeForceResize(targetWidth * 1.0f, targetHeight * 0.22f);
        titleLabel.setAlign(Align.left);
        userCharm = c;
    }

    @Override
    protected void checkImageAssigned() {
        // Runs on every call until the region is copied; hasImage turns true as soon as a
        // thumbnail exists, even while it is still loading.
        if (active && !imageAssignedToSprite) {
            if (userCharm != null && userCharm.getCharmBase().getImageThumbnail() != null) {
                hasImage = true;

                if (userCharm.getCharmBase().getImageThumbnail().isLoaded) {
                    if (userCharm.getCharmBase().getImageThumbnail() != null) {
                        topSpriteImage.setRegion(userCharm.getCharmBase().getImageThumbnail().getRegion());
                        topSpriteImage.setColor(Color.WHITE);
                        imageAssignedToSprite = true;
                        // The table is told to keep updating its UI so the newly assigned region
                        // gets laid out.
                        table.keepUpdatingUI();
                        // Stored for the comparison with the card's own ratio in updateUIChange.
                        sourceImageWidthHeightRatio = userCharm.getCharmBase().getImageThumbnail().getWidthOverHeight();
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
     * Left empty, so a flip request has no effect on this card.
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
                // Both branches stretch the image over the full bounds; for a narrow image,
                // intermediate holds half the horizontal gap a height-fitted image would leave,
                // e.g. a 200 by 300 card and ratio 0.5 give 200 - 150 = 50, halved to 25.
                if (sourceImageWidthHeightRatio > boundsWidthToHeightRatio) {
                    intermediate = 0f;
                    topSpriteImage.setBounds(bounds.x, bounds.y, bounds.width, bounds.height);
                } else {

                    intermediate = bounds.width - (bounds.height * sourceImageWidthHeightRatio);
                    intermediate *= 0.5f;

                    topSpriteImage.setBounds(bounds.x, bounds.y, bounds.width, bounds.height);
                }
            }

            // Subtracting the label's width and height from the card's right and top edges keeps
            // the badge inside the corner at any badge size.
            charmCountLabel.setPosition(bounds.x + bounds.width - charmCountLabel.getWidth(),
                    bounds.y + bounds.height - charmCountLabel.getHeight());
            titleLabel.setPosition(bounds.x , bounds.y);
            float iconSize = bounds.width * 0.17f;

        }
    }

    @Override
    public void renderButtons(SpriteBatch batch, float delta, float parentAlpha, float parentAlphaFade) {
        if (active && inTableBounds && userCharm != null) {
            super.renderButtons(batch, delta, parentAlpha, parentAlphaFade);
            // Panes appear only past widthAlpha 0.2, the same threshold renderText uses, so each
            // pane shows together with its text.
            if (widthAlpha > 0.2f) {
                if (!flippedToBack) {

                    // One 40% black pane, scaled by the parent fade, goes under both the badge and
                    // the title so the white text stays readable over the image.
                    batch.setColor(0f, 0f, 0f, 0.4f * parentAlphaFade);
                    batch.draw(engine.game.assetProvider.pane, charmCountLabel.getX(), charmCountLabel.getY(),
                            charmCountLabel.getWidth(), charmCountLabel.getHeight());

                    batch.draw(engine.game.assetProvider.pane, titleLabel.getX(), titleLabel.getY(),
                            titleLabel.getWidth(), titleLabel.getHeight());
                }
                else{
                    // On the back face the batch tint is reset and the shared fontMain color is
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
                    // A charm whose base name is empty gets no title text and no badge.
                    if (userCharm != null && userCharm.getCharmBase().name.length() > 0) {

                        if (!titleLabelSet) {
                            titleLabelSet = true;
                            titleLabel.setColor(Color.WHITE);

                            titleLabel.setMaxFontScale(engine.game.assetProvider.fontScaleSmall * 0.95f);
                            titleLabel.setContent(userCharm.getName());

                            // Checks the same store flag as activate, so the text matches the box
                            // width chosen there.
                            if (engine.storeManager.getCollectionDrilldownCharmValor()) {
                                charmCountLabel.setContent("Val " + userCharm.valor);
                            } else {
                                charmCountLabel.setContent("Lv " + userCharm.level);
                            }
                        }

                        // The text is built once, but the badge is drawn on every frame, faded
                        // with flipLabelAlpha.
                        charmCountLabel.render(batch, delta, flipLabelAlpha);
                    }
                }
            }


        }
    }

    @Override
    public void render(SpriteBatch batch, float delta, float parentAlpha, float parentAlphaFade) {
        if (active && inTableBounds) {
            // Resets the shared batch tint so a color left by earlier drawing, such as
            // renderButtons' dark panes, does not tint the card.
            batch.setColor(1,1,1,1);
            super.renderNoBg(batch, delta, parentAlpha, parentAlphaFade);
        }
    }

    protected void updateFlip(float delta) {
        super.updateFlip(delta);

        // Once flipAlpha passes 1, the more button gets its wobble reaction, whichever face is
        // showing.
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

            // Taps are ignored while the more button is pressed or a flip runs, so neither selects
            // the charm.
            if (checkInput() && !more.depressed && !flipping){
                // Auto-populated tables act only for the USE_ITEM_ON_CHARM goal; otherwise
                // collection listening is checked before main-charm selection.
                if (table.automaticallyPopulateResults){
                    if (table.tableClickGoalType == CardTable.CardTableClickGoalType.USE_ITEM_ON_CHARM){
                        // The selector closes only when the item manager accepts the charm; a
                        // false return leaves it open.
                        if (engine.itemManager.onCharmSelectedForItemUse(userCharm)){
                            engine.game.closeFragment(EngineController.FragmentStateType.SELECT_USER_CHARM);
                        }
                    }
                }
                else if (engine.storeManager.charmTableCollectionListening){
                    // The charm is stored as the focus before its info is requested and the focus
                    // screen opens.
                    engine.storeManager.setFocusUserCharm(userCharm);
                    engine.netManager.getUserFocusCharmInfo(userCharm);
                    engine.game.openFragment(EngineController.FragmentStateType.USER_CHARM_FOCUS,true);
                }
                else if (engine.storeManager.charmTableSelectorMainListening){
                    engine.storeManager.setFocusUserCharm(userCharm);
                    engine.netManager.setMainCharm(userCharm, false);
                    engine.game.closeFragment(EngineController.FragmentStateType.SHOP_USER_MAIN_CHARM_SELECTOR);

                }
            }
        }
    }

    public void deActivate(){
        super.deActivate();
        // With the charm cleared, the render guards skip this card until it is activated again.
        userCharm = null;
    }

    @Override
    public void setSize(float width, float height){
        super.setSize(width,height);

        // Example: a width of 200 gives avWidth 40.
        avWidth = width * 0.2f;
    }

    @Override
    public void cancelDepressedInput(){
        super.cancelDepressedInput();
    }
}
