/*
 * Draws a moving glow over a rectangle. Stripe sprites are drawn additively onto an offscreen
 * buffer cleared to the lighter colour, and that buffer is then multiplied onto the screen inside
 * the rectangle. setBounds must run before open and render, since it fills the stripe lists and
 * open sizes the buffer from the stored bounds. Each render call first scrolls the stripes
 * downward and moves those that fall too low back up above the stack.
 */
package com.briradex.engine.ui.element;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.math.Rectangle;
import com.briradex.engine.EngineController;

import java.util.ArrayList;
import java.util.List;

public class GlowBox {

    public EngineController engine;

    /**
     * Offscreen buffer sized to renderBounds when open runs; each frame it holds the lighter
     * colour plus the stripe layer.
     */
    FrameBuffer lightBuffer;
    TextureRegion lightBufferRegion;
    Sprite lightSprite;

    public com.badlogic.gdx.math.Rectangle renderBounds;

    List<Sprite> stripes;
    /**
     * Per-stripe speed factors between 0.9 and 1.1, matched to stripes by list index.
     */
    List<Float> stripeSpeeds;

    public GlowBox(EngineController engine) {
        this.engine = engine;
        renderBounds = new com.badlogic.gdx.math.Rectangle(0, 0, 1, 1);
    }

    public void open() {
        // A buffer from an earlier open is released before it is replaced.
        if(lightBuffer != null) {
            lightBuffer.dispose();
        }

        lightBuffer = new FrameBuffer(
                Pixmap.Format.RGBA8888,
                (int) renderBounds.width,
                (int) renderBounds.height,
                false
        );

        lightBuffer.getColorBufferTexture().setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
        // The region's start row is buffer height minus bounds height, which is 0 because the
        // buffer was made at that height.
        lightBufferRegion = new TextureRegion(lightBuffer.getColorBufferTexture(), 0, lightBuffer.getHeight()-(int)renderBounds.height, (int)renderBounds.width, (int)renderBounds.height);
        lightBufferRegion.flip(false, false);

        lightSprite = new Sprite(engine.game.assetProvider.glitter);
    }

    public void render(SpriteBatch batch, float delta, float scale, CustomOrthographicCamera perspCam, Color lighter, Color darker) {
        int ind = 0;
        for (Sprite s : stripes) {
            // Stripes move down by 4% of the bounds height per second times their factor; e.g.
            // height 500 and factor 1.0 gives 20 units per second.
            float modif = -0.04f * (renderBounds.height * delta);
            s.translateY(modif * stripeSpeeds.get(ind));
            // Once a stripe is more than 65% of the height below the bottom edge, it jumps up by
            // 1.55 heights plus its own height.
            if(s.getY() < renderBounds.getY()-renderBounds.getHeight() * 0.65f) {
                s.translateY(renderBounds.getHeight()*1.55f + s.getHeight());
            }
            ind++;
        }

        lightBuffer.begin();

        // Additive blend, so overlapping stripes brighten the buffer.
        Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
        Gdx.gl.glEnable(GL20.GL_BLEND);
        // Cleared to the lighter colour every frame, so stripe stamps do not accumulate between
        // frames.
        Gdx.gl.glClearColor(lighter.r, lighter.g, lighter.b, lighter.a);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        batch.begin();

        batch.setColor(lighter);
        float maxx = 0.5f * renderBounds.width;
        float maxy = 0.5f * renderBounds.height;

        float rad = engine.mindim * 0.8f;
        maxx = maxx - rad * 0.5f;
        maxy = maxy - rad * 0.5f;

        batch.setColor(1, 1, 1, 1);
        for (Sprite s : stripes) {
            s.draw(batch, 1);
        }

        batch.end();
        lightBuffer.end();


        // DST_COLOR, ZERO multiplies what is on screen by the buffer colour, so with colour values
        // at most 1 the glow can only keep or darken what is already drawn.
        Gdx.gl.glBlendFunc(GL20.GL_DST_COLOR, GL20.GL_ZERO);
        batch.begin();

        batch.draw(
                lightBufferRegion,
                renderBounds.x,
                renderBounds.y,
                renderBounds.width,
                renderBounds.height
        );

        batch.end();

    }

    public void setBounds(Rectangle renderBounds) {
        this.renderBounds.set(renderBounds.x, renderBounds.y, renderBounds.width, renderBounds.height);
        // Both lists are created on the first call and kept afterwards.
        if(stripes == null) {
            stripes = new ArrayList<Sprite>();
            stripeSpeeds = new ArrayList<Float>();
        }

        // Each call appends eight stripes alternating between the two textures, so repeated calls
        // grow both lists together.
        for(int i = 0; i < 8; i++) {
            TextureRegion stripeTex = engine.game.assetProvider.glowStripe1;
            if(i % 2 == 1) {
                stripeTex = engine.game.assetProvider.glowStripe2;
            }
           Sprite stripe = new Sprite(stripeTex);
           stripe.setColor(Color.WHITE);
           stripes.add(stripe);
            stripeSpeeds.add(0.9f + engine.generator.nextFloat() * 0.2f);

        }

        float i = 0.1f;
        float yo = 0;
        // All stripes are laid out again at 1.5 times the bounds width, shifted left by a quarter
        // width so they overhang both sides equally. Their heights are 32% to 62% of the bounds
        // height, and they stack upward from the bottom edge with a 1% gap.
        for (Sprite s : stripes) {
            s.setSize(renderBounds.width * 1.5f, renderBounds.height * (0.32f + (engine.generator.nextFloat() * 0.3f)));
            s.setPosition(renderBounds.x - renderBounds.width * 0.25f, renderBounds.y + yo);
            yo += (s.getHeight() * 1.01f);
            i+= 1;
        }
    }

}
