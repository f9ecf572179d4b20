/*
 * Popup that lets the user choose between uploading an avatar picture and a background picture.
 * init builds two choice buttons and a close button and loads the heading. open sizes the popup
 * for the orientation and lays the buttons out inside it. updateInput closes the popup and, for
 * either choice, asks the net manager to check upload rights for the matching photo type.
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Colors;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.briradex.engine.EngineController;
import com.briradex.engine.assets.AssetCacher;
import com.briradex.engine.ui.base.PopupFragmentBase;
import com.briradex.engine.ui.element.Button;

public class UploadProfilePickerFragment extends PopupFragmentBase {

    Button avatarPic,bgPic,close;
    String exitString;

    public UploadProfilePickerFragment(EngineController engineController, EngineController.FragmentStateType openToState) {
        super(engineController,openToState);
    }

    @Override
    public void init() {
        super.init();

        exitString = engine.languageManager.getLang("POPUP_PROFILE_PIC_SELECT");

        avatarPic = new Button(engine,0,0,1,1,false);
        avatarPic.setTexture(engine.game.assetProvider.buttonShaded);
        // Both choice buttons take their fill from the "buttonBlue" entry in libGDX's Colors
        // registry, which returns null for a name never put there, so that entry must be
        // registered before init runs.
        avatarPic.setColor(Colors.get("buttonBlue"));
        avatarPic.setColorDepressed(new Color(.35f,.35f,.35f,1f));
        avatarPic.setWobbleReact(true);
        avatarPic.setTextAlignment(1);
        avatarPic.setLabel(engine.languageManager.getLang("POPUP_PROFILE_AVATAR_PIC"));
        avatarPic.setSound(engine.game.assetProvider.buttonSound);

        bgPic = new Button(engine,0,0,1,1,false);
        bgPic.setTexture(engine.game.assetProvider.buttonShaded);
        bgPic.setColor(Colors.get("buttonBlue"));
        bgPic.setColorDepressed(new Color(.35f,.35f,.35f,1f));
        bgPic.setWobbleReact(true);
        bgPic.setTextAlignment(1);
        bgPic.setLabel(engine.languageManager.getLang("POPUP_PROFILE_BACKGROUND_PIC"));
        bgPic.setSound(engine.game.assetProvider.buttonSound);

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

            currentBounds.set(engine.width*.2f,engine.height*.3f,engine.width*.6f,engine.height*.65f);
        }
        else {

            // Portrait example, 720x1280 screen: bounds are x 36, y 537.6, w 648, h 640.
            currentBounds.set(engine.width*.05f,engine.height*.42f,engine.width*.9f,engine.height*.5f);
        }

        // Each choice spans the middle 60% of the popup width, but its height comes from mindim,
        // not the popup height. In the portrait example with mindim 720, each button is 100.8
        // tall, with avatarPic at y 588.8 and bgPic at y 716.8.
        avatarPic.set(currentBounds.x+currentBounds.width*.2f,currentBounds.y+currentBounds.height*.08f,currentBounds.width*.6f,engine.mindim*.14f,false);
        bgPic.set(currentBounds.x+currentBounds.width*.2f,currentBounds.y+currentBounds.height*.28f,currentBounds.width*.6f,engine.mindim*.14f,false);

        // Close is 90% of closeSize square, inset from the top-right corner by closeSize across
        // and 95% of it down.
        close.set(currentBounds.x+currentBounds.width*1f-closeSize,currentBounds.y+currentBounds.height*1f-(closeSize*.95f),closeSize*.9f,closeSize*.9f,true);

        close.setWobbleReact(true);
        avatarPic.setWobbleReact(true);
        bgPic.setWobbleReact(true);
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
        // begin follows super.render, so the base render must leave the batch ended, since
        // SpriteBatch.begin rejects a batch that is already drawing.
        sb.begin();

        sb.setColor(1,1,1,.7f);
        sb.setColor(1, 1, 1, 0.7f);
        engine.game.assetProvider.fontMain.setColor(1, 1, 1, 1);
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall);

        avatarPic.render(sb, delta);
        avatarPic.renderText(sb, engine.game.assetProvider.fontMain, .64f, engine.game.assetProvider.fontScaleLarge);

        bgPic.render(sb, delta);
        bgPic.renderText(sb, engine.game.assetProvider.fontMain, .64f, engine.game.assetProvider.fontScaleLarge);

       engine.game.assetProvider.fontMain.setColor(1, 1, 1, 1);

        close.render(sb, delta);

        engine.game.assetProvider.fontMain.setColor(1, 1, 1, 1);
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXLarge);
        // Heading uses the extra-large scale, centered (align 1) and wrapped within the middle 70%
        // of the width at 86% of the height.
        engine.game.assetProvider.fontMain.draw(sb, exitString,  currentBounds.x+currentBounds.width*.15f, currentBounds.y+currentBounds.height*.86f, currentBounds.width*.7f, 1, true);

        sb.end();
    }

    @Override
    public void updateInput(float delta) {
        super.updateInput(delta);
        // allow keeps the choice buttons from acting in the frame the close button closed the
        // popup.
        boolean allow = true;
        if(close.checkInputWide()){
            allow = false;
            close();
        }
        if(allow) {
            if(allow){
                // else-if sends at most one upload-rights request per frame, and avatarPic wins if
                // both register. The popup closes before the request, and the photo type is the
                // only difference between the branches.
                if(avatarPic.checkInput()) {
                    close();
                    engine.netManager.checkUploadRights(AssetCacher.PhotoType.PROFILE_PIC);

                }
                else if(bgPic.checkInput()){
                    close();
                    engine.netManager.checkUploadRights(AssetCacher.PhotoType.PROFILE_BG_PIC);
                }
            }
        }
    }
}
