/*
 * Drives the running program through JUnit, step by step. Each test changes program state with
 * Game.run or reads it with Game.call, then polls Game.waitUntil until the screens and managers
 * reach the expected state. It then checks what GameServer logged in received, through
 * requests(before, name). Before each test, home swaps in an AlertManager that also records every
 * alert text, closes the fragments in MINE, waits for them to finish closing and resets the server
 * mailbox; restoreAlerts puts the program's own manager back afterwards. Tests that feed server
 * data build SFSObject payloads with the message and entry helpers and hand them to
 * GameServer.push, and many steps read private fields by name through Game.field.
 */
package com.drarora.desktop;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.briradex.engine.AlertManager;
import com.briradex.engine.BubbleGuide;
import com.briradex.engine.EngineController;
import com.briradex.engine.EngineController.FragmentStateType;
import com.briradex.engine.assets.AssetCacher;
import com.briradex.engine.assets.Cacheable;
import com.briradex.engine.network.PrefType;
import com.briradex.engine.network.PrivateMessage;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.ui.base.FragmentBase;
import com.briradex.engine.ui.base.SlideBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.input.InputField;
import com.briradex.engine.ui.element.Pane;
import com.briradex.engine.ui.popovers.PopoverPM;
import com.briradex.engine.ui.slides.SlideProfile;
import com.briradex.engine.ui.slides.SlideUser;
import com.drarora.GameProvider;
import com.drarora.ui.fragments.ReportFragment;
import com.smartfoxserver.v2.entities.data.SFSObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import sfs2x.client.requests.ExtensionRequest;
import standin.GameServer;

import static com.drarora.desktop.Game.field;
import static com.drarora.desktop.Game.requests;
import static com.drarora.desktop.Game.tap;
import static com.drarora.desktop.Game.tapAt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Private messages and friends, profiles and reporting,
 * driven through the program's own fragments against the stand-in (its mailbox holds alice's and
 * bob's conversations with the tester, see stubs/server-data.json "mail").
 */
public class MessagesAndFriendsTest {

    /**
     * The fragment types tests here may open; home closes only the types listed, so a test that
     * opens any other type must close it itself.
     */
    static final FragmentStateType[] MINE = {FragmentStateType.GENERAL, FragmentStateType.REPORT, FragmentStateType.IMAGE_FOCUS,
            FragmentStateType.PRIVATE_MESSAGE_CONTENT_AGREEMENT, FragmentStateType.PROFILE_CONTENT_AGREEMENT, FragmentStateType.MESSAGES,
            FragmentStateType.FRIENDS, FragmentStateType.PROFILE, FragmentStateType.AVATAR_POPUP};

    /**
     * Set anew by home before each test from Game.loggedIn; static so the lambdas and static
     * helpers can reach it without passing it along.
     */
    static EngineController engine;
    static GameProvider game;
    /**
     * The program's own alert manager, kept by home so restoreAlerts can reinstall it after the
     * test.
     */
    static AlertManager programAlerts;
    /**
     * Texts of every alert raised since home cleared it, in order; a copy-on-write list, so
     * polling conditions can read it while the program appends to it.
     */
    static final List<String> alerts = new CopyOnWriteArrayList<>();

    @Before
    public void home() {
        engine = Game.loggedIn();
        game = (GameProvider) engine.game;
        Game.run(() -> {
            programAlerts = engine.alertManager;
            // Records each text before calling super, so the alert still goes through the normal
            // alert path as well.
            AlertManager recording = new AlertManager(engine) {
                @Override
                public void alert(String message) {
                    alerts.add(message);
                    super.alert(message);
                }
            };
            recording.init();
            engine.alertManager = recording;
            for (FragmentStateType type : MINE) {
                FragmentBase fragment = engine.game.getFragment(type);
                // Only fragments that are opening or fully open are closed; one already closing is
                // left to finish, and the wait below covers it.
                if (fragment.opening || fragment.fullyOpen) {
                    fragment.close();
                }
            }
        });
        // Closing takes time, so the test waits until no listed fragment is opening, open or still
        // closing; a close that finished late could otherwise hide a fragment the test has just
        // opened.
        Game.waitUntil("nothing of these jobs open", () -> {
            for (FragmentStateType type : MINE) {
                FragmentBase fragment = engine.game.getFragment(type);
                if (fragment.opening || fragment.fullyOpen || fragment.closing) {
                    return false;
                }
            }
            return true;
        });
        // Resetting the mailbox last gives each test the same two conversations, whatever an
        // earlier test sent or deleted; clearing alerts afterwards drops any raised while closing.
        GameServer.get().mailbox.reset();
        alerts.clear();
    }

    @After
    public void restoreAlerts() {
        // Runs after every test, failed ones included, so the recording manager never carries over
        // into the next test.
        Game.run(() -> engine.alertManager = programAlerts);
    }

    // ---- private messages

    /** The envelope opens the inbox with one row per conversation, newest first, bob's unread. */
    @Test
    public void inboxListsTheConversations() {
        Game.run(() -> engine.game.openPMOverview());
        List<PrivateMessage> inbox = new ArrayList<>();
        // The list is cleared and refilled on each poll so a refresh between polls cannot leave
        // stale or doubled entries; the condition needs tab1 in focus, two rows in overviewPane
        // and two overview messages at the same time.
        Game.waitUntil("the inbox with two rows", () -> {
            inbox.clear();
            inbox.addAll(engine.privateMessageManager.getOverviewMessages());
            return game.privateMessagesFragment.getFocusTab() == game.privateMessagesFragment.tab1
                    && slides(game.privateMessagesFragment, "overviewPane").size() == 2 && inbox.size() == 2;
        });
        // Index 0 is the newest conversation, from the user named bob, and it is still unread;
        // index 1 is the older one and already viewed.
        assertEquals("want to trade charms?", inbox.get(0).getMessage());
        assertEquals("bob", inbox.get(0).getFromUser().username);
        assertFalse(inbox.get(0).hasThreadBeenViewed());
        assertEquals("thanks alice :)", inbox.get(1).getMessage());
        assertTrue(inbox.get(1).hasThreadBeenViewed());
        // An unread conversation leaves a positive count on the message-menu bubble.
        assertTrue(Game.call(() -> engine.bubbleGuide.getBubble(BubbleGuide.BubbleType.MESSAGE_MENU, -1).getCount() > 0));
    }

    /**
     * A reply needs the content agreement first (the text stays), then each send is added to the
     * conversation from the re-requested thread; an empty message is not sent.
     */
    @Test
    public void repliesAreAddedToTheConversation() {
        // Clearing the agreement flag makes the first send open the private-message content
        // agreement.
        Game.run(() -> engine.userPrefs.setToggleableSetting(PrefType.AGREED_TO_PRIVATE_MESSAGE_TERMS, false));
        // User 1002's conversation starts with two messages in the mailbox, so two rows are
        // expected.
        openConversationWith(1002, 2);
        // Index into the server's received log; requests(before, name) only counts requests that
        // arrive after it.
        int before = GameServer.get().received.size();

        submit("hello alice");
        Game.waitUntil("the content agreement", () -> game.privateMessageContentAgreementFragment.fullyOpen);
        // No sendMes yet, so the text waits while the agreement is open.
        assertEquals(0, requests(before, "Messaging.sendMes").size());
        agree(game.privateMessageContentAgreementFragment);
        // Agreeing sets the flag to true, so later sends skip the agreement.
        assertTrue(Game.call(() -> engine.userPrefs.getTogglableSetting(PrefType.AGREED_TO_PRIVATE_MESSAGE_TERMS)));

        // Tapping send after agreeing sends the text that the first submit left in the field.
        tap((Button) field(game.privateMessagesFragment, "send"));
        // Three rows: the two earlier messages plus the reply.
        Game.waitUntil("the reply in the conversation", () -> threadTexts(1002).contains("hello alice")
                && slides(game.privateMessagesFragment, "threadPane").size() == 3);
        ExtensionRequest sent = requests(before, "Messaging.sendMes").get(0);
        assertEquals(1002, (int) sent.params.getInt("other_id"));
        // A successful send empties the input field.
        assertEquals("", Game.call(() -> ((InputField) field(game.privateMessagesFragment, "inputField")).getContent()));

        // Waits past the two-second gap between messages, so the next submit is not refused by the
        // rate limit.
        Game.sleep(2100);
        submit("a second one");
        Game.waitUntil("the second reply", () -> slides(game.privateMessagesFragment, "threadPane").size() == 4);

        // A message of spaces only.
        submit("   ");
        Game.sleep(300);
        // Two sendMes in all, so the blank one never went out; the last alert begins with the
        // PM_CHARACTER_RECS string rather than equalling it, so more text may follow it.
        assertEquals(2, requests(before, "Messaging.sendMes").size());
        assertTrue(alerts.get(alerts.size() - 1).startsWith(Game.call(() -> engine.languageManager.getLang("PM_CHARACTER_RECS"))));
    }

    /** "Message" for someone without a conversation opens the compose tab; the first send moves it to the thread tab. */
    @Test
    public void messagingSomeoneNewOpensTheComposeTab() {
        // With the agreement flag already true, the first send goes straight out without the
        // agreement screen.
        Game.run(() -> engine.userPrefs.setToggleableSetting(PrefType.AGREED_TO_PRIVATE_MESSAGE_TERMS, true));
        UserCG carol = Game.call(() -> engine.initializer.getUser(1004));
        Game.run(() -> engine.game.onSendUserPrivateMessageClicked(carol));
        // Checks both tab5 and the focus thread's other user, so the compose tab must be open for
        // user 1004 and not left over from another thread.
        Game.waitUntil("the compose tab for carol", () -> game.privateMessagesFragment.getFocusTab() == game.privateMessagesFragment.tab5
                && engine.privateMessageManager.getFocusPrivateMessageThread().getOtherUserId() == 1004);
        // The two-second limit may still be running from a send in an earlier test, so the test
        // waits it out first.
        Game.sleep(2100);
        submit("hi carol");
        // The first accepted send switches from tab5 to tab3 and puts the text into the thread of
        // 1004.
        Game.waitUntil("the new conversation in the thread tab", () -> game.privateMessagesFragment.getFocusTab() == game.privateMessagesFragment.tab3
                && threadTexts(1004).contains("hi carol"));
    }

    /** "Message" to alice before her thread is known here (a new session) shows her earlier messages once they arrive. */
    @Test
    public void messagingSomeoneWithEarlierMessagesShowsThem() {
        // Erasing the thread only on the client makes it look as it would in a new session, while
        // the mailbox still holds both messages.
        Game.run(() -> engine.privateMessageManager.getMessageThread(1002).eraseMessagesLocally());
        Game.run(() -> engine.game.onSendUserPrivateMessageClicked(engine.initializer.getUser(1002)));
        // Two rows appear only once the earlier messages have been fetched again.
        Game.waitUntil("her two messages in the conversation", () -> game.privateMessagesFragment.getFocusTab() == game.privateMessagesFragment.tab3
                && slides(game.privateMessagesFragment, "threadPane").size() == 2);
    }

    /** Picking alice in the inbox's friends tab before her thread is known here shows her earlier messages too. */
    @Test
    public void pickingAFriendWithEarlierMessagesShowsThem() {
        Game.run(() -> engine.game.openPMOverview());
        // Waits for the thread to load before erasing it; a load arriving after the erase would
        // refill it and skip the fetch this test checks.
        Game.waitUntil("the inbox", () -> game.privateMessagesFragment.fullyOpen && engine.privateMessageManager.getMessageThread(1002).hasMessages());
        Game.run(() -> engine.privateMessageManager.getMessageThread(1002).eraseMessagesLocally());
        // tab2 is the inbox's friends tab.
        Game.run(() -> game.privateMessagesFragment.scheduleTabChange(game.privateMessagesFragment.tab2));
        // Requests the friend list so that user 1002's row is built in the friends pane.
        Game.run(() -> engine.netManager.getFriends(engine.initializer.getSelf(), false));
        Game.waitUntil("alice in the friends tab", () -> friendRow(game.privateMessagesFragment, 1002) != null);
        // The method reference evaluates friendRow right here, and Game.run then calls
        // onOpenClicked on that row; the wait above makes sure it is not null.
        Game.run(friendRow(game.privateMessagesFragment, 1002)::onOpenClicked);
        Game.waitUntil("her two messages in the conversation", () -> game.privateMessagesFragment.getFocusTab() == game.privateMessagesFragment.tab3
                && slides(game.privateMessagesFragment, "threadPane").size() == 2);
    }

    /** One message per two seconds; the second is refused with the wait alert and not sent. */
    @Test
    public void aSecondMessageWithinTwoSecondsIsNotSent() {
        // Waits out any gap left by an earlier test, so the first send of this test is accepted.
        Game.sleep(2100);
        int before = GameServer.get().received.size();
        UserCG bob = Game.call(() -> engine.initializer.getUser(1003));
        // sendPrivateMessage returns true for the accepted send and false for the one made within
        // two seconds of it.
        assertTrue(Game.call(() -> engine.netManager.sendPrivateMessage("one", bob)));
        assertFalse(Game.call(() -> engine.netManager.sendPrivateMessage("two", bob)));
        // A short pause so a wrongly sent second request would already be in the log before
        // counting.
        Game.sleep(300);
        assertEquals(1, requests(before, "Messaging.sendMes").size());
        assertTrue(alerts.contains(Game.call(() -> engine.languageManager.getLang("ALERT_MUST_WAIT_MORE_TO_PM"))));
    }

    /** A recipient who takes messages from friends only refuses; its usrMsg is shown and nothing is added. */
    @Test
    public void aRefusedMessageShowsTheServersReason() {
        Game.run(() -> engine.userPrefs.setToggleableSetting(PrefType.AGREED_TO_PRIVATE_MESSAGE_TERMS, true));
        UserCG dave = Game.call(() -> engine.initializer.getUser(1005));
        Game.run(() -> engine.game.onSendUserPrivateMessageClicked(dave));
        // User 1005 has no conversation, so the compose tab opens.
        Game.waitUntil("the compose tab for dave", () -> game.privateMessagesFragment.getFocusTab() == game.privateMessagesFragment.tab5);
        Game.sleep(2100);
        int before = GameServer.get().received.size();
        submit("hi dave");
        // The refusal text is the server's own usrMsg, recorded as an alert.
        Game.waitUntil("the refusal", () -> alerts.contains("dave only accepts messages from friends"));
        Game.sleep(300);
        // An accepted send re-requests the thread; a refused one requests nothing.
        assertEquals(0, requests(before, "Messaging.getThread").size());
        assertFalse(alerts.contains("Message sent!"));
    }

    /** The overview is read up to the first missing index, newest first; no viewed flag counts as read. */
    @Test
    public void theOverviewIsReadUpToTheFirstGap() {
        // Overview payload: message entries under indexed keys, as built by message.
        SFSObject overview = new SFSObject();
        message(overview, 0, 1002, 7001, "first", 1765600000000L);
        // Only index 0 gets a msg_viewed flag, set to false; index 1 gets none.
        overview.putBool("msg_viewed_0", false);
        message(overview, 1, 1003, 7002, "second", 1765600001000L);
        // Index 2 is skipped, so this entry after the gap must be ignored.
        message(overview, 3, 1003, 7003, "after the gap", 1765600002000L);
        GameServer.get().push("Messaging.getOverview", overview);
        // Two messages, with 7002 first: its time 1765600001000 is 1000 ms later than
        // 1765600000000, so it sorts as newest.
        Game.waitUntil("the pushed overview", () -> engine.privateMessageManager.getOverviewMessages().size() == 2
                && engine.privateMessageManager.getOverviewMessages().get(0).getId() == 7002);
        List<PrivateMessage> inbox = Game.call(() -> new ArrayList<>(engine.privateMessageManager.getOverviewMessages()));
        // The older message sits at index 1 and keeps its explicit false flag.
        assertEquals("first", inbox.get(1).getMessage());
        assertFalse(inbox.get(1).hasThreadBeenViewed());
        // The entry with no viewed flag counts as viewed.
        assertTrue(inbox.get(0).hasThreadBeenViewed());
    }

    /** A new-message push shows the mail popover and the inbox bubble; its tap opens that conversation. */
    @Test
    public void aNewMessageAlertOpensItsConversation() {
        SFSObject alert = new SFSObject();
        // A single message from user 1003, stamped with the current time.
        message(alert, 0, 1003, 7100, "are you there?", System.currentTimeMillis());
        GameServer.get().push("Messaging.newMsgAlrt", alert);
        // currentPopover is private to the popover manager and is read by name.
        Game.waitUntil("the mail popover", () -> field(engine.popoverManager, "currentPopover") instanceof PopoverPM);
        Game.waitUntil("the inbox bubble", () -> engine.bubbleGuide.getBubble(BubbleGuide.BubbleType.MESSAGE_MENU, -1).getCount() > 0);
        // Calls the popover's open handler directly instead of tapping it.
        Game.run(() -> ((PopoverPM) field(engine.popoverManager, "currentPopover")).onOpenClicked());
        // The conversation opens on tab3 for user 1003 and loads the mailbox message, which is not
        // the pushed text.
        Game.waitUntil("bob's conversation", () -> game.privateMessagesFragment.fullyOpen
                && game.privateMessagesFragment.getFocusTab() == game.privateMessagesFragment.tab3
                && engine.privateMessageManager.getFocusPrivateMessageThread().getOtherUserId() == 1003
                && threadTexts(1003).contains("want to trade charms?"));
    }

    /** A row's delete asks first and removes that conversation; "delete all" (two taps) empties the inbox. */
    @Test
    public void deletingConversations() {
        Game.run(() -> engine.game.openPMOverview());
        Game.waitUntil("the inbox with two rows", () -> slides(game.privateMessagesFragment, "overviewPane").size() == 2);
        int before = GameServer.get().received.size();
        // Rows run newest first, so row 1 is the older conversation, the one with user 1002.
        SlideBase aliceRow = Game.call(() -> slides(game.privateMessagesFragment, "overviewPane").get(1));
        // Opening the row reveals its extra buttons.
        Game.run(aliceRow::onOpenClicked);
        Game.waitUntil("the row's buttons", () -> aliceRow.isOpen);
        Game.sleep(500);
        // extraButtonBR is the row's delete button, tapped after a 500 ms pause.
        tap(aliceRow.extraButtonBR);
        Game.waitUntil("the confirmation", () -> game.generalFragment.fullyOpen);
        // Nothing is deleted before the confirmation is answered.
        assertEquals(0, requests(before, "$Messaging.deleteCor").size());
        tap((Button) field(game.generalFragment, "confirm"));
        // The confirmation must finish closing before the result is checked.
        Game.waitUntil("the confirmation closed", () -> !game.generalFragment.fullyOpen && !game.generalFragment.closing);
        Game.waitUntil("one row left", () -> requests(before, "$Messaging.deleteCor").size() == 1
                && engine.privateMessageManager.getOverviewMessages().size() == 1
                && slides(game.privateMessagesFragment, "overviewPane").size() == 1);
        // The delete names the conversation by the other user's id.
        assertEquals(1002, (int) requests(before, "$Messaging.deleteCor").get(0).params.getInt("other_id"));

        Button deleteAll = (Button) field(game.privateMessagesFragment, "deleteAll");
        tap(deleteAll);
        // A single tap on deleteAll sends nothing: the count stays at one.
        Game.sleep(300);
        assertEquals(1, requests(before, "$Messaging.deleteCor").size());
        // The second tap deletes every remaining conversation.
        tap(deleteAll);
        Game.waitUntil("an empty inbox", () -> requests(before, "$Messaging.deleteCor").size() == 2
                && slides(game.privateMessagesFragment, "overviewPane").isEmpty());
        // The delete-all request carries -9999 as other_id, not a user id.
        assertEquals(-9999, (int) requests(before, "$Messaging.deleteCor").get(1).params.getInt("other_id"));
    }

    // ---- friends, profiles, reporting

    /** The friends tab lists the stand-in's friends; a search lists matches or nothing; a row unfriends. */
    @Test
    public void friendsSearchAndUnfriend() {
        // Opening the friends screen does not load the list here, so the next line requests it.
        Game.run(() -> engine.game.openFragment(FragmentStateType.FRIENDS, false));
        Game.run(() -> engine.netManager.getFriends(engine.initializer.getSelf(), false));
        Game.waitUntil("alice in the friends list", () -> game.friendsFragment.fullyOpen && friendRow(game.friendsFragment, 1002) != null);

        InputField search = (InputField) field(game.friendsFragment, "inputUsernameField");
        int before = GameServer.get().received.size();
        // Setting the content alone starts the search; no submit is needed.
        Game.run(() -> search.setContent("alice"));
        // A positive searchAreaTargetHeight means the results area is shown, with one match in
        // searchedPane.
        Game.waitUntil("alice found", () -> requests(before, "$Users.search").size() == 1
                && (float) field(game.friendsFragment, "searchAreaTargetHeight") > 0
                && slides(game.friendsFragment, "searchedPane").size() == 1);
        // The query text is sent under the key sun.
        assertEquals("alice", requests(before, "$Users.search").get(0).params.getUtfString("sun"));
        Game.run(() -> search.setContent("zzzz"));
        // With no match, the results area's target height goes back to zero.
        Game.waitUntil("nothing found", () -> requests(before, "$Users.search").size() == 2
                && (float) field(game.friendsFragment, "searchAreaTargetHeight") == 0);

        // The row is looked up again after the search, from the friends pane.
        SlideBase row = friendRow(game.friendsFragment, 1002);
        Game.run(row::onOpenClicked);
        Game.waitUntil("the row's buttons", () -> row.isOpen);
        Game.sleep(500);
        // removeFriendButton is reached by its field name, after a 500 ms pause once the row is
        // open.
        tap((Button) field(row, "removeFriendButton"));
        // The user object for 1002 must also leave self.friends, not just the screen.
        Game.waitUntil("alice unfriended", () -> requests(before, "$Social.removeFriend").size() == 1
                && !engine.initializer.getSelf().friends.contains(engine.initializer.getUser(1002)));
    }

    /** The blocked tab lists the blocked users; unblocking asks first and removes the row. */
    @Test
    public void unblockingRemovesTheRow() {
        Game.run(() -> engine.game.openFragment(FragmentStateType.FRIENDS, false));
        Game.waitUntil("the friends screen", () -> game.friendsFragment.fullyOpen);
        // tab2 of the friends screen is the blocked list.
        Game.run(() -> game.friendsFragment.scheduleTabChange((Button) field(game.friendsFragment, "tab2")));
        // The blocked list is pushed rather than requested: one entry, user 1003.
        GameServer.get().push("$Social.getBlocked", blockedList());
        Game.waitUntil("bob's row", () -> slides(game.friendsFragment, "blockedPane").size() == 1);
        Game.sleep(500);
        int before = GameServer.get().received.size();
        // The remove button of the only row.
        tap((Button) field(slides(game.friendsFragment, "blockedPane").get(0), "remove"));
        Game.waitUntil("the confirmation", () -> game.generalFragment.fullyOpen);
        tap((Button) field(game.generalFragment, "confirm"));
        Game.waitUntil("the confirmation closed", () -> !game.generalFragment.fullyOpen && !game.generalFragment.closing);
        // Unblocking sends unblockUser, empties blockedPane and clears the user's isBlocked flag.
        Game.waitUntil("bob unblocked", () -> requests(before, "$Social.unblockUser").size() == 1
                && slides(game.friendsFragment, "blockedPane").isEmpty()
                && !engine.initializer.getUser(1003).isBlocked);
    }

    /** Friend and blocked lists are read up to the first missing index and flag their users. */
    @Test
    public void friendAndBlockedListsAreReadUpToTheFirstGap() {
        SFSObject friends = new SFSObject();
        entry(friends, 0, "friend_id", 2001, "fran");
        entry(friends, 1, "friend_id", 2002, "gus");
        // Index 2 is missing, so this entry for user 2003 must be ignored.
        entry(friends, 3, "friend_id", 2003, "hal");
        GameServer.get().push("$Social.getFriends", friends);
        SFSObject blocked = new SFSObject();
        entry(blocked, 0, "blocked_id", 2004, "ivy");
        GameServer.get().push("$Social.getBlocked", blocked);
        // Waits until both pushed lists have been read into self.friends and self.blocked.
        Game.waitUntil("the pushed lists", () -> engine.initializer.getSelf().friends.contains(engine.initializer.getUser(2002))
                && engine.initializer.getSelf().blocked.contains(engine.initializer.getUser(2004)));
        // A listed user is marked as a friend and takes the username from the payload.
        assertTrue(Game.call(() -> engine.initializer.getUser(2001).isFriend && "fran".equals(engine.initializer.getUser(2001).username)));
        // The entry after the gap never reaches the friend list.
        assertFalse(Game.call(() -> engine.initializer.getSelf().friends.contains(engine.initializer.getUser(2003))));
        // A blocked entry sets isBlocked and the username.
        assertTrue(Game.call(() -> engine.initializer.getUser(2004).isBlocked && "ivy".equals(engine.initializer.getUser(2004).username)));
    }

    /** The phone and Facebook invite tabs show their labels, are empty on a desktop, and their buttons end without an error. */
    @Test
    public void inviteTabsEndWithoutAnError() {
        Game.run(() -> engine.game.openFragment(FragmentStateType.FRIENDS, false));
        Game.waitUntil("the friends screen", () -> game.friendsFragment.fullyOpen);
        // tab3 is the invite tab.
        Game.run(() -> game.friendsFragment.scheduleTabChange(game.friendsFragment.tab3));
        Game.waitUntil("the invite tab", () -> game.friendsFragment.getFocusTab() == game.friendsFragment.tab3);

        tap((Button) field(game.friendsFragment, "inviteFriendsSmsTab"));
        // inviteSubTabFacebook false means the phone sub-tab is showing.
        Game.waitUntil("the phone tab", () -> !(boolean) field(game.friendsFragment, "inviteSubTabFacebook"));
        for (String button : new String[] {"inviteFriendsSmsTab", "inviteFriendsFacebookTab", "inviteFriendsSms"}) {
            // Each label must have laid-out glyph runs whose first run is almost opaque (alpha
            // above 0.9), so the text is drawn and not faded out.
            Game.waitUntil(button + "'s label drawn visible", () -> {
                GlyphLayout drawn = field(((Button) field(game.friendsFragment, button)).textLabel, "renderGlyphs");
                return !drawn.runs.isEmpty() && drawn.runs.first().color.a > 0.9f;
            });
        }
        // No contacts are listed on a desktop.
        assertTrue(slides(game.friendsFragment, "invitePane").isEmpty());
        tap((Button) field(game.friendsFragment, "inviteFriendsSms"));
        // Inviting with no contacts picked raises the select-more-contacts alert.
        Game.waitUntil("the pick-contacts alert", () -> alerts.contains(engine.languageManager.getLang("ALERT_SELECT_MORE_CONTACTS")));

        tap((Button) field(game.friendsFragment, "inviteFriendsFacebookTab"));
        // The flag turning true means the other sub-tab is showing, also with an empty list.
        Game.waitUntil("the Facebook tab", () -> (boolean) field(game.friendsFragment, "inviteSubTabFacebook"));
        assertTrue(slides(game.friendsFragment, "invitePane").isEmpty());
        tap((Button) field(game.friendsFragment, "signUpFacebook"));
        Game.sleep(500);
        // After its sign-up button, the engine's private overlayActive flag is false, and the
        // friends screen is still open.
        assertFalse(Game.call(() -> (boolean) field(engine, "overlayActive")));
        assertTrue(game.friendsFragment.fullyOpen);
    }

    /** Another user's profile shows the stand-in's about text and counts; Like and Add Friend send their requests. */
    @Test
    public void anotherUsersProfile() {
        UserCG alice = Game.call(() -> engine.initializer.getUser(1002));
        // openProfileOf returns only once the profile info has arrived and about is filled.
        openProfileOf(alice);
        // The about text and the counts come from the server's profile data for user 1002.
        assertEquals("Hi! I like chatting and collecting charms.", alice.about);
        assertEquals(12, alice.getLikeCount());
        assertEquals(3, alice.getFriendCount());
        assertTrue(alice.isOnline);

        SlideProfile profile = profileSlide();
        int before = GameServer.get().received.size();
        tap(profile.likeButton);
        // A like sends updateLiking and is followed by a fresh profile-info request.
        Game.waitUntil("the like and the refreshed profile", () -> requests(before, "$Social.updateLiking").size() == 1
                && requests(before, "$Users.getProfileInfo").size() > 0);
        // The starting friend state is captured so the test works either way, and the expected
        // request depends on it.
        boolean wasFriend = alice.isFriend;
        tap(profile.friendButton);
        Game.waitUntil("the friend change", () -> requests(before, wasFriend ? "$Social.removeFriend" : "$Social.addFriend").size() == 1
                && alice.isFriend != wasFriend);
        // The second tap undoes the change, so later tests see the same friend state.
        tap(profile.friendButton);
        Game.waitUntil("the friend change undone", () -> alice.isFriend == wasFriend);
    }

    /** Editing your own about text (after the first-time agreement) sends it and the refreshed profile shows it. */
    @Test
    public void editingTheAboutText() {
        // Clearing the profile agreement flag makes editing the about text ask for the profile
        // content agreement first.
        Game.run(() -> engine.userPrefs.setToggleableSetting(PrefType.AGREED_TO_PROFILE_CONTENT_TERMS, false));
        UserCG self = Game.call(() -> engine.initializer.getSelf());
        openProfileOf(self);
        tap((Button) field(profileSlide(), "editAbout"));
        Game.waitUntil("the profile content agreement", () -> game.profileContentAgreementFragment.fullyOpen);
        agree(game.profileContentAgreementFragment);
        // textField is the profile slide's about input, focused once the agreement closes.
        InputField text = (InputField) field(profileSlide(), "textField");
        Game.waitUntil("the about field in focus", text::isHasFocus);
        int before = GameServer.get().received.size();
        // The current time makes the text unique, so the check cannot pass on an about text left
        // by an earlier run.
        String about = "tester about " + System.currentTimeMillis();
        Game.run(() -> {
            text.setContent(about);
            text.submit();
        });
        // self.about changes only when the refreshed profile comes back with the new text.
        Game.waitUntil("the new about text", () -> requests(before, "$Users.setAbout").size() == 1
                && about.equals(self.about));
    }

    /** The report screen sends the chosen reason; block deletes the conversation and blocks the user. */
    @Test
    public void reportingAndBlocking() {
        UserCG alice = Game.call(() -> engine.initializer.getUser(1002));
        Game.run(() -> {
            // The focus user and the report target must be set before REPORT opens, since the
            // screen reports whatever is in focus.
            engine.state.setFocusUser(alice);
            engine.transitionManager.setReportTarget(ReportFragment.ReportTarget.USER);
            engine.game.openFragment(FragmentStateType.REPORT, false);
        });
        Game.waitUntil("the report screen", () -> game.reportFragment.fullyOpen);
        int before = GameServer.get().received.size();
        // checkRude is sent as flagType behavior.
        tap((Button) field(game.reportFragment, "checkRude"));
        tap((Button) field(game.reportFragment, "report"));
        Game.waitUntil("the report", () -> requests(before, "$Mod.report").size() == 1 && alerts.contains("User reported"));
        assertEquals("behavior", requests(before, "$Mod.report").get(0).params.getUtfString("flagType"));
        // The finally block undoes the block even if a wait fails, so user 1002 is not left
        // blocked for other tests.
        try {
            tap((Button) field(game.reportFragment, "block"));
            // Blocking sends blockUser, sets isBlocked and also deletes the conversation with that
            // user.
            Game.waitUntil("the block", () -> requests(before, "$Social.blockUser").size() == 1 && alice.isBlocked
                    && requests(before, "$Messaging.deleteCor").size() == 1);
            // The overview is requested again and only the other conversation is left.
            Game.waitUntil("alice's conversation gone", () -> requests(before, "Messaging.getOverview").size() == 1
                    && engine.privateMessageManager.getOverviewMessages().size() == 1);
        } finally {
            Game.run(() -> {
                // Clears the block on the client (list and flag) and on the server.
                engine.initializer.getSelf().blocked.remove(alice);
                alice.setIsBlocked(false);
                engine.netManager.unblockUser(alice);
            });
        }
    }

    /** A report made too soon after the last one is rejected with the wait message. */
    @Test
    public void aReportTooSoonIsRejected() {
        SFSObject reply = new SFSObject();
        // A rejected reply: success false together with timeRejected true.
        reply.putBool("success", false);
        reply.putBool("timeRejected", true);
        GameServer.get().push("$Mod.report", reply);
        Game.waitUntil("the wait alert", () -> alerts.contains(engine.languageManager.getLang("ALERT_MUST_WAIT_MORE_TO_REPORT")));
        // The rejection must not also show the success alert.
        assertFalse(alerts.contains("User reported"));
    }

    /** A profile picture opens full-screen (the stand-in's blank picture) and a tap closes it. */
    @Test
    public void pictureFullScreen() {
        UserCG alice = Game.call(() -> engine.initializer.getUser(1002));
        Game.run(() -> {
            engine.state.setFocusUser(alice);
            // The photo type and the focus user choose which picture IMAGE_FOCUS loads.
            engine.game.setFocusPhotoType(AssetCacher.PhotoType.PROFILE_PIC);
            engine.game.openFragment(FragmentStateType.IMAGE_FOCUS, true);
        });
        // The fragment reads as open only once its image has loaded.
        Game.waitUntil("the picture full-screen", () -> game.imageFocusFragment.fullyOpen
                && ((Cacheable) field(game.imageFocusFragment, "image")).isLoaded);
        // Taps the middle of the screen, using the size reported by Gdx.graphics.
        tapAt(Game.call(() -> Gdx.graphics.getWidth() / 2f), Game.call(() -> Gdx.graphics.getHeight() / 2f));
        Game.waitUntil("the picture closed", () -> !game.imageFocusFragment.fullyOpen && !game.imageFocusFragment.opening);
    }

    // ---- helpers

    private static void openConversationWith(int userId, int messages) {
        // Opens the inbox first and waits for the thread of userId to load, so the message action
        // finds its earlier messages; then waits for tab3 with exactly that many rows.
        Game.run(() -> engine.game.openPMOverview());
        Game.waitUntil("the inbox", () -> engine.privateMessageManager.getMessageThread(userId).hasMessages());
        Game.run(() -> engine.game.onSendUserPrivateMessageClicked(engine.initializer.getUser(userId)));
        Game.waitUntil("the conversation", () -> game.privateMessagesFragment.getFocusTab() == game.privateMessagesFragment.tab3
                && slides(game.privateMessagesFragment, "threadPane").size() == messages);
    }

    /** Types into the message field and submits it, as Return does. */
    private static void submit(String text) {
        // setContent and submit run in one Game.run block.
        Game.run(() -> {
            InputField field = (InputField) field(game.privateMessagesFragment, "inputField");
            field.setContent(text);
            field.submit();
        });
    }

    /** Ticks the five rules of a content agreement and agrees. */
    private static void agree(FragmentBase agreement) {
        // Every box must be ticked before yep is accepted.
        for (String box : new String[]{"checkExplicit", "checkRude", "checkUnderage", "checkSpam", "checkIndecent"}) {
            tap((Button) field(agreement, box));
        }
        tap((Button) field(agreement, "yep"));
        // Returns only when the agreement is neither opening, open nor closing.
        Game.waitUntil("the agreement closed", () -> !agreement.fullyOpen && !agreement.opening && !agreement.closing);
    }

    /**
     * Texts of the thread with userId in stored order; the messages are copied before the loop so
     * a change while it runs cannot break it.
     */
    private static List<String> threadTexts(int userId) {
        List<String> texts = new ArrayList<>();
        for (PrivateMessage message : new ArrayList<>(engine.privateMessageManager.getMessageThread(userId).getMessages())) {
            texts.add(message.getMessage());
        }
        return texts;
    }

    private static void openProfileOf(UserCG user) {
        // Profile-info requests are counted from here, so an earlier test's request does not
        // satisfy the wait.
        int before = GameServer.get().received.size();
        Game.run(() -> {
            engine.state.setFocusUser(user);
            engine.game.openFragment(FragmentStateType.PROFILE, false);
        });
        // Waits for the open fragment, a new profile-info request, the first slide and a non-null
        // about; a further 300 ms pause follows.
        Game.waitUntil("the profile of " + user.id, () -> game.profileFragment.fullyOpen && requests(before, "$Users.getProfileInfo").size() > 0
                && profileSlide() != null && user.about != null);
        Game.sleep(300);
    }

    /**
     * Returns the first slide of the profile scroller's first pane, or null while that pane is
     * empty, so waits can poll it.
     */
    private static SlideProfile profileSlide() {
        List<SlideBase> slides = ((Pane) game.profileFragment.scroller.getPanes().get(0)).getSlides();
        return slides.isEmpty() ? null : (SlideProfile) slides.get(0);
    }

    /**
     * Scans friendsPane of the given fragment (used with both the friends and the messages
     * screens) and matches the slide's private user field by id; returns null if no row matches.
     */
    private static SlideUser friendRow(Object fragment, int userId) {
        for (SlideBase slide : slides(fragment, "friendsPane")) {
            if (slide instanceof SlideUser && ((UserCG) field(slide, "user")).id == userId) {
                return (SlideUser) slide;
            }
        }
        return null;
    }

    /**
     * Writes one message under keys suffixed with its index i, addressed to user 1001; it writes
     * no viewed flag.
     */
    private static void message(SFSObject into, int i, int from, long id, String text, long time) {
        into.putUtfString("msg_" + i, text);
        into.putInt("msg_fu_" + i, from);
        into.putInt("msg_tu_" + i, 1001);
        into.putLong("msg_id_" + i, id);
        into.putLong("msg_t_" + i, time);
    }

    /**
     * Writes one list entry; idKey picks the friend or blocked id key, and success is written as
     * true on every call.
     */
    private static void entry(SFSObject into, int i, String idKey, int id, String name) {
        into.putBool("success", true);
        into.putUtfString("username_" + i, name);
        into.putInt(idKey + "_" + i, id);
        into.putUtfString("avatar_path_" + i, "generic/generic2");
        into.putUtfString("auth_type_" + i, "email");
    }

    /**
     * A blocked list of one entry: user 1003.
     */
    private static SFSObject blockedList() {
        SFSObject blocked = new SFSObject();
        entry(blocked, 0, "blocked_id", 1003, "bob");
        return blocked;
    }

    /**
     * Returns a copy of the named pane's slides, so callers get a snapshot that later changes do
     * not alter.
     */
    private static List<SlideBase> slides(Object fragment, String pane) {
        return new ArrayList<>(((Pane) field(fragment, pane)).getSlides());
    }
}
