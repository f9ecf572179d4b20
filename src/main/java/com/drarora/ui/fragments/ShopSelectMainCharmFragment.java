/*
 * Shows a full-screen popup that lists the user's charms in a scrolling card table so one can be
 * chosen as the main charm. Each open resets the fetch flags and tells the store manager to send
 * charm lists to this selector. It points the table at the store manager's user, lays out the
 * close button, title and table, and then calls loadContents. loadContents requests the first page
 * only on its first call after an open, and otherwise reopens the cards already loaded. Charm
 * lists come back through onNewUserCharms and go straight to the table. close switches the store
 * manager back to the collection listener.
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
import com.briradex.engine.network.NetIntent;
import com.briradex.engine.orm.UserCharm;
import com.briradex.engine.ui.base.PopupFragmentBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.CardTable;
import com.briradex.engine.ui.element.Label;

import java.util.List;

/**
 * Modalish that pops up and allows users to select their new main charm.
 */
public class ShopSelectMainCharmFragment extends PopupFragmentBase {

    Label title;
    Button set, cancel;
    Button close;


    Rectangle colorButtonArea;

    Sprite dashSprite;
    Color sampleColor;

    /**
     * Distance from the top of the bounds down to just below the title. open sets it, and it
     * shrinks the table's height.
     */
    float tableSpaceFromTop;

    Button noBorderButton;


    CardTable charmsTable;

    /**
     * Makes loadContents fetch only once per open. open resets it to false.
     */
    boolean firstCharmsGetOccurred;
    /**
     * initialCharmTilesGetPending is true from the first fetch until onNewUserCharms receives a
     * list.
     */
    boolean firstItemsGetOcurred,initialCharmTilesGetPending;


    public ShopSelectMainCharmFragment(EngineController engine, EngineController.FragmentStateType fragmentStateType) {

        super(engine, fragmentStateType);

    }






    @Override

    public void init() {

        super.init();

        float titleShrinker = engine.game.assetProvider.fontScaleMedium * 1.3f;


        colorButtonArea = new Rectangle(0,0,1,1);
        sampleColor = new Color(1f,1f,1f,1f);


        charmsTable = new CardTable(engine);
        // A scrolling table of user charm cards that fills itself with the GETTING_USER_CHARMS
        // request.
        charmsTable.init(CardTable.PageMode.SCROLL, CardTable.CardTableType.USER_CHARMS);
        charmsTable.setPopulateNetIntent(NetIntent.GETTING_USER_CHARMS);
        // Cards are drawn at 68% size.
        charmsTable.setCardShrinker(0.68f);
        charmsTable.disableAutoHeightFit(true);

        set = new Button(engine, 0, 0, 1, 1, false);

        set.setTexture(engine.game.assetProvider.buttonShaded);
        set.setIcon(engine.game.assetProvider.checkYes);
        set.setIconShrinker(-0.1f);
        set.setColor(engine.specializer.getSpecializedColor(0));
        set.setWobbleReact(true);
        set.setTextAlignment(Align.center);
        set.setIgnoreIconForText(true);
        set.setLabel("set",engine.game.assetProvider.fontMain,titleShrinker);
        set.setTogglable(true);
        set.setAutoPlacement(true);

        cancel = new Button(engine, 0, 0, 1, 1, false);

        cancel.setTexture(engine.game.assetProvider.buttonShaded);
        cancel.setIconShrinker(-0.10f);
        cancel.setColor(engine.specializer.getSpecializedColor(0));
        cancel.setWobbleReact(true);
        cancel.setTextAlignment(Align.center);
        cancel.setIgnoreIconForText(true);
        cancel.setLabel("cancel",engine.game.assetProvider.fontMain,titleShrinker);
        cancel.setTogglable(true);
        cancel.setAutoPlacement(true);

        close = new Button(engine, 0, 0, 1, 1, true);
        close.setTexture(engine.game.assetProvider.shopCloseFragment);
        close.setColor(new Color(1f,1f,1f,1f));
        close.setColorDepressed(new Color(0.35f,0.35f,0.35f,1f));
        close.setWobbleReact(true);
        close.setSound(engine.game.assetProvider.buttonSound);


        title = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleLarge * 1.3f);
        // The title can shrink down to this font scale.
        title.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.7f);

        title.setColor(Color.WHITE);
        title.setSingleLine(false);
        title.setAlign(Align.center);
        title.setContent(engine.languageManager.getLang("SELECT_MAIN_CHARM"));
        title.setTopPadding(engine.mindim * 0.005f);
        title.setCenterVertically(true);

        dashSprite = new Sprite(engine.game.assetProvider.pane);
        dashSprite.setColor(Color.RED);

        setBgVisible(false);
    }



    @Override
    public void open(boolean animate) {

        super.open(animate);

        // Resetting these means every open makes a fresh first fetch.
        firstCharmsGetOccurred = false;
        firstItemsGetOcurred = false;
        initialCharmTilesGetPending = false;

        // Charm replies now reach this selector, and close undoes the change.
        engine.storeManager.setCharmTableListeningMainSelector();
        charmsTable.setFocusUserId(engine.storeManager.getUserCharmItemsTableUserId());



        float buttonSize = engine.mindim * 0.09f;

        float betterHeight = 1f;
        if (engine.landscape) {
            betterHeight = engine.height * 0.85f;
            betterHeight = 0.562f * betterHeight; // Scale by ratio to make it's width correspond with height //
        }
        else {
            betterHeight = engine.width * 0.73f;
            betterHeight = betterHeight / 0.562f;
            if (betterHeight > engine.height) {
                betterHeight = engine.height * 0.75f;
                betterHeight = 0.562f * betterHeight; // Scale by ratio to make it's width correspond with height //
            }
        }



        // Take up the entire screen
        currentBounds.set(0,0,engine.width,engine.height);
        colorButtonArea.set(currentBounds.x + (currentBounds.width * 0.05f), currentBounds.y + (currentBounds.height * 0.1f), currentBounds.width * 0.9f, currentBounds.height * 0.8f);

        close.set(currentBounds.x + (currentBounds.width * 1.0f) - (buttonSize * 1.1f), currentBounds.y + (currentBounds.height * 1.0f) - (buttonSize * 1.1f), buttonSize * 1f, buttonSize * 1f, true);


        // Center title
        title.setSize(engine.mindim * 0.6f, engine.mindim * 0.08f);
        // The title is 0.6 * mindim wide and shifted left by 0.3 * mindim, half its width, so it
        // is centered. Its top sits at 94% of the height.
        title.setPosition(currentBounds.x + (currentBounds.width * 0.5f) - (engine.mindim * 0.3f),currentBounds.y + (currentBounds.height * 0.94f ) - (title.getHeight()));

        // For example, with height 1000, mindim 600 and a 48 px title, the title y is 940 - 48 =
        // 892, so the space is 108 + 18 = 126.
        tableSpaceFromTop = (currentBounds.height - title.getY()) + (engine.mindim * 0.03f);


        charmsTable.clear();
        // The table opens inset by 5% on each side. On the first loadContents after an open it is
        // reopened at the full bounds.
        charmsTable.open(currentBounds.x + (currentBounds.width * 0.05f), currentBounds.y  + (currentBounds.height * 0.05f), currentBounds.width * 0.9f, (currentBounds.height * 1.0f) - tableSpaceFromTop);


        loadContents();
        close.setWobbleReact(true);
        set.setWobbleReact(true);
        cancel.setWobbleReact(true);

    }


    @Override
    public void loadContents() {

        float filterIconDim = engine.mindim * 0.3f;


        charmsTable.onFocused();

        // First call after an open: clear the table, reopen it, and request the first page.
        if (!firstCharmsGetOccurred) {

            charmsTable.clear();
            charmsTable.open(currentBounds.x, currentBounds.y, currentBounds.width, (currentBounds.height * 1.0f) - (tableSpaceFromTop));
            initialCharmTilesGetPending = true;

            SmartLog.log("CharmFrag calling loadInitialObjects");
            charmsTable.loadInitialObjects();
        }
        else {
            // Later calls redisplay the cards already loaded without asking the server again.
            charmsTable.openCards();
            SmartLog.log("CharmListTileFrag loadContents() SKIPPING CARD GET, FIRST GET OCCURRED");
        }

        // This is set after either branch, so only the first call ever triggers a fetch.
        firstCharmsGetOccurred = true;
        charmsTable.keepUpdatingUI();
    }


    @Override
    public void close() {

        super.close();

        engine.storeManager.setCharmTableListeningCollection(); // Reset //

    }


    @Override
    public void preload() {

        super.preload();
    }




    /**
     * Clears the pending flag and passes the table the list along with whether it is complete.
     * checkScrollCallbacks then runs on the updated table.
     */
    public synchronized void onNewUserCharms(List<UserCharm> userCharms, boolean isThisAllOfThem) {

        SmartLog.log("ShopSelectMainCharmFragment onNewUserCharms size: " + userCharms.size());
        SmartLog.log("ShopSelectMainCharmFragment onNewUserCharms maxReached: " + isThisAllOfThem);

        initialCharmTilesGetPending = false;
        charmsTable.onNewUserCharms(userCharms, isThisAllOfThem);
        charmsTable.keepUpdatingUI();
        charmsTable.checkScrollCallbacks();
    }





    @Override
    public void render(SpriteBatch batch, float delta) {

        super.render(batch, delta);


        Gdx.gl.glEnable(Gdx.gl.GL_SCISSOR_TEST);
        // Clips drawing to currentBounds. The int casts drop any fractional part.
        Gdx.gl.glScissor((int)currentBounds.x,(int)currentBounds.y,(int)currentBounds.width,(int)currentBounds.height);



        batch.begin();

        // Dark grey backdrop across the whole bounds.
        batch.setColor(0.2f, 0.2f, 0.2f, 1.0f);
        batch.draw(engine.game.assetProvider.pane, currentBounds.x, currentBounds.y, currentBounds.width, currentBounds.height);

        // Title band

        batch.setColor(0.0f, 0.0f, 0.0f, 0.8f);
        // The dark title band extends 1% of the height above and below the title.
        batch.draw(engine.game.assetProvider.pane,currentBounds.x, title.getY() - (currentBounds.height * 0.01f), currentBounds.width, (currentBounds.height * 0.02f) + title.getHeight());


        batch.setColor(1f,1f,1f,1f);

        batch.setColor(1f,1f,1f,0.7f);
        engine.game.assetProvider.fontMain.setColor(1f,1f,1f,1f);
        // The font is set to the small scale before the close button is drawn, then to the medium
        // scale before the title.
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall);
        engine.game.assetProvider.fontMain.setColor(1f,1f,1f,1f);

        close.render(batch, delta);
        engine.game.assetProvider.fontMain.setColor(1f,1f,1f,1f);
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleMedium);
        title.render(batch, delta, 1.0f);

        charmsTable.render(batch, delta, 0f, 1f);

        batch.end();
        batch.flush();


        // Clipping is turned off only after the batch has ended, so every batched draw is still
        // clipped.
        Gdx.gl.glDisable(Gdx.gl.GL_SCISSOR_TEST);

    }


    @Override
    public void updateInput(float delta) {

        super.updateInput(delta);

        boolean canUpdateInput = true;


        //<--- CLOSE --->//
        if (close.checkInputWide()) {


            close();
            canUpdateInput = false;
        }


        if (canUpdateInput) {
            charmsTable.updateInput(delta);
        }


    }





}
