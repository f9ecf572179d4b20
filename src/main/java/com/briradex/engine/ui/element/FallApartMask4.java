/*
 * Erases a card-sized mask over time by moving fuzzyDot sprites across an offscreen frame buffer,
 * then draws that buffer, the mask image and glitter sprites inside the mask's rectangle, and
 * finally fades auraSmoke sprites until the mask counts as erased. init must run first: it sets
 * the bounds, builds the eraser, sizzle and wisp pools and allocates the screen-sized buffer. Each
 * frame the caller uses render to advance state and paint erasers into the buffer,
 * renderBufferRegion to draw the buffer and sizzles, and renderWisps, which is the only place
 * isErased becomes true; renderBoringMask draws the plain image instead. All of them scale delta
 * by eraseSpeedQuickener.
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
import com.badlogic.gdx.math.Vector2;
import com.briradex.engine.EngineController;
import com.briradex.engine.assets.Cacheable;
import com.briradex.engine.orm.CapsuleCard;

import java.util.ArrayList;
import java.util.List;

public class FallApartMask4 {

    float eraseStagger;
    /**
     * Scaled seconds of eraseAge that must pass before update starts the wisps.
     */
    float eraseWaitTime;
    EngineController engine;
    Rectangle bounds;
    FrameBuffer frameBufferErasers;
    List<Eraser> erasers;
    int texRegionIndex;
    int maxErasers;
    int maxSizzles;
    int maxWisps;
    /**
     * Multiplies every delta the render methods receive: 1 by default, 2.8 after
     * startErasingQuick.
     */
    float eraseSpeedQuickener;
    List<Sizzle> sizzles;
    List<Wisp> wisps;
    Color color;
    float eraseStrokeMagnitude;
    float waitAge;
    float eraseAge;
    /**
     * Alpha for the buffer, mask image and sizzles in renderTest4; init sets it to 1 and update
     * lowers it to 0.
     */
    float maskFadeoutAlpha;
    /**
     * Round-robin cursors for sizzle spawning; both must stay below their list sizes, so
     * startErasingQuick re-clamps them after shrinking the lists.
     */
    int eraserSizzleIndex;
    int nextSizzleIndex;
    int order;
    CapsuleCard capsuleCard;
    boolean wispsStarted;
    Cacheable maskAssetCacheable;
    /**
     * Set after the first buffer pass, so the mask image is copied into the buffer once and later
     * passes only add eraser stamps on top.
     */
    boolean eraserBufferFilled;
    boolean initialized;
    boolean erasing;
    boolean isErased;
    float centX;
    float centY;
    TextureRegion texRegionErasers;

    /**
     * Only sets pool sizes and defaults; the lists stay empty and no buffer exists until init
     * runs.
     */
    public FallApartMask4(EngineController engine, int order) {
        this.eraseStagger = 0.3f;
        this.eraseWaitTime = 0.2f;
        this.engine = engine;
        bounds = new Rectangle(0,0,1,1);
        erasers = new ArrayList<Eraser>();
        texRegionIndex = 0;
        maxErasers = 6;
        maxSizzles = 16;
        maxWisps = 4;
        eraseSpeedQuickener = 1f;
        sizzles = new ArrayList<Sizzle>();
        wisps = new ArrayList<Wisp>();
        color = Color.WHITE;
        this.order = order;
    }

    private void setCacheableAsset(Cacheable maskAssetCacheable) {
        this.maskAssetCacheable = maskAssetCacheable;
    }

    public void setMaskCard(CapsuleCard capsuleCard) {
        this.capsuleCard = capsuleCard;
    }

    /**
     * Can be called again, for example by the B key in update; it rebuilds all pools at full size
     * and replaces any earlier buffer.
     */
    public void init(float x, float y, float width, float height) {
        initialized = true;
        eraserBufferFilled = false;
        erasing = false;
        wispsStarted = false;
        eraseStrokeMagnitude = 0;
        waitAge = 0f;
        eraseAge = 0f;
        maskFadeoutAlpha = 1.0f;
        bounds.set(x,y,width,height);
        // Centre of the mask, e.g. x=100, width=200 gives centX=200.
        centX = (width * 0.5f) + x;
        centY = (height * 0.5f) + y;
        erasers.clear();
        sizzles.clear();
        wisps.clear();
        for(int i=0; i<maxErasers; i++) {
            Eraser eraser = new Eraser();
            // Each eraser copies the bounds, so it keeps the rectangle from this call until the
            // next init.
            eraser.setMaskBounds(bounds);
            erasers.add(eraser);
        }

        for(int i = 0; i<maxSizzles; i++) {
            Sizzle sizzle = new Sizzle();
            sizzles.add(sizzle);
        }

        for(int i=0; i<maxWisps; i++) {
            Wisp wisp = new Wisp();
            wisps.add(wisp);
        }

        if(frameBufferErasers != null) {
            frameBufferErasers.dispose();
        }

        // The buffer matches the screen size, so erasers and the mask image draw into it at the
        // same coordinates they use on screen; the last argument requests no depth attachment.
        frameBufferErasers = new FrameBuffer(Pixmap.Format.RGBA8888, (int)engine.width, (int)engine.height, false);
        frameBufferErasers.getColorBufferTexture().setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
        texRegionErasers = new TextureRegion(frameBufferErasers.getColorBufferTexture(),0, frameBufferErasers.getHeight() - (int)engine.height,(int)engine.width, (int)engine.height);
        // Flipped because frame buffer textures are stored bottom-up; without it the buffer would
        // draw upside down.
        texRegionErasers.flip(false,true);

    }

    public void dispose() {
        if(frameBufferErasers != null) {
            frameBufferErasers.dispose();
        }
        if(texRegionErasers != null && texRegionErasers.getTexture() != null) {
            texRegionErasers.getTexture().dispose();
        }
    }

    public void startErasing() {
        erasing = true;
        eraseAge = 0f;
    }

    /**
     * Speeds everything up by 2.8 and, if erasing hasn't started, trims the pools: one eraser and
     * one wisp (keeping at least one each) and maxSizzles/2 sizzles, e.g. 16 becomes 8. This needs
     * init to have filled the sizzle list first.
     */
    public void startErasingQuick() {
        eraseSpeedQuickener = 2.8f;
        if(!erasing) {
            if(erasers.size() > 1) {
                erasers.remove(erasers.size() - 1);
            }
            for(int i=0; i<maxSizzles/2; i++) {
                sizzles.remove(sizzles.size() - 1);
            }
            if(wisps.size() > 1) {
                wisps.remove(wisps.size() - 1);

            }
            // The lists just shrank, so cursors past the new ends wrap to 0.
            if(nextSizzleIndex >= sizzles.size()) {
                nextSizzleIndex = 0;
            }
            if(eraserSizzleIndex >= erasers.size()) {
                eraserSizzleIndex = 0;
            }
            startErasing();
        }
    }

    public boolean isErased() {
        return isErased;
    }

    /**
     * Runs two update-and-paint passes per call. With delta 1/60 and quickener 1, eraseAge gains
     * 2/60 and every eraser stamps twice, at two positions, which fills in its stroke.
     */
    public void render(SpriteBatch spriteBatch, float delta) {
        if(initialized) {
            if(!isErased) {
                float realDelta = delta * eraseSpeedQuickener;

                if(!erasing) {
                    waitAge += realDelta;
                }

                update(realDelta);

                renderEraserBuffer(spriteBatch, realDelta);


                update(realDelta);

                renderEraserBuffer(spriteBatch, realDelta);


            }


        }
    }



    /**
     * Draws the mask image directly with no erasing. While no asset is cached it needs setMaskCard
     * to have been called; it adopts the card's image once loaded and flags the card as ready.
     */
    public void renderBoringMask(SpriteBatch spriteBatch, float delta) {
        if(initialized) {
            if(!isErased) {
                float realDelta = delta * eraseSpeedQuickener;

                if(!erasing) {
                    waitAge += realDelta;
                }

                spriteBatch.setColor(color);
                if(maskAssetCacheable != null) {
                    if(maskAssetCacheable.isLoaded) {
                        maskAssetCacheable.render(spriteBatch, realDelta, bounds.x, bounds.y, bounds.width, bounds.height);
                    }
                } else {
                    if(capsuleCard.cardWrapper.image != null) {
                        if(capsuleCard.cardWrapper.image.isLoaded) {
                            // From here on the buffer fill and renderTest4 use this asset too.
                            setCacheableAsset(capsuleCard.cardWrapper.image);
                            capsuleCard.readyAndLoadedForMask = true;
                        }
                    }
                }

            }
        }
    }

    /**
     * Draws the eraser buffer, the mask image and sizzles; only this path ages and spawns sizzles.
     */
    public void renderBufferRegion(SpriteBatch spriteBatch, float delta) {
        if(initialized) {
            if(!isErased) {
                float realDelta = delta * eraseSpeedQuickener;
                renderTest4(spriteBatch, realDelta);
            }
        }
    }

    /**
     * isErased turns true only when every wisp reports done, which needs each wisp to have been
     * started by update and then killed; before that every wisp returns false.
     */
    public void renderWisps(SpriteBatch spriteBatch, float delta) {
        if(initialized) {
            if(!isErased) {
                float realDelta = delta * eraseSpeedQuickener;
                boolean allDone = true;
                for(Wisp wisp : wisps) {
                    if(!wisp.update(realDelta)) {
                        allDone = false;
                    }
                    wisp.draw(spriteBatch, 1f);
                }
                if(allDone) {
                    isErased = true;
                }
            }
        }
    }



    /**
     * Calls spriteBatch.begin itself, so the batch must not already be drawing. The buffer isn't
     * cleared here, so eraser stamps build up from pass to pass.
     */
    private void renderEraserBuffer(SpriteBatch spriteBatch, float delta) {
        if(initialized) {
            if(!isErased) {

                frameBufferErasers.begin();

                spriteBatch.begin();
                Eraser eraser;

                if(!eraserBufferFilled) {
                    spriteBatch.setColor(this.color.r, this.color.g, this.color.b, 1.0f);

                    if (maskAssetCacheable != null) {
                        if (maskAssetCacheable.isLoaded) {
                            maskAssetCacheable.render(spriteBatch, delta, bounds.x, bounds.y, bounds.width, bounds.height);
                        }
                    }
                    // The flag is set even if the asset wasn't loaded yet, so the copy is tried
                    // only on the first pass.
                    eraserBufferFilled = true;
                }

                // Erasers are always drawn at full alpha in the mask colour, regardless of
                // maskFadeoutAlpha.
                spriteBatch.setColor(color.r, color.g, color.b, 1.0f);

                for(int i=0; i<erasers.size(); i++) {
                    eraser = erasers.get(i);
                    eraser.render(spriteBatch, 1f);
                }

                spriteBatch.end();

                frameBufferErasers.end();
            }
        }
    }



    private void rememberFunctionsForLater() {
    }

    /**
     * Clips to the mask rectangle, draws the buffer over the whole screen with depth writes on,
     * then in a second batch segment draws the mask image and sizzles with depth writes off, all
     * at maskFadeoutAlpha. Afterwards it may spawn one sizzle.
     */
    private void renderTest4(SpriteBatch spriteBatch, float delta) {


        Gdx.gl.glEnable(GL20.GL_SCISSOR_TEST);
        // bounds are cast to whole pixels, so the scissor box can be up to one pixel smaller than
        // the float rectangle.
        Gdx.gl.glScissor((int)bounds.x, (int)bounds.y, (int)bounds.width, (int)bounds.height);
        spriteBatch.begin();
        Gdx.gl.glStencilMask(1);
        Gdx.gl.glEnable(GL20.GL_DEPTH_TEST);
        Gdx.gl.glDepthMask(true);
        Gdx.gl.glClear(GL20.GL_DEPTH_BUFFER_BIT);
        Gdx.gl.glBlendFunc(GL20.GL_LESS, GL20.GL_ZERO);

        spriteBatch.setColor(color.r, color.g, color.b, maskFadeoutAlpha);
        spriteBatch.draw(texRegionErasers, 0,0,engine.width, engine.height);
        // Ending and restarting the batch flushes the buffer draw, so the depth mask change below
        // applies only to later draws.
        spriteBatch.end();
        spriteBatch.begin();
        Gdx.gl.glDepthMask(false);



        Gdx.gl.glClear(GL20.GL_DEPTH_BUFFER_BIT);

        spriteBatch.setColor(color.r, color.g, color.b, maskFadeoutAlpha);
        if(maskAssetCacheable != null) {
            if(maskAssetCacheable.isLoaded) {
                maskAssetCacheable.render(spriteBatch, delta, bounds.x, bounds.y, bounds.width, bounds.height);
            }
        }

        // Sizzles age only here, so they freeze whenever renderBufferRegion isn't called.
        for(Sizzle sizzle : sizzles) {
            sizzle.update(delta);
            sizzle.draw(spriteBatch, maskFadeoutAlpha);
        }

        Gdx.gl.glDisable(GL20.GL_DEPTH_TEST);
        // Flushed before the scissor test is turned off, so the queued sprites are still clipped
        // to the mask rectangle.
        spriteBatch.flush();
        Gdx.gl.glDisable(GL20.GL_SCISSOR_TEST);

        // spawn the next free sizzle at the next eraser, cycling through both lists
        if(!sizzles.get(nextSizzleIndex).active) {
            // At most one spawn per call. With 16 sizzles and 6 erasers, sizzles 0 to 5 go to
            // erasers 0 to 5 and sizzle 6 goes back to eraser 0.
            Eraser eraser = erasers.get(eraserSizzleIndex);
            sizzles.get(nextSizzleIndex).activate(eraser);
            eraserSizzleIndex++;
            if(eraserSizzleIndex >= erasers.size()) {
                eraserSizzleIndex = 0;
            }
            nextSizzleIndex++;
            if(nextSizzleIndex >= sizzles.size()) {
                nextSizzleIndex = 0;
            }
        }

        spriteBatch.end();

    }

    /**
     * Pressing B restarts the effect at the current bounds. eraseAge advances on every call, even
     * before startErasing.
     */
    public void update(float delta) {
        if (Gdx.input.isKeyJustPressed(Input.Keys.B)) {
            init(bounds.x, bounds.y, bounds.width, bounds.height);
        }

        eraseAge += delta;
        // Grows by 27% of the mask width per scaled second, e.g. 54 per second for width 200.
        eraseStrokeMagnitude += bounds.width*delta*0.27f;
        if(eraseAge > 0.7f) {
            // Once eraseAge passes 0.7, alpha drops 1.1 per scaled second, so it goes from 1 to 0
            // in about 0.91 s; the clamp keeps it from going negative.
            maskFadeoutAlpha -= 1.1f * delta;
        }
        if(maskFadeoutAlpha < 0f) {
            maskFadeoutAlpha = 0f;
        }
        int index = 0;
        for(Eraser eraser : erasers) {
            eraser.update(delta);
            index++;
        }

        // Runs once per init: the wisps start 0.2 scaled seconds after eraseAge was last reset.
        if(eraseAge > eraseWaitTime && !wispsStarted) {
            for(Wisp wisp : wisps) {
                wisp.init();
            }
            wispsStarted = true;
        }
    }




    public boolean isErasing() {
        return erasing;
    }

    /**
     * True from the moment erasing starts, and still true once it has finished.
     */
    public boolean shouldRenderUnderneath() {
        return erasing || isErased;
    }

    public void setColor(Color color) {
        this.color = color;
    }


    /**
     * A fuzzyDot sprite that starts on an edge of the mask, curves across it and wraps around,
     * stamping over the buffer contents.
     */
    public class Eraser {
        float age;
        Sprite sprite;
        Vector2 pos;
        Vector2 vec;
        Rectangle maskBounds;
        float width;
        float widthGrower;

        public Eraser() {
            sprite = new Sprite(engine.game.assetProvider.fuzzyDot);
            pos = new Vector2();
            vec = new Vector2();
            maskBounds = new Rectangle(0,0,1,1);
            widthGrower = 0f;
        }

        /**
         * Starts on a random edge: half the time x=0 or the right edge with a random y, otherwise
         * y=0 or the top edge with a random x. The x=0 and y=0 starts are absolute values, not the
         * bounds origin.
         */
        public void setMaskBounds(Rectangle maskBounds) {
            this.maskBounds.set(maskBounds);
            float startWidth = this.maskBounds.width * 0.2f;
            sprite.setSize(startWidth, startWidth);

            if(engine.generator.nextBoolean()) {
                if(engine.generator.nextBoolean()) {
                    pos.x = 0;
                    pos.y = (engine.generator.nextFloat() * this.maskBounds.height) + this.maskBounds.y;
                } else {
                    pos.x = this.maskBounds.x + this.maskBounds.width;
                    pos.y = (engine.generator.nextFloat() * this.maskBounds.height) + this.maskBounds.y;
                }
            } else {
                if (engine.generator.nextBoolean()) {
                    pos.x = (engine.generator.nextFloat() * this.maskBounds.width) + this.maskBounds.x;
                    pos.y = 0;
                } else {
                    pos.x = (engine.generator.nextFloat() * this.maskBounds.width) + this.maskBounds.x;
                    pos.y = this.maskBounds.y + this.maskBounds.height;
                }

            }

            // A random phase for Math.cos, which reads it as radians. For width 200 the start size
            // is 10 ± 4.
            age = engine.generator.nextFloat() * 360f;
            float newWidth = this.maskBounds.width * 0.05f + (float)Math.cos(age) * (this.maskBounds.width * 0.02f);
            sprite.setSize(newWidth, newWidth);

            // Speed is one mask width per second in a random direction.
            float vecMagnitude = this.maskBounds.width * 1f;
            vec.set(0f, vecMagnitude);
            vec.rotate(engine.generator.nextFloat() * 360f);

        }



        /**
         * Turning the velocity 200°/s curls the path into circles of radius speed/ω, about 0.29 of
         * the mask width, e.g. about 57 for width 200.
         */
        public void update(float delta) {
            age += delta;
            pos.x += vec.x * delta;
            pos.y += vec.y * delta;

            float rotSpeed = 200f;
            vec.rotate(delta * rotSpeed);

            // The size ramps from 0 to full over about 1.43 s, so erasers appear gradually.
            widthGrower += delta * 0.7f;
            if(widthGrower > 1f) {
                widthGrower = 1f;
            }
            // Full width is 30% ± 5% of the mask width, e.g. 50 to 70 for width 200.
            width = maskBounds.width * 0.3f + (float)Math.cos(age) * (maskBounds.width * 0.05f);
            width = widthGrower * width;
            sprite.setSize(width, width);

            // wrap around horizontally and vertically when leaving the mask bounds
            if(pos.x < maskBounds.x - width) {
                pos.x += maskBounds.width;
                pos.y = (engine.generator.nextFloat() * maskBounds.height) + maskBounds.y;
                turnSlightly();
            } else if(pos.x > maskBounds.x + maskBounds.width) {
                pos.x -= maskBounds.width;
                pos.y = (engine.generator.nextFloat() * maskBounds.height) + maskBounds.y;
                turnSlightly();

            }
            if(pos.y < maskBounds.y - width) {
                pos.y += maskBounds.height;
                // x may start up to one sprite width left of the mask, so the dot can re-enter
                // partly off the left edge.
                pos.x = (engine.generator.nextFloat() * (maskBounds.width + width)) + maskBounds.x - width;
                turnSlightly();
            } else if(pos.y > maskBounds.y + maskBounds.height) {
                pos.y -= maskBounds.height;
                pos.x = (engine.generator.nextFloat() * (maskBounds.width + width)) + maskBounds.x - width;
                turnSlightly();
            }

            sprite.setPosition(pos.x, pos.y);
        }

        private void turnSlightly() {
            // A random turn between -10° and +10° so wrapped dots don't repeat the same path.
            vec.rotate(engine.generator.nextFloat() * 20f - 10f);
        }


        public void render(SpriteBatch spriteBatch, float maskFadeoutAlpha) {
            // Ignores maskFadeoutAlpha and always draws at full opacity.
            sprite.draw(spriteBatch, 1f);
        }
    }

    /**
     * A spinning glitter sprite spawned at an eraser's centre that shrinks away.
     */
    public class Sizzle {
        Sprite mainSprite;
        float xPos;
        float yPos;
        float speedX;
        float speedY;
        float accelY;
        float age;
        float rot;
        float rotSpeed;
        float baseWidth;
        float realWidth;
        float halfRealWidth;
        float sizeFactor;
        boolean active = false;

        public void activate(Eraser eraser) {
            // Centres the sprite on the eraser's current sprite and sizes it from the eraser's
            // current width.
            init(eraser.pos.x + (eraser.sprite.getWidth() * 0.5f), eraser.pos.y + (eraser.sprite.getHeight() * 0.5f), eraser.width);
        }

        public void update(float delta) {
            age += delta;

            float sizzleFactor = 3f;
            // Shrinks 3 per second from 1, so a sizzle lives about 0.33 s. Its size factor keeps
            // falling while inactive, but draw and updatePos skip inactive sizzles.
            sizeFactor -= sizzleFactor * delta;
            if(sizeFactor < 0) {
                kill();
            }

            realWidth = sizeFactor * baseWidth;

            rot -= rotSpeed * delta;
            xPos += speedX * delta;
            yPos += speedY * delta;

            updatePos();

        }

        public void draw(SpriteBatch spriteBatch, float alpha) {
            if(active) {
                mainSprite.draw(spriteBatch, alpha);
            }
        }

        public void init(float xPos, float yPos, float baseWidth) {
            active = true;
            // A new Sprite is made on each activation.
            mainSprite = new Sprite(engine.game.assetProvider.glitter);
            Color color = new Color(1f, 1f, 1f, 1f);
            mainSprite.setColor(color);
            rot = engine.generator.nextFloat() * 360f;

            float sizzleFactor = 0.8f;

            this.xPos = xPos;
            this.yPos = yPos;
            // 80% of the eraser's width, e.g. eraser width 60 gives base 48.
            this.baseWidth = sizzleFactor * baseWidth;
            this.sizeFactor = 1.0f;
            realWidth = this.baseWidth * this.sizeFactor;
            halfRealWidth = realWidth * 0.5f;
            rotSpeed = 360f;

            updatePos();
        }

        public void kill() {
            active = false;
        }

        public void updatePos() {
            // Needed because mainSprite is null until the first activation.
            if(active) {
                mainSprite.setPosition(xPos - halfRealWidth, yPos - halfRealWidth);
                mainSprite.setSize(realWidth, realWidth);
                mainSprite.setOriginCenter();
                mainSprite.setRotation(rot);
            }
        }
    }

    /**
     * An auraSmoke sprite that rises, spins and grows while fading out; it signals the end of
     * erasing.
     */
    public class Wisp {
        Sprite mainSprite;
        float xPos;
        float yPos;
        float speedY;
        float accelY;
        float age;
        float rot;
        float rotSpeed;
        float baseWidth;
        float realWidth;
        float halfRealWidth;
        float lifeAlpha;
        float sizeFactor;
        boolean active = false;

        // returns true once this wisp has faded out completely
        public boolean update(float delta) {
            boolean allDead = false;

            // Done only when lifeAlpha is exactly 1, which kill sets. An unstarted wisp has
            // lifeAlpha 0 and is inactive, so it reports not done.
            if(lifeAlpha == 1f) {
                allDead = true;
            } else {
                if (active) {
                    age += delta;

                    float fadeFactor = 0.92f;
                    // lifeAlpha climbs 0.92 per second from 0, so a wisp lasts about 1.09 scaled
                    // seconds before kill.
                    lifeAlpha += fadeFactor * delta;
                    if(lifeAlpha > 1.0f) {
                        kill();
                    }

                    // The sprite grows from 0 to baseWidth as it fades.
                    realWidth = lifeAlpha * baseWidth;
                    halfRealWidth = realWidth * 0.5f;

                    rot -= rotSpeed * delta;

                    yPos += speedY * delta;

                    updatePos();
                }
            }

            return allDead;

        }

        public void draw(SpriteBatch spriteBatch, float maskAlpha) {
            if(active) {
                // Opacity falls as lifeAlpha rises: opaque at 0, invisible at 1.
                mainSprite.draw(spriteBatch, 1f - lifeAlpha);
            }
        }

        public void init() {
            active = true;
            mainSprite = new Sprite(engine.game.assetProvider.auraSmoke);
            Color color = new Color(1f, 1f, 1f, 1f);
            mainSprite.setColor(color);
            rot = engine.generator.nextFloat() * 360f;


            // For bounds 0,0,200,300: x is 50 to 150, y 45 to 195, rise speed 24 to 36 per second
            // and width 40 to 280.
            this.xPos = bounds.getX() + (bounds.width * 0.25f) + engine.generator.nextFloat() * bounds.getWidth() * 0.5f;
            this.yPos = bounds.getY() + bounds.getHeight() * 0.15f +  engine.generator.nextFloat() * bounds.getHeight() * 0.5f;
            this.speedY = (bounds.height * 0.1f)  * ((engine.generator.nextFloat() * 0.4f) + 0.8f);

            this.baseWidth = (bounds.width * 0.2f) + (bounds.width * 1.2f * engine.generator.nextFloat());
            this.sizeFactor = 1.0f;
            realWidth = this.baseWidth * this.sizeFactor;
            halfRealWidth = realWidth * 0.5f;
            rotSpeed = 30 + engine.generator.nextFloat() * 10;

            updatePos();
        }

        public void kill() {
            active = false;
            // Pinning lifeAlpha to 1 makes the next update return done.
            lifeAlpha = 1.0f;
        }

        public void updatePos() {
            mainSprite.setPosition(xPos - halfRealWidth, yPos - halfRealWidth);
            mainSprite.setSize(realWidth, realWidth);
            mainSprite.setOriginCenter();
            mainSprite.setRotation(rot);
        }


    }


}
