package com.briradex.engine;

import com.badlogic.gdx.graphics.g2d.ParticleEffect;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the screen effects in play. Dropping one is deferred to checkDeregistrationList (once a
 * frame), so an effect can be dropped while the list is being drawn.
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
     * Runs once a frame. removeAll drops every entry equal to a listed effect, so an effect added
     * twice leaves with one deregistration.
     */
    public void checkDeregistrationList() {
        // Frames with nothing to drop return here and so write no log line.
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
