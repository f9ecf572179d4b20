package com.briradex.engine.ui.base;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.briradex.engine.EngineController;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.CardTable;
import com.briradex.engine.ui.element.Label;

/**
 * A recyclable tile of a CardTable. The table sizes it (setSize), places its centre (setCenter,
 * setCenterY) and binds data through the subclass's activate, which ends in activate(orderId,
 * color). updateUIChange grows the card in after open(), lays bounds around the centre, runs the
 * flip and the button layout and retries the image binding (checkImageAssigned). Cards with a
 * back face set flippable; their more button then flips them.
 */
public class CardBase {
    public EngineController engine;
    public CardTable table;

    public boolean active;
    public boolean flippedToBack;
    public boolean flipping;
    public boolean hasImage;
    public boolean imageAssignedToSprite;
    public boolean inTableBounds;
    public boolean titleLabelSet;
    /** Whether the more button is shown and flips the card; false for single-faced cards. */
    protected boolean flippable;

    public Rectangle bounds;
    public Vector2 center;
    public int orderId;

    public float targetWidth, targetHeight;
    /** Open (grow-in) progress, 0 to 1; buttons and text show above 0.2. */
    public float widthAlpha;
    public float boundsWidthToHeightRatio;
    /** Image width over height, set by the subclass when the image is bound. */
    public float sourceImageWidthHeightRatio;
    /** Flip progress; it passes 1 on the frame the flip ends. */
    public float flipAlpha;
    /** Text alpha during a flip: 1 at rest, 0 when the card is edge-on. */
    public float flipLabelAlpha;

    public Button more;
    public Label titleLabel;
    /** The card face background. */
    public Sprite topSprite;
    /** The card image, valid once imageAssignedToSprite. */
    public Sprite topSpriteImage;
    public Color topSpriteImageColor;

    boolean opening;
    float openAge;
    float openTime;
    float flipTime;
    boolean flipSwapped;

    boolean depressed;
    boolean touchActive;
    final Vector2 touch;
    float touchDownY;

    public CardBase(EngineController engine, CardTable table) {
        this.engine = engine;
        this.table = table;

        // Starts at 1 by 1 so the bounds are never empty before the first layout.
        bounds = new Rectangle(0, 0, 1, 1);
        center = new Vector2();
        touch = new Vector2();

        titleLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleSmall);
        titleLabel.setSingleLine(true);
        titleLabel.setColor(Color.WHITE);
        titleLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.7f);
        titleLabel.setCenterVertically(true);

        topSprite = new Sprite(engine.game.assetProvider.buttonShaded);
        topSpriteImage = new Sprite(engine.game.assetProvider.pane);
        topSpriteImageColor = Color.WHITE;

        openTime = 0.35f;
        flipTime = 0.45f;
        // Both ratios start at 1 so they are usable before an image is bound or a layout has run.
        sourceImageWidthHeightRatio = 1;
        boundsWidthToHeightRatio = 1;
        flipLabelAlpha = 1;
    }

    /** Builds the more button; CardTable calls it once after construction. */
    public void init() {
        more = new Button(engine, 0, 0, 1, 1, true);
        more.setTexture(engine.game.assetProvider.moreDots);
        more.setColor(new Color(1, 1, 1, 1));
        more.setColorDepressed(new Color(0.6f, 0.6f, 0.6f, 1));
        more.setWobbleReact(true);
        more.setSound(engine.game.assetProvider.buttonSound);
    }

    /**
     * Binds the card to a table slot: keeps the order id, tints the face and resets the image,
     * flip and label state so the subclass can fill them for the new data.
     */
    public void activate(int orderId, Color color) {
        this.orderId = orderId;
        active = true;
        hasImage = false;
        imageAssignedToSprite = false;
        sourceImageWidthHeightRatio = 1;
        flippedToBack = false;
        flipping = false;
        flipAlpha = 0;
        flipLabelAlpha = 1;
        depressed = false;
        touchActive = false;
        titleLabel.reset();
        // A null colour gives the plain white face, so a recycled card never keeps the previous
        // tint.
        if (color != null) {
            topSprite.setColor(color);
        } else {
            topSprite.setColor(Color.WHITE);
        }
        // The table must run updateUIChange again so the new data is laid out and the image
        // binding retried.
        table.keepUpdatingUI();
    }

    /** Unbinds the card; subclasses also drop their data. */
    public void deActivate() {
        active = false;
        hasImage = false;
        imageAssignedToSprite = false;
        titleLabelSet = false;
        flippedToBack = false;
        flipping = false;
        flipAlpha = 0;
        flipLabelAlpha = 1;
        depressed = false;
        touchActive = false;
    }

    public boolean isActive() {
        return active;
    }

    /** The card leaves the table (page change or scrolled out); it grows in again on its next use. */
    public void leave() {
        deActivate();
        // open sets widthAlpha back to 0, so a card that left grows in from nothing on its next
        // use.
        open();
    }

    /** Starts the grow-in animation. */
    public void open() {
        opening = true;
        openAge = 0;
        widthAlpha = 0;
    }

    /** Turns the card to its other face (only for flippable cards). */
    public void flip() {
        // A second call during a flip is ignored, so the face swaps only once per flip.
        if (!flippable || flipping) return;
        flipping = true;
        flipSwapped = false;
        flipAlpha = 0;
        table.keepUpdatingUI();
    }

    public void setSize(float width, float height) {
        targetWidth = width;
        targetHeight = height;
    }

    public void setCenter(float x, float y) {
        center.set(x, y);
    }

    public void setCenterY(float y) {
        center.y = y;
    }

    public Rectangle getBounds() {
        return bounds;
    }

    public int getOrderId() {
        return orderId;
    }

    /**
     * Lays the card out around its centre, shifted by offsetX: the width grows with widthAlpha
     * and narrows to nothing mid-flip. Keeps the table updating while an animation runs.
     */
    public void updateUIChange(float delta, float offsetX, float alpha) {
        if (opening) {
            openAge += delta;
            // With openTime 0.35, after 0.175 s widthAlpha is 0.5.
            widthAlpha = MathUtils.clamp(openAge / openTime, 0, 1);
            if (widthAlpha >= 1) {
                opening = false;
            }
            table.keepUpdatingUI();
        }

        updateFlip(delta);

        // pow2Out is 1 - (1 - a)^2, so widthAlpha 0.5 gives 0.75 of targetWidth and the growth
        // slows near full size.
        float width = targetWidth * Interpolation.pow2Out.apply(widthAlpha);
        if (flipping) {
            // |cos(pi * flipAlpha)| is 1 at 0 and at 1 and 0 at 0.5. The card is edge-on when the
            // face swaps. The clamp covers the overshoot past 1 on the last flip frame.
            width *= Math.abs(MathUtils.cos(MathUtils.clamp(flipAlpha, 0, 1) * MathUtils.PI));
        }
        bounds.set(center.x + offsetX - width * 0.5f, center.y - targetHeight * 0.5f, width, targetHeight);
        // Zero-height bounds give a ratio of 1 instead of dividing by zero.
        boundsWidthToHeightRatio = bounds.height > 0 ? bounds.width / bounds.height : 1;

        Rectangle tableBounds = table.getBounds();
        // Only vertical overlap with the table counts; the x position is not tested.
        inTableBounds = bounds.y < tableBounds.y + tableBounds.height && bounds.y + bounds.height > tableBounds.y;

        updateExtraButtons(delta);
        checkImageAssigned();
    }

    /**
     * Advances a running flip: the face swaps when the card is edge-on, and on the frame the flip
     * ends flipAlpha is above 1 (subclasses react to that) and flipping is cleared.
     */
    protected void updateFlip(float delta) {
        if (!flipping) return;
        // With flipTime 0.45, a flip lasts about 27 frames at 60 fps.
        flipAlpha += delta / flipTime;
        // The swap happens once, at the midpoint, while the width is zero, so the face change is
        // hidden.
        if (flipAlpha >= 0.5f && !flipSwapped) {
            flippedToBack = !flippedToBack;
            flipSwapped = true;
        }
        flipLabelAlpha = Math.abs(MathUtils.cos(MathUtils.clamp(flipAlpha, 0, 1) * MathUtils.PI));
        // The test is strictly greater than 1, so flipAlpha is above 1 on the final frame, as the
        // subclasses expect.
        if (flipAlpha > 1) {
            flipping = false;
            flipLabelAlpha = 1;
        }
        table.keepUpdatingUI();
    }

    /** Places the more button in the top-left corner; subclasses place their own buttons. */
    protected void updateExtraButtons(float delta) {
        // The button side is 15% of the card height. It sits 4% of the width in from the left, and
        // its top is at 96% of the height.
        float size = bounds.height * 0.15f;
        more.set(bounds.x + bounds.width * 0.04f, bounds.y + bounds.height * 0.96f - size, size, size, true);
    }

    /** Hook: binds the loaded image to topSpriteImage and sets hasImage/imageAssignedToSprite. */
    protected void checkImageAssigned() {
    }

    /** The face background, then the image. */
    public void render(SpriteBatch batch, float delta, float offsetX, float alpha) {
        if (!active || !inTableBounds) return;
        topSprite.setBounds(bounds.x, bounds.y, bounds.width, bounds.height);
        topSprite.draw(batch, alpha);
        renderNoBg(batch, delta, offsetX, alpha);
    }

    /** The image on the front face; the plain face colour on the back. */
    public void renderNoBg(SpriteBatch batch, float delta, float offsetX, float alpha) {
        if (!active || !inTableBounds) return;
        if (!flippedToBack) {
            if (hasImage && imageAssignedToSprite) {
                topSpriteImage.draw(batch, alpha);
            }
        } else {
            // The back face repeats the background draw and sets the bounds itself, so it also
            // works when renderNoBg is called without render.
            topSprite.setBounds(bounds.x, bounds.y, bounds.width, bounds.height);
            topSprite.draw(batch, alpha);
        }
    }

    public void renderButtons(SpriteBatch batch, float delta, float offsetX, float alpha) {
        if (flippable && active && inTableBounds && widthAlpha > 0.2f) {
            more.renderWithAlpha(batch, delta, alpha);
        }
    }

    /** The title on the front face once the subclass has filled it (titleLabelSet). */
    public void renderText(SpriteBatch batch, float delta, float offsetX, float alpha) {
        if (active && inTableBounds && widthAlpha > 0.2f && !flippedToBack && titleLabelSet) {
            titleLabel.render(batch, delta, alpha * flipLabelAlpha);
        }
    }

    /** Polls the more button of flippable cards; the card tap itself is read through checkInput. */
    public void updateInput(float delta) {
        // No new flip starts from the button while one is running.
        if (flippable && active && inTableBounds && !flipping && more.checkInput()) {
            flip();
        }
    }

    /**
     * A tap on the card: a press inside bounds (and inside the table) sets depressed, a release
     * still inside returns true once. Drags of more than 0.3 cm cancel it; CardTable cancels it
     * through cancelDepressedInput when the touch turns into a scroll.
     */
    public boolean checkInput() {
        if (!active) return false;
        if (Gdx.input.justTouched()) {
            readTouch();
            touchDownY = touch.y;
            touchActive = true;
            // A press on a part of the card outside the table area does not press it.
            depressed = bounds.contains(touch) && table.getBounds().contains(touch);
        } else if (Gdx.input.isTouched()) {
            if (touchActive) {
                readTouch();
                // Moving out of the card or more than 0.3 cm vertically cancels the tap.
                // Horizontal movement cancels it only by leaving the bounds.
                if (!bounds.contains(touch) || Math.abs(touch.y - touchDownY) > engine.centimeterInPixels * 0.3f) {
                    depressed = false;
                }
            }
        } else if (touchActive) {
            touchActive = false;
            // The release is judged at the last position read while the finger was down.
            boolean tapped = depressed && bounds.contains(touch);
            depressed = false;
            return tapped;
        }
        return false;
    }

    private void readTouch() {
        // Screen y is flipped to the bottom-left origin used by the bounds.
        touch.set(Gdx.input.getX(), Gdx.graphics.getHeight() - Gdx.input.getY());
    }

    public void cancelDepressedInput() {
        depressed = false;
        touchActive = false;
        more.depressed = false;
    }
}
