package com.briradex.engine.ui.element;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.briradex.engine.EngineController;

/**
 * The camera of a fragment, which zooms the fragment in while it opens and out while it closes,
 * around the screen centre. The durations match FragmentBase's openTime and closeTime; the open
 * zoom overshoots slightly before settling at exactly 1.
 */
public class CustomOrthographicCamera extends OrthographicCamera {

    EngineController engine;

    static final float OPEN_TIME = 0.5f;
    static final float CLOSE_TIME = 0.35f;
    static final float START_ZOOM = 1.25f;

    public CustomOrthographicCamera(EngineController engine) {
        super();
        this.engine = engine;
    }

    /** openAge in seconds since the open started; zoom goes 1.25 to 1 with a small overshoot. */
    public void updateCameraZoomIn(float openAge) {
        float t = Math.min(1f, openAge / OPEN_TIME);
        // easeOutBack: passes 1 near the end, dips slightly below and returns to exactly 1.
        float c = 1.4f;
        float p = t - 1f;
        // Worked: t 0 gives eased 0 (zoom 1.25); t 0.8 gives 1.037 (zoom about 0.991); t 1 gives
        // exactly 1.
        float eased = 1f + (c + 1f) * p * p * p + c * p * p;
        zoom = START_ZOOM + (1f - START_ZOOM) * eased;
        centre();
    }

    /** closeAge in seconds since the close started; zoom goes 1 to 1.25, accelerating. */
    public void updateCameraZoomOut(float closeAge) {
        float t = Math.min(1f, closeAge / CLOSE_TIME);
        // Quadratic ease-in: halfway through, the zoom is 1.0625, and the last half covers three
        // quarters of the change.
        zoom = 1f + (START_ZOOM - 1f) * t * t;
        centre();
    }

    private void centre() {
        // Pinning the position to the viewport middle makes both zooms scale around the screen
        // centre.
        position.set(viewportWidth * 0.5f, viewportHeight * 0.5f, 0);
        update();
    }
}
