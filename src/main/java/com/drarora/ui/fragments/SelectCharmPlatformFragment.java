/*
 * Shows a full-screen popup that lists charm platform assets in a scrolling, cacheable card table,
 * under a title band with a close button. init builds the widgets once. open sizes everything to
 * the whole screen, points the table at the focused user charm and table user, then calls
 * loadContents, which either starts the first fetch or reopens cards the table already holds.
 * Fetched results come in through onNewCacheables, which passes them to the table. render draws
 * the backdrop, title band, close button, title and table inside a scissor rectangle, and
 * updateInput either closes the popup or forwards touches to the table.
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

public class SelectCharmPlatformFragment extends PopupFragmentBase {

    // actionbars
    Label title;
    /**
     * Distance from the top of the screen to just below the title, computed in open; both open and
     * loadContents subtract it from the screen height so the table ends under the title band.
     */
    float tableSpaceFromTop;

    Button set;
    Button cancel;

    Button noBorderButton;
    Button close;

    Rectangle colorButtonArea;

    Color sampleColor;

    Sprite dashSprite;

    CardTable cardTable;

    /**
     * Becomes true once loadContents has asked for the first page, so later loadContents calls
     * reopen existing cards instead of fetching again; open resets it to false.
     */
    boolean firstCharmsGetOccurred;
    boolean firstItemsGetOcurred;
    /**
     * True from the initial fetch request until onNewCacheables delivers a batch.
     */
    boolean initialCharmTilesGetPending;


    public SelectCharmPlatformFragment(EngineController controller, EngineController.FragmentStateType fragmentStateType) {
        super(controller, fragmentStateType);
    }

    @Override
    public void init() {

        super.init();

        float buttonFontScale = engine.game.assetProvider.fontScaleMedium * 1.3f;

        colorButtonArea = new Rectangle(0, 0, 1f, 1f);
        sampleColor = new Color(1.f, 1.f, 1.f, 1.f);

        cardTable = new CardTable(engine);

        // In scroll mode the table pages through cacheable cards and fetches them itself with the
        // net intent set next.
        cardTable.init(CardTable.PageMode.SCROLL, CardTable.CardTableType.CACHEABLE);
        cardTable.setPopulateNetIntent(NetIntent.GETTING_CHARM_PLATFORM_ASSETS);
        cardTable.setCardShrinker(.98f);
        cardTable.disableAutoHeightFit(true);

        // actionbar elements

        set = new Button(engine, 0, 0, 1f, 1f, false);
        set.setTexture(engine.game.assetProvider.buttonShaded);
        set.setIcon(engine.game.assetProvider.checkYes);
        set.setIconShrinker(-.1f);
        set.setColor(engine.specializer.getSpecializedColor(0));
        set.setWobbleReact(true);
        set.setTextAlignment(Align.center);
        set.setIgnoreIconForText(true);
        set.setLabel("set", engine.game.assetProvider.fontMain, buttonFontScale);
        set.setTogglable(true);
        set.setAutoPlacement(true);

        cancel = new Button(engine, 0, 0, 1f, 1f, false);
        cancel.setTexture(engine.game.assetProvider.buttonShaded);
        cancel.setIconShrinker(-.1f);
        cancel.setColor(engine.specializer.getSpecializedColor(0));
        cancel.setWobbleReact(true);
        cancel.setTextAlignment(Align.center);
        cancel.setIgnoreIconForText(true);
        cancel.setLabel("cancel", engine.game.assetProvider.fontMain, buttonFontScale);
        cancel.setTogglable(true);
        cancel.setAutoPlacement(true);

        // updateInput checks only this button, and it is the only one given a click sound and a
        // darker pressed color.
        close = new Button(engine, 0, 0, 1f, 1f, true);
        close.setTexture(engine.game.assetProvider.shopCloseFragment);
        close.setColor(new Color(1f, 1f, 1f, 1f));
        close.setColorDepressed(new Color(.35f, .35f, .35f, 1f));
        close.setWobbleReact(true);
        close.setSound(engine.game.assetProvider.buttonSound);

        title = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleLarge * 1.3f);
        title.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * .7f);
        title.setColor(Color.WHITE);
        title.setSingleLine(false);
        title.setAlign(Align.center);
        title.setContent("Platform");
        title.setTopPadding(engine.mindim * .005f);
        title.setCenterVertically(true);

        dashSprite = new Sprite(engine.game.assetProvider.pane);
        dashSprite.setColor(Color.RED);

        // The base popup background is turned off because render paints its own dark pane over the
        // full bounds.
        setBgVisible(false);

    }

    @Override
    public void open(boolean fullTransition) {

        super.open(fullTransition);

        // Resetting these flags makes each open run a fresh initial fetch in loadContents.
        firstCharmsGetOccurred = false;
        firstItemsGetOcurred = false;
        initialCharmTilesGetPending = false;

        // The extra populate id is the charm_id of the focused user charm at the moment of
        // opening, so each open fetches assets for whichever charm is focused then.
        cardTable.setPopulateExtraId(engine.storeManager.getFocusUserCharm().charm_id);
        cardTable.setFocusUserId(engine.storeManager.getUserCharmItemsTableUserId());

        float width = 0;
        float height = 0;
        float closeSize = engine.mindim * .09f;

        if(engine.landscape){
            height = .85f * engine.height;
            width = height * .562f;
        }
        else{
            width = .73f * engine.width;
            height = width / .562f;
            if(height > engine.height){
                height = .75f * engine.height;
                width = height * .562f;
            }
        }

        // The popup always covers the whole screen, and every rectangle below is a fraction of
        // these bounds.
        currentBounds.set(0, 0, engine.width, engine.height);

        colorButtonArea.set(
                currentBounds.x + currentBounds.width * .05f,
                currentBounds.y + currentBounds.height * .1f,
                currentBounds.width * .9f,
                currentBounds.height * .8f
        );

        // Example: with a 600 by 1000 screen, closeSize is 54 and the button sits at (540.6,
        // 940.6), leaving a 5.4-pixel margin at the top-right corner.
        close.set(
                currentBounds.x + currentBounds.width * 1f - 1.1f * closeSize,
                currentBounds.y + currentBounds.height * 1f - 1.1f * closeSize,
                closeSize * 1f,
                closeSize * 1f,
                true
        );

        title.setSize(engine.mindim * .6f, engine.mindim * .08f);
        title.setPosition(
                currentBounds.x + currentBounds.width * .5f - engine.mindim * .3f,
                currentBounds.y + currentBounds.height * .94f - title.getHeight()
        );
        // Continuing the example, the title is 48 high at y 892, so this is 1000 - 892 + 18 = 126
        // and the table gets 874 of height, ending 18 below the title.
        tableSpaceFromTop = currentBounds.height - title.getY() + engine.mindim * .03f;

        cardTable.clear();

        // On the first load this inset placement is replaced, because loadContents clears the
        // table and reopens it at full width from the bottom-left corner.
        cardTable.open(
                currentBounds.x + currentBounds.width * .05f,
                currentBounds.y + currentBounds.height * .05f,
                currentBounds.width * .9f,
                currentBounds.height * 1f - tableSpaceFromTop
        );

        loadContents();

        close.setWobbleReact(true);
        set.setWobbleReact(true);
        cancel.setWobbleReact(true);

    }

    /**
     * Gives the table focus, then either clears, reopens and starts the initial fetch (first call
     * since open) or just reopens the cards it holds; in both cases the table keeps updating its
     * UI afterward.
     */
    @Override
    public void loadContents(){

        float extraW = engine.mindim * .3f;

        cardTable.onFocused();

        if(!firstCharmsGetOccurred){

            cardTable.clear();

            cardTable.open(
                    currentBounds.x,
                    currentBounds.y,
                    currentBounds.width,
                    currentBounds.height * 1f - tableSpaceFromTop
            );

            initialCharmTilesGetPending = true;
            SmartLog.log("BgFrag calling loadInitialObjects");
            cardTable.loadInitialObjects();

        }else {
            cardTable.openCards();
            SmartLog.log("BgFrag loadContents() SKIPPING CARD GET, FIRST GET OCCURRED");
        }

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
     * Logs each received wrapper, clears the pending flag and hands the batch and the maxReached
     * flag to the table, then lets the table refresh its UI and re-check its scroll callbacks with
     * the new content.
     */
    public void onNewCacheables(List<ScrollingCacheableWrapper> cacheables, boolean maxReached){
        for(ScrollingCacheableWrapper wrapper : cacheables){
            SmartLog.log("scrollingCacheable id/rar/oid: " + wrapper.id + "/" + wrapper.rarity + "/" + wrapper.orderId);
        }

        initialCharmTilesGetPending = false;
        cardTable.onCacheables(cacheables, maxReached);

        cardTable.keepUpdatingUI();
        cardTable.checkScrollCallbacks();
    }

    @Override
    public void render(SpriteBatch batch, float delta) {

        super.render(batch, delta);

        // All drawing is clipped to currentBounds; because these span the whole screen, the
        // scissor box is the full screen.
        Gdx.gl.glEnable(GL20.GL_SCISSOR_TEST);
        Gdx.gl.glScissor((int) currentBounds.x, (int) currentBounds.y, (int) currentBounds.width, (int) currentBounds.height);

        batch.begin();

        batch.setColor(.2f, .2f, .2f, 1f);
        batch.draw(engine.game.assetProvider.pane, currentBounds.x, currentBounds.y, currentBounds.width, currentBounds.height);

        // A black band at 80% opacity behind the title, reaching 1% of the screen height past it
        // on each side; in the example it runs from 882 to 950.
        batch.setColor(0, 0, 0, .8f);
        batch.draw(engine.game.assetProvider.pane, currentBounds.x, title.getY() - currentBounds.height * .01f, currentBounds.width, title.getHeight() + currentBounds.height * .02f);
        batch.setColor(Color.WHITE);

        batch.setColor(1f, 1f, 1f, .7f);
        // fontMain is a shared asset, so its color and scale are set here before the close button
        // and title draw.
        engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall);
        engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);

        close.render(batch, delta);
        engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);

        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleMedium );
        title.render(batch, delta, 1f);

        cardTable.render(batch, delta, 0, 1);

        batch.end();
        batch.flush();

        // The scissor test is turned off only after batch.end, which sends the sprites still
        // queued, so they stay clipped.
        Gdx.gl.glDisable(GL20.GL_SCISSOR_TEST);

    }

    @Override
    public void updateInput(float delta) {

        super.updateInput(delta);

        boolean buttonInput = true;
        boolean tableInput = true;

        // A tap that closes the popup skips table input for that frame, so the same touch cannot
        // also reach a card.
        if (close.checkInputWide()) {
            close();
            buttonInput = false;
        }

        if (buttonInput && tableInput) {
            cardTable.updateInput(delta);
        }

    }

}
