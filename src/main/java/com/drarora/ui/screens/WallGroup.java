package com.drarora.ui.screens;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.ui.base.ScreenBase;

/**
 * The board screen. It only hosts WallOverviewFragment: the transition to it opens the fragment
 * (and closes the chat and the feed, the mirror of HomeGroup.preload), the transition away closes
 * it, and the textured background is drawn while no fragment covers the stage area.
 */
public class WallGroup extends ScreenBase {

    EngineController engine;
    Color wallBgColor;

    public WallGroup(EngineController _engine) {
        super(_engine);
        engine = _engine;
        // Same value as GameProvider.wallBgColor, which is package-private there.
        wallBgColor = new Color(Color.valueOf("4e4e4e"));
    }

    @Override
    public void init() {
        super.init();
    }

    @Override
    public void preload() {
        super.preload();

        SmartLog.logMethod();
        // Nothing opens before the initial assets are loaded. open() calls this again later.
        if (engine.game.assetProvider.INITIAL_ASSETS_LOADED) {
            engine.game.openFragment(EngineController.FragmentStateType.WALL_OVERVIEW, false);
            engine.game.getFragment(EngineController.FragmentStateType.CHAT).close();
            engine.game.getFragment(EngineController.FragmentStateType.FEED_OVERVIEW).close();
        }
    }

    @Override
    public void preclose() {
        // Closed when the transition away starts; close() closes it again.
        engine.game.getFragment(EngineController.FragmentStateType.WALL_OVERVIEW).close();
    }

    @Override
    public void open() {
        super.open();
        engine.game.setBackgroundColor(wallBgColor);
        // As on the home screen, an open (also the one after a resize) makes sure the board is up.
        preload();
    }

    @Override
    public void close() {
        super.close();
        engine.game.getFragment(EngineController.FragmentStateType.WALL_OVERVIEW).close();
    }

    @Override
    public void render(SpriteBatch batch, float delta) {
        // A fragment that uses the stage area covers the background, so it is not drawn then.
        if (!engine.fragmentManager.isUsesStageArea()) {
            batch.begin();
            batch.setColor(1f, 1f, 1f, 1f);
            engine.game.drawTexturedBackground(batch, delta);
            batch.setColor(1f, 1f, 1f, 1f);
            batch.end();
        }
    }
}
