package com.briradex.engine.ui.popovers;

import com.badlogic.gdx.graphics.Color;
import com.briradex.engine.EngineController;
import com.briradex.engine.assets.Cacheable;
import com.briradex.engine.orm.WallResponse;
import com.briradex.engine.ui.base.PopoverBase;
import com.briradex.engine.ui.element.Pane;

/**
 * A new response to a post (feed events 6, 7, or a live alert): shows its creator and picture; a
 * tap opens the post with its responses.
 */
public class PopoverNewResponse extends PopoverBase {

    public WallResponse response;

    public PopoverNewResponse(EngineController engine) {
        super(engine);
        initCard();
    }

    /** The payload is the WallResponse. */
    @Override
    public void init(Object response, boolean isInScroller, float x, float y, float width, Pane pane, Color bgColor, String message) {
        // The base is initialised with the raw payload before it is cast.
        super.init(response, isInScroller, x, y, width, pane, bgColor, message);
        // A payload of another type throws ClassCastException here.
        this.response = (WallResponse) response;
        // An anonymous response leaves otherUser null, so its creator is kept off the card.
        otherUser = this.response.isAnonymous() ? null : this.response.getCreator();
    }

    @Override
    public Cacheable getCardImage() {
        return response.getImage();
    }

    @Override
    public void onOpenClicked() {
        super.onOpenClicked();
        // This card is passed along as the source of the click.
        engine.game.onWallResponseClicked(this, response);
    }
}
