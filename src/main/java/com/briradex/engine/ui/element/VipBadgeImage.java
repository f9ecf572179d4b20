/*
 * Draws a badge texture into a box chosen by the caller and holds a name, an id and an order id
 * for it. Every render overload calls setFilter first. Then, only while isLoaded is true, it calls
 * updateAge, sets the batch tint from alpha and draws the whole texture, so nothing is drawn
 * before loading. The overloads differ only in how the box is given.
 */
package com.briradex.engine.ui.element;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.assets.Cacheable;

public class VipBadgeImage extends Cacheable {

    EngineController game;

    String imageName;

    private int id;
    private int orderId;

    public VipBadgeImage(EngineController game) {
        super(game);
        this.game = game;
        // bounds is a 1x1 box at the origin until a sized render overload overwrites it.
        bounds = new Rectangle(0,0,1,1);
    }

    public void setImageName(String imageName) {
        SmartLog.log("VipBadgeImage setImageName: " + imageName);
        this.imageName = imageName;
    }

    /**
     * Leaves bounds unchanged, unlike the other render overloads.
     */
    public void render(SpriteBatch batch, float delta, Rectangle rectangle) {
        setFilter();
        if (isLoaded) {
            updateAge(delta);
            batch.setColor(1,1,1,alpha);
            batch.draw(texture,rectangle.x,rectangle.y,rectangle.width,rectangle.height);
        }
    }

    @Override
    public void setLoaded(boolean b,String target) {
        super.setLoaded(b,target);
        float heightScaler = (float)0.70946f;
        float scaledHeight = texture.getHeight() * heightScaler;
        region = new TextureRegion(texture, 0, 0, texture.getWidth(), texture.getHeight());
    }

    @Override
    public void render(SpriteBatch batch, float delta, float x, float y, float wid, float height) {
        setFilter();
        bounds.set(x,y,wid,height);
        if (isLoaded) {
            updateAge(delta);
            batch.setColor(1,1,1,alpha);
            batch.draw(texture,x,y,wid,height);
        }
    }
    /**
     * Applies linear filtering once: isFiltered stops it repeating on later frames, and the
     * isLoaded test defers it until the texture is loaded.
     */
    @Override
    public void setFilter() {
        if (!isFiltered && isLoaded) {
            SmartLog.logMethod();
            texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            isFiltered = true;
        }
    }
    /**
     * saturation scales alpha, so alpha 0.8 and saturation 0.5 tint at 0.4; the tint stays set on
     * the batch for later draws.
     */
    public void render(SpriteBatch batch, float delta, float x, float y, float wid, float height, float saturation) {
        setFilter();
        bounds.set(x,y,wid,height);
        if (isLoaded) {
            updateAge(delta);
            batch.setColor(1,1,1,alpha * saturation);
            batch.draw(texture,x,y,wid,height);
        }
    }
    /**
     * Height comes from widthOverHeight: wid 200 with a ratio of 2 gives a 200 by 100 box.
     */
    @Override
    public void render(SpriteBatch batch, float delta, float x, float y, float wid) {
        setFilter();
        bounds.set(x,y,wid,wid / widthOverHeight);
        if (isLoaded) {
            updateAge(delta);
            batch.setColor(1,1,1,alpha);
            batch.draw(texture,x,y,wid,wid / widthOverHeight);
        }
    }

    public String getImageName() {
        return imageName;
    }

    public void setId(int i) {
        this.id = i;
    }

    public int getId() {
        return id;
    }

    public void setOrderId(int orderId){
        this.orderId = orderId;
    }

    public int getOrderId(){
        return orderId;
    }

}
