/*
 * Turns server feed payloads into popover slides and keeps the list of slides the feed shows.
 * onDispatchedFeed reads entries stored under indexed keys, refreshes the cached users, wall
 * threads, posts, responses and shop objects they mention, and builds one popover for each
 * recognised event type id. A feed request result is reversed and queued through addSlide, while a
 * single live alert shows only its first slide through the popover manager. Changes to the slide
 * list are staged under the object lock and merged into feedSlides only by update, which applies a
 * scheduled clear first. syncFeedSettings copies the server's notification and popover flags into
 * user preferences and stores the last-change timestamp in a local preferences store.
 */
package com.briradex.engine;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.briradex.engine.network.PrefType;
import com.briradex.engine.orm.CharmItem;
import com.briradex.engine.orm.ShopMachine;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.orm.WallPost;
import com.briradex.engine.orm.WallResponse;
import com.briradex.engine.orm.WallThread;
import com.briradex.engine.ui.base.PopoverBase;
import com.briradex.engine.ui.base.SlideBase;
import com.briradex.engine.ui.element.PostFeatureImage;
import com.briradex.engine.ui.element.ResponseFeatureImage;
import com.briradex.engine.ui.element.ShopCapsuleImage;
import com.briradex.engine.ui.element.ThreadFeatureImage;
import com.briradex.engine.ui.element.VipBadgeImage;
import com.briradex.engine.ui.popovers.PopoverNewPost;
import com.briradex.engine.ui.popovers.PopoverNewResponse;
import com.briradex.engine.ui.popovers.PopoverNewThread;
import com.briradex.engine.ui.popovers.PopoverPostLiked;
import com.briradex.engine.ui.popovers.PopoverThreadLiked;
import com.briradex.engine.ui.popovers.PopoverUserCharmGestured;
import com.briradex.engine.ui.popovers.PopoverUserFriended;
import com.briradex.engine.ui.popovers.PopoverUserGiftCharmItemSent;
import com.briradex.engine.ui.popovers.PopoverUserGiftShopCapsuleSent;
import com.briradex.engine.ui.popovers.PopoverUserGiftVIPSent;
import com.briradex.engine.ui.popovers.PopoverUserGiftedCharmItem;
import com.briradex.engine.ui.popovers.PopoverUserGiftedShopCapsule;
import com.briradex.engine.ui.popovers.PopoverUserGiftedVIP;
import com.briradex.engine.ui.popovers.PopoverUserLiked;
import com.smartfoxserver.v2.entities.data.ISFSObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class FeedManager {
	EngineController engine;
	
	/**
	 * Set by addSlide, removeSlide and deleteFeed; update touches the lists only while this is
	 * true and clears it once the merge is done.
	 */
	boolean updateScheduled;
	/**
	 * Set by deleteFeed and read only inside update, where it empties feedSlides before the
	 * pending adds are merged.
	 */
	boolean deleteFeedScheduled;
	
	/**
	 * Both lists are walked by syncFeedSettings, which builds each server key from a prefix
	 * ("notif" or "pop") plus the type's feed event type id.
	 */
	List<PrefType> settingsNotif;
	List<PrefType> settingsPopover;
	
	/**
	 * The merged list that getFeedSlides returns; it changes only inside update.
	 */
	List<SlideBase> feedSlides;
	/**
	 * Staging lists filled by addSlide and removeSlide and emptied by each update that runs.
	 */
	List<SlideBase> feedSlidesToAdd;
	List<SlideBase> feedSlidesToRemove;
	
	// slides that have appeared in feed or are displaying
	ConcurrentHashMap<String, PopoverBase> allFeedSlides;
	
	// preferences for the feed management
	Preferences prefs;
	/**
	 * Server timestamp of the last feed settings change, loaded from and saved to prefs under
	 * "lastChange".
	 */
	long lastFeedSettingsChange;
	
	/**
	 * Builds empty staging lists and the slide map, opens a preferences store named after the
	 * package, and loads the saved timestamp (0 when none was stored) without writing it back.
	 */
	public FeedManager(EngineController controller){
		engine = controller;
		feedSlides = new ArrayList<SlideBase>();
		feedSlidesToAdd = new ArrayList<SlideBase>();
		feedSlidesToRemove = new ArrayList<SlideBase>();
		allFeedSlides = new ConcurrentHashMap<String, PopoverBase>();
		prefs = Gdx.app.getPreferences(engine.specializer.packageName + ".feedPrefs");
		setLastFeedSettingsChange(prefs.getLong("lastChange", 0), false);
		
		settingsNotif = new ArrayList<PrefType>();
		settingsPopover = new ArrayList<PrefType>();
		
		// Nine notification types, listed in the same order as the nine popover types below.
		settingsNotif.add(PrefType.feed_id_new_thread_liked_room_notif);
		settingsNotif.add(PrefType.feed_id_post_on_liked_thread_notif);
		settingsNotif.add(PrefType.feed_id_post_on_owned_thread_notif);
		settingsNotif.add(PrefType.feed_id_post_on_thread_with_owned_post_notif);
		settingsNotif.add(PrefType.feed_id_response_on_owned_post_notif);
		settingsNotif.add(PrefType.feed_id_response_after_owned_response_notif);
		settingsNotif.add(PrefType.feed_id_like_on_owned_thread_notif);
		settingsNotif.add(PrefType.feed_id_like_on_owned_post_notif);
		settingsNotif.add(PrefType.feed_id_like_on_self_notif);
		
		settingsPopover.add(PrefType.feed_id_new_thread_liked_room_pop);
		settingsPopover.add(PrefType.feed_id_post_on_liked_thread_pop);
		settingsPopover.add(PrefType.feed_id_post_on_owned_thread_pop);
		settingsPopover.add(PrefType.feed_id_post_on_thread_with_owned_post_pop);
		settingsPopover.add(PrefType.feed_id_response_on_owned_post_pop);
		settingsPopover.add(PrefType.feed_id_response_after_owned_response_pop);
		settingsPopover.add(PrefType.feed_id_like_on_owned_thread_pop);
		settingsPopover.add(PrefType.feed_id_like_on_owned_post_pop);
		settingsPopover.add(PrefType.feed_id_like_on_self_pop);
	}
	
	public void init(){
		
	}
	
	/**
	 * Returns the popover stored under slideID, first creating a bare PopoverBase and storing it
	 * when the id is unknown. Nothing here removes entries, so the map keeps every id ever
	 * requested.
	 */
	public PopoverBase getSlide(String slideID){
		if(!allFeedSlides.containsKey(slideID)){
			PopoverBase newPopover = new PopoverBase(engine);
			allFeedSlides.put(slideID, newPopover);
		}
		return allFeedSlides.get(slideID);
	}
	
	/**
	 * Only queues the slide under the lock; feedSlides does not contain it until the next update
	 * call merges it.
	 */
	public void addSlide(SlideBase slideToAdd){
		synchronized(this){
			SmartLog.log("FeedManager addSlide " + slideToAdd.getClass().getName());
			feedSlidesToAdd.add(slideToAdd);
			updateScheduled = true;
		}
	}
	
	/**
	 * Also queued until update; removals are applied after adds, so a slide added and removed
	 * within one cycle ends up absent.
	 */
	public void removeSlide(SlideBase slideToRemove){
		synchronized(this){
			feedSlidesToRemove.add(slideToRemove);
			updateScheduled = true;
		}
	}
	
	/**
	 * Merges staged changes under the same lock as addSlide and removeSlide, in a fixed order:
	 * scheduled clear, then adds, then removes. For example, deleteFeed followed by addSlide(A)
	 * leaves a feed holding only A after the next update, because the clear runs before A is
	 * merged.
	 */
	public void update(float deltaTime){
		synchronized(this){
			if(updateScheduled){
				SmartLog.log("FeedManager updating list contents");
				
				if(deleteFeedScheduled){
					feedSlides.clear();
					deleteFeedScheduled = false;
				}
				
				for(SlideBase slideToAdd : feedSlidesToAdd){
					feedSlides.add(slideToAdd);
					SmartLog.log("FeedManager merging new slide " + slideToAdd.getClass().getName());
				}
				feedSlidesToAdd.clear();
				for(SlideBase slideToRemove : feedSlidesToRemove){
					// List.remove takes out only the first equal element, so a slide added twice
					// and removed once stays in the feed once.
					if(feedSlides.contains(slideToRemove))
						feedSlides.remove(slideToRemove);
				}
				feedSlidesToRemove.clear();
				updateScheduled = false;
			}
		}
	}
	
	/**
	 * Hands back the live list, not a copy, so a later update changes what the caller is holding.
	 */
	public synchronized List<SlideBase> getFeedSlides(){
		return feedSlides;
	}
	
	/**
	 * Parses a requested feed with isFeedRequestResult true, reverses the parsed order, then
	 * queues each slide and tells the game about it one by one. The final callback reports the
	 * count, which is 0 when the payload has no entries.
	 */
	public void onFeedRequestReceived(ISFSObject rdo){
		List<SlideBase> slides = onDispatchedFeed(rdo, true);
		// After reversing, the last entry in the payload is the first slide queued and announced.
		Collections.reverse(slides);
		
		for(SlideBase slide : slides){
			addSlide(slide);
			engine.game.onNewFeedSlide(slide);
		}
		engine.game.feedSlidesCallback(slides.size());
	}
	
	/**
	 * Builds one slide per recognised entry, in payload order, and updates shared model objects as
	 * a side effect even for entries whose slide the caller later discards. isFeedRequestResult is
	 * passed into the popover init in the gift and charm cases, while the other cases always pass
	 * true; it also decides whether the live-only reactions run. Once the loop ends, at most one
	 * shop overview request is sent.
	 */
	public List<SlideBase> onDispatchedFeed(ISFSObject rdo, boolean isFeedRequestResult){
		SmartLog.log("feed: " + rdo.getDump());
		// "now" is the server time, paired with each entry's create time to build the time-ago
		// text.
		long nowTime = rdo.getLong("now");
		
		List<SlideBase> slides = new ArrayList<SlideBase>();
		boolean requiresShopUpdate = false;
		
		// Entries must be numbered from 0 with no gaps: if keys exist for indices 0, 1 and 3, the
		// loop stops at 2 and entry 3 is never read. At most 1500 entries are processed.
		for(int x = 0; x < 1500; x++){
			
			boolean continueLoop = false;
			if(rdo.containsKey("f_oid_" + x)){
				continueLoop = true;
			}
			if(!continueLoop)
				break;
			else{
				// rid keys that are absent leave -1, which is then passed as-is to the wall, shop
				// or charm lookups of the chosen case.
				int feedOwnerId = -1;
				int eventTypeId = -1;
				int userId = -1;
				long createMillis = 0;
				String message = "";
				String image = "";
				int room_id0 = -1;
				int room_id1 = -1;
				int room_id2 = -1;
				int room_id3 = -1;
				feedOwnerId = rdo.getInt("f_oid_" + x);
				eventTypeId = rdo.getInt("f_eid_" + x);
				userId = rdo.getInt("f_uido_" + x); // user notif is about
				createMillis = rdo.getLong("f_cm_" + x);
				message = rdo.getUtfString("f_m_" + x);
				
				// Appending to the empty string makes image equal to the key's value; the later
				// length check is what decides whether a feature image is attached.
				if(rdo.containsKey("f_ip_" + x))
					image += rdo.getUtfString("f_ip_" + x);
				if(rdo.containsKey("rid0_" + x)){
					room_id0 = rdo.getInt("rid0_" + x);
				}
				if(rdo.containsKey("rid1_" + x)){
					room_id1 = rdo.getInt("rid1_" + x);
				}
				if(rdo.containsKey("rid2_" + x)){
					room_id2 = rdo.getInt("rid2_" + x);
				}
				if(rdo.containsKey("rid3_" + x)){
					room_id3 = rdo.getInt("rid3_" + x);
				}
				// feed event type id
				switch(eventTypeId){
					// Friend event: the other user's name and avatar are refreshed unless the id
					// resolves to the same object getSelf returns, so the local user's own data is
					// never overwritten here.
					case 15:{
						UserCG notifUser = engine.initializer.getUser(userId);
						String avatarInfo = rdo.getUtfString("f_uavo_" + x);
						String username = rdo.getUtfString("f_uno_" + x);
						if(notifUser != engine.initializer.getSelf()){
							notifUser.setUsername(username);
							notifUser.updateAvatarInfo(avatarInfo, System.currentTimeMillis());
						}
						
						PopoverUserFriended friendedPopover = new PopoverUserFriended(engine);
						friendedPopover.init(notifUser, true, 0, 0, engine.mindim, null, engine.specializer.popoverFriendedColor, message);
						friendedPopover.setTimeAgoMessage(engine.popoverManager.getTimeAgoString(nowTime, createMillis));
						friendedPopover.setCreateMillis(createMillis);
						friendedPopover.setFeedEventTypeID(eventTypeId);
						friendedPopover.setFeedUserIDOther(userId);
						slides.add(friendedPopover);
					}
					break;
					case 1:
					case 2:
					// New-thread events: rid0 picks the wall and rid1 the thread, and the message
					// serves both as the thread name and as the popover text, while f_tc_ gives
					// the thread body.
					case 14:{
						UserCG notifUser = engine.initializer.getUser(userId);
						String avatarInfo = rdo.getUtfString("f_uavo_" + x);
						String username = rdo.getUtfString("f_uno_" + x);
						notifUser.setUsername(username);
						notifUser.updateAvatarInfo(avatarInfo, System.currentTimeMillis());
						
						WallThread thread = engine.wallManager.getWall(room_id0).getWallThread(room_id1);
						String threadContent = rdo.getUtfString("f_tc_" + x);
						thread.setName(message);
						thread.setContent(threadContent);
						engine.wallManager.lookupThreadIfEmpty(thread);
						
						if(image.length() > 0){
							// A feature image is created and loaded only when the thread has none,
							// so an image already attached is kept even if this entry names a
							// different one.
							if(thread.getThreadFeatureImage() == null){
								ThreadFeatureImage threadImage = new ThreadFeatureImage(engine);
								threadImage.setImageName(image);
								engine.assetCacher.loadThreadFeatureImage(image, threadImage);
								thread.setThreadFeatureImage(threadImage);
							}
						}
						
						thread.setCreator(notifUser);
						PopoverNewThread threadPopover = new PopoverNewThread(engine);
						threadPopover.init(thread, true, 0, 0, engine.mindim, null, engine.specializer.popoverTileColor, message);
						threadPopover.setTimeAgoMessage(engine.popoverManager.getTimeAgoString(nowTime, createMillis));
						threadPopover.setCreateMillis(createMillis);
						threadPopover.setFeedEventTypeID(eventTypeId);
						threadPopover.setFeedUserIDOther(userId);
						engine.roomManager.getRoomGroup(room_id0);
						slides.add(threadPopover);
					}
					break;
					case 3:
					case 4:
					// New-post events: rid2 picks the post inside the thread from rid0 and rid1;
					// the message becomes the post content, and the thread name comes from f_tn_.
					case 5:{
						UserCG notifUser = engine.initializer.getUser(userId);
						String avatarInfo = rdo.getUtfString("f_uavo_" + x);
						String username = rdo.getUtfString("f_uno_" + x);
						String threadName = rdo.getUtfString("f_tn_" + x);
						notifUser.setUsername(username);
						notifUser.updateAvatarInfo(avatarInfo, System.currentTimeMillis());
						
						WallThread thread = engine.wallManager.getWall(room_id0).getWallThread(room_id1);
						thread.setName(threadName);
						WallPost post = thread.getWallPost(room_id2);
						post.setContent(message);
						engine.wallManager.lookupPostIfEmpty(post);
						
						if(image.length() > 0){
							// As with threads, an existing post image is kept and only a missing
							// one is created.
							if(post.getImage() == null){
								PostFeatureImage postImage = new PostFeatureImage(engine);
								postImage.setImageName(image);
								engine.assetCacher.loadPostFeatureImage(image, postImage);
								post.setImage(postImage);
							}
						}
						
						post.setCreator(notifUser);
						PopoverNewPost postPopover = new PopoverNewPost(engine);
						postPopover.init(post, true, 0, 0, engine.mindim, null, engine.specializer.popoverPostColor, message);
						postPopover.setTimeAgoMessage(engine.popoverManager.getTimeAgoString(nowTime, createMillis));
						postPopover.setCreateMillis(createMillis);
						postPopover.setFeedEventTypeID(eventTypeId);
						postPopover.setFeedUserIDOther(userId);
						engine.roomManager.getRoomGroup(room_id0);
						slides.add(postPopover);
					}
					break;
					case 6:
					// New-response events walk wall rid0, thread rid1, post rid2 and response
					// rid3, and the message becomes the response content.
					case 7:{
						UserCG notifUser = engine.initializer.getUser(userId);
						String avatarInfo = rdo.getUtfString("f_uavo_" + x);
						String username = rdo.getUtfString("f_uno_" + x);
						String threadName = rdo.getUtfString("f_tn_" + x);
						notifUser.setUsername(username);
						notifUser.updateAvatarInfo(avatarInfo, System.currentTimeMillis());
						
						WallThread thread = engine.wallManager.getWall(room_id0).getWallThread(room_id1);
						thread.setName(threadName);
						WallPost post = thread.getWallPost(room_id2);
						
						WallResponse response = post.getResponse(room_id3);
						response.setContent(message);
						engine.wallManager.lookupResponseIfEmpty(response);
						
						if(image.length() > 0){
							if(response.getImage() == null){
								ResponseFeatureImage responseImage = new ResponseFeatureImage(engine);
								responseImage.setImageName(image);
								engine.assetCacher.loadResponseFeatureImage(image, responseImage);
								response.setImage(responseImage);
							}
						}
						
						response.setCreator(notifUser);
						PopoverNewResponse responsePopover = new PopoverNewResponse(engine);
						responsePopover.init(response, true, 0, 0, engine.mindim, null, engine.specializer.popoverResponseColor, message);
						responsePopover.setTimeAgoMessage(engine.popoverManager.getTimeAgoString(nowTime, createMillis));
						responsePopover.setCreateMillis(createMillis);
						responsePopover.setFeedEventTypeID(eventTypeId);
						responsePopover.setFeedUserIDOther(userId);
						engine.roomManager.getRoomGroup(room_id0);
						slides.add(responsePopover);
					}
					break;
					// Thread-liked event: the popover is built around the liking user, and the
					// thread, named from f_tn_, is attached afterwards through setThread.
					case 8:{
						UserCG notifUser = engine.initializer.getUser(userId);
						String avatarInfo = rdo.getUtfString("f_uavo_" + x);
						String username = rdo.getUtfString("f_uno_" + x);
						String threadName = rdo.getUtfString("f_tn_" + x);
						if(notifUser != engine.initializer.getSelf()){
							notifUser.setUsername(username);
							notifUser.updateAvatarInfo(avatarInfo, System.currentTimeMillis());
						}
						
						WallThread thread = engine.wallManager.getWall(room_id0).getWallThread(room_id1);
						thread.setName(threadName);
						
						if(image.length() > 0){
							if(thread.getThreadFeatureImage() == null){
								ThreadFeatureImage threadImage = new ThreadFeatureImage(engine);
								threadImage.setImageName(image);
								engine.assetCacher.loadThreadFeatureImage(image, threadImage);
								thread.setThreadFeatureImage(threadImage);
							}
						}
						
						PopoverThreadLiked threadPopover = new PopoverThreadLiked(engine);
						threadPopover.init(notifUser, true, 0, 0, engine.mindim, null, engine.specializer.popoverLikedColor, message);
						threadPopover.setThread(thread);
						threadPopover.setTimeAgoMessage(engine.popoverManager.getTimeAgoString(nowTime, createMillis));
						threadPopover.setCreateMillis(createMillis);
						threadPopover.setFeedEventTypeID(eventTypeId);
						threadPopover.setFeedUserIDOther(userId);
						engine.roomManager.getRoomGroup(room_id0);
						slides.add(threadPopover);
					}
					break;
					// Post-liked event: the post body comes from f_pc_, the message is used only
					// as popover text, and no post image is handled.
					case 9:{
						UserCG notifUser = engine.initializer.getUser(userId);
						String avatarInfo = rdo.getUtfString("f_uavo_" + x);
						String username = rdo.getUtfString("f_uno_" + x);
						String postContent = rdo.getUtfString("f_pc_" + x);
						if(notifUser != engine.initializer.getSelf()){
							notifUser.setUsername(username);
							notifUser.updateAvatarInfo(avatarInfo, System.currentTimeMillis());
						}
						
						WallThread thread = engine.wallManager.getWall(room_id0).getWallThread(room_id1);
						WallPost post = thread.getWallPost(room_id2);
						post.setContent(postContent);
						
						PopoverPostLiked postPopover = new PopoverPostLiked(engine);
						postPopover.init(notifUser, true, 0, 0, engine.mindim, null, engine.specializer.popoverLikedColor, message);
						postPopover.setPost(post);
						postPopover.setTimeAgoMessage(engine.popoverManager.getTimeAgoString(nowTime, createMillis));
						postPopover.setCreateMillis(createMillis);
						postPopover.setFeedEventTypeID(eventTypeId);
						postPopover.setFeedUserIDOther(userId);
						engine.roomManager.getRoomGroup(room_id0);
						slides.add(postPopover);
					}
					break;
					// The current user was liked: only the liking user's data is refreshed, and no
					// wall object is involved.
					case 11:{
						UserCG notifUser = engine.initializer.getUser(userId);
						String avatarInfo = rdo.getUtfString("f_uavo_" + x);
						String username = rdo.getUtfString("f_uno_" + x);
						
						if(notifUser != engine.initializer.getSelf()){
							notifUser.setUsername(username);
							notifUser.updateAvatarInfo(avatarInfo, System.currentTimeMillis());
						}
						
						PopoverUserLiked notifPopover = new PopoverUserLiked(engine);
						notifPopover.init(notifUser, true, 0, 0, engine.mindim, null, engine.specializer.popoverLikedColor, message);
						notifPopover.setTimeAgoMessage(engine.popoverManager.getTimeAgoString(nowTime, createMillis));
						notifPopover.setCreateMillis(createMillis);
						notifPopover.setFeedEventTypeID(eventTypeId);
						notifPopover.setFeedUserIDOther(userId);
						slides.add(notifPopover);
					}
					
					break;
					// VIP received: the badge image is optional and is loaded only when a badge_
					// key exists for this entry.
					case 12:{
						UserCG notifUser = engine.initializer.getUser(userId);
						String avatarInfo = rdo.getUtfString("f_uavo_" + x);
						String username = rdo.getUtfString("f_uno_" + x);
						VipBadgeImage badgeImage = null;
						if(rdo.containsKey("badge_" + x)){
							String imageURL = rdo.getUtfString("badge_" + x);
							badgeImage = new VipBadgeImage(engine);
							badgeImage.setImageName(imageURL);
							engine.assetCacher.loadVipBadgeImage(imageURL, badgeImage);
						}
						
						if(notifUser != engine.initializer.getSelf()){
							notifUser.setUsername(username);
							notifUser.updateAvatarInfo(avatarInfo, System.currentTimeMillis());
						}
						
						PopoverUserGiftedVIP vipGiftedPopover = new PopoverUserGiftedVIP(engine);
						vipGiftedPopover.init(notifUser, isFeedRequestResult, 0, 0, engine.mindim, null, engine.specializer.popoverGiftVipColor, message);
						if(badgeImage != null)
							vipGiftedPopover.setVipPopupBadge(badgeImage);
						
						vipGiftedPopover.setTimeAgoMessage(engine.popoverManager.getTimeAgoString(nowTime, createMillis));
						vipGiftedPopover.setCreateMillis(createMillis);
						vipGiftedPopover.setFeedEventTypeID(eventTypeId);
						vipGiftedPopover.setFeedUserIDOther(userId);
						
						slides.add(vipGiftedPopover);
						
						// Only a live alert (not a feed request result) triggers the bubble
						// refresh.
						if(!isFeedRequestResult)
							engine.netManager.checkForUpdateBubbles();
					}
					break;
					// VIP sent: a live alert also closes the VIP gift fragment and shows the
					// localised gift-sent alert; rebuilding the feed does neither.
					case 13:{
						UserCG notifUser = engine.initializer.getUser(userId);
						String avatarInfo = rdo.getUtfString("f_uavo_" + x);
						String username = rdo.getUtfString("f_uno_" + x);
						
						VipBadgeImage badgeImage = null;
						if(rdo.containsKey("badge_" + x)){
							String imageURL = rdo.getUtfString("badge_" + x);
							badgeImage = new VipBadgeImage(engine);
							badgeImage.setImageName(imageURL);
							engine.assetCacher.loadVipBadgeImage(imageURL, badgeImage);
						}
						
						if(notifUser != engine.initializer.getSelf()){
							notifUser.setUsername(username);
							notifUser.updateAvatarInfo(avatarInfo, System.currentTimeMillis());
						}
						
						PopoverUserGiftVIPSent vipSentPopover = new PopoverUserGiftVIPSent(engine); 
						vipSentPopover.init(notifUser, isFeedRequestResult, 0, 0, engine.mindim, null, engine.specializer.popoverGiftVipColor, message);
						if(badgeImage != null)
							vipSentPopover.setVipPopupBadge(badgeImage);
						
						vipSentPopover.setTimeAgoMessage(engine.popoverManager.getTimeAgoString(nowTime, createMillis));
						vipSentPopover.setCreateMillis(createMillis);
						vipSentPopover.setFeedEventTypeID(eventTypeId);
						vipSentPopover.setFeedUserIDOther(userId);
						
						slides.add(vipSentPopover);
						
						if(!isFeedRequestResult){
							engine.game.closeFragment(EngineController.FragmentStateType.VIP_GIFT);
							engine.alertManager.alert(engine.languageManager.getLang("ALERT_GIFT_SENT"));
						}
					}
					break;
					// Shop capsule received: rid0 holds the shop machine id. The capsule image is
					// cached on the machine, so only the first event for a machine uses its icon
					// path, and later ones reuse that image.
					case 16:{
						UserCG notifUser = engine.initializer.getUser(userId);
						String avatarInfo = rdo.getUtfString("f_uavo_" + x);
						String username = rdo.getUtfString("f_uno_" + x);
						String iconPath = rdo.getUtfString("icon_" + x);
						
						if(notifUser != engine.initializer.getSelf()){
							notifUser.setUsername(username);
							notifUser.updateAvatarInfo(avatarInfo, System.currentTimeMillis());
						}
						
						PopoverUserGiftedShopCapsule capsulePopover = new PopoverUserGiftedShopCapsule(engine);
						capsulePopover.init(notifUser, isFeedRequestResult, 0, 0, engine.mindim, null, engine.specializer.popoverGiftVipColor, message);
						SmartLog.log("CAPSULE feed_id_gifted_shop_capsule icon path: " + iconPath);
						SmartLog.log("CAPSULE feed_id_gifted_shop_capsule machineId: " + room_id0);
						ShopMachine shopMachine = engine.storeManager.getShopMachine(room_id0);
						if(shopMachine.shopCapsuleImage == null){
							ShopCapsuleImage capsuleImage = new ShopCapsuleImage(engine);
							capsuleImage.setImageName(iconPath);
							engine.assetCacher.loadCachableAsset(iconPath, capsuleImage);
							shopMachine.shopCapsuleImage = capsuleImage;
						}
						if(shopMachine.shopCapsuleImage != null)
							capsulePopover.setCapsuleImage(shopMachine.shopCapsuleImage);
						
						capsulePopover.setTimeAgoMessage(engine.popoverManager.getTimeAgoString(nowTime, createMillis));
						capsulePopover.setCreateMillis(createMillis);
						capsulePopover.setFeedEventTypeID(eventTypeId);
						capsulePopover.setFeedUserIDOther(userId);
						
						slides.add(capsulePopover);
						
						if(!isFeedRequestResult)
							engine.netManager.checkForUpdateBubbles();
						
						// Only flags the need; the shop overview request is sent once, after the
						// loop.
						requiresShopUpdate = true;
					}
					break;
					// Shop capsule sent: same machine lookup and one-time image caching as the
					// received case, and it also flags a shop update.
					case 17:{
						UserCG notifUser = engine.initializer.getUser(userId);
						String avatarInfo = rdo.getUtfString("f_uavo_" + x);
						String username = rdo.getUtfString("f_uno_" + x);
						String iconPath = rdo.getUtfString("icon_" + x);
						
						if(notifUser != engine.initializer.getSelf()){
							notifUser.setUsername(username);
							notifUser.updateAvatarInfo(avatarInfo, System.currentTimeMillis());
						}
						
						PopoverUserGiftShopCapsuleSent capsuleSentPopover = new PopoverUserGiftShopCapsuleSent(engine); 
						capsuleSentPopover.init(notifUser, isFeedRequestResult, 0, 0, engine.mindim, null, engine.specializer.popoverGiftVipColor, message);
						
						ShopMachine shopMachine = engine.storeManager.getShopMachine(room_id0);
						if(shopMachine.shopCapsuleImage == null){
							ShopCapsuleImage capsuleImage = new ShopCapsuleImage(engine);
							capsuleImage.setImageName(iconPath);
							engine.assetCacher.loadCachableAsset(iconPath, capsuleImage);
							shopMachine.shopCapsuleImage = capsuleImage;
						}
						if(shopMachine.shopCapsuleImage != null){
							capsuleSentPopover.setCapsuleImage(shopMachine.shopCapsuleImage);
						}
						
						capsuleSentPopover.setTimeAgoMessage(engine.popoverManager.getTimeAgoString(nowTime, createMillis));
						capsuleSentPopover.setCreateMillis(createMillis);
						capsuleSentPopover.setFeedEventTypeID(eventTypeId);
						capsuleSentPopover.setFeedUserIDOther(userId);
						
						slides.add(capsuleSentPopover);
						
						if(!isFeedRequestResult)
							engine.netManager.checkForUpdateBubbles();
						
						requiresShopUpdate = true;
					}
					break;
					// Charm gesture: rid0 is the charm id. The thumbnail is attached only if one
					// is available right after the download check; otherwise the popover gets
					// none.
					case 18:{
						SmartLog.log("FeedManager extracting feed charm gestured popover");
						UserCG notifUser = engine.initializer.getUser(userId);
						String avatarInfo = rdo.getUtfString("f_uavo_" + x);
						String username = rdo.getUtfString("f_uno_" + x);
						notifUser.setUsername(username);
						notifUser.updateAvatarInfo(avatarInfo, System.currentTimeMillis());
						
						PopoverUserCharmGestured notifPopover = new PopoverUserCharmGestured(engine);
						notifPopover.init(notifUser, isFeedRequestResult, 0, 0, engine.mindim, null, engine.specializer.popoverGesturedColor, message);
						
						StoreManager.CharmBase charmBase = engine.storeManager.getCharmBase(room_id0);
						engine.assetCacher.checkCharmThumbnailDowloaded(charmBase);
						if(charmBase.getImageThumbnail() != null)
							notifPopover.setCharmImageThumbnail(charmBase.getImageThumbnail());
						
						// Zero and the -1 default are not stored as a user charm id.
						if(room_id0 > 0){
							notifPopover.setUserCharmId(room_id0);
						}
						
						notifPopover.setTimeAgoMessage(engine.popoverManager.getTimeAgoString(nowTime, createMillis));
						notifPopover.setCreateMillis(createMillis);
						notifPopover.setFeedEventTypeID(eventTypeId);
						notifPopover.setFeedUserIDOther(userId);
						slides.add(notifPopover);
					}
					break;
					// Charm item received: rid0 is the charm id, rid1 the item base id and rid2 is
					// passed on as the third argument. The chest item is looked up in the local
					// user's own charm lists.
					case 19:{
						UserCG notifUser = engine.initializer.getUser(userId);
						String avatarInfo = rdo.getUtfString("f_uavo_" + x);
						String username = rdo.getUtfString("f_uno_" + x);
						notifUser.setUsername(username);
						notifUser.updateAvatarInfo(avatarInfo, System.currentTimeMillis());
						
						PopoverUserGiftedCharmItem notifPopover = new PopoverUserGiftedCharmItem(engine);
						notifPopover.init(notifUser, isFeedRequestResult, 0, 0, engine.mindim, null, engine.specializer.popoverGiftVipColor, message);
						
						engine.storeManager.getCharmBase(room_id0);
						StoreManager.ItemBase itemBase = engine.storeManager.getItemBase(room_id1);
						engine.assetCacher.checkItemThumbnailDownloaded(itemBase);
						// The null check guards only the image; itemBase, null or not, is still
						// passed on to the chest item lookup below.
						if(itemBase != null)
							notifPopover.setCapsuleImage(itemBase, room_id0, room_id2);
						
						CharmItem charmItem = engine.storeManager.getUserCharmClientLists(engine.initializer.getSelf().id).getCharm(room_id0)
								.getChestItem(room_id2, room_id1, itemBase);
						
						notifPopover.setTimeAgoMessage(engine.popoverManager.getTimeAgoString(nowTime, createMillis));
						notifPopover.setCreateMillis(createMillis);
						notifPopover.setFeedEventTypeID(eventTypeId);
						notifPopover.setFeedUserIDOther(userId);
						notifPopover.setCharmItem(charmItem);
						slides.add(notifPopover);
						
						if(!isFeedRequestResult)
							engine.netManager.checkForUpdateBubbles();
						
						requiresShopUpdate = true;
					}
					break;
					// Charm item sent: mirrors the received case, except that the chest item is
					// looked up in the other user's charm lists (userId) instead of the local
					// user's.
					case 20:{
						UserCG notifUser = engine.initializer.getUser(userId);
						String avatarInfo = rdo.getUtfString("f_uavo_" + x);
						String username = rdo.getUtfString("f_uno_" + x);
						notifUser.setUsername(username);
						notifUser.updateAvatarInfo(avatarInfo, System.currentTimeMillis());
						
						PopoverUserGiftCharmItemSent notifPopover = new PopoverUserGiftCharmItemSent(engine);
						notifPopover.init(notifUser, isFeedRequestResult, 0, 0, engine.mindim, null, engine.specializer.popoverGiftVipColor, message);
						
						engine.storeManager.getCharmBase(room_id0);
						StoreManager.ItemBase itemBase = engine.storeManager.getItemBase(room_id1);
						engine.assetCacher.checkItemThumbnailDownloaded(itemBase);
						if(itemBase != null)
							notifPopover.setCapsuleImage(itemBase, room_id0, room_id2);
						
						CharmItem charmItem = engine.storeManager.getUserCharmClientLists(userId).getCharm(room_id0)
								.getChestItem(room_id2, room_id1, itemBase);
						
						notifPopover.setTimeAgoMessage(engine.popoverManager.getTimeAgoString(nowTime, createMillis));
						notifPopover.setCreateMillis(createMillis);
						notifPopover.setFeedEventTypeID(eventTypeId);
						notifPopover.setFeedUserIDOther(userId);
						notifPopover.setCharmItem(charmItem);
						slides.add(notifPopover);
						
						if(!isFeedRequestResult)
							engine.netManager.checkForUpdateBubbles();
						
						requiresShopUpdate = true;
					}
					break;
				}
			}
		}
		// Several gift or charm entries in one payload still produce a single overview request.
		if(requiresShopUpdate){
			engine.netManager.getShopOverviewInfo();
		}
		
		return slides;
	}
	
	
	

	/**
	 * Nothing is cleared here; both flags are needed because update checks updateScheduled before
	 * it looks at deleteFeedScheduled.
	 */
	public void deleteFeed(){
		deleteFeedScheduled = true;
		updateScheduled = true;
	}
	
	/**
	 * Parses a live alert with isFeedRequestResult false and shows only the first slide. Any other
	 * slides are dropped, though their model side effects have already been applied. Nothing is
	 * queued into the feed list here.
	 */
	public void onGeneralPopoverAlert(ISFSObject rdo){
		List<SlideBase> slides = onDispatchedFeed(rdo, false);
		
		if(slides.size() > 0){
			// gifted shop capsule
			if(((PopoverBase)slides.get(0)).getFeedEventTypeID() == 16)
				engine.playSound(engine.assets.shopOrbGiftReceived, 1);
			
			engine.popoverManager.newPopover((PopoverBase)slides.get(0));
		}
	}

	public long getLastFeedSettingsChange() {
		return lastFeedSettingsChange;
	}

	/**
	 * The constructor passes false because the value was just read from the store;
	 * syncFeedSettings passes true so the timestamp is written and flushed at once.
	 */
	public void setLastFeedSettingsChange(long lastFeedSettingsChange, boolean saveToPrefs) {
		this.lastFeedSettingsChange = lastFeedSettingsChange;
		if(saveToPrefs){
			prefs.putLong("lastChange", lastFeedSettingsChange);
			prefs.flush();
		}
	}

	
	
	/**
	 * Copies each notification and popover flag whose key is present, so a flag missing from the
	 * payload leaves that preference unchanged. Writes are batched and flushed once, after the
	 * timestamp is saved, and the game is told only after both.
	 */
	public void syncFeedSettings(ISFSObject rdo){
		SmartLog.logMethod();
		SmartLog.log(rdo.getHexDump());
		
		// Keys take the form "notif" plus the type's feed event type id, and the popover loop
		// below uses "pop" the same way.
		for(PrefType type : settingsNotif){
			if(rdo.containsKey("notif" + type.getFeed_event_type_id())){
				boolean value = rdo.getBool("notif" + type.getFeed_event_type_id());
				engine.userPrefs.setPrefLocallyBatched(type, value);
			}
		}
		for(PrefType type : settingsPopover){
			if(rdo.containsKey("pop" + type.getFeed_event_type_id())){
				boolean value = rdo.getBool("pop" + type.getFeed_event_type_id());
				engine.userPrefs.setPrefLocallyBatched(type, value);
			}
		}
		
		long lastChange = rdo.getLong("lastChange");
		engine.feedManager.setLastFeedSettingsChange(lastChange, true);
		engine.userPrefs.flushSettings();
		
		engine.game.onFeedSettingsSynced();
	}
}
