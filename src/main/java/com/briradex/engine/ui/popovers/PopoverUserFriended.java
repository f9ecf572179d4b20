package com.briradex.engine.ui.popovers;

import com.briradex.engine.EngineController;
import com.briradex.engine.ui.base.PopoverBase;

/** Someone added the user as a friend (feed event 15); a tap opens their profile. */
public class PopoverUserFriended extends PopoverBase {

    public PopoverUserFriended(EngineController engine) {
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
