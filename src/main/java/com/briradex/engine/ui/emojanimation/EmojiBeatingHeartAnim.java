/*
 * Draws an emoji that pulses like a heartbeat. Each render call advances a phase counter, turns it
 * into a scale factor, and draws the given sprite at that size from the lower-left corner of the
 * bounds, so it grows up and to the right. The phase lives in fields, so each instance drives one
 * emoji.
 */
package com.briradex.engine.ui.emojanimation;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.ui.EmojiPainter;
import com.briradex.engine.ui.element.EmojiAnimListener;

public class EmojiBeatingHeartAnim implements EmojiAnimListener{

    float beatAge;
    float beatIntensity;

    public EmojiBeatingHeartAnim(EmojiPainter.Emoji e, EngineController engine, Integer emojiFrameNum){

    }

    @Override
    public void render(SpriteBatch batch, float delta, float animAlpha, float alpha, Rectangle bounds, Sprite sprite, EngineController engine){

        try {
            // The phase runs at 3 units per second and wraps at 3, so one beat cycle lasts one
            // second.
            beatAge += delta*3;

            if (beatAge>3){
                beatAge -= 3;
            }

            // For phase 0 to 2 the factor is 1 + 0.1·(1 − cos 2πt). That gives two pulses that
            // peak at 1.2: at t = 0.5, cos π = −1, so the factor is 1.2. Phase 2 to 3 is a rest at
            // factor 1.
            if (beatAge<2) {
                beatIntensity = (((float)Math.cos(beatAge*Math.PI*2f)-1f))*(-0.1f)+1;
            }
            else {
                beatIntensity = 1f;
            }

            batch.setColor(1,1,1,alpha);

            sprite.setSize(
                    bounds.width*animAlpha* beatIntensity,
                    bounds.height*animAlpha* beatIntensity
            );

            sprite.setPosition(bounds.x, bounds.y);
            sprite.draw(batch,alpha*animAlpha);

        } catch (Exception e) {
            SmartLog.logError("EmojiBeatingHeartAnim",e);
        }

    }
}
