/*
 * Asks the user in a popup to confirm leaving the app, with exit and stay buttons plus an x-mark.
 * init loads the localised message and button labels and builds the buttons. open sizes the popup
 * by orientation and places the buttons relative to it. updateInput checks the x-mark, then exit,
 * then stay, and stops after the first one that fires. Exit closes the popup and then calls
 * engine.exit, while stay and the x-mark only close it.
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Colors;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.ui.base.PopupFragmentBase;
import com.briradex.engine.ui.element.Button;

public class ExitFragment extends PopupFragmentBase {

    String exitString;

    Button yep, naw;
    Button close;

    public ExitFragment(EngineController engine, EngineController.FragmentStateType fragType) {
        super(engine, fragType);
    }

    @Override
    public void init() {
        super.init();

        exitString = engine.languageManager.getLang("POPUP_EXIT");

        yep = new Button(engine, 0f, 0f, 1f, 1f, false);
        yep.setTexture(engine.game.assetProvider.buttonShaded);
        yep.setColor(Colors.get("buttonBlue"));
        yep.setColorDepressed(new com.badlogic.gdx.graphics.Color(.35f, .35f, .35f, 1f));
        yep.setWobbleReact(true);
        yep.setTextAlignment(1);
        yep.setLabel(engine.languageManager.getLang("POPUP_EXIT_EXIT"));
        yep.setSound(engine.game.assetProvider.buttonSound);

        naw = new Button(engine, 0f, 0f, 1f, 1f, false);
        naw.setTexture(engine.game.assetProvider.buttonShaded);
        naw.setColor(Colors.get("buttonBlue"));
        naw.setColorDepressed(new com.badlogic.gdx.graphics.Color(.35f, .35f, .35f, 1f));
        naw.setWobbleReact(true);
        naw.setTextAlignment(1);
        naw.setLabel(engine.languageManager.getLang("POPUP_EXIT_STAY"));
        naw.setSound(engine.game.assetProvider.buttonSound);

        close = new Button(engine, 0f, 0f, 1f, 1f, true);
        close.setTexture(engine.game.assetProvider.xmark);
        close.setColor(new com.badlogic.gdx.graphics.Color(1f, 1f, 1f, 1f));
        close.setColorDepressed(new com.badlogic.gdx.graphics.Color(.35f, .35f, .35f, 1f));
        close.setWobbleReact(true);
        close.setSound(engine.game.assetProvider.buttonSound);
    }

    @Override
    public void open(boolean fadeInBg) {
        super.open(fadeInBg);

        float closeSize = engine.mindim * .078f;

        // The landscape popup covers 60% of the width from 20% in and 60% of the height from 30%
        // up. The portrait popup covers 90% of the width from 5% in and 40% of the height from 42%
        // up.
        if(engine.landscape) {
            currentBounds.set(engine.width * .2f, engine.height * .3f, engine.width * .6f, engine.height * .6f);
        } else {
            currentBounds.set(engine.width * .05f, engine.height * .42f, engine.width * .9f, engine.height * .4f);
        }

        // Exit on the left and stay on the right, each 40% of the popup width with a 10% gap
        // between them; their height is 14% of mindim rather than a share of the popup height.
        yep.set(currentBounds.x + currentBounds.width * .05f,
                currentBounds.y + currentBounds.height * .12f,
                currentBounds.width * .4f,
                engine.mindim * .14f, false);
        naw.set(currentBounds.x + currentBounds.width * .55f,
                currentBounds.y + currentBounds.height * .12f,
                currentBounds.width * .4f,
                engine.mindim * .14f, false);

        // Puts the x-mark in the top-right corner: with mindim 800, closeSize is 62.4, so the
        // button is 56.16 square, its left edge 62.4 in from the right edge and its bottom 59.28
        // below the top.
        close.set(currentBounds.x + currentBounds.width * 1f - closeSize,
                currentBounds.y + currentBounds.height * 1f - closeSize * .95f,
                closeSize * .9f, closeSize * .9f, true);

        close.setWobbleReact(true);
        yep.setWobbleReact(true);
        naw.setWobbleReact(true);
    }

    @Override public void close() {
        super.close();
    }

    @Override
    public void preload() {
        super.preload();
    }

    @Override
    public void render(SpriteBatch batch, float stateTime) {
        super.render(batch, stateTime);
        // Everything below is drawn within this one begin/end pair.
        batch.begin();

        batch.setColor(1f, 1f, 1f, .7f);
        batch.setColor(1f, 1f, 1f, .7f);
        engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall);

        yep.render(batch, stateTime);
        yep.renderText(batch, engine.game.assetProvider.fontMain, 0.64f, engine.game.assetProvider.fontScaleLarge);
        naw.render(batch, stateTime);
        naw.renderText(batch, engine.game.assetProvider.fontMain, 0.64f, engine.game.assetProvider.fontScaleLarge);

        engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);

        close.render(batch, stateTime);

        engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);
        // fontMain is shared, so after the buttons draw at small scale it is switched to extra
        // large for the message. The message wraps within the centred 70% of the popup width at
        // 86% of its height.
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXLarge);
        engine.game.assetProvider.fontMain.draw(
                batch, exitString,
                currentBounds.x + currentBounds.width * .15f, currentBounds.y + currentBounds.height * .86f,
                currentBounds.width * .7f, Align.center, true);

        batch.end();
    }

    @Override
    public void updateInput(float delta) {
        super.updateInput(delta);

        boolean nextCheckable = true;

        if(close.checkInputWide()) {
            close();
            nextCheckable = false;
        }

        if (nextCheckable) {
            // Exit closes the popup before asking the engine to exit, and clearing nextCheckable
            // keeps stay from being tested in the same frame.
            if (yep.checkInput()) {
                close();
                engine.exit();
                nextCheckable = false;
            } else {
                nextCheckable = true;
            }

            if (nextCheckable) {
                if (naw.checkInput()) {
                    close();
                }
            }
        }
    }
}
