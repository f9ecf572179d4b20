/*
 * Shows a pane texture over a rectangle, then sweeps eight eraser sprites around the rectangle's
 * centre and builds up their strokes in an offscreen frame buffer. Call init before render,
 * because it sets the bounds, builds the sprites from one of five textures picked in rotation, and
 * creates the frame buffer at the engine's size. Each erasing frame, render calls update to move
 * the sprites, then renderEraserBuffer to draw into the buffer, then renderTest4 to draw the
 * buffer full screen and the pane over it. Pressing B during update reruns init with the current
 * bounds.
 */
package com.briradex.engine.ui.element;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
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

public class FallApartMask {

    EngineController engine;

    /**
     * Bounds of the final scale
     */
    Rectangle bounds;

    /**
     * Sprites placed by update and drawn into the frame buffer; init clears and rebuilds them.
     */
    List<Sprite> erasers;
    /**
     * Candidate eraser textures; init refills this list each time, and texRegionIndex picks one.
     */
    List<TextureRegion> eraserTextures;

    boolean erasing;
    /**
     * Time since erasing started; update uses it as the sin/cos phase of the sweep.
     */
    float eraseAge;
    float waitAge;

    /**
     * Radius of the sweep. It grows by bounds.width * 0.05 per second, so a width of 400 adds 20
     * units each second.
     */
    float eraseStrokeMagnitude;
    float centX, centY;
    /**
     * Incremented before use, so the first init picks index 1, then 2, 3, 4, and wraps back to 0.
     */
    int texRegionIndex;

    FrameBuffer frameBufferErasers;
    TextureRegion texRegionErasers;
    /**
     * False after init, so the next buffer pass clears the buffer and draws the pane into it once.
     */
    boolean eraserBufferFilled;

    public FallApartMask( EngineController engine ){

        this.engine = engine;

        // Unit rectangle until init supplies the real bounds.
        bounds = new Rectangle( 0, 0, 1, 1 );
        erasers = new ArrayList<>();
        eraserTextures = new ArrayList<>();
        texRegionIndex =0;
    }

    public void init( float x, float y, float w, float h ){
        eraserBufferFilled = false;
        erasing = false;
        eraseStrokeMagnitude = 0;
        waitAge =0;
        eraseAge = 0;

        bounds.set( x, y, w, h );
        // Centre of the bounds, e.g. x = 100 and w = 200 give centX = 200.
        centX = w * .5f + x;
        centY = h * .5f + y;


        eraserTextures.clear();
        erasers.clear();

        eraserTextures.add( engine.game.assetProvider.pane );
        eraserTextures.add( engine.game.assetProvider.empty );
        eraserTextures.add( engine.game.assetProvider.fuzzyDot );
        eraserTextures.add( engine.game.assetProvider.eraserDot );
        eraserTextures.add( engine.game.assetProvider.tinyDot );


        // cycle to the next eraser texture on each init
        texRegionIndex++;
        if( texRegionIndex >= eraserTextures.size() ){
            texRegionIndex = 0;
        }

        TextureRegion region = eraserTextures.get( texRegionIndex );
        engine.alertManager.alert( "tex index: " + texRegionIndex );
        // Eight square sprites with sides of 18% of the width, e.g. 36 for w = 200. setPosition
        // puts each sprite's lower-left corner at the centre.
        for( int i =0; i< 8; i++ ){
            Sprite sprite = new Sprite( region );
            sprite.setSize(  w * .18f, w * .18f );
            sprite.setPosition( centX, centY );
            sprite.setOriginCenter();
            erasers.add( sprite );
        }


        // Each init allocates a new GPU buffer, so the previous one is released first.
        if( frameBufferErasers != null ) {
            frameBufferErasers.dispose();
        }
        frameBufferErasers = new FrameBuffer(Pixmap.Format.RGBA8888, (int) engine.width, (int) engine.height, false);
        frameBufferErasers.getColorBufferTexture().setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
        // The region covers the engine's width and height and is flipped vertically, so the buffer
        // contents draw upright.
        texRegionErasers = new TextureRegion(frameBufferErasers.getColorBufferTexture(), 0, frameBufferErasers.getHeight() - (int) engine.height, (int) engine.width, (int) engine.height);
        texRegionErasers.flip(false, true);
    }


    public void startErasing(){
        erasing = true;
        eraseAge = 0;
    }

    public void render( SpriteBatch batch, float delta ){

        if( !erasing ) {
            waitAge += delta;
            // waitAge starts at 0, so any positive delta switches to erasing on the first call;
            // the plain pane is still drawn for that frame.
            if( waitAge > 0 ){
                startErasing();
            }
            batch.begin();
            batch.setColor( Color.WHITE );
            batch.draw( engine.game.assetProvider.pane, bounds.x, bounds.y, bounds.width, bounds.height );
            batch.end();
        }
        else{

            // The order matters: sprites move first, the buffer then records them, and the
            // composite pass reads the updated buffer.
            update( delta );
            renderEraserBuffer( batch, delta );
            renderTest4( batch, delta );

        }
    }

    private void renderEraserBuffer(SpriteBatch batch, float delta ){

        // The buffer is cleared only before it is first filled after init, so eraser strokes build
        // up frame after frame until the next init.
        frameBufferErasers.begin();
        // Strokes build up because of this: the buffer is cleared only on the first pass after
        // init.
        if( !eraserBufferFilled ) {
            Gdx.gl.glClearColor(0, 0, 0, 0);
            Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        }
        Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE); // additive blending for the eraser strokes

        Gdx.gl.glEnable(GL20.GL_BLEND);


        batch.begin();

        // Fill the buffer with the pane once
        if( !eraserBufferFilled ) {
            batch.setColor( Color.WHITE );
            batch.draw(engine.game.assetProvider.pane, bounds.x, bounds.y, bounds.width, bounds.height );
            eraserBufferFilled = true;

        }

        // All sprites draw at full alpha, so with the blend above each stroke adds fully on top of
        // the buffer's existing contents.
        batch.setColor( 1,1,1, 1 );
        for (Sprite sprite : erasers) {
            sprite.draw( batch, 1 );
        }
        batch.end();
        frameBufferErasers.end();

    }

    /**
     * Draws in two batch passes. The first clears stencil and depth and draws the buffer region
     * across the whole screen with depth writes on. The second stops depth writes, clears depth
     * and draws the pane within the bounds. Stencil and depth tests are turned off at the end so
     * later drawing is not affected.
     */
    private void renderTest4( SpriteBatch batch, float delta ){

        batch.begin();

        // SpriteBatch sends its draws only on flush or end, so GL state set after begin still
        // applies to this pass. The stencil mask limits writes and clears to bit 0.
        Gdx.gl.glStencilMask(0x01);

        Gdx.gl.glEnable(GL20.GL_DEPTH_TEST);
        Gdx.gl.glDepthMask(true);

        Gdx.gl.glEnable(GL20.GL_STENCIL_TEST);
        Gdx.gl.glClear(GL20.GL_STENCIL_BUFFER_BIT);
        Gdx.gl.glClear(GL20.GL_DEPTH_BUFFER_BIT);
        Gdx.gl.glEnable(GL20.GL_ALPHA);

        Gdx.gl.glBlendFunc(GL20.GL_LESS, GL20.GL_ZERO);

        batch.setColor(Color.WHITE);

        for ( Sprite sprite : erasers) {
        }


        batch.setColor(1, 1, 1, 1);

        batch.draw( texRegionErasers, 0, 0, engine.width, engine.height );

        batch.setColor(1, 1, 1, 1);

        batch.end();

        batch.begin();

        Gdx.gl.glDepthMask(false);

        Gdx.gl.glClear(GL20.GL_DEPTH_BUFFER_BIT);

        batch.setColor(1, 1, 1, 1);

        batch.draw( engine.game.assetProvider.pane, bounds.x, bounds.y, bounds.width, bounds.height );

        batch.end();

        Gdx.gl.glDisable(GL20.GL_STENCIL_TEST);
        Gdx.gl.glDisable(GL20.GL_DEPTH_TEST);

    }

    /**
     * Writes colour in one pass only. First, with colour writes off, each sprite fails the
     * GL_NEVER test, and the stencil-fail INCR runs for every covered pixel. Then the pane is
     * drawn only where stencil bit 0 is not 1.
     */
    private void renderTest3( SpriteBatch batch, float delta ){

        batch.begin();

        Gdx.gl.glStencilMask(0x01);
        Gdx.gl.glColorMask(false, false, false, false);

        Gdx.gl.glEnable(GL20.GL_DEPTH_TEST);
        Gdx.gl.glDepthMask(true);

        Gdx.gl.glEnable(GL20.GL_STENCIL_TEST);
        Gdx.gl.glClear(GL20.GL_STENCIL_BUFFER_BIT);
        Gdx.gl.glClear(GL20.GL_DEPTH_BUFFER_BIT);
        Gdx.gl.glEnable(GL20.GL_ALPHA);

        Gdx.gl.glBlendFunc(GL20.GL_GREATER, GL20.GL_ZERO);

        // write the eraser shapes into the stencil buffer only
        Gdx.gl.glStencilFunc(GL20.GL_NEVER, 0, 0);
        // With the write mask at 0x01, only bit 0 is stored, so each overlap toggles it. One
        // sprite over a pixel leaves 1 (pane hidden), and two overlapping sprites leave 0 (pane
        // shown).
        Gdx.gl.glStencilOp(GL20.GL_INCR, GL20.GL_INCR, GL20.GL_INCR);

        batch.setColor(Color.WHITE);

        for ( Sprite sprite : erasers) {
            sprite.draw( batch );
        }

        batch.setColor(1, 1, 1, 1);

        batch.end();

        batch.begin();

        Gdx.gl.glColorMask(true, true, true, true);
        Gdx.gl.glDepthMask(false);

        Gdx.gl.glClear(GL20.GL_DEPTH_BUFFER_BIT);

        // draw the pane only outside the stenciled eraser shapes
        Gdx.gl.glStencilFunc(GL20.GL_NOTEQUAL, 1, 0x01);
        Gdx.gl.glStencilOp(GL20.GL_KEEP, GL20.GL_KEEP, GL20.GL_KEEP);

        batch.setColor(Color.WHITE);

        batch.draw( engine.game.assetProvider.pane, bounds.x, bounds.y, bounds.width, bounds.height );

        batch.end();

        Gdx.gl.glDisable(GL20.GL_STENCIL_TEST);
        Gdx.gl.glDisable(GL20.GL_DEPTH_TEST);

    }

    /**
     * Sprite i takes x from the i % 2 sign and y from the i % 4 < 2 sign, which gives four
     * mirrored positions. Sprites i and i + 4 share the same formulas, so they land on the same
     * spot.
     */
    public void update( float delta ){
        if( Gdx.input.isKeyJustPressed( Input.Keys.B ) ) {
            // Rerunning init sets erasing to false and recreates the buffer, so the next render
            // shows the plain pane and the sweep restarts from radius 0.
            init( bounds.x, bounds.y, bounds.width, bounds.height );
        }

        eraseAge += delta;
        eraseStrokeMagnitude += bounds.width * delta * .05f;

        int i = 0;
        for (Sprite sprite : erasers) {
            if( i % 2 == 0 ){
                sprite.setX( centX + (float)Math.sin(eraseAge) * eraseStrokeMagnitude );
            }
            else{
                sprite.setX( centX - (float)Math.sin(eraseAge) * eraseStrokeMagnitude );
            }

            if( i % 4  < 2 ){

                sprite.setY( centY + (float)Math.cos(eraseAge) * eraseStrokeMagnitude );
                // setX has just reset x, so this offset does not build up across frames. It shifts
                // the sprite for this frame only, e.g. mindim 600 at delta 1/60 moves it 6 units.
                sprite.translateX( engine.mindim * delta * .6f );
            }
            else{
                sprite.setY( centY - (float)Math.cos(eraseAge) * eraseStrokeMagnitude );
                sprite.translateX( engine.mindim * delta * .5f );
            }
            ++i;
        }
    }

}
