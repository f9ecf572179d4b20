package com.drarora.desktop;

import com.briradex.engine.EngineController;
import com.briradex.engine.admin.AdminController;
import com.briradex.engine.admin.AdminController.AdminViewMode;
import com.briradex.engine.admin.AdminController.FlagType;
import com.briradex.engine.admin.AdminController.ObjectType;
import com.briradex.engine.admin.UserCGAdmin;
import com.briradex.engine.admin.WallPostAdmin;
import com.briradex.engine.admin.WallThreadAdmin;
import com.briradex.engine.input.InputField;
import com.briradex.engine.network.PushMessage;
import com.briradex.engine.ui.base.SlideBase;
import com.briradex.engine.ui.slides.SlideWallPostAdmin;
import com.briradex.engine.ui.slides.SlideWallResponseAdmin;

import org.junit.AfterClass;
import org.junit.Test;

import java.util.List;

import static com.drarora.desktop.Game.field;
import static com.drarora.desktop.Game.setField;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The admin tool (the program started with adminPriv) against the admin backend stand-in: one test
 * per job (J44-J48). Text fields are filled and submitted and the views' own handlers called; where
 * a button only hands the focused entry to the backend, the test makes that same call.
 */
public class AdminToolTest {

    static EngineController engine;

    /** The admin tool, initialised, showing the tab of the given mode. */
    private static AdminController admin(AdminViewMode mode) {
        engine = Game.start(true);
        Game.waitUntil("the admin tool", () -> engine.isGAME_INITIALIZED());
        Game.run(() -> engine.adminController.setMode(mode));
        return engine.adminController;
    }

    private static void type(Object view, String field, String text) {
        ((InputField) field(view, field)).setContent(text);
    }

    private static void waitForCall(String call) {
        Game.waitUntil("the stand-in to receive " + call, () -> Game.resolver.calls.contains(call));
    }

    @AfterClass
    public static void backToTheGame() {
        Game.stop();
    }

    /** J44: search by name (typed with a capital), id and uuid; a ban and a delete reach the backend; an unknown name clears the focus. */
    @Test
    public void findAndBanUsers() {
        AdminController ac = admin(AdminViewMode.BAN);
        Game.run(() -> {
            type(ac.banView, "findByName", "Alice");
            ((InputField) field(ac.banView, "findByName")).submit();
        });
        Game.waitUntil("alice's details", () -> ac.getFocusObject() == ObjectType.USER && ac.focusUser != null
                && ac.focusUser.id.equals("1002") && ac.focusUser.uuid.equals("a1c3-0002-uuid") && ac.focusUser.deviceModel.equals("Pixel 4a"));

        // BAN UUID (and TAB) and DELETE hand the focused user over
        Game.run(() -> {
            engine.actionResolver.adminBanUserUuid(ac.focusUser, ac.userModView.getBanReason());
            engine.actionResolver.adminDeleteUser(Integer.parseInt(ac.focusUser.id));
        });
        waitForCall("adminBanUser uuid 1002 a1c3-0002-uuid ()");
        waitForCall("adminDeleteUser 1002");

        Game.run(() -> {
            type(ac.banView, "findByName", "");
            type(ac.banView, "findByID", "1003");
            ac.banView.attemptSearch();
        });
        Game.waitUntil("bob by id", () -> ac.focusUser != null && ac.focusUser.username.equals("bob"));
        Game.run(() -> {
            type(ac.banView, "findByID", "");
            type(ac.banView, "findByUUID", "dave-0005-uuid");
            ac.banView.attemptSearch();
        });
        Game.waitUntil("dave by uuid", () -> ac.focusUser != null && ac.focusUser.username.equals("dave"));
        Game.run(() -> {
            type(ac.banView, "findByName", "nobody");
            ac.banView.attemptSearch();
        });
        Game.waitUntil("no focused user", () -> ac.focusUser == null);
        Game.run(() -> type(ac.banView, "findByUUID", ""));
    }

    /** J45: the three user queues list the stand-in's entries; mute and picture removal act on the focused user. */
    @Test
    public void userReportQueues() {
        AdminController ac = admin(AdminViewMode.MOD_USER);
        Game.waitUntil("the reported users", () -> ((List<?>) field(ac.userModView, "users")).size() == 3);
        Game.run(() -> {
            // a tile tap
            UserCGAdmin bob = Game.<List<UserCGAdmin>>field(ac.userModView, "users").get(0);
            ac.setFocusObject(ObjectType.USER, false);
            ac.focusUserUpdate(bob);
            ac.userModView.onMutePressed(true);
            ac.userModView.onMutePressed(false);
        });
        assertEquals("bob", ac.focusUser.username);
        assertTrue(ac.userModView.getBanReason(), ac.userModView.getBanReason().startsWith("reported: picture 3"));
        waitForCall("adminMuteUser 1003 24 chat");
        waitForCall("adminMuteUser 1003 24 picture");

        Game.run(() -> ac.setMode(AdminViewMode.AUTO_USER));
        Game.waitUntil("the automatically flagged users", () -> ((List<?>) field(ac.userAutoView, "users")).size() == 2);
        Game.run(() -> ac.setMode(AdminViewMode.MODERATED_USER));
        Game.waitUntil("the muted users", () -> ((List<?>) field(ac.userModeratedView, "users")).size() == 1
                && Game.<List<String>>field(ac.userModeratedView, "captions").get(0).startsWith("muted, 24h"));
    }

    /** J46: the board queues list tiles, posts and responses; selecting moves the selection that HIDE acts on. */
    @Test
    public void boardReportQueues() {
        AdminController ac = admin(AdminViewMode.MOD_WALL);
        Game.waitUntil("the reported tiles", () -> ((List<?>) field(ac.wallModView, "threads")).size() == 2);
        Game.run(() -> {
            ac.setFocusObject(ObjectType.THREAD, false);
            ac.idUpdateThread("1", "11");
        });
        Game.waitUntil("the focused tile", () -> ac.focusThread != null && ac.focusThread.wallThread.getName().equals("rate my room"));

        Game.run(() -> engine.actionResolver.adminTopPostFlagsLookup(FlagType.ALL, 0));
        Game.waitUntil("the reported posts", () -> slides(ac).size() == 2 && slides(ac).get(0) instanceof SlideWallPostAdmin);
        Game.run(() -> {
            ((SlideWallPostAdmin) slides(ac).get(0)).onOpenClicked();
            ((SlideWallPostAdmin) slides(ac).get(1)).onOpenClicked();
        });
        Game.waitUntil("post 102 focused", () -> ac.getFocusObject() == ObjectType.POST && ac.focusPost != null && ac.focusPost.wallPost.getId() == 102);
        assertEquals(1, ac.selectedPosts.size());
        WallPostAdmin selected = ac.selectedPosts.get(0);
        assertEquals(102, selected.wallPost.getId());
        assertFalse(Game.call(() -> ((SlideWallPostAdmin) slides(ac).get(0)).selected));
        Game.run(() -> engine.actionResolver.adminHidePostManual(selected));
        waitForCall("adminHidePostManual 102");

        Game.run(() -> engine.actionResolver.adminTopResponseFlagsLookup(FlagType.ALL, 0));
        Game.waitUntil("the reported responses", () -> slides(ac).size() == 2 && slides(ac).get(1) instanceof SlideWallResponseAdmin);
        Game.run(() -> ((SlideWallResponseAdmin) slides(ac).get(1)).onOpenClicked());
        Game.waitUntil("response 1003 focused", () -> ac.getFocusObject() == ObjectType.RESPONSE
                && ac.focusResponse != null && ac.focusResponse.wallResponse.getId() == 1003);

        Game.run(() -> ac.setMode(AdminViewMode.AUTO_WALL));
        Game.waitUntil("the auto hidden tiles", () -> {
            List<WallThreadAdmin> threads = field(ac.wallModView, "threads");
            return threads.size() == 1 && threads.get(0).auto_hidden && threads.get(0).wallThread.isHidden();
        });
    }

    private static List<SlideBase> slides(AdminController ac) {
        return ac.wallModView.scroller.getPanes().get(0).getSlides();
    }

    /** J47: counts, a tier change, a grant through the grant form, and a transfer show on the VIP tab. */
    @Test
    public void manageVip() {
        AdminController ac = admin(AdminViewMode.VIP);
        Game.run(() -> engine.actionResolver.adminGetVIPCountInfo());
        Game.waitUntil("the VIP counts", () -> ac.vipCountString.startsWith("VIP users:"));

        Game.run(() -> {
            type(ac.vipView, "findByNameInputField", "alice");
            ac.vipView.attemptSearch();
        });
        Game.waitUntil("alice's VIP", () -> ac.focusUserVipAdmin1 != null && ac.focusUserVipAdmin1.user.username.equals("alice"));
        Game.run(() -> {
            type(ac.vipView, "tierIdChangeInputField", "3");
            ac.vipView.attemptVipTierChange();
        });
        Game.waitUntil("alice on tier 3", () -> ac.focusUserVipAdmin1.vip_tier_id == 3 && ac.focusUserVipAdmin1.vip_tier_name.equals("Platinum"));

        try {
            Game.run(() -> {
                setField(ac.vipView, "tierAddonMode", false);
                setField(ac.vipView, "vipGrantMode", true);
                setField(ac.vipView, "grantAdminVipChecked", true);
                type(ac.vipView, "findByNameInputFieldGrant", "erin");
                ac.vipView.attemptSearchGrant();
            });
            Game.waitUntil("erin without VIP", () -> ac.focusUserVipAdmin1.user.username.equals("erin") && !ac.focusUserVipAdmin1.has_vip);
            Game.run(() -> {
                type(ac.vipView, "grantVipTierIdInput", "1");
                type(ac.vipView, "grantVipGiftDaysInput", "30");
                ((InputField) field(ac.vipView, "grantVipTierIdInput")).submit();
            });
            Game.waitUntil("erin granted Silver", () -> ac.focusUserVipAdmin1.has_vip && ac.focusUserVipAdmin1.admin_gifted_vip
                    && ac.focusUserVipAdmin1.vip_tier_name.equals("Silver") && ac.focusUserVipAdmin1.vip_days_count == 30);
        } finally {
            Game.run(() -> {
                setField(ac.vipView, "vipGrantMode", false);
                setField(ac.vipView, "tierAddonMode", true);
            });
        }

        Game.run(() -> ac.nameUpdateVIP("bob", 2));
        Game.waitUntil("bob as recipient", () -> ac.focusUserVipAdmin2 != null && !ac.focusUserVipAdmin2.has_vip);
        Game.run(() -> engine.actionResolver.adminAttemptVIPTransfer(ac.focusUserVipAdmin1, ac.focusUserVipAdmin2));
        Game.waitUntil("the VIP moved to bob", () -> ac.focusUserVipAdmin2.has_vip && ac.focusUserVipAdmin2.vip_tier_id == 1
                && !ac.focusUserVipAdmin1.has_vip);
    }

    /** J48: the push tab loads the audience; sending the composed push reports how many devices took it. */
    @Test
    public void sendMassPush() {
        AdminController ac = admin(AdminViewMode.PUSH_MESSAGING);
        Game.waitUntil("the audience", () -> ((List<?>) field(ac.pushView, "audience")).size() == 3
                && field(ac.pushView, "devicePlatformCount").toString().equals("[2, 1]"));
        Game.run(() -> {
            type(ac.pushView, "title", "Hello");
            type(ac.pushView, "message", "New rooms are open");
        });
        int sent = Game.call(() -> engine.actionResolver.adminPushMessage(new PushMessage(
                ((InputField) field(ac.pushView, "title")).getContent(), ((InputField) field(ac.pushView, "message")).getContent())));
        assertEquals(3, sent);
        waitForCall("adminPushMessage Hello: New rooms are open");
    }
}
