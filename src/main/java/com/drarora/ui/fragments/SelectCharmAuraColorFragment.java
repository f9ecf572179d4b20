/*
 * Shows a full-screen popup that lists the aura colors for one charm in a scrolling CardTable
 * filled over the network. open lays out the title, close mark and table, points the table at the
 * focused charm and its owner from the store manager, and calls loadContents. loadContents
 * requests the first batch only once per opening. Results arrive through onNewCacheables, which
 * passes them to the table. render draws everything clipped to currentBounds, and updateInput
 * checks the close mark before handing input to the table.
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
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

public class SelectCharmAuraColorFragment extends PopupFragmentBase {


    /**
     * Inset area set in open to 5% side margins and a 10% bottom margin of the bounds.
     */
    Rectangle colorButtonArea;

    /**
     * True from the initial table load request until onNewCacheables delivers a batch.
     */
    boolean initialCharmTilesGetPending;
    /**
     * Set after the first loadContents of an opening so later calls reuse the table's cards; open
     * resets it.
     */
    boolean firstCharmsGetOccurred;
    boolean firstItemsGetOcurred;

    Button set;
    Button cancel;


    Button close;

    Sprite dashSprite;


    CardTable cardTable;



    /**
     * Distance from the top of the bounds down to the top of the table, computed in open from the
     * title's position.
     */
    float tableSpaceFromTop;

    Label title;

    Color sampleColor;

    Button noBorderButton;


    public SelectCharmAuraColorFragment(EngineController engine, EngineController.FragmentStateType stateType) {
        super(engine, stateType);
    }


    @Override
    public void init() {

        super.init();

        float sfontScale = engine.game.assetProvider.fontScaleMedium*1.3f;
        colorButtonArea = new Rectangle(0, 0, 1, 1);
        sampleColor = new Color(1,1,1,1);

        cardTable = new CardTable(engine);
        // Scrolling, cacheable table whose cards are fetched with the aura-colors net intent,
        // scaled by a 0.52 shrinker, with auto height fitting disabled.
        cardTable.init(CardTable.PageMode.SCROLL, CardTable.CardTableType.CACHEABLE);

        cardTable.setPopulateNetIntent(NetIntent.GETTING_CHARM_AURA_COLORS);
        cardTable.setCardShrinker(0.52f);
        cardTable.disableAutoHeightFit(true);

        set = new Button(engine, 0, 0, 1, 1, false);
        set.setTexture(engine.game.assetProvider.buttonShaded);
        set.setIcon(engine.game.assetProvider.checkYes);
        set.setIconShrinker(-0.1f);
        set.setColor(engine.specializer.getSpecializedColor(0));
        set.setWobbleReact(true);
        set.setTextAlignment(Align.center);
        set.setIgnoreIconForText(true);
        set.setLabel("set", engine.game.assetProvider.fontMain, sfontScale);
        // Set and cancel are togglable and place themselves automatically; their colors come from
        // specializer index 0.
        set.setTogglable(true);
        set.setAutoPlacement(true);



        cancel = new Button(engine, 0, 0, 1, 1, false);
        cancel.setTexture(engine.game.assetProvider.buttonShaded);
        cancel.setIconShrinker(-0.1f);
        cancel.setColor(engine.specializer.getSpecializedColor(0));
        cancel.setWobbleReact(true);
        cancel.setTextAlignment(Align.center);
        cancel.setIgnoreIconForText(true);
        cancel.setLabel("cancel", engine.game.assetProvider.fontMain, sfontScale);
        cancel.setTogglable(true);
        cancel.setAutoPlacement(true);


        close = new Button(engine, 0, 0, 1, 1, true);
        close.setTexture(engine.game.assetProvider.shopCloseFragment);
        close.setColor(new Color(1f,1f,1f, 1f));
        close.setColorDepressed(new Color(0.35f,0.35f,0.35f, 1f));
        close.setWobbleReact(true);
        close.setSound(engine.game.assetProvider.buttonSound);


        title = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleLarge*1.3f);
        title.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall*0.7f);
        title.setColor(Color.WHITE);
        title.setSingleLine(false);
        title.setAlign(Align.center);
        title.setContent("Aura Colors");
        title.setTopPadding(engine.mindim*0.005f);
        title.setCenterVertically(true);


        dashSprite = new Sprite(engine.game.assetProvider.pane);
        dashSprite.setColor(Color.RED);



        // The base background is hidden; render paints its own dark panel over the full bounds.
        setBgVisible(false);

    }




    @Override
    public void open(boolean cleanOpen) {

        super.open(cleanOpen);


        firstCharmsGetOccurred = false;
        firstItemsGetOcurred = false;
        initialCharmTilesGetPending = false;

        // The table is scoped to the focused user charm's id and to the user whose charm items are
        // shown; if getFocusUserCharm() returns null, reading charm_id here throws.
        cardTable.setPopulateExtraId(engine.storeManager.getFocusUserCharm().charm_id);
        cardTable.setFocusUserId(engine.storeManager.getUserCharmItemsTableUserId());


        float markSize = engine.mindim*0.09f;




        float tableWidth = engine.width*0.90f;
        float tableHeight = tableWidth*0.562f;

        if (engine.landscape) tableHeight = engine.height*0.85f*0.562f;
        else {
            if (engine.width*0.73f/0.562f > engine.height) {
                tableHeight = engine.height*0.75f*0.562f;
            }
        }



        // Bounds cover the whole screen, so the scissor in render clips to the screen.
        currentBounds.set(0, 0, engine.width, engine.height);

        colorButtonArea.set(currentBounds.x + currentBounds.width*0.05f, currentBounds.y + currentBounds.height*0.10f, currentBounds.width*0.9f, currentBounds.height*0.8f);


        close.set(currentBounds.x + currentBounds.width*1f - markSize*1.1f, currentBounds.y + currentBounds.height*1f -markSize*1.1f, markSize*1f, markSize*1f, true);


        title.setSize(engine.mindim*0.6f, engine.mindim*0.08f);
        // Title is centered: its 0.6*mindim width starts 0.3*mindim left of the middle, and its
        // top sits at 94% of the height.
        title.setPosition(currentBounds.x + currentBounds.width*0.5f - engine.mindim*0.3f, currentBounds.y + currentBounds.height*0.94f - title.getHeight());

        // Example on a 1000x2000 portrait screen: a title 80 high puts its y at 1880-80=1800, so
        // tableSpaceFromTop is 200+120=320; the table then runs from y=100 up to 1780, 20 px under
        // the title.
        tableSpaceFromTop = currentBounds.height - title.getY() + engine.mindim*0.12f;


        cardTable.clear();
        cardTable.open(currentBounds.x + currentBounds.width*0.05f, currentBounds.y + currentBounds.height*0.05f, currentBounds.width*0.9f, currentBounds.height*1f-tableSpaceFromTop);

        loadContents();




        close.setWobbleReact(true);
        set.setWobbleReact(true);
        cancel.setWobbleReact(true);

    }


    @Override
    public void loadContents() {


        float dif = engine.mindim*0.3f;


        // The table is marked focused before any cards are requested or reopened.
        cardTable.onFocused(); //notify the table it is ready to receive cards

        // Only the first call after open fetches from the network; later calls reopen the cards
        // the table already holds.
        if (!firstCharmsGetOccurred)
        {
            cardTable.clear();
            cardTable.open(currentBounds.x + currentBounds.width*0.05f, currentBounds.y + currentBounds.height*0.05f, currentBounds.width*0.9f, currentBounds.height*1f-tableSpaceFromTop);


            initialCharmTilesGetPending = true;


            SmartLog.log("BgFrag calling loadInitialObjects");
            cardTable.loadInitialObjects();
        } else
        {
            cardTable.openCards();
            SmartLog.log("BgFrag loadContents() SKIPPING CARD GET, FIRST GET OCCURRED");
        }

        // Set in both branches, so any further loadContents in this opening takes the reuse path.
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


    /**
     * Logs each wrapper, clears the pending flag, hands the batch to the table with prependMode
     * unchanged, then has the table refresh and check its scroll callbacks.
     */
    public void onNewCacheables(List<ScrollingCacheableWrapper> wrappers, boolean prependMode)
    {

        for (ScrollingCacheableWrapper wrapper : wrappers) {
            SmartLog.log("scrollingCacheable id/rar/oid: " + wrapper.id + "/" + wrapper.rarity + "/" + wrapper.orderId);
        }

        initialCharmTilesGetPending = false;



        cardTable.onCacheables(wrappers, prependMode);

        cardTable.keepUpdatingUI();
        cardTable.checkScrollCallbacks();
    }


    @Override
    public void render(SpriteBatch batch, float delta) {
        super.render(batch, delta);

        // The scissor clips all drawing, including the table's scrolled cards, to currentBounds;
        // it is disabled after the batch ends so later rendering is not clipped.
        Gdx.gl.glEnable(Gdx.gl.GL_SCISSOR_TEST);
        Gdx.gl.glScissor((int)currentBounds.x, (int)currentBounds.y, (int)currentBounds.width, (int)currentBounds.height);

        batch.begin();



        //background of modal
        batch.setColor(0.2f, 0.2f, 0.2f, 1f);


        // Opaque dark grey fills the popup, then a darker band goes behind the title, reaching 1%
        // of the height above and below it.
        batch.draw(engine.game.assetProvider.pane, currentBounds.x, currentBounds.y, currentBounds.width, currentBounds.height);

        batch.setColor(0f, 0f, 0f, 0.8f);
        batch.draw(engine.game.assetProvider.pane, currentBounds.x, title.getY() - currentBounds.height*0.01f, currentBounds.width, title.getHeight() + currentBounds.height*0.02f);






        batch.setColor(1f, 1f, 1f, 1f); //white




        batch.setColor(1f, 1f, 1f, 0.7f);






        engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f); //white

        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall);




        engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f); //white


        close.render(batch, delta);




        engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f); //white

        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleMedium);


        title.render(batch, delta, 1f);


        cardTable.render(batch, delta, 0, 1);


        batch.end();
        batch.flush();
        Gdx.gl.glDisable(Gdx.gl.GL_SCISSOR_TEST);




    }



    @Override
    public void updateInput(float delta) {
        super.updateInput(delta);


        boolean handled = false;
        // A tap on the close mark closes the popup and keeps the table from receiving input in the
        // same frame.
        if (close.checkInputWide())
        {
            close();
            handled = true;
        }



        if (!handled && !handled) {
            cardTable.updateInput(delta);


        }



    }


}
