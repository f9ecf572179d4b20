/*
 * Draws a border texture at a width-derived size, optionally flipped upside down, and keeps a name
 * and id for it. Rendering calls setFilter, stores the unflipped box in bounds, then draws only
 * once isLoaded is true, with alpha scaled by saturation.
 */
package com.briradex.engine.ui.element;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.assets.Cacheable;

public class VipProfBorderImagePop1 extends Cacheable {

    EngineController game;

    String imageName;

    private int id;

    public VipProfBorderImagePop1(EngineController game) {
        super(game);
        this.game = game;
        bounds = new Rectangle(0,0,1,1);
    }

    public void setImageName(String imageName) {
        SmartLog.log("VipProfBorderImage setImageName: " + imageName);
        this.imageName = imageName;
    }

    public void render(SpriteBatch batch, float delta, Rectangle rectangle) {
        setFilter();
        if (isLoaded) {
            updateAge(delta);
            batch.setColor(1,1,1,alpha);
            batch.draw(texture,rectangle.x,rectangle.y,rectangle.width,rectangle.height);
        }
    }

    /**
     * Sets region to the whole texture after the base class records the load.
     */
    @Override
    public void setLoaded(boolean b,String target) {
        super.setLoaded(b,target);
        region = new TextureRegion(texture, 0, 0, texture.getWidth(), texture.getHeight());
    }

    /**
     * Linear filtering is applied once per loaded texture; isFiltered keeps it from repeating each
     * frame.
     */
    @Override
    public void setFilter() {
        if (!isFiltered && isLoaded) {
            SmartLog.logMethod();
            texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            isFiltered = true;
        }
    }
    public void render(SpriteBatch batch, float delta, float x, float y, float wid, float saturation, boolean left) {

        setFilter();

        // Set the bounds
        bounds.set(x,y,wid,wid / widthOverHeight);

        if (isLoaded) {

            updateAge(delta);

            batch.setColor(1,1,1,alpha*saturation);

            // A negative height makes SpriteBatch draw downward from bounds.y with the image
            // flipped vertically, so the drawn area runs from y minus the height up to y, while
            // bounds still holds y to y plus the height.
            if (left) {
                batch.draw(texture,bounds.x,bounds.y,bounds.width,-1 * bounds.height);
            } else {
                batch.draw(texture,bounds.x,bounds.y,bounds.width,bounds.height);
            }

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

}
