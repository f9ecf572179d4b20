/*
 * Shows a rules popup the user must get past before submitting wall content: five checkboxes, each
 * next to a localized rule text, plus an agree button. Agreeing works only when all five boxes are
 * ticked. It then toggles the `AGREED_TO_WALL_CONTENT_TERMS` preference, notifies the wall manager
 * and closes; otherwise it shows an alert. Every close clears the wall manager's three
 * pending-submission flags. Each box's state lives in a boolean whose checkbox texture is swapped
 * to match. `open` resets neither, so ticks carry over when the same fragment is reopened.
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Colors;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.briradex.engine.EngineController;
import com.briradex.engine.network.PrefType;
import com.briradex.engine.ui.base.PopupFragmentBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Label;

public class WallContentAgreementFragment extends PopupFragmentBase
{
    Button yep;
    Button close;
    /**
     * The five checkboxes each pair with a boolean below and a rule string drawn beside them in
     * `render`.
     */
    Button checkExplicit;
    Button checkRude;
    Button checkUnderage;
    Button checkSpam;
    Button checkIndecent;

    /**
     * Start false by Java default and change only when their checkbox is tapped in `updateInput`.
     */
    boolean explicitChecked;
    boolean rudeChecked;
    boolean underageChecked;
    boolean spamChecked;
    boolean indecentChecked;

    Label theseAreTheRules;
    Label dontBreakRules;

    String noSexString;
    String noRudeString;
    String noUnderageString;
    String noSpamString;
    String noIndecentString;

    public WallContentAgreementFragment(EngineController engine, EngineController.FragmentStateType type)
    {
        super(engine, type);
    }

    public void init()
    {
        super.init();

        // Read once here, unlike the heading, which `open` reads again each time.
        noSexString = engine.languageManager.getLang("POPUP_WARNING_SEX");
        noRudeString = engine.languageManager.getLang("POPUP_WARNING_RUDE");
        noUnderageString = engine.languageManager.getLang("POPUP_WARNING_UNDERAGE");
        noSpamString = engine.languageManager.getLang("POPUP_WARNING_SPAM");
        noIndecentString = engine.languageManager.getLang("POPUP_WARNING_INDECENT");


        theseAreTheRules = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleMedium * 0.99f);
        theseAreTheRules.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.7f);
        theseAreTheRules.setColor(Color.WHITE);
        theseAreTheRules.setSingleLine(false);
        theseAreTheRules.setAlign(1);
        // `open` sets this text again, so the value set here matters only before the first open.
        theseAreTheRules.setContent(engine.languageManager.getLang("POPUP_CONTENT_CONDITIONS_2"));

        dontBreakRules = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleMedium * 0.8f);
        dontBreakRules.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.7f);
        dontBreakRules.setColor(Color.WHITE);
        dontBreakRules.setSingleLine(false);
        dontBreakRules.setAlign(1);
        dontBreakRules.setContent(engine.languageManager.getLang("POPUP_CONTENT_WARNING"));

        yep = new Button(engine, 0f,0f,1f,1f,false);
        yep.setTexture(engine.game.assetProvider.buttonShaded);
        yep.setColor(Colors.get("buttonBlue"));
        yep.setColorDepressed(new Color(0.35f,0.35f,0.35f,1));
        yep.setWobbleReact(true);
        yep.setTextAlignment(1);
        yep.setLabel(engine.languageManager.getLang("POPUP_AGREE"));
        yep.setSound(engine.game.assetProvider.buttonSound);


        close = new Button(engine, 0f,0f,1f,1f,true);
        close.setTexture(engine.game.assetProvider.xmark);
        close.setColor(new Color(1,1,1,1));
        close.setColorDepressed(new Color(0.35f,0.35f,0.35f,1));
        close.setWobbleReact(true);
        close.setSound(engine.game.assetProvider.buttonSound);


        checkExplicit = new Button(engine, 0f,0f,1f,1f,false);
        checkExplicit.setTexture(engine.game.assetProvider.checkNo);
        checkExplicit.setColor(new Color(0.9f,0.9f,0.9f,1f));
        checkExplicit.setWobbleReact(true);
        // The checkbox carries no label of its own; its rule text is drawn separately in `render`.
        checkExplicit.setLabel("");
        checkExplicit.setSound(engine.game.assetProvider.buttonSound);

        checkRude = new Button(engine, 0f,0f,1f,1f,false);
        checkRude.setTexture(engine.game.assetProvider.checkNo);
        checkRude.setColor(new Color(0.9f,0.9f,0.9f,1f));
        checkRude.setWobbleReact(true);
        checkRude.setLabel("");
        checkRude.setSound(engine.game.assetProvider.buttonSound);

        checkUnderage = new Button(engine, 0f,0f,1f,1f,false);
        checkUnderage.setTexture(engine.game.assetProvider.checkNo);
        checkUnderage.setColor(new Color(0.9f,0.9f,0.9f,1f));
        checkUnderage.setWobbleReact(true);
        checkUnderage.setLabel("");
        checkUnderage.setSound(engine.game.assetProvider.buttonSound);

        checkSpam = new Button(engine, 0f,0f,1f,1f,false);
        checkSpam.setTexture(engine.game.assetProvider.checkNo);
        checkSpam.setColor(new Color(0.9f,0.9f,0.9f,1f));
        checkSpam.setWobbleReact(true);
        checkSpam.setLabel("");
        checkSpam.setSound(engine.game.assetProvider.buttonSound);

        checkIndecent = new Button(engine, 0f,0f,1f,1f,false);
        checkIndecent.setTexture(engine.game.assetProvider.checkNo);
        checkIndecent.setColor(new Color(0.9f,0.9f,0.9f,1f));
        checkIndecent.setWobbleReact(true);
        checkIndecent.setLabel("");
        checkIndecent.setSound(engine.game.assetProvider.buttonSound);

    }

    /**
     * `open` resets the heading to the default string, so this must be called after `open` for the
     * new title to show.
     */
    public void setNewTitle(String newTitle)
    {
        theseAreTheRules.setContent(newTitle);
    }

    public void open(boolean wantFade)
    {
        super.open(wantFade);

        float closeSize = engine.mindim * 0.078f;
        float checkSize = engine.mindim * 0.05f;


        theseAreTheRules.setContent(engine.languageManager.getLang("POPUP_CONTENT_CONDITIONS_2"));

        // Uses the same bounds in either orientation. Example: on a 1080x1920 screen this gives
        // x=54, y=422.4, w=972, h=1113.6.
        currentBounds.set(engine.width*0.05f, engine.height*0.22f, engine.width*0.9f, engine.height*0.58f);


        // Starting at 30% of the width with a width of 40% centres the button horizontally. Its
        // height follows `mindim`, not the popup height.
        yep.set(currentBounds.x + currentBounds.width * 0.3f, currentBounds.y + currentBounds.height * 0.05f, currentBounds.width * 0.4f, engine.mindim*0.1f, false);
        close.set(currentBounds.x + currentBounds.width * 1f - closeSize, currentBounds.y + currentBounds.height * 1f - closeSize*0.95f, closeSize*0.9f, closeSize*0.9f, true);


        // The checkboxes form one column at 70% of the width, in rows 10% of the popup height
        // apart from 79% down to 39%. This top-to-bottom order matches the order of the rule texts
        // in `render`.
        checkExplicit.set(currentBounds.x + currentBounds.width * 0.7f, currentBounds.y + currentBounds.height * 0.79f, checkSize, checkSize, true);
        checkRude.set(currentBounds.x + currentBounds.width * 0.7f, currentBounds.y + currentBounds.height * 0.69f, checkSize, checkSize, true);
        checkUnderage.set(currentBounds.x + currentBounds.width * 0.7f, currentBounds.y + currentBounds.height * 0.59f, checkSize, checkSize, true);
        checkSpam.set(currentBounds.x + currentBounds.width * 0.7f, currentBounds.y + currentBounds.height * 0.49f, checkSize, checkSize, true);
        checkIndecent.set(currentBounds.x + currentBounds.width * 0.7f, currentBounds.y + currentBounds.height * 0.39f, checkSize, checkSize, true);

        // The heading sits in an 8%-high band starting 86% up. The warning sits in a 13%-high band
        // starting 18% up, just above the agree button's row.
        theseAreTheRules.setSize(currentBounds.width * 0.8f, currentBounds.height * 0.08f);
        theseAreTheRules.setPosition(currentBounds.x + currentBounds.width * 0.1f, currentBounds.y + currentBounds.height * 0.86f);

        dontBreakRules.setSize(currentBounds.width * 0.8f, currentBounds.height * 0.13f);
        dontBreakRules.setPosition(currentBounds.x + currentBounds.width * 0.1f, currentBounds.y + currentBounds.height * 0.18f);


        close.setWobbleReact(true);
        yep.setWobbleReact(true);
    }

    // Clear any pending wall submission requests
    public void close()
    {
        super.close();
        engine.wallManager.replySubmitRequested = false;
        engine.wallManager.postSubmitRequested = false;
        engine.wallManager.threadSubmitRequested = false;
    }

    public void preload()
    {
        super.preload();
    }

    public void render(SpriteBatch batch, float delta)
    {
        super.render(batch, delta);


        batch.begin();
        batch.setColor(1,1,1,0.7f);
        batch.setColor(1,1,1,0.7f);

        engine.game.assetProvider.fontMain.setColor(1,1,1,1);
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall);

        yep.render(batch, delta);
        yep.renderTextLabel(batch, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleMedium, 1f, delta);
        engine.game.assetProvider.fontMain.setColor(1,1,1,1);



        checkExplicit.render(batch, delta);
        checkRude.render(batch, delta);
        checkUnderage.render(batch, delta);
        checkSpam.render(batch, delta);
        checkIndecent.render(batch, delta);

        theseAreTheRules.render(batch, delta, 1f);
        dontBreakRules.render(batch, delta, 1f);


        // The rule texts wrap within 65% of the popup width, which keeps them left of the checkbox
        // column at 70%. Example: with w=972 they wrap at 631.8, and the boxes start at 680.4.
        float maxWidth = currentBounds.width * 0.65f;


        engine.game.assetProvider.fontMain.setColor(1,1,1,1);
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall);
        // The alignment value 16 is libGDX's `Align.right`, so each wrapped text ends at
        // `maxWidth`, next to its box. Its y is anchored 70% of the way up its checkbox.
        engine.game.assetProvider.fontMain.draw(batch, noSexString,  currentBounds.x, checkExplicit.bounds.y + checkExplicit.bounds.height * 0.7f, maxWidth, 16, true);
        engine.game.assetProvider.fontMain.draw(batch, noRudeString, currentBounds.x, checkRude.bounds.y + checkRude.bounds.height *0.7f, maxWidth, 16, true);
        engine.game.assetProvider.fontMain.draw(batch, noUnderageString, currentBounds.x, checkUnderage.bounds.y + checkUnderage.bounds.height *0.7f, maxWidth, 16, true);
        engine.game.assetProvider.fontMain.draw(batch, noSpamString, currentBounds.x, checkSpam.bounds.y + checkSpam.bounds.height * 0.7f, maxWidth, 16, true);
        engine.game.assetProvider.fontMain.draw(batch, noIndecentString, currentBounds.x, checkIndecent.bounds.y + checkIndecent.bounds.height * 0.7f, maxWidth, 16, true);


        close.render(batch, delta);
        engine.game.assetProvider.fontMain.setColor(1,1,1,1);
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXLarge);


        batch.end();

    }

    public void updateInput(float delta)
    {
        super.updateInput(delta);

        // Close is checked first; once it fires, the agree button and checkboxes are skipped this
        // frame.
        boolean goOn = true;


        if (goOn)
        {
            if (close.checkInputWide())
            {
                goOn = false;
                close();
            }
        }

        if (goOn)
        {
            if (yep.checkInput())
            {
                // All five boxes must be ticked; if any one is missing, the press only raises the
                // alert.
                if (explicitChecked && rudeChecked && underageChecked && spamChecked && indecentChecked)
                {
                    // `onSubmissionTermsAgreed` runs before `close()`, so it still sees the
                    // pending-submission flags that `close()` then clears.
                    engine.userPrefs.toggleSetting(PrefType.AGREED_TO_WALL_CONTENT_TERMS);
                    engine.wallManager.onSubmissionTermsAgreed();
                    close();
                }
                else
                {
                    engine.alertManager.alert(engine.languageManager.getLang("POPUP_WARNING_CONDITIONS_AGREE"));
                }
            }

            // Each tap flips the boolean and the texture together, so the picture always matches
            // the flag. Several boxes can change in the same frame.
            if (checkExplicit.checkInputWide())
            {
                if (!explicitChecked)
                {
                    checkExplicit.setTexture(engine.game.assetProvider.checkYes);
                    explicitChecked = true;
                }
                else
                {
                    checkExplicit.setTexture(engine.game.assetProvider.checkNo);
                    explicitChecked = false;
                }
            }
            if (checkRude.checkInputWide())
            {
                if (!rudeChecked)
                {
                    checkRude.setTexture(engine.game.assetProvider.checkYes);
                    rudeChecked = true;
                }
                else
                {
                    checkRude.setTexture(engine.game.assetProvider.checkNo);
                    rudeChecked = false;
                }
            }
            if (checkUnderage.checkInputWide())
            {
                if (!underageChecked)
                {
                    checkUnderage.setTexture(engine.game.assetProvider.checkYes);
                    underageChecked = true;
                }
                else
                {
                    checkUnderage.setTexture(engine.game.assetProvider.checkNo);
                    underageChecked = false;
                }
            }
            if (checkSpam.checkInputWide())
            {
                if (!spamChecked)
                {
                    checkSpam.setTexture(engine.game.assetProvider.checkYes);
                    spamChecked = true;
                }
                else
                {
                    checkSpam.setTexture(engine.game.assetProvider.checkNo);
                    spamChecked = false;
                }
            }
            if (checkIndecent.checkInputWide())
            {
                if (!indecentChecked)
                {
                    checkIndecent.setTexture(engine.game.assetProvider.checkYes);
                    indecentChecked = true;
                }
                else
                {
                    checkIndecent.setTexture(engine.game.assetProvider.checkNo);
                    indecentChecked = false;
                }
            }
        }
    }
}
