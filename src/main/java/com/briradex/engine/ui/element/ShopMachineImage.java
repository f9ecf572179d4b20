/*
 * Draws a shop machine texture through several render overloads, and draws nothing at all until
 * the texture has loaded. The overloads that take x, y and size store that rectangle in bounds
 * first, so bounds updates even on frames where nothing is drawn. The Rectangle overload leaves
 * bounds as it was. Every render calls setFilter() first, which turns on linear filtering the
 * first time the texture is found loaded.
 */
package com.briradex.engine.ui.element;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.assets.Cacheable;

public class ShopMachineImage extends Cacheable {

    String imageName;
    EngineController game; 
    private int id;
    
    public ShopMachineImage(EngineController game) {
        super(game);
        this.game = game;
        bounds = new Rectangle(0,0,1,1);
    }

    public void setImageName(String imageName) {
        SmartLog.log("ShopMachineImage setImageName: " + imageName);
        this.imageName = imageName;
    }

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
        // The region covers the full texture; render draws the texture itself.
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
        // The isFiltered flag limits the filter change to a single call per loaded texture.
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
            // Multiplies this image's alpha by the caller's, so 0.8 times 0.5 draws at 0.4.
            batch.setColor(1,1,1,this.alpha * alpha);
            batch.draw(texture, x, y, width, height);
        }
    }
    
    @Override
    public void render(SpriteBatch batch, float delta, float x, float y, float width) {
        this.setFilter();
        // Height is width divided by widthOverHeight, so a 300 wide draw of an image with a 1.5
        // ratio is 200 high.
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
