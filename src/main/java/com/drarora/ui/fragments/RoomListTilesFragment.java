/*
 * Keeps two tabbed scrollers, one for all room groups and one for favourites, plus a search field
 * whose results can take over the focused scroller. Each scroller draws a CardTable through the
 * onScrollerRenderCall callback. open lays out the tabs, search band and table area, resets the
 * search state and schedules the All tab; loadContents then rebuilds that scroller and fills the
 * matching table. Each frame, updateSearchCheck waits for the text to stop changing and then asks
 * the net manager for a search. The answer arrives in onNewSearchedRoomGroups, which fills
 * searchTable and sets searchShown; that flag, with the focused scroller, picks which table gets
 * input and drawing.
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.input.InputField;
import com.briradex.engine.orm.RoomGroupCG;
import com.briradex.engine.ui.base.TabbedFragment2Base;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.CardTable;
import com.briradex.engine.ui.element.Pane;
import com.briradex.engine.ui.element.Scroller;
import com.briradex.engine.ui.element.ScrollerListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Room groups as tiles: all groups (paged from the server by the table), the user's favourites,
 * and a name search whose results replace the shown table while the search text stands. Tapping a
 * tile opens the group's room popup; its star toggles the favourite.
 */
public class RoomListTilesFragment extends TabbedFragment2Base implements ScrollerListener {
    /**
     * A trimmed search text shorter than this never starts a search, and dropping below it hides
     * the results at once.
     */
    static final int MIN_SEARCH_CHARS = 3;
    /**
     * Seconds the trimmed text must stay unchanged before it is sent; render feeds the frame delta
     * into searchT.
     */
    static final float SEARCH_DELAY = 0.6f;

    public Button tab1;
    public Button tab2;
    Scroller scroller1;
    Scroller scroller2;
    Pane emptyPane;

    CardTable allTable;
    CardTable favTable;
    CardTable searchTable;

    InputField searchField;
    float searchBoxHeight;
    float tableYSpaceFromTop;
    /**
     * The area below the tabs and search band, shared by both scrollers and all three tables; open
     * derives it from tableYSpaceFromTop.
     */
    Rectangle tableArea;
    Rectangle searchBand;

    /**
     * Seconds since the trimmed text last changed; updateSearchCheck resets it on every change.
     */
    float searchT;
    /**
     * The last text sent to the server, kept so that stopping on the same text does not send it
     * again.
     */
    String lastSearchedString;
    String lastFrameSearchString;
    boolean searchInProgress;
    /**
     * While true, searchTable replaces the focused tab's table for input and drawing.
     */
    boolean searchShown;
    /**
     * The size of the last result batch; zero makes the focused scroller draw the empty search
     * message.
     */
    int searchResultCount;

    /**
     * Makes the All table fetch its first page only once per open; open resets it.
     */
    boolean firstAllGetOccurred;
    Color emptyTextColor;

    public RoomListTilesFragment(EngineController engine, EngineController.FragmentStateType type) {
        super(engine, type);
        isInMainStack = true;
    }

    @Override
    public void init() {
        super.init();

        // Placeholder sizes; open sets the real bounds from the screen size.
        tableArea = new Rectangle(0, 0, 1, 1);
        searchBand = new Rectangle(0, 0, 1, 1);
        emptyTextColor = new Color(0.35f, 0.35f, 0.35f, 1);
        lastSearchedString = "";
        lastFrameSearchString = "";

        scroller1 = new Scroller(engine);
        scroller2 = new Scroller(engine);
        scroller1.setRenderListener(this);
        scroller2.setRenderListener(this);
        emptyPane = new Pane(engine);

        allTable = new CardTable(engine);
        allTable.init(CardTable.PageMode.SCROLL, CardTable.CardTableType.ROOMS);

        favTable = new CardTable(engine);
        favTable.init(CardTable.PageMode.SCROLL, CardTable.CardTableType.ROOMS);
        favTable.setIsUserFavedRoomList(true);

        // Search results are one complete list, so the table must not page into the top groups.
        searchTable = new CardTable(engine);
        searchTable.init(CardTable.PageMode.SCROLL, CardTable.CardTableType.ROOMS);
        searchTable.setIsUserFavedRoomList(true);

        tab1 = createTab("MENU_ROOMS_ALL");
        tab2 = createTab("MENU_ROOMS_FAVORITES");
        tabs.add(tab1);
        tabs.add(tab2);
        scrollers.add(scroller1);
        scrollers.add(scroller2);

        searchField = new InputField(engine);
        searchField.setBackgroundTextureRegion(engine.game.assetProvider.textFieldBg);
        searchField.setPlaceholderContent(engine.languageManager.getLang("MENU_SEARCH"));
        searchField.setMaxChars(44);
        searchField.setNormalFontColor(new Color(0.9f, 0.9f, 0.9f, 1));
        searchField.setPlaceholderFontColor(new Color(0.9f, 0.9f, 0.9f, 0.9f));

        setTopLabelContent(engine.languageManager.getLang("MENU_ROOMS"));

        // Start on the All tab; scroller and focusTab are the current selection read by
        // loadContents, getShownTable and the swipe handlers.
        scroller = scroller1;
        focusTab = tab1;
        tab1.depressed = true;
    }

    private Button createTab(String langKey) {
        Button tab = new Button(engine, 0, 0, 1, 1, false);
        tab.setUnderline(engine.game.assetProvider.underline);
        tab.setUnderlineColor(underlineColor);
        tab.setWobbleReact(true);
        tab.setLabel(engine.languageManager.getLang(langKey));
        tab.setSound(engine.game.assetProvider.buttonSound);
        tab.setTextAlignment(Align.center);
        tab.setTogglable(true);
        return tab;
    }

    @Override
    protected void onFullyClosed() {
        // The next open starts on the All tab with no search.
        setFocusTab(tab1);
        setFocusScroller(scroller1);
        lastScroller = null;
        lastTab = null;
        super.onFullyClosed();
    }

    @Override
    public synchronized void open(boolean hardOpen) {
        // A soft open while already open keeps the current tab and tables.
        if ((opening || fullyOpen) && !hardOpen) return;

        super.open(hardOpen);

        currentBounds.set(0, 0, engine.width, engine.height);

        // The close button is 1.6 times closeHeight, centred in the top tab-height strip and inset
        // 0.2 of its own size from the right edge.
        float closeSize = closeHeight * 1.6f;
        close.set(currentBounds.x + currentBounds.width - closeSize * 1.2f, currentBounds.y + currentBounds.height - tabHeight + (tabHeight - closeSize) * 0.5f,
                closeSize, closeSize, true);

        // The tabs sit in the second tab-height strip from the top, each taking half the width.
        float tabY = currentBounds.y + currentBounds.height - tabHeight * 2f;
        tab1.set(currentBounds.x, tabY, currentBounds.width * 0.5f, tabHeight, false);
        tab2.set(currentBounds.x + currentBounds.width * 0.5f, tabY, currentBounds.width * 0.5f, tabHeight, false);

        searchBoxHeight = engine.mindim * 0.09f;
        // Everything above the tables is two tab heights plus the search band, which is 1.3 box
        // heights tall. For example, with a mindim of 1000 px the box is 90 px and the band 117
        // px, leaving a 13.5 px margin below the box.
        tableYSpaceFromTop = tabHeight * 2f + searchBoxHeight * 1.3f;
        searchBand.set(currentBounds.x, tabY - searchBoxHeight * 1.3f, currentBounds.width, searchBoxHeight * 1.3f);
        searchField.set(currentBounds.x + currentBounds.width * 0.1f, searchBand.y + searchBoxHeight * 0.15f, currentBounds.width * 0.8f, searchBoxHeight);
        searchField.setTopPadding(searchBoxHeight * 0.28f);
        searchField.setFontScale(engine.game.assetProvider.fontScaleMedium * 0.9f);
        searchField.setContent("");

        tableArea.set(currentBounds.x, currentBounds.y, currentBounds.width, currentBounds.height - tableYSpaceFromTop);
        for (Scroller s : scrollers) {
            s.init(tableArea.x, tableArea.y, tableArea.width, tableArea.height);
        }

        // Clearing lastSearchedString lets the same text be searched again after a reopen, and a
        // false firstAllGetOccurred makes the All table fetch afresh.
        lastSearchedString = "";
        lastFrameSearchString = "";
        searchInProgress = false;
        searchShown = false;
        searchT = 0;
        firstAllGetOccurred = false;

        // Loads the tab's contents on the next frame.
        scheduleTabChange(tab1);
    }

    /** Rebuilds the shown tab: the All table fetches its first page once per open, favourites always. */
    @Override
    public synchronized void loadContents() {
        if (!initialized) {
            return;
        }
        // Only the two tab scrollers have a table to load; any other current scroller is left
        // untouched.
        if (scroller != scroller1 && scroller != scroller2) {
            return;
        }

        // The scroller is rebuilt with one blank pane; the table itself is drawn in
        // onScrollerRenderCall.
        scroller.clear();
        scroller.init(tableArea.x, tableArea.y, tableArea.width, tableArea.height);
        scroller.initBlankPane(emptyPane, "", null);
        scroller.addPane(emptyPane);
        emptyPane.setBackgroundVisibility(false);

        if (scroller == scroller1) {
            allTable.onFocused();
            // On the first visit in this open the table is cleared, laid out and given its first
            // page by the wall manager. Later visits only reopen the existing cards, so pages
            // already loaded are kept.
            if (!firstAllGetOccurred) {
                allTable.clear();
                allTable.open(tableArea.x, tableArea.y, tableArea.width, tableArea.height);
                engine.wallManager.loadInitialRoomGroups(allTable);
                firstAllGetOccurred = true;
            } else {
                allTable.openCards();
            }
            allTable.keepUpdatingUI();
        } else {
            reloadFavorites();
        }
        scroller.updateUi();
    }

    private void reloadFavorites() {
        // The favourites carry no server order, so they are numbered by their place in the list,
        // which is where the table lays them out.
        List<RoomGroupCG> favorites = engine.initializer.getSelf().favorites;
        for (int i = 0; i < favorites.size(); i++) {
            favorites.get(i).setOrderId(i);
        }
        favTable.clear();
        favTable.open(tableArea.x, tableArea.y, tableArea.width, tableArea.height);
        engine.wallManager.loadInitialRoomGroups(favTable);
        favTable.onFocused();
        favTable.keepUpdatingUI();
    }

    /** A page of the top room groups (GETTING_TOP_ROOM_GROUPS), asked for by the All table. */
    public synchronized void onNewRoomGroups(List<RoomGroupCG> roomGroups, boolean max) {
        SmartLog.log("RoomListTilesFragment onNewRoomGroups size: " + roomGroups.size() + " max: " + max);
        if (!initialized) {
            return;
        }
        // Pages go to the All table even while favourites or a search are shown, so they are in
        // place when it is shown.
        allTable.onNewRoomGroups(roomGroups, max);
        allTable.keepUpdatingUI();
        allTable.checkScrollCallbacks();
    }

    /** Search results (SEARCHING_ROOMS); dropped if the search text has been cleared meanwhile. */
    public synchronized void onNewSearchedRoomGroups(List<RoomGroupCG> roomGroups, boolean clear) {
        SmartLog.log("RoomListTilesFragment onNewSearchedRoomGroups size: " + roomGroups.size());
        if (!initialized) {
            return;
        }
        // This is cleared before the length check, so an answer to a search that was cleared
        // meanwhile still ends the in-progress state.
        searchInProgress = false;
        // The check uses the current text, not the text that was sent; for example, if "abc" was
        // searched and the box now holds "ab", the answer is dropped.
        if (searchField.getContent().trim().length() < MIN_SEARCH_CHARS) {
            return;
        }

        // Only the list is copied, so the groups are the same objects and their new order ids, 0
        // to n-1 in the server's order, hold wherever else they are kept.
        List<RoomGroupCG> results = new ArrayList<RoomGroupCG>(roomGroups);
        for (int i = 0; i < results.size(); i++) {
            results.get(i).setOrderId(i);
        }
        // A true clear starts a fresh result table; a false one leaves the table as it is before
        // the new groups are given to it.
        if (clear) {
            searchTable.clear();
            searchTable.open(tableArea.x, tableArea.y, tableArea.width, tableArea.height);
        }
        searchTable.onNewRoomGroups(results, true);
        searchTable.keepUpdatingUI();
        searchResultCount = results.size();
        searchShown = true;
    }

    /** A favourite was toggled (on a tile or in the popup): stars follow, favourites are rebuilt if shown. */
    public synchronized void onRoomLiked(RoomGroupCG roomGroup) {
        if (!initialized) {
            return;
        }
        // All three tables refresh their stars, because the same group may appear in more than one
        // of them.
        allTable.checkLikedButtons();
        searchTable.checkLikedButtons();
        favTable.checkLikedButtons();
        // Favourites are rebuilt only while their tab is shown without a search; otherwise the
        // next loadContents rebuilds them.
        if (scroller == scroller2 && !searchShown) {
            reloadFavorites();
        }
    }

    @Override
    public void onTabOpened() {
        // A search belongs to the tab it was made on.
        if (searchField != null) {
            searchField.setContent("");
            searchShown = false;
            searchInProgress = false;
        }
        super.onTabOpened();
    }

    /**
     * Returns the table that takes input: the search results while searchShown is set, otherwise
     * the focused tab's table.
     */
    private CardTable getShownTable() {
        if (searchShown) {
            return searchTable;
        }
        return scroller == scroller2 ? favTable : allTable;
    }

    /** Sends a search once the text has stood still for SEARCH_DELAY seconds. */
    private void updateSearchCheck(float delta) {
        String text = searchField.getContent().trim();
        // Any change to the trimmed text restarts the delay and returns for this frame. For
        // example, typing "a", "ab", "abc" sends only "abc", after it has stood for 0.6 s.
        if (!text.equals(lastFrameSearchString)) {
            lastFrameSearchString = text;
            searchT = 0;
            if (text.length() < MIN_SEARCH_CHARS) {
                // Back to the tab's own table.
                searchShown = false;
                searchInProgress = false;
                lastSearchedString = "";
            }
            return;
        }
        searchT += delta;
        // Text equal to lastSearchedString is skipped; searchInProgress stays set until an answer
        // arrives, the text gets too short or a tab opens.
        if (searchT > SEARCH_DELAY && text.length() >= MIN_SEARCH_CHARS && !text.equals(lastSearchedString)) {
            lastSearchedString = text;
            searchInProgress = true;
            engine.netManager.searchRooms(text);
        }
    }

    @Override
    public synchronized void render(SpriteBatch batch, float delta) {
        super.render(batch, delta);
        // The check runs once per rendered frame, so the delay counts in frame time.
        updateSearchCheck(delta);

        batch.begin();
        // Cards scrolled up pass under the search band and the tabs.
        batch.setColor(bgColor);
        batch.draw(engine.game.assetProvider.pane, searchBand.x, searchBand.y, searchBand.width, searchBand.height);
        searchField.render(batch, engine.game.assetProvider.fontMain, delta, 1f, false);

        engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);
        for (Button tab : tabs) {
            tab.render(batch, delta);
            tab.renderText(batch, engine.game.assetProvider.fontMain, 0.62f, engine.game.assetProvider.fontScaleMedium * 0.8f);
        }
        batch.setColor(1, 1, 1, 1);
        batch.end();
    }

    @Override
    public synchronized void updateInput(float delta) {
        super.updateInput(delta);
        boolean inputLetThrough = true;

        // Close and tab taps clear inputLetThrough, so the table beneath does not also take the
        // touch.
        if (close.checkInputWide()) {
            close();
            inputLetThrough = false;
        }

        for (Button tab : tabs) {
            if (tab.checkInput()) {
                scheduleTabChange(tab);
                engine.alertManager.alert(engine.languageManager.getLang(tab == tab1 ? "ALERT_ROOM_LIST_VIEWING_ALL" : "ALERT_ROOM_LIST_VIEWING_FAVORITES"));
                inputLetThrough = false;
            }
        }

        // The search field takes input every frame, whatever else was tapped.
        searchField.updateInput(delta, false);

        // Table input also waits while close is held down, so a press that starts on close does
        // not reach the cards.
        if (inputLetThrough && !close.depressed) {
            getShownTable().updateInput(delta);
        }
    }

    @Override
    public void onScrollerUpdateInput(Scroller scroller, float delta) {
    }

    @Override
    public void onScrollerPreRenderCall(Scroller scroller, SpriteBatch batch, float delta, float offsetX, float alpha) {
    }

    @Override
    public synchronized void onScrollerRenderCall(Scroller scroller, SpriteBatch batch, float delta, float offsetX, float alpha) {
        // The scroller of a tab draws that tab's table, or the search results while a search stands.
        CardTable table;
        // Only the focused scroller shows the search results; any other scroller that is drawn
        // keeps its own table.
        if (searchShown && scroller == this.scroller) {
            table = searchTable;
        } else {
            table = scroller == scroller2 ? favTable : allTable;
        }
        // The cards take the slide offset in pixels.
        table.render(batch, delta, offsetX * tableArea.width, alpha);

        String emptyText = null;
        if (table == searchTable && searchResultCount == 0) {
            emptyText = engine.languageManager.getLang("SEARCH_RESULTS") + ": 0";
        } else if (table == favTable && engine.initializer.getSelf().favorites.isEmpty()) {
            emptyText = engine.languageManager.getLang("MENU_ROOMS_FAVORITES") + ": 0";
        }
        if (emptyText != null) {
            float iconSize = engine.mindim * 0.12f;
            // offsetX is in table widths, so the icon and text slide with the cards; for example,
            // an offsetX of -0.5 puts the centre on the left edge.
            float cx = tableArea.x + tableArea.width * (0.5f + offsetX);
            float cy = tableArea.y + tableArea.height * 0.7f;
            // The icon is drawn at half the given alpha, while the text below uses the full alpha.
            batch.setColor(emptyTextColor.r, emptyTextColor.g, emptyTextColor.b, 0.5f * alpha);
            batch.draw(table == favTable ? engine.game.assetProvider.starEmpty : engine.game.assetProvider.searchIcon,
                    cx - iconSize * 0.5f, cy, iconSize, iconSize);
            BitmapFont font = engine.game.assetProvider.fontMain;
            // The scale is set on each draw because the same font also draws the tabs and the
            // search field.
            font.getData().setScale(engine.game.assetProvider.fontScaleMedium);
            font.setColor(emptyTextColor.r, emptyTextColor.g, emptyTextColor.b, alpha);
            font.draw(batch, emptyText, tableArea.x + tableArea.width * offsetX, cy - iconSize * 0.3f, tableArea.width, Align.center, true);
            font.setColor(1, 1, 1, 1);
            batch.setColor(1, 1, 1, 1);
        }
    }

    @Override
    protected void onSwipeRight() {
        super.onSwipeRight();
        // A right swipe from Favourites goes back to All; on All this method adds nothing to the
        // base behaviour.
        if (focusTab == tab2) {
            scheduleTabChange(tab1);
        }
    }

    @Override
    protected void onSwipeLeft() {
        super.onSwipeLeft();
        // A left swipe from All moves to Favourites, mirroring onSwipeRight.
        if (focusTab == tab1) {
            scheduleTabChange(tab2);
        }
    }
}
