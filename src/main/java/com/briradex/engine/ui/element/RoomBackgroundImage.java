/*
 * Draws a room backdrop texture so it fills a stage rectangle without stretching, by cropping
 * equal amounts off the two sides of the image that overflow the stage's aspect ratio. render()
 * draws nothing until the texture is loaded. On the first loaded render after construction or
 * scheduleResize(), it takes the caller's rectangle and recomputes the crop.
 */
package com.briradex.engine.ui.element;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.assets.Cacheable;

public class RoomBackgroundImage extends Cacheable {

    String imageName;
    EngineController game;
    Rectangle stageBounds;
    Rectangle renderBounds;
    private int id;
    boolean resizeScheduled;

    public RoomBackgroundImage(EngineController game) {
        super(game);
        this.game = game;
        bounds = new Rectangle(0,0,1,1);
        stageBounds = new Rectangle(0,0,1,1);
        renderBounds = new Rectangle(0,0,1,1);
        resizeScheduled = true;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public void render(SpriteBatch batch, float delta, Rectangle bounds, float alpha) {
        setFilter();
        if(isLoaded) {
            if(resizeScheduled) {
                // Keeps a reference to the caller's Rectangle, not a copy, so later moves of that
                // rectangle move the drawing, but the crop is only recomputed after another
                // scheduleResize().
                stageBounds = bounds;
                resize();
            }
            updateAge(delta);
            batch.setColor(1,1,1,this.alpha * alpha);
            batch.draw(region, stageBounds.x, stageBounds.y, stageBounds.width, stageBounds.height);
        }
    }

    public void scheduleResize() {
        resizeScheduled = true;
    }

    private void resize() {
        SmartLog.log("RoomBackgroundImage resize()");
        resizeScheduled = false;
        //Calculate width and height factors
        float wOh = getWidthOverHeight();
        // Wider than Backdrop
        if(wOh > stageBounds.getWidth()/stageBounds.getHeight()){
            SmartLog.log("RoomBackgroundImage resize() wider");
            // Image wider than the stage, so the full height is kept and the width is cropped.
            // Example: a 1000x500 stage (ratio 2) and an image of ratio 3 give backdropRatio
            // 0.667; on a 1536 wide texture the region starts at x 256 and is 1024 wide.
            float backdropRatio = stageBounds.width / (wOh * stageBounds.height);
            // Set render bounds
            float newRenderWidth = wOh * stageBounds.height;
            float renderExcess = newRenderWidth - stageBounds.width;
            // The whole image scaled to the stage height, centred so the example's 500 of excess
            // hangs 250 past each side.
            renderBounds.set(stageBounds.x - (renderExcess * 0.5f), stageBounds.y, newRenderWidth, stageBounds.height);
            // Set region
            region = new TextureRegion(texture, (int)(texture.getWidth() * ((1f - backdropRatio) * 0.5f))+0,0, (int)(backdropRatio*texture.getWidth()), texture.getHeight());
        } else {
            SmartLog.log("RoomBackgroundImage resize() taller");
            // Image taller than the stage, or of equal ratio, so the full width is kept and the
            // height is cropped. Example: a 1000x500 stage and a square image give backdropRatio
            // 0.5; on a 1024 high texture the region starts at y 256 and is 512 high.
            float backdropRatio = stageBounds.height / (stageBounds.width / wOh);
            // set render bounds
            float newRenderHeight = stageBounds.width/wOh;
            float renderExcess = newRenderHeight - stageBounds.height;
            renderBounds.set(stageBounds.x, stageBounds.y - (renderExcess * 0.5f), stageBounds.width, newRenderHeight);
            // set region
            region = new TextureRegion(texture, 0,(int)(texture.getHeight() * ((1f - backdropRatio) * 0.5f))+0,texture.getWidth(), (int)(backdropRatio*texture.getHeight()));
        }
    }

    @Override
    public void setLoaded(boolean loaded, String imageName) {
        super.setLoaded(loaded, imageName);
        // The region starts as the whole texture, and resize() replaces it with the centred crop.
        region = new TextureRegion(texture, 0, 0, texture.getWidth(), texture.getHeight());
    }

    @Override
    public void setFilter() {
        // isFiltered turns this into a one-time step per loaded texture, even though render()
        // calls it every frame.
        if(!isFiltered && isLoaded) {
            SmartLog.logMethod();
            texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            isFiltered = true;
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
