/*
 * Builds and drives one moderation-history row inside a scrolling pane. init stores the action's
 * data, turning null strings into empty ones, builds the headline through describe, and creates
 * the label and the drawer buttons. It must run before updateUi, render or updateInput, because
 * they use the label and rectangles it creates. updateUi lays out the bar, drawer and avatar again
 * from the position it is given each time. render steps the drawer animation and then draws the
 * drawer, bar, text and avatar in that order. updateInput sends a tap either to a drawer button or
 * to the bar, and a bar tap toggles the drawer.
 */
package com.briradex.engine.ui.slides;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.orm.WallPost;
import com.briradex.engine.orm.WallResponse;
import com.briradex.engine.orm.WallThread;
import com.briradex.engine.ui.base.SlideBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Label;
import com.briradex.engine.ui.element.Pane;

import java.util.ArrayList;

/**
 * One row of a moderation history (user or board actions): who did what to whom and when, with
 * the moderator's comment. The drawer opens the affected user's profile and, for a board action,
 * the thread, post or response it was about (for a user action, the moderator's profile).
 */
public class SlideModAction extends SlideBase {

    /** Server order id of the action; the history pages on it. */
    public int orderId;
    /** The affected user (the content's creator for board actions); may be null. */
    public UserCG user;
    /**
     * This is the moderator who acted. describe writes "mod" when it is null or has no username.
     * For a user action with a null modUser, no TR button is made.
     */
    public UserCG modUser;
    /** WallThread, WallPost or WallResponse for board actions, null for user actions. */
    public Object content;
    /**
     * After init, action, comment and timeAgo are never null, so the length checks in init and
     * describe need no null test.
     */
    public String action;
    public String comment;
    public String timeAgo;

    public Rectangle avatarBounds;
    Label textLabel;
    /**
     * This flag becomes true on the first layout, so the label keeps the size from that first
     * width. Later layouts only move the label.
     */
    boolean labelSizeSet;
    /**
     * updateUi picks this scale from the row width, and render applies it to fontMain just before
     * the label draws.
     */
    float fontScale;
    /**
     * initExtra sets this, and render uses it for the drawer button text.
     */
    float extraButtonFontSize;

    public SlideModAction(EngineController engine) {
        super(engine);
    }

    public void init(UserCG user, UserCG modUser, Object content, String action, String comment, String timeAgo, int orderId,
                     float x, float y, float width, Pane parentPane) {
        this.user = user;
        this.modUser = modUser;
        this.content = content;
        this.action = action == null ? "" : action;
        this.comment = comment == null ? "" : comment;
        this.timeAgo = timeAgo == null ? "" : timeAgo;
        this.orderId = orderId;
        // describe reads user, modUser, content and action, so it has to run after they are
        // assigned.
        title = describe();

        setParentPane(parentPane);
        color = new Color(0.55f, 0.25f, 0.75f, 1.0f);
        depressedColor = new Color(0.45f, 0.2f, 0.6f, 1.0f);

        isOpen = false;
        opening = false;
        closing = false;
        openAge = 0;
        wobbleIntensity = 0;
        depressed = false;
        buttons = new ArrayList<Button>();

        // Provisional bounds; updateUi lays the row out again from the scroller position.
        float barHeight = engine.mindim * 0.16f;
        marginX = width * 0.04f;
        marginY = engine.mindim * 0.01f;
        marginBounds.set(x, y - barHeight, width, barHeight);
        drawBounds.set(x + marginX, y - barHeight + marginY, width - marginX * 2, barHeight - marginY * 2);
        // The avatar is a square 80% of the bar's drawn height, raised 10% from the bar's bottom.
        avatarBounds = new Rectangle(drawBounds.x + drawBounds.width * 0.02f, drawBounds.y + drawBounds.height * 0.1f,
                drawBounds.height * 0.8f, drawBounds.height * 0.8f);

        // The drawer's target sits just below the bar and is 10% of mindim tall. The drawn drawer
        // starts at zero height at the bar's bottom, so initExtra's buttons begin with zero height
        // until updateUi sizes them.
        extraTargetHeight = engine.mindim * 0.1f;
        extraTargetBounds.set(drawBounds.x, drawBounds.y - extraTargetHeight, drawBounds.width, extraTargetHeight);
        extraDrawBounds.set(extraTargetBounds.x, drawBounds.y, extraTargetBounds.width, 0);

        sound = engine.game.assetProvider.buttonSound;

        textLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleSmall);
        textLabel.setSingleLine(false);
        textLabel.setAlign(Align.left);
        textLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.7f);
        textLabel.setTopPadding(0);
        textLabel.setBottomPadding(0);
        textLabel.setColor(Color.WHITE);
        textLabel.setCenterVertically(true);

        // For example, with title "mod: ban - bob", comment "spam" and timeAgo "2h", the label
        // shows three lines: the title, "spam" in quotes, and "2h". An empty comment or time adds
        // no line.
        String text = title;
        if (this.comment.length() > 0) {
            text += "\n\"" + this.comment + "\"";
        }
        if (this.timeAgo.length() > 0) {
            text += "\n" + this.timeAgo;
        }
        textLabel.setContent(text);

        initExtra();
    }

    /**
     * "moderator: action - target", where the target is the user, or the kind of board content
     * with the start of its text.
     */
    String describe() {
        String mod = modUser != null && modUser.username != null ? modUser.username : "mod";
        String target = user != null && user.username != null ? user.username : "";
        String snippet = null;
        // Any other content type leaves snippet null, and then the target is just the username.
        if (content instanceof WallThread) {
            snippet = "tile " + ((WallThread)content).getName();
        } else if (content instanceof WallPost) {
            snippet = "post " + ((WallPost)content).getContent();
        } else if (content instanceof WallResponse) {
            snippet = "response " + ((WallResponse)content).getContent();
        }
        if (snippet != null) {
            // A snippet longer than 40 characters keeps its first 39 and gains "...". For example,
            // a post whose text is 50 characters gives "post " plus the text, 55 characters, cut
            // down to 42.
            if (snippet.length() > 40) {
                snippet = snippet.substring(0, 39) + "...";
            }
            // With both a snippet and a username the target reads "post hello (bob)". With only a
            // snippet the username part is left out.
            target = target.length() > 0 ? snippet + " (" + target + ")" : snippet;
        }
        return mod + ": " + action + (target.length() > 0 ? " - " + target : "");
    }

    /**
     * TL opens the affected user's profile; TR opens the board content, or the moderator's profile
     * for a user action. A button without a target is not created.
     */
    @Override
    public void initExtra() {
        extraButtonFontSize = engine.game.assetProvider.fontScaleXSmall;

        // With no affected user there is no TL button. Content takes precedence over the moderator
        // for the TR slot.
        if (user != null) {
            extraButtonTL = newDrawerButton(engine.languageManager.getLang("PROFILE_TAB"));
            extraButtonTL.setTopIcon(engine.game.assetProvider.viewProfile);
            buttons.add(extraButtonTL);
        }
        if (content != null) {
            extraButtonTR = newDrawerButton("View");
            extraButtonTR.setTopIcon(engine.game.assetProvider.boardIcon);
            buttons.add(extraButtonTR);
        } else if (modUser != null) {
            extraButtonTR = newDrawerButton("Moderator");
            extraButtonTR.setTopIcon(engine.game.assetProvider.modGavel);
            buttons.add(extraButtonTR);
        }
    }

    private Button newDrawerButton(String label) {
        // The starting size comes from the drawer's current bounds, which is zero height at init.
        // updateUi resizes every button later.
        Button button = new Button(engine, extraDrawBounds.x, extraDrawBounds.y, extraDrawBounds.width * 0.45f, extraDrawBounds.height * 0.8f, false);
        // When buttonShaded is null, the button keeps its own default texture.
        if (engine.game.assetProvider.buttonShaded != null) {
            button.setTexture(engine.game.assetProvider.buttonShaded);
        }
        button.setColor(new Color(1.0f, 1.0f, 1.0f, 1.0f));
        button.setColorDepressed(new Color(0.8f, 0.8f, 0.8f, 0.8f));
        button.setWobbleReact(true);
        button.setLabel(label);
        button.setTextAlignment(Align.center);
        button.setIconShrinker(0.21f);
        button.setIgnoreIconForText(true);
        button.setExtraIconSpacer(engine.mindim * 0.009f);
        button.setSound(engine.game.assetProvider.buttonSound);
        return button;
    }

    @Override
    public void lockOpen() {

    }

    @Override
    public void updateUi(float x, float y, float width, float openProgress) {
        if (parentPane != null) {
            updateOverscrollAlpha(openProgress);
        } else {
            // Outside a pane the row is drawn fully opaque.
            modAlpha = 1.0f;
        }

        fontScale = engine.game.assetProvider.fontScaleSmall;
        // Rows narrower than 55% of mindim use the smaller font. For example, with mindim 1000 a
        // 500-wide row gets fontScaleXSmall.
        if (width < engine.mindim * 0.55f) {
            fontScale = engine.game.assetProvider.fontScaleXSmall;
        }

        marginX = width * 0.04f;
        marginY = engine.mindim * 0.01f;
        float barHeight = engine.mindim * 0.16f;
        // The bar hangs below y and is 16% of mindim tall.
        float closedY = y - barHeight;

        marginBounds.set(x, closedY, width, barHeight);
        drawBounds.set(x + marginX, closedY + marginY, width - marginX * 2, barHeight - marginY * 2);

        extraTargetHeight = engine.mindim * 0.1f;
        extraTargetBounds.set(drawBounds.x, drawBounds.y - extraTargetHeight, drawBounds.width, extraTargetHeight);

        // While animating, the drawer's y belongs to the open and close animation; otherwise it
        // snaps to the open or closed position.
        if (!opening && !closing) {
            // Only an openAlpha of exactly 1 snaps the drawer open. Any other value puts it at the
            // bar's bottom edge.
            if (openAlpha == 1.0f) {
                extraDrawBounds.y = extraTargetBounds.y;
            } else {
                extraDrawBounds.y = marginBounds.y;
            }
        }

        // Two columns of 48% each; the buttons grow with the drawer.
        float buttonHeight = 0.81f * extraDrawBounds.height;
        if (extraButtonTL != null) {
            extraButtonTL.set(drawBounds.x + drawBounds.width * 0.01f, extraDrawBounds.y + extraDrawBounds.height * 0.06f,
                    drawBounds.width * 0.48f, buttonHeight);
        }
        if (extraButtonTR != null) {
            extraButtonTR.set(drawBounds.x + drawBounds.width * 0.51f, extraDrawBounds.y + extraDrawBounds.height * 0.06f,
                    drawBounds.width * 0.48f, buttonHeight);
        }

        avatarBounds.set(drawBounds.x + drawBounds.width * 0.02f, drawBounds.y + drawBounds.height * 0.1f,
                drawBounds.height * 0.8f, drawBounds.height * 0.8f);

        if (!labelSizeSet) {
            labelSizeSet = true;
            textLabel.setSize(drawBounds.width - avatarBounds.width * 1.4f, drawBounds.height * 0.9f);
        }
        textLabel.setPosition(drawBounds.x + avatarBounds.width * 1.25f, drawBounds.y + drawBounds.height * 0.05f);

        // The touch area runs from the drawer's bottom to the bar's top, so it grows while the
        // drawer opens.
        fullBounds.set(marginBounds.x, extraDrawBounds.y, marginBounds.width, marginBounds.height + extraDrawBounds.height);
    }

    @Override
    public void render(SpriteBatch batch, float delta) {
        // The open or close animation is stepped here once per drawn frame, before anything is
        // drawn.
        if (opening) {
            updateOpen(delta, true);
        } else if (closing) {
            updateClose(delta, true);
        }

        if (isOpen) {
            // The drawer button text fades with the drawer, capped at 1. For example, a drawer 5
            // tall out of 10 draws its text at half of modAlpha.
            float alphaProg = extraDrawBounds.height / extraTargetBounds.height;
            if (alphaProg > 1.0f) alphaProg = 1.0f;
            engine.game.assetProvider.fontMain.setColor(0, 0, 0, alphaProg * modAlpha);
            // buttons holds only the drawer buttons: init gives it a fresh list, and only
            // initExtra adds to it.
            for (Button button : buttons) {
                button.render(batch, delta);
                button.renderText(batch, engine.game.assetProvider.fontMain, 0.33f, extraButtonFontSize);
            }
        }

        // The bar is drawn after the drawer, so it covers any part of the drawer that overlaps it.
        Color barColor = depressed ? depressedColor : color;
        batch.setColor(barColor.r, barColor.g, barColor.b, modAlpha);
        batch.draw(engine.game.assetProvider.slideShadow, drawBounds.x, drawBounds.y, drawBounds.width, drawBounds.height);

        // fontMain is shared with the drawer button text, which sets it to black, so its color and
        // scale are reset before the label draws.
        engine.game.assetProvider.fontMain.setColor(1, 1, 1, modAlpha);
        engine.game.assetProvider.fontMain.getData().setScale(fontScale);
        textLabel.render(batch, delta, modAlpha);

        batch.setColor(1, 1, 1, modAlpha);
        if (user != null) {
            user.avatar.render(batch, delta, avatarBounds.x, avatarBounds.y, avatarBounds.width);
        } else {
            batch.draw(engine.game.assetProvider.modGavel, avatarBounds.x, avatarBounds.y, avatarBounds.width, avatarBounds.height);
        }
    }

    @Override
    public void onOpenClicked() {
        if (isOpen) {
            close();
        } else {
            open();
        }
        engine.game.assetProvider.playSound(engine.game.assetProvider.buttonSound, engine.game.assetProvider.getDefaultSlideVolume());
    }

    @Override
    public void updateInput() {
        // Drawer buttons respond only while the row is open. Because of the else-if, at most one
        // of them acts per frame, and each one closes the drawer after it opens its target.
        if (isOpen) {
            if (extraButtonTL != null && extraButtonTL.checkInput()) {
                openProfile(user);
                close();
            } else if (extraButtonTR != null && extraButtonTR.checkInput()) {
                if (content != null) {
                    openContent();
                } else {
                    openProfile(modUser);
                }
                close();
            }
        }

        // The bar is checked after the drawer buttons and toggles the drawer whatever they did
        // this frame.
        if (checkInput()) {
            onOpenClicked();
        }
    }

    private void openProfile(UserCG profileUser) {
        // openProfile takes no argument, so the user to show is handed over through engine.state
        // just before the call.
        engine.state.setFocusUser(profileUser);
        engine.game.openProfile();
    }

    /**
     * Leaves the history for the board view, focused on the content the same way a feed or deep
     * link does.
     */
    private void openContent() {
        // The moderation fragment is closed before any board navigation starts.
        engine.game.closeFragment(EngineController.FragmentStateType.MOD_OVERVIEW);
        if (content instanceof WallThread) {
            WallThread thread = (WallThread)content;
            // For a thread, the board's room group and the thread are focused before the thread is
            // opened, the view switches to the board state and the thread is shown.
            engine.wallManager.setFocusRoomGroup(engine.roomManager.getRoomGroup(thread.getWall().getId()));
            engine.wallManager.setFocusWallThread(thread);
            engine.game.onThreadClicked(thread, 0f, 0f, 1f, 1f);
            engine.transitionManager.transitionTo(EngineController.EngineStateType.WALL, false);
            engine.game.viewThread();
        } else if (content instanceof WallPost) {
            engine.game.onWallPostClicked((WallPost)content);
        } else if (content instanceof WallResponse) {
            // The row itself is passed as the first argument, the same way a popover passes
            // itself.
            engine.game.onWallResponseClicked(this, (WallResponse)content);
        }
    }
}
