/*
 * Shows a five-button charm edit menu that pops out above an externally supplied edit button,
 * drives its staggered fade-in, wobble and short fade-out, and routes each button press to the
 * focus fragment, the game's fragment switcher or the network manager. setEditButton must be
 * called before open(), because open() lays the buttons out from that button's bounds and reads
 * the focused charm from the fragment. Each frame the owner calls render() to draw and
 * updateInput() to handle taps; both act only while isOpen is true, apart from the post-close
 * fade. onEditClicked toggles the menu and also clears the fragment's aura-menu flag.
 */
package com.briradex.engine.ui.element;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.drarora.ui.fragments.ShopUserCharmFocusFragment;
import com.briradex.engine.EngineController;
import com.briradex.engine.orm.UserCharm;

import java.util.ArrayList;
import java.util.List;

public class CharmEditMenu
{


    EngineController engine;

    public boolean isOpen;

    /**
     * Anchor for the layout; open() dereferences its bounds, so it must be set through
     * setEditButton first.
     */
    Button editButton;

    ShopUserCharmFocusFragment charmFocusFragment;

    /**
     * Parallel to buttonAnimStuffs: open() pairs entry i of each list, so both lists must keep the
     * same order and length.
     */
    List<Button> buttons;
    List<ButtonAnimStuff> buttonAnimStuffs;

    /**
     * Index of the button currently being drawn in render(); it scales each button's alpha so that
     * lower-index buttons appear first.
     */
    float renderCtrf;
    /**
     * Chosen in open() from the orientation and reused for every label drawn, including during the
     * fade-out.
     */
    float baseButtonFontScale;

    Color selectMainColor;
    Color backgroundColor;
    Color auraTypeColor;
    Color auraColorColor;
    Color platformColor;

    Button selectMainButton;
    Button backgroundButton;
    Button auraTypeButton;
    Button auraColorButton;
    Button platformButton;

    /**
     * Shared fade level: it rises from 0 while open and is recomputed as 1 minus the close
     * progress while fading out.
     */
    float openButtonAlpha;

    UserCharm focusCharm; // set on open

    /**
     * True from close() until the fade-out has run for fadingButtonsAfterCloseAgeMax seconds;
     * render() clears it.
     */
    public boolean renderFadingButtonsAfterClose;
    float fadingButtonsAfterCloseAge;
    float fadingButtonsAfterCloseAgeMax;
    float fadingButtonsAfterCloseAlpha;


    /**
     * Builds the buttons with placeholder 1x1 bounds, since real positions depend on the edit
     * button and are only set in open(); list order (select main, background, aura type, aura
     * colour, platform) becomes the stacking and stagger order.
     */
    public CharmEditMenu(EngineController engine, ShopUserCharmFocusFragment charmFocusFragment)
    {
        this.engine = engine;
        this.charmFocusFragment = charmFocusFragment;

        buttons = new ArrayList<>();
        buttonAnimStuffs = new ArrayList<>();

        selectMainColor = Color.valueOf("f0f5c1");
        backgroundColor = Color.valueOf("b1ff82");
        auraTypeColor = Color.valueOf("b9b2ff");
        auraColorColor = Color.valueOf("b9b2ff");
        platformColor = Color.valueOf("ffb2f0");

        selectMainButton = new Button(engine, 0, 0, 1, 1, false);
        selectMainButton.setLabel("Select Main");
        buttons.add(selectMainButton);

        backgroundButton = new Button(engine, 0, 0, 1, 1, false);
        backgroundButton.setLabel("Background");
        buttons.add(backgroundButton);

        auraTypeButton = new Button(engine, 0, 0, 1, 1, false);
        auraTypeButton.setLabel("Aura Type");
        buttons.add(auraTypeButton);

        auraColorButton = new Button(engine, 0, 0, 1, 1, false);
        auraColorButton.setLabel("Aura Color");
        buttons.add(auraColorButton);

        platformButton = new Button(engine, 0, 0, 1, 1, false);
        platformButton.setLabel("Platform");
        buttons.add(platformButton);

        // Fade-out lasts 0.18 seconds of accumulated render delta.
        fadingButtonsAfterCloseAgeMax = 0.18f;

        // Applies the shared look to every button and creates one animation record per button,
        // keeping the two lists index-aligned.
        for(Button button : buttons)
        {
            button.setTexture(engine.game.assetProvider.button);
            button.setColor(Color.LIGHT_GRAY);
            button.setColorDepressed(Color.DARK_GRAY);
            button.setFontColor(Color.BLACK);
            button.setSound(engine.game.assetProvider.buttonSound);

            ButtonAnimStuff buttonAnimStuff = new ButtonAnimStuff();

            buttonAnimStuffs.add(buttonAnimStuff);
        }

    }

    public void setEditButton(Button button)
    {
        this.editButton = button;
    }

    /**
     * Only a closed menu runs the setup, so calling open() while already open neither replays the
     * sound nor restarts the animation.
     */
    public void open()
    {
        if(!isOpen)
        {
            engine.assets.playSound(engine.assets.popupSound, 0.7f);

            // Portrait uses the large font scale and landscape the small one.
            baseButtonFontScale = engine.game.assetProvider.fontScaleLarge;
            if(engine.landscape)
            {
                baseButtonFontScale = engine.game.assetProvider.fontScaleSmall;
            }

            openButtonAlpha = 0f;
            fadingButtonsAfterCloseAge = 0f;

            // Captured here and used by updateInput(), so the fragment must already hold a
            // non-null focused charm; its level is read a few lines below.
            focusCharm = charmFocusFragment.focusUserCharm;

            float menuWidth;
            float menuHeight;
            float menuX;
            float menuY;

            float buttonsSpacingHeight = 1.2f;
            float buttonsHeightMod = 1.2f;
            float buttonHeightPercent = 0.06f;

            // Example: a 1000x2000 fragment gives 500-wide, 120-high buttons whose right edges
            // line up with the edit button's, starting 1.2 edit-button heights above its y.
            menuWidth = charmFocusFragment.getCurrentBounds().getWidth() * 0.5f;
            menuHeight = charmFocusFragment.getCurrentBounds().getHeight() * buttonHeightPercent;
            menuY = editButton.bounds.y + (editButton.bounds.height * buttonsHeightMod);
            menuX = editButton.bounds.x + editButton.bounds.width - menuWidth;

            float ctrf = 0;
            for(Button button : buttons)
            {
                // Button i sits at menuY + i * 1.2 * menuHeight, leaving a gap of 0.2 button
                // heights; with 120-high buttons they land at offsets 0, 144, 288, 432 and 576.
                button.set(menuX, menuY + menuHeight * buttonsSpacingHeight * ctrf, menuWidth, menuHeight);

                // Resets every button to grey so that the aura buttons stay grey for charms below
                // level 2 even if an earlier open coloured them.
                button.setColor(Color.LIGHT_GRAY);

                button.initTextLabel(baseButtonFontScale, 0f);
                ctrf++;
            }

            ctrf = 0;
            for(ButtonAnimStuff stuff : buttonAnimStuffs)
            {
                stuff.age = 0f;
                stuff.doneWobbled = false;
                stuff.order = (int)ctrf;
                stuff.button = buttons.get((int) ctrf);
                // Wobbles are scheduled 0.054 s apart: 0, 0.054, 0.108, 0.162 and 0.216 s after
                // opening.
                stuff.wobbleAtAge = 0f + (ctrf * 0.054f);

                ctrf++;
            }

            selectMainButton.setColor(selectMainColor);
            backgroundButton.setColor(backgroundColor);
            platformButton.setColor(platformColor);

            // aura buttons only get their colors from level 2 up
            if(focusCharm.level > 1)
            {
                auraColorButton.setColor(auraColorColor);
                auraTypeButton.setColor(auraTypeColor);
            }
        }

        // Set outside the guard, so this holds after any call.
        isOpen = true;
    }

    /**
     * Starts the fade-out only if the menu was open; it resets the shared alpha so the fade begins
     * from fully visible.
     */
    public void close()
    {
        if(isOpen)
        {
            engine.assets.playSound(engine.assets.buttonSound, 0.7f);
            openButtonAlpha = 0f;
            fadingButtonsAfterCloseAge = 0f;
            renderFadingButtonsAfterClose = true;
        }

        isOpen = false;
    }

    /**
     * Draws the fade-out first, then the open menu; each button is drawn as an enlarged background
     * texture, then the button itself, then its label, all at the same alpha.
     */
    public void render(SpriteBatch batch, float delta)
    {
        float buttonTextureScale = 0.02f;

        // special case if was previously open
        if(renderFadingButtonsAfterClose)
        {
            // Uses frame time, so the fade-out lasts the same wall time at any frame rate.
            fadingButtonsAfterCloseAge += delta;

            // On the frame the fade ends nothing is drawn, and the early return also skips the
            // open-menu block for that frame.
            if(fadingButtonsAfterCloseAge > fadingButtonsAfterCloseAgeMax)
            {
                renderFadingButtonsAfterClose = false;
                return;
            }
            else
            {
                // Example: at age 0.09 s the progress is 0.09 / 0.18 = 0.5, so every button is
                // drawn at alpha 0.5.
                fadingButtonsAfterCloseAlpha = fadingButtonsAfterCloseAge / fadingButtonsAfterCloseAgeMax;

                openButtonAlpha = 1.0f - fadingButtonsAfterCloseAlpha;

                renderCtrf = 0f;
                float buttonOffset;

                for(ButtonAnimStuff stuff : buttonAnimStuffs)
                {
                    stuff.renderAlpha = openButtonAlpha;

                    batch.setColor(1f, 1f, 1f, stuff.renderAlpha);

                    // The border texture extends 2% of the button width past each edge; a 500-wide
                    // button gets a 10-unit margin and a 520-wide backdrop.
                    buttonOffset = stuff.button.drawBounds.width * buttonTextureScale;

                    batch.draw(engine.assets.button, stuff.button.drawBounds.x - buttonOffset, stuff.button.drawBounds.y - buttonOffset,
                               stuff.button.drawBounds.width + buttonOffset * 2f,
                               stuff.button.drawBounds.height + buttonOffset * 2f);

                    stuff.button.renderWithAlpha(batch, delta, stuff.renderAlpha);
                    stuff.button.renderTextLabel(batch, engine.game.assetProvider.fontMain, baseButtonFontScale, stuff.renderAlpha, delta);

                    renderCtrf++;
                }
            }

        }

        if(isOpen)
        {
            float buttonTextureScale2 = 0.02f;

            // Grows by 0.2 per second and is capped at 1.
            openButtonAlpha += 0.2f * delta;

            if(openButtonAlpha > 1.0f)
            {
                openButtonAlpha = 1.0f;
            }

            renderCtrf = 0f;
            for(ButtonAnimStuff stuff : buttonAnimStuffs)
            {
                // Factors run 8, 7, 6, 5, 4 for the five buttons; after 0.5 s the shared alpha is
                // 0.1, giving 0.8 for the first button and 0.4 for the last, and the last reaches
                // 1 once the shared alpha hits 0.25 at 1.25 s.
                stuff.renderAlpha = openButtonAlpha * (8f - renderCtrf);

                if(stuff.renderAlpha > 1.0f)
                {
                    stuff.renderAlpha = 1f;
                }

                stuff.age += delta;
                // Each button wobbles exactly once per open, once its own age passes its scheduled
                // delay.
                if((!stuff.doneWobbled) && (stuff.age > stuff.wobbleAtAge))
                {
                    stuff.button.setWobbleReact(true);
                    stuff.doneWobbled = true;
                }

                batch.setColor(1f, 1f, 1f, stuff.renderAlpha);

                float buttonOffset2 = stuff.button.drawBounds.width * buttonTextureScale2;

                batch.draw(engine.assets.button, stuff.button.drawBounds.x - buttonOffset2, stuff.button.drawBounds.y - buttonOffset2,
                        stuff.button.drawBounds.width + buttonOffset2 * 2f,
                        stuff.button.drawBounds.height + buttonOffset2 * 2f);

                stuff.button.renderWithAlpha(batch, delta, stuff.renderAlpha);
                stuff.button.renderTextLabel(batch, engine.game.assetProvider.fontMain, baseButtonFontScale, stuff.renderAlpha, delta);

                renderCtrf++;
            }
        }


    }

    /**
     * When the menu is closed but the aura menu flag is set, this click only clears that flag, so
     * a second click is needed to open the menu.
     */
    public void onEditClicked()
    {
        if(isOpen)
        {
            close();

            // somehow aura was open!
            if(charmFocusFragment.auraMenuOpen)
            {
                charmFocusFragment.auraMenuOpen = false;
            }
        }
        else
        {
            // make sure aura menu isnt open
            if(charmFocusFragment.auraMenuOpen)
            {
                charmFocusFragment.auraMenuOpen = false;
            }
            else
            {
                open();
            }
        }
    }

    /**
     * Polls every button in order while open; the aura actions are gated on charm level 2 and
     * otherwise show an alert.
     */
    public void updateInput()
    {
        if(isOpen)
        {
            // test buttons
            if(selectMainButton.checkInput())
            {
                // tell the server to set mainCharm = true
                engine.netManager.setMainCharm(focusCharm, false);
                close();
            }

            if(backgroundButton.checkInput())
            {
                engine.game.openFragment(EngineController.FragmentStateType.SELECT_CHARM_BG, false);

                // open fragment to select background from unlocked available
                close();
            }

            if(auraTypeButton.checkInput())
            {
                // The aura type button toggles the aura menu: if it is already open it closes it
                // without saving and this menu stays open; otherwise it opens it and this menu
                // closes.
                if(focusCharm.level > 1) // must be level 2 or up
                {
                    // aura menu
                    if(charmFocusFragment.auraMenuOpen)
                    {
                        charmFocusFragment.closeAuraMenuNoSave();
                    }
                    else
                    {
                        charmFocusFragment.openAuraMenu();
                        close();
                    }
                }
                else
                {
                    engine.alertManager.alert("Need 2 Level to Unlock");
                }
            }

            if(auraColorButton.checkInput())
            {
                if(focusCharm.level > 1)
                {
                    engine.game.openFragment(EngineController.FragmentStateType.SELECT_CHARM_AURA_COLOR, false);

                    close();
                }
                else
                {
                    engine.alertManager.alert("Need 2 Level to Unlock");
                }
            }

            if(platformButton.checkInput())
            {
                // open fragment for unlocked platforms
                engine.game.openFragment(EngineController.FragmentStateType.SELECT_CHARM_PLATFORM, false);
                close();
            }
        }
    }

    /**
     * Per-button animation state, reset and bound to its button in open(); age and wobbleAtAge are
     * in seconds of render delta.
     */
    public class ButtonAnimStuff
    {
        float age;
        float wobbleAtAge;
        boolean doneWobbled;
        int order;
        float renderAlpha;
        Button button;
    }


}
