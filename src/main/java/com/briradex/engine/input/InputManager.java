package com.briradex.engine.input;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;

/**
 * Owns the keyboard focus: at most one InputField holds it. On desktop the keys arrive through a
 * Gdx InputProcessor that this manager keeps installed; on mobile the platform's soft keyboard is
 * driven through the ActionResolver and reports back through the onSoftkey and onClipboard entry
 * points below, which the platform launcher calls.
 */
public class InputManager {

    /**
     * Set once at construction; used for its actionResolver and connectionManager-free paths only
     * through engine.actionResolver here.
     */
    EngineController engine;

    /**
     * The single field holding the keyboard focus, or null when none does.
     */
    InputField focusField;

    KeyRouter router;
    /** A processor someone else installed (e.g. the image editor's MyInputProcessor); events are passed on to it. */
    InputProcessor passThrough;

    /**
     * True for every application type other than Desktop; fixed by init().
     */
    boolean softKeyboard;

    public InputManager(EngineController engine) {
        this.engine = engine;
    }

    public void init() {
        softKeyboard = Gdx.app.getType() != Application.ApplicationType.Desktop;
        // The router must exist before checkProcessor runs, otherwise its null check would call
        // init() again and recurse without end.
        router = new KeyRouter();
        checkProcessor();
    }

    /**
     * Screens clear the global processor on close and the image editor installs its own, so every
     * field re-checks it each frame (and before taking focus). A foreign processor is kept as
     * pass-through.
     */
    void checkProcessor() {
        // init() itself ends in checkProcessor, so returning here avoids a second swap.
        if (router == null) {
            // not yet initialised (init() runs from EngineController.initLoading)
            init();
            return;
        }
        InputProcessor current = Gdx.input.getInputProcessor();
        // Compared by reference. If no processor was installed, passThrough becomes null and the
        // router passes nothing on; any earlier passThrough is replaced, not chained.
        if (current != router) {
            passThrough = current;
            Gdx.input.setInputProcessor(router);
        }
    }

    void setFocus(InputField field) {
        // Re-focusing the same field is a no-op, so the platform keyboard is not re-seeded and its
        // cursor is not reset.
        if (focusField == field) {
            return;
        }
        // The previous field drops its focus before the new one is recorded, so at most one field
        // holds it.
        if (focusField != null) {
            focusField.dropFocus();
        }
        focusField = field;
        // On soft-keyboard platforms field must be non-null, since its content and cursor are
        // read.
        if (softKeyboard) {
            // Text and cursor go to the platform before the keyboard is requested, so it opens
            // showing the field's current state.
            engine.actionResolver.setInputContentsFromApp(field.getContent(), field.cursor);
            engine.actionResolver.requestSoftkeyFocus(true);
            engine.actionResolver.checkKeyboardHeight();
        }
    }

    public void removeInputFocus(InputField field) {
        // A field that does not hold the focus cannot clear it or hide another field's keyboard.
        if (field == null || focusField != field) {
            return;
        }
        // Cleared before dropFocus, so a call back into this method from there returns at the
        // check above.
        focusField = null;
        field.dropFocus();
        if (softKeyboard) {
            // Hidden on the next frame unless another field took the focus meanwhile, so moving
            // from one field to the next does not flicker the keyboard.
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    if (focusField == null) {
                        engine.actionResolver.requestSoftkeyFocus(false);
                    }
                }
            });
        }
    }

    /**
     * The focused field, or null. A field whose updateInput has not run for a few frames is no
     * longer on screen, so it loses the focus instead of eating keys.
     */
    InputField getActiveField() {
        // Example: lastInputFrame 100 keeps the focus up to frame 103 (difference 3); at frame 104
        // it is dropped.
        if (focusField != null && Gdx.graphics.getFrameId() - focusField.lastInputFrame > 3) {
            removeInputFocus(focusField);
        }
        return focusField;
    }

    /** Pushes a field's text and cursor to the platform keyboard after an edit made in the app. */
    void syncPlatform(InputField field) {
        // Only the focused field is mirrored; edits to other fields stay local.
        if (softKeyboard && focusField == field) {
            engine.actionResolver.setInputContentsFromApp(field.getContent(), field.cursor);
        }
    }

    /**
     * Sends the cursor alone, leaving the platform's text as it is.
     */
    void syncCursor(InputField field) {
        if (softKeyboard && focusField == field) {
            engine.actionResolver.setCursorPositionFromTouch(field.cursor);
        }
    }

    /** Desktop reads the clipboard directly; mobile asks the platform for it. */
    void requestPaste(InputField field) {
        if (!softKeyboard) {
            try {
                // Null means nothing usable on the clipboard; nothing is inserted.
                String text = Gdx.app.getClipboard().getContents();
                if (text != null) {
                    field.insertText(text);
                }
            } catch (Exception e) {
                // A failing clipboard read is logged and the paste skipped rather than thrown into
                // the frame.
                SmartLog.logError("InputManager paste", e);
            }
        } else {
            // The platform answers later through the engine; nothing is inserted during this call.
            engine.actionResolver.getClipboardContents(engine);
        }
    }

    /**
     * Routes key events to the focused field and passes everything it does not take on to the
     * processor it displaced.
     */
    class KeyRouter implements InputProcessor {

        @Override
        public boolean keyDown(int keycode) {
            // This may drop a stale focus before the key is routed.
            InputField field = getActiveField();
            // A key reaches the displaced processor only when no field is focused or the field
            // declines it.
            if (field != null && field.onKeyDown(keycode)) {
                return true;
            }
            return passThrough != null && passThrough.keyDown(keycode);
        }

        @Override
        public boolean keyUp(int keycode) {
            // Key-up events never reach fields.
            return passThrough != null && passThrough.keyUp(keycode);
        }

        @Override
        public boolean keyTyped(char character) {
            InputField field = getActiveField();
            if (field != null && field.onKeyTyped(character)) {
                return true;
            }
            return passThrough != null && passThrough.keyTyped(character);
        }

        @Override
        public boolean touchDown(int screenX, int screenY, int pointer, int button) {
            // Touch, mouse and scroll events always bypass the fields.
            return passThrough != null && passThrough.touchDown(screenX, screenY, pointer, button);
        }

        @Override
        public boolean touchUp(int screenX, int screenY, int pointer, int button) {
            return passThrough != null && passThrough.touchUp(screenX, screenY, pointer, button);
        }

        @Override
        public boolean touchDragged(int screenX, int screenY, int pointer) {
            return passThrough != null && passThrough.touchDragged(screenX, screenY, pointer);
        }

        @Override
        public boolean mouseMoved(int screenX, int screenY) {
            return passThrough != null && passThrough.mouseMoved(screenX, screenY);
        }

        @Override
        public boolean scrolled(float amountX, float amountY) {
            return passThrough != null && passThrough.scrolled(amountX, amountY);
        }
    }
}
