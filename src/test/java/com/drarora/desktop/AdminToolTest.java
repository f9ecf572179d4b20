/*
 * Drives the admin tool end to end from JUnit. Each test gets the engine's AdminController through
 * admin(), opens a tab, sets field contents and taps buttons or presses keys, then polls with
 * Game.waitUntil until the expected focus, lists, captions or field contents appear. Private view
 * fields are reached by name through Game.field, and reads and writes go through Game.run or
 * Game.call rather than touching the objects directly. Outgoing requests are checked with mark()
 * and callsSince(). mark() notes the size of Game.resolver.calls before an action, and only
 * entries appended after it are searched, so calls from earlier steps or tests cannot satisfy a
 * check.
 */
package com.drarora.desktop;

import com.badlogic.gdx.math.Rectangle;
import com.briradex.engine.admin.AdminController;
import com.briradex.engine.admin.AdminController.AdminViewMode;
import com.briradex.engine.admin.AdminController.ObjectType;
import com.briradex.engine.admin.UserCGAdmin;
import com.briradex.engine.admin.WallThreadAdmin;
import com.briradex.engine.input.InputField;
import com.briradex.engine.ui.base.SlideBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.slides.SlideWallPostAdmin;
import com.briradex.engine.ui.slides.SlideWallResponseAdmin;

import org.junit.AfterClass;
import org.junit.Test;
import org.lwjgl.glfw.GLFW;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import static com.drarora.desktop.Game.field;
import static com.drarora.desktop.Game.tap;
import static com.drarora.desktop.Game.tapAt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The admin tool (the program started with adminPriv) against the admin backend stand-in: one test
 * per job, driven as a moderator does: a tab tapped, text put into the view's fields, the
 * view's buttons tapped, the hotkeys pressed. They check what the program does with the input and
 * the answers; the stand-in's record is read only for the calls the program's buttons and keys made.
 */
public class AdminToolTest {

    /** The admin tool, initialised. */
    private static AdminController admin() {
        Game.start(true);
        // Blocks until the engine reports it is initialised, so adminController and its views
        // exist before a test reads them.
        Game.waitUntil("the admin tool", () -> Game.engine.isGAME_INITIALIZED());
        return Game.engine.adminController;
    }

    /** A tap on a tab, and the tool showing it. */
    private static void open(AdminController ac, Button tab, AdminViewMode mode) {
        tap(tab);
        // The tap's effect is checked by polling getMode. If the tool never reaches the mode, the
        // wait fails, and its label names that mode.
        Game.waitUntil("the " + mode + " tab", () -> ac.getMode() == mode);
    }

    /** The text a field holds after typing it. */
    private static void type(Object view, String field, String text) {
        // setContent replaces the text directly without key events, so nothing is submitted.
        // findAndBanUsers calls submit() itself where a submission is needed.
        Game.run(() -> Game.<InputField>field(view, field).setContent(text));
    }

    private static String content(Object view, String field) {
        // Used to check that the program cleared a field or prefilled it, as with banReason.
        return Game.call(() -> Game.<InputField>field(view, field).getContent());
    }

    private static int mark() {
        // The returned index is where the next recorded call will land; pass it to callsSince or
        // waitForCall.
        return Game.resolver.calls.size();
    }

    private static List<String> callsSince(int mark) {
        List<String> calls = Game.resolver.calls;
        // Copies the tail so the caller holds a snapshot while calls keep being appended; a bare
        // subList view would break once the list grows. With 5 recorded calls and mark 3, it
        // returns entries 3 and 4.
        return new ArrayList<>(calls.subList(mark, calls.size()));
    }

    private static void waitForCall(int mark, String call) {
        // Only an exact match counts, so a call with other arguments, such as a different reason
        // text, never satisfies the wait.
        Game.waitUntil("the program to send " + call, () -> callsSince(mark).contains(call));
    }

    /** The usernames of the tiles a user grid shows, and their captions. */
    private static List<String> names(Object view) {
        // Keeps the order of the view's users list, so tests compare it with an expected ordered
        // list of usernames.
        return Game.call(() -> Game.<List<UserCGAdmin>>field(view, "users").stream().map(u -> u.user.username).collect(Collectors.toList()));
    }

    private static List<String> captions(Object view) {
        // Index 0 is the caption of the first tile, the tile that names() lists first.
        return Game.call(() -> new ArrayList<>(Game.<List<String>>field(view, "captions")));
    }

    private static List<Integer> tileIds(AdminController ac) {
        // Both board tabs show their queue through the same threads field, so this serves MOD_WALL
        // and AUTO_WALL alike.
        return Game.call(() -> Game.<List<WallThreadAdmin>>field(ac.wallModView, "threads").stream()
                .map(t -> t.wallThread.getId()).collect(Collectors.toList()));
    }

    private static List<SlideBase> slides(AdminController ac) {
        // Only the first pane is read; its slides are the posts or responses listed after
        // postsButton or responsesButton is tapped.
        return Game.call(() -> new ArrayList<>(ac.wallModView.scroller.getPanes().get(0).getSlides()));
    }

    private static void tapSlide(SlideBase slide) {
        Rectangle b = Game.call(() -> new Rectangle(slide.drawBounds));
        // Taps the centre of the copied bounds: x 100, y 40, width 200, height 60 give a tap at
        // 200, 70.
        tapAt(b.x + b.width / 2, b.y + b.height / 2);
    }

    @AfterClass
    public static void backToTheGame() {
        // Runs once after every test, including the restart done by escapeClosesTheTool.
        Game.stop();
    }

    /** A name searched, then a uuid submitted, focus that user; BAN UUID sends the typed reason, DELETE USER deletes after its confirmation. */
    @Test
    public void findAndBanUsers() {
        AdminController ac = admin();
        open(ac, ac.banTab, AdminViewMode.BAN);
        type(ac.banView, "findByName", "alice");
        tap(field(ac.banView, "search"));
        // The first three copy strings must be the username, the id and the uuid, in that order.
        Game.waitUntil("alice in focus, her details beside their copy buttons", () -> ac.getFocusObject() == ObjectType.USER
                && ac.focusUser != null && ac.focusUser.id.equals("1002")
                && Game.<List<String>>field(ac.banView, "statCopyStringHolder").subList(0, 3).equals(Arrays.asList("alice", "1002", "a1c3-0002-uuid")));

        // The trash button is expected to empty findByName, which the next line checks.
        tap(field(ac.banView, "trash"));
        assertEquals("", content(ac.banView, "findByName"));
        type(ac.banView, "findByUUID", "dave-0005-uuid");
        // The uuid lookup is started by submitting the field itself, not by tapping a button.
        Game.run(() -> Game.<InputField>field(ac.banView, "findByUUID").submit());
        Game.waitUntil("dave in focus", () -> ac.focusUser != null && ac.focusUser.id.equals("1005"));
        assertEquals("a user found on the search tab gets no prefilled reason", "", content(ac.userModView, "banReason"));

        // The mark is taken after the lookups, so only the ban and delete requests are checked
        // from here on.
        int mark = mark();
        type(ac.userModView, "banReason", "ban evasion");
        tap(field(ac.userModView, "banUuid"));
        // The expected request carries the focused user's id, the uuid and the typed reason in
        // parentheses.
        waitForCall(mark, "adminBanUser uuid 1005 dave-0005-uuid (ban evasion)");
        tap(field(ac.userModView, "deleteUser"));
        Game.waitUntil("the delete confirmation", () -> ac.userModView.deleteUserOpen);
        // Opening the confirmation alone must not send the delete.
        assertFalse(callsSince(mark).contains("adminDeleteUser 1005"));
        tap(field(ac.userModView, "deleteUserYes"));
        waitForCall(mark, "adminDeleteUser 1005");
        // Answering yes both sends the delete and closes the confirmation.
        assertFalse(Game.call(() -> ac.userModView.deleteUserOpen));
    }

    /** The three user queues show their users with the captions the views compose; a tapped tile's user gets a reason from the report counts, F2 mutes the chat, REMOVE PIC takes the hours typed. */
    @Test
    public void userReportQueues() {
        AdminController ac = admin();
        open(ac, ac.userModTab, AdminViewMode.MOD_USER);
        Game.waitUntil("the reported users", () -> names(ac.userModView).equals(Arrays.asList("bob", "carol", "dave")));
        // Bob's caption gives the total number of flags, then the number of distinct reporters, on
        // two lines.
        assertEquals("6 all flags\nby 3 users", captions(ac.userModView).get(0));
        tap(Game.<List<Button>>field(ac.userModView, "tiles").get(0));
        Game.waitUntil("bob in focus", () -> ac.getFocusObject() == ObjectType.USER && ac.focusUser != null && ac.focusUser.id.equals("1003"));
        // Unlike a user found by search, a tile's user gets a reason built from the counts of each
        // report kind.
        assertEquals("reported: picture 3, explicit 2, rude 1", content(ac.userModView, "banReason"));

        int mark = mark();
        // With no hours typed yet, F2 is expected to mute chat for 24 hours.
        Game.run(() -> Game.press(GLFW.GLFW_KEY_F2));
        waitForCall(mark, "adminMuteUser 1003 24 chat");
        // Typing 72 into muteHours changes the hours REMOVE PIC sends, and the target becomes the
        // picture.
        type(ac.userModView, "muteHours", "72");
        tap(field(ac.userModView, "removePic"));
        waitForCall(mark, "adminMuteUser 1003 72 picture");

        open(ac, ac.autoUserTab, AdminViewMode.AUTO_USER);
        Game.waitUntil("the users with flagged pictures", () -> names(ac.userAutoView).equals(Arrays.asList("bob", "dave")));
        assertEquals("picture flags: 3\nexplicit: 2", captions(ac.userAutoView).get(0));
        open(ac, ac.userModeratedTab, AdminViewMode.MODERATED_USER);
        Game.waitUntil("the muted users", () -> names(ac.userModeratedView).equals(Arrays.asList("carol")));
        assertEquals("muted, 24h\ninsults in Teen Chat", captions(ac.userModeratedView).get(0));
        // listButton switches the moderated list from muted users to users whose picture was
        // removed.
        tap(field(ac.userModeratedView, "listButton"));
        Game.waitUntil("the users whose picture was removed", () -> names(ac.userModeratedView).equals(Arrays.asList("dave")));
        assertEquals("picture removed, 72h\nexplicit profile picture", captions(ac.userModeratedView).get(0));
    }

    /** A tapped tile row, post or response is looked up and focused; a second post tap replaces the selection, HIDE hides only that post, then the focused response; Auto Board lists the auto hidden tiles. */
    @Test
    public void boardReportQueues() {
        AdminController ac = admin();
        open(ac, ac.wallModTab, AdminViewMode.MOD_WALL);
        Game.waitUntil("the reported tiles", () -> tileIds(ac).equals(Arrays.asList(11, 12)));
        // The first row holds tile 11, the first id in the reported list.
        tap(Game.<List<Button>>field(ac.wallModView, "threadRows").get(0));
        Game.waitUntil("tile 11 in focus", () -> ac.getFocusObject() == ObjectType.THREAD
                && ac.focusThread != null && ac.focusThread.wallThread.getId() == 11);

        tap(field(ac.wallModView, "postsButton"));
        Game.waitUntil("the reported posts", () -> slides(ac).stream().map(s -> ((SlideWallPostAdmin) s).post.wallPost.getId())
                .collect(Collectors.toList()).equals(Arrays.asList(101, 102)));
        List<SlideBase> posts = slides(ac);
        tapSlide(posts.get(0));
        // The second tap replaces the selection rather than adding to it, so only post 102 stays
        // selected and the first slide is deselected.
        tapSlide(posts.get(1));
        Game.waitUntil("post 102 in focus", () -> ac.getFocusObject() == ObjectType.POST && ac.focusPost != null && ac.focusPost.wallPost.getId() == 102);
        assertEquals(Arrays.asList(102), Game.call(() -> ac.selectedPosts.stream().map(p -> p.wallPost.getId()).collect(Collectors.toList())));
        assertFalse(Game.call(() -> ((SlideWallPostAdmin) posts.get(0)).selected));
        assertTrue(Game.call(() -> ((SlideWallPostAdmin) posts.get(1)).selected));
        int mark = mark();
        tap(field(ac.wallModView, "hide"));
        waitForCall(mark, "adminHidePostManual 102");
        // HIDE acts only on the selected post, so post 101 gets no request.
        assertFalse(callsSince(mark).contains("adminHidePostManual 101"));

        tap(field(ac.wallModView, "responsesButton"));
        // Waits for two slides, the second being response 1003; the first slide's type is not
        // checked.
        Game.waitUntil("the reported responses", () -> slides(ac).size() == 2 && slides(ac).get(1) instanceof SlideWallResponseAdmin
                && ((SlideWallResponseAdmin) slides(ac).get(1)).response.wallResponse.getId() == 1003);
        tapSlide(slides(ac).get(1));
        Game.waitUntil("response 1003 in focus", () -> ac.getFocusObject() == ObjectType.RESPONSE
                && ac.focusResponse != null && ac.focusResponse.wallResponse.getId() == 1003);
        // A fresh mark, so the earlier post hide cannot satisfy the response check.
        mark = mark();
        tap(field(ac.wallModView, "hide"));
        waitForCall(mark, "adminHideResponseManual 1003");

        open(ac, ac.autoWallTab, AdminViewMode.AUTO_WALL);
        // The auto queue holds only tile 12, which also appeared in the reported queue.
        Game.waitUntil("the auto hidden tiles", () -> tileIds(ac).equals(Arrays.asList(12)));
    }

    /** Get Vip Counts asks for them; a searched user's tier change, a grant through the grant form and a transfer show the answered records, and the form is cleared. */
    @Test
    public void manageVip() {
        AdminController ac = admin();
        open(ac, ac.vipTab, AdminViewMode.VIP);
        // One mark serves every VIP request in this test, so each wait searches all calls made
        // since the counts were requested.
        int mark = mark();
        tap(field(ac.vipView, "getVipCounts"));
        waitForCall(mark, "adminGetVIPCountInfo");

        type(ac.vipView, "findByNameInputField", "alice");
        tap(field(ac.vipView, "search"));
        Game.waitUntil("alice's VIP", () -> ac.focusUserVipAdmin1 != null && ac.focusUserVipAdmin1.user.id == 1002);
        type(ac.vipView, "tierIdChangeInputField", "3");
        tap(field(ac.vipView, "tierIdChangeButton"));
        waitForCall(mark, "adminAttemptVipTierChange 1002 tier 3");
        // The tier name Platinum comes from the answered record, not from the form; both input
        // fields must also be emptied.
        Game.waitUntil("alice on tier 3, the form cleared", () -> ac.focusUserVipAdmin1.vip_tier_id == 3
                && ac.focusUserVipAdmin1.vip_tier_name.equals("Platinum") && content(ac.vipView, "tierIdChangeInputField").isEmpty()
                && content(ac.vipView, "findByNameInputField").isEmpty());

        tap(field(ac.vipView, "grantVipModeButton"));
        type(ac.vipView, "findByNameInputFieldGrant", "erin");
        tap(field(ac.vipView, "searchGrant"));
        Game.waitUntil("erin without VIP", () -> ac.focusUserVipAdmin1.user.id == 1006 && !ac.focusUserVipAdmin1.has_vip);
        // One checkbox tap is expected to yield admin true and gifted false in the grant request.
        tap(field(ac.vipView, "grantVipAdminGiftedCheckbox"));
        type(ac.vipView, "grantVipTierIdInput", "1");
        type(ac.vipView, "grantVipGiftDaysInput", "30");
        tap(field(ac.vipView, "grantVipButton"));
        // Tier 1 and 30 days come from the two typed fields.
        waitForCall(mark, "adminAttemptGrantVip 1006 tier 1 admin true gifted false days 30");
        Game.waitUntil("erin's granted VIP, the form cleared", () -> ac.focusUserVipAdmin1.has_vip && ac.focusUserVipAdmin1.admin_gifted_vip
                && ac.focusUserVipAdmin1.vip_days_count == 30 && content(ac.vipView, "grantVipTierIdInput").isEmpty());

        tap(field(ac.vipView, "transferModeButton"));
        type(ac.vipView, "findByNameInputFieldTransfer1", "alice");
        tap(field(ac.vipView, "searchTransfer1"));
        type(ac.vipView, "findByNameInputFieldTransfer2", "bob");
        tap(field(ac.vipView, "searchTransfer2"));
        // The two searches fill separate slots: the sender in focusUserVipAdmin1 and the receiver
        // in focusUserVipAdmin2.
        Game.waitUntil("alice sending, bob receiving", () -> ac.focusUserVipAdmin1.user.id == 1002
                && ac.focusUserVipAdmin2 != null && ac.focusUserVipAdmin2.user.id == 1003);
        tap(field(ac.vipView, "transferVipButton"));
        waitForCall(mark, "adminAttemptVIPTransfer 1002 -> 1003");
        // Bob receives tier 3, the tier alice was given earlier in this test.
        Game.waitUntil("alice's VIP moved to bob", () -> !ac.focusUserVipAdmin1.has_vip
                && ac.focusUserVipAdmin2.has_vip && ac.focusUserVipAdmin2.vip_tier_id == 3);
    }

    /** SEND TO ALL refuses a push without a message, then sends the push composed from the title and message fields and shows how far it went. */
    @Test
    public void sendMassPush() {
        AdminController ac = admin();
        open(ac, ac.pushTab, AdminViewMode.PUSH_MESSAGING);
        // Three audience entries, which matches the 3 of 3 devices in the result line.
        Game.waitUntil("the audience", () -> Game.<List<?>>field(ac.pushView, "audience").size() == 3);
        int mark = mark();
        type(ac.pushView, "title", "Hello");
        // An empty message with a title present must still be refused.
        type(ac.pushView, "message", "");
        tap(field(ac.pushView, "send"));
        // The refusal is read from the alert manager's message field.
        Game.waitUntil("the refusal", () -> "Enter a title and a message first!".equals(field(Game.engine.alertManager, "message")));
        // No push request of any kind may have been sent for the refused attempt.
        assertTrue(callsSince(mark).stream().noneMatch(c -> c.startsWith("adminPushMessage")));

        type(ac.pushView, "message", "New rooms are open");
        tap(field(ac.pushView, "send"));
        // The request joins the title and message with a colon.
        waitForCall(mark, "adminPushMessage Hello: New rooms are open");
        // The result line quotes the title and gives the reached and total device counts.
        Game.waitUntil("the result line", () -> "\"Hello\" sent to 3 of 3 devices".equals(field(ac.pushView, "lastResult")));
    }

    /** ESCAPE closes the admin tool (started again for the tests that follow). */
    @Test
    public void escapeClosesTheTool() throws InterruptedException {
        admin();
        Game.run(() -> Game.press(GLFW.GLFW_KEY_ESCAPE));
        // Waits up to 20 seconds for the program's thread to end after ESCAPE.
        Game.thread.join(20000);
        assertFalse("the admin tool ended", Game.thread.isAlive());
        // Drops the ended engine before admin() starts the program again, so later tests do not
        // read the ended one.
        Game.engine = null;
        admin();
    }
}
