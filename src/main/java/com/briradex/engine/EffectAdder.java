package com.briradex.engine;

import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays one-off particle effects over the screen. An effect is dropped when it completes or is
 * deregistered; the drop is deferred to checkDeregistrationList (once a frame), so an effect can
 * be deregistered while the list is being drawn.
 */
public class EffectAdder {

    EngineController engine;

    List<ParticleEffect> effects;
    List<ParticleEffect> deregistrationList;

    public EffectAdder(EngineController engine) {
        this.engine = engine;
    }

    public void init() {
        effects = new ArrayList<ParticleEffect>();
        deregistrationList = new ArrayList<ParticleEffect>();
    }

    /**
     * Starts a copy of template at x, y and returns it; the template itself is never changed.
     */
    public ParticleEffect register(ParticleEffect template, float x, float y) {
        ParticleEffect effect = new ParticleEffect(template);
        effect.setPosition(x, y);
        effect.start();
        effects.add(effect);
        return effect;
    }

    public void deregister(ParticleEffect effect) {
        if (!deregistrationList.contains(effect)) {
            deregistrationList.add(effect);
        }
    }

    public void render(SpriteBatch batch, float delta) {
        for (ParticleEffect effect : effects) {
            effect.draw(batch, delta);
            if (effect.isComplete()) {
                deregister(effect);
            }
        }
    }

    public void checkDeregistrationList() {
        if (deregistrationList.isEmpty()) return;

        effects.removeAll(deregistrationList);
        SmartLog.log("EffectAdder removed effects: " + deregistrationList.size() + ", left: " + effects.size());
        deregistrationList.clear();
    }

    public void onDestroy() {
        effects.clear();
        deregistrationList.clear();
    }
}
