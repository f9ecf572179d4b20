package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.briradex.engine.EngineController;
import com.briradex.engine.ui.base.TabbedFragmentBase;
import com.briradex.engine.ui.element.Pane;
import com.briradex.engine.ui.slides.SlideImageUploaded;

/**
 * Full-screen host of the picture editor: one SlideImageUploaded filling a fixed scroller under
 * the top bar. The slide draws the picture and its Submit, rotate, crop and transparency bar and
 * feeds the editor input; AssetUploader opens this fragment once a picture is loaded and closes
 * it after Submit. The close button (or back) cancels, dropping the editing cache once closed.
 */
public class ImageEditorFragment extends TabbedFragmentBase {

    Pane editorPane;
    SlideImageUploaded editorSlide;
    /**
     * Set only by cancel(). A close that does not come through cancel(), such as the one after
     * Submit, leaves the editing cache in place.
     */
    boolean cancelled;

    public ImageEditorFragment(EngineController engine, EngineController.FragmentStateType type) {
        super(engine, type);
        isInMainStack = true;
    }

    @Override
    public void init() {
        super.init();

        setBgColor(new Color(0.1f, 0.1f, 0.1f, 1f));
        scroller.setScrollable(false);
        scroller.setParentFragment(this);
        editorPane = new Pane(engine);
        editorPane.setBackgroundVisibility(false);
    }

    @Override
    public void open(boolean loadContents) {
        super.open(loadContents);
        // Cleared on every open, so only a cancel made during this showing drops the cache.
        cancelled = false;

        currentBounds.set(0, 0, engine.width, engine.height);
        // The close button sits at the right end of the top bar, centred in it vertically. With
        // tabHeight 100 and closeHeight 60, its top edge is 20 below the screen top.
        close.set(currentBounds.x + currentBounds.width - tabHeight, currentBounds.y + currentBounds.height - closeHeight - (tabHeight - closeHeight) * 0.5f, closeHeight, closeHeight, true);
        close.setWobbleReact(true);

        // The editor area (AssetUploader.initNewSourceImage) is the screen below the top bar and
        // the slide's own button bar.
        scroller.clear();
        scroller.init(currentBounds.x, currentBounds.y, currentBounds.width, currentBounds.height - tabHeight);
        scroller.initBlankPane(editorPane, "", null);
        editorPane.setBackgroundVisibility(false);
        scroller.addPane(editorPane);

        editorSlide = new SlideImageUploaded(engine);
        // y grows upward, so y + height is the top edge of the scroller's draw area, where the
        // slide starts.
        editorSlide.init(scroller.drawBounds.x, scroller.drawBounds.y + scroller.drawBounds.height, scroller.drawBounds.width, editorPane);
        editorPane.addSlide(editorSlide);
        scroller.updateUi();
    }

    @Override
    public void loadContents() {
        if (initialized) {
            scroller.updateUi();
        }
    }

    @Override
    public void render(SpriteBatch batch, float delta) {
        super.render(batch, delta);

        if (fullyOpen) {
            engine.fragmentManager.setUsesStageArea(true);
        }
    }

    @Override
    public void updateInput(float delta) {
        super.updateInput(delta);

        if (close.checkInputWide()) {
            cancel();
            return;
        }
        // While the close button is held down, the editor gets no input, so a press on the button
        // never also acts on the picture.
        if (!close.depressed) {
            scroller.updateInput(delta);
        }
    }

    @Override
    public boolean onBackPressed() {
        cancel();
        return true;
    }

    private void cancel() {
        cancelled = true;
        close();
    }

    /** The editing cache is dropped only once the editor no longer draws the picture. */
    @Override
    protected void onFullyClosed() {
        super.onFullyClosed();
        if (cancelled) {
            cancelled = false;
            engine.assetUploader.clearEdittingCache(true);
        }
    }
}
