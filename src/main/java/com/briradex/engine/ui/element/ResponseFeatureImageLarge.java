/*
 * Draws a large cacheable picture, or a loading animation until it has loaded, and reports taps on
 * it. render copies the drawn area into the bounds field. checkInput, polled once per frame, tests
 * touches against those bounds. A press that starts inside and whose last touched point is still
 * inside yields true on the first frame with no touch. Unlike ResponseFeatureImage, it ignores how
 * far the finger moved.
 */
package com.briradex.engine.ui.element;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.briradex.engine.EngineController;
import com.briradex.engine.assets.Cacheable;

public class ResponseFeatureImageLarge extends Cacheable
{
    String imageName;
    EngineController game;
    Rectangle bounds;
    /**
     * Last touched point, in bottom-up screen coordinates.
     */
    Vector2 lastTouch;
    boolean screenWasTouched;
    boolean depressed;
    
    public ResponseFeatureImageLarge(EngineController game)
    {
        super(game);
        this.game = game;
        // Bounds start at a 1x1 rectangle, and render copies the drawn area into them, so touches
        // are tested against the drawn image.
        bounds = new Rectangle(0,0,1,1);
        lastTouch = new Vector2(0,0);
    }

    public void setImageName(String name)
    {
        Gdx.app.log("GUM", "PostFeatureImage setImageName: " + name);
        imageName = name;
    }

    /**
     * The bounds parameter hides the field, so the drawn area is copied into the field used for
     * touch tests.
     */
    public void render(SpriteBatch batch, float delta, Rectangle bounds)
    {
        this.bounds.set(bounds);
        setFilter();
        
        if(isLoaded)
        {
            updateAge(delta);
            batch.setColor(1,1,1,alpha);
            batch.draw(texture, bounds.x, bounds.y, bounds.width, bounds.height);
        }
        else
        {
            renderPicLoading(batch, delta);
        }
    }

    @Override
    public void setLoaded(boolean b, String filter)
    {
        super.setLoaded(b,filter);
        float ratio = 0.70946f;
        
        float height = texture.getHeight() * ratio;
        // The region covers the full texture.
        region = new TextureRegion(texture, 0,0,texture.getWidth(), texture.getHeight());
    }

    @Override
    public boolean checkInput()
    {
        boolean touched = false;

        // check just touched
        if(Gdx.input.justTouched())
        {
            lastTouch.x = Gdx.input.getX();
            // Input y grows downward, so it is flipped to match the bottom-up bounds.
            lastTouch.y = Gdx.graphics.getHeight() - Gdx.input.getY();

            // if we just touched
            if(bounds.contains(lastTouch.x,lastTouch.y))
            {
                depressed = true;
            }

            screenWasTouched = true;
        }
        // check touch in progress
        else if(Gdx.input.isTouched())
        {
            lastTouch.x = Gdx.input.getX();
            lastTouch.y = Gdx.graphics.getHeight() - Gdx.input.getY();
            screenWasTouched = true;
        }
        // checked touch released
        else if(screenWasTouched)
        {
            if(depressed && bounds.contains(lastTouch.x, lastTouch.y))
            {
                depressed = true;
                // Parking the point at -99,-99 makes the next untouched frame miss the bounds and
                // clear the press flags.
                lastTouch.x = -99;
                lastTouch.y = -99;
                return true;
            }
            else
            {
                // A release outside the bounds, or after a press that began outside, cancels the
                // press.
                depressed = false;
                screenWasTouched = false;
            }
        }

        return false;
    }
}
