/*
 * A popup offering up to two language buttons and a Continue button. open reads the strings and
 * asks LanguageManager for an alternative language, dropping it if it is English. It then
 * preselects the alternative (or English) and sizes the popup for landscape or portrait.
 * updateInput changes only the local selection until Continue, which closes the popup and then
 * sets, saves and announces the language; the close button dismisses it with the language
 * unchanged. selected is the one piece of state shared between input and the choice buttons' look,
 * and updateChoices copies it into their depressed flags every input frame.
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Colors;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.LanguageManager;
import com.briradex.engine.ui.base.PopupFragmentBase;
import com.briradex.engine.ui.element.Button;

/**
 * First-start language question (LanguageManager.checkLangPopup): English or the language
 * suggested by the device or country. Continue applies and saves the choice.
 */
public class LanguagePickerFragment extends PopupFragmentBase {

    /**
     * english and alternative act as toggles shown through their depressed state; proceed commits
     * the selection.
     */
    Button english, alternative, proceed;
    Button close;

    /**
     * Null when there is no alternative other than English; the alternative button is then neither
     * drawn nor checked for input.
     */
    LanguageManager.Language alternativeLanguage;
    LanguageManager.Language selected;

    String titleString;
    String configString;

    public LanguagePickerFragment(EngineController engine, EngineController.FragmentStateType type) {
        super(engine, type);
    }

    @Override
    public void init() {
        super.init();

        english = makeChoice(LanguageManager.Language.ENGLISH.getSelfName());
        // Left blank here and labelled in open, once the alternative language is known.
        alternative = makeChoice("");

        proceed = new Button(engine, 0f, 0f, 1f, 1f, false);
        proceed.setTexture(engine.game.assetProvider.buttonShaded);
        // Continue takes the specialized colour, so it stands apart from the grey choice buttons.
        proceed.setColor(engine.specializer.getSpecializedColor(1));
        proceed.setColorDepressed(new Color(.35f, .35f, .35f, 1f));
        proceed.setWobbleReact(true);
        proceed.setTextAlignment(1);
        proceed.setSound(engine.game.assetProvider.buttonSound);

        close = new Button(engine, 0f, 0f, 1f, 1f, true);
        close.setTexture(engine.game.assetProvider.xmark);
        close.setColor(new Color(1f, 1f, 1f, 1f));
        close.setColorDepressed(new Color(.35f, .35f, .35f, 1f));
        close.setWobbleReact(true);
        close.setSound(engine.game.assetProvider.buttonSound);
    }

    /** A choice stays pressed (depressed colour) while it is the selected language. */
    private Button makeChoice(String label) {
        Button button = new Button(engine, 0f, 0f, 1f, 1f, false);
        button.setTexture(engine.game.assetProvider.buttonShaded);
        button.setColor(new Color(.55f, .55f, .55f, 1f));
        // The selected choice shows in buttonBlue through its depressed colour, the other one in
        // grey.
        button.setColorDepressed(Colors.get("buttonBlue"));
        button.setWobbleReact(true);
        button.setTextAlignment(1);
        button.setLabel(label);
        button.setSound(engine.game.assetProvider.buttonSound);
        return button;
    }

    @Override
    public void open(boolean fadeInBg) {
        super.open(fadeInBg);

        // Strings are read on open: this popup is not re-inited on a language reset.
        titleString = engine.languageManager.getLang("POPUP_PICK_LANGUAGE");
        configString = engine.languageManager.getLang("POPUP_PICK_LANGUAGE_CONFIG");
        proceed.setLabel(engine.languageManager.getLang("POPUP_PICK_LANGUAGE_CONTINUE"));

        alternativeLanguage = engine.languageManager.getOverlayAlternativeLanguage();
        // An English alternative would duplicate the English button, so it counts as no
        // alternative.
        if (alternativeLanguage == LanguageManager.Language.ENGLISH) {
            alternativeLanguage = null;
        }
        // The suggested language is preselected when there is one, so Continue alone accepts it;
        // otherwise English.
        selected = alternativeLanguage != null ? alternativeLanguage : LanguageManager.Language.ENGLISH;
        if (alternativeLanguage != null) {
            alternative.setLabel(alternativeLanguage.getSelfName());
        }
        updateChoices();

        float closeSize = engine.mindim * .078f;
        if (engine.landscape) {
            // Worked example in portrait on 1080x1920 (the else branch): x 54, y 633.6, width 972,
            // height 864.
            currentBounds.set(engine.width * .2f, engine.height * .2f, engine.width * .6f, engine.height * .7f);
        } else {
            currentBounds.set(engine.width * .05f, engine.height * .33f, engine.width * .9f, engine.height * .45f);
        }

        float buttonH = engine.mindim * .13f;
        // Both choice buttons sit at 42% of the popup height, between the title at 88% and the
        // config text at 34%.
        float choiceY = currentBounds.y + currentBounds.height * .42f;
        if (alternativeLanguage != null) {
            // With two choices each takes 42% of the width, leaving 5% margins and a 6% gap;
            // alone, English is centred at half the width.
            english.set(currentBounds.x + currentBounds.width * .05f, choiceY, currentBounds.width * .42f, buttonH, false);
            alternative.set(currentBounds.x + currentBounds.width * .53f, choiceY, currentBounds.width * .42f, buttonH, false);
        } else {
            english.set(currentBounds.x + currentBounds.width * .25f, choiceY, currentBounds.width * .5f, buttonH, false);
        }
        proceed.set(currentBounds.x + currentBounds.width * .25f, currentBounds.y + currentBounds.height * .06f, currentBounds.width * .5f, buttonH, false);
        // The close button sits in the top-right corner, slightly smaller than closeSize.
        close.set(currentBounds.x + currentBounds.width - closeSize, currentBounds.y + currentBounds.height - closeSize * .95f, closeSize * .9f, closeSize * .9f, true);

        english.setWobbleReact(true);
        alternative.setWobbleReact(true);
        proceed.setWobbleReact(true);
        close.setWobbleReact(true);
    }

    private void updateChoices() {
        english.depressed = selected == LanguageManager.Language.ENGLISH;
        // With no alternative, selected is English and never null, so the hidden alternative
        // button stays unpressed.
        alternative.depressed = selected == alternativeLanguage;
    }

    @Override
    public void render(SpriteBatch batch, float delta) {
        super.render(batch, delta);
        batch.begin();

        batch.setColor(1f, 1f, 1f, 1f);
        engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);

        english.render(batch, delta);
        english.renderText(batch, engine.game.assetProvider.fontMain, .64f, engine.game.assetProvider.fontScaleLarge);
        if (alternativeLanguage != null) {
            alternative.render(batch, delta);
            alternative.renderText(batch, engine.game.assetProvider.fontMain, .64f, engine.game.assetProvider.fontScaleLarge);
        }
        proceed.render(batch, delta);
        proceed.renderText(batch, engine.game.assetProvider.fontMain, .64f, engine.game.assetProvider.fontScaleLarge);

        close.render(batch, delta);

        engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXLarge);
        // The title and config texts wrap within 80% of the popup width.
        engine.game.assetProvider.fontMain.draw(batch, titleString, currentBounds.x + currentBounds.width * .1f, currentBounds.y + currentBounds.height * .88f, currentBounds.width * .8f, Align.center, true);
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall);
        engine.game.assetProvider.fontMain.draw(batch, configString, currentBounds.x + currentBounds.width * .1f, currentBounds.y + currentBounds.height * .34f, currentBounds.width * .8f, Align.center, true);

        batch.end();
    }

    @Override
    public void updateInput(float delta) {
        super.updateInput(delta);

        // The else-if chain lets at most one button act per frame, with close checked first.
        if (close.checkInputWide()) {
            close();
        } else if (english.checkInput()) {
            // A choice only changes selected; nothing is applied until Continue.
            selected = LanguageManager.Language.ENGLISH;
        } else if (alternativeLanguage != null && alternative.checkInput()) {
            selected = alternativeLanguage;
        } else if (proceed.checkInput()) {
            close();
            // The language is set, then saved, then the alert text is fetched, so the alert reads
            // in the newly chosen language.
            engine.languageManager.onUserSetsLang(selected);
            engine.languageManager.persistCurrentLang();
            engine.alertManager.alert(engine.languageManager.getLang("ALERT_LANGUAGE_UPDATED"));
        }
        // Button input releases the pressed look, so the selection is written back every frame.
        updateChoices();
    }
}
