package com.briradex.engine.ui;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.ui.element.EmojiAnimListener;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Finds emojis inside laid-out text and draws their images over the gaps that the placeholder
 * glyphs (reserved by the asset provider) leave in the layout.
 */
public class EmojiPainter {

    EngineController engine;

    /** Unicode sequence (one or two UTF-16 code units, or more for extra acceptors) to emoji. */
    Map<String, Emoji> emojiMap;
    /** First code unit of every registered sequence, for a quick check of whether text can hold an emoji. */
    Set<Character> startChars;
    /**
     * Length of the longest registered sequence, so the matcher never tries substrings longer than
     * any key.
     */
    int maxSequenceLength;

    /** Drawn for a high surrogate that starts no registered sequence. Assigned by the asset provider. */
    public Emoji defaultEmoji;

    public EmojiPainter(EngineController engine) {
        this.engine = engine;
    }

    /**
     * Must run before submitAsset. It also drops all earlier registrations and the default emoji.
     */
    public void init() {
        emojiMap = new HashMap<String, Emoji>();
        startChars = new HashSet<Character>();
        // Set to 1 so a single code unit is always tried, even before anything is registered.
        maxSequenceLength = 1;
        defaultEmoji = null;
    }

    /**
     * Registers an emoji image for its unicode sequence. animClass may be null; otherwise it must
     * implement EmojiAnimListener and have the constructor (Emoji, EngineController, Integer).
     */
    public Emoji submitAsset(TextureRegion region, String unicode, Class animClass) {
        // The Emoji is created even for an empty or null sequence, but such a sequence is never
        // stored and never matches text.
        Emoji emoji = new Emoji(region, unicode, animClass);
        addSequence(emoji, unicode);
        return emoji;
    }

    /** Lets another sequence (e.g. with a variation selector) draw an already registered emoji. */
    public void registerEmojiExtraAcceptor(Emoji emoji, String unicode) {
        // Shares the same Emoji object, so both sequences draw the same image and animation class.
        addSequence(emoji, unicode);
    }

    private void addSequence(Emoji emoji, String unicode) {
        // Empty or null sequences are ignored, so the charAt(0) call below cannot fail.
        if (unicode == null || unicode.length() == 0) {
            return;
        }
        // If a sequence is registered twice, the last emoji wins. startChars never shrinks.
        emojiMap.put(unicode, emoji);
        startChars.add(unicode.charAt(0));
        if (unicode.length() > maxSequenceLength) {
            maxSequenceLength = unicode.length();
        }
    }

    /**
     * Walks the glyph runs of a layout that is drawn with its top-left at (paddedBounds.x,
     * paddedBounds.y + paddedBounds.height) and adds one EmojiDraw per emoji found. The glyph ids
     * in the runs are the UTF-16 code units, so sequences are matched on the runs themselves and
     * survive wrapping and truncation. content is only used to skip text that cannot hold an
     * emoji. Unless append is set, out is cleared first. run.x already holds the horizontal
     * alignment in this libGDX version, so centered and rightAligned need no extra offset.
     */
    public void findEmojis(GlyphLayout layout, Rectangle paddedBounds, BitmapFont font, String content, List<EmojiDraw> out,
                           boolean append, boolean centered, boolean rightAligned) {
        if (!append) {
            out.clear();
        }
        // out is already cleared at this point, so text without emojis leaves no stale draws.
        if (layout == null || content == null || !mayContainEmoji(content)) {
            return;
        }

        float top = paddedBounds.y + paddedBounds.height;
        float capHeight = font.getCapHeight();
        int emojiNum = 0;

        for (GlyphLayout.GlyphRun run : layout.runs) {
            int count = run.glyphs.size;
            // Glyph ids are UTF-16 code units, so each run becomes a char array that is matched
            // like a string.
            char[] ids = new char[count];
            float[] penX = new float[count + 1];
            float x = 0;
            for (int i = 0; i < count; i++) {
                ids[i] = (char) run.glyphs.get(i).id;
                x += run.xAdvances.get(i);
                // penX[i] is the sum of xAdvances[0..i]. Example: advances 2, 10, 10, 5 for three
                // glyphs give penX 2, 12, 22 and penX[3] = 27.
                penX[i] = x;
            }
            // The extra slot gives the last glyph of a run a width. It is 0 when the run has no
            // trailing advance.
            penX[count] = x + (run.xAdvances.size > count ? run.xAdvances.get(count) : 0);

            int i = 0;
            while (i < count) {
                Emoji emoji = null;
                int matched = 0;
                // Tries the longest sequence first, so a sequence with a variation selector wins
                // over its shorter prefix.
                for (int len = Math.min(maxSequenceLength, count - i); len > 0; len--) {
                    Emoji e = emojiMap.get(new String(ids, i, len));
                    if (e != null) {
                        emoji = e;
                        matched = len;
                        break;
                    }
                }
                // An unregistered surrogate pair still gets the default image. Both halves are
                // consumed so the low surrogate is not matched again.
                if (emoji == null && Character.isHighSurrogate(ids[i]) && defaultEmoji != null) {
                    emoji = defaultEmoji;
                    matched = (i + 1 < count && Character.isLowSurrogate(ids[i + 1])) ? 2 : 1;
                }
                if (emoji == null) {
                    i++;
                    continue;
                }

                // The emoji is a square as wide as the gap its placeholder glyphs leave, centred on
                // the middle of the cap height of its line.
                float size = penX[i + matched] - penX[i];
                // Example: a pair at glyphs 0 and 1 with penX 2, 12, 22 gives a size of 22 - 2 =
                // 20.
                float lineTop = top + run.y;
                float centerY = lineTop - capHeight * 0.5f;
                // run.x is added, so alignment and indentation carry over to the emoji.
                Rectangle bounds = new Rectangle(paddedBounds.x + run.x + penX[i], centerY - size * 0.5f, size, size);
                // emojiNum counts from 0 within this call and across all runs, even when
                // appending.
                out.add(new EmojiDraw(engine, emoji, bounds, emojiNum));
                emojiNum++;
                i += matched;
            }
        }
    }

    private boolean mayContainEmoji(String content) {
        for (int i = 0; i < content.length(); i++) {
            char c = content.charAt(i);
            // Any high surrogate counts, so the default emoji can still be reached for
            // unregistered pairs.
            if (Character.isHighSurrogate(c) || startChars.contains(c)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A registered emoji: its image, its unicode sequence and an optional animation class.
     */
    public static class Emoji {
        TextureRegion region;
        String unicode;
        Class animClass;

        /**
         * region may be null. EmojiDraw then draws nothing for this emoji.
         */
        public Emoji(TextureRegion region, String unicode, Class animClass) {
            this.region = region;
            this.unicode = unicode;
            this.animClass = animClass;
        }

        public TextureRegion getRegion() {
            return region;
        }
    }

    /**
     * One emoji placed on screen. It holds absolute coordinates, so its owner shifts it with
     * translate when the text moves. An animated emoji builds its animation on the first render.
     */
    public static class EmojiDraw {
        EngineController engine;
        Emoji emoji;
        Rectangle bounds;
        int emojiNum;
        Sprite sprite;
        EmojiAnimListener anim;
        boolean animFailed;
        float age;

        public EmojiDraw(EngineController engine, Emoji emoji, Rectangle bounds, int emojiNum) {
            this.engine = engine;
            this.emoji = emoji;
            this.bounds = bounds;
            this.emojiNum = emojiNum;
        }

        /**
         * Needed because bounds are absolute. Call it whenever the owning text moves.
         */
        public void translate(float dx, float dy) {
            bounds.x += dx;
            bounds.y += dy;
        }

        public void render(SpriteBatch batch, float dt, float alpha) {
            // An emoji without a region draws nothing and never builds its animation.
            if (emoji.region == null) {
                return;
            }
            if (sprite == null) {
                // Built on the first render and reused after that.
                sprite = new Sprite(emoji.region);
            }
            age += dt;
            // Pop-in: grows from nothing to full size in 0.2 s.
            float animAlpha = age * 5f;
            if (animAlpha > 1f) {
                animAlpha = 1f;
            }

            // animFailed stops a failed reflective construction from being retried and logged
            // every frame. The static draw below is used instead.
            if (emoji.animClass != null && anim == null && !animFailed) {
                try {
                    anim = (EmojiAnimListener) emoji.animClass
                            .getConstructor(Emoji.class, EngineController.class, Integer.class)
                            .newInstance(emoji, engine, Integer.valueOf(emojiNum));
                } catch (Exception e) {
                    animFailed = true;
                    SmartLog.logError("EmojiDraw anim " + emoji.animClass.getName(), e);
                }
            }

            if (anim != null) {
                // The animation draws the emoji itself, given the pop-in factor and the caller's
                // alpha.
                anim.render(batch, dt, animAlpha, alpha, bounds, sprite, engine);
            } else {
                float w = bounds.width * animAlpha;
                float h = bounds.height * animAlpha;
                batch.setColor(1, 1, 1, alpha);
                // Scaled around the centre of bounds, so the pop-in grows outward from the middle.
                batch.draw(emoji.region, bounds.x + (bounds.width - w) * 0.5f, bounds.y + (bounds.height - h) * 0.5f, w, h);
            }
            // Resets to opaque white so later draws on this batch are not faded by alpha.
            batch.setColor(1, 1, 1, 1);
        }
    }
}
