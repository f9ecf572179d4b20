/*
 * Draws a cake emoji with a single yellow spark that leaves a point near its top, shrinks, and
 * respawns with a fresh random direction and life. The constructor assigns the engine before
 * calling initSpark, because initSpark reads the stored engine's generator. Each render call ages
 * the spark and resets it once it passes its life. It then draws the cake, with the spark over it.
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

public class EmojiCakeAnim implements EmojiAnimListener{

    float rotation;
    float sparkAge;
    float sparkVecX, sparkVecY;
    float maxAge;
    float sizeAlpha;

    Sprite sparkSprite;
    EngineController engine;

    public EmojiCakeAnim(EmojiPainter.Emoji e, EngineController engine, Integer emojiFrameNum){

        sparkSprite = new Sprite(engine.game.assetProvider.eSmile);

        this.engine = engine;

        initSpark();

    }

    public void initSpark(){
        sparkAge = 0;

        // The angle lies in [1, 2.28) radians, so its sine is always positive and the spark always
        // moves upward, drifting left or right. Speed is 1.8 times bounds width per second on x
        // and 1.6 on y.
        float angle = 1f+engine.generator.nextFloat()*1.28f;

        sparkVecX =(float)Math.cos(angle) * 1.8f;
        sparkVecY =(float)Math.sin(angle) * 1.6f;

        // Spark life is 0.18 to 0.28 seconds.
        maxAge = 0.18f+(engine.generator.nextFloat() * 0.1f);

        // A boolean is drawn from the generator on each reset, and either branch tints the spark
        // yellow.
        if (engine.generator.nextBoolean()) {
            sparkSprite.setColor(Color.YELLOW);
        }
        else {
            sparkSprite.setColor(Color.YELLOW);
        }
    }

    @Override
    public void render(SpriteBatch batch, float delta, float animAlpha, float alpha, Rectangle bounds, Sprite sprite, EngineController engine){

        try {
            sparkAge += delta;

            if (sparkAge > maxAge) {
                initSpark();
            }

            // sizeAlpha falls linearly from 1 at reset to 0 at maxAge. For example, it is 0.5
            // halfway through a 0.2 s life.
            sizeAlpha = (maxAge-sparkAge)/maxAge;

            batch.setColor(1,1,1,alpha);

            sprite.setSize(
                    bounds.width*animAlpha,
                    bounds.height*animAlpha
            );

            sprite.setPosition(bounds.x, bounds.y);

            sparkSprite.setSize(
                    bounds.width*animAlpha*0.23f*sizeAlpha,
                    bounds.height*animAlpha*0.23f*sizeAlpha
            );

            // The spark starts at 39% of the scaled width and 65% of the scaled height. Its drift
            // uses bounds width on both axes.
            sparkSprite.setPosition(
                    bounds.x + bounds.width * animAlpha * 0.39f + sparkVecX * bounds.width * sparkAge,
                    bounds.y + bounds.height * animAlpha * 0.65f + sparkVecY * bounds.width * sparkAge
            );

            sprite.draw(batch,alpha*animAlpha);
            sparkSprite.draw(batch,alpha*animAlpha);

        } catch (Exception e) {
            SmartLog.logError("cycloneAnim",e);
        }

    }
}
