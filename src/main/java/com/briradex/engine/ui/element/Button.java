package com.briradex.engine.ui.element;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.BubbleGuide;
import com.briradex.engine.EngineController;

/**
 * The core widget: a tinted texture with an optional icon, top icon, underline and text, which
 * reports taps and reacts to them with a squash-and-stretch wobble.
 *
 * bounds is the target (and hit) rectangle; drawBounds is bounds with the wobble applied and is
 * what gets drawn. A tap is a press inside the hit area followed by a release still inside it,
 * without a vertical drag of more than 0.3 cm (that is a scroll). Callers decide whether a button
 * gets input at all (engine.inputBound, slides that are probablyScrolling); a button that was not
 * checked on the previous frame drops any half-finished press, so a stale release never fires.
 */
public class Button {

    EngineController engine;

    public Rectangle bounds;
    public Rectangle drawBounds;
    public Rectangle iconBounds;
    Rectangle topIconBounds;
    Rectangle hitBounds;

    /** Held down, or (for togglable buttons) latched on. Tabs and mode buttons write it directly. */
    public boolean depressed;
    public Color color;
    Color colorDepressed;
    Color iconColor;
    Color fontColor;
    Color underlineColor;
    Color tint;

    public String label;
    /** Built on demand by initTextLabel or renderTextLabel; callers set it to null to rebuild it. */
    public Label textLabel;
    BitmapFont textFont;
    float fontScale;
    int textAlignment;

    TextureRegion texture;
    TextureRegion icon;
    TextureRegion topIcon;
    TextureRegion underline;

    /** Draws the texture fitted inside drawBounds keeping its aspect ratio (icons, check marks, logos). */
    boolean keepAspect;
    float iconShrinker;
    public float extraIconSpacer;
    boolean ignoreIconForText;
    float textIconPadding;
    boolean autoPlacement;
    boolean togglable;
    Sound sound;

    // touch state
    boolean pressed;
    boolean depressedBeforePress;
    float touchDownY;
    Vector2 lastTouch;
    /**
     * Far enough back that the first check sees a gap of more than one frame and starts from a
     * cleared press.
     */
    long lastCheckFrame = -10;
    boolean lastCheckResult;

    // reaction wobble
    boolean wobbleReact;
    boolean wobbling;
    float wobbleAge;
    float wobbleDuration;
    float wobbleReactIntensityX;
    float wobbleReactIntensityY;
    // idle wobble
    boolean wobbleable;
    float wobbleableIntensityX;
    float wobbleableIntensityY;
    float idleAge;
    // attention wobble
    boolean wobbleAttract;
    int wobbleAttractCycles;
    float attractTimer;

    float renderAlpha;
    float depressFade;

    Glitterer glitterer;
    BubbleGuide.BubbleType bubbleType;
    int bubbleRelatedId;

    GlyphLayout glyphs;

    static final float WOBBLE_FREQ = 3.2f;
    static final float WOBBLE_DECAY = 5f;
    static final float ATTRACT_PAUSE = 1.6f;
    static final float WIDE_MULT = 1.6f;

    public Button(EngineController engine, float x, float y, float width, float height, boolean keepAspect) {
        this.engine = engine;
        bounds = new Rectangle(x, y, width, height);
        drawBounds = new Rectangle(x, y, width, height);
        iconBounds = new Rectangle(x, y, 0, 0);
        topIconBounds = new Rectangle(x, y, 0, 0);
        hitBounds = new Rectangle();
        // (-99, -99) lies off screen, so no hit area contains a reset touch point.
        lastTouch = new Vector2(-99, -99);
        glyphs = new GlyphLayout();
        // Scratch colour reused by getColorDepressed, so no Color is allocated per frame.
        tint = new Color();

        this.keepAspect = keepAspect;
        label = "";
        color = new Color(1, 1, 1, 1);
        // Shares the Color.WHITE constant, so callers should pass a new Color rather than change
        // this one in place.
        iconColor = Color.WHITE;
        underlineColor = Color.WHITE;
        textAlignment = Align.center;
        textIconPadding = engine.mindim * 0.01f;
        wobbleReactIntensityX = 0.1f;
        wobbleReactIntensityY = 0.1f;
        wobbleableIntensityX = 0.02f;
        wobbleableIntensityY = 0.02f;
        wobbleAttractCycles = 3;
        renderAlpha = 1f;

        updateDrawBounds();
    }

    // ---------------------------------------------------------------- input

    public boolean checkInput() {
        return checkInputArea(bounds);
    }

    /** Hit area enlarged to WIDE_MULT times the bounds, for small marks such as close buttons. */
    public boolean checkInputWide() {
        return checkInputWide(WIDE_MULT, WIDE_MULT);
    }

    /** Hit area scaled around the centre by xMult and yMult. */
    public boolean checkInputWide(float xMult, float yMult) {
        float w = bounds.width * xMult;
        float h = bounds.height * yMult;
        // Scaled around the centre: bounds x 0, width 100, mult 1.6 gives width 160 starting at x
        // -30.
        hitBounds.set(bounds.x + (bounds.width - w) * 0.5f, bounds.y + (bounds.height - h) * 0.5f, w, h);
        return checkInputArea(hitBounds);
    }

    private boolean checkInputArea(Rectangle area) {
        // The frame id ties the cached answer and the gap detection below to whole frames.
        long frame = Gdx.graphics.getFrameId();
        // A second check in the same frame gives the same answer.
        if (frame == lastCheckFrame) {
            return lastCheckResult;
        }
        // Not checked last frame (hidden, input bound above, list scrolling): forget the press.
        if (frame - lastCheckFrame > 1) {
            cancelPress();
        }
        lastCheckFrame = frame;
        lastCheckResult = updateTouch(area);
        return lastCheckResult;
    }

    private boolean updateTouch(Rectangle area) {
        if (Gdx.input.justTouched()) {
            // A new press while an old one never saw its release replaces it.
            cancelPress();
            // Input y counts from the top of the screen; drawing counts from the bottom, so it is
            // flipped here.
            lastTouch.set(Gdx.input.getX(), Gdx.graphics.getHeight() - Gdx.input.getY());
            touchDownY = lastTouch.y;
            if (area.contains(lastTouch.x, lastTouch.y)) {
                pressed = true;
                // Saved so a release or a cancel can restore a toggle's latched state, since
                // depressed is forced true while held.
                depressedBeforePress = depressed;
                depressed = true;
                if (wobbleReact) {
                    startWobble(3);
                }
            }
            // A press and release within one frame still counts as a tap on the next frame.
            return false;
        }
        if (Gdx.input.isTouched()) {
            if (pressed) {
                // Only a press this button owns tracks the finger; other touches leave lastTouch
                // alone.
                lastTouch.set(Gdx.input.getX(), Gdx.graphics.getHeight() - Gdx.input.getY());
            }
            return false;
        }
        // A release with no press of ours, such as one that began outside the hit area, is
        // ignored.
        if (!pressed) {
            return false;
        }
        pressed = false;
        // Only vertical travel counts as a scroll; with 160 px per cm the limit is 48 px.
        boolean swiping = Math.abs(touchDownY - lastTouch.y) > engine.centimeterInPixels * 0.3f;
        if (area.contains(lastTouch.x, lastTouch.y) && !swiping) {
            // A toggle flips relative to its state before the press, not relative to the held
            // state.
            depressed = togglable ? !depressedBeforePress : false;
            lastTouch.set(-99, -99);
            if (sound != null) {
                engine.playSound(sound);
            }
            return true;
        }
        // Released outside or after a scroll: a toggle keeps its old state and a plain button pops
        // back up.
        depressed = togglable ? depressedBeforePress : false;
        return false;
    }

    private void cancelPress() {
        // Only a press this button started is undone; a state the caller latched stays.
        if (pressed) {
            depressed = togglable ? depressedBeforePress : false;
        }
        pressed = false;
        lastTouch.set(-99, -99);
    }

    public void setTogglable(boolean togglable) {
        this.togglable = togglable;
    }

    /** Flips the toggle state with a wobble; tab switching then writes depressed explicitly. */
    public void doToggle() {
        depressed = !depressed;
        if (wobbleReact) {
            startWobble(3);
        }
    }

    // ---------------------------------------------------------------- layout

    public void set(float x, float y) {
        bounds.setPosition(x, y);
        updateDrawBounds();
    }

    public void set(float x, float y, float width, float height) {
        bounds.set(x, y, width, height);
        updateDrawBounds();
    }

    public void set(float x, float y, float width, float height, boolean keepAspect) {
        this.keepAspect = keepAspect;
        set(x, y, width, height);
    }

    public void setY(float y) {
        bounds.y = y;
        updateDrawBounds();
    }

    /** Glides the button towards (x, y), e.g. an edit button riding above the keyboard. */
    public void setHovering(float x, float y, float delta) {
        // Moves a fixed share of the remaining distance each frame: at 60 fps k is 0.15. Clamped
        // at 1 so a long frame lands exactly on the target instead of overshooting.
        float k = Math.min(1f, delta * 9f);
        bounds.x += (x - bounds.x) * k;
        bounds.y += (y - bounds.y) * k;
        updateDrawBounds();
    }

    public void setAutoPlacement(boolean autoPlacement) {
        this.autoPlacement = autoPlacement;
    }

    public void updateLabelPosition() {
        updateDrawBounds();
        if (textLabel != null) {
            textLabel.setContentSafeUpdate(label);
            placeTextLabel(defaultIconSpace());
        }
    }

    private void startWobble(int cycles) {
        wobbling = true;
        wobbleAge = 0;
        // Three cycles at 3.2 Hz last about 0.94 s.
        wobbleDuration = cycles / WOBBLE_FREQ;
    }

    private void updateWobble(float delta) {
        if (wobbling) {
            wobbleAge += delta;
            if (wobbleAge > wobbleDuration) {
                wobbling = false;
            }
        }
        if (wobbleable) {
            idleAge += delta;
        }
        // The attract timer only runs between wobbles, so the 1.6 s pause counts from the end of
        // the last one.
        if (wobbleAttract && !wobbling) {
            attractTimer += delta;
            if (attractTimer > ATTRACT_PAUSE) {
                attractTimer = 0;
                startWobble(wobbleAttractCycles);
            }
        }
    }

    /** drawBounds is bounds scaled around its centre by the current wobble; icons follow it. */
    private void updateDrawBounds() {
        float sx = 1f;
        float sy = 1f;
        if (wobbling) {
            // A damped sine: at the end of a 3-cycle wobble exp(-5 * 0.94) is about 0.009, so the
            // cut-off is invisible.
            float s = (float) (Math.sin(wobbleAge * WOBBLE_FREQ * Math.PI * 2) * Math.exp(-wobbleAge * WOBBLE_DECAY));
            sx += wobbleReactIntensityX * s;
            // The opposite sign squashes one axis while stretching the other.
            sy -= wobbleReactIntensityY * s;
        }
        if (wobbleable) {
            // Different rates (2.1 and 2.6) and a phase offset keep the two axes out of step, so
            // the breathing does not look mechanical.
            sx += wobbleableIntensityX * (float) Math.sin(idleAge * 2.1f);
            sy += wobbleableIntensityY * (float) Math.sin(idleAge * 2.6f + 1f);
        }
        float w = bounds.width * sx;
        float h = bounds.height * sy;
        // Scaled around the centre of bounds, so the wobble never shifts the button's middle.
        drawBounds.set(bounds.x + (bounds.width - w) * 0.5f, bounds.y + (bounds.height - h) * 0.5f, w, h);
        updateIconBounds();
    }

    private void updateIconBounds() {
        if (icon == null) {
            iconBounds.set(drawBounds.x, drawBounds.y, 0, 0);
        } else {
            // Height 100 and iconShrinker 0.2 give an icon 60 high; a negative shrinker makes it
            // taller than the button.
            float ih = drawBounds.height * (1f - 2f * iconShrinker);
            float iw = ih * icon.getRegionWidth() / (float) icon.getRegionHeight();
            float iy = drawBounds.y + (drawBounds.height - ih) * 0.5f;
            if (label == null || label.length() == 0) {
                iconBounds.set(drawBounds.x + (drawBounds.width - iw) * 0.5f, iy, iw, ih);
            } else if (autoPlacement) {
                // Icon and text are centred together as one group; the text width comes from the
                // label's font and scale.
                float textW = measureText(textFont != null ? textFont : engine.game.assetProvider.fontMain, fontScale, label);
                float groupW = iw + textIconPadding + textW;
                iconBounds.set(drawBounds.x + (drawBounds.width - groupW) * 0.5f, iy, iw, ih);
            } else {
                // Otherwise the icon sits at the left, inset by the same amount that was cut from
                // its height, plus extraIconSpacer.
                iconBounds.set(drawBounds.x + extraIconSpacer + drawBounds.height * iconShrinker, iy, iw, ih);
            }
        }
        if (topIcon != null) {
            // The top icon sits above the text line, in the upper 65% of the button.
            float areaY = drawBounds.y + drawBounds.height * 0.35f;
            float areaH = drawBounds.height * 0.65f - extraIconSpacer;
            float side = Math.min(drawBounds.width, areaH) * (1f - 2f * iconShrinker);
            float tw = side * topIcon.getRegionWidth() / (float) topIcon.getRegionHeight();
            topIconBounds.set(drawBounds.x + (drawBounds.width - tw) * 0.5f, areaY + (areaH - side) * 0.5f, tw, side);
        }
    }

    // ---------------------------------------------------------------- appearance

    public void setTexture(TextureRegion texture) {
        this.texture = texture;
    }

    public void setIcon(TextureRegion icon) {
        this.icon = icon;
        updateIconBounds();
    }

    public void setTopIcon(TextureRegion topIcon) {
        this.topIcon = topIcon;
        updateIconBounds();
    }

    public void setUnderline(TextureRegion underline) {
        this.underline = underline;
    }

    public void setColor(Color color) {
        this.color = color;
    }

    public void setColorDepressed(Color colorDepressed) {
        this.colorDepressed = colorDepressed;
    }

    public void setIconColor(Color iconColor) {
        this.iconColor = iconColor;
    }

    public void setFontColor(Color fontColor) {
        this.fontColor = fontColor;
        if (textLabel != null) {
            // A new Color with alpha 0, as in buildTextLabel, so the caller's fontColor itself is
            // left untouched.
            textLabel.setColor(new Color(fontColor.r, fontColor.g, fontColor.b, 0));
            textLabel.scheduleRescale();
        }
    }

    public void setUnderlineColor(Color underlineColor) {
        this.underlineColor = underlineColor;
    }

    /** Fraction of the height cut from each side of the icon; negative values enlarge it. */
    public void setIconShrinker(float iconShrinker) {
        this.iconShrinker = iconShrinker;
        updateIconBounds();
    }

    public void setExtraIconSpacer(float extraIconSpacer) {
        this.extraIconSpacer = extraIconSpacer;
        updateIconBounds();
    }

    public void setIgnoreIconForText(boolean ignoreIconForText) {
        this.ignoreIconForText = ignoreIconForText;
    }

    public void setTextIconPadding(float textIconPadding) {
        this.textIconPadding = textIconPadding;
    }

    public float getTextIconPadding() {
        return textIconPadding;
    }

    public void setTextAlignment(int align) {
        this.textAlignment = align;
        if (textLabel != null) {
            textLabel.setAlign(align);
            textLabel.scheduleRescale();
        }
    }

    public void setLabel(String label) {
        // Null is stored as "", so the equals and length checks elsewhere never see null.
        this.label = label == null ? "" : label;
        // Pushed only on a real change; an unchanged text would cancel the label's pending fit.
        if (textLabel != null && !this.label.equals(textLabel.getContent())) {
            textLabel.setContentSafeUpdate(this.label);
        }
        updateIconBounds();
    }

    public void setLabel(String label, BitmapFont font, float fontScale) {
        this.textFont = font;
        this.fontScale = fontScale;
        setLabel(label);
    }

    public void setFontScale(float fontScale) {
        this.fontScale = fontScale;
    }

    public float getFontScale() {
        return fontScale;
    }

    public void setSound(Sound sound) {
        this.sound = sound;
    }

    /** Turns the tap reaction on; turning it on also wobbles once right away (used on open). */
    public void setWobbleReact(boolean wobbleReact) {
        this.wobbleReact = wobbleReact;
        // Turning it off leaves a running wobble to finish on its own.
        if (wobbleReact) {
            startWobble(3);
        }
    }

    public void setWobbleReactIntensityX(float intensity) {
        this.wobbleReactIntensityX = intensity;
    }

    public void setWobbleReactIntensityY(float intensity) {
        this.wobbleReactIntensityY = intensity;
    }

    /** A gentle continuous breathing of the button. */
    public void setWobbleable(boolean wobbleable) {
        this.wobbleable = wobbleable;
    }

    public void setWobbleable(boolean wobbleable, float intensityX, float intensityY) {
        this.wobbleable = wobbleable;
        this.wobbleableIntensityX = intensityX;
        this.wobbleableIntensityY = intensityY;
    }

    /** Wobbles every ATTRACT_PAUSE seconds to draw attention. */
    public void setWobbleAttract(boolean wobbleAttract) {
        this.wobbleAttract = wobbleAttract;
        // Restarting the timer gives a full pause before the first attention wobble.
        attractTimer = 0;
    }

    public void setWobbleAttractCycles(int cycles) {
        this.wobbleAttractCycles = cycles;
    }

    public void setGlitterer(Glitterer glitterer) {
        this.glitterer = glitterer;
    }

    /** Shows the count of the given notification bubble at this button's corner. */
    public void registerWithBubble(BubbleGuide.BubbleType type, int relatedId) {
        this.bubbleType = type;
        this.bubbleRelatedId = relatedId;
        // Several buttons may share a type and id; the bubble follows whichever one rendered it
        // last.
        engine.bubbleGuide.registerButton(type, this, relatedId);
    }

    // ---------------------------------------------------------------- drawing

    public void render(SpriteBatch batch, float delta) {
        renderWithAlpha(batch, delta, 1f);
    }

    public void renderWithAlpha(SpriteBatch batch, float delta, float alpha) {
        update(delta, alpha);
        // The texture is drawn in the depressed colour while held down or latched.
        Color c = depressed ? getColorDepressed() : color;
        drawBody(batch, c, alpha);
        drawDecorations(batch, delta, alpha);
    }

    /**
     * For tabs: the latched (depressed) tint fades in over the normal tint instead of switching,
     * so the selected tab lights up smoothly.
     */
    public void renderWithAlphaPlusDepressed(SpriteBatch batch, float delta, float alpha) {
        update(delta, alpha);
        // Fades at 6 per second, about 0.17 s end to end; delta is capped at 0.1, so one long
        // frame moves the fade by at most 0.6.
        depressFade += (depressed ? 1 : -1) * Math.min(delta, 0.1f) * 6f;
        depressFade = Math.max(0f, Math.min(1f, depressFade));
        drawBody(batch, color, alpha);
        if (depressFade > 0) {
            drawBody(batch, getColorDepressed(), alpha * depressFade);
        }
        drawDecorations(batch, delta, alpha);
    }

    /** Body, icon and the label laid out by the button itself (font and scale from setLabel). */
    public void renderAuto(SpriteBatch batch, float delta, float alpha) {
        renderWithAlpha(batch, delta, alpha);
        BitmapFont font = textFont != null ? textFont : engine.game.assetProvider.fontMain;
        renderText(batch, font, 0.64f, fontScale > 0 ? fontScale : engine.game.assetProvider.fontScaleSmall);
    }

    /** Only the bubble and glitter, for buttons used as invisible hit areas. */
    public void renderOverlayEffects(SpriteBatch batch, float delta) {
        update(delta, 1f);
        renderBubble(batch, delta, 1f);
        if (glitterer != null) {
            glitterer.render(batch, delta, 1f);
        }
    }

    public void renderGildedBorder(SpriteBatch batch, float delta) {
        batch.setColor(1, 1, 1, renderAlpha);
        drawGilding(batch, 0.04f);
    }

    /** Like renderGildedBorder but in the batch colour the caller set, hugging the button tighter. */
    public void renderGildedBorder2(SpriteBatch batch, float delta) {
        drawGilding(batch, 0.02f);
    }

    private void drawGilding(SpriteBatch batch, float grow) {
        float g = Math.min(drawBounds.width, drawBounds.height) * grow;
        batch.draw(engine.game.assetProvider.shopButtonBorder, drawBounds.x - g, drawBounds.y - g, drawBounds.width + g * 2f, drawBounds.height + g * 2f);
    }

    private void update(float delta, float alpha) {
        renderAlpha = alpha;
        updateWobble(delta);
        updateDrawBounds();
    }

    private Color getColorDepressed() {
        if (colorDepressed != null) {
            return colorDepressed;
        }
        // The depressed tint is 55% of each channel with alpha kept. The shared tint is returned,
        // so callers must not keep it.
        return tint.set(color.r * 0.55f, color.g * 0.55f, color.b * 0.55f, color.a);
    }

    private void drawBody(SpriteBatch batch, Color c, float alpha) {
        if (texture == null) {
            return;
        }
        batch.setColor(c.r, c.g, c.b, c.a * alpha);
        if (keepAspect) {
            // Fit by width first and fall back to height, so the texture never leaves drawBounds.
            float ratio = texture.getRegionWidth() / (float) texture.getRegionHeight();
            float w = drawBounds.width;
            float h = w / ratio;
            if (h > drawBounds.height) {
                h = drawBounds.height;
                w = h * ratio;
            }
            batch.draw(texture, drawBounds.x + (drawBounds.width - w) * 0.5f, drawBounds.y + (drawBounds.height - h) * 0.5f, w, h);
        } else {
            batch.draw(texture, drawBounds.x, drawBounds.y, drawBounds.width, drawBounds.height);
        }
    }

    private void drawDecorations(SpriteBatch batch, float delta, float alpha) {
        if (icon != null) {
            batch.setColor(iconColor.r, iconColor.g, iconColor.b, iconColor.a * alpha);
            batch.draw(icon, iconBounds.x, iconBounds.y, iconBounds.width, iconBounds.height);
        }
        if (topIcon != null) {
            batch.setColor(iconColor.r, iconColor.g, iconColor.b, iconColor.a * alpha);
            batch.draw(topIcon, topIconBounds.x, topIconBounds.y, topIconBounds.width, topIconBounds.height);
        }
        // On a togglable button (a tab) the underline marks the selected one.
        if (underline != null && (depressed || !togglable)) {
            batch.setColor(underlineColor.r, underlineColor.g, underlineColor.b, underlineColor.a * alpha);
            batch.draw(underline, drawBounds.x, drawBounds.y, drawBounds.width, drawBounds.height * 0.06f);
        }
        if (glitterer != null) {
            glitterer.render(batch, delta, alpha);
        }
        renderBubble(batch, delta, alpha);
    }

    private void renderBubble(SpriteBatch batch, float delta, float alpha) {
        if (bubbleType == null || engine.bubbleGuide == null) {
            return;
        }
        Bubble bubble = engine.bubbleGuide.getBubble(bubbleType, bubbleRelatedId);
        // The bubble is drawn at whichever registered button is on screen.
        bubble.setReferentButton(this);
        bubble.render(batch, delta, alpha);
    }

    // ---------------------------------------------------------------- text

    /**
     * Draws the label with its top at heightRatio of the button height, at the given font scale,
     * beside the icon unless the icon is ignored for text. Text wider than its room is scaled down.
     */
    public void renderText(SpriteBatch batch, BitmapFont font, float heightRatio, float fontScale) {
        // The scale set here remains on the font after drawing.
        font.getData().setScale(fontScale);
        drawText(batch, font, label, heightRatio);
    }

    /** Draws the given text with the font's current scale and colour. */
    public void renderText(SpriteBatch batch, BitmapFont font, String text, float heightRatio) {
        drawText(batch, font, text, heightRatio);
    }

    private void drawText(SpriteBatch batch, BitmapFont font, String text, float heightRatio) {
        if (text == null || text.length() == 0) {
            return;
        }
        // A 5% margin is kept on each side when no icon shares the line.
        float side = drawBounds.width * 0.05f;
        float x = drawBounds.x + side;
        float w = drawBounds.width - side * 2f;
        int align = textAlignment;
        // With autoPlacement, the text starts right after the icon, is left-aligned and has no
        // right margin, matching the group centred in updateIconBounds.
        if (icon != null && autoPlacement) {
            x = iconBounds.x + iconBounds.width + textIconPadding;
            w = drawBounds.x + drawBounds.width - x;
            align = Align.left;
        } else if (icon != null && !ignoreIconForText) {
            x = iconBounds.x + iconBounds.width + textIconPadding;
            w = drawBounds.x + drawBounds.width - side - x;
        }
        // When the icon leaves no room, nothing is drawn.
        if (w <= 0) {
            return;
        }

        // A copy, because getColor returns the font's own colour, which setColor overwrites.
        Color old = font.getColor().cpy();
        if (fontColor != null) {
            font.setColor(fontColor.r, fontColor.g, fontColor.b, fontColor.a * renderAlpha);
        } else {
            font.setColor(old.r, old.g, old.b, old.a * renderAlpha);
        }
        float oldScaleX = font.getData().scaleX;
        float oldScaleY = font.getData().scaleY;
        glyphs.setText(font, text);
        // A text 200 wide in a 150 room draws at 0.75 of the current scale.
        if (glyphs.width > w) {
            float shrink = w / glyphs.width;
            font.getData().setScale(oldScaleX * shrink, oldScaleY * shrink);
        }
        // Laid out again at the reduced scale within the room, without wrapping.
        glyphs.setText(font, text, font.getColor(), w, align, false);
        font.draw(batch, glyphs, x, drawBounds.y + drawBounds.height * heightRatio);
        font.getData().setScale(oldScaleX, oldScaleY);
        font.setColor(old);
    }

    private float measureText(BitmapFont font, float scale, String text) {
        if (text == null || text.length() == 0) {
            return 0;
        }
        float oldX = font.getData().scaleX;
        float oldY = font.getData().scaleY;
        if (scale > 0) {
            font.getData().setScale(scale);
        }
        glyphs.setText(font, text);
        font.getData().setScale(oldX, oldY);
        // Capped at 90% of the button width, so a very long label cannot push a centred icon out
        // to the left.
        return Math.min(glyphs.width, drawBounds.width * 0.9f);
    }

    /** Builds the fitted text label; iconSpace is the share of the width kept free on the left. */
    public void initTextLabel(float fontScale, float iconSpace) {
        buildTextLabel(textFont != null ? textFont : engine.game.assetProvider.fontMain, fontScale);
        placeTextLabel(iconSpace);
    }

    public void renderTextLabel(SpriteBatch batch, BitmapFont font, float scale, float alpha, float delta) {
        renderTextLabelCustomIconSpace(batch, font, scale, alpha, delta, defaultIconSpace());
    }

    public void renderTextLabelCustomIconSpace(SpriteBatch batch, BitmapFont font, float scale, float alpha, float delta, float iconSpace) {
        if (textLabel == null) {
            buildTextLabel(font, scale);
        }
        if (!label.equals(textLabel.getContent())) {
            // an unchanged text would cancel the label's pending fit
            textLabel.setContentSafeUpdate(label);
        }
        placeTextLabel(iconSpace);
        textLabel.render(batch, delta, alpha);
    }

    private void buildTextLabel(BitmapFont font, float scale) {
        textLabel = new Label(engine, font, scale);
        // The label may shrink to 40% of the requested scale to fit on one line.
        textLabel.setMinFontScale(scale * 0.4f);
        textLabel.setSingleLine(true);
        textLabel.setCenterVertically(true);
        textLabel.setAlign(textAlignment);
        Color c = fontColor != null ? fontColor : Color.WHITE;
        textLabel.setColor(new Color(c.r, c.g, c.b, 0));
        textLabel.setContent(label);
    }

    private float defaultIconSpace() {
        if (icon == null || ignoreIconForText || drawBounds.width <= 0) {
            return 0f;
        }
        // The icon's right edge as a share of the width: icon ending 30 px into a 120 px button
        // gives 0.25.
        return (iconBounds.x + iconBounds.width - drawBounds.x) / drawBounds.width;
    }

    /**
     * Sized from bounds so a wobble does not refit the text every frame; positioned on drawBounds
     * so the text moves with the wobble.
     */
    private void placeTextLabel(float iconSpace) {
        float offset = bounds.width * iconSpace;
        if (iconSpace > 0) {
            offset += textIconPadding;
        }
        // At least 1 wide, so an icon filling the button never gives the label a zero or negative
        // width.
        float w = Math.max(1f, bounds.width - offset);
        // Resized only on a real change, so an unchanged layout does not start a new fit every
        // frame.
        if (textLabel.getWidth() != w || textLabel.getHeight() != bounds.height) {
            textLabel.setSize(w, bounds.height);
        }
        // Shifted by half the difference between drawBounds and bounds: an unwobbled button puts
        // the label at bounds.x plus offset.
        textLabel.setPosition(drawBounds.x + (drawBounds.width - bounds.width) * 0.5f + offset, drawBounds.y + (drawBounds.height - bounds.height) * 0.5f);
    }
}
