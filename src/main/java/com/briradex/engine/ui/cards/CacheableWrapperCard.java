/*
 * Shows one ScrollingCacheableWrapper as a tile in a CardTable. activate binds the wrapper and
 * sizes the labels. checkImageAssigned copies the loaded texture region into the image sprite
 * once, and updateUIChange letterboxes that image inside the card bounds. The render methods draw
 * an optional locked-color circle, a title pane and the star button on the front, and report,
 * share and settings buttons on the back. A tap on the card body is dispatched on the wrapper's
 * flags: items and charms open a focus fragment, while shop assets and aura colors go to the
 * network manager. After that the optional TouchActionListener is notified.
 */
package com.briradex.engine.ui.cards;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.briradex.engine.EngineController;
import com.briradex.engine.StoreManager;
import com.briradex.engine.assets.ScrollingCacheableWrapper;
import com.briradex.engine.ui.base.CardBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.CardTable;
import com.briradex.engine.ui.element.Label;

public class CacheableWrapperCard extends CardBase {
    //style
    private float avWidth;
    /**
     * Scratch value reused every frame by updateUIChange to hold the centering offset of the
     * letterboxed image.
     */
    float intermediate;
    Color replyCountColor = new Color(0,0.6f,0, 1);
    /**
     * Font scale handed to the three back-side button labels in init, equal to the small font
     * scale.
     */
    float settingFontSize;
    //text
    Label unameLabel;

    //buttons
    Button star;
    Button report;
    Button share;
    Button settings;

    //model
    public ScrollingCacheableWrapper scrollingCacheableWrapper;
    boolean usernameLabelSet = false;

    /**
     * Optional callback; updateInput calls it after any accepted card-body tap, and a null
     * listener is simply skipped.
     */
    TouchActionListener touchActionListener;


    /**
     * Only the name label is built here; the four buttons are created in init, so star, report,
     * share and settings stay null until init has run.
     */
    public CacheableWrapperCard(EngineController controller, CardTable cardTable) {
        super(controller, cardTable);
        unameLabel = new Label(controller, controller.game.assetProvider.fontMain, controller.game.assetProvider.fontScaleMedium);
        unameLabel.setSingleLine(true);
        unameLabel.setColor(Color.WHITE);
        unameLabel.setAlign(8);
        unameLabel.setMinFontScale(controller.game.assetProvider.fontScaleXSmall*0.7f);
        unameLabel.setSidePadding(controller.mindim * 0.008f);
        unameLabel.setCenterVertically(true);
    }

    public void setTouchActionListener(TouchActionListener touchActionListener) {
        this.touchActionListener = touchActionListener;
    }

    @Override
    public void init() {
        super.init();
        // Created with a zero origin and unit size because updateUIChange re-places the star every
        // frame through set.
        star = new Button(engine, 0, 0, 1, 1, true);
        star.setTexture(engine.game.assetProvider.happyFaceEmpty);
        star.setColor(Color.WHITE);
        star.setWobbleReact(true);
        star.setSound(engine.game.assetProvider.buttonSound);

        settingFontSize =  1.0f * engine.game.assetProvider.fontScaleSmall;

        // The three back-side buttons share a 0.35 gray pressed color, black text and an empty
        // label; their font scale is overwritten on each render from the card height.
        report = new Button(engine, 0, 0, 1, 1, true);
        report.setTexture(engine.game.assetProvider.buttonRightBubble);
        report.setColor(Color.WHITE);
        report.setWobbleReact(true);
        report.setSound(engine.game.assetProvider.buttonSound);
        report.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.0f));
        report.setTextAlignment(10);
        report.setLabel("", engine.game.assetProvider.fontMain, settingFontSize);
        report.setFontColor(Color.BLACK);

        share = new Button(engine, 0, 0, 1, 1, true);
        share.setTexture(engine.game.assetProvider.buttonRightBubble);
        share.setColor(Color.WHITE);
        share.setWobbleReact(true);
        share.setSound(engine.game.assetProvider.buttonSound);
        share.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.0f));
        share.setTextAlignment(10);
        share.setLabel("", engine.game.assetProvider.fontMain, settingFontSize);
        share.setFontColor(Color.BLACK);
        share.setAutoPlacement(true);


        settings = new Button(engine, 0, 0, 1, 1, true);
        settings.setTexture(engine.game.assetProvider.buttonRightBubble);
        settings.setColor(Color.WHITE);
        settings.setWobbleReact(true);
        settings.setSound(engine.game.assetProvider.buttonSound);
        settings.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.0f));
        settings.setTextAlignment(10);
        settings.setLabel("", engine.game.assetProvider.fontMain, settingFontSize);
        settings.setFontColor(Color.BLACK);
        settings.setAutoPlacement(true);
    }


    /**
     * Card objects are reused, so each call rebinds the wrapper and resets the title flag, which
     * makes renderText load the new name once.
     */
    public void activate(ScrollingCacheableWrapper scrollingCacheableWrapper) {
        this.scrollingCacheableWrapper = scrollingCacheableWrapper;
        titleLabelSet = false;
        usernameLabelSet = false;


        // The image sprite may not exist yet; resetting it and the remembered color to white keeps
        // a tint set by checkImageAssigned for an earlier wrapper from carrying over.
        if (topSpriteImage != null) {
            topSpriteImage.setColor(Color.WHITE);
        }
        topSpriteImageColor = Color.WHITE;

        // Example: a target of 300 x 400 gives a 300 x 56 name label.
        unameLabel.setSizeForceResize(targetWidth*1.0f, targetHeight*0.14f);
        // The wrapper's orderId and a random color from the specializer are passed to the base
        // activation.
        super.activate(this.scrollingCacheableWrapper.orderId, engine.specializer.getRandomColor());

        titleLabel.setSingleLine(false);
        titleLabel.setSizeForceResize(targetWidth*1.0f, targetHeight*0.22f);
        titleLabel.setAlign(8);
        this.scrollingCacheableWrapper = scrollingCacheableWrapper;

    }

    /**
     * Polled until it succeeds. hasImage turns true as soon as a cacheable exists, even if it is
     * still loading. The region is copied only after isLoaded, and imageAssignedToSprite then
     * latches so the copy happens once. keepUpdatingUI asks the table to keep laying out, so the
     * new width/height ratio reaches updateUIChange.
     */
    @Override
    protected void checkImageAssigned() {
        if (active) {
            if (imageAssignedToSprite == false) {
                if (scrollingCacheableWrapper != null && scrollingCacheableWrapper.cacheable != null) {
                    hasImage = true;
                    if (scrollingCacheableWrapper.cacheable.isLoaded && scrollingCacheableWrapper.cacheable != null) {
                        topSpriteImage.setRegion(scrollingCacheableWrapper.cacheable.getRegion());
                        // A wrapper color tints the image and is remembered in
                        // topSpriteImageColor. Without one, the image stays white and the
                        // remembered color keeps the white set in activate.
                        if (scrollingCacheableWrapper.color != null) {
                            topSpriteImage.setColor(scrollingCacheableWrapper.color);
                            topSpriteImageColor = scrollingCacheableWrapper.color;
                        } else {
                            topSpriteImage.setColor(Color.WHITE);
                        }
                        imageAssignedToSprite = true;
                        table.keepUpdatingUI();
                        sourceImageWidthHeightRatio = scrollingCacheableWrapper.cacheable.getWidthOverHeight();
                    }
                }
            }
        }
    }

    @Override
    public void open() {
        super.open();
    }

    /**
     * Overridden with an empty body, so calling flip on this card does nothing here.
     */
    @Override
    public void flip() {
    }

    /**
     * Fits the image inside the bounds with its aspect kept. Example: with 200 x 300 bounds (ratio
     * 0.667) and an image ratio of 2.0, the image is 200 x 100 and the offset is (300-100)/2 = 100
     * on y. With an image ratio of 0.5, the image is 150 x 300 and the offset is (200-150)/2 = 25
     * on x.
     */
    @Override
    public void updateUIChange(float deltaNormalized, float actualDeltaTime, float ltAlpha) {
        if (active) {
            super.updateUIChange(deltaNormalized, actualDeltaTime, ltAlpha);
            topSprite.setBounds(bounds.x, bounds.y, bounds.width, bounds.height);
            if (hasImage) {
                if (sourceImageWidthHeightRatio > boundsWidthToHeightRatio) {
                    intermediate = bounds.height - bounds.width / sourceImageWidthHeightRatio;
                    intermediate *= 0.5f;
                    topSpriteImage.setBounds(bounds.x, bounds.y + intermediate, bounds.width, bounds.width / sourceImageWidthHeightRatio);
                } else {
                    intermediate = bounds.width - bounds.height * sourceImageWidthHeightRatio;
                    intermediate *= 0.5f;
                    topSpriteImage.setBounds(bounds.x + intermediate, bounds.y, bounds.height * sourceImageWidthHeightRatio, bounds.height);
                }
            }
            // The title sits at the bounds origin corner, and the star sits in the opposite corner
            // with a 4% margin.
            titleLabel.setPosition(bounds.x,bounds.y);
            //star icon
            float buttonSize = bounds.width*0.17f;
            // Example: a width of 200 gives a 34-unit star whose x is bounds.x + 192 - 34 =
            // bounds.x + 158.
            star.set(bounds.x + bounds.width * 0.96f - buttonSize, bounds.y + bounds.height * 0.96f - buttonSize,
                    buttonSize,buttonSize, false);
        }

    }

    /**
     * Buttons are drawn only once widthAlpha passes 0.2. The front draws a black pane at
     * 0.4*ltAlpha behind the title and resets the batch to opaque white so the star is not
     * darkened.
     */
    @Override
    public void renderButtons(SpriteBatch batch, float deltaNormalized, float actualDeltaTime, float ltAlpha) {
        if (active && inTableBounds) {
            if (scrollingCacheableWrapper != null) {
                super.renderButtons(batch, deltaNormalized, actualDeltaTime, ltAlpha);
                if (widthAlpha > 0.2f) {
                    if (flippedToBack == false) {
                        batch.setColor(0,0,0,0.4f*ltAlpha);
                        batch.draw(engine.game.assetProvider.pane, titleLabel.getX(), titleLabel.getY(), titleLabel.getWidth(), titleLabel.getHeight());
                        batch.setColor(1,1,1,1);
                        star.render(batch, deltaNormalized);
                    } else {
                        batch.setColor(1,1,1,1);
                        // Changes the shared main font to near-black, which also affects any later
                        // text drawn with fontMain until it is recolored.
                        engine.game.assetProvider.fontMain.setColor(0.05f,0.05f,0.05f,1);

                        // The font scale follows card height, so a height of 300 gives a scale of
                        // 0.45; the padding is 12% of the button's drawn width.
                        report.setFontScale(bounds.height*0.0015f);
                        report.setTextIconPadding(report.drawBounds.width*0.12f);
                        report.renderWithAlpha(batch, deltaNormalized, 1f);
                        report.renderText(batch, engine.game.assetProvider.fontMain, 0.66f, report.getFontScale());

                        share.setFontScale(bounds.height*0.0015f);
                        share.setTextIconPadding(share.drawBounds.width*0.12f);
                        share.renderWithAlpha(batch, deltaNormalized, 1f);
                        share.renderText(batch, engine.game.assetProvider.fontMain, 0.66f, share.getFontScale());

                        settings.setFontScale(bounds.height*0.0015f);
                        settings.setTextIconPadding(settings.drawBounds.width*0.12f);
                        settings.renderWithAlpha(batch, deltaNormalized, 1f);
                        settings.renderText(batch, engine.game.assetProvider.fontMain, 0.66f, settings.getFontScale());
                        star.render(batch, deltaNormalized);
                    }
                }
            }
        }
    }

    /**
     * The title text is set once per activation, only on the front and only for a non-empty name.
     * An empty name leaves titleLabelSet false, so the check repeats every frame.
     */
    @Override
    public void renderText(SpriteBatch batch, float deltaNormalized, float actualDeltaTime, float ltAlpha) {
        if (active && inTableBounds) {
            super.renderText(batch, deltaNormalized, actualDeltaTime, ltAlpha);
            if (widthAlpha > 0.2f) {
                if (flippedToBack == false) {
                    if (scrollingCacheableWrapper != null && scrollingCacheableWrapper.name.length() > 0) {
                        if (titleLabelSet == false) {
                            titleLabelSet = true;
                            titleLabel.setColor(Color.WHITE);
                            titleLabel.setMaxFontScale(engine.game.assetProvider.fontScaleSmall*0.95f);
                            titleLabel.setContent(scrollingCacheableWrapper.name);
                        }
                    }
                }
            }
        }
    }

    /**
     * A wrapper with a lockedColor gets a circle of that color across the full bounds, drawn
     * before the card. The batch is then reset to white and the card is drawn through renderNoBg,
     * without the base background.
     */
    @Override
    public void render(SpriteBatch batch, float deltaNormalized, float actualDeltaTime, float ltAlpha) {
        if (active && inTableBounds) {
            if (scrollingCacheableWrapper.lockedColor != null) {
                batch.setColor(scrollingCacheableWrapper.lockedColor);
                batch.draw(engine.assets.circle,bounds.x, bounds.y, bounds.width, bounds.height);
            }

            batch.setColor(1f, 1f, 1f, 1);
            super.renderNoBg(batch, deltaNormalized, actualDeltaTime, ltAlpha);
        }
    }

    /**
     * While flipAlpha is above 1.0, wobble is re-enabled every frame on the buttons of the face in
     * view: all five on the back, and only the star and more on the front.
     */
    @Override
    protected void updateFlip(float deltaNormalized) {
        super.updateFlip(deltaNormalized);
        if (flipAlpha > 1.0f) {
            if (flippedToBack) {
                report.setWobbleReact(true);
                share.setWobbleReact(true);
                settings.setWobbleReact(true);
                more.setWobbleReact(true);
                star.setWobbleReact(true);
            } else {
                star.setWobbleReact(true);
                more.setWobbleReact(true);
            }
        }
    }

    /**
     * Lays out three back-side rows at 70% width with an 11% left inset, each 22% of the height
     * tall. Their y offsets are 16% (settings), 38.5% (report) and 61% (share), leaving 0.5% gaps.
     * With a height of 300, the rows start at 48, 115.5 and 183, each 66 tall.
     */
    @Override
    protected void updateExtraButtons(float deltaNormalized) {
        super.updateExtraButtons(deltaNormalized);

        float buttonHeight = 0.22f*bounds.height;

        report.set(bounds.x + bounds.width * 0.11f, bounds.y + bounds.height * 0.385f,
                bounds.width*0.7f, buttonHeight, false);
        share.set(bounds.x + bounds.width * 0.11f, bounds.y + bounds.height * 0.61f,
                bounds.width*0.7f, buttonHeight, false);
        settings.set(bounds.x + bounds.width * 0.11f, bounds.y + bounds.height * 0.16f,
                bounds.width*0.7f, buttonHeight, false);
    }

    /**
     * The star is checked first on both faces. A completed star tap sends a tracking event and
     * returns, and a star still held down also returns, so the same touch never counts as a card
     * tap.
     */
    @Override
    public void updateInput(float deltaNormalized) {
        if (active && inTableBounds) {
            super.updateInput(deltaNormalized);
            if (flippedToBack) {
                if (star.checkInput()) {
                    engine.actionResolver.trackEvent("Board Screen", "Tile Star", "");
                    return;
                }
                if (star.depressed) {
                    return;
                }

            } else {
                //star
                if (star.checkInput()) {
                    engine.actionResolver.trackEvent("Board Screen", "Tile Star", "");
                    return;
                }
                if (star.depressed) {
                    return;
                }
            }

            // A card tap is ignored while the more button is held or a flip runs. Only the first
            // true flag is handled, in the order item, charm, shop background, shop platform, aura
            // color. The listener fires afterwards even if no flag matched or the level check
            // failed.
            if (checkInput()) {

                if (more.depressed == false && flipping == false) {
                    if (scrollingCacheableWrapper.is_item) {
                        // Clears any focused user item and focuses the base. Full info is
                        // requested only when the full image is still null, and the focus fragment
                        // is then opened.
                        StoreManager.ItemBase itemBase = engine.storeManager.getItemBase(scrollingCacheableWrapper.id);
                        engine.storeManager.setFocusUserItem(null);
                        engine.storeManager.setFocusItemBase(itemBase);
                        if (itemBase.getImageFull() == null) {
                            engine.netManager.getItemInfo(itemBase);
                        }
                        engine.game.openFragment(EngineController.FragmentStateType.USER_ITEM_FOCUS, false);
                    } else if (scrollingCacheableWrapper.is_charm) {
                        StoreManager.CharmBase charmBase = engine.storeManager.getCharmBase(scrollingCacheableWrapper.id);
                        engine.storeManager.setFocusUserCharm(null);
                        engine.storeManager.setFocusCharmBase(charmBase);
                        if (charmBase.getImageFull() == null) {
                            engine.netManager.getCharmInfo(charmBase);
                        }
                        engine.game.openFragment(EngineController.FragmentStateType.USER_CHARM_FOCUS, false);
                    } else if (scrollingCacheableWrapper.is_shop_bg_asset) {
                        // The boolean picks background (true) or platform (false); both use the
                        // charm id of the currently focused user charm.
                        engine.netManager.setShopCustomizableAsset(scrollingCacheableWrapper.id, true, engine.storeManager.getFocusUserCharm().charm_id);
                    } else if (scrollingCacheableWrapper.is_shop_platform_asset) {
                        engine.netManager.setShopCustomizableAsset(scrollingCacheableWrapper.id, false, engine.storeManager.getFocusUserCharm().charm_id);
                    } else if (scrollingCacheableWrapper.is_charm_aura_color) {
                        // Example: with required_int 5, a charm at level 5 passes, while level 4
                        // shows "Need 5 Level to Unlock". On success, the local fxColorString is
                        // updated at once, the picker closes and the focus charm is refreshed.
                        if (engine.storeManager.getFocusUserCharm().level >= scrollingCacheableWrapper.required_int) {
                            engine.netManager.setCharmAuraColor(engine.storeManager.getFocusUserCharm(), scrollingCacheableWrapper.color);

                            engine.storeManager.getFocusUserCharm().fxColorString = scrollingCacheableWrapper.color.toString();
                            engine.game.closeFragment(EngineController.FragmentStateType.SELECT_CHARM_AURA_COLOR);
                            engine.game.refreshFocusCharm();
                        } else {
                            engine.alertManager.alert("Need " + scrollingCacheableWrapper.required_int + " Level to Unlock");
                        }
                    }



                    if (touchActionListener != null) {
                        touchActionListener.onTouched();
                    }
                }
            }
        }
    }

    /**
     * Drops the wrapper after the base deactivation; renderButtons and renderText skip their work
     * when it is null.
     */
    @Override
    public void deActivate() {
        super.deActivate();
        scrollingCacheableWrapper = null;
    }

    @Override
    public void setSize(float width, float height) {
        // avWidth is a fifth of the new width, so a width of 250 gives 50.
        super.setSize(width, height);
        avWidth = width*0.2f;
    }

    /**
     * Also clears the pressed state of all four extra buttons, so updateInput's star.depressed
     * check does not keep swallowing input after a cancel.
     */
    @Override
    public void cancelDepressedInput() {
        super.cancelDepressedInput();
        star.depressed = false;
        share.depressed = false;
        report.depressed = false;
        settings.depressed = false;
    }


}
