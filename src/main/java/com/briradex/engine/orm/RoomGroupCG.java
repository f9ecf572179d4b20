/*
 * Tracks a named group of rooms and the total user count across them. Adding or removing a room
 * only queues it in a pending list and asks the room manager to schedule a change for this group.
 * updateChangesThreadsafe later applies every queued add, then every queued remove, to the live
 * list. getUserCount can rebuild the total by asking each room to sync, and syncAllRooms flags
 * every room for a full sync on its next update.
 */
package com.briradex.engine.orm;

import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.ui.element.RoomGroupFeatureImage;

import java.util.ArrayList;
import java.util.List;

public class RoomGroupCG {

	EngineController engine;
	private String name;
	private int id;
	private int orderId;
	int userCount;
	private int size;
	boolean isFavorite;
	private boolean hidden;
	private boolean nameLookupRequested;
	RoomGroupFeatureImage featuredImage;
	List<RoomCG> rooms;
	List<RoomCG> roomsToAdd;
	List<RoomCG> roomsToRemove;
	
	
	public RoomGroupFeatureImage getFeaturedImage() {
		return featuredImage;
	}

	public void setFeaturedImage(RoomGroupFeatureImage featuredImage) {
		this.featuredImage = featuredImage;
	}

	public RoomGroupCG( EngineController engine )
	{
		this.engine = engine;
		
		rooms = new ArrayList<RoomCG>();
		roomsToAdd = new ArrayList<RoomCG>();
		roomsToRemove = new ArrayList<RoomCG>();
		name = "";
		size = 0;
		userCount = 0;
		isFavorite = false;
		hidden = false;
	}
	
	public void init()
	{
		
	}
	
	/**
	 * The room does not show up in getRooms until updateChangesThreadsafe has run.
	 */
	public void addRoom( RoomCG room )
	{
		roomsToAdd.add( room );
		engine.roomManager.scheduleRoomGroupChange( this );
	}
	
	public void removeRoom( RoomCG room )
	{
		roomsToRemove.add( room );
		engine.roomManager.scheduleRoomGroupChange( this );
	}
	
	/**
	 * Adds run before removes, so a room queued both ways in one batch ends up out of the list.
	 * Both queues are cleared afterwards, so each request is applied only once.
	 */
	public void updateChangesThreadsafe()
	{
		for( RoomCG room : roomsToAdd )
		{
			doAddRoom( room );
		}
		roomsToAdd.clear();
		
		for( RoomCG room : roomsToRemove )
		{
			doRemoveRoom( room );
		}
		roomsToRemove.clear();
	}
	
	private void doAddRoom( RoomCG room )
	{
		// The contains check keeps the list free of duplicates when the same room is queued twice.
		if( !rooms.contains( room ) )
			rooms.add( room );
		
		this.size = rooms.size();
	}
	
	private void doRemoveRoom( RoomCG room )
	{
		if( rooms.contains( room ) )
		{
			rooms.remove( room );
		}
		this.size = rooms.size();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getSize() {
		return userCount;
	}

	public void setSize(int size) {
		this.userCount = size;
	}

	public List<RoomCG> getRooms() {
		return rooms;
	}

	public void setRooms(List<RoomCG> rooms) {
		this.rooms = rooms;
	}
	
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
	
	/**
	 * With syncFirst true, the total restarts at zero and adds each room's freshly synced count,
	 * so rooms with 3 and 5 users give 8. With false, the last stored total is returned unchanged.
	 */
	public int getUserCount( boolean syncFirst )
	{
		if( syncFirst )
		{
			userCount = 0;
			
			for( RoomCG room : rooms )
				userCount += room.getUserCount(syncFirst);
		}
		return this.userCount;
	}
	
	public void wipeRooms(){
		
		rooms.clear();
	}
	
	public void syncAllRooms()
	{
		SmartLog.log("RoomGroupCG syncAllRooms() count: " + rooms.size(), SmartLog.LogFocus.ROOM_MANAGEMENT);
		for( RoomCG room : rooms )
		{
			room.scheduleSyncFull();
		}
	}

	public boolean isFavorite() {
		return isFavorite;
	}

	public void setFavorite(boolean isFavorite) {
		this.isFavorite = isFavorite;
	}

	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public int getOrderId() {
		return orderId;
	}

	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}
	
	/**
	 * Call this when you go server lookup up the name of this group
	 */
	public void setNameLookupHasBeenRequested()
	{
		nameLookupRequested = true;
	}
	
	/**
	 * Call this before you intend to go start looking up the name of this group
	 */
	public boolean hasNameBeenRequested()
	{
		return nameLookupRequested;
	}
}
