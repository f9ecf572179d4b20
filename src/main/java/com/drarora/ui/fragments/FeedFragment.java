package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.ui.base.PopoverBase;
import com.briradex.engine.ui.base.SlideBase;
import com.briradex.engine.ui.base.TabbedFragmentBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Pane;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity feed shown by FeedGroup: one scroller of the feed cards FeedManager builds, newest
 * on top, under a header strip with the clear and notification settings buttons. Each open from
 * closed drops the local feed and asks the server for it again; the cards then arrive one by one
 * through onNewFeedSlide, and feedSlidesCallback sets feedGotten and noTiles.
 */
public class FeedFragment extends TabbedFragmentBase {

    /**
     * The page size asked for from offset 0 on each refetch.
     */
    static final int PAGE_SIZE = 50;

    /** Set once the feed reply (or its failure) has arrived; "loading" is shown until then. */
    public boolean feedGotten;
    /** Set when the feed reply held no entries; the empty image is shown while nothing is listed. */
    public boolean noTiles;

    Pane feedPane;
    // The listed cards, newest first.
    List<SlideBase> feedSlides;

    Button clear, settings;
    String titleString, loadingString;
    float headerHeight;
    float loadingAge;

    public FeedFragment(EngineController engine, EngineController.FragmentStateType type) {
        super(engine, type);
        feedSlides = new ArrayList<>();
    }

    @Override
    public void init() {
        super.init();

        setTopBarVisible(false);
        closeVisible = false;
        setBgVisible(false);
        scroller.setParentFragment(this);

        feedPane = new Pane(engine);
        feedPane.setBackgroundVisibility(false);

        titleString = engine.languageManager.getLang("MENU_TOP_FEED");
        loadingString = engine.languageManager.getLang("GENERAL_LOADING");

        clear = new Button(engine, 0, 0, 1, 1, true);
        clear.setTexture(engine.game.assetProvider.trashcan);
        clear.setColor(new Color(1, 1, 1, 1));
        clear.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
        clear.setWobbleReact(true);
        clear.setSound(engine.game.assetProvider.buttonSound);

        settings = new Button(engine, 0, 0, 1, 1, true);
        settings.setTexture(engine.game.assetProvider.settings);
        settings.setColor(new Color(1, 1, 1, 1));
        settings.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
        settings.setWobbleReact(true);
        settings.setSound(engine.game.assetProvider.buttonSound);
    }

    @Override
    public void open(boolean loadContents) {
        // A resize or language reset reopens a shown fragment; only an open from closed refetches.
        boolean wasShown = (opening || fullyOpen) && !closing;

        super.open(loadContents);

        // The feed sits between the ad and the header bar of the room screens.
        float bottom = engine.getAdHeight();
        // The feed spans from the top of the ad up to 88% of the screen height. With height 1000
        // and ad 50 that is y 50 and height 830.
        currentBounds.set(0, bottom, engine.width, engine.height * 0.88f - bottom);

        headerHeight = engine.mindim * 0.1f;
        float buttonSize = headerHeight * 0.7f;
        float buttonY = currentBounds.y + currentBounds.height - headerHeight + (headerHeight - buttonSize) * 0.5f;
        // Settings sits half a button in from the right edge and clear a button and a half further
        // left. Both are centred in the header.
        settings.set(currentBounds.x + currentBounds.width - buttonSize * 1.5f, buttonY, buttonSize, buttonSize, true);
        clear.set(currentBounds.x + currentBounds.width - buttonSize * 3f, buttonY, buttonSize, buttonSize, true);
        settings.setWobbleReact(true);
        clear.setWobbleReact(true);

        // The scroller is rebuilt for the new bounds on every open, so the pane is added again
        // each time.
        scroller.clear();
        scroller.init(currentBounds.x, currentBounds.y, currentBounds.width, currentBounds.height - headerHeight);
        scroller.addPane(feedPane);

        if (!wasShown) {
            requestFeed();
        }
        fillPane();
    }

    /** Drops the local feed and requests the first page again. */
    private void requestFeed() {
        SmartLog.log("FeedFragment requestFeed()");
        feedGotten = false;
        noTiles = false;
        loadingAge = 0;
        // The old cards are dropped before the request, so the reply's cards start a fresh list.
        feedSlides.clear();
        engine.feedManager.deleteFeed();
        engine.netManager.getFeed(0, PAGE_SIZE);
    }

    private void fillPane() {
        scroller.initBlankPane(feedPane, "", feedSlides);
        feedPane.setBackgroundVisibility(false);
        feedPane.setPaddingYTop(engine.mindim * 0.01f);
        scroller.updateUi();
    }

    /** A new card (from the feed reply or an expired popover) goes on top, once. */
    public void onNewFeedSlide(SlideBase slide) {
        // A card already listed, matched by equals, is not added twice.
        if (slide == null || feedSlides.contains(slide)) {
            return;
        }
        if (slide instanceof PopoverBase) {
            PopoverBase popover = (PopoverBase) slide;
            // Expired popovers arrive hidden and outside a scroller; in the feed they stay shown.
            popover.isInScroller = true;
            popover.visible = true;
            popover.folding = false;
        }
        // Index 0 keeps the list newest first.
        feedSlides.add(0, slide);
        // Cards that arrive before init are kept and shown by the first fillPane.
        if (initialized) {
            fillPane();
        }
    }

    /** Clears the feed here, locally and on the server. */
    private void clearFeed() {
        // The server is told to clear up to the current time.
        engine.netManager.deleteFeed(true, System.currentTimeMillis(), -1, -1);
        engine.feedManager.deleteFeed();
        feedSlides.clear();
        // Both flags are set, so the empty image replaces the loading text without waiting for a
        // reply.
        feedGotten = true;
        noTiles = true;
        fillPane();
    }

    @Override
    public void loadContents() {
        if (initialized) {
            fillPane();
        }
    }

    @Override
    public void render(SpriteBatch batch, float delta) {
        // The stencil is turned on before the scroller draws, so its cards are clipped to the
        // fragment.
        setScissorStencil(true);
        super.render(batch, delta);

        batch.begin();

        // header strip
        batch.setColor(navColor);
        batch.draw(engine.game.assetProvider.button, currentBounds.x, currentBounds.y + currentBounds.height - headerHeight, currentBounds.width, headerHeight);
        batch.setColor(1, 1, 1, 0.4f);
        batch.draw(engine.game.assetProvider.tabbedFragShadow, currentBounds.x, currentBounds.y + currentBounds.height - headerHeight * 1.3f, currentBounds.width, headerHeight * 0.3f);

        engine.game.assetProvider.fontMain.setColor(1, 1, 1, 1);
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleMedium);
        engine.game.assetProvider.fontMain.draw(batch, titleString,
                currentBounds.x + currentBounds.width * 0.04f, currentBounds.y + currentBounds.height - headerHeight * 0.3f,
                currentBounds.width * 0.5f, Align.left, false);

        clear.render(batch, delta);
        settings.render(batch, delta);

        float centerY = scroller.drawBounds.y + scroller.drawBounds.height * 0.6f;
        if (!feedGotten) {
            loadingAge += delta;
            // Cycles through 0 to 3 dots, a step every third of a second. At 1.0 s (int) 3 % 4 = 3
            // gives "...".
            String dots = "...".substring(0, ((int) (loadingAge * 3)) % 4);
            engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleMedium);
            engine.game.assetProvider.fontMain.draw(batch, loadingString + dots,
                    currentBounds.x, centerY, currentBounds.width, Align.center, false);
        }
        else if (noTiles && feedSlides.isEmpty()) {
            float size = engine.mindim * 0.35f;
            batch.setColor(1, 1, 1, 0.8f);
            batch.draw(engine.game.assetProvider.boardEmpty, currentBounds.x + currentBounds.width * 0.5f - size * 0.5f, centerY - size * 0.5f, size, size);
        }
        batch.setColor(1, 1, 1, 1);

        batch.end();
    }

    @Override
    public void updateInput(float delta) {
        super.updateInput(delta);

        // A hit or a held button keeps the touch away from the scroller, so pressing one never
        // scrolls the feed.
        boolean check = true;
        if (clear.checkInput()) {
            check = false;
            clearFeed();
        }
        if (settings.checkInput()) {
            check = false;
            engine.game.openFragment(EngineController.FragmentStateType.WALL_SETTINGS, true);
        }
        if (clear.depressed || settings.depressed) {
            check = false;
        }
        if (check) {
            scroller.updateInput(delta);
        }
    }
}
