/*
 * Per-user cache of items keyed by id, an ordered top list and a chosen display item. getItem
 * builds each item once from the store manager's item base. Submitted items join the top list only
 * once, and the sort orders them by order id.
 */
package com.briradex.engine.orm;

import com.briradex.engine.EngineController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class UserItemClientLists {

	EngineController engine;

	public int userId;
	ConcurrentHashMap<Integer,UserItem> allItems;
	List<UserItem> topItems;
	List<UserItem> favItems;
	
	public UserItem displayItem;

	public UserItemClientLists(EngineController game, int user_id) {
		engine = game;
		userId = user_id;
		allItems = new ConcurrentHashMap<Integer, UserItem>();
		topItems = new ArrayList<UserItem>();
		favItems = new ArrayList<UserItem>();
	}


	public UserItem getItem(int index) {
		if (!allItems.containsKey(index)){
			UserItem item = new UserItem(index, engine.storeManager.getItemBase(index), userId);
			allItems.put(index, item);
		}
		return allItems.get(index);
	}

	public void submitItemToMainList(UserItem item) {
		// Skips an item already present, so repeated submits keep a single entry.
		if (!topItems.contains(item)) {
			topItems.add(item);
		}
	}

	//TODO not Threadsafe//
	public void sortTopItemsById() {
		Collections.sort(topItems, new Comparator<UserItem>() {
			public int compare(UserItem item1, UserItem item2) {
				return (item1.order_id_reg > item2.order_id_reg) ? 1 : (item1.order_id_reg < item2.order_id_reg) ? -1 : 0;
			}
		});  
	}
	
	public List<UserItem> getTopItems(){
		// Returns the live list itself, so a later sort or a caller's changes show up for every
		// holder.
		return topItems;
	}

	public void setDisplayItem(UserItem displayItem) {
		this.displayItem = displayItem;
		
	}

}
