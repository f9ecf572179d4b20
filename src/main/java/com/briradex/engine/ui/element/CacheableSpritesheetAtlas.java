/*
 * Holds the atlas half of a CacheableSpritesheet as a Cacheable flagged as non-image. When it is
 * marked loaded, it notifies the owning sheet. Drawing mirrors the sheet: the whole texture
 * stretched to the given bounds once loaded.
 */
package com.briradex.engine.ui.element;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Rectangle;
import com.briradex.engine.EngineController;
import com.briradex.engine.assets.Cacheable;

public class CacheableSpritesheetAtlas extends Cacheable {

    EngineController engine;

    CacheableSpritesheet spritesheet;
    String imageName;

    public TextureAtlas atlas;
    private int id;

    public CacheableSpritesheetAtlas(EngineController engine, CacheableSpritesheet spritesheet) {
        super(engine);

        // Clears the base-class image flag for this asset.
        isImage = false;

        this.engine = engine;
        this.spritesheet = spritesheet;
        bounds = new Rectangle(0,0,1,1);
    }

    public void setImageName(String imageName){
        this.imageName = imageName;
    }

    public void render(SpriteBatch batch, float delta, Rectangle fullBounds){
        setFilter();
        if(isLoaded == true){
            updateAge(delta);
            batch.setColor(1, 1, 1, alpha);
            batch.draw(texture, fullBounds.x, fullBounds.y, fullBounds.width, fullBounds.height);
        }
    }

    @Override
    public void setLoaded(boolean loaded, String imageName) {
        super.setLoaded(loaded, imageName);

        // The owning sheet is notified on every setLoaded call, whatever the loaded value is, and
        // only after the base class has updated its own state.
        spritesheet.onAtlasLoaded();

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
