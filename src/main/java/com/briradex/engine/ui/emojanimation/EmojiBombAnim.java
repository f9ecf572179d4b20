/*
 * Draws a bomb emoji with one spark that leaves a point near its upper-right corner, shrinks away,
 * and then respawns with a new random direction, life and tint. The constructor stores the engine
 * before it calls initSpark, because initSpark reads the engine's random generator. Each render
 * call ages the spark and resets it once its life is spent. It then draws the emoji, with the
 * spark on top.
 */
package com.briradex.engine.ui.emojanimation;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.ui.EmojiPainter;
import com.briradex.engine.ui.element.EmojiAnimListener;

public class EmojiBombAnim implements EmojiAnimListener{

    float rotation;
    float sparkAge;
    float sparkVecX, sparkVecY;
    float maxAge;
    float sizeAlpha;

    Sprite sparkSprite;
    EngineController engine;

    public EmojiBombAnim(EmojiPainter.Emoji e, EngineController engine, Integer emojiFrameNum){

        sparkSprite = new Sprite(engine.game.assetProvider.eSmile);

        this.engine = engine;

        initSpark();

    }

    public void initSpark(){
        sparkAge = 0;

        // The angle lies in [0, 3.28) radians. Speed is 2.5 times bounds width per second on x and
        // 2.0 on y.
        float angle = engine.generator.nextFloat()*3.28f;

        sparkVecX =(float)Math.cos(angle) * 2.5f;
        sparkVecY =(float)Math.sin(angle) * 2.0f;

        // Spark life is 0.1 to 0.3 seconds.
        maxAge = 0.1f+(engine.generator.nextFloat() * 0.2f);

        if (engine.generator.nextBoolean()) {
            sparkSprite.setColor(Color.YELLOW);
        }
        else {
            sparkSprite.setColor(Color.RED);
        }
    }

    @Override
    public void render(SpriteBatch batch, float delta, float animAlpha, float alpha, Rectangle bounds, Sprite sprite, EngineController engine){

        try {
            sparkAge += delta;

            // The reset runs before sizeAlpha is computed, which keeps sizeAlpha between 0 and 1.
            // With maxAge 0.2 and age 0.05, it is 0.75.
            if (sparkAge > maxAge) {
                initSpark();
            }

            sizeAlpha = (maxAge-sparkAge)/maxAge;

            batch.setColor(1,1,1,alpha);

            sprite.setSize(
                    bounds.width*animAlpha,
                    bounds.height*animAlpha
            );

            sprite.setPosition(bounds.x, bounds.y);

            // The spark is 30% of the scaled emoji and shrinks linearly to nothing over its life.
            sparkSprite.setSize(
                    bounds.width*animAlpha*0.3f*sizeAlpha,
                    bounds.height*animAlpha*0.3f*sizeAlpha
            );

            // The spark starts at 80% of the scaled width and height. It drifts by its vector
            // times bounds width times age, and bounds width is used on both axes.
            sparkSprite.setPosition(
                    bounds.x + bounds.width * animAlpha * 0.8f + sparkVecX * bounds.width * sparkAge,
                    bounds.y + bounds.height * animAlpha * 0.8f + sparkVecY * bounds.width * sparkAge
            );

            sprite.draw(batch,alpha*animAlpha);
            sparkSprite.draw(batch,alpha*animAlpha);

        } catch (Exception e) {
            // Any exception is logged, and the rest of that frame's drawing is skipped.
            SmartLog.logError("cycloneAnim",e);
        }

    }
}
