package com.briradex.engine.ui.popovers;

import com.badlogic.gdx.graphics.Color;
import com.briradex.engine.EngineController;
import com.briradex.engine.assets.Cacheable;
import com.briradex.engine.orm.WallThread;
import com.briradex.engine.ui.base.PopoverBase;
import com.briradex.engine.ui.element.Pane;

/**
 * A new thread (tile) on a board (feed events 1, 2, 14, or a live alert): shows its creator and
 * feature image; a tap opens the thread on its board.
 */
public class PopoverNewThread extends PopoverBase {

    public WallThread thread;

    public PopoverNewThread(EngineController engine) {
        super(engine);
        initCard();
    }

    /** The payload is the WallThread. */
    @Override
    public void init(Object thread, boolean isInScroller, float x, float y, float width, Pane pane, Color bgColor, String message) {
        super.init(thread, isInScroller, x, y, width, pane, bgColor, message);
        // A payload of another type throws ClassCastException here.
        this.thread = (WallThread) thread;
        // An anonymous thread leaves otherUser null, so its creator is kept off the card.
        otherUser = this.thread.isAnonymous() ? null : this.thread.getCreator();
    }

    @Override
    public Cacheable getCardImage() {
        return thread.getThreadFeatureImage();
    }

    /** Focuses the thread and its board and shows it, as a thread deep link does. */
    @Override
    public void onOpenClicked() {
        super.onOpenClicked();
        engine.game.onThreadClicked(thread, 0f, 0f, 1f, 1f);
        // The thread must have a wall, or this throws. The board's room group is focused before
        // the thread, and both before the switch to WALL and viewThread.
        engine.wallManager.setFocusRoomGroup(engine.roomManager.getRoomGroup(thread.getWall().getId()));
        engine.wallManager.setFocusWallThread(thread);
        engine.transitionManager.transitionTo(EngineController.EngineStateType.WALL, false);
        engine.game.viewThread();
    }
}
