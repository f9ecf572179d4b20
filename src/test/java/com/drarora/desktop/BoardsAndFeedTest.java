/*
 * Drives the running desktop game through end-to-end scenarios for boards, tiles, posts, the
 * activity feed, live popover cards and notification settings. Each test first calls home() or
 * board() to reach a known screen: home() resets the GameServer's board data, closes board-related
 * fragments and, once per class, installs a recording AlertManager whose messages collect in
 * alerts. Taps land at the centre of widget bounds through Game.tap and tapAt, and private widgets
 * and flags are reached by reflection with field and setField. Outgoing traffic is checked by
 * noting GameServer.get().received.size() before an action and filtering later requests by command
 * with requests(before, ...), while incoming traffic is simulated with GameServer.get().push.
 * Engine state is read or changed inside Game.call or Game.run, and every wait polls a condition
 * through Game.waitUntil.
 */
package com.drarora.desktop;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Rectangle;
import com.briradex.engine.AlertManager;
import com.briradex.engine.EngineController;
import com.briradex.engine.EngineController.EngineStateType;
import com.briradex.engine.EngineController.FragmentStateType;
import com.briradex.engine.assets.AssetCacher;
import com.briradex.engine.input.InputField;
import com.briradex.engine.network.PrefType;
import com.briradex.engine.orm.RoomGroupCG;
import com.briradex.engine.orm.WallPost;
import com.briradex.engine.orm.WallResponse;
import com.briradex.engine.orm.WallThread;
import com.briradex.engine.ui.base.CardBase;
import com.briradex.engine.ui.base.FragmentBase;
import com.briradex.engine.ui.base.PopoverBase;
import com.briradex.engine.ui.base.SlideBase;
import com.briradex.engine.ui.cards.ThreadCard;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Pane;
import com.briradex.engine.ui.element.Scroller;
import com.briradex.engine.ui.popovers.PopoverNewPost;
import com.briradex.engine.ui.popovers.PopoverNewResponse;
import com.briradex.engine.ui.popovers.PopoverNewThread;
import com.briradex.engine.ui.popovers.PopoverPostLiked;
import com.briradex.engine.ui.popovers.PopoverThreadLiked;
import com.briradex.engine.ui.popovers.PopoverUserFriended;
import com.briradex.engine.ui.popovers.PopoverUserGiftVIPSent;
import com.briradex.engine.ui.popovers.PopoverUserGiftedVIP;
import com.briradex.engine.ui.popovers.PopoverUserLiked;
import com.briradex.engine.ui.slides.SlideSetting;
import com.briradex.engine.ui.slides.SlideWallPost;
import com.drarora.GameProvider;
import com.drarora.ui.fragments.ReportFragment;
import com.smartfoxserver.v2.entities.data.SFSObject;

import org.junit.AfterClass;
import org.junit.Test;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import sfs2x.client.requests.ExtensionRequest;
import standin.GameServer;

import static com.drarora.desktop.Game.field;
import static com.drarora.desktop.Game.requests;
import static com.drarora.desktop.Game.setField;
import static com.drarora.desktop.Game.tap;
import static com.drarora.desktop.Game.tapAt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Boards, the activity feed, live popovers and notification settings, driven by taps
 * on the program's own buttons, against the stand-in's data: the Teen Chat board (1) holds "rate my
 * room" (11, bob), "welcome newbies" (13, the tester's own) and "anime fans?" (14); the Music board
 * (2, the tester's liked board) "favourite songs"; every tile shows posts 101 (alice), 102 (the
 * tester's) and 103 (bob), every post responses 1001 (bob) and 1002 (the tester's).
 */
public class BoardsAndFeedTest {

    static EngineController engine;
    /**
     * The engine's game cast to GameProvider, set in home() right after the engine, so helpers can
     * reach its fragments.
     */
    static GameProvider game;
    /** Every alert shown while this class runs, oldest first. */
    static final List<String> alerts = new CopyOnWriteArrayList<>();
    /**
     * The engine's own AlertManager, captured the first time home() swaps in the recording one;
     * being non-null also stops home() wrapping a second time, and restoreAlerts puts it back.
     */
    static AlertManager programAlerts;

    // ---- boards

    /** The room group's board shows its tiles; the switcher lists the liked board and switching shows its tiles. */
    @Test
    public void boardShowsItsTilesAndTheSwitcherShowsAnother() {
        // board() leaves the Teen Chat tab focused with its three tiles listed in thread order-id
        // order.
        board();
        assertEquals(Arrays.asList("rate my room", "welcome newbies", "anime fans?"), tileNames());

        tap(field(game.wallOverviewFragment, "boardMenuButton"));
        FragmentBase switcher = game.getFragment(FragmentStateType.LEFT_MENU_BOARDS);
        Game.waitUntil("the board switcher", () -> switcher.fullyOpen);
        // rowGroups and rows are read as parallel lists: the index of the Music group in rowGroups
        // picks the button at the same index in rows. Null entries are skipped.
        List<?> groups = (List<?>) field(switcher, "rowGroups");
        // Searched inside Game.call because the list belongs to the engine; -1 means not found and
        // the next assert turns that into a failure.
        int music = Game.call(() -> {
            for (int i = 0; i < groups.size(); i++) {
                if (groups.get(i) != null && ((RoomGroupCG) groups.get(i)).getName().equals("Music")) {
                    return i;
                }
            }
            return -1;
        });
        assertTrue("the liked board is listed", music >= 0);
        tap((Button) ((List<?>) field(switcher, "rows")).get(music));
        Game.waitUntil("the Music board", () -> tileNames().equals(Arrays.asList("favourite songs")));
        // After the switch, tab1's label follows the board now shown.
        assertEquals("Music", Game.call(() -> game.wallOverviewFragment.tab1.label));
    }

    /** A tile opens on its posts, a post on its responses; likes show at once and are sent. */
    @Test
    public void aTileOpensOnItsPostsAPostOnItsResponsesAndLikesAreSent() {
        board();
        openTile("rate my room");
        assertEquals(Arrays.asList(101, 102, 103), postIds());

        SlideWallPost slide = openPost(101);
        WallPost post = slide.post;
        // Responses arrive after the drawer opens, so the test waits until the shownResponses
        // entry for this post holds two of them.
        Game.waitUntil("the responses of post 101", () -> responsesShown(post).size() == 2);
        assertEquals("agreed", responsesShown(post).get(0).getContent());

        // Only requests after this count are looked at, so earlier traffic from board() and
        // openTile() cannot match.
        int before = GameServer.get().received.size();
        tap(field(slide, "likeButton"));
        Game.waitUntil("the like request", () -> requests(before, "$Wall.updateLikedPost").size() == 1);
        // Checked once the request has been seen: the post shows as liked with a count of 2.
        assertTrue(post.isLiked());
        assertEquals(2, post.getLikeCount());
        ExtensionRequest like = requests(before, "$Wall.updateLikedPost").get(0);
        // The like request names the post by post_id and sets fav to true.
        assertEquals(101, (int) like.params.getInt("post_id"));
        assertTrue(like.params.getBool("fav"));
    }

    /**
     * A new tile with a picture: an empty tile is refused, the first submit waits for the
     * content terms, then the tile is sent, its JPEG uploaded under the new id, and it is on the
     * board after the refresh.
     */
    @Test
    public void aNewTileWithAPictureIsSentUploadedAndShownAfterTheTerms() throws Exception {
        board();
        // With the terms unagreed, the first full submit has to detour through the content
        // agreement popup.
        Game.run(() -> engine.userPrefs.setToggleableSetting(PrefType.AGREED_TO_WALL_CONTENT_TERMS, false));
        tap(field(game.wallOverviewFragment, "newTileButton"));
        Game.waitUntil("the new tile popup", () -> game.newThreadFragment.fullyOpen);
        // Counted before the empty submit, so the later empty check on $Wall.submitThread also
        // covers that refused attempt.
        int before = GameServer.get().received.size();
        tap(field(game.newThreadFragment, "submit"));
        // The refusal alert is the ALERT_TILE_RECS string followed by " 1 - 60".
        Game.waitUntil("the empty tile refused", () -> alerts.contains(engine.languageManager.getLang("ALERT_TILE_RECS") + " 1 - 60"));

        // The picture, as the platform picker hands it over, then the editor's OK.
        File picture = new File(System.getProperty("user.home"), "boardtest.jpg");
        // A blank 120x90 RGB JPEG written under user.home; only its file name is handed to
        // imageSelectedFromGallery below.
        ImageIO.write(new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB), "jpg", picture);
        Game.run(() -> {
            // Photo type first, then the selection, then onResume, in the order a return from the
            // platform picker would drive them.
            engine.assetCacher.registerRequestingPhotoType(AssetCacher.PhotoType.THREAD_FEATURE);
            engine.assetUploader.imageSelectedFromGallery(picture.getName(), 0);
            engine.assetUploader.onResume();
        });
        Game.waitUntil("the image editor", () -> game.imageEditorFragment.fullyOpen);
        // The file is deleted once the editor has opened on it, so nothing is left in the home
        // directory.
        picture.delete();
        // Stands for the editor's OK.
        Game.run(() -> engine.assetUploader.onSelectionFinished());
        // Three things must hold: the thread-feature upload is scheduled, the new tile popup is
        // open again, and the editor is no longer among the open fragments.
        Game.waitUntil("the picture kept for the tile", () -> engine.assetUploader.isThreadFeaturePicUploadScheduled()
                && game.newThreadFragment.fullyOpen && !engine.fragmentManager.getOpenFragments().contains(game.imageEditorFragment));

        type(field(game.newThreadFragment, "titleField"), "my picture tile");
        type(field(game.newThreadFragment, "messageField"), "look at this");
        tap(field(game.newThreadFragment, "submit"));
        Game.waitUntil("the content terms", () -> game.wallContentAgreementFragment.fullyOpen);
        // The terms popup holds the submit back, so no $Wall.submitThread has gone out yet.
        assertTrue(requests(before, "$Wall.submitThread").isEmpty());
        agreeToTerms();
        Game.waitUntil("the tile popup back", () -> game.newThreadFragment.fullyOpen
                && !engine.fragmentManager.getOpenFragments().contains(game.wallContentAgreementFragment));
        // With the terms agreed, this second full submit is the one that sends.
        tap(field(game.newThreadFragment, "submit"));

        Game.waitUntil("the tile sent", () -> requests(before, "$Wall.submitThread").size() == 1);
        ExtensionRequest sent = requests(before, "$Wall.submitThread").get(0);
        assertEquals("my picture tile", sent.params.getUtfString("th_t"));
        // rg_id 1 is the Teen Chat board the tile was created on.
        assertEquals(1, (int) sent.params.getInt("rg_id"));
        Game.waitUntil("the new tile on the board", () -> tileNames().contains("my picture tile"));
        // The uploaded picture is found in the GameServer's uploads directory by the
        // threadFeaturePicTn@ name prefix.
        File[] uploaded = GameServer.get().files.uploads.listFiles((dir, name) -> name.startsWith("threadFeaturePicTn@"));
        assertTrue("the tile picture was uploaded", uploaded != null && uploaded.length > 0);
        // A successful submit closes the new tile popup.
        assertTrue(Game.call(() -> !game.newThreadFragment.fullyOpen));
    }

    /** Share on a tile hands the tile's name and text and the app's link to the chosen app (on a desktop, the clipboard). */
    @Test
    public void shareHandsOverTheTileAndTheAppLink() {
        board();
        openTile("rate my room");
        // headerSlide is the tile's own row above its posts; tapping it opens the drawer holding
        // share and reply.
        SlideWallPost header = Game.call(() -> (SlideWallPost) field(game.wallOverviewFragment, "headerSlide"));
        tapSlide(header);
        // The drawer counts as open only once its extra area is drawn past 95% of its target
        // height, so the buttons have reached their final place before the tap.
        Game.waitUntil("the tile drawer", () -> header.isOpen && !header.closing && header.extraDrawBounds.height > header.extraTargetBounds.height * 0.95f);
        tap(field(header, "shareButton"));
        Game.waitUntil("the share picker", () -> game.sharePickerFragment.fullyOpen);
        tap(field(game.sharePickerFragment, "other"));
        Game.waitUntil("the share picker closed", () -> !game.sharePickerFragment.fullyOpen && !game.sharePickerFragment.opening);
        String shared = Game.call(() -> Gdx.app.getClipboard().getContents());
        // Expected text: the tile name, " - ", the tile content, a space, then the specializer's
        // sharing link.
        assertEquals(header.thread.getName() + " - " + header.thread.getContent() + " " + engine.specializer.linkForSharing, shared);
        assertTrue(shared, shared.startsWith("rate my room - "));
    }

    /** Remove on an own post asks, sends, and the post is gone from the tile. */
    @Test
    public void removingAnOwnPostAsksSendsAndTheTileNoLongerShowsIt() {
        board();
        // Tile 14 holds post 102, which belongs to the tester.
        openTile("anime fans?");
        SlideWallPost own = openPost(102);
        int before = GameServer.get().received.size();
        // On the tester's own post this button opens the remove question (hideFragment) with
        // target POST, not the report popup.
        tap(field(own, "reportButton"));
        Game.waitUntil("the remove question", () -> game.hideFragment.fullyOpen);
        assertEquals(ReportFragment.ReportTarget.POST, engine.transitionManager.getHideTarget());
        tap(field(game.hideFragment, "yep"));
        // The removal goes out as $Wall.HidCon with the post id under pid.
        Game.waitUntil("the remove request", () -> requests(before, "$Wall.HidCon").size() == 1);
        assertEquals(102, (int) requests(before, "$Wall.HidCon").get(0).params.getInt("pid"));
        // postIds skips hidden posts, so the removed post drops out and 101 and 103 stay in order.
        Game.waitUntil("the post gone", () -> postIds().equals(Arrays.asList(101, 103)));
        assertTrue(alerts.contains("Content Removed"));
    }

    /** Report on someone's post takes one reason, sends it and is acknowledged. */
    @Test
    public void reportingAPostSendsTheReasonAndIsAcknowledged() {
        board();
        openTile("rate my room");
        // Post 103 belongs to someone else, so the same button opens the report popup.
        SlideWallPost bobs = openPost(103);
        int before = GameServer.get().received.size();
        tap(field(bobs, "reportButton"));
        Game.waitUntil("the report popup", () -> game.reportFragment.fullyOpen);
        // Ticking the rude box is sent as flagType "behavior".
        tap(field(game.reportFragment, "checkRude"));
        tap(field(game.reportFragment, "report"));
        Game.waitUntil("the report request", () -> requests(before, "$Mod.reportPost").size() == 1);
        ExtensionRequest report = requests(before, "$Mod.reportPost").get(0);
        assertEquals(103, (int) report.params.getInt("post_id"));
        assertEquals("behavior", report.params.getUtfString("flagType"));
        Game.waitUntil("the acknowledgement", () -> alerts.contains("Post reported"));
    }

    /** A new-post push slides in a card; tapping it opens that tile on the board from elsewhere. */
    @Test
    public void aNewPostAlertOpensItsTileOnTheBoard() {
        // Starts from home so the alert has to carry the player over to the board.
        home();
        // The _0 suffix makes this the first entry of a post list: post 104 on board 1, thread 14,
        // by user 1002.
        SFSObject alert = new SFSObject();
        alert.putInt("po_id_0", 104);
        alert.putInt("po_rg_0", 1);
        alert.putInt("po_th_0", 14);
        alert.putUtfString("po_c_0", "new here");
        alert.putInt("po_uid_0", 1002);
        GameServer.get().push("$Wall.newPostAlert", alert);
        Game.waitUntil("the new post card", () -> currentPopover() instanceof PopoverNewPost);
        PopoverBase card = currentPopover();
        tapSlide(card);
        // The tap switches the engine to WALL and views thread 14, waited for until three posts
        // are listed.
        Game.waitUntil("the tile on the board", () -> engine.state.stateType == EngineStateType.WALL
                && field(game.wallOverviewFragment, "viewedThread") != null
                && ((WallThread) field(game.wallOverviewFragment, "viewedThread")).getId() == 14
                && postIds().size() == 3);
        // The thread tab, not the board tab, ends up focused.
        assertSame(game.wallOverviewFragment.getFocusTab(), field(game.wallOverviewFragment, "tabThread"));
    }

    // ---- feed, popovers, settings

    /** The feed lists the reply's entries with their time-ago; a row opens its tile; clearing empties it for good. */
    @Test
    public void theFeedListsItsEntriesOpensThemAndClears() {
        home();
        tap(field(game.roomHeaderFragment, "feedTab"));
        // feedGotten turns true once the feed reply has been handled; the GameServer's feed gives
        // eight slides.
        Game.waitUntil("the feed", () -> game.feedFragment.feedGotten && feedSlides().size() == 8);
        PopoverBase first = (PopoverBase) feedSlides().get(0);
        assertTrue(first instanceof PopoverNewThread);
        // The first entry is a new-thread card whose time-ago reads "2 hours ago", and the feed is
        // not flagged empty.
        assertEquals("2 hours ago", first.timeAgoMessage);
        assertFalse(game.feedFragment.noTiles);

        tapSlide(first);
        // The first card points at tile 11, so tapping it opens that tile on the board.
        Game.waitUntil("its tile on the board", () -> engine.state.stateType == EngineStateType.WALL
                && field(game.wallOverviewFragment, "viewedThread") != null
                && ((WallThread) field(game.wallOverviewFragment, "viewedThread")).getId() == 11);

        tap(field(game.roomHeaderFragment, "feedTab"));
        // Returning to the feed shows the same eight slides again.
        Game.waitUntil("the feed again", () -> engine.state.stateType == EngineStateType.FEED && feedSlides().size() == 8);
        int before = GameServer.get().received.size();
        tap(field(game.feedFragment, "clear"));
        Game.waitUntil("the feed cleared", () -> feedSlides().isEmpty() && game.feedFragment.noTiles);
        // The first $Feed.del sent after the clear carries af set to true.
        assertTrue(requests(before, "$Feed.del").get(0).params.getBool("af"));

        // Leaving for the board and coming back shows the clear lasts beyond the local list: the
        // feed is fetched again and is still empty.
        tap(field(game.roomHeaderFragment, "boardTab"));
        Game.waitUntil("the board", () -> engine.state.stateType == EngineStateType.WALL);
        tap(field(game.roomHeaderFragment, "feedTab"));
        Game.waitUntil("the empty feed", () -> engine.state.stateType == EngineStateType.FEED && game.feedFragment.feedGotten
                && game.feedFragment.noTiles && feedSlides().isEmpty());
    }

    /** A $Feed.gen push slides in its card; its gear opens the notification settings; an expired card folds into the feed. */
    @Test
    public void aFeedPushShowsItsCardWhoseGearOpensSettingsAndWhichFoldsIntoTheFeed() {
        home();
        // Event 8 from user 1002 becomes a PopoverThreadLiked, about thread 13 taken from rid1 in
        // feedEntry.
        GameServer.get().push("$Feed.gen", feedEntry(8, 1002, "alice liked your tile"));
        Game.waitUntil("the tile-liked card", () -> currentPopover() instanceof PopoverThreadLiked);
        PopoverBase card = currentPopover();
        assertEquals(13, ((WallThread) field(card, "thread")).getId());
        // The card's settings button opens its drawer; extraButtonTR inside the drawer opens the
        // wall settings.
        tap(card.settings);
        Game.waitUntil("the card drawer", () -> card.isOpen && !card.closing);
        tap(field(card, "extraButtonTR"));
        Game.waitUntil("the notification settings", () -> game.wallSettingsFragment.fullyOpen);
        Game.run(() -> game.wallSettingsFragment.close());

        // Event 15 becomes a PopoverUserFriended.
        GameServer.get().push("$Feed.gen", feedEntry(15, 1003, "bob added you as a friend"));
        Game.waitUntil("the friended card", () -> currentPopover() instanceof PopoverUserFriended);
        PopoverBase expiring = currentPopover();
        // Setting age to 100 lets the card expire on its next update, after which it leaves
        // currentPopover and joins the feed manager's slides.
        Game.run(() -> setField(expiring, "age", 100f));
        Game.waitUntil("the card folded into the feed", () -> currentPopover() == null
                && engine.feedManager.getFeedSlides().contains(expiring));
    }

    /** A popup switch of the board settings sends the change and keeps it when reopened. */
    @Test
    public void aNotificationSwitchIsSentAndKept() {
        home();
        // Switched on first so the tap turns it off, which is why fe_on is expected false.
        Game.run(() -> engine.userPrefs.setToggleableSetting(PrefType.feed_id_new_thread_liked_room_pop, true));
        Game.run(() -> game.openFragment(FragmentStateType.WALL_SETTINGS, true));
        Game.waitUntil("the board settings", () -> game.wallSettingsFragment.fullyOpen && settingRow(PrefType.feed_id_new_thread_liked_room_pop) != null);
        int before = GameServer.get().received.size();
        tap(field(settingRow(PrefType.feed_id_new_thread_liked_room_pop), "checkButton"));
        Game.waitUntil("the setting sent", () -> requests(before, "$Feed.updSetng").size() == 1);
        ExtensionRequest sent = requests(before, "$Feed.updSetng").get(0);
        // The pref is named in the request by fe_id 1 and fe_kind "pop".
        assertEquals(1, (int) sent.params.getInt("fe_id"));
        assertEquals("pop", sent.params.getUtfString("fe_kind"));
        assertFalse(sent.params.getBool("fe_on"));
        // The change time from the reply is stored as the last feed settings change.
        Game.waitUntil("the change time kept", () -> engine.feedManager.getLastFeedSettingsChange() == 1765500000000L);

        // Closing and reopening builds the rows afresh, so the unchecked state is read from a new
        // row rather than the tapped one.
        Game.run(() -> game.wallSettingsFragment.close());
        Game.waitUntil("closed", () -> !game.wallSettingsFragment.fullyOpen && !game.wallSettingsFragment.opening);
        Game.run(() -> game.openFragment(FragmentStateType.WALL_SETTINGS, true));
        Game.waitUntil("reopened", () -> game.wallSettingsFragment.fullyOpen && settingRow(PrefType.feed_id_new_thread_liked_room_pop) != null);
        assertFalse((Boolean) field(settingRow(PrefType.feed_id_new_thread_liked_room_pop), "isChecked"));
        Game.run(() -> game.wallSettingsFragment.close());
        // Put back on so later tests start from the same setting.
        Game.run(() -> engine.userPrefs.setToggleableSetting(PrefType.feed_id_new_thread_liked_room_pop, true));
    }

    // ---- the rules the jobs rest on

    /** Board payloads: ids default to the request's, fields left out keep what is known, a gap ends a list, flags apply. */
    @Test
    public void boardPayloadsFillTheGraph() {
        home();
        SFSObject p = new SFSObject();
        // Top-level rg_id, th_id and po_id are the defaults for entries that carry no id of their
        // own.
        p.putInt("rg_id", 7);
        p.putInt("th_id", 70);
        p.putInt("po_id", 700);
        // Thread 70 has no t_rg_0, so it lands on board 7 from rg_id.
        p.putInt("t_id_0", 70);
        p.putUtfString("t_n_0", "seventy");
        // Colour ff0000 gives a red component of 1.0, checked below within 0.01.
        p.putUtfString("t_col_0", "ff0000");
        p.putInt("t_id_1", 71);
        // Thread 71 names its own board 8 and is flagged hidden.
        p.putInt("t_rg_1", 8);
        p.putBool("t_hid_1", true);
        p.putInt("t_id_3", 73); // after a gap: not read
        // Post entries carry no thread id, so post 700 lands on thread 70 from th_id; response 5
        // likewise lands on post 700 from po_id.
        p.putInt("po_id_0", 700);
        p.putUtfString("po_c_0", "a post");
        p.putInt("po_uid_0", 1002);
        p.putUtfString("po_un_0", "alice");
        p.putInt("re_id_0", 5);
        p.putUtfString("re_c_0", "a response");
        p.putBool("re_anon_0", true);
        Game.run(() -> engine.wallManager.onBasicThreadReceived(p));

        WallThread seventy = Game.call(() -> engine.wallManager.getWall(7).getWallThread(70));
        assertEquals("seventy", seventy.getName());
        assertEquals(1f, seventy.getColor().r, 0.01f);
        WallThread other = Game.call(() -> engine.wallManager.getWall(8).getWallThread(71));
        assertTrue(other.isHidden());
        assertEquals("", Game.call(() -> engine.wallManager.getWall(7).getWallThread(73).getName()));
        WallPost post = Game.call(() -> seventy.getWallPost(700));
        assertEquals("a post", post.getContent());
        assertEquals("alice", post.getCreator().username);
        WallResponse response = Game.call(() -> post.getResponse(5));
        assertEquals("a response", response.getContent());
        assertTrue(response.isAnonymous());

        // A second payload holding only the like count must update that count and leave the known
        // name alone.
        SFSObject again = new SFSObject();
        again.putInt("rg_id", 7);
        again.putInt("t_id_0", 70);
        again.putInt("t_lc_0", 9);
        Game.run(() -> engine.wallManager.onBasicThreadReceived(again));
        assertEquals("seventy", seventy.getName());
        assertEquals(9, seventy.getLikeCount());
    }

    /**
     * Submitting: an empty post is refused by the code's own check; unchecked terms are refused and
     * leave the terms unagreed; a refused submit shows the server's message and keeps the popup.
     */
    @Test
    public void submitsAreCheckedAndARefusedOneKeepsThePopup() {
        board();
        openTile("rate my room");
        // Terms unagreed so the terms popup can be seen to appear, or not appear, on submit.
        Game.run(() -> engine.userPrefs.setToggleableSetting(PrefType.AGREED_TO_WALL_CONTENT_TERMS, false));
        SlideWallPost header = Game.call(() -> (SlideWallPost) field(game.wallOverviewFragment, "headerSlide"));
        tapSlide(header);
        Game.waitUntil("the tile drawer", () -> header.isOpen && !header.closing);
        tap(field(header, "replyButton"));
        Game.waitUntil("the new post popup", () -> game.newPostFragment.fullyOpen);
        int before = GameServer.get().received.size();
        tap(field(game.newPostFragment, "submit"));
        // A fixed pause, since this checks that the terms popup does not open; the empty post is
        // refused before the terms are asked for.
        Game.sleep(300);
        assertFalse(Game.call(() -> game.wallContentAgreementFragment.opening || game.wallContentAgreementFragment.fullyOpen));

        type(field(game.newPostFragment, "messageField"), "hello tile");
        tap(field(game.newPostFragment, "submit"));
        Game.waitUntil("the content terms", () -> game.wallContentAgreementFragment.fullyOpen);
        Game.run(() -> setField(game.wallContentAgreementFragment, "rudeChecked", false)); // boxes left ticked by an earlier agreement
        // With one box cleared, yep is refused with POPUP_WARNING_CONDITIONS_AGREE and the pref
        // stays unagreed.
        tap(field(game.wallContentAgreementFragment, "yep"));
        Game.waitUntil("the terms refused", () -> alerts.contains(engine.languageManager.getLang("POPUP_WARNING_CONDITIONS_AGREE")));
        assertFalse(engine.userPrefs.getTogglableSetting(PrefType.AGREED_TO_WALL_CONTENT_TERMS));
        // agreeToTerms ticks only the boxes still unticked, then agrees.
        agreeToTerms();
        Game.waitUntil("the terms agreed", () -> engine.userPrefs.getTogglableSetting(PrefType.AGREED_TO_WALL_CONTENT_TERMS)
                && game.newPostFragment.fullyOpen && !engine.fragmentManager.getOpenFragments().contains(game.wallContentAgreementFragment));
        // Agreeing returns to the popup without sending, so no $Wall.submitPost has gone out.
        assertTrue(requests(before, "$Wall.submitPost").isEmpty());

        // A reply with success false and an alertMsg is pushed; its message is shown and the new
        // post popup stays open.
        SFSObject refused = new SFSObject();
        refused.putBool("success", false);
        refused.putUtfString("alertMsg", "slow down");
        GameServer.get().push("$Wall.submitPost", refused);
        Game.waitUntil("the server's message", () -> alerts.contains("slow down"));
        assertTrue(Game.call(() -> game.newPostFragment.fullyOpen));
        Game.run(() -> game.newPostFragment.close());
    }

    /** Feed entries: each event id gives its card class; an unknown id gives none; the time-ago is against the server's now. */
    @Test
    public void feedEntriesBecomeTheirCards() {
        home();
        // Fifteen ids but fourteen card classes: the last id, 10, is unknown and yields no slide,
        // so slide i lines up with ids[i] for each of the fourteen.
        int[] ids = {1, 2, 14, 3, 4, 5, 6, 7, 8, 9, 11, 12, 13, 15, 10};
        Class<?>[] cards = {PopoverNewThread.class, PopoverNewThread.class, PopoverNewThread.class, PopoverNewPost.class,
                PopoverNewPost.class, PopoverNewPost.class, PopoverNewResponse.class, PopoverNewResponse.class,
                PopoverThreadLiked.class, PopoverPostLiked.class, PopoverUserLiked.class, PopoverUserGiftedVIP.class,
                PopoverUserGiftVIPSent.class, PopoverUserFriended.class};
        SFSObject feed = new SFSObject();
        // Every f_cm is three hours (3 * 3600000 ms) before now, so every card reads "3 hours
        // ago".
        feed.putLong("now", 1765500000000L);
        for (int i = 0; i < ids.length; i++) {
            feed.putInt("f_oid_" + i, 1001);
            feed.putInt("f_eid_" + i, ids[i]);
            feed.putInt("f_uido_" + i, 1003);
            feed.putLong("f_cm_" + i, 1765500000000L - 3 * 3600000L);
            feed.putUtfString("f_m_" + i, "event " + ids[i]);
            feed.putUtfString("f_tn_" + i, "rate my room");
            feed.putUtfString("f_tc_" + i, "post your room pics here");
            feed.putUtfString("f_pc_" + i, "first! nice tile");
            feed.putUtfString("f_uno_" + i, "bob");
            feed.putUtfString("f_uavo_" + i, "generic/generic5");
            // rid0 to rid3 point at board 1, thread 11, post 101 and response 1001.
            feed.putInt("rid0_" + i, 1);
            feed.putInt("rid1_" + i, 11);
            feed.putInt("rid2_" + i, 101);
            feed.putInt("rid3_" + i, 1001);
        }
        List<SlideBase> slides = Game.call(() -> engine.feedManager.onDispatchedFeed(feed, true));
        assertEquals(cards.length, slides.size());
        for (int i = 0; i < cards.length; i++) {
            assertSame("event " + ids[i], cards[i], slides.get(i).getClass());
            assertEquals(ids[i], ((PopoverBase) slides.get(i)).getFeedEventTypeID());
            assertEquals("3 hours ago", ((PopoverBase) slides.get(i)).timeAgoMessage);
        }
        // Index 6 is event 6, a PopoverNewResponse whose response id comes from rid3.
        assertEquals(1001, ((PopoverNewResponse) slides.get(6)).response.getId());
    }

    /** Settings sync: the server's switches are stored, ones it leaves out stay, and its change time is kept. */
    @Test
    public void feedSettingsSyncStoresWhatTheServerSends() {
        home();
        Game.run(() -> {
            // All three start on; the sync turns off the two it names and must leave the third,
            // which it omits, on.
            engine.userPrefs.setToggleableSetting(PrefType.feed_id_post_on_owned_thread_notif, true);
            engine.userPrefs.setToggleableSetting(PrefType.feed_id_like_on_self_pop, true);
            engine.userPrefs.setToggleableSetting(PrefType.feed_id_post_on_owned_thread_pop, true);
        });
        SFSObject sync = new SFSObject();
        sync.putBool("success", true);
        sync.putBool("needsSync", true);
        // notif3 maps to feed_id_post_on_owned_thread_notif and pop11 to feed_id_like_on_self_pop,
        // as the asserts below check.
        sync.putBool("notif3", false);
        sync.putBool("pop11", false);
        sync.putLong("lastChange", 1765600000000L);
        GameServer.get().push("$Feed.setchk", sync);
        Game.waitUntil("the sync", () -> engine.feedManager.getLastFeedSettingsChange() == 1765600000000L);
        assertFalse(engine.userPrefs.getTogglableSetting(PrefType.feed_id_post_on_owned_thread_notif));
        assertFalse(engine.userPrefs.getTogglableSetting(PrefType.feed_id_like_on_self_pop));
        assertTrue(engine.userPrefs.getTogglableSetting(PrefType.feed_id_post_on_owned_thread_pop));
        // The two switches the sync turned off are put back on for later tests.
        Game.run(() -> {
            engine.userPrefs.setToggleableSetting(PrefType.feed_id_post_on_owned_thread_notif, true);
            engine.userPrefs.setToggleableSetting(PrefType.feed_id_like_on_self_pop, true);
        });
    }

    // ---- helpers

    @AfterClass
    public static void restoreAlerts() {
        // Skipped when no test reached home() or the application is gone.
        if (programAlerts != null && engine != null && Gdx.app != null) {
            Game.run(() -> engine.alertManager = programAlerts);
        }
    }

    /** The tester on the home screen with nothing of the boards open; alerts are recorded; the stand-in's board as in its data. */
    private static void home() {
        engine = Game.start(false);
        // An official user away from home is moved there first.
        if (Game.call(() -> engine.connectionManager.isOFFICIAL_USER() && engine.state.stateType != EngineStateType.HOME)) {
            Game.run(() -> engine.transitionManager.transitionTo(EngineStateType.HOME, false));
        }
        // The engine is taken again from Game.loggedIn, and game is derived from it.
        engine = Game.loggedIn();
        game = (GameProvider) engine.game;
        // Resets the GameServer's board data so posts, tiles and likes from one test do not show
        // up in the next.
        GameServer.get().board.reset();
        Game.run(() -> {
            // Wrapped only once per class run: the subclass records each message in alerts, then
            // passes it on to the normal alert.
            if (programAlerts == null) {
                programAlerts = engine.alertManager;
                AlertManager recording = new AlertManager(engine) {
                    @Override
                    public void alert(String message) {
                        alerts.add(message);
                        super.alert(message);
                    }
                };
                // Initialised before it replaces the engine's manager.
                recording.init();
                engine.alertManager = recording;
            }
            // Each listed fragment still opening or open is closed, so popups left by an earlier
            // or failed test do not take taps.
            for (FragmentStateType type : new FragmentStateType[] {FragmentStateType.NEW_THREAD, FragmentStateType.NEW_POST,
                    FragmentStateType.NEW_RESPONSE, FragmentStateType.WALL_CONTENT_AGREEMENT, FragmentStateType.HIDE,
                    FragmentStateType.REPORT, FragmentStateType.SHARE_PICKER, FragmentStateType.WALL_SETTINGS,
                    FragmentStateType.LEFT_MENU_BOARDS, FragmentStateType.IMAGE_EDITOR, FragmentStateType.GENERAL}) {
                FragmentBase fragment = game.getFragment(type);
                if (fragment.opening || fragment.fullyOpen) {
                    fragment.close();
                }
            }
            // Clears a feature picture upload scheduled by the new tile test.
            engine.assetUploader.setThreadFeaturePicUploadScheduled(false);
            game.clearWallCardTable();
        });
        // Waits for the HOME state with the board overview closed.
        Game.waitUntil("the home screen", () -> engine.state.stateType == EngineStateType.HOME && !game.wallOverviewFragment.fullyOpen);
        // Cleared so waits on currentPopover only see cards pushed during this test.
        Game.run(() -> setField(engine.popoverManager, "currentPopover", null));
        // Cleared last, after the reset above, so asserts only see alerts raised by the test
        // itself.
        alerts.clear();
    }

    /** The board of the room's group (Teen Chat), reached by the header's Board switch, with its tiles shown. */
    private static void board() {
        home();
        // Terms agreed so submits in board tests go straight through unless a test turns them off.
        Game.run(() -> engine.userPrefs.setToggleableSetting(PrefType.AGREED_TO_WALL_CONTENT_TERMS, true));
        // the header takes taps once it is fully open after the home screen's transition
        Game.waitUntil("the room header", () -> game.roomHeaderFragment.fullyOpen && !(Boolean) field(engine.transitionManager, "inStateTransition"));
        tap(field(game.roomHeaderFragment, "boardTab"));
        Game.waitUntil("the board screen", () -> engine.state.stateType == EngineStateType.WALL && game.wallOverviewFragment.fullyOpen);
        // tab1 holds the room group's board; it is tapped only when another tab, such as the
        // thread tab, has focus.
        if (Game.call(() -> game.wallOverviewFragment.getFocusTab() != game.wallOverviewFragment.tab1)) {
            tap(game.wallOverviewFragment.tab1);
        }
        Game.waitUntil("the Teen Chat board", () -> game.wallOverviewFragment.getFocusTab() == game.wallOverviewFragment.tab1
                && tileNames().equals(Arrays.asList("rate my room", "welcome newbies", "anime fans?")));
    }

    private static PopoverBase currentPopover() {
        // Reads the manager's private currentPopover by reflection; null when no card is showing.
        return (PopoverBase) field(engine.popoverManager, "currentPopover");
    }

    /** Names of the active tiles of the board table, in table order. */
    private static List<String> tileNames() {
        return Game.call(() -> {
            List<String> names = new ArrayList<>();
            for (ThreadCard card : tiles()) {
                names.add(card.thread.getName());
            }
            return names;
        });
    }

    /**
     * Keeps only active cards that have a thread and sorts them by thread order id; call it inside
     * Game.call since it reads engine state.
     */
    private static List<ThreadCard> tiles() {
        List<ThreadCard> found = new ArrayList<>();
        Object table = field(game.wallOverviewFragment, "boardTable");
        List<?> cards = (List<?>) field(table, "cards");
        List<ThreadCard> sorted = new ArrayList<>();
        for (Object card : cards) {
            if (((CardBase) card).isActive() && ((ThreadCard) card).thread != null) {
                sorted.add((ThreadCard) card);
            }
        }
        sorted.sort((a, b) -> Integer.compare(a.thread.getOrderId(), b.thread.getOrderId()));
        found.addAll(sorted);
        return found;
    }

    /** Taps the tile card of that name and waits for the tile's posts. */
    private static void openTile(String name) {
        ThreadCard card = Game.call(() -> {
            for (ThreadCard c : tiles()) {
                if (c.thread.getName().equals(name)) {
                    return c;
                }
            }
            return null;
        });
        assertNotNull(name, card);
        // the cards slide into place first
        Rectangle[] last = {new Rectangle()};
        Game.waitUntil("the card of " + name + " in place", () -> {
            Rectangle now = new Rectangle(card.getBounds());
            // The card is in place when its bounds match the previous poll and x is not negative;
            // the first poll compares with an empty rectangle, so it takes at least two polls.
            boolean still = now.equals(last[0]) && now.x >= 0;
            last[0] = now;
            return still;
        });
        Rectangle b = Game.call(() -> new Rectangle(card.getBounds()));
        // Taps the centre of the settled card.
        tapAt(b.x + b.width / 2, b.y + b.height / 2);
        // Ready when the thread tab has focus, the viewed thread is this card's, three posts are
        // listed and no posts are pending.
        Game.waitUntil("the posts of " + name, () -> game.wallOverviewFragment.getFocusTab() == field(game.wallOverviewFragment, "tabThread")
                && field(game.wallOverviewFragment, "viewedThread") == card.thread && postIds().size() == 3
                && !(Boolean) field(game.wallOverviewFragment, "postsPending"));
        // A fixed pause after the posts arrive, before callers tap post rows.
        Game.sleep(400);
    }

    /** Taps the row of that post and waits for its drawer. */
    private static SlideWallPost openPost(int id) {
        SlideWallPost slide = Game.call(() -> {
            // postSlides maps each WallPost to its row; the row is found by a linear search on the
            // post id.
            for (Map.Entry<?, ?> e : ((Map<?, ?>) field(game.wallOverviewFragment, "postSlides")).entrySet()) {
                if (((WallPost) e.getKey()).getId() == id) {
                    return (SlideWallPost) e.getValue();
                }
            }
            return null;
        });
        assertNotNull("post " + id, slide);
        tapSlide(slide);
        // The same drawer-open rule as for the tile header.
        Game.waitUntil("the drawer of post " + id, () -> slide.isOpen && !slide.closing && slide.extraDrawBounds.height > slide.extraTargetBounds.height * 0.95f);
        return slide;
    }

    private static List<Integer> postIds() {
        return Game.call(() -> {
            List<Integer> ids = new ArrayList<>();
            // Copied before iterating; hidden posts are left out, so removed posts disappear from
            // the result.
            for (Object post : new ArrayList<>((List<?>) field(game.wallOverviewFragment, "threadPosts"))) {
                if (!((WallPost) post).isHidden()) {
                    ids.add(((WallPost) post).getId());
                }
            }
            return ids;
        });
    }

    private static List<WallResponse> responsesShown(WallPost post) {
        return Game.call(() -> {
            // shownResponses is keyed by the WallPost object; a missing entry yields an empty
            // list.
            List<?> shown = (List<?>) ((Map<?, ?>) field(game.wallOverviewFragment, "shownResponses")).get(post);
            List<WallResponse> list = new ArrayList<>();
            for (Object r : shown == null ? new ArrayList<>() : shown) {
                list.add((WallResponse) r);
            }
            return list;
        });
    }

    private static List<SlideBase> feedSlides() {
        // A copy, so callers can read it outside the engine's thread.
        return Game.call(() -> new ArrayList<>((List<SlideBase>) field(game.feedFragment, "feedSlides")));
    }

    private static SlideSetting settingRow(PrefType type) {
        return Game.call(() -> {
            // Looks through the panes of scroller1 for the SlideSetting whose type field is this
            // PrefType; null until the rows exist, which the waits rely on.
            Scroller scroller = (Scroller) field(game.wallSettingsFragment, "scroller1");
            for (Pane pane : scroller.getPanes()) {
                for (SlideBase slide : pane.getSlides()) {
                    if (slide instanceof SlideSetting && field(slide, "type") == type) {
                        return (SlideSetting) slide;
                    }
                }
            }
            return null;
        });
    }

    /** One f_* entry about thread 13 of board 1, as a live alert carries it. */
    private static SFSObject feedEntry(int event, int user, String message) {
        SFSObject p = new SFSObject();
        // now and f_cm both use the current time, so the entry arrives unaged.
        p.putLong("now", System.currentTimeMillis());
        p.putInt("f_oid_0", 1001);
        p.putInt("f_eid_0", event);
        p.putInt("f_uido_0", user);
        p.putLong("f_cm_0", System.currentTimeMillis());
        p.putUtfString("f_m_0", message);
        p.putUtfString("f_tn_0", "welcome newbies");
        // The user name follows the user id passed in.
        p.putUtfString("f_uno_0", user == 1002 ? "alice" : "bob");
        p.putUtfString("f_uavo_0", "generic/generic3");
        // rid0 and rid1 point the card at board 1, thread 13.
        p.putInt("rid0_0", 1);
        p.putInt("rid1_0", 13);
        return p;
    }

    /** Ticks the five boxes of the content terms and agrees. */
    private static void agreeToTerms() {
        for (String box : new String[] {"Explicit", "Rude", "Underage", "Spam", "Indecent"}) {
            // The state field is the lowercased box name plus "Checked" and the button is "check"
            // plus the box name; only boxes not yet ticked are tapped.
            if (!(Boolean) Game.call(() -> field(game.wallContentAgreementFragment, box.toLowerCase() + "Checked"))) {
                tap(field(game.wallContentAgreementFragment, "check" + box));
            }
        }
        tap(field(game.wallContentAgreementFragment, "yep"));
    }

    private static void type(Object field, String text) {
        // Sets the field's content directly rather than typing key by key.
        Game.run(() -> ((InputField) field).setContent(text));
    }

    private static void tapSlide(SlideBase slide) {
        // Taps the centre of the slide's drawBounds, copied inside Game.call.
        Rectangle b = Game.call(() -> new Rectangle(slide.drawBounds));
        tapAt(b.x + b.width / 2, b.y + b.height / 2);
    }
}
