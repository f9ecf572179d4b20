/*
 * Builds a three-tab settings panel in which each toggle button is paired with a scroller whose
 * pane lists preference types: general, social/messaging and other. init creates the widgets and
 * the three preference lists, and registers tabs and scrollers with the inherited lists in
 * matching order. open lays the fragment out in the right half (landscape) or bottom half
 * (portrait), places tabs and the close button, then fills content and sizes every scroller.
 * render draws the tab buttons over the base content, updateInput routes touches to close, then
 * tabs, then the active scroller, and swipes step between neighbouring tabs.
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.network.PrefType;
import com.briradex.engine.ui.base.TabbedFragmentBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Pane;
import com.briradex.engine.ui.element.Scroller;

import java.util.ArrayList;
import java.util.List;

public class SettingsFragment extends TabbedFragmentBase {


    /**
     * One list per tab; the order of the add calls in init is the order the list is passed to
     * initPane in loadContents.
     */
    List<PrefType> settingsTitles, settingsTitlesMessaging, settingsTitlesOther;
    Pane general, social, other;

    Scroller scroller1, scroller2, scroller3;

    Button tab1, tab2, tab3;

    public SettingsFragment(EngineController engine, EngineController.FragmentStateType state) {
        super(engine, state);
        isInMainStack = true;
    }

    @Override
    public void init() {
        super.init();

        // Scrollers are created once here; loadContents clears and refills them rather than
        // creating new ones.
        scroller1 = new Scroller(engine);
        scroller2 = new Scroller(engine);
        scroller3 = new Scroller(engine);

        //tabs...
        tab1 = new Button(engine, 0, 0, 1, 1, true);
        // All three tabs get identical styling apart from their label; the 1x1 size at the origin
        // is replaced with real bounds in open.
        tab1.setUnderline(engine.game.assetProvider.underline);
        tab1.setUnderlineColor(underlineColor);
        tab1.setColor(new Color(1f, 1f, 1f, 1f));
        tab1.setWobbleReact(true);
        tab1.setLabel(engine.languageManager.getLang("MENU_SETTINGS_GENERAL"));
        tab1.setSound(engine.game.assetProvider.buttonSound);
        tab1.setTextAlignment(Align.topLeft);
        tab1.setTogglable(true);

        tab2 = new Button(engine, 0, 0, 1, 1, true);
        tab2.setUnderline(engine.game.assetProvider.underline);
        tab2.setUnderlineColor(underlineColor);
        tab2.setColor(new Color(1f, 1f, 1f, 1f));
        tab2.setWobbleReact(true);
        tab2.setLabel(engine.languageManager.getLang("MENU_SETTINGS_SOCIAL"));
        tab2.setSound(engine.game.assetProvider.buttonSound);
        tab2.setTextAlignment(Align.topLeft);
        tab2.setTogglable(true);


        tab3 = new Button(engine, 0, 0, 1, 1, true);
        tab3.setUnderline(engine.game.assetProvider.underline);
        tab3.setUnderlineColor(underlineColor);
        tab3.setColor(new Color(1f, 1f, 1f, 1f));
        tab3.setWobbleReact(true);
        tab3.setLabel(engine.languageManager.getLang("MENU_SETTINGS_OTHER"));
        tab3.setSound(engine.game.assetProvider.buttonSound);
        tab3.setTextAlignment(Align.topLeft);
        tab3.setTogglable(true);

        // Tabs and scrollers are appended in the same order, so the nth tab and the nth scroller
        // sit at the same index in the inherited lists.
        tabs.add(tab1);
        tabs.add(tab2);
        tabs.add(tab3);

        scrollers.add(scroller1);
        scrollers.add(scroller2);
        scrollers.add(scroller3);

        general = new Pane(engine);

        social = new Pane(engine);

        other = new Pane(engine);

        settingsTitles = new ArrayList<>();

        settingsTitlesMessaging = new ArrayList<>();

        settingsTitlesOther = new ArrayList<>();

        //general settings
        settingsTitles.add(PrefType.VIBRATION);
        settingsTitles.add(PrefType.SOUND_EFFECTS);
        settingsTitles.add(PrefType.ROOM_BG_IMAGES);
        settingsTitles.add(PrefType.ROOM_BG_EFFECTS);

        //social settings
        settingsTitlesMessaging.add(PrefType.PM_NOTIFICATION);
        settingsTitlesMessaging.add(PrefType.PM_DISABLED);
        settingsTitlesMessaging.add(PrefType.PM_FROM_FRIENDS_ONLY);
        settingsTitlesMessaging.add(PrefType.VISIBLE_ONLINE);


        //other
        settingsTitlesOther.add(PrefType.LANGUAGE);
        settingsTitlesOther.add(PrefType.SIGN_OUT);
        settingsTitlesOther.add(PrefType.RULES);
        settingsTitlesOther.add(PrefType.LICENSES);
        settingsTitlesOther.add(PrefType.EMAIL);
        settingsTitlesOther.add(PrefType.BOARD_SETTINGS);
        settingsTitlesOther.add(PrefType.DOWNLOADABLE_GRAPHICS);


    }

    @Override
    public void updateOpen(float delta) {
        super.updateOpen(delta);
    }

    @Override
    public void updateClose(float delta) {
        super.updateClose(delta);
    }

    @Override
    public void open(boolean finishOpening) {
        super.open(finishOpening);

        // The first open also schedules tab1, but the call after loadContents schedules tab1 again
        // on every open, so each open ends with the general tab requested.
        if (firstOpen) {
            scheduleTabChange(tab1);
            firstOpen = false;
        }

        // Landscape takes the right half at full height, e.g. 1920x1080 gives x=960, y=0, w=960,
        // h=1080; portrait takes the bottom half, e.g. 1080x1920 gives x=0, y=0, w=1080, h=960.
        if (engine.landscape) {
            currentBounds.set(engine.width * 0.5f, engine.height * 0f, engine.width * 0.5f, engine.height * 1f);
            // The close square is inset tabHeight from the right edge and centred vertically in
            // the top tab strip: with top=1080, tabHeight=100 and closeHeight=60,
            // y=1080-60-20=1000, spanning 1000 to 1060 inside the 980 to 1080 strip.
            close.set(currentBounds.x + currentBounds.width * 1f - tabHeight, currentBounds.y + currentBounds.height * 1f - closeHeight - (tabHeight - closeHeight) * 0.5f, closeHeight, closeHeight, true);

        } else {
            currentBounds.set(engine.width * 0f, engine.height * 0f, engine.width * 1f, engine.height * 0.5f);
            close.set(currentBounds.x + currentBounds.width * 1f - tabHeight, currentBounds.y + currentBounds.height * 1f - closeHeight - (tabHeight - closeHeight) * 0.5f, closeHeight, closeHeight, true);

        }
        // Tabs start at 2%, 36% and 59% of the width, with tab1 wider (26% against 16%); at width
        // 960 that gives x=19.2/w=249.6, x=345.6/w=153.6 and x=566.4/w=153.6. Their height uses
        // mindim, not tabHeight.
        tab1.set(currentBounds.x + currentBounds.width * 0.02f, currentBounds.y + currentBounds.height * 1f - tabHeight, currentBounds.width * 0.26f, engine.mindim * 0.1f, false);
        tab2.set(currentBounds.x + currentBounds.width * 0.36f, currentBounds.y + currentBounds.height * 1f - tabHeight, currentBounds.width * 0.16f, engine.mindim * 0.1f, false);
        tab3.set(currentBounds.x + currentBounds.width * 0.59f, currentBounds.y + currentBounds.height * 1f - tabHeight, currentBounds.width * 0.16f, engine.mindim * 0.1f, false);
        close.setWobbleReact(true);

        // loadContents inits the current scroller at full height, but the loop below runs
        // afterwards and passes every scroller the height minus tabHeight, so those later bounds
        // are the last ones given.
        loadContents();

        scheduleTabChange(tab1);

        for (Scroller scroller : scrollers) {
            scroller.init(currentBounds.x, currentBounds.y, currentBounds.width, currentBounds.height * 1f - tabHeight);
        }
        // Here scroller is the inherited current-scroller field, not the loop variable, which is
        // out of scope.
        scroller.updateUi();

    }

    @Override
    public void loadContents() {
        // Nothing is rebuilt until the inherited initialized flag is set, and only the scroller
        // currently selected is cleared and refilled; the other two keep whatever they held.
        if (initialized) {
            if (scroller == scroller1) {
                scroller1.clear();
                scroller1.init(currentBounds.x, currentBounds.y, currentBounds.width * 1f, currentBounds.height);
                // A fresh random colour is requested on every rebuild, so the pane colour can
                // change each time the tab is loaded.
                scroller1.initPane(general, "", settingsTitles, engine.specializer.getRandomColor(), 1, 1, 0);
                scroller1.addPane(general);
                general.setBackgroundVisibility(false);
                // Top padding is 14% of the smaller screen side, e.g. 151.2 when mindim is 1080.
                general.setPaddingYTop(engine.mindim * 0.14f);
            }
            else if(scroller == scroller2) {
                scroller2.clear();
                scroller2.init(currentBounds.x, currentBounds.y, currentBounds.width * 1f, currentBounds.height);
                scroller2.initPane(social, "", settingsTitlesMessaging, engine.specializer.getRandomColor(), 1, 1, 0);
                scroller2.addPane(social);
                social.setBackgroundVisibility(false);
                social.setPaddingYTop(engine.mindim * 0.14f);
            }
            else if(scroller == scroller3) {
                scroller3.clear();
                scroller3.init(currentBounds.x, currentBounds.y, currentBounds.width * 1f, currentBounds.height);
                scroller3.initPane(other, "", settingsTitlesOther, engine.specializer.getRandomColor(), 1, 1, 0);
                scroller3.addPane(other);
                other.setBackgroundVisibility(false);
                other.setPaddingYTop(engine.mindim * 0.14f);
            }
        }
    }

    @Override
    public void preload() {
        super.preload();
    }

    @Override
    public void render(SpriteBatch batch, float delta) {
        setScissorStencil(true);

        super.render(batch, delta);

        if (fullyOpen) {
            // This runs each frame once the fragment is fully open, not just once.
            engine.fragmentManager.setUsesStageArea(true);

        }

        batch.begin();

        // The batch tint is set to 70% alpha before the tabs draw, while the font is set to opaque
        // white.
        batch.setColor(1f, 1f, 1f, 0.7f);

        //render fg stuff...
        engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);

        engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);

        // Tabs are drawn after super.render, so they appear above the base fragment's content.
        for (Button button : tabs) {
            button.render(batch, delta);
            button.renderText(batch, engine.game.assetProvider.fontMain, 0.55f, engine.game.assetProvider.fontScaleMedium * 0.8f);
        }

        batch.end();

    }

    @Override
    public void updateInput(float delta) {
        super.updateInput(delta);

        // check records whether input has been consumed; the precedence is close, then tabs, then
        // the active scroller.
        boolean check = true;

        if (close.checkInputWide()) {
            check = false;
            close();
        }

        // A held close button also blocks tabs and scrolling, so a press that starts on close
        // cannot scroll the pane.
        if(close.depressed){
            check = false;
        }

        if (check) {

            // The loop does not break, so every tab reporting input schedules a change, and the
            // last one to do so is scheduled last.
            for (Button button : tabs) {
                if (button.checkInput()) {
                    check = false;
                    scheduleTabChange(button);
                }
            }

            if (check) {
                scroller.updateInput(delta);
            }
        }
    }

    /**
     * The live list is returned, and the setter swaps the reference; a replacement takes effect
     * the next time loadContents rebuilds scroller2.
     */
    public List<PrefType> getSettingsTitlesMessaging() {
        return settingsTitlesMessaging;
    }

    public void setSettingsTitlesMessaging(List<PrefType> settingsTitlesMessaging) {
        this.settingsTitlesMessaging = settingsTitlesMessaging;
    }


    /**
     * A right swipe moves to the previous tab; on tab1 nothing is scheduled.
     */
    @Override
    protected void onSwipeRight() {
        super.onSwipeRight();
        if(focusTab == tab3){
            scheduleTabChange(tab2);
        }
        else if(focusTab == tab2){
            scheduleTabChange(tab1);
        }
    }

    @Override
    protected void onSwipeLeft() {
        // A left swipe moves to the next tab; on tab3 nothing is scheduled.
        super.onSwipeLeft();
        if(focusTab == tab1){
            scheduleTabChange(tab2);
        }
        else if(focusTab == tab2){
            scheduleTabChange(tab3);
        }
    }
}
