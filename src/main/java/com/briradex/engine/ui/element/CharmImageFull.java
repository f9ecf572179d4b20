/*
 * Draws a cached charm image whose texture, load state, fade alpha and bounds come from the
 * Cacheable base class. Every draw call first applies linear filtering once a texture is loaded
 * and draws only while isLoaded is set. checkTopPortion crops the upper 65% of the texture into
 * topPortion, which renderTopPortionInBox then fits into a box while keeping its aspect ratio, so
 * the crop must exist before the boxed render is called.
 */
package com.briradex.engine.ui.element;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.assets.Cacheable;

public class CharmImageFull extends Cacheable
{


    public TextureRegion topPortion;
    EngineController game;
    String imageName;

    private int id;

    /**
     * Starts with 1x1 bounds, which the draw calls overwrite with the last drawn area.
     */
    public CharmImageFull(EngineController game)
    {
        super(game);
        this.game = game;

        // can be edited
        bounds = new Rectangle(0, 0, 1, 1);

    }

    public void setImageName(String imageName)
    {
        this.imageName = imageName;
    }


    /**
     * Unlike the other draw overloads, this one leaves bounds untouched.
     */
    public void render(SpriteBatch batch, float delta, Rectangle dimensions)
    {
        setFilter();

        if(isLoaded)
        {
            updateAge(delta);

            batch.setColor(1, 1, 1, alpha);

            batch.draw(texture, dimensions.x, dimensions.y, dimensions.width, dimensions.height);
        }
    }

    /**
     * Rebuilds the full-texture region after the base class records the load, so texture is read
     * right after the base call.
     */
    public void setLoaded(boolean isLoaded, String url)
    {
        super.setLoaded(isLoaded, url);

        region = new TextureRegion(texture, 0, 0, texture.getWidth(), texture.getHeight());
    }

    public void render(SpriteBatch batch, float delta, float x, float y, float width, float height)
    {
        setFilter();

        bounds.set(x, y, width, height);

        if(isLoaded)
        {
            updateAge(delta);

            batch.setColor(1, 1, 1, alpha);

            batch.draw(texture, x, y, width, height);
        }
    }

    /**
     * Logs and switches the texture to linear min and mag filtering; isFiltered keeps it to one
     * application.
     */
    public void setFilter()
    {
        if((!isFiltered) && (isLoaded))
        {
            SmartLog.logMethod();
            texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            isFiltered = true;
        }
    }

    /**
     * The extra alpha multiplies the inherited fade; 0.5 times 0.4 draws at 0.2.
     */
    public void render(SpriteBatch batch, float delta, float x, float y, float width, float height, float alpha2)
    {
        setFilter();

        bounds.set(x, y, width, height);

        if(isLoaded)
        {
            updateAge(delta);

            batch.setColor(1, 1, 1, alpha * alpha2);

            batch.draw(texture, x, y, width, height);
        }
    }

    /**
     * Height follows the inherited widthOverHeight: boxSize 200 with a ratio of 2 gives a 200x100
     * draw.
     */
    public void render(SpriteBatch batch, float delta, float x, float y, float boxSize)
    {
        setFilter();

        bounds.set(x, y, boxSize, boxSize / widthOverHeight); // height

        if(isLoaded)
        {
            updateAge(delta);

            batch.setColor(1, 1, 1, alpha);

            batch.draw(texture, x, y, boxSize, boxSize / widthOverHeight);
        }
    }

    /**
     * Returns true only on the call that creates the crop; later calls, or calls before the
     * texture is ready, return false.
     */
    public boolean checkTopPortion()
    {
        boolean processed = false;

        // keep only the top portion of the image
        if(isReadyToRender())
        {
            if(topPortion == null)
            {
                // check that texture has loaded
                if(isLoaded)
                {
                    if(texture != null)
                    {
                        // Region coordinates start at the top of the image, so a 400x600 texture
                        // yields a 400x390 region from the top edge.
                        topPortion = new TextureRegion(texture,
                                0,
                                (int)(texture.getHeight() * 0f),
                                texture.getWidth(),
                                (int)(texture.getHeight() * 0.65f));

                        processed = true;
                    }
                }
            }
        }

        return processed;
    }

    /**
     * Requires topPortion from checkTopPortion; the fitted rectangle is stored in bounds and drawn
     * with alpha1 alone, ignoring the inherited fade.
     */
    public void renderTopPortionInBox(SpriteBatch batch, float delta, Rectangle destRectangle, float alpha1)
    {
        float widthOverHeight = (float) topPortion.getRegionWidth() /(float) topPortion.getRegionHeight();
        fitRectangleInsideAnother(destRectangle, bounds, widthOverHeight);

        setFilter();

        if(isLoaded)
        {
            updateAge(delta);

            batch.setColor(1, 1, 1, alpha1);

            batch.draw(topPortion, bounds.x, bounds.y, bounds.width, bounds.height);
        }
    }

    public String getImageName()
    {
        return imageName;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public int getId()
    {
        return id;
    }
}
