/*
 * Shows a dimmed overlay in which the focused charm fades in inside a swirl effect, above a banner
 * whose Valor and Exp counters animate from their old values to their new ones. open() stacks
 * three areas, reads the focus charm from the store manager and calls refreshFocusCharm, which
 * loads the totals and gains and shows each total minus its gain. Each render frame fades the
 * charm in and sizes it once its texture is loaded, which also starts the swirl. It floats the
 * gained labels upward while fading them, and after two seconds switches the totals to their final
 * values. Store manager flags pick the mode: gesture mode shows a waving hand, a purple banner and
 * one Valor total; otherwise a blue banner shows separate Valor and Exp; item and gift modes also
 * fade in a highlighted item above the charm.
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.StoreManager;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.orm.UserCharm;
import com.briradex.engine.ui.base.FragmentBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.DoubleLabel;
import com.briradex.engine.ui.element.Label;
import com.briradex.engine.ui.element.SwirlField;

import java.util.ArrayList;
import java.util.List;

public class CharmHoverAnimFragment extends FragmentBase {

    boolean progressPolyNeedsRecalc;

    UserCharm focusUserCharm;
    UserCG focusUserWithCharm;
    StoreManager.CharmBase focusCharmBase;
    Label gestureLabel;

    DoubleLabel expGainedLabel;
    DoubleLabel expTotalLabel;
    DoubleLabel valorGainedLabel;
    DoubleLabel valorTotalLabel;

    /**
     * One-shot guard so updateTotalValorLabel writes the final totals only once per opening;
     * open() clears it.
     */
    boolean totalValorUpdated;
    DoubleLabel totalValorLabel;
    Label newValorLabel;
    Button valorBanner;
    SwirlField swirlField;

    boolean fxHaveBeenRandomized;
    boolean colorHasBeenRandomized;
    /**
     * Color handed to the swirl; initSwirl falls back to white if it is still null.
     */
    Color swirlColor;
    Color thisColor;

    /**
     * Limit box grown by 3% on each side (width and height times 1.06), set in refreshFocusCharm.
     */
    Rectangle charmEncompasingBounds;
    /**
     * Box inside area2 that the charm must fit in; charmDrawBounds is the aspect-correct rectangle
     * actually drawn and given to the swirl.
     */
    Rectangle charmLimitBounds;
    Rectangle charmDrawBounds;
    /**
     * Fade-in alpha, raised by 4 per second of scaled time, so the charm is opaque after 0.25 s.
     */
    float charmAlpha;
    /**
     * True once charmDrawBounds are fitted and the swirl opened; gates swirl and highlight drawing
     * and makes sizing run once; cleared on open, refresh and full close.
     */
    boolean charmSized;

    Color bannerPurpleColor;
    Color bannerBlueColor;
    Button close;
    /**
     * Top 15%, middle 60% and bottom 25% of currentBounds, stacked top-down by open().
     */
    Rectangle area1;
    Rectangle area2;
    Rectangle area3;
    Button entireFragButton;
    float sourceImageWidthHeightRatio;

    /**
     * Order matters: open() stacks these top to bottom in list order.
     */
    List<Rectangle> allAreas;
    int totalExpCount;
    int totalValorCount;

    int newExpCount;
    int newValorCount;

    /**
     * Scaled seconds since open; drives the 0.5, 2 and 2.5 second thresholds in render.
     */
    float age;
    /**
     * When set, render calls refreshFocusCharm at the start of its next frame and clears the flag.
     */
    boolean refreshCharmScheduled;

    float growAge;
    /**
     * Multiplier on the gained labels' upward drift; starts at 1 and decays by 0.5 per second
     * after age 0.5, so drift stops at age 2.5.
     */
    float animFloatSpeed;

    float handAge;
    float handRotation;
    float handX, handY;
    Sprite handSprite;
    /**
     * Scales every frame delta, so all age-based timing here runs faster or slower with it; reset
     * to 1 in open.
     */
    float animSpeedupFactor;

    /**
     * Square box for the highlighted or gifted item, placed just above area2.
     */
    Rectangle hightlightItemBounds;
    float hightlightItemAlpha;
    boolean hilightItemSwirlScheduled;
    /**
     * Seconds the highlight item has been drawn; the item starts fading in after 1.65 s.
     */
    float highlightSwirlAge;

    public CharmHoverAnimFragment(EngineController engine, EngineController.FragmentStateType type)
    {
        super(engine, type);
        isInMainStack = true;
    }

    public void init()
    {
        super.init();

        // Rectangles start as 1x1 placeholders; open() gives them real sizes on every opening.
        area1 = new Rectangle(0, 0, 1, 1);
        area2 = new Rectangle(0, 0, 1, 1);
        area3 = new Rectangle(0, 0, 1, 1);
        hightlightItemBounds = new Rectangle(0,0,1,1);
        charmEncompasingBounds = new Rectangle(0, 0, 1, 1);
        charmLimitBounds = new Rectangle(0, 0, 1, 1);
        charmDrawBounds = new Rectangle(0, 0, 1, 1);

        allAreas = new ArrayList<>();
        allAreas.add(area1);
        allAreas.add(area2);
        allAreas.add(area3);

        // Banner tints chosen each frame in render: purple for gesture mode, blue otherwise.
        bannerPurpleColor = Color.valueOf("a200cd");
        bannerBlueColor = Color.valueOf("007be6");

        close = new Button(engine, 0, 0, 1, 1, true);
        close.setTexture(engine.game.assetProvider.shopCloseFragment);
        close.setColor(new Color(1.0f, 1.0f, 1.0f, 1.0f));
        close.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1.0f));

        close.setWobbleReact(true);
        close.setSound(engine.game.assetProvider.buttonSound);

        valorBanner = new Button(engine, 0, 0, 1, 1, false);
        valorBanner.setTexture(engine.game.assetProvider.bannerWhiteBordered);
        valorBanner.setColor(Color.WHITE);
        valorBanner.setWobbleReact(true);

        // No texture: an invisible hit area that open() sizes to the whole fragment, so a tap
        // anywhere closes it.
        entireFragButton = new Button(engine, 0, 0, 1, 1, false);

        Color backgroundGrey = new Color(0.8f, 0.8f, 0.8f, 1);
        // Label texts start empty and are filled by refreshFocusCharm and updateTotalValorLabel.
        totalValorLabel = new DoubleLabel(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleXXLarge * .9f);
        totalValorLabel.setAlign(Align.center);
        totalValorLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * .5f);
        totalValorLabel.setColor(Color.GREEN, Color.WHITE);
        totalValorLabel.setContent("", "");

        newValorLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleXXLarge * .9f);
        newValorLabel.setSingleLine(true);
        newValorLabel.setAlign(Align.center);
        newValorLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * .5f);
        newValorLabel.setColor(Color.GREEN);
        newValorLabel.setCenterVertically(true);
        newValorLabel.setContent("");
        newValorLabel.setSidePadding(0);

        gestureLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleXXLarge * .9f);
        gestureLabel.setSingleLine(true);
        gestureLabel.setAlign(Align.center);
        gestureLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * .5f);
        gestureLabel.setColor(Color.WHITE);
        gestureLabel.setCenterVertically(true);
        gestureLabel.setContent("");
        gestureLabel.setSidePadding(0);

        expGainedLabel = new DoubleLabel(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleSmall * 1.9f);
        expGainedLabel.setAlign(Align.center);
        expGainedLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * .5f);
        expGainedLabel.setColor(Color.GREEN, Color.WHITE);
        expGainedLabel.setContent("", "");

        expTotalLabel =  new DoubleLabel(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleSmall * 1.3f);
        expTotalLabel.setAlign(Align.center);
        expTotalLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * .5f);
        expTotalLabel.setColor(Color.GREEN, Color.WHITE);
        expTotalLabel.setContent("", "");

        valorGainedLabel = new DoubleLabel(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleSmall * 1.9f);
        valorGainedLabel.setAlign(Align.center);
        valorGainedLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * .5f);
        valorGainedLabel.setColor(Color.GREEN, Color.WHITE);
        valorGainedLabel.setContent("", "");

        valorTotalLabel =  new DoubleLabel(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleSmall * 1.3f);
        valorTotalLabel.setAlign(Align.center);
        valorTotalLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * .5f);
        valorTotalLabel.setColor(Color.GREEN, Color.WHITE);
        valorTotalLabel.setContent("", "");

        swirlField = new SwirlField(engine);

        handSprite = new Sprite(engine.assets.handWave);

        setBgVisible(false);
    }

    /**
     * Resets all timers and flags, lays out the areas, buttons and labels for the current
     * orientation, then loads the focus charm; layout must come first because refreshFocusCharm
     * and the label positions read area2 and area3.
     */
    @Override
    public void open(boolean fragmentAnim)
    {
        super.open(fragmentAnim);

        age = 0;

        growAge = 0;

        handAge = 0;
        animSpeedupFactor = 1;
        animFloatSpeed = 1;

        hilightItemSwirlScheduled = false;
        highlightSwirlAge = 0;
        hightlightItemAlpha = 0;

        totalValorUpdated = false;
        newValorCount = 0;
        totalValorCount = 0;

        soundPlayed = true;
        fxHaveBeenRandomized = false;
        colorHasBeenRandomized = false;

        progressPolyNeedsRecalc = true;

        // 9% of the smaller screen dimension; sets the close button's size and inset.
        float sizeUnit = engine.mindim * 0.09f;

        // Landscape uses the right half of the screen with 1% top and bottom margins; portrait
        // covers almost the whole screen.
        if (engine.landscape)
        {
            currentBounds.set(engine.width*0.5f, engine.height*0.01f, engine.width*0.5f, engine.height*0.98f);
        }
        else
        {
            currentBounds.set(engine.width*0.001f, engine.height*0.001f, engine.width*0.999f, engine.height*0.999f);
        }

        entireFragButton.set(currentBounds.x, currentBounds.y, currentBounds.width, currentBounds.height);

        area1.setHeight(currentBounds.height * .15f);
        area2.setHeight(currentBounds.height * .60f);
        area3.setHeight(currentBounds.height * .25f);

        // Each area's bottom is the top edge minus the running height sum; e.g. with y 0 and
        // height 1000, area1 sits at y 850, area2 at 250 and area3 at 0.
        float areaHeightSum = 0;
        for (final Rectangle rectangle : allAreas)
        {
            areaHeightSum += rectangle.height;
            rectangle.set(currentBounds.x, currentBounds.y + currentBounds.height - areaHeightSum, currentBounds.width, rectangle.height);
        }

        age = 0;
        charmAlpha = 0;
        charmSized = false;

        focusUserCharm = null;
        focusCharmBase = null;
        focusUserWithCharm = null;
        charmSized = false;

        // The store manager must hold a focus charm before open(), since it is dereferenced at
        // once.
        focusUserCharm = engine.storeManager.getFocusUserCharm();
        focusCharmBase = focusUserCharm.getCharmBase();

        // Asks the cacher for the full image; drawing then waits for isReadyToRender and sizing
        // for isLoaded, so a charm still loading just appears later.
        engine.assetCacher.checkCharmFullDowloaded(focusCharmBase);

        refreshFocusCharm();

        // Hand width is 68% of area1's height; its height keeps the texture's aspect ratio.
        float handRatio = (float)engine.assets.handWave.getRegionWidth() / (float)engine.assets.handWave.getRegionHeight();
        float handWidth = area1.height * .68f;

        handSprite.setSize(handWidth, (handWidth / handRatio));

        // Square with side 20% of area2's width, spanning 40% to 60% of it so it is centered, with
        // its bottom at area2's top edge.
        hightlightItemBounds.set(area2.x + (area2.width * .4f), area2.y + (area2.height * 1.0f), area2.width *  .20f, area2.width *  .20f);

        // Top-right corner, inset 1.1 size units, leaving a 0.1 unit margin beside a 1 unit
        // button.
        close.set(currentBounds.x + (currentBounds.width * 1.0f) - 1.1f * sizeUnit, currentBounds.y + (currentBounds.height * 1.0f) - 1.1f * sizeUnit, sizeUnit, sizeUnit, true);

        float bannerRatio = (float)engine.assets.bannerPurple.getRegionWidth() / (float)engine.assets.bannerPurple.getRegionHeight();
        // Banner is 80% of area3's width, offset 10% so it is centered, with its bottom at 20% of
        // area3's height.
        float bannerWidth = area3.width * 0.8f;
        valorBanner.set(area3.x + (area3.width * 0.1f), area3.y + (area3.height * 0.2f), bannerWidth, (bannerWidth / bannerRatio));

        totalValorLabel.setSize(area3.width * .5f, area3.height * .30f);
        totalValorLabel.setPosition(area3.x + (area3.width * .25f), valorBanner.bounds.y + (valorBanner.bounds.height * .45f));

        newValorLabel.setSize(area3.width * .5f, area3.height * .30f);
        // New-Valor text starts 1.3 label heights below the total and gesture text a further 0.54
        // heights below; render then floats both upward.
        newValorLabel.setPosition(area3.x + (area3.width * .25f), totalValorLabel.getY() - (newValorLabel.getHeight() * 1.30f));

        gestureLabel.setSize(area3.width * .5f, area3.height * .30f);
        gestureLabel.setPosition(area3.x + (area3.width * .25f), (totalValorLabel.getY() - (newValorLabel.getHeight() * 1.30f)) - (gestureLabel.getHeight() * .54f));

        valorTotalLabel.setSize(area3.width * .5f, area3.height * .15f);
        valorTotalLabel.setPosition(area3.x + (area3.width * .25f), valorBanner.bounds.y + (valorBanner.bounds.height * .64f));

        expTotalLabel.setSize(area3.width * .5f, area3.height * .15f);
        expTotalLabel.setPosition(area3.x + (area3.width * .25f), valorBanner.bounds.y + (valorBanner.bounds.height * .46f));

        valorGainedLabel.setSize(area3.width * .5f, area3.height * .30f);
        // Starting spots of the gained labels, 2.4 and 3.4 label heights below the Exp total,
        // before the upward drift.
        valorGainedLabel.setPosition(area3.x + (area3.width * .25f), expTotalLabel.getY() - (expTotalLabel.getHeight() * 2.4f));

        expGainedLabel.setSize(area3.width * .5f, area3.height * .30f);
        expGainedLabel.setPosition(area3.x + (area3.width * .25f), expTotalLabel.getY() - (expTotalLabel.getHeight() * 3.4f));

        close.setWobbleReact(true);
    }

    @Override
    public void close()
    {
        super.close();
    }

    @Override
    public void preload()
    {
        super.preload();
    }

    public void render(SpriteBatch batch, float delta)
    {
        super.render(batch, delta);
        // Scaled delta is used for every timer and animation below as well as for age.
        delta *= animSpeedupFactor;
        age += delta;

        if (refreshCharmScheduled)
        {
            refreshCharmScheduled = false;
            refreshFocusCharm();
        }

        // A 70% black pane dims everything behind the fragment's bounds.
        batch.begin();
        batch.setColor(0, 0, 0, 0.7f);
        batch.draw(engine.assets.pane, currentBounds.x, currentBounds.y, currentBounds.width, currentBounds.height);
        batch.end();

        // Swirl back layer goes behind the charm, only after sizing has set its bounds.
        if (charmSized)
        {
            swirlField.renderBack(batch, delta, 1);
        }

        batch.begin();

        charmAlpha += delta * 4f;
        if (charmAlpha > 1f)
        {
            charmAlpha = 1f;
        }
        // Errors while drawing the charm are logged so the rest of the overlay still draws; sizing
        // runs here on the first frame the image is ready.
        try {
            if (focusCharmBase.getImageFull() != null && focusCharmBase.getImageFull().isReadyToRender())
            {
                checkCharmSizingSet();
                focusCharmBase.getImageFull().render(batch, delta, charmDrawBounds.x, charmDrawBounds.y, charmDrawBounds.width, charmDrawBounds.height, charmAlpha);
            }
        }
        catch (Exception e)
        {
            SmartLog.logError(e);
        }

        batch.setColor(1,1,1,1);
        if (engine.storeManager.charmHoverFragGestureMode)
        {
            renderHand(batch, delta);
        }

        if (engine.storeManager.charmHoverFragGestureMode)
        {
            valorBanner.setColor(bannerPurpleColor);
        }
        else
        {
            valorBanner.setColor(bannerBlueColor);
        }

        valorBanner.render(batch,delta);

        // After two scaled seconds the totals jump from their start values to the final ones.
        if (age > 2)
        {
            updateTotalValorLabel();
        }

        growAge += delta;
        if (engine.storeManager.charmHoverFragGestureMode)
        {
            totalValorLabel.render(batch, delta, 1.0f);
        }
        else
        {
            valorTotalLabel.render(batch, delta, 1.0f);
            expTotalLabel.render(batch, delta, 1.0f);
        }

        // Alpha stays 1 until age 2.5, where the formula gives 1 - 1.6 * 0.4 = 0.36, then falls to
        // 0 at age 3.4 and is clamped there.
        float labelAlpha = 1f;
        if (age > 2.5f)
        {
            labelAlpha = 1f - ((age - 0.9f) * 0.4f);
        }

        if (labelAlpha < 0)
        {
            labelAlpha = 0;
        }

        // Drift speed is mindim times 0.068 (gesture) or 0.058 per second, times animFloatSpeed,
        // so labels slow to a stop by age 2.5.
        if (age > .5)
        {
            animFloatSpeed -= (0.5f * delta);
            if (animFloatSpeed < 0)
            {
                animFloatSpeed = 0;
            }
            if (engine.storeManager.charmHoverFragGestureMode)
            {
                newValorLabel.setPosition(newValorLabel.getX(), newValorLabel.getY() + (engine.mindim * .068f * delta * animFloatSpeed));
                gestureLabel.setPosition(gestureLabel.getX(), gestureLabel.getY() + (engine.mindim * .068f * delta * animFloatSpeed));
            }
            else
            {
                valorGainedLabel.setPosition(valorGainedLabel.getX(), valorGainedLabel.getY() + (engine.mindim * .058f * delta * animFloatSpeed));
                expGainedLabel.setPosition(expGainedLabel.getX(), expGainedLabel.getY() + (engine.mindim * .058f * delta * animFloatSpeed));
            }

            if (engine.storeManager.charmHoverFragGestureMode)
            {
                newValorLabel.render(batch, delta, labelAlpha);
                gestureLabel.render(batch, delta, labelAlpha);
            }
            else
            {
                // Outside gesture mode a gained label shows only for a positive gain, so a zero
                // gain draws nothing.
                if (newValorCount > 0)
                {
                    valorGainedLabel.render(batch, delta, labelAlpha);
                }

                if (newExpCount > 0)
                {
                    expGainedLabel.render(batch, delta, labelAlpha);
                }
            }
        }

        batch.setColor(1, 1, 1, 1);
        batch.end();
        // The batch is ended and flushed because the swirl front layer is drawn outside this
        // begin/end, over the charm and labels.
        batch.flush();

        if (charmSized)
        {
            swirlField.renderFront(batch, delta, 1);
        }

        // The highlighted item shows only after the charm is sized and the item image has loaded;
        // it fades in at 1 per second once highlightSwirlAge passes 1.65 s.
        if (engine.storeManager.charmHoverFragItemMode) {
            if (focusUserCharm.highlightItemBase != null && charmSized && focusUserCharm.highlightItemBase.getImageFull().isLoaded) {
                highlightSwirlAge += delta;
                if (highlightSwirlAge > 1.65f) {
                    hightlightItemAlpha += delta;

                    if (hightlightItemAlpha > 1) {
                        hightlightItemAlpha = 1;
                    }
                }

                batch.begin();
                batch.setColor(1,1,1,1);
                focusUserCharm.highlightItemBase.getImageFull().renderInBox(batch, delta, hightlightItemBounds, hightlightItemAlpha);
                batch.end();

                // A scheduled spin waits until the item is actually drawn, then fires once.
                if (hilightItemSwirlScheduled) {
                    hilightItemSwirlScheduled = false;
                    swirlField.addItemOneSpin(focusUserCharm.highlightItemBase);
                }
            }
        }

        // Same sequence as item mode, using the item just gifted.
        if (engine.storeManager.charmHoverFragGiftMode)
        {
            if (engine.itemManager.itemJustGifted != null && charmSized && engine.itemManager.itemJustGifted.getImageFull().isLoaded) {
                highlightSwirlAge += delta;
                if (highlightSwirlAge > 1.65f) {
                    hightlightItemAlpha += delta;

                    if (hightlightItemAlpha > 1) {
                        hightlightItemAlpha = 1;
                    }
                }

                batch.begin();
                batch.setColor(1,1,1,1);
                engine.itemManager.itemJustGifted.getImageFull().renderInBox(batch, delta, hightlightItemBounds, hightlightItemAlpha);
                batch.end();

                if (hilightItemSwirlScheduled) {
                    hilightItemSwirlScheduled = false;
                    swirlField.addItemOneSpin(engine.itemManager.itemJustGifted);
                }
            }
        }
    }

    /**
     * Requests one swirl spin for the highlight item; render carries it out on the first frame
     * that item is drawn.
     */
    public void scheduleHighlightItemSwirl()
    {
        hilightItemSwirlScheduled = true;
    }

    /**
     * Rotation swings between -22 and +22 degrees at 7 radians per second while x sways 20% of the
     * width either side of center; y stays near the bottom of area1. Must be called inside an open
     * batch.
     */
    private void renderHand(SpriteBatch batch, float delta)
    {
        handAge += delta;

        handRotation = 0f - (22f * (float)Math.cos(handAge * 7f));

        handX = currentBounds.x + (currentBounds.width * .5f) - (handSprite.getWidth()*0.5f) - (currentBounds.width * 0.20f * (float)Math.sin(handAge * 2.3f));
        handY = area1.y + (area1.height*.03f);

        handSprite.setPosition(handX, handY);
        handSprite.setOriginCenter();
        handSprite.setRotation(handRotation);
        handSprite.draw(batch, 1);
    }

    /**
     * Replaces the start values (total minus gain) with the full totals, e.g. 100 becomes 120 for
     * a total of 120 and a gain of 20. Outside gesture mode a total with no gain is skipped, since
     * its start text already equals the total.
     */
    public void updateTotalValorLabel()
    {
        if (!totalValorUpdated)
        {
            totalValorUpdated = true;

            if (engine.storeManager.charmHoverFragGestureMode)
            {
                totalValorLabel.setContent("" + totalValorCount, " Valor");
            }
            else
            {
                if (newValorCount > 0)
                {
                    valorTotalLabel.setContent("" + totalValorCount, " Valor");
                }

                if (newExpCount > 0)
                {
                    expTotalLabel.setContent("" + totalExpCount, " Exp");
                }
            }
        }

    }

    /**
     * Fits the image in the limit box while keeping its aspect. For a 400x600 box (ratio 0.67) and
     * a 1000x500 image (ratio 2), the draw box is 400x200 and is pushed up by 400, so it sits at
     * the top. A 0.5-ratio image gets 300x600, offset 50, centered across the box.
     */
    private void checkCharmSizingSet()
    {
        if (!charmSized && focusCharmBase != null && focusCharmBase.getImageFull() != null && focusCharmBase.getImageFull().isLoaded)
        {

            sourceImageWidthHeightRatio = (float)focusCharmBase.getImageFull().texture.getWidth() / focusCharmBase.getImageFull().texture.getHeight();

            float limitRatio = charmLimitBounds.getWidth() / charmLimitBounds.getHeight();
            float offset = 0;

            // if source is wider than limit, then the width will be maxed and extra height should be added
            if (sourceImageWidthHeightRatio > limitRatio)
            {
                // extraheight
                offset = charmLimitBounds.height - (charmLimitBounds.width / sourceImageWidthHeightRatio);
                charmDrawBounds.set(charmLimitBounds.x, offset + charmLimitBounds.y, charmLimitBounds.width, charmLimitBounds.width / sourceImageWidthHeightRatio);
            }
            else
            {
                // add extra width
                offset = (charmLimitBounds.width - (charmLimitBounds.height * sourceImageWidthHeightRatio)) * 0.5f;
                charmDrawBounds.set(charmLimitBounds.x + offset, charmLimitBounds.y, charmLimitBounds.height * sourceImageWidthHeightRatio, charmLimitBounds.height);
            }
            // The swirl needs the final draw bounds, so it opens only after they are set.
            initSwirl();

            charmSized = true;

        }
    }

    /**
     * A non-zero fxSeed on the charm seeds the swirl; otherwise it uses default variables. Color
     * and bounds are set before open().
     */
    private void initSwirl()
    {
        if (swirlColor == null)
        {
            swirlColor = Color.WHITE;
        }

        boolean defaultVars = true;
        if (focusUserCharm != null)
        {
            if (focusUserCharm.fxSeed != 0)
            {
                defaultVars = false;
                swirlField.setFxSeed(focusUserCharm.fxSeed);
            }
        }
        if (defaultVars)
        {
            swirlField.initDefaultVars();
        }
        swirlField.setFxColor(swirlColor);
        swirlField.setBounds(charmDrawBounds, charmLimitBounds);
        swirlField.open();
    }

    @Override
    public void updateInput(float delta)
    {
        // fxRegistered is assigned but never read here.
        super.updateInput(delta);

        boolean fxRegistered = true;

        // The close button uses a wide hit test; a tap anywhere else in the fragment closes it as
        // well through entireFragButton.
        if (close.checkInputWide())
        {
            close();
            fxRegistered = false;
        }

        if (entireFragButton.checkInput())
        {
            close();
        }
    }

    /**
     * Reopens the swirl with default variables and thisColor, ignoring the charm's fxSeed.
     */
    private void resetSwirl()
    {
        swirlField.initDefaultVars();
        swirlField.setFxColor(thisColor);
        swirlField.setBounds(charmDrawBounds, charmLimitBounds);
        swirlField.open();
    }

    @Override
    public void onFullyClosed()
    {
        super.onFullyClosed();
        // Cleared so the swirl stops drawing and sizing reruns with fresh bounds on the next open.
        charmSized = false;
    }

    /**
     * Reads the totals and gains from the store manager and shows each total minus its gain as the
     * start value. In gesture mode the Exp counts keep whatever values they held before.
     */
    public void refreshFocusCharm()
    {
        progressPolyNeedsRecalc = true;
        focusUserWithCharm = null;

        totalValorCount = engine.storeManager.totalValorForAnim;
        newValorCount = engine.storeManager.gainedValorForAnim;

        if (engine.storeManager.charmHoverFragGestureMode)
        {
            gestureLabel.setContent("Wave");
            totalValorLabel.setContent("" + (totalValorCount - newValorCount), " Valor");
            newValorLabel.setContent("+" + newValorCount);
        }
        else
        {
            totalExpCount = engine.storeManager.totalExpForAnim;
            newExpCount = engine.storeManager.gainedExpForAnim;

            valorGainedLabel.setContent("+" + newValorCount, " Valor");
            valorTotalLabel.setContent("" + (totalValorCount - newValorCount), " Valor");

            expGainedLabel.setContent("+" + newExpCount, " Exp");
            expTotalLabel.setContent("" + (totalExpCount - newExpCount), " Exp");
        }

        // Looks up the charm's owner by the charm's user_id.
        focusUserWithCharm = engine.initializer.getUser(focusUserCharm.user_id);

        // Limit box is 85% of area2's width, centered, and 98% of its height, aligned to area2's
        // top.
        float limitWidth = area2.width * 0.85f;
        float limitHeight = area2.height * 0.98f;

        charmLimitBounds.set(area2.x + (area2.width * .5f) - (limitWidth*0.5f), area2.y + (area2.height-limitHeight), limitWidth, limitHeight);

        charmEncompasingBounds.set(charmLimitBounds.x - (charmLimitBounds.width * 0.03f), charmLimitBounds.y - (charmLimitBounds.height * 0.03f)
                                ,charmLimitBounds.width * 1.06f, charmLimitBounds.height * 1.06f);

        // Sizing is reset so the new limit box applies; it happens now if the image is loaded,
        // otherwise on a later render frame.
        charmSized = false;
        checkCharmSizingSet();
    }


}
