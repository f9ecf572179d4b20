/*
 * Builds one button per supported language at init, in enum order. On each open, layout places
 * them in a grid inside bounds that depend on orientation, colouring the current language with the
 * specialized colour and the rest buttonBlue. updateInput checks the close button first, then the
 * language buttons in order, acting on the first pressed one and stopping there. languages and
 * languageButtons are parallel lists: index i of one belongs to index i of the other.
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Settings > Language: one button per supported language, the current one highlighted. A pick
 * reloads every screen and fragment in the new language.
 */
public class LanguagePickerListFragment extends PopupFragmentBase {

    /**
     * Both the row count and the cell width derive from this, so changing it reflows the whole
     * grid.
     */
    static final int COLUMNS = 2;

    /**
     * Parallel to languageButtons; updateInput and layout use the same index into both.
     */
    List<LanguageManager.Language> languages;
    List<Button> languageButtons;
    Button close;

    String titleString;

    public LanguagePickerListFragment(EngineController engine, EngineController.FragmentStateType type) {
        super(engine, type);
    }

    @Override
    public void init() {
        super.init();

        titleString = engine.languageManager.getLang("PREF_LANGUAGE");

        // The supported list comes from a map, so it is put in the enum order.
        languages = engine.languageManager.getSupportedLanguages();
        // Sorts the returned list in place; an enum's natural order is its declaration order.
        Collections.sort(languages);

        languageButtons = new ArrayList<Button>();
        for (LanguageManager.Language language : languages) {
            Button button = new Button(engine, 0f, 0f, 1f, 1f, false);
            button.setTexture(engine.game.assetProvider.buttonShaded);
            // No normal colour is set here; layout sets it on each open from the current language.
            button.setColorDepressed(new Color(.35f, .35f, .35f, 1f));
            button.setWobbleReact(true);
            button.setTextAlignment(1);
            button.setLabel(language.getSelfName());
            button.setSound(engine.game.assetProvider.buttonSound);
            languageButtons.add(button);
        }

        close = new Button(engine, 0f, 0f, 1f, 1f, true);
        close.setTexture(engine.game.assetProvider.xmark);
        close.setColor(new Color(1f, 1f, 1f, 1f));
        close.setColorDepressed(new Color(.35f, .35f, .35f, 1f));
        close.setWobbleReact(true);
        close.setSound(engine.game.assetProvider.buttonSound);
    }

    @Override
    public void open(boolean fadeInBg) {
        super.open(fadeInBg);
        layout();
    }

    private void layout() {
        float closeSize = engine.mindim * .078f;
        if (engine.landscape) {
            currentBounds.set(engine.width * .2f, engine.height * .05f, engine.width * .6f, engine.height * .9f);
        } else {
            currentBounds.set(engine.width * .05f, engine.height * .2f, engine.width * .9f, engine.height * .65f);
        }
        close.set(currentBounds.x + currentBounds.width - closeSize, currentBounds.y + currentBounds.height - closeSize * .95f, closeSize * .9f, closeSize * .9f, true);

        // A grid under the title: rows fill the space between the title and the bottom edge.
        int rows = (languageButtons.size() + COLUMNS - 1) / COLUMNS;
        float gridTop = currentBounds.y + currentBounds.height * .84f;
        float gridBottom = currentBounds.y + currentBounds.height * .04f;
        // Math.max avoids dividing by zero when the list is empty. Example in portrait on
        // 1080x1920: height 1248, grid span 0.80 * 1248 = 998.4, so 3 rows are 332.8 each.
        float rowH = (gridTop - gridBottom) / Math.max(1, rows);
        float cellW = currentBounds.width * .9f / COLUMNS;

        LanguageManager.Language current = engine.languageManager.getCurrentLanguage();
        for (int i = 0; i < languageButtons.size(); i++) {
            Button button = languageButtons.get(i);
            // Filled row by row from the top, since y counts down from gridTop: index 3 lands in
            // row 1, column 1.
            int row = i / COLUMNS;
            int column = i % COLUMNS;
            // Each button is inset by 4% of the cell width and 8% of the row height, leaving gaps
            // between neighbours.
            button.set(currentBounds.x + currentBounds.width * .05f + column * cellW + cellW * .04f,
                    gridTop - (row + 1) * rowH + rowH * .08f,
                    cellW * .92f, rowH * .84f, false);
            // The current language is read afresh on each layout, so the layout in pick highlights
            // the newly chosen one.
            button.setColor(languages.get(i) == current ? engine.specializer.getSpecializedColor(1) : Colors.get("buttonBlue"));
            button.setWobbleReact(true);
        }
        close.setWobbleReact(true);
    }

    @Override
    public void render(SpriteBatch batch, float delta) {
        super.render(batch, delta);
        batch.begin();

        batch.setColor(1f, 1f, 1f, 1f);
        engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);
        for (Button button : languageButtons) {
            button.render(batch, delta);
            button.renderText(batch, engine.game.assetProvider.fontMain, .64f, engine.game.assetProvider.fontScaleMedium);
        }
        close.render(batch, delta);

        engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXLarge);
        engine.game.assetProvider.fontMain.draw(batch, titleString, currentBounds.x + currentBounds.width * .1f, currentBounds.y + currentBounds.height * .95f, currentBounds.width * .8f, Align.center, false);

        batch.end();
    }

    @Override
    public void updateInput(float delta) {
        super.updateInput(delta);

        // Returning here keeps a language pick from also firing in the frame the popup closes.
        if (close.checkInputWide()) {
            close();
            return;
        }
        for (int i = 0; i < languageButtons.size(); i++) {
            if (languageButtons.get(i).checkInput()) {
                pick(languages.get(i));
                return;
            }
        }
    }

    /**
     * The popup closes before the reset: onUserResetsLang reopens every fragment that is still
     * open, and close() alone leaves fullyOpen set until the next frame.
     */
    private void pick(LanguageManager.Language language) {
        close();
        fullyOpen = false;
        // Picking the language already in use only closes the popup, with no reload or alert.
        if (language != engine.languageManager.getCurrentLanguage()) {
            engine.languageManager.onUserSetsLang(language);
            engine.languageManager.persistCurrentLang();
            // The reset re-inited this popup; its rebuilt buttons are placed for the close tween.
            layout();
            // Fetched after the switch, so the alert reads in the new language.
            engine.alertManager.alert(engine.languageManager.getLang("ALERT_LANGUAGE_UPDATED"));
        }
    }
}
