/*
 * Keeps the stack of open UI fragments, drawn from bottom to top. Opening and removing only queue
 * a fragment; render() applies the queues at the start of each frame, so changes made during a
 * frame do not touch the list being walked. Each frame, render() finds the topmost fully open
 * fragment that covers the screen and skips everything below it. It also draws one shared dimming
 * shade under the first popup-style fragment. Input and the back key go from the top of the stack
 * down. Input stops at the first popup-style fragment, and the back key stops at the first
 * fragment that handles it.
 */
package com.briradex.engine;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.drarora.ui.fragments.AvatarPopupFragment;
import com.drarora.ui.fragments.ColorSelectorFragmentScrolling;
import com.drarora.ui.fragments.LeftFragmentVip;
import com.drarora.ui.fragments.LeftFragmentWall;
import com.briradex.engine.ui.base.FragmentBase;
import com.briradex.engine.ui.base.PopupFragmentBase;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class FragmentManager {

    EngineController engine;

    boolean usesFullScreen;
    List<FragmentBase> openFragments;
    List<FragmentBase> deleteScheduledFragments;
    List<FragmentBase> addScheduledFragments;
    Rectangle fullScreenRect;
    /**
     * Reused by updateInput() and onBackPressed() to walk openFragments from the top down.
     */
    ListIterator<FragmentBase> reverseIterator;
    /**
     * The topmost fragment found covering the screen in the current frame; it is read only while
     * usesFullScreen is true.
     */
    FragmentBase topStackFullscreenRenderFrag;
    EngineController.GeneralFragmentStateType currentGeneralFragmentStateType;
    String generalFragmentMessage;
    /**
     * popupShadeRendered limits the shade to one draw per frame; shouldBeTinted chooses whether
     * the shade fades in or out.
     */
    boolean isMainStackOpen, topStackFullscreenFragBeenRenderedThisFrame, popupShadeRendered, shouldBeTinted;
    float tintAlpha;
    boolean usesStageArea;
    int stopRenderingStackAfter;

    public boolean isUsesStageArea() {
        return usesStageArea;
    }

    public void setUsesStageArea(final boolean usesStageArea) {
        this.usesStageArea = usesStageArea;
    }

    public FragmentManager(final EngineController engine) {
        this.engine = engine;
    }

    public void init() {

        stopRenderingStackAfter = 999;
        usesFullScreen = false;
        openFragments = new ArrayList<FragmentBase>();
        deleteScheduledFragments = new ArrayList<FragmentBase>();
        addScheduledFragments = new ArrayList<FragmentBase>();
        // Inset by 0.1% on every side, so a fragment counts as fullscreen if its bounds reach that
        // far. With width 1000, the rect spans x 1 to 999, and bounds 0..1000 contain it.
        fullScreenRect = new Rectangle(engine.width * 0.001f, 0 + (engine.height * 0.001f), engine.width * 0.998f, engine.height * 0.998f);

    }

    public void openFragment(final FragmentBase fragmentBase) {

        // open(false) is called every time, but the fragment is queued only once. A repeat open
        // just restarts its opening without adding a duplicate to the stack.
        if(!openFragments.contains(fragmentBase) && !addScheduledFragments.contains(fragmentBase)) {
            fragmentBase.open(false);
            addScheduledFragments.add(fragmentBase);
        }
        else {
            fragmentBase.open(false);
        }

    }

    public void removeFragment(final FragmentBase fragmentBase) {
        SmartLog.log("FragmentManager removeFragment " + fragmentBase.getType().name());
        SmartLog.logMethod();
        // Removal takes effect at the start of the next render(), and a fragment is queued at most
        // once.
        if(!deleteScheduledFragments.contains(fragmentBase))
            deleteScheduledFragments.add(fragmentBase);
    }


    public void renderPopupShade(SpriteBatch batch, float delta) {

        if(!popupShadeRendered) {

            // The shade fades in at 2.4 per second and out at 4.0 per second, clamped to 0..1 and
            // drawn at 70% of that. From 0, a quarter second tinting gives 0.6, drawn as 0.42
            // opacity.
            if(shouldBeTinted)
                tintAlpha += (delta * (3f * 0.8f));
            else
                tintAlpha -= (delta * (5.0f * 0.8f));

            if (tintAlpha < 0.0f)
                tintAlpha = 0.0f;
            else if(tintAlpha > 1.0f)
                tintAlpha = 1.0f;

            batch.begin();
            batch.setColor(0, 0, 0, tintAlpha * 0.7f);
            batch.draw(engine.game.assetProvider.pane, 0, 0, engine.width, engine.height);
            batch.end();

            popupShadeRendered = true;

        }

    }

    public void render(final SpriteBatch batch, final float delta) {

        usesFullScreen = false;
        usesStageArea = false;
        popupShadeRendered = false;
        shouldBeTinted = false;
        // Pending removals are applied before pending additions, so a fragment that is both
        // removed and reopened in the same frame ends up open.
        for(FragmentBase fb : deleteScheduledFragments)
            openFragments.remove(fb);
        deleteScheduledFragments.clear();

        for(FragmentBase fb : addScheduledFragments) {
            // Main-stack, popup-style and color selector fragments go on top. Other fragments go
            // to the bottom, or to index 1 when the CHAT fragment is open. Index 1 is always valid
            // there, because the list holds at least the chat fragment.
            if(fb.isInMainStack || (fb instanceof PopupFragmentBase) || (fb instanceof LeftFragmentWall) || (fb instanceof LeftFragmentVip) || (fb instanceof ColorSelectorFragmentScrolling)) {
                openFragments.add(fb);
                SmartLog.log("FragManager adding frag at top: " + fb.getType().name());
            }
            else {
                if(openFragments.contains(engine.game.getFragment(EngineController.FragmentStateType.CHAT))) {
                    openFragments.add(1, fb); // add near the bottom, one slot up
                    SmartLog.log("FragManager adding frag at bottom+1: " + fb.getType().name());
                }
                else {
                    openFragments.add(0, fb); // add at the bottom
                    SmartLog.log("FragManager adding frag at bottom: " + fb.getType().name());
                }
            }
        }

        addScheduledFragments.clear();

        isMainStackOpen = false;
        topStackFullscreenFragBeenRenderedThisFrame = false;
        // Later entries are higher in the stack, so the last fully open fragment that covers the
        // screen is taken as the top fullscreen fragment.
        for(FragmentBase fb : openFragments) {
            if(fb.fullyOpen && fb.getCurrentBounds().contains(fullScreenRect)) {
                topStackFullscreenRenderFrag = fb;
                usesFullScreen = true;
                usesStageArea = true;
                if(fb.isInMainStack)
                    isMainStackOpen = true;
            }
        }

        for(FragmentBase fb : openFragments) {

            // The shade is drawn just before the first popup-style fragment in stack order, which
            // dims everything below it. AvatarPopupFragment neither dims nor blocks input.
            if(((fb instanceof PopupFragmentBase) || (fb instanceof LeftFragmentWall) || (fb instanceof LeftFragmentVip)) && !(fb instanceof AvatarPopupFragment)) {
                shouldBeTinted = true;
                // A closing popup clears the tint flag so the shade fades out with it.
                if(fb.closing){
                    shouldBeTinted = false;
                }

                renderPopupShade(batch, delta);
            }

            if(usesFullScreen) {

                // Fragments below the fullscreen fragment are skipped. It and everything above it
                // are drawn.
                if(fb == topStackFullscreenRenderFrag)
                    topStackFullscreenFragBeenRenderedThisFrame = true;

                if(topStackFullscreenFragBeenRenderedThisFrame)
                    fb.render(batch, delta);

            }
            else {
                fb.render(batch, delta);
            }
        }

    }

    public void resize() {

        fullScreenRect.set(engine.width * 0.001f, 0 + (engine.height * 0.001f), engine.width * 0.998f, engine.height * 0.998f);

        // open(true) is called again for each fragment still showing, so it can lay itself out for
        // the new size. A failure in one fragment is logged and the others are still reopened.
        for(FragmentBase fb : openFragments) {
            try {
                if (!deleteScheduledFragments.contains(fb) && !fb.closing) {
                    fb.open(true);
                }
            }
            catch (Exception e) {
                SmartLog.logError("error", e);
            }

        }

    }

    public void checkSort() {

    }

    public void updateInput(final float delta) {

        reverseIterator = openFragments.listIterator(openFragments.size());
        while(reverseIterator.hasPrevious()) {
            FragmentBase fb = reverseIterator.previous();
            // While inputBound is set no fragment gets input, but the loop still stops at the same
            // fragment.
            if(!engine.inputBound)
                fb.updateInput(delta);
            // The first popup-style fragment from the top blocks input to everything beneath it.
            if(((fb instanceof PopupFragmentBase) || (fb instanceof LeftFragmentWall) || (fb instanceof LeftFragmentVip)) && !(fb instanceof AvatarPopupFragment))
                break;
        }

    }

    public void signOutHideFrags() {

        // Safe to loop here, because removeFragment only adds to the delete queue and does not
        // change openFragments.
        for(final FragmentBase fragmentBase : openFragments) {
            removeFragment(fragmentBase);
        }

    }

    public boolean onBackPressed() {

        // The back key reaches fragments only when isOFFICIAL_USER() is true; otherwise it is
        // reported as not handled.
        if(engine.connectionManager.isOFFICIAL_USER()) {

            reverseIterator = openFragments.listIterator(openFragments.size());
            while (reverseIterator.hasPrevious()) {
                FragmentBase fb = reverseIterator.previous();
                // The topmost fragment that handles the back key consumes it; fragments below are
                // not asked.
                if (fb.onBackPressed())
                    return true;
            }

            return false;

        }

        return false;

    }

    public boolean usesFullScreen() {
        return usesFullScreen;
    }

    public void setGeneralFramentMessage(final String generalFragmentMessage) {
        this.generalFragmentMessage = generalFragmentMessage;
    }

    public boolean isMainStackOpen() {
        return isMainStackOpen;
    }

    public void setMainStackOpen(final boolean mainStackOpen) {
        // render() recomputes this flag every frame, so a value set here lasts only until the next
        // render().
        isMainStackOpen = mainStackOpen;
    }

    public void setGeneralFragmentType(final EngineController.GeneralFragmentStateType generalFragmentStateType) {
        this.currentGeneralFragmentStateType = generalFragmentStateType;
    }

    public EngineController.GeneralFragmentStateType getGeneralFragmentStateType() {
        return this.currentGeneralFragmentStateType;
    }

    public String getGeneralFragmentMessage() {
        return this.generalFragmentMessage;
    }

    public List<FragmentBase> getOpenFragments() {
        // Returns the live list, so changes made by callers affect the stack directly.
        return openFragments;
    }

    public void setOpenFragments(final List<FragmentBase> openFragments) {
        this.openFragments = openFragments;
    }

    public void forceRemoveFragsDisconnect() {
        SmartLog.logMethod();
    }

    public void forceCorrectFrags() {

        for(FragmentBase fb : openFragments) {

            if(engine.state.stateType == EngineController.EngineStateType.HOME) {

            }
        }

    }

}
