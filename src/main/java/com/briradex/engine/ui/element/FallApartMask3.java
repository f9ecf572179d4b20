/*
 * Plays a wipe-away effect on a rectangular pane, using the depth buffer as a mask. init sizes the
 * pane, builds four eraser sprites from a selectable texture and allocates a screen-sized frame
 * buffer, so it must run before any erasing render. While erasing, each render first moves the
 * erasers through update and draws them into the frame buffer. It then draws that buffer's texture
 * to the screen as depth and draws the pane through a depth test. Keys B and N cycle the eraser
 * texture and the pair of depth functions, and each press re-runs init with the current bounds.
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

public class FallApartMask3 {

    EngineController engine;

    Rectangle bounds;
    float centX, centY;
    float waitAge, eraseAge, eraseStrokeMagnitude;
    boolean erasing, eraserBufferFilled;


    List<Sprite> erasers;
    List<TextureRegion> eraserTextures;

    /**
     * Holds depth comparison functions passed to glDepthFunc; the two index fields each pick one,
     * for the mask pass and for the draw pass.
     */
    List<Integer> blendFuncs;

    FrameBuffer frameBufferErasers;
    TextureRegion texRegionErasers;

    int texRegionIndex;

    int blendFuncMaskIndex;
    int blendFuncDrawIndex;
    /**
     * Resolved from blendFuncs only in init, so a changed index takes effect only after init runs.
     */
    int blendFuncMask;
    int blendFuncDraw;

    public FallApartMask3(EngineController engine) {
        this.engine = engine;

        bounds = new Rectangle(0, 0, 1, 1);
        erasers = new ArrayList<>();
        eraserTextures = new ArrayList<>();
        blendFuncs = new ArrayList<>();

        texRegionIndex = 0;

        blendFuncs.add(GL20.GL_NEVER);
        blendFuncs.add(GL20.GL_LESS);
        blendFuncs.add(GL20.GL_EQUAL);
        blendFuncs.add(GL20.GL_GREATER);
        blendFuncs.add(GL20.GL_NOTEQUAL);
        blendFuncs.add(GL20.GL_GEQUAL);
        blendFuncs.add(GL20.GL_ALWAYS);

        blendFuncMaskIndex = 0;
        blendFuncDrawIndex = 0;
    }

    /**
     * Resets timers and stroke size so erasing restarts from the centre. Both lists are cleared
     * first, so repeated calls from B or N presses don't pile up textures or erasers.
     */
    public void init(float x, float y, float width, float height) {
        blendFuncMask = blendFuncs.get(blendFuncMaskIndex);
        blendFuncDraw = blendFuncs.get(blendFuncDrawIndex);
        eraserBufferFilled = false;
        erasing = false;
        eraseStrokeMagnitude = 0f;
        waitAge = 0f;
        eraseAge = 0f;
        bounds.set(x,y,width,height);
        centX = x + 0.5f * width;
        centY = y + 0.5f * height;
        eraserTextures.clear();
        erasers.clear();

        // set up eraser textures
        eraserTextures.add(engine.game.assetProvider.pane);

        eraserTextures.add(engine.game.assetProvider.empty);
        eraserTextures.add(engine.game.assetProvider.fuzzyDot);
        eraserTextures.add(engine.game.assetProvider.eraserDot);
        eraserTextures.add(engine.game.assetProvider.tinyDot);

        // create erasers, assign textureregion
        final TextureRegion region = eraserTextures.get(texRegionIndex);

        for (int currentErasers = 0; currentErasers < 4; currentErasers++) {
            Sprite sprite = new Sprite(region);
            // Each side is 8 percent of the pane width, for example 32 for a width of 400.
            // setPosition places the sprite's lower-left corner, not its centre, at the pane
            // centre.
            sprite.setSize(0.08f * width, 0.08f * width);
            sprite.setPosition(centX, centY);
            sprite.setOriginCenter();

            erasers.add(sprite);
        }

        // trash existing fbo, and assign a new fbo
        if (frameBufferErasers != null) {
            // The previous buffer is disposed before being replaced, which frees its GPU resources
            // on every re-init.
            frameBufferErasers.dispose();
        }
        frameBufferErasers = new FrameBuffer(Pixmap.Format.RGBA8888, (int) engine.width, (int) engine.height, false);
        frameBufferErasers.getColorBufferTexture().setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);

        // The y offset comes out as 0 because the buffer height is (int) engine.height, so the
        // region covers the whole buffer.
        texRegionErasers = new TextureRegion(frameBufferErasers.getColorBufferTexture(),
                0,                                                      // x
                frameBufferErasers.getHeight() - (int) engine.height,           // y
                (int) engine.width,                                     // width
                (int) engine.height);       // height
        // Frame buffer textures are stored bottom-up, so the vertical flip lets SpriteBatch draw
        // the region upright.
        texRegionErasers.flip(false, true);

    }

    public void startErasing() {
        erasing = true;
        eraseAge = 0f;
    }

    public void render(SpriteBatch batch, float delta) {
        if (!erasing) {
            waitAge += delta;
            // Any positive delta passes this test, so erasing begins after the first waiting
            // frame, and that frame still shows the whole pane.
            if (waitAge > 0.0) {
                startErasing();
            }

            batch.begin();
            batch.setColor(Color.WHITE);
            batch.draw(engine.game.assetProvider.pane, bounds.x, bounds.y, bounds.width, bounds.height);
            batch.end();
        } else {
            update(delta);

            renderEraserBuffer(batch, delta);
            renderTest4(batch, delta);


        }
    }

    private void renderEraserBuffer(SpriteBatch batch, float delta) {

        Gdx.gl.glClearDepthf(0);

        // The erasers are drawn into this off-screen buffer, whose texture renderTest4 later draws
        // as the depth mask.
        frameBufferErasers.begin();
        batch.begin();

        Gdx.gl.glDepthMask(true);
        Gdx.gl.glColorMask(false, false, false, false);

        if (!eraserBufferFilled) {
            batch.setColor(Color.WHITE);

            eraserBufferFilled = true;
        }

        batch.setColor(1,1,1,1);
        for (Sprite sprite: erasers) {
            sprite.draw(batch, 1f);
        }

        Gdx.gl.glDepthMask(false);
        Gdx.gl.glColorMask(true, true, true, true);

        batch.end();
        frameBufferErasers.end();
    }

    private void rememberFunctionsForLater() {
    }

    private void renderTest4(SpriteBatch batch, float delta) {

        batch.begin();

        Gdx.gl.glDepthFunc(blendFuncMask);
        Gdx.gl.glEnable(GL20.GL_DEPTH_TEST);
        Gdx.gl.glDepthMask(true);
        Gdx.gl.glColorMask(false, false, false, false);

        // draw a texregion representing the erasing done thus far
        // writes to the depth buffer are enabled here, writes to the color buffer are not
        batch.setColor(1,1,1,1);
        batch.draw(texRegionErasers, 0f, 0f, engine.width, engine.height);
        // Flushing here sends the buffered texture draw while the mask state is active. Without
        // it, the sprite would only be submitted after the colour mask, depth function and depth
        // mask below have been switched.
        batch.flush();

        Gdx.gl.glColorMask(true, true, true, true);
        // the mask function used when drawing geometry on top of the z values
        Gdx.gl.glDepthFunc(blendFuncDraw);
        Gdx.gl.glDepthMask(false);

        // now draw the pane
        // the z depth indicates in which areas the pane will be visible, and where it will not
        // writes to the color buffer are enabled here, writes to the depth buffer are not
        batch.setColor(1f, 1f, 1f, 1f);
        batch.draw(engine.game.assetProvider.pane, bounds.x, bounds.y, bounds.width, bounds.height);

        batch.end();

        // turn depth testing off again
        Gdx.gl.glDisable(GL20.GL_DEPTH_TEST);
    }


    /**
     * Handles the B and N key cycling, then advances the eraser paths; render calls it only while
     * erasing.
     */
    public void update(float delta) {
        if (Gdx.input.isKeyJustPressed(Input.Keys.B)) {

            texRegionIndex++;
            if (texRegionIndex >= eraserTextures.size()) {
                texRegionIndex = 0;
            }
            engine.alertManager.alert("tex index: " + texRegionIndex);

            // Re-initialising rebuilds the erasers with the new texture and clears erasing, so the
            // effect restarts from the waiting state.
            this.init(bounds.x, bounds.y, bounds.width, bounds.height);
        }

        if (Gdx.input.isKeyJustPressed(Input.Keys.N)) {

            // Steps through all 49 pairs like an odometer; for example, mask 6 with draw 2 becomes
            // mask 0 with draw 3.
            blendFuncMaskIndex++;
            if (blendFuncMaskIndex >= blendFuncs.size()) {
                blendFuncMaskIndex = 0;

                blendFuncDrawIndex++;
                if (blendFuncDrawIndex >= blendFuncs.size()) {
                    blendFuncDrawIndex = 0;
                }
            }
            engine.alertManager.alert("mask/draw indeces: " + blendFuncMaskIndex + "/" + blendFuncDrawIndex);

            this.init(bounds.x, bounds.y, bounds.width, bounds.height);
        }

        eraseAge += delta;
        // The stroke radius grows linearly by 27 percent of the pane width per second, so a width
        // of 400 gives 108 after one second.
        eraseStrokeMagnitude += bounds.width * delta * 0.27f;

        int index = 0;

        for (Sprite sprite: erasers) {
            // Odd indices mirror even ones horizontally, and indices 2 and 3 mirror 0 and 1
            // vertically. Together the four erasers trace mirrored circles around the centre with
            // a growing radius.
            if (index % 2 == 0) {
                sprite.setX(centX + (float) Math.sin(eraseAge) * eraseStrokeMagnitude);
            } else {
                sprite.setX(centX - (float) Math.sin(eraseAge) * eraseStrokeMagnitude);
            }

            if (index % 4 < 2) {
                sprite.setY(centY + (float) Math.cos(eraseAge) * eraseStrokeMagnitude);
                // Because setY resets Y every frame, this adds a one-frame offset of 0.7 times
                // mindim per second rather than accumulating.
                sprite.translateY(engine.mindim * delta * 0.7f);
            } else {
                sprite.setY(centY - (float) Math.cos(eraseAge) * eraseStrokeMagnitude);
                sprite.translateY(engine.mindim * delta * -0.7f);
            }

            index++;
        }
    }
}
