/*
 * Shows a timed notification card for another user, with their avatar, their username as the
 * title, a message split into a main line and a sub line, an item thumbnail and a time-ago label.
 * In standalone mode the card fades and slides in, wobbles, then fades and folds out and is handed
 * to the popover manager's feed. Inside a scroller it only fades in and never expires. A settings
 * control toggles an extra panel with Report and Settings buttons. Tapping the avatar opens the
 * user's profile, and the open action opens the item focus screen. init must run before updateUi,
 * because initExtra creates the buttons that updateUi positions.
 */
package com.briradex.engine.ui.popovers;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;
import com.drarora.ui.fragments.ReportFragment;
import com.briradex.engine.EngineController;
import com.briradex.engine.StoreManager;
import com.briradex.engine.orm.CharmItem;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.ui.base.PopoverBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Pane;

public class PopoverUserGiftCharmItemSent extends PopoverBase {

    /**
     * Kept out of the buttons list, so render never draws it. It only serves as the touch area
     * over the avatar, and updateUi resizes it to picBounds.
     */
    Button avatarPlaceholder;
    /**
     * Icons drawn inside the right part of the extra buttons. Their size and position follow the
     * buttons' current bounds.
     */
    Sprite settingsSprite;
    Sprite reportSprite;

    /**
     * Set from init's Object argument. renderCachebles and renderText read it without a null
     * check.
     */
    public UserCG otherUser;

    public PopoverUserGiftCharmItemSent(EngineController engineReference) {
        super(engineReference);
        // Starts blank so renderText has text to draw until a real time label is assigned.
        timeAgoMessage = "";
    }

    int charmId;
    int charmItemUniqueId;

    /**
     * Item whose thumbnail is drawn on the card's right side. Nothing is drawn while it is null.
     */
    StoreManager.ItemBase itemBase;

    /**
     * Passed to the network and store managers when the card is opened.
     */
    CharmItem focusCharmItem;

    @Override
    public void init(Object user, boolean showMap, float paddingTop, float dpiImageOverride, float speed, Pane pane, Color color, String message) {
        super.init(user, showMap, paddingTop, dpiImageOverride, speed, pane, color, message);
        // The cast throws if the caller passes anything other than a UserCG.
        otherUser = (UserCG)user;
        this.message = message;
        // Builds the extra buttons and avatar hit area after the base setup, so updateUi can
        // position them.
        initExtra();

        subMessageLabel.setColor(Color.WHITE);
        messageLabel.setColor(Color.WHITE);
        titleLabel.setColor(Color.WHITE);
    }

    @Override
    public void initExtra() {
        // 2.8% of engine.mindim, used as the gap between button text and icon.
        float fontSize = engine.mindim * 0.028f;

        // extra button BR
        extraButtonBR = new Button(engine, extraDrawBounds.x + (extraDrawBounds.width * 0.02f), extraDrawBounds.y + (extraDrawBounds.height * 0.52f), (extraDrawBounds.width * 0.47f), (extraDrawBounds.height * 0.3f), false);
        extraButtonBR.setTexture(engine.game.assetProvider.buttonRightBubble);
        // White at full opacity normally; 80% grey at 0.8 alpha while pressed.
        extraButtonBR.setColor(new Color(1f, 1f, 1f, 1f));
        extraButtonBR.setColorDepressed(new Color(0.8f, 0.8f, 0.8f, 0.8f));
        extraButtonBR.setWobbleReact(true);
        extraButtonBR.setLabel("Report");
        extraButtonBR.setTextIconPadding(fontSize);
        extraButtonBR.setTextAlignment(10);
        extraButtonBR.setSound(engine.game.assetProvider.buttonSound);

        // extra button TR
        extraButtonTR = new Button(engine, extraDrawBounds.x + (extraDrawBounds.width * 0.02f), extraDrawBounds.y + (extraDrawBounds.height * 0.52f), (extraDrawBounds.width * 0.47f), (extraDrawBounds.height * 0.3f), false);
        extraButtonTR.setTexture(engine.game.assetProvider.buttonRightBubble);
        extraButtonTR.setColor(new Color(1f, 1f, 1f, 1f));
        extraButtonTR.setColorDepressed(new Color(0.8f, 0.8f, 0.8f, 0.8f));
        extraButtonTR.setWobbleReact(true);
        extraButtonTR.setLabel("Settings");
        extraButtonTR.setTextIconPadding(fontSize);
        extraButtonTR.setTextAlignment(10);
        extraButtonTR.setSound(engine.game.assetProvider.buttonSound);

        // avatar
        avatarPlaceholder = new Button(engine, picBounds.x, picBounds.y, picBounds.width, picBounds.height, false);
        avatarPlaceholder.setTexture(engine.game.assetProvider.buttonRightBubble);
        avatarPlaceholder.setColor(new Color(1f, 1f, 1f, 1f));
        avatarPlaceholder.setColorDepressed(new Color(0.8f, 0.8f, 0.8f, 0.8f));
        avatarPlaceholder.setWobbleReact(true);
        avatarPlaceholder.setSound(engine.game.assetProvider.buttonSound);

        settingsSprite = new Sprite(engine.game.assetProvider.settings);
        reportSprite = new Sprite(engine.game.assetProvider.report);

        // Only these two go into buttons, so render's button loop draws the Report and Settings
        // buttons and not the avatar area.
        buttons.add(extraButtonBR);
        buttons.add(extraButtonTR);
    }

    @Override
    public void updateUi(float x, float y, float width, float height) {
        super.updateUi(x, y, width, height);

        // The top quarter of the card is the title strip. render and the title bounds both depend
        // on this value.
        paddingTop = drawBounds.height * 0.25f;

        // The avatar is a square as tall as the card. With a 400x100 card, picBounds is 100x100
        // and bgBounds starts 100 to the right with width 300.
        float iconDim = drawBounds.height * 1.0f;
        float innerMargin = drawBounds.width * 0.02f;
        picBounds.set(drawBounds.x, drawBounds.y, iconDim, iconDim);
        bgBounds.set(drawBounds.x + picBounds.width, drawBounds.y, drawBounds.width - picBounds.width, drawBounds.height);
        float bottomHeight = (drawBounds.height * 0.5f);
        // The middle band between the title strip and the bottom half. For height 100: 100 - 25 -
        // 50 = 25.
        float warnHeight = (drawBounds.height - paddingTop - bottomHeight);
        // For width 400: innerMargin 8, bgWidth = (400 - 100 - 16) * 0.84 = 238.56. The message
        // width is then 238.56 - 32 = 206.56.
        float bgWidth = (drawBounds.width - picBounds.width - (innerMargin * 2)) * 0.84f;
        messageBounds.set(bgBounds.x + innerMargin + innerMargin, drawBounds.y + (drawBounds.height * 0.01f) + bottomHeight, bgWidth - (drawBounds.width * 0.08f), warnHeight);
        // The sub line fills the bottom half, starting 1% above the card's bottom edge.
        subMessageBounds.set(bgBounds.x + innerMargin + innerMargin, drawBounds.y + (drawBounds.height * 0.01f), bgWidth * 0.87f, bottomHeight);
        titleBounds.set(bgBounds.x + innerMargin + innerMargin, drawBounds.y + drawBounds.height - paddingTop, bgWidth, paddingTop);
        // The time label sits in the lowest 22% of the bottom half. It is indented by one margin
        // instead of two.
        timeBounds.set(bgBounds.x + innerMargin, drawBounds.y + (drawBounds.height * 0.01f), bgWidth * 0.9f, bottomHeight * 0.22f);

        // Heights are scaled by openAlpha, so the buttons grow from zero height as the panel
        // opens. TR sits half the extra area's height above BR.
        extraButtonBR.set(extraDrawBounds.x, extraDrawBounds.y, extraButtonTargetWidth, extraButtonTargetHeight * openAlpha);
        extraButtonTR.set(extraDrawBounds.x, extraDrawBounds.y + (extraDrawBounds.height * 0.5f), extraButtonTargetWidth, extraButtonTargetHeight * openAlpha);

        // Icons are half the button height, offset 25% up so they are vertically centred, and
        // start at 76% of the button width.
        settingsSprite.setSize(extraButtonTR.drawBounds.height * 0.5f, extraButtonTR.drawBounds.height * 0.5f);
        settingsSprite.setPosition(extraButtonTR.drawBounds.x + (extraButtonTR.drawBounds.width * 0.76f), extraButtonTR.drawBounds.y + (extraButtonTR.drawBounds.height * 0.25f));

        reportSprite.setSize(extraButtonBR.drawBounds.height * 0.5f, extraButtonBR.drawBounds.height * 0.5f);
        reportSprite.setPosition(extraButtonBR.drawBounds.x + (extraButtonBR.drawBounds.width * 0.76f), extraButtonBR.drawBounds.y + (extraButtonBR.drawBounds.height * 0.25f));
        avatarPlaceholder.set(picBounds.x, picBounds.y, picBounds.width, picBounds.height);

    }

    @Override
    public void render(SpriteBatch batch, float deltaTime) {
        super.render(batch, deltaTime);

        // The visibility check comes after super.render, so the base class still renders for
        // hidden cards.
        if (!visible) { return; }

        // Standalone card: it expires at maxAge, hides itself and goes to the feed, returning
        // before any drawing.
        if (!isInScroller) {
            age += deltaTime;
            if (age > maxAge) {
                visible = false;
                engine.popoverManager.sendSlideToFeed(this);
                return;
            }
            // During the last tweenTime seconds, alpha falls linearly as age approaches maxAge.
            // During the first tweenTime seconds, it rises linearly.
            if (age > maxAge - tweenTime) {
                alpha = (tweenTimeRatio * (maxAge - age));
            } else if (age < tweenTime) {
                alpha = (tweenTimeRatio * age);
            } else {
                // hold fully opaque
                alpha = 1.0f;
            }

            // Slide offset is 17% of mindim when alpha is 0 and shrinks to 0 at full opacity.
            yTweener = (1.0f - alpha) * engine.mindim * 0.17f;

        } else {
            // Inside a scroller the card has no lifetime limit and only fades in.
            age += deltaTime;
            if (age < tweenTime) {
                alpha = (tweenTimeRatio * age);
            } else {
                // hold fully opaque
                alpha = 1.0f;
            }

            yTweener = (1.0f - alpha) * engine.mindim * 0.17f;

        }


        // The exact comparison works because the hold branches assign the literal 1.0f. While
        // fully opaque, the slide offset is replaced by a damped sine wobble.
        if (alpha == 1f) {
            wobbleTweenAge += deltaTime;
            // Intensity drops by 2.7 per second and is clamped at 0. The wobble therefore dies
            // out, at 9 radians per second with an amplitude of 5% of mindim times the intensity.
            wobbleTweenIntensity -= (2.7f * deltaTime);
            if (wobbleTweenIntensity < 0f) {
                wobbleTweenIntensity = 0f;
            }
            yTweener = ((float) Math.sin(wobbleTweenAge * 9.0f) * engine.mindim * -0.05f * wobbleTweenIntensity);
        }
        // Horizontal motion mirrors the vertical offset, but only once fade-out has begun.
        xTweener = yTweener * -1.0f;

        // no horizontal offset until fading out
        if (age < maxAge - tweenTime) {
            xTweener = 0.0f;
        }
        // Folding happens once fade-out has begun and alpha is at or below foldThreshold. The same
        // condition gates input in updateInput.
        if (!(age < maxAge - tweenTime || alpha > foldThreshold)) {
            // we're 'folding' out of view until we hit an alpha of approximately 0 and are no longer visible
            float progress = 1.0f - (alpha / foldThreshold);
            if (engine.landscape) {
                xTweener -= (drawBounds.width * progress * 0.8f);
            } else {
                xTweener -= (drawBounds.width * progress * 0.4f);
            }
            engine.popoverManager.renderFoldingSprite(
                    batch,
                    deltaTime,
                    alpha,
                    xTweener,
                    drawBounds.x + xTweener,
                    drawBounds.y + yTweener,
                    drawBounds.width * (1.0f - progress),
                    drawBounds.height * (1.0f - progress),
                    progress
            );
        } else {
            // shadow
            batch.setColor(0.0f, 0.0f, 0.0f, (alpha * 0.5f));
            // A shadow strip 2% of mindim tall just below the card.
            batch.draw(engine.game.assetProvider.tabbedFragShadow, drawBounds.x + xTweener, drawBounds.y + yTweener - (engine.mindim * 0.02f), drawBounds.width, (0.02f * engine.mindim));
            // body
            batch.setColor(bgColor.r, bgColor.g, bgColor.b, alpha);
            // The body covers everything below the title strip. The title strip is then drawn at
            // 70% of the background colour.
            batch.draw(engine.game.assetProvider.pane, bgBounds.x + xTweener, bgBounds.y + yTweener, bgBounds.width, bgBounds.height - paddingTop);

            batch.setColor((bgColor.r * 0.7f), (bgColor.g * 0.7f), (bgColor.b * 0.7f), alpha);
            batch.draw(engine.game.assetProvider.pane, bgBounds.x + xTweener, bgBounds.y + bgBounds.height - paddingTop + yTweener, bgBounds.width, paddingTop);

            batch.setColor(1f, 1f, 1f, alpha * 0.15f);
            // A faint highlight over the upper half of the title strip, at 15% of alpha.
            batch.draw(engine.game.assetProvider.crescent, bgBounds.x + xTweener, bgBounds.y + bgBounds.height - (paddingTop * 0.5f) + yTweener, bgBounds.width, (paddingTop * 0.5f));

            // The extra buttons are drawn while the panel is open or animating. The dark font
            // colour is set first so the button labels use openAlpha.
            if (isOpen || opening || closing) {
                engine.game.assetProvider.fontMain.setColor(0.1f, 0.1f, 0.1f, openAlpha);
                for (Button button : buttons) {
                    button.render(batch, deltaTime);
                    button.renderText(batch, engine.game.assetProvider.fontMain, 0.65f, engine.game.assetProvider.fontScaleXSmall);
                }
                reportSprite.draw(batch, openAlpha);
                settingsSprite.draw(batch, openAlpha);
            }

            // Resets the batch tint to white at the card's alpha, after the button drawing, for
            // the close and settings controls.
            batch.setColor(1f, 1f, 1f, alpha);
            if (close != null) {
                close.set(drawBounds.x + drawBounds.width - (close.bounds.width * 1.1f) + xTweener, drawBounds.y + drawBounds.height - (close.bounds.height * 1.1f) + yTweener);
                close.render(batch, deltaTime);
            }

            if (settings != null) {
                settings.set(drawBounds.x + drawBounds.width - (settings.drawBounds.getWidth() * 2.8f) + xTweener, drawBounds.y + (drawBounds.height * 0.08f) + yTweener);
                settings.renderWithAlpha(batch, deltaTime, alpha);
            }

            batch.setColor(1f, 1f, 1f, alpha);
        }

    }

    @Override
    public void renderCachebles(SpriteBatch batch, float deltaTime) {


        // Skipped while folding, because the fold path draws the whole card.
        if (!folding) {
            if (otherUser.avatar != null) {
                otherUser.avatar.render(batch, deltaTime, picBounds.x + xTweener, picBounds.y + yTweener, picBounds.getWidth());
            }
            if (itemBase != null) {
                // The thumbnail's width is 70% of the card height. Its height is divided by the
                // width-over-height ratio, which keeps the aspect ratio.
                itemBase.getImageThumbnail().render(batch, deltaTime, drawBounds.x + (drawBounds.width * 0.79f) + xTweener, drawBounds.y + (drawBounds.height * 0.11f) + yTweener, (drawBounds.height * 0.7f), (drawBounds.height * 0.7f) / itemBase.getImageThumbnail().getWidthOverHeight(), modAlpha);
            }
        }
    }

    @Override
    public void renderText(SpriteBatch batch, float deltaTime) {
        if (!folding) {
            // The sub line uses 85% of the message font size.
            subMessageFontSize = messageFontSize * 0.85f;

            engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, alpha);

            if (otherUser.username != null) {
                // Content is assigned only once the label reports it has been sized, so this
                // retries every frame until then and then stops.
                if (!titleLabelSet) {
                    if (titleLabelSized) {
                        titleLabel.setContent(otherUser.username+"");
                        titleLabelSet = true;
                    }
                }
                titleLabel.setPosition(titleBounds.x + xTweener, titleBounds.y + yTweener);
                titleLabel.render(batch, deltaTime, alpha);
            }

            if (message != null) {
                if (!subMessageLabelSet) {

                    String title = "";
                    String sub = "";

                    // "A<subl>B" gives title "A" and sub "B", skipping the 6-character delimiter.
                    // A missing delimiter (-1), or one at index 0, puts the whole message in the
                    // title with an empty sub.
                    int delimited = message.indexOf("<subl>");
                    if (delimited > 0) {
                        // found delimited string
                        title = message.substring(0, delimited);
                        sub = message.substring(delimited + 6, message.length());
                    } else {
                        title = message;
                    }

                    // Both labels get their content in this one guarded step, so the main line is
                    // also set only once.
                    if (subMessageLabelSized) {
                        subMessageLabel.setContent(sub);
                        subMessageLabelSet = true;
                        messageLabel.setContent(title);
                    }
                }
                subMessageLabel.setPosition(subMessageBounds.x + xTweener, subMessageBounds.y + yTweener);
                subMessageLabel.render(batch, deltaTime, alpha);
                messageLabel.setPosition(messageBounds.x + xTweener, messageBounds.y + yTweener);
                messageLabel.render(batch, deltaTime, alpha);
            }

            // The time label is scaled to 65% of the sub font size, light grey, right-aligned and
            // wrapped to timeBounds. It is drawn from near the top of its bounds.
            engine.game.assetProvider.fontMain.getData().setScale(subMessageFontSize * 0.65f);
            engine.game.assetProvider.fontMain.setColor(0.8f, 0.8f, 0.8f, alpha);
            engine.game.assetProvider.fontMain.draw(batch, timeAgoMessage, (timeBounds.x + xTweener), (timeBounds.y + (timeBounds.height * 0.98f)) + yTweener, timeBounds.width, Align.right, true);
        }

    }

    @Override
    public void updateInput() {

        if (age < maxAge - tweenTime || alpha > foldThreshold) {

            // An avatar tap opens the profile and returns, so super.updateInput is skipped for
            // that frame.
            if (avatarPlaceholder.checkInput()) {
                engine.state.setFocusUser(otherUser);
                engine.game.openFragment(EngineController.FragmentStateType.PROFILE, true);
                return;
            }

            // While the avatar is held down, no other control reacts, and the base input is also
            // skipped.
            if (avatarPlaceholder.depressed) {
                return;
            }

            if (settings.checkInputWide(4.6f, 1.7f)) {
                if (isOpen) {
                    close();
                } else {
                    open();
                }
                // Setting age to tweenTime restarts the fully opaque hold, so toggling the panel
                // extends the card's lifetime.
                age = tweenTime;
            }

            if (isOpen) {

                // Report focuses the user, marks the report target as a user and opens the report
                // screen. The age jump starts the fade-out immediately.
                if (extraButtonBR.checkInput()) {

                    engine.state.setFocusUser(otherUser);
                    engine.transitionManager.setReportTarget(ReportFragment.ReportTarget.USER);
                    engine.game.openFragment(EngineController.FragmentStateType.REPORT, true);
                    age = maxAge - tweenTime;
                    close();
                }

                if (extraButtonTR.checkInput()) {

                    // Opens wall settings and, like Report, starts the fade-out and closes the
                    // panel.
                    engine.game.openFragment(EngineController.FragmentStateType.WALL_SETTINGS, true);
                    age = maxAge - tweenTime;
                    close();
                }

            }
        }

        // Reached whenever the avatar did not consume the input, including while the card is
        // folding.
        super.updateInput();
    }

    @Override
    public void onOpenClicked() {
        super.onOpenClicked();

        engine.game.assetProvider.playSound(engine.game.assetProvider.buttonSound, engine.game.assetProvider.getDefaultSlideVolume());

        // Sends whatever setCharmItem stored to both managers before the focus screen opens.
        engine.netManager.getCharmItemInfo(focusCharmItem);
        engine.storeManager.setFocusCharmItem(focusCharmItem);
        engine.game.openFragment(EngineController.FragmentStateType.CHARM_ITEM_FOCUS, false);
    }


    /**
     * Stores the thumbnail source drawn by renderCachebles, along with the two ids.
     */
    public void setCapsuleImage(StoreManager.ItemBase capsuleImage, int charmId, int charmItemId) {
        this.itemBase = capsuleImage;
        this.charmId = charmId;
        this.charmItemUniqueId = charmItemId;
    }


    public void setCharmItem(CharmItem charmItem) {
        this.focusCharmItem = charmItem;
    }

}
