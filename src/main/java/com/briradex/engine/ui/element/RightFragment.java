/*
 * Runs a side menu that slides in from the right edge over a darkened screen, showing the player's
 * avatar, name, a title and a stack of menu buttons. init must run first to build the menu names
 * and widgets; unless the engine has admin privilege it also calls resize, which sets the
 * offscreen start rect, onscreen target rect and button layout. open and close only set flags.
 * Each render call advances the slide through updateOpen or updateClose, which move drawBounds,
 * shift the main camera and reposition buttons and labels through updateUiPos. updateInput, polled
 * while visible, routes taps to other fragments.
 */
package com.briradex.engine.ui.element;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.BubbleGuide;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;

import java.util.ArrayList;
import java.util.List;

public class RightFragment
{
    public boolean visible;
    EngineController engine;
    /**
     * opening and closing mark which animation render advances; visible stays true until a close
     * finishes.
     */
    boolean opening;
    boolean closing;
    /**
     * Seconds since the current open began; drives the wobble in updateOpen.
     */
    float openAge;
    float wobbleIntensity;
    TextureRegion background;

    /**
     * Alpha of the dark fader left of the panel, kept between 0 and 0.58.
     */
    float screenAlpha;
    /**
     * drawBounds is where the panel is drawn now; it moves between startBounds, just past the
     * right screen edge, and targetBounds, flush with that edge.
     */
    Rectangle drawBounds;
    Rectangle targetBounds;
    Rectangle startBounds;
    /**
     * menuList and labelList are parallel: the label at each index belongs to the button at the
     * same index.
     */
    List<Button> menuList;
    List<Label> labelList;
    /**
     * menuNames holds the fixed keys that pick icons and actions; menuNamesLocalized holds the
     * shown text at the same indexes.
     */
    List<String> menuNames;
    List<String> menuNamesLocalized;
    Button menuButton;
    String title;
    float badgeWidth;

    Rectangle avRect;
    float avSize;
    AvatarImage avatarImage;
    Label unLabel;
    /**
     * Lets the username go into unLabel only once, on the first render with a known self.
     */
    boolean unLabelSet;
    String locString;
    Button avatarPlaceholder;
    /**
     * Limits the avatar info request to one per instance.
     */
    boolean avLookedUp;

    // Buttons
    Button back;

    public RightFragment(EngineController engineController)
    {
        this.engine = engineController;
    }

    public void init()
    {
        visible = false;
        opening = false;
        closing = false;
        screenAlpha = 0;

        targetBounds = new Rectangle();
        drawBounds = new Rectangle();
        startBounds = new Rectangle();

        background = new TextureRegion(engine.game.assetProvider.atlas.findRegion("ui/sideBarBg"));
        // The sidebar art is mirrored horizontally.
        background.flip(true,false);

        buildMenuList();

        // The placeholder is the hit area for avatar taps; updateUiPos moves it onto avRect.
        avatarPlaceholder = new Button(engine, 0,0,1,1, false);
        avatarPlaceholder.registerWithBubble(BubbleGuide.BubbleType.MENU_AVATAR, -1);

        menuButton = new Button(engine, 0, 0, 1, 1, true);
        menuButton.setIcon(engine.game.assetProvider.menuIcon);
        menuButton.setColor(new Color(1, 1, 1, 1));
        menuButton.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
        menuButton.setWobbleReact(true);
        menuButton.setSound(engine.game.assetProvider.buttonSound);

        avRect = new Rectangle(0,0,1,1);
        unLabel = new Label(engine,engine.game.assetProvider.fontMain,engine.game.assetProvider.fontScaleMedium);
        unLabel.setColor(Color.WHITE);
        unLabel.setBackgroundColor(Color.YELLOW);
        unLabel.setAlign(Align.center);
        unLabel.setMinFontScale(engine.game.assetProvider.fontScaleXSmall*0.7f);
        
        // With admin privilege no layout is computed here, so the rects and the button list stay
        // empty until resize is called.
        if(!engine.isAdminPriv())
        {
            resize();
        }

        unLabelSet = false;
    }

    public void resize()
    {
        float yy = engine.height;
        if(engine.landscape)
        {
            // The panel takes 28 percent of the width in landscape and 58 in portrait. For a
            // 1000-pixel-wide landscape screen it is 280 wide, targets x 720 and starts at x 1000,
            // fully off screen.
            targetBounds.set(0, 0, engine.width * 0.28f, yy);
            targetBounds.setX(engine.width - targetBounds.width);
            startBounds.set(engine.width, 0, targetBounds.width, yy);
            // Resetting drawBounds to the start puts the panel back off screen on every resize.
            drawBounds.set(startBounds);
        }
        else
        {
            targetBounds.set(0, 0, engine.width * 0.58f, yy);
            targetBounds.setX(engine.width - targetBounds.width);
            startBounds.set(engine.width, 0, targetBounds.width, yy);
            drawBounds.set(startBounds);
        }

        // The avatar is a fifth of the panel height: on a 1000-pixel-tall screen it is 200, and
        // the name label is 320 by 40.
        avSize = drawBounds.height * 0.2f;
        unLabel.setSize(avSize * 1.6f, avSize*0.2f);
        
        title = "";

        // Buttons are only built once the initial assets, which hold their icons, are loaded.
        if(menuButton != null && engine.game.assetProvider.INITIAL_ASSETS_LOADED)
        {
            updateMenuList();
            updateUiPos();
        }
    }

    public void buildMenuList()
    {
        // Keys and localized texts are added in pairs, so both lists keep the same indexes, which
        // updateMenuList reads together.
        menuNames = new ArrayList<String>();
        menuNamesLocalized = new ArrayList<String>();

        menuNames.add("Rooms");
        menuNames.add("Friends");
        menuNames.add("Settings");
        
        menuNamesLocalized.add(engine.languageManager.getLang("MENU_ROOMS"));
        menuNamesLocalized.add(engine.languageManager.getLang("MENU_FRIENDS"));
        menuNamesLocalized.add(engine.languageManager.getLang("MENU_SETTINGS"));

        // Only allow upsale if requested
        if(engine.userPrefs.shouldShowUpgradeRequest())
        {
            menuNames.add("Ad Free");
            menuNamesLocalized.add(engine.languageManager.getLang("MENU_AD_FREE"));
        }
        
        // Mod is always listed; render and updateInput skip it for users below moderator level 1.
        menuNames.add("Mod");
        menuNamesLocalized.add("Mod");

        // The widget lists start empty and are filled by updateMenuList.
        menuList = new ArrayList<Button>();
        labelList = new ArrayList<Label>();
    }

    public void updateMenuList()
    {
        // Rebuilds every button and label from scratch against the current drawBounds, which is
        // why resize calls it after changing the panel size.
        menuList.clear();
        labelList.clear();
        float offset = 0;
        int index = 0;
        for(String s : menuNames)
        {
            Button b = new Button(engine, 0, 0, 1, 1, false);

            TextureRegion icon = null;
            // Keys are matched case-insensitively; a key with no matching icon leaves the button
            // without one and is logged.
            if(s.equalsIgnoreCase("rooms"))
            {
                icon = engine.game.assetProvider.roomHome;
            }
            else if(s.equalsIgnoreCase("friends"))
            {
                icon = engine.game.assetProvider.friends;
            }
            else if(s.equalsIgnoreCase("settings"))
            {
                icon = engine.game.assetProvider.settings;
            }
            else if(s.equalsIgnoreCase("collection"))
            {
                icon = engine.game.assetProvider.shopCardStack;
            }
            else if(s.equalsIgnoreCase("achievements"))
            {
                icon = engine.game.assetProvider.menuAch;
            }
            else if(s.equalsIgnoreCase("mod"))
            {
                icon = engine.game.assetProvider.modGavel;
            }
            else if(s.equalsIgnoreCase("ad free"))
            {
                icon = engine.game.assetProvider.removeAds;
            }

            if(icon != null)
            {
                b.setIcon(icon);
            }
            else
            {
                SmartLog.log("null texture! " + s);
            }

            float optionWidth = drawBounds.x;
            float optionHeight = 0;

            if(engine.landscape)
            {
                // Buttons stack downward from 67 percent of the panel height (68 in portrait). On
                // a 1000-pixel-tall landscape screen each is 78 high, so the first spans y 592 to
                // 670. offset then grows by 78 plus one percent of mindim for the next button.
                optionHeight = engine.height * 0.078f;
                b.set(drawBounds.x + (drawBounds.width * 0.02f), drawBounds.y + (drawBounds.height * 0.67f) - offset - optionHeight, drawBounds.width * 0.96f, optionHeight, false);
            }
            else
            {
                optionHeight = engine.height * 0.068f;
                b.set(drawBounds.x + (drawBounds.width * 0.02f), drawBounds.y + (drawBounds.height * 0.68f) - offset - optionHeight, drawBounds.width * 0.98f, optionHeight, false);
            }

            b.setColor(new Color(1, 1, 1, 1));
            b.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
            b.setWobbleReact(true);
            b.setLabel(s);
            b.setSound(engine.game.assetProvider.buttonSound);
            b.setTextAlignment(8);

            if(s.equalsIgnoreCase("rooms"))
            {
                b.setExtraIconSpacer(engine.mindim * 0.04f);
                b.setIconShrinker(0.18f);
            }
            else if(s.equalsIgnoreCase("friends"))
            {
                b.setExtraIconSpacer(engine.mindim * 0.04f);
                b.setIconShrinker(0.14f);
            }
            else if(s.equalsIgnoreCase("settings"))
            {
                b.setExtraIconSpacer(engine.mindim * 0.04f);
                b.setIconShrinker(0.14f);
            }
            else if(s.equalsIgnoreCase("collection"))
            {
                b.setExtraIconSpacer(engine.mindim * 0.04f);
                b.setIconShrinker(0.14f);
                b.registerWithBubble(BubbleGuide.BubbleType.RIGHT_MENU_COLLECTION, -1);
                engine.bubbleGuide.adjustButton(BubbleGuide.BubbleType.RIGHT_MENU_COLLECTION, -1, engine.mindim * -0.02f, engine.mindim * -0.01f, 0,0);
            }
            else if(s.equalsIgnoreCase("achievements"))
            {
                b.setExtraIconSpacer(engine.mindim * 0.045f);
                b.setIconShrinker(0.15f);
            }
            else if(s.equalsIgnoreCase("mod"))
            {
                b.setExtraIconSpacer(engine.mindim * 0.04f);
                b.setIconShrinker(0.15f);
            }
            else if(s.equalsIgnoreCase("ad free"))
            {
                b.setExtraIconSpacer(engine.mindim * 0.045f);
                b.setIconShrinker(0.15f);
            }

            offset += b.bounds.height + (engine.mindim * 0.01f);

            Label lab = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleMedium);

            lab.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall*0.7f);
            lab.setAlign(Align.left);
            lab.setCenterVertically(true);
            lab.setSingleLine(false);
            lab.setTopPadding(engine.mindim * 0.01f);
            lab.setSidePadding(engine.mindim * 0.01f);
            lab.setBottomPadding(engine.mindim * 0.01f);

            // The label fills the button width left after the icon and spacer, at 60 percent of
            // the button height; its text comes from the localized list at the same index.
            lab.setSize(b.drawBounds.width - b.iconBounds.width - b.extraIconSpacer, b.drawBounds.height*0.6f);
            lab.setContent(menuNamesLocalized.get(index));

            labelList.add(lab);

            menuList.add(b);
            index++;
        }
    }

    public void toggle()
    {
        if(visible)
        {
            close();
        }
        else
        {
            open();
        }
    }

    public void open()
    {
        // The avatar is rebuilt from self on every open; a failure is only logged, so the menu
        // still opens.
        try
        {
            if(avatarImage == null)
            {
                avatarImage = new AvatarImage(engine);
            }
            avatarImage.initSimpleAvatar(engine.initializer.getSelf());
        }
        catch (Exception e)
        {
            SmartLog.logError(e);
        }

        // Opening an already visible menu does not restart the animation or the sound.
        if(!visible)
        {
            engine.game.assetProvider.playSound(engine.game.assetProvider.rightMenuOpen, 0.45f);
            visible = true;
            opening = true;
            openAge = 0;
            wobbleIntensity = 1;
            screenAlpha = 0;
            // Each open restarts the slide from off screen.
            drawBounds.set(startBounds);

            // Set all buttons to wobble on open
            for(Button b : menuList)
            {
                b.setWobbleReact(true);
            }
        }

        if(!avLookedUp)
        {
            engine.netManager.getAvatarPopupInfo(engine.initializer.getSelf(), false);
            avLookedUp = true;
        }
    }

    /**
     * Only flags the close; render runs updateClose each frame, and visible stays true until the
     * panel is back at startBounds.
     */
    public void close()
    {
        if(visible)
        {
            closing = true;
        }
    }

    /**
     * Hides at once, skipping the slide; setToOrtho resets the main camera, dropping the offsets
     * the slide added.
     */
    public void forceClose()
    {
        drawBounds.x = startBounds.x;
        closing = false;
        visible = false;
        engine.mainCamera.setToOrtho(false, engine.width, engine.height);
    }

    public void render(SpriteBatch batch, float delta)
    {
        if(visible)
        {
            // Opening is advanced in preference to closing when both are set.
            if(opening)
            {
                updateOpen(delta);
            }
            else if(closing)
            {
                updateClose(delta);
            }

            batch.begin();
            batch.setColor(1, 1, 1, 1);

            if(drawBounds.x < targetBounds.x)
            {
            }
            batch.setColor(0.5f, 0.5f, 0.5f, 1f);
            // The background is drawn 1.3 times the panel width, reaching past the right screen
            // edge.
            batch.draw(background, drawBounds.x, drawBounds.y, drawBounds.width*1.3f, drawBounds.height);

            // screen fader
            batch.setColor(0, 0, 0, screenAlpha);
            // The fader covers 80 percent of the screen width just left of the panel and darkens
            // as screenAlpha rises.
            batch.draw(engine.game.assetProvider.pane, drawBounds.x - engine.width*0.8f, 0, engine.width*0.8f, drawBounds.height);

            batch.setColor(1, 1, 1, 1);

            // draw avatar and name
            if(engine.initializer.getSelf() != null && engine.initializer.getSelf().avatar != null)
            {
                // The avatar sits at 78 percent of the panel height in landscape and 74 in
                // portrait, centred horizontally.
                float avBoundsYY = drawBounds.y + drawBounds.height*0.78f;
                if(!engine.landscape)
                {
                    avBoundsYY = drawBounds.y + drawBounds.height*0.74f;
                }

                avRect.set
                (
                    drawBounds.x+ drawBounds.width*0.5f - avSize*0.5f,
                    avBoundsYY,
                    avSize, avSize
                );

                // draw!
                avatarImage.renderWithAura(batch,delta,avRect,engine.state.focusUser, engine);


                if(!unLabelSet)
                {
                    unLabel.setContent(engine.initializer.getSelf().username);
                    unLabelSet = true;
                }

                unLabel.setPosition(avRect.x - avSize*0.3f, avRect.y - avSize*0.23f);
                unLabel.render(batch,delta,1);

                avatarPlaceholder.renderOverlayEffects(batch,delta);
            }
            
            // reset scale
            engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleMedium);
            engine.game.assetProvider.fontMain.setColor(1, 1, 1, 1);
            // The title is centred in a band from 10 to 90 percent of the screen width, at 40
            // percent of the panel height; resize clears it.
            engine.game.assetProvider.fontMain.draw(batch, title, 0 * engine.width + .1f * engine.width, drawBounds.y + drawBounds.height*0.4f, engine.width * 0.8f, Align.center, true);
            
            // draw menu
            int index = 0;
            boolean first = true;
            for(Button b : menuList)
            {
                // index advances before the Mod filter, so a skipped button does not shift later
                // labels off their buttons.
                Label lab = labelList.get(index);
                index++;

                // Filter
                if(b.label.equals("Mod"))
                {
                    if(engine.userPrefs.moderatorLevel < 1)
                    {
                        continue;
                    }
                }
                
                b.render(batch, delta);

                // The shared main font is rescaled per orientation before each label render.
                if(engine.landscape)
                {
                    engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleMedium);
                }
                else
                {
                    engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleLarge);
                }

                if(first)
                {
                    float iconWidth = b.iconBounds.width;
                }

                lab.render(batch, delta, 1);
                first = false;
            }

            batch.end();
        }
    }

    public void setTitle(String t)
    {
        this.title = t;
    }

    public void updateInput()
    {
        if(visible)
        {
            // if we just touched the screen, and it wasn't in the menu - EXIT
            if(Gdx.input.justTouched())
            {
                // A new touch left of the panel's edge starts a close; input x and drawBounds.x
                // both count from the left, so no flip is needed.
                if(Gdx.input.getX() < drawBounds.x)
                {
                    close();
                }
            }

            for(Button b : menuList)
            {
                // Filter
                if(b.label.equals("Mod"))
                {
                    if(engine.userPrefs.moderatorLevel < 1)
                    {
                        continue;
                    }
                }

                // Check button for input
                if(b.checkInput())
                {
                    {
                        SmartLog.log("Right frag button pushed: " + b.label);
                        engine.actionResolver.trackEvent("Main-Right Menu", "" + b.label, "open");

                        if(b.label.equalsIgnoreCase("Rooms"))
                        {
                            engine.game.openFragment(EngineController.FragmentStateType.ROOM_LIST, true);
                        }
                        else if(b.label.equalsIgnoreCase("Friends"))
                        {
                            engine.game.openFragment(EngineController.FragmentStateType.FRIENDS, true);
                        }
                        else if(b.label.equalsIgnoreCase("Settings"))
                        {
                            engine.game.openFragment(EngineController.FragmentStateType.SETTINGS, true);
                        }
                        else if(b.label.equalsIgnoreCase("Collection"))
                        {
                        }
                        else if(b.label.equalsIgnoreCase("Achievements"))
                        {
                            engine.storeManager.setUserCharmItemsTableUserId(engine.initializer.getSelf().id);
                            engine.storeManager.setFocusUserAchievements(engine.initializer.getSelf());
                            engine.game.openFragment(EngineController.FragmentStateType.ACHIEVEMENTS, true);
                        }
                        else if(b.label.equalsIgnoreCase("Ad Free"))
                        {
                            engine.actionResolver.goToDownloadLink("RIGHT_MENU");
                        }
                        else if(b.label.equalsIgnoreCase("Mod"))
                        {
                            engine.game.openFragment(EngineController.FragmentStateType.MOD_OVERVIEW, true);
                        }
                    }
                    close();
                }
            }

            if(engine.initializer.getSelf() != null)
            {
                // Avatar taps count only when self exists; they set self as the focus user for the
                // next transition and for state, then open the profile.
                if(avatarPlaceholder.checkInput())
                {
                    engine.actionResolver.trackEvent("Main-Right Menu", "Avatar", "open");
                    engine.transitionManager.setFocusUserNext(engine.initializer.getSelf());
                    engine.state.setFocusUser(engine.initializer.getSelf());
                    engine.game.openProfile();
                    close();
                }
            }

            engine.bindInput();
        }
    }

    public void updateOpen(float delta)
    {
        openAge += delta;
        // The fader rises by 2 per second and stops at 0.58, about 0.29 seconds in.
        screenAlpha += delta*2f;
        if(screenAlpha > 0.58f)
        {
            screenAlpha = 0.58f;
        }

        // wobbleIntensity is -0.17 times ln(1.6 openAge): large just after opening, it falls to
        // zero at 0.625 seconds. openAge is advanced first, so the log gets a value above zero
        // when delta is positive. After one 0.016-second frame it is about 0.62, and cos(0.24) is
        // about 0.97, so the panel sits about 0.6 panel widths right of its target.
        wobbleIntensity = (float)Math.log(openAge*1.6f)*-0.17f;
        float oldX = drawBounds.x;
        drawBounds.x = targetBounds.x + (float)Math.cos(openAge * 15) * targetBounds.width * (wobbleIntensity);
        // Translating the camera by half of oldX minus the new x makes the scene under the main
        // camera appear to move the same way as the panel, half as far.
        engine.mainCamera.translate(0.5f*(oldX - drawBounds.x), 0);
        engine.mainCamera.update();

        // Once the log term turns negative the wobble ends: the panel snaps to its target and
        // opening stops.
        if(wobbleIntensity < 0)
        {
            drawBounds.x = targetBounds.x;
            opening = false;
        }

        updateUiPos();
    }

    public void updateClose(float delta)
    {
        float oldX = drawBounds.x;
        // The fader drops by 3 per second, and the panel moves right by 4 panel widths per second,
        // so a close from the target takes about a quarter second.
        screenAlpha -= delta*3.0f;
        if(screenAlpha < 0)
        {
            screenAlpha = 0;
        }

        if(drawBounds.x < startBounds.x)
        {
            drawBounds.x += 4.0f * delta * targetBounds.width;
        }

        engine.mainCamera.translate(0.5f*(oldX - drawBounds.x), 0);
        engine.mainCamera.update();

        if(drawBounds.x > startBounds.x)
        {
            drawBounds.x = startBounds.x;
            closing = false;
            visible = false;
            // Resetting the camera to the full screen drops every offset the open and close slides
            // applied.
            engine.mainCamera.setToOrtho(false, engine.width, engine.height);
        }

        updateUiPos();
    }

    public void updateUiPos()
    {
        float buttonHeight = engine.mindim * 0.078f;
        
        // The avatar hit area follows avRect as render last set it, and only for an official user
        // with a known self.
        if(engine.connectionManager.isOFFICIAL_USER() && engine.initializer.getSelf() != null)
        {
            avatarPlaceholder.set(avRect.x, avRect.y, avRect.width, avRect.height);
        }

        int index = 0;
        float startImpOffset = 0;
        for(Button b : menuList)
        {
            // Only the x of each button moves with the panel; its y stays where updateMenuList put
            // it.
            b.bounds.x = drawBounds.x;

            // first one
            if(index == 0)
            {
                // Every label shares one x taken from the first button: past its icon at 1.1 times
                // the icon width, plus the extra spacer and the text padding, so the labels line
                // up in a column 20 percent up each button.
                startImpOffset = b.drawBounds.x + (b.iconBounds.width*1.1f) + b.extraIconSpacer;
                startImpOffset += b.getTextIconPadding();
            }
            Label lab = labelList.get(index);
            lab.setPosition(startImpOffset, b.drawBounds.y + b.drawBounds.height*0.2f);
            index++;
        }
    }

    /**
     * Releases nothing; the background and icons come from the shared asset provider.
     */
    public void dispose()
    {

    }
}
