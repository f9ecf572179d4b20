/*
 * Holds the in-progress selections for three item flows (using an item on a charm, highlighting a
 * charm item, and gifting an item to another user) plus the details of the last gift received. In
 * the use and gift flows, a callback stores the new selection, checks that its partner selection
 * is already set, and then calls the network layer with the pair. The gift flow keeps user, item
 * and charm across several calls, and onUserRequestsItemGift sends only when its arguments are
 * those same stored objects and the price still matches. onCharmItemGiftReceived fills the
 * received-gift fields and then opens the received-gift fragment.
 */
package com.briradex.engine;

import com.briradex.engine.orm.CharmItem;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.orm.UserCharm;
import com.briradex.engine.orm.UserCharmClientLists;
import com.briradex.engine.orm.UserItem;

public class ItemManager
{	
	EngineController engine;
	
	public UserCG userPendingItemGift;
	public UserItem itemPendingGiftToUser;
    public UserCharm charmPendingGiftFromItem;
    
    public UserCharm charmPendingUseFromItem;
    public UserItem itemPendingUseOnCharm;
	
	public CharmItem itemPendingHighlightOnCharm;
	public UserCharm charmPendingHilightItem;
	
	public StoreManager.ItemBase itemJustGifted;
	public long lastHighlightFromGiftTime;
	
	public UserCharm giftReceivedUserCharm;
	public StoreManager.ItemBase giftReceivedItemBase;
	public UserCG giftReceivedFromUser;
	public String giftRecievedString;
	public int giftCharmItemId;
	public int giftValGained;
	public int giftExpGained;
	
	public ItemManager(EngineController engine)
	{
		this.engine = engine;
	}
	
	public void init()
	{
		
	}
	
	/**
	 * Resets only the three outgoing-gift fields; the use, highlight and received-gift fields keep
	 * their values.
	 */
	public void clearPendingItemGiftStates()
	{
		this.userPendingItemGift = null;
		this.itemPendingGiftToUser = null;
		this.charmPendingGiftFromItem = null;
	}
	
	/**
	 * Completes the use flow when the item was picked first. The charm is stored before the count
	 * check, so it stays pending even when false is returned for a count below 1. Focus info for
	 * the charm is requested before the use call.
	 */
	public boolean onCharmSelectedForItemUse(UserCharm selectedCharm)
	{
		if (this.itemPendingUseOnCharm == null || selectedCharm == null)
			return false;
		this.charmPendingUseFromItem = selectedCharm;
		
		if (itemPendingUseOnCharm.count < 1)
		{
			engine.alertManager.alert("not enough of item");
			return false;
		}else
		{
			engine.netManager.getUserFocusCharmInfo(this.charmPendingUseFromItem);
			engine.netManager.useItemOnCharm(itemPendingUseOnCharm, selectedCharm);
		}
		
		return true;
	}
	
	/**
	 * Mirror of onCharmSelectedForItemUse for when the charm was picked first. The item is stored
	 * before its count is checked, so a selection with zero left remains in itemPendingUseOnCharm
	 * after the alert.
	 */
	public boolean onItemSelectedForItemUse(UserItem selectedItem)
	{
		if (this.charmPendingUseFromItem == null || selectedItem == null)
			return false;
		
		this.itemPendingUseOnCharm = selectedItem;
		
		if (itemPendingUseOnCharm.count < 1)
		{
			engine.alertManager.alert("not enough of item");
			return false;
		}else
		{
			engine.netManager.getUserFocusCharmInfo(charmPendingUseFromItem);
			engine.netManager.useItemOnCharm(selectedItem, charmPendingUseFromItem);
		}
		return true;
	}
	
	/**
	 * The selected item is stored before the expiry check, so an expired pick still sits in
	 * itemPendingHighlightOnCharm after false is returned.
	 */
	public boolean onCharmItemSelectedForHilight(CharmItem selectedItem)
	{
		if (this.charmPendingHilightItem == null || selectedItem == null)
			return false;
		
		this.itemPendingHighlightOnCharm = selectedItem;
		
		// expired items cannot be highlighted
		long now = System.currentTimeMillis();
		if (this.itemPendingHighlightOnCharm.expires_millis < now)
			return false;
		
		engine.netManager.highlightCharmItem(selectedItem, this.charmPendingHilightItem);
		
		return true;
	}
	
	/**
	 * Picks the largest whole unit that is nonzero, truncating the rest. Example: 90 minutes ahead
	 * is 5,400,000 ms, giving minutes 90, hours 1 and days 0, so "1 hour". A difference of exactly
	 * 0 takes the past branch and gives "just now".
	 */
	public static String getTimeTilExpiresString(long now, long expTimeMs) 
	{
		long difference = expTimeMs - now;
		String ret = "";
		
		if (difference > 0)
		{
			long minutes = difference/(60L * 1000L);
			long hours = difference/(60L * 60L * 1000L);
			long days = difference/(60L * 60L * 1000L * 24L);

			// The plural is used only above 1, so exactly one day gives "1 day". Under one minute
			// left gives "very soon".
			if(days > 1)
				ret += days + " days";
			else if (days > 0)
				ret += days + " day";
			else if (hours > 1)
				ret += hours + " hours";
			else if (hours > 0)
				ret += hours + " hour";
			else if (minutes > 1)
				ret += minutes + " minutes";
			else if (minutes > 0)
				ret += minutes + " minute";
			else
				ret += "very soon";
		}else
		{
			// Negating gives the elapsed time. Example: -172,800,000 ms becomes 2 days, which
			// returns "2 days ago".
			difference *= -1;
			long minutes = difference/(60L * 1000L);
			long hours = difference/(60L * 60L * 1000L);
			long days = difference/(60L * 60L * 1000L * 24L);

			if(days > 1)
				ret += days + " days ago";
			else if (days > 0)
				ret += days + " day ago";
			else if (hours > 1)
				ret += hours + " hours ago";
			else if (hours > 0)
				ret += hours + " hour ago";
			else if (minutes > 1)
				ret += minutes + " minutes ago";
			else if (minutes > 0)
				ret += minutes + " minute ago";
			else
				ret += "just now";
		}
		return ret;
	}

	/**
	 * Acts only when an item is already pending. If no charm was chosen and the user has a
	 * mainCharmId above 0, it falls back to that charm from the store's client lists. Any
	 * exception during that lookup leaves the charm null, and the gift is still allowed to
	 * proceed.
	 */
	public void userPickedForItemGift(UserCG selectedUser)
	{
		if (this.itemPendingGiftToUser != null)
		{
			engine.storeManager.setGiftItemMode();
			
			userPendingItemGift = selectedUser;
			
			if (charmPendingGiftFromItem == null)
			{
				if (userPendingItemGift.mainCharmId > 0)
				{
					try
					{
						UserCharmClientLists lists = engine.storeManager.getUserCharmClientLists(userPendingItemGift.id);
						charmPendingGiftFromItem = lists.getCharm(userPendingItemGift.mainCharmId);
					}catch (Exception e)
					{
						
					}
				}
			}
			
			// Swaps the friend picker for the position screen.
			engine.game.closeFragment(EngineController.FragmentStateType.SHOP_GIFT_FRIENDS);
			engine.game.openFragment(EngineController.FragmentStateType.SHOP_GIFT_POS, false);
		}
		
	}
	
	/**
	 * Requires the user to be picked first. The item is stored even when its count is below 1; in
	 * that case only an alert is shown and false is returned. Unlike userPickedForItemGift, the
	 * friend fragment is not closed here.
	 */
	public boolean itemPickedForGiftToUser(UserItem selectedItem)
	{
		if (this.userPendingItemGift != null)
		{
			engine.storeManager.setGiftItemMode();
			
			this.itemPendingGiftToUser = selectedItem;
			
			if (selectedItem.count < 1)
			{
				engine.alertManager.alert("not enough of item");
			}else
			{
				if (charmPendingGiftFromItem == null)
				{
					if (userPendingItemGift.mainCharmId > 0)
					{
						try
						{
							UserCharmClientLists lists = engine.storeManager.getUserCharmClientLists(userPendingItemGift.id);
							charmPendingGiftFromItem = lists.getCharm(userPendingItemGift.mainCharmId);
						}catch (Exception e)
						{
							
						}
					}
				}
				
				engine.storeManager.setGiftItemMode();
						
				engine.game.openFragment(EngineController.FragmentStateType.SHOP_GIFT_POS, false);
						
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Uses identity comparisons, so the caller must pass the exact objects stored by the pick
	 * methods. A price that differs from the item's current softCurGiftCost rejects the request.
	 * The charm sent may still be null, and the pending gift state is not cleared after sending.
	 */
	public boolean onUserRequestsItemGift(UserCG requestedCG, UserItem requestedUserItem, int curPrice, String message)
	{
		if (this.userPendingItemGift != requestedCG)
			return false;
		
		if (this.itemPendingGiftToUser != requestedUserItem)
			return false;
		
		if (curPrice != this.itemPendingGiftToUser.getItemBase().softCurGiftCost)
			return false;
		
		engine.netManager.giftItem(userPendingItemGift, itemPendingGiftToUser, charmPendingGiftFromItem, message);
		
		return true;
	}
	
	/**
	 * Looks up the charm in the local user's lists and the item base, then overwrites their names
	 * with the server-sent strings. These objects are looked up, not created here, so the renamed
	 * values are the ones returned by the later lookups. Asset checks start before the fragment
	 * opens.
	 */
	public void onCharmItemGiftReceived(int charmId, int charmItemId, int giftCharmItemId, int userSourceId, String charmItemName, String msg, int vitalAmount, int expAmount, String charmName)
	{
		giftReceivedUserCharm = engine.storeManager.getUserCharmClientLists(engine.initializer.getSelf().id).getCharm(charmId);
		giftReceivedUserCharm.name = charmName;
		giftReceivedItemBase = engine.storeManager.getItemBase(charmItemId);
		giftReceivedItemBase.name = charmItemName;
		giftReceivedFromUser = engine.initializer.getUser(userSourceId);
		giftRecievedString = msg;
		this.giftCharmItemId = giftCharmItemId;
		this.giftValGained = vitalAmount;
		this.giftExpGained = expAmount;
				
		engine.assetCacher.checkItemFullDownloaded(giftReceivedItemBase);
		engine.assetCacher.checkCharmFullDowloaded(giftReceivedUserCharm.getCharmBase());
		
		// Avatar info is fetched only when the sender lacks an image or a username.
		if(!giftReceivedFromUser.hasImage || giftReceivedFromUser.username == null)
		{
			engine.netManager.getAvatarInfo(giftReceivedFromUser, false);
		}
		
		engine.game.openFragment(EngineController.FragmentStateType.GIFT_ITEM_RECEIVED, false);
		
		SmartLog.log("ids: " + charmId + "/" + charmItemId + "/" + userSourceId + "/" + msg);
	}
	
	public void setItemJustGifted(StoreManager.ItemBase justGifted)
	{
		this.itemJustGifted = justGifted;
	}

	public void setLastHighlightFromGiftTime(long lastHighlightFromGiftTime) 
	{
		this.lastHighlightFromGiftTime = lastHighlightFromGiftTime;
	}
}
