package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Rectangle;
import com.briradex.engine.EngineController;
import com.briradex.engine.orm.RoomGroupCG;
import com.briradex.engine.orm.WallPost;
import com.briradex.engine.orm.WallResponse;
import com.briradex.engine.orm.WallThread;
import com.briradex.engine.ui.base.FragmentBase;
import com.briradex.engine.ui.base.SlideBase;
import com.briradex.engine.ui.base.TabbedFragmentBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.CardTable;
import com.briradex.engine.ui.element.Glitterer;
import com.briradex.engine.ui.element.Pane;
import com.briradex.engine.ui.element.Scroller;
import com.briradex.engine.ui.element.ScrollerListener;
import com.briradex.engine.ui.slides.SlideTitle;
import com.briradex.engine.ui.slides.SlideWallPost;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The board ("wall") of wallManager.getFocusRoomGroup(), shown by WallGroup. Three tabs:
 * - tab1: the board's threads as a CardTable THREADS grid, paged by the table, with an empty state;
 * - Liked: the user's liked tiles and posts, as rows that open the content;
 * - Posts: the thread view, shown once a thread is opened: the thread header, its posts (paged as
 *   the first or last row comes into view) and, under each opened post, its responses.
 * The top bar also holds the board switcher (LEFT_MENU_BOARDS) and the new-tile button. The data
 * comes from WallManager through the GameProvider hooks; the rows are SlideWallPost.
 */
public class WallOverviewFragment extends TabbedFragmentBase implements ScrollerListener {

    /**
     * A posts reply shorter than this marks the end of the thread.
     */
    static final int POSTS_PAGE = 15;
    /**
     * Each liked load asks only for this first page of liked posts.
     */
    static final int LIKED_PAGE = 30;

    /**
     * The kind of the outstanding posts request. NONE means a reply that arrives when nothing is
     * pending, and then its clear flag decides.
     */
    static final int REQUEST_NONE = 0;
    static final int REQUEST_FRESH = 1;
    static final int REQUEST_NEXT = 2;
    static final int REQUEST_PREVIOUS = 3;

    /** The page start that asks the server for the end of a thread. */
    static final int POSTS_END = 9999999;

    public Button tab1;
    Button tabLiked, tabThread;
    Button boardMenuButton, newTileButton;

    Scroller scrollerBoard, scrollerLiked, scrollerThread;
    Pane paneBoard, paneLiked, paneThread;
    Rectangle tableArea;

    CardTable boardTable;
    RoomGroupCG loadedBoard;
    /**
     * False until the first board load. Until then, resizes and clears skip the table and board
     * pages are dropped.
     */
    boolean tableOpened;
    /**
     * True once any board reply has come in; the empty-board picture waits for it.
     */
    boolean boardGotten;

    List<WallThread> likedThreads;
    List<WallPost> likedPosts;

    WallThread viewedThread;
    List<WallPost> threadPosts;
    /**
     * A post being a key here means its drawer is open. An empty list means its responses are
     * still being fetched.
     */
    Map<WallPost, List<WallResponse>> shownResponses;
    /**
     * Row caches kept per object and pruned on each rebuild, so a post that drops out gets a
     * fresh, closed row later.
     */
    Map<WallPost, SlideWallPost> postSlides;
    Map<WallResponse, SlideWallPost> responseSlides;
    SlideWallPost headerSlide;

    /** Set while the remove popup is up; when it closes the content it named is fetched again. */
    boolean hidePopupSeen;

    boolean postsPending;
    int postsRequest;
    boolean postsEndReached, postsStartReached;
    boolean threadViewScheduled;
    int scheduledPostId;
    /**
     * The post asked for by the last fresh view; a pending jump opens this post if it is in the
     * reply.
     */
    int jumpPostId;
    boolean openFirstPostOnNextGet;
    /**
     * Makes the next reply mark the end of the thread whatever its size.
     */
    boolean lastRequestWasEnd;

    Rectangle animStart, animRect;
    Color animColor;
    float animAge;
    boolean animating;

    Glitterer tabGlitterer;
    float glareTime;

    public WallOverviewFragment(EngineController engine, EngineController.FragmentStateType type) {
        super(engine, type);
        // Created here rather than in init(), which can run twice, so the loaded data survives a
        // second init.
        likedThreads = new ArrayList<WallThread>();
        likedPosts = new ArrayList<WallPost>();
        threadPosts = new ArrayList<WallPost>();
        shownResponses = new HashMap<WallPost, List<WallResponse>>();
        postSlides = new HashMap<WallPost, SlideWallPost>();
        responseSlides = new HashMap<WallResponse, SlideWallPost>();
        tableArea = new Rectangle();
        animStart = new Rectangle();
        animRect = new Rectangle();
        animColor = new Color();
    }

    /** Called directly at start-up as well as by the first open, so it may run twice. */
    @Override
    public void init() {
        super.init();
        closeVisible = false;

        scrollerBoard = newScroller();
        // The board scroller does not scroll; input for the grid goes to boardTable in
        // updateInput.
        scrollerBoard.setScrollable(false);
        scrollerLiked = newScroller();
        scrollerThread = newScroller();
        paneBoard = new Pane(engine);
        paneLiked = new Pane(engine);
        paneThread = new Pane(engine);

        // The card table holds 160 cards; it is built once and keeps its cards across inits.
        if (boardTable == null) {
            boardTable = new CardTable(engine);
            boardTable.init(CardTable.PageMode.SCROLL, CardTable.CardTableType.THREADS);
            boardTable.disableAutoHeightFit(true);
        }

        tab1 = newTab();
        tabLiked = newTab();
        tabThread = newTab();
        tabs.add(tab1);
        tabs.add(tabLiked);
        tabs.add(tabThread);
        scrollers.add(scrollerBoard);
        scrollers.add(scrollerLiked);
        scrollers.add(scrollerThread);

        boardMenuButton = new Button(engine, 0, 0, 1, 1, true);
        boardMenuButton.setTexture(engine.game.assetProvider.boardMenuIcon);
        newTileButton = new Button(engine, 0, 0, 1, 1, true);
        newTileButton.setTexture(engine.game.assetProvider.plus);
        for (Button b : new Button[] {boardMenuButton, newTileButton}) {
            b.setColor(new Color(1, 1, 1, 1));
            b.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
            b.setWobbleReact(true);
            b.setSound(engine.game.assetProvider.buttonSound);
        }

        // The glitter follows tab1's bounds and is resized in open().
        tabGlitterer = new Glitterer(engine, tab1);
        setLabels();
    }

    private Scroller newScroller() {
        Scroller s = new Scroller(engine);
        s.setParentFragment(this);
        s.setRenderListener(this);
        return s;
    }

    private Button newTab() {
        Button tab = new Button(engine, 0f, 0, 1f, 1f, true);
        tab.setUnderline(engine.game.assetProvider.underline);
        tab.setUnderlineColor(underlineColor);
        tab.setColor(new Color(1, 1, 1, 1));
        tab.setWobbleReact(true);
        tab.setSound(engine.game.assetProvider.buttonSound);
        tab.setTogglable(true);
        return tab;
    }

    private void setLabels() {
        // A null or empty board name falls back to the generic label.
        if (loadedBoard != null && loadedBoard.getName() != null && loadedBoard.getName().length() > 0) {
            tab1.setLabel(loadedBoard.getName());
        } else {
            tab1.setLabel(engine.languageManager.getLang("GENERAL_BOARD"));
        }
        tabLiked.setLabel(engine.languageManager.getLang("MENU_BOARD_LIKED"));
        tabThread.setLabel(engine.languageManager.getLang("GENERAL_POSTS"));
    }

    /** Swaps the strings in place; the loaded threads, posts and responses stay. */
    public void resetLang() {
        if (!initialized) {
            return;
        }
        setLabels();
        // The rows read their button labels when built, so they are built again.
        headerSlide = null;
        postSlides.clear();
        responseSlides.clear();
        rebuildThreadPane();
        rebuildLikedPane();
    }

    @Override
    public void open(boolean animate) {
        super.open(animate);

        // The room header keeps the top of the screen; the banner ad the bottom.
        float bottom = engine.getAdHeight();
        // The top 14% in landscape or 10% in portrait is kept free. With height 1000, portrait and
        // a 50 ad, the bounds run from y 50 with height 850.
        float top = engine.height * (engine.landscape ? 0.86f : 0.9f);
        currentBounds.set(0, bottom, engine.width, top - bottom);

        float barY = currentBounds.y + currentBounds.height - tabHeight;
        tab1.set(currentBounds.x + currentBounds.width * 0.02f, barY, currentBounds.width * 0.22f, tabHeight, false);
        tabLiked.set(currentBounds.x + currentBounds.width * 0.26f, barY, currentBounds.width * 0.18f, tabHeight, false);
        tabThread.set(currentBounds.x + currentBounds.width * 0.46f, barY, currentBounds.width * 0.18f, tabHeight, false);
        // The board menu sits at the right end of the tab bar, with the new-tile button one step
        // to its left.
        boardMenuButton.set(currentBounds.x + currentBounds.width - tabHeight * 1.1f, barY + tabHeight * 0.1f, tabHeight * 0.8f, tabHeight * 0.8f, true);
        newTileButton.set(currentBounds.x + currentBounds.width - tabHeight * 2.2f, barY + tabHeight * 0.15f, tabHeight * 0.7f, tabHeight * 0.7f, true);
        tabGlitterer.resize();

        // Every tab's content area lies under the tab bar.
        tableArea.set(currentBounds.x, currentBounds.y, currentBounds.width, currentBounds.height - tabHeight);
        for (Scroller s : scrollers) {
            s.init(tableArea.x, tableArea.y, tableArea.width, tableArea.height);
        }
        // Runs after the scrollers so the table takes the new area without losing its cards.
        resizeCardTable();

        // A scheduled thread view switches on to its own tab once the fragment renders.
        if (firstOpen) {
            scheduleTabChange(tab1);
        }
        firstOpen = false;
        // Runs on every open, so the board, liked or thread content is refreshed each time.
        loadContents();
    }

    @Override
    public void loadContents() {
        if (!initialized) {
            return;
        }
        if (scroller == scrollerBoard) {
            loadBoard();
        } else if (scroller == scrollerLiked) {
            // Liked content is fetched again on every load, first page only. The pane is drawn at
            // once from the current lists, then rebuilt as replies arrive.
            engine.netManager.getFavThreads(0);
            engine.netManager.getLikedPosts(0, LIKED_PAGE);
            engine.alertManager.alert(engine.languageManager.getLang("ALERT_BOARD_VIEWING_LIKED_TILES_POSTS"));
            rebuildLikedPane();
        } else if (scroller == scrollerThread) {
            rebuildThreadPane();
        }
        super.loadContents();
    }

    /**
     * The table shows the focused board; a new board (or a cleared table) empties it and asks for
     * the first page, otherwise the cards are only laid out again.
     */
    private void loadBoard() {
        scrollerBoard.clear();
        scrollerBoard.initBlankPane(paneBoard, "", null);
        scrollerBoard.addPane(paneBoard);
        paneBoard.setBackgroundVisibility(false);

        boardTable.onFocused();
        RoomGroupCG board = engine.wallManager.getFocusRoomGroup();
        // The check compares references, so only the same board object keeps the loaded cards.
        if (board != loadedBoard || !tableOpened) {
            loadedBoard = board;
            boardGotten = false;
            boardTable.clear();
            boardTable.open(tableArea.x, tableArea.y, tableArea.width, tableArea.height);
            tableOpened = true;
            // With no focused board, the table is opened empty and nothing is asked, so
            // boardGotten stays false and no empty picture shows.
            if (board != null) {
                engine.wallManager.loadInitialRoomGroups(boardTable);
            }
            setLabels();
        } else {
            boardTable.openCards();
            if (board != null) {
                boardTable.checkScrollCallbacks();
            }
        }
        boardTable.keepUpdatingUI();
    }

    /* ---- GameProvider hooks: the board ---- */

    /** A page of the focused board; a late page of another board is dropped. */
    public void onNewWallThreads(List<WallThread> wallThreads, boolean maxReached) {
        // Set before the checks, so the empty picture can appear even when this page is dropped.
        boardGotten = true;
        if (!initialized || !tableOpened) {
            return;
        }
        List<WallThread> threads = new ArrayList<WallThread>();
        for (WallThread thread : wallThreads) {
            // Hidden threads and threads of another board are left out; with no loaded board,
            // every visible thread is kept.
            if (!thread.isHidden() && (loadedBoard == null || thread.getWall().getId() == loadedBoard.getId())) {
                threads.add(thread);
            }
        }
        boardTable.onNewWallThreads(threads, maxReached);
        boardTable.keepUpdatingUI();
    }

    /** The table follows new bounds without losing its cards. */
    public void resizeCardTable() {
        if (boardTable != null && tableOpened) {
            // The bounds are changed in place, and the cards are laid out again in the new area.
            boardTable.getBounds().set(tableArea);
            boardTable.openCards();
            boardTable.keepUpdatingUI();
        }
    }

    /** Empties the table; the next board load asks for the first page again. */
    public void clearWallCardTable() {
        if (boardTable != null && tableOpened) {
            boardTable.clear();
        }
        // Clearing loadedBoard makes the next board load ask for the first page again, even for
        // the same board.
        loadedBoard = null;
        boardGotten = false;
    }

    /** Sparkles on the board tab for a moment, after a board switch. */
    public void scheduleTabGlare() {
        // Seconds of glitter. Its alpha is min(1, glareTime), so it shows fully for 0.6 s, then
        // fades over the last second.
        glareTime = 1.6f;
    }

    /* ---- GameProvider hooks: liked content ---- */

    public void onFavWallThreads(List<WallThread> wallThreads, boolean maxReached) {
        // Each reply replaces the whole list.
        likedThreads = new ArrayList<WallThread>(wallThreads);
        rebuildLikedPane();
    }

    public void onFavThreadPosts(List<WallPost> posts) {
        likedPosts = new ArrayList<WallPost>(posts);
        rebuildLikedPane();
    }

    private void rebuildLikedPane() {
        if (!initialized) {
            return;
        }
        Rectangle area = scrollerLiked.drawBounds;
        float top = area.y + area.height;
        scrollerLiked.initBlankPane(paneLiked, "", null);
        addTitle(paneLiked, engine.languageManager.getLang("GENERAL_THREADS"), area, top);
        for (WallThread thread : likedThreads) {
            if (!thread.isHidden()) {
                SlideWallPost slide = new SlideWallPost(engine);
                slide.init(thread, area.x, top, area.width, paneLiked);
                slide.linkMode = true;
                paneLiked.addSlide(slide);
            }
        }
        addTitle(paneLiked, engine.languageManager.getLang("GENERAL_POSTS"), area, top);
        for (WallPost post : likedPosts) {
            if (!post.isHidden()) {
                SlideWallPost slide = new SlideWallPost(engine);
                slide.init(post, area.x, top, area.width, paneLiked);
                slide.linkMode = true;
                paneLiked.addSlide(slide);
            }
        }
        // The pane is added only once; later rebuilds refill it in place.
        if (!scrollerLiked.getPanes().contains(paneLiked)) {
            scrollerLiked.addPane(paneLiked);
        }
        paneLiked.setBackgroundVisibility(false);
        scrollerLiked.updateUi();
    }

    private void addTitle(Pane pane, String title, Rectangle area, float top) {
        SlideTitle slide = new SlideTitle(engine);
        slide.init(title, area.x, top, area.width, pane, navColor);
        pane.addSlide(slide);
    }

    /* ---- the thread view ---- */

    /**
     * Opens a thread: the GameProvider sets the wall focus first, and the view animates out of the
     * tapped card's rectangle. From outside the board screen (a profile's tiles, a deep link) it
     * moves there.
     */
    public void onThreadClicked(WallThread thread, float x, float y, float w, float h) {
        viewThread(0);

        // The grow animation plays only when this fragment is on screen; otherwise the wall screen
        // is opened.
        if (opening || fullyOpen) {
            animStart.set(x, y, w, h);
            // A thread without its own colour animates in the underline colour.
            animColor.set(thread.getColor() != null ? thread.getColor() : underlineColor);
            animAge = 0;
            animating = true;
        } else {
            engine.transitionManager.transitionTo(EngineController.EngineStateType.WALL, false);
        }
        // A tile tapped on a profile is read on the board, so the profile makes way.
        FragmentBase profile = engine.game.getFragment(EngineController.FragmentStateType.PROFILE);
        if (profile != null && (profile.opening || profile.fullyOpen)) {
            profile.close();
        }
    }

    /**
     * Shows the focused thread from the given post (0 for its first post). The focus may be set
     * right after this call, so the view is built on the next render.
     */
    public void viewThread(int postId) {
        threadViewScheduled = true;
        scheduledPostId = postId;
    }

    public void scheduleOpeningOfFirstPostInNextGet() {
        openFirstPostOnNextGet = true;
    }

    public void clearAnimThread() {
        animating = false;
    }

    /** The thread header keeps the thread's picture while the thread view is shown. */
    public boolean getShouldSlideShowStickyPic() {
        return initialized && scroller == scrollerThread;
    }

    private void checkScheduledThreadView() {
        WallThread thread = engine.wallManager.getFocusWallThread();
        // The schedule stays pending until the wall focus holds a thread.
        if (!threadViewScheduled || thread == null) {
            return;
        }
        threadViewScheduled = false;
        // Reopening the same thread keeps its posts, opened responses and header.
        if (thread != viewedThread) {
            viewedThread = thread;
            threadPosts.clear();
            shownResponses.clear();
            headerSlide = null;
        }
        jumpPostId = scheduledPostId;
        // A jump asks for the page around that post; otherwise -1 and start 0 ask for the first
        // page.
        requestPosts(REQUEST_FRESH, jumpPostId > 0 ? jumpPostId : -1, 0, POSTS_PAGE);
        rebuildThreadPane();
        if (focusTab != tabThread) {
            scheduleTabChange(tabThread);
        }
    }

    private void requestPosts(int kind, int postId, int start, int length) {
        if (viewedThread == null) {
            return;
        }
        postsRequest = kind;
        postsPending = true;
        // A fresh request clears both end marks so paging can run again either way.
        if (kind == REQUEST_FRESH) {
            postsEndReached = false;
            postsStartReached = false;
        }
        engine.netManager.getTopPosts(viewedThread, postId, start, length);
    }

    public void setThreadPostsPending(boolean pending) {
        postsPending = pending;
        // Cancelling the pending state also forgets the kind, so a late reply is treated as
        // unrequested.
        if (!pending) {
            postsRequest = REQUEST_NONE;
        }
    }

    /**
     * A fresh request replaces the shown posts (keeping the opened ones open), a page forward or
     * back is merged in order. A short page marks that end of the thread.
     */
    public void onNewThreadPosts(List<WallPost> posts, boolean clear) {
        postsPending = false;
        // The kind is read and reset before the checks, so a dropped reply still frees paging.
        int kind = postsRequest;
        postsRequest = REQUEST_NONE;
        if (!initialized || viewedThread == null) {
            return;
        }

        List<WallPost> received = new ArrayList<WallPost>();
        for (WallPost post : posts) {
            // Posts of other threads, such as a late reply for a previous thread, are dropped by
            // reference.
            if (post.getThread() == viewedThread) {
                received.add(post);
            }
        }

        // A reply that arrives with nothing requested replaces the list only when the server marks
        // it clear.
        boolean replace = kind == REQUEST_FRESH || (kind == REQUEST_NONE && clear);
        if (replace) {
            threadPosts.clear();
        }
        int added = 0;
        for (WallPost post : received) {
            // Posts already shown are skipped, so added counts only new ones.
            if (!threadPosts.contains(post)) {
                threadPosts.add(post);
                added++;
            }
        }
        // Ascending order id. Collections.sort is stable, so equal ids keep their arrival order.
        Collections.sort(threadPosts, new Comparator<WallPost>() {
            @Override
            public int compare(WallPost a, WallPost b) {
                return a.getOrderId() < b.getOrderId() ? -1 : (a.getOrderId() > b.getOrderId() ? 1 : 0);
            }
        });

        // A previous page ends the thread's start only when it adds nothing. A next or fresh page
        // ends the thread when it is short, adds nothing, or is the jump to the end. For example,
        // 9 posts when 15 were asked for mark the end.
        if (kind == REQUEST_PREVIOUS) {
            if (added == 0) {
                postsStartReached = true;
            }
        } else if (received.size() < POSTS_PAGE || added == 0 || (kind == REQUEST_FRESH && lastRequestWasEnd)) {
            postsEndReached = true;
        }
        lastRequestWasEnd = false;

        // Posts put in front of the shown ones must not move what the user is reading.
        SlideWallPost anchor = null;
        float anchorY = 0;
        // The row that was first before the rebuild is the anchor, with its y before the rebuild.
        if (kind == REQUEST_PREVIOUS && added > 0) {
            for (SlideWallPost slide : postSlides.values()) {
                if (slide.isFirstPost) {
                    anchor = slide;
                    anchorY = slide.marginBounds.y;
                }
            }
        }

        rebuildThreadPane();

        if (anchor != null) {
            // The layout is updated first so the anchor's new position can be read.
            scrollerThread.updateUi();
            // scrollY is reduced by the distance the anchor moved. Moving from y 800 to 200 takes
            // 600 off scrollY.
            scrollerThread.scrollY -= anchorY - anchor.marginBounds.y;
            scrollerThread.updateUi();
        }

        // A jump to a response opens its post (or the first one) so its responses load.
        if (openFirstPostOnNextGet && threadPosts.size() > 0) {
            openFirstPostOnNextGet = false;
            WallPost target = threadPosts.get(0);
            // The jumped-to post wins if present; otherwise the first post is opened.
            for (WallPost post : threadPosts) {
                if (post.getId() == jumpPostId) {
                    target = post;
                }
            }
            SlideWallPost slide = postSlides.get(target);
            if (slide != null && !slide.isOpen) {
                // checkPostExpansions picks up the opened drawer on the next input frame and
                // fetches its responses.
                engine.wallManager.setFocusWallPost(target);
                slide.open();
            }
        }
    }

    /** The last post row came into view: the next page, unless the thread ended. */
    public void notifyOfLastPostRender(WallPost lastRenderedPost) {
        // Only one posts request runs at a time.
        if (postsPending || postsEndReached || scroller != scrollerThread || threadPosts.isEmpty()) {
            return;
        }
        // Only the real last post triggers the next page, not a row that was last on screen.
        if (lastRenderedPost == threadPosts.get(threadPosts.size() - 1)) {
            // The next page starts after the last order. Last order 29 asks for 30 onward, 15
            // posts.
            requestPosts(REQUEST_NEXT, -1, lastRenderedPost.getOrderId() + 1, POSTS_PAGE);
        }
    }

    /** The first post row came into view: the page before it, if the thread starts earlier. */
    public void notifyOfFirstPostRender(WallPost firstRenderedPost) {
        if (postsPending || postsStartReached || scroller != scrollerThread || threadPosts.isEmpty()) {
            return;
        }
        int order = firstRenderedPost.getOrderId();
        // Order 0 has nothing before it, and orders at POSTS_END or above never ask backwards.
        if (firstRenderedPost == threadPosts.get(0) && order > 0 && order < POSTS_END) {
            // For example, first order 20 asks for start 5 and length 15, and order 7 asks for
            // start 0 and length 7.
            int start = Math.max(0, order - POSTS_PAGE);
            requestPosts(REQUEST_PREVIOUS, -1, start, order - start);
        }
    }

    /** The responses of one post (all of them); shown under it when it is open. */
    public void onNewPostResponses(List<WallResponse> responses) {
        Map<WallPost, List<WallResponse>> byPost = new HashMap<WallPost, List<WallResponse>>();
        for (WallResponse response : responses) {
            // Responses are grouped by their post object.
            if (!byPost.containsKey(response.getPost())) {
                byPost.put(response.getPost(), new ArrayList<WallResponse>());
            }
            byPost.get(response.getPost()).add(response);
        }
        boolean changed = false;
        for (Map.Entry<WallPost, List<WallResponse>> entry : byPost.entrySet()) {
            // Responses of posts that are not open are dropped, and an open post's list is
            // replaced, not merged.
            if (shownResponses.containsKey(entry.getKey())) {
                List<WallResponse> list = entry.getValue();
                Collections.sort(list, new Comparator<WallResponse>() {
                    @Override
                    public int compare(WallResponse a, WallResponse b) {
                        // Oldest first; responses with the same time go by ascending id.
                        if (a.getCreateTime() != b.getCreateTime()) {
                            return a.getCreateTime() < b.getCreateTime() ? -1 : 1;
                        }
                        return a.getId() < b.getId() ? -1 : (a.getId() > b.getId() ? 1 : 0);
                    }
                });
                shownResponses.put(entry.getKey(), list);
                changed = true;
            }
        }
        if (changed) {
            rebuildThreadPane();
        }
    }

    /** The new post is at the end of the thread, so the last page is shown. */
    public void onSubmitPostSuccess() {
        if (initialized && viewedThread != null) {
            // Marks the reply as the end of the thread whatever its size.
            lastRequestWasEnd = true;
            // Starting at POSTS_END asks the server for the last page.
            requestPosts(REQUEST_FRESH, -1, POSTS_END, POSTS_PAGE);
        }
    }

    /** The post responded to is opened (or its responses fetched again when it already is). */
    public void onSubmitResponseSuccess() {
        WallPost post = engine.wallManager.getFocusWallPost();
        SlideWallPost slide = post != null ? postSlides.get(post) : null;
        if (slide == null) {
            return;
        }
        // A drawer that is closing counts as closed, so it is opened again instead.
        if (slide.isOpen && !slide.closing) {
            engine.netManager.getPostReplies(post);
        } else {
            slide.open();
        }
    }

    /**
     * Lays the thread pane out again from the data: the header, then each visible post followed
     * by its responses when it is open. Rows are kept per object, so open drawers stay open.
     */
    private void rebuildThreadPane() {
        if (!initialized) {
            return;
        }
        Rectangle area = scrollerThread.drawBounds;
        float top = area.y + area.height;
        List<SlideBase> slides = new ArrayList<SlideBase>();

        if (viewedThread != null) {
            // The header row is made again only when the viewed thread changes.
            if (headerSlide == null || headerSlide.thread != viewedThread) {
                headerSlide = new SlideWallPost(engine);
                headerSlide.init(viewedThread, area.x, top, area.width, paneThread);
            }
            slides.add(headerSlide);

            List<WallPost> visible = new ArrayList<WallPost>();
            for (WallPost post : threadPosts) {
                if (!post.isHidden()) {
                    visible.add(post);
                }
            }
            // These maps replace the caches, so rows for posts or responses no longer shown are
            // dropped.
            Map<WallPost, SlideWallPost> keptPosts = new HashMap<WallPost, SlideWallPost>();
            Map<WallResponse, SlideWallPost> keptResponses = new HashMap<WallResponse, SlideWallPost>();
            for (int i = 0; i < visible.size(); i++) {
                WallPost post = visible.get(i);
                SlideWallPost slide = postSlides.get(post);
                if (slide == null) {
                    slide = new SlideWallPost(engine);
                    slide.init(post, area.x, top, area.width, paneThread);
                }
                // The first and last marks are recomputed on every rebuild; the first mark is what
                // keeps the view steady when earlier posts arrive.
                slide.isFirstPost = i == 0;
                slide.isLastPost = i == visible.size() - 1;
                keptPosts.put(post, slide);
                slides.add(slide);

                List<WallResponse> responses = shownResponses.get(post);
                if (responses != null) {
                    for (WallResponse response : responses) {
                        // Hidden responses stay in the list but get no row.
                        if (response.isHidden()) {
                            continue;
                        }
                        SlideWallPost responseSlide = responseSlides.get(response);
                        if (responseSlide == null) {
                            responseSlide = new SlideWallPost(engine);
                            responseSlide.init(response, area.x, top, area.width, paneThread);
                        }
                        keptResponses.put(response, responseSlide);
                        slides.add(responseSlide);
                    }
                }
            }
            postSlides = keptPosts;
            responseSlides = keptResponses;
        }

        // With no viewed thread the pane is emptied; the layout itself waits for the scroller's
        // scheduled update.
        scrollerThread.initBlankPane(paneThread, "", slides);
        if (!scrollerThread.getPanes().contains(paneThread)) {
            scrollerThread.addPane(paneThread);
        }
        paneThread.setBackgroundVisibility(false);
        scrollerThread.scheduleUiUpdate();
    }

    /**
     * A post row's drawer is its "open" state: opening it shows its responses (fetching them),
     * closing it hides them.
     */
    private void checkPostExpansions() {
        List<WallPost> opened = new ArrayList<WallPost>();
        List<WallPost> closed = new ArrayList<WallPost>();
        for (Map.Entry<WallPost, SlideWallPost> entry : postSlides.entrySet()) {
            // A drawer that is closing already counts as closed, so its responses hide as soon as
            // it starts to close.
            boolean expanded = entry.getValue().isOpen && !entry.getValue().closing;
            boolean shown = shownResponses.containsKey(entry.getKey());
            if (expanded && !shown) {
                opened.add(entry.getKey());
            } else if (!expanded && shown) {
                closed.add(entry.getKey());
            }
        }
        for (WallPost post : opened) {
            // The empty list marks the post as shown at once, so the fetch is not sent again on
            // each frame while the reply is on its way.
            shownResponses.put(post, new ArrayList<WallResponse>());
            engine.netManager.getPostReplies(post);
        }
        for (WallPost post : closed) {
            shownResponses.remove(post);
        }
        if (opened.size() + closed.size() > 0) {
            rebuildThreadPane();
        }
    }

    /* ---- drawing and input ---- */

    @Override
    public void render(SpriteBatch batch, float delta) {
        setScissorStencil(true);
        super.render(batch, delta);
        if (fullyOpen) {
            engine.fragmentManager.setUsesStageArea(true);
        }
        // The thread view is built here, after any same-frame change of the wall focus.
        checkScheduledThreadView();
        checkHidePopupClosed();

        batch.begin();
        engine.game.assetProvider.fontMain.setColor(1, 1, 1, 1);
        for (Button b : tabs) {
            // The posts tab stays hidden until a thread has been viewed; updateInput uses the same
            // rule.
            if (b != tabThread || viewedThread != null) {
                b.render(batch, delta);
                b.renderText(batch, engine.game.assetProvider.fontMain, 0.55f, engine.game.assetProvider.fontScaleMedium * 0.8f);
            }
        }
        boardMenuButton.render(batch, delta);
        newTileButton.render(batch, delta);

        if (glareTime > 0) {
            glareTime -= delta;
            tabGlitterer.render(batch, delta, Math.min(1f, glareTime));
        }

        // The opened thread grows out of the tapped card into the view.
        if (animating) {
            animAge += delta;
            // The animation takes 0.35 s. Halfway, t 0.5 gives e 0.75 with pow2Out, at alpha 0.4.
            float t = Math.min(1f, animAge / 0.35f);
            float e = Interpolation.pow2Out.apply(t);
            animRect.set(animStart.x + (tableArea.x - animStart.x) * e, animStart.y + (tableArea.y - animStart.y) * e,
                    animStart.width + (tableArea.width - animStart.width) * e, animStart.height + (tableArea.height - animStart.height) * e);
            batch.setColor(animColor.r, animColor.g, animColor.b, 0.8f * (1f - t));
            batch.draw(engine.game.assetProvider.pane, animRect.x, animRect.y, animRect.width, animRect.height);
            if (t >= 1f) {
                animating = false;
            }
        }
        batch.setColor(1, 1, 1, 1);
        batch.end();
    }

    /**
     * Removed content comes back marked hidden, so after the remove popup closes the board, the
     * posts or the responses it was on are fetched again (and the hidden ones left out).
     */
    private void checkHidePopupClosed() {
        // The popup counts as up until it starts closing.
        for (FragmentBase open : engine.fragmentManager.getOpenFragments()) {
            if (open instanceof HideFragment && !open.closing) {
                hidePopupSeen = true;
                return;
            }
        }
        // The refetch below runs once, on the first frame after the popup is gone.
        if (!hidePopupSeen) {
            return;
        }
        hidePopupSeen = false;
        // A removed thread clears the board and returns to it. A removed post refetches the first
        // page, and anything else refetches the focused post's responses.
        if (engine.transitionManager.getHideTarget() == ReportFragment.ReportTarget.THREAD) {
            clearWallCardTable();
            engine.game.goToMainWallTab();
        } else if (engine.transitionManager.getHideTarget() == ReportFragment.ReportTarget.POST) {
            requestPosts(REQUEST_FRESH, -1, 0, POSTS_PAGE);
        } else if (engine.wallManager.getFocusWallPost() != null) {
            engine.netManager.getPostReplies(engine.wallManager.getFocusWallPost());
        }
    }

    @Override
    public void onScrollerPreRenderCall(Scroller scroller, SpriteBatch batch, float delta, float offsetX, float alpha) {
    }

    /** The board tab draws its card table, or the empty-board picture, inside the scroller. */
    @Override
    public void onScrollerRenderCall(Scroller scroller, SpriteBatch batch, float delta, float offsetX, float alpha) {
        // Only the board tab draws here; the other tabs are plain panes.
        if (scroller != scrollerBoard) {
            return;
        }
        boardTable.render(batch, delta, offsetX * scroller.drawBounds.width, alpha);
        // The empty picture shows only after a reply with no cards. It is 40% of the smaller side,
        // centred, and slides with offsetX.
        if (boardGotten && !boardTable.hasCards) {
            float size = Math.min(tableArea.width, tableArea.height) * 0.4f;
            batch.setColor(1, 1, 1, 0.8f * alpha);
            batch.draw(engine.game.assetProvider.boardEmpty, tableArea.x + offsetX * tableArea.width + (tableArea.width - size) * 0.5f,
                    tableArea.y + (tableArea.height - size) * 0.5f, size, size);
            batch.setColor(1, 1, 1, 1);
        }
    }

    @Override
    public void onScrollerUpdateInput(Scroller scroller, float delta) {
    }

    @Override
    public void onTabOpened() {
        if (focusTab == tab1 && boardTable != null) {
            boardTable.keepUpdatingUI();
        }
        super.onTabOpened();
    }

    /** Back from the liked or thread tab returns to the board tab. */
    @Override
    public boolean onBackPressed() {
        // On the board tab, false leaves the back press unhandled here.
        if (focusTab != null && focusTab != tab1) {
            scheduleTabChange(tab1);
            return true;
        }
        return false;
    }

    @Override
    public void updateInput(float delta) {
        super.updateInput(delta);
        // Input is handled once per frame: a tab tap skips the buttons and the scroller, and the
        // board menu skips new-tile.
        boolean go = true;
        for (Button b : tabs) {
            if ((b != tabThread || viewedThread != null) && b.checkInput()) {
                scheduleTabChange(b);
                go = false;
            }
        }
        if (go && boardMenuButton.checkInput()) {
            engine.game.openFragment(EngineController.FragmentStateType.LEFT_MENU_BOARDS, false);
            go = false;
        }
        if (go && newTileButton.checkInput()) {
            engine.game.openFragment(EngineController.FragmentStateType.NEW_THREAD, false);
            go = false;
        }
        if (go) {
            scroller.updateInput(delta);
            if (scroller == scrollerBoard) {
                boardTable.updateInput(delta);
            } else if (scroller == scrollerThread) {
                // Drawers are checked after the scroller's input, so a drawer toggled this frame
                // is caught.
                checkPostExpansions();
            }
        }
    }
}
