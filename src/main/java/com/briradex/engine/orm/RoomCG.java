package com.briradex.engine.orm;

import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.network.ChatMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sfs2x.client.core.BaseEvent;
import sfs2x.client.entities.Room;
import sfs2x.client.entities.User;

/**
 * Client-side mirror of one SFS room. Changes are queued from any thread and applied in update(),
 * so the user and message lists only change there or under this object's lock.
 */
public class RoomCG {

	EngineController engine;
	private String name;
	private boolean fullChatReloadScheduled;
	private int id;
	private int userCount;
	private int maxUsers;
	private int groupIndex;
	private List<UserCG> usersToActuallyFinallyRemove;
	private List<ChatMessage> messages;
	private List<ChatMessage> messagesToAdd;
	private Map<Long, ChatMessage> messagesMaster;
	private RoomGroupCG roomGroup;
	private Room roomSfs;
	private boolean fullSyncScheduled;

	
	public RoomCG(EngineController engine )
	{
		this.engine = engine;
		userCount = 0;
		// Default capacity until doSyncFull copies the real limit from the SFS room.
		maxUsers = 35;
		this.fullSyncScheduled = false;
		// Copy-on-write: a user's move re-sorts the list while the room is being drawn or resized.
		this.users = new java.util.concurrent.CopyOnWriteArrayList<UserCG>();
		this.usersToRemove = new ArrayList<UserCG>();
		this.usersToActuallyFinallyRemove = new ArrayList<UserCG>();
		this.messages = new ArrayList<ChatMessage>();
		this.messagesToAdd = new ArrayList<ChatMessage>();
		this.messagesMaster = new HashMap<Long, ChatMessage>();
	}
	
	public String getName() {
		return name;
	}


	/**
	 * Queues a public chat message received from SFS.
	 * @param event
	 */
	public synchronized void messageEvent(BaseEvent event)
	{		
		scheduleSyncFull();
		
		// A sender without a "uid" variable falls back to uid -1; a negative uid drops the message
		// without queuing it.
		int uid = -1;
		User sender = (User)event.getArguments().get("sender");
		if( sender.getVariable( "uid" ) != null )
			uid = sender.getVariable( "uid" ).getIntValue();
		if( uid >= 0 )
		{
			UserCG user = engine.initializer.getUser( uid );
		
			// The arrival time doubles as the create time and as the base of the message key.
			long specialID = System.currentTimeMillis();
			
			// getMessage already queues a newly created message, and addMessage below queues it
			// again; doAddMessage's hasBeenAddedToView flag keeps the second pass from adding it
			// twice.
			ChatMessage chatMessage = getMessage(getSpecialID( specialID, user.id ) ) ;
			chatMessage.setUsername( "" + user.username );
			chatMessage.setMessage(event.getArguments().get("message").toString());
			chatMessage.setCreateTime( specialID );
			chatMessage.setUser( user );
			user.avatar.doWobble();
			
			addMessage( chatMessage );
		}
	}
	
	
	public synchronized void mutedMessageEvent(String chat){
		scheduleSyncFull();
		
		UserCG s =  engine.initializer.getSelf();
	
		// The local user's own id is used, so this never goes through the SFS sender lookup.
		int uid = s.id;
		if( uid >= 0 )
		{
			UserCG user = s;
		
			long specialID = System.currentTimeMillis();
			
			ChatMessage chatMessage = getMessage(getSpecialID( specialID, user.id ) ) ;
			chatMessage.setUsername( "" + user.username );
			chatMessage.setMessage(chat);
			chatMessage.setCreateTime( specialID );
			chatMessage.setUser( user );
			user.avatar.doWobble();
			
			addMessage( chatMessage );
		}
		
	}
	
	/**
	 * Queues a chat message from the local user without going
	 * through an SFS event.
	 * @param text
	 */
	public synchronized void messageEventGhosted( String text )
	{
		SmartLog.log("Room messageEventGhosted: " + getName() );
		scheduleSyncFull();
		
		UserCG user = engine.initializer.getSelf();
	
		long specialID = System.currentTimeMillis();
		
		ChatMessage chatMessage = getMessage(getSpecialID( specialID, user.id ) ) ;
		chatMessage.setUsername( "" + user.username );
		chatMessage.setMessage(text);
		chatMessage.setCreateTime( specialID );
		chatMessage.setUser( user );
		user.avatar.doWobble();
		
		addMessage( chatMessage );
		
	}
	
	private List<UserCG> users;
	private List<UserCG> usersToRemove;
	
	public synchronized void addMessage( ChatMessage msg )
	{
		// Messages from blocked users are dropped at queue time and checked again when applied.
		if( msg.getUser().isBlocked == false )
			messagesToAdd.add( msg );
		
	}
	
	public synchronized void addMessage( ChatMessage msg, int index )
	{
		if( msg.getUser().isBlocked == false )
			messagesToAdd.add(index, msg );
		
	}
	
	private synchronized void doAddMessage( ChatMessage msg )
	{
		if( msg.getUser().isBlocked == false )
		{
			if( !msg.isHasBeenAddedToView() )
			{
				this.messages.add( msg );
				
				// During a scheduled full chat reload the view is rebuilt from messages anyway, so
				// single additions are skipped.
				if( fullChatReloadScheduled == false )
					engine.game.addChatMessage(msg);
				
				msg.setHasBeenAddedToView(true);
				msg.getUser().setLastActionTime( System.currentTimeMillis() );
			}
			
			// Runs for every non-blocked message passing through, including ones already shown.
			if( engine.state.stateType != EngineController.EngineStateType.HOME )
			{
				engine.bubbleGuide.newPublicChat();
			}
		}
	}
	
	public void syncFull()
	{
		fullSyncScheduled = true;
	}
	
	/**
	 * Rebuilds the user list from the SFS room: every current user starts as a removal candidate,
	 * and only those still present in SFS are spared.
	 */
	public synchronized void doSyncFull()
	{	
				
		attachSFSRoomForcefully();
		
		// The "CGEntry" room is never synced.
		if(roomSfs != null &&  getName().equals("CGEntry") == false )
		{
			setMaxUsers( roomSfs.getMaxUsers() );
			
			// Get existing room users
			for( UserCG user : this.getUsers() )
			{
				usersToRemove.add( user );
			}
			
			// Replace the user list with SFS
			for( User userCG : roomSfs.getUserList() )
			{
				UserCG nUser = null;
				
				// uid variable must be of int type (2)
				int uid = -1;
				// Users without an int "uid" fall back to uid -1 and are still looked up.
				if (userCG.getVariable("uid") != null && userCG.getVariable("uid").getType() == 2)
				{
					uid = userCG.getVariable("uid").getIntValue();
				}
				
				nUser = engine.initializer.getUser( uid );
				nUser.setUserSFS( userCG );
				nUser.checkHasAvatarInfo();
				
				if(usersToRemove.contains( nUser ) )
				{
					usersToRemove.remove( nUser );		
				}
				
				if( !users.contains( nUser ) )
				{
					addUser( nUser );
					nUser.setLastActionTime( System.currentTimeMillis() );
					// The list is re-sorted after each new user, so a newcomer with the latest
					// time lands last.
					sortByActionTime();
					engine.assetCacher.onRoomUsersChanged(this);
				}
			}
			
			// The local user is added even when SFS does not list them, but only for the current
			// room.
			if( !users.contains( engine.initializer.getSelf() ) && equals( engine.roomManager.getCurrentRoom() ) )
			{
				addUser( engine.initializer.getSelf() );
				engine.assetCacher.onRoomUsersChanged(this);
			}
			
			/*
			 * If this is the last joined room, then update the
			 * user count from SFS.
			 */
			if ( engine.connectionManager.getSfsClient() != null && engine.connectionManager.getSfsClient().getLastJoinedRoom() == roomSfs )
			{
				userCount = roomSfs.getUserCount();
			}
			
			
			/*
			 * Remove the users whose exit has finished.
			 */
			if( usersToActuallyFinallyRemove.size() > 0 )
			{
				// Users removed here are the ones finishUserExit queued after their exit
				// animation.
				for( UserCG cg : usersToActuallyFinallyRemove )
				{
					if ( users.contains( cg ) )
					{
						users.remove( cg );
						engine.assetCacher.roomAssetSheet.onUserFullyExitedRoom( this, cg );
					}
				}
				
				usersToActuallyFinallyRemove.clear();
			}
			
					
			syncFields(0);
		}
	}
	
	/**
	 * Marks the local user as most recent first, then sorts ascending, so the local user is moved
	 * toward the end.
	 */
	public void sortByActionTime(){
		
		engine.initializer.getSelf().setLastActionTime( System.currentTimeMillis() );
		
		Collections.sort(users, new Comparator<UserCG>()
		{
			public int compare(UserCG a, UserCG b)
			{
				// Compares the values directly instead of subtracting them, which avoids long
				// overflow.
				return a.getLastActionTime() > b.getLastActionTime() ? 1: a.getLastActionTime() == b.getLastActionTime() ? 0 :-1;
			}
		});
	}
	
	/**
	 * Updates the user count and avatar positions from the SFS room.
	 * Errors are logged and not propagated.
	 */
	public void syncFields( float delta )
	{
		// Each step catches its own errors so one bad user variable cannot stop the others from
		// updating.
		if ( engine.connectionManager.getSfsClient() != null && roomSfs != null && getName().equals("CGEntry") == false )
		{
			try
			{
				/*
				 * If this is the last joined room, then set
				 * user count from SFS.
				 */
				if ( engine.connectionManager.getSfsClient().getLastJoinedRoom() == roomSfs )
				{
					userCount = roomSfs.getUserCount();
				}
			}catch( Exception e){
				SmartLog.logError("RoomCG error", e );
			}
			
			// set user positions
			try
			{
				for( UserCG user : users )
				{
					try{
						// check if room is current room
						// and user variable type is double(3) for x pos
						if ( this == engine.roomManager.getCurrentRoom() && user.getUserSFS().getVariable("x").getType() == 3 )
						{
							user.avatar.setPos( user.getUserSFS().getVariable("x").getDoubleValue(),
									user.getUserSFS().getVariable("y").getDoubleValue(),
									delta );
						}
					}catch(Exception e){
						
						SmartLog.logError("RoomCG syncFields error user",e);
					}
				}
			}
			catch( Exception f )
			{
				SmartLog.log("RoomCG syncFields loop error all");
			}
		}
	}
	
	/**
	 * Order matters: exits are started before new messages, and the full sync runs before the
	 * per-frame field sync.
	 */
	public synchronized void update( float delta )
	{
		if(usersToRemove.size() > 0)
		{
			// exitUser only starts the exit animation; users stay in the list until finishUserExit
			// and the next full sync.
			for( UserCG user : usersToRemove )
			{			
				exitUser( user );
			}
			usersToRemove.clear();
		}
		
		if( messagesToAdd.size() > 0 )
		{
			for( ChatMessage msg : messagesToAdd )
			{
				doAddMessage( msg );
			}
			messagesToAdd.clear();
			
			// now that new messages have been added, re-order users by last action time
			sortByActionTime();
		}
		
		if ( fullChatReloadScheduled )
		{
			fullChatReloadScheduled = false;
			engine.game.reloadChatFrag();
		}
		
		
		if ( fullSyncScheduled )
		{
			doSyncFull();
			// The flag is cleared after the sync, so a request made during the sync is also
			// cleared.
			fullSyncScheduled = false;
		}
		
		syncFields( delta );
	}
	
	public void attachSFSRoom()
	{
		if( roomSfs == null )
		{			
			// Only attaches once; attachSFSRoomForcefully always looks the room up again.
			roomSfs = engine.connectionManager.getSFSRoom( name );
		}
	}
	
	public void attachSFSRoomForcefully()
	{	
		roomSfs = engine.connectionManager.getSFSRoom( name );
	}
	
	public void setName(String name)
	{
		this.name = name;
	}
	
	public int getId()
	{
		return this.id;
	}
	public void setId(int id)
	{
		this.id = id;
	}
	
	public int getUserCount( boolean syncFirst )
	{
		if( syncFirst )
			syncFields( 0 );
		
		return userCount;
	}

	public synchronized void addUser( UserCG user )
	{
		if( user != null )
		{
			engine.netManager.getAvatarInfo( user, false );
			if( user.avatar != null )
			{
				user.avatar.onEnteredRoom();
			}
			
			users.add( user );
			userCount = users.size();
		}
		
	}
	
	/**
	 * This method sets the trigger for the user to exit the room,
	 * but doesn't actually remove the user. The user is removed
	 * later through finishUserExit.
	 * @param user
	 */
	public synchronized void exitUser( UserCG user )
	{	
		if ( user.avatar != null )
		{
			user.avatar.setExiting(true);
		}
	}
	
	/**
	 * See above method exitUser, this method queues the user to be
	 * taken out of this room List on the next full sync.
	 * @param user
	 */
	public synchronized void finishUserExit( UserCG user )
	{
		usersToActuallyFinallyRemove.add( user );
		
		this.fullSyncScheduled = true;
		// The count still includes the leaving user, since removal waits for the next full sync.
		userCount = users.size();
	}

	public RoomGroupCG getRoomGroup() {
		return roomGroup;
	}

	public void setRoomGroup(RoomGroupCG roomGroup, int indexInGroup) {
		groupIndex = indexInGroup;
		this.roomGroup = roomGroup;
	}
	
	public int getMaxUsers()
	{
		return this.maxUsers;
	}
	
	public void setMaxUsers( int maxUsers )
	{
		this.maxUsers = maxUsers;
	}
	
	public Room getRoomSfs()
	{
		return roomSfs;
	}
	
	public void setRoomSfs(Room sfsRoom)
	{
		this.roomSfs = sfsRoom;
	}
	
	public List<UserCG> getUsers() {
		return users;
	}
	
	public void setUsers(List<UserCG> users) {
		this.users = users;
	}
	
	public List<ChatMessage> getMessages() {
		try
		{
			if(messages.size() > 0)
			{
				Collections.sort(messages, new Comparator<ChatMessage>()
				{
					public int compare(ChatMessage a, ChatMessage b)
					{
						// Sorts oldest first, using the same comparison as sortByActionTime.
						return a.getCreateTime() > b.getCreateTime() ? 1: a.getCreateTime() == b.getCreateTime() ? 0 :-1;
					}
				});
			}
		}catch( IllegalArgumentException e ){
			SmartLog.logError("RoomCG update() error sorting messages" , e );
		}
		
		return messages;
	}
	
	public void setMessages(List<ChatMessage> messages) {
		this.messages = messages;
	}
	
	
	public synchronized void scheduleUserExit( UserCG user )
	{
		usersToRemove.add( user );
	}
	
	public void scheduleSyncFull()
	{
		fullSyncScheduled = true;
	}
	
	public void setUserCount(int userCount)
	{
		this.userCount = userCount;
	}

	/*
	 * Generates a chat message ID 
	 */
	public long getSpecialID( long specialID, int uid )
	{
		// Example: uid 5 at time 1000 gives 1005. Different uid and time pairs can give the same
		// key and so share one cached message.
		return (long)( uid + specialID );
	}

	/*
	 * Gets the chat message object from the master cache for this room or creates it if it doesn't already exist
	 */
	public synchronized ChatMessage getMessage( long specialID )
	{
		ChatMessage chatMessage = null;

		// Reusing a key returns the existing message, so a repeated key updates that message
		// instead of adding a new line.
		if( messagesMaster.containsKey(specialID) )
		{
			chatMessage = messagesMaster.get(specialID );
		}else
		{
			chatMessage = new ChatMessage();
			chatMessage.setSpecialID( specialID );
			messagesMaster.put( specialID, chatMessage );
			messagesToAdd.add( chatMessage );	
		}

		return chatMessage;
	}
	
	public void scheduleFullChatReload()
	{
		fullChatReloadScheduled = true;
	}
	
	public int getIndexInGroup(){ return groupIndex; }
	
	public synchronized void wipeMessages()
	{
		messages.clear();
		messagesMaster.clear();
		messagesToAdd.clear();
	}
}
