/*
 * Keeps the text as a String plus a cursor index, and edits both only through insertText, the
 * delete methods and moveCursor, which keep the cursor off the inside of a surrogate pair. Each
 * frame the owner calls updateInput, which handles taps, focus and long presses; the InputManager
 * sends keys through onKeyTyped and onKeyDown while the field is focused. render sets the font and
 * scale, then calls updateLayout, which rebuilds the cached GlyphLayout, scroll offset, cursor
 * position and emoji list only when the text, cursor, scale, width or placeholder state has
 * changed. Touch placement of the cursor uses the font and viewStart from the last render, so it
 * falls back to the end of the text before the first render. A submit either runs the registered
 * callback or sets a flag that wasSubmitFired reads once.
 */
package com.briradex.engine.input;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.ui.EmojiPainter.EmojiDraw;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Text entry box. A tap inside takes the keyboard focus through the InputManager; typing edits
 * the content at a cursor, Enter submits. Single-line fields scroll sideways to keep the cursor in
 * view; expandable fields wrap and grow upwards from their y up to a maximum height. A long press
 * opens the copy/paste menu (setHasMenu) or pastes directly (setTakesPaste).
 */
public class InputField {

    EngineController engine;

    Rectangle bounds;
    /**
     * The height passed to set; an expandable field never shrinks below it, and the copy/paste
     * menu items are sized from it.
     */
    float baseHeight;
    float topPadding;
    /**
     * Tells an explicit padding, zero included, from the default, which reuses sidePadding; it
     * also switches render from vertically centred text to top-aligned text.
     */
    boolean topPaddingSet;
    float sidePadding;
    boolean expandable;
    float expandMaxHeight;

    TextureRegion backgroundTextureRegion;
    Color backgroundColor;
    boolean useShapeBackground;
    BitmapFont font;
    float fontScale;
    Color normalFontColor;
    Color placeholderFontColor;
    String placeholderContent;

    /**
     * Counted in UTF-16 chars, so an emoji outside the BMP uses two; only insertText enforces it.
     */
    int maxChars;
    boolean passwordField;
    boolean takesPaste;
    boolean takesEmojis;
    boolean hasMenu;

    String content;
    /**
     * Char index from 0 to content.length().
     */
    int cursor;
    boolean hasFocus;
    /**
     * Set by a submit that had no callback, and cleared by wasSubmitFired.
     */
    boolean submitFired;
    InputCallback callback;
    float renderAlpha;
    long lastInputFrame;

    // layout cache, rebuilt when text, cursor, scale or width change
    GlyphLayout layout;
    /**
     * A second layout used only for measuring, so measuring never overwrites the layout that is
     * drawn.
     */
    GlyphLayout scratch;
    /**
     * Keys of the layout cache; setting layoutText to null forces the next updateLayout to
     * rebuild.
     */
    String layoutText;
    int layoutCursor;
    float layoutScale;
    float layoutWidth;
    boolean layoutPlaceholder;
    /**
     * Index of the first char shown: the sideways scroll of a single-line field, or the dropped
     * head of an expandable one.
     */
    int viewStart;
    float textHeight;
    /**
     * Offsets of the cursor from the text origin: x from the left edge, y from the top line (0 or
     * negative).
     */
    float cursorX;
    float cursorLineY;
    /**
     * False when the cursor sits in the dropped head of an expandable field, where it can't be
     * drawn.
     */
    boolean cursorInView;

    List<EmojiDraw> emojiDraws;
    /**
     * The origin the entries of emojiDraws are currently translated to.
     */
    float emojiOriginX;
    float emojiOriginY;

    /**
     * Reset by each edit, so the cursor is drawn solid right after typing.
     */
    float cursorBlinkAge;

    boolean touchingInside;
    float touchHoldAge;
    boolean longPressDone;
    boolean menuOpen;
    /**
     * A rectangle of zero width marks a menu item that is not offered.
     */
    Rectangle menuCopyBounds;
    Rectangle menuPasteBounds;

    public InputField(EngineController engine) {
        this.engine = engine;
        bounds = new Rectangle(0, 0, 1, 1);
        baseHeight = 1;
        sidePadding = engine.mindim * 0.02f;
        normalFontColor = new Color(1, 1, 1, 1);
        placeholderFontColor = new Color(1, 1, 1, 0.4f);
        placeholderContent = "";
        maxChars = 1000;
        content = "";
        renderAlpha = 1f;
        layout = new GlyphLayout();
        scratch = new GlyphLayout();
        emojiDraws = new ArrayList<EmojiDraw>();
        menuCopyBounds = new Rectangle();
        menuPasteBounds = new Rectangle();
    }

    // LAYOUT

    public void set(float x, float y, float width, float height) {
        bounds.set(x, y, width, height);
        baseHeight = height;
        // bounds.height was just reset to height, while width, text and cursor may be unchanged;
        // the cleared key makes the next render recompute an expandable field's grown height,
        // which the cache check would otherwise skip.
        layoutText = null;
    }

    public void setY(float y) {
        // Only moves the field; the layout cache needs no reset because the drawing position is
        // worked out from bounds at each render.
        bounds.y = y;
    }

    public Rectangle getBounds() {
        return bounds;
    }

    public float getX() {
        return bounds.x;
    }

    public float getY() {
        return bounds.y;
    }

    /** The current height, which for an expandable field grows with its text. */
    public float getHeight() {
        return bounds.height;
    }

    public void setTopPadding(float topPadding) {
        this.topPadding = topPadding;
        topPaddingSet = true;
    }

    /** Makes the field multi-line: it wraps and grows upwards up to maxHeight. */
    public void setExpandable(float maxHeight) {
        expandable = true;
        expandMaxHeight = maxHeight;
        layoutText = null;
    }

    // STYLE

    public void setBackgroundTextureRegion(TextureRegion backgroundTextureRegion) {
        this.backgroundTextureRegion = backgroundTextureRegion;
    }

    /** Tints the background texture, or fills the shape background. */
    public void setBackgroundColor(Color backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    /** Draws a rounded rectangle instead of the background texture. */
    public void setUseShapeBackground(boolean useShapeBackground) {
        this.useShapeBackground = useShapeBackground;
    }

    public void setFont(BitmapFont font) {
        this.font = font;
    }

    public void setFontScale(float fontScale) {
        this.fontScale = fontScale;
    }

    public void setNormalFontColor(Color normalFontColor) {
        this.normalFontColor = normalFontColor;
    }

    public void setPlaceholderFontColor(Color placeholderFontColor) {
        this.placeholderFontColor = placeholderFontColor;
    }

    public void setPlaceholderContent(String placeholderContent) {
        // A null placeholder becomes "", so updateLayout never compares or draws null.
        this.placeholderContent = placeholderContent == null ? "" : placeholderContent;
    }

    // BEHAVIOUR

    public void setMaxChars(int maxChars) {
        this.maxChars = maxChars;
    }

    public void setPasswordField(boolean passwordField) {
        this.passwordField = passwordField;
    }

    public void setTakesPaste(boolean takesPaste) {
        this.takesPaste = takesPaste;
    }

    public void setTakesEmojis(boolean takesEmojis) {
        this.takesEmojis = takesEmojis;
    }

    /** A long press opens a copy/paste menu above the field. */
    public void setHasMenu(boolean hasMenu) {
        this.hasMenu = hasMenu;
    }

    public void registerCallback(InputCallback callback) {
        this.callback = callback;
    }

    // CONTENT

    /** Never null. */
    public String getContent() {
        return content;
    }

    /** Sets the text as given (no filtering) and puts the cursor at its end. */
    public void setContent(String content) {
        this.content = content == null ? "" : content;
        // The cursor goes to the end even when the field is not focused; maxChars is not applied
        // here.
        cursor = this.content.length();
        engine.inputManager.syncPlatform(this);
    }

    /** Inserts typed or pasted text at the cursor, filtered and cut to maxChars. */
    void insertText(String text) {
        String add = filter(text);
        // The room left is maxChars minus the current length: with maxChars 12 and 10 chars typed,
        // a paste of "abcd" inserts "ab". If setContent made the text longer than maxChars, the
        // room is negative and nothing is inserted.
        add = limit(add, maxChars - content.length());
        if (add.length() == 0) {
            return;
        }
        content = content.substring(0, cursor) + add + content.substring(cursor);
        cursor += add.length();
        cursorBlinkAge = 0;
        engine.inputManager.syncPlatform(this);
    }

    /** Drops control characters (newlines survive in expandable fields) and, unless takesEmojis, emojis. */
    private String filter(String text) {
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Dropping \r turns a pasted CRLF into a single newline or space.
            if (c == '\r') {
                continue;
            }
            if (c == '\n' || c == '\t') {
                // A tab always becomes a space, and so does a newline unless the field is
                // expandable.
                sb.append(expandable && c == '\n' ? '\n' : ' ');
                continue;
            }
            if (c < 32 || c == 127) {
                continue;
            }
            // Surrogates (every char outside the BMP), the U+2600 to U+27BF symbol and dingbat
            // range, variation selector 16 and the zero-width joiner are removed. Both halves of a
            // pair are removed, so no lone half is left.
            if (!takesEmojis && (Character.isSurrogate(c) || (c >= 0x2600 && c <= 0x27BF) || c == 0xFE0F || c == 0x200D)) {
                continue;
            }
            sb.append(c);
        }
        return sb.toString();
    }

    /** Cuts text to at most room chars without splitting a surrogate pair. */
    private static String limit(String text, int room) {
        if (room <= 0) {
            return "";
        }
        if (text.length() <= room) {
            return text;
        }
        // Example: "ab" plus a two-char emoji with room 3; the char at index 2 is a high
        // surrogate, so room drops to 2 and "ab" is returned.
        if (Character.isHighSurrogate(text.charAt(room - 1))) {
            room--;
        }
        return text.substring(0, room);
    }

    private void deleteBackward() {
        if (cursor == 0) {
            return;
        }
        // After a whole surrogate pair, both chars go at once, so no lone half is left.
        int n = (cursor >= 2 && Character.isLowSurrogate(content.charAt(cursor - 1)) && Character.isHighSurrogate(content.charAt(cursor - 2))) ? 2 : 1;
        content = content.substring(0, cursor - n) + content.substring(cursor);
        cursor -= n;
        cursorBlinkAge = 0;
    }

    private void deleteForward() {
        if (cursor >= content.length()) {
            return;
        }
        // The cursor stays put; only the text after it shrinks.
        int n = (cursor + 1 < content.length() && Character.isHighSurrogate(content.charAt(cursor)) && Character.isLowSurrogate(content.charAt(cursor + 1))) ? 2 : 1;
        content = content.substring(0, cursor) + content.substring(cursor + n);
        cursorBlinkAge = 0;
    }

    private void moveCursor(int direction) {
        int c = cursor + direction;
        // Steps over the inside of a pair: in "a" plus an emoji (length 3), right from 1 gives 2,
        // which is a low surrogate, so 3; left from 3 gives 2, then 1.
        if (c > 0 && c < content.length() && Character.isLowSurrogate(content.charAt(c)) && Character.isHighSurrogate(content.charAt(c - 1))) {
            c += direction;
        }
        // The clamp keeps the cursor in 0 to length at both ends.
        cursor = Math.max(0, Math.min(c, content.length()));
        cursorBlinkAge = 0;
    }

    // FOCUS

    public void giveFocus() {
        engine.inputManager.checkProcessor();
        lastInputFrame = Gdx.graphics.getFrameId();
        hasFocus = true;
        // The cursor goes to the end here; a tap then moves it with setCursorFromTouch.
        cursor = content.length();
        cursorBlinkAge = 0;
        engine.inputManager.setFocus(this);
    }

    /** Releases the keyboard focus; with fireSubmit the field also submits. */
    public void removeFocus(boolean fireSubmit) {
        // The InputManager is told only if this field held focus, while the local touch and menu
        // state is always cleared.
        if (hasFocus) {
            engine.inputManager.removeInputFocus(this);
        }
        dropFocus();
        if (fireSubmit) {
            submit();
        }
    }

    /** Called by the InputManager when the focus moves away. */
    void dropFocus() {
        // Clears only local state and does not call back into the InputManager.
        hasFocus = false;
        menuOpen = false;
        touchingInside = false;
    }

    public boolean isHasFocus() {
        return hasFocus;
    }

    // INPUT

    /**
     * Submits: the field gives up the focus, then a registered callback runs; without a callback
     * the submit is latched for wasSubmitFired.
     */
    public void submit() {
        // Focus is released first, so the field no longer holds focus when the callback runs or
        // the latch is read.
        removeFocus(false);
        if (callback != null) {
            callback.onSubmit();
        } else {
            submitFired = true;
        }
    }

    /** True once after each submit that had no callback. */
    public boolean wasSubmitFired() {
        // Reading clears the flag: after one submit the first call returns true and the next
        // returns false.
        boolean fired = submitFired;
        submitFired = false;
        return fired;
    }

    public float getRenderAlpha() {
        return renderAlpha;
    }

    /**
     * Handles this frame's touch: a tap inside takes the focus (unless an earlier field already
     * grabbed it this frame) and places the cursor, a tap outside releases it. Returns true while
     * the field holds the keyboard focus.
     */
    public boolean updateInput(float dt, boolean focusAlreadyGrabbed) {
        lastInputFrame = Gdx.graphics.getFrameId();
        engine.inputManager.checkProcessor();
        cursorBlinkAge += dt;

        float touchX = Gdx.input.getX();
        // libGDX touch y counts from the top, so it is flipped to the bottom-up space bounds uses.
        float touchY = engine.height - Gdx.input.getY();

        if (Gdx.input.justTouched()) {
            // Any tap closes the menu; a tap on an item is used up by it and returns early, so it
            // neither moves the cursor nor drops the focus.
            if (menuOpen) {
                menuOpen = false;
                if (menuCopyBounds.contains(touchX, touchY)) {
                    Gdx.app.getClipboard().setContents(content);
                    return hasFocus;
                }
                if (menuPasteBounds.contains(touchX, touchY)) {
                    engine.inputManager.requestPaste(this);
                    return hasFocus;
                }
            }
            if (bounds.contains(touchX, touchY)) {
                // When an earlier field took focus this frame, a tap inside is ignored; a tap
                // outside still releases this field below.
                if (!focusAlreadyGrabbed) {
                    if (!hasFocus) {
                        giveFocus();
                    }
                    setCursorFromTouch(touchX);
                    touchingInside = true;
                    touchHoldAge = 0;
                    longPressDone = false;
                }
            } else if (hasFocus) {
                removeFocus(false);
            }
        } else if (touchingInside && Gdx.input.isTouched() && hasFocus) {
            touchHoldAge += dt;
            // A hold of more than 0.5 s that stays inside the bounds fires once per touch;
            // longPressDone blocks a repeat until the next tap.
            if (touchHoldAge > 0.5f && !longPressDone && bounds.contains(touchX, touchY)) {
                longPressDone = true;
                onLongPress();
            }
        } else {
            // Once the finger lifts, or focus is lost, the hold stops counting.
            touchingInside = false;
        }
        return hasFocus;
    }

    private void onLongPress() {
        // Password text is never offered for copying.
        boolean canCopy = !passwordField && content.length() > 0;
        if (hasMenu && (canCopy || takesPaste)) {
            float itemH = baseHeight * 0.7f;
            float itemW = itemH * 2.6f;
            float y = bounds.y + bounds.height + itemH * 0.2f;
            // The menu sits just above the field, and goes below it when it would leave the top of
            // the screen: with a field top at 780, itemH 28 and a screen height of 800, y would be
            // 785.6 and reach 813.6, so it moves below.
            if (y + itemH > engine.height) {
                y = bounds.y - itemH * 1.2f;
            }
            float x = bounds.x;
            // Both items are cleared first, so an item not offered this time keeps zero width and
            // is neither drawn nor hit.
            menuCopyBounds.set(0, 0, 0, 0);
            menuPasteBounds.set(0, 0, 0, 0);
            if (canCopy) {
                menuCopyBounds.set(x, y, itemW, itemH);
                x += itemW * 1.1f;
            }
            if (takesPaste) {
                menuPasteBounds.set(x, y, itemW, itemH);
            }
            menuOpen = true;
        } else if (takesPaste) {
            engine.inputManager.requestPaste(this);
        }
    }

    private void setCursorFromTouch(float touchX) {
        // Expandable or empty fields, or a field whose font is not known yet, put the cursor at
        // the end.
        if (expandable || font == null || content.length() == 0) {
            cursor = content.length();
        } else {
            // The scale is set first because width measures at the font's current scale.
            font.getData().setScale(getFontScaleInUse());
            String text = displayText();
            float rel = touchX - (bounds.x + sidePadding);
            int start = Math.min(viewStart, text.length());
            int best = start;
            float prevWidth = 0;
            // Walks the char boundaries from viewStart, skipping the inside of a pair, and keeps
            // the last boundary whose midpoint with the previous one lies left of the touch, which
            // rounds to the nearest boundary. With 10-unit chars, rel 14 gives start+1 (midpoint
            // 15 > 14 stops the walk) and rel 16 gives start+2.
            for (int i = start + 1; i <= text.length(); i++) {
                if (i < text.length() && Character.isLowSurrogate(text.charAt(i))) {
                    continue;
                }
                float w = width(text, start, i);
                if ((w + prevWidth) * 0.5f > rel) {
                    break;
                }
                best = i;
                prevWidth = w;
            }
            cursor = best;
        }
        cursorBlinkAge = 0;
        engine.inputManager.syncCursor(this);
    }

    /** Key events from the InputManager while this field holds the focus. */
    boolean onKeyTyped(char c) {
        // Backspace deletes backwards and DEL (127) deletes forwards.
        if (c == '\b') {
            deleteBackward();
        } else if (c == 127) {
            deleteForward();
        } else if (c == '\n' || c == '\r') {
            // Shift+Enter inserts a newline in an expandable field; any other Enter submits.
            if (expandable && (Gdx.input.isKeyPressed(Keys.SHIFT_LEFT) || Gdx.input.isKeyPressed(Keys.SHIFT_RIGHT))) {
                insertText("\n");
            } else {
                submit();
            }
        } else if (c < 32) {
            // Other control chars return false and are left unconsumed.
            return false;
        } else {
            insertText(String.valueOf(c));
        }
        return true;
    }

    boolean onKeyDown(int keycode) {
        switch (keycode) {
            case Keys.LEFT:
                moveCursor(-1);
                return true;
            case Keys.RIGHT:
                moveCursor(1);
                return true;
            // HOME and END move the cursor without resetting the blink age.
            case Keys.HOME:
                cursor = 0;
                return true;
            case Keys.END:
                cursor = content.length();
                return true;
            case Keys.V:
                // Ctrl or SYM plus V pastes when allowed; a plain V returns false and is left to
                // onKeyTyped.
                boolean ctrl = Gdx.input.isKeyPressed(Keys.CONTROL_LEFT) || Gdx.input.isKeyPressed(Keys.CONTROL_RIGHT) || Gdx.input.isKeyPressed(Keys.SYM);
                if (ctrl && takesPaste) {
                    engine.inputManager.requestPaste(this);
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    // DRAWING

    private float getFontScaleInUse() {
        // A fontScale of 0, the default, means the shared fontScaleSmall.
        return fontScale > 0 ? fontScale : engine.game.assetProvider.fontScaleSmall;
    }

    private String displayText() {
        if (!passwordField) {
            return content;
        }
        // One bullet per char, so an emoji shows two bullets; '*' stands in when the font has no
        // U+2022 glyph.
        char bullet = font != null && font.getData().getGlyph('\u2022') != null ? '\u2022' : '*';
        char[] chars = new char[content.length()];
        Arrays.fill(chars, bullet);
        return new String(chars);
    }

    private float width(String text, int start, int end) {
        // Unwrapped width of text from start to end, measured at the font's current scale.
        scratch.setText(font, text, start, end, Color.WHITE, 0, Align.left, false, null);
        return scratch.width;
    }

    private float bottomPadding() {
        return sidePadding;
    }

    private float topPaddingInUse() {
        return topPaddingSet ? topPadding : sidePadding;
    }

    /** Rebuilds the glyph layout, the scroll position and the cursor offset when anything changed. */
    private void updateLayout() {
        boolean placeholder = content.length() == 0;
        String text = placeholder ? placeholderContent : displayText();
        float scale = getFontScaleInUse();
        float textWidth = Math.max(1f, bounds.width - sidePadding * 2f);
        // Example: on a blink-only frame the text, cursor, scale, width and placeholder state are
        // all equal, so nothing is measured again.
        if (text.equals(layoutText) && cursor == layoutCursor && scale == layoutScale && textWidth == layoutWidth && placeholder == layoutPlaceholder) {
            return;
        }
        layoutText = text;
        layoutCursor = cursor;
        layoutScale = scale;
        layoutWidth = textWidth;
        layoutPlaceholder = placeholder;
        Color color = placeholder ? placeholderFontColor : normalFontColor;
        float capHeight = font.getCapHeight();

        if (expandable) {
            // Wrapped; when taller than the maximum, the head is dropped so the end stays visible.
            float availHeight = Math.max(capHeight, expandMaxHeight - topPaddingInUse() - bottomPadding());
            viewStart = 0;
            layout.setText(font, text, color, textWidth, Align.left, true);
            if (layout.height > availHeight) {
                // Binary search for the smallest start index whose wrapped tail fits in
                // availHeight; the tail from lo is the longest ending that fits.
                int lo = 0, hi = text.length();
                while (lo < hi) {
                    int mid = (lo + hi) >>> 1;
                    scratch.setText(font, text, mid, text.length(), color, textWidth, Align.left, true, null);
                    if (scratch.height > availHeight) {
                        lo = mid + 1;
                    } else {
                        hi = mid;
                    }
                }
                int start = lo;
                // start the first visible line at a word boundary when one is close
                for (int i = start; i < Math.min(text.length(), start + 40); i++) {
                    char c = text.charAt(i);
                    if (c == ' ' || c == '\n') {
                        start = i + 1;
                        break;
                    }
                }
                // Never starts the view on the low half of a pair.
                if (start < text.length() && Character.isLowSurrogate(text.charAt(start))) {
                    start++;
                }
                viewStart = Math.min(start, text.length());
                layout.setText(font, text, viewStart, text.length(), color, textWidth, Align.left, true, null);
            }
            textHeight = layout.height;
            // Clamped to baseHeight and expandMaxHeight: with a base of 50, a maximum of 200 and
            // padding of 20, text 120 high gives 140, text 300 high gives 200 and empty text gives
            // 50.
            bounds.height = Math.max(baseHeight, Math.min(expandMaxHeight, textHeight + topPaddingInUse() + bottomPadding()));

            cursorX = 0;
            cursorLineY = 0;
            cursorInView = placeholder || cursor >= viewStart;
            if (!placeholder && cursor > viewStart) {
                scratch.setText(font, text, viewStart, cursor, color, textWidth, Align.left, true, null);
                // After a newline, or when nothing was measured, the cursor starts a new line at x
                // 0, the measured height minus one cap height below the top. Otherwise it sits at
                // the end of the last glyph run.
                if (text.charAt(cursor - 1) == '\n' || scratch.runs.size == 0) {
                    cursorLineY = -(scratch.height - capHeight);
                } else {
                    GlyphLayout.GlyphRun last = scratch.runs.peek();
                    cursorX = last.x + last.width;
                    cursorLineY = last.y;
                }
            }
        } else {
            // One line, scrolled sideways so the cursor stays in view.
            if (placeholder) {
                viewStart = 0;
            } else {
                // The view first jumps back when the cursor moved left of it, then moves forward
                // until the text up to the cursor fits. It then moves back while the text from one
                // char earlier to the end still fits, which fills the space freed by a deletion.
                viewStart = Math.min(viewStart, cursor);
                while (viewStart < cursor && width(text, viewStart, cursor) > textWidth) {
                    viewStart++;
                }
                while (viewStart > 0 && width(text, viewStart - 1, text.length()) <= textWidth) {
                    viewStart--;
                }
                if (viewStart > 0 && viewStart < text.length() && Character.isLowSurrogate(text.charAt(viewStart))) {
                    viewStart++;
                }
            }
            // The empty truncate string makes libGDX cut glyphs past textWidth with nothing
            // appended, so the right edge is clipped.
            layout.setText(font, text, viewStart, text.length(), color, textWidth, Align.left, false, "");
            textHeight = layout.height;
            cursorInView = true;
            cursorLineY = 0;
            // The cursor is drawn at the width of the visible text before it, or at the left edge.
            cursorX = placeholder || cursor <= viewStart ? 0 : width(text, viewStart, cursor);
        }

        // Emojis are placed for a text origin at (0, 0) and moved to the real origin at render.
        emojiOriginX = 0;
        emojiOriginY = 0;
        // No emojis are placed for placeholder or password text.
        if (placeholder || passwordField) {
            emojiDraws.clear();
        } else {
            engine.emojiPainter.findEmojis(layout, new Rectangle(0, -1, textWidth, 1), font, text.substring(viewStart), emojiDraws, false, false, false);
        }
    }

    public void render(SpriteBatch batch, BitmapFont font, float dt) {
        render(batch, font, dt, 1f, false);
    }

    /**
     * Draws the background, the text (the placeholder when empty, bullets for passwords), the
     * emojis, the blinking cursor while focused (unless hideCursor) and the open menu.
     */
    public void render(SpriteBatch batch, BitmapFont font, float dt, float alpha, boolean hideCursor) {
        renderAlpha = alpha;
        // A null font keeps the one from an earlier render or setFont; nothing is laid out or
        // drawn until one is known, or while alpha is 0.
        if (font != null) {
            this.font = font;
        }
        if (this.font == null || alpha <= 0f) {
            return;
        }
        try {
            // The scale is set on every render before any measuring, because the same font object
            // may be shared at other scales.
            this.font.getData().setScale(getFontScaleInUse());
            updateLayout();

            renderBackground(batch, alpha);

            float capHeight = this.font.getCapHeight();
            float textX = bounds.x + sidePadding;
            float textTop;
            // Top-aligned text starts one top padding below the top edge. Otherwise the caps are
            // centred: with height 60 and cap height 20, the baseline lies 40 above y and the caps
            // span 20 to 40.
            if (expandable || topPaddingSet) {
                textTop = bounds.y + bounds.height - topPaddingInUse();
            } else {
                textTop = bounds.y + (bounds.height + capHeight) * 0.5f;
            }

            Color color = content.length() == 0 ? placeholderFontColor : normalFontColor;
            // The colour of each run is rewritten every frame because the cached layout keeps the
            // colour it was built with, while alpha can change without a rebuild.
            for (GlyphLayout.GlyphRun run : layout.runs) {
                run.color.set(color.r, color.g, color.b, color.a * alpha);
            }
            this.font.draw(batch, layout, textX, textTop);

            // Emojis are moved only by the change of origin. After a rebuild the origin is 0, so
            // the whole offset is applied once.
            if (textX != emojiOriginX || textTop != emojiOriginY) {
                for (EmojiDraw emoji : emojiDraws) {
                    emoji.translate(textX - emojiOriginX, textTop - emojiOriginY);
                }
                emojiOriginX = textX;
                emojiOriginY = textTop;
            }
            for (EmojiDraw emoji : emojiDraws) {
                emoji.render(batch, dt, alpha * color.a);
            }

            // The cursor blinks 0.6 s on and 0.4 s off, starting from the last reset of the blink
            // age.
            if (hasFocus && !hideCursor && cursorInView && (cursorBlinkAge % 1f) < 0.6f) {
                float lineTop = textTop + cursorLineY;
                batch.setColor(normalFontColor.r, normalFontColor.g, normalFontColor.b, alpha);
                // The bar starts 1.3 cap heights below the line top and is 1.5 cap heights tall,
                // and at least one unit wide.
                batch.draw(engine.game.assetProvider.pane, textX + cursorX, lineTop - capHeight * 1.3f,
                        Math.max(1f, engine.mindim * 0.004f), capHeight * 1.5f);
            }

            if (menuOpen && hasFocus) {
                renderMenuItem(batch, menuCopyBounds, "copy", alpha);
                renderMenuItem(batch, menuPasteBounds, "paste", alpha);
            }
            // The batch colour is reset so later drawing is not tinted.
            batch.setColor(1, 1, 1, 1);
        } catch (Exception e) {
            SmartLog.logError("InputField render", e);
        }
    }

    private void renderBackground(SpriteBatch batch, float alpha) {
        if (useShapeBackground) {
            Color c = backgroundColor != null ? backgroundColor : new Color(0.2f, 0.2f, 0.2f, 0.9f);
            // Shapes are drawn with the SpriteBatch stopped, then the batch is restarted only if
            // it was drawing before, which leaves its state as it was.
            boolean drawing = batch.isDrawing();
            if (drawing) {
                batch.end();
            }
            Gdx.gl.glEnable(GL20.GL_BLEND);
            engine.shapeHelper.startShapeBatch(batch.getProjectionMatrix());
            // The radius is capped at half the shorter side, so a small field still gets a valid
            // rounded rectangle.
            float radius = Math.min(engine.mindim * 0.02f, Math.min(bounds.width, bounds.height) * 0.5f);
            engine.shapeHelper.drawRoundedRect(batch, c.r, c.g, c.b, c.a * alpha, bounds.x, bounds.y, bounds.width, bounds.height, radius, 1f);
            engine.shapeHelper.stopShapeBatch();
            if (drawing) {
                batch.begin();
            }
        } else if (backgroundTextureRegion != null) {
            Color c = backgroundColor != null ? backgroundColor : Color.WHITE;
            batch.setColor(c.r, c.g, c.b, c.a * alpha);
            batch.draw(backgroundTextureRegion, bounds.x, bounds.y, bounds.width, bounds.height);
        } else if (backgroundColor != null) {
            batch.setColor(backgroundColor.r, backgroundColor.g, backgroundColor.b, backgroundColor.a * alpha);
            batch.draw(engine.game.assetProvider.pane, bounds.x, bounds.y, bounds.width, bounds.height);
        }
    }

    private void renderMenuItem(SpriteBatch batch, Rectangle item, String text, float alpha) {
        // Items not offered have zero width and are skipped.
        if (item.width <= 0) {
            return;
        }
        batch.setColor(0.1f, 0.1f, 0.1f, 0.9f * alpha);
        batch.draw(engine.game.assetProvider.pane, item.x, item.y, item.width, item.height);
        font.setColor(1, 1, 1, alpha);
        // The label is centred both ways in the item box.
        font.draw(batch, text, item.x, item.y + (item.height + font.getCapHeight()) * 0.5f, item.width, Align.center, false);
    }
}
