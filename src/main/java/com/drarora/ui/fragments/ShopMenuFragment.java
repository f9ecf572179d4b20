/*
 * Shows one shop bubble button near the top of the screen and opens the shop overview fragment
 * when it is tapped. init builds the button and registers it with the bubble guide. open sizes and
 * places it for the current orientation, copies its rectangle into currentBounds and then calls
 * setInputBounds. render fades the button by the engine's global scrolling alpha, and updateInput
 * ignores all input while that alpha is below 0.7.
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.briradex.engine.BubbleGuide;
import com.briradex.engine.EngineController;
import com.briradex.engine.ui.base.FragmentBase;
import com.briradex.engine.ui.element.Button;

public class ShopMenuFragment extends FragmentBase {
    // CHILD OBJECTS
    Button menu;


    // CONSTRUCTOR
    public ShopMenuFragment(EngineController engine, EngineController.FragmentStateType type) {
        super(engine, type);
    }


    // INIT
    public void init() {
        super.init();

        // Shop menu
        menu = new Button(engine, 0, 0, 1, 1, true);
        menu.setIcon(engine.game.assetProvider.shopBubble);
        menu.setColor(new Color(1, 1, 1, 1));
        menu.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
        menu.setWobbleable(true, 0.013f, 0.02f);
        // The same bubble type and -1 index are used for registration and adjustment; the
        // adjustment offsets are fractions of engine.mindim, so they scale with it.
        menu.registerWithBubble(BubbleGuide.BubbleType.SHOP_MENU, -1);
        engine.bubbleGuide.adjustButton(BubbleGuide.BubbleType.SHOP_MENU, -1, engine.mindim * 0.01f, engine.mindim * 0.005f, 0, 0);
    }


    // CONTROL
    @Override
    public void open(boolean immediate) {
        super.open(immediate);

        // The button is square with side ibs; with mindim 1000 that is 1000 × 0.078 × 1.09 =
        // 85.02.
        float ibs = engine.mindim * 0.078f * 1.09f;
        if (engine.landscape) {
            // In landscape the button starts 1.3 ibs right of the screen centre; in portrait it
            // starts 1.45 ibs from the left edge. Its bottom is 0.98 ibs below the screen height
            // in both cases.
            menu.set(engine.width * 0.505f + 1.3f * ibs, engine.height * 1f - 0.98f * ibs, ibs, ibs, true);
            currentBounds.set(menu.bounds.x, menu.bounds.y, menu.bounds.width, menu.bounds.height);
        }
        else {
            menu.set(engine.width * 0.005f + 1.45f * ibs, engine.height * 1f - 0.98f * ibs, ibs, ibs, true);
            currentBounds.set(menu.bounds.x, menu.bounds.y, menu.bounds.width, menu.bounds.height);
        }
        setInputBounds();
    }


    @Override
    public void close() {
        super.close();
    }


    @Override
    public void preload() {
        super.preload();
    }


    @Override
    public void render(SpriteBatch batch, float delta) {
        super.render(batch, delta);

        batch.begin();
        menu.renderWithAlpha(batch, delta, engine.getGlobalScrollingAlpha());
        batch.end();
    }


    @Override
    public void updateInput(float delta) {
        // The negated comparison also lets a NaN alpha through. The base input update and the
        // button check both run only when the alpha is 0.7 or more.
        if(!(engine.getGlobalScrollingAlpha() < 0.7f)) {
            super.updateInput(delta);
            if (menu.checkInput()) {
                engine.game.openFragment(EngineController.FragmentStateType.SHOP_OVERVIEW, false);
            }
        }
    }
}
