package com.briradex.engine.ui.base;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.briradex.engine.EngineController;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Pane;
import com.briradex.engine.ui.element.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of a Pane: a bar (drawBounds inside marginBounds) and a drawer below it
 * (extraDrawBounds) that grows from 0 to extraTargetHeight when the slide opens. Holds the tap,
 * open/close animation, overscroll fade and on-screen state; subclasses lay out and draw through
 * the hooks (initExtra, updateUi, render*, updateInput, onOpenClicked).
 */
public class SlideBase {
    public EngineController engine;
    public Pane parentPane;
    public String title;

    public List<Button> buttons;
    public Button extraButtonTL, extraButtonTR, extraButtonBL, extraButtonBR;

    public boolean isOpen;
    public boolean opening;
    public boolean closing;
    public boolean depressed;
    public boolean locked;
    /** Set by the scroller while a drag is under way; taps are ignored meanwhile. */
    public boolean probablyScrolling;

    public Color color;
    public Color depressedColor;
    public Sound sound;

    /** The bar plus its margins; the layout height of the row without drawer. */
    public Rectangle marginBounds;
    /** The drawn bar; also the tap area. */
    public Rectangle drawBounds;
    /** The drawer as currently drawn (its height animates). */
    public Rectangle extraDrawBounds;
    /** The fully open drawer. */
    public Rectangle extraTargetBounds;
    /** The bar plus any open drawer; used for stacking and visibility. */
    public Rectangle fullBounds;

    public float marginX, marginY;
    public float extraTargetHeight;
    public float modAlpha;
    public float openAge;
    /** Drawer progress, 0 closed to 1 open. */
    public float openAlpha;
    public float wobbleIntensity;
    /** Extra vertical gap the pane leaves below this slide. */
    public float spacer;

    protected float openTime;
    protected float closeTime;

    boolean isOnScreen;
    boolean touchActive;
    final Vector2 touch;
    float touchDownY;

    public SlideBase(EngineController engine) {
        this.engine = engine;
        title = "";
        buttons = new ArrayList<Button>();

        color = new Color(1, 1, 1, 1);
        depressedColor = new Color(0.8f, 0.8f, 0.8f, 1);

        marginBounds = new Rectangle();
        drawBounds = new Rectangle();
        extraDrawBounds = new Rectangle();
        extraTargetBounds = new Rectangle();
        fullBounds = new Rectangle();

        modAlpha = 1;
        openTime = 0.25f;
        closeTime = 0.2f;
        isOnScreen = true;
        touch = new Vector2();
    }

    /** Hook: builds the drawer buttons once the bounds exist. */
    public void initExtra() {
    }

    public void setParentPane(Pane parentPane) {
        this.parentPane = parentPane;
    }

    public void setSpacer(float spacer) {
        this.spacer = spacer;
    }

    /**
     * Base layout pass, run by subclasses before their own: sets modAlpha from the scroller alpha
     * and the overscroll fade, keeps the drawer under the bar when no animation runs, and spans
     * fullBounds over the bar and the open part of the drawer.
     */
    public void updateUi(float x, float y, float width, float alpha) {
        if (parentPane != null) {
            updateOverscrollAlpha(alpha);
        } else {
            modAlpha = alpha;
        }

        // When idle, the drawer snaps to fully closed or fully open, so a relayout never leaves a
        // stale height. While animating, the current height is kept and only moved to the new
        // target position.
        if (!opening && !closing) {
            setDrawerHeight(isOpen ? extraTargetBounds.height : 0);
        } else {
            setDrawerHeight(extraDrawBounds.height);
        }

        // fullBounds grows downward. Example: marginBounds y 100, height 50 and a drawer of 80
        // give y 20, height 130.
        fullBounds.set(marginBounds.x, marginBounds.y - extraDrawBounds.height, marginBounds.width, marginBounds.height + extraDrawBounds.height);
    }

    /** The drawer hangs from the top of its target area, i.e. from the bottom of the bar. */
    private void setDrawerHeight(float height) {
        // The drawer's top edge stays at the top of extraTargetBounds. A height above the target,
        // from wobble overshoot, reaches below the target's bottom.
        if (height < 0) height = 0;
        extraDrawBounds.set(extraTargetBounds.x, extraTargetBounds.y + extraTargetBounds.height - height, extraTargetBounds.width, height);
    }

    /** Starts opening the drawer; ignored while locked. */
    public void open() {
        if (locked) return;
        // Skipped while already open or opening, so a repeated open does not restart the
        // animation.
        if (!isOpen || closing) {
            // Reopening during a close continues from the current drawer height.
            openAge = openAlpha * openTime;
        }
        isOpen = true;
        opening = true;
        closing = false;
        wobbleIntensity = 1;
        if (sound != null) {
            engine.game.assetProvider.playSound(sound, engine.game.assetProvider.getDefaultSlideVolume());
        }
    }

    /** Starts closing the drawer; isOpen stays true until the drawer has shrunk to 0. */
    public void close() {
        // A drawer that is still closing keeps isOpen true, so a second close restarts from the
        // current height.
        if (locked || !isOpen) return;
        // Chosen so that updateClose's first openAlpha equals the current one. Example: an open
        // stopped at 0.6 gives openAge (1 - 0.6) * 0.2 = 0.08, and 1 - 0.08 / 0.2 = 0.6.
        openAge = (1 - openAlpha) * closeTime;
        closing = true;
        opening = false;
    }

    /** Keeps the drawer fully open; open and close are ignored afterwards. */
    public void lockOpen() {
        locked = true;
        isOpen = true;
        opening = false;
        closing = false;
        openAlpha = 1;
        wobbleIntensity = 0;
        // The height is set at once, with no animation.
        setDrawerHeight(extraTargetBounds.height);
    }

    /**
     * Advances (when advance is true) and applies the open animation: openAlpha runs 0 to 1 over
     * openTime and the drawer height follows with a decaying wobble. With advance false it only
     * re-applies the current progress to moved bounds.
     */
    public void updateOpen(float delta, boolean advance) {
        if (advance) {
            openAge += delta;
            // The wobble decays by 3 per second, so it lasts at most about 0.33 s.
            wobbleIntensity -= delta * 3f;
            if (wobbleIntensity < 0) wobbleIntensity = 0;
        }
        openAlpha = MathUtils.clamp(openAge / openTime, 0, 1);
        // This can exceed 1. Example: openAlpha 0.8 with wobble 0.4 gives 0.96 + 0.4 * 0.12 *
        // sin(2.4π) ≈ 1.006.
        float progress = Interpolation.pow2Out.apply(openAlpha)
                + wobbleIntensity * 0.12f * MathUtils.sin(openAlpha * MathUtils.PI * 3f);
        // On completion, progress snaps to exactly 1 so the final height equals the target despite
        // the wobble.
        if (openAlpha >= 1) {
            openAlpha = 1;
            progress = 1;
            opening = false;
            wobbleIntensity = 0;
        }
        setDrawerHeight(extraTargetBounds.height * progress);
    }

    /** Counterpart of updateOpen: shrinks the drawer over closeTime, then clears isOpen. */
    public void updateClose(float delta, boolean advance) {
        if (advance) {
            openAge += delta;
        }
        openAlpha = 1 - MathUtils.clamp(openAge / closeTime, 0, 1);
        if (openAlpha <= 0) {
            openAlpha = 0;
            closing = false;
            // isOpen is cleared only here, once the drawer has reached height 0.
            isOpen = false;
        }
        // pow2In of a falling openAlpha shrinks the drawer fastest at the start and slows as it
        // nears closed.
        setDrawerHeight(extraTargetBounds.height * Interpolation.pow2In.apply(openAlpha));
    }

    /**
     * modAlpha = alpha faded by how far the bar sticks out of the scroller's viewport, so rows
     * dissolve at the top and bottom edges.
     */
    public void updateOverscrollAlpha(float alpha) {
        modAlpha = alpha * getEdgeFade(marginBounds);
    }

    /** As updateOverscrollAlpha, measured on fullBounds (bar plus drawer) and kept within 0..1. */
    public void updateOverscrollSafe(float alpha) {
        modAlpha = MathUtils.clamp(alpha * getEdgeFade(fullBounds), 0, 1);
    }

    private float getEdgeFade(Rectangle r) {
        Scroller scroller = getScroller();
        // A zero-height rectangle would divide by zero below, so it counts as fully visible.
        if (scroller == null || r.height <= 0) {
            return 1;
        }
        Rectangle view = scroller.drawBounds;
        float fade = 1;
        float overTop = (r.y + r.height) - (view.y + view.height);
        if (overTop > 0) {
            // Example: a bar 50 tall sticking 20 px above the viewport gives a fade of 1 - 20 / 50
            // = 0.6.
            fade = 1 - overTop / r.height;
        }
        float underBottom = view.y - r.y;
        if (underBottom > 0) {
            // When both edges stick out, the smaller fade wins.
            fade = Math.min(fade, 1 - underBottom / r.height);
        }
        return MathUtils.clamp(fade, 0, 1);
    }

    private Scroller getScroller() {
        return parentPane != null ? parentPane.parentScroller : null;
    }

    public boolean isOnScreen() {
        return isOnScreen;
    }

    public void setIsOnScreen(boolean isOnScreen) {
        this.isOnScreen = isOnScreen;
    }

    /** On screen when fullBounds overlaps the scroller's viewport vertically (always, without one). */
    public void updateOnScreen() {
        Scroller scroller = getScroller();
        if (scroller == null) {
            isOnScreen = true;
            return;
        }
        Rectangle view = scroller.drawBounds;
        // The comparisons are strict, so a slide that only touches the viewport edge counts as off
        // screen.
        isOnScreen = fullBounds.y + fullBounds.height > view.y && fullBounds.y < view.y + view.height;
    }

    /**
     * A tap on the bar: a press inside drawBounds sets depressed, a release still inside returns
     * true once. Drags of more than 0.3 cm, scrolling and held drawer buttons cancel it.
     */
    public boolean checkInput() {
        // While scrolling, any pending tap is dropped and the touch is not tracked.
        if (probablyScrolling) {
            depressed = false;
            touchActive = false;
            return false;
        }
        if (Gdx.input.justTouched()) {
            readTouch();
            touchDownY = touch.y;
            touchActive = true;
            // A press counts only on the bar, only inside the scroller's visible area, and only if
            // no drawer button already holds it.
            depressed = drawBounds.contains(touch) && isInViewport(touch) && !checkButtonsDepressed();
        } else if (Gdx.input.isTouched()) {
            if (touchActive) {
                readTouch();
                // Once cleared during a drag, depressed stays false until the next press, even if
                // the finger returns.
                if (!drawBounds.contains(touch) || Math.abs(touch.y - touchDownY) > engine.centimeterInPixels * 0.3f) {
                    depressed = false;
                }
            }
        } else if (touchActive) {
            touchActive = false;
            // The release point is the last position read while touching. It is not read again on
            // release.
            boolean tapped = depressed && drawBounds.contains(touch) && !checkButtonsDepressed();
            depressed = false;
            return tapped;
        }
        return false;
    }

    private void readTouch() {
        // Screen y is flipped to the bottom-left origin used by the bounds.
        touch.set(Gdx.input.getX(), Gdx.graphics.getHeight() - Gdx.input.getY());
    }

    private boolean isInViewport(Vector2 point) {
        Scroller scroller = getScroller();
        return scroller == null || scroller.drawBounds.contains(point);
    }

    /** True while any drawer button is held, so the bar does not take the same touch. */
    public boolean checkButtonsDepressed() {
        for (Button button : buttons) {
            if (button != null && button.depressed) {
                return true;
            }
        }
        return false;
    }

    /** Drops the pressed state of the bar and its buttons, e.g. when a drag turns into a scroll. */
    public void cancelTouch() {
        depressed = false;
        touchActive = false;
        for (Button button : buttons) {
            if (button != null) {
                button.depressed = false;
            }
        }
    }

    /** Hook: the bar was tapped. By default it toggles the drawer. */
    public void onOpenClicked() {
        if (isOpen) {
            close();
        } else {
            open();
        }
    }

    /** Hook: polls the slide's buttons; by default a bar tap calls onOpenClicked. */
    public void updateInput() {
        if (checkInput()) {
            onOpenClicked();
        }
    }

    /** Main pass; by default it advances the drawer animation. */
    public void render(SpriteBatch batch, float delta) {
        // In this class the animation advances only here, so an override that skips super leaves
        // the drawer frozen mid-animation.
        if (opening) {
            updateOpen(delta, true);
        } else if (closing) {
            updateClose(delta, true);
        }
    }

    /** Hook: the shape pass, drawn before render. */
    public void renderShapes(SpriteBatch batch, float delta) {
    }

    /** Hook: the cached-image pass (avatars, thumbnails), drawn after render. */
    public void renderCachebles(SpriteBatch batch, float delta) {
    }

    /** Hook: the text pass, drawn last. */
    public void renderText(SpriteBatch batch, float delta) {
    }

    /**
     * The y offset inside drawBounds at which text drawn with this font (at its current scale)
     * is vertically centred.
     */
    public float getTextY(BitmapFont font) {
        // Example: a bar 60 tall and a cap height of 20 give 40, so the capitals span 20 to 40,
        // centred.
        return drawBounds.height * 0.5f + font.getCapHeight() * 0.5f;
    }
}
