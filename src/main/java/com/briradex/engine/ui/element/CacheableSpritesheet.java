/*
 * Pairs a cacheable sheet image with a companion CacheableSpritesheetAtlas that it creates and
 * owns. The sheet's own texture loads through the base class, and once loaded it exposes a region
 * covering the whole texture. startAtlasLoading hands the atlas to the engine's asset cacher under
 * the name given to setAtlasImageName, so that name must be set first. When the atlas finishes, it
 * calls back into onAtlasLoaded.
 */
package com.briradex.engine.ui.element;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.assets.Cacheable;

import java.util.ArrayList;
import java.util.List;

public class CacheableSpritesheet extends Cacheable {

    String imageName;

    public boolean hasStartedAtlasLoading;

    List<TextureRegion> regions = new ArrayList<TextureRegion>();
    List<String> regionNames = new ArrayList<String>();

    EngineController engine;

    public CacheableSpritesheetAtlas atlas;
    private int id;

    public CacheableSpritesheet(EngineController engine) {
        super(engine);
        this.engine = engine;
        // A unit rectangle, so the bounds are non-null before any real size is known.
        bounds = new Rectangle(0,0,1,1);

        // The atlas keeps a reference back to this sheet so its setLoaded can report completion
        // here.
        atlas = new CacheableSpritesheetAtlas(engine, this);
    }

    public void setAtlasImageName(String name){
        atlas.setImageName(name);

        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    public void addRegionName(String name){
        regionNames.add(name);
    }

    public void setImageName(String imageName){
        this.imageName = imageName;
    }

    /**
     * Draws the whole texture stretched to fullBounds at the current alpha. Nothing is drawn, and
     * age does not advance, until the texture has loaded.
     */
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

        // Reads texture as it stands after the base call, so the base class must have assigned it
        // by then.
        region = new TextureRegion(texture, 0, 0, texture.getWidth(), texture.getHeight());

    }

    public void startAtlasLoading(){
        // Marked before the request so callers can tell loading has begun, even if it completes
        // later.
        hasStartedAtlasLoading = true;
        engine.assetCacher.loadCachableAsset(atlas.imageName, atlas);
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

    public void onAtlasLoaded() {

        SmartLog.log("SPRITESHEET FINISHED LOADING");

    }
}
