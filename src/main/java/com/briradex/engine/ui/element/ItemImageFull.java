/*
 * Draws a loadable image from the Cacheable base texture with no placeholder, so every render
 * overload draws nothing until the image is loaded. Each overload first calls setFilter, which
 * applies linear filtering once after load, and the x/y overloads also record the drawn rectangle
 * in the inherited bounds.
 */
package com.briradex.engine.ui.element;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.assets.AssetSheet;
import com.briradex.engine.assets.Cacheable;

public class ItemImageFull extends Cacheable {

    /**
     * This public field hides any inherited field of the same name for code that goes through an
     * ItemImageFull reference.
     */
    public AssetSheet.DynamicAsset dynamicAsset;

    EngineController game;
    String imageName;
    private int id;

    public ItemImageFull(EngineController game) {
        super(game);
        this.game = game;
        // Gives each instance its own inherited bounds rectangle, which the x/y overloads
        // overwrite on each call.
        bounds = new Rectangle(0,0,1,1);
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    /**
     * Draws into the given rectangle without storing it in bounds.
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
    }

    @Override
    public void setLoaded(boolean loaded, String source) {
        // After the base update, region is rebuilt to span the whole texture on every call,
        // whatever the loaded flag.
        super.setLoaded(loaded, source);
        region = new TextureRegion(
                texture,
                0,
                0,
                texture.getWidth(),
                texture.getHeight()
        );
    }

    @Override
    public void render(SpriteBatch batch, float delta, float x, float y, float width, float height) {
        setFilter();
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
    }

    @Override
    public void setFilter() {
        // isFiltered limits this to a single call once the texture is loaded; before then the
        // check repeats each frame.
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
            // Base alpha times the caller's alpha, e.g. 0.8 * 0.5 draws at 0.4.
            batch.setColor(1, 1, 1, this.alpha * alpha);
            batch.draw(
                    texture,
                    x,
                    y,
                    width,
                    height
            );
        }
    }

    @Override
    public void render(SpriteBatch batch, float delta, float x, float y, float width) {
        setFilter();
        // Height follows from the inherited widthOverHeight, e.g. width 240 at ratio 0.75 gives
        // 320.
        bounds.set(x, y, width, width / widthOverHeight);
        if(isLoaded) {
            updateAge(delta);
            batch.setColor(1, 1, 1, alpha);
            batch.draw(
                    texture,
                    x,
                    y,
                    width,
                    width / widthOverHeight
            );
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
