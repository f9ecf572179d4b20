/*
 * Shows a full-screen popup listing a user's charms in a scrolling table, fetched through the
 * user-charms network intent. init() builds the widgets and configures the table through
 * initTable() with the USE_ITEM_ON_CHARM click goal. initTable() can be called again with another
 * goal, and it runs init() first if the fragment is not yet initialized. open() resets the fetch
 * flags and titles the popup with the pending item's name when the goal is USE_ITEM_ON_CHARM. It
 * then lays everything out and calls loadContents(), which fetches only on the first load per
 * open. close() hands the store manager's charm table back to its listening collection, and
 * render() and updateInput() clip, draw and route input as in the background picker.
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
import com.briradex.engine.network.NetIntent;
import com.briradex.engine.ui.base.PopupFragmentBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.CardTable;
import com.briradex.engine.ui.element.Label;

public class SelectCharmFragment extends PopupFragmentBase {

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
     * charm browser table
     */
    CardTable charmsTable;

    float tableSpaceFromTop;

    /// RANDOM UI

    Button close;

    Label title;

    /// STATE

    boolean firstItemsGetOcurred;

    /**
     * Reset to false on every open() and set true by loadContents(), so only the first load per
     * open cycle fetches.
     */
    boolean firstCharmsGetOccurred;

    /// SERVER COMMUNICATION STATE

    boolean initialCharmTilesGetPending;

    public SelectCharmFragment(EngineController engine, EngineController.FragmentStateType stateType) {
        super(engine, stateType);
    }

    @Override
    public void init() {
        super.init(); // always call super.init();

        // Medium font scale enlarged by 30%, used by the set and cancel labels.
        float fs = engine.game.assetProvider.fontScaleMedium * 1.3F;

        colorButtonArea = new Rectangle(0.0f, 0.0f, 1.0f, 1.0f);
        sampleColor = new Color(1, 1, 1, 1);

        // The table must exist before initTable() configures it.
        charmsTable = new CardTable(engine);
        initTable(CardTable.CardTableClickGoalType.USE_ITEM_ON_CHARM);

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

        // Large multi-line centred label with a small minimum scale and no padding; its text is
        // set in open().
        title = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleXLarge * 1.5f);
        title.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.7f);
        title.setColor(Color.WHITE);
        title.setSingleLine(false);
        title.setAlign(Align.center);
        title.setContent("");
        title.setTopPadding(0f);
        title.setBottomPadding(0f);
        title.setSidePadding(0f);
        title.setCenterVertically(true);

        // DEBUG

        dashSprite = new Sprite(engine.game.assetProvider.pane);
        dashSprite.setColor(Color.RED);

        // The base background is hidden because render() paints its own backdrop.
        setBgVisible(false);
    }

    /**
     * Reconfigures the table as a scrolling user-charm table fed by the user-charms intent, with
     * 0.68 card size, no auto height fit, automatic result population and the given click goal;
     * call it before open() so the title check sees the chosen goal.
     */
    public void initTable(CardTable.CardTableClickGoalType clickGoalType) {
        if (!this.initialized) {
            this.init();
        }

        charmsTable.init(CardTable.PageMode.SCROLL, CardTable.CardTableType.USER_CHARMS);
        charmsTable.setPopulateNetIntent(NetIntent.GETTING_USER_CHARMS);
        charmsTable.setCardShrinker(0.68f);
        charmsTable.disableAutoHeightFit(true);
        charmsTable.setAutomaticallyPopulateResults(true);
        charmsTable.setCardGoalClickType(clickGoalType);
    }


    @Override
    public void open(boolean instant) {
        super.open(instant);

        firstItemsGetOcurred = false;
        firstCharmsGetOccurred = false;

        initialCharmTilesGetPending = false;

        // Only the USE_ITEM_ON_CHARM branch below sets a title; for other goals the label keeps
        // whatever content it already had.
        generalTitle = "";

        if (charmsTable.tableClickGoalType == CardTable.CardTableClickGoalType.USE_ITEM_ON_CHARM) {
            // Requires a pending item on the item manager; its base item name completes the title.
            generalTitle = "Select Charm To Use " + engine.itemManager.itemPendingUseOnCharm.getItemBase().name;
            title.setContent(generalTitle);
        }

        // The table lists charms belonging to the user id the store manager currently reports.
        charmsTable.setFocusUserId(engine.storeManager.getUserCharmItemsTableUserId());

        float closeSize = engine.mindim * 0.09f;

        if (engine.landscape) {
            float desiredTableHeight = engine.height * 0.85f * 0.562F;
        } else if (engine.width * 0.73f / 0.562F > engine.height) {
            float desiredTableHeight = engine.height * 0.75f * 0.562F;
        }

        currentBounds.set(0, 0, engine.width, engine.height);

        colorButtonArea.set(
                currentBounds.x + currentBounds.width * 0.05f,
                currentBounds.y + currentBounds.height * 0.1f,
                currentBounds.width * 0.9f,
                currentBounds.height * 0.8f
        );

        // Square close button, 9% of the smaller side, inset by 110% of its size from the
        // top-right corner.
        close.set(currentBounds.x + currentBounds.width * 1.0f - closeSize * 1.1f,
                currentBounds.y + currentBounds.height * 1.0f - closeSize * 1.1f,
                closeSize * 1.0f, closeSize * 1.0f, true);

        // Title box is 90% of the screen width and 0.1 mindim tall, centred horizontally with its
        // top edge at 92% of the height.
        title.setSizeForceResize(currentBounds.width * 0.9f, engine.mindim * 0.1f);
        title.setPosition(currentBounds.x + currentBounds.width * 0.5f - title.getWidth() * 0.5f,
                currentBounds.y + currentBounds.height * 0.92f - title.getHeight());

        // Example: height 2000, mindim 1000, title height 100 puts the title at y 1740, so this is
        // 260 + 45 = 305 and the table gets 1695.
        tableSpaceFromTop = (currentBounds.height - title.getY()) + engine.mindim * 0.045f;

        charmsTable.clear();
        // Inset by 5% at the sides and bottom; the first loadContents() reopens it at the bounds
        // origin and full width.
        charmsTable.open(
                currentBounds.x + currentBounds.width * 0.05f,
                currentBounds.y + currentBounds.height * 0.05f,
                currentBounds.width * 0.9f,
                currentBounds.height * 1.0f - tableSpaceFromTop
        );

        // Called after the flags were reset, so this always takes the fetching branch.
        loadContents();

        close.setWobbleReact(true);
        set.setWobbleReact(true);
        cancel.setWobbleReact(true);
    }

    @Override
    public void loadContents() {

        float tilePadding = engine.mindim * 0.3f;

        charmsTable.onFocused();

        // On the first load, the table is reopened at full width and its initial objects are
        // requested; later loads only reopen the existing cards.
        if (!firstCharmsGetOccurred) {

            charmsTable.clear();
            charmsTable.open(
                    currentBounds.x,
                    currentBounds.y,
                    currentBounds.width,
                    currentBounds.height * 1.0f - tableSpaceFromTop
            );

            // Marked pending before the request is issued.
            initialCharmTilesGetPending = true;

            SmartLog.log("CharmFrag calling loadInitialObjects");
            charmsTable.loadInitialObjects();
        } else {
            charmsTable.openCards();

            SmartLog.log("CharmListTileFrag loadContents() SKIPPING CARD GET, FIRST GET OCCURRED");
        }

        // Set after either branch so repeat calls in this open cycle do not fetch again.
        firstCharmsGetOccurred = true;

        charmsTable.keepUpdatingUI();
    }

    @Override
    public void close() {
        super.close();

        // Runs after the base close, returning the store manager's charm table to its listening
        // collection.
        engine.storeManager.setCharmTableListeningCollection();
    }

    @Override
    public void preload() {
        super.preload();
    }

    // RENDERING

    @Override
    public void render(SpriteBatch b, float delta) {
        super.render(b, delta);

        // clip drawing to the fragment bounds
        Gdx.gl.glEnable(GL20.GL_SCISSOR_TEST);
        // Clips all drawing to the popup bounds, truncated to whole pixels.
        Gdx.gl.glScissor(
                (int)currentBounds.x,
                (int)currentBounds.y,
                (int)currentBounds.width,
                (int)currentBounds.height
        );

        b.begin();

        // backdrop

        b.setColor(0.2f, 0.2f, 0.2f, 1f);
        b.draw(engine.game.assetProvider.pane, currentBounds.x, currentBounds.y, currentBounds.width, currentBounds.height);

        // The band extends 2% of the height below and above the title; with height 2000 and title
        // height 100 it is 180 tall.
        b.setColor(0, 0, 0, 0.8f);
        // this is the background transparent black pane behind the title
        b.draw(engine.game.assetProvider.pane, currentBounds.x, title.getY() - currentBounds.height * 0.02f, currentBounds.width, title.getHeight() + currentBounds.height * 0.04f);

        b.setColor(1, 1, 1, 1);

        b.setColor(1, 1, 1, 0.7f);

        engine.game.assetProvider.fontMain.setColor(1, 1, 1, 1);

        // The shared font's scale is set to small for the close button and to medium for the
        // title, because its state persists between draws.
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall);

        engine.game.assetProvider.fontMain.setColor(1, 1, 1, 1);

        close.render(b, delta);

        engine.game.assetProvider.fontMain.setColor(1, 1, 1, 1);

        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleMedium);

        title.render(b, delta, 1.0f);

        // Drawn last, on top of the backdrop and title band.
        charmsTable.render(b, delta, 0.0F, 1.0F);

        b.end();

        b.flush();

        // Disabled so drawing after this fragment is not clipped.
        Gdx.gl.glDisable(GL20.GL_SCISSOR_TEST);
    }

    @Override
    public void updateInput(float delta) {
        super.updateInput(delta);

        boolean allowInput = true;
        boolean doCardTableInput = true;


        // A close tap skips table input for this frame so the same tap cannot also select a charm.
        if (close.checkInputWide()) {

            this.close();
            allowInput = false;
        }

        if (allowInput && doCardTableInput) {
            charmsTable.updateInput(delta);
        }
    }
}
