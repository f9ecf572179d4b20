/*
 * Per-user record of one store item, holding its id, owner, order position, count and shop assets,
 * with the shared item base kept for lookups.
 */
package com.briradex.engine.orm;

import com.briradex.engine.StoreManager;

public class UserItem {

	public int id;
	public int user_id;
	public int order_id_reg;
	public int count;
	
	StoreManager.ItemBase itemBase;

	public StoreManager.ShopBgAssetWrapper bgAsset;
	public StoreManager.ShopPlatformAssetWrapper platformAsset;
	
	public UserItem(int id, StoreManager.ItemBase itemBase, int user_id) {
		this.id = id;
		this.user_id = user_id;
		this.itemBase = itemBase;
	}

	public int getOrderId() {
		return order_id_reg;
	}

	public StoreManager.ItemBase getItemBase() {
		return itemBase;
	}


	public int getCount() {
		return count;
	}

	/**
	 * Sets the value that getCount returns.
	 */
	public void setCharmCount(int count) {
		this.count = count;
	}

}
