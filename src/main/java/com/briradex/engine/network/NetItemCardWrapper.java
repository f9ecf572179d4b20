package com.briradex.engine.network;

import com.briradex.engine.ui.element.CardTable;

/**
 * Ties a pending request to the CardTable that receives its reply automatically.
 */
public class NetItemCardWrapper {

    /**
     * Identifies the pending request whose reply is handed to cardTable.
     */
    public int netItemId;
    public NetItem netItem;
    public CardTable cardTable;
}
