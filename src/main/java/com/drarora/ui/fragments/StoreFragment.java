package com.drarora.ui.fragments;

import com.briradex.engine.EngineController;
import com.briradex.engine.ui.base.PopupFragmentBase;

/**
 * The STORE popup slot. GameProvider builds and registers it, but nothing in the client opens it
 * (the shop lives in the Shop and Vip fragments), so it carries only the popup base.
 */
public class StoreFragment extends PopupFragmentBase {

    /**
     * Only passes the engine and its fragment state type to the popup base.
     */
    public StoreFragment(EngineController engine, EngineController.FragmentStateType type) {
        super(engine, type);
    }
}
