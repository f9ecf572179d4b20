/*
 * Shows a chat-rules agreement popup with five rule lines, each paired with a tick box, plus an
 * agree button and a close mark. init builds the labels, buttons and localized rule strings; open
 * lays every widget out as fractions of currentBounds; render draws them; updateInput handles the
 * two buttons and toggles the tick boxes. The five booleans hold the tick state, and each box's
 * texture mirrors its flag. Agreeing only succeeds when all five flags are true. Both exits
 * handled in updateInput go through close, which clears the wall manager's three submit-request
 * flags.
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Colors;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.network.PrefType;
import com.briradex.engine.ui.base.PopupFragmentBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Label;

public class RulesChatAgreementFragment extends PopupFragmentBase {




    /**
     * Agree button; it only takes effect when all five rule boxes are ticked.
     */
    Button yep;
    Button close;

    Button checkExplicit;
    Button checkRude;
    Button checkUnderage;
    Button checkSpam;
    Button checkIndecent;

    Label dontBreakRules;
    Label theseAreTheRules;



    /**
     * Localized rule texts, looked up only in init and drawn beside the matching tick boxes in
     * render.
     */
    String noSexString;
    String noRudeString;
    String noUnderageString;
    String noSpamString;
    String noIndecentString;


    /**
     * Tick state for the five rule boxes, false at construction; neither open nor close resets
     * them, so ticks made earlier on this instance are still set when it is shown again.
     */
    boolean explicitChecked;
    boolean rudeChecked;
    boolean underageChecked;
    boolean spamChecked;
    boolean indecentChecked;


    public RulesChatAgreementFragment(EngineController engine, EngineController.FragmentStateType stateType)
    {
        super(engine, stateType);
    }


    @Override
    public void init() {
        super.init();

        // Unlike the heading, which open refreshes on every opening, these rule strings are
        // fetched only here.
        noSexString = engine.languageManager.getLang("POPUP_WARNING_SEX");
        noRudeString = engine.languageManager.getLang("POPUP_WARNING_RUDE");
        noUnderageString = engine.languageManager.getLang("POPUP_WARNING_UNDERAGE");
        noSpamString = engine.languageManager.getLang("POPUP_WARNING_SPAM");
        noIndecentString = engine.languageManager.getLang("POPUP_WARNING_INDECENT");





        // Multi-line, centered heading label; its text is replaced again in open and by
        // setNewTitle.
        theseAreTheRules = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleMedium*0.69f);
        theseAreTheRules.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall*0.7f);
        theseAreTheRules.setColor(Color.WHITE);
        theseAreTheRules.setSingleLine(false);
        theseAreTheRules.setAlign(Align.center);
        theseAreTheRules.setContent(engine.languageManager.getLang("POPUP_CONTENT_CONDITIONS_CHAT"));


        // Warning label drawn in the lower part of the panel, above the agree button row.
        dontBreakRules = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleMedium*0.8f);
        dontBreakRules.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall*0.7f);
        dontBreakRules.setColor(Color.WHITE);
        dontBreakRules.setSingleLine(false);
        dontBreakRules.setAlign(Align.center);
        dontBreakRules.setContent(engine.languageManager.getLang("POPUP_CONTENT_WARNING"));



        // Buttons start at 0,0 with size 1; open sets every widget's real bounds.
        yep = new Button(engine, 0, 0, 1, 1, false);
        yep.setTexture(engine.game.assetProvider.buttonShaded);
        yep.setColor(Colors.get("buttonBlue"));
        yep.setColorDepressed(new Color(0.35f,0.35f,0.35f, 1f));
        yep.setWobbleReact(true);
        yep.setTextAlignment(Align.center);
        yep.setLabel(engine.languageManager.getLang("POPUP_AGREE"));
        yep.setSound(engine.game.assetProvider.buttonSound);


        close = new Button(engine, 0, 0, 1, 1, true);
        close.setTexture(engine.game.assetProvider.xmark);
        close.setColor(new Color(1f,1f,1f, 1f));
        close.setColorDepressed(new Color(0.35f,0.35f,0.35f, 1f));
        close.setWobbleReact(true);
        close.setSound(engine.game.assetProvider.buttonSound);


        // Each tick box starts with the unticked texture and an empty label; updateInput swaps
        // checkNo and checkYes as its flag flips.
        checkExplicit = new Button(engine, 0, 0, 1, 1, false);
        checkExplicit.setTexture(engine.game.assetProvider.checkNo);
        checkExplicit.setColor(new Color(0.9f,0.9f,0.9f, 1f));
        checkExplicit.setWobbleReact(true);
        checkExplicit.setLabel("");
        checkExplicit.setSound(engine.game.assetProvider.buttonSound);

        checkRude = new Button(engine, 0, 0, 1, 1, false);
        checkRude.setTexture(engine.game.assetProvider.checkNo);
        checkRude.setColor(new Color(0.9f,0.9f,0.9f, 1f));
        checkRude.setWobbleReact(true);
        checkRude.setLabel("");
        checkRude.setSound(engine.game.assetProvider.buttonSound);

        checkUnderage = new Button(engine, 0, 0, 1, 1, false);
        checkUnderage.setTexture(engine.game.assetProvider.checkNo);
        checkUnderage.setColor(new Color(0.9f,0.9f,0.9f, 1f));
        checkUnderage.setWobbleReact(true);
        checkUnderage.setLabel("");
        checkUnderage.setSound(engine.game.assetProvider.buttonSound);

        checkSpam = new Button(engine, 0, 0, 1, 1, false);
        checkSpam.setTexture(engine.game.assetProvider.checkNo);
        checkSpam.setColor(new Color(0.9f,0.9f,0.9f, 1f));
        checkSpam.setWobbleReact(true);
        checkSpam.setLabel("");
        checkSpam.setSound(engine.game.assetProvider.buttonSound);

        checkIndecent = new Button(engine, 0, 0, 1, 1, false);
        checkIndecent.setTexture(engine.game.assetProvider.checkNo);
        checkIndecent.setColor(new Color(0.9f,0.9f,0.9f, 1f));
        checkIndecent.setWobbleReact(true);
        checkIndecent.setLabel("");
        checkIndecent.setSound(engine.game.assetProvider.buttonSound);



    }


    /**
     * Replaces the heading text; open resets it to the localized rules text, so a title set before
     * open is overwritten and one set after open lasts until the next open.
     */
    public void setNewTitle(String newTitle)
    {
        theseAreTheRules.setContent(newTitle);

    }


    @Override
    public void open(boolean cleanOpen) {

        super.open(cleanOpen);

        // Both sizes come from engine.mindim; with mindim 1000 the close mark is 70.2 px (0.078 *
        // 0.9) and each tick box is 50 px.
        float sizer = engine.mindim*0.078f;
        float minSize = engine.mindim*0.05f;


        theseAreTheRules.setContent(engine.languageManager.getLang("POPUP_CONTENT_CONDITIONS_CHAT"));


        // Panel has 5% side margins and runs from 22% to 80% of screen height; on a 1000x2000
        // screen that is x=50, y=440, 900 wide, 1160 tall.
        currentBounds.set(engine.width*0.05f, engine.height*0.22f, engine.width*0.9f, engine.height*0.58f);



        // Agree button spans 30% to 70% of the panel width, so it is centered; with the panel
        // above it sits at x=320, 360 wide, 5% up from the panel bottom.
        yep.set(currentBounds.x + currentBounds.width*0.3f, currentBounds.y + currentBounds.height*0.05f, currentBounds.width*0.4f, engine.mindim*0.1f, false);
        // Close mark sits in the top-right corner, inset one sizer from the right edge and 0.95
        // sizer from the top.
        close.set(currentBounds.x + currentBounds.width*1f - sizer, currentBounds.y + currentBounds.height*1f -sizer*0.95f, sizer*0.9f, sizer*0.9f, true);

        // Tick boxes share one column at 70% of panel width and step down 10% of panel height per
        // rule, from 79% to 39%.
        float xLine = currentBounds.x + currentBounds.width*0.7f;
        checkExplicit.set(xLine, currentBounds.y + currentBounds.height*0.79f, minSize, minSize, true);
        checkRude.set(xLine, currentBounds.y + currentBounds.height*0.69f, minSize, minSize, true);
        checkUnderage.set(xLine, currentBounds.y + currentBounds.height*0.59f, minSize, minSize, true);
        checkSpam.set(xLine, currentBounds.y + currentBounds.height*0.49f, minSize, minSize, true);
        checkIndecent.set(xLine, currentBounds.y + currentBounds.height*0.39f, minSize, minSize, true);




        // Heading covers 81% to 94% of panel height, just above the first tick row at 79%, within
        // the middle 80% of the width.
        theseAreTheRules.setSize(currentBounds.width*0.8f, currentBounds.height*0.13f);
        theseAreTheRules.setPosition(currentBounds.x + currentBounds.width*0.1f, currentBounds.y + currentBounds.height*0.81f);

        dontBreakRules.setSize(currentBounds.width*0.8f, currentBounds.height*0.13f);
        dontBreakRules.setPosition(currentBounds.x + currentBounds.width*0.1f, currentBounds.y + currentBounds.height*0.18f);




        close.setWobbleReact(true);
        yep.setWobbleReact(true);

        // Hides the on-screen keyboard while the popup is shown.
        Gdx.input.setOnscreenKeyboardVisible(false);

    }

    @Override
    public void close() {
        // Resets the wall manager's reply, post and thread submit requests; this runs both for the
        // close mark and for a successful agree, since both call close().
        super.close();

        engine.wallManager.replySubmitRequested = false;
        engine.wallManager.postSubmitRequested = false;
        engine.wallManager.threadSubmitRequested = false;
    }

    @Override
    public void preload() {
        super.preload();
    }

    @Override
    public void render(SpriteBatch batch, float delta) {
        // The base class renders first, then this method opens its own batch block, so the batch
        // must not already be drawing here.
        super.render(batch, delta);



        batch.begin();



        batch.setColor(1f, 1f, 1f, 0.7f);
        batch.setColor(1f, 1f, 1f, 0.7f);


        engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f); //white

        // The agree label is drawn with the shared main font, so its color and scale are set
        // first.
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall);
        yep.render(batch, delta);
        yep.renderTextLabel(batch, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleMedium, 1f, delta);
        engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f); //white

        checkExplicit.render(batch, delta);
        checkRude.render(batch, delta);
        checkUnderage.render(batch, delta);
        checkSpam.render(batch, delta);
        checkIndecent.render(batch, delta);

        theseAreTheRules.render(batch, delta, 1f);
        dontBreakRules.render(batch, delta, 1f);

        // Rule text wraps inside the left 65% of the panel and is right-aligned, so it ends just
        // short of the tick column at 70%, leaving a 5% gap.
        float workingWidth = currentBounds.width*0.65f;



        engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f); //white

        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall);
        // Each rule line's y is 70% of the way up its tick box, keeping the text level with the
        // box it belongs to.
        engine.game.assetProvider.fontMain.draw(batch, noSexString, currentBounds.x, checkExplicit.bounds.y + checkExplicit.bounds.height*0.7f, workingWidth, Align.right, true);
        engine.game.assetProvider.fontMain.draw(batch, noRudeString, currentBounds.x, checkRude.bounds.y + checkRude.bounds.height*0.7f, workingWidth, Align.right, true);
        engine.game.assetProvider.fontMain.draw(batch, noUnderageString, currentBounds.x, checkUnderage.bounds.y + checkUnderage.bounds.height*0.7f, workingWidth, Align.right, true);
        engine.game.assetProvider.fontMain.draw(batch, noSpamString, currentBounds.x, checkSpam.bounds.y + checkSpam.bounds.height*0.7f, workingWidth, Align.right, true);
        engine.game.assetProvider.fontMain.draw(batch, noIndecentString, currentBounds.x, checkIndecent.bounds.y + checkIndecent.bounds.height*0.7f, workingWidth, Align.right, true);



        close.render(batch, delta);

        // Leaves the shared main font white and at extra-large scale once this popup has finished
        // drawing.
        engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f); //white
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXLarge);


        batch.end();


    }

    @Override
    public void updateInput(float delta) {
        super.updateInput(delta);

        boolean handled = false;

        // The close mark is checked first; a tap on it closes the popup and skips the agree button
        // and tick boxes this frame.
        if (close.checkInputWide())
        {
            close();
            handled = true;
        }

        if (!handled && !handled) {

            if (yep.checkInput())
            {
                // All five ticks are required; if any is missing, an alert asks the user to agree
                // to the conditions and the popup stays open.
                if (explicitChecked && rudeChecked && underageChecked && spamChecked && indecentChecked) {
                    // Toggles the agreement pref, notifies the game, then closes, which also
                    // clears the wall submit flags.
                    engine.userPrefs.toggleSetting(PrefType.AGREED_TO_CHAT_TERMS);
                    engine.game.onUserAgreedToChatTerms();
                    close();
                }
                else
                {
                    engine.alertManager.alert(engine.languageManager.getLang("POPUP_WARNING_CONDITIONS_AGREE"));
                }
            }




            // Every box is handled the same way: a tap flips its flag and swaps its texture to
            // match, keeping texture and flag in step.
            if (checkExplicit.checkInputWide())
            {
                if (!explicitChecked)
                {
                    checkExplicit.setTexture(engine.game.assetProvider.checkYes);
                    explicitChecked = true;
                } else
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
                } else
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
                } else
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
                } else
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
                } else
                {
                    checkIndecent.setTexture(engine.game.assetProvider.checkNo);
                    indecentChecked = false;
                }
            }




        }



    }

}
