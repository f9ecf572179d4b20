/*
 * Lists users whose moderation is already in effect, either muted or with a removed picture, and
 * shows them through the grid that admin.userModView draws and takes input for. updateInput
 * notices when the tab has just been entered and asks the action resolver for the first page; the
 * buttons switch lists, rewind or move to the next page. Each page arrives through
 * scheduleGridUpdate into a volatile field, and render picks it up in applyPending, builds one
 * caption per user and hands the list to setGrid, so the grid only changes inside the frame loop.
 */
package com.briradex.engine.admin.views;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.briradex.engine.EngineController;
import com.briradex.engine.admin.AdminController;
import com.briradex.engine.admin.UserCGAdmin;
import com.briradex.engine.ui.element.Button;

import java.util.ArrayList;
import java.util.List;

/**
 * "User Mod" tab: users already moderated, either muted (adminModMutedUsersLookup) or with their
 * picture removed (adminModPicRemovedUsersLookup), a page at a time with the id of the last user
 * shown as cursor. Each tile shows the moderation action from the user's lastFocusedAction.
 */
public class UserModeratedView {

    EngineController engine;
    AdminController admin;

    /**
     * listButton has no fixed label; render sets it from showMuted on every frame.
     */
    Button listButton, firstPage, nextPage;
    /** True lists muted users, false users whose picture was removed. */
    boolean showMuted;
    /**
     * Cursor for the lookup: 0 asks for the first page, otherwise it holds the id of the last user
     * on the page before.
     */
    int pageStart;

    List<UserCGAdmin> users;
    List<Button> tiles;
    /**
     * One caption per user of the last applied list, in the same order, so index i describes the
     * user at index i.
     */
    List<String> captions;
    /**
     * Only replaced or cleared as a whole reference; volatile makes a list set from another thread
     * visible to the frame loop.
     */
    volatile List<UserCGAdmin> pendingUsers;
    /**
     * Frame id of the last updateInput call; a gap of more than one frame means the tab was not
     * updated on the frame before, so it has just been entered.
     */
    long lastInputFrame;

    public UserModeratedView(EngineController engine, AdminController admin) {
        this.engine = engine;
        this.admin = admin;
        showMuted = true;
        users = new ArrayList<>();
        tiles = new ArrayList<>();
        captions = new ArrayList<>();
    }

    public void init() {
        // Empty label because render fills it in.
        listButton = UserModView.makeButton(engine, "", new Color(.1f, .5f, 1f, 1));
        firstPage = UserModView.makeButton(engine, "first", new Color(.1f, .1f, 1f, 1));
        nextPage = UserModView.makeButton(engine, "next", new Color(.1f, .1f, 1f, 1));
        UserModView.placeControlRow(engine, new Button[]{listButton, firstPage, nextPage}, new float[]{0.14f, 0.06f, 0.06f});
    }

    public void render(SpriteBatch batch, float delta) {
        // Runs before drawing, so a newly arrived page appears together with its captions.
        applyPending();
        listButton.setLabel(showMuted ? "muted users" : "pictures removed");
        UserModView.drawButtons(engine, batch, delta, listButton, firstPage, nextPage);
        UserModView.drawCaption(engine, batch, users.size() + " moderated users", nextPage);
        admin.userModView.renderGrid(batch, delta, users, tiles, captions, "no moderated users");
    }

    public void updateInput(float delta) {
        long frame = Gdx.graphics.getFrameId();
        // Example: last call on frame 100, this one on 101 gives false; this one on 150 gives
        // true. Starting at 0, the first call after frame 1 counts as entered.
        boolean entered = frame > lastInputFrame + 1;
        lastInputFrame = frame;
        if (entered) {
            // Entering always restarts at the first page, and this runs before the keyboard check
            // so the list reloads even while focus is grabbed.
            pageStart = 0;
            requestList();
        }

        if (admin.keyboardFocusGrabbed) {
            return;
        }
        if (listButton.checkInput()) {
            showMuted = !showMuted;
            // The list switches, so the cursor goes back to 0 rather than carrying an id over from
            // the other list.
            pageStart = 0;
            requestList();
        }
        if (firstPage.checkInput()) {
            pageStart = 0;
            requestList();
        }
        // An empty page has no last user to take the id from, so next is ignored then.
        if (nextPage.checkInput() && !users.isEmpty()) {
            // Example: a page ending with user id 5120 makes the next lookup start from 5120.
            pageStart = users.get(users.size() - 1).user.id;
            requestList();
        }
        admin.userModView.checkGridInput(users, tiles);
    }

    private void requestList() {
        if (showMuted) {
            engine.actionResolver.adminModMutedUsersLookup(pageStart);
        } else {
            engine.actionResolver.adminModPicRemovedUsersLookup(pageStart);
        }
    }

    /** Called with each page of moderated users; it replaces the grid on the next frame. */
    public void scheduleGridUpdate(List<UserCGAdmin> list) {
        // A later call before the next frame replaces this list, so only the newest page is shown.
        pendingUsers = list;
    }

    private void applyPending() {
        // Read once into a local so the check and the use see the same list.
        List<UserCGAdmin> list = pendingUsers;
        if (list == null) {
            return;
        }
        // Cleared before the work so this list is not applied twice; a list set after this point
        // waits for the next frame.
        pendingUsers = null;
        captions.clear();
        for (UserCGAdmin u : list) {
            UserCGAdmin.ModUserActionTracker action = u.lastFocusedAction;
            // A user without lastFocusedAction still gets an empty caption, so captions stay
            // aligned with the list.
            captions.add(action == null ? "" : action.action + ", " + action.pretty_mute_time_left
                    + "\n" + action.mod_comments);
        }
        admin.userModView.setGrid(list, users, tiles);
    }
}
