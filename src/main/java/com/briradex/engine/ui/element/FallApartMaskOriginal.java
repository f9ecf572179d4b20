/*
 * Animates a pane being erased away. Until enough frame time has passed it draws a plain pane.
 * After that, each frame it moves eight dot sprites around the pane centre and stamps them into a
 * screen-sized offscreen buffer, which was seeded once with the pane. It then draws that buffer
 * and the pane to the screen with stencil and depth tests on. init must run before render, because
 * it fills the sprite list and creates the buffer the erasing pass binds. render begins and ends
 * the batch itself, so the caller must pass a batch that is not already begun.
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

public class FallApartMaskOriginal {

    EngineController engine;
    /**
     * Switches render from the waiting branch to the erasing branch; only startErasing sets it.
     */
    boolean erasing;
    /**
     * False until the first erasing frame clears the buffer and draws the pane into it; init sets
     * it back to false so each new buffer is seeded once.
     */
    boolean eraserBufferFilled;
    float eraseAge;

    /**
     * Offset of the erasers from the centre; it grows every update by 5% of the bounds width per
     * second and startErasing does not reset it.
     */
    float eraseStrokeMagnitude;

    /**
     * Frame time summed while not erasing; erasing starts once it passes 1.3 seconds, and nothing
     * here resets it.
     */
    float waitAge;

    /**
     * Centre of the bounds, set by init and used as the pivot for every eraser position in update.
     */
    float centX, centY;

    Rectangle bounds;

    /**
     * Screen-sized colour buffer holding the pane plus every eraser stamp drawn since the last
     * init.
     */
    FrameBuffer frameBufferErasers;
    TextureRegion texRegionErasers;
    List<Sprite> erasers;

    public FallApartMaskOriginal(EngineController engine) {
        this.engine = engine;

        bounds = new Rectangle(
                0,
                0,
                1,
                1
        );

        erasers = new ArrayList<Sprite>();
    }

    public void init(float x, float y, float width, float height) {
        this.bounds.set(x, y, width, height);
        this.centX = width * 0.5f + x;
        this.centY = height * 0.5f + y;

        // Appends eight sprites, each a square 48% of the width; the list is not cleared, so a
        // second init adds eight more to those already there.
        for(int i = 0; i < 8; i++) {
            Sprite eraser = new Sprite(engine.game.assetProvider.tinyDot);
            eraser.setSize(0.48f * width, 0.48f * width);
            eraser.setPosition(centX, centY);
            eraser.setOriginCenter();
            erasers.add(eraser);
        }

        // A buffer from an earlier init is released before it is replaced, so its GL resources are
        // freed.
        if(frameBufferErasers != null) {
            frameBufferErasers.dispose();
        }

        // Sized to the engine, not to the bounds, so it matches the full-area quad drawn in
        // renderTest4.
        frameBufferErasers = new FrameBuffer(
                Pixmap.Format.RGBA8888,
                (int)engine.width,
                (int)engine.height,
                false
        );

        eraserBufferFilled = false;
        frameBufferErasers.getColorBufferTexture().setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
        // The region starts at row buffer height minus engine height, which is 0 here because the
        // buffer was made at that height; it is flipped vertically because libGDX frame buffer
        // textures come out upside down when drawn by a batch.
        texRegionErasers = new TextureRegion(frameBufferErasers.getColorBufferTexture(), 0, frameBufferErasers.getHeight()-(int)engine.height, (int)engine.width, (int)engine.height);
        texRegionErasers.flip(false, true);
    }


    public void startErasing() {
        erasing = true;
        eraseAge = 0;
    }

    public void render(SpriteBatch batch, float delta) {
        if(!erasing) {
            waitAge += delta;
            // At a steady 1/60 s per frame this passes 1.3 after about 79 frames.
            if(waitAge > 1.3f) {
                startErasing();
            }
            batch.begin();
            batch.setColor(Color.WHITE);
            batch.draw(engine.game.assetProvider.pane, bounds.x, bounds.y, bounds.width, bounds.height);
            batch.end();
        }
        else {
            // Positions are moved first, then stamped into the buffer, then composited, so each
            // frame shows the sprites where this update put them.
            update(delta);
            renderEraserBuffer(batch, delta);
            renderTest4(batch, delta);
        }
    }

    private void renderEraserBuffer(SpriteBatch batch, float delta) {
        frameBufferErasers.begin();
        // Cleared only on the first pass; later frames keep the earlier contents, so the eraser
        // stamps build up over time.
        if(!eraserBufferFilled) {
            Gdx.gl.glClearColor(0, 0, 0, 0);
            Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        }
        // Additive blend: each eraser adds its colour times its alpha onto what the buffer already
        // holds.
        Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
        Gdx.gl.glEnable(GL20.GL_BLEND);

        batch.begin();
        if(!eraserBufferFilled) {
            batch.setColor(Color.WHITE);
            batch.draw(engine.game.assetProvider.pane, bounds.x, bounds.y, bounds.width, bounds.height);
            eraserBufferFilled = true;
        }
        batch.setColor(1,1,1,1);
        for(Sprite eraser : erasers) {
            eraser.draw(batch, 1);
        }
        batch.end();


        frameBufferErasers.end();
    }

    /**
     * Draws the accumulated buffer over the whole engine area, then draws the pane in its bounds
     * in a second batch, with stencil and depth tests on for both passes and switched off at the
     * end.
     */
    private void renderTest4(SpriteBatch batch, float delta) {
        batch.begin();

        Gdx.gl.glStencilMask(1);                     // Write to stencil buffer
        Gdx.gl.glEnable(GL20.GL_DEPTH_TEST);         // Use the depth buffer for hidden pixel elimination
        Gdx.gl.glDepthMask(true);                    // Write to depth buffer
        Gdx.gl.glEnable(GL20.GL_STENCIL_TEST);
        Gdx.gl.glClear(GL20.GL_STENCIL_BUFFER_BIT);
        Gdx.gl.glClear(GL20.GL_DEPTH_BUFFER_BIT);

        Gdx.gl.glEnable(GL20.GL_ALPHA);
        Gdx.gl.glBlendFunc(GL20.GL_LESS,0);

        // render stuff into the depth + stencil buffers

        batch.setColor(Color.WHITE);
        for(Sprite eraser : erasers) {
        }
        batch.setColor(1,1,1,1);
        // The quad spans 0 to engine.width by 0 to engine.height, the same size the buffer was
        // created with.
        batch.draw(this.texRegionErasers, 0, 0, engine.width, engine.height);
        batch.setColor(1,1,1,1);



        batch.end();

        batch.begin();

        // Depth is cleared and depth writes are off so the pane is not hidden by the first pass.
        Gdx.gl.glClear(GL20.GL_DEPTH_BUFFER_BIT);
        Gdx.gl.glDepthMask(false);

        batch.setColor(1,1,1,1);
        batch.draw(engine.game.assetProvider.pane, bounds.x, bounds.y, bounds.width, bounds.height);
        batch.end();

        // Tests are switched off so later drawing is not filtered by this state.
        Gdx.gl.glDisable(GL20.GL_STENCIL_TEST);
        Gdx.gl.glDisable(GL20.GL_DEPTH_TEST);
    }

    /**
     * Stencil variant: the eraser quads are written only into the stencil buffer, then the pane is
     * drawn in its bounds except where bit 0 of the stencil is set.
     */
    private void renderTest3(SpriteBatch batch, float delta) {
        batch.begin();

        Gdx.gl.glStencilMask(1);                     // Write to stencil buffer
        Gdx.gl.glColorMask(false, false, false, false);    // Don't write to color buffer
        Gdx.gl.glEnable(GL20.GL_DEPTH_TEST);         // Use the depth buffer for hidden pixel elimination
        Gdx.gl.glDepthMask(true);                    // Write to depth buffer
        Gdx.gl.glEnable(GL20.GL_STENCIL_TEST);
        Gdx.gl.glClear(GL20.GL_STENCIL_BUFFER_BIT);
        Gdx.gl.glClear(GL20.GL_DEPTH_BUFFER_BIT);

        Gdx.gl.glEnable(GL20.GL_ALPHA);
        Gdx.gl.glBlendFunc(GL20.GL_GREATER, 0);

        Gdx.gl.glStencilFunc(GL20.GL_NEVER, 0, 0);   // Stencil test always fails, so nothing reaches the color buffer
        // With GL_INCR on all three outcomes, each eraser quad increments the stencil under it
        // even though the test fails; the mask of 1 set above limits the write to bit 0.
        Gdx.gl.glStencilOp(GL20.GL_INCR, GL20.GL_INCR, GL20.GL_INCR);
        // render stuff into the depth + stencil buffers
        batch.setColor(Color.WHITE);
        for(Sprite eraser : erasers) {
            eraser.draw(batch);
        }
        batch.setColor(1,1,1,1);

        batch.end();

        batch.begin();
        // Colour writes are restored before the pane pass, otherwise the pane would not reach the
        // screen either.
        Gdx.gl.glColorMask(true, true, true, true);

        Gdx.gl.glDepthMask(false);
        Gdx.gl.glClear(GL20.GL_DEPTH_BUFFER_BIT);

        Gdx.gl.glStencilFunc(GL20.GL_NOTEQUAL, 1, 1);   // Draw only where the stencil bit is not set
        Gdx.gl.glStencilOp(GL20.GL_KEEP, GL20.GL_KEEP, GL20.GL_KEEP);

        batch.setColor(Color.WHITE);
        batch.draw(engine.game.assetProvider.pane, bounds.x, bounds.y, bounds.width, bounds.height);

        batch.end();

        Gdx.gl.glDisable(GL20.GL_STENCIL_TEST);
        Gdx.gl.glDisable(GL20.GL_DEPTH_TEST);
    }

    /**
     * Moves every eraser to a point offset from the centre by sin(eraseAge) times the growing
     * magnitude; e.g. at eraseAge π/2 with magnitude 20, sprite 0 lands at centX+20, centY+20
     * before its X nudge.
     */
    public void update(float delta) {
        eraseAge += delta;
        // With width 400 at 1/60 s this adds about 0.33 per frame, or 20 per second.
        eraseStrokeMagnitude += bounds.width * delta * 0.05f;
        int i = 0;
        for(Sprite eraser : erasers) {
            if(i % 2 == 0) {
                eraser.setX(centX + (float)Math.sin(eraseAge) * eraseStrokeMagnitude);
            }
            else {
                eraser.setX(centX - (float)Math.sin(eraseAge) * eraseStrokeMagnitude);
            }
            // The index picks the quadrant: 0 goes to (+,+), 1 to (−,+), 2 to (+,−), 3 to (−,−),
            // and 4 to 7 repeat the pattern, so sprites four apart share a position.
            if(i % 4 < 2) {
                eraser.setY(centY + (float)Math.sin(eraseAge) * eraseStrokeMagnitude);
                // setX above resets X every frame, so this is a one-frame offset rather than a
                // drift that builds up; e.g. mindim 600 at 1/60 s shifts by 6 units.
                eraser.translateX(engine.mindim * delta * 0.6f);
            }
            else {
                eraser.setY(centY - (float)Math.sin(eraseAge) * eraseStrokeMagnitude);
                eraser.translateX(engine.mindim * delta * 0.5f);
            }

            i++;
        }
    }
}
