/*
 * Lays out and draws one private-message bubble in a scrolling pane, with a strip below it holding
 * two buttons: view profile and report/block. init picks the colour, text alignment and horizontal
 * offset from who sent the message, and builds the label and the buttons. updateUi runs on layout
 * passes: it measures the wrapped text once, sizes the bubble and strip, and places the avatar,
 * label and time line. renderShapes advances a slide-in tween that the other render methods share,
 * and it keeps asking the scroller for layout passes until the tween completes. updateInput opens
 * or closes the strip on a tap and handles the two button presses.
 */
package com.briradex.engine.ui.slides;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.drarora.ui.fragments.ReportFragment;
import com.briradex.engine.EngineController;
import com.briradex.engine.network.PrivateMessage;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.ui.base.SlideBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Label;
import com.briradex.engine.ui.element.Pane;

import java.util.ArrayList;

public class SlidePrivateMessage extends SlideBase {

    public int rank;
    public PrivateMessage post;
    float age;
    /**
     * Offsets added to the drawing positions; they shrink to zero as tweenAlpha rises from 0 to 1
     * in renderShapes.
     */
    float tweenedY;
    float tweenedX;
    float tweenAlpha;
    /**
     * baseOffWidth is 2.5% of mindim; offWidth equals it for sent messages and is 0 for received
     * ones, so only sent bubbles shift right.
     */
    float baseOffWidth;
    float offWidth;
    public int exp;

    /**
     * Guards the one-time text layout in updateUi, since the text column width never changes after
     * init.
     */
    boolean messageSet;

    Label titleLabel;

    Rectangle textBounds;
    Rectangle timeBounds;
    public Rectangle avatarBounds;
    Color bgColor;
    float avSize;
    float timeAgoHeight;

    float minHeight;

    String timeAgoMessage;
    /**
     * The time-ago text is computed on the first renderText call only, so it is not refreshed
     * afterwards.
     */
    boolean timeAgoStringSet;
    boolean isGrayedOut;
    boolean wasReceived;

    public SlidePrivateMessage(EngineController gameRef) {
        super(gameRef);
    }

    public void init(PrivateMessage post, int rank, float x, float y, float width, Pane parentPane) {

        this.post = post;
        this.title = post.getMessage();
        this.setParentPane(parentPane);
        this.rank = rank;

        // Reference comparison: the message counts as received unless its sender is the same
        // object as the local user.
        if (post.getFromUser() != engine.initializer.getSelf()) {
            wasReceived = true;
        }

        // Colour precedence: white for received messages, the default sent colour for own
        // messages, and the sender's own box colour overrides both when set.
        bgColor = Color.WHITE;

        if (!wasReceived) {
            bgColor = engine.specializer.getDefaultPmSentColor();
        }

        if (post.getFromUser().getPmBoxColor() != null)
            bgColor = post.getFromUser().getPmBoxColor();

        timeAgoMessage = "";
        isOpen = false;
        opening = false;
        closing = false;
        openAge = 0;
        wobbleIntensity = 0;
        avSize = engine.mindim * 0.078f;
        baseOffWidth = engine.mindim * 0.025f;
        offWidth = baseOffWidth;

        if (wasReceived)
            offWidth = 0;

        // Title label
        titleLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleSmall);
        titleLabel.setSingleLine(false);

        // Uses the same identity test as wasReceived, so own messages are right-aligned and others
        // left-aligned.
        if (post.getFromUser() == engine.initializer.getSelf()) {
            titleLabel.setAlign(Align.right);
        } else {
            titleLabel.setAlign(Align.left);
        }
        titleLabel.setMinFontScale(engine.game.assetProvider.fontScaleSmall);
        titleLabel.setShowEmoticons(true);
        titleLabel.setTopPadding(0);
        titleLabel.setBottomPadding(0);
        titleLabel.setColor(Color.BLACK);
        titleLabel.setCenterVertically(true);

        // Calculate The Height of this Pane.
        float heightT = width * 0.16f;

        float userY = y - heightT;
        float userYOff = 0;

        age = 0;
        tweenedX = 0;
        tweenedY = 0;
        tweenAlpha = 0;
        this.marginBounds.set(x, userY + userYOff, width, heightT);
        this.timeBounds = new Rectangle(0,0,1,1);

        marginX = width * 0.02f;
        marginY = engine.mindim * 0.008f;

        depressed = false;
        buttons = new ArrayList<Button>();
        // baseOffWidth is always subtracted from the width, so sent and received bubbles have the
        // same width and differ only by the offWidth shift.
        this.drawBounds.set(x + marginX + offWidth, userY + userYOff + marginY, width - marginX * 2 - baseOffWidth, heightT - marginY * 2);
        this.avatarBounds = new Rectangle(drawBounds.x + drawBounds.width * 0.008f, drawBounds.y + drawBounds.height * 0.05f, drawBounds.height * 0.9f, drawBounds.height * 0.9f);
        if (wasReceived) {
            // The text column is the width minus 3.1 avatar sizes; e.g. mindim 1000 gives avSize
            // 78, so a width of 600 leaves 358.2. Received text starts 1.8 avSize in from the
            // left, leaving room for the avatar there; sent text ends 1.8 avSize before the right
            // edge.
            this.textBounds = new Rectangle(drawBounds.x + avSize * 1.8f, 0, width - avSize * 3.1f, 0);
        } else {

            this.textBounds = new Rectangle(drawBounds.x + drawBounds.width - avSize * 1.8f - (width - avSize * 3.1f), 0,
                    width - avSize * 3.1f, 0);
        }
        minHeight = engine.mindim * 0.084f;

        this.sound = engine.game.assetProvider.buttonSound;

        // The strip's target height is 11% of mindim and it hangs below the bubble; its drawn
        // bounds start at zero height, i.e. collapsed.
        extraTargetHeight = engine.mindim * 0.11f;
        extraTargetBounds.set(drawBounds.x + marginX, drawBounds.y - extraTargetHeight, drawBounds.width - marginX * 2,
                extraTargetHeight);
        extraDrawBounds.set(extraTargetBounds.x, drawBounds.y, extraTargetBounds.width, 0);

        // extraDrawBounds has zero height here, so the buttons start with zero height until
        // updateUi places them on screen.
        initExtra();
    }

    @Override
    public void initExtra() {
        TextureRegion buttonTxr = engine.game.assetProvider.buttonShaded;
        extraButtonTL = new Button(engine, extraDrawBounds.x + extraDrawBounds.width * 0.02f, extraDrawBounds.y + extraDrawBounds.height * 0.52f, extraDrawBounds.width * 0.44f, extraDrawBounds.height * 0.3f, false);
        extraButtonTL.setIcon(engine.game.assetProvider.viewProfile);
        if (buttonTxr != null)
            extraButtonTL.setTexture(buttonTxr);
        extraButtonTL.setColor(new Color(1, 1, 1, 1));
        extraButtonTL.setIconShrinker(0.16f);
        extraButtonTL.setWobbleReact(true);
        extraButtonTL.setLabel(engine.languageManager.getLang("POPUP_AVATAR_VIEW_PROFILE"));
        extraButtonTL.setTextAlignment(Align.center);
        extraButtonTL.setSound(engine.game.assetProvider.buttonSound);

        extraButtonTR = new Button(engine, extraDrawBounds.x + extraDrawBounds.width * 0.02f, extraDrawBounds.y + extraDrawBounds.height * 0.52f, extraDrawBounds.width * 0.44f, extraDrawBounds.height * 0.3f, false);
        extraButtonTR.setIcon(engine.game.assetProvider.reportProf);
        if (buttonTxr != null)
            extraButtonTR.setTexture(buttonTxr);
        extraButtonTR.setColor(new Color(1, 1, 1, 1));
        extraButtonTR.setIconShrinker(0.16f);
        extraButtonTR.setWobbleReact(true);
        extraButtonTR.setLabel(engine.languageManager.getLang("POPUP_AVATAR_REPORT_BLOCK"));
        extraButtonTR.setTextAlignment(Align.center);
        extraButtonTR.setSound(engine.game.assetProvider.buttonSound);

        // Both buttons go into the shared buttons list as well as the two named fields.
        buttons.add(extraButtonTR);
        buttons.add(extraButtonTL);
    }

    public void setUsername() {

    }

    public void updateUi(float x, float y, float width, float overscroll) {

        super.updateUi(x, y, width, overscroll);

        float marginHeight = 0;

        // Shifts sent bubbles right by offWidth before any bounds are computed.
        x = x + offWidth;

        this.timeAgoHeight = engine.mindim * 0.017f;

        // Sets the label content at the fixed text width, then schedules another scroller pass so
        // the new measured height is taken into account.
        if (!messageSet) {
            titleLabel.setContent(post.getMessage(), textBounds.width);
            textBounds.height = titleLabel.getPaddedHeight();
            parentPane.parentScroller.scheduleUiUpdate();
            messageSet = true;
        }

        // Example with mindim 1000, marginY 8 and a label height of 40: body = 16 + 16 + 40 = 72,
        // pad = 17 + 72 = 89, marginHeight = 16 + 89 = 105.
        float bodyHeight = marginY * 2f + (engine.mindim * 0.016f + titleLabel.getPaddedHeight());
        float padHeight = timeAgoHeight + bodyHeight;
        marginHeight = marginY * 2f + padHeight;

        // Keep room for the avatar
        if (padHeight < avSize * 1.2f) {
            padHeight = avSize * 1.2f;
            marginHeight = marginY * 2f + padHeight;
        }

        // The caller's y is the top edge; the slide extends downward from it.
        y = y - padHeight;

        this.drawBounds.set(x + marginX, y + (marginY), width - marginX * 2 - baseOffWidth, padHeight);

        marginBounds.set(x, y, width - baseOffWidth, marginHeight);

        // The strip's target sits directly below the bubble and is 1.1 times the parent pane's
        // width.
        extraTargetBounds.set(marginBounds.x + drawBounds.width * 0.02f, drawBounds.y - extraTargetHeight,
                parentPane.drawBounds.width * 1.1f, extraTargetHeight);

        // Advances the open or close animation by the frame delta.
        if (opening) {
            updateOpen(engine.getDt(), true);
        } else if (closing) {
            updateClose(engine.getDt(), true);
        }

        // Once no animation is running, the strip snaps to its full or collapsed position
        // depending on openAlpha.
        if (!opening && !closing) {
            if (openAlpha == 1) {
                extraDrawBounds.y = extraTargetBounds.y;
                extraDrawBounds.height = extraTargetBounds.height;
            } else {
                extraDrawBounds.y = marginBounds.y;
                extraTargetBounds.height = 0;
            }
        }

        // fullBounds covers the bubble and the strip together.
        fullBounds.set(marginBounds.x, extraDrawBounds.y, marginBounds.width, marginBounds.height + extraDrawBounds.height);
        // The time line sits at the bottom of the bubble, inset by the label's side padding on
        // both sides.
        timeBounds.set(textBounds.x + titleLabel.getSidePadding(), y + (marginY) + engine.mindim * 0.008f,
                textBounds.width - titleLabel.getSidePadding() * 2, timeAgoHeight);


        super.updateOnScreen();

        // Child positions are only recomputed while the slide is on screen.
        if (isOnScreen()) {
            float bh = extraDrawBounds.height * 0.81f;
            // Both buttons take 81% of the strip height and 38% of its width, starting at 5% and
            // 46% of the width.
            extraButtonTL.set(extraDrawBounds.x + extraDrawBounds.width * 0.05f,
                    extraDrawBounds.y + (extraDrawBounds.height * 0.06f), extraDrawBounds.width * 0.38f, bh);
            extraButtonTR.set(extraDrawBounds.x + extraDrawBounds.width * 0.46f,
                    extraDrawBounds.y + (extraDrawBounds.height * 0.06f), extraDrawBounds.width * 0.38f, bh);

            // The avatar goes on the left for received messages and on the right for sent ones,
            // placed 1.1 avSize below the bubble's top.
            if (wasReceived)
                this.avatarBounds.set(drawBounds.x + avSize * 0.3f, y + marginY + drawBounds.height - avSize * 1.1f, avSize, avSize);
            else
                this.avatarBounds.set(drawBounds.x + drawBounds.width - avSize * 1.3f, y + marginY + drawBounds.height - avSize * 1.1f, avSize, avSize);

            textBounds.setY(drawBounds.y);
            // The label is centred vertically in marginBounds, then raised by half the time-line
            // height so it sits above the timestamp.
            titleLabel.setPosition(textBounds.x, marginBounds.height * 0.5f + marginBounds.y - textBounds.height * 0.5f + timeAgoHeight * 0.5f);

            updateOverscrollSafe(overscroll);

        }
    }

    public synchronized void renderShapes(SpriteBatch batch, float dt) {

        age += dt;

        // At 3 per second the tween completes in about a third of a second; until then every frame
        // requests a layout pass.
        tweenAlpha += 3.0f * dt;
        if (tweenAlpha > 1) tweenAlpha = 1;
        else parentPane.parentScroller.scheduleUiUpdate();

        if (tweenAlpha < 1 && tweenAlpha > 0.5f) {
            float a = (float) ((Math.cos((tweenAlpha - 0.5f) * 6.285f) - 1.0f)) * engine.mindim * 0.3f * (1 - tweenAlpha);
        }

        // Landscape starts the slide 29% of mindim to the right and 8% up; portrait starts 5%
        // right and 23% down.
        if (engine.landscape) {
            tweenedX = 0 + (1 - tweenAlpha) * engine.mindim * 0.29f;
            tweenedY = 0 + (1 - tweenAlpha) * engine.mindim * 0.08f;
        } else {
            tweenedX = 0 + (1 - tweenAlpha) * engine.mindim * 0.05f;
            tweenedY = 0 - (1 - tweenAlpha) * engine.mindim * 0.23f;
        }

        // Corner radius is 2% of mindim; opacity follows both modAlpha and the tween.
        engine.shapeHelper.drawRoundedRectMid(batch, bgColor.r, bgColor.g, bgColor.b, 1.0f,
                tweenedX + drawBounds.x, drawBounds.y, drawBounds.width, drawBounds.height, engine.mindim * 0.02f, modAlpha * tweenAlpha);

    }

    public void render(SpriteBatch batch, float dt) {

        // The strip only draws while open; its background is at 15% opacity and is skipped when
        // locked.
        if (isOpen) {
            batch.setColor(1, 1, 1, tweenAlpha * 0.15f * modAlpha);
            if (!locked)
                batch.draw(engine.game.assetProvider.button, tweenedX + extraDrawBounds.x, tweenedY + extraDrawBounds.y, extraDrawBounds.width, extraDrawBounds.height);
            batch.setColor(1, 1, 1, tweenAlpha * 1.0f * modAlpha);
            extraButtonTL.renderWithAlpha(batch, dt, tweenAlpha * modAlpha);
            extraButtonTR.renderWithAlpha(batch, dt, tweenAlpha * modAlpha);
        }
    }

    public void renderCachebles(SpriteBatch batch, float dt) {

        batch.setColor(1, 1, 1, tweenAlpha * 1.0f * modAlpha);
        if (post.getFromUser().avatar != null) {

            // The avatar's size is scaled by modAlpha × tweenAlpha, so it grows in with the tween.
            post.getFromUser().avatar.render(batch, dt,
                    avatarBounds.x + tweenedX, avatarBounds.y + tweenedY, avatarBounds.width * modAlpha * tweenAlpha);
        }

    }


    public void renderText(SpriteBatch batch, float dt) {

        if (isOpen) {
            // The button text fades in with the strip's growth, clamped at full opacity.
            float ratio = extraDrawBounds.height / extraTargetBounds.height;
            if (ratio > 1.0f) {
                ratio = 1.0f;
            }
            engine.game.assetProvider.fontMain.setColor(0, 0, 0, ratio * tweenAlpha * modAlpha);
            extraButtonTL.renderText(batch, engine.game.assetProvider.fontMain, 0.65f, engine.game.assetProvider.fontScaleXSmall);
            extraButtonTR.renderText(batch, engine.game.assetProvider.fontMain, 0.65f, engine.game.assetProvider.fontScaleXSmall);

        }
        if (post != null) {
            titleLabel.render(batch, dt, tweenAlpha * modAlpha);
        }

        if (timeAgoStringSet == false) {
            timeAgoMessage = engine.popoverManager.getTimeAgoString(System.currentTimeMillis(), post.getCreateTime());
            timeAgoStringSet = true;
        }

        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXXSmall * 0.85f);
        engine.game.assetProvider.fontMain.setColor(0.15f, 0.15f, 0.15f, tweenAlpha * modAlpha * 0.8f);

        // The timestamp aligns to the same side as the bubble.
        if (wasReceived) {
            engine.game.assetProvider.fontMain.draw(batch, timeAgoMessage, tweenedX + timeBounds.x, tweenedY + timeBounds.y + timeBounds.height * 0.98f, timeBounds.width, Align.left, true);
        } else {
            engine.game.assetProvider.fontMain.draw(batch, timeAgoMessage, tweenedX + timeBounds.x, tweenedY + timeBounds.y + timeBounds.height * 0.98f, timeBounds.width, Align.right, true);
        }

    }

    public void onOpenClicked() {
        if (isOpen)
            close();
        else
            open();
        // The sound plays on every toggle, whether opening or closing.
        engine.game.assetProvider.playSound(engine.game.assetProvider.buttonSound, engine.game.assetProvider.getDefaultSlideVolume());
    }

    @Override
    public void updateInput() {
        // A scroll gesture cancels the press and skips all input for this frame.
        if (probablyScrolling) {
            depressed = false;
            return;
        }

        if (checkInput()) {
            onOpenClicked();
            // Runs after the toggle, so the tracked opening flag reflects the new state.
            engine.actionResolver.trackEvent("Main-Message", "Expand Message", "Expanding:" + opening);
        }

        // The buttons only respond while the strip is open, and else-if allows at most one action
        // per frame.
        if (isOpen) {
            if (extraButtonTL.checkInput()) {
                // View profile focuses the message's sender, even when that sender is the local
                // user.
                engine.transitionManager.setFocusUserNext(post.getFromUser());
                engine.state.setFocusUser(post.getFromUser());
                engine.game.openProfile();
                close();
                engine.actionResolver.trackEvent("Main-Message", "PM > View Profile", "");
            } else if (extraButtonTR.checkInput()) {
                // Report targets the other party: the sender, or the recipient when the sender is
                // the local user.
                UserCG otherUser = post.getFromUser();
                if (otherUser == engine.initializer.getSelf()) {
                    otherUser = post.getToUser();
                }
                engine.state.setFocusUser(otherUser);
                engine.transitionManager.setReportTarget(ReportFragment.ReportTarget.USER);
                engine.game.openFragment(EngineController.FragmentStateType.REPORT, true);
                close();
                engine.actionResolver.trackEvent("Main-Message", "PM > Block|Report", "");
            }
        }
    }

    /**
     * Re-enables the wobble reaction on both buttons each time the strip opens.
     */
    public void open() {
        super.open();
        extraButtonTL.setWobbleReact(true);
        extraButtonTR.setWobbleReact(true);
    }
}
