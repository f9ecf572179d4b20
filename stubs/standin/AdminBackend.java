/*
 * Admin backend stand-in (plain; the moderation database and the push service are not rebuilt).
 * It answers the admin tool's queries (the admin* and push methods of ActionResolver) from the
 * "admin" section of the game-server stand-in's data file (stubs/server-data.json): users with their
 * device identifiers, reports and VIP state, board tiles/posts/responses with their flags, and push
 * targets. Every call is recorded in `calls`. Results are built on the render thread
 * (Gdx.app.postRunnable) and handed to EngineController.updateAdmin* or the AdminController entry
 * points the views read. Moderation actions (ban, mute, delete, hide, VIP changes, pushes) are only
 * recorded: the data entry is marked and the action acknowledged with an alert. No rules are applied.
 */
package standin;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonWriter;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.admin.AdminController;
import com.briradex.engine.admin.AdminController.FlagType;
import com.briradex.engine.admin.UserCGAdmin;
import com.briradex.engine.admin.WallPostAdmin;
import com.briradex.engine.admin.WallResponseAdmin;
import com.briradex.engine.admin.WallThreadAdmin;
import com.briradex.engine.interfacing.ActionResolver;
import com.briradex.engine.network.PushMessage;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.orm.UserTrackerWrapper;
import com.briradex.engine.orm.WallPost;
import com.briradex.engine.orm.WallResponse;
import com.briradex.engine.orm.WallThread;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class AdminBackend implements ActionResolver {

    /** Entries per page of every list; the admin grids show 4 x 3. */
    static final int PAGE_SIZE = 12;
    static final String[] FLAG_KEYS = {"pic", "expl", "rude", "general", "spam", "copy", "underage"};
    static final String GENERIC_AVATAR = "generic/generic1";

    /** Every admin call received, oldest first, for tests and the log. */
    public final List<String> calls = new CopyOnWriteArrayList<>();
    /** Every ban recorded, as "kind value (reason)". */
    public final List<String> bans = new CopyOnWriteArrayList<>();
    /** Every push delivered to an enabled endpoint. */
    public final List<PushMessage> pushed = new CopyOnWriteArrayList<>();

    private JsonValue admin;

    protected abstract EngineController engine();

    // ------------------------------------------------------------------ plumbing

    private JsonValue data() {
        if (admin == null) {
            admin = GameServer.get().data.get("admin");
        }
        return admin;
    }

    private void record(String call) {
        calls.add(call);
        SmartLog.log("AdminBackend " + call);
    }

    private static void post(Runnable runnable) {
        Gdx.app.postRunnable(runnable);
    }

    private void alert(String message) {
        engine().alertManager.alert(message);
    }

    /** The entries of a section ("users", "threads", ...), skipping deleted ones. */
    private List<JsonValue> items(String section) {
        List<JsonValue> list = new ArrayList<>();
        for (JsonValue v = data().get(section).child; v != null; v = v.next) {
            if (!v.getBoolean("deleted", false)) {
                list.add(v);
            }
        }
        return list;
    }

    private static <T> List<T> page(List<T> all, int numPage) {
        int from = Math.max(0, numPage) * PAGE_SIZE;
        return new ArrayList<>(all.subList(Math.min(from, all.size()), Math.min(from + PAGE_SIZE, all.size())));
    }

    /** The entries with an id above cursor, in id order, one page. */
    private static List<JsonValue> after(List<JsonValue> all, int cursor) {
        List<JsonValue> list = new ArrayList<>();
        for (JsonValue v : all) {
            if (v.getInt("id") > cursor) {
                list.add(v);
            }
        }
        list.sort((a, b) -> a.getInt("id") - b.getInt("id"));
        return page(list, 0);
    }

    private static void put(JsonValue object, String key, JsonValue value) {
        object.remove(key);
        object.addChild(key, value);
    }

    private static JsonValue object() {
        return new JsonValue(JsonValue.ValueType.object);
    }

    private static int parseId(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static String flagKey(FlagType type) {
        switch (type) {
            case PICTURE: return "pic";
            case EXPLICIT: return "expl";
            case RUDE: return "rude";
            case GENERAL: return "general";
            case SPAM: return "spam";
            case COPYRIGHT: return "copy";
            case UNDERAGE: return "underage";
            default: return null;
        }
    }

    /** Reports of one type on a user or board entry; ALL (and the placeholder) sums them, BLOCKED counts blockers. */
    private static int flagCount(JsonValue item, FlagType type) {
        if (type == FlagType.BLOCKED) {
            return item.getInt("blocked_by", 0);
        }
        JsonValue flags = item.get("flags");
        String key = flagKey(type);
        if (flags == null) {
            return 0;
        }
        if (key != null) {
            return flags.getInt(key, 0);
        }
        int sum = 0;
        for (JsonValue f = flags.child; f != null; f = f.next) {
            sum += f.asInt();
        }
        return sum;
    }

    /** Drops the reports of one type (all of them for ALL); true when none are left. */
    private static boolean clearFlags(JsonValue item, FlagType type) {
        String key = flagKey(type);
        if (key == null) {
            put(item, "flags", object());
        } else {
            put(item.get("flags"), key, new JsonValue(0));
        }
        return flagCount(item, FlagType.ALL) == 0;
    }

    private List<JsonValue> byFlags(String section, FlagType type) {
        List<JsonValue> list = new ArrayList<>();
        for (JsonValue v : items(section)) {
            if (!v.getBoolean("report_deleted", false) && flagCount(v, type) > 0) {
                list.add(v);
            }
        }
        list.sort((a, b) -> flagCount(b, type) - flagCount(a, type));
        return list;
    }

    // ------------------------------------------------------------------ users

    private JsonValue userById(int id) {
        for (JsonValue u : items("users")) {
            if (u.getInt("id") == id) {
                return u;
            }
        }
        return null;
    }

    private JsonValue userBy(String key, String value) {
        for (JsonValue u : items("users")) {
            if (u.getString(key, "").equalsIgnoreCase(value.trim())) {
                return u;
            }
        }
        return null;
    }

    /** Sets name and picture on the engine's cached user. */
    private UserCG fillUser(JsonValue u, UserCG user) {
        user.setUsername(u.getString("username"));
        user.updateAvatarInfo(u.getString("avatar_path", GENERIC_AVATAR), "email", System.currentTimeMillis());
        return user;
    }

    private UserCG creator(int id) {
        JsonValue u = userById(id);
        UserCG user = engine().initializer.getUser(id);
        return u != null ? fillUser(u, user) : user;
    }

    private UserCGAdmin buildUser(JsonValue u) {
        int id = u.getInt("id");
        UserCGAdmin a = new UserCGAdmin(fillUser(u, engine().initializer.getUser(id)));
        UserTrackerWrapper t = new UserTrackerWrapper();
        a.userTracker = t;
        t.id = id + "";
        t.username = u.getString("username");
        t.uuid = u.getString("uuid", "");
        t.imei = u.getString("imei", "");
        t.ip = u.getString("ip", "");
        t.deviceModel = u.getString("device_model", "");
        t.serial = u.getString("serial", "");
        t.fingerprint = u.getString("fingerprint", "");
        t.email = u.getString("email", "");
        t.deviceEmail = u.getString("device_email", "");
        t.facebook_id = u.getString("facebook_id", "");
        t.locale = u.getString("locale", "");
        t.regAppName = u.getString("reg_app", "");
        t.regAppVersion = u.getString("reg_app_version", "");
        t.lastAppName = u.getString("last_app", "");
        t.lastAppVersion = u.getString("last_app_version", "");
        t.create_time = u.getString("create_time", "");
        t.last_login = u.getString("last_login", "");
        t.loginDays = u.getInt("login_days", 0);
        t.age = u.getInt("age", 0);
        t.trust = u.getFloat("trust", 0);
        t.trust_content = u.getFloat("trust_content", 0);
        t.likes = u.getInt("likes", 0);
        t.friendsCount = u.getInt("friends", 0);
        t.friendedByCount = u.getInt("friended_by", 0);
        t.blockedByCount = u.getInt("blocked_by", 0);

        a.flags_pic = flagCount(u, FlagType.PICTURE);
        a.flags_expl = flagCount(u, FlagType.EXPLICIT);
        a.flags_rude = flagCount(u, FlagType.RUDE);
        a.flags_spam = flagCount(u, FlagType.SPAM);
        a.flags_copy = flagCount(u, FlagType.COPYRIGHT);
        a.flags_underage = flagCount(u, FlagType.UNDERAGE);
        a.flags_all = flagCount(u, FlagType.ALL);
        String[] reporters = u.has("reported_by") ? u.get("reported_by").asStringArray() : new String[0];
        a.unique_flags = reporters.length;
        t.reportinUsernamesPretty = String.join(", ", reporters);
        t.flagCount = a.flags_all;
        t.uniqueFlagCount = a.unique_flags;
        t.likesOverFlags = t.likes / (double) Math.max(1, a.flags_all);
        t.mutedForHours = u.has("muted") ? u.get("muted").getInt("hours", 0) : 0;

        JsonValue vip = u.get("vip");
        if (vip != null) {
            a.has_vip = vip.getBoolean("has", false);
            a.subscription_vip = vip.getBoolean("subscription", false);
            a.gifted_vip = vip.getBoolean("gifted", false);
            a.admin_gifted_vip = vip.getBoolean("admin_gifted", false);
            a.vip_tier_id = vip.getInt("tier", 0);
            a.vip_tier_name = data().get("vip_tiers").getString(a.vip_tier_id + "", "");
            a.vip_tier_addon_id = vip.getInt("addon", 0);
            a.vip_tier_addon_notes = data().get("vip_addons").getString(a.vip_tier_addon_id + "", "");
            a.vip_days_count = vip.getInt("days", 0);
            a.gp_purchase_id = vip.getString("gp_purchase_id", "");
            a.gift_expiration = vip.getString("gift_expiration", "");
            long acquired = vip.getLong("acquired", 0);
            a.latest_vip_acquisition = acquired > 0 ? new Timestamp(acquired) : null;
        }
        return a;
    }

    private List<UserCGAdmin> buildUsers(List<JsonValue> users) {
        List<UserCGAdmin> list = new ArrayList<>();
        for (JsonValue u : users) {
            list.add(buildUser(u));
        }
        return list;
    }

    /** A user with the moderation action stored under key ("muted" or "pic_removed") as its action tracker. */
    private UserCGAdmin buildModerated(JsonValue u, String key, String action) {
        UserCGAdmin a = buildUser(u);
        JsonValue mod = u.get(key);
        UserCGAdmin.ModUserActionTracker tracker = a.getActionTracker(u.getInt("id"));
        tracker.action = action;
        tracker.value = mod.getInt("hours", 0);
        tracker.user_id_target = u.getInt("id");
        tracker.setActionTime(mod.getLong("time", 0));
        long left = tracker.action_time + tracker.value * 3600000L - System.currentTimeMillis();
        tracker.pretty_mute_time_left = tracker.value == 0 ? "permanent" : left > 0 ? (left / 3600000L + 1) + "h left" : "ended";
        tracker.mod_comments = mod.getString("comment", "");
        return a;
    }

    private void focusUser(JsonValue u, String what) {
        if (u == null) {
            alert("No user found for " + what);
            engine().adminController.focusUser = null;
            engine().adminController.focusUserAdmin = null;
        } else {
            engine().updateAdminFocusUser(buildUser(u));
        }
    }

    private JsonValue moderation(String comment, int hours) {
        JsonValue mod = object();
        put(mod, "hours", new JsonValue(hours));
        put(mod, "time", new JsonValue(System.currentTimeMillis()));
        put(mod, "comment", new JsonValue(comment));
        return mod;
    }

    @Override
    public void adminIdLookup(final String userId) {
        record("adminIdLookup " + userId);
        post(() -> focusUser(userById(parseId(userId)), "id " + userId));
    }

    @Override
    public void adminUuidLookup(final String uuid) {
        record("adminUuidLookup " + uuid);
        post(() -> focusUser(userBy("uuid", uuid), "uuid " + uuid));
    }

    @Override
    public void adminNameLookup(final String name) {
        record("adminNameLookup " + name);
        post(() -> focusUser(userBy("username", name), "name " + name));
    }

    @Override
    public void adminLookupUserAvatar(final UserCGAdmin user) {
        record("adminLookupUserAvatar " + user.user.id);
        post(() -> {
            JsonValue u = userById(user.user.id);
            if (u != null) {
                fillUser(u, user.user);
            }
        });
    }

    /** The starter list is the default tab's queue: users with any report. */
    @Override
    public void adminGetStarterLists() {
        record("adminGetStarterLists");
        post(() -> engine().updateAdminUserModList(buildUsers(page(byFlags("users", FlagType.ALL), 0))));
    }

    @Override
    public void adminTopUserFlagsLookup(final FlagType flagType, final int numPage) {
        record("adminTopUserFlagsLookup " + flagType + " " + numPage);
        post(() -> engine().updateAdminUserModList(buildUsers(page(byFlags("users", flagType), numPage))));
    }

    /** userId is the paging cursor: the page starts after that user id. AdminController does not route this list, so it goes to the view. */
    @Override
    public void adminUserAutoPicsLookup(final int userId) {
        record("adminUserAutoPicsLookup " + userId);
        post(() -> {
            List<JsonValue> flagged = new ArrayList<>();
            for (JsonValue u : items("users")) {
                if (u.getBoolean("auto_pic", false)) {
                    flagged.add(u);
                }
            }
            engine().adminController.userAutoView.scheduleGridUpdate(buildUsers(after(flagged, userId)));
        });
    }

    @Override
    public void adminModMutedUsersLookup(final int userId) {
        record("adminModMutedUsersLookup " + userId);
        post(() -> engine().updateAdminUserModList(moderatedUsers("muted", "muted", userId)));
    }

    @Override
    public void adminModPicRemovedUsersLookup(final int userId) {
        record("adminModPicRemovedUsersLookup " + userId);
        post(() -> engine().updateAdminUserModList(moderatedUsers("pic_removed", "picture removed", userId)));
    }

    private List<UserCGAdmin> moderatedUsers(String key, String action, int cursor) {
        List<JsonValue> moderated = new ArrayList<>();
        for (JsonValue u : items("users")) {
            if (u.has(key)) {
                moderated.add(u);
            }
        }
        List<UserCGAdmin> list = new ArrayList<>();
        for (JsonValue u : after(moderated, cursor)) {
            list.add(buildModerated(u, key, action));
        }
        return list;
    }

    /** untilWhen is the mute length in hours; isPic removes the picture and blocks uploads instead of muting the chat. */
    @Override
    public void adminMuteUser(final UserTrackerWrapper user, final int untilWhen, final boolean isPic) {
        record("adminMuteUser " + user.id + " " + untilWhen + (isPic ? " picture" : " chat"));
        post(() -> {
            JsonValue u = userById(parseId(user.id));
            if (u == null) {
                alert("No user " + user.id);
                return;
            }
            if (isPic) {
                put(u, "pic_removed", moderation("picture removed", untilWhen));
                put(u, "avatar_path", new JsonValue(GENERIC_AVATAR));
                put(u, "auto_pic", new JsonValue(false));
                fillUser(u, engine().initializer.getUser(u.getInt("id")));
                alert("Removed " + user.username + "'s picture, uploads blocked for " + untilWhen + " hours");
            } else {
                put(u, "muted", moderation("muted", untilWhen));
                user.mutedForHours = untilWhen;
                alert("Muted " + user.username + " for " + untilWhen + " hours");
            }
        });
    }

    @Override
    public void adminScramblePassword(final UserTrackerWrapper user) {
        record("adminScramblePassword " + user.id);
        post(() -> {
            JsonValue u = userById(parseId(user.id));
            if (u != null) {
                put(u, "password_scrambled", new JsonValue(true));
                alert("Scrambled the password of " + user.username);
            }
        });
    }

    @Override
    public void adminDeleteUser(final int deleteUserId) {
        record("adminDeleteUser " + deleteUserId);
        post(() -> {
            JsonValue u = userById(deleteUserId);
            if (u == null) {
                alert("No user " + deleteUserId);
                return;
            }
            put(u, "deleted", new JsonValue(true));
            AdminController ac = engine().adminController;
            if (ac.focusUser != null && ac.focusUser.id.equals(deleteUserId + "")) {
                ac.focusUser = null;
                ac.focusUserAdmin = null;
            }
            alert("Deleted user " + u.getString("username") + " (" + deleteUserId + ")");
        });
    }

    private void ban(final String method, final String kind, final UserTrackerWrapper user, final String value, final String reason) {
        record(method + " " + user.id + " " + value + " (" + reason + ")");
        post(() -> {
            if (value == null || value.length() == 0) {
                alert(user.username + " has no " + kind + " to ban");
                return;
            }
            bans.add(kind + " " + value + " (" + reason + ")");
            alert("Banned " + kind + " " + value + " of " + user.username);
        });
    }

    /** The second argument of the ban calls is the ban reason (UserModView.getBanReason()). */
    @Override
    public void adminBanUserUuid(final UserTrackerWrapper uuid, String username) {
        ban("adminBanUserUuid", "uuid", uuid, uuid.uuid, username);
    }

    @Override
    public void adminBanUserFingerprint(final UserTrackerWrapper fingerprint, String username) {
        ban("adminBanUserFingerprint", "fingerprint", fingerprint, fingerprint.fingerprint, username);
    }

    @Override
    public void adminBanUserImei(final UserTrackerWrapper imei, String username) {
        ban("adminBanUserImei", "imei", imei, imei.imei, username);
    }

    @Override
    public void adminBanUserSerial(final UserTrackerWrapper serial, String username) {
        ban("adminBanUserSerial", "serial", serial, serial.serial, username);
    }

    @Override
    public void adminBanUserEmail(final UserTrackerWrapper email, String username) {
        ban("adminBanUserEmail", "email", email, email.email, username);
    }

    @Override
    public void adminBanUserDeviceModel(final UserTrackerWrapper deviceModel, String username) {
        ban("adminBanUserDeviceModel", "device model", deviceModel, deviceModel.deviceModel, username);
    }

    @Override
    public void adminReloadBanCache() {
        record("adminReloadBanCache");
        post(() -> alert("Ban cache reloaded: " + bans.size() + " bans"));
    }

    /** The profile picture is addressed by its owner's id. */
    @Override
    public void adminDeletePic(final int picId) {
        record("adminDeletePic " + picId);
        post(() -> {
            JsonValue u = userById(picId);
            if (u == null) {
                alert("No picture " + picId);
                return;
            }
            put(u, "pic_removed", moderation("auto flagged picture deleted", 0));
            put(u, "avatar_path", new JsonValue(GENERIC_AVATAR));
            put(u, "auto_pic", new JsonValue(false));
            fillUser(u, engine().initializer.getUser(picId));
            alert("Deleted the picture of " + u.getString("username"));
        });
    }

    @Override
    public void adminDeleteAllAutoPicRemovals() {
        record("adminDeleteAllAutoPicRemovals");
        post(() -> {
            int count = 0;
            for (JsonValue u : items("users")) {
                if (u.getBoolean("auto_pic", false)) {
                    put(u, "auto_pic", new JsonValue(false));
                    count++;
                }
            }
            alert("Cleared " + count + " automatic picture flags");
        });
    }

    /** reportId is a board entry's report_id, or a user id for the reports on that user. */
    @Override
    public void adminDeleteReport(final FlagType flagType, final int reportId) {
        record("adminDeleteReport " + flagType + " " + reportId);
        post(() -> {
            for (String section : new String[]{"threads", "posts", "responses"}) {
                for (JsonValue v : items(section)) {
                    if (reportId > 0 && v.getInt("report_id", 0) == reportId) {
                        if (clearFlags(v, flagType)) {
                            put(v, "report_deleted", new JsonValue(true));
                        }
                        alert("Deleted report " + reportId + " (" + flagType.name().toLowerCase() + ")");
                        return;
                    }
                }
            }
            JsonValue u = userById(reportId);
            if (u == null) {
                alert("No report " + reportId);
                return;
            }
            if (clearFlags(u, flagType)) {
                put(u, "reported_by", new JsonValue(JsonValue.ValueType.array));
            }
            alert("Deleted the " + flagType.name().toLowerCase() + " reports on " + u.getString("username"));
        });
    }

    // ------------------------------------------------------------------ VIP

    /** vipTier is the slot the result fills: 1 (the user edited, or the transfer sender) or 2 (the transfer recipient). */
    @Override
    public void adminNameLookupVIP(final String name, final int vipTier) {
        record("adminNameLookupVIP " + name + " " + vipTier);
        post(() -> focusVip(userBy("username", name), vipTier, "name " + name));
    }

    @Override
    public void adminIdLookupVIP(final String userId, final int vipTier) {
        record("adminIdLookupVIP " + userId + " " + vipTier);
        post(() -> focusVip(userById(parseId(userId)), vipTier, "id " + userId));
    }

    private void focusVip(JsonValue u, int slot, String what) {
        if (u == null) {
            alert("No user found for " + what);
        }
        engine().adminController.updateVipFocusUser(u == null ? null : buildUser(u), slot);
    }

    @Override
    public void adminGetVIPCountInfo() {
        record("adminGetVIPCountInfo");
        post(() -> {
            int total = 0, subscription = 0, gifted = 0, adminGifted = 0;
            for (JsonValue u : items("users")) {
                JsonValue vip = u.get("vip");
                if (vip != null && vip.getBoolean("has", false)) {
                    total++;
                    subscription += vip.getBoolean("subscription", false) ? 1 : 0;
                    gifted += vip.getBoolean("gifted", false) ? 1 : 0;
                    adminGifted += vip.getBoolean("admin_gifted", false) ? 1 : 0;
                }
            }
            engine().adminController.vipCountString = "VIP users: " + total + "\nsubscriptions: " + subscription
                    + "\nuser gifted: " + gifted + "\nadmin gifted: " + adminGifted;
        });
    }

    /** Re-sends the changed user to its slot and clears the VIP fields. */
    private void vipChanged(JsonValue u, int slot, String message) {
        alert(message);
        engine().adminController.updateVipFocusUser(buildUser(u), slot);
        engine().adminController.clearVipFields();
    }

    /**
     * VipView passes the tier id typed in, the user, whether it is admin gifted, whether it is user
     * gifted, and the gift days.
     */
    @Override
    public void adminAttemptGrantVip(final String fromUsername, final UserCGAdmin user, final boolean isBuyRequest, final boolean isCake, final int vipTier) {
        record("adminAttemptGrantVip " + user.user.id + " tier " + fromUsername + " admin " + isBuyRequest + " gifted " + isCake + " days " + vipTier);
        post(() -> {
            JsonValue u = userById(user.user.id);
            String tierName = data().get("vip_tiers").getString(fromUsername.trim(), null);
            if (u == null || tierName == null) {
                alert(u == null ? "No user " + user.user.id : "Unknown VIP tier " + fromUsername);
                return;
            }
            JsonValue vip = object();
            put(vip, "has", new JsonValue(true));
            put(vip, "tier", new JsonValue(parseId(fromUsername)));
            put(vip, "addon", new JsonValue(0));
            put(vip, "days", new JsonValue(vipTier));
            put(vip, "subscription", new JsonValue(false));
            put(vip, "gifted", new JsonValue(isCake));
            put(vip, "admin_gifted", new JsonValue(isBuyRequest));
            put(vip, "gift_expiration", new JsonValue(isCake ? new Date(System.currentTimeMillis() + vipTier * 86400000L).toString() : ""));
            put(vip, "acquired", new JsonValue(System.currentTimeMillis()));
            put(u, "vip", vip);
            vipChanged(u, 1, "Granted " + tierName + " VIP to " + u.getString("username"));
        });
    }

    /** fromUsername is the new tier id. */
    @Override
    public void adminAttemptVipTierChange(final String fromUsername, final UserCGAdmin user) {
        record("adminAttemptVipTierChange " + user.user.id + " tier " + fromUsername);
        post(() -> {
            JsonValue u = userById(user.user.id);
            String tierName = data().get("vip_tiers").getString(fromUsername.trim(), null);
            if (u == null || u.get("vip") == null || !u.get("vip").getBoolean("has", false)) {
                alert("User doesn't have VIP!");
            } else if (tierName == null) {
                alert("Unknown VIP tier " + fromUsername);
            } else {
                put(u.get("vip"), "tier", new JsonValue(parseId(fromUsername)));
                vipChanged(u, 1, u.getString("username") + " now has " + tierName + " VIP");
            }
        });
    }

    /** fromUsername is the new add-on id; 0 removes the add-on. */
    @Override
    public void adminAttemptVipAddonChange(final String fromUsername, final UserCGAdmin user) {
        record("adminAttemptVipAddonChange " + user.user.id + " addon " + fromUsername);
        post(() -> {
            JsonValue u = userById(user.user.id);
            int addon = parseId(fromUsername);
            if (u == null || u.get("vip") == null || !u.get("vip").getBoolean("has", false)) {
                alert("User doesn't have VIP!");
            } else if (addon != 0 && !data().get("vip_addons").has(addon + "")) {
                alert("Unknown VIP add-on " + fromUsername);
            } else {
                put(u.get("vip"), "addon", new JsonValue(addon));
                vipChanged(u, 1, "VIP add-on of " + u.getString("username") + " set to "
                        + data().get("vip_addons").getString(addon + "", "none"));
            }
        });
    }

    @Override
    public void adminAttemptVIPTransfer(final UserCGAdmin transferUser, final UserCGAdmin receivingUser) {
        record("adminAttemptVIPTransfer " + transferUser.user.id + " -> " + receivingUser.user.id);
        post(() -> {
            JsonValue from = userById(transferUser.user.id);
            JsonValue to = userById(receivingUser.user.id);
            if (from == null || to == null || from.get("vip") == null) {
                alert("Transfer failed: sender has no VIP");
                return;
            }
            // a copy: moving the node itself would keep its old sibling links
            put(to, "vip", new JsonReader().parse(from.get("vip").toJson(JsonWriter.OutputType.json)));
            from.remove("vip");
            engine().adminController.updateVipFocusUser(buildUser(from), 1);
            vipChanged(to, 2, "Transferred VIP from " + from.getString("username") + " to " + to.getString("username"));
        });
    }

    // ------------------------------------------------------------------ board

    private JsonValue findEntry(String section, int wall, int thread, int post, int id) {
        for (JsonValue v : items(section)) {
            if (v.getInt("wall") == wall && v.getInt("id") == id
                    && (thread < 0 || v.getInt("thread") == thread) && (post < 0 || v.getInt("post") == post)) {
                return v;
            }
        }
        return null;
    }

    /** Sets the report fields every Wall*Admin class shares (flags_*, report_id, hidden, ...). */
    private static void fillAdmin(Object admin, JsonValue v) {
        try {
            Class<?> c = admin.getClass();
            for (String key : FLAG_KEYS) {
                c.getField("flags_" + key).setInt(admin, v.get("flags") == null ? 0 : v.get("flags").getInt(key, 0));
            }
            c.getField("flags_all").setInt(admin, flagCount(v, FlagType.ALL));
            c.getField("unique_flags").setInt(admin, v.getInt("unique", 0));
            c.getField("report_id").setInt(admin, v.getInt("report_id", 0));
            c.getField("hidden").setBoolean(admin, v.getBoolean("hidden", false));
            c.getField("hidden_pic").setBoolean(admin, v.getBoolean("hidden_pic", false));
            c.getField("auto_hidden").setBoolean(admin, v.getBoolean("auto_hidden", false));
            c.getField("create_time").set(admin, new Date(v.getLong("create_time", 0)).toString());
            c.getField("last_flag_time").set(admin, v.getString("last_flag_time", ""));
            c.getField("mod_comment").set(admin, v.getString("mod_comment", ""));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private WallThreadAdmin buildThread(JsonValue v) {
        WallThread thread = engine().wallManager.getWall(v.getInt("wall")).getWallThread(v.getInt("id"));
        thread.setName(v.getString("name", ""));
        thread.setContent(v.getString("content", ""));
        thread.setCreator(creator(v.getInt("creator")));
        thread.setImagePath(v.getString("image", ""));
        thread.setCreateTime(v.getLong("create_time", 0));
        thread.setHidden(v.getBoolean("hidden", false));
        thread.setPostCount(countEntries("posts", v.getInt("wall"), v.getInt("id"), -1));
        WallThreadAdmin admin = new WallThreadAdmin(thread);
        fillAdmin(admin, v);
        return admin;
    }

    private WallPostAdmin buildPost(JsonValue v) {
        JsonValue threadEntry = findEntry("threads", v.getInt("wall"), -1, -1, v.getInt("thread"));
        if (threadEntry != null) {
            buildThread(threadEntry);
        }
        WallPost post = engine().wallManager.getWall(v.getInt("wall")).getWallThread(v.getInt("thread")).getWallPost(v.getInt("id"));
        post.setContent(v.getString("content", ""));
        post.setCreator(creator(v.getInt("creator")));
        post.setImagePath(v.getString("image", ""));
        post.setCreateTime(v.getLong("create_time", 0));
        post.setHidden(v.getBoolean("hidden", false));
        post.setResponseCount(countEntries("responses", v.getInt("wall"), v.getInt("thread"), v.getInt("id")));
        WallPostAdmin admin = new WallPostAdmin(post);
        fillAdmin(admin, v);
        return admin;
    }

    private WallResponseAdmin buildResponse(JsonValue v) {
        JsonValue postEntry = findEntry("posts", v.getInt("wall"), v.getInt("thread"), -1, v.getInt("post"));
        if (postEntry != null) {
            buildPost(postEntry);
        }
        WallResponse response = engine().wallManager.getWall(v.getInt("wall")).getWallThread(v.getInt("thread"))
                .getWallPost(v.getInt("post")).getResponse(v.getInt("id"));
        response.setContent(v.getString("content", ""));
        response.setCreator(creator(v.getInt("creator")));
        response.setImagePath(v.getString("image", ""));
        response.setCreateTime(v.getLong("create_time", 0));
        response.setHidden(v.getBoolean("hidden", false));
        WallResponseAdmin admin = new WallResponseAdmin(response);
        fillAdmin(admin, v);
        return admin;
    }

    private int countEntries(String section, int wall, int thread, int post) {
        int count = 0;
        for (JsonValue v : items(section)) {
            if (v.getInt("wall") == wall && v.getInt("thread") == thread && (post < 0 || v.getInt("post") == post)) {
                count++;
            }
        }
        return count;
    }

    /** Builds the entries of a section and hands them to the matching EngineController.updateAdmin*ModList. */
    private void deliver(String section, List<JsonValue> entries) {
        if (section.equals("threads")) {
            List<WallThreadAdmin> list = new ArrayList<>();
            for (JsonValue v : entries) {
                list.add(buildThread(v));
            }
            engine().updateAdminThreadModList(list);
        } else if (section.equals("posts")) {
            List<WallPostAdmin> list = new ArrayList<>();
            for (JsonValue v : entries) {
                list.add(buildPost(v));
            }
            engine().updateAdminPostModList(list);
        } else {
            List<WallResponseAdmin> list = new ArrayList<>();
            for (JsonValue v : entries) {
                list.add(buildResponse(v));
            }
            engine().updateAdminResponseModList(list);
        }
    }

    private void topFlags(String method, String section, FlagType flagType, int numPage) {
        record(method + " " + flagType + " " + numPage);
        post(() -> deliver(section, page(byFlags(section, flagType), numPage)));
    }

    private void autoHidden(String method, String section, int numPage) {
        record(method + " " + numPage);
        post(() -> {
            List<JsonValue> found = new ArrayList<>();
            for (JsonValue v : items(section)) {
                if (v.getBoolean("auto_hidden", false)) {
                    found.add(v);
                }
            }
            deliver(section, page(found, numPage));
        });
    }

    /**
     * categoryList holds FlagType ordinals (empty for any); an entry needs numTotalFlags reports in
     * all and numTodayFlags today ("flags_today"); hidden entries only with showRemoved; isImages keeps
     * entries with a picture.
     */
    private void all(String method, String section, int numPage, List<Integer> categoryList, int numTodayFlags, int numTotalFlags, boolean showRemoved, boolean isImages) {
        record(method + " " + numPage + " " + categoryList + " " + numTodayFlags + " " + numTotalFlags + " " + showRemoved + " " + isImages);
        post(() -> {
            List<JsonValue> found = new ArrayList<>();
            for (JsonValue v : items(section)) {
                boolean inCategory = categoryList == null || categoryList.isEmpty();
                for (int i = 0; !inCategory && i < categoryList.size(); i++) {
                    inCategory = flagCount(v, FlagType.values()[categoryList.get(i)]) > 0;
                }
                if (inCategory && flagCount(v, FlagType.ALL) >= numTotalFlags && v.getInt("flags_today", 0) >= numTodayFlags
                        && (showRemoved || !v.getBoolean("hidden", false)) && (!isImages || v.getString("image", "").length() > 0)) {
                    found.add(v);
                }
            }
            deliver(section, page(found, numPage));
        });
    }

    @Override
    public void adminTopThreadFlagsLookup(FlagType flagType, final int numPage) {
        topFlags("adminTopThreadFlagsLookup", "threads", flagType, numPage);
    }

    @Override
    public void adminTopPostFlagsLookup(FlagType flagType, final int numPage) {
        topFlags("adminTopPostFlagsLookup", "posts", flagType, numPage);
    }

    @Override
    public void adminTopResponseFlagsLookup(FlagType flagType, final int numPage) {
        topFlags("adminTopResponseFlagsLookup", "responses", flagType, numPage);
    }

    @Override
    public void adminAutoHiddenThreadLookup(final int numPage) {
        autoHidden("adminAutoHiddenThreadLookup", "threads", numPage);
    }

    @Override
    public void adminAutoHiddenPostLookup(final int numPage) {
        autoHidden("adminAutoHiddenPostLookup", "posts", numPage);
    }

    @Override
    public void adminAutoHiddenResponseLookup(final int numPage) {
        autoHidden("adminAutoHiddenResponseLookup", "responses", numPage);
    }

    @Override
    public void adminAllThreadLookup(final int numPage, final List<Integer> categoryList, final int numTodayFlags, final int numTotalFlags, final boolean showRemoved, final boolean isImages) {
        all("adminAllThreadLookup", "threads", numPage, categoryList, numTodayFlags, numTotalFlags, showRemoved, isImages);
    }

    @Override
    public void adminAllPostLookup(final int numPage, final List<Integer> categoryList, final int numTodayFlags, final int numTotalFlags, final boolean showRemoved, final boolean isImages) {
        all("adminAllPostLookup", "posts", numPage, categoryList, numTodayFlags, numTotalFlags, showRemoved, isImages);
    }

    @Override
    public void adminAllResponseLookup(final int numPage, final List<Integer> categoryList, final int numTodayFlags, final int numTotalFlags, final boolean showRemoved, final boolean isImages) {
        all("adminAllResponseLookup", "responses", numPage, categoryList, numTodayFlags, numTotalFlags, showRemoved, isImages);
    }

    /** userId is the board (room group) id and time the tile id, as AdminController.idUpdateThread passes them. */
    @Override
    public void adminIdThreadLookup(final String userId, final String time) {
        record("adminIdThreadLookup " + userId + " " + time);
        post(() -> {
            JsonValue v = findEntry("threads", parseId(userId), -1, -1, parseId(time));
            if (v == null) {
                alert("No tile #" + time + " on board #" + userId);
            } else {
                engine().adminController.updateAdminFocusThread(buildThread(v));
            }
        });
    }

    /** Board id, tile id and post id, as AdminController.onPostSelectionChange passes them. */
    @Override
    public void adminIdPostLookup(final String userId, final String time, final String postId) {
        record("adminIdPostLookup " + userId + " " + time + " " + postId);
        post(() -> {
            JsonValue v = findEntry("posts", parseId(userId), parseId(time), -1, parseId(postId));
            if (v == null) {
                alert("No post #" + postId);
            } else {
                engine().adminController.updateAdminFocusPost(buildPost(v));
            }
        });
    }

    /** Board id, tile id, post id and response id. */
    @Override
    public void adminIdResponseLookup(final String userId, final String time, final String postId, final String responseId) {
        record("adminIdResponseLookup " + userId + " " + time + " " + postId + " " + responseId);
        post(() -> {
            JsonValue v = findEntry("responses", parseId(userId), parseId(time), parseId(postId), parseId(responseId));
            if (v == null) {
                alert("No response #" + responseId);
            } else {
                engine().adminController.updateAdminFocusResponse(buildResponse(v));
            }
        });
    }

    /** Marks the entry hidden in the data and on the objects the views show. */
    private void hide(String what, JsonValue v) {
        if (v == null) {
            alert("No such " + what);
            return;
        }
        put(v, "hidden", new JsonValue(true));
        put(v, "mod_comment", new JsonValue("hidden manually"));
        alert("Hid " + what + " #" + v.getInt("id"));
    }

    @Override
    public void adminHideThreadManual(final WallThreadAdmin wallThread) {
        final WallThread t = wallThread.wallThread;
        record("adminHideThreadManual " + t.getWall().getId() + "/" + t.getId());
        post(() -> {
            hide("tile", findEntry("threads", t.getWall().getId(), -1, -1, t.getId()));
            wallThread.hidden = true;
            wallThread.mod_comment = "hidden manually";
            t.setHidden(true);
        });
    }

    @Override
    public void adminHidePostManual(final WallPostAdmin wallPost) {
        final WallPost p = wallPost.wallPost;
        record("adminHidePostManual " + p.getThread().getWall().getId() + "/" + p.getThread().getId() + "/" + p.getId());
        post(() -> {
            hide("post", findEntry("posts", p.getThread().getWall().getId(), p.getThread().getId(), -1, p.getId()));
            wallPost.hidden = true;
            wallPost.mod_comment = "hidden manually";
            p.setHidden(true);
        });
    }

    @Override
    public void adminHideResponseManual(final WallResponseAdmin wallResponse) {
        final WallResponse r = wallResponse.wallResponse;
        record("adminHideResponseManual " + r.getThread().getWall().getId() + "/" + r.getThread().getId() + "/" + r.getPost().getId() + "/" + r.getId());
        post(() -> {
            hide("response", findEntry("responses", r.getThread().getWall().getId(), r.getThread().getId(), r.getPost().getId(), r.getId()));
            wallResponse.hidden = true;
            wallResponse.mod_comment = "hidden manually";
            r.setHidden(true);
        });
    }

    @Override
    public void adminDestroyQueryManager() {
        record("adminDestroyQueryManager");
    }

    // ------------------------------------------------------------------ push

    /** Fills one PushMessage per registered device and the device counts for android, then kindle. */
    @Override
    public void populateRegInfoUserGroup(final List<PushMessage> pushMessages, final List<Integer> devicePlatformCount) {
        record("populateRegInfoUserGroup");
        post(() -> {
            pushMessages.clear();
            devicePlatformCount.clear();
            int android = 0, kindle = 0;
            for (JsonValue target : items("push_targets")) {
                pushMessages.add(device(new PushMessage(), target));
                android += target.getString("platform").equals("android") ? 1 : 0;
                kindle += target.getString("platform").equals("kindle") ? 1 : 0;
            }
            devicePlatformCount.add(android);
            devicePlatformCount.add(kindle);
        });
    }

    private static PushMessage device(PushMessage pm, JsonValue target) {
        pm.userId = target.getInt("user_id");
        pm.platform = target.getString("platform");
        pm.endpointArn = target.getString("endpoint");
        return pm;
    }

    /** Sends the message to every android and kindle device and returns how many took it. */
    @Override
    public int adminPushMessage(PushMessage pushMessage) {
        record("adminPushMessage " + pushMessage.title);
        int sent = 0;
        for (JsonValue target : items("push_targets")) {
            PushMessage pm = device(new PushMessage(pushMessage.title, pushMessage.message), target);
            if (pm.platform.equals("android")) {
                sent += pushMessageAndroid(pm);
            } else if (pm.platform.equals("kindle")) {
                sent += pushMessageKindle(pm);
            }
        }
        final int count = sent;
        post(() -> alert("Push \"" + pushMessage.title + "\" sent to " + count + " devices"));
        return sent;
    }

    /** 1 when the device took the push, 0 when its endpoint is disabled (reported to AdminController.onEndpointDisabled). */
    @Override
    public int pushMessageAndroid(PushMessage pushMessage) {
        record("pushMessageAndroid " + pushMessage.endpointArn);
        return deliver(pushMessage);
    }

    @Override
    public int pushMessageKindle(PushMessage pushMessage) {
        record("pushMessageKindle " + pushMessage.endpointArn);
        return deliver(pushMessage);
    }

    private int deliver(final PushMessage pushMessage) {
        for (JsonValue target : items("push_targets")) {
            if (target.getString("endpoint").equals(pushMessage.endpointArn) && target.getBoolean("enabled", true)) {
                pushed.add(pushMessage);
                return 1;
            }
        }
        post(() -> engine().adminController.onEndpointDisabled(pushMessage));
        return 0;
    }

    /** Pushes each device's pending message ("pending"), for the android and kindle devices or for the others. */
    @Override
    public void populateUserMessagesAndPush(final boolean forMobile) {
        record("populateUserMessagesAndPush " + forMobile);
        post(() -> {
            int sent = 0;
            for (JsonValue target : items("push_targets")) {
                String platform = target.getString("platform");
                boolean mobile = platform.equals("android") || platform.equals("kindle");
                if (mobile == forMobile && target.getString("pending", "").length() > 0) {
                    PushMessage pm = device(new PushMessage("drarora", target.getString("pending")), target);
                    sent += platform.equals("android") ? pushMessageAndroid(pm) : platform.equals("kindle") ? pushMessageKindle(pm) : deliver(pm);
                }
            }
            alert("Pushed " + sent + " user messages to the " + (forMobile ? "mobile" : "other") + " users");
        });
    }
}
