package com.briradex.engine.ui.popovers;

import com.badlogic.gdx.graphics.Color;
import com.briradex.engine.EngineController;
import com.briradex.engine.assets.Cacheable;
import com.briradex.engine.orm.WallPost;
import com.briradex.engine.ui.base.PopoverBase;
import com.briradex.engine.ui.element.Pane;

/**
 * A new post in a thread (feed events 3, 4, 5, or a live alert): shows its creator and picture; a
 * tap opens the post in its thread.
 */
public class PopoverNewPost extends PopoverBase {

    public WallPost post;

    public PopoverNewPost(EngineController engine) {
        super(engine);
        initCard();
    }

    /** The payload is the WallPost. */
    @Override
    public void init(Object post, boolean isInScroller, float x, float y, float width, Pane pane, Color bgColor, String message) {
        // The base is initialised with the raw payload before it is cast.
        super.init(post, isInScroller, x, y, width, pane, bgColor, message);
        // A payload of another type throws ClassCastException here.
        this.post = (WallPost) post;
        // An anonymous post leaves otherUser null, so its creator is kept off the card.
        otherUser = this.post.isAnonymous() ? null : this.post.getCreator();
    }

    @Override
    public Cacheable getCardImage() {
        return post.getImage();
    }

    @Override
    public void onOpenClicked() {
        // The base handling runs before the post is opened.
        super.onOpenClicked();
        engine.game.onWallPostClicked(post);
    }
}
