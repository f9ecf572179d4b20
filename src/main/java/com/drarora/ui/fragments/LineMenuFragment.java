package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.briradex.engine.BubbleGuide;
import com.briradex.engine.EngineController;
import com.briradex.engine.ui.base.FragmentBase;
import com.briradex.engine.ui.element.Button;

/**
 * The top-right menu button of the home HUD; a tap slides the right-hand menu in or out. Its
 * bubble shows the count of everything waiting inside that menu.
 */
public class LineMenuFragment extends FragmentBase {
    // CHILD OBJECTS
    Button menu;


    // CONSTRUCTOR
    public LineMenuFragment(EngineController engine, EngineController.FragmentStateType type) {
        super(engine, type);
    }


    // INIT
    @Override
    public void init() {
        super.init();

        menu = new Button(engine, 0, 0, 1, 1, true);
        menu.setIcon(engine.game.assetProvider.menuIcon);
        menu.setColor(new Color(1, 1, 1, 1));
        menu.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
        menu.setWobbleReact(true);
        menu.setSound(engine.game.assetProvider.buttonSound);
        menu.registerWithBubble(BubbleGuide.BubbleType.MENU, -1);
    }


    // CONTROL
    @Override
    public void open(boolean immediate) {
        super.open(immediate);

        // Same size as the shop and VIP bubbles, in the top-right corner in either orientation.
        float ibs = getButtonSize(engine);
        // With ibs 85, the button spans 89 to 4 px in from the right edge and sits 83 px below the
        // top.
        menu.set(engine.width - 1.05f * ibs, engine.height - 0.98f * ibs, ibs, ibs, true);
        // Bounds equal to the button, so only the button itself takes input.
        currentBounds.set(menu.bounds.x, menu.bounds.y, menu.bounds.width, menu.bounds.height);
        // Called only after currentBounds holds the button's rect, so the input area follows the
        // new position.
        setInputBounds();
    }

    /** The side of the top HUD buttons (menu, messages). */
    static float getButtonSize(EngineController engine) {
        // 0.078 * 1.09 = 0.08502 of mindim; mindim 1000 gives a side of about 85.
        return engine.mindim * 0.078f * 1.09f;
    }


    @Override
    public void render(SpriteBatch batch, float delta) {
        super.render(batch, delta);

        batch.begin();
        // Fades with global scrolling; updateInput stops taking taps below alpha 0.7.
        menu.renderWithAlpha(batch, delta, engine.getGlobalScrollingAlpha());
        batch.end();
    }


    @Override
    public void updateInput(float delta) {
        // A button faded out by scrolling cannot be tapped.
        if (engine.getGlobalScrollingAlpha() < 0.7f) {
            return;
        }
        // Comes after the alpha check, so a faded button takes no input at all.
        super.updateInput(delta);
        if (menu.checkInput()) {
            // The same tap opens or closes the right-hand menu.
            engine.rightFragment.toggle();
        }
    }
}
