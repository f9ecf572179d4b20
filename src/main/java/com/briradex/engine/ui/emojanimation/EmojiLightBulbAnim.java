/*
 * Draws a light bulb emoji that lights up in cycles. During a short lit phase, a glow sprite
 * pulses behind the bulb and a spark sprite flashes in front; the bulb is then drawn plain until
 * the cycle restarts. A single age counter drives the phases, and the constructor offsets it by
 * the frame number, so different frame numbers start at different phases. Each render call
 * advances the age and then takes the lit branch, the reset branch or the plain branch.
 */
package com.briradex.engine.ui.emojanimation;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.ui.EmojiPainter;
import com.briradex.engine.ui.element.EmojiAnimListener;

public class EmojiLightBulbAnim implements EmojiAnimListener{

    float sparkAge;
    Sprite sparkSprite;
    Sprite glowSprite;
    EngineController engine;
    float maxSparkAge;
    float sparkTime;
    float halfSparkTime;

    public EmojiLightBulbAnim(EmojiPainter.Emoji e, EngineController engine, Integer emojiFrameNum){

        sparkSprite = new Sprite(engine.game.assetProvider.emoji26a1);
        glowSprite = new Sprite(engine.game.assetProvider.animHelper1);

        this.engine = engine;

        // A full cycle is 9 seconds, and the first 2.7 seconds are lit.
        maxSparkAge = 9f;
        sparkTime = 2.7f;
        halfSparkTime = sparkTime/2f;

        // Frame 30 gives a start of −2. The lit test (age < 2.7) then holds for 4.7 seconds at
        // first, and the glow's sine starts shifted.
        sparkAge = emojiFrameNum/-15f;

        int i = 0;

        // Folds a start above 9 back into the cycle, stopping after about 100 passes. A
        // non-negative frame number gives a start of zero or below, so in that case the loop does
        // not run.
        while (sparkAge > maxSparkAge) {
            sparkAge -= maxSparkAge;

            i++;

            if (i > 100f) {
                break;
            }
        }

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

            // In the lit phase, glowAlpha = (sin(age/2.7 · 12.53) + 1)/2. It stays between 0 and 1
            // and is 0.5 when age is 0.
            if (sparkAge < sparkTime) {

              // glow logics

                float glowAlpha = (((float)Math.sin((sparkAge/sparkTime)*12.53f))+1f)/2f;
                float sparkSize = bounds.width * 0.55f;
                // The glow grows from 0.5 to 1.13 times bounds width as glowAlpha goes from 0 to
                // 1. It is re-centred on 67% of the height, so it swells around a fixed point.
                float glowSize = bounds.width * 0.5f + bounds.width * glowAlpha * 0.63f;

                sparkSprite.setSize(
                    sparkSize,
                    sparkSize
                );

                glowSprite.setSize(glowSize,glowSize);

                // The spark is a square 55% of bounds width, centred horizontally, with its base
                // at 40% of the height.
                sparkSprite.setPosition(bounds.x + (bounds.width - sparkSize) * 0.5f,bounds.y + bounds.height* 0.4f);

                glowSprite.setPosition(bounds.x + (bounds.width - glowSize) * 0.5f,bounds.y + bounds.height* 0.67f - glowSize * 0.5f);

                // Draw order puts the glow behind the bulb and the spark in front. The glow is
                // drawn at 30% of the pulse opacity, and the spark fades with glowAlpha.
                batch.setColor(1,1,1,alpha);
                glowSprite.draw(batch,alpha*animAlpha*glowAlpha*0.3f);
                sprite.draw(batch, alpha * animAlpha);
                sparkSprite.draw(batch, glowAlpha*(alpha * animAlpha));
            }
            else if (sparkAge > maxSparkAge) {
                // Past 9 seconds the age restarts at exactly 0, dropping any overshoot.
                sparkAge = 0f;
                batch.setColor(1,1,1,alpha);
                sprite.draw(batch, alpha * animAlpha);
            }
            else {
                batch.setColor(1,1,1,alpha);
                sprite.draw(batch, alpha * animAlpha);
            }




        } catch (Exception e) {
            SmartLog.logError("cycloneAnim",e);
        }

    }



}
