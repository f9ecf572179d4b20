package com.briradex.engine.ui.popovers;

import com.briradex.engine.EngineController;
import com.briradex.engine.ui.base.PopoverBase;

/** Someone liked the user (feed event 11); a tap opens their profile. */
public class PopoverUserLiked extends PopoverBase {

    public PopoverUserLiked(EngineController engine) {
        super(engine);
        initCard();
    }

    @Override
    public void onOpenClicked() {
        super.onOpenClicked();
        // The base handling runs first; the profile opened is whichever one openUserProfile picks
        // for this card.
        openUserProfile();
    }
}
