/*
 * Drives the running program through Game's render-thread helpers to check the home room, its
 * chat, the avatar popup, room browsing and joining, and how room-group and favourite replies are
 * parsed. Each test starts with home(), which logs in through Game.loggedIn, swaps in a recording
 * AlertManager once per class, closes whatever sits over the home screen and joins Teen Chat 1, so
 * the tests do not depend on their order. Program state is read with Game.call and the reflective
 * Game.field. Taps go through Game.tapAt, so the program receives them as mouse input. Requests
 * are checked by scanning GameServer.get().received from an index taken just before the action.
 * After the class, restoreAlerts puts back the program's own alert manager and turns the
 * empty-room prompt off.
 */
package com.drarora.desktop;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Rectangle;
import com.briradex.engine.AlertManager;
import com.briradex.engine.EngineController;
import com.briradex.engine.EngineController.EngineStateType;
import com.briradex.engine.EngineController.FragmentStateType;
import com.briradex.engine.assets.Cacheable;
import com.briradex.engine.input.InputField;
import com.briradex.engine.network.ChatMessage;
import com.briradex.engine.network.ConnectionManager;
import com.briradex.engine.network.PrefType;
import com.briradex.engine.orm.RoomCG;
import com.briradex.engine.orm.RoomGroupCG;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.ui.base.FragmentBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Label;
import com.drarora.GameProvider;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

import org.junit.AfterClass;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import sfs2x.client.SmartFox;
import sfs2x.client.requests.ExtensionRequest;
import sfs2x.client.requests.JoinRoomRequest;
import sfs2x.client.requests.LoginRequest;
import standin.GameServer;

import static com.drarora.desktop.Game.field;
import static com.drarora.desktop.Game.requests;
import static com.drarora.desktop.Game.tap;
import static com.drarora.desktop.Game.tapAt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The home room, public chat, avatar popup, room browsing and the empty-room prompt,
 * against the stand-in's data: alice (1002) sits in Teen Chat 1, bob (1003) in Teen Chat 3 (room of
 * one), Teen Chat 2 is empty; the Music group lists a Music 3 the server does not have.
 */
public class HomeAndRoomsTest {

    /**
     * Shared handle to the running program. Each home() call reassigns it, because Game may have
     * restarted the program between tests.
     */
    static EngineController engine;
    /**
     * The engine's game cast to GameProvider, so tests can reach its fragments by field.
     */
    static GameProvider game;
    /** Every alert shown while this class runs, oldest first. */
    static final List<String> alerts = new CopyOnWriteArrayList<>();
    /**
     * The program's own AlertManager, saved the first time home() replaces it so restoreAlerts can
     * put it back. It stays null until some test has called home().
     */
    static AlertManager programAlerts;

    /**
     * Fragments that can sit over the home screen. closeOverHome closes each one and waits until
     * none is open, so a fragment left open by one test does not carry into the next.
     */
    static final FragmentStateType[] OVER_HOME = {FragmentStateType.AVATAR_POPUP, FragmentStateType.PROFILE,
            FragmentStateType.MESSAGES, FragmentStateType.REPORT, FragmentStateType.IMAGE_FOCUS,
            FragmentStateType.CHAT_RULES_AGREEMENT, FragmentStateType.ROOM_LIST, FragmentStateType.ROOM_LIST_TILES,
            FragmentStateType.ROOM_GROUP_POPOP, FragmentStateType.NO_USERS_IN_ROOM};

    // ---- the home room

    /** The room holds alice with her name; the header names the room and its count; a tap on the floor moves you. */
    @Test
    public void roomShowsItsPeopleAndATapOnTheFloorMovesYou() {
        home();
        UserCG alice = alice();
        // shownName and shownCount are the header's private fields, read by reflection. The count
        // is compared with the size of the room's user list, which is read on the render thread.
        assertEquals("Teen Chat 1", field(game.roomHeaderFragment, "shownName"));
        assertEquals(Game.call(() -> engine.roomManager.getCurrentRoom().getUsers().size()), field(game.roomHeaderFragment, "shownCount"));
        assertTrue(Game.call(() -> engine.roomManager.getCurrentRoom().getUsers().contains(alice)));

        UserCG self = Game.call(() -> engine.initializer.getSelf());
        // Tries four stage fractions in turn and takes the first spot covered by neither alice's
        // avatar nor yours, because a tap on an avatar opens its popup instead. Example: for a
        // stage at x 0 with width 480, the fraction 0.9 gives x 432. The fractions are returned as
        // well, since the avatar's lastX and lastY are compared as fractions of the stage.
        float[] spot = Game.call(() -> {
            Rectangle stage = engine.game.getHomeStage().getBounds();
            for (float[] f : new float[][] {{0.9f, 0.15f}, {0.1f, 0.85f}, {0.9f, 0.85f}, {0.1f, 0.15f}}) {
                float x = stage.x + stage.width * f[0], y = stage.y + stage.height * f[1];
                if (!alice.avatar.avatarBounds.contains(x, y) && !self.avatar.avatarBounds.contains(x, y)) {
                    return new float[] {x, y, f[0], f[1]};
                }
            }
            // Thrown inside Game.call, so it reaches the test as an AssertionError.
            throw new IllegalStateException("no free floor");
        });
        tapAt(spot[0], spot[1]);
        // x, y went to the stand-in as user variables and came back as the avatar's new target
        Game.waitUntil("your avatar heading for the tapped spot", () -> Math.abs((float) field(self.avatar, "lastX") - spot[2]) < 0.02f
                && Math.abs((float) field(self.avatar, "lastY") - spot[3]) < 0.02f);
        // The user variable "x" holds the tapped fraction, not pixels, and must match within 0.02.
        assertEquals(spot[2], self.getUserSFS().getVariable("x").getDoubleValue(), 0.02);
    }

    /** The room's history shows; the first line asks for the chat rules, then it and the next line come back in order. */
    @Test
    public void chatShowsHistoryAndLinesSentAfterAgreeingToTheRules() {
        home();
        // Clearing the agreement flag makes the first line sent bring up the chat rules.
        Game.run(() -> engine.userPrefs.setToggleableSetting(PrefType.AGREED_TO_CHAT_TERMS, false));
        Game.waitUntil("the room's history", () -> chatLines().contains("alice: hi everyone"));
        // Waits more than two seconds so the first line is not refused as sent too soon, the case
        // the next test triggers on purpose.
        Game.sleep(2100);

        say("hello room");
        Game.waitUntil("the chat rules", () -> game.rulesChatAgreementFragment.fullyOpen);
        // The line is held back until the rules are agreed to.
        assertFalse(chatLines().contains("tester: hello room"));
        // Taps the five checkboxes and then "yep", pausing after each so the program handles every
        // tap on its own frame.
        for (String box : new String[] {"checkExplicit", "checkRude", "checkUnderage", "checkSpam", "checkIndecent", "yep"}) {
            tap((Button) field(game.rulesChatAgreementFragment, box));
            Game.sleep(100);
        }
        // The line shows only once it comes back from the room, not when it is submitted.
        Game.waitUntil("the line back from the room", () -> chatLines().contains("tester: hello room"));

        Game.sleep(2100);
        say("second line");
        Game.waitUntil("the second line below the first", () -> {
            List<String> lines = chatLines();
            // indexOf gives -1 for a missing line, so this holds only once the second line is
            // present and sits after the first.
            return lines.indexOf("tester: second line") > lines.indexOf("tester: hello room");
        });
    }

    /** Chat rules: an empty or hasty line is not sent, a third identical line is shown only here, a muted user sees their own line. */
    @Test
    public void chatRefusesEmptyAndHastyLinesKeepsRepeatsLocalAndShowsAMutedUsersOwnLine() {
        home();
        // The terms are preset as agreed, so lines go out without the rules prompt.
        Game.run(() -> engine.userPrefs.setToggleableSetting(PrefType.AGREED_TO_CHAT_TERMS, true));
        Game.sleep(2100);
        // Only requests received after this index count toward sentLines.
        int before = GameServer.get().received.size();

        // A line of spaces only is neither sent nor shown.
        say("   ");
        say("same again");
        // Sent right after the previous line, this one is refused with the wait alert and stays in
        // the text field.
        say("too soon");
        Game.waitUntil("the wait alert", () -> alerts.contains(engine.languageManager.getLang("ALERT_MUST_WAIT_MORE_TO_CHAT")));
        assertEquals("too soon", ((InputField) field(game.chatFragment, "textField")).getContent());
        // Two more copies of the same line, spaced out, make three in all. All three are shown,
        // but only the first two reach the server.
        Game.sleep(2100);
        say("same again");
        Game.sleep(2100);
        say("same again");
        Game.waitUntil("three lines shown", () -> Collections.frequency(chatLines(), "tester: same again") == 3);
        // A short extra wait, so a late third request would show up in the check below.
        Game.sleep(300);
        assertEquals(Arrays.asList("same again", "same again"), sentLines(before));

        ISFSObject muted = new SFSObject();
        muted.putUtfString("selfChat", "only I see this");
        // The server pushes a selfChat line, as it would for a muted user. The line shows as
        // yours, but the request count below stays the same.
        GameServer.get().push("$Chat.ChtHapd", muted);
        Game.waitUntil("the muted user's own line", () -> chatLines().contains("tester: only I see this"));
        assertEquals(Arrays.asList("same again", "same again"), sentLines(before));
    }

    /** Room events: someone entering adds them and the count, leaving removes them, another room's count follows. */
    @Test
    public void roomFollowsPeopleEnteringAndLeaving() {
        home();
        // carol is a second SmartFox client in this JVM on the local server, so the room events
        // reach the program the same way real ones would.
        SmartFox carol = new SmartFox(false);
        try {
            carol.connect("localhost", 9933);
            Game.waitUntil("carol connected", carol::isConnected);
            ISFSObject login = new SFSObject();
            login.putInt("uid", 1004);
            carol.send(new LoginRequest("carol", "secret12", "drarora", login));
            // The count is taken before carol joins, so her arrival and departure can be measured
            // against it.
            int count = Game.call(() -> engine.roomManager.getCurrentRoom().getUserCount(false));

            carol.send(new JoinRoomRequest("Teen Chat 1"));
            // Waits for both the room's count and the header's shownCount. The header field comes
            // back as an Object, hence the equals against the boxed count + 1.
            Game.waitUntil("carol in the room, counted", () -> user(1004) != null && "carol".equals(user(1004).username)
                    && engine.roomManager.getCurrentRoom().getUserCount(false) == count + 1
                    && field(game.roomHeaderFragment, "shownCount").equals(count + 1));

            // Joining another room takes carol out of Teen Chat 1. That room's count must drop,
            // and Teen Chat 2's count must rise to 1.
            carol.send(new JoinRoomRequest("Teen Chat 2"));
            Game.waitUntil("carol gone, the count down", () -> user(1004) == null
                    && engine.roomManager.getCurrentRoom().getUserCount(false) == count);
            Game.waitUntil("Teen Chat 2 counting carol", () -> engine.roomManager.getRoom("Teen Chat 2").getUserCount(false) == 1);
        } finally {
            // Disconnecting in finally means a failed assertion cannot leave carol sitting in Teen
            // Chat 2, which later tests expect to be empty.
            carol.disconnect();
        }
        Game.waitUntil("Teen Chat 2 empty again", () -> engine.roomManager.getRoom("Teen Chat 2").getUserCount(false) == 0);
    }

    /** Alice's popup shows her name; it leads to adding her, messaging her, her profile, reporting her and her picture. */
    @Test
    public void avatarPopupLeadsToFriendMessageProfileReportAndPicture() {
        home();
        UserCG alice = alice();
        openPopupOf(alice);
        assertEquals("alice", ((Label) field(game.avatarPopupFragment, "unLabel")).getContent());
        // Requests are counted from here, so only the friend request this tap causes is checked.
        int before = GameServer.get().received.size();
        tap((Button) field(game.avatarPopupFragment, "addAsFriend"));
        Game.waitUntil("the friend request", () -> requests(before, "$Social.addFriend").size() == 1);
        // other_id must be alice's id, 1002.
        assertEquals(1002, (int) requests(before, "$Social.addFriend").get(0).params.getInt("other_id"));
        closeOverHome();

        // Each pair is a popup button's field name and the name of the FragmentStateType it should
        // open.
        String[][] actions = {{"message", "MESSAGES"}, {"viewProfile", "PROFILE"}, {"block", "REPORT"}, {"avatarButton", "IMAGE_FOCUS"}};
        for (String[] action : actions) {
            openPopupOf(alice);
            // The target fragment is fetched before the tap, so the wait can check that exact
            // fragment object.
            FragmentBase opened = Game.call(() -> engine.game.getFragment(FragmentStateType.valueOf(action[1])));
            tap((Button) field(game.avatarPopupFragment, action[0]));
            // The opened fragment must also carry alice as the focus user.
            Game.waitUntil(action[1] + " for alice", () -> opened.fullyOpen && engine.state.focusUser == alice);
            // For the picture, the image must finish loading and the fragment must still be open
            // 300 ms later.
            if (opened == game.imageFocusFragment) {
                Game.waitUntil("her picture shown", () -> ((Cacheable) field(opened, "image")).isLoaded);
                Game.sleep(300);
                assertTrue("the picture stays open", Game.call(() -> opened.fullyOpen));
            }
            closeOverHome();
        }
    }

    // ---- rooms

    /** Rooms lists the groups with counts; a group's popup lists its rooms; starring it makes it a favourite; a room joins. */
    @Test
    public void roomListStarsAGroupAndJoinsOneOfItsRooms() {
        home();
        // Opens the room list straight away, without going through the menu.
        Game.run(() -> engine.game.openFragment(FragmentStateType.ROOM_LIST, true));
        Game.waitUntil("the groups listed", () -> game.roomListFragment.fullyOpen && names(field(game.roomListFragment, "drawnGroups")).containsAll(Arrays.asList("Teen Chat", "Music")));
        RoomGroupCG teen = Game.call(() -> engine.roomManager.getRoomGroup("Teen Chat"));
        // Taps Teen Chat's row in the drawn list, located through the fragment's row bounds.
        tapRow(teen);
        Game.waitUntil("the popup with the group's rooms", () -> game.roomGroupFragment.fullyOpen
                && roomNames(field(game.roomGroupFragment, "rooms")).equals(Arrays.asList("Teen Chat 1", "Teen Chat 2", "Teen Chat 3")));
        // Teen Chat 3 holds bob alone.
        assertEquals(1, (int) Game.call(() -> engine.roomManager.getRoom("Teen Chat 3").getUserCount(false)));

        // Stars the group and then unstars it, leaving the favourites as they were before the
        // test.
        for (boolean fave : new boolean[] {true, false}) {
            int before = GameServer.get().received.size();
            tap((Button) field(game.roomGroupFragment, "likeButton"));
            // The refresh request $Self.getFavRoomGroups is awaited first. The update request is
            // then expected to be already in the list.
            Game.waitUntil("the favourites back from the stand-in", () -> requests(before, "$Self.getFavRoomGroups").size() == 1);
            ExtensionRequest update = requests(before, "$Self.updateRoomGroups").get(0);
            // rg_id 1 is Teen Chat's id, the same id the parsing tests below use for it.
            assertEquals(1, (int) update.params.getInt("rg_id"));
            assertEquals(fave, update.params.getBool("fav"));
            Game.waitUntil("Teen Chat " + (fave ? "in" : "out of") + " the favourites",
                    () -> engine.initializer.getSelf().favorites.contains(teen) == fave && teen.isFavorite() == fave);
        }

        // The popup holds one button per room. The second button is expected to join Teen Chat 2.
        List<?> buttons = (List<?>) field(game.roomGroupFragment, "roomButtons");
        assertEquals(3, buttons.size());
        tap((Button) buttons.get(1));
        // Besides the room change, both the popup and the list must have closed, and the list must
        // not be reopening.
        Game.waitUntil("home in Teen Chat 2", () -> engine.roomManager.getCurrentRoom().getName().equals("Teen Chat 2")
                && engine.state.stateType == EngineStateType.HOME && !game.roomGroupFragment.fullyOpen
                && !game.roomListFragment.fullyOpen && !game.roomListFragment.opening);
    }

    /** The tile browser's search shows the empty state for no match and the matching group otherwise. */
    @Test
    public void roomTilesSearchFindsAGroupOrShowsNone() {
        home();
        Game.run(() -> engine.game.openFragment(FragmentStateType.ROOM_LIST_TILES, true));
        Game.waitUntil("the tiles", () -> game.roomListTilesFragment.fullyOpen);
        InputField search = (InputField) field(game.roomListTilesFragment, "searchField");
        // "zzz" should match no group and "Music" one. Each text must cause exactly one
        // Rooms.search request carrying the text as srn.
        for (String text : new String[] {"zzz", "Music"}) {
            int before = GameServer.get().received.size();
            Game.run(() -> search.setContent(text));
            // The wait also needs the results shown and no search still in progress, so the count
            // is read only after the reply has arrived.
            Game.waitUntil("the results for " + text, () -> requests(before, "Rooms.search").size() == 1
                    && (boolean) field(game.roomListTilesFragment, "searchShown")
                    && !(boolean) field(game.roomListTilesFragment, "searchInProgress"));
            assertEquals(text, requests(before, "Rooms.search").get(0).params.getUtfString("srn"));
            assertEquals(text.equals("Music") ? 1 : 0, (int) field(game.roomListTilesFragment, "searchResultCount"));
        }
        closeOverHome();
    }

    /** Alone in a room the prompt comes; Switch Rooms takes you to the busiest room, View Rooms opens the list. */
    @Test
    public void emptyRoomPromptSwitchesRoomsOrShowsThem() {
        home();
        // home() turns the empty-room prompt off, so it is switched on here for this test only.
        Game.run(() -> engine.userPrefs.setToggleableSetting(PrefType.NO_USERS_POPUP, true));
        // Teen Chat 2 is empty, so joining it brings up the prompt.
        join("Teen Chat 2");
        Game.waitUntil("the empty-room prompt", () -> game.noUsersInRoomFragment.fullyOpen);
        // Switch Rooms should land in Teen Chat 1, where alice sits, and close the prompt.
        tap((Button) field(game.noUsersInRoomFragment, "switchRooms"));
        Game.waitUntil("in Teen Chat 1 with alice", () -> engine.roomManager.getCurrentRoom().getName().equals("Teen Chat 1")
                && !engine.fragmentManager.getOpenFragments().contains(game.noUsersInRoomFragment));

        // The prompt is opened directly a second time to try its other button.
        Game.run(() -> engine.game.openFragment(FragmentStateType.NO_USERS_IN_ROOM, false));
        Game.waitUntil("the prompt", () -> game.noUsersInRoomFragment.fullyOpen);
        tap((Button) field(game.noUsersInRoomFragment, "view"));
        Game.waitUntil("the room list", () -> game.roomListFragment.fullyOpen && !game.noUsersInRoomFragment.fullyOpen);
        closeOverHome();
    }

    /** Join errors: a full room (code 20) alerts and a missing one (code 22) is ignored; either way you stay where you were. */
    @Test
    public void joinErrorsKeepTheUserInTheirRoom() {
        home();
        // The room you start in, which must stay current through both failed joins.
        RoomCG here = Game.call(() -> engine.roomManager.getCurrentRoom());
        // The group name is the room name with its last two characters cut off: "Teen Chat 3"
        // gives "Teen Chat" and "Music 3" gives "Music".
        for (String name : new String[] {"Teen Chat 3", "Music 3"}) {
            alerts.clear();
            Game.run(() -> {
                RoomCG room = engine.roomManager.getRoom(name);
                engine.netManager.joinRoom(room, engine.roomManager.getRoomGroup(name.substring(0, name.length() - 2)));
            });
            // The first sleep gives the join time to start, so the settled check cannot pass
            // before the attempt has begun. The second lets any late room change show before the
            // asserts.
            Game.sleep(500);
            Game.waitUntil("the join settled", () -> !engine.netManager.isAlreadyAttemptingRoomJoinAtAll());
            Game.sleep(300);
            assertSame(here, Game.call(() -> engine.roomManager.getCurrentRoom()));
            assertEquals(ConnectionManager.Status.IN_A_ROOM, Game.call(() -> engine.connectionManager.getStatus()));
        }
        // The missing room must not raise its alert.
        assertFalse(alerts.contains(engine.languageManager.getLang("ALERT_ROOM_DOESNT_EXIST") + ": Music 3"));
        alerts.clear();
        // Teen Chat 3 is tried once more with fresh alerts, this time waiting for the room-full
        // alert itself.
        Game.run(() -> engine.netManager.joinRoom(engine.roomManager.getRoom("Teen Chat 3"), engine.roomManager.getRoomGroup("Teen Chat")));
        // the alert says "can't join" or, after an automatic join, "joining another room in the group"
        Game.waitUntil("the room-full alert", () -> alerts.contains(engine.languageManager.getLang("ALERT_ROOM_FULL_MANUAL"))
                || alerts.contains(engine.languageManager.getLang("ALERT_ROOM_FULL_AUTO")));
    }

    /** Room-group replies: names, ids, hidden flags, order ids (kept when absent) and the rooms named from the count. */
    @Test
    public void roomGroupRepliesAreParsed() {
        home();
        SFSObject reply = new SFSObject();
        // Entries are keyed by an index suffix. Index 1 has no rg_ord_id and sets rg_hid, to check
        // that the order id is kept and the hidden flag is applied.
        reply.putUtfString("rg_0", "Music");
        reply.putInt("rg_vn_0", 2);
        reply.putInt("rg_uc_0", 4);
        reply.putInt("rg_id_0", 2);
        reply.putInt("rg_ord_id_0", 5);
        reply.putUtfString("rg_1", "Teen Chat");
        reply.putInt("rg_vn_1", 3);
        reply.putInt("rg_uc_1", 2);
        reply.putInt("rg_id_1", 1);
        reply.putBool("rg_hid_1", true);
        RoomGroupCG teen = Game.call(() -> engine.roomManager.getRoomGroup("Teen Chat"));
        // Teen Chat's order id is saved before parsing, to check that a reply without one leaves
        // it unchanged.
        int teenOrder = Game.call(teen::getOrderId);
        try {
            // The groups come back in reply order. Teen Chat is updated in place, so the saved
            // teen object reflects the reply.
            List<RoomGroupCG> groups = Game.call(() -> engine.roomManager.extractRoomGroups(reply));
            assertEquals(Arrays.asList("Music", "Teen Chat"), names(groups));
            assertEquals(5, groups.get(0).getOrderId());
            assertEquals(teenOrder, teen.getOrderId());
            assertFalse(groups.get(0).isHidden());
            assertTrue(teen.isHidden());
            // The parsed Music group is the same object the manager finds by id 2.
            assertSame(groups.get(0), Game.call(() -> engine.roomManager.getRoomGroup(2)));
            Game.waitUntil("the groups' rooms", () -> roomNames(teen.getRooms()).containsAll(Arrays.asList("Teen Chat 1", "Teen Chat 2", "Teen Chat 3"))
                    && roomNames(groups.get(0).getRooms()).containsAll(Arrays.asList("Music 1", "Music 2")));
            assertSame(teen, Game.call(() -> engine.roomManager.getRoom("Teen Chat 2").getRoomGroup()));
        } finally {
            // Asking for the overview again brings back the server's groups, undoing the hidden
            // flag the made-up reply set on Teen Chat.
            Game.run(() -> engine.netManager.getRoomGroupsOverview());
            Game.waitUntil("the stand-in's groups again", () -> !teen.isHidden());
        }
    }

    /** Favourites replies: the listed groups become the favourites, a shorter list drops the others, an empty one clears them. */
    @Test
    public void favouritesFollowTheReply() {
        home();
        UserCG self = Game.call(() -> engine.initializer.getSelf());
        RoomGroupCG music = Game.call(() -> engine.roomManager.getRoomGroup("Music"));
        RoomGroupCG teen = Game.call(() -> engine.roomManager.getRoomGroup("Teen Chat"));
        SFSObject both = new SFSObject();
        // Favourites replies use rg_n_<i> for the name and rg_id_<i> for the id. Here Music is at
        // 0 and Teen Chat at 1.
        both.putUtfString("rg_n_0", "Music");
        both.putInt("rg_id_0", 2);
        both.putUtfString("rg_n_1", "Teen Chat");
        both.putInt("rg_id_1", 1);
        SFSObject one = new SFSObject();
        one.putUtfString("rg_n_0", "Teen Chat");
        one.putInt("rg_id_0", 1);
        try {
            Game.run(() -> self.updateFavoriteRoomGroups(both));
            // The favourites follow the reply's order, and each listed group is flagged as a
            // favourite.
            assertEquals(Arrays.asList(music, teen), self.favorites);
            assertTrue(music.isFavorite() && teen.isFavorite());
            Game.run(() -> self.updateFavoriteRoomGroups(one));
            assertEquals(Collections.singletonList(teen), self.favorites);
            // An empty reply clears every favourite.
            Game.run(() -> self.updateFavoriteRoomGroups(new SFSObject()));
            assertTrue(self.favorites.isEmpty());
        } finally {
            // Clears Teen Chat's flag and refetches the favourites from the server, so later tests
            // start from its data.
            Game.run(() -> {
                teen.setFavorite(false);
                engine.netManager.getFavoriteRoomGroups();
            });
        }
    }

    // ---- helpers

    @AfterClass
    public static void restoreAlerts() {
        // Acts only if home() ran in this class and the program is still up.
        if (programAlerts != null && engine != null && Gdx.app != null) {
            Game.run(() -> engine.alertManager = programAlerts);
            Game.run(() -> engine.userPrefs.setToggleableSetting(PrefType.NO_USERS_POPUP, false));
        }
    }

    /** The official user on the home screen in Teen Chat 1 with nothing open over it; alerts are recorded. */
    private static void home() {
        engine = Game.loggedIn();
        game = (GameProvider) engine.game;
        // The recording manager is installed once per class and passes each alert on to super, so
        // the program still shows it. init() runs before the manager is swapped in.
        Game.run(() -> {
            if (programAlerts == null) {
                programAlerts = engine.alertManager;
                AlertManager recording = new AlertManager(engine) {
                    @Override
                    public void alert(String message) {
                        alerts.add(message);
                        super.alert(message);
                    }
                };
                recording.init();
                engine.alertManager = recording;
            }
            // Keeps the empty-room prompt from opening while this helper joins a room.
            engine.userPrefs.setToggleableSetting(PrefType.NO_USERS_POPUP, false);
        });
        closeOverHome();
        join("Teen Chat 1");
        // Drops the alerts raised during setup, so each test sees only its own.
        alerts.clear();
    }

    private static void closeOverHome() {
        Game.run(() -> {
            for (FragmentStateType type : OVER_HOME) {
                FragmentBase fragment = engine.game.getFragment(type);
                // Fragments already closing are left alone; the wait below covers them.
                if (engine.fragmentManager.getOpenFragments().contains(fragment) && !fragment.closing) {
                    fragment.close();
                }
            }
        });
        Game.waitUntil("nothing over the home screen", () -> {
            for (FragmentStateType type : OVER_HOME) {
                if (engine.fragmentManager.getOpenFragments().contains(engine.game.getFragment(type))) {
                    return false;
                }
            }
            // Besides nothing open over it, the engine must be in the HOME state.
            return engine.state.stateType == EngineStateType.HOME;
        });
    }

    private static void join(String name) {
        Game.run(() -> {
            RoomCG room = engine.roomManager.getRoom(name);
            // A join is sent only when the target room is not already current. The wait still
            // checks that you are in a room.
            if (engine.roomManager.getCurrentRoom() != room) {
                engine.netManager.joinRoom(room, room.getRoomGroup());
            }
        });
        Game.waitUntil("being in " + name, () -> engine.roomManager.getCurrentRoom().getName().equals(name)
                && engine.connectionManager.getStatus() == ConnectionManager.Status.IN_A_ROOM);
    }

    /** A user of the current room, by id, or null. */
    private static UserCG user(int id) {
        // Searches only the current room's users.
        for (UserCG user : engine.roomManager.getCurrentRoom().getUsers()) {
            if (user.id == id) {
                return user;
            }
        }
        return null;
    }

    /** alice in the room, her avatar standing still where the stand-in put her. */
    private static UserCG alice() {
        // alice must not be walking, since the popup tap aims at her avatar's bounds, which move
        // while she walks.
        Game.waitUntil("alice with her avatar", () -> user(1002) != null && user(1002).avatar != null
                && "alice".equals(user(1002).username) && !user(1002).avatar.isWalking());
        return Game.call(() -> user(1002));
    }

    private static void openPopupOf(UserCG user) {
        // a point of the avatar that no other avatar covers
        float[] at = Game.call(() -> {
            Rectangle b = user.avatar.avatarBounds;
            // Tries x fractions 0.5, then 0.2 through 0.9. After each step fx is taken from the
            // new i, so i = 1 gives 0.2 and i = 8 gives 0.9, and 0.1 is never tried. y fractions
            // are tried the same way inside.
            for (float fx = 0.5f, i = 0; i < 9; i++, fx = 0.1f + 0.1f * i) {
                for (float fy = 0.5f, j = 0; j < 9; j++, fy = 0.1f + 0.1f * j) {
                    float x = b.x + b.width * fx, y = b.y + b.height * fy;
                    boolean free = true;
                    for (UserCG other : engine.roomManager.getCurrentRoom().getUsers()) {
                        // A point is free only if no other user's avatar covers it. Users without
                        // an avatar are skipped.
                        free &= other == user || other.avatar == null || !other.avatar.avatarBounds.contains(x, y);
                    }
                    if (free) {
                        return new float[] {x, y};
                    }
                }
            }
            throw new IllegalStateException("avatar covered");
        });
        tapAt(at[0], at[1]);
        Game.waitUntil("the avatar popup", () -> game.avatarPopupFragment.fullyOpen && engine.state.focusUser == user);
    }

    private static void tapRow(RoomGroupCG group) {
        Rectangle row = Game.call(() -> {
            List<?> drawn = (List<?>) field(game.roomListFragment, "drawnGroups");
            // The row's bounds are taken at the index the group has in drawnGroups, and copied so
            // the test thread holds its own rectangle.
            return new Rectangle((Rectangle) ((List<?>) field(game.roomListFragment, "rowBounds")).get(drawn.indexOf(group)));
        });
        tapAt(row.x + row.width * 0.3f, row.y + row.height / 2);
    }

    private static void say(String text) {
        // Sets the chat field's text and submits it on the render thread, so the chat's own checks
        // decide whether the line goes out.
        Game.run(() -> {
            InputField field = (InputField) field(game.chatFragment, "textField");
            field.setContent(text);
            field.submit();
        });
    }

    /** The chat list as shown, "name: line", oldest first. */
    private static List<String> chatLines() {
        List<String> lines = new ArrayList<>();
        // The lines are copied before the loop, because the test thread also calls this while the
        // render thread changes the list.
        for (Object line : new ArrayList<>((List<?>) field(game.chatFragment, "lines"))) {
            ChatMessage message = (ChatMessage) field(line, "message");
            lines.add(message.getUsername() + ": " + message.getMessage());
        }
        return lines;
    }

    private static List<String> sentLines(int before) {
        List<String> sent = new ArrayList<>();
        // The msg of each Chat.submittingChat request received after the given index, oldest
        // first.
        for (ExtensionRequest request : requests(before, "Chat.submittingChat")) {
            sent.add(request.params.getUtfString("msg"));
        }
        return sent;
    }

    private static List<String> names(Object groups) {
        List<String> names = new ArrayList<>();
        // Keeps the list's order, so callers can check the order as well as the members.
        for (Object group : new ArrayList<>((List<?>) groups)) {
            names.add(((RoomGroupCG) group).getName());
        }
        return names;
    }

    private static List<String> roomNames(Object rooms) {
        List<String> names = new ArrayList<>();
        for (Object room : new ArrayList<>((List<?>) rooms)) {
            names.add(((RoomCG) room).getName());
        }
        // Sorted, so the checks do not depend on the order the rooms come in.
        Collections.sort(names);
        return names;
    }
}
