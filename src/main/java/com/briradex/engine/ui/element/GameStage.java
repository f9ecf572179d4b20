package com.briradex.engine.ui.element;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.briradex.engine.EngineController;

import java.util.ArrayList;
import java.util.List;

/**
 * The home chat stage: the rectangle avatars walk in (HomeGroup sets it through getBounds), the
 * default avatar size derived from it, and the ripple-and-sparkle effect left where the user
 * tapped to move.
 */
public class GameStage {

    EngineController engine;
    Rectangle bounds;
    List<TouchEffect> effects;

    static final float EFFECT_LIFE = 0.7f;
    static final int SPARKS = 6;

    public GameStage(EngineController engine) {
        this.engine = engine;
        // A 1x1 placeholder until HomeGroup sets the real rectangle, so getAvSize stays above zero
        // before that.
        bounds = new Rectangle(0, 0, 1, 1);
        effects = new ArrayList<TouchEffect>();
    }

    public void init() {
        effects.clear();
    }

    public Rectangle getBounds() {
        return bounds;
    }

    /** Default avatar width: a fifth of the stage's shorter side. */
    public float getAvSize() {
        return Math.min(bounds.width, bounds.height) * 0.2f;
    }

    /** x and y are fractions (0..1) of the stage, as sent with the move. */
    public void touchEffect(float x, float y) {
        TouchEffect e = new TouchEffect();
        e.x = bounds.x + bounds.width * x;
        e.y = bounds.y + bounds.height * y;
        // A random start angle per tap keeps the spark stars of successive taps from lining up.
        e.sparkAngle = engine.generator.nextFloat() * 360f;
        effects.add(e);
    }

    public void renderEffects(SpriteBatch batch, float delta) {
        // Walks backward so removing an expired effect does not skip the one after it.
        for (int i = effects.size() - 1; i >= 0; i--) {
            TouchEffect e = effects.get(i);
            e.age += delta;
            if (e.age > EFFECT_LIFE) {
                effects.remove(i);
                continue;
            }
            float t = e.age / EFFECT_LIFE;
            float fade = 1f - t;
            float base = getAvSize();

            // expanding ring
            float r = base * (0.2f + 0.8f * (float) Math.sqrt(t));
            batch.setColor(1, 1, 1, 0.55f * fade);
            batch.draw(engine.game.assetProvider.ring, e.x - r, e.y - r, r * 2f, r * 2f);

            // sparks flying outwards
            float dist = base * 0.7f * t;
            float s = base * 0.18f * fade;
            batch.setColor(1, 1, 1, 0.8f * fade);
            for (int k = 0; k < SPARKS; k++) {
                // Six sparks spaced 60 degrees apart, all turned by the tap's start angle.
                double a = Math.toRadians(e.sparkAngle + k * (360f / SPARKS));
                float sx = e.x + (float) Math.cos(a) * dist;
                float sy = e.y + (float) Math.sin(a) * dist;
                batch.draw(engine.game.assetProvider.glitter, sx - s * 0.5f, sy - s * 0.5f, s * 0.5f, s * 0.5f, s, s, 1, 1, e.sparkAngle + t * 180f);
            }
        }
        // Resets the batch tint so later draws are not faded.
        batch.setColor(1, 1, 1, 1);
    }

    static class TouchEffect {
        float x, y;
        float age;
        float sparkAngle;
    }
}
