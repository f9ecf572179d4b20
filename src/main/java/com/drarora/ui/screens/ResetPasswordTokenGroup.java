/*
 * First step of a password reset: the user types or pastes a reset token, and submitting sends it,
 * with the username held by the connection manager, to the network manager for checking under a
 * waiting overlay. init builds the button, one input field and two localized strings, then open
 * lays them out for the current orientation. The connection manager's attemptAnotherTokenSubmit
 * gates every submission, whether it comes from the button or from updateToken.
 */
package com.drarora.ui.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.input.InputField;
import com.briradex.engine.ui.base.ScreenBase;
import com.briradex.engine.ui.element.Button;

public class ResetPasswordTokenGroup extends ScreenBase {
    EngineController game;

    Button submit;
    InputField inputUsernameField;

    String checkYourEmailString;
    String resetPasswordString;

    boolean hideFbButtonScheduled;
    boolean hideFbButton;

    public ResetPasswordTokenGroup(EngineController game) {
        super(game);
        this.game = game;
    }

    /**
     * Builds the widgets and localized strings, then calls open. render and updateInput assume it
     * has already run.
     */
    public void init() {
        Color backColor = game.specializer.specializedColors.get(1);

        submit = new Button(game, game.width *.25f, game.height * 0.42f, game.width * 0.5f, game.height * 0.1f, false);
        submit.setTexture(game.game.assetProvider.buttonShaded);
        submit.setColor(backColor);
        submit.setColorDepressed(new Color(0, 0.35f, 0, 1));
        submit.setWobbleReact(true);
        submit.setLabel(engine.languageManager.getLang("BUTTON_NEXT"));
        submit.setSound(game.game.assetProvider.buttonSound);

        /*      FOLLOWING ARE INPUT FIELDS */

        inputUsernameField = new InputField(game);
        inputUsernameField.setBackgroundTextureRegion(game.game.assetProvider.buttonShaded);
        inputUsernameField.set(game.width * 0.1f, game.height * 0.65f, game.width * 0.8f, game.width * .1f);
        inputUsernameField.setPlaceholderContent(engine.languageManager.getLang("INPUT_ENTER_TOKEN"));
        // Allows up to 22 characters. Beyond being non-empty, the token gets no length check
        // before it is sent.
        inputUsernameField.setMaxChars(22);
        inputUsernameField.setNormalFontColor(new Color(0, 0, 0, 1f));
        inputUsernameField.setPlaceholderFontColor(new Color(0, 0, 0, 0.4f));
        inputUsernameField.setTakesPaste(true);

        checkYourEmailString = engine.languageManager.getLang("ALERT_CHECK_EMAIL_TOKEN");
        resetPasswordString = engine.languageManager.getLang("TITLE_RESET_PASSWORD");

        open();
    }

    public void open() {
        // submit serves as the initialized flag, so a first open() builds everything through init.
        if (submit == null) init();
        hideFbButton = false;
        if (hideFbButtonScheduled) {
            hideFbButtonScheduled = false;
            hideFbButton = true;
        }
        game.game.assetProvider.fontMain.getData().setScale(game.game.assetProvider.fontScaleSmall);

        // With mindim 1000, cellSize is 120 and spacing is 144. The field sits 1.7 × 144 = 244.8
        // below startY and the button 3 × 144 = 432 below. The field spans the full elementWidth
        // because no status icon sits beside it.
        float startY = (engine.height * 0.8f);
        float cellSize = engine.mindim * 0.12f;
        float spacing = cellSize * 1.2f;
        float elementWidth = engine.mindim * 0.88f;

        if (game.landscape) {
            submit.set((game.width * 0.5f) - (elementWidth * 0.4f), startY - spacing * 3f, (elementWidth * 0.8f), cellSize * 1.14f, false);
            inputUsernameField.set((game.width * 0.5f) - (elementWidth * 0.5f), startY - 1.7f * spacing, elementWidth, cellSize);
            inputUsernameField.setTopPadding(game.mindim * 0.035f);
        } else {
            submit.set((game.width * 0.5f) - (elementWidth * 0.4f), startY - spacing * 3f, (elementWidth * 0.8f), cellSize * 1.14f, false);
            inputUsernameField.set((game.width * 0.5f) - (elementWidth * 0.5f), startY - 1.7f * spacing, elementWidth, cellSize);
            inputUsernameField.setTopPadding(game.mindim * 0.04f);
        }

        submit.setWobbleReact(true);
    }

    public void render(SpriteBatch batch, float delta) {
        batch.begin();

        game.game.drawRegistrationBackground(batch, delta);

        batch.setColor(1, 1, 1, 1);

        submit.render(batch, delta);

        game.game.assetProvider.fontMain.setColor(1, 1, 1, 1);
        submit.renderTextLabel(batch, game.game.assetProvider.fontMain, game.game.assetProvider.fontScaleMedium, 1, delta);

        batch.setColor(1, 1, 1, 1);
        inputUsernameField.render(batch, game.game.assetProvider.fontMain, delta);
        // Title and instructions are drawn after the field with the shared main font, which keeps
        // the last scale set here until the next open.
        game.game.assetProvider.fontMain.setColor(0.1f, 0.1f, 0.1f, 1);

        game.game.assetProvider.fontMain.getData().setScale(game.game.assetProvider.fontScaleXLarge * 0.9f);
        engine.game.assetProvider.fontMain.draw(batch, resetPasswordString, engine.width * 0.05f, engine.height * 0.92f, engine.width * 0.9f, Align.center, true);
        game.game.assetProvider.fontMain.getData().setScale(game.game.assetProvider.fontScaleMedium * 0.7f);
        engine.game.assetProvider.fontMain.draw(batch, checkYourEmailString, engine.width * 0.05f, engine.height * 0.85f, engine.width * 0.9f, Align.center, true);

        batch.end();
    }

    @Override
    public void updateInput(float delta) {
        boolean otherInput = false;
        boolean manageKeyboard = true;

        // Frame time comes from Gdx.graphics rather than the delta argument, and the field's flag
        // is always false here.
        otherInput = inputUsernameField.updateInput(Gdx.graphics.getDeltaTime(), otherInput || !manageKeyboard);

        if (submit.checkInput()) {
            Gdx.input.setOnscreenKeyboardVisible(false);
            attemptSubmission();
        }
    }

    public void attemptSubmission() {
        // attemptAnotherTokenSubmit is called before the field is read, so it runs on every press,
        // even one that then sends nothing.
        if (!engine.connectionManager.attemptAnotherTokenSubmit()) {
            engine.alertManager.alertTop(engine.languageManager.getLang("ALERT_TOO_MANY_TOKENS"));
        } else {

            String token = inputUsernameField.getContent();
            String username = engine.connectionManager.getLastRequestedPasswordUsername();

            // A null username or an empty field ends silently, with no alert.
            if (username != null && token.length() > 0) {

                engine.netManager.checkPwTokenMatches(token, username);
                // The overlay text is a fixed English literal, not looked up through the language
                // manager.
                engine.startWaitingOverlay("validating token...");
                // Focus is dropped both on the field itself and in the input manager, and the
                // keyboard is hidden again after the button press already hid it.
                inputUsernameField.removeFocus(false);
                Gdx.input.setOnscreenKeyboardVisible(false);
                engine.inputManager.removeInputFocus(inputUsernameField);
            }
        }
    }

    /**
     * Clears the global Gdx input processor, so the next screen has to install its own.
     */
    @Override
    public void close() {
        // Close keyboard input handler (listener)
        Gdx.input.setInputProcessor(null);
    }

    @Override
    public void dispose() {
    }

    /**
     * Used to fill in a token from outside, then submit immediately. This counts against the
     * attempt limit just like a button press. Before the screen is first set up there is no field,
     * and the token is ignored.
     */
    public void updateToken(String token) {
        if (inputUsernameField != null) {
            inputUsernameField.setContent(token);
            attemptSubmission();
        }
    }

}
