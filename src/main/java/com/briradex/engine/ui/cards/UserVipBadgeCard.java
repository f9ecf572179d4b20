/*
 * Shows one VipBadgeImage as a non-flipping card in a CardTable and lets the user pick it as their
 * VIP badge. activate binds the badge and hands its order id and a random color to CardBase.
 * checkImageAssigned copies the badge image into the card once it has loaded, and updateUIChange
 * lays the card out around that image. A tap on the card body sends the badge to the network
 * manager, shows an alert and closes the badge selector. init must run before layout, drawing or
 * input, because it creates the star and the three bubble buttons those methods use.
 */
package com.briradex.engine.ui.cards;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.ui.base.CardBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.CardTable;
import com.briradex.engine.ui.element.Label;
import com.briradex.engine.ui.element.VipBadgeImage;

public class UserVipBadgeCard extends CardBase {
    /**
     * Width over height of the onlineUsers region, computed in init.
     */
    float uOnlineSpriteRatio;
    Sprite usersOnlineSprite;
    Color replyCountColor = new Color(0.0f, 0.6f, 0.0f, 1);

    /**
     * Badge shown by this card: set by activate and cleared by deActivate, so the null checks
     * below cover a recycled, inactive card.
     */
    public VipBadgeImage userCharm;

    Label unameLabel;
    Label charmCountLabel;
    /**
     * Reset by activate so label setup runs again for each newly bound badge.
     */
    boolean usernameLabelSet;
    Button star;
    Button report;
    Button share;
    Button settings;

    /**
     * Starting font scale for the three bubble labels; renderButtons replaces it with a scale
     * taken from the card height.
     */
    float settingFontSize;

    /**
     * Only the two labels are built here; the buttons come later in init.
     */
    public UserVipBadgeCard(EngineController engine, CardTable table) {
        super(engine, table);

        // Multi-line, left-aligned label that may shrink to 0.7 of the extra-small scale; its side
        // padding follows engine.mindim, so it scales with the screen.
        unameLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleMedium);
        unameLabel.setSingleLine(false);
        unameLabel.setColor(new Color(0.1f,0.1f,0.1f,1f));
        unameLabel.setAlign(Align.left);
        unameLabel.setMinFontScale(engine.game.assetProvider.fontScaleXSmall * 0.7f);
        unameLabel.setSidePadding(engine.mindim * 0.008f);
        unameLabel.setCenterVertically(true);

        // Single-line, right-aligned count label; updateUIChange pins its right edge to the card's
        // right edge.
        charmCountLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleSmall * 0.86f);
        charmCountLabel.setSingleLine(true);
        charmCountLabel.setColor(Color.DARK_GRAY);
        charmCountLabel.setAlign(Align.right);
        charmCountLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.7f);
        charmCountLabel.setSidePadding(engine.mindim * 0.008f);
        charmCountLabel.setCenterVertically(true);

    }

    @Override
    public void init() {
        super.init();
        usersOnlineSprite = new Sprite(engine.game.assetProvider.onlineUsers);
        usersOnlineSprite.setColor(Color.WHITE);
        // The float casts prevent integer division: a 64x32 region gives 2.0, not a truncated int.
        uOnlineSpriteRatio = (float)engine.game.assetProvider.onlineUsers.getRegionWidth() / (float)engine.game.assetProvider.onlineUsers.getRegionHeight();

        // Created at size 1x1 at the origin; updateUIChange gives it its real place each layout
        // pass.
        star = new Button(engine, 0, 0, 1, 1, true);
        star.setTexture(engine.game.assetProvider.happyFaceEmpty);
        star.setColor(Color.WHITE);
        star.setWobbleReact(true);
        star.setSound(engine.game.assetProvider.buttonSound);

        settingFontSize = 1 * engine.game.assetProvider.fontScaleSmall;

        // report, share and settings share the bubble texture, the dark pressed tint and a
        // top-left empty label; only share and settings turn on auto placement.
        report = new Button(engine,0,0,1f,1f,true);
        report.setTexture(engine.game.assetProvider.buttonRightBubble);
        report.setColor(Color.WHITE);
        report.setWobbleReact(true);
        report.setSound(engine.game.assetProvider.buttonSound);
        report.setColorDepressed(new Color(0.35f,0.35f,0.35f,1));
        report.setTextAlignment(Align.topLeft);
        report.setLabel("", engine.game.assetProvider.fontMain, settingFontSize);
        report.setFontColor(Color.BLACK);

        share = new Button(engine,0,0,1f,1f,true);
        share.setTexture(engine.game.assetProvider.buttonRightBubble);
        share.setColor(Color.WHITE);
        share.setWobbleReact(true);
        share.setSound(engine.game.assetProvider.buttonSound);
        share.setColorDepressed(new Color(0.35f,0.35f,0.35f,1));
        share.setTextAlignment(Align.topLeft);
        share.setLabel("", engine.game.assetProvider.fontMain, settingFontSize);
        share.setFontColor(Color.BLACK);
        share.setAutoPlacement(true);

        settings = new Button(engine,0,0,1f,1f,true);
        settings.setTexture(engine.game.assetProvider.buttonRightBubble);
        settings.setColor(Color.WHITE);
        settings.setWobbleReact(true);
        settings.setSound(engine.game.assetProvider.buttonSound);
        settings.setColorDepressed(new Color(0.35f,0.35f,0.35f,1));
        settings.setTextAlignment(Align.topLeft);
        settings.setLabel("", engine.game.assetProvider.fontMain, settingFontSize);
        settings.setFontColor(Color.BLACK);
        settings.setAutoPlacement(true);
    }

    /**
     * Precondition: userCharm must not be null, since getOrderId is called on it. The two label
     * sizes come from targetWidth and targetHeight before super.activate runs.
     */
    public void activate(VipBadgeImage userCharm) {
        this.userCharm = userCharm;
        titleLabelSet = false;
        usernameLabelSet = false;
        unameLabel.setSizeForceResize(targetWidth * 0.63f, targetHeight * 0.14f);

        charmCountLabel.setSizeForceResize(targetWidth * 0.2f, targetHeight * 0.15f);

        super.activate(this.userCharm.getOrderId(), engine.specializer.getRandomColor());

        // titleLabel is sized and its padding zeroed after super.activate, so these values are the
        // last ones applied to it.
        titleLabel.setSizeForceResize(targetWidth * 0.85f, targetHeight * 0.15f);
        titleLabel.setTopPadding(0);
        titleLabel.setBottomPadding(0);
        titleLabel.setSidePadding(0);

        this.userCharm = userCharm;
    }

    @Override
    protected void checkImageAssigned() {
        if (active && !imageAssignedToSprite && userCharm != null) {
            if (userCharm != null) {
                hasImage = true;
                if (userCharm.isLoaded && userCharm != null) {
                    topSpriteImage.setRegion(userCharm.getRegion());
                    topSpriteImage.setColor(Color.WHITE);
                    imageAssignedToSprite = true;
                    table.keepUpdatingUI();
                    sourceImageWidthHeightRatio = userCharm.getWidthOverHeight();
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
        //badge cards don't flip
    }

    @Override
    public void updateUIChange(float alpha, float glowAlpha, float glowTime) {
        if (active) {
            super.updateUIChange(alpha, glowAlpha, glowTime);
            topSprite.setBounds(bounds.x, bounds.y, bounds.width, bounds.height);

            //calculate aspect ratio and leave padding if needed
            if (hasImage) {
                // Wider image, ratio 2 on a 100x80 card whose boundsWidthToHeightRatio is 1.25: it
                // takes the full width of 100 and a height of 100 / 2 = 50.
                if (sourceImageWidthHeightRatio > boundsWidthToHeightRatio) {
                    intermediate = 0;
                    topSpriteImage.setBounds(bounds.x, bounds.y + intermediate + (bounds.height * 0.15f), bounds.width, bounds.width / sourceImageWidthHeightRatio);
                } else {
                    // Taller image, ratio 0.5 on a 100x80 card: it is drawn 80 * 0.5 = 40 wide,
                    // and the spare 100 - 40 = 60 is halved to a 30 inset, which centres it.
                    intermediate = bounds.width - (bounds.height * sourceImageWidthHeightRatio);
                    intermediate *= 0.5f;
                    topSpriteImage.setBounds(bounds.x + intermediate, bounds.y + (bounds.height * 0.15f), bounds.height * sourceImageWidthHeightRatio, bounds.height);
                }
            }
            charmCountLabel.setPosition(bounds.x + bounds.width - charmCountLabel.getWidth(), bounds.y);
            titleLabel.setPosition(bounds.x, bounds.y);

            // The star is square, 17% of the width, inset 4% from the top-right corner. For
            // 100x80: sw = 17, x = 96 - 17 = 79, y = 76.8 - 17 = 59.8.
            float sw = bounds.width * 0.17f;
            star.set(bounds.x + (bounds.width * 0.96f) - sw, bounds.y + (bounds.height * 0.96f) - sw, sw, sw, false);

        }

    }

    @Override
    public void renderButtons(SpriteBatch batch, float glowAlpha, float glowTime, float glowSpeed) {
        if (active && inTableBounds && userCharm != null) {
            super.renderButtons(batch, glowAlpha, glowTime, glowSpeed);

            if (widthAlpha > 0.2f) {
                if (flippedToBack) {
                    // Resets the batch tint to opaque white so a tint left by earlier draws does
                    // not color the buttons.
                    batch.setColor(Color.WHITE.r,Color.WHITE.g,Color.WHITE.b,1f);
                    engine.game.assetProvider.fontMain.setColor(0.05f, 0.05f, 0.05f, 1);

                    report.setFontScale(bounds.height * 0.0015f);
                    // Text is indented by 12% of the button's drawn width.
                    report.setTextIconPadding(report.drawBounds.width * 0.12f);
                    report.renderWithAlpha(batch, glowAlpha, 1f);
                    report.renderText(batch, engine.game.assetProvider.fontMain, 0.66f, report.getFontScale());

                    share.setFontScale(bounds.height * 0.0015f);
                    share.setTextIconPadding(share.drawBounds.width * 0.12f);
                    share.renderWithAlpha(batch, glowAlpha, 1f);
                    share.renderText(batch, engine.game.assetProvider.fontMain, 0.66f, share.getFontScale());

                    settings.setFontScale(bounds.height * 0.0015f);
                    settings.setTextIconPadding(settings.drawBounds.width * 0.12f);
                    settings.renderWithAlpha(batch, glowAlpha, 1f);
                    settings.renderText(batch, engine.game.assetProvider.fontMain, 0.66f, settings.getFontScale());

                    star.render(batch, glowAlpha);

                }

            }

        }
    }

    @Override
    public void renderText(SpriteBatch batch, float glowAlpha, float glowTime, float glowSpeed) {
        if (active && inTableBounds) {
            super.renderText(batch, glowAlpha, glowTime, glowSpeed);

            if (widthAlpha > 0.2f) {
                if (!flippedToBack && userCharm != null && "".length() > 0) {
                    if (!titleLabelSet) {
                        titleLabelSet = true;
                        titleLabel.setColor(Color.BLACK);
                        titleLabel.setMaxFontScale(engine.game.assetProvider.fontScaleSmall * 0.95f);
                        titleLabel.setContent("");
                    }
                    charmCountLabel.render(batch, glowAlpha, flipLabelAlpha);

                }

            }

        }
    }

    @Override
    public void render(SpriteBatch batch, float glowAlpha, float glowTime, float glowSpeed) {
        if (active && inTableBounds) {
            //render base components
            batch.setColor(Color.WHITE.r,Color.WHITE.g,Color.WHITE.b,1f);
            super.renderNoBg(batch, glowAlpha, glowTime, glowSpeed);

        }
    }


    @Override
    protected void updateFlip(float time) {
        super.updateFlip(time);
        if (flipAlpha > 1) {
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

    @Override
    protected void updateExtraButtons(float time) {
        super.updateExtraButtons(time);
        float bheight = bounds.height * 0.22f;
        report.set(bounds.x + (bounds.width * 0.11f), bounds.y + (bounds.height * 0.385f), bounds.width * 0.7f, bheight, false);
        share.set(bounds.x + (bounds.width * 0.11f), bounds.y + (bounds.height * 0.610f), bounds.width * 0.7f, bheight, false);
        settings.set(bounds.x + (bounds.width * 0.11f), bounds.y + (bounds.height * 0.160f), bounds.width * 0.7f, bheight, false);

    }

    @Override
    public void updateInput(float time) {
        if (active && inTableBounds) {

            //check the input for star as well !
            super.updateInput(time);


            if (flippedToBack) {
               if (star.checkInput()){
                    engine.actionResolver.trackEvent("Board Screen","Tile Star","");
                    return;
                }

               else if (star.depressed) return;
            }

            else {
                if (star.checkInput()){
                        engine.actionResolver.trackEvent("Board Screen","Tile Star","");
                        return;
                    }

                else if (star.depressed) return;

            }
            //end check override star

            if (checkInput()) {
                if (!more.depressed && !flipping) {
                    engine.netManager.setVipBadge(userCharm);
                    engine.alertManager.alert("Updated VIP badge");
                    this.engine.game.closeFragment(EngineController.FragmentStateType.VIP_BADGE_SELECTOR);

                }
            }
        }
    }

    @Override
    public void deActivate() {
        super.deActivate();
        this.userCharm = null;

    }

    private float avWidth;
    @Override
    public void setSize(float w, float h) {
        super.setSize(w,h);
        avWidth = 0.2f * w;
    }

    /**
     * Scratch value for the centring inset computed in updateUIChange.
     */
    float intermediate;

    @Override
    public void cancelDepressedInput() {
        super.cancelDepressedInput();
        star.depressed = false;
        share.depressed = false;
        report.depressed = false;
        settings.depressed = false;

    }


}
