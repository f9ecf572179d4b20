/*
 * Asks the user to confirm hiding a thread, post or response. open reads the target type from
 * engine.transitionManager, lays out the popup and builds the question from language strings;
 * render draws that question and the two buttons each frame. On confirm, updateInput closes the
 * popup and sends the hide request for the focused wall item from engine.wallManager that matches
 * the target type.
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.ui.base.PopupFragmentBase;
import com.briradex.engine.ui.element.Button;

public class HideFragment extends PopupFragmentBase {

    Button close;
    Button yep;

    /**
     * Which kind of content is being hidden; set on each open and read again in updateInput, so
     * the question and the request use the same type.
     */
    ReportFragment.ReportTarget target;

    String messageString;
    String targetString;



    public HideFragment(EngineController engine, EngineController.FragmentStateType state) {
        super(engine, state);
    }


    public void init() {
        super.init();


        yep = new Button(engine, 0, 0, 1, 1, false);
        yep.setTexture(engine.game.assetProvider.buttonShaded);
        yep.setColor(Color.RED);
        yep.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
        yep.setIcon(engine.game.assetProvider.editIcon);
        yep.setIconShrinker(0.12f);
        yep.setWobbleReact(true);
        yep.setTextAlignment(Align.center);
        yep.setLabel(engine.languageManager.getLang("POPUP_REMOVE_CONTENT_REMOVE"));
        yep.setSound(engine.game.assetProvider.buttonSound);
        close = new Button(engine, 0, 0, 1, 1, true);
        close.setTexture(engine.game.assetProvider.xmark);

        close.setColor(new Color(1, 1, 1, 1));
        close.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
        close.setWobbleReact(true);
        close.setSound(engine.game.assetProvider.buttonSound);

    }

    public void open(boolean fromFullscreen) {
        super.open(fromFullscreen);



        target = engine.transitionManager.getHideTarget();

        // The close button's base size is 7.8% of the shorter screen side; the button itself is
        // drawn at 90% of that.
        float closeButtonSize = engine.mindim * 0.078f;

        // Landscape uses 60% × 58% of the screen from (20%, 32%); portrait is wider and shorter at
        // 90% × 38% from (5%, 37%).
        if (engine.landscape) {
            currentBounds.set(engine.width * 0.2f, engine.height * 0.32f, engine.width * 0.6f, engine.height * 0.58f);
        } else {
            currentBounds.set(engine.width * 0.05f, engine.height * 0.37f, engine.width * 0.9f, engine.height * 0.38f);
        }

        // The confirm button's height comes from the shorter screen side, not from the popup's
        // height.
        yep.set(currentBounds.x + currentBounds.width * 0.25f, currentBounds.y + currentBounds.height * 0.2f, currentBounds.width * 0.5f, engine.mindim * 0.140f, false);
        close.set(currentBounds.x + (1 * currentBounds.width) - closeButtonSize, currentBounds.y + (1 * currentBounds.height) - (0.95f) * closeButtonSize, closeButtonSize * 0.9f, closeButtonSize * 0.9f, true);

        messageString = engine.languageManager.getLang("POPUP_REMOVE_CONTENT");

        // Picks the noun that render appends to messageString, followed by a question mark.
        switch(target) {
            case THREAD:
                targetString = engine.languageManager.getLang("GENERAL_TILE");
                break;
            case POST:
                targetString = engine.languageManager.getLang("GENERAL_POST");
                break;
            case RESPONSE:
                targetString = engine.languageManager.getLang("GENERAL_RESPONSE");
                break;
        }

        close.setWobbleReact(true);
        yep.setWobbleReact(true);
    }

    @Override
    public void close() {
        super.close();
    }

    @Override
    public void preload() {
        super.preload();
    }

    public void render(SpriteBatch batch, float delta) {
        super.render(batch, delta);

        batch.begin();

        batch.setColor(1, 1, 1, 0.7f);
        batch.setColor(1,1,1,0.7f);

        ////////////////////
        // RENDER BUTTONS
        ///////////////
        engine.game.assetProvider.fontMain.setColor(1, 1, 1, 1);
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall);
        yep.render(batch, delta);
        yep.renderText(batch, engine.game.assetProvider.fontMain, 0.64f, engine.game.assetProvider.fontScaleLarge);
        engine.game.assetProvider.fontMain.setColor(1, 1, 1, 1);

        close.render(batch, delta);
        engine.game.assetProvider.fontMain.setColor(1, 1, 1, 1);

        ////////////////////
        // RENDER MESSAGE
        ///////////////
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleLarge);


        // The question wraps and is centered within 84% of the popup width, starting 8% in from
        // the left, at 87% of the popup's height.
        engine.game.assetProvider.fontMain.draw(batch, messageString + targetString + "?", currentBounds.x + currentBounds.width * 0.08f, currentBounds.y + currentBounds.height * 0.87f, currentBounds.width * 0.84f, Align.center, true);
        batch.end();
    }

    @Override
    public void updateInput(float delta) {
        super.updateInput(delta);

        boolean process = true;

        // Close is checked first; when it fires, process keeps the confirm button from acting in
        // the same update.
        if (close.checkInputWide()) {
            process = false;
            close();
        }

        if (process) {

            if (yep.checkInput()) {
                close();

                // Each case sends the item that engine.wallManager has in focus at the moment the
                // button is pressed.
                switch (target) {
                    case THREAD:
                        engine.netManager.hideOwnTile(engine.wallManager.getFocusWallThread());
                        break;
                    case POST:
                        engine.netManager.hideOwnPost(engine.wallManager.getFocusWallPost());
                        break;
                    case RESPONSE:
                        engine.netManager.hideOwnResponse(engine.wallManager.getFocusWallResponse());
                        break;
                }
            }
        }
    }

}
