/*
 * Places a single VIP icon button at the top edge of the screen and makes its bounds the
 * fragment's own bounds. Pressing it opens the LEFT_FRAGMENT_VIP fragment. Both drawing and input
 * follow the engine's global scrolling alpha.
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.briradex.engine.EngineController;
import com.briradex.engine.ui.base.FragmentBase;
import com.briradex.engine.ui.element.Button;

public class VipMenuFragment extends FragmentBase {

    Button menu;

    public VipMenuFragment(EngineController engineController, EngineController.FragmentStateType openToState) {
        super(engineController,openToState);
    }


    @Override
    public void init() {
        super.init();
        menu = new Button(engine,0,0,1,1,true);
        menu.setIcon(engine.game.assetProvider.vipBubbleFlagged);
        menu.setColor(new Color(1,1,1,1));
        menu.setColorDepressed(new Color(.35f,.35f,.35f,1f));
        menu.setWobbleable(true, .013f, .02f);
        menu.setSound(engine.game.assetProvider.buttonSound);
    }

    @Override
    public void open(boolean animated) {
        super.open(animated);
        // Example: with mindim 600 the button is 51.01 square. On a 1000x600 landscape screen it
        // sits at x 505, y 552.05, which is 94% of its size down from the top.
        float shopSize = engine.mindim*.078f*1.09f;
        if(engine.landscape){
            menu.set(engine.width*.505f,engine.height*1f-(shopSize*.94f),shopSize,shopSize,true);
            // currentBounds copies the button's bounds only after set has placed it, and
            // setInputBounds runs after either branch, so the fragment's input area matches the
            // button.
            currentBounds.set(menu.bounds.x,menu.bounds.y,menu.bounds.width,menu.bounds.height);
        }
        else {
            menu.set(engine.width*.005f,engine.height*1f-(shopSize*.94f),shopSize,shopSize,true);
            currentBounds.set(menu.bounds.x,menu.bounds.y,menu.bounds.width,menu.bounds.height);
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
    public void render(SpriteBatch sb, float delta) {
        super.render(sb, delta);
        sb.begin();
        menu.renderWithAlpha(sb,delta,engine.getGlobalScrollingAlpha());

        sb.end();
    }

    @Override
    public void updateInput(float delta) {
        // While the global scrolling alpha is under 0.7 all input is skipped, including the base
        // handling, though render still draws the button at that alpha.
        if(engine.getGlobalScrollingAlpha()<.7f){
            return;
        }
        super.updateInput(delta);

        if(menu.checkInput()){
            engine.game.openFragment(EngineController.FragmentStateType.LEFT_FRAGMENT_VIP,false);
        }

    }
}
