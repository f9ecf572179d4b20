package com.briradex.engine.ui.element;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.briradex.engine.EngineController;
import com.briradex.engine.assets.Cacheable;

/**
 * A board thread's feature picture (uploaded square), shown on thread cards and popovers. It
 * fades in once loaded and shows the loading placeholder until then.
 */
public class ThreadFeatureImage extends Cacheable {

    /**
     * Kept alongside the base class's own reference to the engine.
     */
    EngineController game;
    String imageName;

    public ThreadFeatureImage(EngineController game) {
        super(game);
        this.game = game;
    }

    public void setImageName(String imageName) {
        Gdx.app.log("GUM", "ThreadFeatureImage setImageName: " + imageName);
        this.imageName = imageName;
    }

    public String getImageName() {
        return imageName;
    }

    public void render(SpriteBatch batch, float delta, Rectangle renderBounds) {
        render(batch, delta, renderBounds, 1f);
    }

    /**
     * alphaStrength multiplies the fade-in alpha, so a fading card takes its picture with it.
     */
    public void render(SpriteBatch batch, float delta, Rectangle renderBounds, float alphaStrength) {
        setFilter();
        // Copied before either branch runs, so the picture and the placeholder both see this
        // frame's rectangle.
        bounds.set(renderBounds);

        if (isReadyToRender()) {
            // Age advances only once the picture is ready, so the fade-in starts when it has
            // loaded, not when first drawn.
            updateAge(delta);
            batch.setColor(1, 1, 1, alpha * alphaStrength);
            batch.draw(texture, renderBounds.x, renderBounds.y, renderBounds.width, renderBounds.height);
        } else {
            renderPicLoading(batch, delta);
        }
    }

    @Override
    public void render(SpriteBatch batch, float delta, float x, float y, float width, float height) {
        bounds.set(x, y, width, height);
        // The six-value overload ends here at full strength, using bounds both as target and
        // source.
        render(batch, delta, bounds, 1f);
    }
}
