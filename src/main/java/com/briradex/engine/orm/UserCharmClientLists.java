/*
 * Per-user cache of charms keyed by id, plus an ordered top list. getCharm creates each charm on
 * its first request from the store manager's charm base. Callers then add charms to the top list
 * and sort it by order id.
 */
package com.briradex.engine.orm;

import com.briradex.engine.EngineController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class UserCharmClientLists {

	public int userId;
	EngineController engine;

	ConcurrentHashMap<Integer,UserCharm> allCharms;
	List<UserCharm> topCharms;
	List<UserCharm> favCharms;

	public UserCharm mainCharm;
	
	
	public UserCharmClientLists(EngineController game, int user_id) {
		engine = game;
		userId = user_id;
		allCharms = new ConcurrentHashMap<Integer, UserCharm>();
		topCharms = new ArrayList<UserCharm>();
		favCharms = new ArrayList<UserCharm>();
	}


	public void setMainCharm(UserCharm mainCharm) {
		this.mainCharm = mainCharm;
	}


	public UserCharm getCharm(int index) {
		// Creates the charm lazily, so repeated lookups of one id share a single object.
		if (!allCharms.containsKey(index)){
			UserCharm charm = new UserCharm(index, engine.storeManager.getCharmBase(index), userId);
			allCharms.put(index, charm);
		}
		return allCharms.get(index);
	}

	public void submitCharmToMainList(UserCharm charm) {
		if (!topCharms.contains(charm)) {
			topCharms.add(charm);
		}
	}

	//TODO not Threadsafe//
	public void sortTopCharmsById() {
		// Sorts ascending by order_id_reg, so 3, 1, 2 becomes 1, 2, 3; comparing rather than
		// subtracting cannot overflow.
		Collections.sort(topCharms, new Comparator<UserCharm>() {
			public int compare(UserCharm charm1, UserCharm charm2) {
				return (charm1.order_id_reg > charm2.order_id_reg) ? 1 : (charm1.order_id_reg < charm2.order_id_reg) ? -1 : 0;
			}
		});  
	}
	
	public List<UserCharm> getTopCharms(){
		return topCharms;
	}

}
