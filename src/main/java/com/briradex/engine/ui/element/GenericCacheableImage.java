/*
 * Draws a loadable image whose texture and load state come from the Cacheable base. Once loaded it
 * draws the texture, or a cropped region of it, at the base alpha. Until then it fades in a
 * grey-tinted placeholder, if one is set. Every render path first calls setFilter, so linear
 * filtering is applied on the first frame after loading. renderCutRegion goes through
 * setCutRegionIfLoaded, which builds a crop matching the target aspect ratio and reuses it until
 * the ratio changes. All render overloads share one field for the placeholder fade level.
 */
package com.briradex.engine.ui.element;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.assets.Cacheable;

public class GenericCacheableImage extends Cacheable {

    EngineController game;
    public TextureRegion loadingPlaceholder;
    public TextureRegion cutRegion;
    /**
     * Aspect ratio the current cutRegion was built for; it starts at 0, so the first call with any
     * non-zero ratio builds a region.
     */
    float cutRegionWidthOverHeight;
    /**
     * Placeholder opacity, raised by 4 per second of frame time and capped at 1, so it reaches
     * full opacity after 0.25 s; this class never resets it.
     */
    float loadingPlaceholderAlpha;
    String imageName;
    private int id;

    public GenericCacheableImage(EngineController game) {
        super(game);
        this.game = game;
        // Gives each instance its own inherited bounds rectangle, which the x/y render overloads
        // overwrite on each call.
        bounds = new Rectangle(0,0,1,1);
    }

    public void setLoadingPlaceholder(TextureRegion placeholder) {
        this.loadingPlaceholder = placeholder;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    /**
     * Draws into the given rectangle without copying it into the stored bounds, unlike the x/y
     * overloads.
     */
    public void render(SpriteBatch batch, float delta, Rectangle bounds) {
        setFilter();

        if(isLoaded) {
            updateAge(delta);
            batch.setColor(1, 1, 1, alpha);
            batch.draw(
                    texture,
                    bounds.x,
                    bounds.y,
                    bounds.width,
                    bounds.height
            );
        }
        else {
            if (loadingPlaceholder != null) {
                loadingPlaceholderAlpha += 4 * delta;
                if(loadingPlaceholderAlpha > 1) {
                    loadingPlaceholderAlpha = 1;
                }
                // The tint scales the placeholder colours to 75% while its alpha fades in.
                batch.setColor(0.75f, 0.75f, 0.75f, loadingPlaceholderAlpha);
                batch.draw(loadingPlaceholder, bounds.x, bounds.y, bounds.width, bounds.height);
            }
        }
    }

    @Override
    public void setLoaded(boolean loaded, String source) {
        // The base update runs first; region is then rebuilt to span the whole texture on every
        // call, whatever the loaded flag.
        super.setLoaded(loaded, source);
        region = new TextureRegion(
                texture,
                0,
                0,
                texture.getWidth(),
                texture.getHeight()
        );
    }

    /**
     * Builds cutRegion, a crop of the texture with the given width-to-height ratio, only when the
     * base reports it is ready to render and the ratio differs from the cached one.
     */
    public void setCutRegionIfLoaded(float widthOverHeight) {
        if(isReadyToRender()) {
            if(cutRegionWidthOverHeight != widthOverHeight) {
                this.cutRegionWidthOverHeight = widthOverHeight;
                // Height the crop would need at full texture width; e.g. a 1000x800 texture at
                // ratio 2.0 needs 500 rows, which fits, while ratio 0.5 would need 2000 and takes
                // the branch below.
                float trueCutHeight = texture.getWidth() / widthOverHeight;
                if(trueCutHeight > texture.getHeight()) {
                    // Target is narrower than the texture: keep full height and cut a centred
                    // strip of the requested ratio instead.
                    float trueCutWidth = texture.getHeight() * widthOverHeight;
                    // For 1000x800 at ratio 0.5 the width is 400, starting at column (1000 - 400)
                    // / 2 = 300.
                    cutRegion = new TextureRegion(
                            texture,
                            (int)((texture.getWidth() - trueCutWidth) / 2),
                            0,
                            (int)trueCutWidth,
                            texture.getHeight()
                    );
                    // The return skips the full-width crop below; the cached ratio was already
                    // updated above.
                    return;
                }
                // Spare rows are split 90/10: in the 1000x800 example at ratio 2.0 there are 300
                // spare rows, so the crop starts at row 270 and leaves 30 rows past its end.
                float finalCutHeight = (texture.getHeight() - trueCutHeight) * 0.9f;

                cutRegion = new TextureRegion(
                        texture,
                        0,
                        (int)finalCutHeight,
                        texture.getWidth(),
                        (int)trueCutHeight
                );
            }
        }
    }

    @Override
    public void render(SpriteBatch batch, float delta, float x, float y, float width, float height) {
        setFilter();
        // Stores the draw rectangle in the inherited bounds before drawing, even while not loaded.
        bounds.set(x, y, width, height);
        if(isLoaded) {
            updateAge(delta);
            batch.setColor(1, 1, 1, alpha);
            batch.draw(
                    texture,
                    x,
                    y,
                    width,
                    height
            );
        }
        else {
            if (loadingPlaceholder != null) {
                loadingPlaceholderAlpha += 4 * delta;
                if(loadingPlaceholderAlpha > 1) {
                    loadingPlaceholderAlpha = 1;
                }
                batch.setColor(0.75f, 0.75f, 0.75f, loadingPlaceholderAlpha);
                batch.draw(loadingPlaceholder, x, y, width, height);
            }
        }
    }

    @Override
    public void setFilter() {
        // isFiltered keeps this to a single call; before loading nothing happens, so the check
        // repeats each frame until the texture is loaded.
        if(!isFiltered && isLoaded) {
            SmartLog.logMethod();
            texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            isFiltered = true;
        }
    }

    public void render(SpriteBatch batch, float delta, float x, float y, float width, float height, float alpha) {
        setFilter();
        bounds.set(x, y, width, height);
        if(isLoaded) {
            updateAge(delta);
            // Base alpha is multiplied by the caller's alpha, e.g. 0.8 * 0.5 draws at 0.4; the
            // placeholder below ignores the caller's alpha.
            batch.setColor(1, 1, 1, this.alpha * alpha);
            batch.draw(
                    texture,
                    x,
                    y,
                    width,
                    height
            );
        }
        else {
            if (loadingPlaceholder != null) {
                loadingPlaceholderAlpha += 4 * delta;
                if(loadingPlaceholderAlpha > 1) {
                    loadingPlaceholderAlpha = 1;
                }
                batch.setColor(0.75f, 0.75f, 0.75f, loadingPlaceholderAlpha);
                batch.draw(loadingPlaceholder, x, y, width, height);
            }
        }
    }

    public void renderCutRegion(SpriteBatch batch, float delta, Rectangle renderBounds) {
        setFilter();
        // Ratio of the target rectangle, e.g. 400x200 gives 2.0, so the crop is rebuilt only when
        // the target shape changes.
        setCutRegionIfLoaded(renderBounds.width / renderBounds.height);
        if(isLoaded) {
            updateAge(delta);
            batch.setColor(1, 1, 1, alpha);
            batch.draw(
                    cutRegion,
                    renderBounds.x,
                    renderBounds.y,
                    renderBounds.width,
                    renderBounds.height
            );
        }
        else {
            if (loadingPlaceholder != null) {
                loadingPlaceholderAlpha += 4 * delta;
                if(loadingPlaceholderAlpha > 1) {
                    loadingPlaceholderAlpha = 1;
                }
                batch.setColor(0.75f, 0.75f, 0.75f, loadingPlaceholderAlpha);
                batch.draw(loadingPlaceholder, renderBounds.x, renderBounds.y, renderBounds.width, renderBounds.height);
            }
        }
    }

    @Override
    public void render(SpriteBatch batch, float delta, float x, float y, float width) {
        setFilter();
        // Height follows from the width and the inherited widthOverHeight, e.g. width 300 at ratio
        // 1.5 gives 200.
        bounds.set(x, y, width, width / widthOverHeight);
        if(isLoaded) {
            updateAge(delta);
            batch.setColor(1, 1, 1, alpha);
            // A dynamic asset, when set, is drawn instead of the texture at the same size.
            if(dynamicAsset != null) {
                batch.draw(
                        dynamicAsset.textureRegion,
                        x,
                        y,
                        width,
                        width / widthOverHeight
                );
            }
            else {
                batch.draw(
                        texture,
                        x,
                        y,
                        width,
                        width / widthOverHeight
                );
            }
        }
        else {
            if (loadingPlaceholder != null) {
                loadingPlaceholderAlpha += 4 * delta;
                if(loadingPlaceholderAlpha > 1) {
                    loadingPlaceholderAlpha = 1;
                }
                batch.setColor(0.75f, 0.75f, 0.75f, loadingPlaceholderAlpha);
                // The placeholder is drawn as a width-by-width square, not at the image's computed
                // height.
                batch.draw(loadingPlaceholder, x, y, width, width);
            }
        }
    }

    public String getImageName() {
        return imageName;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
