package com.drarora.ui.fragments;

import com.briradex.engine.EngineController;

/**
 * COLOR_PICKER is the colour list of ColorSelectorFragmentScrolling under a second fragment type
 * (GameProvider.openColorPicker sets the target the same way), so it reuses that popup whole.
 */
public class ColorPickerFragment extends ColorSelectorFragmentScrolling {

    /**
     * This adds nothing of its own; only the fragment type it is registered under sets it apart.
     */
    public ColorPickerFragment(EngineController engine, EngineController.FragmentStateType fragType) {
        super(engine, fragType);
    }
}
