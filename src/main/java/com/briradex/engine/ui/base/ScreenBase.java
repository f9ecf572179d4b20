package com.briradex.engine.ui.base;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.briradex.engine.EngineController;

/**
 * Base for the full-screen states (EngineState holds the current one). It keeps the open/close
 * flags and the tween values; subclasses run their own open and close tweens from render and
 * override the lifecycle hooks that TransitionManager and EngineController call.
 */
public class ScreenBase {
    public EngineController engine;

    public boolean opening;
    public boolean closing;

    public float openAge;
    public float tweenerX;
    public float wobbleIntensity;

    public ScreenBase(EngineController engine) {
        this.engine = engine;
    }

    /** Builds the screen's elements; also called again on a language reset. */
    public void init() {
        // Clears both flags, so a reset during a tween leaves the screen with no tween running.
        opening = false;
        closing = false;
        openAge = 0;
        tweenerX = 0;
        wobbleIntensity = 0;
    }

    /** The screen becomes the current state: starts the open tween. */
    public void open() {
        // openAge restarts at 0, so every open plays its tween from the start, with the wobble at
        // full strength.
        opening = true;
        closing = false;
        openAge = 0;
        wobbleIntensity = 1;
    }

    /** The screen stops being the current state: starts the close tween. */
    public void close() {
        // Unlike open, this keeps openAge, tweenerX and wobbleIntensity as they are.
        closing = true;
        opening = false;
    }

    /** Hook: the transition to this screen has started. */
    public void preload() {
    }

    /** Hook: the transition away from this screen has started. */
    public void preclose() {
    }

    /** Hook: frees what the screen owns. */
    public void dispose() {
    }

    /** Hook: draws the screen; the batch is not begun. */
    public void render(SpriteBatch batch, float delta) {
    }

    /** Hook: reads input for this frame (only when no higher layer bound it). */
    public void updateInput(float delta) {
    }
}
