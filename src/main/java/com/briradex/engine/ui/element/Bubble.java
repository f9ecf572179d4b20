/*
 * Draws a notification count as a disc on its referent button, sized from that button's wobbling
 * drawBounds so it moves with it. render runs each frame: it compares count with the last shown
 * count to start a pop, then draws a shadowed disc and centred text. The font is borrowed from the
 * shared asset provider, so its scale and colour are restored afterwards.
 */
package com.briradex.engine.ui.element;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.BubbleGuide;
import com.briradex.engine.EngineController;

/**
 * Notification badge: a count in a small disc at the top-right corner of its referent button.
 * BubbleGuide rebuilds the counts; the button draws the bubble while the count is above zero. The
 * adjustments pull the disc inwards (x left, y down) and grow it (w, h).
 */
public class Bubble {

    EngineController engine;
    BubbleGuide.BubbleType type;
    int count;
    int shownCount;
    Button referentButton;

    float xAdjust, yAdjust, wAdjust, hAdjust;
    float popAge;
    Color oldFontColor;

    public Bubble(EngineController engine, BubbleGuide.BubbleType type) {
        this.engine = engine;
        this.type = type;
        popAge = 1f;
        oldFontColor = new Color();
    }

    public void addCount() {
        count++;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setAdjustments(float x, float y, float w, float h) {
        xAdjust = x;
        yAdjust = y;
        wAdjust = w;
        hAdjust = h;
    }

    public void setReferentButton(Button referentButton) {
        this.referentButton = referentButton;
    }

    /** A rising count makes the disc pop once. */
    public void render(SpriteBatch batch, float delta, float alpha) {
        if (referentButton == null) {
            return;
        }
        // Only a rise since the last frame pops. shownCount is updated even at zero, so a drop to
        // zero followed by a rise pops again.
        if (count > shownCount) {
            popAge = 0;
        }
        shownCount = count;
        if (count <= 0) {
            return;
        }
        // popAge reaches 1 after 0.4 s, when pop returns to 1. For example, at popAge 0.5, pop = 1
        // + 0.35 × 1 × 0.5 = 1.175.
        popAge = Math.min(1f, popAge + delta * 2.5f);
        float pop = 1f + 0.35f * (float) Math.sin(popAge * Math.PI) * (1f - popAge);

        // The size is capped at 5.5% of mindim and at 55% of the button's smaller side, so small
        // buttons keep a proportionate badge.
        float size = Math.min(engine.mindim * 0.055f, Math.min(referentButton.drawBounds.width, referentButton.drawBounds.height) * 0.55f);
        float w = (size + wAdjust) * pop;
        float h = (size + hAdjust) * pop;
        float cx = referentButton.drawBounds.x + referentButton.drawBounds.width - size * 0.35f - xAdjust;
        float cy = referentButton.drawBounds.y + referentButton.drawBounds.height - size * 0.35f - yAdjust;

        batch.setColor(0, 0, 0, 0.3f * alpha);
        // The shadow is drawn first, shifted down by 5% of h, so the white disc covers all but its
        // lower edge.
        batch.draw(engine.game.assetProvider.numberBubble, cx - w * 0.5f, cy - h * 0.55f, w, h);
        batch.setColor(1, 1, 1, alpha);
        batch.draw(engine.game.assetProvider.numberBubble, cx - w * 0.5f, cy - h * 0.5f, w, h);

        String text = count > 99 ? "99+" : Integer.toString(count);
        BitmapFont font = engine.game.assetProvider.fontMain;
        // Other text drawing uses this same font, so its colour and scale must be restored after
        // drawing.
        oldFontColor.set(font.getColor());
        float oldScale = font.getData().scaleX;
        float scale = engine.game.assetProvider.fontScaleXXSmall * pop;
        // Only "99+" has three characters. It is shrunk to 80% to fit the disc.
        if (text.length() > 2) {
            scale *= 0.8f;
        }
        font.getData().setScale(scale);
        font.setColor(1, 1, 1, alpha);
        font.draw(batch, text, cx - w * 0.5f, cy + font.getCapHeight() * 0.5f, w, Align.center, false);
        font.getData().setScale(oldScale);
        font.setColor(oldFontColor);
    }
}
