/*
 * Shows two copies of a heart emoji circling each other on a flattened ellipse; each is drawn
 * larger when it is lower. The constructor builds the second sprite from the emoji's own region.
 * render advances a shared angle, places the passed sprite at that angle and the copy half a turn
 * away, and then draws both.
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

public class EmojiRotatingHeartsAnim implements EmojiAnimListener{

    float rotationAge;
    float y1,x1,y2,x2;
    float size1,size2;

    Sprite otherHeartSprite;
    EngineController engine;

    public EmojiRotatingHeartsAnim(EmojiPainter.Emoji e, EngineController engine, Integer emojiFrameNum){

        otherHeartSprite = new Sprite(e.getRegion());
        otherHeartSprite.setColor(Color.WHITE);

        this.engine = engine;

    }

    @Override
    public void render(SpriteBatch batch, float delta, float animAlpha, float alpha, Rectangle bounds, Sprite sprite, EngineController engine){

        try {
            // The angle advances 2.5 radians per second. The copy is offset by 3.14 radians, so it
            // stays roughly opposite.
            rotationAge += 2.5f*delta;


                // y uses half the amplitude of x, which flattens the orbit vertically.
                x1 = (float) Math.cos(rotationAge);
                y1 = (float) Math.sin(rotationAge) * 0.5f;

                x2 = (float) Math.cos(rotationAge + 3.14f);
                y2 = (float) Math.sin(rotationAge + 3.14f) * 0.5f;

            batch.setColor(1,1,1,alpha);

            // With animAlpha 1, y = −0.5 gives a size of 0.8 times width and y = 0.5 gives 0.4, so
            // the lower heart is always the larger one.
            size1 = bounds.width*animAlpha*0.6f-bounds.width*y1*0.4f;
            size2 = bounds.width*animAlpha*0.6f-bounds.width*y2*0.4f;

            sprite.setSize(
                    size1,
                    size1
            );

            // The orbit centre is offset 20% into the bounds. The radius is 35% of width on x and
            // 50% of height times the halved sine on y.
            sprite.setPosition(bounds.x + bounds.width*0.2f + bounds.width*x1*0.35f, bounds.y + bounds.height*0.2f+ bounds.height*y1*0.5f);

            otherHeartSprite.setSize(
                    size2,
                    size2
            );

            otherHeartSprite.setPosition(bounds.x + bounds.width*0.2f + bounds.width*x2*0.35f, bounds.y + bounds.height*0.2f+ bounds.height*y2*0.5f);

            // The draw order is fixed, so the copy is drawn over the passed sprite in every frame,
            // whichever heart is lower.
            sprite.draw(batch,alpha*animAlpha);
            otherHeartSprite.draw(batch,alpha*animAlpha);

        } catch (Exception e) {
            SmartLog.logError("heart rotate anim",e);
        }

    }
}
