package com.briradex.engine;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.briradex.engine.orm.AvatarType;
import com.briradex.engine.orm.GraphUser;
import com.briradex.engine.orm.PhoneContact;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.ui.base.SlideBase;
import com.briradex.engine.ui.element.AvatarImage;
import com.briradex.engine.ui.slides.SlideModAction;
import com.smartfoxserver.v2.entities.data.ISFSObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The user identity map: one UserCG per user id, so users (self included) are compared by
 * reference everywhere. Also holds the invite lists the platform delivers, the avatar image cache
 * and a few start-up flags.
 */
public class Initializer {

	EngineController engine;

	Map<Integer, UserCG> users;
	Map<String, AvatarImage> avatarImages;
	UserCG self;
	boolean selfInitialized;

	/** Phone contacts for the SMS invite tab, filled by the platform. */
	public List<PhoneContact> phoneContacts;
	/** Facebook friends without the app, for the invite tab, filled by the platform. */
	public List<GraphUser> facebookFriends;
	List<UserCG> facebookFriendsWithApp;
	boolean facebookLookupRequested;

	String modReason;
	boolean reviewModeChecked;
	boolean reviewModeCheckRequested;

	Preferences prefs;
	boolean firstInstall;

	/**
	 * Runs before the asset provider and the network managers exist, so self is only a
	 * placeholder here: getSelf works from the start and initSelf gives it its id later.
	 */
	public Initializer(EngineController engine) {
		this.engine = engine;
		users = new HashMap<Integer, UserCG>();
		avatarImages = new HashMap<String, AvatarImage>();
		// The id -1 marks the placeholder as unbound; initSelf adopts any self whose id is not
		// above 0 instead of replacing it.
		self = new UserCG(engine);
		self.setId(-1);
		phoneContacts = new CopyOnWriteArrayList<PhoneContact>();
		facebookFriends = new CopyOnWriteArrayList<GraphUser>();
		facebookFriendsWithApp = new ArrayList<UserCG>();
		modReason = "";

		// The flag is written on the first run, so isFirstInstall stays true for the whole of that
		// session and false for every later one.
		prefs = Gdx.app.getPreferences("com.briradex.initPrefs");
		// A missing key reads as false, so a fresh install counts as the first one.
		firstInstall = !prefs.getBoolean("installed", false);
		if (firstInstall) {
			prefs.putBoolean("installed", true);
			prefs.flush();
		}
	}

	/**
	 * Runs once the initial assets are loaded.
	 */
	public void init() {
		SmartLog.log("Initializer init() firstInstall: " + firstInstall);
		if (!selfInitialized) {
			initSelf();
		}
	}

	/**
	 * Binds self to the connection's user id. The placeholder is adopted when it has no id yet,
	 * so references taken before login stay valid; a user already cached under the id becomes
	 * self; a different account gets a fresh user. Safe to call again (id sync, guest start).
	 */
	public synchronized void initSelf() {
		// Before the connection manager exists, the id is -1 and self stays an uncached
		// placeholder.
		int id = engine.connectionManager == null ? -1 : engine.connectionManager.getId();
		SmartLog.log("Initializer initSelf() id: " + id);

		// A repeat call for the same id changes nothing, not even the username.
		if (selfInitialized && self.id == id) {
			return;
		}

		// Ids of 0 or less are never looked up or cached, so a guest self stays out of the map.
		UserCG cached = id > 0 ? users.get(id) : null;
		if (cached != null) {
			self = cached;
		} else {
			// Only a self already bound to another positive id is replaced. The old object stays
			// cached under its own id, so references to that user keep working.
			if (self.id > 0 && self.id != id) {
				self = new UserCG(engine);
			}
			self.init(id);
			if (id > 0) {
				users.put(id, self);
			}
		}
		selfInitialized = true;

		String un = engine.connectionManager == null ? null : engine.connectionManager.getUsername();
		// The connection's name only fills an empty one and never overwrites a name set from a
		// payload.
		if (un != null && un.length() > 0 && (self.username == null || self.username.length() < 1)) {
			self.setUsername(un);
		}
	}

	/**
	 * Asks for the reviewer-mode flag once, and looks up which Facebook friends already have the
	 * app once the platform has delivered the friend list.
	 */
	public void update(float dt) {
		// The flag is set before the call, so frames that pass while the reply is pending do not
		// ask again.
		if (!reviewModeChecked && !reviewModeCheckRequested) {
			reviewModeCheckRequested = true;
			engine.netManager.checkReviewerMode();
		}

		// The flag is never reset, so friends added to the list after the lookup are not looked
		// up. The connection manager must exist by the time update runs.
		if (!facebookLookupRequested && facebookFriends.size() > 0 && engine.connectionManager.isOFFICIAL_USER()) {
			facebookLookupRequested = true;
			engine.netManager.lookupFacebookFriendsWithApp();
		}
	}

	/**
	 * Always the same instance as getUser(connectionManager.getId()); a placeholder before the
	 * connection knows the id. The binding waits for the asset provider, which UserCG.init needs.
	 */
	public synchronized UserCG getSelf() {
		// Until both the connection manager and the asset provider exist, the placeholder is
		// returned unbound.
		if (engine.connectionManager != null && engine.assets != null) {
			int id = engine.connectionManager.getId();
			// Rebinds when the connection reports a new positive id, for example after logging in
			// to another account.
			if (!selfInitialized || (id > 0 && id != self.id)) {
				initSelf();
			}
		}
		return self;
	}

	/**
	 * Never returns null: an unknown id creates and caches a user that later payloads fill in.
	 */
	public synchronized UserCG getUser(int id) {
		// Self's id goes through getSelf, so the map never holds a second object for the local
		// user.
		if (engine.connectionManager != null && id == engine.connectionManager.getId()) {
			return getSelf();
		}

		UserCG user = users.get(id);
		// Any id is cached, including 0 or negative ids that are not the connection's own.
		if (user == null) {
			user = new UserCG(engine);
			user.init(id);
			users.put(id, user);
		}
		return user;
	}

	/**
	 * Friends of the local user, including Facebook friends that have the app, without blocked
	 * users; online users first, then by name.
	 */
	public List<UserCG> getSpecialFriendsList() {
		List<UserCG> special = new ArrayList<UserCG>();
		for (UserCG friend : getSelf().friends) {
			// A user that is both a friend and a Facebook friend with the app is listed once.
			if (!friend.isBlocked && !special.contains(friend)) {
				special.add(friend);
			}
		}
		for (UserCG friend : facebookFriendsWithApp) {
			if (!friend.isBlocked && !special.contains(friend)) {
				special.add(friend);
			}
		}

		Collections.sort(special, new Comparator<UserCG>() {
			public int compare(UserCG u1, UserCG u2) {
				if (u1.isOnline != u2.isOnline) {
					// Online users come first. A null name sorts as "", ahead of every named user
					// with the same online state.
					return u1.isOnline ? -1 : 1;
				}
				String n1 = u1.username == null ? "" : u1.username;
				String n2 = u2.username == null ? "" : u2.username;
				return n1.compareToIgnoreCase(n2);
			}
		});
		return special;
	}

	/**
	 * Reads a user search result: indexed entries username_N, user_id_N, avatar_path_N and the
	 * optional auth_type_N, stopping at the first missing username.
	 */
	public List<UserCG> extractUsers(ISFSObject params) {
		List<UserCG> found = new ArrayList<UserCG>();
		// At most 1000 entries are read.
		for (int i = 0; i < 1000; i++) {
			String un = params.getUtfString("username_" + i);
			if (un == null) {
				break;
			}
			UserCG user = getUser(params.getInt("user_id_" + i));
			// Search results never overwrite self's name or avatar.
			if (user != getSelf()) {
				user.setUsername(un);
				String avatar = params.getUtfString("avatar_path_" + i);
				if (avatar != null && avatar.length() > 0) {
					// When auth_type_N is absent, the auth type the user already has is kept.
					String authType = params.containsKey("auth_type_" + i) ? params.getUtfString("auth_type_" + i) : user.authType;
					user.updateAvatarInfo(avatar, authType, System.currentTimeMillis());
				}
			}
			// An id that appears twice in one reply is listed once.
			if (!found.contains(user)) {
				found.add(user);
			}
		}
		return found;
	}

	/**
	 * Reply to the Facebook-friends lookup: the listed friends that already have the app become
	 * friends of the local user (UserCG.updateFacebookFriendsWithApp reports each one back through
	 * submitFacebookFriendWithApp), then the friend views are refreshed.
	 */
	public void persistAlreadyAddedFriends(ISFSObject params) {
		// The friends are updated before the views are told, so the refresh sees the new list.
		getSelf().updateFacebookFriendsWithApp(params);
		engine.game.onFriendsListGotten();
	}

	public void submitFacebookFriendWithApp(UserCG friend) {
		if (!facebookFriendsWithApp.contains(friend)) {
			facebookFriendsWithApp.add(friend);
		}
	}

	/**
	 * The numbers of the selected phone contacts joined with ";" for one SMS, or "" if none.
	 */
	public String getSelectedPhoneContacts() {
		StringBuilder numbers = new StringBuilder();
		for (PhoneContact contact : phoneContacts) {
			if (contact.isSelected && contact.number != null && contact.number.length() > 0) {
				// Contacts with no number are skipped, and the separator only goes between
				// numbers: "123" and "456" give "123;456".
				if (numbers.length() > 0) {
					numbers.append(";");
				}
				numbers.append(contact.number);
			}
		}
		return numbers.toString();
	}

	/**
	 * The Facebook ids of the selected friends joined with "," for one invite request, or "" if
	 * none.
	 */
	public String getSelectedFacebookFriends() {
		StringBuilder ids = new StringBuilder();
		for (GraphUser friend : facebookFriends) {
			if (friend.isSelected && friend.id != null && friend.id.length() > 0) {
				// Same scheme as the SMS list, for example "11,22".
				if (ids.length() > 0) {
					ids.append(",");
				}
				ids.append(friend.id);
			}
		}
		return ids.toString();
	}

	/**
	 * One image per avatar path, shared by every user and view showing it; the first request
	 * starts loading it.
	 */
	public synchronized AvatarImage getAvatarImage(String path, AvatarType avatarType) {
		AvatarImage image = avatarImages.get(path);
		// The lock covers the lookup and the put together, so two threads asking for the same path
		// share one image.
		if (image == null) {
			image = new AvatarImage(engine);
			image.setImageName(path);
			engine.assetCacher.loadAvatarImage(path, image, avatarType);
			avatarImages.put(path, image);
		}
		return image;
	}

	/**
	 * Drops the cached image, so the next getAvatarImage for the path loads it again.
	 */
	public synchronized void removeAvatarImage(String path) {
		avatarImages.remove(path);
	}

	/**
	 * Reply to getUserModerationActions: indexed entries ma_id_N (order id used for paging),
	 * ma_act_N, ma_uid_N, ma_un_N, ma_uav_N, ma_mid_N, ma_mun_N, ma_t_N, ma_cmt_N; "now" is the
	 * server clock. A reply for page_start 0 replaces the list.
	 */
	public void onUserModActionsReceived(ISFSObject params) {
		long now = params.containsKey("now") ? params.getLong("now") : System.currentTimeMillis();
		// A missing page_start counts as the first page.
		boolean clear = !params.containsKey("page_start") || params.getInt("page_start") <= 0;

		List<SlideBase> slides = new ArrayList<SlideBase>();
		for (int i = 0; i < 1000; i++) {
			if (!params.containsKey("ma_id_" + i)) {
				break;
			}
			UserCG target = readIndexedUser(params, "ma_uid_", "ma_un_", "ma_uav_", i);
			UserCG mod = readIndexedUser(params, "ma_mid_", "ma_mun_", null, i);
			// Without ma_t_N the action is dated at the server's "now", so its time-ago string
			// shows no elapsed time.
			long time = params.containsKey("ma_t_" + i) ? params.getLong("ma_t_" + i) : now;

			SlideModAction slide = new SlideModAction(engine);
			slide.init(target, mod, null, params.getUtfString("ma_act_" + i), params.getUtfString("ma_cmt_" + i),
					PopoverManager.getTimeAgoString(now, time), params.getInt("ma_id_" + i), 0, 0, engine.mindim, null);
			slides.add(slide);
		}

		engine.game.onUserModActionsReceived(slides, clear);
	}

	/**
	 * Shared by the indexed payload parsers (moderation histories, board payloads): the user named
	 * by idKey+i, with the optional name and avatar applied (never to self). Null when the id key
	 * is absent.
	 */
	public UserCG readIndexedUser(ISFSObject params, String idKey, String nameKey, String avatarKey, int i) {
		if (!params.containsKey(idKey + i)) {
			return null;
		}
		UserCG user = getUser(params.getInt(idKey + i));
		// Payloads never overwrite self's name or avatar. An absent name or avatar key leaves the
		// user's value unchanged.
		if (user != getSelf()) {
			if (params.containsKey(nameKey + i)) {
				user.setUsername(params.getUtfString(nameKey + i));
			}
			if (avatarKey != null && params.containsKey(avatarKey + i)) {
				user.updateAvatarInfo(params.getUtfString(avatarKey + i), System.currentTimeMillis());
			}
		}
		return user;
	}

	public String getModReason() {
		return modReason;
	}

	public void setModReason(String modReason) {
		this.modReason = modReason;
	}

	/**
	 * Called when the reviewer-mode reply arrives, fails or stalls; the check is not asked again.
	 */
	public void setReviewModeChecked() {
		reviewModeChecked = true;
	}

	public boolean isFirstInstall() {
		return firstInstall;
	}
}
