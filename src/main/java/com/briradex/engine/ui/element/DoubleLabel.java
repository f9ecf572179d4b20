/*
 * Draws two text labels side by side as one unit, either ending together at the box's x position
 * or centred as a pair in the box. Each label can have its own colour but both use one font.
 * Changing size, position or content only clears labelAdjusted. The next render then re-measures
 * the labels and places the first label against the second, so the layout is worked out lazily
 * once per change.
 */
package com.briradex.engine.ui.element;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;

public class DoubleLabel {

    Label label1, label2;
    Rectangle bounds;
    public Color backgroundColor;
    EngineController engine;
    boolean labelAdjusted;

    // Only used when both labels are centered together
    float totalWidthForCentering;
    int align;

    public DoubleLabel(EngineController engine, BitmapFont font, float fontScale) {
        this.engine = engine;
        label1 = new Label(engine, font, fontScale);
        label2 = new Label(engine, font, fontScale);

        label1.setSingleLine(true);
        label2.setSingleLine(true);

        // This runs after both labels exist, because setAlign sets their alignment.
        setAlign(Align.right);

        label1.setCenterVertically(true);
        label1.setSidePadding(0);
        label2.setCenterVertically(true);
        label2.setSidePadding(0);

        bounds = new Rectangle(0, 0, 1, 1);
    }

    public void setVerticalPadding(float padding) {
        label1.setTopPadding(padding);
        label2.setTopPadding(padding);
        label1.setBottomPadding(padding);
        label2.setBottomPadding(padding);
    }

    public void setSize(float w, float h) {
        bounds.setWidth(w);
        bounds.setHeight(h);
        // Both labels get the full box, and render later moves one of them by the other's width.
        label1.setSizeForceResize(w, h);
        label2.setSizeForceResize(w, h);
        labelAdjusted = false;
    }

    public void setPosition(float x, float y) {
        bounds.setPosition(x, y);
        labelAdjusted = false;
        label1.setPosition(x, y);
        label2.setPosition(x, y);
    }

    public void setContent(String leftHalf, String rightHalf) {
        label1.setContent(leftHalf);
        label2.setContent(rightHalf);
        labelAdjusted = false;
    }

    public void setColor(Color label1Color, Color label2Color) {
        label1.setColor(label1Color);
        label2.setColor(label2Color);
    }

    public void render(SpriteBatch spriteBatch, float delta, float alphaFactor) {
        // In right alignment, label2 is drawn first at the box position. Label1, which is also
        // right-aligned, is then moved left by label2's rendered width so its text ends where
        // label2's text begins.
        if (align == Align.right) {
            label2.render(spriteBatch, delta, alphaFactor);

            if (!labelAdjusted) {
                // A pending font rescale is applied before any width is read. Otherwise the width
                // used for placement would be from the old scale.
                if (label1.rescaleScheduled) {
                    label1.rescaleFont();
                }
                label1.setPosition(bounds.x - label2.getRenderWidth(), label1.getY());
                labelAdjusted = true;
            }
            label1.render(spriteBatch, delta, alphaFactor);
        } else {
            if (!labelAdjusted) {
                if (label1.rescaleScheduled) {
                    label1.rescaleFont();
                }

                if (label2.rescaleScheduled) {
                    label2.rescaleFont();
                }
                // For centring, both labels are left-aligned and their combined width is centred
                // in the box. Label2 starts right after label1's width and shares label1's y.
                totalWidthForCentering = label1.getRenderWidth() + label2.getRenderWidth();
                label1.setPosition((bounds.x + bounds.width * 0.5f) - totalWidthForCentering * 0.5f, label1.getY());
                label2.setPosition((bounds.x + bounds.width * 0.5f) - totalWidthForCentering * 0.5f + label1.getRenderWidth(), label1.getY());
                labelAdjusted = true;
            }
            label1.render(spriteBatch, delta, alphaFactor);
            label2.render(spriteBatch, delta, alphaFactor);
        }
    }

    public void setMinFontScale(float minScale) {
        label1.setMinFontScale(minScale);
        label2.setMinFontScale(minScale);
    }

    public float getWidth() {
        return bounds.width;
    }

    /**
     * Only right and center change the labels' alignment. Any other value is stored, and render
     * treats it like center.
     */
    public void setAlign(int align) {
        this.align = align;
        if (align == Align.right) {
            label1.setAlign(Align.right);
            label2.setAlign(Align.right);
        } else if (align == Align.center) {
            label1.setAlign(Align.left);
            label2.setAlign(Align.left);
        }
    }

    public float getY() {
        return bounds.y;
    }

    public float getX() {
        return bounds.x;
    }

    public float getHeight() {
        return bounds.height;
    }

    public void renderBg(SpriteBatch spriteBatch, float delta, float alphaFactor) {
        // A set backgroundColor is used as it is and ignores alphaFactor. Without one, the
        // background is black at half of alphaFactor.
        if (backgroundColor != null) {
            spriteBatch.setColor(backgroundColor);
        } else {
            spriteBatch.setColor(0, 0, 0, 0.5f * alphaFactor);
        }

        spriteBatch.draw(engine.game.assetProvider.pane, bounds.x, bounds.y, bounds.width, bounds.height);
    }
}
