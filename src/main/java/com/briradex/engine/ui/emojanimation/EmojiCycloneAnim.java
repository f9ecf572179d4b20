/*
 * Spins an emoji about its centre. Each render call sizes the sprite to the scaled bounds, draws
 * it, lowers the stored angle, and then applies that angle with a centred origin. Because origin
 * and rotation are set after the draw, each frame shows the angle from the previous call.
 */
package com.briradex.engine.ui.emojanimation;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.ui.EmojiPainter;
import com.briradex.engine.ui.element.EmojiAnimListener;

public class EmojiCycloneAnim implements com.briradex.engine.ui.element.EmojiAnimListener {

    float rotation;

    public EmojiCycloneAnim(EmojiPainter.Emoji e, EngineController engine, Integer emojiFrameNum) {

    }

    @Override
    public void render(SpriteBatch batch, float delta, float animAlpha, float alpha, Rectangle bounds, Sprite sprite, EngineController engine){

        try {
            batch.setColor(1, 1, 1, alpha);

            sprite.setSize(
                    bounds.width * animAlpha,
                    bounds.height * animAlpha
            );
            sprite.setPosition(bounds.x, bounds.y);

            // The angle drops by 260 degrees per second without bound. In libGDX a falling angle
            // turns clockwise.
            rotation -= 260f * delta;

            sprite.draw(batch, alpha * animAlpha);
            sprite.setOrigin(sprite.getWidth()*0.5f,sprite.getHeight()*0.5f);
            sprite.setRotation(rotation);

        } catch (Exception e) {
            SmartLog.logError("cycloneAnim", e);
        }

    }
}
