/*
 * Animates a burst of coin sprites that fly from a start point up to a scattered gathering area
 * near the top centre of the screen, then on to an end point, with soft glow sprites following the
 * first few coins. The caller runs init once to size the flock from the currency amount, then
 * calls render every frame. The shared finished flag is set true before the coins draw, and any
 * coin still moving clears it. When a frame ends with the flag still true, the flock reports
 * itself done to the store manager.
 */
package com.briradex.engine.ui.element;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.briradex.engine.EngineController;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * FlyingCoin is an inner class that reads baseTextureRegion, startX/startY, endX/endY,
 * dispersionWidth and rand from this object, so those must be set before any coin is built.
 */
public class CoinFlock {

    EngineController engine;
    TextureRegion baseTextureRegion;
    Random rand;
    public int currencyCount;
    float startX, startY, endX, endY;
    List<FlyingCoin> coins;
    List<Sprite> lights;
    boolean finished;
    int spriteCount;
    int lightCount;
    Color color;
    float dispersionWidth;
    int renderCtr;
    public boolean isHardCur;

    public CoinFlock(EngineController engine) {
        this.engine = engine;
        rand = new Random();

        coins = new ArrayList<FlyingCoin>();
        lights = new ArrayList<Sprite>();
    }

    /**
     * Fills all shared fields first and only then creates the coins and lights, because each
     * FlyingCoin constructor reads the start point and dispersionWidth.
     */
    public void init(TextureRegion tex, Color color, int currencyCount, float sx, float sy, float ex, float ey, boolean isHardCur) {
        this.baseTextureRegion = tex;
        this.isHardCur = isHardCur;
        this.color = color;
        this.currencyCount = currencyCount;
        this.startX = sx;
        this.startY = sy;
        this.endX = ex;
        this.endY = ey;

        // Sprite and light counts grow much more slowly than the amount. For example, 7 gives 4 +
        // 7/6 = 5 coins and 2 lights, and 100 gives 11 + 100/55 = 12 coins and 4 lights. Any
        // amount of 2000 or more is capped at 33 coins and 6 lights.
        lightCount = 2;
        if (currencyCount < 3) {
            spriteCount = currencyCount;
        } else if (currencyCount < 10) {
            spriteCount = 4 + (currencyCount / 6);
        } else if (currencyCount < 20) {
            spriteCount = 5 + (currencyCount / 10);
        } else if (currencyCount < 50) {
            spriteCount = 7 + (currencyCount / 15);
            lightCount = 3;
        } else if (currencyCount < 500) {
            spriteCount = 11 + (currencyCount / 55);
            lightCount = 4;
        } else if (currencyCount < 2000) {
            spriteCount = 18 + (currencyCount / 200);
            lightCount = 5;
        } else {
            spriteCount = 33;
            lightCount = 6;
        }

        // The checks run in order and each can overwrite the last, so the widest matching band
        // wins. For example, 12 coins passes both the >4 and >8 tests and gets 0.25 * mindim.
        dispersionWidth = 0.18f * engine.mindim;
        if (spriteCount > 4) {
            dispersionWidth = 0.21f * engine.mindim;
        }
        if (spriteCount > 8) {
            dispersionWidth = 0.25f * engine.mindim;
        }
        if (spriteCount > 13) {
            dispersionWidth = 0.28f * engine.mindim;
        }
        for (int ic = 0; (ic < spriteCount); ic++) {
            FlyingCoin c = new FlyingCoin();
            coins.add(c);
        }

        for (int ic = 0; (ic < lightCount); ic++) {
            Sprite l = new Sprite(engine.game.assetProvider.fuzzyDot);
            l.setSize(0.22f * engine.mindim, 0.22f * engine.mindim);
            l.setColor(Color.WHITE);
            lights.add(l);
        }

    }


    public void render(SpriteBatch spriteBatch, float delta) {
        // Assume the flock is done unless some coin's render clears the flag during this frame.
        finished = true;

        for (FlyingCoin c: coins) {
            c.render(spriteBatch, delta);
        }

        renderCtr = 0;
        // Light i follows coin i. Lights with no matching coin are skipped, as when an amount of 1
        // gives one coin but two lights. Each light is centred on its coin and fades with it at
        // 42% of the coin's alpha.
        for (Sprite l: lights) {
            if (renderCtr < coins.size()) {
                FlyingCoin c = coins.get(renderCtr);
                l.setPosition(c.pos.x - l.getWidth() * 0.5f, c.pos.y - l.getHeight() * 0.5f);
                l.setOriginCenter();
                l.draw(spriteBatch, c.alphaPeaking * 0.42f);
            }
            renderCtr++;
        }

        if (finished) {
            engine.storeManager.onFlockDone(this);
        }
    }

    /**
     * Each coin waits a random delay, then moves in two straight-line phases. It travels from a
     * jittered start to its own midpoint while growing and fading in, then from the midpoint to
     * the end while shrinking and fading out.
     */
    public class FlyingCoin {

        Sprite mainSprite;
        float rot;
        float speed;

        float alphaStart, alphaPeaking, alphaEnd;
        Vector2 start;
        Vector2 pos;
        float sizeFactor;
        float midPointX, midPointY;
        boolean rotator;
        float speedRandomizer;
        float waitRandomTime;
        float age;
        float peakSize;

        public FlyingCoin() {
            mainSprite = new Sprite(baseTextureRegion);
            mainSprite.setSize(0.01f * engine.mindim, 0.01f * engine.mindim);
            mainSprite.setColor(Color.WHITE);

            // The scale multiplies the 0.01 * mindim base size, so a coin peaks between about
            // 0.052 and 0.115 * mindim across. About 90% of coins spin. The speed factor is 0.96
            // to 0.98, and the start delay is up to 0.35 seconds.
            peakSize = 5.2f + (engine.generator.nextFloat() * 6.3f);
            rotator = engine.generator.nextFloat() > 0.1f;
            speedRandomizer = 0.96f + (engine.generator.nextFloat() * 0.02f);
            waitRandomTime = engine.generator.nextFloat() * 0.35f;

            // The start point is jittered by up to ±0.01 * mindim on each axis around the flock's
            // start.
            start = new Vector2(startX + (rand.nextFloat() * 0.02f) * engine.mindim - 0.01f * engine.mindim, startY + (rand.nextFloat() * 0.02f) * engine.mindim - 0.01f * engine.mindim);
            pos = new Vector2(start.x, start.y);
            mainSprite.setPosition(pos.x, pos.y);

            // The midpoint is scattered in a square of side dispersionWidth, centred on half the
            // screen width and 80% of the screen height.
            midPointX = engine.width * 0.5f;
            midPointY = engine.height * 0.8f;
            midPointX -= dispersionWidth * 0.5f;
            midPointX += dispersionWidth * rand.nextFloat();

            midPointY -= dispersionWidth * 0.5f;
            midPointY += dispersionWidth * rand.nextFloat();
        }

        public void render(SpriteBatch spriteBatch, float delta) {

            age += delta;
            // A waiting coin draws nothing but still keeps the flock alive.
            if (age < waitRandomTime) {
                finished = false;
            } else {
                float deltaReal = delta * speedRandomizer;
                // Phase one advances at 1.5 per second scaled by the speed factor, which takes
                // about 0.68 seconds. The progress value drives position, alpha and scale (0 to
                // peakSize) together, and it is clamped at 1.
                if (alphaStart < 1.0f) {
                    alphaStart += (deltaReal * 1.5f);
                    if (alphaStart > 1.0f) {
                        alphaStart = 1.0f;
                    }
                    finished = false;

                    if (rotator) {
                        rot += (400f * deltaReal);
                    }
                    sizeFactor = 0.0f + (alphaStart * peakSize);

                    alphaPeaking = alphaStart;
                    pos.set(start.x + (midPointX - start.x) * alphaStart, start.y + (midPointY - start.y) * alphaStart);

                } else {
                    // Phase two runs at 2.5 per second, about 0.4 seconds, and reverses the spin.
                    // Once the progress clamps at 1 the coin stops clearing finished, but it keeps
                    // drawing at scale 0 on the end point.
                    alphaEnd += deltaReal * (2.5f);
                    if (alphaEnd >= 1.0f) {
                        alphaEnd = 1.0f;
                    } else {
                        finished = false;
                    }

                    if (rotator) {
                        rot += (-700f * deltaReal);
                    }

                    sizeFactor = 0.0f + ((1.0f - alphaEnd) * peakSize);
                    alphaPeaking = (1.0f - alphaEnd);
                    pos.set(midPointX + (endX - midPointX) * alphaEnd, midPointY + (endY - midPointY) * alphaEnd);

                }

                mainSprite.setScale(sizeFactor);
                mainSprite.setRotation(rot);
                // The origin is re-centred after every scale and rotation change, so the coin
                // grows and spins about its own middle.
                mainSprite.setOriginCenter();
                mainSprite.setPosition(pos.x, pos.y);
                mainSprite.draw(spriteBatch, 1.0f);
            }

        }

    }

}
