package com.drarora.ui.fragments;

import com.briradex.engine.EngineController;
import com.briradex.engine.ui.base.PopupFragmentBase;

/**
 * The SHARE_PICKER popup slot. GameProvider builds and registers it, but nothing in the client
 * opens it, so it carries only the popup base.
 */
public class SharePickerFragment extends PopupFragmentBase {

    public SharePickerFragment(EngineController engine, EngineController.FragmentStateType type) {
        super(engine, type);
    }
}
