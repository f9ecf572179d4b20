/*
 * Lays out one MachineDisplay per featured shop machine in a horizontal strip inside bounds and
 * lets the user drag that strip sideways. updateShopMachineList and setBounds only schedule a
 * relayout. render performs the relayout lazily and draws nothing until it succeeds, which needs
 * at least one display whose image has loaded. updateInput runs each frame: a drag that starts
 * inside bounds and travels over 0.1 cm becomes a swipe, and the swipe shifts every display
 * through updateSwipe. When no swipe is active, the display buttons are polled, and a tap focuses
 * that machine and opens its fragment.
 */
package com.briradex.engine.ui.element;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.orm.ShopMachine;

import java.util.ArrayList;
import java.util.List;

public class MachineSwiper {

    EngineController engine;

    List<ShopMachine> representedMachines;
    List<MachineDisplay> shopMachinesDisplays;

    float paddingX;
    Rectangle bounds;

    /**
     * Committed horizontal scroll offset, kept between minus max(swipeMax, 0) and 0 by the clamp
     * in updateSwipe; a live drag adds swipingSwipeOffsetX on top of it.
     */
    float baseSwipeOffsetX;
    /**
     * How far the strip can scroll: the total width of all cells minus the visible width, plus 2%
     * of engine.mindim. It is negative when everything fits, and then no scrolling is allowed.
     */
    float swipeMax;

    boolean watchingTouchForSwipe;
    boolean isSwiping;
    boolean touchDownInBounds;
    float swipingSwipeOffsetX;
    float touchDifX;
    float touchX;
    float touchY;
    float touchDownX;
    float touchDownY;

    boolean sizingUpdateScheduled;

    boolean forceThreeAndHalf;

    public MachineSwiper (EngineController engineIn) {
        engine = engineIn;

        representedMachines = new ArrayList<>();
        shopMachinesDisplays = new ArrayList<>();
        bounds = new Rectangle(0, 0, 1, 1);
    }

    public void setBounds (Rectangle boundsIn) {
        bounds.set(boundsIn.x, boundsIn.y, boundsIn.width, boundsIn.height);

        swipingSwipeOffsetX = 0;
        baseSwipeOffsetX = 0;
        updateSizing();
    }

    public void updateShopMachineList () {
        List<ShopMachine> featuredMachines = engine.storeManager.getFeaturedShopMachines();

        for (ShopMachine machine : featuredMachines) {
            if (!representedMachines.contains(machine)) {
                // add new
                MachineDisplay display = new MachineDisplay(engine);
                display.setMachine(machine);

                if (!shopMachinesDisplays.contains(display)) {
                    shopMachinesDisplays.add(display);
                }
                representedMachines.add(machine);

                updateSizing();
            }
        }
    }

    public void updateSizing () {
        sizingUpdateScheduled = true;
    }

    public void render (SpriteBatch batch, float delta) {
        if (sizingUpdateScheduled) {
            doUpdateSizing();
        }

        // A relayout that could not run yet leaves the flag set, so drawing is skipped until every
        // display has a valid rectangle.
        if (!sizingUpdateScheduled) {
            for (MachineDisplay display : shopMachinesDisplays) {
                display.render(batch, delta);
            }
        }
    }

    private void doUpdateSizing () {
        float ctr = 0;

        MachineDisplay displayForWoH = null;

        // the first machine with a loaded image gives the width over height ratio
        for (MachineDisplay display : shopMachinesDisplays) {
            if (display.shopMachine.shopMachineImage.isLoaded) {
                displayForWoH = display;
                break;
            }
        }

        // Without a loaded image the width-over-height ratio is unknown, so the flag stays set and
        // the relayout is retried on the next render.
        if (displayForWoH != null && shopMachinesDisplays.size() >= 1) {
            float mWoH = displayForWoH.shopMachine.shopMachineImage.getWidthOverHeight();

            sizingUpdateScheduled = false;
            paddingX = 0;
            swipeMax = 0;
            float mX = bounds.x;
            float mH = bounds.height * 0.88f;
            float mW = mH * mWoH;

            paddingX = mW * 0.05f;
            float mWCell = mW + paddingX;

            // Counts how many cells fit across. For example, height 100 gives mH 88, a ratio of
            // 0.8 gives mW 70.4 and padding 3.52, so a cell is 73.92 and a width of 300 fits about
            // 4.06 cells.
            float numMachines = ((float) bounds.width) / ((float) mWCell);
            float thingForHeight = 0.05f;

            // keep only the fractional part of the visible machine count
            float tempNumMachines = numMachines;
            // Only counts strictly between 1 and 5 lose their whole part. Exact integers, values
            // up to 1 and values of 5 or more reach the thresholds below unchanged.
            if (tempNumMachines > 1 && tempNumMachines < 2) {
                tempNumMachines = tempNumMachines - 1f;
            }
            else if (tempNumMachines > 2 && tempNumMachines < 3) {
                tempNumMachines = tempNumMachines - 2f;
            }
            else if (tempNumMachines > 3 && tempNumMachines < 4) {
                tempNumMachines = tempNumMachines - 3f;
            }
            else if (tempNumMachines > 4 && tempNumMachines < 5) {
                tempNumMachines = tempNumMachines - 4f;
            }

            // A nearly whole count (fraction under 0.2, such as 0.06 from 4.06) shrinks machines
            // to 85% height with 2% padding. A fraction over 0.8 enlarges them to 91% with 9%
            // padding, and anything else keeps 88% with 5%. In the example, mH becomes 85, mW 68
            // and the padding 1.36.
            if (tempNumMachines < 0.2f) {
                mH = bounds.height * 0.85f;
                thingForHeight = 0.02f;
            }
            else if (tempNumMachines > 0.8f) {
                mH = bounds.height * 0.91f;
                thingForHeight = 0.09f;
            }


            for (MachineDisplay display : shopMachinesDisplays) {
                mW = mH * mWoH;

                SmartLog.log("ShopOverview MachineDisplay mW, mH, mWoH: " + mW + ", " + mH + ", " + display.shopMachine.shopMachineImage.getWidthOverHeight());

                paddingX = mW * thingForHeight;

                // The vertical slack is halved below so each display is centred in bounds; in the
                // example, 15 units of slack give a y of bounds.y + 7.5.
                float mY = bounds.height - mH;

                float displayX = (paddingX * 0.5f) + mX;

                mX += paddingX + mW;

                display.setBounds(displayX, bounds.y + (mY * 0.5f), mW, mH);

                swipeMax += paddingX + mW;

                ctr++;
            }

            swipeMax -= bounds.width;
            swipeMax += engine.mindim * 0.02f;
        }
    }

    private void updateSwipe () {
        swipingSwipeOffsetX = touchDifX;
        // Clamps the combined offset to between -max(swipeMax, 0) and 0. The strip can't be
        // dragged right of bounds.x, and its end can't be dragged left of the right edge plus the
        // small margin.
        if (swipingSwipeOffsetX + baseSwipeOffsetX > 0) {
            swipingSwipeOffsetX = 0 - baseSwipeOffsetX;
        }
        if ((swipingSwipeOffsetX + baseSwipeOffsetX) < Math.max(swipeMax, 0f) * -1f) {
            swipingSwipeOffsetX = Math.max(swipeMax, 0f) * -1f - baseSwipeOffsetX;
        }

        // Positions are rebuilt from the left edge using each display's current width and the
        // padding from the last layout, so only x changes and the sizes from doUpdateSizing are
        // kept.
        float mX = bounds.x + swipingSwipeOffsetX + baseSwipeOffsetX;
        float ctr = 0;
        for (MachineDisplay display : shopMachinesDisplays) {
            float displayX = (paddingX * 0.5f) + mX;

            mX += display.bounds.width + paddingX;

            display.setX(displayX);

            ctr++;
        }
    }

    public void updateInput (float delta) {

        boolean itemHighlighted = false;

        if (Gdx.input.isKeyJustPressed(Input.Keys.T)) {
            if (forceThreeAndHalf) {
                forceThreeAndHalf = false;
            }
            else {
                forceThreeAndHalf = true;
            }
        }


        if (Gdx.input.justTouched()) {
            touchDownX = Gdx.input.getX();
            // Input y is measured from the top, so it is flipped against engine.height to match
            // the y-up coordinates of bounds.
            touchDownY = (engine.height - Gdx.input.getY());

            if (bounds.contains(touchDownX, touchDownY)) {
                watchingTouchForSwipe = true;
                touchDownInBounds = true;
            }

        }
        else if (Gdx.input.isTouched()) {
            if (watchingTouchForSwipe) {
                touchX = Gdx.input.getX();
                touchY = (engine.height - Gdx.input.getY());

                touchDifX = touchX - touchDownX;

                // A drag becomes a swipe only after moving more than 0.1 cm horizontally in either
                // direction; once set, it stays on until release.
                if (!isSwiping && (touchDifX > engine.centimeterInPixels * 0.1f || touchDifX < engine.centimeterInPixels * -0.1f)) {
                    isSwiping = true;
                }
                if (isSwiping) {
                    updateSwipe();
                    itemHighlighted = true;
                }
            }
        } else {

            if (watchingTouchForSwipe || isSwiping) {
                // On release, the clamped drag is folded into the base offset and cleared, so the
                // next drag starts from where this one stopped.
                baseSwipeOffsetX += swipingSwipeOffsetX;
                swipingSwipeOffsetX = 0;
                if (isSwiping == true) {
                    // The release frame of a swipe still counts as highlighted, so lifting a
                    // finger after a drag doesn't register as a tap on a display.
                    itemHighlighted = true;
                }
            }
            watchingTouchForSwipe = false;
            isSwiping = false;

            isSwiping = false;
        }

        if (!itemHighlighted) {
            for (MachineDisplay display : shopMachinesDisplays) {
                if (display.button.checkInput()) {
                    engine.storeManager.setFocusShopMachine(display.shopMachine);

                    if (display.shopMachine.shopMachineBg == null) {
                        engine.netManager.getShopMachineGiftAndAssetInfo(display.shopMachine);
                    }

                    engine.game.openFragment(EngineController.FragmentStateType.SHOP_OPEN_MACHINE, false);
                }
            }
        } else {
            for (MachineDisplay display : shopMachinesDisplays) {
                // During a swipe every button is released, so a press that started on a display
                // can't end as a tap.
                display.button.depressed = false;
            }
        }

    }

}
