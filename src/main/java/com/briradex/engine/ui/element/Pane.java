package com.briradex.engine.ui.element;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.briradex.engine.EngineController;
import com.briradex.engine.input.InputField;
import com.briradex.engine.ui.base.SlideBase;
import com.briradex.engine.ui.slides.SlideTitle;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical stack of slides inside a Scroller. The scroller gives it a top edge and a width
 * through layout(); the pane lays its slides out downward from there (in rows of columns when
 * columns is above 1) and reports its own height back. An optional search field filters the
 * rows by their title.
 */
public class Pane {

    EngineController engine;

    /** The area the pane covers after the last layout: top padding plus all shown rows. */
    public Rectangle drawBounds;
    public Scroller parentScroller;
    public InputField searchField;
    public float searchHeight;

    List<SlideBase> slides;
    // The slides that pass the search filter, in order. Rebuilt by every layout.
    List<SlideBase> shownSlides;

    Color color;
    boolean backgroundVisible;
    boolean renderShapes;
    float paddingYTop;
    int columns;
    String lastFilter;

    public Pane(EngineController engine) {
        this.engine = engine;
        drawBounds = new Rectangle(0, 0, 1, 1);
        slides = new ArrayList<SlideBase>();
        shownSlides = new ArrayList<SlideBase>();
        color = new Color(0, 0, 0, 0.2f);
        backgroundVisible = true;
        columns = 1;
        lastFilter = "";
        searchHeight = engine.mindim * 0.1f;
    }

    /**
     * Empties the pane for a rebuild by one of the Scroller.init*Pane methods and binds it to the
     * scroller, so slides created next can already read parentPane.parentScroller. Padding,
     * background and shape settings are kept; callers set them after the rebuild.
     */
    void reset(Scroller scroller, Color color, int columns) {
        slides.clear();
        shownSlides.clear();
        parentScroller = scroller;
        if (color != null) {
            this.color = color;
        }
        // Clamped to at least 1 because layout divides the width by it.
        this.columns = Math.max(1, columns);
        // The scroller's rectangle stands in until the first layout replaces it.
        drawBounds.set(scroller.drawBounds);
    }

    public void addSlide(SlideBase slide) {
        // Rebinds only a slide that points at another pane or at none.
        if (slide.parentPane != this) {
            slide.setParentPane(this);
        }
        slides.add(slide);
        // Added to shownSlides too, so the slide draws before the next layout applies the filter.
        shownSlides.add(slide);
        if (parentScroller != null) {
            // A pane can get slides before reset or addPane binds it to a scroller.
            parentScroller.scheduleUiUpdate();
        }
    }

    /** All slides, including those the search filter hides. */
    public List<SlideBase> getSlides() {
        return slides;
    }

    public void setBackgroundVisibility(boolean visible) {
        this.backgroundVisible = visible;
    }

    public void setPaddingYTop(float paddingYTop) {
        this.paddingYTop = paddingYTop;
        if (parentScroller != null) {
            parentScroller.scheduleUiUpdate();
        }
    }

    /** Slides of a pane with shapes get a renderShapes pass through the ShapeHelper first. */
    public void setRenderShapes(boolean renderShapes) {
        this.renderShapes = renderShapes;
    }

    /**
     * Creates the search field once (a rebuilt pane keeps it and its text) and places it at the
     * top left of the scroller. Callers move it with searchField.setY and size it with
     * setSearchWidth.
     */
    public void initSearchbox() {
        // Without a scroller the pane's own bounds give the position.
        Rectangle area = parentScroller != null ? parentScroller.drawBounds : drawBounds;
        if (searchField == null) {
            searchField = new InputField(engine);
            searchField.setBackgroundTextureRegion(engine.game.assetProvider.textFieldBg);
            searchField.set(area.x + area.width * 0.04f, area.y + area.height - searchHeight, area.width * 0.5f, searchHeight);
            searchField.setPlaceholderContent(engine.languageManager.getLang("MENU_SEARCH"));
            searchField.setMaxChars(44);
            searchField.setFontScale(engine.game.assetProvider.fontScaleMedium * 0.9f);
            searchField.setNormalFontColor(new Color(0.9f, 0.9f, 0.9f, 1));
            searchField.setPlaceholderFontColor(new Color(0.9f, 0.9f, 0.9f, 0.9f));
        }
        if (parentScroller != null) {
            parentScroller.scheduleUiUpdate();
        }
    }

    public void setSearchWidth(float width) {
        if (searchField != null) {
            searchField.set(searchField.getX(), searchField.getY(), width, searchHeight);
        }
    }

    String getFilter() {
        if (searchField == null) {
            return "";
        }
        // Trimmed and lowercased so matching ignores case and surrounding spaces; lastFilter holds
        // the same form.
        return searchField.getContent().trim().toLowerCase();
    }

    boolean isShownByFilter(SlideBase slide, String filter) {
        // Title rows always stay so each section keeps its header; an empty filter shows
        // everything.
        if (filter.length() == 0 || slide instanceof SlideTitle) {
            return true;
        }
        // A slide without a title is hidden whenever a filter is set.
        return slide.title != null && slide.title.toLowerCase().contains(filter);
    }

    /**
     * Lays the shown slides out downward from top and returns the pane height. A title slide, or
     * any slide when columns is 1, takes a full row; otherwise each row holds up to columns slides
     * and is as tall as its tallest slide (an open drawer makes the whole row taller). Each slide's
     * spacer is left as a gap below it.
     */
    float layout(float x, float top, float width, float alpha) {
        String filter = getFilter();
        // Rebuilt here, so a changed filter takes effect on the next layout.
        shownSlides.clear();

        // y is the top of the next row and moves downward as slides are placed.
        float y = top - paddingYTop;
        // For example, a width of 900 in three columns gives columns 300 wide.
        float columnWidth = width / columns;
        int column = 0;
        float rowHeight = 0;

        for (int i = 0; i < slides.size(); i++) {
            SlideBase slide = slides.get(i);
            if (!isShownByFilter(slide, filter)) {
                continue;
            }
            shownSlides.add(slide);

            if (columns <= 1 || slide instanceof SlideTitle) {
                // A full-width slide that follows a partly filled row first closes that row.
                if (column > 0) {
                    y -= rowHeight;
                    column = 0;
                    rowHeight = 0;
                }
                slide.updateUi(x, y, width, alpha);
                y -= slide.fullBounds.height + slide.spacer;
            } else {
                slide.updateUi(x + column * columnWidth, y, columnWidth, alpha);
                rowHeight = Math.max(rowHeight, slide.fullBounds.height + slide.spacer);
                column++;
                // A full row moves y down by its tallest slide.
                if (column >= columns) {
                    y -= rowHeight;
                    column = 0;
                    rowHeight = 0;
                }
            }
        }
        // Closes a last row that holds fewer slides than columns.
        if (column > 0) {
            y -= rowHeight;
        }

        // y is now the bottom of the content, so the height runs from there up to top, top padding
        // included.
        drawBounds.set(x, y, width, top - y);

        // The field keeps the y its owner gave it, but follows the pane sideways during tab slides.
        if (searchField != null) {
            searchField.set(x + width * 0.04f, searchField.getY(), searchField.getBounds().width, searchHeight);
        }
        return top - y;
    }

    /** True while a drawer animates, since the row heights then change every frame. */
    boolean isAnimating() {
        for (int i = 0; i < shownSlides.size(); i++) {
            SlideBase slide = shownSlides.get(i);
            if (slide.opening || slide.closing) {
                return true;
            }
        }
        return false;
    }

    boolean isInView(SlideBase slide) {
        Rectangle view = parentScroller.drawBounds;
        // Strict overlap: a slide that only touches the viewport edge is skipped.
        return slide.fullBounds.y < view.y + view.height && slide.fullBounds.y + slide.fullBounds.height > view.y;
    }

    /**
     * Draws the background, then the slides that reach into the scroller in passes: shapes (when
     * enabled, with the batch ended), render, cacheables and text. Index loops are used because a
     * slide may trigger a relayout while it draws.
     */
    void render(SpriteBatch batch, float delta, float alpha) {
        if (backgroundVisible && drawBounds.height > 0) {
            batch.setColor(color.r, color.g, color.b, color.a * alpha);
            batch.draw(engine.game.assetProvider.pane, drawBounds.x, drawBounds.y, drawBounds.width, drawBounds.height);
        }

        if (renderShapes) {
            // The shape batch cannot run inside a SpriteBatch session, so the batch is ended here
            // and begun again afterward.
            batch.end();
            // Blending lets translucent shapes mix with the background already drawn.
            Gdx.gl.glEnable(GL20.GL_BLEND);
            Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
            engine.shapeHelper.startShapeBatch(batch.getProjectionMatrix());
            for (int i = 0; i < shownSlides.size(); i++) {
                SlideBase slide = shownSlides.get(i);
                if (isInView(slide)) {
                    slide.renderShapes(batch, delta);
                }
            }
            engine.shapeHelper.stopShapeBatch();
            batch.begin();
        }

        for (int i = 0; i < shownSlides.size(); i++) {
            SlideBase slide = shownSlides.get(i);
            if (isInView(slide)) {
                slide.render(batch, delta);
            }
        }
        // Separate passes make every slide's cacheables draw over all render output, and text over
        // both.
        for (int i = 0; i < shownSlides.size(); i++) {
            SlideBase slide = shownSlides.get(i);
            if (isInView(slide)) {
                slide.renderCachebles(batch, delta);
            }
        }
        for (int i = 0; i < shownSlides.size(); i++) {
            SlideBase slide = shownSlides.get(i);
            if (isInView(slide)) {
                slide.renderText(batch, delta);
            }
        }

        // Drawn last so the field stays above the slides.
        if (searchField != null) {
            searchField.render(batch, engine.game.assetProvider.fontMain, delta, alpha, false);
        }
        batch.setColor(1, 1, 1, 1);
    }

    /**
     * Feeds the search field, relayouts when its text changed, and gives input to the shown slides
     * inside the scroller. probablyScrolling is handed to every shown slide so their taps are
     * suppressed during a drag or fling.
     */
    void updateInput(float delta, boolean scrolling, boolean slidesGetInput) {
        if (searchField != null) {
            searchField.updateInput(delta, false);
            String filter = getFilter();
            // Only a real change of the processed filter scrolls back to the top; scrollToTop also
            // schedules the relayout that applies it.
            if (!filter.equals(lastFilter)) {
                lastFilter = filter;
                if (parentScroller != null) {
                    parentScroller.scrollToTop();
                }
            }
        }

        for (int i = 0; i < shownSlides.size(); i++) {
            SlideBase slide = shownSlides.get(i);
            // Set on every shown slide, even out of view, so a slide scrolling in does not carry a
            // stale flag.
            slide.probablyScrolling = scrolling;
            if (slidesGetInput && isInView(slide)) {
                slide.updateInput();
            }
        }
    }

    /** Releases any half-made tap, called when a touch turns into a drag. */
    void cancelTouches() {
        for (int i = 0; i < shownSlides.size(); i++) {
            shownSlides.get(i).cancelTouch();
        }
    }
}
