/*
 * Shows a popup with a text prompt, an "or" line, an upload button and a close button, all placed
 * inside currentBounds. init builds both buttons and looks up the strings. open recomputes the
 * bounds for the current orientation and positions the buttons from them. render draws the buttons
 * and the text, and updateInput either closes the popup or, on an upload press, hands off to the
 * GENERAL fragment. init must run before the other methods, since they use what it creates.
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.briradex.engine.EngineController;
import com.briradex.engine.ui.base.PopupFragmentBase;
import com.briradex.engine.ui.element.Button;

public class UploadImageFragment extends PopupFragmentBase {

    Button upload,close;

    String verifyString,orString;

    public UploadImageFragment(EngineController engineController, EngineController.FragmentStateType openToState) {
        super(engineController,openToState);
    }

    @Override
    public void init() {
        super.init();

        // Strings are looked up once here rather than per frame, so a language change shows only
        // after init runs again.
        verifyString = engine.languageManager.getLang("POPUP_UPLOAD_VERIFY");
        orString = engine.languageManager.getLang("POPUP_OR");

        // Created at a placeholder 0,0 with size 1x1; open gives it its real position and size.
        upload = new Button(engine,0,0,1,1,false);
        upload.setColor(new Color(.3f,.3f,1f,1f));
        upload.setColorDepressed(new Color(.65f,.35f,.35f,1f));
        upload.setTexture(engine.game.assetProvider.buttonShaded);
        upload.setIcon(engine.game.assetProvider.mysteryAvatar);
        upload.setIconShrinker(.13f);
        upload.setWobbleReact(true);
        upload.setTextAlignment(1);
        upload.setIgnoreIconForText(true);
        upload.setLabel(engine.languageManager.getLang("POPUP_UPLOAD_IMAGE"));
        upload.setSound(engine.game.assetProvider.buttonSound);

        close = new Button(engine,0,0,1,1,true);
        close.setTexture(engine.game.assetProvider.xmark);
        close.setColor(new Color(1,1,1,1));
        close.setColorDepressed(new Color(.35f,.35f,.35f,1f));
        close.setWobbleReact(true);
        close.setSound(engine.game.assetProvider.buttonSound);
    }

    @Override
    public void open(boolean animated) {
        super.open(animated);
        float closeSize = engine.mindim*.078f;
        if(engine.landscape){

            // Landscape example, 1000x600 screen with mindim 600: bounds are x 250, y 72, w 500, h
            // 468. Upload then sits at x 300, y 203.04, size 400x65.52. A closeSize of 46.8 puts
            // close at x 703.2, y 497.88, 37.44 square.
            currentBounds.set(engine.width*.25f,engine.height*.12f,engine.width*.5f,engine.height*.78f);

            upload.set(currentBounds.x+currentBounds.width*.1f,currentBounds.y+currentBounds.height*.28f,currentBounds.width*.8f,currentBounds.height*.14f,false);
            close.set(currentBounds.x+currentBounds.width*1f-closeSize,currentBounds.y+currentBounds.height*1f-(closeSize*.9f),closeSize*.8f,closeSize*.8f,true);

        }
        else {

            // Portrait uses a wider, shorter box; the button formulas below match the landscape
            // ones, so only the bounds differ.
            currentBounds.set(engine.width*.05f,engine.height*.22f,engine.width*.9f,engine.height*.58f);

            upload.set(currentBounds.x+currentBounds.width*.1f,currentBounds.y+currentBounds.height*.28f,currentBounds.width*.8f,currentBounds.height*.14f,false);
            close.set(currentBounds.x+currentBounds.width*1f-closeSize,currentBounds.y+currentBounds.height*1f-(closeSize*.9f),closeSize*.8f,closeSize*.8f,true);
        }
        close.setWobbleReact(true);
        upload.setWobbleReact(true);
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
        super.render(sb,delta);
        sb.begin();

        sb.setColor(1,1,1,.7f);
        sb.setColor(1, 1, 1, 0.7f);
        // fontMain is shared and keeps its color and scale between draws, so each block of text
        // sets both before drawing.
        engine.game.assetProvider.fontMain.setColor(1, 1, 1, 1);
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall);

        upload.render(sb, delta);
        upload.renderText(sb, engine.game.assetProvider.fontMain, .64f, engine.game.assetProvider.fontScaleMedium);

        engine.game.assetProvider.fontMain.setColor(1, 1, 1, 1);

        close.render(sb, delta);

        engine.game.assetProvider.fontMain.setColor(1, 1, 1, 1);
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleMedium*.9f);
        // With align 1 (center) and wrap on, each string is centered and wrapped within 90% of the
        // popup width, 5% in from its left edge: the prompt at 79% of the height, the "or" line at
        // 57%.
        engine.game.assetProvider.fontMain.draw(sb, verifyString,  currentBounds.x+currentBounds.width*.05f, currentBounds.y+currentBounds.height*.79f, currentBounds.width*.9f, 1, true);
       engine.game.assetProvider.fontMain.draw(sb, orString,  currentBounds.x+currentBounds.width*.05f, currentBounds.y+currentBounds.height*.57f,
               currentBounds.width*.9f, 1, true);

        sb.end();
    }

    @Override
    public void updateInput(float delta) {
        super.updateInput(delta);
        // allow stops an upload press from being handled in the same frame that the close button
        // closed the popup.
        boolean allow = true;
        if(close.checkInputWide()){
            allow = false;
            close();
        }
        if(allow) {
            if(allow){
                if(upload.checkInput()) {
                    // Message and type are stored on the fragment manager before the GENERAL
                    // fragment opens, and this popup closes only afterwards.
                    engine.fragmentManager.setGeneralFramentMessage(engine.languageManager.getLang("POPUP_DOWNLOAD_MAIN_APP_FOR_PIC_UPLOAD"));
                    engine.fragmentManager.setGeneralFragmentType(EngineController.GeneralFragmentStateType.DOWNLOAD_MAIN_APP_FOR_PIC_UPLOAD);
                    engine.game.openFragment(EngineController.FragmentStateType.GENERAL, true);
                    close();
                }
            }
        }
    }
}
