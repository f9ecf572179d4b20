package com.briradex.engine.ui.popovers;

import com.briradex.engine.EngineController;
import com.briradex.engine.assets.Cacheable;
import com.briradex.engine.ui.base.PopoverBase;
import com.briradex.engine.ui.element.ShopCapsuleImage;

/**
 * Someone gifted the user a capsule (feed event 16); shows the capsule, a tap opens the shop,
 * where the gift waits among the user's capsules.
 */
public class PopoverUserGiftedShopCapsule extends PopoverBase {

    /**
     * Set through setCapsuleImage after construction; null until then.
     */
    ShopCapsuleImage capsuleImage;

    public PopoverUserGiftedShopCapsule(EngineController engine) {
        super(engine);
        initCard();
    }

    public void setCapsuleImage(ShopCapsuleImage capsuleImage) {
        this.capsuleImage = capsuleImage;
    }

    @Override
    public Cacheable getCardImage() {
        // Null until setCapsuleImage runs. A tap opens the shop overview, not the gift itself.
        return capsuleImage;
    }

    @Override
    public void onOpenClicked() {
        super.onOpenClicked();
        engine.game.openFragment(EngineController.FragmentStateType.SHOP_OVERVIEW, false);
    }
}
