/*
 * Shows a full-screen popup with a scrolling table of cacheable background assets for the focused
 * user charm. The table is filled through the charm-background network intent. open() resets the
 * fetch flags and points the table at the focused charm id and user. It then lays out the close
 * button, title and table from the screen size and calls loadContents(), which asks the table for
 * its initial objects only on the first load after each open and otherwise reopens the cards it
 * already holds. onNewCacheables() takes fetched wrappers, clears the pending flag and passes them
 * to the table. render() draws everything inside a scissor clip, and updateInput() closes on the
 * close button or forwards input to the table.
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.assets.ScrollingCacheableWrapper;
import com.briradex.engine.network.NetIntent;
import com.briradex.engine.ui.base.PopupFragmentBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.CardTable;
import com.briradex.engine.ui.element.Label;

import java.util.List;

public class SelectCharmBgFragment extends PopupFragmentBase {

    Sprite dashSprite;
    Color sampleColor;

    /**
     * cancel, set
     */
    Button set;
    Button noBorderButton;

    Button cancel;

    /**
     * color selection
     */
    Rectangle colorButtonArea;

    /**
     * background asset table
     */
    CardTable cardTable;

    /**
     * Vertical distance from the top of the bounds down to the bottom of the title, plus a margin;
     * the table height is the bounds height minus this, so the table ends below the title.
     */
    float tableSpaceFromTop;

    /// RANDOM UI

    Button close;

    Label title;

    /// STATE

    boolean firstItemsGetOcurred;

    /**
     * Reset to false on every open() and set true by loadContents(), so only the first load in
     * each open cycle fetches from the server.
     */
    boolean firstCharmsGetOccurred;

    /// SERVER COMMUNICATION STATE

    boolean initialCharmTilesGetPending;

    public SelectCharmBgFragment(EngineController engine, EngineController.FragmentStateType stateType) {
        super(engine, stateType);
    }

    @Override
    public void init() {
        super.init(); // always call super.init();

        // Medium font scale enlarged by 30%, shared by the set and cancel labels.
        float fs = engine.game.assetProvider.fontScaleMedium * 1.3F;

        colorButtonArea = new Rectangle(0.0f, 0.0f, 1.0f, 1.0f);
        sampleColor = new Color(1, 1, 1, 1);

        // Scrolling table of cacheable cards, populated with the charm-background asset intent;
        // auto height fit is disabled so the table keeps the height passed to open().
        cardTable = new CardTable(engine);
        cardTable.init(CardTable.PageMode.SCROLL, CardTable.CardTableType.CACHEABLE);
        cardTable.setPopulateNetIntent(NetIntent.GETTING_CHARM_BG_ASSETS);
        cardTable.setCardShrinker(0.98f);
        cardTable.disableAutoHeightFit(true);

        // cancel, set

        set = new Button(engine, 0.0f, 0.0f, 1.0f, 1.0f, false);
        set.setTexture(engine.game.assetProvider.buttonShaded);
        set.setIcon(engine.game.assetProvider.checkYes);
        set.setIconShrinker(-.10f);
        set.setColor(engine.specializer.getSpecializedColor(0));
        set.setWobbleReact(true);
        set.setTextAlignment(1);
        set.setIgnoreIconForText(true);
        set.setLabel("set", engine.game.assetProvider.fontMain, fs);
        set.setTogglable(true);
        set.setAutoPlacement(true);

        cancel = new Button(engine, 0.0f, 0.0f, 1.0f, 1.0f, false);
        cancel.setTexture(engine.game.assetProvider.buttonShaded);
        cancel.setIconShrinker(-.10f);
        cancel.setColor(engine.specializer.getSpecializedColor(0));
        cancel.setWobbleReact(true);
        cancel.setTextAlignment(1);
        cancel.setIgnoreIconForText(true);
        cancel.setLabel("cancel", engine.game.assetProvider.fontMain, fs);
        cancel.setTogglable(true);
        cancel.setAutoPlacement(true);

        // RANDOM UI

        close = new Button(engine, 0.0f, 0.0f, 1.0f, 1.0f, true);
        close.setTexture(engine.game.assetProvider.shopCloseFragment);
        close.setColor(new Color(1, 1, 1, 1));
        close.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
        close.setWobbleReact(true);
        close.setSound(engine.game.assetProvider.buttonSound);

        title = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleLarge * 1.3f);
        title.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.7f);
        title.setColor(Color.WHITE);
        title.setSingleLine(false);
        title.setAlign(Align.center);
        title.setContent("Background");
        title.setTopPadding(engine.mindim * 0.005f);
        title.setCenterVertically(true);

        // DEBUG

        dashSprite = new Sprite(engine.game.assetProvider.pane);
        dashSprite.setColor(Color.RED);

        // The base background is hidden because render() paints its own backdrop over the whole
        // bounds.
        setBgVisible(false);
    }


    @Override
    public void open(boolean instant) {
        super.open(instant);

        firstItemsGetOcurred = false;
        firstCharmsGetOccurred = false;

        initialCharmTilesGetPending = false;

        // Requests are scoped to the focused charm's id; if getFocusUserCharm() returns null,
        // reading charm_id throws a NullPointerException, so a focus charm must be set before
        // opening.
        cardTable.setPopulateExtraId(engine.storeManager.getFocusUserCharm().charm_id);
        cardTable.setFocusUserId(engine.storeManager.getUserCharmItemsTableUserId());

        float closeSize = engine.mindim * 0.09f;

        if (engine.landscape) {
            float desiredTableHeight = engine.height * 0.85f * 0.562F;
        } else if (engine.width * 0.73f / 0.562F > engine.height) {
            float desiredTableHeight = engine.height * 0.75f * 0.562F;
        }

        // The popup covers the whole screen, and every later position is a fraction of these
        // bounds.
        currentBounds.set(0, 0, engine.width, engine.height);

        colorButtonArea.set(
                currentBounds.x + currentBounds.width * 0.05f,
                currentBounds.y + currentBounds.height * 0.1f,
                currentBounds.width * 0.9f,
                currentBounds.height * 0.8f
        );

        // Square close button, 9% of the smaller screen side, inset from the top-right corner by
        // 110% of its size; with mindim 1000 it is 90 wide and sits 99 in from the right and top
        // edges.
        close.set(currentBounds.x + currentBounds.width * 1.0f - closeSize * 1.1f,
                currentBounds.y + currentBounds.height * 1.0f - closeSize * 1.1f,
                closeSize * 1.0f, closeSize * 1.0f, true);



        title.setSize(engine.mindim * 0.6f, engine.mindim * 0.08f);
        // Width is 0.6 mindim, so subtracting 0.3 mindim from the horizontal centre centres it;
        // its top edge lies at 94% of the height.
        title.setPosition(currentBounds.x + currentBounds.width * 0.5f - engine.mindim * 0.3f,
                currentBounds.y + currentBounds.height * 0.94f - title.getHeight());

        // Example: height 2000, mindim 1000, title height 80 puts the title at y 1800, so this is
        // 200 + 30 = 230 and the table gets 1770.
        tableSpaceFromTop = (currentBounds.height - title.getY()) + engine.mindim * 0.03f;

        cardTable.clear();
        // Opened with 5% side and bottom margins; the first loadContents() reopens it at the full
        // bounds origin and width.
        cardTable.open(
                currentBounds.x + currentBounds.width * 0.05f,
                currentBounds.y + currentBounds.height * 0.05f,
                currentBounds.width * 0.9f,
                currentBounds.height * 1.0f - tableSpaceFromTop
        );

        // Runs after the flags above are reset, so this call always takes the fetching branch.
        loadContents();

        close.setWobbleReact(true);
        set.setWobbleReact(true);
        cancel.setWobbleReact(true);
    }

    @Override
    public void loadContents() {

        float tilePadding = engine.mindim * 0.3f;

        // The table is told it has focus before it either fetches or reopens its cards.
        cardTable.onFocused();

        if (!firstCharmsGetOccurred) {

            // Replaces the inset layout from open() with one starting at the bounds origin and
            // spanning the full width, keeping the same height.
            cardTable.clear();
            cardTable.open(
                    currentBounds.x,
                    currentBounds.y,
                    currentBounds.width,
                    currentBounds.height * 1.0f - tableSpaceFromTop
            );

            // Stays true until onNewCacheables() delivers results.
            initialCharmTilesGetPending = true;

            SmartLog.log("BgFrag calling loadInitialObjects");
            cardTable.loadInitialObjects();
        } else {
            cardTable.openCards();

            SmartLog.log("BgFrag loadContents() SKIPPING CARD GET, FIRST GET OCCURRED");
        }

        // Set after either branch, so later calls in the same open cycle reuse the cards already
        // loaded.
        firstCharmsGetOccurred = true;

        cardTable.keepUpdatingUI();
    }

    @Override
    public void close() {
        super.close();
    }

    @Override
    public void preload() {
        super.preload();
    }

    // cacheable card table results

    public void onNewCacheables(List<ScrollingCacheableWrapper> newWrappers, boolean atEnd) {

        // Logs id, rarity and order id of each received wrapper.
        for (ScrollingCacheableWrapper aw : newWrappers) {
            SmartLog.log("scrollingCacheable id/rar/oid: " + aw.id + "/" + aw.rarity + "/" + aw.orderId);
        }

        // Results have arrived, so the initial fetch is no longer pending.
        initialCharmTilesGetPending = false;

        // The atEnd flag is passed on with the wrappers; the UI is refreshed and scroll callbacks
        // are checked only after the new cards are in place.
        cardTable.onCacheables(newWrappers, atEnd);
        cardTable.keepUpdatingUI();

        cardTable.checkScrollCallbacks();


    }

    // RENDERING

    @Override
    public void render(SpriteBatch b, float delta) {
        super.render(b, delta);

        // clip drawing to the fragment bounds
        Gdx.gl.glEnable(GL20.GL_SCISSOR_TEST);
        // Float bounds are truncated to whole pixels for the clip rectangle.
        Gdx.gl.glScissor(
                (int)currentBounds.x,
                (int)currentBounds.y,
                (int)currentBounds.width,
                (int)currentBounds.height
        );

        // The batch is begun and ended here, so the base render above must have ended any batch it
        // began.
        b.begin();

        // backdrop

        b.setColor(0.2f, 0.2f, 0.2f, 1f);
        b.draw(engine.game.assetProvider.pane, currentBounds.x, currentBounds.y, currentBounds.width, currentBounds.height);

        b.setColor(0, 0, 0, 0.8f);
        // Black band at 80% alpha behind the title, extending 1% of the height below it and 1%
        // above it; with height 2000 and title height 80 it is 120 tall.
        b.draw(engine.game.assetProvider.pane, currentBounds.x, title.getY() - currentBounds.height * 0.01f, currentBounds.width, title.getHeight() + currentBounds.height * 0.02f);

        b.setColor(1, 1, 1, 1);

        b.setColor(1, 1, 1, 0.7f);

        engine.game.assetProvider.fontMain.setColor(1, 1, 1, 1);

        // The font is a shared asset, so its scale is set before each use: small for the close
        // button, medium for the title.
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall);

        engine.game.assetProvider.fontMain.setColor(1, 1, 1, 1);

        close.render(b, delta);

        engine.game.assetProvider.fontMain.setColor(1, 1, 1, 1);

        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleMedium);

        title.render(b, delta, 1.0f);

        // The table is drawn last, on top of the backdrop and title band.
        cardTable.render(b, delta, 0.0F, 1.0F);

        b.end();

        b.flush();

        // Turned off so drawing after this fragment is not clipped.
        Gdx.gl.glDisable(GL20.GL_SCISSOR_TEST);
    }

    @Override
    public void updateInput(float delta) {
        super.updateInput(delta);

        boolean allowInput = true;
        boolean doCardTableInput = true;


        // After a close tap, table input is skipped for this frame so the same tap cannot also
        // reach a card.
        if (close.checkInputWide()) {

            this.close();
            allowInput = false;
        }

        if (allowInput && doCardTableInput) {
            cardTable.updateInput(delta);
        }
    }
}
