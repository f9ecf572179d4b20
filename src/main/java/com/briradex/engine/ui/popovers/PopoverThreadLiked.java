package com.briradex.engine.ui.popovers;

import com.briradex.engine.EngineController;
import com.briradex.engine.assets.Cacheable;
import com.briradex.engine.orm.WallThread;
import com.briradex.engine.ui.base.PopoverBase;

/**
 * Someone liked the user's thread (feed event 8): shows the liker and the thread's feature image;
 * a tap opens the thread on its board.
 */
public class PopoverThreadLiked extends PopoverBase {

    /**
     * Set through setThread after construction; null until then.
     */
    WallThread thread;

    public PopoverThreadLiked(EngineController engine) {
        super(engine);
        initCard();
    }

    public void setThread(WallThread thread) {
        this.thread = thread;
    }

    @Override
    public Cacheable getCardImage() {
        // Null until setThread runs, so a card built without a thread has no picture.
        return thread != null ? thread.getThreadFeatureImage() : null;
    }

    /** Focuses the thread and its board and shows it, as a thread deep link does. */
    @Override
    public void onOpenClicked() {
        super.onOpenClicked();
        engine.game.onThreadClicked(thread, 0f, 0f, 1f, 1f);
        // Needs setThread to have run and the thread to have a wall; otherwise this throws. Steps
        // match PopoverNewThread.
        engine.wallManager.setFocusRoomGroup(engine.roomManager.getRoomGroup(thread.getWall().getId()));
        engine.wallManager.setFocusWallThread(thread);
        engine.transitionManager.transitionTo(EngineController.EngineStateType.WALL, false);
        engine.game.viewThread();
    }
}
