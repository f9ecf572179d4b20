/*
 * Draws a loaded texture as a thumbnail through several render overloads, each of which applies
 * linear filtering once and then draws only while the inherited isLoaded flag is true, tinted
 * white at the inherited alpha. Texture, load state, bounds and fade state come from Cacheable;
 * setLoaded adds a full-texture region once the base class has recorded the load. Image name and
 * id are plain tags that callers set and read back.
 */
package com.briradex.engine.ui.element;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.assets.Cacheable;

public class ItemImageThumbnail extends Cacheable {

    private int id;

    String imageName;
    EngineController game;

    public ItemImageThumbnail(EngineController game) {
        super(game);
        this.game = game;
        // Starts as a 1x1 rectangle so the overloads that call bounds.set always have an object to
        // write into, even before the first draw.
        bounds = new Rectangle(0, 0, 1, 1);
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    /**
     * Unlike the other overloads, this one leaves bounds unchanged and draws straight into the
     * caller's rectangle.
     */
    public void render(SpriteBatch batch, float delta, Rectangle rect) {
        setFilter();
        if (isLoaded) {
            updateAge(delta);

            batch.setColor(1.0f, 1.0f, 1.0f, alpha);
            batch.draw(texture, rect.x, rect.y, rect.width, rect.height);
        }
    }

    @Override
    public void setLoaded(boolean isLoaded, String fileName) {
        super.setLoaded(isLoaded, fileName);
        // Runs after the super call because it dereferences texture; the region covers the whole
        // texture from 0,0 to its full width and height.
        region = new TextureRegion(texture, 0, 0, texture.getWidth(), texture.getHeight());
    }

    public void render(SpriteBatch batch, float delta, float x, float y, float width, float height) {
        setFilter();
        // Bounds are recorded even before the texture loads, so the layout position is known while
        // nothing is drawn yet.
        bounds.set(x, y, width, height);
        if (isLoaded) {
            updateAge(delta);
            batch.setColor(1.0f, 1.0f, 1.0f, alpha);
            batch.draw(texture, x, y, width, height);
        }
    }

    public void setFilter() {
        // Before the load this does nothing and is retried on each render; after it succeeds,
        // isFiltered keeps it from running again.
        if (!isFiltered && isLoaded) {
            SmartLog.logMethod();
            texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            isFiltered = true;
        }
    }

        public void render(SpriteBatch batch, float delta, float x, float y, float width, float height, float alphaOverride) {
        setFilter();
        bounds.set(x, y, width, height);
        if (isLoaded) {
            updateAge(delta);
            // alphaOverride scales the inherited alpha, for example 0.8 times 0.5 draws at 0.4.
            batch.setColor(1.0f, 1.0f, 1.0f, alpha * alphaOverride);
            batch.draw(texture, x, y, width, height);
        }
    }


    public void render(SpriteBatch batch, float delta, float x, float y, float width) {
        setFilter();
        // Height comes from the aspect ratio, so a width of 200 with widthOverHeight 2 gives a
        // height of 100.
        bounds.set(x, y, width, width / widthOverHeight);
        if (isLoaded) {
            updateAge(delta);
            batch.setColor(1.0f, 1.0f, 1.0f, alpha);
            batch.draw(texture, x, y, width, width / widthOverHeight);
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
