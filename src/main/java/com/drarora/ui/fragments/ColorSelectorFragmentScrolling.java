/*
 * Shows a popup that lists colours for a target in a scrolling pane, under a title set through
 * setTarget. open sizes the popup for the screen orientation, clears receivedColors, requests the
 * colour list for target from netManager and calls loadContents to rebuild the inherited scroller
 * with one blank pane holding one SlideColorList. The list reaches that slide through
 * onColorsReceived or, if it was stored before the slide existed, through loadContents. Both
 * methods are synchronized on the fragment, so neither can run while the other is rebuilding or
 * reading the pane.
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.BubbleGuide;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.interfacing.AssetProviderBase;
import com.briradex.engine.ui.base.PopupFragmentBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Label;
import com.briradex.engine.ui.element.Pane;
import com.briradex.engine.ui.element.Scroller;
import com.briradex.engine.ui.element.ScrollerListener;
import com.briradex.engine.ui.slides.SlideColorList;

import java.util.List;

public class ColorSelectorFragmentScrolling extends PopupFragmentBase implements ScrollerListener {

    Label title;
    /**
     * Colour target used both by the list request in open and by the slide; it holds whatever
     * setTarget last stored, so setTarget has to run before open for the request to use it.
     */
    AssetProviderBase.ColorTarget target;

    Button set, cancel;
    Button close;

    Scroller colorScroller;
    Pane colorPane;

    boolean firstColorEmpty;

    /**
     * Latest colour list, or null while none has arrived for the current opening; volatile so a
     * value written on one thread is visible to another.
     */
    volatile List<Color> receivedColors;

    public ColorSelectorFragmentScrolling(EngineController engine, EngineController.FragmentStateType fragType) {
        super(engine, fragType);
    }

    @Override
    public void init() {
        super.init();

        colorScroller = new Scroller(engine);
        colorScroller.setRenderListener(this);

        colorPane = new Pane(engine);
        colorPane.setBackgroundVisibility(false);

        // Label scale for both action buttons, 1.3 times the medium font scale: a medium scale of
        // 0.5 gives 0.65.
        float fontScale = 1.3f * engine.game.assetProvider.fontScaleMedium;

        set = new Button(engine, 0f, 0f, 1f, 1f, false);
        set.setTexture(engine.game.assetProvider.buttonShaded);
        set.setIcon(engine.game.assetProvider.checkYes);
        set.setIconShrinker(-.1f);
        set.setColor(engine.specializer.getSpecializedColor(0));
        set.setWobbleReact(true);
        set.setTextAlignment(1);
        set.setSound(engine.game.assetProvider.buttonSound);
        set.setIgnoreIconForText(true);
        set.setLabel("set", engine.game.assetProvider.fontMain, fontScale);
        set.setTogglable(true);
        set.setAutoPlacement(true);

        cancel = new Button(engine, 0f, 0f, 1f, 1f, false);
        cancel.setTexture(engine.game.assetProvider.buttonShaded);
        cancel.setIconShrinker(-.1f);
        cancel.setColor(engine.specializer.getSpecializedColor(0));
        cancel.setWobbleReact(true);
        cancel.setTextAlignment(1);
        cancel.setSound(engine.game.assetProvider.buttonSound);
        cancel.setIgnoreIconForText(true);
        cancel.setLabel("cancel", engine.game.assetProvider.fontMain, fontScale);
        cancel.setTogglable(true);
        cancel.setAutoPlacement(true);

        close = new Button(engine, 0f, 0f, 1f, 1f, true);
        close.setTexture(engine.game.assetProvider.xmark);
        close.setColor(new com.badlogic.gdx.graphics.Color(1f, 1f, 1f, 1f));
        close.setColorDepressed(new com.badlogic.gdx.graphics.Color(.35f, .35f, .35f, 1f));
        close.setWobbleReact(true);
        close.setSound(engine.game.assetProvider.buttonSound);

        title = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleMedium * .9f);
        title.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * .7f);
        title.setColor(Color.WHITE);
        title.setSingleLine(false);
        title.setAlign(Align.center);
        title.setContent("");
        title.setSize(engine.mindim * .5f, engine.mindim * .06f);
    }

    @Override
    public void open(boolean fadeInBg) {
        super.open(fadeInBg);

        // Cleared before the request goes out so that a list from an earlier opening is not
        // applied to the slide that loadContents builds below.
        receivedColors = null;
        engine.netManager.getColorList(target);

        float closeSize = engine.mindim * .078f;

        // Landscape popup covers 80% of the width from 10% in; portrait covers 90% from 5% in;
        // both are 65% of the height.
        if(engine.landscape) {
            currentBounds.set(engine.width * .1f, engine.height * .22f, engine.width * .8f, engine.height * .65f);
        } else {
            currentBounds.set(engine.width * .05f, engine.height * .25f, engine.width * .9f, engine.height * .65f);
        }

        // Puts the x-mark in the top-right corner: with mindim 1000, closeSize is 78, so the
        // button is 70.2 square, its left edge 78 in from the right edge and its bottom 74.1 below
        // the top.
        close.set(currentBounds.x + currentBounds.width * 1f - closeSize,
                currentBounds.y + currentBounds.height * 1f - closeSize * .95f,
                closeSize * .9f, closeSize * .9f, true);

        title.setSize(engine.mindim * .5f, engine.mindim * .06f);
        // x is the popup's centre minus half the label width (mindim * .5), which centres the
        // label horizontally; its bottom sits at 86% of the popup height, where the scroller area
        // ends.
        title.setPosition(
                currentBounds.x + currentBounds.width * .5f - engine.mindim * .25f,
                currentBounds.y + currentBounds.height * .86f
        );

        close.setWobbleReact(true);
        set.setWobbleReact(true);
        cancel.setWobbleReact(true);

        scroller.scheduleUiUpdate();
        loadContents();
    }

    @Override
    public synchronized void loadContents() {
        SmartLog.log("ColorSelectorFrag loadContents");

        // Clearing first makes reopening replace the old pane instead of adding a second one,
        // which keeps the pane read by onColorsReceived at index 0.
        scroller.clear();
        // The scroller takes the middle 80% of the popup width and runs from the bottom edge up to
        // 86% of the height, below the title.
        scroller.init(
                currentBounds.x + currentBounds.width * .1f,
                currentBounds.y,
                currentBounds.width * .8f,
                currentBounds.height * .86f);

        scroller.initBlankPane(colorPane, "", null);
        colorPane.setBackgroundVisibility(false);
        scroller.addPane(colorPane);

        SlideColorList colorSlide = new SlideColorList(engine);
        // Anchors the slide at the top edge of the scroller's draw area (y plus height) and gives
        // it the full draw width.
        colorSlide.init(scroller.drawBounds.x,
                scroller.drawBounds.y + scroller.drawBounds.height,
                scroller.drawBounds.width,
                colorPane);
        colorPane.addSlide(colorSlide);
        // Applies a list stored by onColorsReceived before this slide existed; with none stored,
        // the slide waits for the next onColorsReceived call.
        if(receivedColors != null) {
            colorSlide.onColorsReceived(receivedColors, target);
        }

        scroller.scheduleUiUpdate();

        engine.bubbleGuide.view(BubbleGuide.BubbleGoalType.GENERAL_FEED_VIEW, -1);
    }

    @Override public void close() {
        super.close();
    }

    @Override
    public void preload() {
        super.preload();
    }

    @Override
    public void onScrollerUpdateInput(Scroller scroller, float delta) {

    }

    @Override
    public void render(SpriteBatch batch, float stateTime) {
        super.render(batch, stateTime);
        // The batch is opened here and closed at the end, so every draw below shares this one
        // begin/end pair.
        batch.begin();

        batch.setColor(1f, 1f, 1f, 1f);
        scroller.render(batch, stateTime, 0, 1);

        batch.setColor(1f, 1f, 1f, .7f);

        engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);
        // fontMain is shared with the other fragments, so its colour and scale are set again
        // before the elements that draw with it.
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall);
        engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);
        close.render(batch, stateTime);

        engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleMedium);

        title.render(batch, stateTime, 1);

        batch.end();
    }

    @Override
    public void onScrollerPreRenderCall(Scroller scroller, SpriteBatch batch, float stateTime, float alpha, float zoom) {

    }

    @Override
    public void onScrollerRenderCall(Scroller scroller, SpriteBatch batch, float stateTime, float alpha, float zoom) {

    }

    @Override
    public void updateInput(float delta) {
        super.updateInput(delta);

        boolean nextCheckable = true;

        // A hit on the x-mark closes the popup, and the scroller still receives input in the same
        // frame.
        if(close.checkInputWide()) {
            close();
            nextCheckable = false;
        }

        scroller.updateInput(delta);
    }

    /**
     * Runs init first when title is still null, so the title and target can be set before the
     * fragment has been initialised; any earlier title text is replaced.
     */
    public void setTarget(String s, AssetProviderBase.ColorTarget target) {
        if(this.title == null) {
            this.init();
        }

        this.title.setContent(s);
        this.target = target;
    }

    /**
     * This casts the first slide of the first pane; colours that arrive before loadContents has
     * built that pane are kept and applied there. The string argument is not used.
     */
    public synchronized void onColorsReceived(List<Color> colors, String s) {
        receivedColors = colors;
        // With no pane or slide built yet, the list stays only in receivedColors until
        // loadContents creates the slide.
        if(scroller.getPanes().isEmpty() || scroller.getPanes().get(0).getSlides().isEmpty()) {
            return;
        }
        SlideColorList colorSlide = (SlideColorList) scroller.getPanes().get(0).getSlides().get(0);
        colorSlide.onColorsReceived(colors, target);
    }
}
