package com.briradex.engine.assets;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;

/**
 * Base of every lazily downloaded and loaded image. The AssetCacher finds, downloads and loads the
 * file, then calls setLoaded(true, savePath); from then on the texture is drawn, fading in.
 */
public class Cacheable {

    /** Fade-in speed: alpha rises by this much per second, so a fresh image is opaque after 1/3 s. */
    static final float FADE_IN_SPEED = 3f;

    EngineController engine;

    public Texture texture;
    public TextureRegion region;
    public Rectangle bounds;
    public AssetSheet.DynamicAsset dynamicAsset;
    public String savePath;

    public boolean isLoaded;
    public boolean isFiltered;
    public boolean errorLoading;
    // False for data that is cached the same way but is not a picture (for example an atlas).
    public boolean isImage = true;

    public float alpha;
    public float widthOverHeight = 1f;

    float loadingAge;

    public Cacheable(EngineController engine) {
        this.engine = engine;
        bounds = new Rectangle(0, 0, 1, 1);
    }

    /**
     * Called by the AssetCacher once the AssetManager holds the file at path. Takes the texture,
     * its aspect ratio and a full region, and restarts the fade-in.
     */
    public void setLoaded(boolean loaded, String path) {
        savePath = path;

        // The texture is taken only if the AssetManager really holds it. Otherwise any texture set
        // earlier stays in place.
        if (loaded && path != null && engine.assetCacher.assetManager.isLoaded(path, Texture.class)) {
            texture = engine.assetCacher.assetManager.get(path, Texture.class);
        }

        // A load reported without a texture still counts as not loaded, so nothing is drawn.
        isLoaded = loaded && texture != null;
        isFiltered = false;
        // Resetting isFiltered lets setFilter reach the new texture. Resetting alpha restarts the
        // fade-in.
        alpha = 0;

        if (texture != null) {
            errorLoading = false;
            // Aspect ratio, e.g. 800x400 gives 2.
            widthOverHeight = (float) texture.getWidth() / (float) texture.getHeight();
            region = new TextureRegion(texture);
        }
    }

    public void onErrorLoading() {
        SmartLog.log("Cacheable onErrorLoading() " + savePath);
        errorLoading = true;
    }

    public boolean isReadyToRender() {
        return isLoaded && texture != null;
    }

    public void updateAge(float delta) {
        if (alpha < 1f) {
            // At 60 fps, delta 0.0167 adds about 0.05 per frame.
            alpha += delta * FADE_IN_SPEED;
            if (alpha > 1f) {
                alpha = 1f;
            }
        }
    }

    public float getAlpha() {
        return alpha;
    }

    /**
     * The region follows the texture: some callers hand a texture over directly (an avatar sharing
     * another's), and get a full region of it.
     */
    public TextureRegion getRegion() {
        if (texture != null && (region == null || region.getTexture() != texture)) {
            region = new TextureRegion(texture);
        }
        return region;
    }

    public float getWidthOverHeight() {
        return widthOverHeight;
    }

    /**
     * Switches to linear filtering once, on the first call after the texture has loaded.
     */
    public void setFilter() {
        if (!isFiltered && isLoaded && texture != null) {
            texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            isFiltered = true;
        }
    }

    /**
     * Draws at the given width; the height follows the image's own aspect ratio.
     */
    public void render(SpriteBatch batch, float delta, float x, float y, float width) {
        // For example, width 300 with ratio 2 gives height 150.
        render(batch, delta, x, y, width, width / widthOverHeight);
    }

    /**
     * Draws stretched into the rectangle, which also becomes the hit bounds. Nothing is drawn until
     * loaded.
     */
    public void render(SpriteBatch batch, float delta, float x, float y, float width, float height) {
        setFilter();
        // Bounds are set even before loading, so the loading placeholder and hit tests use this
        // rectangle.
        bounds.set(x, y, width, height);

        if (isReadyToRender()) {
            updateAge(delta);
            batch.setColor(1, 1, 1, alpha);
            draw(batch, x, y, width, height);
        }
    }

    /**
     * Draws the image as large as fits inside box at its own aspect ratio, centred; bounds gets the
     * drawn rectangle. alphaStrength multiplies the fade-in alpha.
     */
    public void renderInBox(SpriteBatch batch, float delta, Rectangle box, float alphaStrength) {
        setFilter();

        if (isReadyToRender()) {
            updateAge(delta);
            // Bounds change only once ready. Until then they keep whatever was set last.
            fitRectangleInsideAnother(box, bounds, widthOverHeight);
            batch.setColor(1, 1, 1, alpha * alphaStrength);
            draw(batch, bounds.x, bounds.y, bounds.width, bounds.height);
        }
    }

    /**
     * Placeholder shown over bounds while the picture is still on its way: a grey pane that pulses
     * gently, and holds still once loading has failed.
     */
    public void renderPicLoading(SpriteBatch batch, float delta) {
        if (engine.game == null || engine.game.assetProvider == null || engine.game.assetProvider.pane == null) {
            return;
        }

        loadingAge += delta;

        float pulseAlpha = 0.3f;
        if (!errorLoading) {
            // The alpha swings between 0.15 and 0.45, one cycle about every 1.57 s.
            pulseAlpha = 0.3f + 0.15f * MathUtils.sin(loadingAge * 4f);
        }

        batch.setColor(0.75f, 0.75f, 0.75f, pulseAlpha);
        batch.draw(engine.game.assetProvider.pane, bounds.x, bounds.y, bounds.width, bounds.height);
        batch.setColor(1, 1, 1, 1);
    }

    /**
     * Returns true when the image was tapped. Plain images take no input; tappable ones override it.
     */
    public boolean checkInput() {
        return false;
    }

    /**
     * Sets inRect to the largest rectangle of the ratio widthOverHeight that fits in outer, centred
     * in it. For example, outer 200x100 with ratio 1 gives a 100x100 square at x + 50.
     */
    protected static void fitRectangleInsideAnother(Rectangle outer, Rectangle inRect, float widthOverHeight) {
        if (outer.width / outer.height > widthOverHeight) {
            inRect.height = outer.height;
            inRect.width = inRect.height * widthOverHeight;
        } else {
            inRect.width = outer.width;
            inRect.height = inRect.width / widthOverHeight;
        }

        inRect.x = (outer.x + outer.width * 0.5f) - inRect.width * 0.5f;
        inRect.y = (outer.y + outer.height * 0.5f) - inRect.height * 0.5f;
    }

    /**
     * Draws the sheet copy when the image has one (AssetSheet), else the texture itself.
     */
    private void draw(SpriteBatch batch, float x, float y, float width, float height) {
        // A sheet copy, when present, is drawn instead of the texture.
        if (dynamicAsset != null) {
            batch.draw(dynamicAsset.textureRegion, x, y, width, height);
        } else {
            batch.draw(texture, x, y, width, height);
        }
    }
}
