/*
 * Hosts the feed. preload opens the FEED_OVERVIEW fragment once the initial assets are loaded and
 * closes the chat and wall fragments. open sets a black background and records a guide view.
 * render draws a textured background only when no fragment claims the stage area. preclose and
 * close both close FEED_OVERVIEW, so leaving by either path leaves that fragment closed.
 */
package com.drarora.ui.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.briradex.engine.BubbleGuide;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.ui.base.ScreenBase;

/**
 * The feed screen: a textured background under the feed fragment (FEED_OVERVIEW), which it opens
 * on preload and closes on preclose, the way HomeGroup hosts the chat.
 */
public class FeedGroup extends ScreenBase {

    EngineController engine;

    public FeedGroup(EngineController _engine) {
        super(_engine);
        engine = _engine;
    }

    @Override
    public void init() {
        super.init();
    }

    @Override
    public void preload() {
        super.preload();

        SmartLog.logMethod();
        // Until the initial assets are loaded, no fragment is opened or closed here.
        if (engine.game.assetProvider.INITIAL_ASSETS_LOADED) {
            engine.game.openFragment(EngineController.FragmentStateType.FEED_OVERVIEW, false);
            // CHAT and WALL_OVERVIEW are closed, so only the feed fragment stays over this screen.
            engine.game.getFragment(EngineController.FragmentStateType.CHAT).close();
            engine.game.getFragment(EngineController.FragmentStateType.WALL_OVERVIEW).close();
        }
    }

    @Override
    public void preclose() {
        engine.game.getFragment(EngineController.FragmentStateType.FEED_OVERVIEW).close();
    }

    @Override
    public void open() {
        super.open();
        SmartLog.logMethod();

        engine.game.setBackgroundColor(Color.BLACK);

        engine.bubbleGuide.view(BubbleGuide.BubbleGoalType.GENERAL_FEED_VIEW, -1);
    }

    /** Nothing is drawn while a fragment uses the stage area, as in HomeGroup. */
    @Override
    public void render(SpriteBatch batch, float delta) {
        if (!engine.fragmentManager.isUsesStageArea()) {
            batch.begin();
            batch.setColor(1f, 1f, 1f, 1f);
            engine.game.drawTexturedBackground(batch, delta);
            batch.setColor(1f, 1f, 1f, 1f);
            batch.end();
        }
    }

    @Override
    public void close() {
        super.close();
        Gdx.input.setInputProcessor(null);
        engine.game.getFragment(EngineController.FragmentStateType.FEED_OVERVIEW).close();
    }
}
