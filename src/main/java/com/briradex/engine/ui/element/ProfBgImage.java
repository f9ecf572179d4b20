/*
 * Cached profile background image drawn either whole or, when minimized, as a horizontal strip.
 * setLoaded builds region over the full texture and cutRegion as a vertically centred strip. The
 * offset form of renderMinimized moves cutRegion within region, and the plain form draws whatever
 * strip cutRegion currently holds.
 */
package com.briradex.engine.ui.element;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.briradex.engine.EngineController;
import com.briradex.engine.assets.Cacheable;
import com.briradex.engine.constants.Constants;

public class ProfBgImage extends Cacheable {
    EngineController game;

    TextureRegion cutRegion;

    String imageName;

    public ProfBgImage(EngineController gameIn) {
        super(gameIn);
        game = gameIn;
    }

    public void setImageName (String nameIn) {
        Gdx.app.log("GUM", "ProfBgImage setImageName: " + nameIn);

        imageName = nameIn;
    }

    public void render(SpriteBatch batch, float delta, Rectangle boundsIn, float alphaStrength) {

        setFilter();

        if (isLoaded) {
            updateAge(delta);

            // Multiplies the stored alpha by the caller's strength; for example, 0.5 × 0.6 gives
            // 0.3.
            batch.setColor(1, 1, 1, alpha*alphaStrength);

            batch.draw(texture, boundsIn.x, boundsIn.y, boundsIn.width, boundsIn.height);
        }
    }

    public void renderMinimized(SpriteBatch batch, float delta, Rectangle boundsIn) {

        setFilter();

        if (isLoaded) {
            updateAge(delta);

            batch.setColor(1,1,1,alpha);
            batch.draw(cutRegion, boundsIn.x, boundsIn.y, boundsIn.width, boundsIn.height);
        }
    }

    public void renderMinimized(SpriteBatch batch, float delta, float xin, float yin, float widthin, float heightin, float offsetY, float alphaStrength) {

        setFilter();

        if (isLoaded) {
            updateAge(delta);

            // The strip height is the region height times bgProfPicRatioMinimized /
            // bgProfPicRatio, the same proportion that setLoaded uses.
            int height = (int)(region.getRegionHeight() * (Constants.bgProfPicRatioMinimized / Constants.bgProfPicRatio));

            int offsetYInt = (int) (region.getRegionHeight() * offsetY);

            // A negative offsetY moves the strip start down into the texture. With region height
            // 1000 and offsetY -0.1, the strip starts 100 texels down as long as 100 is below
            // heightin; otherwise it starts at heightin cast to int.
            if (offsetYInt*-1 < heightin) {

                cutRegion.setRegion(region, 0, 0 - offsetYInt, region.getRegionWidth(), height);
            } else {
                cutRegion.setRegion(region, 0, (int)heightin, region.getRegionWidth(), height);
            }

            batch.setColor(1,1,1,alpha*alphaStrength);
            batch.draw(cutRegion, xin, yin, widthin, heightin);
        }
    }

    public void render(SpriteBatch batch, float delta, float x, float y, float width, float height, float alphaStrength) {

        setFilter();

        bounds.set(x, y, width, height);

        if (isLoaded) {
            updateAge(delta);

            batch.setColor(1,1,1,alpha*alphaStrength);
            batch.draw(texture, x, y, width, height);
        } else {
            renderPicLoading(batch, delta);
        }
    }

    @Override
    public void setLoaded (boolean isSuccess, String failString) {
        super.setLoaded(isSuccess, failString);

        region = new TextureRegion(texture, 0, 0, texture.getWidth(), texture.getHeight());
        // For example, with texture height 1000 and a ratio quotient of 0.5, the strip is 500 high
        // and starts at 250.
        int height = (int) (texture.getHeight() * (Constants.bgProfPicRatioMinimized / Constants.bgProfPicRatio));

        // vertically centred strip used when minimized
        cutRegion = new TextureRegion(texture, 0, (int)((texture.getHeight() - height) * 0.5f), texture.getWidth(), height);
    }
}
