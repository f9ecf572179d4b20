/*
 * Extends the popover base with one settable picture. A caller stores the capsule through
 * setCapsuleImage, and getCardImage returns it as the card's picture. A tap first runs the base
 * open handling, then opens the shop overview fragment.
 */
package com.briradex.engine.ui.popovers;

import com.briradex.engine.EngineController;
import com.briradex.engine.assets.Cacheable;
import com.briradex.engine.ui.base.PopoverBase;
import com.briradex.engine.ui.element.ShopCapsuleImage;

/** The user's capsule gift reached its receiver (feed event 17); shows the capsule, a tap opens the shop. */
public class PopoverUserGiftShopCapsuleSent extends PopoverBase {

    ShopCapsuleImage capsuleImage;

    public PopoverUserGiftShopCapsuleSent(EngineController engine) {
        super(engine);
        initCard();
    }

    public void setCapsuleImage(ShopCapsuleImage capsuleImage) {
        this.capsuleImage = capsuleImage;
    }

    @Override
    public Cacheable getCardImage() {
        // This is null until setCapsuleImage has been called.
        return capsuleImage;
    }

    @Override
    public void onOpenClicked() {
        super.onOpenClicked();
        engine.game.openFragment(EngineController.FragmentStateType.SHOP_OVERVIEW, false);
    }
}
