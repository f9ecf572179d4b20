/*
 * Lists board tiles, posts or responses that were hidden automatically, one zero-based page at a
 * time, without drawing or holding any entries itself. Requests go to the action resolver's
 * adminAutoHidden lookups, and the schedule methods pass the results straight to
 * admin.wallModView, whose renderEntries and updateEntriesInput this view calls to show them and
 * handle clicks. The list reloads when the tab is entered, when a control is pressed, and from a
 * repeating Timer task that only acts while the admin mode is AUTO_WALL; onDispose cancels that
 * task.
 */
package com.briradex.engine.admin.views;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Timer;
import com.briradex.engine.EngineController;
import com.briradex.engine.admin.AdminController;
import com.briradex.engine.admin.WallPostAdmin;
import com.briradex.engine.admin.WallResponseAdmin;
import com.briradex.engine.admin.WallThreadAdmin;
import com.briradex.engine.ui.element.Button;

import java.util.List;

/**
 * "Auto Board" tab: tiles, posts or responses that were hidden automatically
 * (adminAutoHidden*Lookup), a page at a time. The lists go through WallModView's entries area, so
 * the posts and responses sit in the one scroller AdminController clears on selection; selecting
 * and hiding work as on the report tab. While the tab is shown the list reloads every minute.
 */
public class WallAutoView {

    /**
     * Used as both the first delay and the repeat interval of refreshTask, in seconds.
     */
    static final float REFRESH_SECONDS = 60;

    EngineController engine;
    AdminController admin;

    Button threadsButton, postsButton, responsesButton, prevPage, nextPage, refresh;
    AdminController.ObjectType kind;
    /**
     * Zero-based page index; the refresh button shows it plus one.
     */
    int page;
    long lastInputFrame;
    /**
     * Kept so init schedules the task only once and onDispose can cancel it.
     */
    Timer.Task refreshTask;

    public WallAutoView(EngineController engine, AdminController admin) {
        this.engine = engine;
        this.admin = admin;
        kind = AdminController.ObjectType.THREAD;
    }

    public void init() {
        threadsButton = UserModView.makeButton(engine, "tiles", new Color(.1f, .5f, 1f, 1));
        postsButton = UserModView.makeButton(engine, "posts", new Color(.1f, .5f, 1f, 1));
        responsesButton = UserModView.makeButton(engine, "responses", new Color(.1f, .5f, 1f, 1));
        prevPage = UserModView.makeButton(engine, "<", new Color(.1f, .1f, 1f, 1));
        nextPage = UserModView.makeButton(engine, ">", new Color(.1f, .1f, 1f, 1));
        // Empty label because render sets it to the current page.
        refresh = UserModView.makeButton(engine, "", new Color(.1f, 1f, .1f, 1));
        UserModView.placeControlRow(engine, new Button[]{threadsButton, postsButton, responsesButton, prevPage, nextPage, refresh},
                new float[]{0.06f, 0.06f, 0.08f, 0.04f, 0.04f, 0.08f});

        // Runs on the render thread (Timer posts its tasks there); only the shown tab reloads.
        if (refreshTask == null) {
            // First reload after 60 seconds, then every 60 seconds until cancelled.
            refreshTask = Timer.schedule(new Timer.Task() {
                @Override
                public void run() {
                    // The task keeps running while other tabs are shown, so it checks the mode and
                    // skips the request then.
                    if (admin.getMode() == AdminController.AdminViewMode.AUTO_WALL) {
                        requestList();
                    }
                }
            }, REFRESH_SECONDS, REFRESH_SECONDS);
        }
    }

    public void render(SpriteBatch batch, float delta) {
        refresh.setLabel("refresh p" + (page + 1));
        // The chosen kind's button is the only one not depressed.
        threadsButton.depressed = kind != AdminController.ObjectType.THREAD;
        postsButton.depressed = kind != AdminController.ObjectType.POST;
        responsesButton.depressed = kind != AdminController.ObjectType.RESPONSE;
        UserModView.drawButtons(engine, batch, delta, threadsButton, postsButton, responsesButton, prevPage, nextPage, refresh);
        UserModView.drawCaption(engine, batch, "auto hidden", refresh);
        // Draws whatever list wallModView applied last, on its scroller bounds.
        admin.wallModView.renderEntries(batch, delta);
    }

    public void updateInput(float delta) {
        long frame = Gdx.graphics.getFrameId();
        // Same frame-gap test as in UserModeratedView: true when the previous frame did not call
        // this method.
        boolean entered = frame > lastInputFrame + 1;
        lastInputFrame = frame;
        if (entered) {
            // Entering reloads the current kind and page; unlike a kind change it keeps the page.
            requestList();
        }

        if (!admin.keyboardFocusGrabbed) {
            // If more than one kind button reports input in one frame, the last checked wins:
            // responses over posts over tiles.
            AdminController.ObjectType chosen = null;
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
                // A new kind starts again at its first page.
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
        // Outside the keyboard check, so entry clicks still reach wallModView while keyboard focus
        // is grabbed.
        admin.wallModView.updateEntriesInput(delta);
    }

    void requestList() {
        switch (kind) {
            case POST:
                engine.actionResolver.adminAutoHiddenPostLookup(page);
                break;
            case RESPONSE:
                engine.actionResolver.adminAutoHiddenResponseLookup(page);
                break;
            // THREAD and any other kind ask for tiles.
            default:
                engine.actionResolver.adminAutoHiddenThreadLookup(page);
                break;
        }
    }

    public void scheduleThreadGridUpdate(List<WallThreadAdmin> list) {
        // The list lands in wallModView's pending field and is applied on its next renderEntries.
        admin.wallModView.scheduleThreadGridUpdate(list);
    }

    public void schedulePostGridUpdate(List<WallPostAdmin> list) {
        admin.wallModView.schedulePostGridUpdate(list);
    }

    public void scheduleResponseGridUpdate(List<WallResponseAdmin> list) {
        admin.wallModView.scheduleResponseGridUpdate(list);
    }

    /** Stops the periodic reload when the admin tool shuts down. */
    public void onDispose() {
        if (refreshTask != null) {
            refreshTask.cancel();
            // Reset so a later init schedules a new task.
            refreshTask = null;
        }
    }
}
