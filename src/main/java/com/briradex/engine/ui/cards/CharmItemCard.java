/*
 * Shows one CharmItem as a CardTable tile. activate binds the item, sizes the name, title and
 * corner count labels, and colors the info button green for gifts. checkImageAssigned copies the
 * item base's thumbnail into the image sprite once it has loaded. updateUIChange places the image,
 * count label and info button. On the front, the info button opens the charm item detail fragment,
 * and in highlight mode a card tap either completes the highlight selection or opens the same
 * detail view.
 */
package com.briradex.engine.ui.cards;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.briradex.engine.EngineController;
import com.briradex.engine.orm.CharmItem;
import com.briradex.engine.ui.base.CardBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.CardTable;
import com.briradex.engine.ui.element.Label;

public class CharmItemCard extends CardBase {
    //style
    private float avWidth;
    float intermediate;
    Color replyCountColor = new Color(0,0.6f,0, 1);
    float settingFontSize;
    //text
    Label unameLabel,charmCountLabel;

    //model
    public CharmItem charmItem;
    boolean usernameLabelSet = false;

    /**
     * Built in the constructor but styled only in init, so its texture, sound and pressed color
     * exist only after init.
     */
    Button infoButton;

    /**
     * The count label starts at 86% of the small font scale and may shrink to 70% of the
     * extra-extra-small scale to fit its 24%-wide box.
     */
    public CharmItemCard(EngineController controller, CardTable cardTable) {
        super(controller, cardTable);
        unameLabel = new Label(controller, controller.game.assetProvider.fontMain, controller.game.assetProvider.fontScaleMedium);
        unameLabel.setSingleLine(true);
        unameLabel.setColor(Color.WHITE);
        unameLabel.setAlign(8);
        unameLabel.setMinFontScale(controller.game.assetProvider.fontScaleXSmall*0.7f);
        unameLabel.setSidePadding(controller.mindim * 0.008f);
        unameLabel.setCenterVertically(true);

        charmCountLabel = new Label(controller, controller.game.assetProvider.fontMain, controller.game.assetProvider.fontScaleSmall*0.86f);
        charmCountLabel.setSingleLine(true);
        charmCountLabel.setColor(Color.WHITE);
        charmCountLabel.setAlign(1);
        charmCountLabel.setMinFontScale(controller.game.assetProvider.fontScaleXXSmall*0.7f);
        charmCountLabel.setSidePadding(controller.mindim * 0.008f);
        charmCountLabel.setCenterVertically(true);

        infoButton = new Button(controller, 0, 0, 1, 1, true);

    }


    @Override
    public void init() {
        super.init();
        infoButton.setTexture(engine.game.assetProvider.infoWhite);
        infoButton.setColor(Color.WHITE);
        infoButton.setWobbleReact(true);
        infoButton.setSound(engine.game.assetProvider.buttonSound);
        infoButton.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.0f));
    }


    /**
     * Example: a 300 x 400 target gives a 300 x 56 name label, a 72 x 72 count label and a 300 x
     * 88 title. The info button color is set on every activation, since the card is reused across
     * items.
     */
    public void activate(CharmItem charmItem) {
        this.charmItem = charmItem;
        titleLabelSet = false;
        usernameLabelSet = false;

        unameLabel.setSizeForceResize(targetWidth*1.0f, targetHeight*0.14f);
        charmCountLabel.setSizeForceResize(targetWidth*0.24f,targetHeight*0.18f);
        super.activate(this.charmItem.order_id, engine.specializer.getRandomColor());

        titleLabel.setSingleLine(false);
        titleLabel.setSizeForceResize(targetWidth*1.0f, targetHeight*0.22f);
        titleLabel.setAlign(8);
        this.charmItem = charmItem;
        if (this.charmItem.isGift) {
            infoButton.setColor(Color.GREEN);
        } else {
            infoButton.setColor(Color.WHITE);
        }
    }

    /**
     * Polled until the item base's thumbnail has loaded. hasImage turns true as soon as the
     * thumbnail exists, the region is copied once and always tinted white, and keepUpdatingUI
     * makes the table lay out again.
     */
    @Override
    protected void checkImageAssigned() {
        if (active) {
            if (imageAssignedToSprite == false) {
                if (charmItem != null && charmItem.getItemBase().getImageThumbnail() != null) {
                    hasImage = true;
                    if (charmItem.getItemBase().getImageThumbnail().isLoaded && charmItem.getItemBase().getImageThumbnail() != null) {
                        topSpriteImage.setRegion(charmItem.getItemBase().getImageThumbnail().getRegion());
                        topSpriteImage.setColor(Color.WHITE);
                        imageAssignedToSprite = true;
                        table.keepUpdatingUI();
                        sourceImageWidthHeightRatio = charmItem.getItemBase().getImageThumbnail().getWidthOverHeight();
                    }
                }
            }
        }
    }

    @Override
    public void open() {
        super.open();
    }

    @Override
    public void flip() {
    }

    /**
     * Both branches give the image the full card bounds, so the thumbnail takes the card's aspect.
     * The count label is flush with the top-right corner.
     */
    @Override
    public void updateUIChange(float deltaNormalized, float actualDeltaTime, float ltAlpha) {
        if (active) {
            super.updateUIChange(deltaNormalized, actualDeltaTime, ltAlpha);
            topSprite.setBounds(bounds.x, bounds.y, bounds.width, bounds.height);
            if (hasImage) {
                if (sourceImageWidthHeightRatio > boundsWidthToHeightRatio) {
                    intermediate = 0;
                    topSpriteImage.setBounds(bounds.x, bounds.y, bounds.width, bounds.height);
                } else {
                    intermediate = bounds.width - bounds.height * sourceImageWidthHeightRatio;
                    intermediate *= 0.5f;
                    topSpriteImage.setBounds(bounds.x, bounds.y, bounds.width, bounds.height);
                }
            }

            charmCountLabel.setPosition(bounds.x + bounds.width - charmCountLabel.getWidth(), bounds.y + bounds.height - charmCountLabel.getHeight());
            titleLabel.setPosition(bounds.x,bounds.y);
            float buttonSize = bounds.width*0.17f;
            //info icon in the top right corner
            infoButton.set(bounds.x + bounds.width * 0.73f, bounds.y + bounds.height * 0.73f, bounds.width*0.25f, bounds.height * 0.25f, true);
        }

    }

    /**
     * On the front, the info button is drawn with ltAlpha before the 0.4-alpha title pane. The
     * back only sets white batch color and near-black font color.
     */
    @Override
    public void renderButtons(SpriteBatch batch, float deltaNormalized, float actualDeltaTime, float ltAlpha) {
        if (active && inTableBounds) {
            if (charmItem != null) {
                super.renderButtons(batch, deltaNormalized, actualDeltaTime, ltAlpha);
                if (widthAlpha > 0.2f) {
                    if (flippedToBack == false) {
                        infoButton.renderWithAlpha(batch, deltaNormalized, 1f*ltAlpha);
                        batch.setColor(0,0,0,0.4f*ltAlpha);
                        batch.draw(engine.game.assetProvider.pane, titleLabel.getX(), titleLabel.getY(), titleLabel.getWidth(), titleLabel.getHeight());
                    } else {
                        batch.setColor(1,1,1,1);
                        engine.game.assetProvider.fontMain.setColor(0.05f,0.05f,0.05f,1);
                    }
                }
            }
        }
    }

    /**
     * The title and the count label are filled once per activation, on the front only and only
     * when the item base name is non-empty.
     */
    @Override
    public void renderText(SpriteBatch batch, float deltaNormalized, float actualDeltaTime, float ltAlpha) {
        if (active && inTableBounds) {
            super.renderText(batch, deltaNormalized, actualDeltaTime, ltAlpha);
            if (widthAlpha > 0.2f) {
                if (flippedToBack == false) {
                    if (charmItem != null && charmItem.getItemBase().name.length() > 0) {
                        if (titleLabelSet == false) {
                            titleLabelSet = true;
                            titleLabel.setColor(Color.WHITE);
                            titleLabel.setMaxFontScale(engine.game.assetProvider.fontScaleSmall*0.95f);
                            titleLabel.setContent(charmItem.getItemBase().name);
                            charmCountLabel.setContent("2h?");
                        }
                    }
                }
            }
        }
    }

    /**
     * Draws the card with a white batch through renderNoBg, so no base background appears.
     */
    @Override
    public void render(SpriteBatch batch, float deltaNormalized, float actualDeltaTime, float ltAlpha) {
        if (active && inTableBounds) {
            batch.setColor(1f, 1f, 1f, 1);
            super.renderNoBg(batch, deltaNormalized, actualDeltaTime, ltAlpha);
        }
    }

    /**
     * Once flipAlpha exceeds 1.0, both faces only re-enable wobble on the more button.
     */
    @Override
    protected void updateFlip(float deltaNormalized) {
        super.updateFlip(deltaNormalized);
        if (flipAlpha > 1.0f) {
            if (flippedToBack) {
                more.setWobbleReact(true);
            } else {
                more.setWobbleReact(true);
            }
        }
    }

    @Override
    protected void updateExtraButtons(float deltaNormalized) {
        super.updateExtraButtons(deltaNormalized);

        float buttonHeight = 0.22f*bounds.height;
    }

    /**
     * The info button counts only on the front. While it is held, the empty branch swallows all
     * other input. A card tap acts only when the table auto-populates and its goal is
     * HIGHLIGHT_ITEM_ON_CHARM. If the item manager accepts the highlight, the chest fragment
     * closes; otherwise the detail screen opens. Any other goal makes the tap do nothing here.
     */
    @Override
    public void updateInput(float deltaNormalized) {
        if (active && inTableBounds) {
            super.updateInput(deltaNormalized);
            // the info button is only checked on the front side
            if (!flippedToBack && infoButton.checkInput()) {
                goToCharmItemDetailScreen();
            } else if (infoButton.depressed)  {
            }  else if (checkInput()) {

                if (more.depressed == false &&
                        infoButton.depressed == false &&
                        flipping == false) {
                        if (table.automaticallyPopulateResults && table.tableClickGoalType == CardTable.CardTableClickGoalType.HIGHLIGHT_ITEM_ON_CHARM) {
                            if (engine.itemManager.onCharmItemSelectedForHilight(charmItem)) {
                                engine.game.closeFragment(EngineController.FragmentStateType.CHARM_ITEM_CHEST);
                            } else {
                                goToCharmItemDetailScreen();
                            }
                        }
                }
            }
        }

    }

    /**
     * Requests the item's info from the network and sets the focused item base and charm item
     * before the fragment opens, passing true where the wrapper card passes false.
     */
    private void goToCharmItemDetailScreen() {
        engine.netManager.getCharmItemInfo(charmItem);
        engine.storeManager.setFocusItemBase(charmItem.getItemBase());
        engine.storeManager.setFocusCharmItem(charmItem);
        engine.game.openFragment(EngineController.FragmentStateType.CHARM_ITEM_FOCUS, true);
    }

    @Override
    public void deActivate() {
        // Drops the item after base deactivation; renderButtons and renderText skip their work
        // when it is null.
        super.deActivate();
        charmItem = null;
    }

    @Override
    public void setSize(float width, float height) {
        // avWidth is a fifth of the new width, so a width of 250 gives 50.
        super.setSize(width, height);
        avWidth = width*0.2f;
    }

    @Override
    public void cancelDepressedInput() {
        super.cancelDepressedInput();
    }


}
