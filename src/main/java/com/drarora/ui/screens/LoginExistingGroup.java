/*
 * Signs an existing user in with a username and password. It also offers a Facebook sign-in button
 * and starts the password reset for the typed username. init builds the buttons and fields and
 * then calls open, which lays them out in one column and applies the Facebook button flag; open
 * calls init itself if the widgets do not exist yet. preload fills in the username kept for a
 * pending sign-in. updateInput feeds the two fields and then lets at most one button act. Each
 * button sends its request through netManager or actionResolver, which handle the outcome.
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

/**
 * Sign-in to an existing account with username and password. Also the entry to the password reset
 * (a token is requested for the typed username) and, unless the account is known to need a
 * password, to the Facebook sign-in.
 */
public class LoginExistingGroup extends ScreenBase {

    /** Same limit as NetManager.requestPwResetToken, which counts the requests of a session. */
    static final int MAX_RESET_REQUESTS = 5;

    EngineController engine;

    /**
     * login, forgotPassword and signInFacebook share the shaded texture and the depressed colour;
     * the Facebook button also carries an icon.
     */
    Button login;
    Button signInFacebook;
    Button forgotPassword;
    InputField inputUsernameField;
    InputField inputPasswordField;

    String titleString;

    /**
     * hideFbButtonScheduled carries a hide request to the next open; hideFbButton is the flag that
     * render and updateInput read.
     */
    boolean hideFbButtonScheduled;
    boolean hideFbButton;

    /**
     * Counts reset requests for the lifetime of this screen object; only the constructor sets it
     * to zero.
     */
    int resetRequests;

    public LoginExistingGroup(EngineController engine) {
        super(engine);
        this.engine = engine;
        resetRequests = 0;
    }

    @Override
    public void init() {
        super.init();

        Color c2 = engine.specializer.getSpecializedColor(1);

        login = new Button(engine, 0, 0, 1, 1, false);
        login.setTexture(engine.game.assetProvider.buttonShaded);
        login.setColor(c2);
        login.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
        login.setWobbleReact(true);
        login.setLabel(engine.languageManager.getLang("GENERAL_SIGNUP_LOGIN"));
        login.setSound(engine.game.assetProvider.buttonSound);

        forgotPassword = new Button(engine, 0, 0, 1, 1, false);
        forgotPassword.setTexture(engine.game.assetProvider.buttonShaded);
        forgotPassword.setColor(new Color(0.55f, 0.55f, 0.55f, 1f));
        forgotPassword.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
        forgotPassword.setWobbleReact(true);
        forgotPassword.setLabel(engine.languageManager.getLang("TITLE_RESET_PASSWORD"));
        forgotPassword.setSound(engine.game.assetProvider.buttonSound);

        signInFacebook = new Button(engine, 0, 0, 1, 1, false);
        signInFacebook.setTexture(engine.game.assetProvider.buttonShaded);
        signInFacebook.setIcon(engine.game.assetProvider.friendsFacebook);
        signInFacebook.setIconShrinker(0.2f);
        signInFacebook.setExtraIconSpacer(engine.mindim * 0.02f);
        signInFacebook.setColor(new Color(0.3f, 0.63f, 1f, 1f));
        signInFacebook.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
        signInFacebook.setWobbleReact(true);
        signInFacebook.setLabel(engine.languageManager.getLang("GENERAL_SIGNUP_FACEBOOK_SIGNIN"));
        signInFacebook.setSound(engine.game.assetProvider.buttonSound);
        signInFacebook.setTextAlignment(Align.center);

        inputUsernameField = new InputField(engine);
        inputUsernameField.setBackgroundTextureRegion(engine.game.assetProvider.buttonShaded);
        inputUsernameField.setPlaceholderContent(engine.languageManager.getLang("GENERAL_SIGNUP_USERNAME"));
        // The username takes up to 28 characters and the password up to 18.
        inputUsernameField.setMaxChars(28);
        inputUsernameField.setNormalFontColor(new Color(0, 0, 0, 1f));
        inputUsernameField.setPlaceholderFontColor(new Color(0, 0, 0, 0.4f));

        inputPasswordField = new InputField(engine);
        inputPasswordField.setBackgroundTextureRegion(engine.game.assetProvider.buttonShaded);
        inputPasswordField.setPasswordField(true);
        inputPasswordField.setPlaceholderContent(engine.languageManager.getLang("GENERAL_SIGNUP_PASSWORD"));
        inputPasswordField.setMaxChars(18);
        inputPasswordField.setNormalFontColor(new Color(0, 0, 0, 1f));
        inputPasswordField.setPlaceholderFontColor(new Color(0, 0, 0, 0.4f));

        titleString = engine.languageManager.getLang("GENERAL_SIGNUP_LOGIN");

        open();
    }

    @Override
    public void preload() {
        super.preload();
        // A Facebook account that needs a password sign-in arrives here with its username kept.
        String pending = engine.game.retrievePendingSignInUsernameField();
        // The null check covers a preload that runs before init has built the field.
        if (inputUsernameField != null && pending.length() > 0) {
            inputUsernameField.setContent(pending);
        }
    }

    @Override
    public void open() {
        // The first open goes through init, which ends by calling open again once the widgets are
        // built, so the layout below runs once.
        if (login == null) {
            init();
            return;
        }
        super.open();

        // The hide lasts one visit: each open clears it unless hideFbButton asked for it while the
        // screen was not showing.
        hideFbButton = false;
        if (hideFbButtonScheduled) {
            hideFbButtonScheduled = false;
            hideFbButton = true;
        }

        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall);

        float startY;
        float cellSize;
        float spacing;
        // The rows are 0.88 of the smaller screen side wide and centred; login and forgotPassword
        // are narrower and are also centred.
        float elementWidth = engine.mindim * 0.88f;

        if (engine.landscape) {
            startY = engine.height * 0.86f;
            cellSize = engine.mindim * 0.11f;
            spacing = cellSize * 1.05f;
        } else {
            startY = engine.height * 0.8f;
            cellSize = engine.mindim * 0.12f;
            spacing = cellSize * 1.2f;
        }
        float centerX = engine.width * 0.5f;

        // The rows stack downward from startY at 1, 2.2, 3.2, 4.5 and 5.6 spacings. In portrait
        // with mindim 1000, the spacing is 144 and the username field sits 316.8 below startY.
        signInFacebook.set(centerX - elementWidth * 0.5f, startY - spacing, elementWidth, cellSize * 1.14f, false);
        inputUsernameField.set(centerX - elementWidth * 0.5f, startY - spacing * 2.2f, elementWidth, cellSize);
        inputPasswordField.set(centerX - elementWidth * 0.5f, startY - spacing * 3.2f, elementWidth, cellSize);
        login.set(centerX - elementWidth * 0.4f, startY - spacing * 4.5f, elementWidth * 0.8f, cellSize * 1.14f, false);
        forgotPassword.set(centerX - elementWidth * 0.3f, startY - spacing * 5.6f, elementWidth * 0.6f, cellSize * 0.9f, false);

        inputUsernameField.setTopPadding(engine.mindim * (engine.landscape ? 0.035f : 0.04f));
        inputPasswordField.setTopPadding(engine.mindim * (engine.landscape ? 0.035f : 0.04f));
        inputUsernameField.setFontScale(engine.game.assetProvider.fontScaleSmall);
        inputPasswordField.setFontScale(engine.game.assetProvider.fontScaleSmall);

        login.setWobbleReact(true);
        forgotPassword.setWobbleReact(true);
        signInFacebook.setWobbleReact(true);
    }

    /**
     * Called when a Facebook account turned out to need a password sign-in. If this screen is
     * still being transitioned to, the flag is picked up by the coming open(); if it is already
     * showing (the transition request was then ignored), the button goes at once.
     */
    public void hideFbButton() {
        if (engine.state.stateType == EngineController.EngineStateType.LOGIN_EXISTING) {
            hideFbButton = true;
        } else {
            hideFbButtonScheduled = true;
        }
    }

    private boolean showFbButton() {
        // Both conditions must allow the button. render and updateInput use this same test, so a
        // hidden button is neither drawn nor clickable.
        return !hideFbButton && !engine.isReviewerMode();
    }

    @Override
    public void render(SpriteBatch batch, float delta) {
        batch.begin();

        engine.game.drawRegistrationBackground(batch, delta);

        batch.setColor(1, 1, 1, 1);
        engine.game.assetProvider.fontMain.setColor(1, 1, 1, 1);

        if (showFbButton()) {
            signInFacebook.render(batch, delta);
            signInFacebook.renderTextLabel(batch, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleMedium, 1, delta);
        }

        login.render(batch, delta);
        login.renderTextLabel(batch, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleLarge, 1, delta);

        forgotPassword.render(batch, delta);
        forgotPassword.renderTextLabel(batch, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleSmall, 1, delta);

        batch.setColor(1, 1, 1, 1);
        // The fields are drawn at fontScaleMedium; the title then switches to a larger scale.
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleMedium);
        inputUsernameField.render(batch, engine.game.assetProvider.fontMain, delta);
        inputPasswordField.render(batch, engine.game.assetProvider.fontMain, delta);

        engine.game.assetProvider.fontMain.setColor(0.1f, 0.1f, 0.1f, 1);
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXLarge * 0.9f);
        engine.game.assetProvider.fontMain.draw(batch, titleString, engine.width * 0.05f, engine.height * (engine.landscape ? 0.98f : 0.92f), engine.width * 0.9f, Align.center, true);

        batch.end();

        // Leaves the shared font at fontScaleSmall, the same scale that open sets.
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall);
    }

    @Override
    public void updateInput(float delta) {
        boolean firstLayerActive = false;
        // The username field is updated first, and its result is passed to the password field as
        // the second argument.
        if (inputUsernameField.updateInput(Gdx.graphics.getDeltaTime(), false)) firstLayerActive = true;
        if (inputPasswordField.updateInput(Gdx.graphics.getDeltaTime(), firstLayerActive)) firstLayerActive = true;

        // At most one button acts per frame.
        if (showFbButton() && signInFacebook.checkInput()) {
            engine.actionResolver.signUpFacebook();
            // The waiting overlay is started here; nothing in this class removes it.
            engine.startWaitingOverlay("connecting to facebook...");
            engine.actionResolver.trackEvent("Registration", "Login Existing Facebook", "");
        } else if (login.checkInput()) {
            // Both the sign-in and the reset hide the on-screen keyboard before acting.
            Gdx.input.setOnscreenKeyboardVisible(false);
            attemptLogin();
        } else if (forgotPassword.checkInput()) {
            Gdx.input.setOnscreenKeyboardVisible(false);
            requestReset();
        }
    }

    /** The overlay, the HOME transition and the bad credentials alert come from the net layer. */
    private void attemptLogin() {
        // The username is trimmed, but the password is taken as typed, so spaces in a password
        // count.
        String username = inputUsernameField.getContent().trim();
        String password = inputPasswordField.getContent();

        // An empty field (for the username, empty after trimming) gives the bad-credentials alert
        // and sends no request.
        if (username.length() < 1 || password.length() < 1) {
            engine.alertManager.alert(engine.languageManager.getLang("ALERT_BAD_UN_PW"));
            return;
        }
        // Focus is taken from both fields before the request goes out.
        removeFocus();
        engine.netManager.loginSfsExistingEmail(username, password, false);
        // The password is not kept in the form, so a later visit (after a sign-out) does not hold it.
        inputPasswordField.setContent("");
        engine.actionResolver.trackEvent("Registration", "Login Existing Submit", "");
    }

    /**
     * Asks for a reset token for the typed username and moves on to the token entry. Past the
     * session limit NetManager shows its own alert and nothing is sent, so the screen stays.
     */
    private void requestReset() {
        // Trimmed as in the sign-in, so a name made only of spaces is refused.
        String username = inputUsernameField.getContent().trim();

        if (username.length() < 1) {
            engine.alertManager.alert(engine.languageManager.getLang("ALERT_NEED_USERNAME"));
            return;
        }
        removeFocus();
        // The count rises before the request, so the request is sent every time and only the
        // overlay and the transition stop. On the sixth request, resetRequests is 6, which is over
        // MAX_RESET_REQUESTS, so the screen stays.
        resetRequests++;
        engine.netManager.requestPwResetToken(username);
        if (resetRequests <= MAX_RESET_REQUESTS) {
            engine.startWaitingOverlay(engine.languageManager.getLang("OVERLAY_SENDING_RESET_TOKEN"));
            engine.transitionManager.transitionTo(EngineController.EngineStateType.RESET_PASSWORD_TOKEN, false);
        }
    }

    private void removeFocus() {
        // Each field drops its own focus and is also removed from inputManager's focus.
        inputUsernameField.removeFocus(false);
        inputPasswordField.removeFocus(false);
        engine.inputManager.removeInputFocus(inputUsernameField);
        engine.inputManager.removeInputFocus(inputPasswordField);
    }

    @Override
    public void close() {
        super.close();
        Gdx.input.setInputProcessor(null);
    }

    @Override
    public void dispose() {
    }
}
