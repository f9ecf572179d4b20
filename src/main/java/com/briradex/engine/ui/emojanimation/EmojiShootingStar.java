/*
 * Moves an emoji and a star sprite around a flattened ellipse, with the star trailing just behind,
 * while a separate twinkle sprite is aged and respawned on its own short timer. render advances a
 * shared orbit angle, places and rotates the passed sprite, places the star, and draws both. It
 * then updates the twinkle's size, position and rotation. initSpark picks the twinkle's random
 * drift and life and anchors it at the orbit angle minus a fixed offset. The constructor must
 * assign the engine before calling initSpark, because initSpark reads its generator.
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

public class EmojiShootingStar implements EmojiAnimListener{

    float rotationAge;
    float sparkAge;
    float y1,x1,y2,x2,sparkX,sparkY;
    float size1,size2;
    float sparkVecX,sparkVecY;
    float maxAge;
    float sizeAlpha;
    Sprite starSprite;
    Sprite twinkleSprite;
    EngineController engine;

    public EmojiShootingStar(EmojiPainter.Emoji e, EngineController engine, Integer emojiFrameNum){

        starSprite = new Sprite(engine.game.assetProvider.emoji2b50);
        twinkleSprite = new Sprite(engine.game.assetProvider.emoji2b50);
        twinkleSprite.setColor(Color.WHITE);

        this.engine = engine;

        initSpark();

    }

    public void initSpark(){
        sparkAge=0;

        // The angle is in [0, 6.28) radians. Drift is 0.25 times bounds width per second on x and
        // 0.2 on y.
        float angle = engine.generator.nextFloat()*6.28f;

        sparkVecX =(float)Math.cos(angle) * 0.25f;
        sparkVecY =(float)Math.sin(angle) * 0.2f;

        // Twinkle life is 0.1 to 0.5 seconds.
        maxAge = 0.1f+(engine.generator.nextFloat() * 0.4f);

        // The anchor is the cosine and half-sine of the orbit angle minus 1.74. Both are values
        // between −1 and 1 and are not scaled by the bounds.
        sparkX = (float)Math.cos(rotationAge-1.74f);

        sparkY = (float)Math.sin(rotationAge-1.74f) * 0.5f;


    }

    @Override
    public void render(SpriteBatch batch, float delta, float animAlpha, float alpha, Rectangle bounds, Sprite sprite, EngineController engine){

        try {
            // The orbit advances 2.5 radians per second, and y is halved to flatten the ellipse.
            rotationAge += 2.5f*delta;

            x1 = (float) Math.cos(rotationAge);
            y1 = (float) Math.sin(rotationAge) * 0.5f;

            // The star lags 0.24 radians behind the emoji.
            x2 = (float) Math.cos(rotationAge - 1 * 0.24f);
            y2 = (float) Math.sin(rotationAge - 1 * 0.24f) * 0.5f;

            batch.setColor(1,1,1,alpha);

            // Size shrinks as the point rises. With animAlpha 1, y = −0.5 gives about 0.565 times
            // width and y = 0.5 about 0.235.
            size1 = bounds.width*animAlpha*0.4f-bounds.width*y1*0.33f;
            size2 = bounds.width*animAlpha*0.4f-bounds.width*y2*0.33f;

            // The emoji is squeezed to 30% of that size in width, at full size in height.
            sprite.setSize(
                    size1*0.3f,
                    size1
            );

            // setCenter places the emoji by its middle, while the star is placed by its lower-left
            // corner, so the two anchor differently.
            sprite.setCenter(bounds.x + bounds.width*0.2f + bounds.width*x1*0.35f, bounds.y + bounds.height*0.2f+ bounds.height*y1*0.5f);

            // Rotation is 40 degrees per radian of orbit, which is 100 degrees per second.
            sprite.setRotation(rotationAge*40);

            starSprite.setSize(
                    size2,
                    size2
            );

            starSprite.setPosition(bounds.x + bounds.width*0.2f + bounds.width*x2*0.35f, bounds.y + bounds.height*0.2f+ bounds.height*y2*0.5f);

            sprite.draw(batch,alpha*animAlpha);
            starSprite.draw(batch,alpha*animAlpha);

            sparkAge += delta;

            // The reset runs before the size ratio is computed, which keeps sizeAlpha between 0
            // and 1.
            if (sparkAge>maxAge) {
                initSpark();
            }

            sizeAlpha = (maxAge-sparkAge)/maxAge;

            batch.setColor(1,1,1,alpha);

            twinkleSprite.setSize(
                    bounds.width*animAlpha*0.25f*sizeAlpha,
                    bounds.height*animAlpha*0.25f*sizeAlpha
            );

            twinkleSprite.setPosition(
                    sparkX + sparkVecX * bounds.width * sparkAge,
                    sparkY + sparkVecY * bounds.width * sparkAge
            );

                // rotate adds to the current angle, so the twinkle turns 660 degrees per second.
                twinkleSprite.rotate(660.0f * delta);


        } catch (Exception e) {
            SmartLog.logError("EmojiShootingStar",e);
        }

    }
}
