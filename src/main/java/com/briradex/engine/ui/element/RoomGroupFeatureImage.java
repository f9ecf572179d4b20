package com.briradex.engine.ui.element;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.briradex.engine.EngineController;
import com.briradex.engine.assets.Cacheable;

/**
 * A room group's feature picture. It fills whatever rectangle it is drawn in without stretching:
 * the texture is cropped to the rectangle's aspect ratio, trimming equally from both sides.
 */
public class RoomGroupFeatureImage extends Cacheable {

    EngineController game;
    String imageName;

    TextureRegion cropRegion;
    // The aspect ratio cropRegion was cut for; 0 forces a new cut.
    float cropWidthOverHeight;

    public RoomGroupFeatureImage(EngineController game) {
        super(game);
        this.game = game;
    }

    public void setImageName(String imageName) {
        Gdx.app.log("GUM", "RoomGroupFeatureImage setImageName: " + imageName);
        this.imageName = imageName;
    }

    public String getImageName() {
        return imageName;
    }

    public void render(SpriteBatch batch, float delta, Rectangle renderBounds) {
        render(batch, delta, renderBounds.x, renderBounds.y, renderBounds.width, renderBounds.height);
    }

    @Override
    public void render(SpriteBatch batch, float delta, float x, float y, float width, float height) {
        setFilter();
        bounds.set(x, y, width, height);

        if (isReadyToRender()) {
            updateAge(delta);
            // The ratio is checked every frame but the region is only recut when it changes.
            updateCrop(width / height);
            batch.setColor(1, 1, 1, alpha);
            batch.draw(cropRegion, x, y, width, height);
        } else {
            renderPicLoading(batch, delta);
        }
    }

    @Override
    public void setLoaded(boolean loaded, String path) {
        super.setLoaded(loaded, path);
        // Clears the cached ratio so the next render cuts a region from the newly loaded texture.
        cropWidthOverHeight = 0;
    }

    /**
     * Recuts the region only when the target ratio changes. For example, a 2:1 texture drawn into
     * a square keeps the middle half of its width.
     */
    private void updateCrop(float targetWidthOverHeight) {
        // Exact float comparison: any change of the target ratio recuts.
        if (targetWidthOverHeight == cropWidthOverHeight) return;
        cropWidthOverHeight = targetWidthOverHeight;

        int textureWidth = texture.getWidth();
        int textureHeight = texture.getHeight();

        if (widthOverHeight > targetWidthOverHeight) {
            // wider than the target: trim left and right
            int cutWidth = (int) (textureHeight * targetWidthOverHeight);
            cropRegion = new TextureRegion(texture, (textureWidth - cutWidth) / 2, 0, cutWidth, textureHeight);
        } else {
            // taller than the target: trim top and bottom
            int cutHeight = (int) (textureWidth / targetWidthOverHeight);
            cropRegion = new TextureRegion(texture, 0, (textureHeight - cutHeight) / 2, textureWidth, cutHeight);
        }
    }
}
