/*
 * Lays out and draws a block of text inside a padded box, shrinking the font until the text fits,
 * with optional background fills and emoji overlays drawn over the text. Most setters only record
 * size, position, content or scale limits and set rescaleScheduled, and the next render runs
 * rescaleFont before drawing, so layout is done lazily; setContent(content, width) is the one path
 * that lays out at once. rescaleFont builds a GlyphLayout into paddedBounds, stores renderWidth
 * and renderHeight, can grow bounds to fit, and has the engine's emoji painter refill
 * emojiDrawList, which setPosition later shifts by each move. The content setters, rescaleFont and
 * render are synchronized against each other.
 */
package com.briradex.engine.ui.element;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.ui.EmojiPainter.EmojiDraw;

import java.util.ArrayList;
import java.util.List;

public class Label {

    EngineController engine;
    private BitmapFont font;
    float fontScale;
    float maxFontScale;
    float minFontScale;
    /**
     * When true, the next render re-lays out the text before drawing.
     */
    boolean rescaleScheduled;
    boolean singleLine;
    Color color;
    String content;

    Color backgroundColor;
    float bgRingAge;

    Rectangle bounds;
    /**
     * Inner text box: bounds shrunk by sidePadding on each side, topPadding above and
     * bottomPadding below.
     */
    Rectangle paddedBounds;

    /**
     * Copy of content that rescaleFont may trim by three characters per pass once the font is at
     * its minimum scale; content itself keeps the full text.
     */
    String contentToRender;

    GlyphLayout renderGlyphs;
    float renderWidth;
    float renderHeight;

    int align;

    float topPadding;
    float sidePadding;
    float bottomPadding;

    /**
     * Fade-in factor for newly set text, raised from 0 toward 1 in render and multiplied into the
     * glyph and emoji alpha.
     */
    float contentSetAlphaFadein;

    /**
     * Once true the shrink loops are skipped, and bounds.height is instead grown to fit the
     * laid-out text.
     */
    boolean setsOwnHeight;
    boolean centerVertically;

    boolean showEmoticons;
    List<EmojiDraw> emojiDrawList;

    /**
     * Offset between the previous and the new position, applied to the existing emojis in
     * setPosition.
     */
    float translateX;
    float translateY;

    public Label(EngineController game, BitmapFont font, float maxFontScale) {
        this.engine = game;
        singleLine = true;
        setColor(Color.WHITE);
        this.font = font;
        content = "";
        contentToRender = "";
        renderGlyphs = new GlyphLayout();
        bounds = new Rectangle(0, 0, 1, 1);
        paddedBounds = new Rectangle(0, 0, 1, 1);

        align = Align.topLeft;

        // Padding scales with the engine's mindim, so with mindim 1000 the side and top padding
        // are 10 and the bottom padding is 5.
        topPadding = engine.mindim * 0.01f;
        sidePadding = engine.mindim * 0.01f;
        bottomPadding = engine.mindim * 0.005f;

        contentSetAlphaFadein = 0;

        emojiDrawList = new ArrayList<EmojiDraw>();

        setShowEmoticons(true);

        // Replaces the white colour set above, so the layout colour starts with alpha 0; render
        // overwrites each run's alpha anyway.
        setColor(new Color(1, 1, 1, 0));

        setMaxFontScale(maxFontScale);

        // Needs maxFontScale set first, because reset copies it into fontScale.
        reset();
    }

    public void reset() {
        content = "";
        contentToRender = "";
        fontScale = maxFontScale;

        if (emojiDrawList != null) {
            emojiDrawList.clear();
        }
    }

    public void setSize(float width, float height) {
        bounds.width = width;
        bounds.height = height;
        // With the example padding, a 300x60 label gives a padded box of 280x45; paddedBounds x
        // and y stay unchanged until setPosition.
        paddedBounds.width = width - sidePadding * 2f;
        paddedBounds.height = height - topPadding - bottomPadding;
        rescaleScheduled = true;
    }

    public void setSizeForceResize(float width, float height) {
        bounds.width = width;
        bounds.height = height;
        paddedBounds.width = width - sidePadding * 2f;
        paddedBounds.height = height - topPadding - bottomPadding;
        rescaleScheduled = true;
    }

    public void scheduleRescale() {
        rescaleScheduled = true;
    }

    public void setPosition(float x, float y) {
        // The move delta is taken before bounds is overwritten, so it is measured from the
        // previous position.
        translateX = x - bounds.x;
        translateY = y - bounds.y;
        bounds.x = x;
        bounds.y = y;
        paddedBounds.x = sidePadding + x;
        paddedBounds.y = bottomPadding + y;
        if (centerVertically) {
            // Uses renderHeight from the last layout to split the leftover height evenly above and
            // below the text.
            float deltaWithBottomPadding = bounds.height - topPadding - bottomPadding - renderHeight;
            float offset = deltaWithBottomPadding * 0.5f;
            paddedBounds.y = bottomPadding + bounds.y + offset;
        }

        // move emojis
        for (EmojiDraw emoji : emojiDrawList) {
            // Shifts the existing emoji draws along with the text so a move does not need a new
            // layout.
            emoji.translate(translateX, translateY);
        }
    }

    public void setCenterVertically(boolean centerVertically) {
        this.centerVertically = centerVertically;
    }

    public synchronized void setContent(String content) {
        // A label that centres vertically re-lays out even when the text is unchanged; an actual
        // change also clears the emojis and restarts the fade-in.
        if (!this.content.equals(content) || centerVertically) {
            rescaleScheduled = true;
            if (emojiDrawList != null) {
                emojiDrawList.clear();
            }
            contentSetAlphaFadein = 0;
        }
        this.content = content;
        this.contentToRender = content;
    }

    public synchronized void setContentSafeUpdate(String content) {
        // Clears any rescale already pending, so if the text is unchanged an earlier size change
        // is not laid out until something schedules it again.
        rescaleScheduled = false;
        if (!this.content.equals(content)) {
            rescaleScheduled = true;
            if (emojiDrawList != null) {
                emojiDrawList.clear();
            }
            contentSetAlphaFadein = 0;
        }
        this.content = content;
        this.contentToRender = content;
    }

    // this method is only for when labels set their height, e.g. if they are multiline and self-scale themselves
    public synchronized void setContent(String content, float width) {

        // Lays out at once instead of waiting for render, so bounds.height and getHeight reflect
        // the new text as soon as this returns.
        if (emojiDrawList != null) {
            emojiDrawList.clear();
        }
        rescaleScheduled = true;
        setsOwnHeight = true;
        this.content = content;
        this.contentToRender = content;
        bounds.width = width;
        paddedBounds.width = width - sidePadding * 2f;
        paddedBounds.x = bounds.x + sidePadding;
        paddedBounds.y = bounds.y + bottomPadding;
        contentSetAlphaFadein = 0;
        rescaleFont();
    }

    protected synchronized void rescaleFont() {
        // Empty text clears the layout and returns with rescaleScheduled still set, so every
        // render calls this again until content arrives.
        if (contentToRender.length() < 1) {
            renderGlyphs.reset();
            return;
        }
        rescaleScheduled = false;
        // A fresh layout at full scale each time, so a label can grow back after shorter text has
        // been set.
        renderGlyphs = new GlyphLayout();
        fontScale = maxFontScale;
        font.getData().setScale(fontScale);

        renderGlyphs.setText(font, contentToRender, color, paddedBounds.width, align, true);

        // check height
        float remainingRoom = renderGlyphs.height - paddedBounds.height;
        // The loops below are entered only when the first layout is taller than the padded box.
        boolean widthCheckRemaining = remainingRoom > 0f;

        int safetyNet = 0;
        if (singleLine) {

            // check to see if it is multiline or too tall
            while (widthCheckRemaining && !setsOwnHeight) {
                // Each pass shrinks the scale by 10%, so starting from 1.0 it is 0.9, 0.81 and
                // then 0.729 after three passes.
                fontScale = fontScale * 0.9f;
                boolean tooSmall = false;
                if (fontScale < minFontScale) {
                    fontScale = minFontScale;
                    tooSmall = true;
                }

                // At the minimum scale the text loses three characters per pass while it is longer
                // than four, so "Hello world" drops to "Hello wo" and then to "Hello".
                if (tooSmall && contentToRender.length() > 4) {
                    contentToRender = contentToRender.substring(0, contentToRender.length() - 3);
                }
                font.getData().setScale(fontScale);
                renderGlyphs.setText(font, contentToRender, color, paddedBounds.width, align, true);
                remainingRoom = renderGlyphs.height - paddedBounds.height;
                // A single-line label keeps shrinking while the layout has more than one run, even
                // when it already fits the height.
                widthCheckRemaining = renderGlyphs.runs.size > 1;
                if (!widthCheckRemaining) {
                    widthCheckRemaining = remainingRoom > 0f;
                }
                safetyNet++;

                // Caps the loop at 51 passes so text that can never fit still ends the loop.
                if (safetyNet > 50) {
                    widthCheckRemaining = false;
                }
            }
        } else {
            // check to see if it is too tall
            while (widthCheckRemaining && !setsOwnHeight) {
                fontScale = fontScale * 0.9f;
                boolean tooSmall = false;
                if (fontScale < minFontScale) {
                    fontScale = minFontScale;
                    tooSmall = true;
                }

                if (tooSmall && contentToRender.length() > 4) {
                    contentToRender = contentToRender.substring(0, contentToRender.length() - 3);
                }
                font.getData().setScale(fontScale);
                renderGlyphs.setText(font, contentToRender, color, paddedBounds.width, align, true);
                remainingRoom = renderGlyphs.height - paddedBounds.height;
                widthCheckRemaining = remainingRoom > 0f;

                safetyNet++;

                if (safetyNet > 50) {
                    widthCheckRemaining = false;
                }
            }
        }

        renderWidth = renderGlyphs.width;
        renderHeight = renderGlyphs.height;

        if (setsOwnHeight) {
            // Bounds grow to hold the text plus both paddings, so 45 units of text with padding 10
            // and 5 gives a height of 60.
            bounds.height = renderHeight + topPadding + bottomPadding;
            // Outer height grows by the padding here, matching setSize, where the padded box is smaller.
            paddedBounds.height = renderHeight;
        }
        if (centerVertically) {
            // With bounds.height 100, padding 10 and 5 and renderHeight 45, the leftover is 40, so
            // the text sits 20 above the bottom padding.
            float deltaWithBottomPadding = bounds.height - topPadding - bottomPadding - renderHeight;
            float offset = deltaWithBottomPadding * 0.5f;
            paddedBounds.y = bottomPadding + bounds.y + offset;
            paddedBounds.height = renderHeight;
        }
        // The emoji painter gets the full content rather than the trimmed text, plus flags for
        // centre and right alignment.
        engine.emojiPainter.findEmojis(renderGlyphs, paddedBounds, font, content, emojiDrawList, false, align == Align.center, align == Align.right);
    }


    public float getRenderWidth() {
        return renderWidth;
    }

    public String getGlyphs() {
        // Joins the glyph lists of every run into one string; a failure is logged and whatever was
        // collected so far is returned.
        String str = "";
        try {
            for (GlyphLayout.GlyphRun run : renderGlyphs.runs) {
                str += run.glyphs.toString();
            }
        } catch (Exception e) {
            SmartLog.logError(e);
        }
        return str;
    }

    public synchronized void render(SpriteBatch batch, float delta, float alpha) {
        if (rescaleScheduled) {
            rescaleFont();
        }

        // At 3.6 per second the fade-in reaches full opacity about 0.28 seconds after new content
        // is set.
        contentSetAlphaFadein += delta * 3.6f;
        if (contentSetAlphaFadein > 1f) {
            contentSetAlphaFadein = 1f;
        }
        // The scale is state on the shared font object, so it is set again right before drawing
        // this label's layout.
        font.getData().setScale(fontScale);

        // assign alpha
        for (GlyphLayout.GlyphRun run : renderGlyphs.runs) {
            run.color.a = alpha * contentSetAlphaFadein;
        }

        // font.draw takes the top edge of the text, hence the padded box's y plus its height.
        font.draw(batch, renderGlyphs, paddedBounds.x, paddedBounds.y + paddedBounds.height);

        if (showEmoticons) {
            for (EmojiDraw emoji : emojiDrawList) {
                try {
                    // Each emoji failure is logged and skipped so the rest of the emojis still
                    // draw.
                    emoji.render(batch, delta, alpha * contentSetAlphaFadein);
                } catch (Exception e) {
                    SmartLog.log("label error 14123");
                }
            }
        }
    }

    public void renderBg(SpriteBatch batch, float delta, float bgAlpha) {
        // An explicit background colour takes priority; otherwise the fill is black at half of
        // bgAlpha.
        if (backgroundColor != null) {
            batch.setColor(backgroundColor);
        } else {
            batch.setColor(0, 0, 0, bgAlpha * 0.5f);
        }
        batch.draw(engine.game.assetProvider.pane, bounds.x, bounds.y, bounds.width, bounds.height);
    }

    public void renderBgYella(SpriteBatch batch) {
        batch.setColor(1, 1, 0, 0.5f);
        batch.draw(engine.game.assetProvider.pane, bounds.x, bounds.y, bounds.width, bounds.height);
    }

    public void renderBgRing(SpriteBatch batch, float delta, Color color, float globalAlpha) {
        // render bg
        batch.setColor(color.r, color.g, color.b, 0.5f + globalAlpha * 0.5f);
        // The ring is a square as wide as the label, centred vertically on the bounds.
        batch.draw(engine.game.assetProvider.ring, bounds.x, bounds.y + bounds.height * 0.5f - bounds.width * 0.5f, bounds.width, bounds.width);

        bgRingAge += delta;

        // render pulses
        float pulseIntensity1 = (float) Math.cos(bgRingAge * 1.3f);
        float pulseIntensity2 = (float) Math.sin(bgRingAge * 1.3f);

        // The first pulse swings by up to 3.5% of the label width and the second by up to 2.2%.
        float pulseSize1 = pulseIntensity1 * 0.035f * bounds.width;
        batch.setColor(color.r * 0.4f, color.g * 0.4f, color.b * 0.4f, 0.4f + globalAlpha * 0.5f);
        batch.draw(engine.game.assetProvider.ring, bounds.x - pulseSize1, bounds.y + bounds.height * 0.5f - bounds.width * 0.5f - pulseSize1, bounds.width + pulseSize1 * 2f, bounds.width + pulseSize1);

        float pulseSize2 = pulseIntensity2 * 0.022f * bounds.width;
        batch.setColor(color.r, color.g, color.b, 0.2f + globalAlpha * 0.5f);
        batch.draw(engine.game.assetProvider.ring, bounds.x - pulseSize2, bounds.y + bounds.height * 0.5f - bounds.width * 0.5f - pulseSize2 * 0.5f, bounds.width + pulseSize2 * 2f, bounds.width + pulseSize2 * 2f);
    }

    public boolean isShowEmoticons() {
        return showEmoticons;
    }

    public void setShowEmoticons(boolean showEmoticons) {
        this.showEmoticons = showEmoticons;
    }

    public void setMinFontScale(float minFontScale) {
        this.minFontScale = minFontScale;
        rescaleScheduled = true;
    }

    public void setMaxFontScale(float maxFontScale) {
        this.maxFontScale = maxFontScale;
        rescaleScheduled = true;
    }

    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        this.color = color;
    }

    public void setBackgroundColor(Color backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setSingleLine(boolean singleLine) {
        this.singleLine = singleLine;
    }

    public int getAlign() {
        return align;
    }

    public void setAlign(int align) {
        this.align = align;
    }

    public float getHeight() {
        return bounds.height;
    }

    public float getWidth() {
        return bounds.width;
    }

    public float getX() {
        return bounds.x;
    }

    public float getY() {
        return bounds.y;
    }

    public void setSidePadding(float sidePadding) {
        // Takes effect in paddedBounds only at the next setSize, setPosition or
        // setContent(content, width); top and bottom padding setters do not schedule a rescale.
        this.sidePadding = sidePadding;
        rescaleScheduled = true;
    }

    public float getRenderHeight() {
        return renderHeight;
    }

    public float getTopPadding() {
        return topPadding;
    }

    public void setTopPadding(float topPadding) {
        this.topPadding = topPadding;
    }

    public void setBottomPadding(float bottomPadding) {
        this.bottomPadding = bottomPadding;
    }

    public float getPaddedHeight() {
        return paddedBounds.height;
    }

    public float getSidePadding() {
        return sidePadding;
    }

    public String getContent() {
        return content;
    }

    public void setBoundsInButton(Button button) {
        // Uses 90% of the button's width and 80% of its height, and the offsets of 5% and 10%
        // centre the label inside the button.
        setSize(button.drawBounds.width * 0.9f, button.drawBounds.height * 0.8f);
        setPosition(button.drawBounds.x + button.drawBounds.width * 0.05f, button.drawBounds.y + button.drawBounds.height * 0.1f);
    }
}
