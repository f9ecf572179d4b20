/*
 * Shows a full-screen popup in which the user picks one of their shop items from a scrolling card
 * table, either to use on a pending charm or to give to another user's charm. init builds the
 * widgets and sets up the table for the use-on-charm goal. initTable can be called again to switch
 * the goal. open builds the title from the goal and the item manager's pending charm or user,
 * sizes the layout to the screen, then calls loadContents to start the first fetch or reopen the
 * cards already loaded. Fetched user charms come in through onNewUserCharms. render and
 * updateInput draw and route input the same way for the title, close button and table.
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
import com.briradex.engine.orm.UserCharm;
import com.briradex.engine.ui.base.PopupFragmentBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.CardTable;
import com.briradex.engine.ui.element.Label;

import java.util.List;

public class SelectItemFragment extends PopupFragmentBase {

    // actionbars
    Label title;
    /**
     * Distance from the screen top to just below the title band; the table's height is the screen
     * height minus this value.
     */
    float tableSpaceFromTop;

    Button set;
    Button cancel;

    Button noBorderButton;
    Button close;

    Rectangle colorButtonArea;

    Color sampleColor;

    Sprite dashSprite;

    CardTable charmsTable;

    /**
     * Becomes true after loadContents asks for the first page, so later calls reuse cards; each
     * open resets it.
     */
    boolean firstCharmsGetOccurred;
    boolean firstItemsGetOcurred;
    /**
     * True from the initial fetch request until onNewUserCharms delivers results.
     */
    boolean initialCharmTilesGetPending;

    public SelectItemFragment(EngineController controller, EngineController.FragmentStateType fragmentStateType) {
        super(controller, fragmentStateType);
    }

    @Override
    public void init() {

        super.init();

        float buttonFontScale = engine.game.assetProvider.fontScaleMedium * 1.3f;

        colorButtonArea = new Rectangle(0, 0, 1f, 1f);
        sampleColor = new Color(1.f, 1.f, 1.f, 1.f);

        charmsTable = new CardTable(engine);
        // The default goal is using a charm on an item; a caller can later pass a different goal
        // to initTable.
        initTable(CardTable.CardTableClickGoalType.USE_CHARM_FOR_ITEM);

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

        close = new Button(engine, 0, 0, 1f, 1f, true);
        close.setTexture(engine.game.assetProvider.shopCloseFragment);
        close.setColor(new Color(1f, 1f, 1f, 1f));
        close.setColorDepressed(new Color(.35f, .35f, .35f, 1f));
        close.setWobbleReact(true);
        close.setSound(engine.game.assetProvider.buttonSound);

        // The title starts empty and gets its text in open from the table's goal type.
        title = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleXLarge * 1.5f);
        title.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * .7f);
        title.setColor(Color.WHITE);
        title.setSingleLine(false);
        title.setAlign(Align.center);
        title.setContent("");
        title.setTopPadding(0);
        title.setBottomPadding(0);
        title.setSidePadding(0);
        title.setCenterVertically(true);

        dashSprite = new Sprite(engine.game.assetProvider.pane);
        dashSprite.setColor(Color.RED);

        setBgVisible(false);

    }

    /**
     * Configures the table for the user's shop items, fetched with the shop-items net intent and
     * filled in automatically as results arrive, and applies the given click goal. If the fragment
     * has not been initialized yet, init runs first so the table and widgets exist before
     * configuration.
     */
    public void initTable(CardTable.CardTableClickGoalType goalType){

        if(!initialized){
            init();
        }

        charmsTable.init(CardTable.PageMode.SCROLL, CardTable.CardTableType.USER_ITEMS);
        charmsTable.setPopulateNetIntent(NetIntent.GETTING_USER_SHOP_ITEMS);
        charmsTable.setCardShrinker(.68f);
        charmsTable.disableAutoHeightFit(true);
        charmsTable.setAutomaticallyPopulateResults(true);
        charmsTable.setCardGoalClickType(goalType);
    }

    @Override
    public void open(boolean fullTransition) {

        super.open(fullTransition);

        firstCharmsGetOccurred = false;
        firstItemsGetOcurred = false;
        initialCharmTilesGetPending = false;

        // generalTitle is inherited from the base popup and is reset so that a goal type other
        // than the two below leaves the title empty.
        generalTitle = "";

        if(charmsTable.tableClickGoalType == CardTable.CardTableClickGoalType.USE_CHARM_FOR_ITEM){
            // Precondition: the item manager's pending charm for this goal must be set before
            // opening, because it is dereferenced here to read the charm base name.
            generalTitle = "Select Item To Use On " + engine.itemManager.charmPendingUseFromItem.getCharmBase().name;
            title.setContent(generalTitle);
        }
        else if(charmsTable.tableClickGoalType == CardTable.CardTableClickGoalType.GIFT_ITEM_TO_USER){
            // The gift goal also needs the pending gift charm and the pending gift user; both are
            // dereferenced to build a title such as "Select Item to give to <username>'s <charm
            // name>".
            UserCharm charmPendingGiftFromItem = engine.itemManager.charmPendingGiftFromItem;
            generalTitle = "Select Item to give to " + engine.itemManager.userPendingItemGift.username +  "'s " + charmPendingGiftFromItem.getCharmBase().name;
            title.setContent(generalTitle);
        }
        charmsTable.setFocusUserId(engine.storeManager.getUserCharmItemsTableUserId());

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

        // The popup always fills the screen, and the other rectangles are fractions of these
        // bounds.
        currentBounds.set(0, 0, engine.width, engine.height);

        colorButtonArea.set(
                currentBounds.x + currentBounds.width * .05f,
                currentBounds.y + currentBounds.height * .1f,
                currentBounds.width * .9f,
                currentBounds.height * .8f
        );

        close.set(
                currentBounds.x + currentBounds.width * 1f - 1.1f * closeSize,
                currentBounds.y + currentBounds.height * 1f - 1.1f * closeSize,
                closeSize * 1f,
                closeSize * 1f,
                true
        );

        // The title takes 90% of the width and is centered on that width. Example on a 600 by 1000
        // screen: the title is 540 by 60, at x 30 and y 920 - 60 = 860.
        title.setSizeForceResize(currentBounds.width * .9f, engine.mindim * .1f);
        title.setPosition(
                currentBounds.x + currentBounds.width * .5f - title.getWidth() * .5f,
                currentBounds.y + currentBounds.height * .92f - title.getHeight()
        );

        // Continuing the example: 1000 - 860 + 27 = 167, leaving the table 833 of height and a
        // 27-pixel gap below the title.
        tableSpaceFromTop = currentBounds.height - title.getY() + engine.mindim * .045f;

        charmsTable.clear();

        // On the first load loadContents clears the table and reopens it at full width from the
        // screen's bottom-left corner, replacing this inset placement.
        charmsTable.open(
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
     * after open) or reopens the cards it already holds, and keeps the table updating its UI.
     */
    @Override
    public void loadContents(){

        float extraW = engine.mindim * .3f;

        charmsTable.onFocused();

        if(!firstCharmsGetOccurred){

            charmsTable.clear();

            charmsTable.open(
                    currentBounds.x,
                    currentBounds.y,
                    currentBounds.width,
                    currentBounds.height * 1f - tableSpaceFromTop
            );

            initialCharmTilesGetPending = true;
            SmartLog.log("CharmFrag calling loadInitialObjects");
            charmsTable.loadInitialObjects();

        }else {
            charmsTable.openCards();
            SmartLog.log("CharmListTileFrag loadContents() SKIPPING CARD GET, FIRST GET OCCURRED");
        }

        firstCharmsGetOccurred = true;

        charmsTable.keepUpdatingUI();

    }

    @Override
    public void close() {

        super.close();

        // Called after the base close steps, so the store manager's table listening is changed
        // only once the popup has closed.
        engine.storeManager.setCharmTableListeningCollection();
    }


    @Override
    public void preload() {

        super.preload();

    }

    /**
     * Synchronized, so overlapping deliveries run one at a time. It clears the pending flag, gives
     * the batch and the maxReached flag to the table, then refreshes the table and re-checks its
     * scroll callbacks.
     */
    public synchronized void onNewUserCharms(List<UserCharm> userCharms, boolean maxReached){
        SmartLog.log("ShopSelectMainCharmFragment onNewUserCharms size: " + userCharms.size());
        SmartLog.log("ShopSelectMainCharmFragment onNewUserCharms maxReached: " + maxReached);

        initialCharmTilesGetPending = false;
        charmsTable.onNewUserCharms(userCharms, maxReached);

        charmsTable.keepUpdatingUI();
        charmsTable.checkScrollCallbacks();
    }

    @Override
    public void render(SpriteBatch batch, float delta) {

        super.render(batch, delta);

        // Clipping to currentBounds, which here is the full screen.
        Gdx.gl.glEnable(GL20.GL_SCISSOR_TEST);
        Gdx.gl.glScissor((int) currentBounds.x, (int) currentBounds.y, (int) currentBounds.width, (int) currentBounds.height);

        batch.begin();

        batch.setColor(.2f, .2f, .2f, 1f);
        batch.draw(engine.game.assetProvider.pane, currentBounds.x, currentBounds.y, currentBounds.width, currentBounds.height);

        batch.setColor(0, 0, 0, .8f);
        // The title backing band reaches 2% of the screen height past the title on each side; in
        // the example it runs from 840 to 940.
        batch.draw(engine.game.assetProvider.pane, currentBounds.x, title.getY() - currentBounds.height * .02f, currentBounds.width, title.getHeight() + currentBounds.height * .04f);
        batch.setColor(Color.WHITE);

        batch.setColor(1f, 1f, 1f, .7f);
        // fontMain is shared, so its color and scale are reset before the close button and title
        // draw.
        engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall);
        engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);

        close.render(batch, delta);
        engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);

        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleMedium);

        title.render(batch, delta, 1f);

        charmsTable.render(batch, delta, 0, 1);

        batch.end();
        batch.flush();

        // Disabled only after batch.end has sent the queued sprites, so those sprites are still
        // clipped.
        Gdx.gl.glDisable(GL20.GL_SCISSOR_TEST);

    }

    @Override
    public void updateInput(float delta) {

        super.updateInput(delta);

        boolean buttonInput = true;
        boolean tableInput = true;

        // When close is tapped, the table gets no input that frame, so the closing touch cannot
        // also select an item.
        if (close.checkInputWide()) {
            close();
            buttonInput = false;
        }

        if (buttonInput && tableInput) {
            charmsTable.updateInput(delta);
        }

    }

}
