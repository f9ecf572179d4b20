/*
 * Draws a shop capsule texture through several render overloads. While the texture is not yet
 * loaded, it draws a light grey placeholder shape in the same place that fades in. The overloads
 * that take x, y and size also store that rectangle in bounds, while the Rectangle-based ones
 * leave bounds unchanged. Each render first calls setFilter(), which switches the texture to
 * linear filtering once it has loaded.
 */
package com.briradex.engine.ui.element;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.assets.Cacheable;

public class ShopCapsuleImage extends Cacheable {

    String imageName;
    EngineController engine; 
    private int id;
    /**
     * Shape drawn while loading, taken from the engine's shared circle asset; if it is null,
     * nothing is drawn until the texture loads.
     */
    TextureRegion loadingPlaceholder;
    /**
     * Opacity of the placeholder, shared by every render overload and raised by four per second of
     * delta up to 1.
     */
    float loadingPlaceholderAlpha;
    
    public ShopCapsuleImage(EngineController engine) {
        super(engine);
        this.engine = engine;
        bounds = new Rectangle(0,0,1,1);
        loadingPlaceholder = engine.assets.circle;
    }

    public void setImageName(String imageName) {
        SmartLog.log("ShopMachineImage setImageName: " + imageName);
        this.imageName = imageName;
    }

    /**
     * Tints the loaded texture with color1, color2 and color3 as red, green and blue, keeping this
     * image's own alpha; the placeholder ignores the tint.
     */
    public void render(SpriteBatch batch, float deltaTime, Rectangle rect, float color1, float color2, float color3) {
        this.setFilter();
        if(isLoaded) {
            updateAge(deltaTime);
            batch.setColor(color1,color2,color3,alpha);
            batch.draw(texture, rect.x, rect.y, rect.width, rect.height);
        } else {
            if(loadingPlaceholder!=null) {
                // Example: at 60 frames per second, delta is about 0.0167, which adds about 0.067
                // per frame, so the cap of 1 is reached after 15 frames (about 0.25 seconds).
                loadingPlaceholderAlpha += deltaTime * 4;
                if(loadingPlaceholderAlpha>1f) {
                    loadingPlaceholderAlpha = 1f;
                }
                batch.setColor(.9f,.9f,.9f,loadingPlaceholderAlpha);
                batch.draw(loadingPlaceholder, rect.x, rect.y, rect.width, rect.height);
            }
        }
    }
    
    public void render(SpriteBatch batch, float deltaTime, Rectangle rect) {
        this.setFilter();
        if(isLoaded) {
            updateAge(deltaTime);
            batch.setColor(1,1,1,alpha);
            batch.draw(texture, rect.x, rect.y, rect.width, rect.height);
        } else {
            if(loadingPlaceholder!=null) {
                loadingPlaceholderAlpha += deltaTime * 4;
                if(loadingPlaceholderAlpha>1f) {
                    loadingPlaceholderAlpha = 1f;
                }
                batch.setColor(.9f,.9f,.9f,loadingPlaceholderAlpha);
                batch.draw(loadingPlaceholder, rect.x, rect.y, rect.width, rect.height);
            }
        }
    }
    
    @Override
    public void setLoaded(boolean loaded, String imageName) {
        super.setLoaded(loaded, imageName);
        float yOffset = texture.getHeight()*0.70946f;
        // The region spans the whole texture; the render methods here draw the texture itself.
        region = new TextureRegion(texture, 0, 0, texture.getWidth(), texture.getHeight());
    }
    
    @Override
    public void render(SpriteBatch batch, float delta, float x, float y, float width, float height) {
        this.setFilter();
        // Records the rectangle even on frames where only the placeholder, or nothing, is drawn.
        bounds.set(x, y, width, height);
        if(isLoaded) {
            updateAge(delta);
            batch.setColor(1,1,1,alpha);
            batch.draw(texture, x, y, width, height);
        } else {
            if(loadingPlaceholder!=null) {
                loadingPlaceholderAlpha += delta * 4;
                if(loadingPlaceholderAlpha>1f) {
                    loadingPlaceholderAlpha = 1f;
                }
                batch.setColor(.9f,.9f,.9f,loadingPlaceholderAlpha);
                batch.draw(loadingPlaceholder, x, y, width, height);
            }
        }
    }
    
    @Override
    public void setFilter() {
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
            // The caller's alpha scales this image's own alpha, so passing 0.5 halves whatever
            // opacity the image currently has; the placeholder ignores it.
            batch.setColor(1,1,1,this.alpha * alpha);
            batch.draw(texture, x, y, width, height);
        } else {
            if(loadingPlaceholder!=null) {
                loadingPlaceholderAlpha += delta * 4;
                if(loadingPlaceholderAlpha>1f) {
                    loadingPlaceholderAlpha = 1f;
                }
                batch.setColor(.9f,.9f,.9f,loadingPlaceholderAlpha);
                batch.draw(loadingPlaceholder, x, y, width, height);
            }
        }
    }
    
    @Override
    public void render(SpriteBatch batch, float delta, float x, float y, float width) {
        this.setFilter();
        // Height is derived from widthOverHeight: a width of 200 with a ratio of 0.8 gives a
        // height of 250, and the same height is stored in bounds.
        bounds.set(x, y, width, width/widthOverHeight);
        if(isLoaded) {
            updateAge(delta);
            batch.setColor(1, 1, 1, alpha);
            batch.draw(texture, x, y, width, width/widthOverHeight);
        } else {
            if(loadingPlaceholder!=null) {
                loadingPlaceholderAlpha += delta * 4;
                if(loadingPlaceholderAlpha>1f) {
                    loadingPlaceholderAlpha = 1f;
                }
                batch.setColor(.9f,.9f,.9f,loadingPlaceholderAlpha);
                // The placeholder is drawn as a width-by-width square rather than at the texture's
                // proportions.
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
