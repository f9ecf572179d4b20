package com.briradex.engine.ui.base;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.assets.Cacheable;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Label;
import com.briradex.engine.ui.element.Pane;
import com.drarora.ui.fragments.ReportFragment;

/**
 * A notification card: shown on its own by PopoverManager (it fades in, holds, folds away and is
 * then handed to the feed) or as a row of the feed scroller (isInScroller). Holds the timing, the
 * shared layout (picture square on the left, title strip, message and sub message, time line),
 * the three labels, the settings button that toggles a two-button drawer, and the feed metadata.
 * Subclasses draw the card and handle their buttons, then call super.updateInput; or they call
 * initCard once, and the base draws the standard card and handles its avatar, gear and drawer.
 */
public class PopoverBase extends SlideBase {

    public float age;
    public float alpha;
    public float maxAge;
    public float tweenTime;
    public float tweenTimeRatio;
    /** Below this alpha, during the fade-out, the card is drawn as the folding sprite. */
    public float foldThreshold;
    /** Height of the darker title strip at the top of the card. */
    public float paddingTop;
    public float messageFontSize;
    public float subMessageFontSize;
    public float wobbleTweenAge;
    public float wobbleTweenIntensity;
    public float xTweener;
    public float yTweener;
    public float extraButtonTargetWidth;
    public float extraButtonTargetHeight;

    public Rectangle bgBounds;
    public Rectangle picBounds;
    public Rectangle messageBounds;
    public Rectangle subMessageBounds;
    public Rectangle timeBounds;
    public Rectangle titleBounds;

    public Color bgColor;

    /** Optional; drawn by subclasses when set. */
    public Button close;
    /** Toggles the drawer; never null after construction. */
    public Button settings;

    public boolean folding;
    public boolean isInScroller;
    public boolean visible;
    public boolean titleLabelSet, titleLabelSized;
    public boolean subMessageLabelSet, subMessageLabelSized;

    public String message;
    public String timeAgoMessage;

    public Label titleLabel;
    public Label messageLabel;
    public Label subMessageLabel;

    long createMillis;
    int feedEventTypeID;
    int feedUserIDOther;
    boolean userHasActedUpon;

    /**
     * The user the card is about: avatar square, title, avatar tap (profile) and Report. init sets
     * it when the payload is a UserCG; cards about content set it to the author (null if anonymous).
     */
    public UserCG otherUser;
    /** Set by initCard: the base then draws the card and handles its avatar, gear and drawer. */
    boolean standardCard;
    Button avatarButton;
    Sprite reportIcon;
    Sprite settingsIcon;
    Rectangle imageBounds;

    public PopoverBase(EngineController engine) {
        super(engine);

        bgBounds = new Rectangle();
        picBounds = new Rectangle();
        messageBounds = new Rectangle();
        subMessageBounds = new Rectangle();
        timeBounds = new Rectangle();
        titleBounds = new Rectangle();

        bgColor = Color.WHITE;
        message = "";
        timeAgoMessage = "";

        // With these values a stand-alone card fades in over 0.4 s, holds until 5.6 s, then fades
        // out until 6 s.
        maxAge = 6f;
        tweenTime = 0.4f;
        // 1 / 0.4 = 2.5, so alpha moves from 0 to 1 over tweenTime.
        tweenTimeRatio = 1f / tweenTime;
        foldThreshold = 0.6f;

        messageFontSize = engine.game.assetProvider.fontScaleSmall;
        // The sub message uses 85% of the message font size.
        subMessageFontSize = messageFontSize * 0.85f;

        titleLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleSmall);
        titleLabel.setSingleLine(true);
        titleLabel.setAlign(Align.left);
        titleLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.7f);
        titleLabel.setCenterVertically(true);

        messageLabel = new Label(engine, engine.game.assetProvider.fontMain, messageFontSize);
        messageLabel.setSingleLine(false);
        messageLabel.setAlign(Align.left);
        messageLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.7f);
        messageLabel.setCenterVertically(true);

        subMessageLabel = new Label(engine, engine.game.assetProvider.fontMain, subMessageFontSize);
        subMessageLabel.setSingleLine(false);
        subMessageLabel.setAlign(Align.topLeft);
        subMessageLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.6f);

        // The gear is 4.5% of mindim square.
        float settingsSize = engine.mindim * 0.045f;
        settings = new Button(engine, 0, 0, settingsSize, settingsSize, true);
        settings.setTexture(engine.game.assetProvider.moreDots);
        settings.setColor(new Color(1, 1, 1, 1));
        settings.setColorDepressed(new Color(0.7f, 0.7f, 0.7f, 1));
        settings.setWobbleReact(true);
        settings.setSound(engine.game.assetProvider.buttonSound);
    }

    /**
     * Resets the card for a new payload. A UserCG payload becomes otherUser; any other payload is
     * kept by the subclass. x, y (top edge) and width give the provisional layout; updateUi lays
     * the card out again every pass.
     */
    public void init(Object payload, boolean isInScroller, float x, float y, float width, Pane pane, Color bgColor, String message) {
        this.isInScroller = isInScroller;
        this.message = message;
        // Any other payload type leaves otherUser null, which hides the avatar and title and
        // disables the avatar tap and Report.
        otherUser = payload instanceof UserCG ? (UserCG) payload : null;
        // A null colour keeps the card's current colour, which is white or the one from its
        // previous init.
        if (bgColor != null) {
            this.bgColor = bgColor;
        }
        setParentPane(pane);

        sound = engine.game.assetProvider.buttonSound;

        age = 0;
        alpha = 0;
        xTweener = 0;
        yTweener = 0;
        wobbleTweenAge = 0;
        wobbleTweenIntensity = 1f;
        visible = true;
        folding = false;

        // The drawer state is cleared so a recycled card starts closed.
        isOpen = false;
        opening = false;
        closing = false;
        openAge = 0;
        openAlpha = 0;
        depressed = false;

        titleLabelSet = false;
        titleLabelSized = false;
        subMessageLabelSet = false;
        subMessageLabelSized = false;
        titleLabel.reset();
        messageLabel.reset();
        subMessageLabel.reset();

        layout(x, y, width);
        // The drawer starts at zero height at the card's bottom edge and grows downwards from
        // there.
        extraDrawBounds.set(extraTargetBounds.x, extraTargetBounds.y + extraTargetBounds.height, extraTargetBounds.width, 0);
    }

    /**
     * The shared card layout below the top edge y: the bar is a fifth of mindim tall with the
     * picture square on its left; the drawer (two stacked buttons) opens under its right part.
     */
    private void layout(float x, float y, float width) {
        marginX = width * 0.02f;
        marginY = engine.mindim * 0.01f;
        // With mindim 1000: the bar is 180 tall, marginY is 10, and marginBounds is 200 tall below
        // y.
        float height = engine.mindim * 0.18f;

        marginBounds.set(x, y - height - marginY * 2, width, height + marginY * 2);
        drawBounds.set(x + marginX, marginBounds.y + marginY, width - marginX * 2, height);

        paddingTop = drawBounds.height * 0.25f;
        // The picture is a square with the bar's height as its side.
        float picWidth = drawBounds.height;
        float padding = drawBounds.width * 0.02f;
        picBounds.set(drawBounds.x, drawBounds.y, picWidth, picWidth);
        bgBounds.set(drawBounds.x + picWidth, drawBounds.y, drawBounds.width - picWidth, drawBounds.height);

        // A quarter of the height for the title strip, a quarter for the message, the lower half
        // for the sub message and time line.
        float subMessageHeight = drawBounds.height * 0.5f;
        // This is 1 - 0.25 - 0.5 = 0.25 of the bar height.
        float messageHeight = drawBounds.height - paddingTop - subMessageHeight;
        float messageWidth = (bgBounds.width - padding * 2) * 0.84f;
        messageBounds.set(bgBounds.x + padding * 2, drawBounds.y + drawBounds.height * 0.01f + subMessageHeight, messageWidth - drawBounds.width * 0.08f, messageHeight);
        subMessageBounds.set(bgBounds.x + padding * 2, drawBounds.y + drawBounds.height * 0.01f, messageWidth * 0.87f, subMessageHeight);
        titleBounds.set(bgBounds.x + padding * 2, drawBounds.y + drawBounds.height - paddingTop, messageWidth, paddingTop);
        timeBounds.set(bgBounds.x + padding, drawBounds.y + drawBounds.height * 0.01f, messageWidth * 0.9f, subMessageHeight * 0.22f);

        extraButtonTargetWidth = drawBounds.width * 0.4f;
        extraButtonTargetHeight = engine.mindim * 0.07f;
        extraTargetHeight = extraButtonTargetHeight * 2;
        // The drawer is two buttons tall and sits under the right 40% of the bar, with its top at
        // the card's bottom edge.
        extraTargetBounds.set(drawBounds.x + drawBounds.width - extraButtonTargetWidth, drawBounds.y - extraTargetHeight, extraButtonTargetWidth, extraTargetHeight);
    }

    /** Lays the card out under y, then sizes the labels whenever their bounds change. */
    @Override
    public void updateUi(float x, float y, float width, float alpha) {
        layout(x, y, width);
        super.updateUi(x, y, width, alpha);

        // Labels are resized only when their bounds actually change, so an unchanged layout leaves
        // them as they are.
        if (titleLabel.getWidth() != titleBounds.width || titleLabel.getHeight() != titleBounds.height) {
            titleLabel.setSize(titleBounds.width, titleBounds.height);
        }
        // renderText fills the labels only after these flags are set, so the content is laid out
        // at the final size.
        titleLabelSized = true;
        if (messageLabel.getWidth() != messageBounds.width || messageLabel.getHeight() != messageBounds.height) {
            messageLabel.setSize(messageBounds.width, messageBounds.height);
        }
        if (subMessageLabel.getWidth() != subMessageBounds.width || subMessageLabel.getHeight() != subMessageBounds.height) {
            subMessageLabel.setSize(subMessageBounds.width, subMessageBounds.height);
        }
        subMessageLabelSized = true;

        if (standardCard) {
            layoutCard();
        }
    }

    /**
     * Advances the drawer and works out the folding state from the age and alpha that the
     * subclass computed on the previous frame (the same test its render and input use).
     */
    @Override
    public void render(SpriteBatch batch, float delta) {
        super.render(batch, delta);
        folding = visible && !(age < maxAge - tweenTime || alpha > foldThreshold);
        if (standardCard) {
            renderCard(batch, delta);
        }
    }

    /**
     * Runs after the subclass's own buttons: a tap on the card body calls onOpenClicked. A
     * stand-alone popover also keeps touches on it from reaching the layers below.
     */
    @Override
    public void updateInput() {
        // A hidden or folding card drops any press, so a release after folding does not count as a
        // tap.
        if (!visible || folding) {
            depressed = false;
            return;
        }
        // When the avatar holds the touch, the card body must not also take it as an open.
        if (standardCard && updateCardInput()) {
            return;
        }
        if (checkInput()) {
            onOpenClicked();
        }
        if (!isInScroller && (Gdx.input.isTouched() || Gdx.input.justTouched())) {
            float tx = Gdx.input.getX();
            float ty = Gdx.graphics.getHeight() - Gdx.input.getY();
            // The drawer area counts only while fully open, not during its open or close
            // animation.
            if (drawBounds.contains(tx, ty) || (isOpen && extraDrawBounds.contains(tx, ty))) {
                engine.bindInput();
            }
        }
    }

    /** Also counts the settings and close buttons, which sit on the card body. */
    @Override
    public boolean checkButtonsDepressed() {
        return super.checkButtonsDepressed() || settings.depressed || (close != null && close.depressed);
    }

    @Override
    public void open() {
        super.open();
        // Opening the drawer counts as acting on the popover.
        userHasActedUpon = true;
    }

    /** Marks the popover as acted upon; subclasses open their target after calling this. */
    @Override
    public void onOpenClicked() {
        userHasActedUpon = true;
        if (standardCard) {
            // Only standard cards play the tap sound here.
            engine.game.assetProvider.playSound(engine.game.assetProvider.buttonSound, engine.game.assetProvider.getDefaultSlideVolume());
        }
    }

    public boolean isUserHasActedUpon() {
        return userHasActedUpon;
    }

    public void setTimeAgoMessage(String timeAgoMessage) {
        this.timeAgoMessage = timeAgoMessage;
    }

    public void setCreateMillis(long createMillis) {
        this.createMillis = createMillis;
    }

    public int getFeedEventTypeID() {
        return feedEventTypeID;
    }

    public void setFeedEventTypeID(int feedEventTypeID) {
        this.feedEventTypeID = feedEventTypeID;
    }

    public void setFeedUserIDOther(int feedUserIDOther) {
        this.feedUserIDOther = feedUserIDOther;
    }

    /**
     * Makes this a standard card: builds the drawer (Report below Settings, with their icons) and
     * the avatar button, and turns the labels white. Call once, from the constructor.
     */
    public void initCard() {
        standardCard = true;
        imageBounds = new Rectangle();

        float fontSize = engine.mindim * 0.028f;
        extraButtonBR = newDrawerButton("Report", fontSize);
        extraButtonTR = newDrawerButton("Settings", fontSize);
        buttons.add(extraButtonBR);
        buttons.add(extraButtonTR);
        reportIcon = new Sprite(engine.game.assetProvider.report);
        settingsIcon = new Sprite(engine.game.assetProvider.settings);

        avatarButton = new Button(engine, 0, 0, 1, 1, false);
        avatarButton.setWobbleReact(true);
        avatarButton.setSound(engine.game.assetProvider.buttonSound);

        titleLabel.setColor(Color.WHITE);
        messageLabel.setColor(Color.WHITE);
        subMessageLabel.setColor(Color.WHITE);
    }

    private Button newDrawerButton(String label, float fontSize) {
        Button button = new Button(engine, 0, 0, 1, 1, false);
        button.setTexture(engine.game.assetProvider.buttonRightBubble);
        button.setColor(new Color(1, 1, 1, 1));
        button.setColorDepressed(new Color(0.8f, 0.8f, 0.8f, 0.8f));
        button.setWobbleReact(true);
        button.setLabel(label);
        button.setTextIconPadding(fontSize);
        button.setTextAlignment(Align.topLeft);
        button.setSound(engine.game.assetProvider.buttonSound);
        return button;
    }

    /** The drawer buttons grow with the drawer; the avatar button covers the picture square. */
    private void layoutCard() {
        // The button heights scale with openAlpha. Report sits at the drawer bottom and Settings
        // at its mid-height.
        extraButtonBR.set(extraDrawBounds.x, extraDrawBounds.y, extraButtonTargetWidth, extraButtonTargetHeight * openAlpha);
        extraButtonTR.set(extraDrawBounds.x, extraDrawBounds.y + extraDrawBounds.height * 0.5f, extraButtonTargetWidth, extraButtonTargetHeight * openAlpha);
        placeIcon(reportIcon, extraButtonBR);
        placeIcon(settingsIcon, extraButtonTR);
        avatarButton.set(picBounds.x, picBounds.y, picBounds.width, picBounds.height);
    }

    /** Half the button's height, at 76% of its width, centred vertically. */
    private void placeIcon(Sprite icon, Button button) {
        float size = button.drawBounds.height * 0.5f;
        icon.setSize(size, size);
        icon.setPosition(button.drawBounds.x + button.drawBounds.width * 0.76f, button.drawBounds.y + button.drawBounds.height * 0.25f);
    }

    /**
     * A stand-alone card fades in, holds until maxAge - tweenTime, fades out and is then handed to
     * the feed; a feed row only fades in. Fully in, it wobbles briefly; it slides sideways only
     * while fading out. While folding it is drawn as the shared folding sprite, otherwise as
     * shadow, body, title strip, open drawer and gear.
     */
    private void renderCard(SpriteBatch batch, float delta) {
        if (!visible) {
            return;
        }
        age += delta;
        if (!isInScroller && age > maxAge) {
            // Clearing visible stops further renderCard calls, so the card is handed to the feed
            // only once.
            visible = false;
            engine.popoverManager.sendSlideToFeed(this);
            return;
        }
        if (!isInScroller && age > maxAge - tweenTime) {
            // Fade-out example: at age 5.8, alpha is 2.5 * 0.2 = 0.5.
            alpha = tweenTimeRatio * (maxAge - age);
        } else if (age < tweenTime) {
            // A feed row never reaches the fade-out branch, so its alpha stays at 1 after fading
            // in. It never folds or leaves on its own.
            alpha = tweenTimeRatio * age;
        } else {
            alpha = 1f;
        }
        // The card slides in from an offset of 0.17 mindim that shrinks as alpha rises.
        yTweener = (1f - alpha) * engine.mindim * 0.17f;
        if (alpha == 1f) {
            wobbleTweenAge += delta;
            // The wobble loses 2.7 of intensity per second, so it dies out about 0.37 s after full
            // alpha. Its amplitude is 0.05 mindim at 9 rad/s.
            wobbleTweenIntensity = Math.max(0f, wobbleTweenIntensity - delta * 2.7f);
            yTweener = (float) Math.sin(wobbleTweenAge * 9f) * engine.mindim * -0.05f * wobbleTweenIntensity;
        }
        // The sideways slide mirrors the vertical offset only during the fade-out.
        xTweener = age < maxAge - tweenTime ? 0f : -yTweener;

        // This is the same test as folding. With the defaults, 2.5 * (6 - age) <= 0.6 means
        // folding starts at age 5.76.
        if (!(age < maxAge - tweenTime || alpha > foldThreshold)) {
            // progress goes from 0 at foldThreshold to 1 at alpha 0. Alpha 0.3 gives 0.5, which
            // shifts the card 0.2 of its width in portrait or 0.4 in landscape.
            float progress = 1f - alpha / foldThreshold;
            xTweener -= drawBounds.width * progress * (engine.landscape ? 0.8f : 0.4f);
            engine.popoverManager.renderFoldingSprite(batch, delta, alpha, xTweener, drawBounds.x + xTweener, drawBounds.y + yTweener,
                    drawBounds.width * (1f - progress), drawBounds.height * (1f - progress), progress);
            return;
        }

        batch.setColor(0f, 0f, 0f, alpha * 0.5f);
        // The shadow is a strip 0.02 mindim tall under the card, drawn at half alpha.
        batch.draw(engine.game.assetProvider.tabbedFragShadow, drawBounds.x + xTweener, drawBounds.y + yTweener - engine.mindim * 0.02f, drawBounds.width, engine.mindim * 0.02f);
        batch.setColor(bgColor.r, bgColor.g, bgColor.b, alpha);
        batch.draw(engine.game.assetProvider.pane, bgBounds.x + xTweener, bgBounds.y + yTweener, bgBounds.width, bgBounds.height - paddingTop);
        // The title strip is the body colour at 70% brightness. A 15% white crescent covers its
        // upper half.
        batch.setColor(bgColor.r * 0.7f, bgColor.g * 0.7f, bgColor.b * 0.7f, alpha);
        batch.draw(engine.game.assetProvider.pane, bgBounds.x + xTweener, bgBounds.y + bgBounds.height - paddingTop + yTweener, bgBounds.width, paddingTop);
        batch.setColor(1f, 1f, 1f, alpha * 0.15f);
        batch.draw(engine.game.assetProvider.crescent, bgBounds.x + xTweener, bgBounds.y + bgBounds.height - paddingTop * 0.5f + yTweener, bgBounds.width, paddingTop * 0.5f);

        if (isOpen || opening || closing) {
            // The drawer labels are drawn with fontMain, so they fade with openAlpha.
            engine.game.assetProvider.fontMain.setColor(0.1f, 0.1f, 0.1f, openAlpha);
            for (Button button : buttons) {
                button.render(batch, delta);
                button.renderText(batch, engine.game.assetProvider.fontMain, 0.65f, engine.game.assetProvider.fontScaleXSmall);
            }
            reportIcon.draw(batch, openAlpha);
            settingsIcon.draw(batch, openAlpha);
        }

        batch.setColor(1f, 1f, 1f, alpha);
        // The gear sits 2.8 of its own widths left of the card's right edge and 8% of the height
        // up.
        settings.set(drawBounds.x + drawBounds.width - settings.drawBounds.getWidth() * 2.8f + xTweener, drawBounds.y + drawBounds.height * 0.08f + yTweener);
        settings.renderWithAlpha(batch, delta, alpha);
        // The batch colour is left opaque white for whatever draws next.
        batch.setColor(1f, 1f, 1f, alpha);
    }

    /** Standard cards: the user's avatar in the picture square and the card's picture on the right. */
    @Override
    public void renderCachebles(SpriteBatch batch, float delta) {
        if (!standardCard || folding || !visible) {
            return;
        }
        if (otherUser != null && otherUser.avatar != null) {
            otherUser.avatar.render(batch, delta, picBounds.x + xTweener, picBounds.y + yTweener, picBounds.width);
        }
        Cacheable image = getCardImage();
        if (image != null) {
            // The picture square is 0.7 of the bar height, placed at 79% of the width and 11% of
            // the height.
            imageBounds.set(drawBounds.x + drawBounds.width * 0.79f + xTweener, drawBounds.y + drawBounds.height * 0.11f + yTweener, drawBounds.height * 0.7f, drawBounds.height * 0.7f);
            image.renderInBox(batch, delta, imageBounds, alpha * modAlpha);
        }
    }

    /**
     * Standard cards: the user's name in the title strip, the message split at the first "<subl>"
     * into message and sub message (a marker at 0 counts as none), and the time line. The labels
     * are filled once, after they have been sized.
     */
    @Override
    public void renderText(SpriteBatch batch, float delta) {
        if (!standardCard || folding || !visible) {
            return;
        }
        BitmapFont font = engine.game.assetProvider.fontMain;
        font.setColor(1f, 1f, 1f, alpha);
        if (otherUser != null && otherUser.username != null) {
            if (!titleLabelSet && titleLabelSized) {
                titleLabel.setContent(otherUser.username);
                titleLabelSet = true;
            }
            titleLabel.setPosition(titleBounds.x + xTweener, titleBounds.y + yTweener);
            titleLabel.render(batch, delta, alpha);
        }
        if (message != null) {
            if (!subMessageLabelSet && subMessageLabelSized) {
                int split = message.indexOf("<subl>");
                // "<subl>" is 6 characters long. A marker at index 0 leaves the whole message,
                // marker included, in messageLabel.
                messageLabel.setContent(split > 0 ? message.substring(0, split) : message);
                subMessageLabel.setContent(split > 0 ? message.substring(split + 6) : "");
                subMessageLabelSet = true;
            }
            subMessageLabel.setPosition(subMessageBounds.x + xTweener, subMessageBounds.y + yTweener);
            subMessageLabel.render(batch, delta, alpha);
            messageLabel.setPosition(messageBounds.x + xTweener, messageBounds.y + yTweener);
            messageLabel.render(batch, delta, alpha);
        }
        // fontMain is shared, and this scale and colour stay set on it after this call.
        font.getData().setScale(subMessageFontSize * 0.65f);
        font.setColor(0.8f, 0.8f, 0.8f, alpha);
        font.draw(batch, timeAgoMessage, timeBounds.x + xTweener, timeBounds.y + timeBounds.height * 0.98f + yTweener, timeBounds.width, Align.right, true);
    }

    /**
     * Standard cards: the avatar opens the user's profile, the gear toggles the drawer and restarts
     * the hold, Report reports the user and Settings opens the feed settings (both then let the
     * card leave). True when the avatar has the touch, so the card body must not take it.
     */
    private boolean updateCardInput() {
        if (otherUser != null && avatarButton.checkInput()) {
            openUserProfile();
            return true;
        }
        if (avatarButton.depressed) {
            return true;
        }
        if (settings.checkInputWide(4.6f, 1.7f)) {
            if (isOpen) {
                close();
            } else {
                open();
            }
            // age equal to tweenTime is past the fade-in, so alpha is 1 and the full hold
            // restarts.
            age = tweenTime;
        }
        if (isOpen) {
            // checkInput runs before the user test, so a press on Report is handled even when
            // otherUser is null.
            if (extraButtonBR.checkInput() && otherUser != null) {
                engine.state.setFocusUser(otherUser);
                engine.transitionManager.setReportTarget(ReportFragment.ReportTarget.USER);
                engine.game.openFragment(EngineController.FragmentStateType.REPORT, true);
                // Setting age to maxAge - tweenTime starts the fade-out at once. The card then
                // folds and moves to the feed.
                age = maxAge - tweenTime;
                close();
            }
            if (extraButtonTR.checkInput()) {
                engine.game.openFragment(EngineController.FragmentStateType.WALL_SETTINGS, true);
                age = maxAge - tweenTime;
                close();
            }
        }
        return false;
    }

    /** Opens the profile of the card's user. */
    public void openUserProfile() {
        engine.state.setFocusUser(otherUser);
        engine.game.openFragment(EngineController.FragmentStateType.PROFILE, true);
    }

    /** Hook: the picture a standard card shows right of its message (thread image, badge, ...). */
    public Cacheable getCardImage() {
        return null;
    }
}
