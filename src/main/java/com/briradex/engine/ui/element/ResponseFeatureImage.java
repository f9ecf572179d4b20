/*
 * Draws a cacheable picture and turns touches on it into taps. Until it loads, it shows an upload
 * picture or a loading picture. Once loaded, it draws the texture tinted with the inherited alpha
 * after updateAge. checkInput is meant to be polled once per frame and tracks a press across
 * frames in lastTouch, touchDownY, screenWasTouched and depressed. It returns true on the first
 * frame with no touch, and only when the press began inside bounds, its last point is still
 * inside, and it moved vertically less than 0.3 centimetres.
 */
package com.briradex.engine.ui.element;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.briradex.engine.EngineController;
import com.briradex.engine.assets.Cacheable;

public class ResponseFeatureImage extends Cacheable
{
    String imageName;
    EngineController game;
    /**
     * Last touched point, in bottom-up screen coordinates.
     */
    Vector2 lastTouch;
    /**
     * Y where the current press began, compared on release to tell a tap from a swipe.
     */
    float touchDownY;
    boolean screenWasTouched;
    boolean depressed;

    public ResponseFeatureImage(EngineController game)
    {
        super(game);
        this.game = game;
        lastTouch = new Vector2(0,0);
    }

    public void setImageName(String name)
    {
        Gdx.app.log("GUM", "PostFeatureImage setImageName: " + name);
        imageName = name;
    }

    /**
     * Unlike the six-argument render, this one leaves the bounds field alone, so checkInput keeps
     * testing the area set by the last six-argument call.
     */
    public void render(SpriteBatch batch, float delta, Rectangle bounds)
    {
        setFilter();

        if(isLoaded)
        {
            updateAge(delta);
            batch.setColor(1,1,1,alpha);
            batch.draw(texture, bounds.x, bounds.y, bounds.width, bounds.height);
        }
        else
        {
            batch.draw(game.game.assetProvider.uploadPicture, bounds.x, bounds.y, bounds.width, bounds.height);
        }
    }

    @Override
    public void render(SpriteBatch batch, float delta, float x, float y, float width, float height)
    {
        setFilter();
        // Storing the drawn area makes checkInput test touches against where the picture actually
        // is.
        bounds.set(x,y,width,height);

        if(isLoaded)
        {
            updateAge(delta);
            batch.setColor(1,1,1,alpha);
            batch.draw(texture, x, y, width, height);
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
            // Input y grows downward from the top, so it is flipped to the bottom-up coordinates
            // the bounds use.
            lastTouch.y = Gdx.graphics.getHeight() - Gdx.input.getY();

            // if we just touched
            if(bounds.contains(lastTouch.x,lastTouch.y))
            {
                depressed = true;
            }

            touchDownY = lastTouch.y;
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

                 // A release more than 0.3 cm of vertical travel from the press is a swipe. For
                 // example, with centimeterInPixels at 100 the limit is 30 px, so a press at y 500
                 // released at 460 moves 40 and is not a tap.
                 boolean swipedTouch = (Math.abs(touchDownY - lastTouch.y) > (game.centimeterInPixels * 0.3f));

                // Moving the point to -99,-99 means the next untouched frame fails the bounds
                // test, for bounds that do not cover that point, and reaches the reset branch.
                lastTouch.x = -99;
                lastTouch.y = -99;

                if(!swipedTouch)
                {
                    return true;
                }
            }
            else
            {
                // A release outside, or one that began outside, clears the press so the next touch
                // starts fresh.
                depressed = false;
                screenWasTouched = false;
            }
        }

        return touched;
    }
}
