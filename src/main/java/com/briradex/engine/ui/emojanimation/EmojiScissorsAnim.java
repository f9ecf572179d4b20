/*
 * Draws a scissors emoji with a blade overlay that swings back and forth during a short burst,
 * then rests until the cycle repeats. The constructor starts the age at a random point in the
 * 15-second cycle, so separate instances are out of step. Each render call advances the age and
 * sets the overlay's rotation for the burst or rest phase. It then sizes, centres and draws the
 * emoji, with the overlay over it.
 */
package com.briradex.engine.ui.emojanimation;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.ui.EmojiPainter;
import com.briradex.engine.ui.element.EmojiAnimListener;

public class EmojiScissorsAnim implements EmojiAnimListener{

    float sparkAge;
    Sprite sparkSprite;
    EngineController engine;
    float maxSparkAge;
    float sparkTime;
    float halfSparkTime;
    float scisOpenAlpha;
    float scisRot;

    public EmojiScissorsAnim(EmojiPainter.Emoji e, EngineController engine, Integer emojiFrameNum){

        sparkSprite = new Sprite(engine.game.assetProvider.animHelper2);

        this.engine = engine;

        maxSparkAge = 15f;
        sparkTime = 1.3f;
        halfSparkTime = sparkTime/2f;

        // The start age is random in [0, 15).
        sparkAge = engine.generator.nextFloat()*maxSparkAge;

    }

    @Override
    public void render(SpriteBatch batch, float delta, float animAlpha, float alpha, Rectangle bounds, Sprite sprite, EngineController engine){

        try {

            sprite.setSize(
                    bounds.width * animAlpha,
                    bounds.height * animAlpha
            );

            sprite.setPosition(bounds.x, bounds.y);

            sparkAge += delta;

            if (sparkAge < sparkTime) {

                // snip the blade open and closed
                scisRot = 0;
                scisOpenAlpha = 1f;

                // Over the 1.3-second burst the sine argument runs from 0 to 12.566, so the
                // overlay swings between −30 and 30 degrees. At age 0.1625 the argument is about
                // 1.571, sin is 1, and the angle is −30. This line overwrites the two assignments
                // just above it.
                scisOpenAlpha = (float) Math.sin((sparkAge/sparkTime)*12.566f);

                scisRot = -30f*scisOpenAlpha;

                sparkSprite.setRotation(scisRot);

            }

            else if (sparkAge > maxSparkAge) {
                // Subtracting keeps the overshoot, so frame timing does not stretch the 15-second
                // cycle.
                sparkAge -= maxSparkAge;
                sparkSprite.setRotation(0);
            }
            else {
                sparkSprite.setRotation(0);
            }

                sparkSprite.setSize(
                        bounds.width*animAlpha*0.7f,
                        bounds.height*animAlpha
                );

            // The origin is taken from the current size, so it must be set after setSize; this
            // makes the rotation pivot around the overlay's centre.
            sparkSprite.setOriginCenter();

            // The overlay is 70% of the scaled width, centred horizontally on the bounds, with its
            // base on bounds.y.
            sparkSprite.setPosition(bounds.x + (bounds.width -  sparkSprite.getWidth()) * 0.5f,bounds.y);

                batch.setColor(1,1,1,alpha);
                sprite.draw(batch, alpha * animAlpha);
                sparkSprite.draw(batch, alpha * animAlpha);


        } catch (Exception e) {
            // Any exception is logged, and the rest of that frame's drawing is skipped.
            SmartLog.logError("scissorsAnim",e);
        }

    }


}
