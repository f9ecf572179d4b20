package com.briradex.engine.ui.element;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.briradex.engine.EngineController;
import com.briradex.engine.network.PrefType;
import com.briradex.engine.orm.GraphUser;
import com.briradex.engine.orm.PhoneContact;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.ui.base.FragmentBase;
import com.briradex.engine.ui.base.SlideBase;
import com.briradex.engine.ui.slides.SlideGraphUser;
import com.briradex.engine.ui.slides.SlidePhoneContact;
import com.briradex.engine.ui.slides.SlideProfile;
import com.briradex.engine.ui.slides.SlideSetting;
import com.briradex.engine.ui.slides.SlideTitle;
import com.briradex.engine.ui.slides.SlideUser;
import com.briradex.engine.ui.slides.SlideUserBlocked;

import java.util.ArrayList;
import java.util.List;

/**
 * The vertical scroll view. Panes are stacked from the top of drawBounds downward and moved by
 * scrollY: 0 shows the top of the content, and scrolling toward the end makes scrollY negative
 * (the content top sits at drawBounds top - scrollY). A drag follows the finger, a release keeps
 * the last speed as momentum, and a drag past either end is damped and springs back. Only one
 * scroller drags at a time, through engine.claimScrollInput / canScroll.
 *
 * Layout runs on demand: after scheduleUiUpdate, while the content moves, while a drawer animates,
 * and whenever render is called with a new offset or alpha (tab transitions).
 */
public class Scroller {

    EngineController engine;

    public Rectangle drawBounds;
    public float scrollY;
    /** The horizontal offset (fraction of the width) of the last render. */
    public float modAlphaDirectional;

    float modAlpha;
    List<Pane> panes;
    ScrollerListener renderListener;
    FragmentBase parentFragment;

    boolean scrollable;
    float maxScrollPortrait;
    float maxScrollLandscape;
    float contentHeight;
    /**
     * The number of coming renders that still relayout.
     */
    int uiUpdateFrames;
    float lastOffsetX;
    float lastAlpha;

    Vector2 touch;
    Vector2 lastTouch;
    boolean touched;
    boolean pressInside;
    boolean dragging;
    boolean caughtMoving;
    float scrollDif;
    float momentum;
    float lm2;
    float lm3;

    public Scroller(EngineController engine) {
        this.engine = engine;
        drawBounds = new Rectangle(0, 0, 1, 1);
        panes = new ArrayList<Pane>();
        touch = new Vector2();
        lastTouch = new Vector2();
        scrollable = true;
        modAlpha = 1;
        lastAlpha = 1;
    }

    /** Sets the viewport and starts again at the top. */
    public void init(float x, float y, float width, float height) {
        drawBounds.set(x, y, width, height);
        stopScrolling();
        // A scrollY of 0 shows the top of the content.
        scrollY = 0;
        scheduleUiUpdate();
    }

    /** Moves or resizes the viewport, keeping the scroll position. */
    public void set(float x, float y, float width, float height) {
        drawBounds.set(x, y, width, height);
        scheduleUiUpdate();
    }

    /** Removes all panes and returns to the top. The panes themselves are left as they are. */
    public void clear() {
        panes.clear();
        contentHeight = 0;
        stopScrolling();
        scrollY = 0;
        scheduleUiUpdate();
    }

    public void addPane(Pane pane) {
        // Bound before adding so layout and the slides can reach the scroller.
        pane.parentScroller = this;
        panes.add(pane);
        scheduleUiUpdate();
    }

    public List<Pane> getPanes() {
        return panes;
    }

    // ---- pane builders. None of them adds the pane; callers call addPane afterwards. ----

    /** Empties the pane, adds a title row when the title is not empty, then the given slides. */
    public void initBlankPane(Pane pane, String title, List<SlideBase> slides) {
        // One column; a null color keeps the pane's current color.
        pane.reset(this, null, 1);
        addTitle(pane, title, null);
        if (slides != null) {
            for (SlideBase slide : slides) {
                pane.addSlide(slide);
            }
        }
    }

    /**
     * One SlideSetting row per preference. rank is handed to each row's init and exp stored on it;
     * the last int is not used.
     */
    public void initPane(Pane pane, String title, List<PrefType> prefs, Color color, int rank, int exp, int unused) {
        pane.reset(this, color, 1);
        addTitle(pane, title, color);
        if (prefs == null) {
            return;
        }
        for (PrefType type : prefs) {
            SlideSetting slide = new SlideSetting(engine);
            // SlideSetting.init takes the top, then the x, then the width.
            slide.init(type, rank, contentTop(), drawBounds.x, drawBounds.width, pane);
            slide.exp = exp;
            pane.addSlide(slide);
        }
    }

    /**
     * One selectable SlidePhoneContact row per contact (SMS invites). The trailing long only tells
     * this overload from the GraphUser one, as both lists erase to List; rank is not used.
     */
    public void initPane(Pane pane, String title, List<PhoneContact> contacts, Color color, int rank, long contactsMarker) {
        pane.reset(this, color, 1);
        addTitle(pane, title, color);
        if (contacts == null) {
            return;
        }
        for (PhoneContact contact : contacts) {
            SlidePhoneContact slide = new SlidePhoneContact(engine);
            slide.init(contact, drawBounds.x, contentTop(), drawBounds.width, pane);
            pane.addSlide(slide);
        }
    }

    /**
     * One selectable SlideGraphUser row per Facebook friend (Facebook invites). The trailing float
     * only tells this overload from the PhoneContact one; rank is not used.
     */
    public void initPane(Pane pane, String title, List<GraphUser> friends, Color color, int rank, float friendsMarker) {
        pane.reset(this, color, 1);
        addTitle(pane, title, color);
        if (friends == null) {
            return;
        }
        for (GraphUser friend : friends) {
            SlideGraphUser slide = new SlideGraphUser(engine);
            slide.init(friend, drawBounds.x, contentTop(), drawBounds.width, pane);
            pane.addSlide(slide);
        }
    }

    /** SlideUser rows (with the add or remove friend drawer button) in the given number of columns. */
    public void initColumnFriendsPane(Pane pane, String title, List<UserCG> users, int columns) {
        pane.reset(this, null, columns);
        addTitle(pane, title, null);
        if (users == null) {
            return;
        }
        // Slides start at the column width; layout later moves each into its column.
        float columnWidth = drawBounds.width / Math.max(1, columns);
        for (UserCG user : users) {
            SlideUser slide = new SlideUser(engine);
            slide.init(user, drawBounds.x, contentTop(), columnWidth, pane, true);
            pane.addSlide(slide);
        }
    }

    /** One SlideUserBlocked row per blocked user. */
    public void initBlockedPane(Pane pane, String title, List<UserCG> users, Color color) {
        pane.reset(this, color, 1);
        addTitle(pane, title, color);
        if (users == null) {
            return;
        }
        for (UserCG user : users) {
            SlideUserBlocked slide = new SlideUserBlocked(engine);
            slide.init(user, drawBounds.x, contentTop(), drawBounds.width, pane);
            pane.addSlide(slide);
        }
    }

    /** A single SlideProfile filling the scroller. The pane is bound first: the slide reads the parent fragment. */
    public void initProfilePane(Pane pane, UserCG user) {
        pane.reset(this, null, 1);
        SlideProfile slide = new SlideProfile(engine);
        slide.init(user, drawBounds.x, contentTop(), drawBounds.width, pane);
        pane.addSlide(slide);
    }

    private void addTitle(Pane pane, String title, Color color) {
        if (title == null || title.length() == 0) {
            return;
        }
        SlideTitle slide = new SlideTitle(engine);
        // Without a color the title takes the pane's color, which reset has just set.
        slide.init(title, drawBounds.x, contentTop(), drawBounds.width, pane, color != null ? color : pane.color);
        pane.addSlide(slide);
    }

    private float contentTop() {
        return drawBounds.y + drawBounds.height;
    }

    // ---- layout ----

    public void scheduleUiUpdate() {
        scheduleUiUpdate(1);
    }

    /** Relayouts on each of the next `frames` renders (for content that settles over a few frames). */
    public void scheduleUiUpdate(int frames) {
        // Keeps the larger request so a short schedule never cuts a longer one.
        if (frames > uiUpdateFrames) {
            uiUpdateFrames = frames;
        }
    }

    /** Lays all panes out now, with the offset and alpha of the last render. */
    public void updateUi() {
        layout(lastOffsetX, lastAlpha);
    }

    private void layout(float offsetX, float alpha) {
        float x = drawBounds.x + offsetX * drawBounds.width;
        // A negative scrollY lifts the content: at -200 its top sits 200 above the viewport top.
        float top = drawBounds.y + drawBounds.height - scrollY;
        float height = 0;
        for (int i = 0; i < panes.size(); i++) {
            // Each pane starts where the previous one ended.
            float paneHeight = panes.get(i).layout(x, top - height, drawBounds.width, alpha);
            height += paneHeight;
        }
        contentHeight = height;
    }

    /** The lowest scrollY: the content end meets the viewport bottom, capped by the max-scroll factor. */
    private float getMinScrollY() {
        // Example: content 1500 in a viewport of 1000 gives -500, and a factor of 0.3 caps it at
        // -300. Content shorter than the viewport gives 0.
        float min = -Math.max(0, contentHeight - drawBounds.height);
        float factor = engine.landscape ? maxScrollLandscape : maxScrollPortrait;
        if (factor > 0) {
            min = Math.max(min, -factor * drawBounds.height);
        }
        return min;
    }

    /** Distance outside the allowed range: positive past the top, negative past the end, else 0. */
    private float getOverscroll() {
        if (scrollY > 0) {
            return scrollY;
        }
        float min = getMinScrollY();
        if (scrollY < min) {
            return scrollY - min;
        }
        return 0;
    }

    void scrollToTop() {
        stopScrolling();
        scrollY = 0;
        scheduleUiUpdate();
    }

    private void stopScrolling() {
        momentum = 0;
        lm2 = 0;
        lm3 = 0;
        dragging = false;
        touched = false;
        pressInside = false;
    }

    // ---- rendering ----

    /**
     * Draws the panes shifted sideways by offsetX (a fraction of the width) at the given alpha,
     * with the listener's pre-render and render hooks around them. The batch must be begun.
     */
    public void render(SpriteBatch batch, float delta, float offsetX, float alpha) {
        modAlphaDirectional = offsetX;
        modAlpha = alpha;

        boolean moved = updateMomentum(delta);

        boolean animating = false;
        for (int i = 0; i < panes.size(); i++) {
            if (panes.get(i).isAnimating()) {
                animating = true;
            }
        }

        // Relayout only when something changed; lastOffsetX and lastAlpha are stored first so
        // updateUi repeats the same offset.
        if (moved || animating || uiUpdateFrames > 0 || offsetX != lastOffsetX || alpha != lastAlpha) {
            lastOffsetX = offsetX;
            lastAlpha = alpha;
            layout(offsetX, alpha);
            // One scheduled frame is used per relayout.
            if (uiUpdateFrames > 0) {
                uiUpdateFrames--;
            }
        }

        if (renderListener != null) {
            renderListener.onScrollerPreRenderCall(this, batch, delta, offsetX, alpha);
        }
        for (int i = 0; i < panes.size(); i++) {
            panes.get(i).render(batch, delta, alpha);
        }
        if (renderListener != null) {
            renderListener.onScrollerRenderCall(this, batch, delta, offsetX, alpha);
        }
    }

    /**
     * Runs the fling and the spring back from an overscroll while the finger is up. Returns
     * whether scrollY changed.
     */
    private boolean updateMomentum(float delta) {
        // While the finger drags, updateDrag moves the content instead.
        if (dragging) {
            return false;
        }
        float before = scrollY;
        // momentum is measured per 60-fps frame; at a delta of 1/30 s it moves two frames' worth.
        float frames = delta * 60f;

        // Speeds under 0.1% of mindim count as stopped.
        if (Math.abs(momentum) > engine.mindim * 0.001f) {
            scrollY -= momentum * frames;
            // Same decay as CardTable: 7% of mindim per second, four times faster once outside
            // the range.
            float decay = engine.mindim * 0.07f * delta * (getOverscroll() != 0 ? 4f : 1f);
            if (momentum > 0) {
                momentum = Math.max(0, momentum - decay);
            } else {
                momentum = Math.min(0, momentum + decay);
            }
        } else {
            momentum = 0;
        }

        // A fling runs at most 30% of the height past either end.
        float limit = drawBounds.height * 0.3f;
        scrollY = Math.max(getMinScrollY() - limit, Math.min(limit, scrollY));

        float overscroll = getOverscroll();
        if (overscroll != 0) {
            // At 60 fps about a sixth of the overscroll returns per frame; a delta of 0.1 s or
            // more returns it all at once.
            float back = overscroll * Math.min(1f, delta * 10f);
            // Under one pixel it snaps exactly, so the spring ends at the edge instead of
            // creeping.
            if (Math.abs(overscroll) < 1f) {
                back = overscroll;
            }
            scrollY -= back;
        }

        if (scrollY != before) {
            // Moving toward the end hides the scroll-sensitive menus for a while.
            if (scrollY < before && scrollY < -engine.mindim * 0.1f && getOverscroll() == 0) {
                engine.scheduleScrollerAlphaDecrease();
            }
            return true;
        }
        return false;
    }

    // ---- input ----

    /**
     * Tracks the drag (when scrollable), then gives input to the panes. A press only counts when
     * it lands inside drawBounds; once it moves more than 1.5% of mindim it becomes a drag, the
     * slides' half-made taps are cancelled and their taps stay suppressed until the list rests.
     */
    public void updateInput(float delta) {
        if (renderListener != null) {
            renderListener.onScrollerUpdateInput(this, delta);
        }

        boolean isTouched = Gdx.input.isTouched();
        // Gdx reports y from the top; it is flipped to the bottom-up coordinates drawBounds uses.
        touch.set(Gdx.input.getX(), engine.height - Gdx.input.getY());

        // A touch seen without a recorded start also counts as a new press, so a missed
        // justTouched frame is never read as a drag.
        if (isTouched && (Gdx.input.justTouched() || !touched)) {
            touched = true;
            pressInside = drawBounds.contains(touch);
            // A press on a list still moving counts as scrolling, so stopping a fling does not tap
            // the slide under the finger.
            caughtMoving = pressInside && Math.abs(momentum) > engine.mindim * 0.002f;
            if (pressInside) {
                momentum = 0;
            }
            scrollDif = 0;
            lm2 = 0;
            lm3 = 0;
            dragging = false;
        } else if (isTouched) {
            if (pressInside && scrollable) {
                // A finger moving up gives a positive diff, which lowers scrollY and moves the
                // content up with it.
                updateDrag(touch.y - lastTouch.y);
            }
        } else if (touched) {
            // A release keeps the drag speed as momentum, unless the content is past an end. A
            // tap inside stops a fling; a touch elsewhere leaves it running.
            if (dragging) {
                if (getOverscroll() != 0) {
                    momentum = 0;
                }
            } else if (pressInside) {
                momentum = 0;
            }
            touched = false;
            pressInside = false;
            caughtMoving = false;
            dragging = false;
        }
        lastTouch.set(touch);

        boolean scrolling = dragging || caughtMoving || momentum != 0;
        // A touch that started outside the viewport never reaches the slides.
        boolean slidesGetInput = !isTouched || pressInside;
        for (int i = 0; i < panes.size(); i++) {
            panes.get(i).updateInput(delta, scrolling, slidesGetInput);
        }
    }

    private void updateDrag(float diff) {
        if (!engine.canScroll(this)) {
            // Another scroller holds the drag.
            dragging = false;
            momentum = 0;
            return;
        }
        // Claimed on every step, so no other scroller starts a drag meanwhile.
        engine.claimScrollInput(this);

        scrollDif += diff;
        if (!dragging) {
            // Under 1.5% of mindim the press may still be a tap.
            if (Math.abs(scrollDif) <= engine.mindim * 0.015f) {
                return;
            }
            dragging = true;
            for (int i = 0; i < panes.size(); i++) {
                panes.get(i).cancelTouches();
            }
            // The first drag step applies all movement gathered so far, so the content catches up
            // with the finger.
            diff = scrollDif;
        }

        // Past either end the content follows the finger at 40% and stops at 30% of the height.
        if (getOverscroll() != 0) {
            diff *= 0.4f;
        }
        float before = scrollY;
        scrollY -= diff;
        float limit = drawBounds.height * 0.3f;
        if (scrollY > limit) {
            scrollY = limit;
        }
        if (scrollY < getMinScrollY() - limit) {
            scrollY = getMinScrollY() - limit;
        }
        if (scrollY < before && scrollY < -engine.mindim * 0.1f && getOverscroll() == 0) {
            engine.scheduleScrollerAlphaDecrease();
        }

        // Averages this step with the previous two to smooth jitter, e.g. steps 6, 9 and 12 give
        // 9, then caps it at 7% of mindim per frame.
        momentum = (lm2 + diff + lm3) / 3f;
        momentum = Math.max(-engine.mindim * 0.07f, Math.min(engine.mindim * 0.07f, momentum));
        // Shifts the history; the oldest step is dropped.
        lm3 = lm2;
        lm2 = diff;
        scheduleUiUpdate();
    }

    // ---- settings ----

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
        if (!scrollable) {
            // Stops any drag and fling at once.
            dragging = false;
            momentum = 0;
        }
    }

    /** Caps how far the content scrolls, as a multiple of the viewport height (0 means no cap). */
    public void setMaxScrollPortrait(float maxScrollPortrait) {
        this.maxScrollPortrait = maxScrollPortrait;
    }

    public void setMaxScrollLandscape(float maxScrollLandscape) {
        this.maxScrollLandscape = maxScrollLandscape;
    }

    public void setRenderListener(ScrollerListener renderListener) {
        this.renderListener = renderListener;
    }

    public void setParentFragment(FragmentBase parentFragment) {
        this.parentFragment = parentFragment;
    }

    public FragmentBase getParentFragment() {
        return parentFragment;
    }

    /** The alpha of the last render (1 when shown normally, lower during a tab transition). */
    public float getModAlpha() {
        return modAlpha;
    }
}
