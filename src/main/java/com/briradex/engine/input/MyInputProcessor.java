package com.briradex.engine.input;

import com.badlogic.gdx.InputProcessor;
import com.briradex.engine.EngineController;

/**
 * Collects mouse-wheel movement for the desktop image editor, which polls it every frame. All
 * other events are left unhandled.
 */
public class MyInputProcessor implements InputProcessor {

    EngineController engine;
    /**
     * Sum of vertical wheel amounts since the last poll; horizontal movement is ignored.
     */
    float lastScrolled;

    public MyInputProcessor(EngineController engine) {
        this.engine = engine;
    }

    /**
     * Returns the wheel amount accumulated since the last call and resets it to 0.
     */
    public float getLastScrolled() {
        // Example: wheel events of 1 and -3 return -2, and the next call returns 0.
        float scrolled = lastScrolled;
        lastScrolled = 0;
        return scrolled;
    }

    @Override
    public boolean scrolled(float amountX, float amountY) {
        lastScrolled += amountY;
        // Reports the wheel as handled, so KeyRouter returns true for it.
        return true;
    }

    @Override
    public boolean keyDown(int keycode) {
        // Every other event reports unhandled (false).
        return false;
    }

    @Override
    public boolean keyUp(int keycode) {
        return false;
    }

    @Override
    public boolean keyTyped(char character) {
        return false;
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        return false;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        return false;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        return false;
    }

    @Override
    public boolean mouseMoved(int screenX, int screenY) {
        return false;
    }
}
