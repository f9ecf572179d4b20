package com.briradex.engine.ui.popovers;

import com.briradex.engine.EngineController;
import com.briradex.engine.assets.Cacheable;
import com.briradex.engine.orm.WallPost;
import com.briradex.engine.ui.base.PopoverBase;

/**
 * Someone liked the user's post (feed event 9): shows the liker and the post's picture; a tap
 * opens the post in its thread.
 */
public class PopoverPostLiked extends PopoverBase {

    /**
     * Set through setPost after construction, not through init; null until then.
     */
    WallPost post;

    public PopoverPostLiked(EngineController engine) {
        super(engine);
        initCard();
    }

    public void setPost(WallPost post) {
        this.post = post;
    }

    @Override
    public Cacheable getCardImage() {
        // Null until setPost runs, so a card built without a post has no picture.
        return post != null ? post.getImage() : null;
    }

    @Override
    public void onOpenClicked() {
        super.onOpenClicked();
        engine.game.onWallPostClicked(post);
    }
}
