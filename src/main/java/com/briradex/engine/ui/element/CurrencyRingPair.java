/*
 * Lays out and draws two ring images side by side, with the soft-currency amount on the left and
 * the hard-currency amount on the right. Each ring carries a centred number label and an invisible
 * tap button. The set method is the layout step: it splits the bounds in half, fits each ring
 * texture into its half without distortion, and derives the label and button rectangles from the
 * fitted rings. Render draws from those stored rectangles, so set must run before render or
 * updateInput. The count setters change label text only when a value actually changes.
 */
package com.briradex.engine.ui.element;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;

public class CurrencyRingPair {

    EngineController engine;
    public Rectangle bounds;
    Rectangle leftHalfBounds, rightHalfBounds;
    Rectangle softCurRingBounds;
    Rectangle hardCurRingBounds;
    /**
     * Both ring textures are read once in the constructor, and set uses their pixel aspect ratios.
     */
    TextureRegion softRingTexRegion, hardRingTexRegion;
    public int hardCurDisplay, softCurDisplay;
    Label hardCurLabel, softCurLabel;
    float age;
    Button gumButton;
    Button gemButton;
    float y1Holder;
    float y2Holder;

    public CurrencyRingPair(EngineController engine) {
        this.engine = engine;

        bounds = new Rectangle(0, 0, 1, 1);

        softCurRingBounds = new Rectangle(0, 0, 1, 1);
        hardCurRingBounds = new Rectangle(0, 0, 1, 1);
        leftHalfBounds = new Rectangle(0, 0, 1, 1);
        rightHalfBounds = new Rectangle(0, 0, 1, 1);

        gumButton = new Button(engine, 0, 0, 1, 1, false);
        gemButton = new Button(engine, 0, 0, 1, 1, false);

        softRingTexRegion = engine.assets.ringGum;
        hardRingTexRegion = engine.assets.ringGem;

        // Both labels start at the extra-large scale and may shrink down to half the
        // extra-extra-small scale to fit a single centred line.
        softCurLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleXXLarge);
        softCurLabel.setSingleLine(true);
        softCurLabel.setAlign(Align.center);
        softCurLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.5f);
        softCurLabel.setColor(engine.specializer.getSoftCurrencyColor());
        softCurLabel.setCenterVertically(true);

        hardCurLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleXXLarge);
        hardCurLabel.setSingleLine(true);
        hardCurLabel.setAlign(Align.center);
        hardCurLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.5f);
        hardCurLabel.setColor(new Color(0f, 0.3f, 1.0f, 1.0f));
        hardCurLabel.setCenterVertically(true);
    }

    public void setFontWhite() {
        hardCurLabel.setColor(Color.WHITE);
        softCurLabel.setColor(Color.WHITE);
    }

    /**
     * Each label takes 80% of its ring's width and 30% of its height. It is inset 10% from the
     * ring's left edge and raised 40% from its bottom, which centres it in the ring. Each button
     * covers its whole ring.
     */
    public void set(float x, float y, float w, float h) {
        bounds.set(x, y, w, h);
        leftHalfBounds.set(bounds.x, bounds.y, bounds.width * 0.5f, bounds.height);
        rightHalfBounds.set(bounds.x + bounds.width * 0.5f, bounds.y, bounds.width * 0.5f, bounds.height);

        float softRingRatio = (float) (softRingTexRegion.getRegionWidth()) / (float) (softRingTexRegion.getRegionHeight());
        float hardRingRatio = (float) (hardRingTexRegion.getRegionWidth()) / (float) (hardRingTexRegion.getRegionHeight());

        fitRectangleInsideAnother(leftHalfBounds, softCurRingBounds, softRingRatio);
        fitRectangleInsideAnother(rightHalfBounds, hardCurRingBounds, hardRingRatio);

        softCurLabel.setSize(softCurRingBounds.width * 0.8f, softCurRingBounds.height * 0.3f);
        hardCurLabel.setSize(hardCurRingBounds.width * 0.8f, hardCurRingBounds.height * 0.3f);

        softCurLabel.setPosition(softCurRingBounds.x + softCurRingBounds.width * 0.1f, softCurRingBounds.y + softCurRingBounds.height * 0.4f);
        hardCurLabel.setPosition(hardCurRingBounds.x + hardCurRingBounds.width * 0.1f, hardCurRingBounds.y + hardCurRingBounds.height * 0.4f);

        gumButton.set(softCurRingBounds.x, softCurRingBounds.y, softCurRingBounds.width, softCurRingBounds.height);
        gemButton.set(hardCurRingBounds.x, hardCurRingBounds.y, hardCurRingBounds.width, hardCurRingBounds.height);

        // Refreshes both labels from the stored counts so that text is present even if no count
        // setter has run yet.
        updateLabels();
    }

    public void render(SpriteBatch spriteBatch, float delta, float alphaFactor) {
        // The same tint applies to both ring draws, and the labels fade by the same alphaFactor.
        spriteBatch.setColor(1, 1, 1, alphaFactor);
        spriteBatch.draw(softRingTexRegion, softCurRingBounds.x, softCurRingBounds.y, softCurRingBounds.width, softCurRingBounds.height);
        spriteBatch.draw(hardRingTexRegion, hardCurRingBounds.x, hardCurRingBounds.y, hardCurRingBounds.width, hardCurRingBounds.height);

        softCurLabel.render(spriteBatch, delta, alphaFactor);
        hardCurLabel.render(spriteBatch, delta, alphaFactor);
    }

    /**
     * Draws everything shifted up by offsetFactor times the pair's height, without changing the
     * layout. The label y values are saved, moved for this draw, then restored. Without the
     * restore, each frame would add the offset again and the labels would drift.
     */
    public void renderOffsetY(SpriteBatch spriteBatch, float delta, float alphaFactor, float offsetFactor) {
        spriteBatch.setColor(1, 1, 1, alphaFactor);
        spriteBatch.draw(softRingTexRegion, softCurRingBounds.x, softCurRingBounds.y + bounds.height * offsetFactor, softCurRingBounds.width, softCurRingBounds.height);
        spriteBatch.draw(hardRingTexRegion, hardCurRingBounds.x, hardCurRingBounds.y + bounds.height * offsetFactor, hardCurRingBounds.width, hardCurRingBounds.height);

        y1Holder = softCurLabel.getY();
        y2Holder = hardCurLabel.getY();

        softCurLabel.setPosition(softCurLabel.getX(), y1Holder + bounds.height * offsetFactor);
        hardCurLabel.setPosition(hardCurLabel.getX(), y2Holder + bounds.height * offsetFactor);

        softCurLabel.render(spriteBatch, delta, alphaFactor);
        hardCurLabel.render(spriteBatch, delta, alphaFactor);

        softCurLabel.setPosition(softCurLabel.getX(), y1Holder);
        hardCurLabel.setPosition(hardCurLabel.getX(), y2Holder);
    }

    /**
     * Tapping either ring opens the SHOP_BUY_HARD fragment. The soft-currency ring passes an extra
     * argument of 1, and the hard-currency ring does not. Because of the else-if, the soft ring's
     * button is checked first and at most one tap is handled per call.
     */
    public boolean updateInput(float delta) {
        boolean handled = false;
        if (gumButton.checkInput()) {
            engine.game.openFragment(EngineController.FragmentStateType.SHOP_BUY_HARD, 1, false);
            handled = true;
        } else if (gemButton.checkInput()) {
            engine.game.openFragment(EngineController.FragmentStateType.SHOP_BUY_HARD, false);
            handled = true;
        }

        return handled;
    }

    /**
     * Sizes rB to the largest rectangle with width/height equal to origRatio that fits in rA, then
     * centres it in rA. For example, a 100×50 half and a square texture (ratio 1) are
     * height-limited, giving a 50×50 ring placed 25 in from rA's left edge.
     */
    private static void fitRectangleInsideAnother(Rectangle rA, Rectangle rB, float origRatio) {
        float rARatio = rA.width / rA.height;
        if (rARatio > origRatio) {
            rB.height = rA.height;
            rB.width = rB.height * origRatio;
        } else {
            rB.width = rA.width;
            rB.height = rB.width / origRatio;
        }

        rB.x = (rA.x + rA.width * 0.5f) - rB.width * 0.5f;
        rB.y = (rA.y + rA.height * 0.5f) - rB.height * 0.5f;
    }

    /**
     * The getCent methods return ring centres in the same coordinates passed to set, so they are
     * only meaningful after set has run.
     */
    public float getSoftCentX() {
        return softCurRingBounds.x + softCurRingBounds.width * 0.5f;
    }

    public float getSoftCentY() {
        return softCurRingBounds.y + softCurRingBounds.height * 0.5f;
    }

    public float getHardCentX() {
        return hardCurRingBounds.x + hardCurRingBounds.width * 0.5f;
    }

    public float getHardCentY() {
        return hardCurRingBounds.y + hardCurRingBounds.height * 0.5f;
    }

    /**
     * Both counts are stored, but both labels are rebuilt only if at least one value differs from
     * what is shown.
     */
    public void setCurrencyCounts(int softCurrencyCount, int hardCurrencyCount) {
        boolean differ = softCurrencyCount != softCurDisplay;
        differ = differ || (hardCurrencyCount != hardCurDisplay);
        softCurDisplay = softCurrencyCount;
        hardCurDisplay = hardCurrencyCount;
        if (differ) {
            updateLabels();
        }
    }

    /**
     * These single-currency variants update only their own label, and also skip it when the value
     * is unchanged.
     */
    public void setSoftCurrencyCounts(int softCurrencyCount) {
        boolean differ = softCurrencyCount != softCurDisplay;
        softCurDisplay = softCurrencyCount;
        if (differ) {
            softCurLabel.setContent("" + softCurrencyCount);
        }
    }

    public void setHardCurrencyCounts(int hardCurrencyCount) {
        boolean differ = hardCurrencyCount != hardCurDisplay;
        hardCurDisplay = hardCurrencyCount;
        if (differ) {
            hardCurLabel.setContent("" + hardCurrencyCount);
        }
    }

    private void updateLabels() {
        softCurLabel.setContent(Integer.toString(softCurDisplay));
        hardCurLabel.setContent(Integer.toString(hardCurDisplay));
    }

    public float getHeight() {
        return bounds.height;
    }

}
