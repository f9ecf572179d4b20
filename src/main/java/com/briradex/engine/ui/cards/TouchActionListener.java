package com.briradex.engine.ui.cards;

/**
 * Called by a card when it is tapped, in addition to the card's own tap handling.
 */
public interface TouchActionListener {

    /**
     * Takes no arguments, so a listener must already know which card it was attached to.
     */
    void onTouched();
}
