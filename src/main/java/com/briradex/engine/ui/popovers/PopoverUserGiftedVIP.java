/*
 * Extends the popover base with one settable picture. A caller stores the badge through
 * setVipPopupBadge, and getCardImage returns it as the card's picture. A tap first runs the base
 * open handling, then opens the VIP fragment.
 */
package com.briradex.engine.ui.popovers;

import com.briradex.engine.EngineController;
import com.briradex.engine.assets.Cacheable;
import com.briradex.engine.ui.base.PopoverBase;
import com.briradex.engine.ui.element.VipBadgeImage;

/** Someone gifted the user VIP (feed event 12); shows the badge, a tap opens the VIP screen. */
public class PopoverUserGiftedVIP extends PopoverBase {

    VipBadgeImage vipPopupBadge;

    public PopoverUserGiftedVIP(EngineController engine) {
        super(engine);
        initCard();
    }

    public void setVipPopupBadge(VipBadgeImage vipPopupBadge) {
        this.vipPopupBadge = vipPopupBadge;
    }

    @Override
    public Cacheable getCardImage() {
        // This is null until setVipPopupBadge has been called.
        return vipPopupBadge;
    }

    @Override
    public void onOpenClicked() {
        super.onOpenClicked();
        engine.game.openFragment(EngineController.FragmentStateType.LEFT_FRAGMENT_VIP, false);
    }
}
