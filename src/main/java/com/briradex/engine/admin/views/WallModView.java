/*
 * Lists the most flagged board tiles, posts or responses for one flag type, a zero-based page at a
 * time, and draws and handles whichever entry the admin has focused. Results reach the schedule
 * methods as lists and are kept in volatile pending fields until renderEntries applies them in the
 * frame loop: tiles become up to twelve button rows, while posts and responses become slides in a
 * single pane inside the scroller, with showingThreads choosing what is drawn and clicked. A
 * tapped row focuses its tile through AdminController, and the drawStats methods read
 * admin.focusThread, focusPost or focusResponse to build a text panel with avatar and buttons.
 * updateInputWallFocus turns those buttons into hide, report deletion and creator lookups through
 * the action resolver.
 */
package com.briradex.engine.admin.views;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.admin.AdminController;
import com.briradex.engine.admin.WallPostAdmin;
import com.briradex.engine.admin.WallResponseAdmin;
import com.briradex.engine.admin.WallThreadAdmin;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.orm.WallPost;
import com.briradex.engine.orm.WallResponse;
import com.briradex.engine.orm.WallThread;
import com.briradex.engine.ui.base.SlideBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Pane;
import com.briradex.engine.ui.element.Scroller;
import com.briradex.engine.ui.slides.SlideWallPostAdmin;
import com.briradex.engine.ui.slides.SlideWallResponseAdmin;

import java.util.ArrayList;
import java.util.List;

/**
 * "Board Reports" tab: the most flagged tiles, posts or responses for a flag type, a page at a time
 * (adminTop*FlagsLookup). Tiles are listed as rows; posts and responses as SlideWallPostAdmin or
 * SlideWallResponseAdmin in the scroller, which only ever holds one kind, as AdminController casts
 * every slide in it when the selection changes. WallAutoView shows its lists through the same
 * entries area. This view also draws and handles the focused tile, post or response (stats, manual
 * hide, report deletion, jump to the creator).
 */
public class WallModView {

    EngineController engine;
    AdminController admin;

    public Scroller scroller;
    /**
     * The single pane reused for every post or response list; showSlides refills it and puts it
     * back into the scroller.
     */
    Pane pane;

    Button threadsButton, postsButton, responsesButton, flagButton, prevPage, nextPage, refresh;
    Button hide, deleteReport, creator;

    /** THREAD, POST or RESPONSE: what the list asks for. */
    AdminController.ObjectType kind;
    /**
     * Starts at ALL; the flag button steps it through UserModView.nextFlagType.
     */
    AdminController.FlagType flagType;
    /**
     * Zero-based; the refresh label shows it plus one.
     */
    int page;

    /**
     * Copy of the last tile list applied.
     */
    List<WallThreadAdmin> threads;
    /**
     * One row button per tile in threads, same index; rebuilt whenever threads is replaced.
     */
    List<Button> threadRows;
    /** Whether the entries area shows the tile rows rather than the scroller. */
    boolean showingThreads;
    /**
     * Each pending field is set by its schedule method and taken and cleared by applyPending on
     * the frame loop.
     */
    volatile List<WallThreadAdmin> pendingThreads;
    volatile List<WallPostAdmin> pendingPosts;
    volatile List<WallResponseAdmin> pendingResponses;
    long lastInputFrame;

    public WallModView(EngineController engine, AdminController admin) {
        this.engine = engine;
        this.admin = admin;
        kind = AdminController.ObjectType.THREAD;
        flagType = AdminController.FlagType.ALL;
        threads = new ArrayList<>();
        threadRows = new ArrayList<>();
        showingThreads = true;
    }

    public void init() {
        // Created only once, so running init again keeps the same scroller and pane objects and
        // only resets their bounds below.
        if (scroller == null) {
            scroller = new Scroller(engine);
            pane = new Pane(engine);
        }
        // The entries area: 52% of the width by 80% of the height, near the lower left; tile rows
        // are laid out inside its drawBounds as well.
        scroller.init(engine.width * 0.02f, engine.height * 0.03f, engine.width * 0.52f, engine.height * 0.8f);

        threadsButton = UserModView.makeButton(engine, "tiles", new Color(.1f, .5f, 1f, 1));
        postsButton = UserModView.makeButton(engine, "posts", new Color(.1f, .5f, 1f, 1));
        responsesButton = UserModView.makeButton(engine, "responses", new Color(.1f, .5f, 1f, 1));
        flagButton = UserModView.makeButton(engine, "", new Color(.1f, .5f, 1f, 1));
        prevPage = UserModView.makeButton(engine, "<", new Color(.1f, .1f, 1f, 1));
        nextPage = UserModView.makeButton(engine, ">", new Color(.1f, .1f, 1f, 1));
        refresh = UserModView.makeButton(engine, "", new Color(.1f, 1f, .1f, 1));
        UserModView.placeControlRow(engine, new Button[]{threadsButton, postsButton, responsesButton, flagButton, prevPage, nextPage, refresh},
                new float[]{0.06f, 0.06f, 0.08f, 0.11f, 0.04f, 0.04f, 0.08f});

        hide = UserModView.makeButton(engine, "HIDE", new Color(1f, .1f, .1f, 1));
        deleteReport = UserModView.makeButton(engine, "DELETE REPORT", new Color(.1f, .6f, .6f, 1));
        creator = UserModView.makeButton(engine, "CREATOR", new Color(.1f, .1f, 1f, 1));
        // Starting layout only; drawStats lays the buttons out again with its translation on every
        // frame it draws them.
        layoutFocusButtons(engine.width * 0.56f, engine.mindim * -0.08f);

        // Makes threadRows match threads, which is empty on first init.
        rebuildThreadRows();
    }

    public void render(SpriteBatch batch, float delta) {
        // Labels come from state on every frame, so they follow changes made by input.
        flagButton.setLabel("flag: " + flagType.name());
        refresh.setLabel("refresh p" + (page + 1));
        threadsButton.depressed = kind != AdminController.ObjectType.THREAD;
        postsButton.depressed = kind != AdminController.ObjectType.POST;
        responsesButton.depressed = kind != AdminController.ObjectType.RESPONSE;
        UserModView.drawButtons(engine, batch, delta, threadsButton, postsButton, responsesButton, flagButton, prevPage, nextPage, refresh);
        renderEntries(batch, delta);
    }

    public void updateInput(float delta) {
        long frame = Gdx.graphics.getFrameId();
        // Same frame-gap test as the other tabs: true when the previous frame did not call this
        // method.
        boolean entered = frame > lastInputFrame + 1;
        lastInputFrame = frame;
        if (entered) {
            // Entering reloads the current kind, flag type and page.
            requestList();
        }

        if (!admin.keyboardFocusGrabbed) {
            AdminController.ObjectType chosen = null;
            // With more than one kind button reporting input in one frame, the last checked wins:
            // responses over posts over tiles.
            if (threadsButton.checkInput()) {
                chosen = AdminController.ObjectType.THREAD;
            }
            if (postsButton.checkInput()) {
                chosen = AdminController.ObjectType.POST;
            }
            if (responsesButton.checkInput()) {
                chosen = AdminController.ObjectType.RESPONSE;
            }
            if (chosen != null) {
                kind = chosen;
                page = 0;
                requestList();
            }
            if (flagButton.checkInput()) {
                flagType = UserModView.nextFlagType(flagType);
                // A new flag type restarts at the first page.
                page = 0;
                requestList();
            }
            // The page never goes below 0.
            if (prevPage.checkInput() && page > 0) {
                page--;
                requestList();
            }
            if (nextPage.checkInput()) {
                page++;
                requestList();
            }
            if (refresh.checkInput()) {
                requestList();
            }
        }
        // Outside the keyboard check, so row and scroller input still run while keyboard focus is
        // grabbed.
        updateEntriesInput(delta);
    }

    void requestList() {
        switch (kind) {
            case POST:
                // Each lookup sends both the flag type and the page.
                engine.actionResolver.adminTopPostFlagsLookup(flagType, page);
                break;
            case RESPONSE:
                engine.actionResolver.adminTopResponseFlagsLookup(flagType, page);
                break;
            // THREAD and any other kind ask for tiles.
            default:
                engine.actionResolver.adminTopThreadFlagsLookup(flagType, page);
                break;
        }
    }

    // ------------------------------------------------------------------ entries (shared with WallAutoView)

    public void scheduleThreadGridUpdate(List<WallThreadAdmin> list) {
        // A later call before the next renderEntries replaces the list, so only the newest is
        // shown.
        pendingThreads = list;
    }

    public void schedulePostGridUpdate(List<WallPostAdmin> list) {
        pendingPosts = list;
    }

    public void scheduleResponseGridUpdate(List<WallResponseAdmin> list) {
        pendingResponses = list;
    }

    /** Puts the newest list into the entries area; the scroller is emptied before it gets the other kind. */
    private void applyPending() {
        // Tiles, then posts, then responses: if more than one list is pending in one frame, the
        // last applied decides what is shown, so responses win over posts and posts over tiles.
        List<WallThreadAdmin> newThreads = pendingThreads;
        if (newThreads != null) {
            pendingThreads = null;
            // Copied into a new list, so the rows are built from a list this view holds.
            threads = new ArrayList<>(newThreads);
            // Rebuilt at once so threadRows has an entry for each index of the new threads.
            rebuildThreadRows();
            showingThreads = true;
            // Cleared along with the switch to rows, so the scroller holds no slides from an
            // earlier list.
            scroller.clear();
        }
        List<WallPostAdmin> posts = pendingPosts;
        if (posts != null) {
            pendingPosts = null;
            List<SlideBase> slides = new ArrayList<>();
            for (WallPostAdmin post : posts) {
                // One slide per post, set up from its admin record.
                SlideWallPostAdmin slide = new SlideWallPostAdmin(engine);
                slide.init(post);
                slides.add(slide);
            }
            showSlides(slides);
        }
        List<WallResponseAdmin> responses = pendingResponses;
        if (responses != null) {
            pendingResponses = null;
            List<SlideBase> slides = new ArrayList<>();
            for (WallResponseAdmin response : responses) {
                // One slide per response, set up from its admin record.
                SlideWallResponseAdmin slide = new SlideWallResponseAdmin(engine);
                slide.init(response);
                slides.add(slide);
            }
            showSlides(slides);
        }
    }

    private void showSlides(List<SlideBase> slides) {
        showingThreads = false;
        // Emptied before the pane is rebuilt and added again, so the scroller holds only this one
        // pane with the new slides.
        scroller.clear();
        scroller.initBlankPane(pane, "", slides);
        scroller.addPane(pane);
    }

    private void rebuildThreadRows() {
        threadRows.clear();
        // One row for every tile, even past twelve; only the first twelve are drawn and clicked.
        for (int i = 0; i < threads.size(); i++) {
            threadRows.add(UserModView.makeButton(engine, "", UserModView.TILE));
        }
    }

    void renderEntries(SpriteBatch batch, float delta) {
        // Applying here means both this tab and WallAutoView, which calls renderEntries, pick up
        // new lists.
        applyPending();
        BitmapFont font = engine.game.assetProvider.fontMain;
        // Empty means no tiles in row mode, or no slides in the pane in slide mode.
        boolean empty = showingThreads ? threads.isEmpty() : pane.getSlides().isEmpty();
        if (empty) {
            font.getData().setScale(engine.game.assetProvider.fontScaleXSmall);
            font.setColor(.7f, .7f, .7f, 1);
            // Grey notice centred across the scroller width at 70% of the screen height.
            font.draw(batch, "nothing listed", scroller.drawBounds.x, engine.height * 0.7f, scroller.drawBounds.width, Align.center, true);
            return;
        }
        if (!showingThreads) {
            scroller.render(batch, delta, 0, 1);
            return;
        }

        // Twelve rows fill the area. Example: a 720-pixel-high area gives rows 60 pixels apart,
        // each drawn 55.2 pixels high to leave a gap.
        float rowH = scroller.drawBounds.height / 12;
        float top = scroller.drawBounds.y + scroller.drawBounds.height;
        // Stops at twelve rows even when threads holds more.
        for (int i = 0; i < threads.size() && i < 12; i++) {
            WallThreadAdmin t = threads.get(i);
            WallThread thread = t.wallThread;
            Button row = threadRows.get(i);
            // Row i hangs from the top edge: row 0 sits one rowH below it, row 1 two rowH below,
            // and so on.
            row.set(scroller.drawBounds.x, top - (i + 1) * rowH, scroller.drawBounds.width, rowH * 0.92f);
            // Compared by reference, so a row only counts as focused when it holds the same
            // wallThread object as admin.focusThread.
            boolean focused = admin.focusThread != null && admin.focusThread.wallThread == thread;
            // Focus colour takes precedence over hidden, hidden over the normal tile colour.
            row.setColor(focused ? UserModView.FOCUSED : thread.isHidden() ? UserModView.HIDDEN : UserModView.TILE);
            row.render(batch, delta);
            font.getData().setScale(engine.game.assetProvider.fontScaleXXSmall * 0.8f);
            font.setColor(1, 1, 1, 1);
            // "?" stands in for a tile without a creator.
            String creatorName = thread.getCreator() != null ? thread.getCreator().username : "?";
            row.renderText(batch, font, "tile #" + thread.getId() + " \"" + thread.getName() + "\" by " + creatorName
                    + "   flags " + t.flags_all + " / users " + t.unique_flags
                    + (thread.isHidden() ? "   HIDDEN" : "") + (t.auto_hidden ? "   AUTO" : ""), 0.65f);
        }
    }

    /** A tapped tile row is looked up and focused; posts and responses select themselves in the scroller. */
    void updateEntriesInput(float delta) {
        if (!showingThreads) {
            scroller.updateInput(delta);
            return;
        }
        // Only the first twelve rows, the same ones renderEntries draws.
        for (int i = 0; i < threads.size() && i < 12; i++) {
            if (threadRows.get(i).checkInput()) {
                WallThread thread = threads.get(i).wallThread;
                // Focus moves to the tile kind before the lookup by board id and tile id, both
                // passed as strings.
                admin.setFocusObject(AdminController.ObjectType.THREAD, false);
                admin.idUpdateThread(thread.getWall().getId() + "", thread.getId() + "");
            }
        }
    }

    // ------------------------------------------------------------------ focused tile, post or response

    public void drawThreadStats(SpriteBatch batch, float delta, float translateX, float translateY) {
        // Draws nothing while no tile is focused.
        WallThreadAdmin t = admin.focusThread;
        if (t == null) {
            return;
        }
        WallThread thread = t.wallThread;
        // Hidden shows true if either the tile itself or its admin record says hidden.
        String text = "Tile #" + thread.getId() + " on board #" + thread.getWall().getId()
                + "\nName: " + thread.getName()
                + "\nContent: " + thread.getContent()
                + "\nImage: " + thread.getImagePath()
                + "\nPosts: " + thread.getPostCount() + "   Likes: " + thread.getLikeCount()
                + statsText(thread.getCreator(), t.create_time, t.last_flag_time, t.flags_all, t.unique_flags,
                t.flags_pic, t.flags_expl, t.flags_rude, t.flags_general, t.flags_spam, t.flags_copy, t.flags_underage,
                thread.isHidden() || t.hidden, t.hidden_pic, t.auto_hidden, t.mod_comment);
        // The creator is passed for the avatar and for the CREATOR button.
        drawStats(batch, delta, translateX, translateY, thread.getCreator(), text);
    }

    public void drawPostStats(SpriteBatch batch, float delta, float translateX, float translateY) {
        WallPostAdmin p = admin.focusPost;
        if (p == null) {
            return;
        }
        WallPost post = p.wallPost;
        // Ends with how many posts are selected, which is how many HIDE will act on when there are
        // any.
        String text = "Post #" + post.getId() + " in tile #" + post.getThread().getId() + " on board #" + post.getThread().getWall().getId()
                + "\nContent: " + post.getContent()
                + "\nImage: " + post.getImagePath()
                + "\nResponses: " + post.getResponseCount() + "   Likes: " + post.getLikeCount()
                + statsText(post.getCreator(), p.create_time, p.last_flag_time, p.flags_all, p.unique_flags,
                p.flags_pic, p.flags_expl, p.flags_rude, p.flags_general, p.flags_spam, p.flags_copy, p.flags_underage,
                post.isHidden() || p.hidden, p.hidden_pic, p.auto_hidden, p.mod_comment)
                + "\nSelected posts: " + admin.selectedPosts.size();
        drawStats(batch, delta, translateX, translateY, post.getCreator(), text);
    }

    public void drawResponseStats(SpriteBatch batch, float delta, float translateX, float translateY) {
        WallResponseAdmin r = admin.focusResponse;
        if (r == null) {
            return;
        }
        WallResponse response = r.wallResponse;
        String text = "Response #" + response.getId() + " to post #" + response.getPost().getId()
                + " in tile #" + response.getThread().getId() + " on board #" + response.getThread().getWall().getId()
                + "\nContent: " + response.getContent()
                + "\nImage: " + response.getImagePath()
                + "\nLikes: " + response.getLikeCount()
                + statsText(response.getCreator(), r.create_time, r.last_flag_time, r.flags_all, r.unique_flags,
                r.flags_pic, r.flags_expl, r.flags_rude, r.flags_general, r.flags_spam, r.flags_copy, r.flags_underage,
                response.isHidden() || r.hidden, r.hidden_pic, r.auto_hidden, r.mod_comment);
        drawStats(batch, delta, translateX, translateY, response.getCreator(), text);
    }

    private String statsText(UserCG creator, String created, String lastFlag, int all, int unique, int pic, int expl,
                             int rude, int general, int spam, int copy, int underage, boolean hidden, boolean hiddenPic,
                             boolean autoHidden, String modComment) {
        // "?" when the creator is null; otherwise name and id in brackets.
        return "\nCreator: " + (creator != null ? creator.username + " (" + creator.id + ")" : "?")
                + "\nCreated: " + created
                + "\nLast flag: " + lastFlag
                + "\n\nFlags: " + all + " by " + unique + " users"
                + "\nPicture: " + pic + "   Explicit: " + expl + "   Rude: " + rude
                + "\nGeneral: " + general + "   Spam: " + spam
                + "\nCopyright: " + copy + "   Underage: " + underage
                + "\n\nHidden: " + hidden + "   Picture hidden: " + hiddenPic
                + "\nAuto hidden: " + autoHidden
                + "\nMod comment: " + modComment;
    }

    /** The creator's avatar over a text column where BanView puts the user stats, and the action buttons beside it. */
    private void drawStats(SpriteBatch batch, float delta, float translateX, float translateY, UserCG creatorUser, String text) {
        // Panel origin at 5% of the width and 84% of the height, moved by the caller's
        // translation.
        float x = engine.width * 0.05f + translateX;
        float y = engine.height * 0.84f + translateY;
        if (creatorUser != null) {
            batch.setColor(Color.WHITE);
            // Avatar, 15% of the smaller screen side, slightly offset from the panel origin;
            // skipped when there is no creator.
            creatorUser.avatar.render(batch, delta, x + engine.mindim * 0.04f, y + engine.mindim * 0.025f, engine.mindim * 0.15f);
        }
        BitmapFont font = engine.game.assetProvider.fontMain;
        font.getData().setScale(engine.game.assetProvider.fontScaleXXSmall * 0.73f);
        font.setColor(.8f, .8f, 1, 1);
        // Text hangs from the origin and wraps within 21% of the width.
        font.draw(batch, text, x, y, engine.width * 0.21f, Align.topLeft, true);

        // Laid out again with the same translation so the buttons move together with the text
        // panel.
        layoutFocusButtons(translateX, translateY);
        UserModView.drawButtons(engine, batch, delta, hide);
        // DELETE REPORT is drawn only on the report tab, matching the mode check in
        // updateInputWallFocus.
        if (admin.getMode() == AdminController.AdminViewMode.MOD_WALL) {
            UserModView.drawButtons(engine, batch, delta, deleteReport);
        }
        if (creatorUser != null) {
            // Drawn only when there is a creator to look up, matching the null check in
            // updateInputWallFocus.
            UserModView.drawButtons(engine, batch, delta, creator);
        }
    }

    private void layoutFocusButtons(float translateX, float translateY) {
        float x = translateX + engine.width * 0.27f;
        float w = engine.width * 0.15f;
        float h = engine.height * 0.045f;
        // A step slightly larger than the button height leaves a gap. Example: 1000-pixel height
        // gives 45-pixel buttons at y 880, 828 and 776 plus translateY.
        float step = engine.height * 0.052f;
        float y = engine.height * 0.88f + translateY;
        hide.set(x, y, w, h);
        deleteReport.set(x, y - step, w, h);
        creator.set(x, y - step * 2, w, h);
    }

    /**
     * Input for the focus buttons: HIDE hides the selected posts (or the focused entry), DELETE
     * REPORT drops the focused entry's report and reloads the queue, CREATOR looks up the creator
     * with a "back to" button to return.
     */
    public void updateInputWallFocus() {
        // The focus kind chooses which focused record supplies the creator and report id; with no
        // matching focused record, or any other kind, nothing is handled.
        AdminController.ObjectType type = admin.getFocusObject();
        UserCG creatorUser;
        int reportId;
        if (type == AdminController.ObjectType.THREAD && admin.focusThread != null) {
            creatorUser = admin.focusThread.wallThread.getCreator();
            reportId = admin.focusThread.report_id;
        } else if (type == AdminController.ObjectType.POST && admin.focusPost != null) {
            creatorUser = admin.focusPost.wallPost.getCreator();
            reportId = admin.focusPost.report_id;
        } else if (type == AdminController.ObjectType.RESPONSE && admin.focusResponse != null) {
            creatorUser = admin.focusResponse.wallResponse.getCreator();
            reportId = admin.focusResponse.report_id;
        } else {
            return;
        }
        // Checked after the lookup above, so no button is handled while keyboard focus is grabbed.
        if (admin.keyboardFocusGrabbed) {
            return;
        }

        if (hide.checkInput()) {
            if (type == AdminController.ObjectType.THREAD) {
                engine.actionResolver.adminHideThreadManual(admin.focusThread);
            } else if (type == AdminController.ObjectType.POST) {
                // With no selection the focused post is hidden; otherwise only the selected posts
                // are, so the focused post is included only when it is selected.
                if (admin.selectedPosts.isEmpty()) {
                    engine.actionResolver.adminHidePostManual(admin.focusPost);
                }
                for (WallPostAdmin post : admin.selectedPosts) {
                    engine.actionResolver.adminHidePostManual(post);
                }
            } else {
                if (admin.selectedResponses.isEmpty()) {
                    engine.actionResolver.adminHideResponseManual(admin.focusResponse);
                }
                for (WallResponseAdmin response : admin.selectedResponses) {
                    engine.actionResolver.adminHideResponseManual(response);
                }
            }
        }
        // The mode is checked first, so deleteReport.checkInput is only called on the report tab.
        if (admin.getMode() == AdminController.AdminViewMode.MOD_WALL && deleteReport.checkInput()) {
            engine.actionResolver.adminDeleteReport(flagType, reportId);
            // Reloads the current page straight after the delete request.
            requestList();
        }
        if (creatorUser != null && creator.checkInput()) {
            // Focus switches to the user kind before the creator is looked up by id.
            admin.setFocusObject(AdminController.ObjectType.USER, true);
            admin.idUpdate(creatorUser.id + "");
        }
    }
}
