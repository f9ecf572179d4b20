package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.briradex.engine.BubbleGuide;
import com.briradex.engine.EngineController;
import com.briradex.engine.ui.base.FragmentBase;
import com.briradex.engine.ui.element.Button;

/**
 * The private-messages button of the home HUD, left of the menu button. Its bubble is the head of
 * the unread-message path (BubbleGuide.privateMessageAdded) and the envelope changes while
 * messages are waiting; a tap opens the message inbox.
 */
public class MessageMenuFragment extends FragmentBase {
    // CHILD OBJECTS
    Button messages;


    // CONSTRUCTOR
    public MessageMenuFragment(EngineController engine, EngineController.FragmentStateType type) {
        super(engine, type);
    }


    // INIT
    @Override
    public void init() {
        super.init();

        messages = new Button(engine, 0, 0, 1, 1, true);
        messages.setIcon(engine.game.assetProvider.mail);
        messages.setColor(new Color(1, 1, 1, 1));
        messages.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
        messages.setWobbleReact(true);
        messages.setSound(engine.game.assetProvider.buttonSound);
        messages.registerWithBubble(BubbleGuide.BubbleType.MESSAGE_MENU, -1);
    }


    // CONTROL
    @Override
    public void open(boolean immediate) {
        super.open(immediate);

        // One button-width left of the menu button, clear of the VIP and shop buttons on the left.
        float ibs = LineMenuFragment.getButtonSize(engine);
        // With ibs 85 the left edge is 187 from the right, and the menu button starts at 89,
        // leaving 0.15 ibs (about 13) between them.
        messages.set(engine.width - 2.2f * ibs, engine.height - 0.98f * ibs, ibs, ibs, true);
        // Bounds equal to the button, so only the button takes input.
        currentBounds.set(messages.bounds.x, messages.bounds.y, messages.bounds.width, messages.bounds.height);
        setInputBounds();
    }


    @Override
    public void render(SpriteBatch batch, float delta) {
        super.render(batch, delta);

        // The full envelope shows while the bubble counts unread messages.
        if (engine.bubbleGuide.getBubble(BubbleGuide.BubbleType.MESSAGE_MENU, -1).getCount() > 0) {
            messages.setIcon(engine.game.assetProvider.newMessage);
        } else {
            messages.setIcon(engine.game.assetProvider.mail);
        }

        batch.begin();
        messages.renderWithAlpha(batch, delta, engine.getGlobalScrollingAlpha());
        batch.end();
    }


    @Override
    public void updateInput(float delta) {
        // Same 0.7 threshold as the menu button, so both stop taking taps at the same fade.
        if (engine.getGlobalScrollingAlpha() < 0.7f) {
            return;
        }
        super.updateInput(delta);
        if (messages.checkInput()) {
            engine.game.openPMOverview();
        }
    }
}
