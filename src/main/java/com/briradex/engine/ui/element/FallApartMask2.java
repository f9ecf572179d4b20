/*
 * Same pane-and-eraser flow, but with four small fuzzy-dot sprites. The sweep grows faster and
 * drifts vertically. Call init before render; it sets the bounds, builds the sprites and creates a
 * frame buffer at the engine's size. Each erasing frame runs update, then renderEraserBuffer, then
 * renderTest4, which draws the buffer full screen under depth state only. Pressing B reruns init
 * with the current bounds.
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

public class FallApartMask2 {

    EngineController engine;

    /**
     * Bounds of the final scale
     */
    Rectangle bounds;

    List<Sprite> erasers;
    List<TextureRegion> eraserTextures;

    boolean erasing;
    float eraseAge;
    /**
     * Time spent before erasing starts; with a positive delta, the first render call moves it past
     * 0.
     */
    float waitAge;

    /**
     * Radius of the sweep. It grows by bounds.width * 0.27 per second, so a width of 400 adds 108
     * units each second.
     */
    float eraseStrokeMagnitude;
    float centX, centY;
    int texRegionIndex;

    FrameBuffer frameBufferErasers;
    TextureRegion texRegionErasers;
    boolean eraserBufferFilled;

    public FallApartMask2( EngineController engine ){

        this.engine = engine;

        bounds = new Rectangle( 0, 0, 1, 1 );
        erasers = new ArrayList<>();
        eraserTextures = new ArrayList<>();
        texRegionIndex = 0;
    }

    public void init( float x, float y, float w, float h ){
        eraserBufferFilled = false;
        erasing = false;
        eraseStrokeMagnitude = 0;
        waitAge =0;
        eraseAge = 0;

        bounds.set( x, y, w, h );
        centX = w * .5f + x;
        centY = h * .5f + y;


        eraserTextures.clear();
        erasers.clear();

        // Four fuzzy-dot sprites with sides of 8% of the width, e.g. 40 for w = 500. Each starts
        // with its lower-left corner at the centre.
        for( int i =0; i< 4; i++ ){
            Sprite sprite = new Sprite( engine.game.assetProvider.fuzzyDot );
            sprite.setSize(  w * .08f, w * .08f );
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
        // The region spans the engine's size and is flipped vertically, so the buffer contents
        // draw upright.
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
            if( waitAge > 0 ){
                startErasing();
            }
            batch.begin();
            batch.setColor( Color.WHITE );
            batch.draw( engine.game.assetProvider.pane, bounds.x, bounds.y, bounds.width, bounds.height );
            batch.end();
        }
        else{

            // The buffer must record the moved sprites before renderTest4 draws it.
            update( delta );
            renderEraserBuffer( batch, delta );
            renderTest4( batch, delta );

        }
    }

    /**
     * Nothing is cleared here. On the first pass after init, the pane is drawn over whatever the
     * new buffer holds, and the dots add to it every frame after that.
     */
    private void renderEraserBuffer(SpriteBatch batch, float delta ){

        frameBufferErasers.begin();

        batch.begin();

        // Fill the buffer with the pane once
        if( !eraserBufferFilled ) {
            batch.setColor( Color.WHITE );
            batch.draw(engine.game.assetProvider.pane, bounds.x, bounds.y, bounds.width, bounds.height );
            eraserBufferFilled = true;

        }

        batch.setColor( 1,1,1, 1 );
        for (Sprite sprite : erasers) {
            sprite.draw( batch, 1 );
        }
        batch.end();
        frameBufferErasers.end();

    }

    private void rememberFunctionsForLater(){
    }

    /**
     * Two batch passes using depth only. The buffer region is drawn across the screen with depth
     * writes on, then depth writes stop, depth is cleared and the pane is drawn within the bounds.
     */
    private void renderTest4( SpriteBatch batch, float delta ){

        batch.begin();

        Gdx.gl.glStencilMask(0x01);
        Gdx.gl.glEnable(GL20.GL_DEPTH_TEST);
        Gdx.gl.glDepthMask(true);
        Gdx.gl.glClear(GL20.GL_DEPTH_BUFFER_BIT);

        Gdx.gl.glBlendFunc(GL20.GL_LESS, GL20.GL_ZERO);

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

        Gdx.gl.glDisable(GL20.GL_DEPTH_TEST);

    }

    /**
     * The four sprites take the four mirrored corners: i = 0 (+x, +y), 1 (−x, +y), 2 (+x, −y), 3
     * (−x, −y).
     */
    public void update( float delta ){
        if( Gdx.input.isKeyJustPressed( Input.Keys.B ) ) {
            init( bounds.x, bounds.y, bounds.width, bounds.height );
        }

        eraseAge += delta;
        eraseStrokeMagnitude += bounds.width * delta * .27f;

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
                // setY has just reset y, so this vertical shift does not build up; mindim 600 at
                // delta 1/60 moves the sprite 7 units for this frame.
                sprite.translateY( engine.mindim * delta * .7f );
            }
            else{
                sprite.setY( centY - (float)Math.cos(eraseAge) * eraseStrokeMagnitude );
                sprite.translateY( engine.mindim * delta * -.7f );
            }
            ++i;
        }
    }

}
