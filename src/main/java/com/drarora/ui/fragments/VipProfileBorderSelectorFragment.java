/*
 * Shows a popup where the user picks a VIP profile border from a scrolling card table. `init`
 * builds the widgets once, and `open` lays them out for the current orientation, empties the table
 * and asks it to load its first objects. `onPacketReceived` turns an indexed set of server packet
 * keys into border objects, starts their image loads, and hands the list and the packet's "max"
 * flag to the table through `initBadges`. `render` clips all drawing to the popup rectangle, and
 * `updateInput` gives the close button priority over table scrolling.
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
import com.briradex.engine.ui.element.VipProfBorderImagePop2;
import com.smartfoxserver.v2.entities.data.ISFSObject;

import java.util.ArrayList;
import java.util.List;

public class VipProfileBorderSelectorFragment extends PopupFragmentBase
{
    Sprite dashSprite;

    Button set;
    Button cancel;
    Button close;
    Button noBorderButton;

    Color sampleColor;
    Rectangle colorButtonArea;

    Label title;

    CardTable themesTable;


    /**
     * Read in parallel with `badgeButtons`: `render` looks up the button at each badge's index, so
     * `badgeButtons` must hold at least as many entries as `badges`.
     */
    List<VipProfBorderImagePop2> badges;
    List<Button> badgeButtons;

    public VipProfileBorderSelectorFragment(EngineController engine, EngineController.FragmentStateType type)
    {
        super(engine, type);
    }

    public void init()
    {
        super.init();

        badges = new ArrayList<VipProfBorderImagePop2>();
        badgeButtons = new ArrayList<Button>();

        // One scale, 1.3 times the medium font, shared by the "set" and "cancel" labels.
        float labelScale = engine.game.assetProvider.fontScaleMedium * 1.3f;
        // Starts as a 1x1 rectangle at the origin; `open` gives it its real size inside the popup.
        colorButtonArea = new Rectangle(0f,0f,1f,1f);

        // Opaque white, with every channel at 1.
        sampleColor = new Color(1f,1f,1f,1f);

        themesTable = new CardTable(engine);
        themesTable.init(CardTable.PageMode.SCROLL, CardTable.CardTableType.VIP_THEMES);
        themesTable.disableAutoHeightFit(true);
        // Gives the table the net intent it uses when it populates itself.
        themesTable.setPopulateNetIntent(NetIntent.GETTING_VIP_PROF_BORDER_LIST_SCROLLED);
        themesTable.setCardShrinker(0.54f);


        // The zero-origin 1x1 rectangle is only the initial geometry; auto placement is switched
        // on below.
        set = new Button(engine, 0f,0f,1f,1f,false);
        set.setTexture(engine.game.assetProvider.buttonShaded);
        set.setIcon(engine.game.assetProvider.checkYes);
        set.setIconShrinker(-0.1f);
        set.setColor(engine.specializer.getSpecializedColor(0));
        set.setWobbleReact(true);
        set.setTextAlignment(1);
        set.setSound(engine.game.assetProvider.buttonSound);
        set.setIgnoreIconForText(true);
        set.setLabel("set", engine.game.assetProvider.fontMain, labelScale);
        set.setTogglable(true);
        set.setAutoPlacement(true);


        cancel = new Button(engine, 0f,0f,1f,1f,false);
        cancel.setTexture(engine.game.assetProvider.buttonShaded);
        cancel.setIconShrinker(-0.1f);
        cancel.setColor(engine.specializer.getSpecializedColor(0));
        cancel.setWobbleReact(true);
        cancel.setTextAlignment(1);
        cancel.setSound(engine.game.assetProvider.buttonSound);
        cancel.setIgnoreIconForText(true);
        cancel.setLabel("cancel", engine.game.assetProvider.fontMain, labelScale);
        cancel.setTogglable(true);
        cancel.setAutoPlacement(true);


        close = new Button(engine, 0f,0f,1f,1f,true);
        close.setTexture(engine.game.assetProvider.xmark);
        close.setColor(new Color(1,1,1,1));
        close.setColorDepressed(new Color(0.35f,0.35f,0.35f,1));
        close.setWobbleReact(true);
        close.setSound(engine.game.assetProvider.buttonSound);



        title = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleMedium * 0.9f);
        title.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.7f);
        title.setColor(Color.WHITE);
        title.setSingleLine(false);
        title.setAlign(1);
        title.setContent(engine.languageManager.getLang("POPUP_PICK_PROFILE_BORDER"));
        // Sized in `mindim` units, so it keeps its size whatever the popup width; `open` applies
        // the same size again.
        title.setSize(engine.mindim * 0.5f, engine.mindim * 0.06f);

        dashSprite = new Sprite(engine.game.assetProvider.pane);
        dashSprite.setColor(Color.RED);
    }

    public void open(boolean wantFade)
    {
        super.open(wantFade);

        // Both lists are emptied on every open, so a reopened popup never draws entries from an
        // earlier session.
        badges.clear();
        badgeButtons.clear();

        // Example: with `mindim` 1000, `closeSize` is 78 and the close button is a 70.2 square,
        // placed 78 in from the right edge and 74.1 down from the top.
        float closeSize = engine.mindim * 0.078f;

        // Example: a 1920x1080 landscape screen gives bounds x=384, y=270, w=1152, h=810. Portrait
        // uses a wider, shorter band that starts 32% up the screen.
        if (engine.landscape)
        {
            currentBounds.set(engine.width * 0.2f, engine.height*0.25f, engine.width*0.6f, engine.height * 0.75f);
        }
        else
        {
            currentBounds.set(engine.width*0.05f, engine.height*0.32f, engine.width*0.9f, engine.height*0.62f);

        }

        // Insets by 5% on each side and 10% at the bottom, keeping 90% of the width and 80% of the
        // height.
        colorButtonArea.set(currentBounds.x + currentBounds.width * 0.05f, currentBounds.y + currentBounds.height * 0.1f, currentBounds.width * 0.9f, currentBounds.height * 0.8f);


        close.set(currentBounds.x + currentBounds.width * 1f - closeSize, currentBounds.y + currentBounds.height * 1f - closeSize*0.95f, closeSize*0.9f, closeSize*0.9f, true);


        title.setSize((engine.mindim * 0.5f), (engine.mindim * 0.06f));
        // The x value subtracts half the title width (`mindim` * 0.25) to centre it. The y value
        // subtracts the title height so its top edge sits at 94% of the popup height.
        title.setPosition(currentBounds.x + currentBounds.width*0.5f-(engine.mindim*0.25f), currentBounds.y + currentBounds.height * 0.94f - (engine.mindim * 0.06f));


        // Cleared before reopening so cards from an earlier open do not remain. The table then
        // fills the lower 85% of the popup, inset 10% on each side, leaving the top band for the
        // title and close button.
        themesTable.clear();
        themesTable.open(currentBounds.x + currentBounds.width * 0.1f, currentBounds.y + currentBounds.height * 0.0f, currentBounds.width * 0.8f, currentBounds.height * 0.85f);

        themesTable.loadInitialObjects();


        close.setWobbleReact(true);
        set.setWobbleReact(true);
        cancel.setWobbleReact(true);

    }

    public void close()
    {
        super.close();
    }

    public void preload()
    {
        super.preload();
    }

    public void render(SpriteBatch batch, float delta)
    {
        super.render(batch, delta);

        // Clip all drawing to the popup bounds
        Gdx.gl.glEnable(GL20.GL_SCISSOR_TEST);
        // `glScissor` takes integer window pixels, so the casts drop any fractional part of the
        // bounds.
        Gdx.gl.glScissor((int)currentBounds.x, (int)currentBounds.y, (int)currentBounds.width, (int)currentBounds.height);

        batch.begin();
        batch.setColor(1,1,1,1);
        batch.setColor(1,1,1,0.7f);


        engine.game.assetProvider.fontMain.setColor(1,1,1,1);
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall);

        engine.game.assetProvider.fontMain.setColor(1,1,1,1);


        close.render(batch, delta);




        engine.game.assetProvider.fontMain.setColor(1,1,1,1);
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleMedium);

        int iterator = 0;

        // `iterator` pairs each badge with the button at the same index and draws it at that
        // button's x, y and width.
        for(VipProfBorderImagePop2 badge : badges)
        {
            batch.setColor(1,1,1,1);

            badge.render(batch, delta, badgeButtons.get(iterator).bounds.x, badgeButtons.get(iterator).bounds.y, badgeButtons.get(iterator).bounds.width, 1f, false);
            iterator++;
        }

        title.render(batch, delta, 1f);


        themesTable.render(batch, delta, 0f, 1f);


        // `end()` submits the pending sprites, so it must run while the scissor test is still on,
        // or this frame's draws would escape the clip.
        batch.end();

        batch.flush();
        // Turned off again so drawing outside this popup is not clipped.
        Gdx.gl.glDisable(GL20.GL_SCISSOR_TEST);

    }

    public void updateInput(float delta)
    {
        super.updateInput(delta);

        boolean dontDoClicks = false;

        boolean goOn = true;


            // When close fires, `goOn` drops to false and the table gets no input this frame.
            if (goOn)
            {
                if (close.checkInputWide())
                {
                    goOn = false;
                    close();
                }
            }

            if (goOn && !dontDoClicks)
            {
                // Scroll Controls
                themesTable.updateInput(delta);
            }

    }

    /**
     * The log labels `max` as MAXREACHED. After passing the borders and flag to the table, this
     * refreshes its UI and runs its scroll callbacks.
     */
    public void initBadges(List<VipProfBorderImagePop2> borders, boolean max)
    {
        SmartLog.log("VipProfBorders, count/MAXREACHED: " + borders.size() + "/" + max);
        SmartLog.logMethod();

        themesTable.onNewThemeImages(borders, max);
        themesTable.keepUpdatingUI();
        themesTable.checkScrollCallbacks();
    }





    /**
     * Reads `brder_id_i`, `brder_pth_i` and `brder_nm_i` for i = 0, 1, 2 and so on, stopping at
     * the first index with no id or after 1000 entries. Example: ids at 0, 1 and 3 yield two
     * borders, because index 2 ends the loop.
     */
    public void onPacketReceived(ISFSObject packet)
    {
        try
        {
            List<VipProfBorderImagePop2> borders = new ArrayList<VipProfBorderImagePop2>();

            for (int i = 0; i < 1000; ++i)
            {
                boolean keysPresent = true;

                if (packet.containsKey("brder_id_" + i))
                {
                    String name     = packet.getUtfString("brder_nm_" + i);
                    String path     = packet.getUtfString("brder_pth_" + i);
                    int    badge_id = packet.getInt("brder_id_" + i);

                    VipProfBorderImagePop2 border = new VipProfBorderImagePop2(engine);
                    border.setImageName(path);
                    // Gives the asset cacher both the path and the border object that the loaded
                    // image is for.
                    engine.assetCacher.loadProfileBorderImagePop2(path, border);
                    border.setId(badge_id);

                    borders.add(border);
                }
                else
                {
                    keysPresent = false;
                }

                if (!keysPresent)
                    break;
            }


            // A thrown exception, such as a missing "max" key, is only logged, and none of the
            // parsed borders reach the table.
            initBadges(borders, packet.getBool("max"));
        }
        catch(Exception e) { SmartLog.logError(e); }
    }


}
