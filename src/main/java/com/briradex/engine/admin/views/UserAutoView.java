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
 * "Auto User" tab: the users whose pictures were flagged automatically, a page at a time
 * (adminUserAutoPicsLookup with the id of the last user shown as cursor, 0 for the first page). The
 * focused user's picture can be removed, and the whole queue cleared. The platform hands the pages
 * to scheduleGridUpdate directly, as AdminController only routes report lists.
 */
public class UserAutoView {

    EngineController engine;
    AdminController admin;

    Button firstPage, nextPage, removePic, clearQueue;
    /** Cursor of the page shown: the user id the page starts after. */
    int pageStart;

    List<UserCGAdmin> users;
    List<Button> tiles;
    List<String> captions;
    volatile List<UserCGAdmin> pendingUsers;
    long lastInputFrame;

    public UserAutoView(EngineController engine, AdminController admin) {
        this.engine = engine;
        this.admin = admin;
        users = new ArrayList<>();
        tiles = new ArrayList<>();
        captions = new ArrayList<>();
    }

    public void init() {
        firstPage = UserModView.makeButton(engine, "first", new Color(.1f, .1f, 1f, 1));
        nextPage = UserModView.makeButton(engine, "next", new Color(.1f, .1f, 1f, 1));
        removePic = UserModView.makeButton(engine, "REMOVE PIC", new Color(1f, .55f, .1f, 1));
        clearQueue = UserModView.makeButton(engine, "CLEAR QUEUE", new Color(1f, .1f, .1f, 1));
        UserModView.placeControlRow(engine, new Button[]{firstPage, nextPage, removePic, clearQueue}, new float[]{0.06f, 0.06f, 0.1f, 0.1f});
    }

    public void render(SpriteBatch batch, float delta) {
        applyPending();
        UserModView.drawButtons(engine, batch, delta, firstPage, nextPage, clearQueue);
        // REMOVE PIC is drawn only with a focused user, and its input check below has the same
        // guard.
        if (admin.focusUser != null) {
            UserModView.drawButtons(engine, batch, delta, removePic);
        }
        UserModView.drawCaption(engine, batch, users.size() + " auto flagged", clearQueue);
        admin.userModView.renderGrid(batch, delta, users, tiles, captions, "no automatically flagged pictures");
    }

    public void updateInput(float delta) {
        long frame = Gdx.graphics.getFrameId();
        // Entering the tab, seen as a frame gap, always restarts from the first page with cursor
        // 0.
        boolean entered = frame > lastInputFrame + 1;
        lastInputFrame = frame;
        if (entered) {
            pageStart = 0;
            engine.actionResolver.adminUserAutoPicsLookup(pageStart);
        }

        if (admin.keyboardFocusGrabbed) {
            return;
        }
        if (firstPage.checkInput()) {
            pageStart = 0;
            engine.actionResolver.adminUserAutoPicsLookup(pageStart);
        }
        // Paging is by cursor, so the next page starts after the last user shown. For example, a
        // last id of 8123 asks for users after 8123. On an empty page the button does nothing.
        if (nextPage.checkInput() && !users.isEmpty()) {
            pageStart = users.get(users.size() - 1).user.id;
            engine.actionResolver.adminUserAutoPicsLookup(pageStart);
        }
        // The profile picture is addressed by its owner's id.
        if (admin.focusUser != null && removePic.checkInput()) {
            // focusUser.id is a string and is parsed here, so a non-numeric id throws
            // NumberFormatException. After the removal, the same page reloads from the unchanged
            // cursor.
            engine.actionResolver.adminDeletePic(Integer.parseInt(admin.focusUser.id));
            engine.actionResolver.adminUserAutoPicsLookup(pageStart);
        }
        if (clearQueue.checkInput()) {
            // Clearing empties the whole queue, so the cursor goes back to the first page.
            engine.actionResolver.adminDeleteAllAutoPicRemovals();
            pageStart = 0;
            engine.actionResolver.adminUserAutoPicsLookup(pageStart);
        }
        admin.userModView.checkGridInput(users, tiles);
    }

    /** Called with each page of auto flagged users; it replaces the grid on the next frame. */
    public void scheduleGridUpdate(List<UserCGAdmin> list) {
        // The volatile field carries the list to the render thread. A second call before the next
        // frame replaces the first, so only the latest page is shown.
        pendingUsers = list;
    }

    private void applyPending() {
        // The handoff is read once and cleared, so each list is applied a single time. Captions
        // are built in list order, which lines them up with the tiles by index.
        List<UserCGAdmin> list = pendingUsers;
        if (list == null) {
            return;
        }
        pendingUsers = null;
        captions.clear();
        for (UserCGAdmin u : list) {
            captions.add("picture flags: " + u.flags_pic + "\nexplicit: " + u.flags_expl);
        }
        admin.userModView.setGrid(list, users, tiles);
    }
}
