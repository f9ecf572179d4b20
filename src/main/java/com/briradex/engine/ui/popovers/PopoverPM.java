package com.briradex.engine.ui.popovers;

import com.badlogic.gdx.graphics.Color;
import com.briradex.engine.EngineController;
import com.briradex.engine.network.PrivateMessage;
import com.briradex.engine.ui.base.PopoverBase;
import com.briradex.engine.ui.element.Pane;

/** A new private message (live alert): shows the sender and the text; a tap opens the conversation. */
public class PopoverPM extends PopoverBase {

    public PopoverPM(EngineController engine) {
        super(engine);
        initCard();
    }

    /** The payload is the PrivateMessage; the card is about its sender. */
    @Override
    public void init(Object pm, boolean isInScroller, float x, float y, float width, Pane pane, Color bgColor, String message) {
        super.init(pm, isInScroller, x, y, width, pane, bgColor, message);
        // A payload of another type throws ClassCastException. The card's user is the sender, not
        // the recipient.
        otherUser = ((PrivateMessage) pm).getFromUser();
    }

    @Override
    public void onOpenClicked() {
        super.onOpenClicked();
        // The conversation is picked by the sender's id, so a message with no sender fails on tap.
        engine.game.openPMThread(otherUser.id);
    }
}
