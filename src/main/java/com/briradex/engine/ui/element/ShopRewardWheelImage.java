/*
 * Draws a shop reward wheel texture with render overloads that draw nothing before the texture
 * loads. The overloads given x, y and size record that rectangle in bounds, whether or not they
 * draw. Before drawing, each render lets setFilter() switch a newly loaded texture to linear
 * filtering once.
 */
package com.briradex.engine.ui.element;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.assets.Cacheable;

public class ShopRewardWheelImage extends Cacheable {

    String imageName;
    EngineController game; 
    private int id;
    
    public ShopRewardWheelImage(EngineController game) {
        super(game);
        this.game = game;
        bounds = new Rectangle(0,0,1,1);
    }

    public void setImageName(String imageName) {
        SmartLog.log("ShopRewardWheelImage setImageName: " + imageName);
        this.imageName = imageName;
    }

    /**
     * Draws into the caller's rectangle without touching bounds, at the image's own alpha.
     */
    public void render(SpriteBatch batch, float deltaTime, Rectangle rect) {
        this.setFilter();
        if(isLoaded) {
            updateAge(deltaTime);
            batch.setColor(1,1,1,alpha);
            batch.draw(texture, rect.x, rect.y, rect.width, rect.height);
        }
    }
    
    @Override
    public void setLoaded(boolean loaded, String imageName) {
        super.setLoaded(loaded, imageName);
        float yOffset = texture.getHeight()*0.70946f;
        // The region spans the full texture; the render methods draw the texture directly.
        region = new TextureRegion(texture, 0, 0, texture.getWidth(), texture.getHeight());
    }
    
    @Override
    public void render(SpriteBatch batch, float delta, float x, float y, float width, float height) {
        this.setFilter();
        bounds.set(x, y, width, height);
        if(isLoaded) {
            updateAge(delta);
            batch.setColor(1,1,1,alpha);
            batch.draw(texture, x, y, width, height);
        }
    }
    
    @Override
    public void setFilter() {
        // The isFiltered flag makes this run once per loaded texture, even though every render
        // calls it.
        if(!isFiltered && isLoaded) {
            SmartLog.logMethod();
            texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            isFiltered = true;
        }
    }
    
    public void render(SpriteBatch batch, float delta, float x, float y, float width, float height, float alpha) {
        this.setFilter();
        bounds.set(x, y, width, height);
        if(isLoaded) {
            updateAge(delta);
            // The passed alpha scales the image's own, so 1.0 times 0.25 draws at 0.25.
            batch.setColor(1,1,1,this.alpha * alpha);
            batch.draw(texture, x, y, width, height);
        }
    }
    
    @Override
    public void render(SpriteBatch batch, float delta, float x, float y, float width) {
        this.setFilter();
        // Height follows widthOverHeight, so 120 wide at a ratio of 2 gives 60 high.
        bounds.set(x, y, width, width/widthOverHeight);
        if(isLoaded) {
            updateAge(delta);
            batch.setColor(1, 1, 1, alpha);
            batch.draw(texture, x, y, width, width/widthOverHeight);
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
