/*
 * Displays a full-screen popup that previews the shop machine currently focused in the store
 * manager. The popup shows a scrolling card table that is filled over the network, with the
 * machine's background, a title band and a close button around it. init builds the widgets once.
 * open lays them out against the whole screen and starts loading the table for the focused
 * machine's id. render draws everything clipped to the popup bounds, and updateInput sends taps to
 * the close button before the table; network results come back through initBadges and
 * onNewPreviewCacheables.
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
import com.briradex.engine.ui.element.VipBadgeImage;

import java.util.List;

public class ShopPreviewMachineFragment extends PopupFragmentBase {

    /**
     * Atributos
     */
    CardTable themesTable;
    Rectangle colorButtonArea;
    Button set;
    Button cancel;
    Button close;
    Label title;
    Sprite dashSprite;
    Button noBorderButton;
    Color sampleColor;

    /**
     * Construtores
     */
    public ShopPreviewMachineFragment(EngineController engine, EngineController.FragmentStateType stateType) {
        super(engine, stateType);
    }

    @Override
    public void init() {
        super.init();
        float buttonFontScaler = 1.3f;
        // The table receives this value through setCardShrinker, so its cards are drawn at 0.68 of
        // their normal scale.
        float scroll_cards_shrink = 0.680f;

        colorButtonArea = new Rectangle(0f, 0f, 1f, 1f);

        sampleColor = new Color(1f, 1f, 1f, 1f);

        themesTable = new CardTable(engine);
        // The table pages by scrolling and holds cacheable cards, which it requests with the net
        // intent set just below.
        themesTable.init(CardTable.PageMode.SCROLL, CardTable.CardTableType.CACHEABLE);
        //themes are loaded on Scrolling
        themesTable.setPopulateNetIntent(NetIntent.GETTING_SHOP_MACHINE_PREVIEW);
        themesTable.setCardShrinker(scroll_cards_shrink);
        themesTable.disableAutoHeightFit(true);


        // Built with unit-size bounds and togglable, auto-placed behaviour; open gives set and
        // cancel no position of their own.
        set = new Button(engine, 0f, 0f, 1f, 1f, false);
        set.setTexture(engine.game.assetProvider.buttonShaded);
        set.setIcon(engine.game.assetProvider.checkYes);
        set.setIconShrinker(-0.10f);
        set.setColor(engine.specializer.getSpecializedColor(0));
        set.setWobbleReact(true);
        set.setTextAlignment(Align.center);
        set.setIgnoreIconForText(true);
        // The label scale is 1.3 times the medium font scale; for example, a medium scale of 1.0
        // gives 1.3.
        set.setLabel("set", engine.game.assetProvider.fontMain, buttonFontScaler * engine.game.assetProvider.fontScaleMedium );
        set.setTogglable(true);
        set.setAutoPlacement(true);

        cancel = new Button(engine, 0f, 0f, 1f, 1f, false);
        cancel.setTexture(engine.game.assetProvider.buttonShaded);
        cancel.setIconShrinker(-0.10f);
        cancel.setColor(engine.specializer.getSpecializedColor(0));
        cancel.setWobbleReact(true);
        cancel.setTextAlignment(Align.center);
        cancel.setIgnoreIconForText(true);
        cancel.setLabel("cancel", engine.game.assetProvider.fontMain, buttonFontScaler * engine.game.assetProvider.fontScaleMedium);
        cancel.setTogglable(true);
        cancel.setAutoPlacement(true);

        close = new Button(engine, 0f, 0f, 1f, 1f, true);
        close.setTexture(engine.game.assetProvider.shopCloseFragment);
        close.setColor(new Color(1f, 1f, 1f, 1f));
        // Pressing darkens the close icon to 35% brightness and keeps it fully opaque.
        close.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
        close.setWobbleReact(true);
        close.setSound(engine.game.assetProvider.buttonSound);

        title = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleLarge * 1.3f );
        // Gives the title a lower limit on its font scale of 0.7 times the extra-extra-small
        // scale.
        title.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.7f );
        title.setColor(Color.WHITE);
        title.setSingleLine(false);
        title.setAlign(Align.center);
        title.setContent(engine.languageManager.getLang("TITLE_PREVIEW"));
        title.setTopPadding(engine.mindim * .005f);

        dashSprite = new Sprite(engine.game.assetProvider.pane);
        dashSprite.setColor(Color.RED);

        // The base popup background stays hidden, so render draws the machine's own background in
        // its place.
        setBgVisible(false);
    }

    @Override
    public void open(boolean animated) {
        super.open(animated);

        // The extra id must be set before loadInitialObjects further down, so that the first
        // request is made for the machine that is in focus now.
        themesTable.setPopulateExtraId(engine.storeManager.getFocusShopMachine().id);

        float menuTitleRatio = 0.08f;
        float menuCloseRatio = 0.09f;

        float borderRatio = 0.73f;
        float previewRatio = 0.562f;

        // The close button is square and sized from the shorter screen side; for example, a mindim
        // of 1080 gives 97.2.
        float closeButtonSize = engine.mindim * menuCloseRatio;

        // preview width for the current orientation; not used by the layout below
        if (engine.landscape) {
            float width = engine.height * 0.85f * previewRatio;
        } else if (engine.width * borderRatio / previewRatio > engine.height) {
            float width = engine.height * 0.75f * previewRatio;
        }

        // The popup fills the whole screen, and every placement below is a fraction of these
        // bounds.
        currentBounds.set(0f, 0f, engine.width, engine.height);

        colorButtonArea.set(currentBounds.x + currentBounds.width * 0.05f, currentBounds.y + currentBounds.height * 0.10f, currentBounds.width * 0.9f, currentBounds.height * 0.8f);
        // Keeps a margin of one tenth of the button size from the top-right corner; for example, a
        // width of 1920 and a size of 97.2 give x = 1920 - 106.92 = 1813.08.
        close.set(currentBounds.x + currentBounds.width * 1f - closeButtonSize * 1.1f, currentBounds.y + currentBounds.height * 1f - closeButtonSize * 1.1f, closeButtonSize * 1f, closeButtonSize * 1f, true);

        title.setSize(engine.mindim * 0.6f, engine.mindim * menuTitleRatio);
        // The title is 0.6 mindim wide, and its left edge sits 0.3 mindim left of the centre, so
        // it is centred horizontally; its top edge sits at 94% of the height.
        title.setPosition(currentBounds.x + currentBounds.width * 0.5f - engine.mindim * 0.3f, currentBounds.y + currentBounds.height * (0.94f) - title.getHeight());

        // Clearing first drops cards left from an earlier open, possibly for another machine,
        // before the table is reopened and reloaded.
        themesTable.clear();
        // The table is inset by 5% on the left and right and spans from 5% to 85% of the height,
        // below the title band.
        themesTable.open( currentBounds.x + currentBounds.width  * 0.05f, currentBounds.y + currentBounds.height * 0.05f, currentBounds.width * 0.9f, currentBounds.height * 0.8f );

        themesTable.loadInitialObjects();


        // Wobble is enabled again each time the popup opens.
        close.setWobbleReact(true);
        set.setWobbleReact(true);
        cancel.setWobbleReact(true);
    }

    @Override
    public void close() {
        super.close();
    }

    @Override
    public void preload() {
        super.preload();
    }

    @Override
    public void render(SpriteBatch batch, float deltaTime) {
        super.render(batch, deltaTime);

        // Scissoring clips everything drawn in this frame to the popup bounds.
        Gdx.gl.glEnable(GL20.GL_SCISSOR_TEST);
        Gdx.gl.glScissor((int) currentBounds.x, (int) currentBounds.y, (int) currentBounds.width, (int) currentBounds.height);
        batch.begin();
        batch.setColor(1f,1f,1f,1f);
        // The machine background is optional; when it is null, only the title band, the close
        // button, the title and the table are drawn.
        if (engine.storeManager.getFocusShopMachine().shopMachineBg != null){
            engine.storeManager.getFocusShopMachine().shopMachineBg.render(batch, deltaTime, currentBounds);
        }
        // A translucent black band sits behind the title and reaches 1% of the screen height above
        // and below it.
        batch.setColor(0f,0f,0f,0.8f);
        batch.draw(engine.game.assetProvider.pane, currentBounds.x, title.getY() - currentBounds.height * 0.01f, currentBounds.width, title.getHeight() + currentBounds.height * 0.02f);
        batch.setColor(1f,1f,1f,1f);

        batch.setColor(1, 1, 1, 0.7f);
        engine.game.assetProvider.fontMain.setColor(Color.WHITE);
        // The font scale is small while the close button renders and medium for the title, since
        // both widgets share fontMain.
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall);
        engine.game.assetProvider.fontMain.setColor(Color.WHITE);
        close.render(batch, deltaTime);
        engine.game.assetProvider.fontMain.setColor(Color.WHITE);
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleMedium);
        title.render(batch, deltaTime, 1f);
        // The table is drawn last, so it lies above the background and the title band.
        themesTable.render(batch, deltaTime, 0f, 1f);
        batch.end();
        batch.flush();
        // Scissoring is turned off again so that later drawing is not clipped.
        Gdx.gl.glDisable(GL20.GL_SCISSOR_TEST);
    }

    @Override
    public void updateInput(float deltaTime) {
        super.updateInput(deltaTime);

        boolean foundInput = false;
        // The close button has priority; in a frame where it fires, the table receives no input.
        if (close.checkInputWide()) {
            close();
            foundInput = true;
        }

        if (!foundInput && !foundInput) {
            themesTable.updateInput(deltaTime);
        }
    }

    /**
     * Receives badge data and the MAXREACHED flag, logs the count, and passes both to the table;
     * it then asks the table to keep updating its UI and re-check its scroll callbacks.
     */
    public void initBadges(List<VipBadgeImage> badges, boolean MAXREACHED){
        SmartLog.log("VipBadges, count/MAXREACHED: " + badges.size() + "/" + MAXREACHED);
        SmartLog.logMethod();
        themesTable.onVipBadges(badges, MAXREACHED);
        themesTable.keepUpdatingUI();
        themesTable.checkScrollCallbacks();
    }

    public void onNewPreviewCacheables(List<ScrollingCacheableWrapper> previewCacheable, boolean MAXREACHED) {
        // Logs the id, rarity and order id of each wrapper before the list is handed to the table.
        for (ScrollingCacheableWrapper wrapper: previewCacheable) {
            SmartLog.log("scrollingCacheable id/rar/oid: " + wrapper.id + "/" + wrapper.rarity + "/" + wrapper.orderId);
        }
        // The table refreshes after these cards are added in the same order that initBadges uses.
        themesTable.onCacheables(previewCacheable, MAXREACHED);
        themesTable.keepUpdatingUI();
        themesTable.checkScrollCallbacks();
    }
}
