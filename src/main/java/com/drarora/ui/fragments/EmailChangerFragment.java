/*
 * Shows the current account email in a popup and lets the user submit a new one. init builds the
 * text field, the save and cancel buttons and the x-mark, and loads the localised strings. open
 * asks netManager for the account email and lays everything out relative to the popup bounds for
 * the current orientation. onEmailReceived puts the reply into the label. updateInput turns a save
 * press into closing the popup and calling attemptSubmission, which runs a loose format check
 * before sending the new address to netManager. render draws every element and the title inside
 * one batch begin/end pair.
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Colors;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.input.InputField;
import com.briradex.engine.ui.base.PopupFragmentBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Label;

public class EmailChangerFragment extends PopupFragmentBase {

    String titleString, yourCurrentEmailIsString;

    String currentEmailString;
    InputField inputEmailField;
    Label currentEmailLabel;

    Button yep, naw;
    Button close;

    public EmailChangerFragment(EngineController engine, EngineController.FragmentStateType fragType) {
        super(engine, fragType);
    }

    @Override
    public void init() {
        super.init();

        // Starts empty so the label text can be built before any email has arrived.
        currentEmailString = "";

        titleString = engine.languageManager.getLang("PREF_EMAIL");
        yourCurrentEmailIsString = engine.languageManager.getLang("YOUR_EMAIL_IS");

        inputEmailField = new InputField(engine);
        inputEmailField.setBackgroundTextureRegion(engine.game.assetProvider.buttonShaded);
        // Provisional bounds from the full screen; open replaces them with bounds relative to the
        // popup each time it opens.
        inputEmailField.set(
                engine.width * .1f,
                engine.height * .65f,
                engine.width * .8f,
                engine.width * .1f);
        inputEmailField.setPlaceholderContent(engine.languageManager.getLang("INPUT_NEW_EMAIL"));
        // Input is capped at 122 characters, and pasted text is accepted.
        inputEmailField.setMaxChars(122);
        inputEmailField.setNormalFontColor(new Color(0,0,0,1));
        inputEmailField.setPlaceholderFontColor(new Color(0,0,0,.4f));
        inputEmailField.setTakesPaste(true);

        yep = new Button(engine, 0f, 0f, 1f, 1f, false);
        yep.setTexture(engine.game.assetProvider.buttonShaded);
        yep.setColor(Colors.get("buttonBlue"));
        yep.setColorDepressed(new com.badlogic.gdx.graphics.Color(.35f, .35f, .35f, 1f));
        yep.setWobbleReact(true);
        yep.setTextAlignment(1);
        yep.setLabel(engine.languageManager.getLang("GENERAL_SAVE"));
        yep.setSound(engine.game.assetProvider.buttonSound);

        naw = new Button(engine, 0f, 0f, 1f, 1f, false);
        naw.setTexture(engine.game.assetProvider.buttonShaded);
        naw.setColor(Colors.get("buttonBlue"));
        naw.setColorDepressed(new com.badlogic.gdx.graphics.Color(.35f, .35f, .35f, 1f));
        naw.setWobbleReact(true);
        naw.setTextAlignment(1);
        naw.setLabel(engine.languageManager.getLang("GENERAL_CANCEL"));
        naw.setSound(engine.game.assetProvider.buttonSound);

        close = new Button(engine, 0f, 0f, 1f, 1f, true);
        close.setTexture(engine.game.assetProvider.xmark);
        close.setColor(new com.badlogic.gdx.graphics.Color(1f, 1f, 1f, 1f));
        close.setColorDepressed(new com.badlogic.gdx.graphics.Color(.35f, .35f, .35f, 1f));
        close.setWobbleReact(true);
        close.setSound(engine.game.assetProvider.buttonSound);

        currentEmailLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleSmall * .9f);
        currentEmailLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * .7f);
        currentEmailLabel.setColor(Color.WHITE);
        currentEmailLabel.setSingleLine(false);
        currentEmailLabel.setAlign(Align.left);
        currentEmailLabel.setContent("");
    }

    @Override
    public void open(boolean fadeInBg) {
        super.open(fadeInBg);

        // Requests the current address; onEmailReceived is where a reply fills the label.
        engine.netManager.getAccountEmail();

        float closeSize = engine.mindim * .078f;

        // The landscape popup spans 60% of the width from 20% in and 78% of the height from 12%
        // up. The portrait popup spans 90% of the width from 5% in and 58% of the height from 22%
        // up.
        if(engine.landscape) {
            currentBounds.set(engine.width * .2f, engine.height * .12f, engine.width * .6f, engine.height * .78f);
        } else {
            currentBounds.set(engine.width * .05f, engine.height * .22f, engine.width * .9f, engine.height * .58f);
        }

        // Save and cancel each take 40% of the popup width, starting 5% and 55% from its left
        // edge, with a 10% gap between them: a 900-wide popup starting at 0 puts them at 45 and
        // 495, each 360 wide.
        yep.set(currentBounds.x + currentBounds.width * .05f,
                currentBounds.y + currentBounds.height * .12f,
                currentBounds.width * .4f,
                engine.mindim * .14f, false);
        naw.set(currentBounds.x + currentBounds.width * .55f,
                currentBounds.y + currentBounds.height * .12f,
                currentBounds.width * .4f,
                engine.mindim * .14f, false);

        close.set(currentBounds.x + currentBounds.width * 1f - closeSize,
                currentBounds.y + currentBounds.height * 1f - closeSize * .95f,
                closeSize * .9f, closeSize * .9f, true);

        // The field spans the middle 80% of the popup at 40% of its height, below the
        // current-email label at 56%, with mindim * .12 as its height.
        inputEmailField.set(
                currentBounds.x + currentBounds.width * .1f,
                currentBounds.y + currentBounds.height * .4f,
                currentBounds.width * .8f,
                engine.mindim * .12f
        );

        inputEmailField.setTopPadding(engine.mindim * .035f);

        currentEmailLabel.setPosition(
                currentBounds.x + currentBounds.width * .1f,
                currentBounds.y + currentBounds.height * .56f
        );

        currentEmailLabel.setSize(currentBounds.width * .8f, currentBounds.height * .18f);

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
        // All drawing below happens between this begin and the end call at the bottom.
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
        inputEmailField.render(batch, engine.game.assetProvider.fontMain, 1f);

        currentEmailLabel.render(batch, stateTime, 1);

        close.render(batch, stateTime);

        engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);
        // The scale is raised to extra large only for the title. The title is drawn centred within
        // the middle 70% of the popup width at 89% of its height, and wraps onto more lines when
        // it is too long.
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXLarge);
        engine.game.assetProvider.fontMain.draw(
                batch, titleString,
                currentBounds.x + currentBounds.width * .15f, currentBounds.y + currentBounds.height * .89f,
                currentBounds.width * .7f, Align.center, true);

        batch.end();
    }

    @Override
    public void updateInput(float delta) {
        super.updateInput(delta);

        boolean nextCheckable = true;

        // The field processes input before any button is checked.
        if (inputEmailField.updateInput(Gdx.graphics.getDeltaTime(), false)) {

        }

        // nextCheckable keeps save and cancel from being tested in a frame where the x-mark has
        // already closed the popup.
        if(close.checkInputWide()) {
            close();
            nextCheckable = false;
        }

        if (nextCheckable) {
            // The popup closes before submission, so an invalid address raises its alert after the
            // popup is gone, and the typed text is not sent.
            if (yep.checkInput()) {
                close();
                attemptSubmission();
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

    private void attemptSubmission() {
        if (!inputEmailField.getContent().contains("@") || !inputEmailField.getContent().contains(".")) {
            engine.alertManager.alert(engine.languageManager.getLang("SIGNUP_EMAIL_INVALID"));
            return;
        }

        // Sends the field's text as typed, with no trimming.
        engine.netManager.updateAccountEmail(inputEmailField.getContent());
    }

    /**
     * A null reply is ignored and the label keeps its previous text; otherwise the label shows the
     * localised prefix, a colon and the address.
     */
    public void onEmailReceived(String s) {
        if(s != null) {
            this.currentEmailString = s;
            currentEmailLabel.setContent(yourCurrentEmailIsString + ": " + currentEmailString);
        }
    }
}
