/*
 * Lays out data-backed cards in a grid inside a rectangle and either swaps whole pages of them or
 * scrolls them under touch, asking the network manager for more items as the user nears either end
 * of what is loaded. init builds two equal pools of cards for the table type, open sizes the cards
 * from the screen, and openCards fits rows and columns into the bounds. In scroll mode the active
 * pool works as a ring: slots firstActiveSlot to lastActiveSlot hold order ids firstOrderId to
 * lastOrderId, and a card's centre follows from its order id and scrollTop. updateInput moves
 * scrollTop and fires page requests, whose replies arrive through the on... handlers or
 * onAutomaticNetResponse and are placed by the hydrate methods. render then repositions and draws
 * the cards, while in page mode each reply retires the current pool and fills the other.
 */
package com.briradex.engine.ui.element;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.StoreManager;
import com.briradex.engine.assets.ScrollingCacheableWrapper;
import com.briradex.engine.network.NetIntent;
import com.briradex.engine.orm.CharmItem;
import com.briradex.engine.orm.RoomGroupCG;
import com.briradex.engine.orm.UserCharm;
import com.briradex.engine.orm.UserItem;
import com.briradex.engine.orm.WallThread;
import com.briradex.engine.ui.base.CardBase;
import com.briradex.engine.ui.cards.CacheableWrapperCard;
import com.briradex.engine.ui.cards.CharmItemCard;
import com.briradex.engine.ui.cards.HardCurPurchasableCard;
import com.briradex.engine.ui.cards.InternalCurrencyPurchasableCard;
import com.briradex.engine.ui.cards.RoomGroupCard;
import com.briradex.engine.ui.cards.ThreadCard;
import com.briradex.engine.ui.cards.UserCharmCard;
import com.briradex.engine.ui.cards.UserItemCard;
import com.briradex.engine.ui.cards.UserVipBadgeCard;
import com.briradex.engine.ui.cards.UserVipThemeCard;
import com.smartfoxserver.v2.entities.data.ISFSObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * render, updateInput, clear and every data handler are synchronized on the table instance, so a
 * reply that reshapes the ring cannot run in the middle of a frame's input or drawing pass.
 */
public class CardTable {

    public Rectangle getBounds() {
        return bounds;
    }

    EngineController engine;

    /**
     * Filled only for ROOMS tables in init, from the language manager; for every other type it
     * stays null.
     */
    public String onlineString;


    /**
     * Size of each of the two card pools, and the modulus used when slot indices wrap around the
     * scroll ring.
     */
    int maxCards;
    /**
     * Span of order ids (lastOrderId - firstOrderId) beyond which a hydrate call drops one card
     * from the opposite end of the window; init sets it to 55% of maxCards, e.g. 88 for a pool of
     * 160.
     */
    int maxActiveCards;
    public Rectangle bounds;
    /**
     * The two pools built by init; cards and leavingCards point at them, and in page mode every
     * new page swaps which pool plays which role.
     */
    List<CardBase> cardSet1;
    List<CardBase> cardSet2;
    List<CardBase> cards;
    List<CardBase> leavingCards;
    /**
     * Touch position in bottom-left-origin coordinates; lastTouch holds the previous frame's value
     * so a drag step is the difference between them.
     */
    Vector2 touch;
    Vector2 lastTouch;
    /**
     * Scroll amount per frame carried on after release; it decays toward zero in updateScroll and
     * is clamped to plus or minus 7% of mindim.
     */
    float lastMomentum;

    /**
     * Indices into cards of the first and last occupied ring slots; after wrap-around
     * lastActiveSlot can be numerically smaller than firstActiveSlot.
     */
    int  firstActiveSlot;
    int  lastActiveSlot;

    /**
     * Lowest order id currently held in the scroll window. Together with lastOrderId it starts at
     * 0, and while the two are equal page requests start at lastOrderId itself rather than at the
     * id after it.
     */
    int  firstOrderId;
    boolean isUserFavedRoomList;

    public boolean isUserTileCreatedList() {
        return isUserTileCreatedList;
    }

    public void setIsUserTileCreatedList(boolean isUserTileCreatedList) {
        this.isUserTileCreatedList = isUserTileCreatedList;
    }

    boolean isUserTileCreatedList;

    int  lastOrderId;
    float cardWidth;
    /**
     * cardHeight is cardWidth times this value, so the ROOMS setting of 0.65 makes cards 65% as
     * tall as they are wide.
     */
    float widthToHeightRatio;
    /**
     * Set to 1 by pageForwardTiles and to -1 by pagePreviousTiles before they send a request.
     */
    public float pageDirection;

    public boolean isUserFavedRoomList() {
        return isUserFavedRoomList;
    }

    public void setIsUserFavedRoomList(boolean isUserFavedRoomList) {
        this.isUserFavedRoomList = isUserFavedRoomList;
    }

    public CardBase getLastCard() {
        return cards.get(lastActiveSlot);
    }

    public void checkLikedButtons() {
        if(tableType == CardTableType.ROOMS) {
            for(CardBase base:cardSet1) {
                ((RoomGroupCard)base).updateStarButtonDisplay();
            }
            for(CardBase base:cardSet2) {
                ((RoomGroupCard)base).updateStarButtonDisplay();
            }
        }
    }

    public int getCurrentPageCards() {
        return currentPageCards;
    }

    public void setCurrentPageCards(int currentPageCards) {
        this.currentPageCards = currentPageCards;
    }

    /**
     * rows * columns as computed by openCards; used as the page size in every request.
     */
    int  currentPageCards;
    public float cardHeight;

    /**
     * True only while a drag that began inside bounds is in progress.
     */
    boolean touched;
    /**
     * True while lastMomentum is still moving the list after the finger has lifted.
     */
    boolean autoScrolling;
    /**
     * lm2 and lm3 hold the drag deltas of the previous frame and the frame before it, which are
     * averaged with the current delta to give lastMomentum.
     */
    float lm2;
    float lm3;
    /**
     * Drag distance accumulated since touch down; once its magnitude passes 0.5% of mindim, the
     * gesture counts as a scroll instead of a tap.
     */
    float scrollDif;



    boolean isOpen;
    boolean initialized;
    boolean hasBeenOpened;
    /**
     * When true, render recomputes every active card's Y from scrollTop and calls updateUIChange.
     */
    boolean needsUiUpdate;
    boolean opening;
    boolean cardsRecycled;
    boolean scrollingLocked;
    boolean disableAutoHeightFit;
    /**
     * Set by keepUpdatingUI so that render keeps needsUiUpdate on for one more frame instead of
     * clearing it.
     */
    boolean updateRequestedThisTick;
    /**
     * maxReached is the server's end-of-list flag. maxReachedAt is reset to 0 by open and only
     * ever lowered to lastOrderId in the forward branches of the handlers; both feed the
     * forward-request test and the end clamp in updateScroll.
     */
    boolean maxReached;
    int maxReachedAt;
    public boolean hasCards;

    /**
     * Y of the top edge of the first row. It starts at the top of bounds, grows when the content
     * is pushed upward to reveal later rows, and updateScroll never lets it fall below the top of
     * bounds.
     */
    float scrollTop;

    float width;

    /**
     * Gaps between cards and around the grid, derived in openCards from the space the whole cards
     * leave unused.
     */
    float xBuffer;
    float yBuffer;

    public int columns;
    int rows;
    ListIterator<CardBase> renderIterator;


    PageMode pageMode;
    /**
     * While true, cards get no input, so a finger that is dragging or flinging the list never
     * triggers a card tap.
     */
    boolean scrollingSoLockOutInput;

    /**
     * Set by the data handlers and cleared by the next render pass that repositions cards; while
     * set, checkScrollRequests sends nothing, so the edge test never runs against cards that have
     * not been moved yet.
     */
    boolean waitingForThreadUpdates;
    private NetIntent populateNetIntent;

    public void setCardGoalClickType(CardTableClickGoalType tableClickGoalType) {
        this.tableClickGoalType = tableClickGoalType;
    }

    public enum CardTableClickGoalType {
        SET_MAIN_CHARM,
        USE_CHARM_FOR_ITEM,
        HIGHLIGHT_ITEM_ON_CHARM,
        GIFT_ITEM_TO_USER,
        USE_ITEM_ON_CHARM

    }
    public CardTableClickGoalType tableClickGoalType;

    public enum PageMode {
        PAGE,
        SCROLL
    }

    public enum CardTableType {
        ROOMS,
        USER_CHARMS,
        VIP_THEMES,
        VIP_BADGES,
        THREADS,
        CACHEABLE,
        SHOP_HARD_CUR_PURCHASABLES,
        SHOP_INTERNAL_PURCHASABLES,
        USER_ITEMS,
        USER_CHARM_ITEMS,
        SHOP_ITEMS
    }

    public CardTableType tableType;

    private int focusUserId;
    float targetWidth;
    Vector2 center;
    float openTime;
    float openAge;
    float openAlpha;

    boolean unhideOnTimer;
    /**
     * Seconds the menu may stay fully hidden while idle before it reappears by itself; open sets
     * this to 15.
     */
    float unhideTimerTime;
    float unhideTimerAge;
    boolean timerUnhideAttempted;

    boolean hidingMenu;
    float scrollingMenuAlpha;
    /**
     * Sum of forward scroll since the last backward step; hideMenu is called once it passes 10% of
     * mindim.
     */
    float scrollingMenuHideThresholder;
    float extraXSpace;
    /**
     * Scale factor for card width and height; the value 0 means no scaling is applied.
     */
    float cardShrinker;
    float extraYSpace;




    public void setAutomaticallyPopulateResults(boolean automaticallyPopulateResults) {
        this.automaticallyPopulateResults = automaticallyPopulateResults;
    }

    public void setPopulateNetIntent(NetIntent populateNetIntent) {
        this.populateNetIntent = populateNetIntent;
    }

    public void setPopulateExtraId(int extraPopulateId) {
        this.extraPopulateId = extraPopulateId;
    }

    /**
     * Requests the first page for generic tables. On a fresh table, first and last order ids are
     * both 0, so the request starts at 0; once 0 to 11 are loaded it starts at 12.
     */
    public void loadInitialObjects() {
        if(getFirstActiveOrderId() == getLastActiveOrderId()) {
            engine.netManager.getCardTableItem(this,getLastActiveOrderId(),getCurrentPageCards(),focusUserId,extraPopulateId,automaticallyPopulateResults);
        } else {
            engine.netManager.getCardTableItem(this, getLastActiveOrderId() + 1, getCurrentPageCards(), focusUserId, extraPopulateId,automaticallyPopulateResults);
        }
    }

    /**
     * Passed unchanged to every getCardTableItem request along with focusUserId.
     */
    int extraPopulateId;
    public boolean automaticallyPopulateResults;

    public NetIntent getPopulateNetIntent() {
        return populateNetIntent;
    }

    public void setFocusUserId(int focusUserId) {
        this.focusUserId = focusUserId;
    }

    /**
     * Generic reply path for tables that are populated automatically. The optional "max" flag
     * updates maxReached before the list is handed to the matching handler; tables of other types
     * only get the flag update.
     */
    public void onAutomaticNetResponse(ISFSObject isfSObject) {
        if(isfSObject.containsKey("max")) {
            setMaxReached(isfSObject.getBool("max"));
        }

        // The charm and item metadata are extracted into the store manager before the list is
        // built, and then the matching handler places the entries.
        if(tableType == CardTableType.USER_CHARMS) {
            engine.storeManager.extractCharmData(isfSObject);
            onNewUserCharms(engine.storeManager.extractUserCharmList(isfSObject,false),maxReached);
        } else if(tableType == CardTableType.USER_ITEMS) {
            engine.storeManager.extractItemData(isfSObject);
            onNewUserItems(engine.storeManager.extractUserItemList(isfSObject,false),maxReached);
        } else if(tableType == CardTableType.USER_CHARM_ITEMS) {
            engine.storeManager.extractItemData(isfSObject);
            onNewCharmItems(engine.storeManager.extractCharmItemList(isfSObject),maxReached);
        }
        // Forces a reposition pass, then re-runs the edge test at once so that a reply which still
        // leaves the window short of an edge asks for the next page straight away.
        keepUpdatingUI();
        checkScrollCallbacks();
    }

    public CardTable(EngineController engine) {
        this.engine = engine;
    }

    /**
     * Must run before open or any other use, since it creates the pools, the touch vectors and
     * bounds. Every branch builds two pools of maxCards cards of one class and calls init on each
     * card, so a ROOMS table holds 260 card objects.
     */
    public void init(PageMode pageMode, CardTableType tableType) {
        this.tableType = tableType;
        this.pageMode = pageMode;
        touch = new Vector2(0,0);
        lastTouch = new Vector2(0,0);
        initialized = true;
        widthToHeightRatio = 1;
        pageDirection = 1.0f;
        cardSet1 = new ArrayList<CardBase>();
        cardSet2 = new ArrayList<CardBase>();
        bounds = new Rectangle(0,0,1,1);
        if(tableType == CardTableType.THREADS) {
            maxCards = 80;
            // Integer truncation of 55%: 80 * 0.55 gives 44 active cards.
            maxActiveCards = (int)(maxCards*0.55f);
            openTime = 0.4f;
            for(int i =0;i<maxCards;i++) {
                CardBase card = new ThreadCard(engine,this);
                card.init();
                cardSet1.add(card);
                card = new ThreadCard(engine,this);
                card.init();
                cardSet2.add(card);
            }
        } else if(tableType == CardTableType.ROOMS) {
            maxCards = 130;
            // 130 * 0.55 = 71.5, which truncates to 71.
            maxActiveCards = (int)(maxCards*0.55f);
            openTime = 0.4f;
            widthToHeightRatio = 0.65f;
            // Looked up once here so that room cards can read the label through the public field.
            onlineString = engine.languageManager.getLang("GENERAL_ONLINE");
            SmartLog.log("CardTable init() ROOMS maxCards: " + maxCards);
            for(int i =0;i<maxCards;i++) {
                CardBase card = new RoomGroupCard(engine,this);
                card.init();
                cardSet1.add(card);
                card = new RoomGroupCard(engine,this);
                card.init();
                cardSet2.add(card);
            }
        } else if(tableType == CardTableType.USER_CHARMS) {
            maxCards = 160;
            maxActiveCards = (int)(maxCards*0.55f);
            openTime = 0.4f;
            widthToHeightRatio = 1f;
            for(int i =0;i<maxCards;i++) {
                CardBase card = new UserCharmCard(engine,this);
                card.init();
                cardSet1.add(card);
                card = new UserCharmCard(engine,this);
                card.init();
                cardSet2.add(card);
            }
        } else if((tableType == CardTableType.SHOP_ITEMS) || (tableType == CardTableType.USER_ITEMS)) {
            maxCards = 160;
            maxActiveCards = (int)(maxCards*0.55f);
            openTime = 0.4f;
            widthToHeightRatio = 1f;
            for(int i =0;i<maxCards;i++) {
                CardBase card = new UserItemCard(engine,this);
                card.init();
                cardSet1.add(card);
                card = new UserItemCard(engine,this);
                card.init();
                cardSet2.add(card);
            }
        } else if(tableType == CardTableType.USER_CHARM_ITEMS) {
            maxCards = 140;
            maxActiveCards = (int)(maxCards*0.55f);
            openTime = 0.4f;
            widthToHeightRatio = 1f;
            for(int i =0;i<maxCards;i++) {
                CardBase card = new CharmItemCard(engine,this);
                card.init();
                cardSet1.add(card);
                card = new CharmItemCard(engine,this);
                card.init();
                cardSet2.add(card);
            }
        } else if(tableType == CardTableType.CACHEABLE) {
            maxCards = 160;
            maxActiveCards = (int)(maxCards*0.55f);
            openTime = 0.4f;
            widthToHeightRatio = 1f;
            for(int i=0;i<maxCards;i++) {
                CardBase card = new CacheableWrapperCard(engine,this);
                card.init();
                cardSet1.add(card);
                card = new CacheableWrapperCard(engine,this);
                card.init();
                cardSet2.add(card);
            }
        } else if(tableType == CardTableType.VIP_THEMES) {
            maxCards = 80;
            maxActiveCards = (int)(maxCards*0.55f);
            openTime = 0.4f;
            for(int i =0;i<maxCards;i++) {
                CardBase card = new UserVipThemeCard(engine,this);
                card.init();
                cardSet1.add(card);
                card = new UserVipThemeCard(engine,this);
                card.init();
                cardSet2.add(card);
            }
        } else if(tableType == CardTableType.VIP_BADGES) {
            maxCards = 80;
            maxActiveCards = (int)(maxCards*0.55f);
            openTime = 0.4f;
            for(int i =0;i<maxCards;i++) {
                CardBase card = new UserVipBadgeCard(engine,this);
                card.init();
                cardSet1.add(card);
                card = new UserVipBadgeCard(engine,this);
                card.init();
                cardSet2.add(card);
            }
        }   else if(tableType == CardTableType.SHOP_HARD_CUR_PURCHASABLES) {
            maxCards = 80;
            maxActiveCards = (int)(maxCards*0.55f);
            openTime = 0.4f;
            for(int i =0;i<maxCards;i++) {
                CardBase card = new HardCurPurchasableCard(engine,this);
                card.init();
                cardSet1.add(card);
                card = new HardCurPurchasableCard(engine,this);
                card.init();
                cardSet2.add(card);
            }
        } else if(tableType == CardTableType.SHOP_INTERNAL_PURCHASABLES) {
            maxCards = 80;
            maxActiveCards = (int)(maxCards*0.55f);
            openTime = 0.4f;
            for(int i =0;i<maxCards;i++) {
                CardBase card = new InternalCurrencyPurchasableCard(engine,this);
                card.init();
                cardSet1.add(card);
                card = new InternalCurrencyPurchasableCard(engine,this);
                card.init();
                cardSet2.add(card);
            }
        } else {
            // An unhandled type leaves both pools empty and maxCards at 0, so later ring
            // arithmetic and calls such as cards.get have nothing to work with.
            SmartLog.log("CARDTABLE ERROR need to specify card details, size, type for table type");
        }
        // Starts with cardSet1 as the visible pool; the page-mode handlers use cardsRecycled to
        // decide which pool comes next.
        cardsRecycled = false;
        cards = cardSet1;
        leavingCards = cardSet2;
    }

    public void onFocused() {
        unhideMenu();
    }

    public EngineController getEngine() {
        return engine;
    }

    public void setEngine(EngineController engine) {
        this.engine = engine;
    }

    public void lockScrolling() {
        this.scrollingLocked = true;
    }

    public void setCardShrinker(float cardShrinker) {
        this.cardShrinker = cardShrinker;
    }

    /**
     * Resets the end-of-list state and menu fade, sizes the cards from the screen, starts the open
     * animation and lays out the grid. It does not touch the ring indices or the loaded data.
     */
    public void open(float sX,float sY,float width,float height) {
        hasBeenOpened = true;
        hasCards = false;
        maxReached = false;
        maxReachedAt = 0;
        scrollingMenuAlpha = 1.0f;
        hidingMenu = false;
        scrollingMenuHideThresholder = 0;
        bounds.set(sX,sY,width,height);
        // The first row is placed against the top edge of bounds.
        scrollTop = bounds.y + bounds.height;
        float ratio = engine.width/engine.height;
        // Cards are 31% of the shorter screen side, or 47.5% on screens more elongated than 1.95:1
        // in either orientation. For example, 1080x2400 gives a ratio of 0.45, which is below
        // 1/1.95 ≈ 0.513, so cardWidth = 0.475 * 1080 = 513.
        cardWidth = Math.min(engine.width,engine.height)*0.31f;
        if(ratio > 1.95f || ratio < 1/1.95f) {
            cardWidth = Math.min(engine.width,engine.height)*0.475f;
        }
        // Height comes from the unscaled width, and the shrinker then scales both sides equally,
        // so the aspect ratio is kept.
        cardHeight = cardWidth*widthToHeightRatio;
        if(cardShrinker != 0) {
            cardWidth *= cardShrinker;
            cardHeight *= cardShrinker;
        }
        // isOpen stays false until updateOpen has run for openTime seconds; needsUiUpdate makes
        // the first frame position every card.
        opening = true;
        openAge = 0;
        isOpen = false;
        needsUiUpdate = true;

        unhideTimerAge = 0;
        // Restarts the idle timer that brings back a hidden menu.
        unhideTimerTime = 15;
        timerUnhideAttempted = false;

        openCards();
    }

    public void disableAutoHeightFit(boolean disableAutoHeightFit) {
        this.disableAutoHeightFit = disableAutoHeightFit;
    }

    /**
     * Fits rows and columns into bounds, derives the gaps, records the page size and hands the
     * final card size to both pools. It reads cardWidth and cardHeight, so open must have set them
     * first.
     */
    public void openCards() {
        int i = 0;
        // With auto fit off, the vertical gap is a fixed 2.2% of mindim and rows use ceil, so a
        // partly visible last row is counted; for example, a height of 1600 with 310 + 22 per row
        // gives ceil(4.82) = 5 rows.
        if(disableAutoHeightFit) {
            yBuffer = engine.mindim*0.022f;
            if(scrollingLocked) {
                yBuffer = engine.mindim*0.022f;
            }
            rows = (int) ((float) Math.ceil((bounds.height) / (cardHeight + yBuffer)));
            columns = ((int)((float) Math.floor(bounds.width * 0.96f / (cardWidth))));
            extraXSpace = bounds.width - (cardWidth*columns);
            extraYSpace = bounds.height - (cardHeight*rows);
            xBuffer = extraXSpace/(columns+1);
        } else {
            // With auto fit on, only whole cards are counted, inside 90 to 98% of the height and
            // 95 to 96% of the width depending on type, and the leftover space is spread as equal
            // gaps.
            if (tableType == CardTableType.THREADS) {
                rows = ((int) ((float) Math.floor((bounds.height * 0.96f) / (cardHeight))));
                columns = ((int) ((float) Math.floor(bounds.width * 0.96f / (cardWidth))));
            } else if (tableType == CardTableType.ROOMS) {
                rows = ((int) ((float) Math.floor((bounds.height * 0.90f) / (cardHeight))));
                columns = ((int) ((float) Math.floor(bounds.width * 0.95f / (cardWidth))));
            } else {
                rows = ((int) ((float) Math.floor((bounds.height * 0.98f) / (cardHeight))));
                columns = ((int) ((float) Math.floor(bounds.width * 0.95f / (cardWidth))));
            }
            // Worked example for a generic type with bounds 1000x1600 and 310x310 cards: rows =
            // floor(1568/310) = 5, columns = floor(950/310) = 3, extraXSpace = 70, so xBuffer =
            // 70/4 = 17.5; extraYSpace = 50, so yBuffer = 50/6 ≈ 8.33.
            extraXSpace = bounds.width - (cardWidth * columns);
            extraYSpace = bounds.height - (cardHeight * rows);
            xBuffer = extraXSpace / (columns + 1);
            yBuffer = extraYSpace / (rows + 1);

            // A locked table keeps the fixed 2.2% gap instead of the spread leftover space.
            if (scrollingLocked) {
                yBuffer = engine.mindim * 0.022f;
            }
        }

        // The example above gives 15 cards per page. getCentX and getCentY divide by columns, so
        // the layout must produce at least one column before any card is positioned.
        currentPageCards = rows*columns;

        // Thread tables also tell the network manager the page size so that wall requests match
        // the visible grid.
        if(tableType == CardTableType.THREADS) {
            engine.netManager.setWallPageSize(currentPageCards);
        }

        i = 0;
        for(CardBase base:cardSet1) {
            base.setSize(cardWidth,cardHeight);
            base.open();
            i++;
        }
        i = 0;
        for(CardBase base:cardSet2) {
            base.setSize(cardWidth,cardHeight);
            base.open();
            i++;
        }
    }


    /**
     * Draws the visible pool for one frame. by and alpha are forwarded to every card; any alpha
     * other than 1 forces a reposition pass, because cards update their look through
     * updateUIChange.
     */
    public synchronized void render(SpriteBatch batch,float delta,float by,float alpha) {
        // During the open animation, every frame repositions the cards so they follow the growing
        // openAlpha.
        if(opening) {
            updateOpen(delta);
            this.needsUiUpdate = true;
        }
        if(alpha != 1.0f) {
            this.needsUiUpdate = true;
        }
        // This pass is what releases waitingForThreadUpdates, so after a reply no new page request
        // is made until the cards have been moved to their new Y positions at least once.
        if(needsUiUpdate) {
            waitingForThreadUpdates = false;
            for(CardBase base:cards) {
                base.setCenterY(getCentY(base.getOrderId()));
                base.updateUIChange(delta,by,alpha);
            }
        }

        updateMenuHide(delta);

        for(CardBase base:leavingCards) {

        }

        // Three separate passes draw all card bodies first, then all buttons, then all text, so
        // text is never covered by a neighbouring card's body.
        for(CardBase base:cards) {
            base.render(batch,delta,by,alpha);
        }
        for(CardBase base:cards) {
            base.renderButtons(batch,delta,by,alpha);
        }
        for(CardBase base:cards) {
            base.renderText(batch,delta,by,alpha);
        }

        // needsUiUpdate is only dropped once the table is fully opaque, no longer opening, and
        // nothing called keepUpdatingUI during this frame.
        if(alpha == 1.0f&& !opening) {
            if(!updateRequestedThisTick) {
                needsUiUpdate = false;
            }
        }
        // Reset every frame so that a keepUpdatingUI request lasts for exactly one more render.
        updateRequestedThisTick = false;
    }

    /**
     * Fades the menu out at 2 per second and in at 4 per second, so a full hide takes 0.5 s and a
     * full unhide 0.25 s.
     */
    private void updateMenuHide(float delta) {
        if(hidingMenu) {
            scrollingMenuAlpha -= 2.0f*delta;
        } else {
            scrollingMenuAlpha += 4.0f*delta;
        }
        if(scrollingMenuAlpha < 0) {
            scrollingMenuAlpha = 0;
        } else if(scrollingMenuAlpha > 1) {
            scrollingMenuAlpha = 1;
        }
        // The idle timer only runs while the menu is fully hidden and the list is neither touched
        // nor coasting; once it passes unhideTimerTime it unhides the menu once, and hideMenu
        // re-arms it.
        if((!timerUnhideAttempted)&&((scrollingMenuAlpha <= 0)&&(!autoScrolling)&&(!touched))) {
            unhideTimerAge += delta;
            if(unhideTimerAge > unhideTimerTime) {
                unhideMenu();
                timerUnhideAttempted = true;
            }
        }
    }

    public float getScrollingMenuAlpha() {
        return scrollingMenuAlpha;
    }

    /**
     * Advances the open animation. For example, with openTime 0.4 and delta 0.1, openAlpha is 0.25
     * after one frame and 1 after four, at which point isOpen turns true.
     */
    private void updateOpen(float delta) {
        openAge += delta;
        if(openAge > openTime) {
            opening = false;
            isOpen = true;
            openAge = openTime;
        }
        openAlpha = openAge/openTime;
        width = openAlpha* (engine.mindim*0.28f);
    }

    /**
     * Page mode passes input straight to the cards. Scroll mode moves the list first so that
     * scrollingSoLockOutInput is up to date before the cards would see the touch.
     */
    public synchronized void updateInput(float delta) {

        if(Gdx.input.justTouched()) {
            SmartLog.log("CardTable detects touch down");
        }
        if(pageMode == PageMode.PAGE) {
            for(CardBase base:cards) {
                base.updateInput(delta);
            }
        } else {
            updateScroll(delta);
            if(!scrollingSoLockOutInput) {
                for(CardBase base:cards) {
                    base.updateInput(delta);
                }
            }
        }
    }

    public boolean isMaxReached() {
        return maxReached;
    }

    public void setMaxReached(boolean maxReached) {
        this.maxReached = maxReached;
    }

    /**
     * Turns touch state into scrollTop changes through four cases: touch down, drag, release with
     * momentum, and idle. Nothing moves while scrolling is locked.
     */
    private void updateScroll(float delta) {
        if(!scrollingLocked) {
            // A new touch, or a held touch not yet claimed, starts a drag only if it lands inside
            // bounds; otherwise touched stays false and this branch is retried on the next frame.
            if ((Gdx.input.justTouched()) || ((Gdx.input.isTouched()) && (!touched))) {
                touched = true;
                // libGDX reports Y from the top of the screen, so it is flipped to match the
                // bottom-left origin of bounds and the card positions.
                touch.set(Gdx.input.getX(), engine.height - Gdx.input.getY());
                if (this.bounds.contains(touch)) {
                    scrollDif = 0;
                    lastMomentum = 0;
                    autoScrolling = false;
                    touched = true;
                } else {
                    touched = false;
                }
            } else if ((Gdx.input.isTouched()) && (touched)) {
                touch.set(Gdx.input.getX(), engine.height - Gdx.input.getY());
                float diff = touch.y - lastTouch.y;
                doScrollAmt(diff);
                scrollDif += diff;
                // With mindim 1000 the tap/scroll threshold is 5 units. The first time it is
                // passed, the card under the finger loses its pressed state, and card input stays
                // locked until the gesture ends.
                if (Math.abs(scrollDif) > engine.mindim * 0.005f) {
                    if (!scrollingSoLockOutInput) {
                        this.cancelCardInput();
                    }
                    scrollingSoLockOutInput = true;
                    // Momentum is the mean of this and the two previous deltas, clamped to 70
                    // units per frame for a mindim of 1000, which smooths out a single jerky frame
                    // at release.
                    lastMomentum = (lm2 + diff + lm3) / 3.0f;
                    if (lastMomentum > engine.mindim * 0.07f) {
                        lastMomentum = engine.mindim * 0.07f;
                    }
                    if (lastMomentum < engine.mindim * -0.07f) {
                        lastMomentum = engine.mindim * -0.07f;
                    }
                } else {
                    lastMomentum = 0;
                }
                lm3 = lm2;
                lm2 = diff;
            } else if ((touched) || (autoScrolling)) {
                touched = false;
                if (Math.abs(lastMomentum) > engine.mindim * 0.001f) {
                    scrollingSoLockOutInput = true;
                    if (lastMomentum > 0) {
                        lastMomentum -= engine.mindim * 0.070f * delta;
                        if (lastMomentum < 0) {
                            lastMomentum = 0;
                        }
                    } else {
                        lastMomentum += engine.mindim * 0.070f * delta;
                        if (lastMomentum > 0) {
                            lastMomentum = 0;
                        }
                    }
                    doScrollAmt(lastMomentum);
                    autoScrolling = true;
                } else {
                    touched = false;
                    lastMomentum = 0;
                    autoScrolling = false;
                }
            } else {
                // Idle: all gesture state is cleared and card input is unlocked again.
                scrollingSoLockOutInput = false;
                touched = false;
                lastMomentum = 0;
                lm2 = 0;
                lm3 = 0;
                scrollDif = 0;
                autoScrolling = false;
            }
            // Updated every frame, including on touch down, so the first drag step is measured
            // from where the finger landed rather than from an old position.
            lastTouch.set(touch.x, touch.y);
            // At the end of the list, scrollTop is pulled back so the card with order id lastOrderId
            // stops at one card height below the top. Any lookup failure is ignored.
            if(maxReached) {
                if(this.lastOrderId >= this.maxReachedAt) {
                    try {
                        CardBase base = getLastCard();
                        if(base.getBounds().y > bounds.y + bounds.height - cardHeight) {
                            scrollTop -= (base.getBounds().y - (bounds.y + bounds.height - cardHeight));
                        }
                    }catch (Exception e) {

                    }
                }
            }
            // Keeps the first row from being dragged below its resting position against the top of
            // bounds.
            if (scrollTop < bounds.y + bounds.height) {
                scrollTop = bounds.y + bounds.height;
            }
        }
    }

    /**
     * Linear search of the visible pool; returns null when no card carries that order id.
     */
    private CardBase getCardByOrderId(int orderId) {
        CardBase id = null;
        for(CardBase base:cards) {
            if(base.getOrderId() == orderId) {
                id = base;
                break;
            }
        }
        return id;
    }

    /**
     * Returns true once scrollTop is more than 3 units above bounds.height.
     */
    public boolean hasTableBeenScrolled() {
        if(scrollTop <= bounds.height+3) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Every scroll movement goes through here: it shifts the content, checks whether either end
     * needs loading, and drives the menu hide threshold.
     */
    private void doScrollAmt(float amount) {
        scrollTop += amount;
        checkScrollRequests(amount);

        needsUiUpdate = true;

        scrollingMenuHideThresholder += amount;

        // Any backward step resets the threshold and shows the menu again. Forward movement hides
        // it after 10% of mindim, e.g. 100 units when mindim is 1000.
        if(amount < 0) {
            scrollingMenuHideThresholder = 0;
            unhideMenu();
        } else {
            if((scrollingMenuHideThresholder > engine.mindim*0.1f)&&(!hidingMenu)) {
                hideMenu();
            }
        }
    }

    private void unhideMenu() {
        hidingMenu = false;
    }

    private void hideMenu() {
        hidingMenu = true;
        unhideTimerAge = 0;
        timerUnhideAttempted = false;
    }


    /**
     * Only the first card whose bounds contain the touch point is cancelled.
     */
    private void cancelCardInput() {
        for(CardBase base:cards) {
            if(base.getBounds().contains(touch.x,touch.y)) {
                base.cancelDepressedInput();
                break;
            }
        }
    }

    /**
     * Set when a page request is sent and cleared by any data handler, so that no more than one
     * request from this method is outstanding at a time.
     */
    boolean scrollRequestPending;
    /**
     * Sends at most one page request per call, and only while no request is pending and the last
     * reply has been laid out. Previous pages take priority over forward pages.
     */
    private void checkScrollRequests(float amt) {
        if((!waitingForThreadUpdates)&&(!scrollRequestPending)) {
            // With bounds.y 0 and a height of 1600, a previous page is requested once the first
            // loaded card's centre falls below 2720, meaning it is less than 0.7 heights above the
            // top edge, and earlier ids exist.
            if ((cards.get(firstActiveSlot).center.y < bounds.y + bounds.height * 1.70f) && (firstOrderId > 0)) {
                SmartLog.log("CardTable checkScrollRequests HIT pagePrevious");
                pagePreviousTiles();
                scrollRequestPending = true;
            } else if ((cards.get(lastActiveSlot).center.y > bounds.y - bounds.height * 0.7f)&&(!maxReached || maxReachedAt > lastOrderId)) {
                SmartLog.log("CardTable checkScrollRequests HIT pageForward");
                pageForwardTiles();
                scrollRequestPending = true;
            }
        }
    }

    /**
     * Requests the page after the window, choosing the network call by table type; thread tables
     * also choose between the user's own threads and the focused room group's top threads.
     */
    public void pageForwardTiles() {
        pageDirection = 1.0f;
        if(tableType == CardTableType.THREADS) {
            if(this.isUserTileCreatedList()) {
                // When first and last ids are equal (including a fresh table at 0), the request
                // starts at lastOrderId; otherwise it starts one past it.
                if(getFirstActiveOrderId() == getLastActiveOrderId()) {
                    engine.netManager.getUserCreatedThreads(getLastActiveOrderId());
                } else {
                    engine.netManager.getUserCreatedThreads(getLastActiveOrderId() + 1);
                }
            } else {
                if (getFirstActiveOrderId() == getLastActiveOrderId()) {
                    engine.netManager.getTopThreads(engine.wallManager.getFocusRoomGroup(), getLastActiveOrderId(), getCurrentPageCards());
                } else {
                    engine.netManager.getTopThreads(engine.wallManager.getFocusRoomGroup(), getLastActiveOrderId() + 1, getCurrentPageCards());
                }
            }
        } else if(tableType == CardTableType.ROOMS) {
            // A favourited-room list has no further pages, so forward paging only marks the end as
            // reached and sends nothing.
            if(isUserFavedRoomList) {
                this.setMaxReached(true);
            } else {
                if (getFirstActiveOrderId() == getLastActiveOrderId()) {
                    engine.netManager.getTopRoomGroupsCG(getLastActiveOrderId(), getCurrentPageCards());
                } else {
                    engine.netManager.getTopRoomGroupsCG(getLastActiveOrderId() + 1, getCurrentPageCards());
                }
            }
        } else {
            if(getFirstActiveOrderId() == getLastActiveOrderId()) {
                engine.netManager.getCardTableItem(this,getLastActiveOrderId(),getCurrentPageCards(),focusUserId,extraPopulateId,automaticallyPopulateResults);
            } else {
                engine.netManager.getCardTableItem(this, getLastActiveOrderId() + 1, getCurrentPageCards(), focusUserId, extraPopulateId,automaticallyPopulateResults);
            }
        }
    }

    /**
     * Requests up to one page of ids just before firstOrderId. start is clamped at 0, and range is
     * the number of ids between start and the window.
     */
    public void pagePreviousTiles() {
        int start = 0;
        int range = 0;
        if(tableType == CardTableType.THREADS) {
            if(this.isUserTileCreatedList()) {
                pageDirection = -1.0f;
                // For example, with firstOrderId 30 and a page of 15, start = 15 and range = 15;
                // with firstOrderId 5, start = 0 and range = 5.
                start = getFirstActiveOrderId() - getCurrentPageCards();
                if(start < 0) {
                    start = 0;
                }
                range = getFirstActiveOrderId() - start;
                // The user-created thread call takes only the start id, so range is computed but
                // not sent.
                engine.netManager.getUserCreatedThreads( start);
            } else {
                pageDirection = -1.0f;
                start = getFirstActiveOrderId() - getCurrentPageCards();
                if (start < 0) {
                    start = 0;
                }
                range = getFirstActiveOrderId() - start;
                engine.netManager.getTopThreads(engine.wallManager.getFocusRoomGroup(), start, range);
            }
        }  else if(tableType == CardTableType.ROOMS) {
            // A favourited-room list does no backward paging, and pageDirection is left as it was.
            if(isUserFavedRoomList) {

            } else {
                pageDirection = -1.0f;
                start = getFirstActiveOrderId() - getCurrentPageCards();
                if(start < 0) {
                    start = 0;
                }
                range = getFirstActiveOrderId() - start;
                engine.netManager.getTopRoomGroupsCG(start, range);
            }
        } else {
            pageDirection = -1.0f;
            int dexStart = getFirstActiveOrderId() - getCurrentPageCards();
            if(dexStart < 0) {
                dexStart = 0;
            }
            int dexEnd = getFirstActiveOrderId() - dexStart;
            engine.netManager.getCardTableItem(this, dexStart, dexEnd, focusUserId, extraPopulateId,automaticallyPopulateResults);
        }
    }

    /**
     * Handles a reply of wall threads. The pending-request and wait flags are updated even for an
     * empty list, which is how the end of the data stops further requests.
     */
    public synchronized void onNewWallThreads(List<WallThread> newCards,boolean maxReached) {
        setMaxReached(maxReached);
        scrollRequestPending = false;
        waitingForThreadUpdates = true;
        if(newCards.size() < 1) {
            SmartLog.log("CardTable onNewWallThreads() list empty, returning");
            return;
        }
        hasCards = true;
        // Page mode: every active card plays its leave, the pools swap, and the new visible pool
        // is filled by index. Cards beyond the list length are deactivated, and items beyond the
        // pool size are ignored.
        if(pageMode == PageMode.PAGE) {
            int i = 0;
            for(CardBase base:cards) {
                if(base.isActive()) {
                    base.leave();
                }
                i++;
            }
            // The pools alternate on each page: the first page goes to cardSet2 and sets
            // cardsRecycled, and the next goes back to cardSet1 and clears it.
            if(!cardsRecycled) {
                cards = cardSet2;
                leavingCards = cardSet1;
                cardsRecycled = cardsRecycled ? false : true;
            } else {
                cards = cardSet1;
                leavingCards = cardSet2;
                cardsRecycled = !cardsRecycled;
            }
            if(tableType == CardTableType.THREADS) {
                int dex = 0;
                ThreadCard card;
                for(CardBase base:cards) {
                    card = (ThreadCard)base;
                    if(dex < newCards.size()) {
                        card.activate(newCards.get(dex));
                    } else {
                        base.deActivate();
                    }

                    dex++;
                }
            }
        } else {
            // Scroll mode: a list whose first id is below firstOrderId is walked from its end, so
            // each item sits just before the current first id and the window grows backward one
            // slot at a time.
            if(newCards.get(0).getOrderId() < firstOrderId) {
                ListIterator<WallThread> iterator = newCards.listIterator(newCards.size());
                while(iterator.hasPrevious()) {
                    hydrateScrollingThreadCard(iterator.previous());
                }
            } else {
                ListIterator<WallThread> iterator = newCards.listIterator(0);
                while(iterator.hasNext()) {
                    hydrateScrollingThreadCard(iterator.next());
                    // During forward placement maxReachedAt can only drop to the current
                    // lastOrderId, never rise.
                    if(lastOrderId < maxReachedAt) {
                        maxReachedAt = lastOrderId;
                    }
                }
            }
        }
    }

    /**
     * Same reply flow as the scroll-mode thread path, for user charms: hydrateScrollingCard picks
     * and positions the slot, then the card is activated with the charm. The direction test uses
     * order_id_reg, while placement uses getOrderId.
     */
    public synchronized void onNewUserCharms(List<UserCharm> newCharms,boolean maxReached) {
        setMaxReached(maxReached);
        scrollRequestPending = false;
        waitingForThreadUpdates = true;
        if(newCharms.size() < 1) {
            SmartLog.log("CardTable onNewUserCharms() list empty, returning");
            return;
        }
        hasCards = true;
        // Backward replies are walked from the end of the list, so the ring extends toward earlier
        // slots contiguously.
        if(newCharms.get(0).order_id_reg < firstOrderId) {
            SmartLog.log("CardTable onNewWallThreads() SCROLLING BACKWARDS");
            ListIterator<UserCharm> iterator = newCharms.listIterator(newCharms.size());
            while(iterator.hasPrevious()) {
                UserCharm charm = iterator.previous();
                UserCharmCard card = (UserCharmCard)hydrateScrollingCard(charm.getOrderId());
                card.activate(charm);
            }
        } else {
            SmartLog.log("CardTable onNewWallThreads() SCROLLING FORWARDS");
            ListIterator<UserCharm> iterator = newCharms.listIterator(0);
            while(iterator.hasNext()) {
                UserCharm charm = iterator.next();
                UserCharmCard card = (UserCharmCard)hydrateScrollingCard(charm.getOrderId());
                card.activate(charm);
                if(lastOrderId < maxReachedAt) {
                    maxReachedAt = lastOrderId;
                }
            }
        }
    }

    /**
     * User items follow the charm flow, with the same split between order_id_reg for the direction
     * test and getOrderId for placement.
     */
    public synchronized void onNewUserItems(List<UserItem> newItems,boolean maxReached) {
        setMaxReached(maxReached);
        scrollRequestPending = false;
        waitingForThreadUpdates = true;
        if(newItems.size() < 1) {
            SmartLog.log("CardTable onNewUserItems() list empty, returning");
            return;
        }
        hasCards = true;
        if(newItems.get(0).order_id_reg < firstOrderId) {
            SmartLog.log("CardTable onNewUserItems() SCROLLING BACKWARDS");
            ListIterator<UserItem> iterator = newItems.listIterator(newItems.size());
            while(iterator.hasPrevious()) {
                UserItem item = iterator.previous();
                UserItemCard card = (UserItemCard)hydrateScrollingCard(item.getOrderId());
                card.activate(item);
            }
        } else {
            SmartLog.log("CardTable onNewUserItems() SCROLLING FORWARDS");
            ListIterator<UserItem> iterator = newItems.listIterator(0);
            while(iterator.hasNext()) {
                UserItem item = iterator.next();
                SmartLog.log("CardTable onNewUserItems() item.getOrderId(): " + item.getOrderId());
                UserItemCard card = (UserItemCard)hydrateScrollingCard(item.getOrderId());
                card.activate(item);
                if(lastOrderId < maxReachedAt) {
                    maxReachedAt = lastOrderId;
                }
            }
        }
    }
    /**
     * Charm items use the order_id field for both the direction test and placement.
     */
    public synchronized void onNewCharmItems(List<CharmItem> newItems,boolean maxReached) {
        SmartLog.log("CardTable onNewCharmItems, cards size: " + newItems.size());
        setMaxReached(maxReached);
        scrollRequestPending = false;
        waitingForThreadUpdates = true;
        if(newItems.size() < 1) {
            SmartLog.log("CardTable onNewUserItems() list empty, returning");
            return;
        }
        hasCards = true;
        if(newItems.get(0).order_id < firstOrderId) {
            SmartLog.log("CardTable onNewUserItems() SCROLLING BACKWARDS");
            ListIterator<CharmItem> iterator = newItems.listIterator(newItems.size());
            while(iterator.hasPrevious()) {
                CharmItem item = iterator.previous();
                CharmItemCard card = (CharmItemCard)hydrateScrollingCard(item.order_id);
                card.activate(item);
            }
        } else {
            SmartLog.log("CardTable onNewUserItems() SCROLLING FORWARDS");
            ListIterator<CharmItem> iterator = newItems.listIterator(0);
            while(iterator.hasNext()) {
                CharmItem item = iterator.next();
                SmartLog.log("CardTable onNewUserItems() item.getOrderId(): " + item.order_id);
                CharmItemCard card = (CharmItemCard)hydrateScrollingCard(item.order_id);
                card.activate(item);
                if(lastOrderId < maxReachedAt) {
                    maxReachedAt = lastOrderId;
                }
            }
        }
    }

    /**
     * VIP theme images follow the shared scroll-mode flow, with getOrderId used both to pick the
     * direction and to place each card.
     */
    public synchronized void onNewThemeImages(List<VipProfBorderImagePop2> vipProfBorderImages,boolean maxReached) {
        setMaxReached(maxReached);
        scrollRequestPending = false;
        waitingForThreadUpdates = true;
        if(vipProfBorderImages.size() < 1) {
            SmartLog.log("CardTable onNewUserCharms() list empty, returning");
            return;
        }
        hasCards = true;
        if(vipProfBorderImages.get(0).getOrderId() < firstOrderId) {
            SmartLog.log("CardTable onNewWallThreads() SCROLLING BACKWARDS");
            ListIterator<VipProfBorderImagePop2> iterator = vipProfBorderImages.listIterator(vipProfBorderImages.size());
            while(iterator.hasPrevious()) {
                VipProfBorderImagePop2 image = iterator.previous();
                UserVipThemeCard card = (UserVipThemeCard)hydrateScrollingCard(image.getOrderId());
                card.activate(image);
            }
        } else {
            SmartLog.log("CardTable onNewWallThreads() SCROLLING FORWARDS");
            ListIterator<VipProfBorderImagePop2> iterator = vipProfBorderImages.listIterator(0);
            while(iterator.hasNext()) {
                VipProfBorderImagePop2 image = iterator.next();
                UserVipThemeCard card = (UserVipThemeCard)hydrateScrollingCard(image.getOrderId());
                card.activate(image);
                if(lastOrderId < maxReachedAt) {
                    maxReachedAt = lastOrderId;
                }
            }
        }
    }

    /**
     * VIP badge images follow the same scroll-mode flow as the theme images.
     */
    public synchronized void onVipBadges(List<VipBadgeImage> vipBadgeImages,boolean maxReached) {
        setMaxReached(maxReached);
        scrollRequestPending = false;
        waitingForThreadUpdates = true;
        if(vipBadgeImages.size() < 1) {
            SmartLog.log("CardTable onNewUserCharms() list empty, returning");
            return;
        }
        hasCards = true;
        if(vipBadgeImages.get(0).getOrderId() < firstOrderId) {
            SmartLog.log("CardTable onNewWallThreads() SCROLLING BACKWARDS");
            ListIterator<VipBadgeImage> iterator = vipBadgeImages.listIterator(vipBadgeImages.size());
            while(iterator.hasPrevious()) {
                VipBadgeImage image = iterator.previous();
                UserVipBadgeCard card = (UserVipBadgeCard)hydrateScrollingCard(image.getOrderId());
                card.activate(image);
            }
        } else {
            SmartLog.log("CardTable onNewWallThreads() SCROLLING FORWARDS");
            ListIterator<VipBadgeImage> iterator = vipBadgeImages.listIterator(0);
            while(iterator.hasNext()) {
                VipBadgeImage image = iterator.next();
                UserVipBadgeCard card = (UserVipBadgeCard)hydrateScrollingCard(image.getOrderId());
                card.activate(image);
                if(lastOrderId < maxReachedAt) {
                    maxReachedAt = lastOrderId;
                }
            }
        }
    }
    /**
     * Hard-currency purchasables follow the shared flow, but this handler does not set
     * waitingForThreadUpdates, so the next edge check is held back only by scrollRequestPending.
     */
    public synchronized void onHardCurPurchasables(List<StoreManager.StorePurchasable> purchasables,boolean maxReached) {
        SmartLog.log("CardTable onHardCurPurchasables, cards size: " + purchasables.size());
        setMaxReached(maxReached);
        scrollRequestPending = false;
        if(purchasables.size() < 1) {
            SmartLog.log("CardTable onHardCurPurchasables() list empty, returning");
            return;
        }
        hasCards = true;
        if(purchasables.get(0).getOrderId() < firstOrderId) {
            SmartLog.log("CardTable onHardCurPurchasables() SCROLLING BACKWARDS");
            ListIterator<StoreManager.StorePurchasable> iterator = purchasables.listIterator(purchasables.size());
            while(iterator.hasPrevious()) {
                StoreManager.StorePurchasable purchasable = iterator.previous();
                HardCurPurchasableCard card = (HardCurPurchasableCard)hydrateScrollingCard(purchasable.getOrderId());
                card.activate(purchasable);
            }
        } else {
            SmartLog.log("CardTable onHardCurPurchasables() SCROLLING FORWARDS");
            ListIterator<StoreManager.StorePurchasable> iterator = purchasables.listIterator(0);
            while(iterator.hasNext()) {
                StoreManager.StorePurchasable purchasable = iterator.next();
                HardCurPurchasableCard card = (HardCurPurchasableCard)hydrateScrollingCard(purchasable.getOrderId());
                card.activate(purchasable);
                if(lastOrderId < maxReachedAt) {
                    maxReachedAt = lastOrderId;
                }
            }
        }
    }

    /**
     * Internal-currency purchasables are ordered by featured_order, which serves as the order id
     * for both the direction test and card placement; like the hard-currency handler, this one
     * leaves waitingForThreadUpdates as it was.
     */
    public synchronized void onInternalPurchasables(List<StoreManager.InternalCurrencyPurchasableWrapper> wrappers,boolean maxReached) {
        SmartLog.log("CardTable onInternalPurchasables, cards size: " + wrappers.size());
        setMaxReached(maxReached);
        scrollRequestPending = false;
        if(wrappers.size() < 1) {
            SmartLog.log("CardTable onInternalPurchasables() list empty, returning");
            return;
        }
        hasCards = true;
        // Comparing featured_order with firstOrderId tells whether this reply extends the window
        // backward or forward.
        if(wrappers.get(0).featured_order < firstOrderId) {
            SmartLog.log("CardTable onInternalPurchasables() SCROLLING BACKWARDS");
            ListIterator<StoreManager.InternalCurrencyPurchasableWrapper> iterator = wrappers.listIterator(wrappers.size());
            while(iterator.hasPrevious()) {
                StoreManager.InternalCurrencyPurchasableWrapper purchasable = iterator.previous();
                InternalCurrencyPurchasableCard card = (InternalCurrencyPurchasableCard)hydrateScrollingCard(purchasable.featured_order);
                card.activate(purchasable);
            }
        } else {
            SmartLog.log("CardTable onInternalPurchasables() SCROLLING FORWARDS");
            ListIterator<StoreManager.InternalCurrencyPurchasableWrapper> iterator = wrappers.listIterator(0);
            while(iterator.hasNext()) {
                StoreManager.InternalCurrencyPurchasableWrapper purchasable = iterator.next();
                InternalCurrencyPurchasableCard card = (InternalCurrencyPurchasableCard)hydrateScrollingCard(purchasable.featured_order);
                card.activate(purchasable);
                if(lastOrderId < maxReachedAt) {
                    maxReachedAt = lastOrderId;
                }
            }
        }
    }

    /**
     * Cacheable wrappers follow the shared scroll-mode flow, keyed by their orderId field.
     */
    public synchronized void onCacheables(List<ScrollingCacheableWrapper> wrappers,boolean maxReached) {
        setMaxReached(maxReached);
        scrollRequestPending = false;
        waitingForThreadUpdates = true;
        if(wrappers.size() < 1) {
            SmartLog.log("CardTable onCacheables() list empty, returning");
            return;
        }
        hasCards = true;
        if(wrappers.get(0).orderId < firstOrderId) {
            SmartLog.log("CardTable onCacheables() SCROLLING BACKWARDS");
            ListIterator<ScrollingCacheableWrapper> iterator = wrappers.listIterator(wrappers.size());
            while(iterator.hasPrevious()) {
                ScrollingCacheableWrapper wrapper = iterator.previous();
                CacheableWrapperCard card = (CacheableWrapperCard)hydrateScrollingCard(wrapper.orderId);
                card.activate(wrapper);
            }
        } else {
            SmartLog.log("CardTable onCacheables() SCROLLING FORWARDS");
            ListIterator<ScrollingCacheableWrapper> iterator = wrappers.listIterator(0);
            while(iterator.hasNext()) {
                ScrollingCacheableWrapper wrapper = iterator.next();
                CacheableWrapperCard card = (CacheableWrapperCard)hydrateScrollingCard(wrapper.orderId);
                card.activate(wrapper);
                if(lastOrderId < maxReachedAt) {
                    maxReachedAt = lastOrderId;
                }
            }
        }
    }

    /**
     * Room groups support both modes: page mode swaps and refills the pools like the thread
     * handler, and scroll mode places each group through hydrateScrollingRoomGroupCard.
     */
    public synchronized void onNewRoomGroups(List<RoomGroupCG> newGroups,boolean maxReached) {
        setMaxReached(maxReached);
        scrollRequestPending = false;
        waitingForThreadUpdates = true;
        if(newGroups.size() < 1) {
            SmartLog.log("CardTable onNewWallThreads() list empty, returning");
            return;
        }
        hasCards = true;
        if(pageMode == PageMode.PAGE) {
            int i = 0;
            for(CardBase base:cards) {
                if(base.isActive()) {
                    base.leave();
                }
                i++;
            }
            if(!cardsRecycled) {
                cards = cardSet2;
                leavingCards = cardSet1;
                cardsRecycled = cardsRecycled ? false : true;
            } else {
                cards = cardSet1;
                leavingCards = cardSet2;
                cardsRecycled = !cardsRecycled;
            }
            if(tableType == CardTableType.ROOMS) {
                int dex = 0;
                RoomGroupCard card;
                for(CardBase base:cards) {
                    card = (RoomGroupCard)base;
                    if(dex < newGroups.size()) {
                        card.activate(newGroups.get(dex));
                    } else {
                        base.deActivate();
                    }

                    dex++;
                }
            }
        } else {
            if(newGroups.get(0).getOrderId() < firstOrderId) {
                SmartLog.log("CardTable onNewWallThreads() SCROLLING BACKWARDS");
                ListIterator<RoomGroupCG> iterator = newGroups.listIterator(newGroups.size());
                while(iterator.hasPrevious()) {
                    hydrateScrollingRoomGroupCard(iterator.previous());
                }
            } else {
                SmartLog.log("CardTable onNewWallThreads() SCROLLING FORWARDS");
                ListIterator<RoomGroupCG> iterator = newGroups.listIterator(0);
                while(iterator.hasNext()) {
                    hydrateScrollingRoomGroupCard(iterator.next());
                    if(lastOrderId < maxReachedAt) {
                        maxReachedAt = lastOrderId;
                    }
                }
            }
        }
    }

    /**
     * Thread-specific version of hydrateScrollingCard: the same slot selection, followed by
     * activation with the thread.
     */
    private void hydrateScrollingThreadCard(WallThread thread) {
        ThreadCard card;
        CardBase base;
        int dex;
        if(thread.getOrderId() < firstOrderId) {
            dex = firstOrderId - thread.getOrderId();
            firstActiveSlot -= dex;
            if(firstActiveSlot < 0) {
                firstActiveSlot = maxCards + firstActiveSlot;
            }
            base = cards.get(firstActiveSlot);
            firstOrderId = thread.getOrderId();
            if((lastOrderId - firstOrderId) > maxActiveCards) {
                dropEndCard(cards.get(lastActiveSlot));
            }
        } else if(thread.getOrderId() > lastOrderId) {
            lastActiveSlot = (thread.getOrderId() - lastOrderId) + lastActiveSlot;
            if(lastActiveSlot >= maxCards) {
                lastActiveSlot = lastActiveSlot - maxCards + 0;
            }
            card = (ThreadCard)cards.get(lastActiveSlot);
            base = card;
            lastOrderId = thread.getOrderId();
            if((lastOrderId - firstOrderId) > maxActiveCards) {
                dropBeginningCard(cards.get(firstActiveSlot));
            }
        } else {
            dex = firstActiveSlot + (thread.getOrderId() - firstOrderId);
            if(dex > (maxCards - 1) || dex < 0) {
                dex = lastActiveSlot - (lastOrderId - thread.getOrderId());
            }
            base = cards.get(dex);
        }
        if(base.isActive()) {
            base.deActivate();
        }
        base.setCenter(getCentX(thread.getOrderId()),getCentY(thread.getOrderId()));
        card = (ThreadCard) base;
        card.activate(thread);
        this.keepUpdatingUI();
    }

    /**
     * Maps an order id to a ring slot, growing the window on the side the id falls, then clears
     * and positions that card and returns it for the caller to activate. Each call drops at most
     * one card from the far end.
     */
    private CardBase hydrateScrollingCard(int orderId) {
        CardBase card;
        int dex;
        // Backward growth: for example, with firstActiveSlot 2, firstOrderId 20 and orderId 17,
        // the slot moves back 3 to -1, which wraps to 159 in a pool of 160.
        if(orderId < firstOrderId) {
            dex = firstOrderId - orderId;
            firstActiveSlot -= dex;
            if(firstActiveSlot < 0) {
                firstActiveSlot = maxCards + firstActiveSlot;
            }
            card = cards.get(firstActiveSlot);
            firstOrderId = orderId;
            // The window is trimmed at the opposite end once its id span exceeds maxActiveCards.
            if((lastOrderId - firstOrderId) > maxActiveCards) {
                dropEndCard(cards.get(lastActiveSlot));
            }
        } else if(orderId > lastOrderId) {
            lastActiveSlot = (orderId - lastOrderId) + lastActiveSlot;
            if(lastActiveSlot >= maxCards) {
                lastActiveSlot = lastActiveSlot - maxCards + 0;
            }
            card = cards.get(lastActiveSlot);
            lastOrderId = orderId;
            if((lastOrderId - firstOrderId) > maxActiveCards) {
                dropBeginningCard(cards.get(firstActiveSlot));
            }
        } else {
            // An id already inside the window is found by its offset from the first slot. If that
            // offset runs past the end of the ring, for example 150 + (25 - 10) = 165, the slot is
            // counted back from lastActiveSlot instead.
            dex = firstActiveSlot + (orderId - firstOrderId);
            if(dex > (maxCards - 1) || dex < 0) {
                dex = lastActiveSlot - (lastOrderId - orderId);
            }
            card = cards.get(dex);
        }
        // A reused slot is deactivated first, so the caller's activate always starts from an
        // inactive card.
        if(card.isActive()) {
            card.deActivate();
        }
        // X comes from the id's column and Y from its row under the current scrollTop; render
        // keeps updating Y afterward as scrollTop changes.
        card.setCenter(getCentX(orderId),getCentY(orderId));
        this.keepUpdatingUI();
        return card;

    }


    /**
     * Room-group version of hydrateScrollingCard: the same slot selection, followed by activation
     * with the group.
     */
    private void hydrateScrollingRoomGroupCard(RoomGroupCG group) {
        RoomGroupCard card;
        CardBase base;
        int dex;
        if(group.getOrderId() < firstOrderId) {
            dex = firstOrderId - group.getOrderId();
            firstActiveSlot -= dex;
            if(firstActiveSlot < 0) {
                firstActiveSlot = maxCards + firstActiveSlot;
            }
            base = cards.get(firstActiveSlot);
            firstOrderId = group.getOrderId();
            if((lastOrderId - firstOrderId) > maxActiveCards) {
                dropEndCard(cards.get(lastActiveSlot));
            }
        } else if(group.getOrderId() > lastOrderId) {
            lastActiveSlot = (group.getOrderId() - lastOrderId) + lastActiveSlot;
            if(lastActiveSlot >= maxCards) {
                lastActiveSlot = lastActiveSlot - maxCards + 0;
            }
            card = (RoomGroupCard)cards.get(lastActiveSlot);
            base = card;
            lastOrderId = group.getOrderId();
            if((lastOrderId - firstOrderId) > maxActiveCards) {
                dropBeginningCard(cards.get(firstActiveSlot));
            }
        } else {
            dex = firstActiveSlot + (group.getOrderId() - firstOrderId);
            if(dex > (maxCards - 1) || dex < 0) {
                dex = lastActiveSlot - (lastOrderId - group.getOrderId());
            }
            base = cards.get(dex);
        }
        if(base.isActive()) {
            base.deActivate();
        }
        base.setCenter(getCentX(group.getOrderId()),getCentY(group.getOrderId()));
        card = (RoomGroupCard) base;
        card.activate(group);
        this.keepUpdatingUI();
    }

    /**
     * Column is order % columns. For example, with 3 columns, cardWidth 310, xBuffer 17.5 and
     * bounds.x 0, order 7 lands in column 1 at 155 + 17.5 + 327.5 = 500.
     */
    private float getCentX(int order) {
        return bounds.x + cardWidth*0.5f + xBuffer + (order%columns)*(cardWidth+xBuffer);
    }

    /**
     * Row is order / columns, counted downward from scrollTop. Continuing the example with
     * scrollTop 1600, cardHeight 310 and yBuffer 8.33, order 7 is in row 2 at 1600 - 155 - 8.33 -
     * 636.67 = 800.
     */
    private float getCentY(int order) {
        return scrollTop - cardHeight*0.5f - yBuffer - (order/columns)*(cardHeight+yBuffer);
    }

    /**
     * Expects the card at firstActiveSlot. It retires that card and moves the first id and slot
     * forward by one, wrapping the slot to 0.
     */
    private void dropBeginningCard(CardBase base) {
        base.leave();
        firstOrderId++;
        firstActiveSlot++;
        if(firstActiveSlot >= maxCards) {
            firstActiveSlot = 0;
        }
    }

    /**
     * Expects the card at lastActiveSlot. It retires that card and moves the last id and slot back
     * by one, wrapping the slot to maxCards - 1.
     */
    private void dropEndCard(CardBase base) {
        base.leave();
        lastOrderId--;
        lastActiveSlot--;
        if(lastActiveSlot < 0) {
            lastActiveSlot = maxCards - 1;
        }
    }

    /**
     * Keeps repositioning on through the next render even if that frame would otherwise clear
     * needsUiUpdate.
     */
    public void keepUpdatingUI() {
        needsUiUpdate = true;
        updateRequestedThisTick = true;
    }

    /**
     * Does nothing until the table has been initialized and opened. It empties both pools, makes
     * cardSet1 visible, resets the ring to slot 0 and order id 0, and recomputes the layout;
     * scrollTop and maxReached are left for open to reset.
     */
    public synchronized void clear() {
        if((initialized)&&(hasBeenOpened)) {
            for (CardBase base : cardSet1) {
                base.deActivate();
            }
            for (CardBase base : cardSet2) {
                base.deActivate();
            }
            cards = cardSet1;
            leavingCards = cardSet2;
            firstActiveSlot = 0;
            lastActiveSlot = 0;
            firstOrderId = 0;
            lastOrderId = 0;
            this.openCards();
        }
    }

    public PageMode getPageMode() {
        return pageMode;
    }

    public void setPageMode(PageMode pageMode) {
        this.pageMode = pageMode;
    }

    public int getFirstActiveOrderId() {
        return firstOrderId;
    }
    public int getLastActiveOrderId() {
        return lastOrderId;
    }

    /**
     * Runs the same edge test used after each scroll step without moving scrollTop, so a reply can
     * chain the next page request on its own.
     */
    public void checkScrollCallbacks() {
        checkScrollRequests(-0.0001f);
    }
}
