/*
 * Draws one board entry in a scrolling pane and turns taps on it into actions. Each init overload
 * sets one of thread, post and response. Every content accessor checks them in that same order, so
 * the layout and drawing code is the same for all three kinds. updateUi wraps the text again when
 * it changes, sizes the row from its header, name, text, picture and footer heights, and places
 * the drawer buttons in equal slots. render, renderCachebles and renderText then draw the
 * background, the pictures and the text in separate passes. updateInput opens the drawer, or in
 * link mode hands the content to the game; each drawer button first sets the wall focus and then
 * acts.
 */
package com.briradex.engine.ui.slides;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.PopoverManager;
import com.briradex.engine.assets.Cacheable;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.orm.WallPost;
import com.briradex.engine.orm.WallResponse;
import com.briradex.engine.orm.WallThread;
import com.briradex.engine.ui.base.SlideBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Label;
import com.briradex.engine.ui.element.Pane;
import com.drarora.ui.fragments.ReportFragment;

/**
 * One row of a board view, for exactly one of: a thread (the header of the thread view, with its
 * name), a post, or a response (indented under its post). It shows the creator's avatar and name,
 * the time, the text, the feature picture and the like and reply counts. A tap opens the drawer
 * with Like, Reply (a post on a thread, a response on a post) and Report, or Remove on the user's
 * own content; a thread's drawer also has Share. In link mode (lists of liked content) a tap opens the content on the board instead.
 * The text follows the object, so content looked up later shows up on the next layout.
 */
public class SlideWallPost extends SlideBase {

    /**
     * Only the field set by init is expected to be non-null. The accessors fall through to
     * response when thread and post are null, so one of the three must be set before setup runs.
     */
    public WallThread thread;
    public WallPost post;
    public WallResponse response;

    /** Taps open the content on the board instead of the drawer. */
    public boolean linkMode;
    /** Set by the owning view on its first and last post rows, which ask for more posts when drawn. */
    public boolean isFirstPost, isLastPost;

    Label nameLabel, textLabel;
    Button likeButton, replyButton, reportButton, shareButton;
    Rectangle avatarBounds, imageBounds;
    Color bgColor, textColor, likedColor;

    /**
     * Pixel sizes taken from mindim in setup; indent is nonzero only on response rows.
     */
    float indent, pad, avSize, headerHeight, footerHeight;
    /**
     * The width and texts of the last wrap; updateUi compares against these to skip wrapping
     * again.
     */
    float wrapWidth;
    String wrappedText, wrappedName;
    // The label heights the last layout used; a label measures itself when first drawn.
    float laidNameHeight, laidTextHeight;

    public SlideWallPost(EngineController engine) {
        super(engine);
    }

    public void init(WallThread thread, float x, float y, float width, Pane parentPane) {
        this.thread = thread;
        setup(x, y, width, parentPane);
    }

    public void init(WallPost post, float x, float y, float width, Pane parentPane) {
        this.post = post;
        setup(x, y, width, parentPane);
    }

    public void init(WallResponse response, float x, float y, float width, Pane parentPane) {
        this.response = response;
        setup(x, y, width, parentPane);
    }

    private void setup(float x, float y, float width, Pane parentPane) {
        setParentPane(parentPane);

        // Example with mindim 1000: pad 12, avSize 75, headerHeight 35 and footerHeight 30; a
        // response row 600 wide gets indent 48 and marginX 12.
        pad = engine.mindim * 0.012f;
        avSize = engine.mindim * 0.075f;
        headerHeight = engine.mindim * 0.035f;
        footerHeight = engine.mindim * 0.03f;
        indent = response != null ? width * 0.08f : 0;
        marginX = width * 0.02f;
        marginY = engine.mindim * 0.005f;

        textColor = new Color(0.08f, 0.08f, 0.08f, 1f);
        likedColor = new Color(1f, 0.3f, 0.45f, 1f);
        bgColor = response != null ? new Color(0.9f, 0.9f, 0.92f, 1f) : new Color(0.98f, 0.98f, 0.98f, 1f);
        UserCG creator = getCreator();
        // Anonymous content always keeps the default background, even when its creator has a box
        // colour set.
        if (creator != null && !isAnonymous() && creator.getBoardPostBoxColor() != null) {
            bgColor = creator.getBoardPostBoxColor();
        }

        nameLabel = newLabel(engine.game.assetProvider.fontScaleMedium);
        textLabel = newLabel(engine.game.assetProvider.fontScaleSmall);
        // A null wrappedText makes the first updateUi wrap, because text.equals(null) is false.
        wrappedText = null;
        wrappedName = null;
        wrapWidth = 0;

        avatarBounds = new Rectangle();
        imageBounds = new Rectangle();

        // A provisional height of 1.5 avatar heights until the first updateUi measures the text.
        marginBounds.set(x, y - avSize * 1.5f, width, avSize * 1.5f);
        drawBounds.set(x + indent + marginX, marginBounds.y + marginY, width - indent - marginX * 2, marginBounds.height - marginY * 2);

        // The drawer's target area is 9% of mindim tall and sits below the bar; its drawn area
        // starts with zero height, which is the closed state.
        extraTargetHeight = engine.mindim * 0.09f;
        extraTargetBounds.set(drawBounds.x, drawBounds.y - extraTargetHeight, drawBounds.width, extraTargetHeight);
        extraDrawBounds.set(extraTargetBounds.x, drawBounds.y, extraTargetBounds.width, 0);

        sound = engine.game.assetProvider.buttonSound;
        // initExtra needs the content field already set, because the reply label and the choice
        // between Remove and Report depend on it.
        initExtra();
        title = getText();
    }

    private Label newLabel(float scale) {
        Label label = new Label(engine, engine.game.assetProvider.fontMain, scale);
        label.setSingleLine(false);
        label.setAlign(Align.left);
        // Setting the minimum to the starting scale keeps the label from shrinking its font.
        label.setMinFontScale(scale);
        label.setShowEmoticons(true);
        label.setTopPadding(0);
        label.setBottomPadding(0);
        label.setColor(textColor);
        return label;
    }

    @Override
    public void initExtra() {
        likeButton = newDrawerButton(engine.game.assetProvider.postLikes);
        replyButton = newDrawerButton(engine.game.assetProvider.postReply);
        // Thread rows offer a new post; post rows and response rows both get the new-response
        // label.
        replyButton.setLabel(engine.languageManager.getLang(thread != null ? "POPUP_NEW_CONTENT_ADD_POST" : "POPUP_NEW_CONTENT_ADD_RESPONSE"));
        // updateInput repeats this isOwn check, opening the hide fragment where the trashcan is
        // shown and the report fragment otherwise.
        if (isOwn()) {
            reportButton = newDrawerButton(engine.game.assetProvider.trashcan);
            reportButton.setLabel(engine.languageManager.getLang("POPUP_REMOVE_CONTENT_REMOVE"));
        } else {
            reportButton = newDrawerButton(engine.game.assetProvider.postReport);
            reportButton.setLabel(engine.languageManager.getLang("GENERAL_REPORT"));
        }
        buttons.add(likeButton);
        buttons.add(replyButton);
        buttons.add(reportButton);
        // The order like, reply, report, share is the slot order in updateUi; a thread row gets
        // four equal slots and the other rows three.
        if (thread != null) {
            shareButton = newDrawerButton(engine.game.assetProvider.postShare);
            shareButton.setLabel(engine.languageManager.getLang("POPUP_SHARE_WITH"));
            buttons.add(shareButton);
        }
    }

    private Button newDrawerButton(TextureRegion icon) {
        Button button = new Button(engine, 0, 0, 1, 1, false);
        button.setTexture(engine.game.assetProvider.buttonShaded);
        button.setIcon(icon);
        button.setIconShrinker(0.18f);
        button.setColor(new Color(1, 1, 1, 1));
        button.setWobbleReact(true);
        button.setTextAlignment(Align.center);
        button.setSound(engine.game.assetProvider.buttonSound);
        return button;
    }

    // ---- the content, whichever kind this row holds ----

    private UserCG getCreator() {
        if (thread != null) return thread.getCreator();
        if (post != null) return post.getCreator();
        // A response is assumed here, with no null check.
        return response.getCreator();
    }

    private boolean isAnonymous() {
        if (thread != null) return thread.isAnonymous();
        if (post != null) return post.isAnonymous();
        return response.isAnonymous();
    }

    private boolean isOwn() {
        // This compares references, so the creator must be the very object getSelf returns, not an
        // equal copy.
        return getCreator() != null && getCreator() == engine.initializer.getSelf();
    }

    private String getText() {
        String text = thread != null ? thread.getContent() : post != null ? post.getContent() : response.getContent();
        return text != null ? text : "";
    }

    private boolean isLiked() {
        if (thread != null) return thread.isLiked();
        if (post != null) return post.isLiked();
        return response.isLiked();
    }

    private int getLikeCount() {
        if (thread != null) return thread.getLikeCount();
        if (post != null) return post.getLikeCount();
        return response.getLikeCount();
    }

    private long getCreateTime() {
        if (thread != null) return thread.getCreateTime();
        if (post != null) return post.getCreateTime();
        return response.getCreateTime();
    }

    /** The thread picture shows only where the board allows its sticky picture. */
    private Cacheable getImage() {
        if (thread != null) return engine.game.getShouldShowStickyPic() ? thread.getThreadFeatureImage() : null;
        if (post != null) return post.getImage();
        return response.getImage();
    }

    // ---- layout ----

    @Override
    public void updateUi(float x, float y, float width, float alpha) {
        // Example for a thread row at x 0 and width 600, with marginX 12, pad 12 and avSize 75:
        // contentX = 111 and contentWidth = 465. The avatar covers 24 to 99, there is a pad gap,
        // and the content ends one pad before the bar's right edge at 588.
        float contentX = x + indent + marginX + pad * 2 + avSize;
        float contentWidth = width - indent - marginX * 2 - pad * 3 - avSize;

        // The texts are wrapped again only when they or the width changed.
        String text = getText();
        String name = thread != null && thread.getName() != null ? thread.getName() : "";
        if (!text.equals(wrappedText) || !name.equals(wrappedName) || contentWidth != wrapWidth) {
            wrappedText = text;
            wrappedName = name;
            wrapWidth = contentWidth;
            title = text;
            textLabel.setContent(text, contentWidth);
            if (thread != null) {
                nameLabel.setContent(name, contentWidth);
            }
            if (parentPane != null && parentPane.parentScroller != null) {
                // The row's height may have changed, so the scroller is asked to lay out its rows
                // again.
                parentPane.parentScroller.scheduleUiUpdate();
            }
        }

        // The name takes space only on a thread with a non-empty name, plus a pad gap below it.
        float nameHeight = thread != null && name.length() > 0 ? nameLabel.getPaddedHeight() + pad : 0;
        float textHeight = text.length() > 0 ? textLabel.getPaddedHeight() : 0;
        // The picture is half as tall as the content is wide; 465 wide gives 232.5 high.
        float imageHeight = getImage() != null ? contentWidth * 0.5f : 0;
        // These remember the heights this layout used; renderText compares them once the labels
        // have measured themselves.
        laidNameHeight = nameLabel.getPaddedHeight();
        laidTextHeight = textLabel.getPaddedHeight();

        // Example: 60 of text with no name and no picture gives 24 + 35 + 60 + 30 = 149, which is
        // above the minimum avSize + 2·pad = 99. With marginY 5 the row then takes 159.
        float padHeight = pad * 2 + headerHeight + nameHeight + textHeight + imageHeight + footerHeight;
        if (padHeight < avSize + pad * 2) {
            padHeight = avSize + pad * 2;
        }
        float marginHeight = padHeight + marginY * 2;

        marginBounds.set(x, y - marginHeight, width, marginHeight);
        drawBounds.set(x + indent + marginX, marginBounds.y + marginY, width - indent - marginX * 2, padHeight);
        extraTargetBounds.set(drawBounds.x, marginBounds.y - extraTargetHeight, drawBounds.width, extraTargetHeight);

        super.updateUi(x, y, width, alpha);
        updateOnScreen();

        // The header line is drawn from top in renderText; the name, the text and the picture
        // stack below it in that order.
        float top = drawBounds.y + drawBounds.height - pad;
        avatarBounds.set(drawBounds.x + pad, top - avSize, avSize, avSize);
        nameLabel.setPosition(contentX, top - headerHeight - laidNameHeight);
        textLabel.setPosition(contentX, top - headerHeight - nameHeight - textHeight);
        imageBounds.set(contentX, top - headerHeight - nameHeight - textHeight - imageHeight, contentWidth, imageHeight);

        // Buttons are 80% of the drawer's current height and share its width equally. Three
        // buttons in a drawer 576 wide give a step of 192, a button width of 172.8 and a 9.6 inset
        // per slot.
        float bh = extraDrawBounds.height * 0.8f;
        float by = extraDrawBounds.y + extraDrawBounds.height * 0.1f;
        float step = extraDrawBounds.width / buttons.size();
        float bw = step * 0.9f;
        for (int i = 0; i < buttons.size(); i++) {
            buttons.get(i).set(extraDrawBounds.x + step * i + step * 0.05f, by, bw, bh);
        }
    }

    // ---- drawing ----

    @Override
    public void render(SpriteBatch batch, float delta) {
        super.render(batch, delta);

        batch.setColor(bgColor.r, bgColor.g, bgColor.b, modAlpha);
        batch.draw(engine.game.assetProvider.pane, drawBounds.x, drawBounds.y, drawBounds.width, drawBounds.height);
        // The stripe is 0.6 pad wide, 7.2 with pad 12, on the bar's left edge.
        if (thread != null) {
            // The thread's colour marks the header row.
            Color c = thread.getColor() != null ? thread.getColor() : engine.specializer.getSpecializedColor(1);
            batch.setColor(c.r, c.g, c.b, modAlpha);
            batch.draw(engine.game.assetProvider.pane, drawBounds.x, drawBounds.y, pad * 0.6f, drawBounds.height);
        }
        if (depressed) {
            // A faint dark overlay shows the pressed state.
            batch.setColor(0, 0, 0, 0.1f * modAlpha);
            batch.draw(engine.game.assetProvider.pane, drawBounds.x, drawBounds.y, drawBounds.width, drawBounds.height);
        }

        if (isOpen && extraDrawBounds.height > 0) {
            batch.setColor(0, 0, 0, 0.15f * modAlpha);
            batch.draw(engine.game.assetProvider.pane, extraDrawBounds.x, extraDrawBounds.y, extraDrawBounds.width, extraDrawBounds.height);
            // The like icon and label are refreshed from isLiked on every frame, so toggleLike
            // shows at once without a new layout.
            likeButton.setIconColor(isLiked() ? likedColor : Color.WHITE);
            likeButton.setLabel(engine.languageManager.getLang(isLiked() ? "MENU_LIKED" : "PROFILE_LIKE_ACTION"));
            likeButton.renderWithAlpha(batch, delta, modAlpha * openAlpha);
            replyButton.renderWithAlpha(batch, delta, modAlpha * openAlpha);
            reportButton.renderWithAlpha(batch, delta, modAlpha * openAlpha);
            if (shareButton != null) {
                shareButton.renderWithAlpha(batch, delta, modAlpha * openAlpha);
            }
        }

        // The owning view pages the posts when its first or last row comes into view.
        if (post != null && isOnScreen()) {
            if (isLastPost) {
                engine.game.notifyOfLastWallPostRender(post);
            }
            if (isFirstPost) {
                engine.game.notifyOfFirstWallPostRender(post);
            }
        }
    }

    @Override
    public void renderCachebles(SpriteBatch batch, float delta) {
        UserCG creator = getCreator();
        // Anonymous content, or a creator with no avatar, gets the placeholder picture.
        if (creator != null && !isAnonymous() && creator.avatar != null) {
            batch.setColor(1, 1, 1, modAlpha);
            creator.avatar.render(batch, delta, avatarBounds.x, avatarBounds.y, avatarBounds.width * modAlpha);
        } else {
            batch.setColor(1, 1, 1, modAlpha);
            batch.draw(engine.game.assetProvider.mysteryAvatar, avatarBounds.x, avatarBounds.y, avatarBounds.width, avatarBounds.height);
        }

        Cacheable image = getImage();
        // While the picture loads, its own bounds are set to the slot so the loading display fills
        // the same space.
        if (image != null && imageBounds.height > 0) {
            if (image.isReadyToRender()) {
                image.renderInBox(batch, delta, imageBounds, modAlpha);
            } else {
                image.bounds.set(imageBounds);
                image.renderPicLoading(batch, delta);
            }
        }
        // The batch colour is reset for the passes that follow.
        batch.setColor(1, 1, 1, 1);
    }

    @Override
    public void renderText(SpriteBatch batch, float delta) {
        BitmapFont font = engine.game.assetProvider.fontMain;
        float contentX = textLabel.getX();
        // Measured from the bar's right edge minus pad, so the header and footer use the same
        // width as the labels.
        float contentWidth = drawBounds.x + drawBounds.width - pad - contentX;
        float top = drawBounds.y + drawBounds.height - pad;

        UserCG creator = getCreator();
        String who = isAnonymous() || creator == null ? "Anonymous" : creator.username;
        String headerText = who;
        // The elapsed time is added only when a creation time is known, meaning it is positive.
        if (getCreateTime() > 0) {
            headerText += "  " + PopoverManager.getTimeAgoString(System.currentTimeMillis(), getCreateTime());
        }
        font.getData().setScale(engine.game.assetProvider.fontScaleXSmall);
        font.setColor(0.3f, 0.3f, 0.3f, modAlpha);
        font.draw(batch, headerText, contentX, top, contentWidth, Align.left, false);

        if (thread != null) {
            nameLabel.render(batch, delta, modAlpha);
        }
        textLabel.render(batch, delta, modAlpha);
        // The stored heights are updated before the request, so each change in a label's measured
        // size schedules only one new layout.
        if ((laidNameHeight != nameLabel.getPaddedHeight() || laidTextHeight != textLabel.getPaddedHeight())
                && parentPane != null && parentPane.parentScroller != null) {
            laidNameHeight = nameLabel.getPaddedHeight();
            laidTextHeight = textLabel.getPaddedHeight();
            parentPane.parentScroller.scheduleUiUpdate();
        }

        String footerText = getLikeCount() + " " + engine.languageManager.getLang("PROFILE_LIKES_COUNTER");
        if (thread != null) {
            footerText += "   " + thread.getPostCount() + " " + engine.languageManager.getLang("GENERAL_POSTS");
        } else if (post != null) {
            footerText += "   " + post.getResponseCount() + " " + engine.languageManager.getLang("BOARD_POST_REPLIES");
        }
        font.getData().setScale(engine.game.assetProvider.fontScaleXSmall);
        // The footer takes the like colour while the content is liked and is grey otherwise.
        font.setColor(isLiked() ? likedColor.r : 0.35f, isLiked() ? likedColor.g : 0.35f, isLiked() ? likedColor.b : 0.35f, modAlpha);
        font.draw(batch, footerText, contentX, drawBounds.y + pad + footerHeight * 0.8f, contentWidth, Align.left, false);

        if (isOpen && extraDrawBounds.height > 0) {
            font.setColor(0, 0, 0, modAlpha * openAlpha);
            likeButton.renderText(batch, font, 0.64f, engine.game.assetProvider.fontScaleXSmall);
            replyButton.renderText(batch, font, 0.64f, engine.game.assetProvider.fontScaleXSmall);
            reportButton.renderText(batch, font, 0.64f, engine.game.assetProvider.fontScaleXSmall);
            if (shareButton != null) {
                shareButton.renderText(batch, font, 0.64f, engine.game.assetProvider.fontScaleXSmall);
            }
        }
        // The font colour is reset because fontMain is shared with other drawing.
        font.setColor(1, 1, 1, 1);
    }

    // ---- input ----

    @Override
    public void onOpenClicked() {
        // Link mode never opens the drawer; threads also pass the row's bounds to the game.
        if (linkMode) {
            if (thread != null) {
                engine.game.onThreadClicked(thread, drawBounds.x, drawBounds.y, drawBounds.width, drawBounds.height);
            } else if (post != null) {
                engine.game.onWallPostClicked(post);
            } else {
                engine.game.onWallResponseClicked(this, response);
            }
            return;
        }
        // The focus is set before the drawer opens, so the popups its buttons open read this row's
        // content.
        setFocus();
        super.onOpenClicked();
    }

    @Override
    public void updateInput() {
        if (probablyScrolling) {
            depressed = false;
            return;
        }
        if (checkInput()) {
            onOpenClicked();
        }
        // The buttons are checked only while the drawer is open and not closing. The else-if chain
        // allows one action per frame, and it skips the later buttons' checks once one fires.
        if (isOpen && !closing && !linkMode) {
            if (likeButton.checkInput()) {
                toggleLike();
            } else if (replyButton.checkInput()) {
                setFocus();
                engine.game.openFragment(thread != null ? EngineController.FragmentStateType.NEW_POST
                        : EngineController.FragmentStateType.NEW_RESPONSE, false);
            } else if (reportButton.checkInput()) {
                setFocus();
                ReportFragment.ReportTarget target = thread != null ? ReportFragment.ReportTarget.THREAD
                        : post != null ? ReportFragment.ReportTarget.POST : ReportFragment.ReportTarget.RESPONSE;
                if (isOwn()) {
                    engine.transitionManager.setHideTarget(target);
                    engine.game.openFragment(EngineController.FragmentStateType.HIDE, false);
                } else {
                    engine.transitionManager.setReportTarget(target);
                    engine.game.openFragment(EngineController.FragmentStateType.REPORT, true);
                }
                // The drawer closes after Report, Remove and Share, but stays open after Reply.
                close();
            } else if (shareButton != null && shareButton.checkInput()) {
                setFocus();
                engine.game.openFragment(EngineController.FragmentStateType.SHARE_PICKER, true);
                close();
            }
        }
    }

    /** Makes this row's content the wall focus, which the reply, report and hide popups read. */
    private void setFocus() {
        if (thread != null) {
            engine.wallManager.setFocusWallThread(thread);
        } else if (post != null) {
            // A post or a response also sets its parents as the focus, so popups that read the
            // thread or the post find them.
            engine.wallManager.setFocusWallThread(post.getThread());
            engine.wallManager.setFocusWallPost(post);
        } else {
            engine.wallManager.setFocusWallThread(response.getThread());
            engine.wallManager.setFocusWallPost(response.getPost());
            engine.wallManager.setFocusWallResponse(response);
        }
    }

    /** Likes are applied locally at once; the request is fire-and-forget. */
    private void toggleLike() {
        boolean liked = !isLiked();
        // The count never drops below zero: unliking at 0 stays 0, and liking at 4 gives 5.
        int count = Math.max(0, getLikeCount() + (liked ? 1 : -1));
        if (thread != null) {
            thread.setLiked(liked);
            thread.setLikeCount(count);
            engine.netManager.setFavoriteThread(thread, liked, false);
        } else if (post != null) {
            post.setLiked(liked);
            post.setLikeCount(count);
            engine.netManager.setFavoritePost(post, liked, false, true);
        } else {
            response.setLiked(liked);
            response.setLikeCount(count);
            engine.netManager.setFavoriteResponse(response, liked);
        }
    }
}
