package com.briradex.engine.ui.element;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.briradex.engine.EngineController;

/**
 * An animated emoji. EmojiPainter builds implementations by reflection with the constructor
 * (EmojiPainter.Emoji, EngineController, Integer frameNum) and calls render once per frame in
 * place of drawing the plain sprite.
 */
public interface EmojiAnimListener {

    /**
     * Implementations are built by reflection, so each must keep a public (EmojiPainter.Emoji,
     * EngineController, Integer) constructor; a missing one fails only at run time.
     */
    void render(SpriteBatch batch, float delta, float animAlpha, float alpha, Rectangle bounds, Sprite sprite, EngineController engine);
}
