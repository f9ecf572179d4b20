/*
 * Lays out, animates and handles input for one row in a list of private-message threads. The row
 * shows the other person's avatar, a "from"/"to" username, a shortened message and a time-ago
 * line, with a four-button panel that slides out below when the row is opened. init must run
 * first: it picks the other participant, trims the title, builds the panel buttons through
 * initExtra and measures text. updateUi then repositions everything on each layout pass and flags
 * whether the row overlaps its scroller. The render methods draw the layers with a shared fade-in,
 * and updateInput toggles the panel and routes its button presses.
 */
package com.briradex.engine.ui.slides;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.drarora.ui.fragments.ReportFragment;
import com.briradex.engine.BubbleGuide;
import com.briradex.engine.EngineController;
import com.briradex.engine.PopoverManager;
import com.briradex.engine.network.PrivateMessage;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.ui.base.SlideBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Label;
import com.briradex.engine.ui.element.Pane;

import java.util.ArrayList;

/**
 * Open and close state, the margin, draw, extra and full bounds and the four extraButton fields
 * are inherited from SlideBase, which also drives the slide animation through updateOpen and
 * updateClose.
 */
public class SlidePrivateMessageThread extends SlideBase {

    /**
     * Seconds of render time since init, accumulated in renderShapes.
     */
    float age;

    /**
     * The message this row represents; its text becomes the title and its create time feeds the
     * time-ago line.
     */
    public PrivateMessage post;
    public Rectangle avatarBounds;
    Rectangle usernameBounds;
    Rectangle textBounds;
    Rectangle timeBounds;
    Label titleLabel;
    Button buttonForBubble;
    /**
     * Set after the first updateUi has loaded the title into titleLabel, so later passes reuse the
     * measured height instead of reformatting.
     */
    boolean messageSet;
    float timeAgoHeight;
    /**
     * The time-ago text is computed once on the first renderText and then cached, so it does not
     * advance while the row stays alive.
     */
    boolean timeAgoStringSet;
    String timeAgoMessage;

    /**
     * Fade-in progress, raised by 3 per second in renderShapes, so it goes from 0 to 1 in about a
     * third of a second.
     */
    float tweenAlpha;
    /**
     * Slide-in offsets that shrink to zero as tweenAlpha reaches 1; avatar, username and time text
     * are drawn shifted by them.
     */
    float tweenedX;
    float tweenedY;

    boolean isGrayedOut;
    /**
     * True when the message came from anyone other than the local user; selects the "from" or "to"
     * prefix.
     */
    boolean wasReceived;

    /**
     * The participant who is not the local user; its avatar, username, id and blocked flag are
     * read throughout.
     */
    UserCG otherUser;

    public SlidePrivateMessageThread(EngineController engine) {
        super(engine);
    }

    /**
     * Resets all animation and open state so a row object can be reused for another post.
     * otherUser.id is read further down, so the post's counterpart user must be non-null.
     */
    public void init(PrivateMessage post, int i, float x, float y, float width, Pane pane) {
        this.post = post;

        this.title = post.getMessage();
        // Compares by reference: only the exact instance returned by getSelf counts as the local
        // user.
        if (post.getFromUser() == engine.initializer.getSelf()) {
            this.otherUser = post.getToUser();
            wasReceived = false;
        } else {
            wasReceived = true;
            this.otherUser = post.getFromUser();
        }

        // Titles over 28 characters are cut to 25 and get " ... " appended unless characters 22 to
        // 24 are already "...". A 40-character title therefore becomes 30 characters.
        if (title.length() > 28) {
            title = title.substring(0, 25);

            if (!title.substring(22, 25).contains("...")) {
                title += " ... ";
            }
        }

        timeAgoMessage = "";

        setParentPane(pane);
        if (post.getFromUser() != engine.initializer.getSelf()) {
            wasReceived = true;
        }
        this.isOpen  = false;
        this.opening = false;
        this.closing = false;
        this.openAge = 0;
        this.wobbleIntensity = 0f;
        // Provisional height of 16% of the width, replaced in updateUi. For a width of 1000,
        // height is 160, marginX is 20 and marginY is 22.4, giving a draw area of 960 by 115.2.
        float height = width * 0.16f;
        y -= height;

        this.age = 0;
        this.tweenedX = 0;
        this.tweenedY = 0;
        tweenAlpha = 0;

        marginBounds.set(x, y, width, height);
        marginX = width * 0.02f;
        marginY = height * 0.14f;
        depressed = false;
        buttons = new ArrayList<Button>();

        this.timeBounds = new Rectangle(0, 0, 1, 1);

        drawBounds.set(marginX + x, marginY + y, width - marginX * 2f, height - marginY * 2f);
        // Square avatar 90% of the draw height tall, inset slightly from the left.
        avatarBounds = new Rectangle(drawBounds.x + drawBounds.width * 0.008f, drawBounds.y + drawBounds.height * 0.05f, drawBounds.height * 0.9f, drawBounds.height * 0.9f);
        float textWidth = width * 0.61f;
        float usernameWidth = width * 0.66f;
        // Text and username columns start 18% into the draw area; their y positions are set in
        // updateUi.
        textBounds = new Rectangle(drawBounds.x + drawBounds.width * 0.18f, 0, textWidth, 0);
        usernameBounds = new Rectangle(drawBounds.x + drawBounds.width * 0.18f, 0, usernameWidth, 0);

        GlyphLayout layout = new GlyphLayout();

        // The font is shared, so its scale must be set before measuring; the title is measured
        // wrapped to textWidth to get its multi-line height.
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall * 0.9f);
        layout.setText(engine.game.assetProvider.fontMain, title, Color.WHITE, textWidth, Align.left, true);
        textBounds.height = layout.height;
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall * 0.9f);
        // Measuring a fixed sample with wrapping off yields the height of a single line, used as
        // the username height.
        layout.setText(engine.game.assetProvider.fontMain, "shouldn't wrap", Color.WHITE, usernameWidth, Align.left, false);
        usernameBounds.height = layout.height;
        sound = engine.game.assetProvider.buttonSound;

        // The panel target sits directly under the card at twice its height. extraDrawBounds
        // starts at the card's bottom with zero height, so the panel begins collapsed. initExtra
        // reads these bounds, so they must be set first.
        extraTargetHeight = drawBounds.height * 2f;
        extraTargetBounds.set(drawBounds.x + marginX + drawBounds.width * 0.14f, drawBounds.y - extraTargetHeight, drawBounds.width * 0.86f - marginX * 2f, extraTargetHeight);
        extraDrawBounds.set(extraTargetBounds.x, drawBounds.y, extraTargetBounds.width, 0f);
        initExtra();

        // Invisible button covering the card, registered with the bubble guide under this thread's
        // other-user id so guide bubbles can attach to it.
        buttonForBubble = new Button(engine, drawBounds.x, drawBounds.y, drawBounds.width, drawBounds.height, false);
        buttonForBubble.setColor(new Color(1, 1, 1, 1));
        buttonForBubble.registerWithBubble(BubbleGuide.BubbleType.SPECIFIC_MESSAGE_THREAD, otherUser.id);
        engine.bubbleGuide.adjustButton(BubbleGuide.BubbleType.SPECIFIC_MESSAGE_THREAD, otherUser.id ,engine.width * 0, engine.height * 0, 0f, 0);

        // Single-line left-aligned label that renders the title with emoticons; its content is
        // filled lazily in updateUi.
        titleLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleSmall);
        titleLabel.setSingleLine(true);
        titleLabel.setAlign(Align.left);
        titleLabel.setMinFontScale(engine.game.assetProvider.fontScaleSmall);
        titleLabel.setShowEmoticons(true);
        titleLabel.setTopPadding(0);
        titleLabel.setBottomPadding(0);
        titleLabel.setSidePadding(0);
        titleLabel.setColor(Color.WHITE);
    }

    @Override
    public void initExtra() {
        TextureRegion icon;
        TextureRegion texture;

        // profile button
        texture = engine.game.assetProvider.buttonShaded;
        extraButtonTL = new Button(engine, extraDrawBounds.x + extraDrawBounds.width * 0.02f, extraDrawBounds.y + extraDrawBounds.height * 0.52f, extraDrawBounds.width * 0.44f, extraDrawBounds.height * 0.3f, false);
        extraButtonTL.setIcon(engine.game.assetProvider.personOnline);
        if (texture != null) {
            extraButtonTL.setTexture(texture);
        }
        extraButtonTL.setColor(new Color(1f, 1f, 1f, 1f));
        extraButtonTL.setIconShrinker(0.16f);
        extraButtonTL.setWobbleReact(true);
        extraButtonTL.setLabel(engine.languageManager.getLang("POPUP_AVATAR_VIEW_PROFILE"));
        extraButtonTL.setTextAlignment(Align.center);
        extraButtonTL.setSound(engine.game.assetProvider.buttonSound);

        // mail button
        icon = engine.game.assetProvider.mailProf;
        texture = engine.game.assetProvider.buttonShaded;
        extraButtonTR = new Button(engine, extraDrawBounds.x + extraDrawBounds.width * 0.02f, extraDrawBounds.y + extraDrawBounds.height * 0.52f, extraDrawBounds.width * 0.44f, extraDrawBounds.height * 0.3f, false);
        if (icon != null) {
            extraButtonTR.setIcon(icon);
        }
        if (texture != null) {
            extraButtonTR.setTexture(texture);
        }

        extraButtonTR.setColor(new Color(1f, 1f, 1f, 1f));
        extraButtonTR.setIconShrinker(0.19f);
        extraButtonTR.setWobbleReact(true);
        extraButtonTR.setLabel(engine.languageManager.getLang("MESSAGE_THREAD_VIEW_MESSAGE"));
        extraButtonTR.setTextAlignment(Align.center);
        extraButtonTR.setSound(engine.game.assetProvider.buttonSound);

        icon = engine.game.assetProvider.reportProf;
        texture = engine.game.assetProvider.buttonShaded;
        extraButtonBL = new Button(engine, extraDrawBounds.x + extraDrawBounds.width * 0.02f, extraDrawBounds.y + extraDrawBounds.height * 0.52f, extraDrawBounds.width * 0.47f, extraDrawBounds.height * 0.3f, false);
        if (icon != null) {
            extraButtonBL.setIcon(icon);
        }
        if (texture != null) {
            extraButtonBL.setTexture(texture);
        }
        extraButtonBL.setIconShrinker(0.16f);
        extraButtonBL.setColor(new Color(1f, 1f, 1f, 1f));
        extraButtonBL.setColorDepressed(new Color(0.8f, 0.8f, 0.8f, 0.8f));
        extraButtonBL.setWobbleReact(true);
        extraButtonBL.setLabel(engine.languageManager.getLang("POPUP_AVATAR_REPORT_BLOCK"));
        extraButtonBL.setTextAlignment(Align.center);
        extraButtonBL.setSound(engine.game.assetProvider.buttonSound);

        icon = engine.game.assetProvider.xmark;
        texture = engine.game.assetProvider.buttonShaded;
        extraButtonBR = new Button(engine, extraDrawBounds.x + extraDrawBounds.width * 0.02f, extraDrawBounds.y + extraDrawBounds.height * 0.52f, extraDrawBounds.width * 0.47f, extraDrawBounds.height * 0.3f, false);
        if (icon != null) {
            extraButtonBR.setIcon(icon);
        }
        if (texture != null) {
            extraButtonBR.setTexture(texture);
        }
        extraButtonBR.setColor(new Color(1f, 1f, 1f, 1f));
        extraButtonBR.setIconShrinker(0.19f);
        extraButtonBR.setColorDepressed(new Color(0.8f, 0.8f, 0.8f, 0.8f));
        extraButtonBR.setWobbleReact(true);
        extraButtonBR.setLabel(engine.languageManager.getLang("MESSAGE_THREAD_DELETE"));
        extraButtonBR.setTextAlignment(Align.center);
        extraButtonBR.setSound(engine.game.assetProvider.buttonSound);

        buttons.add(extraButtonTL);
        buttons.add(extraButtonTR);
        buttons.add(extraButtonBR);
        buttons.add(extraButtonBL);

        // Applies the report/block icon and label to extraButtonBL after it exists; this reads
        // otherUser.isBlocked.
        updateBlockButtonDisplay();
    }

    @Override
    public void lockOpen() {

    }

    @Override
    public void updateUi(float x, float y, float width, float overscroll) {

        super.updateUi(x, y, width, overscroll);
        this.updateOverscrollSafe(overscroll);

        setSpacer(0f);
        float avatarWidth = engine.mindim * 0.088f;
        timeAgoHeight = engine.mindim * 0.017f;

        // The first pass sets the label content to get its real wrapped height, then asks the
        // scroller for another layout so neighbours move to fit the new height.
        if (!messageSet) {
            titleLabel.setContent(title, textBounds.width);
            textBounds.height = titleLabel.getHeight();
            parentPane.parentScroller.scheduleUiUpdate();
            messageSet = true;
        }

        // Height is padding plus title, username and time lines, never below 1.2 avatar widths.
        // With mindim 1000, a title of 30 and a username of 20: 48+30+20+17 = 115, which beats the
        // minimum of 105.6.
        float usedHeight = engine.mindim * 0.048f + textBounds.height  + usernameBounds.height + timeAgoHeight;
        if (usedHeight < avatarWidth * 1.2f) {
            usedHeight = avatarWidth * 1.2f;
        }

        // fullHeight uses marginY as left by the previous pass or init, because marginY is
        // reassigned only below.
        float fullHeight = usedHeight + marginY * 2f;
        y -= usedHeight;

        marginX = width * 0.02f;
        marginY = engine.mindim * 0.011f;
        drawBounds.set(marginX + x, marginY + y, width - marginX * 2f, usedHeight);
        marginBounds.set(x, y, width, fullHeight);

        // The open panel is 18% of mindim tall, for example 180 at mindim 1000, indented 14% from
        // the card's left.
        extraTargetHeight = engine.mindim * 0.18f;
        extraTargetBounds.set(drawBounds.x + marginX + drawBounds.width * 0.14f, drawBounds.y - extraTargetHeight, drawBounds.width * 0.86f - marginX * 2f, extraTargetHeight);

        // While no animation runs, the panel snaps to its open or hidden position so scrolling
        // keeps it attached. During closing, updateClose is called with zero delta to reposition
        // without advancing.
        if (!opening) {
            if (closing) {
                this.updateClose(0f, false);
            } else {
                if (openAlpha == 1f) {
                    extraDrawBounds.y = extraTargetBounds.y;
                } else {
                    extraDrawBounds.y = marginBounds.y;
                }
            }
        }

        // 2x2 grid, each cell 48% wide and 49% tall: a top row at half height and a bottom row at
        // the panel's base. With a 180-tall panel each button is 88.2 tall.
        float buttonHeight = extraDrawBounds.height * 0.490f;
        extraButtonTL.set(extraDrawBounds.x + extraDrawBounds.width * 0.01f, extraDrawBounds.y + extraDrawBounds.height * 0.50f, extraDrawBounds.width * 0.48f, buttonHeight);
        extraButtonTR.set(extraDrawBounds.x + extraDrawBounds.width * 0.51f, extraDrawBounds.y + extraDrawBounds.height * 0.50f, extraDrawBounds.width * 0.48f, buttonHeight);
        extraButtonBL.set(extraDrawBounds.x + extraDrawBounds.width * 0.01f, extraDrawBounds.y + extraDrawBounds.height * 0.00f, extraDrawBounds.width * 0.48f, buttonHeight);
        extraButtonBR.set(extraDrawBounds.x + extraDrawBounds.width * 0.51f, extraDrawBounds.y + extraDrawBounds.height * 0.00f, extraDrawBounds.width * 0.48f, buttonHeight);

        buttonForBubble.set(drawBounds.x, drawBounds.y, drawBounds.width, drawBounds.height);
        // The avatar hangs from the card's top, 0.15 avatar widths down, near the left edge.
        avatarBounds.set(drawBounds.width * 0.045f + x, y + marginY + drawBounds.height - 1.15f * avatarWidth, avatarWidth, avatarWidth);
        usernameBounds.setY(drawBounds.y + drawBounds.height - engine.mindim * 0.013f - textBounds.height + timeAgoHeight * 0.8f);
        textBounds.setY(avatarBounds.y + avatarBounds.height * 0.97f - textBounds.height + timeAgoHeight * 0.2f);
        titleLabel.setPosition(textBounds.x, textBounds.y);
        // fullBounds spans from the panel's bottom to the card's top, so the visibility test and
        // the parent include the open panel.
        fullBounds.set(marginBounds.x, extraDrawBounds.y, marginBounds.width, marginBounds.height + extraDrawBounds.height);
        // The time line sits just under the avatar's bottom edge, inset by the label's side
        // padding.
        timeBounds.set(textBounds.x + titleLabel.getSidePadding(), avatarBounds.y + engine.mindim * 0.010f - timeAgoHeight * 1.1f, textBounds.width - titleLabel.getSidePadding()*2f, timeAgoHeight);


        // The row counts as on screen when its full vertical span overlaps the scroller's draw
        // area at all.
        if (fullBounds.y + fullBounds.height > parentPane.parentScroller.drawBounds.y
                && fullBounds.y < parentPane.parentScroller.drawBounds.y + parentPane.parentScroller.drawBounds.height) {
            setIsOnScreen(true);
        } else {

            setIsOnScreen(false);
        }
    }

    @Override
    public synchronized void renderShapes(SpriteBatch batch, float delta) {
        if (opening) {
            updateOpen(delta, true);
        } else if (closing) {
            updateClose(delta, true);
        }

        age += delta;
        float bounceOffsetY = 0f;
        // Until the fade completes, every frame requests a relayout so positions track the moving
        // offsets.
        tweenAlpha += delta * 3f;
        if (tweenAlpha > 1f) {
            tweenAlpha = 1f;
        } else {
            parentPane.parentScroller.scheduleUiUpdate();
        }

        if (tweenAlpha < 1f && tweenAlpha > 0.5f) {
            bounceOffsetY = (float) (Math.cos((tweenAlpha - 0.5f) * 6.285f) - 1.0) * engine.mindim * 0.3f * (1f - tweenAlpha);
        }
        // Rows slide in from the right and from below in landscape, and from slightly right and
        // above in portrait. For example, at tweenAlpha 0 with mindim 1000 in landscape, the
        // offset is 290 by 80.
        if (engine.landscape) {
            tweenedX =  0 + (1f - tweenAlpha) * (engine.mindim * 0.29f);
            tweenedY = 0 + (1f - tweenAlpha) * (engine.mindim * 0.08f);

        } else {
            tweenedX = 0 + (1f - tweenAlpha) * (engine.mindim * 0.05f);
            tweenedY = 0 - (1f - tweenAlpha) * (engine.mindim * 0.23f);
        }
        // Rounded card background faded by both the parent alpha and the entry fade.
        engine.shapeHelper.drawRoundedRectMid(batch, 0f, 0.5f, 0.90f, 1f, drawBounds.x + tweenedX, drawBounds.y, drawBounds.width, drawBounds.height, engine.mindim * 0.02f, modAlpha * tweenAlpha);
    }

    @Override
    public void render(SpriteBatch batch, float delta) {
        if (this.isOpen) {
            if (extraButtonTL.bounds.getY() < drawBounds.getY()) {
                extraButtonTL.renderWithAlpha(batch, delta, tweenAlpha * modAlpha * openAlpha);
                extraButtonTR.renderWithAlpha(batch, delta, tweenAlpha * modAlpha * openAlpha);
                extraButtonBR.renderWithAlpha(batch, delta, tweenAlpha * modAlpha * openAlpha);
                extraButtonBL.renderWithAlpha(batch, delta, tweenAlpha * modAlpha * openAlpha);
            }
        }
        // Applies the combined fade to the batch before the bubble overlay draws on the card.
        batch.setColor(1f, 1f, 1f, 1f * tweenAlpha * modAlpha);
        buttonForBubble.renderOverlayEffects(batch, delta);
    }

    @Override
    public void renderCachebles(SpriteBatch batch, float delta) {

        if (this.otherUser != null) {
            // The avatar is drawn with the slide offsets; a user without an avatar gets nothing
            // here.
            if (this.otherUser.avatar != null) {
                otherUser.avatar.render(batch, delta, avatarBounds.x + tweenedX, avatarBounds.y + tweenedY, avatarBounds.width);
            }
        }
    }

    @Override
    public void renderText(SpriteBatch batch, float delta) {
        if (this.isOpen) {
            if (extraButtonTL.bounds.getY() < drawBounds.getY()) {
                engine.game.assetProvider.fontMain.setColor(0, 0, 0, tweenAlpha * modAlpha * openAlpha);
                batch.setColor(1f, 1f, 1f, tweenAlpha * modAlpha * openAlpha);
                extraButtonTL.renderText(batch, engine.game.assetProvider.fontMain, 0.6f, engine.game.assetProvider.fontScaleXSmall);
                extraButtonTR.renderText(batch, engine.game.assetProvider.fontMain, 0.6f, engine.game.assetProvider.fontScaleXSmall);
                extraButtonBR.renderText(batch, engine.game.assetProvider.fontMain, 0.6f, engine.game.assetProvider.fontScaleXSmall);
                extraButtonBL.renderText(batch, engine.game.assetProvider.fontMain, 0.6f, engine.game.assetProvider.fontScaleXSmall);
            }
        }

        // draw the username
        engine.game.assetProvider.fontMain.setColor(0, 1, 0, tweenAlpha * 1f * modAlpha);

        if (otherUser != null) {
            engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall * 0.9f);
            if (otherUser.username != null) {
                if (wasReceived) {
                    engine.game.assetProvider.fontMain.draw(batch,  "from " + otherUser.getTrimmedUsername(), usernameBounds.x + tweenedX, avatarBounds.y + engine.mindim * 0.043f + tweenedY, usernameBounds.width * 1f, Align.topLeft, true);
                } else {
                    engine.game.assetProvider.fontMain.draw(batch,  "to " + otherUser.getTrimmedUsername(), usernameBounds.x + tweenedX, avatarBounds.y + engine.mindim * 0.043f  + tweenedY, usernameBounds.width * 1f, Align.topLeft, true);
                }
            }
        }

        // The title fades with the row but is drawn at titleLabel's own position, without the
        // slide offsets.
        titleLabel.render(batch, delta, tweenAlpha * modAlpha);

        // Computed lazily because post create time is only needed once the row is first drawn.
        if (!timeAgoStringSet) {
            timeAgoMessage = PopoverManager.getTimeAgoString(System.currentTimeMillis(),  post.getCreateTime());
            timeAgoStringSet = true;
        }

        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXXSmall * 0.85f);
        engine.game.assetProvider.fontMain.setColor(0.22f, 0.22f, 0.22f, tweenAlpha * modAlpha);
        engine.game.assetProvider.fontMain.draw(batch, timeAgoMessage, timeBounds.x + tweenedX, timeBounds.y + timeBounds.height * 0.94f  + tweenedY, timeBounds.width, Align.left, true);
    }

    @Override
    public void onOpenClicked() {
        if (this.isOpen) {
            this.close();
        } else {
            this.open();
        }
        engine.game.assetProvider.playSound(engine.game.assetProvider.buttonSound, engine.game.assetProvider.getDefaultSlideVolume());
        engine.actionResolver.trackEvent("Main-Message", "Expand Message Thread", "expanding:" + opening);
    }

    @Override
    public void updateInput() {

        // Card taps toggle the panel even while it is open, which lets a second tap close it.
        if (checkInput()) {
            onOpenClicked();
        }

        // Panel buttons are checked in an else-if chain, so at most one of them acts per frame.
        if (this.isOpen) {
            if (extraButtonTL.checkInput()) {

                engine.state.setFocusUser(otherUser);
                engine.game.openProfile();
                this.close();
                engine.actionResolver.trackEvent("Main-Message", "Thread > View Profile", "");

            } else if (extraButtonTR.checkInput()) {

                engine.state.setFocusUser(otherUser);
                engine.game.onSendUserPrivateMessageClicked(otherUser);
                engine.bubbleGuide.view(BubbleGuide.BubbleGoalType.SPECIFIC_MESSAGE_THREAD, otherUser.id);
                engine.netManager.setUserCorrespondenceViewed(otherUser);
                this.close();
                engine.actionResolver.trackEvent("Main-Message", "Thread > View PM", "");

            } else if (extraButtonBL.checkInput()) {

                blockPressed();
                close();
                engine.actionResolver.trackEvent("Main-Message", "Thread > Block", "blocked:" + otherUser.isBlocked);

            } else if (extraButtonBR.checkInput()) {

                // Stores the thread id, prompt text and fragment type on the managers before
                // openFragment runs, so the general fragment opens with the delete-correspondence
                // context.
                engine.privateMessageManager.setFocusPrivateMessageThread(otherUser.id);
                engine.fragmentManager.setGeneralFramentMessage(engine.languageManager.getLang("POPUP_DELETE_CORRESPONDENCE") + " " + otherUser.username +  "?");
                engine.fragmentManager.setGeneralFragmentType(EngineController.GeneralFragmentStateType.DELETE_CORRESPONDENCE);
                engine.game.openFragment(EngineController.FragmentStateType.GENERAL, true);
                engine.bubbleGuide.view(BubbleGuide.BubbleGoalType.SPECIFIC_MESSAGE_THREAD, otherUser.id);
                engine.actionResolver.trackEvent("Main-Message", "Thread > Delete", "");
            }
        }
    }

    /**
     * Focuses the other user, sets the report target to a user and opens the report screen, then
     * collapses the panel.
     */
    public void blockPressed() {
        UserCG user = otherUser;
        engine.state.setFocusUser(user);
        engine.transitionManager.setReportTarget(ReportFragment.ReportTarget.USER);
        engine.game.openFragment(EngineController.FragmentStateType.REPORT, true);
        this.close();
    }

    /**
     * Refreshes the report/block button's icon and label. It is called from initExtra and on every
     * open, and dereferences otherUser.
     */
    public void updateBlockButtonDisplay() {

        if (!otherUser.isBlocked) {
            extraButtonBL.setIcon(engine.game.assetProvider.reportProf);
            extraButtonBL.setLabel(engine.languageManager.getLang("POPUP_AVATAR_REPORT_BLOCK"));
        } else {
            extraButtonBL.setIcon(engine.game.assetProvider.reportProf);
            extraButtonBL.setLabel(engine.languageManager.getLang("POPUP_AVATAR_REPORT_BLOCK"));
        }
    }

    @Override
    public void open() {
        updateBlockButtonDisplay();
        if (!locked) {
            super.open();
        }
    }
}
