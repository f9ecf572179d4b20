package com.briradex.engine.input;

/**
 * Registered on an InputField; runs when the field submits (Enter, or the platform's done key).
 */
public interface InputCallback {
    /**
     * Runs inside submit(), after the field has already released the focus.
     */
    void onSubmit();
}
