/*
 * Runs the username step of a sign-up. Each frame render first calls updateNameCheck, which cleans
 * the typed text and, 1.1 s after the last edit, sends it to netManager.checkUsernameAvailability.
 * The server's answer comes back through setUsernameAvailability, which updates three shared flags
 * and the tick or cross icon. canSubmit reads those flags both to draw the Next button and to act
 * on a tap in updateInput. init must build every element before open lays them out, and preload
 * may seed an empty field with the Facebook name.
 */
package com.drarora.ui.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.input.InputField;
import com.briradex.engine.network.ConnectionManager;
import com.briradex.engine.ui.base.ScreenBase;
import com.briradex.engine.ui.element.Button;

/**
 * Username choice for a new Facebook account (reached through advanceToUsernameSelection). The
 * name is checked live like on LoginTypeGroup; Next stores the registration and moves on to the
 * birthday step, which creates the account.
 */
public class UsernameSelectionGroup extends ScreenBase {

    EngineController engine;

    Button submit;
    Button usernameCheck;
    InputField inputUsernameField;

    /**
     * Written by every setUsernameAvailability call, including the false sent on each local edit,
     * and forced false by updateNameCheck whenever the length is outside 4 to 28.
     */
    boolean usernameIsAvailable;
    /**
     * Only a final server reply changes this, so a taken verdict stays in force while the user
     * edits, until the next reply arrives.
     */
    boolean usernameTaken;
    /**
     * True from an edit until the matching final reply. While it is true the spinner replaces the
     * icon and Next stays hidden.
     */
    boolean usernameCheckInProgress;
    /**
     * Holds the cleaned name last sent to the server. An edit resets it to "", so the next timer
     * tick sends again, even when the text returns to a name checked before.
     */
    String lastCheckedUsername;
    /**
     * Holds the field content at the end of the previous frame. Any difference from it counts as
     * an edit.
     */
    String lastFrameUsername;

    String titleString;

    Sprite spinner;
    float nameCheckT;
    float nameCheckTMax;

    public UsernameSelectionGroup(EngineController engine) {
        super(engine);
        this.engine = engine;
    }

    /**
     * init ends with open(), and open lays out the elements built here, so they must all exist
     * before that call.
     */
    @Override
    public void init() {
        super.init();

        submit = new Button(engine, 0, 0, 1, 1, false);
        submit.setTexture(engine.game.assetProvider.buttonShaded);
        submit.setColor(engine.specializer.getSpecializedColor(1));
        submit.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
        submit.setWobbleReact(true);
        submit.setLabel(engine.languageManager.getLang("GENERAL_SIGNUP_NEXT"));
        submit.setSound(engine.game.assetProvider.buttonSound);

        usernameCheck = new Button(engine, 0, 0, 1, 1, true);
        usernameCheck.setTexture(engine.game.assetProvider.xmark);
        usernameCheck.setWobbleReact(true);
        usernameCheck.setSound(engine.game.assetProvider.buttonSound);
        usernameCheck.setColor(Color.RED);

        inputUsernameField = new InputField(engine);
        inputUsernameField.setBackgroundTextureRegion(engine.game.assetProvider.buttonShaded);
        inputUsernameField.setPlaceholderContent(engine.languageManager.getLang("GENERAL_SIGNUP_USERNAME"));
        inputUsernameField.setMaxChars(28);
        inputUsernameField.setNormalFontColor(new Color(0, 0, 0, 1f));
        inputUsernameField.setPlaceholderFontColor(new Color(0, 0, 0, 0.4f));

        spinner = new Sprite(engine.game.assetProvider.glitter);
        spinner.setColor(Color.GREEN);

        titleString = engine.languageManager.getLang("GENERAL_SIGNUP_PICK_UN");

        usernameIsAvailable = false;
        usernameTaken = false;
        usernameCheckInProgress = false;
        lastCheckedUsername = "";
        lastFrameUsername = "";
        // An edit resets nameCheckT to 0, so a request leaves about 1.1 s after the last
        // keystroke.
        nameCheckTMax = 1.1f;

        open();
    }

    @Override
    public void preload() {
        super.preload();
        // The Facebook name is offered as a first suggestion; the check below strips what a
        // username may not contain.
        String fbName = engine.connectionManager.getFacebook_name();
        // The null check covers a call before init has built the field. An empty-only rule keeps
        // any name already typed.
        if (inputUsernameField != null && inputUsernameField.getContent().length() < 1 && fbName != null) {
            inputUsernameField.setContent(fbName.trim());
        }
    }

    @Override
    public void open() {
        super.open();

        float cellSize = engine.mindim * 0.12f;
        float spacing = cellSize * 1.2f;
        float fieldWidth = engine.mindim * 0.76f;
        float startY = engine.height * (engine.landscape ? 0.8f : 0.72f);
        // This centres the field and the check cell together. With mindim and width both 1000,
        // cellSize is 120, fieldWidth 760 and fieldX 500 − 440 = 60, so the cell spans 827.6 to
        // 947.6.
        float fieldX = engine.width * 0.5f - (fieldWidth + cellSize) * 0.5f;

        inputUsernameField.set(fieldX, startY - spacing * 1.5f, fieldWidth, cellSize);
        inputUsernameField.setTopPadding(engine.mindim * (engine.landscape ? 0.04f : 0.05f));
        inputUsernameField.setFontScale(engine.game.assetProvider.fontScaleSmall);

        // This reads the field's bounds, so it has to follow the field's set call.
        usernameCheck.set(fieldX + fieldWidth * 1.01f, inputUsernameField.getBounds().y, cellSize, cellSize, true);
        submit.set(engine.width * 0.5f - engine.mindim * 0.3f, startY - spacing * 3.5f, engine.mindim * 0.6f, cellSize * 1.2f, false);

        // The spinner copies the check button's drawBounds, so it has to follow the button's set
        // call.
        spinner.setSize(usernameCheck.drawBounds.width, usernameCheck.drawBounds.height);
        spinner.setPosition(usernameCheck.drawBounds.x, usernameCheck.drawBounds.y);
        spinner.setOrigin(spinner.getWidth() * 0.5f, spinner.getHeight() * 0.5f);

        submit.setWobbleReact(true);
    }

    /** The debounced availability check, as on LoginTypeGroup.updateNameCheck. */
    private void updateNameCheck(float delta) {
        nameCheckT += delta;
        if (nameCheckT >= nameCheckTMax) {
            // Subtracting rather than zeroing keeps any overshoot past 1.1 s for the next
            // interval.
            nameCheckT -= nameCheckTMax;
            // Inside a regex character class, so the square brackets are escaped.
            String replacement = "ÒÓÔÕÖØòóôõöüÙÚÛÜùúûÈÉÊËèéêëÀÁÂÃÄÅàáâãäåÌÍÎÏìíîïÝýÿ_*.&$@# '\"\\[\\]()-";
            if (!inputUsernameField.getContent().equals(lastCheckedUsername)) {
                // Every character that is not a letter, a digit or in the list is removed. For
                // example, "bob!" is sent as "bob".
                String checkName = inputUsernameField.getContent().replaceAll("[^A-Za-z0-9" + replacement + "]", "");
                engine.netManager.checkUsernameAvailability(checkName, false);
                lastCheckedUsername = checkName;
                // The cleaned text is written back into the field. If cleaning changed it, the
                // edit check below sees a difference and schedules one more send.
                inputUsernameField.setContent(checkName);
                usernameCheckInProgress = true;
            }
        }
        // An edit marks the name as pending, clears the icon state and restarts the debounce.
        if (!lastFrameUsername.equals(inputUsernameField.getContent())) {
            setUsernameAvailability(inputUsernameField.getContent(), false, false);
            usernameCheckInProgress = true;
            lastCheckedUsername = "";
            nameCheckT = 0f;
        }
        int length = inputUsernameField.getContent().length();
        if (length < 4 || length > 28) {
            usernameIsAvailable = false;
        }
        lastFrameUsername = inputUsernameField.getContent();
    }

    /**
     * Called with finalCheck false on every local edit and with true when the server reply settles
     * the name (GameProvider.setUsernameAvailability). Only a final call clears the spinner and
     * sets usernameTaken.
     */
    public void setUsernameAvailability(String username, boolean isAvailable, boolean finalCheck) {
        if (inputUsernameField == null) {
            return;
        }
        // A reply for a name that no longer matches the trimmed field is dropped, so a late answer
        // cannot mark newer text.
        if (finalCheck && !inputUsernameField.getContent().trim().equals(username)) {
            return;
        }
        this.usernameIsAvailable = isAvailable;
        if (finalCheck) {
            this.usernameCheckInProgress = false;
            this.usernameTaken = !isAvailable;
        }
        int length = inputUsernameField.getContent().length();
        // A non-final call leaves usernameTaken unchanged. So after a taken reply, the cross stays
        // until a new reply clears it.
        if (!usernameTaken && length >= 4 && length <= 28) {
            usernameCheck.setTexture(engine.game.assetProvider.challengeCompleted);
            usernameCheck.setColor(Color.GREEN);
        } else {
            usernameCheck.setTexture(engine.game.assetProvider.xmark);
            usernameCheck.setColor(Color.RED);
        }
    }

    private boolean canSubmit() {
        return usernameIsAvailable && !usernameTaken && !usernameCheckInProgress;
    }

    /**
     * Length is checked first. A three-letter name therefore shows the short message even while a
     * check is pending.
     */
    private String getAvailabilityMessage() {
        int length = inputUsernameField.getContent().length();
        if (length < 4) return engine.languageManager.getLang("GENERAL_SIGNUP_UN_SHORT");
        if (length > 28) return engine.languageManager.getLang("GENERAL_SIGNUP_UN_LONG");
        if (usernameCheckInProgress) return engine.languageManager.getLang("GENERAL_SIGNUP_CHECK_AVAIL");
        if (usernameTaken) return engine.languageManager.getLang("GENERAL_SIGNUP_UN_TAKEN");
        if (usernameIsAvailable) return engine.languageManager.getLang("GENERAL_SIGNUP_GOOD");
        return "";
    }

    @Override
    public void render(SpriteBatch batch, float delta) {
        // The check runs before drawing, so this frame shows the flags it has just set.
        updateNameCheck(delta);

        batch.begin();

        engine.game.drawRegistrationBackground(batch, delta);
        batch.setColor(1, 1, 1, 1);

        if (canSubmit()) {
            submit.render(batch, delta);
            engine.game.assetProvider.fontMain.setColor(1, 1, 1, 1);
            submit.renderTextLabel(batch, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleLarge, 1, delta);
        }

        if (usernameCheckInProgress) {
            spinner.draw(batch, 1f);
            spinner.rotate(-300f * delta);
        } else {
            batch.setColor(1, 1, 1, 1);
            usernameCheck.render(batch, delta);
        }

        float fieldY = inputUsernameField.getBounds().y;
        engine.game.assetProvider.fontMain.setColor(0.3f, 0.3f, 0.3f, 1);
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleLarge);
        engine.game.assetProvider.fontMain.draw(batch, titleString, engine.width * 0.05f, fieldY + inputUsernameField.getBounds().height + engine.mindim * 0.16f, engine.width * 0.9f, Align.center, true);
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleMedium);
        engine.game.assetProvider.fontMain.draw(batch, getAvailabilityMessage(), engine.width * 0.05f, fieldY - engine.mindim * 0.04f, engine.width * 0.9f, Align.center, true);

        batch.setColor(1, 1, 1, 1);
        inputUsernameField.render(batch, engine.game.assetProvider.fontMain, delta);

        batch.end();

        // The batch leaves the shared font at the small scale.
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall);
    }

    @Override
    public void updateInput(float delta) {
        inputUsernameField.updateInput(Gdx.graphics.getDeltaTime(), false);

        // A click on the hidden submit area does nothing.
        if (submit.checkInput() && canSubmit()) {
            // The keyboard is hidden before the screen is left.
            Gdx.input.setOnscreenKeyboardVisible(false);
            validateAndSubmit();
        }
    }

    private void validateAndSubmit() {
        // Trimming happens before the length rule, so "  abc  " counts as 3 characters and is
        // refused.
        String username = inputUsernameField.getContent().trim();

        if (username.length() < 4 || username.length() > 28) {
            engine.alertManager.alert(engine.languageManager.getLang("SIGNUP_UN_RECS") + " 4 " + engine.languageManager.getLang("ALERT_CHAT_RECS_AND") + " 28 " + engine.languageManager.getLang("ALERT_CHAT_RECS_REQUIREMENTS"));
        } else if (username.equalsIgnoreCase("guest")) {
            engine.alertManager.alert(engine.languageManager.getLang("ALERT_GUEST_USERNAME"));
        } else {
            // Focus is dropped in both the field and the input manager before the transition.
            inputUsernameField.removeFocus(false);
            engine.inputManager.removeInputFocus(inputUsernameField);
            // The account itself is created after the birthday step.
            engine.netManager.storeAccountReg(username, "", "", ConnectionManager.AuthType.FACEBOOK, false, engine.connectionManager.getFacebookId());
            engine.transitionManager.transitionTo(EngineController.EngineStateType.AVATAR_BIRTHDAY, false);
            engine.actionResolver.trackEvent("Registration", "Username Selection Next", "");
        }
    }

    @Override
    public void close() {
        super.close();
        // Clearing the processor stops the field from receiving key events once the screen closes.
        Gdx.input.setInputProcessor(null);
    }

    @Override
    public void dispose() {
    }
}
