/*
 * Shows a popup listing five content rules, each with its own checkbox, and records agreement only
 * when all five are ticked. init builds the labels, buttons and localized strings, with every
 * button at placeholder geometry; open then sizes and places everything from currentBounds, which
 * render and updateInput read each frame, so open must run before either. updateInput flips each
 * box's flag together with its texture, and the agree button tests all five flags at once.
 * Closing, by the x button or by agreeing, clears the wall manager's three submit-request flags.
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Colors;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.network.PrefType;
import com.briradex.engine.ui.base.PopupFragmentBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Label;

public class ProfileContentAgreementFragment extends PopupFragmentBase {

    /**
     * The agree button, yep, is drawn with a text label; close is drawn from the xmark texture
     * alone.
     */
    Button close;
    Button yep;
    /**
     * One checkbox per rule, drawn beside the matching warning string in render; the texture each
     * shows mirrors the flag of the same name below.
     */
    Button checkExplicit;
    Button checkRude;
    Button checkUnderage;
    Button checkSpam;
    Button checkIndecent;

    /**
     * Tick state for the five rules, false when the fragment is constructed; only the checkbox
     * handlers in updateInput change them, and nothing in this class sets them back after a tick.
     */
    boolean explicitChecked;
    boolean rudeChecked;
    boolean underageChecked;
    boolean spamChecked;
    boolean indecentChecked;

    /**
     * Localized rule lines, read once in init and drawn in render to the left of their checkboxes
     * rather than as button labels.
     */
    String noSexString;
    String noRudeString;
    String noUnderageString;
    String noSpamString;
    String noIndecentString;

    /**
     * Header text above the checkbox rows and warning text below them, each wrapped and centred
     * inside its own box.
     */
    Label theseAreTheRules;
    Label dontBreakRules;

    public ProfileContentAgreementFragment(EngineController eng, EngineController.FragmentStateType fragmentState) {
        super(eng, fragmentState);
    }

    @Override
    public void init() {
        super.init();

        this.noSexString = engine.languageManager.getLang("POPUP_WARNING_SEX");
        this.noRudeString = engine.languageManager.getLang("POPUP_WARNING_RUDE");
        this.noUnderageString = engine.languageManager.getLang("POPUP_WARNING_UNDERAGE");
        this.noSpamString = engine.languageManager.getLang("POPUP_WARNING_SPAM");
        this.noIndecentString = engine.languageManager.getLang("POPUP_WARNING_INDECENT");

        // Each label gets a base scale and a smaller minimum scale, so wrapped text has a lower
        // bound it can shrink to within its fixed box.
        this.theseAreTheRules = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleMedium * 0.69f);
        theseAreTheRules.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.70f);
        theseAreTheRules.setColor(Color.WHITE);
        theseAreTheRules.setSingleLine(false);
        theseAreTheRules.setAlign(Align.center);
        theseAreTheRules.setContent(engine.languageManager.getLang("POPUP_CONTENT_CONDITIONS"));
        this.dontBreakRules = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleMedium * 0.8f);
        dontBreakRules.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.70f);
        dontBreakRules.setColor(Color.WHITE);
        dontBreakRules.setSingleLine(false);
        dontBreakRules.setAlign(Align.center);
        dontBreakRules.setContent(engine.languageManager.getLang("POPUP_CONTENT_WARNING"));

        // The 0,0,1,1 geometry is a placeholder; open replaces it with real bounds, so drawing or
        // hit-testing before open uses a 1x1 box at the origin.
        this.yep = new Button(engine, 0,0,1,1,false);
        this.yep.setTexture(engine.game.assetProvider.buttonShaded);
        this.yep.setColor(Colors.get("buttonBlue"));
        this.yep.setColorDepressed(new Color(0.35f,0.35f,0.35f,1.0f));
        this.yep.setWobbleReact(true);
        this.yep.setTextAlignment(Align.center);
        this.yep.setLabel(engine.languageManager.getLang("POPUP_AGREE"));
        this.yep.setSound(engine.game.assetProvider.buttonSound);

        this.close = new Button(engine ,0,0,1,1,true);
        this.close.setTexture(engine.game.assetProvider.xmark);
        this.close.setColor(new Color(1,1,1,1));
        this.close.setColorDepressed(new Color(0.35f,0.35f,0.35f,1.0f));
        this.close.setWobbleReact(true);
        this.close.setSound(engine.game.assetProvider.buttonSound);

        // Every checkbox starts with the checkNo texture, which matches its flag starting false;
        // the empty label means no text is drawn on the box itself.
        this.checkExplicit = new Button(engine,0,0,1,1,false);
        this.checkExplicit.setTexture(engine.game.assetProvider.checkNo);
        this.checkExplicit.setColor(new Color(0.9f,0.9f,0.9f,1.0f));
        this.checkExplicit.setWobbleReact(true);
        this.checkExplicit.setLabel("");
        this.checkExplicit.setSound(engine.game.assetProvider.buttonSound);

        this.checkRude = new Button(engine,0,0,1,1,false);
        this.checkRude.setTexture(engine.game.assetProvider.checkNo);
        this.checkRude.setColor(new Color(0.9f,0.9f,0.9f,1.0f));
        this.checkRude.setWobbleReact(true);
        this.checkRude.setLabel("");
        this.checkRude.setSound(engine.game.assetProvider.buttonSound);

        this.checkUnderage = new Button(engine,0,0,1,1,false);
        this.checkUnderage.setTexture(engine.game.assetProvider.checkNo);
        this.checkUnderage.setColor(new Color(0.9f,0.9f,0.9f,1.0f));
        this.checkUnderage.setWobbleReact(true);
        this.checkUnderage.setLabel("");
        this.checkUnderage.setSound(engine.game.assetProvider.buttonSound);

        this.checkSpam = new Button(engine,0,0,1,1,false);
        this.checkSpam.setTexture(engine.game.assetProvider.checkNo);
        this.checkSpam.setColor(new Color(0.9f,0.9f,0.9f,1.0f));
        this.checkSpam.setWobbleReact(true);
        this.checkSpam.setLabel("");
        this.checkSpam.setSound(engine.game.assetProvider.buttonSound);

        this.checkIndecent = new Button(engine,0,0,1,1,false);
        this.checkIndecent.setTexture(engine.game.assetProvider.checkNo);
        this.checkIndecent.setColor(new Color(0.9f,0.9f,0.9f,1.0f));
        this.checkIndecent.setWobbleReact(true);
        this.checkIndecent.setLabel("");
        this.checkIndecent.setSound(engine.game.assetProvider.buttonSound);
    }

    @Override
    public void open(boolean animate) {
        super.open(animate);

        // Sizes come from mindim so they stay square across orientations; with mindim 1000,
        // closeSize is 78 and each checkbox is 50.
        float closeSize = engine.mindim * 0.078f;
        float smallCheckbox = engine.mindim * 0.05f;

        // The popup covers 90% of the width and 58% of the height; on a 1000x2000 screen that
        // gives x=50, y=440, w=900, h=1160.
        this.currentBounds.set(engine.width * 0.05f,engine.height * 0.22f,engine.width * 0.9f,engine.height * 0.58f);
        // The agree button is centred horizontally: it starts 30% in and is 40% wide, so with
        // w=900 it spans x 320 to 680, and its bottom sits at y=498 in the example.
        this.yep.set(currentBounds.x + currentBounds.width * 0.3f, this.currentBounds.y + this.currentBounds.height * 0.05f, this.currentBounds.width * 0.4f, engine.mindim * 0.1f,false);
        // The close button sits in the top-right corner, inset by one closeSize; with the example
        // numbers it lands at x=872, y=1525.9, size 70.2.
        this.close.set(currentBounds.x + currentBounds.width - closeSize,currentBounds.y + currentBounds.height - closeSize * 0.95f,closeSize * 0.9f,closeSize * 0.9f,true);

        // The checkboxes share x at 70% of the width (680 in the example) and step down by 10% of
        // the height, from 0.77 to 0.37, giving evenly spaced rows.
        this.checkExplicit.set(currentBounds.x + currentBounds.width * 0.70f,currentBounds.y + currentBounds.height * 0.77f,smallCheckbox,smallCheckbox,true);
        this.checkRude.set(currentBounds.x + currentBounds.width * 0.70f,currentBounds.y + currentBounds.height * 0.67f,smallCheckbox,smallCheckbox,true);
        this.checkUnderage.set(currentBounds.x + currentBounds.width * 0.70f,currentBounds.y + currentBounds.height * 0.57f,smallCheckbox,smallCheckbox,true);
        this.checkSpam.set(currentBounds.x + currentBounds.width * 0.70f,currentBounds.y + currentBounds.height * 0.47f,smallCheckbox,smallCheckbox,true);
        this.checkIndecent.set(currentBounds.x + currentBounds.width * 0.70f,currentBounds.y + currentBounds.height * 0.37f,smallCheckbox,smallCheckbox,true);

        // Header band spans 81% to 94% of the popup height, above the top checkbox row at 77%.
        this.theseAreTheRules.setSize(currentBounds.width * 0.8f,currentBounds.height * 0.13f);
        this.theseAreTheRules.setPosition(currentBounds.x + currentBounds.width * 0.1f,currentBounds.y + currentBounds.height * 0.81f);
        this.dontBreakRules.setSize(currentBounds.width * 0.8f,currentBounds.height * 0.13f);
        // Warning band spans 18% to 31% of the height, between the lowest checkbox row at 37% and
        // the agree button at 5%.
        this.dontBreakRules.setPosition(currentBounds.x + currentBounds.width * 0.1f,currentBounds.y + currentBounds.height * 0.18f);

        this.close.setWobbleReact(true);
        this.yep.setWobbleReact(true);
    }

    @Override
    public void close() {
        super.close();
        // Clearing these three wall-manager flags on every close means a submit that was waiting
        // on this popup is dropped whether the user agreed or dismissed it.
        engine.wallManager.replySubmitRequested = false;
        engine.wallManager.postSubmitRequested = false;
        engine.wallManager.threadSubmitRequested = false;
    }

    @Override
    public void preload() {
        super.preload();
    }

    @Override
    public void render(SpriteBatch gfx, float delta) {
        super.render(gfx,delta);

        // Everything in this method draws inside one begin/end pair on the given batch, after the
        // base class has rendered.
        gfx.begin();
        gfx.setColor(1,1,1,0.7f);

        gfx.setColor(1,1,1,0.7f);

        engine.game.assetProvider.fontMain.setColor(1,1,1,1);
        // fontMain is shared, so its colour and scale are set again before each group of text; the
        // button and label renders between these calls may leave it changed.
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall);

        this.yep.render(gfx,delta);
        this.yep.renderTextLabel(gfx,engine.game.assetProvider.fontMain,engine.game.assetProvider.fontScaleMedium,1.0f,delta);

        engine.game.assetProvider.fontMain.setColor(1,1,1,1);

        checkExplicit.render(gfx,delta);
        checkRude.render(gfx,delta);
        checkUnderage.render(gfx,delta);
        checkSpam.render(gfx,delta);
        checkIndecent.render(gfx,delta);

        theseAreTheRules.render(gfx,delta,1.0f);
        dontBreakRules.render(gfx,delta,1.0f);

        // The rule text wraps within 65% of the popup width, right-aligned so it ends short of the
        // checkboxes at 70%; in the example it ends at x=635, left of the boxes at 680.
        float fontAreaWidth = currentBounds.width * 0.65f;

        engine.game.assetProvider.fontMain.setColor(1,1,1,1);
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall);
        // Each line's y is 70% up its checkbox's height, so the text lines up with the box drawn
        // beside it.
        engine.game.assetProvider.fontMain.draw(gfx,this.noSexString,currentBounds.x,checkExplicit.bounds.y + checkExplicit.bounds.height * 0.7f,fontAreaWidth,Align.right,true);
        engine.game.assetProvider.fontMain.draw(gfx,this.noRudeString,currentBounds.x,checkRude.bounds.y + checkRude.bounds.height * 0.7f,fontAreaWidth,Align.right,true);
        engine.game.assetProvider.fontMain.draw(gfx,this.noUnderageString,currentBounds.x,checkUnderage.bounds.y + checkUnderage.bounds.height * 0.7f,fontAreaWidth,Align.right,true);
        engine.game.assetProvider.fontMain.draw(gfx,this.noSpamString,currentBounds.x,checkSpam.bounds.y + checkSpam.bounds.height * 0.7f,fontAreaWidth,Align.right,true);
        engine.game.assetProvider.fontMain.draw(gfx,this.noIndecentString,currentBounds.x,checkIndecent.bounds.y + checkIndecent.bounds.height * 0.7f,fontAreaWidth,Align.right,true);

        this.close.render(gfx,delta);

        engine.game.assetProvider.fontMain.setColor(1,1,1,1);
        // The popup leaves fontMain white at the XLarge scale for whatever draws after it.
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXLarge);

        gfx.end();
    }

    @Override
    public void updateInput(float delta) {
        super.updateInput(delta);
        // Set to false when the close button is hit, so that taps on the agree button and
        // checkboxes in the same frame are not processed after close.
        boolean processedInput = true;

        // Close fragment
        if (this.close.checkInputWide()) {
            this.close();
            processedInput = false;
        }

        // Eat input
        if (processedInput && processedInput) {

            if (this.yep.checkInput()) {

                // Agreement needs all five flags true; if even one is false, the alert is shown
                // and the popup stays open.
                if (this.explicitChecked && this.rudeChecked && this.underageChecked && this.spamChecked && this.indecentChecked) {
                    // toggleSetting flips the preference instead of writing a fixed value, so the
                    // outcome depends on the value it held before; the game is notified and the
                    // popup closes right after.
                    engine.userPrefs.toggleSetting(PrefType.AGREED_TO_PROFILE_CONTENT_TERMS);
                    engine.game.onProfileTermsAgreed();
                    this.close();
                } else {
                    engine.alertManager.alert(engine.languageManager.getLang("POPUP_WARNING_CONDITIONS_AGREE"));
                }
            }

            // Each checkbox handler flips its flag and swaps the texture to checkYes or checkNo,
            // so the picture always matches the flag that the agree button checks.
            if (checkExplicit.checkInputWide()) {
                if (this.explicitChecked == false) {
                    checkExplicit.setTexture(engine.game.assetProvider.checkYes);
                    this.explicitChecked = true;
                } else {
                    checkExplicit.setTexture(engine.game.assetProvider.checkNo);
                    this.explicitChecked = false;
                }

            }

            if (checkRude.checkInputWide()) {
                if (this.rudeChecked == false) {
                    checkRude.setTexture(engine.game.assetProvider.checkYes);
                    this.rudeChecked = true;
                } else {
                    checkRude.setTexture(engine.game.assetProvider.checkNo);
                    this.rudeChecked = false;
                }

            }

            if (checkUnderage.checkInputWide()) {
                if (this.underageChecked == false) {
                    checkUnderage.setTexture(engine.game.assetProvider.checkYes);
                    this.underageChecked = true;
                } else {
                    checkUnderage.setTexture(engine.game.assetProvider.checkNo);
                    this.underageChecked = false;
                }
            }

            if (checkSpam.checkInputWide()) {
                if (this.spamChecked == false) {
                    checkSpam.setTexture(engine.game.assetProvider.checkYes);
                    this.spamChecked = true;
                } else {
                    checkSpam.setTexture(engine.game.assetProvider.checkNo);
                    this.spamChecked = false;
                }
            }

            if (checkIndecent.checkInputWide()) {
                if (this.indecentChecked == false) {
                    checkIndecent.setTexture(engine.game.assetProvider.checkYes);
                    this.indecentChecked = true;
                } else {
                    checkIndecent.setTexture(engine.game.assetProvider.checkNo);
                    this.indecentChecked = false;
                }
            }

        }
    }
}
