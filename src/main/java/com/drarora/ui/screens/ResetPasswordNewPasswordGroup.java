/*
 * Second step of a password reset: the user types a new password twice and submits it with the
 * username and token held by the connection manager. init builds the button, the two masked fields
 * and the localized strings, and open lays them out for the current orientation. open runs init
 * itself when submit is still null. Each render frame compares the fields with cached copies and,
 * on any change, switches the icon beside the second field between a red cross and a green check.
 * Pressing the button applies the same length and match rules again before calling the network
 * manager.
 */
package com.drarora.ui.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.input.InputField;
import com.briradex.engine.ui.base.ScreenBase;
import com.briradex.engine.ui.element.Button;

public class ResetPasswordNewPasswordGroup extends ScreenBase {
    EngineController game;

    Button submit;
    InputField inputPasswordField;
    InputField inputPasswordAgainField;

    String resetPasswordString;
    String enterPasswordString;
    String errorMsg;

    /**
     * Last seen contents of the two fields. render compares against them so the icon is recomputed
     * only when the text changes. init sets both to empty strings, so the first typed character
     * counts as a change.
     */
    String pwContents1, pwContents2;
    /**
     * Status icon beside the confirmation field. open places it, and onPwFieldsChanged swaps its
     * texture and color.
     */
    Button usernameCheck;

    boolean hideFbButtonScheduled;
    boolean hideFbButton;

    public ResetPasswordNewPasswordGroup(EngineController game) {
        super(game);
        this.game = game;
    }

    /**
     * Builds every widget and localized string, and must run before render or updateInput, which
     * use these fields without null checks. The positions given to the fields here are
     * provisional, since the trailing open() call sets the final layout.
     */
    public void init() {

        Color backColor = game.specializer.specializedColors.get(0);
        Color textColor = game.specializer.specializedColors.get(1);

        pwContents1 = "";
        pwContents2 = "";

        submit = new Button(game, game.width *.25f, game.height * 0.42f, game.width * 0.5f, game.height * 0.1f, false);
        submit.setTexture(game.game.assetProvider.buttonShaded);
        submit.setColor(textColor);
        submit.setColorDepressed(new Color(0, 0.35f, 0, 1));
        submit.setWobbleReact(true);
        submit.setLabel(engine.languageManager.getLang("BUTTON_NEXT"));
        submit.setSound(game.game.assetProvider.buttonSound);

        usernameCheck = new Button(engine, engine.width * 0.2f, engine.height * 0.17f, engine.width * 0.6f, engine.height * 0.12f, true);
        usernameCheck.setTexture(engine.game.assetProvider.xmark);
        usernameCheck.setWobbleReact(true);
        usernameCheck.setSound(engine.game.assetProvider.buttonSound);
        usernameCheck.setColor(Color.RED);
        /*      FOLLOWING ARE INPUT FIELDS */

        inputPasswordField = new InputField(game);
        inputPasswordField.setBackgroundTextureRegion(game.game.assetProvider.buttonShaded);
        inputPasswordField.set(game.width * 0.1f, game.height * 0.65f, game.width * 0.8f, game.width * .1f);

        inputPasswordField.setPlaceholderContent(engine.languageManager.getLang("ENTER_INPUT_PASSWORD"));
        // The too-short alert in attemptSubmission quotes 18 as a literal, so it does not follow
        // this value.
        inputPasswordField.setMaxChars(18);
        inputPasswordField.setNormalFontColor(new Color(0, 0, 0, 1f));
        inputPasswordField.setPlaceholderFontColor(new Color(0, 0, 0, 0.4f));
        inputPasswordField.setPasswordField(true);
        inputPasswordField.setTakesPaste(true);

        inputPasswordAgainField = new InputField(game);
        inputPasswordAgainField.setBackgroundTextureRegion(game.game.assetProvider.buttonShaded);
        inputPasswordAgainField.set(game.width * 0.1f, game.height * 0.65f, game.width * 0.8f, game.width * .1f);
        inputPasswordAgainField.setPlaceholderContent(engine.languageManager.getLang("ENTER_INPUT_PASSWORD_AGAIN"));
        inputPasswordAgainField.setMaxChars(18);
        inputPasswordAgainField.setNormalFontColor(new Color(0, 0, 0, 1f));
        inputPasswordAgainField.setPlaceholderFontColor(new Color(0, 0, 0, 0.4f));
        inputPasswordAgainField.setPasswordField(true);
        inputPasswordAgainField.setTakesPaste(true);

        resetPasswordString = engine.languageManager.getLang("TITLE_RESET_PASSWORD");
        enterPasswordString = engine.languageManager.getLang("ENTER_NEW_PASSWORD");
        errorMsg = engine.languageManager.getLang("ALERT_TOKEN_ERROR");

        open();
    }

    public void open() {
        // submit doubles as the initialized flag. A first open() runs init, whose own open() call
        // does the layout, and then this call lays everything out again with the same values.
        if (submit == null) init();

        hideFbButton = false;
        if (hideFbButtonScheduled) {
            hideFbButtonScheduled = false;
            hideFbButton = true;
        }

        // Resets the shared main font's scale, which render leaves at the subtitle scale.
        game.game.assetProvider.fontMain.getData().setScale(game.game.assetProvider.fontScaleSmall);

        // Layout hangs from 80% of screen height, in units of the shorter screen side. With mindim
        // 1000, cellSize is 120 and spacing is 144. The first field sits 144 below startY, the
        // second 288 below, and the button 446.4 below (3.1 × 144).
        float startY = (engine.height * 0.8f);
        float cellSize = engine.mindim * 0.12f;
        float spacing = cellSize * 1.2f;
        float elementWidth = engine.mindim * 0.88f;

        // The two branches differ only in the fields' top padding, 0.035 versus 0.04 of mindim.
        if (game.landscape) {
            submit.set((game.width * 0.5f) - (elementWidth * 0.4f), startY - spacing * 3.1f, (elementWidth * 0.8f), cellSize * 1.14f, false);
            // Each field starts half an elementWidth left of center but is only 0.85 of it wide,
            // which leaves room on the right for the status icon.
            inputPasswordField.set((game.width * 0.5f) - (elementWidth * 0.5f), startY - 1 * spacing, elementWidth * 0.85f, cellSize);
            inputPasswordField.setTopPadding(game.mindim * 0.035f);
            inputPasswordAgainField.set((game.width * 0.5f) - (elementWidth * 0.5f), startY - 2 * spacing, elementWidth * 0.85f, cellSize);
            inputPasswordAgainField.setTopPadding(game.mindim * 0.035f);
        } else {
            submit.set((game.width * 0.5f) - (elementWidth * 0.4f), startY - spacing * 3.1f, (elementWidth * 0.8f), cellSize * 1.14f, false);
            inputPasswordField.set((game.width * 0.5f) - (elementWidth * 0.5f), startY - 1 * spacing, elementWidth * 0.85f, cellSize);
            inputPasswordField.setTopPadding(game.mindim * 0.04f);
            inputPasswordAgainField.set((game.width * 0.5f) - (elementWidth * 0.5f), startY - 2 * spacing, elementWidth * 0.85f, cellSize);
            inputPasswordAgainField.setTopPadding(game.mindim * 0.04f);
        }

        // The icon is a square 70% of the field height, placed 0.02 mindim right of the field and
        // raised 15%, so it is vertically centered (0.15 + 0.7 + 0.15 = 1). It reads the second
        // field's bounds, so it must come after that field's set call.
        usernameCheck.set(inputPasswordAgainField.getX() + inputPasswordAgainField.getBounds().width + (engine.mindim * 0.02f), inputPasswordAgainField.getY() + (inputPasswordAgainField.getHeight() * 0.15f), inputPasswordAgainField.getHeight() * 0.7f, inputPasswordAgainField.getHeight() * 0.7f);

        submit.setWobbleReact(true);
    }

    public void render(SpriteBatch batch, float delta) {
        batch.begin();

        game.game.drawRegistrationBackground(batch, delta);

        batch.setColor(1, 1, 1, 1);


        // Checked before the icon is drawn, so the icon already reflects this frame's text.
        if (!pwContents1.equals(inputPasswordField.getContent()) || !pwContents2.equals(inputPasswordAgainField.getContent())) {
            onPwFieldsChanged();
        }

        usernameCheck.render(batch, delta);
        submit.render(batch, delta);

        game.game.assetProvider.fontMain.setColor(1, 1, 1, 1);
        submit.renderTextLabel(batch, game.game.assetProvider.fontMain, game.game.assetProvider.fontScaleMedium, 1, delta);

        batch.setColor(1, 1, 1, 1);
        inputPasswordField.render(batch, game.game.assetProvider.fontMain, delta);
        inputPasswordAgainField.render(batch, game.game.assetProvider.fontMain, delta);

        game.game.assetProvider.fontMain.setColor(0.1f, 0.1f, 0.1f, 1);
        game.game.assetProvider.fontMain.getData().setScale(game.game.assetProvider.fontScaleXLarge * 0.9f);
        engine.game.assetProvider.fontMain.draw(batch, resetPasswordString, engine.width * 0.05f, engine.height * 0.92f, engine.width * 0.9f, Align.center, true);
        game.game.assetProvider.fontMain.getData().setScale(game.game.assetProvider.fontScaleMedium * 0.7f);
        engine.game.assetProvider.fontMain.draw(batch, enterPasswordString, engine.width * 0.05f, engine.height * 0.85f, engine.width * 0.9f, Align.center, true);

        batch.end();
    }

    private void onPwFieldsChanged() {
        pwContents1 = inputPasswordField.getContent();
        pwContents2 = inputPasswordAgainField.getContent();

        // Same rule attemptSubmission applies: at least 6 characters and both equal. For example,
        // "abc123" typed twice turns the icon green, while "abc12" twice stays red because it is
        // one character short.
        if (pwContents1.length() >= 6 && pwContents1.equals(pwContents2)) {
            usernameCheck.setTexture(engine.game.assetProvider.challengeCompleted);
            usernameCheck.setColor(Color.GREEN);
        } else {
            usernameCheck.setTexture(engine.game.assetProvider.xmark);
            usernameCheck.setColor(Color.RED);
        }
    }
    @Override
    public void updateInput(float delta) {
        // manageKeyboard is always true, so each field's flag reduces to otherInput. The first
        // field gets false, and the second gets whatever the first returned.
        boolean otherInput = false;
        boolean manageKeyboard = true;

        otherInput = inputPasswordField.updateInput(Gdx.graphics.getDeltaTime(), otherInput || !manageKeyboard);
        if(inputPasswordAgainField.updateInput(Gdx.graphics.getDeltaTime(), otherInput || !manageKeyboard)){

        }

        if (submit.checkInput()) {
            Gdx.input.setOnscreenKeyboardVisible(false);
            attemptSubmission();
        }
    }

    public void attemptSubmission() {
        SmartLog.logMethod();
        // Token and username come from the connection manager. If either is null or empty, only
        // the token error alert is shown and no password checks run.
        String storedToken = engine.connectionManager.getLastRequestedPasswordToken();
        String username = engine.connectionManager.getLastRequestedPasswordUsername();

        String instruction = inputPasswordField.getContent();
        String instruction2 = inputPasswordAgainField.getContent();

        if (storedToken == null || username == null || storedToken.length() < 1 || username.length() < 1) {
            engine.alertManager.alertTop(errorMsg);
        } else if (instruction != null) {
            if (instruction.length() >= 6) {
                if (instruction2.equals(instruction)) {

                    engine.netManager.resetPassword(username, storedToken, instruction);
                    engine.startWaitingOverlay(engine.languageManager.getLang("OVERLAY_CHANGING_PASSWORD"));
                } else {
                    engine.alertManager.alertTop(engine.languageManager.getLang("ALERT_PW_NO_MATCH"));
                }
            } else {
                // The bounds 6 and 18 are literals in the message text, separate from the check
                // above and from setMaxChars.
                engine.alertManager.alertTop(engine.languageManager.getLang("SIGNUP_PW_RECS") + " 6 " + engine.languageManager.getLang("ALERT_CHAT_RECS_AND") + " 18 " + engine.languageManager.getLang("ALERT_CHAT_RECS_REQUIREMENTS"));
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
     * Writes the given string into the first password field once init has built it, then submits.
     * The confirmation field is left as is, so the match check passes only if it already holds the
     * same text.
     */
    public void updateToken(String token) {
        if (inputPasswordField != null) {
            inputPasswordField.setContent(token);
        }
        attemptSubmission();
    }

}
