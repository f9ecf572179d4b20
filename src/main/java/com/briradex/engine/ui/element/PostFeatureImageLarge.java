/*
 * Cached image drawn into a rectangle chosen by the caller that also acts as a tap target, like
 * PostFeatureImage but without the vertical-scroll check. render(Rectangle) copies the rectangle
 * into bounds. checkInput reports true on the first idle frame after a press that began inside
 * bounds and whose last position is still inside.
 */
package com.briradex.engine.ui.element;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.briradex.engine.EngineController;
import com.briradex.engine.assets.Cacheable;

public class PostFeatureImageLarge extends Cacheable {
    EngineController game;

    String imageName;

    boolean depressed;
    Vector2 lastTouch;
    boolean screenWasTouched;

    public PostFeatureImageLarge(EngineController gameIn) {
        super(gameIn);
        game = gameIn;

        bounds = new Rectangle(0, 0, 1, 1);

        lastTouch = new Vector2(0, 0);
    }

    public void setImageName (String nameIn) {
        Gdx.app.log("GUM", "PostFeatureImage setImageName: " + nameIn);

        imageName = nameIn;
    }

    public void render(SpriteBatch batch, float delta, Rectangle boundsIn) {

        // Copied before the loading branch below can change boundsIn, so touches are tested
        // against the rectangle that was requested.
        bounds.set(boundsIn);

        setFilter();

        if (isLoaded) {
            updateAge(delta);

            batch.setColor(1,1,1,alpha);
            batch.draw(texture, boundsIn.x, boundsIn.y, boundsIn.width, boundsIn.height);
        } else {

            // While the image is not loaded, the caller's rectangle itself is overwritten with the
            // full screen size before the loading graphic is drawn.
            boundsIn.set(0, 0, game.width, game.height);
            renderPicLoading(batch, delta);
        }
    }

    @Override
    public void setLoaded (boolean isSuccess, String failString) {
        super.setLoaded(isSuccess, failString);

        float heightReduction = 0.70946f;

        float imgHeight = texture.getHeight()*heightReduction;

        region = new TextureRegion(texture, 0, 0, texture.getWidth(), texture.getHeight());
    }

    @Override
    public boolean checkInput () {

        if (Gdx.input.justTouched()) {
            lastTouch.x = Gdx.input.getX();
            lastTouch.y = (Gdx.graphics.getHeight() - Gdx.input.getY());

            if (bounds.contains(lastTouch.x, lastTouch.y))  {
                depressed = true;
            }
            screenWasTouched = true;
        }
        else if (Gdx.input.isTouched()) {
            lastTouch.x = Gdx.input.getX();
            lastTouch.y = (Gdx.graphics.getHeight() - Gdx.input.getY());

            screenWasTouched = true;
        }
        else {
            if (screenWasTouched) {
                // Any release that began and ended inside bounds counts, however far the finger
                // moved. Parking the touch at (-99, -99) sends the next idle frame into the reset
                // branch, for bounds that don't contain that point.
                if (depressed && bounds.contains(lastTouch.x, lastTouch.y)) {
                    depressed = true;

                    lastTouch.x = -99;
                    lastTouch.y = -99;

                    return true;
                } else {
                    depressed = false;
                    screenWasTouched = false;
                }

            }
        }

        return false;
    }

}
