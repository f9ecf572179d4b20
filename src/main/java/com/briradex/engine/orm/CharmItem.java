/*
 * Holds one charm record with its ids, gift details and expiry time, and keeps the store item base
 * it was built from.
 */
package com.briradex.engine.orm;

import com.briradex.engine.StoreManager;

public class CharmItem
{
	public int unique_id;
	public int item_id;
	public int charm_id;
	public int user_id;
	public int order_id;
	
	public int giftFromUser_id;
	public boolean isGift;
	public String giftMessage;
	
	public long expires_millis;
	
	StoreManager.ItemBase itemBase;

	public CharmItem(int unique_id, StoreManager.ItemBase itemBase, int user_id, int charm_id)
	{
		this.charm_id = charm_id;
		this.unique_id = unique_id;
		this.user_id = user_id;
		
		this.itemBase = itemBase;
		
		// item_id is copied from the item base once, so a null item base throws a
		// NullPointerException here and later id changes on the base are not reflected.
		item_id = itemBase.id;
	}
	
	/**
	 * returns the item base
	 */
	public StoreManager.ItemBase getItemBase(){ return itemBase; }
}
