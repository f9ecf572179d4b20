/*
 * Per-user record of one charm, holding progress values set by callers, presentation fields and a
 * lazily built map of slot items. The display name falls back to the shared charm base. Each chest
 * slot keeps one item object once it has been created.
 */
package com.briradex.engine.orm;

import com.briradex.engine.StoreManager;

import java.util.concurrent.ConcurrentHashMap;

public class UserCharm {

	public int charm_id;
	public int user_id;
	public int order_id_reg;
	public int count;
	public int level;
	public int totalExp;
	public int valor;
	public float levelProgress;
	public int upgradeSoftCurCost;

	public int highlightItemId;
	public long fxSeed;
	public String fxColorString; 

	StoreManager.CharmBase charmBase;
	public String name;

	public StoreManager.ShopBgAssetWrapper bgAsset;
	public StoreManager.ShopPlatformAssetWrapper platformAsset;
	public StoreManager.ItemBase highlightItemBase;
	/**
	 * Stays null until the first getChestItem call creates it.
	 */
	ConcurrentHashMap<Integer,CharmItem> itemChest;

	public int value;

	public UserCharm(int id, StoreManager.CharmBase charmBase, int user_id) {
		this.charm_id = id;
		this.user_id = user_id;
		this.charmBase = charmBase;
	}

	public String getName() {
		// A custom name is used only when it is non-null and non-empty; null and "" both yield the
		// charm base's name.
		return name == null ? charmBase.name : name.length() < 1 ? charmBase.name : name;
	}

	public int getOrderId() {
		return order_id_reg;
	}

	public StoreManager.CharmBase getCharmBase() {
		return charmBase;
	}


	public int getCharmCount() {
		return count;
	}

	public void setCharmCount(int count) {
		this.count = count;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setProgress(float progress) {
		this.levelProgress = progress;
	}

	public void setUpgradeCost(int cost) {
		this.upgradeSoftCurCost = cost;
	}

	public CharmItem getChestItem(int slot, int count, StoreManager.ItemBase baseItem) {
		if (itemChest == null) {
			initItemChest();
		}
		CharmItem charmItem;
		// The first request for a slot builds its item from baseItem, and later requests return
		// that same object and ignore the baseItem passed in.
		if (!itemChest.containsKey(slot)){
			charmItem = new CharmItem(slot, baseItem, user_id, charm_id);	
			itemChest.put(slot, charmItem);
		}
		else {
			charmItem = itemChest.get(slot);
		}
		return charmItem;
	}

	private void initItemChest() {
		itemChest = new ConcurrentHashMap<Integer, CharmItem>();	
	}

}
