/*
 * Keeps two paged moderation lists, each with its own Scroller and Pane, and switches between them
 * by tab. open lays out the panel, tabs and scrollers, then schedules a tab change; loadContents
 * then empties the focused list and asks netManager for page 0. Replies come back through
 * onUserModActions and onBoardModActions, which replace or extend the pane and take the next start
 * from the last row's orderId. While the panel is fully open, render asks for the focused list's
 * next page once it scrolls near the end, unless a request is still out or the last page brought
 * nothing new.
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.briradex.engine.EngineController;
import com.briradex.engine.ui.base.SlideBase;
import com.briradex.engine.ui.base.TabbedFragmentBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Pane;
import com.briradex.engine.ui.element.Scroller;
import com.briradex.engine.ui.slides.SlideModAction;

import java.util.List;

/**
 * Moderation history for moderators: tab1 lists recent actions on users, tab2 on board content.
 * Each tab asks for its first page when focused; scrolling near the end asks for the next page,
 * starting at the order id of the last row shown.
 */
public class ModOverviewFragment extends TabbedFragmentBase {

    Button tab1, tab2;
    Scroller userScroller, boardScroller;
    Pane userPane, boardPane;

    /** Per list: the start of the next page, the start last asked for, and whether a page is awaited. */
    int userNextStart, boardNextStart;
    /**
     * The start sent with the latest request. It is the fallback next start, and a reply is
     * compared with it to tell whether the page moved forward.
     */
    int userLastRequested, boardLastRequested;
    /**
     * Set when a request is sent and cleared when its reply arrives, so render keeps at most one
     * request per list outstanding.
     */
    boolean userPending, boardPending;
    /**
     * Stays false until a non-empty page arrives whose last orderId differs from its request
     * start. loadContents resets it, so no paging can start before the first page is in.
     */
    boolean userHasMore, boardHasMore;

    public ModOverviewFragment(EngineController engine, EngineController.FragmentStateType type) {
        super(engine, type);
        isInMainStack = true;
    }

    @Override
    public void init() {
        super.init();

        userScroller = new Scroller(engine);
        boardScroller = new Scroller(engine);
        userPane = new Pane(engine);
        boardPane = new Pane(engine);

        tab1 = createTab("User Actions");
        tab2 = createTab("Board Actions");

        // Tabs and scrollers share indexes.
        tabs.add(tab1);
        tabs.add(tab2);
        scrollers.add(userScroller);
        scrollers.add(boardScroller);
    }

    /**
     * Builds a togglable, underlined tab with its label; its real position and size are set in
     * open.
     */
    private Button createTab(String label) {
        Button tab = new Button(engine, 0, 0, 1, 1, true);
        tab.setUnderline(engine.game.assetProvider.underline);
        tab.setUnderlineColor(underlineColor);
        tab.setColor(new Color(1, 1, 1, 1));
        tab.setWobbleReact(true);
        tab.setLabel(label);
        tab.setSound(engine.game.assetProvider.buttonSound);
        tab.setTogglable(true);
        return tab;
    }

    @Override
    public void open(boolean animate) {
        super.open(animate);

        // In landscape the panel takes the right half of the screen, in portrait the whole screen.
        if (engine.landscape) {
            currentBounds.set(engine.width * 0.5f, 0, engine.width * 0.5f, engine.height);
        } else {
            currentBounds.set(0, 0, engine.width, engine.height);
        }
        // The close button is centred in the tab row: with tabHeight 100 and closeHeight 60 it
        // spans from 80 to 20 below the panel top, in a tabHeight-wide slot at the right edge.
        close.set(currentBounds.x + currentBounds.width - tabHeight, currentBounds.y + currentBounds.height - closeHeight - (tabHeight - closeHeight) * 0.5f, closeHeight, closeHeight, true);
        close.setWobbleReact(true);

        float tabY = currentBounds.y + currentBounds.height - tabHeight;
        // Two 32%-wide tabs at 2% and 38% of the width leave the right end of the row free for the
        // close button.
        tab1.set(currentBounds.x + currentBounds.width * 0.02f, tabY, currentBounds.width * 0.32f, tabHeight, false);
        tab2.set(currentBounds.x + currentBounds.width * 0.38f, tabY, currentBounds.width * 0.32f, tabHeight, false);

        for (Scroller s : scrollers) {
            s.init(currentBounds.x, currentBounds.y, currentBounds.width, currentBounds.height - tabHeight);
        }

        // The tab change reloads the focused list, which requests its first page.
        scheduleTabChange(tabs.contains(focusTab) ? focusTab : tab1);
    }

    /** Empties the focused list and asks for its first page. */
    @Override
    public void loadContents() {
        if (!initialized) {
            return;
        }
        // Only the focused list is reloaded; if scroller matches neither list, nothing is cleared
        // or requested.
        if (scroller == userScroller) {
            resetList(userScroller, userPane, null);
            // Cleared so render cannot request a further page before the reply to page 0 arrives.
            userHasMore = false;
            requestUserPage(0);
        } else if (scroller == boardScroller) {
            resetList(boardScroller, boardPane, null);
            boardHasMore = false;
            requestBoardPage(0);
        }
        super.loadContents();
    }

    /**
     * Rebuilds a list in place: clears the scroller, fits it below the tab row, and installs the
     * pane as its blank pane holding slides, or nothing when slides is null as during a reload.
     */
    void resetList(Scroller list, Pane pane, List<SlideBase> slides) {
        list.clear();
        list.init(currentBounds.x, currentBounds.y, currentBounds.width, currentBounds.height - tabHeight);
        list.initBlankPane(pane, "", slides);
        list.addPane(pane);
        pane.setBackgroundVisibility(false);
        pane.setPaddingYTop(engine.mindim * 0.01f);
    }

    /**
     * Records the start before sending, so the reply can be compared with it. The pending flag
     * blocks render from sending the same request again.
     */
    void requestUserPage(int start) {
        userPending = true;
        userLastRequested = start;
        engine.netManager.getUserModerationActions(start);
    }

    void requestBoardPage(int start) {
        boardPending = true;
        boardLastRequested = start;
        engine.netManager.getBoardModerationActions(start);
    }

    /**
     * With clear true the slides replace the list, otherwise they are appended. Example: start 0
     * returns rows ending at orderId 57, so the next start is 57 and more is expected; a request
     * at 57 whose last row is again 57, or an empty page, sets hasMore to false.
     */
    public void onUserModActions(List<SlideBase> slides, boolean clear) {
        // A reply before init is dropped and the pending flag is left as it was.
        if (!initialized) {
            return;
        }
        userPending = false;
        addSlides(userScroller, userPane, slides, clear);
        userNextStart = lastOrderId(slides, userLastRequested);
        // A page that ends where the last request started brings nothing new.
        userHasMore = slides.size() > 0 && userNextStart != userLastRequested;
    }

    public void onBoardModActions(List<SlideBase> slides, boolean clear) {
        if (!initialized) {
            return;
        }
        boardPending = false;
        addSlides(boardScroller, boardPane, slides, clear);
        boardNextStart = lastOrderId(slides, boardLastRequested);
        boardHasMore = slides.size() > 0 && boardNextStart != boardLastRequested;
    }

    /**
     * updateUi runs after both the replace and the append path, so the scroller picks up the new
     * content.
     */
    void addSlides(Scroller list, Pane pane, List<SlideBase> slides, boolean clear) {
        if (clear) {
            resetList(list, pane, slides);
        } else {
            for (SlideBase slide : slides) {
                pane.addSlide(slide);
            }
        }
        list.updateUi();
    }

    /**
     * Reads only the last slide. For an empty list or a last slide that is not a SlideModAction it
     * returns the fallback, which the callers pass as the last requested start, so hasMore turns
     * false.
     */
    int lastOrderId(List<SlideBase> slides, int fallback) {
        if (slides.size() > 0 && slides.get(slides.size() - 1) instanceof SlideModAction) {
            return ((SlideModAction) slides.get(slides.size() - 1)).orderId;
        }
        return fallback;
    }

    /** True when the bottom of the view is within 30% of mindim of the list's end. */
    boolean isNearEnd(Scroller list, Pane pane) {
        // The pane height minus shownBottom is the content still below the view. Example: pane
        // 2000, scrollY -1500 and view 400 give shownBottom 1900, so 100 remain, under 216 when
        // mindim is 720.
        float shownBottom = -list.scrollY + list.drawBounds.height;
        return pane.drawBounds.height - shownBottom < engine.mindim * 0.3f;
    }

    @Override
    public void render(SpriteBatch batch, float delta) {
        setScissorStencil(true);
        super.render(batch, delta);

        if (fullyOpen) {
            engine.fragmentManager.setUsesStageArea(true);

            // Only the focused list pages, and the else-if limits this to one request per frame.
            if (scroller == userScroller && userHasMore && !userPending && isNearEnd(userScroller, userPane)) {
                requestUserPage(userNextStart);
            } else if (scroller == boardScroller && boardHasMore && !boardPending && isNearEnd(boardScroller, boardPane)) {
                requestBoardPage(boardNextStart);
            }
        }

        batch.begin();
        engine.game.assetProvider.fontMain.setColor(1, 1, 1, 1);
        for (Button tab : tabs) {
            tab.render(batch, delta);
            tab.renderText(batch, engine.game.assetProvider.fontMain, 0.55f, engine.game.assetProvider.fontScaleMedium * 0.8f);
        }
        batch.end();
    }

    @Override
    public void updateInput(float delta) {
        super.updateInput(delta);

        // The first handler to fire takes the touch: a tab tap or the close button keeps the
        // scroller from also handling it.
        boolean go = true;
        for (Button tab : tabs) {
            if (tab.checkInput()) {
                scheduleTabChange(tab);
                go = false;
            }
        }
        if (go && close.checkInputWide()) {
            close();
            go = false;
        }
        if (go) {
            scroller.updateInput(delta);
        }
    }

    @Override
    protected void onSwipeRight() {
        super.onSwipeRight();
        // Swipes move one tab in each direction, with no wraparound: right goes from tab2 to tab1,
        // left from tab1 to tab2.
        if (focusTab == tab2) {
            scheduleTabChange(tab1);
        }
    }

    @Override
    protected void onSwipeLeft() {
        super.onSwipeLeft();
        if (focusTab == tab1) {
            scheduleTabChange(tab2);
        }
    }
}
