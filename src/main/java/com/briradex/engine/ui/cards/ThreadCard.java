package com.briradex.engine.ui.cards;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.orm.WallThread;
import com.briradex.engine.ui.base.CardBase;
import com.briradex.engine.ui.element.CardTable;
import com.briradex.engine.ui.element.Label;

/**
 * Table card for one board thread ("tile"): the thread colour as the face, its feature picture
 * when it has one, the name along the bottom and a likes/posts line under it. A tap hands the card
 * to engine.game.onCardClickedFromBoard, which opens the thread view from the card's bounds.
 */
public class ThreadCard extends CardBase {

    public WallThread thread;

    Label statsLabel;
    String likesString, postsString;

    public ThreadCard(EngineController engine, CardTable table) {
        super(engine, table);

        statsLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleXSmall);
        statsLabel.setSingleLine(true);
        statsLabel.setAlign(Align.right);
        statsLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.5f);
        statsLabel.setSidePadding(engine.mindim * 0.008f);
        statsLabel.setCenterVertically(true);
    }

    @Override
    public void init() {
        super.init();
        likesString = engine.languageManager.getLang("PROFILE_LIKES_COUNTER");
        postsString = engine.languageManager.getLang("GENERAL_POSTS");
    }

    /**
     * Binds the thread; the labels are sized from the target size, so the table must have sized
     * the card first. A thread known only by id (no name yet) gets its basic info looked up.
     */
    public void activate(WallThread t) {
        thread = t;
        titleLabelSet = false;

        // A thread without a colour gets a random face, which may differ on each activation.
        Color face = t.getColor() != null ? t.getColor() : engine.specializer.getRandomColor();
        super.activate(t.getOrderId(), face);

        titleLabel.setSingleLine(false);
        titleLabel.setAlign(Align.left);
        // The title takes 30% of the height and is placed on top of the 15% stats row. Together
        // they cover the 45% dark strip drawn in renderButtons.
        titleLabel.setSizeForceResize(targetWidth, targetHeight * 0.3f);
        statsLabel.reset();
        statsLabel.setSizeForceResize(targetWidth, targetHeight * 0.15f);

        if (t.getName() == null || t.getName().length() < 1) {
            engine.wallManager.lookupThreadIfEmpty(t);
        }
    }

    @Override
    public void deActivate() {
        super.deActivate();
        thread = null;
    }

    @Override
    protected void checkImageAssigned() {
        // hasImage is set before the picture loads, so the layout already uses the picture bounds.
        // An assigned image is never checked again.
        if (active && !imageAssignedToSprite && thread != null && thread.getThreadFeatureImage() != null) {
            hasImage = true;
            if (thread.getThreadFeatureImage().isLoaded && thread.getThreadFeatureImage().getRegion() != null) {
                topSpriteImage.setRegion(thread.getThreadFeatureImage().getRegion());
                topSpriteImage.setColor(Color.WHITE);
                sourceImageWidthHeightRatio = thread.getThreadFeatureImage().getWidthOverHeight();
                imageAssignedToSprite = true;
                // The layout must run again to apply the new aspect ratio.
                table.keepUpdatingUI();
            } else if (!thread.getThreadFeatureImage().errorLoading) {
                // checked again on the next table update, until the picture has loaded or failed
                table.keepUpdatingUI();
            }
        }
    }

    @Override
    public void updateUIChange(float delta, float offsetX, float alpha) {
        if (active) {
            super.updateUIChange(delta, offsetX, alpha);

            // The picture fits inside the card at its own aspect ratio, centred.
            if (hasImage) {
                float w = bounds.width;
                float h = bounds.height;
                // Example: a card of 200 by 100 (ratio 2) with a picture of ratio 4 gives a height
                // of 50, leaving 25 above and below.
                if (sourceImageWidthHeightRatio > boundsWidthToHeightRatio) {
                    h = w / sourceImageWidthHeightRatio;
                } else {
                    w = h * sourceImageWidthHeightRatio;
                }
                topSpriteImage.setBounds(bounds.x + (bounds.width - w) * 0.5f, bounds.y + (bounds.height - h) * 0.5f, w, h);
            }

            statsLabel.setPosition(bounds.x, bounds.y);
            titleLabel.setPosition(bounds.x, bounds.y + bounds.height * 0.15f);
        }
    }

    /** A dark strip behind the name and the counts keeps white text readable over any picture. */
    @Override
    public void renderButtons(SpriteBatch batch, float delta, float offsetX, float alpha) {
        if (active && inTableBounds && thread != null && widthAlpha > 0.2f) {
            batch.setColor(0f, 0f, 0f, 0.45f * alpha);
            batch.draw(engine.game.assetProvider.pane, bounds.x, bounds.y, bounds.width, bounds.height * 0.45f);
            batch.setColor(1f, 1f, 1f, 1f);
        }
    }

    /** The texts follow the thread, whose name and counts may arrive after activation. */
    @Override
    public void renderText(SpriteBatch batch, float delta, float offsetX, float alpha) {
        if (active && inTableBounds && thread != null && widthAlpha > 0.2f) {
            String name = thread.getName();
            if (name == null || name.length() < 1) {
                // A thread without a name shows its content instead, or nothing if that is null
                // too.
                name = thread.getContent() != null ? thread.getContent() : "";
            }
            titleLabel.setColor(Color.WHITE);
            titleLabel.setContentSafeUpdate(name);
            // titleLabelSet becomes true only once a non-empty name is shown.
            titleLabelSet = name.length() > 0;

            statsLabel.setColor(Color.WHITE);
            statsLabel.setContentSafeUpdate(thread.getLikeCount() + " " + likesString + "  " + thread.getPostCount() + " " + postsString);
            // Only the stats label uses flipLabelAlpha here. The title is drawn by
            // super.renderText.
            statsLabel.render(batch, delta, alpha * flipLabelAlpha);
        }
        super.renderText(batch, delta, offsetX, alpha);
    }

    @Override
    public void updateInput(float delta) {
        // checkInput runs first on every frame, even outside the table bounds, so the touch state
        // keeps updating.
        if (checkInput() && inTableBounds && thread != null) {
            engine.game.onCardClickedFromBoard(this);
        }
    }
}
