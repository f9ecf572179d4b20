/*
 * Drives the running game the way a moderator's taps would and checks what it sends. Each test
 * gets the logged-in "moddy" session from moderator(), opens a report or menu as the UI buttons
 * do, and taps buttons looked up by field name. It then reads the requests GameServer recorded
 * after a size mark, and the alert manager's message. Game.engine and its login outlive each test,
 * so the setup checks the current session before acting, and signOutModerator logs the moderator
 * out after the class. The tap helpers blank the alert message first, so a repeated reply text
 * still counts as new.
 */
package com.drarora.desktop;

import com.briradex.engine.EngineController;
import com.briradex.engine.EngineController.EngineStateType;
import com.briradex.engine.EngineController.FragmentStateType;
import com.briradex.engine.input.InputField;
import com.briradex.engine.network.ConnectionManager;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.orm.WallPost;
import com.briradex.engine.ui.base.SlideBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.slides.SlideModAction;
import com.drarora.GameProvider;
import com.drarora.ui.fragments.ReportFragment;
import com.smartfoxserver.v2.entities.data.ISFSObject;

import org.junit.AfterClass;
import org.junit.Test;
import org.lwjgl.glfw.GLFW;

import java.util.List;

import standin.GameServer;

import static com.drarora.desktop.Game.field;
import static com.drarora.desktop.Game.requests;
import static com.drarora.desktop.Game.setField;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * In-app moderation: the stand-in's data user "moddy" is a moderator of level 2 (its own
 * $Bub.chk reply entry); alice (1002) is not muted, bob (1003) is muted, by their $Mod.GtUsrInf data.
 */
public class ModerationTest {

    /** A moderator's report on a user shows the mod view; actions send their request and show the reply's message. */
    @Test
    public void moderatorRemovesAPictureAndMutesAUser() {
        EngineController engine = moderator();
        GameProvider game = (GameProvider) engine.game;
        UserCG alice = reportOnUser(engine, 1002);
        // reportOnUser only waited for muteCount to become positive; this pins the exact count
        // that came from the $Mod.GtUsrInf reply for 1002.
        assertEquals(2, (int) Game.call(() -> alice.muteCount));
        assertFalse(Game.call(alice::getGlobalMuted));

        // The text typed into the view's shared inputField is what the next action request carries
        // as mod_comment.
        Game.run(() -> ((InputField) field(game.reportModFragment, "inputField")).setContent("rude picture"));
        ISFSObject removed = tapAndGetRequest(game.reportModFragment, "removePic", "$Mod.RmvAvPicUsr");
        assertEquals(1002, (int) removed.getInt("user_id_remove"));
        assertEquals("rude picture", removed.getUtfString("mod_comment"));
        // The reply comes after the request, so its message is waited for rather than asserted at
        // once.
        Game.waitUntil("the reply's message", () -> "Avatar picture removed".equals(field(engine.alertManager, "message")));

        Game.run(() -> ((InputField) field(game.reportModFragment, "inputField")).setContent("spamming"));
        // Plain tap: for a user who is not muted, mute opens a popup instead of sending a request.
        tap(game.reportModFragment, "mute");
        // The popup's reason field is filled with the comment typed in the report view
        // ("spamming").
        Game.waitUntil("the mute popup with the reason", () -> game.muteModFragment.fullyOpen
                && "spamming".equals(((InputField) field(game.muteModFragment, "reasonField")).getContent()));
        // Duration button index 1 is the one that yields 24 mute hours, as the assertion below
        // shows.
        ISFSObject mute = tapAndGetRequest(((Button[]) field(game.muteModFragment, "durationButtons"))[1], "$Mod.MuteUsr");
        assertEquals(1002, (int) mute.getInt("user_id_mute"));
        assertEquals(24, (int) mute.getInt("mute_hours"));
        assertEquals("spamming", mute.getUtfString("mod_comment"));
        // For a user who is not muted the request sets a mute, so unmute is false.
        assertFalse(mute.getBool("unmute"));
        Game.waitUntil("the reply's message", () -> "Mute updated".equals(field(engine.alertManager, "message")));
    }

    /** A muted user shows the time left and reason; unmuting asks first, then sends the unmute. */
    @Test
    public void moderatorUnmutesAfterConfirmation() {
        EngineController engine = moderator();
        GameProvider game = (GameProvider) engine.game;
        UserCG bob = reportOnUser(engine, 1003);
        assertTrue(Game.call(bob::getGlobalMuted));
        // getMuteTimeLeft gives a text whose exact value depends on the remaining time, so only
        // its " left" ending is checked.
        assertTrue(Game.call(bob::getMuteTimeLeft).endsWith(" left"));
        assertEquals("insults in chat", Game.call(() -> bob.lastModMuteComment));

        // Marks the count of recorded requests so requests(before, ...) only sees what is sent
        // from here on.
        int before = GameServer.get().received.size();
        // For a muted user the same mute button leads to a confirmation and not the duration
        // popup.
        tap(game.reportModFragment, "mute");
        Game.waitUntil("the unmute confirmation", () -> game.generalFragment.fullyOpen
                && engine.fragmentManager.getGeneralFragmentStateType() == EngineController.GeneralFragmentStateType.UNMUTE_ARE_YOU_SURE);
        // Proves the confirmation step gates the request: nothing with this cmd was sent since the
        // mark.
        assertTrue("nothing is sent before the confirmation", requests(before, "$Mod.MuteUsr").isEmpty());
        ISFSObject unmute = tapAndGetRequest(game.generalFragment, "confirm", "$Mod.MuteUsr");
        assertEquals(1003, (int) unmute.getInt("user_id_mute"));
        assertTrue(unmute.getBool("unmute"));
        Game.waitUntil("the reply's message", () -> "Mute updated".equals(field(engine.alertManager, "message")));
    }

    /** Rule: removing a bio needs a comment of at least 3 characters. */
    @Test
    public void removingABioNeedsAComment() {
        EngineController engine = moderator();
        GameProvider game = (GameProvider) engine.game;
        reportOnUser(engine, 1002);
        int before = GameServer.get().received.size();
        // "no" is 2 characters, one short of the 3 required, so the tap must give an alert and
        // send nothing.
        Game.run(() -> ((InputField) field(game.reportModFragment, "inputField")).setContent("no"));
        tap(game.reportModFragment, "removeBio");
        Game.waitUntil("the comment alert", () -> "Comments needed to remove bio".equals(field(engine.alertManager, "message")));
        assertTrue(requests(before, "Mod.RmvPrfBio").isEmpty());
        // "phone number" passes the length rule, so the second tap sends the request.
        Game.run(() -> ((InputField) field(game.reportModFragment, "inputField")).setContent("phone number"));
        ISFSObject removed = tapAndGetRequest(game.reportModFragment, "removeBio", "Mod.RmvPrfBio");
        assertEquals("phone number", removed.getUtfString("mod_comment"));
        Game.waitUntil("the reply's message", () -> "Bio removed".equals(field(engine.alertManager, "message")));
    }

    /** A report on a post opens the board-moderation view; hide sends, unhide asks first and sends. */
    @Test
    public void moderatorHidesAndUnhidesAPost() {
        EngineController engine = moderator();
        GameProvider game = (GameProvider) engine.game;
        // as the post's Report button does
        Game.run(() -> {
            // Wall 1, thread 11, post 101 come from GameServer's data.
            WallPost post = engine.wallManager.getWall(1).getWallThread(11).getWallPost(101);
            engine.wallManager.setFocusWallThread(post.getThread());
            engine.wallManager.setFocusWallPost(post);
            engine.transitionManager.setReportTarget(ReportFragment.ReportTarget.POST);
            engine.game.openFragment(FragmentStateType.REPORT, true);
        });
        // statusString reads "Visible" before the hide, which shows the content's state was
        // loaded.
        Game.waitUntil("the board-moderation view with the content's state", () -> game.reportModBoardFragment.fullyOpen
                && "Visible".equals(field(game.reportModBoardFragment, "statusString")));

        Game.run(() -> ((InputField) field(game.reportModBoardFragment, "inputField")).setContent("spam"));
        ISFSObject hide = tapAndGetRequest(game.reportModBoardFragment, "hide", "$Mod.HdCntMod");
        assertEquals(101, (int) hide.getInt("pid"));
        assertEquals(-1, (int) hide.getInt("rid"));
        assertTrue(hide.getBool("hide"));
        assertFalse(hide.getBool("hide_pic"));
        assertEquals("spam", hide.getUtfString("mod_comment"));
        Game.waitUntil("the reply's message", () -> "Board content updated".equals(field(engine.alertManager, "message")));

        // The same hide button, now on hidden content, asks for confirmation instead of sending.
        tap(game.reportModBoardFragment, "hide");
        Game.waitUntil("the unhide confirmation", () -> game.generalFragment.fullyOpen
                && engine.fragmentManager.getGeneralFragmentStateType() == EngineController.GeneralFragmentStateType.UNHIDE_CONTENT_ARE_YOU_SURE);
        ISFSObject unhide = tapAndGetRequest(game.generalFragment, "confirm", "$Mod.HdCntMod");
        assertEquals(101, (int) unhide.getInt("pid"));
        assertFalse(unhide.getBool("hide"));
        // The input field still holds "spam" from the hide, so the unhide carries the same
        // comment.
        assertEquals("spam", unhide.getUtfString("mod_comment"));
    }

    /** Right-hand menu -> Mod lists the recent user actions, and the board actions on the second tab. */
    @Test
    public void moderatorSeesTheModerationHistory() {
        EngineController engine = moderator();
        GameProvider game = (GameProvider) engine.game;
        Game.run(() -> engine.rightFragment.open());
        // Tapping is only done after the menu has finished opening, when its "opening" flag is
        // false.
        Game.waitUntil("the right-hand menu", () -> !(Boolean) field(engine.rightFragment, "opening"));
        // menuButton finds the entry by its label; the test expects moderators to have a "Mod"
        // entry.
        Game.tap(menuButton(engine, "Mod"));
        // GameServer's data holds two user actions; waiting for the count also waits for the reply
        // to fill the pane.
        Game.waitUntil("the user actions", () -> game.modOverviewFragment.fullyOpen && slides(game, "userPane").size() == 2);
        // Slide 0 is bob's mute by moddy with the same comment bob's mod info carries.
        SlideModAction first = (SlideModAction) Game.call(() -> slides(game, "userPane").get(0));
        assertEquals("bob", first.user.username);
        assertEquals("moddy", first.modUser.username);
        assertEquals("insults in chat", first.comment);

        // tab2 switches to the board actions, listed in boardPane.
        tap(game.modOverviewFragment, "tab2");
        Game.waitUntil("the board actions", () -> slides(game, "boardPane").size() == 1);
        SlideModAction board = (SlideModAction) Game.call(() -> slides(game, "boardPane").get(0));
        // assertSame checks the slide points at the very WallPost object the wall manager holds
        // for post 103, not an equal one.
        assertSame(Game.call(() -> engine.wallManager.getWall(1).getWallThread(11).getWallPost(103)), board.content);
        // Closes the overview so no later test starts with it open.
        Game.run(() -> game.modOverviewFragment.close());
    }

    /** Without a moderator level a report on a user is the normal report screen, and the menu has no Mod. */
    @Test
    public void nonModeratorGetsTheNormalReportScreen() {
        EngineController engine = Game.start(false);
        // A moderator session left by an earlier test is dropped first, since Game.start(false)
        // keeps any existing login.
        if (Game.call(() -> engine.userPrefs.moderatorLevel > 0)) {
            Game.guest();
        }
        Game.loggedIn();
        int before = GameServer.get().received.size();
        Game.run(() -> {
            // Same steps as reportOnUser, but the user view must not appear for this session.
            engine.state.setFocusUser(engine.initializer.getUser(1002));
            engine.transitionManager.setReportTarget(ReportFragment.ReportTarget.USER);
            engine.game.openFragment(FragmentStateType.REPORT, true);
        });
        GameProvider game = (GameProvider) engine.game;
        Game.waitUntil("the normal report screen", () -> game.reportFragment.fullyOpen);
        assertFalse(Game.call(() -> game.reportModFragment.opening || game.reportModFragment.fullyOpen));
        // No mod info is requested for a user without a moderator level.
        assertTrue(requests(before, "$Mod.GtUsrInf").isEmpty());
        Game.run(() -> game.reportFragment.close());
    }

    /**
     * Game.engine may be null if no test in the class started the game, hence the null check.
     */
    @AfterClass
    public static void signOutModerator() {
        // the next test class must not find the moderator logged in
        if (Game.engine != null && Game.call(() -> Game.engine.userPrefs.moderatorLevel > 0)) {
            Game.guest();
        }
    }

    /** The moderator "moddy" logged in (as from the landing screen's Log in) on the home screen in a room. */
    private static EngineController moderator() {
        EngineController engine = Game.start(false);
        // Reuses an existing official "moddy" session; otherwise goes to guest first and logs in
        // with moddy's credentials.
        if (!Game.call(() -> engine.connectionManager.isOFFICIAL_USER() && "moddy".equals(engine.connectionManager.getUsername()))) {
            Game.guest();
            Game.run(() -> engine.netManager.loginSfsExistingEmail("moddy", "secret12", false));
        }
        // The session is only usable when level 2 is applied, the home state is reached, and the
        // connection is in a real room rather than the holding room.
        Game.waitUntil("the moderator on the home screen in a room", () -> engine.userPrefs.moderatorLevel == 2
                && engine.state.stateType == EngineStateType.HOME
                && engine.connectionManager.getStatus() == ConnectionManager.Status.IN_A_ROOM
                && engine.roomManager.getCurrentRoom() != engine.roomManager.getHoldingRoom());
        Game.run(() -> {
            // Iterates over an array copy of the open fragments, since closing one may change that
            // list.
            for (Object open : engine.fragmentManager.getOpenFragments().toArray()) {
                if (open instanceof com.briradex.engine.ui.base.PopupFragmentBase) {
                    ((com.briradex.engine.ui.base.FragmentBase) open).close();
                }
            }
        });
        // Returns only after no popup remains open, so a test's first tap is not taken by a
        // leftover popup.
        Game.waitUntil("no popup open", () -> engine.fragmentManager.getOpenFragments().stream()
                .noneMatch(f -> f instanceof com.briradex.engine.ui.base.PopupFragmentBase));
        return engine;
    }

    /** Reports on the user as the avatar popup's Report does; waits for the mod view with the user's mod info. */
    private static UserCG reportOnUser(EngineController engine, int id) {
        GameProvider game = (GameProvider) engine.game;
        UserCG user = Game.call(() -> engine.initializer.getUser(id));
        int before = GameServer.get().received.size();
        Game.run(() -> {
            engine.state.setFocusUser(user);
            engine.transitionManager.setReportTarget(ReportFragment.ReportTarget.USER);
            engine.game.openFragment(FragmentStateType.REPORT, true);
        });
        // Both conditions are needed: the view being open does not mean the $Mod.GtUsrInf request
        // has gone out.
        Game.waitUntil("the mod view", () -> game.reportModFragment.fullyOpen && !requests(before, "$Mod.GtUsrInf").isEmpty());
        // A positive muteCount is the sign that the mod info reply was written into the user
        // object.
        Game.waitUntil("the mod info applied", () -> user.muteCount > 0);
        return user;
    }

    private static List<SlideBase> slides(GameProvider game, String pane) {
        // The pane is read through the reflective field helper, since it is not exposed directly.
        return ((com.briradex.engine.ui.element.Pane) field(game.modOverviewFragment, pane)).getSlides();
    }

    @SuppressWarnings("unchecked")
    private static Button menuButton(EngineController engine, String label) {
        // Optional.get throws NoSuchElementException when no menu entry has the label, which fails
        // the test.
        return Game.call(() -> ((List<Button>) field(engine.rightFragment, "menuList")).stream()
                .filter(b -> label.equals(b.label)).findFirst().get());
    }

    private static ISFSObject tapAndGetRequest(Object fragment, String button, String cmd) {
        // Looks the button up by its field name on the fragment, then delegates.
        return tapAndGetRequest((Button) field(fragment, button), cmd);
    }

    /** Taps the button and returns the params of the request with that cmd it sent. */
    private static ISFSObject tapAndGetRequest(Button button, String cmd) {
        // The mark is taken before the tap, so get(0) below is the first request with this cmd
        // sent after it.
        int before = GameServer.get().received.size();
        forgetTheLastAlert();
        Game.tap(button);
        Game.waitUntil(cmd + " sent", () -> !requests(before, cmd).isEmpty());
        return requests(before, cmd).get(0).params;
    }

    private static void tap(Object fragment, String button) {
        forgetTheLastAlert();
        Game.tap((Button) field(fragment, button));
    }

    /** So that the same message shown again after a tap is seen as new. */
    private static void forgetTheLastAlert() {
        // Blanking the message lets a waitUntil on an equal text see only a message shown after
        // the tap.
        Game.run(() -> setField(Game.engine.alertManager, "message", ""));
    }
}
