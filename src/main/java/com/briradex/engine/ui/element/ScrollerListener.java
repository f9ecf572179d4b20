package com.briradex.engine.ui.element;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

/**
 * Hooks a fragment registers on a Scroller (setRenderListener). The render calls get the same
 * horizontal offset (a fraction of the scroller width) and alpha the scroller is drawn with.
 */
public interface ScrollerListener {

    /** Called before the scroller draws its panes. */
    void onScrollerPreRenderCall(Scroller scroller, SpriteBatch batch, float delta, float offsetX, float alpha);

    /** Called after the scroller has drawn its panes. */
    void onScrollerRenderCall(Scroller scroller, SpriteBatch batch, float delta, float offsetX, float alpha);

    /** Called at the start of every Scroller.updateInput. */
    void onScrollerUpdateInput(Scroller scroller, float delta);
}
