/*
 * Popup that shows a scrollable card table of VIP badges, a title and a close button. init builds
 * the table in scroll mode with its populate net intent, plus the title, close and two togglable
 * set and cancel buttons. open empties the badge lists, lays out the popup, and clears and reopens
 * the table, which then loads its initial objects. onPacketReceived turns the packet's indexed
 * keys into VipBadgeImage objects and passes them through initBadges to the table. render clips
 * drawing to the popup with the GL scissor test, and updateInput gives input to the table unless
 * close took it.
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.network.NetIntent;
import com.briradex.engine.ui.base.PopupFragmentBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.CardTable;
import com.briradex.engine.ui.element.Label;
import com.briradex.engine.ui.element.VipBadgeImage;
import com.smartfoxserver.v2.entities.data.ISFSObject;

import java.util.ArrayList;
import java.util.List;

public class VipBadgeSelectorScrollableFragment extends PopupFragmentBase{

    Button close,set,cancel,noBorderButton;
    CardTable themesTable;

    /**
     * render reads badgeButtons by the same index as badges, so the two lists must stay the same
     * length.
     */
    List<Button> badgeButtons;
    List<VipBadgeImage> badges;

    Rectangle colorButtonArea;

    Label title;

    Sprite dashSprite;

    Color sampleColor;

    public VipBadgeSelectorScrollableFragment(EngineController engineController, EngineController.FragmentStateType openToState) {
        super(engineController,openToState);

        }

    @Override
    public void init() {
        super.init();

        badges = new ArrayList<>();

        badgeButtons = new ArrayList<Button>();

        float largerButtonLabelScale = engine.game.assetProvider.fontScaleMedium*1.3f;

        colorButtonArea = new Rectangle(0,0,1,1);

        sampleColor = new Color(1,1,1,1);

        themesTable = new CardTable(engine);
        themesTable.init(CardTable.PageMode.SCROLL, CardTable.CardTableType.VIP_BADGES);
        themesTable.disableAutoHeightFit(true);
        themesTable.setPopulateNetIntent(NetIntent.GETTING_VIP_BADGE_LIST_SCROLLED);
        themesTable.setCardShrinker(.64f);

        set = new Button(engine,0,0,1,1,false);
        set.setTexture(engine.game.assetProvider.buttonShaded);
        set.setIcon(engine.game.assetProvider.checkYes);
        set.setIconShrinker(-.1f);
        set.setColor(engine.specializer.getSpecializedColor(0));
        set.setWobbleReact(true);
        set.setTextAlignment(1);
        set.setSound(engine.game.assetProvider.buttonSound);
        set.setIgnoreIconForText(true);
        set.setLabel("set",engine.game.assetProvider.fontMain,largerButtonLabelScale);
        set.setTogglable(true);
        set.setAutoPlacement(true);

        cancel = new Button(engine,0,0,1,1,false);
        cancel.setTexture(engine.game.assetProvider.buttonShaded);
        cancel.setIconShrinker(-.1f);
        cancel.setColor(engine.specializer.getSpecializedColor(0));
        cancel.setWobbleReact(true);
        cancel.setTextAlignment(1);
        cancel.setSound(engine.game.assetProvider.buttonSound);
        cancel.setIgnoreIconForText(true);
        cancel.setLabel("cancel",engine.game.assetProvider.fontMain,largerButtonLabelScale);
        cancel.setTogglable(true);
        cancel.setAutoPlacement(true);



        close = new Button(engine,0,0,1,1,true);
        close.setTexture(engine.game.assetProvider.xmark);
        close.setColor(new Color(1,1,1,1));
        close.setColorDepressed(new Color(.35f,.35f,.35f,1f));
        close.setWobbleReact(true);
        close.setSound(engine.game.assetProvider.buttonSound);

        title = new Label(engine,engine.game.assetProvider.fontMain,engine.game.assetProvider.fontScaleMedium*.9f);
        title.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall*.7f);
        title.setColor(Color.WHITE);
        title.setSingleLine(false);
        title.setAlign(1);
        title.setContent(engine.languageManager.getLang("POPUP_PICK_BADGE"));
        title.setSize(engine.mindim*.5f, engine.mindim*.06f);

        dashSprite = new Sprite(engine.game.assetProvider.pane);
        dashSprite.setColor(Color.RED);
    }


    @Override
    public void open(boolean animated) {
        super.open(animated);

        // Both lists are emptied on every open, so badges from an earlier opening are not drawn
        // again.
        badges.clear();
        badgeButtons.clear();

        float closeSize = engine.mindim*.078f;

        if(engine.landscape){

            currentBounds.set(engine.width*.2f,engine.height*.1f,engine.width*.6f,engine.height*.85f);
        }
        else {

            currentBounds.set(engine.width*.05f,engine.height*.19f,engine.width*.9f,engine.height*.74f);
        }

        colorButtonArea.set(currentBounds.x+currentBounds.width*.05f,
                currentBounds.y+currentBounds.height*.1f,
                currentBounds.width*.9f,
                currentBounds.height*.8f);


        close.set(currentBounds.x+currentBounds.width*1f-closeSize,currentBounds.y+currentBounds.height*1f-(closeSize*.95f),closeSize*.9f,closeSize*.9f,true);

        title.setSize(engine.mindim*.5f,engine.mindim*.06f);
        // Centers the title: it is mindim*.5 wide and starts mindim*.25 left of the popup's
        // horizontal center. With mindim 600 it is 300 wide and starts 150 left of center, and its
        // y is 94% of the popup height minus 36.
        title.setPosition(currentBounds.x+currentBounds.width*.5f-engine.mindim*.25f, currentBounds.y+currentBounds.height*.94f-engine.mindim*.06f);

        themesTable.clear();
        // On every open the table is cleared, then opened over the middle 80% of the popup width
        // and the lower 85% of its height, then asked to load initial objects, in that order.
        themesTable.open(currentBounds.x+currentBounds.width*.1f,currentBounds.y+currentBounds.height*0f,currentBounds.width*.8f,currentBounds.height*.85f);
        themesTable.loadInitialObjects();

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
    public void render(SpriteBatch sb, float delta) {
        super.render(sb,delta);

        // The scissor box is the popup bounds truncated to ints, so anything drawn outside the
        // popup is clipped, including cards scrolled past its edges. glScissor takes window
        // pixels, so currentBounds must be in those units.
        Gdx.gl.glEnable(GL20.GL_SCISSOR_TEST);
        Gdx.gl.glScissor((int)currentBounds.x,(int)currentBounds.y,(int)currentBounds.width,(int)currentBounds.height);
        sb.begin();

        sb.setColor(1,1,1,1);
        sb.setColor(1, 1, 1, 0.7f);
        engine.game.assetProvider.fontMain.setColor(1, 1, 1, 1);
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall);

        engine.game.assetProvider.fontMain.setColor(1, 1, 1, 1);
        close.render(sb, delta);

        engine.game.assetProvider.fontMain.setColor(1, 1, 1, 1);
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleMedium);

        // Each badge is drawn at the position and width of the button with the same index; a badge
        // without a matching button makes badgeButtons.get throw.
        int index =0;
        for(VipBadgeImage i: badges){
            sb.setColor(1,1,1,1);
            i.render(sb,delta,badgeButtons.get(index).bounds.x,badgeButtons.get(index).bounds.y,badgeButtons.get(index).bounds.width,1);
            index++;
        }
        title.render(sb, delta,1f);
        themesTable.render(sb, delta, 0, 1f);
        // The batch is ended before the scissor test is disabled, so its pending sprites are
        // flushed while clipping is still on.
        sb.end();
        sb.flush();
        Gdx.gl.glDisable(GL20.GL_SCISSOR_TEST);
    }

    @Override
    public void updateInput(float delta) {
        super.updateInput(delta);


        // allowTouchFtag keeps the table from getting input in the frame the close button closed
        // the popup.
        boolean allowTouchFtag = true;
        if(close.checkInputWide()){
            allowTouchFtag = false;
            close();
        }

        if(allowTouchFtag) {

            themesTable.updateInput(delta);

        }
    }

    /**
     * limitedFreeNoMore comes from the packet's "max" flag. The list goes to the table first,
     * before the table is told to keep updating its UI and to check its scroll callbacks.
     */
    public void initBadges(List<VipBadgeImage> badges, boolean limitedFreeNoMore){
        SmartLog.log("VipBadges, count/MAXREACHED: "+badges.size()+"/"+limitedFreeNoMore);
        SmartLog.logMethod();
        themesTable.onVipBadges(badges,limitedFreeNoMore);
        themesTable.keepUpdatingUI();
        themesTable.checkScrollCallbacks();
    }

    public void onPacketReceived(ISFSObject packet){
        try {
            // This local list shadows the badges field, so parsed badges go only to the table, and
            // the list render iterates keeps whatever open left in it.
            List<VipBadgeImage> badges = new ArrayList<VipBadgeImage>();
            int limit = 1000;
            // Reads keys suffixed _0, _1, ... until the first missing b_id_ key, capped at 1000.
            // For example, a packet with b_id_0 to b_id_2 yields three badges and stops at index
            // 3. Each index also needs b_pth_ and b_ord_id_ entries.
            for (int index = 0; index < limit; index++) {
                if(!packet.containsKey("b_id_"+index)){
                    break;
                }
                packet.getUtfString("b_nm_" + index);
                String path = packet.getUtfString("b_pth_" + index);
                int id = packet.getInt("b_id_"+index);
                int orderId = packet.getInt("b_ord_id_"+index);
                VipBadgeImage b = new VipBadgeImage(engine);
                b.setImageName(path);
                // The badge gets its image path first and is then passed to the asset cacher along
                // with that same path.
                engine.assetCacher.loadCachableAsset(path,b);
                b.setId(id);
                b.setOrderId(orderId);

                badges.add(b);
            }
            initBadges(badges, packet.getBool("max"));


        }
        catch(Exception e){
            // Any failure while reading, such as a missing or mistyped key, is logged here and
            // initBadges is skipped, so this packet gives the table no badges.
            SmartLog.logError(e);
        }
    }
}
