package com.briradex.engine.ui.element;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.briradex.engine.EngineController;

/**
 * Sparkles twinkling around a button. Each particle lives at a random spot in the button's draw
 * bounds grown by the spread, fades in and out while turning, and respawns elsewhere. Positions
 * are kept relative to the button, so the sparkles follow its wobble; resize re-reads the area
 * after the button was set.
 */
public class Glitterer {

    EngineController engine;
    Button button;
    int count;
    float minSize;
    float spread;
    boolean defaultSpread;
    Rectangle area;

    float[] u, v, age, life, size, rot, spin;

    public Glitterer(EngineController engine, Button button) {
        // Twenty-four particles, each at least 0.8% of mindim across.
        this(engine, button, 24, engine.mindim * 0.008f, 0f);
        // Set after the delegated constructor has run; resize then replaces the zero spread with
        // 15% of the button's larger side.
        defaultSpread = true;
        resize();
    }

    public Glitterer(EngineController engine, Button button, int count, float minSize, float spread) {
        this.engine = engine;
        this.button = button;
        this.count = count;
        this.minSize = minSize;
        this.spread = spread;
        area = new Rectangle();
        u = new float[count];
        v = new float[count];
        age = new float[count];
        life = new float[count];
        size = new float[count];
        rot = new float[count];
        spin = new float[count];
        init();
    }

    /** Scatters every particle with a random phase so they do not all flash together. */
    public void init() {
        for (int i = 0; i < count; i++) {
            spawn(i);
            // Overrides the zero age that spawn set with a point anywhere in the particle's own
            // life.
            age[i] = engine.generator.nextFloat() * life[i];
        }
    }

    /** The default spread follows the button size; the relative positions stay valid. */
    public void resize() {
        if (defaultSpread) {
            spread = Math.max(button.bounds.width, button.bounds.height) * 0.15f;
        }
    }

    private void spawn(int i) {
        u[i] = engine.generator.nextFloat();
        v[i] = engine.generator.nextFloat();
        age[i] = 0;
        // Life runs 0.6 to 1.8 seconds, size one to three times minSize, and spin up to 120
        // degrees per second either way.
        life[i] = 0.6f + engine.generator.nextFloat() * 1.2f;
        size[i] = minSize * (1f + engine.generator.nextFloat() * 2f);
        rot[i] = engine.generator.nextFloat() * 360f;
        spin[i] = (engine.generator.nextFloat() - 0.5f) * 240f;
    }

    public void render(SpriteBatch batch, float delta, float alpha) {
        Rectangle b = button.drawBounds;
        // Rebuilt every frame from drawBounds, so u and v place each sparkle on the button's
        // current position and size.
        area.set(b.x - spread, b.y - spread, b.width + spread * 2f, b.height + spread * 2f);
        for (int i = 0; i < count; i++) {
            age[i] += delta;
            if (age[i] > life[i]) {
                spawn(i);
            }
            rot[i] += spin[i] * delta;
            float t = age[i] / life[i];
            // Half a sine over the life: invisible at spawn and at the end, brightest and largest
            // halfway.
            float a = (float) Math.sin(t * Math.PI);
            float s = size[i] * (0.5f + a * 0.5f);
            float x = area.x + area.width * u[i];
            float y = area.y + area.height * v[i];
            batch.setColor(1, 1, 1, a * 0.9f * alpha);
            batch.draw(engine.game.assetProvider.glitter, x - s * 0.5f, y - s * 0.5f, s * 0.5f, s * 0.5f, s, s, 1, 1, rot[i]);
        }
    }
}
