/*
 * Runs an email sign-up screen with username, email and password fields, a Facebook sign-in
 * button, an email autofill button, and a submit button that is drawn and accepted only once every
 * field passes. init builds all widgets once and then calls open. open lays them out for landscape
 * or portrait and prefills the email, so it needs the objects init creates. Each render first runs
 * updateNameCheck, which re-validates the fields and throttles server username checks.
 * setUsernameAvailability applies a check result when its finalCheck flag is true, and updateInput
 * routes taps to autofill, Facebook sign-up or validateAndSubmit.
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

public class LoginTypeGroup extends ScreenBase {

    /**
     * Set by init and returned by hasBeenInitialized; close does not clear it.
     */
    boolean initialized;
    EngineController engine;

    Button submit;
    Button signUpFacebook;
    Button signUpEmail;

    Button usernameCheck;
    Button emailCheck;
    Button pwCheck;
    InputField inputUsernameField;
    InputField inputEmailField;
    InputField inputPasswordField;
    /**
     * usernameTaken changes only on a finalCheck call to setUsernameAvailability.
     * usernameCheckInProgress stays true from the first edit or send until a finalCheck result
     * arrives for the current name; while it is true, the spinner replaces the username mark and
     * submit is hidden.
     */
    boolean usernameIsAvailable;
    boolean emailValid;
    boolean usernameTaken;
    boolean usernameCheckInProgress;
    /**
     * The name most recently sent for checking. Every edit resets it to "", so the next timer tick
     * sends the new content.
     */
    String lastCheckedUsername;

    Button autoFill;
    /**
     * Records an autofill tap made without permissions, so onPermissionsAgreed can complete it
     * later.
     */
    boolean autofillClickPending;

    boolean pwValid;

    String welcomeString;
    String orString;
    String availabilityMessage;
    /**
     * Vertical anchor set by open. The Facebook button sits just above it, and the fields and
     * submit button are placed at multiples of buffer below it.
     */
    float textY;

    Sprite spinner;
    float t;

    /**
     * Seconds accumulated toward the next username check; a tick happens each time this passes
     * nameCheckTMax.
     */
    float nameCheckT;
    float nameCheckTMax;

    /**
     * Compared with the current field contents in updateNameCheck to detect edits.
     */
    String lastFrameUsername;
    String lastFrameEmail;
    String lastFramePw;

    public LoginTypeGroup(EngineController engine) {
        super(engine);
        this.engine = engine;
    }

    @Override
    public void init() {

        initialized = true;

        orString = engine.languageManager.getLang("POPUP_OR");

        Color c1 = engine.specializer.specializedColors.get(0);
        Color c2 = engine.specializer.specializedColors.get(1);

        //BUTTONS

        //SIGN IN EMAIL -------------------------------------------------
        submit = new Button(engine, engine.width * 0.2f, engine.height * 0.17f, engine.width * 0.6f, engine.height * 0.12f, false);
        submit.setTexture(engine.game.assetProvider.buttonShaded);
        submit.setColor(c2);
        submit.setColorDepressed(new Color(0.35f,0.35f,0.35f,1f));
        submit.setWobbleReact(true);
        submit.setLabel(engine.languageManager.getLang("GENERAL_SIGNUP_NEXT"));
        submit.setSound(engine.game.assetProvider.buttonSound);

        autoFill = new Button(engine, engine.width * 0.2f, engine.height * 0.17f, engine.width * 0.6f, engine.height * 0.12f, false);
        autoFill.setTexture(engine.game.assetProvider.buttonShaded);
        autoFill.setColor(c2);
        autoFill.setColorDepressed(new Color(0.35f,0.35f,0.35f,1f));
        autoFill.setWobbleReact(true);
        autoFill.setLabel(engine.languageManager.getLang("GENERAL_SIGNUP_AUTOFILL"));
        autoFill.setSound(engine.game.assetProvider.buttonSound);

        //FIELD CHECK MARKS -------------------------------------------------
        usernameCheck = new Button(engine, engine.width * 0.2f, engine.height * 0.17f, engine.width * 0.6f, engine.height * 0.12f, true);
        usernameCheck.setTexture(engine.game.assetProvider.xmark);
        usernameCheck.setWobbleReact(true);
        usernameCheck.setSound(engine.game.assetProvider.buttonSound);
        usernameCheck.setColor(Color.RED);

        emailCheck = new Button(engine, engine.width * 0.2f, engine.height * 0.17f, engine.width * 0.6f, engine.height * 0.12f, true);
        emailCheck.setTexture(engine.game.assetProvider.xmark);
        emailCheck.setWobbleReact(true);
        emailCheck.setSound(engine.game.assetProvider.buttonSound);
        emailCheck.setColor(Color.RED);

        pwCheck = new Button(engine, engine.width * 0.2f, engine.height * 0.17f, engine.width * 0.6f, engine.height * 0.12f, true);
        pwCheck.setTexture(engine.game.assetProvider.xmark);
        pwCheck.setWobbleReact(true);
        pwCheck.setSound(engine.game.assetProvider.buttonSound);
        pwCheck.setColor(Color.RED);

        //SIGN IN FACEBOOK -------------------------------------------------
        signUpFacebook = new Button(engine, engine.width * 0.1f, engine.height * 0.74f, engine.width * 0.8f, engine.height * 0.12f, false);
        signUpFacebook.setTexture(engine.game.assetProvider.buttonShaded);
        signUpFacebook.setIcon(engine.game.assetProvider.friendsFacebook);
        signUpFacebook.setIconShrinker(0.2f);
        signUpFacebook.setExtraIconSpacer(engine.mindim * 0.1f);
        signUpFacebook.setColor(new Color(0.3f, 0.63f, 1f, 1f));
        signUpFacebook.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
        signUpFacebook.setWobbleReact(true);
        signUpFacebook.setLabel(engine.languageManager.getLang("GENERAL_SIGNUP_FACEBOOK_SIGNIN"));
        signUpFacebook.setSound(engine.game.assetProvider.buttonSound);
        signUpFacebook.setTextAlignment(Align.center);

        inputUsernameField = new InputField(engine);
        inputUsernameField.setBackgroundTextureRegion(engine.game.assetProvider.buttonShaded);
        inputUsernameField.set(engine.width * 0.1f, engine.height * 0.56f, engine.width * 0.5f, engine.mindim * 0.14f);
        inputUsernameField.setPlaceholderContent(engine.languageManager.getLang("GENERAL_SIGNUP_USERNAME"));
        // 28 matches the upper username length enforced in updateNameCheck and validateAndSubmit.
        inputUsernameField.setMaxChars(28);
        inputUsernameField.setNormalFontColor(new Color(0, 0, 0, 1f));
        inputUsernameField.setPlaceholderFontColor(new Color(0, 0, 0, 0.4f));

        inputEmailField = new InputField(engine);
        inputEmailField.setBackgroundTextureRegion(engine.game.assetProvider.buttonShaded);
        inputEmailField.set(engine.width * 0.1f, engine.height * 0.44f, engine.width * 0.5f, engine.mindim * 0.14f);
        inputEmailField.setPlaceholderContent(engine.languageManager.getLang("GENERAL_SIGNUP_EMAIL"));
        inputEmailField.setNormalFontColor(new Color(0, 0, 0, 1f));
        inputEmailField.setPlaceholderFontColor(new Color(0, 0, 0, 0.4f));
        inputEmailField.setFont(engine.game.assetProvider.fontMain);

        inputPasswordField = new InputField(engine);
        inputPasswordField.setBackgroundTextureRegion(engine.game.assetProvider.buttonShaded);
        inputPasswordField.set(engine.width * 0.1f, engine.height * 0.32f, engine.width * 0.5f, engine.mindim * 0.14f);
        inputPasswordField.setPasswordField(true);
        inputPasswordField.setPlaceholderContent(engine.languageManager.getLang("GENERAL_SIGNUP_PASSWORD"));
        // 18 matches the upper password length checked in updateNameCheck and validateAndSubmit.
        inputPasswordField.setMaxChars(18);
        inputPasswordField.setNormalFontColor(new Color(0, 0, 0, 1f));
        inputPasswordField.setPlaceholderFontColor(new Color(0, 0, 0, 0.4f));

        // Every flag starts false, so submit stays hidden until each field has been validated.
        pwValid = false;
        emailValid = false;
        usernameIsAvailable = false;
        usernameTaken = false;
        usernameCheckInProgress = false;

        welcomeString = "";
        availabilityMessage = "";

        spinner = new Sprite(engine.game.assetProvider.glitter);
        spinner.setColor(Color.GREEN);
        spinner.setSize(engine.mindim * 0.05f, engine.mindim * 0.05f);

        lastCheckedUsername = "";
        lastFrameUsername = "";
        lastFrameEmail = "";
        lastFramePw = "";
        // A username is sent only after 1.1 s with no edits. For example, typing "abcd" and
        // pausing sends "abcd" once 1.1 s later; later ticks find it equal to lastCheckedUsername
        // and send nothing.
        nameCheckTMax = 1.1f;

        open();
    }

    private void updateNameCheck(float delta) {

        // Subtracting instead of zeroing keeps the overshoot, so ticks stay about 1.1 s apart.
        nameCheckT += delta;
        t += delta;
        if(nameCheckT >= nameCheckTMax) {
            nameCheckT -= nameCheckTMax;
            String replacement = "ÒÓÔÕÖØòóôõöüÙÚÛÜùúûÈÉÊËèéêëÀÁÂÃÄÅàáâãäåÌÍÎÏìíîïÝýÿ_*.&$@# '\"\\[\\]()-";
            // An empty field equals the "" that edits store in lastCheckedUsername, so an empty
            // name is never sent.
            if(!inputUsernameField.getContent().equals(lastCheckedUsername)) {
                // ASCII letters, digits and the characters listed in replacement are kept, and
                // everything else is removed. The escaped brackets inside the class are literal
                // bracket characters.
                String checkName = inputUsernameField.getContent().replaceAll("[^A-Za-z0-9" + replacement + "]", ""); // this strips any emojis
                engine.netManager.checkUsernameAvailability(checkName, false);
                lastCheckedUsername = checkName;
                // If stripping changed the text, the change test below fires on this same tick and
                // restarts the timer, so the stripped name is sent once more after it.
                inputUsernameField.setContent(checkName);
                // The spinner stays up until a finalCheck result clears this flag.
                usernameCheckInProgress = true;
            }
        }
        // On an edit, the false/false call marks the name unavailable but leaves usernameTaken
        // alone, so the mark keeps reflecting the last final result. The call also clears
        // lastCheckedUsername and restarts the timer.
        if(!lastFrameUsername.equals(inputUsernameField.getContent())) {
            setUsernameAvailability(inputUsernameField.getContent(), false, false);
            usernameCheckInProgress = true;
            lastCheckedUsername = "";
            nameCheckT = 0f;
        }
        // Lengths outside 4..28 force unavailable on every frame, whatever the server said. This
        // length is untrimmed, while validateAndSubmit trims.
        if(inputUsernameField.getContent().length() < 4) {
            usernameIsAvailable = false;
        }
        else if(inputUsernameField.getContent().length() > 28) {
            usernameIsAvailable = false;
        }

        // This must follow the change test above, or every frame would count as an edit.
        lastFrameUsername = inputUsernameField.getContent();

        if(!lastFrameEmail.equals(inputEmailField.getContent())) {
            if(inputEmailField.getContent().contains("@") && inputEmailField.getContent().contains(".")) {
                emailCheck.setTexture(engine.game.assetProvider.challengeCompleted);
                emailCheck.setColor(Color.GREEN);
                emailValid = true;
            } else {
                emailCheck.setTexture(engine.game.assetProvider.xmark);
                emailCheck.setColor(Color.RED);
                emailValid = false;
            }
        }

        if(!lastFramePw.equals(inputPasswordField.getContent())) {
            // Inclusive range: 6 characters pass and 19 fail. Since the field caps at 18, only
            // short passwords fail in practice.
            if(inputPasswordField.getContent().length() >= 6 && inputPasswordField.getContent().length() <= 18) {
                pwCheck.setTexture(engine.game.assetProvider.challengeCompleted);
                pwCheck.setColor(Color.GREEN);
                pwValid = true;
            } else {
                pwCheck.setTexture(engine.game.assetProvider.xmark);
                pwCheck.setColor(Color.RED);
                pwValid = false;
            }
        }
    }

    /**
     * With finalCheck, the result is dropped unless it matches the trimmed field. For example, a
     * result for "bob" applies to the field "bob " but a result for "bo" does not. The icon
     * follows usernameTaken and length, not isAvailable, so non-final calls leave the tick or
     * cross set by the last final result.
     */
    public void setUsernameAvailability(String username, boolean isAvailable, boolean finalCheck) {
        if(finalCheck && !inputUsernameField.getContent().trim().equals(username)) {
            return;
        }
        this.usernameIsAvailable = isAvailable;
        if(finalCheck) {
            this.usernameCheckInProgress = false;
            this.usernameTaken = !isAvailable;
        }
        if(usernameTaken == false && inputUsernameField.getContent().length() >= 4 && inputUsernameField.getContent().length() <= 28) {
            usernameCheck.setTexture(engine.game.assetProvider.challengeCompleted);
            usernameCheck.setColor(Color.GREEN);
        } else {
            usernameCheck.setTexture(engine.game.assetProvider.xmark);
            usernameCheck.setColor(Color.RED);
        }
    }

    @Override
    public void open() {

        super.open();

        // Resets the shared font to the small scale as a baseline, because render changes the
        // scale mid-frame.
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall);

        // Multiplies fontScaleSmall for the field text: 1.2 in landscape and 0.98 in portrait.
        float fontModder = 0.1f;

        float textScale = engine.game.assetProvider.fontScaleSmall * 1f;

        // Sizes derive from mindim so they follow the shorter screen side. With mindim 1000,
        // buttonH is 120 and buffer is 144, so the username field sits at textY-216, email at
        // textY-360, password at textY-504 and submit at textY-691.2.
        float buttonH = engine.mindim * 0.12f;
        float buffer = buttonH * 1.2f;
        float topGap2 = 0.02f;
        float rightGap = 0.01f;

        float buttonWidth = engine.mindim * 0.84f;

        // Landscape centres the fields at buttonWidth. Portrait starts them at 4% of the width and
        // makes them 80% wide.
        if(engine.landscape) {
            textY = engine.height * 0.8f;

            //same in both
            submit.set(engine.width * 0.35f, textY - buffer * 4.8f, engine.width * 0.3f, buttonH * 1.2f, false);
            signUpFacebook.set(engine.width * 0.5f - buttonWidth * 0.5f, textY + engine.mindim * topGap2, buttonWidth, buttonH * 1.2f, false);

            inputUsernameField.set(engine.width * 0.5f - buttonWidth * 0.5f, textY - buffer * 1.5f, buttonWidth, buttonH);
            inputEmailField.set(engine.width * 0.5f - buttonWidth * 0.5f, textY - buffer * 2.5f, buttonWidth, buttonH);
            inputPasswordField.set(engine.width * 0.5f - buttonWidth * 0.5f, textY - buffer * 3.5f, buttonWidth, buttonH);

            signUpFacebook.setIconShrinker(0.12f);
            signUpFacebook.setExtraIconSpacer(engine.mindim * 0.04f);
            signUpFacebook.setIgnoreIconForText(true);

            inputUsernameField.setTopPadding(engine.mindim * 0.04f);
            inputPasswordField.setTopPadding(engine.mindim * 0.04f);
            inputEmailField.setTopPadding(engine.mindim * 0.04f);
            fontModder = 1.2f;
            inputUsernameField.setFontScale(engine.game.assetProvider.fontScaleSmall * fontModder);
            inputPasswordField.setFontScale(engine.game.assetProvider.fontScaleSmall * fontModder);
            inputEmailField.setFontScale(engine.game.assetProvider.fontScaleSmall * fontModder);
        } else {
            textY = engine.height * 0.72f;

            //same in both
            submit.set(engine.width * 0.2f, textY - buffer * 4.8f, engine.width * 0.6f, buttonH * 1.2f, false);
            signUpFacebook.set(engine.width * 0.5f - buttonWidth * 0.5f, textY + engine.mindim * topGap2, buttonWidth, buttonH * 1.2f, false);

            inputUsernameField.set(engine.width * 0.04f, textY - buffer * 1.5f, engine.width * 0.8f, buttonH);
            inputEmailField.set(engine.width * 0.04f, textY - buffer * 2.5f, engine.width * 0.8f, buttonH);
            inputPasswordField.set(engine.width * 0.04f, textY - buffer * 3.5f, engine.width * 0.8f, buttonH);

            signUpFacebook.setIconShrinker(0.2f);
            signUpFacebook.setExtraIconSpacer(engine.mindim * 0.02f);
            signUpFacebook.setIgnoreIconForText(false);

            inputUsernameField.setTopPadding(engine.mindim * 0.05f);
            inputPasswordField.setTopPadding(engine.mindim * 0.05f);
            inputEmailField.setTopPadding(engine.mindim * 0.05f);
            fontModder = 0.98f;
            inputUsernameField.setFontScale(engine.game.assetProvider.fontScaleSmall * fontModder);
            inputPasswordField.setFontScale(engine.game.assetProvider.fontScaleSmall * fontModder);
            inputEmailField.setFontScale(engine.game.assetProvider.fontScaleSmall * fontModder);
        }
        // Every open replaces whatever is in the email field with the device email.
        inputEmailField.setContent(engine.connectionManager.getDeviceEmail());


        // Each mark is a square with the field's height, placed after a gap of 1% of the field's
        // width to the right of its field.
        usernameCheck.set(inputUsernameField.getBounds().x + inputUsernameField.getBounds().width * (1f + rightGap), inputUsernameField.getBounds().y, inputUsernameField.getBounds().height, inputUsernameField.getBounds().height, true);
        emailCheck.set(inputEmailField.getBounds().x + inputEmailField.getBounds().width * (1f + rightGap), inputEmailField.getBounds().y, inputEmailField.getBounds().height, inputEmailField.getBounds().height, true);

        // autoFill shares emailCheck's spot but is 1.3 times as wide; render draws only one of the
        // two, depending on whether the email field is empty.
        autoFill.set(inputEmailField.getBounds().x + inputEmailField.getBounds().width * (1f + rightGap), inputEmailField.getBounds().y, inputEmailField.getBounds().height * 1.3f, inputEmailField.getBounds().height, false);

        pwCheck.set(inputPasswordField.getBounds().x + inputPasswordField.getBounds().width * (1f + rightGap), inputPasswordField.getBounds().y, inputPasswordField.getBounds().height, inputPasswordField.getBounds().height, true);

        // The spinner copies usernameCheck's drawn bounds so it appears in the mark's place. A
        // centred origin makes rotate spin it in place.
        spinner.setSize(usernameCheck.drawBounds.width, usernameCheck.drawBounds.height);
        spinner.setPosition(usernameCheck.drawBounds.x, usernameCheck.drawBounds.y);
        spinner.setOrigin(spinner.getWidth() * 0.5f, spinner.getHeight() * 0.5f);

        signUpFacebook.setWobbleReact(true);
        submit.setWobbleReact(true);
        autoFill.setWobbleReact(true);
    }

    @Override
    public void render(SpriteBatch batch, float delta) {

        // Runs before drawing so the flags tested below are current for this frame.
        updateNameCheck(delta);

        batch.begin();

        engine.game.drawRegistrationBackground(batch, delta);

        // This translucent tint stays on the batch until it is reset to opaque further down.
        batch.setColor(1f,1f,1f,0.7f);

        // Same five-way gate as in updateInput, so submit is drawn exactly when a press would be
        // accepted.
        if(usernameIsAvailable == true && usernameTaken == false && usernameCheckInProgress == false && emailValid == true && pwValid == true) {
            submit.render(batch, delta);
            engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);
            submit.renderTextLabel(batch, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleLarge, 1f, delta);

        }

        if(usernameCheckInProgress) {
            spinner.draw(batch, 1f);
            // Negative degrees turn the sprite clockwise, at 300 degrees per second.
            spinner.rotate(-300f * delta );
        } else {
            batch.setColor(1f,1f,1f,1f);
            usernameCheck.render(batch, delta);
        }

        engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);
        signUpFacebook.render(batch, delta);
        signUpFacebook.renderTextLabel(batch, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleMedium, 1f, delta);

        engine.game.assetProvider.fontMain.setColor(0.3f, 0.3f, 0.3f, 1f);
        // The "or" text is drawn centred (align value 1) and wrapped across 80% of the width. Both
        // orientations use the same call.
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleLarge);
        if(engine.landscape) engine.game.assetProvider.fontMain.draw(batch, orString, engine.width * 0.1f, textY, engine.width * 0.8f, 1, true);
        else engine.game.assetProvider.fontMain.draw(batch, orString, engine.width * 0.1f, textY, engine.width * 0.8f, 1, true);

        batch.setColor(1f,1f,1f,1f);

        // While the email field is empty, autoFill takes the place of the email mark.
        if(inputEmailField.getContent().length() < 1) {
            autoFill.render(batch, delta);
            engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);
            autoFill.renderTextLabel(batch, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleSmall, 1f, delta);
        } else {
            emailCheck.render(batch, delta);
        }


        pwCheck.render(batch, delta);


        if(engine.landscape) {
            engine.game.assetProvider.fontMain.draw(batch, availabilityMessage, engine.width * 0.1f, engine.height * 0.53f, engine.width * 0.8f, 1, true);
        } else {
            engine.game.assetProvider.fontMain.draw(batch, availabilityMessage, engine.width * 0.1f, engine.height * 0.5f, engine.width * 0.8f, 1, true);
        }

        // The fields are drawn last and at medium scale, so they sit on top of the labels drawn
        // before them.
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleMedium);
        batch.setColor(1f,1f,1f,1f);
        inputEmailField.render(batch, engine.game.assetProvider.fontMain, delta);
        inputPasswordField.render(batch, engine.game.assetProvider.fontMain, delta);
        inputUsernameField.render(batch, engine.game.assetProvider.fontMain, delta);

        batch.end();

        // Restores the small scale that open sets, so the next frame starts from the same font
        // state.
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall);


    }

    @Override
    public void updateInput(float delta) {
        // Each field is told whether an earlier field already returned true this frame. The
        // username field is handled first and always receives false.
        boolean firstLayerActive = false;
        if(inputUsernameField.updateInput(Gdx.graphics.getDeltaTime(), false)) firstLayerActive = true;
        if(inputPasswordField.updateInput(Gdx.graphics.getDeltaTime(), firstLayerActive)) firstLayerActive = true;
        if(inputEmailField.updateInput(Gdx.graphics.getDeltaTime(), firstLayerActive)) firstLayerActive = true;

        // The else-if chain handles at most one button per frame, and autofill takes priority.
        if(autoFill.checkInput()) {
            // Matches the render condition, so a tap on autofill does nothing once an email is
            // present.
            if(inputEmailField.getContent().length() < 1) {
                // Without permissions, the tap is remembered instead of dropped, and
                // onPermissionsAgreed finishes it.
                if (engine.actionResolver.checkMainPermissions()) {
                    doAutofill();
                } else {
                    autofillClickPending = true;
                }
            }
        }
        else if(signUpFacebook.checkInput()) {
            // Starts Facebook sign-up, covers the screen with a waiting overlay and records a
            // tracking event.
            engine.actionResolver.signUpFacebook();
            engine.startWaitingOverlay("connecting to facebook...");
            engine.actionResolver.trackEvent("Registration", "Type Screen (spec app) Facebook Acct Login", "");
        }
        else if(submit.checkInput()) {
            // A tap on the hidden submit button fails this gate and does nothing.
            if (usernameIsAvailable == true && usernameTaken == false && usernameCheckInProgress == false && emailValid == true && pwValid == true) {
                Gdx.input.setOnscreenKeyboardVisible(false);

                validateAndSubmit();
                engine.actionResolver.trackEvent("Registration", "Type Screen (spec app) Email Acct Login", "");
            }
        }

    }

    /**
     * Checks run in order: trimmed username length 4..28, password length 6..18, then the email
     * test. The first failure shows an alert built from language strings and the numeric limits.
     * For example, "abc" gives the username message with 4 and 28. If the connection manager
     * reports an official user, the method stores nothing and shows no alert.
     */
    public void validateAndSubmit() {
        String username = inputUsernameField.getContent().trim();

        if(username.length() >= 4 && username.length() <= 28) {
            if(inputPasswordField.getContent().length() >= 6 && inputPasswordField.getContent().length() <= 18) {
                if(inputEmailField.getContent().contains("@") && inputEmailField.getContent().contains(".")) {
                    if (engine.connectionManager.isOFFICIAL_USER() == false) {
                        // usernameTaken only reflects a finalCheck result, so a name that has not
                        // yet been judged is not blocked here.
                        if (usernameTaken == true) {
                            engine.alertManager.alert(engine.languageManager.getLang("SIGNUP_UN_TAKEN"));
                        } else {
                                // Stores the registration with the trimmed username and EMAIL
                                // auth, then moves to the birthday step.
                                engine.netManager.storeAccountReg(username, inputEmailField.getContent(), inputPasswordField.getContent(), ConnectionManager.AuthType.EMAIL, false, "none");
                                engine.transitionManager.transitionTo(EngineController.EngineStateType.AVATAR_BIRTHDAY, false);
                        }
                    }
                } else {
                    engine.alertManager.alert(engine.languageManager.getLang("SIGNUP_EMAIL_INVALID"));
                }
            } else {
                engine.alertManager.alert(engine.languageManager.getLang("SIGNUP_PW_RECS") + " 6 " + engine.languageManager.getLang("ALERT_CHAT_RECS_AND") + " 18 " + engine.languageManager.getLang("ALERT_CHAT_RECS_REQUIREMENTS"));
            }
        } else {
            engine.alertManager.alert(engine.languageManager.getLang("SIGNUP_UN_RECS") + " 4 " + engine.languageManager.getLang("ALERT_CHAT_RECS_AND") + " 28 " + engine.languageManager.getLang("ALERT_CHAT_RECS_REQUIREMENTS"));
        }
    }

    @Override
    public void close() {
        super.close();
        // After the base close, clears the global libGDX input processor.
        Gdx.input.setInputProcessor(null);

    }

    @Override
    public void dispose() {

    }

    private void doAutofill() {
        inputEmailField.setContent(engine.connectionManager.getDeviceEmail());
    }

    /**
     * Autofill happens only if a tap is pending. The flag is cleared either way, so a later
     * permission grant without a new tap fills nothing.
     */
    public void onPermissionsAgreed() {
        if(autofillClickPending) {
            doAutofill();
        }
        autofillClickPending = false;
    }

    public boolean hasBeenInitialized() {
        return initialized;
    }
}
