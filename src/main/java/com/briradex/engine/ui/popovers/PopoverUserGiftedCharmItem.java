/*
 * A feed popover that shows another user's avatar, name, a two-part message and an item thumbnail,
 * with a fold-out platter of Report and Settings buttons. init stores the payload user and
 * message, and initExtra builds the platter buttons, an avatar hit area and two icon sprites.
 * updateUi lays every bound out from drawBounds. render advances age, derives alpha and the
 * xTweener/yTweener offsets, and draws the panes; renderCachebles and renderText draw on top using
 * the offsets render last computed. updateInput routes presses to the profile, the platter toggle,
 * the report screen or the wall settings screen.
 */
package com.briradex.engine.ui.popovers;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Align;
import com.drarora.ui.fragments.ReportFragment;
import com.briradex.engine.EngineController;
import com.briradex.engine.StoreManager;
import com.briradex.engine.orm.CharmItem;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.ui.base.PopoverBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Pane;

public class PopoverUserGiftedCharmItem extends PopoverBase {

    // configuration
    public UserCG otherUser;

    /**
     * Both ids are written only through setCapsuleImage.
     */
    int charmId;
    int charmItemUniqueId;
    CharmItem focusCharmItem;

    /**
     * Source of the thumbnail drawn in renderCachebles; while null no item is drawn.
     */
    StoreManager.ItemBase itemBase;

    /**
     * Button over picBounds used as the avatar's press area; it is not in buttons, so the platter
     * loop in render never draws it.
     */
    Button avatarPlaceholder;
    Sprite reportSprite;
    Sprite settingsSprite;

    /**
     * Starts empty so renderText draws an empty time label until a value is assigned.
     */
    public PopoverUserGiftedCharmItem(EngineController engine) {
        super(engine);
        timeAgoMessage = "";
    }

    @Override
    public void init(Object payload, boolean isUser, float maxAgeModifier, float everyModifier, float altModifier, Pane pane, Color bgColor, String message) {
        // The base init runs first so its fields exist before this class reads them; the cast
        // throws ClassCastException if the payload is not a UserCG.
        super.init(payload, isUser, maxAgeModifier, everyModifier, altModifier, pane, bgColor, message);
        this.otherUser = (UserCG) payload;
        this.message = message;
        // Builds the buttons after the base init, because they are sized from extraDrawBounds and
        // picBounds.
        initExtra();

        // repaint text
        subMessageLabel.setColor(Color.WHITE);
        // All three labels are forced to white, whatever colour the base init gave them.
        messageLabel.setColor(Color.WHITE);
        titleLabel.setColor(Color.WHITE);
    }

    @Override
    public void initExtra() {
        // Padding is a fraction of mindim, so the icon gap scales with the screen's smaller side.
        float iconPadding = engine.mindim * 0.028f;

        // set extra button platter
        extraButtonBR = new Button(engine, extraDrawBounds.x + extraDrawBounds.width * 0.02f, extraDrawBounds.y + extraDrawBounds.height * 0.52f, extraDrawBounds.width * 0.47f, extraDrawBounds.height * 0.3f,false);
        // Both platter buttons start with the same bounds; updateUi moves Report to the bottom and
        // Settings to the top of extraDrawBounds on each layout.
        extraButtonBR.setTexture(engine.game.assetProvider.buttonRightBubble);
        extraButtonBR.setColor(new Color(1f,1f,1f,1f));
        extraButtonBR.setColorDepressed(new Color(0.8f,0.8f,0.8f,0.8f));
        extraButtonBR.setWobbleReact(true);
        extraButtonBR.setLabel("Report");
        extraButtonBR.setTextIconPadding(iconPadding);
        extraButtonBR.setTextAlignment(Align.topLeft);
        extraButtonBR.setSound(engine.game.assetProvider.buttonSound);

        // Settings button, set up the same way as Report apart from its label.
        extraButtonTR = new Button(engine, extraDrawBounds.x + extraDrawBounds.width * 0.02f, extraDrawBounds.y + extraDrawBounds.height * 0.52f, extraDrawBounds.width * 0.47f, extraDrawBounds.height * 0.3f,false);
        extraButtonTR.setTexture(engine.game.assetProvider.buttonRightBubble);
        extraButtonTR.setColor(new Color(1f,1f,1f,1f));
        extraButtonTR.setColorDepressed(new Color(0.8f,0.8f,0.8f,0.8f));
        extraButtonTR.setWobbleReact(true);
        extraButtonTR.setLabel("Settings");
        extraButtonTR.setTextIconPadding(iconPadding);
        extraButtonTR.setTextAlignment(Align.topLeft);
        extraButtonTR.setSound(engine.game.assetProvider.buttonSound);

        // Hit area for opening the user's profile; it is re-placed over picBounds in updateUi.
        avatarPlaceholder = new Button(engine, picBounds.x, picBounds.y, picBounds.width, picBounds.height,false);
        avatarPlaceholder.setTexture(engine.game.assetProvider.buttonRightBubble);
        avatarPlaceholder.setColor(new Color(1f,1f,1f,1f));
        avatarPlaceholder.setColorDepressed(new Color(0.8f,0.8f,0.8f,0.8f));
        avatarPlaceholder.setWobbleReact(true);
        avatarPlaceholder.setSound(engine.game.assetProvider.buttonSound);

        // Icon sprites drawn on the platter buttons; their size and position come from updateUi.
        settingsSprite = new Sprite(engine.game.assetProvider.settings);
        reportSprite = new Sprite(engine.game.assetProvider.report);


        // gather into list to block / pass clicks
        buttons.add(extraButtonBR);
        // Only the two platter buttons are added to buttons, the list that render iterates to draw
        // the platter.
        buttons.add(extraButtonTR);
    }

    @Override
    public void updateUi(float x, float y, float width, float height) {
        super.updateUi(x, y, width, height);

        // The header strip takes the top quarter of the popover.
        paddingTop = drawBounds.height * 0.25f;

        // The picture is a square as tall as the popover. Example: drawBounds 600 by 100 gives
        // picBounds 100 by 100 at the left and bgBounds 500 wide starting 100 to the right.
        float imageSideDimension = drawBounds.height * 1.0f;
        float padSmall = drawBounds.width * 0.02f;
        picBounds.set(drawBounds.x, drawBounds.y, imageSideDimension, imageSideDimension);
        bgBounds.set(drawBounds.x + picBounds.width, drawBounds.y, drawBounds.width - picBounds.width, drawBounds.height);
        float subMessageHeight = drawBounds.height*0.5f;
        // The header takes 25% and the sub message 50%, so the message band is the remaining 25%
        // of the height, e.g. 25 of 100.
        float messageHeight = drawBounds.height - paddingTop - subMessageHeight;
        // With the 600 by 100 example, padSmall is 12 and bubbleWidth is (600 - 100 - 24) * 0.84 =
        // 399.84.
        float bubbleWidth = (drawBounds.width - imageSideDimension - padSmall*2f) * 0.84f;

        // The message band sits directly above the sub-message band, both lifted 1% of the height
        // off the bottom.
        messageBounds.set(bgBounds.x + padSmall + padSmall, drawBounds.y + drawBounds.height*0.01f + subMessageHeight, bubbleWidth - drawBounds.width*0.08f, messageHeight);
        subMessageBounds.set(bgBounds.x + padSmall + padSmall, drawBounds.y + drawBounds.height*0.01f, bubbleWidth*0.87f, subMessageHeight);
        titleBounds.set(bgBounds.x + padSmall + padSmall, drawBounds.y + drawBounds.height - paddingTop, bubbleWidth, paddingTop);
        // The time label occupies the bottom 22% of the sub-message band.
        timeBounds.set(bgBounds.x + padSmall, drawBounds.y + drawBounds.height * 0.01f, bubbleWidth*0.9f, subMessageHeight*0.22f);

        // Heights are scaled by openAlpha, so the platter grows as it opens and has zero height
        // while openAlpha is 0.
        extraButtonBR.set(extraDrawBounds.x, extraDrawBounds.y, extraButtonTargetWidth, extraButtonTargetHeight * openAlpha);
        extraButtonTR.set(extraDrawBounds.x, extraDrawBounds.y + extraDrawBounds.height*0.5f, extraButtonTargetWidth, extraButtonTargetHeight * openAlpha);

        // Each icon is half its button's height, placed 76% across and offset a quarter of the
        // height up, which centres it vertically.
        settingsSprite.setSize(extraButtonTR.drawBounds.height*0.5f, extraButtonTR.drawBounds.height*0.5f);
        settingsSprite.setPosition(extraButtonTR.drawBounds.x + extraButtonTR.drawBounds.width*0.76f, extraButtonTR.drawBounds.y + extraButtonTR.drawBounds.height*0.25f);
        reportSprite.setSize(extraButtonBR.drawBounds.height*0.5f, extraButtonBR.drawBounds.height*0.5f);
        reportSprite.setPosition(extraButtonBR.drawBounds.x + extraButtonBR.drawBounds.width*0.76f, extraButtonBR.drawBounds.y + extraButtonBR.drawBounds.height*0.25f);

        avatarPlaceholder.set(picBounds.x, picBounds.y, picBounds.width, picBounds.height);
    }

    @Override
    public void render(SpriteBatch batch, float delta) {
        // The base render runs even when the popover is hidden.
        super.render(batch, delta);

        if (!visible) {
            return;
        }

        // if not in scroller
        if (!isInScroller) {

            // progress age
            age += delta;

            // if elapsed age
            if (age > maxAge) {

                // hide
                visible = false;
                // Outside the scroller an expired popover is hidden and handed to the popover
                // manager's feed; returning skips all drawing this frame.
                engine.popoverManager.sendSlideToFeed(this);

                return;

            } else if (age > maxAge - tweenTime) {
                // Fade-out: alpha is tweenTimeRatio times the time left before maxAge.
                alpha = tweenTimeRatio * (maxAge - age);
            } else if (age < tweenTime) {
                alpha = tweenTimeRatio * age;
            } else {
                alpha = 1f;
            }

            // The slide offset reaches 0.17 of mindim at alpha 0 and vanishes at alpha 1.
            yTweener = (1f - alpha) * engine.mindim * 0.17f;

        } else {

            // progress age
            age += delta;

            // tween in
            if (age < tweenTime) {
                // Inside the scroller there is no expiry; age keeps growing and only the fade-in
                // is applied.
                alpha = tweenTimeRatio * age;
            } else {
                alpha = 1f;
            }

            yTweener = (1f - alpha) * engine.mindim * 0.17f;
        }

        // At full alpha the slide is replaced by a wobble: intensity drops by 2.7 per second and
        // is clamped at 0, while the sine runs at 9 radians per second with an amplitude of 0.05
        // mindim times the intensity.
        if (alpha == 1f) {
            wobbleTweenAge += delta;
            wobbleTweenIntensity -= delta * 2.7f;
            if (wobbleTweenIntensity < 0) wobbleTweenIntensity = 0f;
            yTweener = ((float) Math.sin(wobbleTweenAge*9f) * engine.mindim * -0.05f) * wobbleTweenIntensity;
        }

        // xTweener mirrors yTweener but is zeroed until the fade-out window starts, so the
        // sideways drift happens only while fading out.
        xTweener = yTweener * -1f;
        if (age < maxAge - tweenTime) xTweener = 0f;

        // advanced folding
        if (age < maxAge - tweenTime || alpha > foldThreshold) {

            // draw the shadow
            batch.setColor(0f,0f,0f, alpha*0.5f);
            // Shadow strip drawn just below drawBounds, 0.02 of mindim tall, at half the current
            // alpha.
            TextureRegion shadow = engine.game.assetProvider.tabbedFragShadow;
            batch.draw(shadow,
                    (drawBounds.x) + xTweener,
                    (drawBounds.y) + yTweener - (engine.mindim * 0.02f),
                    drawBounds.width,
                    engine.mindim * 0.02f);

            // batch the bg color before the pane
            batch.setColor(bgColor.r, bgColor.g, bgColor.b, alpha);
            // The body pane stops below the header strip, so its height leaves out paddingTop.
            TextureRegion region = engine.game.assetProvider.pane;
            batch.draw(region,
                    (bgBounds.x) + xTweener,
                    (bgBounds.y) + yTweener,
                    bgBounds.width,
                    bgBounds.height - paddingTop);

            // batch the header color
            batch.setColor(bgColor.r * 0.7f, bgColor.g * 0.7f, bgColor.b * 0.7f, alpha);
            // The header uses the background colour darkened to 70%.
            region = engine.game.assetProvider.pane;
            batch.draw(region,
                    (bgBounds.x) + xTweener,
                    (bgBounds.y + bgBounds.height - paddingTop) + yTweener,
                    bgBounds.width,
                    paddingTop);

            // batch the lighting color over the pane color
            batch.setColor(1f,1f,1f, 0.15f * alpha);
            // A faint highlight at 15% of alpha fills the top half of the header.
            region = engine.game.assetProvider.crescent;
            batch.draw(region,
                    (bgBounds.x) + xTweener,
                    (bgBounds.y + bgBounds.height - (paddingTop*0.5f)) + yTweener,
                    bgBounds.width,
                    (paddingTop*0.5f));

            // draw the extra button platter
            if (isOpen || opening || closing) {

                // The platter is drawn while open or animating; text is dark and fades with
                // openAlpha.
                engine.game.assetProvider.fontMain.setColor(0.1f,0.1f,0.1f, openAlpha);
                for (Button button : buttons) {
                    button.render(batch, delta);
                    button.renderText(batch, engine.game.assetProvider.fontMain, 0.65f, engine.game.assetProvider.fontScaleXSmall);
                }

                // The icons are drawn after the buttons so they sit on top of them.
                reportSprite.draw(batch, openAlpha);
                settingsSprite.draw(batch, openAlpha);
            }

            // reset white
            batch.setColor(1f,1f,1f, alpha);

            // draw close
            if (close != null) {
                // Close is anchored at the top-right corner, inset by 1.1 times its own size.
                close.set(drawBounds.x + drawBounds.width - close.bounds.width*1.1f + xTweener,
                        drawBounds.y + drawBounds.height - close.bounds.height*1.1f + yTweener);
                close.render(batch, delta);
            }

            // draw settings
            if (settings != null) {
                // The settings toggle sits 2.8 of its widths in from the right edge, near the
                // bottom.
                settings.set(drawBounds.x + drawBounds.width - settings.drawBounds.getWidth()*2.8f + xTweener,
                        drawBounds.y + drawBounds.height*0.08f + yTweener);
                settings.renderWithAlpha(batch, delta, alpha);
            }

            // reset white
            batch.setColor(1f,1f,1f, alpha);
        } else {

            // fold away while fading out
            float foldRatio = 1f - alpha / foldThreshold;
            // foldRatio goes from 0 at alpha equal to foldThreshold up to 1 at alpha 0. Example:
            // threshold 0.5 and alpha 0.25 give 0.5, so in portrait the sprite shifts left 0.2 of
            // the width and is drawn at half size.
            if (engine.landscape) {
                xTweener -= drawBounds.width * foldRatio * 0.8f;
            } else {
                xTweener -= drawBounds.width * foldRatio * 0.4f;
            }
            engine.popoverManager.renderFoldingSprite(batch, delta, alpha, xTweener,
                    drawBounds.x + xTweener,
                    drawBounds.y + yTweener,
                    drawBounds.width * (1f - foldRatio),
                    drawBounds.height * (1f - foldRatio),
                    foldRatio);
        }
    }

    @Override
    public void renderCachebles(SpriteBatch batch, float delta) {

        // Nothing is drawn here while folding, because the folding sprite stands in for the
        // popover.
        if (folding) {
            return;
        }

        // draw pic
        if (otherUser.avatar != null) {
            // Only a width is passed, matching the square picBounds.
            otherUser.avatar.render(batch, delta, picBounds.x + xTweener, picBounds.y + yTweener, picBounds.width);
        }

        // draw item
        if (itemBase != null) {
            // The thumbnail is placed 79% across; its width is 70% of the height and its height is
            // that width divided by the image's width-over-height ratio. Example: height 100 and
            // ratio 2 give 70 by 35.
            itemBase.getImageThumbnail().render(batch, delta,
                    drawBounds.x + drawBounds.width*0.79f + xTweener,
                    drawBounds.y + drawBounds.height*0.11f + yTweener,
                    drawBounds.height*0.7f, (drawBounds.height*0.70f / itemBase.getImageThumbnail().getWidthOverHeight()), modAlpha);
        }
    }

    @Override
    public void renderText(SpriteBatch batch, float delta) {

        // early exit
        if (folding) {
            return;
        }

        // The sub-message size is 85% of the message size, and the time label below is scaled from
        // it.
        subMessageFontSize = messageFontSize * 0.85f;
        engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, alpha);

        // draw name
        if (otherUser.username != null) {

            // The title is written once, only after the label has been sized; concatenating an
            // empty string turns the username into a String.
            if (!titleLabelSet && titleLabelSized) {
                titleLabel.setContent(otherUser.username + "");
                titleLabelSet = true;
            }

            titleLabel.setPosition(titleBounds.x + xTweener, titleBounds.y + yTweener);
            titleLabel.render(batch, delta, alpha);
        }

        // draw message
        if (message != null) {

            // The split runs once; after that, only the sub-message flag keeps both labels from
            // being rewritten.
            if (!subMessageLabelSet && subMessageLabelSized) {
                String subMessage = "";
                String mainMessage;

                // split main and sub message on the marker
                int subMessageIndex = message.indexOf("<subl>");
                // Only a marker after position 0 splits the text; skipping 6 characters drops the
                // marker. Example: "Hi<subl>there" gives "Hi" and "there"; a marker at index 0, or
                // no marker, leaves the whole text as the main message.
                if (subMessageIndex > 0) {
                    mainMessage = message.substring(0, subMessageIndex);
                    subMessage = message.substring(subMessageIndex + 6, message.length());
                } else {
                    mainMessage = message;
                }

                subMessageLabel.setContent(subMessage);
                subMessageLabelSet = true;

                messageLabel.setContent(mainMessage);
            }

            subMessageLabel.setPosition(subMessageBounds.x + xTweener, subMessageBounds.y + yTweener);
            subMessageLabel.render(batch, delta, alpha);

            messageLabel.setPosition(messageBounds.x + xTweener, messageBounds.y + yTweener);
            messageLabel.render(batch, delta, alpha);
        }

        // draw time ago label
        engine.game.assetProvider.fontMain.getData().setScale(subMessageFontSize * 0.65f);
        engine.game.assetProvider.fontMain.setColor(0.8f, 0.8f, 0.8f, alpha);
        // libGDX draws text downward from y, so starting at 98% of the band's height keeps the
        // right-aligned, wrapped text inside timeBounds.
        engine.game.assetProvider.fontMain.draw(batch, timeAgoMessage, timeBounds.x + xTweener, timeBounds.y + timeBounds.height*0.98f + yTweener, timeBounds.width, Align.right, true);
    }

    /**
     * Input uses the same gate as render's full-draw branch, so nothing is clickable while the
     * popover folds away.
     */
    @Override
    public void updateInput() {

        // check inputs
        if (age < maxAge - tweenTime || alpha > foldThreshold) {

            // avatar press
            if (avatarPlaceholder.checkInput()) {

                // set user for profile
                engine.state.setFocusUser(otherUser);

                // open profile
                engine.game.openFragment(EngineController.FragmentStateType.PROFILE, true);

                // Returning skips the other checks and the base input for this frame.
                return;
            }

            // early exit
            if (avatarPlaceholder.depressed) {
                // While the avatar is held down, the settings toggle and the platter are not
                // checked.
                return;
            }

            // if settings
            if (settings.checkInputWide(4.6f, 1.7f)) {

                // toggle open
                if (isOpen) {
                    // Opening or closing the platter also resets age to tweenTime, which restarts
                    // the full-alpha span so the popover stays up for its whole visible period.
                    close();
                } else {
                    open();
                }

                // restart the visible period
                age = tweenTime;
            }

            // if extra
            if (isOpen) {

                // report
                if (extraButtonBR.checkInput()) {

                    // set user for reporting
                    engine.state.setFocusUser(otherUser);

                    // set type for reporting
                    engine.transitionManager.setReportTarget(ReportFragment.ReportTarget.USER);

                    // open report
                    engine.game.openFragment(EngineController.FragmentStateType.REPORT, true);

                    // Jumping age to the start of the fade-out window makes the popover leave
                    // right after the report screen opens.
                    age = maxAge - tweenTime;
                    close();
                }

                // settings
                if (extraButtonTR.checkInput()) {

                    // Unlike Report, this sets no focus user before opening the wall settings
                    // screen.
                    engine.game.openFragment(EngineController.FragmentStateType.WALL_SETTINGS, true);

                    age = maxAge - tweenTime;
                    close();

                }
            }
        }

        // The base input handling runs last, and also when the gate above fails, but not after the
        // early returns.
        super.updateInput();
    }

    @Override
    public void onOpenClicked() {
        super.onOpenClicked();
        // Besides the base handling, opening asks the game for the charm upgrade offer and plays
        // the button sound.
        engine.game.shopUpgradePopupCharms();

        engine.game.assetProvider.playSound(engine.game.assetProvider.buttonSound, engine.game.assetProvider.getDefaultSlideVolume());
    }

    /**
     * Stores the item used for the thumbnail together with its two ids.
     */
    public void setCapsuleImage(StoreManager.ItemBase itemBase, int charmId, int charmItemUniqueId) {
        this.itemBase = itemBase;
        this.charmId = charmId;
        this.charmItemUniqueId = charmItemUniqueId;
    }

    /**
     * Keeps the charm item for later use.
     */
    public void setCharmItem(CharmItem focusCharmItem) {
        this.focusCharmItem = focusCharmItem;
    }
}
