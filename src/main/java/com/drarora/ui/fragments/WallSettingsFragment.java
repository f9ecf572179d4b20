/*
 * Shows the feed-related preferences as two scrollable tabs of switch rows, one for popups and one
 * for push. init sorts the PrefType values into two lists and builds both tabs and scrollers. open
 * lays out the panel, asks the server to check the stored settings, fills the rows and selects the
 * first tab. loadContents refills only the scroller that is current, and onFeedSettingsSynced
 * calls it again if the server answers while the panel is opening or open. Input goes to the close
 * button first, then the tabs, then the current scroller.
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

/**
 * "Feed and notifications": one tab of in-app popup switches and one of push notification
 * switches, a SlideSetting row per feed event type. The rows toggle the stored preference and send
 * it with netManager.updateFeedListenSetting; opening asks the server whether the stored settings
 * are in sync, and onFeedSettingsSynced reloads the rows with what it sent back.
 */
public class WallSettingsFragment extends TabbedFragmentBase {

    /**
     * Filled once in init from PrefType.values(), so the order of the enum is the order of the
     * rows.
     */
    List<PrefType> popupSettings, pushSettings;
    Pane popupPane, pushPane;
    /**
     * scroller1 holds the popup rows and scroller2 the push rows; loadContents tells them apart by
     * comparing each with the inherited current scroller.
     */
    Scroller scroller1, scroller2;
    Button tab1, tab2;

    public WallSettingsFragment(EngineController engine, EngineController.FragmentStateType type) {
        super(engine, type);
        isInMainStack = true;
    }

    @Override
    public void init() {
        super.init();

        scroller1 = new Scroller(engine);
        scroller2 = new Scroller(engine);

        // There are no language keys for these two tabs.
        tab1 = makeTab("Popups");
        tab2 = makeTab("Push");

        // Tabs and scrollers share indexes.
        tabs.add(tab1);
        tabs.add(tab2);
        scrollers.add(scroller1);
        scrollers.add(scroller2);

        popupPane = new Pane(engine);
        pushPane = new Pane(engine);

        popupSettings = new ArrayList<>();
        pushSettings = new ArrayList<>();
        // A feed type with isPop true goes to popups even if isNotif is also true, so it never
        // appears twice. A feed type with neither flag appears in neither tab.
        for (PrefType type : PrefType.values()) {
            if (type.isFeedRelated()) {
                if (type.isPop()) {
                    popupSettings.add(type);
                }
                else if (type.isNotif()) {
                    pushSettings.add(type);
                }
            }
        }
    }

    private Button makeTab(String label) {
        // Togglable, so the selected tab stays marked. Its bounds are set again in open each time
        // the panel opens.
        Button tab = new Button(engine, 0, 0, 1, 1, true);
        tab.setUnderline(engine.game.assetProvider.underline);
        tab.setUnderlineColor(underlineColor);
        tab.setColor(new Color(1f, 1f, 1f, 1f));
        tab.setWobbleReact(true);
        tab.setLabel(label);
        tab.setSound(engine.game.assetProvider.buttonSound);
        tab.setTextAlignment(Align.topLeft);
        tab.setTogglable(true);
        return tab;
    }

    @Override
    public void open(boolean finishOpening) {
        super.open(finishOpening);

        // The check is requested before the rows are built; its answer comes back through
        // onFeedSettingsSynced.
        engine.netManager.checkFeedSettingsSynced();

        // Same placement as SettingsFragment: the right half in landscape, the lower half in
        // portrait, with the close button in the tab strip.
        if (engine.landscape) {
            currentBounds.set(engine.width * 0.5f, 0, engine.width * 0.5f, engine.height);
        }
        else {
            currentBounds.set(0, 0, engine.width, engine.height * 0.5f);
        }
        // The close square sits at the right end of the tab strip and is centred in it vertically:
        // its bottom is raised by half the difference between tabHeight and closeHeight.
        close.set(currentBounds.x + currentBounds.width - tabHeight, currentBounds.y + currentBounds.height - closeHeight - (tabHeight - closeHeight) * 0.5f, closeHeight, closeHeight, true);
        close.setWobbleReact(true);

        // Both tabs are 26% of the panel width, starting at 2% and 36%, so tab1 ends at 28% and
        // leaves a gap before tab2.
        tab1.set(currentBounds.x + currentBounds.width * 0.02f, currentBounds.y + currentBounds.height - tabHeight, currentBounds.width * 0.26f, engine.mindim * 0.1f, false);
        tab2.set(currentBounds.x + currentBounds.width * 0.36f, currentBounds.y + currentBounds.height - tabHeight, currentBounds.width * 0.26f, engine.mindim * 0.1f, false);

        if (firstOpen) {
            scheduleTabChange(tab1);
            firstOpen = false;
        }

        // Each scroller gets the panel height minus the tab strip, so the rows lie below the tabs.
        for (Scroller s : scrollers) {
            s.init(currentBounds.x, currentBounds.y, currentBounds.width, currentBounds.height - tabHeight);
        }
        // Runs on every opening, so the rows show what is stored now, including changes made since
        // the last visit.
        loadContents();
        scheduleTabChange(tab1);
    }

    /** Rebuilds the rows of the shown tab, so they read the stored settings again. */
    @Override
    public void loadContents() {
        if (initialized) {
            // Only the current tab is rebuilt; before init has run, nothing happens.
            if (scroller == scroller1) {
                fill(scroller1, popupPane, popupSettings);
            }
            else if (scroller == scroller2) {
                fill(scroller2, pushPane, pushSettings);
            }
        }
    }

    /**
     * Clears the scroller and builds one pane with a row per setting, then adds a top padding of
     * 0.14 of the smaller screen side to the pane.
     */
    private void fill(Scroller s, Pane pane, List<PrefType> settings) {
        s.clear();
        s.init(currentBounds.x, currentBounds.y, currentBounds.width, currentBounds.height);
        s.initPane(pane, "", settings, engine.specializer.getRandomColor(), 1, 1, 0);
        s.addPane(pane);
        pane.setBackgroundVisibility(false);
        pane.setPaddingYTop(engine.mindim * 0.14f);
    }

    /** The server sent settings that differ from the stored ones; they are stored already. */
    public void onFeedSettingsSynced() {
        // While the panel is closed nothing is rebuilt, because the next open calls loadContents
        // anyway.
        if (initialized && (opening || fullyOpen)) {
            loadContents();
        }
    }

    @Override
    public void render(SpriteBatch batch, float delta) {
        setScissorStencil(true);
        super.render(batch, delta);

        if (fullyOpen) {
            // While the panel is fully open it reports that it uses the stage area, which
            // FeedGroup checks before drawing its own background.
            engine.fragmentManager.setUsesStageArea(true);
        }

        batch.begin();
        engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);
        // The tabs are drawn last, over the scrolled rows, with white text.
        for (Button button : tabs) {
            button.render(batch, delta);
            button.renderText(batch, engine.game.assetProvider.fontMain, 0.55f, engine.game.assetProvider.fontScaleMedium * 0.8f);
        }
        batch.end();
    }

    @Override
    public void updateInput(float delta) {
        super.updateInput(delta);

        boolean check = true;
        // The close button comes first: once it fires, or while it is held down, neither the tabs
        // nor the scroller see this frame's input.
        if (close.checkInputWide()) {
            check = false;
            close();
        }
        if (close.depressed) {
            check = false;
        }
        if (check) {
            for (Button button : tabs) {
                // A tab click also keeps the scroller from taking the same touch.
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

    @Override
    protected void onSwipeRight() {
        super.onSwipeRight();
        // A right swipe only moves from the push tab back to popups; on the popup tab it does
        // nothing more here.
        if (focusTab == tab2) {
            scheduleTabChange(tab1);
        }
    }

    @Override
    protected void onSwipeLeft() {
        super.onSwipeLeft();
        // A left swipe only moves from popups to push.
        if (focusTab == tab1) {
            scheduleTabChange(tab2);
        }
    }
}
