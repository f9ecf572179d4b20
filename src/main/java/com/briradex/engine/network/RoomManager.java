/*
 * Tracks chat rooms and room groups for the client. Each room or group is created the first time
 * its name is looked up and is kept in shared maps and lists that server payloads, join logic and
 * rendering all read. Joins go through attemptRoomJoin, which blocks repeated or full-room joins;
 * the denial callbacks then chain into fallback joins that try the group's first room, the default
 * room, and finally generated room names. Server ISFSObject payloads with indexed keys update
 * group membership, user counts and persisted chat. Each frame, update applies queued group
 * changes and advances the current room, while renderCurrentRoom and drawRoomBackgroundImage draw
 * avatars and a cross-fading background. The last room and its group are saved to preferences on
 * pause or destroy and read back once during init.
 */
package com.briradex.engine.network;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.orm.RoomCG;
import com.briradex.engine.orm.RoomGroupCG;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.ui.element.RoomBackgroundImage;
import com.briradex.engine.ui.element.RoomGroupFeatureImage;
import com.smartfoxserver.v2.entities.data.ISFSObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import sfs2x.client.core.BaseEvent;
import sfs2x.client.entities.Room;
import sfs2x.client.entities.User;

/**
 * Owns all room state for one EngineController and is called from both network callbacks and the
 * render loop; roomJoined is the only synchronized method.
 */
public class RoomManager {

	EngineController engine;

	/**
	 * Filled only by getRoomGroup(String), which also appends each new group to allRoomSets, so
	 * both hold the same groups.
	 */
	public HashMap<String, RoomGroupCG> roomSetsMaster;
	/**
	 * addRoomGroupToIDMap keeps the first group registered for an id, so a later group reporting
	 * the same id does not replace it.
	 */
	public HashMap<Integer, RoomGroupCG> roomSetsMasterInts;
	public List<RoomGroupCG> allRoomSets;
	/**
	 * Groups queued by scheduleRoomGroupChange; update applies and clears them on a frame when
	 * roomsetUpdateLocked is false.
	 */
	public List<RoomGroupCG> roomSetsRequestingSafeUpdate;
	/**
	 * Keyed by background id; entries are only ever added with putIfAbsent, so the first image
	 * stored for an id stays.
	 */
	private ConcurrentHashMap<Integer, RoomBackgroundImage> allBackgroundImages;
	/**
	 * Name-keyed room registry filled by getRoom; identity comparisons such as currentRoom !=
	 * getHoldingRoom() rely on there being one instance per name.
	 */
	public HashMap<String, RoomCG> roomsMaster;
	public List<RoomCG> allRooms;
	/**
	 * Shared instance returned by getCurrentChats when there is no real room to read from.
	 */
	List<ChatMessage> emptyChatList ;
	
	/** if true, don't update roomset list. can't change values in list when it's being used in rendering */
	boolean roomsetUpdateLocked;
	
	/**
	 * Zero-based index passed to generateRoomName for fallback joins, so 0 means "<group> 1".
	 * onJoinDeniedAutoAction stops joining once it exceeds 25; roomJoined and newJoinAttempStart
	 * reset it.
	 */
	int indexOfRoomToJoinWithoutRoomData;
	
	RoomCG currentRoom;
	/**
	 * Target of the latest join request; the denial handlers compare against it to ignore
	 * responses for other rooms.
	 */
	RoomCG currentAttemptingToJoinRoom;
	RoomGroupCG currentAttemptingToJoinRoomGroup;
	
	RoomCG lastRoom;
	Preferences prefs;
	/**
	 * While oldBackgroundFadeoutAlpha is above zero, the old image is drawn fading out in place of
	 * the current one.
	 */
	RoomBackgroundImage currentBackgroundImage, oldBackgroundImage;
	float oldBackgroundFadeoutAlpha;
	private boolean noUsersPopupChecked;

	/**
	 * Counts join requests sent since the last newJoinAttempStart.
	 */
	int currentAttemptsInGroup;
	boolean currentAttemptHasTriedFirstInGroup;
	boolean currentAttemptAutomatic;
	
	/**
	 * Set by resize and consumed by the next update, which re-lays out the avatars.
	 */
	boolean resizeHappened;
	
	/**
	 * Group name read from preferences; used to name fallback rooms when no room data is
	 * available.
	 */
	RoomGroupCG retrievedLastRoomGroup;
	
	private boolean hasInitialized;

	private RoomGroupCG popupRoomGroup;
	

	float avatarWidth;
	boolean updateAvatarSizing;
	
	/**
	 * Milliseconds timestamp; updatePerformanceTuning ignores the first 3 seconds after a join.
	 */
	long lastRoomJoinTime;
	
	int badPerformanceFrames, goodPerformanceFrames;
	
	/** number of seconds since user joined the room they're currently in */
	float inCurrentRoomAge;
	
	/** max number of users that will be rendered, regardless of room number. can be lowered due to performance */
	int maxUsersRender;
	
	private boolean hasRetrievedPersistedRoomData;
	/**
	 * Resolved through getRoom and getRoomGroup in the constructor, so these are the same
	 * instances later name lookups return.
	 */
	RoomCG defaultRoom;
	RoomGroupCG defaultRoomGroup;


	public int getMaxUsersRender() {
		return maxUsersRender;
	}

	public float getAvatarWidth() {
		return avatarWidth;
	}

	public void setAvatarWidth(float avatarWidth) {
		this.avatarWidth = avatarWidth;
	}

	/**
	 * Collections must exist before defaultRoom is resolved, because getRoom and getRoomGroup
	 * insert into them.
	 */
	public RoomManager(EngineController engine) {
		
		this.engine = engine;
		SmartLog.log("RoomManager instantiation");
		
		roomSetsMaster = new HashMap<String, RoomGroupCG>();
		roomSetsMasterInts = new HashMap<Integer, RoomGroupCG>();
		allRoomSets = new ArrayList<RoomGroupCG>();
		roomSetsRequestingSafeUpdate = new ArrayList<RoomGroupCG>();
		allBackgroundImages = new ConcurrentHashMap<Integer, RoomBackgroundImage>();
		roomsMaster = new HashMap<String, RoomCG>();
		allRooms = new ArrayList<RoomCG>();
		emptyChatList = new ArrayList<ChatMessage>();
		prefs = Gdx.app.getPreferences("com.briradex.roomPrefs");
		
		noUsersPopupChecked = false;

		defaultRoom = getRoom("Teen Chat 1");
		defaultRoomGroup = getRoomGroup("Teen Chat");

	}

	/**
	 * Runs its body only once per instance. The empty-named placeholder room makes inValidRoom
	 * false, and openHomeScreen treats it as having no room until roomJoined replaces it.
	 * Persisted room data is read only when credentials exist.
	 */
	public void init() {
		
		if (!hasInitialized) {
			SmartLog.log("RoomManager init() ");
			hasInitialized = true;
			
			currentRoom = new RoomCG(engine);
			currentRoom.setName("");
			
			if (engine.connectionManager.isCREDENTIALS_EXIST()) {				
				retrievePersistedRoomData();
			}

			roomsetUpdateLocked = false;
			currentAttemptsInGroup = 0;
			currentAttemptHasTriedFirstInGroup = false;
			indexOfRoomToJoinWithoutRoomData = 0;
			inCurrentRoomAge = 0f;
			maxUsersRender = 140;
		}
	}
	
	/**
	 * Guards are checked in order: already in this room, already joining this room, already
	 * joining any room, then full. currentAttemptAutomatic is set before them, so even an attempt
	 * that a guard rejects changes which alert a later full-room denial shows.
	 */
	private void attemptRoomJoin(RoomCG room, boolean automatic, boolean isRetry) {

		SmartLog.log("RoomManager attemptRoomJoin() " +room.getName());
		this.currentAttemptAutomatic = automatic;

		// Returns only when the same instance is current and the connection reports IN_A_ROOM; a
		// room that is current but disconnected is joined again.
		if (currentRoom == room &&  engine.connectionManager.getStatus() == ConnectionManager.Status.IN_A_ROOM) {
			return;
		}
		
		if (engine.netManager.isAlreadyAttemptingRoomJoinOnSameRoom(room.getName())) {
			SmartLog.log("RoomManager attemptRoomJoin() returning, already attempting to join that room");
			return;
		}

		if (engine.netManager.isAlreadyAttemptingRoomJoinAtAll()) {
			SmartLog.log("RoomManager attemptRoomJoin() returning, already attempting to join a room");
			return;
		}

		// Only manual joins stop here. For a room with max 30 and 30 users, a manual join alerts
		// and returns, while an automatic join is still sent and left to the server's denial.
		if (room.getUserCount(true) >= room.getMaxUsers()) {
			if (!automatic) {
				engine.alertManager.alert(engine.languageManager.getLang("ALERT_ROOM_FULL_MANUAL"));
				return;
			}
		}
		
		
		// Fallback retries pass true so the chain's counters survive. Resetting them would clear
		// currentAttemptHasTriedFirstInGroup and let the chain choose the group's first room
		// again.
		if (!isRetry) {
			
			newJoinAttempStart();

			
		}
		
		if (room.getRoomGroup() != null) {
			engine.netManager.joinRoom(room, room.getRoomGroup());
		} else {
			engine.netManager.joinRoom(room, null);
		}
		
		// The target is recorded after the request is sent; onJoinDeniedRoomFull and
		// onJoinDeniedAutoAction read these fields to decide what to try next.
		setCurrentAttemptingToJoinRoom(room);
		currentAttemptingToJoinRoomGroup = room.getRoomGroup();
		currentAttemptsInGroup++;

	}
	
	/**
	 * Clears the fallback-chain state for a fresh user-level attempt; attemptRoomJoin calls it
	 * whenever isRetry is false.
	 */
	public void newJoinAttempStart()
	{
		
		currentAttemptsInGroup = 0;
		indexOfRoomToJoinWithoutRoomData = 0;
		currentAttemptHasTriedFirstInGroup = false;
	}
	
	/**
	 * Acts only when the denied room is the same instance as the current target, which getRoom
	 * guarantees for equal names. The alert text depends on whether the attempt was automatic.
	 */
	public void onJoinDeniedRoomFull(RoomCG fullRoom) {
		SmartLog.log("RoomManager onJoinDeniedRoomFull() room:" +fullRoom.getName());
		SmartLog.log("RoomManager onJoinDeniedRoomFull() currentAttemptingToJoinRoom:" +(currentAttemptingToJoinRoom != null ? currentAttemptingToJoinRoom.getName() : null));
		if (currentAttemptingToJoinRoom == null) {
			SmartLog.log("RoomManager onJoinDeniedRoomFull() currentAttemptingToJoinRoom == null, returning");
			return;
		}
		
		if (currentAttemptingToJoinRoom != fullRoom) {
			SmartLog.log("RoomManager onJoinDeniedRoomFull() currentAttemptingToJoinRoom != fullRoom, returning");
			return;
		}
		

		
		if (currentAttemptAutomatic) {
			engine.alertManager.alert(engine.languageManager.getLang("ALERT_ROOM_FULL_AUTO"));
		} else {
			engine.alertManager.alert(engine.languageManager.getLang("ALERT_ROOM_FULL_MANUAL"));
		}
		

		onJoinDeniedAutoAction();
	
	}
	
	
	
	/**
	 * Reads currentAttemptingToJoinRoom without a null check, so callers must check it first, as
	 * both denial handlers do.
	 */
	public void onJoinDeniedAutoAction() {
		// after a denied join, try another room: the first room of the group, the default room, or a room by generated name
		
		SmartLog.log("RoomManager onJoinDeniedAutoAction()");
		

		boolean manual = false;
		// A room with a group takes the group-based path; a room without one goes straight to the
		// name-based path below.
		boolean auto =  currentAttemptingToJoinRoom.getRoomGroup() != null;
		
		if (auto) {

			SmartLog.log("RoomManager onJoinDeniedAutoAction() attempting 'auto' chain join");

			try {
				// If the group has no rooms or any lookup here throws, the catch block switches to
				// the name-based path.
				RoomCG firstRoomInGroup = (RoomCG) currentAttemptingToJoinRoom.getRoomGroup().getRooms().get(0);
				SmartLog.log("RoomManager onJoinDeniedAutoAction() firstRoomInGroup: " +firstRoomInGroup.getName());
				
				
				// For a denied room at index 2 of a 5-room group, nextInGroupIndex is 3, which is
				// below 5, so nextInGroupExists is true when that slot is non-null. At index 4 the
				// next index is 5, which is at least 5, so it is false.
				int nextInGroupIndex = currentAttemptingToJoinRoom.getIndexInGroup()+1;
				boolean nextInGroupExists = nextInGroupIndex >= currentAttemptingToJoinRoom.getRoomGroup().getRooms().size() ? false : (currentAttemptingToJoinRoom.getRoomGroup().getRooms().get(nextInGroupIndex) == null ? false : ((RoomCG) currentAttemptingToJoinRoom.getRoomGroup().getRooms().get(nextInGroupIndex)).getRoomSfs() == null ? true : true);
				SmartLog.log("RoomManager onJoinDeniedAutoAction() nextInGroupVisible: " +false);


				boolean nextInGroupVisible = false;
				boolean deniedRoomIsDefault = currentAttemptingToJoinRoom == getDefaultRoom();
				// The first room is tried at most once per chain, and only when the denied room is
				// not first and has no next room. For example, a denied last room takes this
				// branch and sets the flag.
				if (!currentAttemptHasTriedFirstInGroup && currentAttemptingToJoinRoom != firstRoomInGroup && !nextInGroupExists) {
					engine.alertManager.alert("Attempting to join first room in group");
					attemptRoomJoin(firstRoomInGroup, true, true);
					currentAttemptHasTriedFirstInGroup = true;
				}  else if (nextInGroupVisible) {
					engine.alertManager.alert("Attempting to join next room in group");
					attemptRoomJoin((RoomCG) currentAttemptingToJoinRoom.getRoomGroup().getRooms().get(nextInGroupIndex), true, true);
				} else if (!deniedRoomIsDefault) {
					engine.alertManager.alert("Attempting to join default room");
					attemptRoomJoin(getDefaultRoom(), true, true);
				}
				// an existing next room in the group, or a denied default room, also leads to the manual join below
				manual = nextInGroupExists || deniedRoomIsDefault;
			} catch (Exception e) {
				SmartLog.log("RoomManager onJoinDeniedAutoAction() exception caught");
				e.printStackTrace();
				manual = true;

			}
			
		} else {
			manual = true;
		}
		
		if (manual) {
			// join rooms by generated name in the last persisted group, one index further per denial
			SmartLog.log("RoomManager onJoinDeniedAutoAction() attempting 'manual' join");

			if (retrievedLastRoomGroup != null) {
				SmartLog.log("RoomManager onJoinDeniedAutoAction() group:" +retrievedLastRoomGroup.getName());
			}
			
			// Above 25 the chain stops sending joins, though the index still increments below.
			if (indexOfRoomToJoinWithoutRoomData > 25) {
				SmartLog.log("RoomManager onJoinDeniedAutoAction() aborting, index of room > 25");
			} else if (retrievedLastRoomGroup == null) {
				// With no persisted group, names come from "Teen Chat": index 0 gives "Teen Chat
				// 1" and index 1 gives "Teen Chat 2".
				attemptRoomJoin(getRoom(generateRoomName("Teen Chat", indexOfRoomToJoinWithoutRoomData)), true, true);
			} else {
				attemptRoomJoin(getRoom(generateRoomName(retrievedLastRoomGroup.getName(), indexOfRoomToJoinWithoutRoomData)), true, true);
			}
			// Incremented after the request, so the next denial tries the next numbered room.
			indexOfRoomToJoinWithoutRoomData++;
			
		}

		
	}

	/**
	 * A late denial is ignored while the user already sits in a valid room, so it never moves them
	 * out. Otherwise it alerts with the target's name and runs the fallback chain.
	 */
	public void onJoinDeniedRoomNoExist(RoomCG room) {
		SmartLog.log("RoomManager onJoinDeniedRoomNoExist() room:" +room.getName());
		SmartLog.log("RoomManager onJoinDeniedRoomNoExist() currentAttemptingToJoinRoom:" +(currentAttemptingToJoinRoom != null ? currentAttemptingToJoinRoom.getName() : null));
		
		if (inValidRoom()) {
			SmartLog.log("RoomManager onJoinDeniedRoomNoExist() user currently in valid room, doing nothing");
			return;

		} else if (currentAttemptingToJoinRoom == null) {
			SmartLog.log("RoomManager onJoinDeniedRoomNoExist() currentAttemptingToJoinRoom == null, returning");
			return;

			
		} else {
			SmartLog.log("RoomManager onJoinDeniedRoomNoExist() room:" +currentAttemptingToJoinRoom.getName());
			
			if (engine.alertManager != null) {
				engine.alertManager.alert(engine.languageManager.getLang("ALERT_ROOM_DOESNT_EXIST") +": " +currentAttemptingToJoinRoom.getName());
			}

			if (currentAttemptingToJoinRoom != null) {
				onJoinDeniedAutoAction();
			}
		}
		

	}

	public RoomCG getCurrentRoom() {
		return currentRoom;
	}

	public void setCurrentRoom(RoomCG currentRoom) {
		this.currentRoom = currentRoom;
	}

	/**
	 * Queued group changes are skipped on a frame when the lock is set, and the lock is then
	 * cleared. A group scheduled between frames is therefore applied one update later. The
	 * room-list fragment reloads only when at least one group was applied.
	 */
	public void update(float deltaTime) {

		boolean changeRequested = false;
		
		if (!roomsetUpdateLocked) {
		
			for(RoomGroupCG roomGroup : roomSetsRequestingSafeUpdate) {
				roomGroup.updateChangesThreadsafe();
				changeRequested = true;
			}
			
			roomSetsRequestingSafeUpdate.clear();
		}
		
		roomsetUpdateLocked = false;
		
		updateCurrentRoom(deltaTime);
	
		if (changeRequested) {
			engine.game.reloadFragmentContents(EngineController.FragmentStateType.ROOM_LIST);
		}
		
		
		if (resizeHappened) {
			resizeHappened = false;
			// Runs after updateCurrentRoom so avatars re-lay out against the room state of this
			// frame.
			for (UserCG user : currentRoom.getUsers()) {
				if (user.avatar != null) {
					user.avatar.onResize();
					user.avatar.setWalking(true);
				}
				
			}
		}
		

		
	}

	/**
	 * The holding room is skipped by name, so inCurrentRoomAge only grows in real rooms;
	 * roomJoined and onPause reset it.
	 */
	public void updateCurrentRoom(float deltaTime) {


		
		if (currentRoom != null) {
			if (!currentRoom.getName().equals("CGEntry")) {
				inCurrentRoomAge += deltaTime;
				currentRoom.update(deltaTime);
				checkNoUserPopupShow(deltaTime);
			}
		}
	}
	
	
	/**
	 * After more than 4 seconds in a valid room other than the general room, the popup shows if
	 * preferences allow, and then the preference is switched off. noUsersPopupChecked is never
	 * cleared in this class, so this fires at most once.
	 */
	public void checkNoUserPopupShow(float deltaTime) {
		if (!noUsersPopupChecked && inCurrentRoomAge > 4f) {
			// The room counts as empty when it has no users or only the local user: [self]
			// qualifies, [self, other] does not.
			if (currentRoom.getUsers().size() < 1 || (currentRoom.getUsers().size() < 2 && currentRoom.getUsers().contains(engine.initializer.getSelf()))) {
				if (currentRoom != getGeneralRoom()) {
					if (inValidRoom()) {
						if (engine.userPrefs.getShouldShowNoUsersPopup()) {
							engine.game.openFragment(EngineController.FragmentStateType.NO_USERS_IN_ROOM, false);
							engine.userPrefs.setToggleableSetting(PrefType.NO_USERS_POPUP, false);
						}
						 noUsersPopupChecked = true;
					}
				}

				
			}
		}
	}
	
	/**
	 * The holding room is never drawn. Avatar width is recomputed only when updateAvatarSizing is
	 * set by a join or user-count change. For example, 12 users falls in the >10 band, giving 1.25
	 * times the default width, while 40 users gives 0.75.
	 */
	public void renderCurrentRoom(SpriteBatch batch, float delta) {
		if (currentRoom != null) {
			
			if (currentRoom != getHoldingRoom()) {

				int index = 0;
				
				if (updateAvatarSizing) {
					if (currentRoom.getUserCount(false) > 35) {
						avatarWidth  = engine.game.getDefaultAvatarWidth() * .75f;
					} else if (currentRoom.getUserCount(false) > 30) {
						avatarWidth  = engine.game.getDefaultAvatarWidth() * .85f;
					} else if (currentRoom.getUserCount(false) > 25) {
						avatarWidth  = engine.game.getDefaultAvatarWidth() * .9f;
					} else 		if (currentRoom.getUserCount(false) > 20) {
						avatarWidth  = engine.game.getDefaultAvatarWidth() * .97f;
					} else if (currentRoom.getUserCount(false) > 15) {
						avatarWidth  = engine.game.getDefaultAvatarWidth() * 1.15f;
					} else if (currentRoom.getUserCount(false) > 10) {
						avatarWidth  = engine.game.getDefaultAvatarWidth() * 1.25f;
					} else if (currentRoom.getUserCount(false) > 5) {
						avatarWidth  = engine.game.getDefaultAvatarWidth() * 1.35f;
					} else {
						avatarWidth  = engine.game.getDefaultAvatarWidth() * 1.45f;
					}
					updateAvatarSizing = false;
				}
				
				
						
				batch.setColor(1, 1, 1, 1);
				
				// Font scale and color are set once before the loop and apply to every avatar
				// drawn this frame.
				engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXSmall);
				engine.game.assetProvider.fontMain.setColor(1, 1, 1, 1);
				
				try {
					for (UserCG user : currentRoom.getUsers()) {
						if (user.avatar != null) {
							
							if (user == engine.initializer.getSelf()) {
								batch.setColor(1, 1, 1, 1);
								user.avatar.renderInRoom(batch, delta, user);
							} else {
								batch.setColor(1, 1, 1, 1);
								user.avatar.renderInRoom(batch, delta, user);
							}
							
							

							
							batch.setColor(1f, 1f, 1f, 1f);

							// index counts only users with avatars and is checked after drawing.
							// With maxUsersRender at 140, the 141st avatar is drawn and then the
							// method returns.
							index++;
							if (index > maxUsersRender) {
								return;
							}
						}
					}
				} catch (Exception e) {
					// Any exception ends this frame's avatar loop, skipping the remaining users.
					SmartLog.logError("RoomManager error", e);
				}
			}
		}
		
	}
	
	
	
	
	/**
	 * Once 3 seconds have passed since the last join, each call records one frame as bad (below 20
	 * FPS) or good. After 181 samples it adjusts the limit and resets both counters. Degrading
	 * first clamps the limit to the room's user count, then subtracts 5, with a floor of 5: a
	 * limit of 140 in a room of 50 becomes 45. Improving adds 5, capped at the room's max users.
	 */
	private void updatePerformanceTuning() {
		if (System.currentTimeMillis() - lastRoomJoinTime >= (1000 * 3)) {

			if (Gdx.graphics.getFramesPerSecond() < 20) {
				badPerformanceFrames++;
			} else {
				goodPerformanceFrames++;
			}
			
			if (badPerformanceFrames + goodPerformanceFrames > 180) {
				SmartLog.log("RoomManager.updatePerformanceTuning() analyzing good/bad = "+ goodPerformanceFrames +"/" +badPerformanceFrames);
				
				if (badPerformanceFrames > goodPerformanceFrames) {
					SmartLog.log("RoomManager.updatePerformanceTuning() DECREASING");
					// degrade
					
					if (maxUsersRender > currentRoom.getUserCount(false)) {
						maxUsersRender = currentRoom.getUserCount(false);
					}

					maxUsersRender -= 5;
					
					
					if (maxUsersRender < 5) {
						maxUsersRender = 5;
					}
					
					
				} else {
					//upgrade
					
					SmartLog.log("RoomManager.updatePerformanceTuning() INCREASING");

					if (maxUsersRender < currentRoom.getMaxUsers()) {
						maxUsersRender += 5;

						
						if (maxUsersRender > currentRoom.getMaxUsers()) {
							maxUsersRender = currentRoom.getMaxUsers();
						}

					}
					
				}
				
				goodPerformanceFrames = 0;
				badPerformanceFrames = 0;
				SmartLog.log("RoomManager.updatePerformanceTuning() new max: "+maxUsersRender);
			}
		}
		
		
	}
	
	
	
	/**
	 * Reads r_uc_0, r_uc_1 and so on until the first missing key, or 1000 entries. Entry i maps to
	 * the room generateRoomName(groupName, i), for example "Lounge 1" for i = 0. On an exception
	 * the rooms collected so far and the description are still passed to the popup.
	 */
	public void updateRoomGroupInfo(ISFSObject data) {


		String groupName = data.getUtfString("groupName");

		RoomGroupCG group = getRoomGroup(groupName);

		SmartLog.log("RoomManager.updateRoomGroupUcounts() ");
		
		List<RoomCG> updateRooms = new ArrayList<RoomCG>();


		int i = 0;
		String desc = "";
		
		try {
			for (i = 0; i < 1000; i++) {
				if (data.containsKey("r_uc_"+ i)) {
					int usersN =  data.getInt("r_uc_"+ i);
					String rN = generateRoomName(groupName, i );
					RoomCG room = getRoom(rN);
					SmartLog.log("RoomManager.updateRoomGroupUcounts() room: "+ rN);

					SmartLog.log("RoomManager.updateRoomGroupUcounts() usersN: "+ usersN);
					if (usersN > 0) {
						if (!group.getRooms().contains(room)) {
						}
					}

					room.setUserCount(usersN);

					updateRooms.add(room);
				} else {
					break;
				}
			}

			desc = data.getUtfString("rg_desc");
			
			if (desc == null) {
				desc = "";
			}
			
		} catch (Exception e) {
			SmartLog.logError(e);
		}

		SmartLog.log("description: " +desc);
		
		engine.game.updateRoomPopupRooms(updateRooms, desc);
		
	}

	
	/**
	 * The id is assigned only when the group has none below 1. If reading the payload throws
	 * before the group is found, group stays null and the wall is left unbound; if it throws
	 * after, the wall may be looked up with the initial -1.
	 */
	public void updateRoomGroupName(ISFSObject data) {
		
		
		int rgId = -1;
		RoomGroupCG group = null;
		
		try {
			String rgName = data.getUtfString("groupName");
			rgId = data.getInt("rgId");

			SmartLog.log("RoomManager.updateRoomGroupName() ");
			group = getRoomGroup(rgName);
			if (group.getId() < 1)
				group.setId(rgId);
			
			addRoomGroupToIDMap(group);
		} catch (Exception e) {
			SmartLog.logError(e);
		}
		
		if (group != null) {

			try {
				engine.wallManager.getWall(rgId).setRoomGroup(group);
			} catch (Exception e) {
				SmartLog.logError(e);
			}
		}
	}
	
	/**
	 * Same key walk as updateRoomGroupInfo but without a try block, so a malformed entry throws to
	 * the caller after the earlier counts are already applied.
	 */
	public void updateRoomGroupUcounts(ISFSObject data) {


		String groupName = data.getUtfString("groupName");

		RoomGroupCG group = getRoomGroup(groupName);

		SmartLog.log("RoomManager.updateRoomGroupUcounts() ");

		int i = 0;
		for (i = 0; i < 1000; i++) {
			if (data.containsKey("r_uc_"+ i)) {
				int usersN =  data.getInt("r_uc_"+ i);
				String rN = generateRoomName(groupName, i );
				RoomCG room = getRoom(rN);
				SmartLog.log("RoomManager.updateRoomGroupUcounts() room: "+ rN);

				SmartLog.log("RoomManager.updateRoomGroupUcounts() usersN: "+ usersN);
				if (usersN > 0) {
					if (!group.getRooms().contains(room)) {
					}
				}

				room.setUserCount(usersN);

			} else {
				break;
			}
		}
	}
	

	/**
	 * Wipes the room's messages, then rebuilds them from cm_* keys indexed from 0. Every list is
	 * filled by inserting at the front, so for entries 0 and 1 cmsNew becomes [msg1, msg0], and
	 * addMessage receives msg1 first. A chat reload is scheduled only when the room is the current
	 * one.
	 */
	public void updateRoomPersistentMessages(ISFSObject data ) {
		RoomCG room = getRoom(data.getUtfString("roomName"));
		
		room.wipeMessages();

		SmartLog.log("RoomManager.updateRoomGroupUcounts() ");
		
		List<UserCG> persistedMessageChatUsers = new ArrayList<UserCG>();
		List<String> persistedMessageChatAvatars = new ArrayList<String>();
		List<Long> persistedMessageChatUserCreationTimes = new ArrayList<Long>();
		List<ChatMessage> cmsNew = new ArrayList<ChatMessage>();

		int i = 0;
		for (i = 0; i < 1000; i++) {
			if (data.containsKey("cm_u_"+ i)) {
				
				int userID =  data.getInt("cm_u_"+ i);
				long time =  data.getLong("cm_t_"+ i);
				String chat =  data.getUtfString("cm_c_"+ i);
				String username =  data.getUtfString("cm_un_"+ i);
				String avatarPath =  data.getUtfString("cm_av_"+ i);
				
				// getUser is called for every entry, but only ids above 0 update the username and
				// avatar info. VIP colors are applied to whatever user is returned, whatever the
				// id.
				UserCG user = engine.initializer.getUser(userID);
				
				if (userID > 0) {
					user.setUsername(username);
					persistedMessageChatUsers.add(0, user);
					persistedMessageChatAvatars.add(0, avatarPath);
					persistedMessageChatUserCreationTimes.add(0, time);
				}
				
				if (data.containsKey("cm_hvp_"+ i)) {
					boolean hasVip =  data.getBool("cm_hvp_"+ i);
					if (hasVip) {
						user.setHasVip(true);
						
						String clr =  data.getUtfString("cm_unC_"+ i);
						if (clr != null) {
							if (clr.length() > 0) {
								// libGDX Color.valueOf parses a hex color string.
								user.setUsernameColor(Color.valueOf(clr));
							}

						}
						
						clr =  data.getUtfString("cm_chatC_"+ i);
						if (clr != null) {
							if (clr.length() > 0) {
								user.setChatColor(Color.valueOf(clr));
							}
						}
						

					}
				}
				
				if (chat.length() > 0) {

					
					ChatMessage cm = room.getMessage(room.getSpecialID(time, userID));
					cm.setMessage(chat);
					cm.setUserID(userID);
					cm.setCreateTime(time);
					cm.setUser(user);
					
					if (userID > 0) {
						cm.setUsername(user.username);
						cm.setAvatar(user.avatarPath);
					}
					
					cm.setWasReceivedByClientAsPersisted(true);
					
					cmsNew.add(0, cm);

				}
				


			} else {
				break;
			}
		}
		
		
		int jj = 0;
		// The three persisted lists are always added to together under userID > 0, so the same
		// index jj refers to one entry in each.
		for (UserCG user : persistedMessageChatUsers) {
			
			user.updateAvatarInfo(persistedMessageChatAvatars.get(jj), persistedMessageChatUserCreationTimes.get(jj));
			jj++;

		}
		
		

		for (ChatMessage cm : cmsNew) {
			
			room.addMessage(cm);
		
		}

		if (room == currentRoom) {
			room.scheduleFullChatReload();
		}
	}
	
	
	/**
	 * For each rg_i, sets the id and the hidden flag and rebuilds the room list from the rg_vn_i
	 * count. The loop runs from the highest index down: a count of 3 for "Chill" adds "Chill 3",
	 * "Chill 2" and "Chill 1" with indexes 2, 1 and 0.
	 */
	public void updateRoomGroupList(ISFSObject data) {

		int i = 0;
		for (i = 0; i < 1000; i++) {
			if (data.containsKey("rg_"+ i)) {
				String groupName = data.getUtfString("rg_"+ i);

				RoomGroupCG group = getRoomGroup(groupName);

				int roomsN = data.getInt("rg_vn_"+ i);
				int usersN = data.getInt("rg_uc_"+ i);
				int id = data.getInt("rg_id_"+ i);
				boolean hidden = false;
				if (data.containsKey("rg_hid_"+ i)) {
					hidden = data.getBool("rg_hid_"+ i);
				}

				data.getUtfString("rg_tp_"+ i);

				group.setId(id);
				addRoomGroupToIDMap(group);
				group.setHidden(hidden);

				group.wipeRooms();
				for (int j = roomsN -1; j >= 0; j--) {

					String rN = generateRoomName(groupName, j);
					RoomCG room = getRoom(rN);

					room.setRoomGroup(group, j);

					group.addRoom(room);
				}

				group.setSize(usersN);

			} else {
				break;
			}
		}
	}
	
	/**
	 * Groups found by search are still registered in the shared maps by extractRoomGroups before
	 * being handed to the game.
	 */
	public void onSearchedRoomGroupsReceieved(ISFSObject data) {
		SmartLog.logMethod();
		
		List<RoomGroupCG> roomGroups = extractRoomGroups(data);
		engine.game.onNewSearchedRoomGroups(roomGroups);
		
	}

	public void updateTopRoomGroupList(ISFSObject data) {
		


		SmartLog.logMethod();

		List<RoomGroupCG> roomGroups = extractRoomGroups(data);
		boolean max = data.getBool("max");
				
		engine.game.onNewRoomGroups(roomGroups, max);
		
	}
	
	/**
	 * Same walk as updateRoomGroupList, plus an optional order id (a missing key leaves the
	 * group's order unchanged) and a featured image. The image is created and loaded only when the
	 * group has none, so a later, different path does not replace it. Groups are returned in
	 * payload order.
	 */
	public List<RoomGroupCG> extractRoomGroups(ISFSObject data) {
		List<RoomGroupCG> roomGroups = new ArrayList<RoomGroupCG>();
		for (int i = 0; i < 1000; i++) {
			if (data.containsKey("rg_"+ i)) {
				String groupName = data.getUtfString("rg_"+ i);

				RoomGroupCG group = getRoomGroup(groupName);

				int roomsN = data.getInt("rg_vn_"+ i);
				int usersN = data.getInt("rg_uc_"+ i);
				int id = data.getInt("rg_id_"+ i);
				int ordId = -1;
				if (data.containsKey("rg_ord_id_"+ i)) {
					ordId = data.getInt("rg_ord_id_"+ i);
				}

				boolean hidden = false;
				if (data.containsKey("rg_hid_"+ i)) {
					hidden = data.getBool("rg_hid_"+ i);
				}

				data.getUtfString("rg_tp_"+ i);

				group.setId(id);
				addRoomGroupToIDMap(group);
				group.setHidden(hidden);

				group.wipeRooms();
				for (int j = roomsN -1; j >= 0; j--) {

					String rN = generateRoomName(groupName, j);
					RoomCG room = getRoom(rN);

					room.setRoomGroup(group, j);

					group.addRoom(room);
				}
				
				if (ordId >= 0) {
					group.setOrderId(ordId);
				}

				group.setSize(usersN);
				String path = "";
				if (data.containsKey("img_"+ i)) {
					path = data.getUtfString("img_"+ i);

				}

				if (path.length() > 0) {
					if (group.getFeaturedImage() == null) {
						RoomGroupFeatureImage rgfi = new RoomGroupFeatureImage(engine);
						rgfi.setImageName(path);
						engine.assetCacher.loadRoomGroupFeatureImage(path, rgfi);
						group.setFeaturedImage(rgfi);
					}
				}

				roomGroups.add(group);
			} else {
				break;

			}
		}
		return roomGroups;
	}


	public void addRoomGroupToIDMap(RoomGroupCG rg) {
		if (!roomSetsMasterInts.containsKey(rg.getId())) {
			roomSetsMasterInts.put(rg.getId(), rg);
		}
	}
	
	/**
	 * May return null. A missing id requests the name on every call, while a mapped group without
	 * a name requests it only once, tracked by hasNameBeenRequested.
	 */
	public RoomGroupCG getRoomGroup(int id) {
		RoomGroupCG rg = roomSetsMasterInts.get(id);
		
		if (rg == null || rg.getName() == null || rg.getName().length() < 1) {
			if (rg != null) {
				if (!rg.hasNameBeenRequested()) {
					rg.setNameLookupHasBeenRequested();
					engine.netManager.getRoomGroupName(id);
				}
			} else {
				engine.netManager.getRoomGroupName(id);
			}
		}
		
		return rg;
		
	}
	
	/**
	 * Get-or-create: never returns null and never creates two groups with one name.
	 */
	public RoomGroupCG getRoomGroup(String name) {

		if (!roomSetsMaster.containsKey(name)) {
			RoomGroupCG roomSet = new RoomGroupCG(engine);
			roomSet.setName(name);

			roomSetsMaster.put(name, roomSet);
			allRoomSets.add(roomSet);
		}

		return roomSetsMaster.get(name);
	}

	/**
	 * Uses a one-based suffix: ("Teen Chat", 0) gives "Teen Chat 1".
	 */
	public String generateRoomName(String roomSetname, int index) {
		return roomSetname + " " + (index +1);
	}

	/**
	 * Get-or-create, so callers may compare rooms by reference.
	 */
	public RoomCG getRoom(String name) {
		if (!roomsMaster.containsKey(name)) {
			RoomCG room = new RoomCG(engine);
			room.setName(name);

			roomsMaster.put(name, room);
			allRooms.add(room);
		}
		return roomsMaster.get(name);
	}

	/**
	 * Applies only to official users. It copies state from the server Room, refreshes the header
	 * only for the current room, and flags avatar resizing for the next render.
	 */
	public void userCountChange(Room room) {
		if (engine.connectionManager.isOFFICIAL_USER()) {
			RoomCG roomCG = getRoom(room.getName());
			roomCG.setRoomSfs(room);
			roomCG.syncFull();
			
			
			
			
			if (roomCG == currentRoom) {
				engine.game.updateRoomHeaderLabel();
			}
			
			updateAvatarSizing = true;
		}
	}

	/**
	 * Sets the explicit count before syncing, unlike the other overload, which relies on syncFull
	 * alone.
	 */
	public void userCountChange(Room room, int userCount) {
		if (engine.connectionManager.isOFFICIAL_USER()) {
			
			RoomCG roomCG = getRoom(room.getName());
			roomCG.setRoomSfs(room);
			roomCG.setUserCount(userCount);
			roomCG.syncFull();

			
			updateAvatarSizing = true;
		}
	}

	/**
	 * A failure to read the uid variable is swallowed, so the room still syncs; the exit sound
	 * plays only while unpaused and in a valid room.
	 */
	public void userExitRoom(String roomName, User sfsUser) {
		if (engine.connectionManager.isOFFICIAL_USER()) {
			RoomCG room = getRoom(roomName);
			
			try {
				room.scheduleUserExit(engine.initializer.getUser(sfsUser.getVariable("uid").getIntValue()));
			} catch (Exception e) {
			}
			
			
			
			room.syncFull();

			if (!engine.isPaused()) {
				if (inValidRoom()) {
					engine.game.assetProvider.playSound(engine.game.assetProvider.someoneExitsRoom, .4f);
				}
			}
		}
	}

	public void userEnterRoom(String roomName, User sfsUser) {
		if (engine.connectionManager.isOFFICIAL_USER()) {
			RoomCG room = getRoom(roomName);
			
			room.syncFull();

			if (!engine.isPaused()) {
				if (inValidRoom()) {
					engine.game.assetProvider.playSound(engine.game.assetProvider.someoneEntersRoom, .4f);
				}
			}
		}
	}



	/**
	 * Sorts the shared list in place and returns that same list, not a copy.
	 */
	public List<RoomGroupCG> getAndSortAllRoomSetsForRoomList() {
		

		sortByUserCounts(allRoomSets);

		return allRoomSets;
	}

	public void sortByUserCounts(List<RoomGroupCG> setsToSort) {
		
		
		
		// Sorts descending by user count, and Collections.sort is stable, so ties keep their
		// order: counts 5, 12, 12 become 12, 12, 5.
		Collections.sort(setsToSort, new Comparator<RoomGroupCG>(){

		     public int compare(RoomGroupCG rS1, RoomGroupCG rS2) {
		    	 
		    	 int compare = 0;
		    	 
		    	 if (rS1.getUserCount(false) < rS2.getUserCount(false)) {
		    		 compare = 1; return compare;
		    	 } else if (rS1.getUserCount(false) > rS2.getUserCount(false)) {
		    		 compare = -1; return compare;
		    	 } else {
		    		 return 0;
		    	 }
		     }

		});

	}
	
	


	public RoomCG getLastRoom() {
		return lastRoom;
	}

	public void setLastRoom(RoomCG lastRoom) {
		this.lastRoom = lastRoom;
	}

	/**
	 * Routes the event to the room named in its "room" argument, which may differ from the current
	 * room; events are ignored while in the holding room.
	 */
	public void messageEvent(BaseEvent event) {
		if (currentRoom != null) {
			if (currentRoom != getHoldingRoom()) {
				RoomCG room = getRoom(((Room)event.getArguments().get("room")).getName());
				
				if (room != null) {
					room.messageEvent(event);
				}
			}
		}
	}

	public void mutedMessageEvent(ISFSObject sfsObject) {
		
		if (currentRoom != null) {
			if (currentRoom != getHoldingRoom()) {
				SmartLog.log("RoomManager mutedMessageEvent");

				String selfChatRaw = sfsObject.getUtfString("selfChat");
	
				currentRoom.mutedMessageEvent(selfChatRaw);
				currentRoom.syncFull();
			}
		}
		
	}

	public void messageEventGhosted(String message) {
		if (currentRoom != null) {
			if (currentRoom != getHoldingRoom()) {
				if (currentRoom != null) {
					currentRoom.messageEventGhosted(message);
				}

				currentRoom.syncFull();
			}

		}
	}

	/**
	 * Returns the current room's own list, so later changes to that room show through it.
	 */
	public List<ChatMessage> getCurrentChats() {
		
		SmartLog.log("RoomManager getCurrentChats");

		if (currentRoom == null) {
			SmartLog.log("RoomManager getCurrentChats returning, current room null");
			return emptyChatList;
		} else if (currentRoom == getHoldingRoom()) {
			SmartLog.log("RoomManager getCurrentChats returning, only holding room");
			return emptyChatList;
		}
		
		return currentRoom.getMessages();
	}

	/**
	 * Avatar re-layout is deferred to the next update through resizeHappened, while the background
	 * resize is scheduled directly.
	 */
	public void resize() {
		SmartLog.log("RoomManager.onResize()");

		if (currentRoom != null) {
			if (currentRoom != getHoldingRoom()) {
				SmartLog.log("RoomManager.onResize() still");
				SmartLog.logMethod();

				currentRoom.syncFull();
				resizeHappened = true;
				
				if (currentBackgroundImage != null) {
					currentBackgroundImage.scheduleResize();
				}
			}
		}
		
	}



	/**
	 * Resets the room age and fallback index, flags avatar sizing and stamps the join time. The
	 * previous room becomes lastRoom before currentRoom switches, so unsubscribeFromLastRoomGroup
	 * can compare their groups. Chat is wiped and reloaded, and persisted messages are then
	 * requested for the new room.
	 */
	public synchronized void roomJoined(Room sfsRoom) {
		SmartLog.log("RoomManager roomJoined() " +sfsRoom.getName());

		inCurrentRoomAge = 0f;
		indexOfRoomToJoinWithoutRoomData = 0;
		
		updateAvatarSizing = true;
		
		lastRoomJoinTime = System.currentTimeMillis();

		lastRoom = currentRoom;
		setCurrentRoom(getRoom(sfsRoom.getName()));
		currentRoom.attachSFSRoomForcefully();

		currentRoom.doSyncFull();

		// Only logs; the rest of the join handling still runs for a room that is not valid.
		if (!engine.roomManager.inValidRoom()) {
			SmartLog.log("RoomManager roomJoined() returning, joined room is not valid chat room");
		}

		try {
			currentRoom.wipeMessages();

			engine.game.reloadFragmentContents(EngineController.FragmentStateType.CHAT);
		} catch (Exception e) {
			SmartLog.logError("RoomManager error roomJoined reloadChats", e);
		}

		engine.netManager.getRoomPersistedMessages(currentRoom.getName());

		engine.game.roomJoined();
		
		unsubscribeFromLastRoomGroup();
		
		if (!engine.isPaused()) {
			engine.game.assetProvider.playSound(engine.game.assetProvider.joinedRoom, 0.4f);
		}
	}

	public void onFacebookLogin() {		
	}


	/**
	 * Unsubscribes only when the last room is not the holding room and its group differs from the
	 * current room's, so moving within one group keeps the subscription. currentRoom must be
	 * non-null here.
	 */
	public void unsubscribeFromLastRoomGroup() {
		if (lastRoom != null) {
				lastRoom.syncFull();
		
			if (!lastRoom.getName().equals("CGEntry")) {
				if (lastRoom.getRoomGroup() != null) {
					if (currentRoom.getRoomGroup() != lastRoom.getRoomGroup()) {
						engine.netManager.unsubscribeToGroup(lastRoom.getRoomGroup().getName());
					}
				}	
			}
		}
	}

	


	/**
	 * The empty-named placeholder created in init fails the last check.
	 */
	public boolean inValidRoom() {
		if (currentRoom != null) {
			if (currentRoom != getHoldingRoom()) {
				if (currentRoom.getName().length() >= 1) {
					return true;
				}

			}

		}

		return false;
	}


	/**
	 * Locking makes the next update skip the drain, so grp is applied one update later than it is
	 * queued.
	 */
	public void scheduleRoomGroupChange(RoomGroupCG grp) {
		roomsetUpdateLocked = true;
		roomSetsRequestingSafeUpdate.add(grp);
	}


	/**
	 * Both named rooms are created on first call by getRoom and are the same instances on every
	 * later call.
	 */
	public RoomCG getGeneralRoom() {
		return getRoom("General Chat 1");
	}

	public RoomCG getHoldingRoom() {
		return getRoom("CGEntry");
	}
	
	public RoomCG getDefaultRoom() {
		return defaultRoom;
	}
	
	public RoomGroupCG getDefaultRoomGroup() {
		return defaultRoomGroup;
	}

	/**
	 * Calls init first. With no real room, it prefers the pending target, then the last room, then
	 * the default; otherwise it rejoins the current room, which attemptRoomJoin ignores if already
	 * joined.
	 */
	public void openHomeScreen() {
		SmartLog.log("RoomManager openHomeScreen()", SmartLog.LogFocus.ROOM_MANAGEMENT);

		
		init();
		
		// A null or holding current room counts as having no room, and so does the empty-named
		// placeholder from init.
		if (currentRoom == getRoom("CGEntry") || currentRoom == null ? true : currentRoom.getName().length() < 1) {
			if (currentAttemptingToJoinRoom != null) {
				attemptRoomJoin(getCurrentAttemptingToJoinRoom(), true, false);
			} else if (lastRoom != null) {
				attemptRoomJoin(getLastRoom(), true, false);
			} else {
				attemptRoomJoin(getDefaultRoom(), true, false);
			}
			
		} else {
			attemptRoomJoin(currentRoom, true, false);
		}
	}


	public void onDestroy() {
		persistLastRoom();

	}
	
	/**
	 * Resetting the age restarts the no-users popup timer after the app returns.
	 */
	public void onPause() {
		persistLastRoom();
		
		inCurrentRoomAge = 0f;
	}
	
	/**
	 * attempted == true means nothing has been tried yet. The order is the current real room, then
	 * the last real room, then a generated name in the persisted group or "Teen Chat". For the
	 * current room, messages are wiped and re-requested right after the join request.
	 */
	public void resume() {
		SmartLog.log("RoomManager resume()", SmartLog.LogFocus.GENERAL);
		
		if (lastRoom != null) {
			lastRoom.syncFull();
		}

		boolean attempted = false;
		if (currentRoom != null && currentRoom.getName().length() > 0) {
			if (currentRoom != getHoldingRoom()) {
				currentRoom.syncFull();

				attemptRoomJoin(currentRoom, true, false);

				currentRoom.wipeMessages();
				
				engine.netManager.getRoomPersistedMessages(currentRoom.getName());
				
				
				currentRoom.syncFull();
				attempted = false;

				
			} else {
				attempted = true;
			}
			
		} else {
			attempted = true;
		}
		
		if (attempted && lastRoom != null) {
			if (lastRoom != null && lastRoom.getName().length() > 0) {
				if (lastRoom != getHoldingRoom()) {
					lastRoom.syncFull();

					attemptRoomJoin(lastRoom, true, false);
					attempted = false;
					lastRoom.syncFull();

				} else {
					attempted = true;
				}				
			}
		} 
		

		if (attempted) {
			if (retrievedLastRoomGroup == null) {
				attemptRoomJoin(getRoom(generateRoomName("Teen Chat", indexOfRoomToJoinWithoutRoomData)), true, false);
			} else {
				attemptRoomJoin(getRoom(generateRoomName(retrievedLastRoomGroup.getName(), indexOfRoomToJoinWithoutRoomData)), true, false);
			}
			
		}
		
	}

	/**
	 * Only names are saved. When the current room has no group, the previously saved lastRoomGroup
	 * is left unchanged.
	 */
	public void persistLastRoom() {
		if (currentRoom != null) {

			if (prefs != null && currentRoom != null) {
				prefs.putString("lastRoom", "" + currentRoom.getName());
				if (currentRoom.getRoomGroup() != null) {
					prefs.putString("lastRoomGroup", "" + currentRoom.getRoomGroup().getName());

				}
			}
			prefs.flush();

		}
	}

	/**
	 * Runs once per instance; with no saved room name nothing is restored.
	 */
	private void retrievePersistedRoomData() {
		SmartLog.log("RoomManager retrievePersistedRoomData() hasRetrievedPersistedRoomData:" +hasRetrievedPersistedRoomData);

		if (!hasRetrievedPersistedRoomData) {
			hasRetrievedPersistedRoomData = true;
			String lastRoomName = prefs.getString("lastRoom", "");
			String lastRoomGroupName = prefs.getString("lastRoomGroup","");

			SmartLog.log("RoomManager retrievePersistedRoomData() lastRoomName:" +lastRoomName);

			if (lastRoomName.length() >= 1) {
				RoomCG room = getRoom(lastRoomName);
				retrievedLastRoomGroup = getRoomGroup(lastRoomGroupName);
				
				if (room != null) {
					setLastRoom(room);
				}
			}
		}
	}

	public RoomCG getCurrentAttemptingToJoinRoom() {
		return currentAttemptingToJoinRoom;
	}

	public void setCurrentAttemptingToJoinRoom(RoomCG currentAttemptingToJoinRoom) {
		this.currentAttemptingToJoinRoom = currentAttemptingToJoinRoom;
	}
	
	public void sortCurrentRoomUsersByID() {
	}

	public void onAccountCreated() {
		attemptRoomJoin(getDefaultRoom(), true, false);
	}

	public void doStartTransition() {
		if (engine.connectionManager.isOFFICIAL_USER()) {
			if (engine.connectionManager.getStatus() != ConnectionManager.Status.IN_A_ROOM) {
				resume();
			}
		}
		
	}
	
	/**
	 * Picks the first of the current room, the last room or the default room that is non-null and
	 * not the holding room, else the holding room's name.
	 */
	public String getBestGuessRoom() {

		return currentRoom != null && currentRoom != engine.roomManager.getHoldingRoom() ? currentRoom.getName() : lastRoom != null && lastRoom != engine.roomManager.getHoldingRoom() ? lastRoom.getName() : getDefaultRoom() != null ? getDefaultRoom().getName() : getHoldingRoom().getName();

	}

	/**
	 * Calls netManager.joinRoom directly, bypassing attemptRoomJoin's guards and counters. When
	 * not reconnecting, it parks the client in the holding room.
	 */
	public void onConnectionLost(boolean attemptingReConnection) {
		SmartLog.logMethod();
		SmartLog.logThreadId("RoomManager onResume()");
		if (attemptingReConnection) {
			if (currentRoom != null) {
				engine.netManager.joinRoom(currentRoom, currentRoom.getRoomGroup());
			} else if (lastRoom != null) {
				engine.netManager.joinRoom(lastRoom, lastRoom.getRoomGroup());
			} else {
				engine.netManager.joinRoom(getDefaultRoom(), getDefaultRoomGroup());
			}
		} else {
			engine.netManager.joinRoom(getHoldingRoom(), getHoldingRoom().getRoomGroup());
		}

	}

	public void establishDefaultRoom(String string, String string2) {
		
	}

	public RoomGroupCG getPopupRoomGroup() {
		return popupRoomGroup;
	}

	public void setPopupRoomGroup(RoomGroupCG popupRoomGroup) {
		this.popupRoomGroup = popupRoomGroup;
	}

	/**
	 * An empty path changes nothing. An unknown id creates an image, but it is loaded and cached
	 * only when background images are enabled; it is switched to either way, so
	 * onUserSwitchedBgImagesOn can load it later.
	 */
	public void onSyncedRoomBgImage(ISFSObject obj) {
		
		try {
			
			String asPath = obj.getUtfString("bgAsPth");
			int groupId = obj.getInt("rgId");
			int bgId = obj.getInt("bgId");
			
			if (asPath.length() > 0) {
				

				RoomBackgroundImage rbi = getRoomBackroundImage(bgId);
				
				if (rbi == null) {
					rbi = new RoomBackgroundImage(engine);
					rbi.setId(bgId);
					rbi.setImageName(asPath);
					
					if (engine.userPrefs.shouldRenderBgImages()) {
						engine.assetCacher.loadCachableAsset(asPath, rbi);
						allBackgroundImages.putIfAbsent(bgId, rbi);
					}

					
				}
				
				switchToBackgroundImage(rbi);
				
				
			}
		} catch (Exception e) {
			SmartLog.logError(e);
		}
		
		
	}
	
	/**
	 * Loads the current image and caches it by id.
	 */
	public void onUserSwitchedBgImagesOn() {
		try {
			
			if (currentBackgroundImage != null) {
				engine.assetCacher.loadCachableAsset(currentBackgroundImage.getImageName(), currentBackgroundImage);
				allBackgroundImages.putIfAbsent(currentBackgroundImage.getId(), currentBackgroundImage);
			}
			
			
		} catch (Exception e) {
			SmartLog.logError(e);
		}
	}
	
	/**
	 * Returns null for ids never cached.
	 */
	public RoomBackgroundImage getRoomBackroundImage(int id) {
		if (allBackgroundImages.containsKey(id)) {
			return allBackgroundImages.get(id);
		} else {
			return null;
		}
	}

	/**
	 * Returns false only when there is no current image. During a fade only the old image is
	 * drawn, losing 3 alpha per second: at delta 1/60, that is 0.05 per frame, about 20 frames,
	 * before the new image appears.
	 */
	public boolean drawRoomBackgroundImage(SpriteBatch batch, float delta, Rectangle bounds) {
		
		if (currentBackgroundImage == null) {
			return false;
		}
		if (oldBackgroundFadeoutAlpha > 0 && oldBackgroundImage != null) {
			oldBackgroundFadeoutAlpha -= 3f * delta;
			if (oldBackgroundFadeoutAlpha < 0) {
				oldBackgroundFadeoutAlpha = 0;
			}
			
			oldBackgroundImage.render(batch, delta, bounds, oldBackgroundFadeoutAlpha);
			
		} else {
			
			currentBackgroundImage.render(batch, delta, bounds, 1);
		}
		
		return true;
		
		
	}

	/**
	 * The fade runs only when an image was already showing, so the first image appears
	 * immediately.
	 */
	private void switchToBackgroundImage(RoomBackgroundImage rbi) {
		
		if (currentBackgroundImage != null) {
			oldBackgroundImage = currentBackgroundImage;
			oldBackgroundFadeoutAlpha = 1f;
		} else {
			oldBackgroundFadeoutAlpha = 0f;
		}
		
		currentBackgroundImage = rbi;
		currentBackgroundImage.scheduleResize();
	}

	/**
	 * Only the current image is cleared; an in-progress fade is not drawn, because
	 * drawRoomBackgroundImage returns early.
	 */
	public void clearBackgroundImage() {
		currentBackgroundImage = null;
	}

	
}
