package com.briradex.engine.ui.popovers;

import com.briradex.engine.EngineController;
import com.briradex.engine.assets.Cacheable;
import com.briradex.engine.ui.base.PopoverBase;
import com.briradex.engine.ui.element.VipBadgeImage;

/** The user's VIP gift reached its receiver (feed event 13); shows the badge, a tap opens the receiver's profile. */
public class PopoverUserGiftVIPSent extends PopoverBase {

    /**
     * Set through setVipPopupBadge after construction; null until then.
     */
    VipBadgeImage vipPopupBadge;

    public PopoverUserGiftVIPSent(EngineController engine) {
        super(engine);
        initCard();
    }

    public void setVipPopupBadge(VipBadgeImage vipPopupBadge) {
        this.vipPopupBadge = vipPopupBadge;
    }

    @Override
    public Cacheable getCardImage() {
        // Null until setVipPopupBadge runs. The tap goes to a profile, not to the VIP screen.
        return vipPopupBadge;
    }

    @Override
    public void onOpenClicked() {
        super.onOpenClicked();
        openUserProfile();
    }
}
