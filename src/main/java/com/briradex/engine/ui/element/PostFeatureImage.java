/*
 * Cached image, loaded through Cacheable, that is drawn into rectangles chosen by the caller and
 * also acts as a tap target. The float render overloads and updateBoundsIfNoDraw record the
 * rectangle in bounds. checkInput tests bounds each frame: a press inside bounds followed by a
 * release inside, with less than 0.3 cm of vertical travel, reports a tap.
 */
package com.briradex.engine.ui.element;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.briradex.engine.EngineController;
import com.briradex.engine.assets.Cacheable;

public class PostFeatureImage extends Cacheable {
    EngineController game;

    String imageName;

    float touchDownY;

    public boolean depressed;
    Vector2 lastTouch;
    public boolean screenWasTouched;

    public PostFeatureImage(EngineController gameIn) {
        super(gameIn);
        game = gameIn;

        bounds = new Rectangle(0, 0, 1, 1);

        lastTouch = new Vector2(0, 0);
    }

    public void setImageName (String nameIn) {
        Gdx.app.log("GUM", "PostFeatureImage setImageName: " + nameIn);

        imageName = nameIn;
    }

    /**
     * Draws nothing until the image is loaded and leaves bounds unchanged, so touches are tested
     * against the last rectangle recorded by the other methods.
     */
    public void render(SpriteBatch batch, float delta, Rectangle boundsIn) {

        setFilter();

        if (isLoaded) {
            updateAge(delta);

            batch.setColor(1,1,1,alpha);
            batch.draw(texture, boundsIn.x, boundsIn.y, boundsIn.width, boundsIn.height);
        }
    }

    @Override
    public void setLoaded (boolean isSuccess, String failString) {
        super.setLoaded(isSuccess, failString);

        float heightReduction = 0.70946f;

        float imgHeight = texture.getHeight()*heightReduction;

        // After the base class records the load, region is rebuilt to span the whole texture.
        region = new TextureRegion(texture, 0, 0, texture.getWidth(), texture.getHeight());
    }

    @Override
    public void render(SpriteBatch batch, float delta, float x, float y, float width, float height) {

        setFilter();

        bounds.set(x, y, width, height);

        if (isLoaded) {
            updateAge(delta);

            batch.setColor(1,1,1,alpha);
            batch.draw(texture, x, y, width, height);
        } else {
            renderPicLoading(batch, delta);
        }
    }

    /**
     * Keeps the tap area in step when the image is laid out but not drawn this frame.
     */
    public void updateBoundsIfNoDraw (float x, float y, float width, float height) {
        bounds.set(x, y, width, height);
    }

    @Override
    public boolean checkInput () {

        if (Gdx.input.justTouched()) {
            lastTouch.x = Gdx.input.getX();
            lastTouch.y = (Gdx.graphics.getHeight() - Gdx.input.getY());

            if (bounds.contains(lastTouch.x, lastTouch.y))  {
                depressed = true;
            }
            touchDownY = lastTouch.y;
            screenWasTouched = true;
        }
        else if (Gdx.input.isTouched()) {
            lastTouch.x = Gdx.input.getX();
            lastTouch.y = (Gdx.graphics.getHeight() - Gdx.input.getY());

            screenWasTouched = true;
        }
        else {
            if (screenWasTouched) {
                // On the first idle frame after a touch, the last recorded position decides the
                // result: it must still be inside bounds, and the press must have started inside.
                if (depressed && bounds.contains(lastTouch.x, lastTouch.y)) {
                    depressed = true;

                    boolean isSwiping = false;

                    // Vertical scrolls are rejected. For example, at 160 pixels per centimetre, a
                    // press and release more than 48 pixels apart vertically return false.
                    if (Math.abs(touchDownY - lastTouch.y) > game.centimeterInPixels * 0.3f) {
                        isSwiping = true;
                    }

                    // Parking the last touch at (-99, -99) makes the next idle frame fail the
                    // bounds test, for bounds that don't contain that point. That frame then
                    // clears depressed and screenWasTouched instead of reporting again.
                    lastTouch.x = -99;
                    lastTouch.y = -99;

                    if (!isSwiping) {
                        return true;
                    }
                } else {
                    depressed = false;
                    screenWasTouched = false;
                }

            }
        }

        return false;
    }

    public void render(SpriteBatch batch, float delta, float x, float y, float width, float height, float imageAlpha) {

        setFilter();

        bounds.set(x, y, width, height);

        if (isLoaded) {
            updateAge(delta);

            batch.setColor(1,1,1,imageAlpha);
            batch.draw(texture, x, y, width, height);
        } else {
            renderPicLoading(batch, delta);
        }
    }

    public String getImageName () {
        return imageName;
    }
}
