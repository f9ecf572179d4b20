/*
 * Admin backend stand-in (plain; the moderation database and the push service are not rebuilt).
 * It answers the admin tool's queries (the admin* and push methods of ActionResolver) from the
 * "admin" section of stubs/server-data.json and records every call in `calls`. A queue lookup
 * answers the entries that carry the queue's key ("reported", "auto_pic", "muted", "pic_removed",
 * "auto_hidden") on its first page and nothing on later pages; the record fields are copied by
 * name ("tracker" into UserTrackerWrapper, "admin" and "vip" into UserCGAdmin or Wall*Admin).
 * Moderation actions are acknowledged with an alert; VIP changes and hides are written into the
 * records, so the next answer shows them. No rules are applied. Answers are handed over on the
 * render thread, to EngineController.updateAdmin* or the AdminController/view entry points.
 */
package standin;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonWriter;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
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

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Each query records its call, then queues its answer with Gdx.app.postRunnable, so the reply
 * reaches the engine on the render thread after the call has returned. The answers read the shared
 * JsonValue tree held by GameServer each time they run. VIP changes and hides edit that tree in
 * place, which is why a later lookup sees them. Subclasses supply engine(), and it is called only
 * inside the queued answers.
 */
public abstract class AdminBackend implements ActionResolver {

    /** Every admin call received, oldest first, for tests and the log. */
    public final List<String> calls = new CopyOnWriteArrayList<>();

    private final Json json = new Json();

    protected abstract EngineController engine();

    {
        json.setIgnoreUnknownFields(true);
    }

    // ------------------------------------------------------------------ plumbing

    private static JsonValue data(String section) {
        return GameServer.get().data.get("admin").get(section);
    }

    private void record(String call) {
        calls.add(call);
        SmartLog.log("AdminBackend " + call);
    }

    /** Records the call and runs the answer on the render thread. */
    private void answer(String call, Runnable answer) {
        record(call);
        Gdx.app.postRunnable(answer);
    }

    /** Records the call and acknowledges it with an alert. */
    private void ack(String call, String message) {
        answer(call, () -> engine().alertManager.alert(message));
    }

    /** The entries of a section that carry key; later pages (page or cursor above 0) are empty. */
    private static List<JsonValue> queue(String section, String key, int page) {
        List<JsonValue> list = new ArrayList<>();
        for (JsonValue v = data(section).child; v != null && page <= 0; v = v.next) {
            if (v.has(key)) {
                list.add(v);
            }
        }
        return list;
    }

    /** The first entry of a section whose key has the given value (any case). */
    private static JsonValue find(String section, String key, String value) {
        for (JsonValue v = data(section).child; v != null; v = v.next) {
            if (v.has(key) && v.get(key).asString().equalsIgnoreCase(value.trim())) {
                return v;
            }
        }
        return null;
    }

    private static void put(JsonValue object, String key, JsonValue value) {
        object.remove(key);
        object.addChild(key, value);
    }

    // ------------------------------------------------------------------ users

    private UserCG fillUser(JsonValue u, UserCG user) {
        user.setUsername(u.getString("username"));
        user.updateAvatarInfo(u.getString("avatar_path"), "email", System.currentTimeMillis());
        return user;
    }

    private UserCG creator(int id) {
        JsonValue u = find("users", "id", id + "");
        UserCG user = engine().initializer.getUser(id);
        return u != null ? fillUser(u, user) : user;
    }

    private UserCGAdmin buildUser(JsonValue u) {
        UserCGAdmin a = new UserCGAdmin(fillUser(u, engine().initializer.getUser(u.getInt("id"))));
        a.userTracker = json.readValue(UserTrackerWrapper.class, u.get("tracker"));
        a.userTracker.id = u.getInt("id") + "";
        a.userTracker.username = u.getString("username");
        a.userTracker.uuid = u.getString("uuid");
        readFields(a, u.get("admin"));
        readFields(a, u.get("vip"));
        return a;
    }

    private void readFields(Object target, JsonValue fields) {
        if (fields != null) {
            json.readFields(target, fields);
        }
    }

    private List<UserCGAdmin> users(String key, int page) {
        List<UserCGAdmin> list = new ArrayList<>();
        for (JsonValue u : queue("users", key, page)) {
            UserCGAdmin a = buildUser(u);
            readFields(a.getActionTracker(u.getInt("id")), u.get(key));
            list.add(a);
        }
        return list;
    }

    private void focusUser(String key, String value) {
        answer("admin lookup " + key + " " + value, () -> {
            JsonValue u = find("users", key, value);
            if (u != null) {
                engine().updateAdminFocusUser(buildUser(u));
            } else {
                engine().alertManager.alert("No user found for " + key + " " + value);
                engine().adminController.focusUser = null;
                engine().adminController.focusUserAdmin = null;
            }
        });
    }

    @Override
    public void adminIdLookup(final String userId) {
        focusUser("id", userId);
    }

    @Override
    public void adminUuidLookup(final String uuid) {
        focusUser("uuid", uuid);
    }

    @Override
    public void adminNameLookup(final String name) {
        focusUser("username", name);
    }

    @Override
    public void adminLookupUserAvatar(final UserCGAdmin user) {
        answer("adminLookupUserAvatar " + user.user.id, () -> creator(user.user.id));
    }

    @Override
    public void adminGetStarterLists() {
        answer("adminGetStarterLists", () -> engine().updateAdminUserModList(users("reported", 0)));
    }

    @Override
    public void adminTopUserFlagsLookup(final FlagType flagType, final int numPage) {
        answer("adminTopUserFlagsLookup " + flagType + " " + numPage, () -> engine().updateAdminUserModList(users("reported", numPage)));
    }

    /** AdminController does not route this list, so it goes to the view. */
    @Override
    public void adminUserAutoPicsLookup(final int userId) {
        answer("adminUserAutoPicsLookup " + userId, () -> engine().adminController.userAutoView.scheduleGridUpdate(users("auto_pic", userId)));
    }

    @Override
    public void adminModMutedUsersLookup(final int userId) {
        answer("adminModMutedUsersLookup " + userId, () -> engine().updateAdminUserModList(users("muted", userId)));
    }

    @Override
    public void adminModPicRemovedUsersLookup(final int userId) {
        answer("adminModPicRemovedUsersLookup " + userId, () -> engine().updateAdminUserModList(users("pic_removed", userId)));
    }

    @Override
    public void adminMuteUser(final UserTrackerWrapper user, final int untilWhen, final boolean isPic) {
        ack("adminMuteUser " + user.id + " " + untilWhen + (isPic ? " picture" : " chat"),
                (isPic ? "Removed the picture of " : "Muted ") + user.username + " for " + untilWhen + " hours");
    }

    @Override
    public void adminScramblePassword(final UserTrackerWrapper user) {
        ack("adminScramblePassword " + user.id, "Scrambled the password of " + user.username);
    }

    @Override
    public void adminDeleteUser(final int deleteUserId) {
        ack("adminDeleteUser " + deleteUserId, "Deleted user " + deleteUserId);
    }

    /** The second argument of the ban calls is the ban reason (UserModView.getBanReason()). */
    private void ban(String kind, UserTrackerWrapper user, String value, String reason) {
        ack("adminBanUser " + kind + " " + user.id + " " + value + " (" + reason + ")", "Banned " + kind + " " + value + " of " + user.username);
    }

    @Override
    public void adminBanUserUuid(final UserTrackerWrapper uuid, String username) {
        ban("uuid", uuid, uuid.uuid, username);
    }

    @Override
    public void adminBanUserFingerprint(final UserTrackerWrapper fingerprint, String username) {
        ban("fingerprint", fingerprint, fingerprint.fingerprint, username);
    }

    @Override
    public void adminBanUserImei(final UserTrackerWrapper imei, String username) {
        ban("imei", imei, imei.imei, username);
    }

    @Override
    public void adminBanUserSerial(final UserTrackerWrapper serial, String username) {
        ban("serial", serial, serial.serial, username);
    }

    @Override
    public void adminBanUserEmail(final UserTrackerWrapper email, String username) {
        ban("email", email, email.email, username);
    }

    @Override
    public void adminBanUserDeviceModel(final UserTrackerWrapper deviceModel, String username) {
        ban("device model", deviceModel, deviceModel.deviceModel, username);
    }

    @Override
    public void adminReloadBanCache() {
        record("adminReloadBanCache");
    }

    @Override
    public void adminDeletePic(final int picId) {
        ack("adminDeletePic " + picId, "Deleted the picture of user " + picId);
    }

    @Override
    public void adminDeleteAllAutoPicRemovals() {
        ack("adminDeleteAllAutoPicRemovals", "Cleared the automatic picture queue");
    }

    @Override
    public void adminDeleteReport(final FlagType flagType, final int reportId) {
        ack("adminDeleteReport " + flagType + " " + reportId, "Deleted report " + reportId);
    }

    // ------------------------------------------------------------------ VIP

    /** vipTier is the slot the result fills: 1 (the user edited, or the transfer sender) or 2 (the recipient). */
    @Override
    public void adminNameLookupVIP(final String name, final int vipTier) {
        focusVip("username", name, vipTier);
    }

    @Override
    public void adminIdLookupVIP(final String userId, final int vipTier) {
        focusVip("id", userId, vipTier);
    }

    private void focusVip(String key, String value, int slot) {
        answer("admin VIP lookup " + key + " " + value + " " + slot, () -> {
            JsonValue u = find("users", key, value);
            if (u == null) {
                engine().alertManager.alert("No user found for " + key + " " + value);
            }
            engine().adminController.updateVipFocusUser(u == null ? null : buildUser(u), slot);
        });
    }

    @Override
    public void adminGetVIPCountInfo() {
        answer("adminGetVIPCountInfo", () -> engine().adminController.vipCountString = GameServer.get().data.get("admin").getString("vip_counts"));
    }

    /**
     * Writes the fields (name, value pairs) into the user's "vip" record (a new record when fresh),
     * re-sends the user to slot 1 and acknowledges.
     */
    private void vipChange(String call, UserCGAdmin user, boolean fresh, String message, Object... fields) {
        answer(call, () -> {
            JsonValue u = find("users", "id", user.user.id + "");
            if (fresh || u.get("vip") == null) {
                put(u, "vip", new JsonValue(JsonValue.ValueType.object));
            }
            for (int i = 0; i < fields.length; i += 2) {
                Object value = fields[i + 1];
                put(u.get("vip"), (String) fields[i], value instanceof Boolean ? new JsonValue((Boolean) value)
                        : value instanceof Integer ? new JsonValue((Integer) value) : new JsonValue(value.toString()));
            }
            engine().alertManager.alert(message);
            engine().adminController.updateVipFocusUser(buildUser(u), 1);
            engine().adminController.clearVipFields();
        });
    }

    private static int id(String typed) {
        try {
            return Integer.parseInt(typed.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String tierName(String tierId) {
        return data("vip_tiers").getString(id(tierId) + "", "");
    }

    /** VipView passes the tier id typed in, the user, admin gifted, user gifted, and the days. */
    @Override
    public void adminAttemptGrantVip(final String fromUsername, final UserCGAdmin user, final boolean isBuyRequest, final boolean isCake, final int vipTier) {
        vipChange("adminAttemptGrantVip " + user.user.id + " tier " + fromUsername + " admin " + isBuyRequest + " gifted " + isCake + " days " + vipTier,
                user, true, "Granted VIP to " + user.user.username, "has_vip", true, "admin_gifted_vip", isBuyRequest, "gifted_vip", isCake,
                "vip_days_count", vipTier, "vip_tier_id", id(fromUsername), "vip_tier_name", tierName(fromUsername));
    }

    /** fromUsername is the new tier id. */
    @Override
    public void adminAttemptVipTierChange(final String fromUsername, final UserCGAdmin user) {
        vipChange("adminAttemptVipTierChange " + user.user.id + " tier " + fromUsername, user, false,
                user.user.username + " now has VIP tier " + tierName(fromUsername), "vip_tier_id", id(fromUsername), "vip_tier_name", tierName(fromUsername));
    }

    /** fromUsername is the new add-on id. */
    @Override
    public void adminAttemptVipAddonChange(final String fromUsername, final UserCGAdmin user) {
        String notes = data("vip_addons").getString(id(fromUsername) + "", "");
        vipChange("adminAttemptVipAddonChange " + user.user.id + " addon " + fromUsername, user, false,
                "VIP add-on of " + user.user.username + " set to " + notes, "vip_tier_addon_id", id(fromUsername), "vip_tier_addon_notes", notes);
    }

    /** Moves the sender's "vip" record to the recipient and re-sends both. */
    @Override
    public void adminAttemptVIPTransfer(final UserCGAdmin transferUser, final UserCGAdmin receivingUser) {
        answer("adminAttemptVIPTransfer " + transferUser.user.id + " -> " + receivingUser.user.id, () -> {
            JsonValue from = find("users", "id", transferUser.user.id + "");
            JsonValue to = find("users", "id", receivingUser.user.id + "");
            // a copy: moving the node itself would keep its old sibling links
            put(to, "vip", new JsonReader().parse(from.get("vip").toJson(JsonWriter.OutputType.json)));
            from.remove("vip");
            engine().alertManager.alert("Transferred VIP from " + transferUser.user.username + " to " + receivingUser.user.username);
            engine().adminController.updateVipFocusUser(buildUser(from), 1);
            engine().adminController.updateVipFocusUser(buildUser(to), 2);
            engine().adminController.clearVipFields();
        });
    }

    // ------------------------------------------------------------------ board

    private WallThreadAdmin buildThread(JsonValue v) {
        WallThread t = engine().wallManager.getWall(v.getInt("wall")).getWallThread(v.getInt("id"));
        t.setName(v.getString("name"));
        t.setContent(v.getString("content"));
        t.setCreator(creator(v.getInt("creator")));
        t.setImagePath(v.getString("image", ""));
        t.setHidden(v.has("hidden"));
        t.setPostCount(v.getInt("count", 0));
        WallThreadAdmin a = new WallThreadAdmin(t);
        readFields(a, v.get("admin"));
        return a;
    }

    private WallPostAdmin buildPost(JsonValue v) {
        WallPost p = engine().wallManager.getWall(v.getInt("wall")).getWallThread(v.getInt("thread")).getWallPost(v.getInt("id"));
        p.setContent(v.getString("content"));
        p.setCreator(creator(v.getInt("creator")));
        p.setImagePath(v.getString("image", ""));
        p.setHidden(v.has("hidden"));
        p.setResponseCount(v.getInt("count", 0));
        WallPostAdmin a = new WallPostAdmin(p);
        readFields(a, v.get("admin"));
        return a;
    }

    private WallResponseAdmin buildResponse(JsonValue v) {
        WallResponse r = engine().wallManager.getWall(v.getInt("wall")).getWallThread(v.getInt("thread"))
                .getWallPost(v.getInt("post")).getResponse(v.getInt("id"));
        r.setContent(v.getString("content"));
        r.setCreator(creator(v.getInt("creator")));
        r.setImagePath(v.getString("image", ""));
        r.setHidden(v.has("hidden"));
        WallResponseAdmin a = new WallResponseAdmin(r);
        readFields(a, v.get("admin"));
        return a;
    }

    private void threads(String call, String key, int page) {
        answer(call, () -> {
            List<WallThreadAdmin> list = new ArrayList<>();
            for (JsonValue v : queue("threads", key, page)) {
                list.add(buildThread(v));
            }
            engine().updateAdminThreadModList(list);
        });
    }

    private void posts(String call, String key, int page) {
        answer(call, () -> {
            List<WallPostAdmin> list = new ArrayList<>();
            for (JsonValue v : queue("posts", key, page)) {
                list.add(buildPost(v));
            }
            engine().updateAdminPostModList(list);
        });
    }

    private void responses(String call, String key, int page) {
        answer(call, () -> {
            List<WallResponseAdmin> list = new ArrayList<>();
            for (JsonValue v : queue("responses", key, page)) {
                list.add(buildResponse(v));
            }
            engine().updateAdminResponseModList(list);
        });
    }

    @Override
    public void adminTopThreadFlagsLookup(FlagType flagType, final int numPage) {
        threads("adminTopThreadFlagsLookup " + flagType + " " + numPage, "reported", numPage);
    }

    @Override
    public void adminTopPostFlagsLookup(FlagType flagType, final int numPage) {
        posts("adminTopPostFlagsLookup " + flagType + " " + numPage, "reported", numPage);
    }

    @Override
    public void adminTopResponseFlagsLookup(FlagType flagType, final int numPage) {
        responses("adminTopResponseFlagsLookup " + flagType + " " + numPage, "reported", numPage);
    }

    @Override
    public void adminAutoHiddenThreadLookup(final int numPage) {
        threads("adminAutoHiddenThreadLookup " + numPage, "auto_hidden", numPage);
    }

    @Override
    public void adminAutoHiddenPostLookup(final int numPage) {
        posts("adminAutoHiddenPostLookup " + numPage, "auto_hidden", numPage);
    }

    @Override
    public void adminAutoHiddenResponseLookup(final int numPage) {
        responses("adminAutoHiddenResponseLookup " + numPage, "auto_hidden", numPage);
    }

    /** The "all" lookups have no caller in the admin tool. */
    @Override
    public void adminAllThreadLookup(final int numPage, final List<Integer> categoryList, final int numTodayFlags, final int numTotalFlags, final boolean showRemoved, final boolean isImages) {
        record("adminAllThreadLookup " + numPage);
    }

    @Override
    public void adminAllPostLookup(final int numPage, final List<Integer> categoryList, final int numTodayFlags, final int numTotalFlags, final boolean showRemoved, final boolean isImages) {
        record("adminAllPostLookup " + numPage);
    }

    @Override
    public void adminAllResponseLookup(final int numPage, final List<Integer> categoryList, final int numTodayFlags, final int numTotalFlags, final boolean showRemoved, final boolean isImages) {
        record("adminAllResponseLookup " + numPage);
    }

    /** userId is the board id and time the tile id, as AdminController.idUpdateThread passes them. */
    @Override
    public void adminIdThreadLookup(final String userId, final String time) {
        answer("adminIdThreadLookup " + userId + " " + time, () -> engine().adminController.updateAdminFocusThread(buildThread(find("threads", "id", time))));
    }

    /** Board id, tile id and post id, as AdminController.onPostSelectionChange passes them. */
    @Override
    public void adminIdPostLookup(final String userId, final String time, final String postId) {
        answer("adminIdPostLookup " + userId + " " + time + " " + postId, () -> engine().adminController.updateAdminFocusPost(buildPost(find("posts", "id", postId))));
    }

    @Override
    public void adminIdResponseLookup(final String userId, final String time, final String postId, final String responseId) {
        answer("adminIdResponseLookup " + userId + " " + time + " " + postId + " " + responseId,
                () -> engine().adminController.updateAdminFocusResponse(buildResponse(find("responses", "id", responseId))));
    }

    /** Marks the entry hidden in its record; the next answer shows it hidden. */
    private void hide(String call, String section, int id) {
        answer(call, () -> {
            put(find(section, "id", id + ""), "hidden", new JsonValue(true));
            engine().alertManager.alert("Hid " + section.substring(0, section.length() - 1) + " #" + id);
        });
    }

    @Override
    public void adminHideThreadManual(final WallThreadAdmin wallThread) {
        hide("adminHideThreadManual " + wallThread.wallThread.getId(), "threads", wallThread.wallThread.getId());
    }

    @Override
    public void adminHidePostManual(final WallPostAdmin wallPost) {
        hide("adminHidePostManual " + wallPost.wallPost.getId(), "posts", wallPost.wallPost.getId());
    }

    @Override
    public void adminHideResponseManual(final WallResponseAdmin wallResponse) {
        hide("adminHideResponseManual " + wallResponse.wallResponse.getId(), "responses", wallResponse.wallResponse.getId());
    }

    @Override
    public void adminDestroyQueryManager() {
        record("adminDestroyQueryManager");
    }

    // ------------------------------------------------------------------ push

    /** One PushMessage per registered device ("push_targets"), and the device counts, android then kindle. */
    @Override
    public void populateRegInfoUserGroup(final List<PushMessage> pushMessages, final List<Integer> devicePlatformCount) {
        answer("populateRegInfoUserGroup", () -> {
            pushMessages.clear();
            for (JsonValue target = data("push_targets").child; target != null; target = target.next) {
                pushMessages.add(json.readValue(PushMessage.class, target));
            }
            devicePlatformCount.clear();
            for (int count : data("device_counts").asIntArray()) {
                devicePlatformCount.add(count);
            }
        });
    }

    /** Sends the message to every registered device and returns how many it sent. */
    @Override
    public int adminPushMessage(PushMessage pushMessage) {
        record("adminPushMessage " + pushMessage.title + ": " + pushMessage.message);
        return data("push_targets").size;
    }

    @Override
    public int pushMessageAndroid(PushMessage pushMessage) {
        record("pushMessageAndroid " + pushMessage.title);
        return 1;
    }

    @Override
    public int pushMessageKindle(PushMessage pushMessage) {
        record("pushMessageKindle " + pushMessage.title);
        return 1;
    }

    @Override
    public void populateUserMessagesAndPush(final boolean forMobile) {
        record("populateUserMessagesAndPush " + forMobile);
    }
}
