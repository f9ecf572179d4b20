package com.briradex.engine.ui.slides;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.admin.WallPostAdmin;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.ui.base.SlideBase;

/**
 * Admin tool row for one reported or auto-hidden board post (WallModView's scroller): the creator's
 * avatar and name, flag counts, hidden state and the post text. A tap selects the post through
 * AdminController.onPostSelectionChange, which clears every other row's selected flag and focuses
 * the post; selected draws the highlight.
 */
public class SlideWallPostAdmin extends SlideBase {

    public WallPostAdmin post;
    public boolean selected;

    public SlideWallPostAdmin(EngineController engine) {
        super(engine);
    }

    public void init(WallPostAdmin post) {
        this.post = post;
        selected = post.isSelected();
        title = post.wallPost.getContent();
        color = new Color(0.15f, 0.2f, 0.45f, 1);
        depressedColor = new Color(0.3f, 0.3f, 0.3f, 1);
        sound = engine.game.assetProvider.buttonSound;
    }

    /** A fixed-height bar below y, without a drawer. */
    @Override
    public void updateUi(float x, float y, float width, float alpha) {
        float height = engine.mindim * 0.16f;
        marginX = width * 0.01f;
        marginY = height * 0.04f;
        marginBounds.set(x, y - height, width, height);
        drawBounds.set(x + marginX, y - height + marginY, width - marginX * 2, height - marginY * 2);
        extraTargetBounds.set(drawBounds.x, marginBounds.y, drawBounds.width, 0);
        super.updateUi(x, y, width, alpha);
    }

    @Override
    public void render(SpriteBatch batch, float delta) {
        Color c = depressed ? depressedColor : color;
        if (selected) {
            batch.setColor(0.75f, 0.6f, 0.1f, modAlpha);
        } else if (post.hidden || post.wallPost.isHidden()) {
            batch.setColor(0.45f, 0.12f, 0.12f, modAlpha);
        } else {
            batch.setColor(c.r, c.g, c.b, modAlpha);
        }
        batch.draw(engine.game.assetProvider.slideShadow, drawBounds.x, drawBounds.y, drawBounds.width, drawBounds.height);
        batch.setColor(1, 1, 1, modAlpha);

        UserCG creator = post.wallPost.getCreator();
        if (creator != null) {
            float size = drawBounds.height * 0.7f;
            creator.avatar.render(batch, delta, drawBounds.x + drawBounds.width * 0.01f, drawBounds.y + drawBounds.height * 0.15f, size);
        }
    }

    @Override
    public void renderText(SpriteBatch batch, float delta) {
        BitmapFont font = engine.game.assetProvider.fontMain;
        UserCG creator = post.wallPost.getCreator();
        String head = "post #" + post.wallPost.getId() + " in tile #" + post.wallPost.getThread().getId()
                + "  by " + (creator != null ? creator.username + " (" + creator.id + ")" : "?")
                + "   flags " + post.flags_all + " / users " + post.unique_flags
                + ((post.hidden || post.wallPost.isHidden()) ? "   HIDDEN" : "")
                + (post.auto_hidden ? "   AUTO" : "");
        float textX = drawBounds.x + drawBounds.height * 0.85f;
        float textWidth = drawBounds.x + drawBounds.width - textX - drawBounds.width * 0.01f;

        font.getData().setScale(engine.game.assetProvider.fontScaleXXSmall * 0.75f);
        font.setColor(1, 1, 0, modAlpha);
        font.draw(batch, head, textX, drawBounds.y + drawBounds.height * 0.92f, textWidth, Align.topLeft, false);
        font.setColor(1, 1, 1, modAlpha);
        String content = post.wallPost.getContent();
        if (content.length() > 160) {
            content = content.substring(0, 160) + "...";
        }
        if (post.wallPost.getImagePath().length() > 0) {
            content = "[image " + post.wallPost.getImagePath() + "] " + content;
        }
        font.draw(batch, content, textX, drawBounds.y + drawBounds.height * 0.62f, textWidth, Align.topLeft, true);
    }

    /** Selects this post; onPostSelectionChange first clears all rows, so the flag is set after it. */
    @Override
    public void onOpenClicked() {
        engine.adminController.onPostSelectionChange(post, true);
        selected = true;
    }
}
