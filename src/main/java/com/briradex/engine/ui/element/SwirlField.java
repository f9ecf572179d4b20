/*
 * Animates a ring of glitter particles orbiting an elliptical swirl region, along with store item
 * images, falling sparks and two pulsing glow sprites, all drawn through a libGDX SpriteBatch.
 * Visual parameters come from a seeded effects generator or fixed presets, and colors from a
 * seeded color generator. setBounds then builds the particle lists and spark pools from those
 * values, and open sizes two offscreen frame buffers from renderBounds, so the code relies on this
 * order: parameters and color, setBounds, open, then renderBack followed by renderFront each
 * frame. Each orbiting piece moves between front and back lists as the sine of its angle changes
 * sign; renderBack updates pieces and draws the back lists, and renderFront draws streak trails
 * accumulated in the frame buffers, the glow and the front lists. Spark and item removals
 * requested during iteration are queued and applied in the next renderBack.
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
import com.briradex.engine.StoreManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class SwirlField {
    /**
     * Front pieces that spawn sparks for the first and second pools; renderBack repicks each one
     * on about 2% of frames, and also whenever it has moved to the back.
     */
    SwirlPiece fallingSource, fallingSource2;
    /**
     * Fixed-size spark pools built in setBounds; an entry is reused whenever its active flag is
     * false, so no pool ever has more than maxFallingPieces live sparks.
     */
    List<FallingPiece> fallingPieces, fallingPieces2;

    /**
     * Live sparks of the first pool; sparks killed during renderFront's indexed update loop are
     * queued in the to-remove list and taken out in the next renderBack.
     */
    List<FallingPiece> activeFallingPieces;
    List<FallingPiece> fallingPiecesToRemove;


    List<FallingPiece> activeFallingPieces2;
    List<FallingPiece> fallingPiecesToRemove2;

    /**
     * Pool and lists for rising sparks, allocated and cleared in setBounds the same way as the
     * falling pools.
     */
    List<FloatUpPiece> floatUpPieces, activeFloatUpPieces, floatUpPiecesToRemove;

    /**
     * sprites holds every orbiting piece; spritesFront and spritesBack split it by the sign of
     * each piece's zPos, kept current by SwirlPiece.init and update.
     */
    List<SwirlPiece> sprites, spritesFront, spritesBack;
    /**
     * itemPieces holds every item image, split into front and back the same way;
     * itemPiecesToRemove queues one-spin items that have finished.
     */
    List<ItemPiece> itemPieces, itemPiecesFront, itemPiecesBack, itemPiecesToRemove;

    public float halfSwirlWidth;
    /**
     * Set in setBounds; renderBounds is the whole engine screen at the origin and sizes the frame
     * buffers and streak draws, swirlBounds is the orbit region.
     */
    public Rectangle renderBounds, swirlBounds;

    public EngineController engine;

    Random fxRand, colorRand;
    long effectsSeed, colorSeed;

    boolean readyToRender;


    Rectangle fullBounds, glowBounds1, glowBounds2;

    float generalSpeed;

    float randomParticleBaseWidth; //how big average particles are sized :(
    boolean randomizeSpeeds;
    float glowHeightRandomizer; //multiplied directly against bounds height for glow effect v. crude
    float glitterSizeRandomizer;
    boolean guassianParticleY; //distribute particles in gaussian curve or a linear distribution (yes or other)
    int particleCount;
    /**
     * Divisor from 2 to 4: the first streak draws front pieces whose index modulo this is 0, the
     * second those where it is 1.
     */
    int streakerModulusDividend;
    float particleRandomAlpha; // a fairly low alpha, but it can happen!
    float streakRandomAlpha;

    float fallingPieceRandomAlpha; //higher alpha!
    int maxFallingPieces;

    boolean coneShapedField; //cone sort of shape

    int maxFloatUpPieces;


    float randomGlowAlpha;

    Color glowColor;

    /**
     * unStreakAlpha fades a finished streak buffer out at one unit per scaled second before the
     * buffer is cleared.
     */
    float unStreakAlpha, unStreakAlpha2;
    boolean streaking, unstreaking, streaking2, unstreaking2;
    /**
     * streakingAge counts scaled seconds since a streak began; genAge counts raw seconds since
     * open, and below descrendoTime the multiplier genAgeDescrendo speeds up dt.
     */
    float streakingAge, streakingAge2, streakTime, descrendoTime, genAge, genAgeDescrendo;
    /**
     * Fade-in alpha of the pieces painted into each streak buffer, rising one unit per scaled
     * second up to 1.
     */
    float streakGrowAlpha1, streakGrowAlpha2;

    Color baseColor, whiteParticleColor;

    /**
     * frameBufferFg accumulates the first streak layer and frameBufferBg the second; the matching
     * regions draw them over the screen.
     */
    FrameBuffer frameBufferBg, frameBufferFg, frameBufferParticles;
    TextureRegion texRegionBg, texRegionFg, texRegionParticles;

    /**
     * Set once a streak layer has fully faded; the next renderFront clears that buffer and ends
     * its unstreak state.
     */
    boolean needToClearFrontBuffer, needToClearFrontBuffer2;

    /**
     * cos(genAge*1.4), between -1 and 1, driving the second glow's size and both glow alphas.
     */
    float glowPulser;
    /**
     * Unscaled frame time from renderBack, used for item pieces so the start-up speed-up leaves
     * them alone.
     */
    float realDt;

    public SwirlField(EngineController engine) {
        this.engine = engine;
        // Placeholder 1x1 rectangles; renderBounds takes the screen size only in setBounds, so an
        // earlier open would create 1x1 buffers.
        renderBounds = new Rectangle(0, 0, 1, 1);
        fullBounds = new Rectangle(0, 0, 1, 1);
        swirlBounds = new Rectangle(0, 0, 1, 1);
        glowBounds1 = new Rectangle(0, 0, 1, 1);
        glowBounds2 = new Rectangle(0, 0, 1, 1);
        // Tint that particle colors blend toward; its 0.35 alpha keeps the blended particle alpha
        // within 0.15 to 0.35.
        whiteParticleColor = new Color(1f, 1f, 1f, 0.35f);
    }

    /**
     * Resets streak timing and the start-up clock, empties the item lists, and replaces both frame
     * buffers with new ones the size of renderBounds.
     */
    public void open() {
        streakTime = 8;
        genAge = 0f;
        genAgeDescrendo = 1f;
        descrendoTime = 0.4f;


        streaking = false;
        unstreaking = false;

        streaking2 = false;
        unstreaking2 = false;

        if (itemPieces != null) {
            itemPieces.clear();
            itemPiecesFront.clear();
            itemPiecesBack.clear();
        }

        // Disposing the old buffer first releases its GPU resources when open runs more than once.
        if(frameBufferBg != null) {
            frameBufferBg.dispose();
        }
        frameBufferBg = new FrameBuffer(Pixmap.Format.RGBA8888, (int)renderBounds.width, (int) renderBounds.height, false);
        frameBufferBg.getColorBufferTexture().setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
        // The region covers the whole buffer, with a zero y offset since sizes match, and is
        // flipped vertically so the buffer's contents draw upright.
        texRegionBg = new TextureRegion(frameBufferBg.getColorBufferTexture(), 0, frameBufferBg.getHeight()-(int)renderBounds.height, (int)renderBounds.width, (int)renderBounds.height);
        texRegionBg.flip(false, true);

        if(frameBufferFg != null) {
            frameBufferFg.dispose();
        }
        frameBufferFg = new FrameBuffer(Pixmap.Format.RGBA8888, (int)renderBounds.width, (int)renderBounds.height, false);
        frameBufferFg.getColorBufferTexture().setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
        texRegionFg = new TextureRegion(frameBufferFg.getColorBufferTexture(), 0, frameBufferFg.getHeight()-(int)renderBounds.height, (int)renderBounds.width, (int)renderBounds.height);
        texRegionFg.flip(false, true);
    }

    /**
     * Advances orbiting and item pieces, spawns sparks, applies queued removals, then draws back
     * items and back particles; renderFront must follow in the same frame.
     */
    public void renderBack(SpriteBatch batch, float dt, float defaultDt) {
        realDt = dt;

        // The multiplier comes from the previous renderFront; at genAge 0.1 it is (0.4-0.1)*60+1 =
        // 19, so particles move nineteen times faster than real time.
        if(genAge < descrendoTime) {
            dt*=genAgeDescrendo;


        }


        for(SwirlPiece sp : sprites) {
            sp.update(dt);
        }

        // Items use unscaled time, so one-spin items rise and turn at their fixed speeds even
        // during start-up.
        for(ItemPiece ip : itemPieces) {

            ip.update(realDt);
        }



        float roll;
        // Repicking draws from spritesFront, which must be non-empty because nextInt throws for a
        // bound of zero.
        if(engine.generator.nextFloat() > 0.98f) {
            fallingSource = spritesFront.get(engine.generator.nextInt(spritesFront.size()));
        }
        if(engine.generator.nextFloat() > 0.98f) {
            fallingSource2 = spritesFront.get(engine.generator.nextInt(spritesFront.size()));
        }

        // Each pool spawns a spark on about 8% of frames, close to five per second at 60 frames
        // per second.
        roll = 0.92f;

        if(engine.generator.nextFloat() > roll) {
            FallingPiece rp;

            // A source that has passed behind the swirl is replaced, so sparks start only from
            // front pieces.
            if(spritesBack.contains(fallingSource)) {
                fallingSource = spritesFront.get(engine.generator.nextInt(spritesFront.size()));
            }

            // Takes the first inactive pool entry; if every entry is active, no spark spawns this
            // frame.
            for(int i = 0; i < fallingPieces.size(); i++) {
                rp = fallingPieces.get(i);

                if(!rp.active) {
                    rp.init(fallingSource.xPos, fallingSource.yPos, fallingSource.realWidth, fallingSource.speed);
                    activeFallingPieces.add(rp);
                    break;
                }
            }
        }

        if(engine.generator.nextFloat() > roll) {
            FallingPiece rp;

            if(spritesBack.contains(fallingSource2)) {
                fallingSource2 = spritesFront.get(engine.generator.nextInt(spritesFront.size()));
            }

            for(int i = 0; i < fallingPieces2.size(); i++) {
                rp = fallingPieces2.get(i);

                if(!rp.active) {
                    rp.init(fallingSource2.xPos, fallingSource2.yPos, fallingSource2.realWidth, fallingSource2.speed);
                    activeFallingPieces2.add(rp);
                    break;
                }
            }
        }

        int len;

        // Spawning runs before this: a spark killed last frame is inactive and may just have been
        // re-initialized and appended, and remove(Object) drops only its first occurrence, so the
        // new entry stays.
        len = fallingPiecesToRemove.size();
        for(int i = 0; i < len; i++) {
            activeFallingPieces.remove(fallingPiecesToRemove.get(i));
        }
        fallingPiecesToRemove.clear();

        len = fallingPiecesToRemove2.size();
        for(int i = 0; i < len; i++) {
            activeFallingPieces2.remove(fallingPiecesToRemove2.get(i));
        }
        fallingPiecesToRemove2.clear();

        // Finished items leave the master list and whichever side list their inFront flag names.
        len = itemPiecesToRemove.size();
        ItemPiece ip;
        for(int i = 0; i < len; i++) {
            ip = itemPiecesToRemove.get(i);
            itemPieces.remove(ip);
            if(ip.inFront) {

                itemPiecesFront.remove(ip);
            } else {
                itemPiecesBack.remove(ip);
            }
        }
        itemPiecesToRemove.clear();

        batch.begin();
        batch.setColor(1f, 1f, 1f, 1f);
        SwirlPiece p;

        for(ItemPiece i : itemPiecesBack) {
            i.draw(batch, 1f);
        }

        // Sprite.draw multiplies each piece's own alpha by the given value; a piece alpha of 0.25
        // with particleRandomAlpha 0.5 draws at 0.125.
        for(int i = 0; i < spritesBack.size(); i++) {
            p = spritesBack.get(i);
            p.draw(batch, particleRandomAlpha);
        }


        batch.end();
    }

    /**
     * Advances the start-up clock, paints both streak layers into their buffers, then draws the
     * glow, the streak buffers, front items, front particles and sparks, which are updated only
     * here.
     */
    public void renderFront(SpriteBatch batch, float dt, float defaultDt) {


        // genAge advances by raw dt; the multiplier derived from it scales dt for the rest of this
        // call and for the next renderBack.
        genAge+=dt;

        if(genAge < descrendoTime) {
            // Falls linearly from nearly 25 just after open to 1 at 0.4 seconds.
            genAgeDescrendo = (descrendoTime-genAge)*60f + 1f;
            dt*=genAgeDescrendo;


        }
        FallingPiece p;
        glowPulser = (float)Math.cos(genAge*1.4f);

        // The buffer is cleared only after a layer has faded out, so the pieces drawn each frame
        // pile up into trails along their orbits.
        frameBufferFg.begin();
        Gdx.gl.glBlendFunc(770, 1);
        Gdx.gl.glEnable(GL20.GL_BLEND);

        if(needToClearFrontBuffer) {
            Gdx.gl.glClearColor(0, 0, 0, 0f);
            Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

            needToClearFrontBuffer = false;
            unstreaking = false;
        }

        batch.begin();

        batch.setColor(Color.WHITE);

        // A streak runs for streakTime scaled seconds, fading its pieces in over one second, then
        // switches to unstreaking.
        if(streaking) {
            streakingAge+=dt;
            if(streakingAge > streakTime && !unstreaking) {
                stopStreak();
            }

            streakGrowAlpha1+=dt;
            if(streakGrowAlpha1 > 1f) {
                streakGrowAlpha1 = 1f;
            }

            for(SwirlPiece sp : spritesFront) {
                // With a divisor of 3 the first layer paints front pieces 0, 3, 6 and so on.
                if(sp.index % streakerModulusDividend == 0) {
                    sp.draw(batch, streakGrowAlpha1);
                }
            }
        } else if(unstreaking) {
            // Piece alpha falls at two per second, from 1 to 0 in half a scaled second, while
            // already painted trails remain in the buffer.
            streakGrowAlpha1 -= (2f * dt);
            if(streakGrowAlpha1 < 0f) {
                streakGrowAlpha1 = 0f;
            }

            for(SwirlPiece sp : spritesFront) {
                if(sp.index % streakerModulusDividend == 0) {
                    sp.draw(batch, streakGrowAlpha1);
                }
            }
        }

        batch.end();

        frameBufferFg.end();

        frameBufferBg.begin();
        Gdx.gl.glBlendFunc(770, 1);
        Gdx.gl.glEnable(GL20.GL_BLEND);

        if(needToClearFrontBuffer2) {
            Gdx.gl.glClearColor(0, 0, 0, 0f);
            Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

            needToClearFrontBuffer2 = false;
            unstreaking2 = false;
        }

        batch.begin();

        batch.setColor(Color.WHITE);

        if(streaking2) {
            streakingAge2+=dt;
            if(streakingAge2 > streakTime && !unstreaking2) {
                stopStreak2();
            }

            streakGrowAlpha2+=dt;
            if(streakGrowAlpha2 > 1f) {
                streakGrowAlpha2 = 1f;
            }

            for(SwirlPiece sp : spritesFront) {
                // Remainder 1 picks indices 1, 4, 7 with a divisor of 3; since the divisor is at
                // least 2, the two layers never share a piece.
                if(sp.index % streakerModulusDividend == 1) {
                    sp.draw(batch, streakGrowAlpha2);
                }
            }
        } else if(unstreaking2) {
            streakGrowAlpha2 -= (2f * dt);
            if(streakGrowAlpha2 < 0f) {
                streakGrowAlpha2 = 0f;
            }

            for(SwirlPiece sp : spritesFront) {
                if(sp.index % streakerModulusDividend == 1) {
                    sp.draw(batch, streakGrowAlpha2);
                }
            }
        }

        batch.end();

        frameBufferBg.end();



        Gdx.gl.glBlendFunc(GL20.GL_DST_COLOR, GL20.GL_ZERO);



        batch.begin();


        // Glow 1 overhangs 15% of the swirl width on each side and spans 1.9 times its height from
        // 60% below it; a 900x120 swirl at x 100 gives a 1170x228 glow at x -35.
        glowBounds1.set(swirlBounds.x - (swirlBounds.width*0.15f), swirlBounds.y - (swirlBounds.height*0.6f), swirlBounds.width*1.3f, swirlBounds.height*1.9f);
        // Width changes by up to 20% of the swirl width with glowPulser, and the matching 10% x
        // shift keeps the glow centered on the swirl.
        glowBounds2.set(swirlBounds.x - (swirlBounds.width*0.15f) - (swirlBounds.width*0.1f*glowPulser), swirlBounds.y - (swirlBounds.height*0.7f), swirlBounds.width*1.3f + (swirlBounds.width*0.2f*glowPulser), swirlBounds.height*1.9f + (swirlBounds.height*0.2f*glowPulser));

        // Alphas of the two glows move in opposite directions with the pulse, by 0.045 and 0.035
        // around randomGlowAlpha.
        batch.setColor(glowColor.r, glowColor.g, glowColor.b, randomGlowAlpha + (glowPulser*0.045f));

        batch.draw(engine.game.assetProvider.crescentGlow, glowBounds1.x, glowBounds1.y, glowBounds1.width, glowBounds1.height);

        batch.setColor(glowColor.r, glowColor.g, glowColor.b, randomGlowAlpha - (glowPulser*0.035f));

        batch.draw(engine.game.assetProvider.crescentGlow, glowBounds2.x, glowBounds2.y, glowBounds2.width, glowBounds2.height);

        // While streaking, the buffer covers the screen at streakRandomAlpha; while unstreaking,
        // that alpha is multiplied by unStreakAlpha, which falls by one per scaled second.
        if(streaking) {
            batch.setColor(1f,1f,1f,streakRandomAlpha);

            batch.draw(texRegionFg, renderBounds.x, renderBounds.y, renderBounds.width, renderBounds.height);
        } else if(unstreaking) {
            streakingAge+=dt;

            unStreakAlpha-=dt;
            // When the fade ends, the buffer is not drawn and is flagged for clearing at the start
            // of the next renderFront, which also ends unstreaking.
            if(unStreakAlpha < 0f) {
                unStreakAlpha = 0f;
                needToClearFrontBuffer = true;
            } else {
                batch.setColor(1f,1f,1f,unStreakAlpha*streakRandomAlpha);
                batch.draw(texRegionFg, renderBounds.x, renderBounds.y, renderBounds.width, renderBounds.height);
            }
        }

        if(streaking2) {
            batch.setColor(1f,1f,1f,streakRandomAlpha);

            batch.draw(texRegionBg, renderBounds.x, renderBounds.y, renderBounds.width, renderBounds.height);
        } else if(unstreaking2) {
            streakingAge2+=dt;

            unStreakAlpha2-=dt;
            if(unStreakAlpha2 < 0f) {
                unStreakAlpha2 = 0f;
                needToClearFrontBuffer2 = true;
            } else {
                batch.setColor(1f,1f,1f,unStreakAlpha2*streakRandomAlpha);
                batch.draw(texRegionBg, renderBounds.x, renderBounds.y, renderBounds.width, renderBounds.height);
            }
        }

        batch.setColor(1f,1f,1f, 1f);

        for(ItemPiece i : itemPiecesFront) {
            i.draw(batch, 1f);
        }

        batch.setColor(1f,1f,1f, 0.1f);

        for(SwirlPiece sp : spritesFront) {
            sp.draw(batch, particleRandomAlpha);

        }

        // A spark killed in update is still drawn this frame and stays in the active list until
        // the next renderBack.
        for(int i = 0; i < activeFallingPieces.size(); i++) {
            batch.setColor(1f,1f,1f,1f);

            p = activeFallingPieces.get(i);
            p.update(dt);
            p.draw(batch, fallingPieceRandomAlpha);
        }

        for(int i = 0; i < activeFallingPieces2.size(); i++) {
            batch.setColor(1f,1f,1f,1f);

            p = activeFallingPieces2.get(i);
            p.update(dt);
            p.draw(batch, fallingPieceRandomAlpha);
        }

        batch.end();

    }

    /**
     * Only stores a new seed; initRandomVars must run for the parameters to change.
     */
    public void randomizeVarSeed() {
        effectsSeed = engine.generator.nextLong();
    }

    public void setFxSeed(long newSeed) {
        effectsSeed = newSeed;
        initRandomVars();
    }

    /**
     * Steps the seed by one, skipping zero in either direction, and rebuilds the parameters;
     * pieces from the last setBounds keep their counts and speeds until it runs again.
     */
    public void nextRandEffects() {
        effectsSeed++;

        if(effectsSeed == 0l) {
            effectsSeed++;
        }
        initRandomVars();
    }

    public void lastRandEffects() {
        effectsSeed--;

        if(effectsSeed == 0l) {
            effectsSeed--;
        }
        initRandomVars();
    }

    /**
     * The same effectsSeed always gives the same parameters: the first generator only yields a
     * second seed, and all values come from that second sequence in a fixed order, so adding a
     * draw shifts every later value.
     */
    public void initRandomVars() {




        fxRand = new Random();
        fxRand.setSeed(effectsSeed);

        long extraSeed = fxRand.nextLong();

        fxRand.setSeed(extraSeed);


        // Speed from 0.01 to 1.51 radians per second, 90 to 189 particles, base width from 0.2% to
        // 0.7% of mindim.
        generalSpeed = 0.01f + (fxRand.nextFloat() * 1.5f);
        randomizeSpeeds = fxRand.nextBoolean();

        guassianParticleY = fxRand.nextBoolean();

        particleCount = (fxRand.nextInt(100) + 90);
        randomParticleBaseWidth = (engine.mindim * 0.002f) + (fxRand.nextFloat() * engine.mindim * 0.005f);

        glowHeightRandomizer = (fxRand.nextFloat()*1.45f) + 0.1f;
        // Divisor 2 to 4, particle alpha 0.27 to 0.97, streak alpha 0.19 to 0.74.
        streakerModulusDividend = fxRand.nextInt(3) + 2;
        particleRandomAlpha = (fxRand.nextFloat()*0.7f) + 0.27f;
        streakRandomAlpha = (fxRand.nextFloat()*0.55f) + 0.19f;

        // 8 to 23 sparks per pool; spark alpha is particle alpha plus 0.1, clamped so 0.97 becomes
        // 1.
        maxFallingPieces = fxRand.nextInt(16) + 8;

        fallingPieceRandomAlpha = particleRandomAlpha + 0.1f;
        if(fallingPieceRandomAlpha > 1f) {
            fallingPieceRandomAlpha = 1f;
        }

        randomGlowAlpha = 0.2f + (fxRand.nextFloat() * 0.17f);

        coneShapedField = fxRand.nextBoolean();

        // Spark size scale from 0.7 to 1.5; float-up pool of 5 to 9.
        glitterSizeRandomizer = 0.8f * fxRand.nextFloat() + 0.7f;

        maxFloatUpPieces = fxRand.nextInt(5) + 5;
    }

    /**
     * Assigns a fixed parameter set that does not depend on effectsSeed; the spark alpha works out
     * to 0.4.
     */
    public void initDefaultVars() {
        fxRand = new Random();
        fxRand.setSeed(effectsSeed);

        long extraSeed = fxRand.nextLong();

        fxRand.setSeed(extraSeed);


        generalSpeed = 0.2f;
        randomizeSpeeds = true;

        guassianParticleY = false;

        particleCount = 60;
        randomParticleBaseWidth = engine.mindim * 0.003f;

        glowHeightRandomizer = 0.5f;
        streakerModulusDividend = 3;
        particleRandomAlpha = 0.5f;
        streakRandomAlpha = 0.3f;

        maxFallingPieces = 3;

        fallingPieceRandomAlpha = particleRandomAlpha-0.1f;
        if(fallingPieceRandomAlpha > 1f) {
            fallingPieceRandomAlpha = 1f;
        }

        randomGlowAlpha = 0.23f;

        coneShapedField = false;

        glitterSizeRandomizer = 0.7f;

        maxFloatUpPieces = 6;
    }

    /**
     * Each preset overrides single values: counts, speed, distribution, cone and particle size are
     * read when setBounds builds pieces, glitter size when a spark spawns, and glow and streak
     * alphas every frame.
     */
    public void setFallingPiecesMedium() {
        maxFallingPieces = 28;

        fallingPieceRandomAlpha = 0.9f;
        if(fallingPieceRandomAlpha > 1f) {
            fallingPieceRandomAlpha = 1f;
        }

        glitterSizeRandomizer = 1.6f;
    }

    public void setGlowHeightMedium() {
        glowHeightRandomizer = 1.1f;
    }

    public void setUsesCone() {
        coneShapedField = true;
    }

    public void setParticleCountMedium() {
        particleCount = 190;
    }

    public void setSpeedMedium() {
        generalSpeed = 1.1f;
    }

    /**
     * A divisor of 2 puts every even index in the first streak and every odd index in the second.
     */
    public void setStreakersHigh() {
        streakRandomAlpha = 0.85f;
        streakerModulusDividend = 2;
    }

    public void setGlowHigh() {
        randomGlowAlpha = 0.6f;
    }

    public void setGaussianDistribution() {
        guassianParticleY = true;
    }

    public void setParticleSizeHigh() {
        randomParticleBaseWidth = engine.mindim * 0.007f;
    }

    /**
     * Only stores a new seed; initRandomColor must run for the colors to change.
     */
    public void randomizeColorSeed() {
        colorSeed = engine.generator.nextLong();
    }

    public void nextRandColor() {
        colorSeed++;
        initRandomColor();
    }

    public void lastRandColor() {
        colorSeed--;
        initRandomColor();
    }

    /**
     * Uses the given color for both particles and glow as one shared object, and reseeds colorRand
     * randomly, so colorSeed does not reproduce this color.
     */
    public void setFxColor(Color newColor) {
        baseColor = newColor;
        glowColor = newColor;
        colorSeed = engine.generator.nextLong();
        colorRand = new Random(colorSeed);
    }

    /**
     * The same seed always gives a random opaque base color and a glow color blended toward white
     * by 15% to 75%. Pieces take their tint at init, so only later pieces use the new base, while
     * glowColor is read every frame.
     */
    public void initRandomColor() {
        colorRand = new Random(colorSeed);

        long extraSeed = colorRand.nextLong();

        colorRand.setSeed(extraSeed);


        baseColor = new Color(colorRand.nextFloat(), colorRand.nextFloat(), colorRand.nextFloat(), 1f);

        glowColor = new Color(baseColor);
        glowColor.lerp(Color.WHITE, 0.15f + (colorRand.nextFloat()*0.6f));
    }

    /**
     * Sets fields for all drawable items based on the given bounds
     */
    public void setBounds(Rectangle extBounds, Rectangle extRenderBounds) {
        int i;

        // Always the full engine screen from the origin, regardless of the arguments.
        renderBounds.set(0, 0, engine.width, engine.height);

        fullBounds.set(extRenderBounds.x, extRenderBounds.y, extRenderBounds.width, extRenderBounds.height);

        float tempFloat;

        // Height is 60% of the outer height times glowHeightRandomizer, at least 12% of the render
        // height; width is 104% of the outer width, at least 90% of the render width. Outer
        // 500x200 in a 1000x800 area with randomizer 1 gives 900x120.
        tempFloat = extBounds.height*0.6f* glowHeightRandomizer;
        if(tempFloat < extRenderBounds.height*0.12f) {
            tempFloat = extRenderBounds.height*0.12f;
        }
        float tempWidth;
        tempWidth = extBounds.width*1.04f;
        if(tempWidth < extRenderBounds.width*0.9f) {
            tempWidth = extRenderBounds.width*0.9f;
        }
        // Centered horizontally on extBounds, so a wider swirl overhangs both sides equally; the
        // bottom sits 1% of the outer height above extBounds.y.
        swirlBounds.set(extBounds.x + (extBounds.width*0.5f) - (tempWidth*0.5f), extBounds.y + (extBounds.height*0.01f), tempWidth, tempFloat);
        halfSwirlWidth = swirlBounds.width*0.5f;

        // Lists are allocated once and cleared later; items already added survive a new setBounds,
        // and only queued item removals are dropped.
        if(itemPieces == null) {
            itemPieces = new ArrayList<ItemPiece>();
            itemPiecesFront = new ArrayList<ItemPiece>();
            itemPiecesBack = new ArrayList<ItemPiece>();
            itemPiecesToRemove = new ArrayList<ItemPiece>();
        }

        if(sprites == null) {
            sprites = new ArrayList<SwirlPiece>();
            fallingPieces = new ArrayList<FallingPiece>();
            spritesFront = new ArrayList<SwirlPiece>();
            spritesBack = new ArrayList<SwirlPiece>();
            activeFallingPieces = new ArrayList<>();
            fallingPiecesToRemove = new ArrayList<>();

            floatUpPieces = new ArrayList<>();
            floatUpPiecesToRemove = new ArrayList<>();
            activeFloatUpPieces = new ArrayList<>();

            fallingPieces2 = new ArrayList<FallingPiece>();
            activeFallingPieces2 = new ArrayList<>();
            fallingPiecesToRemove2 = new ArrayList<>();
        }

        sprites.clear();
        spritesFront.clear();
        spritesBack.clear();

        fallingPieces.clear();
        activeFallingPieces.clear();
        fallingPiecesToRemove.clear();

        fallingPieces2.clear();
        activeFallingPieces2.clear();
        fallingPiecesToRemove2.clear();

        itemPiecesToRemove.clear();

        floatUpPieces.clear();
        floatUpPiecesToRemove.clear();
        activeFloatUpPieces.clear();


        // Pieces are created first and initialized in a second pass; init files each piece front
        // or back, and its index picks its texture and streak layer.
        for(i = 0; i < particleCount; i++) {
            SwirlPiece s = new SwirlPiece();


            sprites.add(s);
        }

        i = 0;
        for(SwirlPiece s : sprites) {
            s.init(renderBounds, i);
            i++;
        }

        // Needs at least one front piece, since nextInt throws for a size of zero.
        fallingSource = spritesFront.get(engine.generator.nextInt(spritesFront.size()));
        fallingSource2 = spritesFront.get(engine.generator.nextInt(spritesFront.size()));


        // Second-pool sparks carry the flag that routes their removal to the second list.
        for(i = 0; i < maxFallingPieces; i++) {
            FallingPiece fp = new FallingPiece(false);

            fallingPieces.add(fp);
        }

        for(i = 0; i < maxFallingPieces; i++) {
            FallingPiece fp = new FallingPiece(true);

            fallingPieces2.add(fp);
        }

        for(i = 0; i < maxFloatUpPieces; i++) {
            FloatUpPiece ufp = new FloatUpPiece();

            floatUpPieces.add(ufp);
        }

        readyToRender = true;
    }

    /**
     * Adds an item that orbits indefinitely at half the swirl height; its full image is requested
     * from the asset cache, and the sprite shows glitter until the image loads.
     */
    public void addItemPermanent(StoreManager.ItemBase item) {
        ItemPiece itemPiece = new ItemPiece();
        engine.assetCacher.checkItemFullDownloaded(item);

        itemPiece.setItem(item);

        itemPiece.init(renderBounds, 0);

        itemPieces.add(itemPiece);
    }

    /**
     * Adds an item that spins at 4 radians per second while rising; swirlsJustOnce is set before
     * init because init picks the speed from it.
     */
    public void addItemOneSpin(StoreManager.ItemBase item) {
        ItemPiece itemPiece = new ItemPiece();
        engine.assetCacher.checkItemFullDownloaded(item);

        itemPiece.setItem(item);
        itemPiece.swirlsJustOnce = true;

        itemPiece.init(renderBounds, 0);

        itemPieces.add(itemPiece);
    }

    private void moveToBack(SwirlPiece item) {
        spritesFront.remove(item);
        spritesBack.add(item);
    }

    private void moveToBack(ItemPiece item) {
        itemPiecesFront.remove(item);
        itemPiecesBack.add(item);
    }

    /**
     * Starts the fade-out; the layer counts as busy until unStreakAlpha reaches zero and the
     * buffer is cleared.
     */
    private void stopStreak() {
        streaking = false;
        unstreaking = true;
        unStreakAlpha = 1f;

    }

    private void stopStreak2() {
        streaking2 = false;
        unstreaking2 = true;
        unStreakAlpha2 = 1f;
    }

    /**
     * Runs whenever an orbiting piece crosses to the front. The first streak starts if it is idle,
     * neither streaking nor fading; the second starts only while the first is busy, the second
     * idle, and the first older than (streakTime+1)/2, 4.5 scaled seconds by default. The crossing
     * piece need not belong to either layer.
     */
    private void moveToFront(SwirlPiece item) {
        boolean startStreak = true;
        boolean startStreak2 = true;

        if(streaking || unstreaking) {
            startStreak = false;
        } else if(streaking2 || unstreaking2) {
            if (streakingAge2 > (streakTime+1f)*0.5f) {
                startStreak = true;

            } else {
                startStreak = true;
            }
        }

        if(streaking2 || unstreaking2) {
            startStreak2 = false;
        } else if(startStreak) {
            startStreak2 = false;
        } else if (streakingAge > (streakTime+1f)*0.5f) {
            startStreak2 = true;
        } else {
            startStreak2 = false;
        }

        // Resets the layer's age and fade-in; a layer becomes idle only after its buffer is
        // cleared, so a new streak starts on an empty buffer.
        if (startStreak) {
            streaking = true;
            streakingAge = 0f;
            streakGrowAlpha1 = 0f;
        } else if (startStreak2) {
            streaking2 = true;
            streakingAge2 = 0f;
            streakGrowAlpha2 = 0f;
        }

        spritesBack.remove(item);
        spritesFront.add(item);
    }

    private void moveToFront(ItemPiece item) {
        itemPiecesBack.remove(item);
        itemPiecesFront.add(item);
    }

    public long getFxSeed() {
        return effectsSeed;
    }

    public Color getFxColor() {
        return glowColor;
    }

    /**
     * Marks the spark reusable and queues it for removal in the next renderBack.
     */
    private void killFallingPiece(FallingPiece toKill) {
        fallingPiecesToRemove.add(toKill);
        toKill.kill();
    }

    private void killFallingPiece2(FallingPiece toKill) {
        fallingPiecesToRemove2.add(toKill);
        toKill.kill();
    }

    private void killFloatUpPiece(FloatUpPiece toKill) {
        floatUpPiecesToRemove.add(toKill);
        toKill.kill();
    }

    /**
     * Glitter particle whose angle sets its position on the ellipse, its depth and size; the sign
     * of the depth files it in the front or back list.
     */
    public class SwirlPiece {
        Sprite mainSprite;

        int index;
        float baseX, baseY, zPos, yPos, extraYSwirl;
        float baseWidth, sizeFactor, realWidth, halfRealWidth, xPos, rotRadians, speed, xRandomizer;

        boolean inFront;

        /**
         * Crossing to the front can start a streak through moveToFront.
         */
        public void update(float dt) {
            rotRadians+=(speed*dt);
            updatePos();
            if(inFront && zPos < 0) {
                moveToBack(this);
                inFront = false;
            } else if(!inFront && zPos >= 0f) {
                moveToFront(this);
                inFront = true;
            }
        }

        public void draw(SpriteBatch batch, float extraAlpha) {
            mainSprite.draw(batch, extraAlpha);
        }

        /**
         * Picks a random tint, texture, starting angle, height, orbit radius and speed, then files
         * the piece by its starting depth; baseColor and swirlBounds must already be set.
         */
        public void init(Rectangle renderBounds, int index) {
            this.index = index;
            mainSprite = new Sprite(engine.game.assetProvider.glitter);
            Color startColor = new Color(baseColor.r, baseColor.g, baseColor.b, (engine.generator.nextFloat()*0.2f)+0.15f);
            startColor.lerp(whiteParticleColor, engine.generator.nextFloat()*0.9f);

            mainSprite.setColor(startColor);

            // Indices 2 and 3 of every four use the swirl glitter texture, 0 and 1 the fuzzy dot.
            if(index % 4 > 1) {
                mainSprite.setRegion(engine.game.assetProvider.swirlGlitter);
            } else {
                mainSprite.setRegion(engine.game.assetProvider.fuzzyDot);
            }

            // Only sin and cos of the angle are used, so any value serves as the starting phase.
            rotRadians = engine.generator.nextFloat()*360f;
            xRandomizer = (engine.generator.nextFloat()*0.032f) + 0.99f;

            if(guassianParticleY) {
                // Gaussian heights center on 20% of the swirl height with a spread of 20% and can
                // fall below zero; the linear option spans 15% to 65%.
                baseY = (float)engine.generator.nextGaussian()*swirlBounds.height*0.2f + (swirlBounds.height*0.2f);
            } else {
                baseY = (engine.generator.nextFloat() * swirlBounds.height * (0.5f)) + (swirlBounds.height*0.15f);
            }
            baseX = 0f;

            if(coneShapedField) {
                // The orbit widens with height: with a swirl height of 100 and baseY 60 the radius
                // grows by 20 past half the swirl width, and a baseY below 20 shrinks it.
                baseX = (-0.1f * swirlBounds.height) + (baseY * 0.5f);
                xRandomizer = 1f;
            }

            speed = generalSpeed;
            if(randomizeSpeeds) {
                speed *= (engine.generator.nextFloat() * 0.4f) + 0.8f;
            }

            baseWidth = randomParticleBaseWidth + (engine.generator.nextFloat() * engine.mindim * 0.005f);

            updatePos();
            // The strict comparison files a piece at exactly zero depth in the back; update's >=
            // then moves it to the front on its first step.
            if(zPos > 0) {
                spritesFront.add(this);
                inFront = true;
            } else {
                spritesBack.add(this);
                inFront = false;
            }
        }


        /**
         * x swings by the orbit radius around the swirl center; y drops by up to 11% of the full
         * bounds height as the piece comes forward, plus a wobble at 7.4 times the orbit
         * frequency.
         */
        public void updatePos() {
            xPos = (swirlBounds.x + halfSwirlWidth - ((halfSwirlWidth + baseX) * (float)Math.cos(rotRadians))*xRandomizer);
            yPos = swirlBounds.y + (swirlBounds.height*0.01f) + baseY - fullBounds.height*0.11f*(float)Math.sin(rotRadians);
            extraYSwirl = swirlBounds.height*0.025f*(float)Math.sin(rotRadians*7.4f);
            yPos+=extraYSwirl;
            zPos = (float)Math.sin(rotRadians);

            // Size scales from 0.85 at the back to 1.45 at the front.
            sizeFactor = 1.15f + (zPos*0.3f);

            realWidth = sizeFactor*baseWidth;
            halfRealWidth = realWidth*0.5f;

            mainSprite.setPosition(xPos - halfRealWidth, yPos - halfRealWidth);
            mainSprite.setSize(realWidth, realWidth);
        }
    }

    /**
     * Store item image on the same orbit as the particles, either circling at a fixed height or,
     * for one-spin items, climbing until it has turned about 2.3 times.
     */
    public class ItemPiece {
        StoreManager.ItemBase itemBase;
        Sprite mainSprite;

        int index;
        float baseX, baseY, zPos, yPos, extraYSwirl;
        float baseWidth, sizeFactor, realWidth, halfRealWidth, xPos, rotRadians, rotRadiansTotal, speed, xRandomizer;

        float widthOverHeight;

        boolean inFront, textureHasBeenSet;
        public boolean swirlsJustOnce;

        public void update(float dt) {
            rotRadians+=(speed*dt);
            rotRadiansTotal+=(speed*dt);
            // One-spin items rise by 48% of the full bounds height per second; permanent items
            // stay at half the swirl height.
            if(swirlsJustOnce) {
                baseY += (fullBounds.height*dt)*0.48f;
            } else {
                baseY = (swirlBounds.getHeight()*0.5f);
            }
            updatePos();
            if(inFront && zPos < 0) {
                moveToBack(this);
                inFront = false;
            } else if(!inFront && zPos >= 0f) {
                moveToFront(this);
                inFront = true;
            }

            // 14.56 radians at 4 radians per second takes about 3.6 seconds; removal is queued
            // because this runs inside the loop over itemPieces.
            if(swirlsJustOnce && rotRadiansTotal > 14.56) {
                itemPiecesToRemove.add(this);
            }
        }

        public void draw(SpriteBatch batch, float extraAlpha) {
            // Swaps in the full image once it has loaded, and takes its aspect ratio for the
            // sprite height.
            if(!textureHasBeenSet && itemBase.getImageFull() != null && itemBase.getImageFull().isLoaded && itemBase.getImageFull().texture != null) {
                if(mainSprite == null) {
                    mainSprite = new Sprite(itemBase.getImageFull().texture);
                } else {
                    mainSprite.setRegion(itemBase.getImageFull().texture);
                }


                widthOverHeight = itemBase.getImageFull().getWidthOverHeight();

                textureHasBeenSet = true;
            }

            mainSprite.draw(batch, extraAlpha);
        }

        public void init(Rectangle renderBounds, int index) {
            this.index = index;

            if(mainSprite == null) {
                mainSprite = new Sprite(engine.game.assetProvider.glitter);
            }

            mainSprite.setColor(Color.WHITE);

            rotRadians = 0f;
            xRandomizer = (engine.generator.nextFloat()*0.032f) + 0.99f;


            baseY = 0f;
            widthOverHeight = 1f;

            baseX = 0f;

            // With baseY zero at init, the cone pulls the radius in by 10% of the swirl height.
            if(coneShapedField) {
                baseX = (-0.1f * swirlBounds.height) + (baseY * 0.5f);
                xRandomizer = 1f;
            }

            if(swirlsJustOnce) {
                speed = 4f;
            } else {
                speed = 1.4f;
            }


            // 40% of half the swirl width before depth scaling.
            baseWidth = halfSwirlWidth*0.4f;

            updatePos();
            if(zPos > 0) {
                itemPiecesFront.add(this);
                inFront = true;
            } else {
                itemPiecesBack.add(this);
                inFront = false;
            }
        }


        public void updatePos() {
            xPos = (swirlBounds.x + halfSwirlWidth - ((halfSwirlWidth + baseX) * (float)Math.cos(rotRadians))*xRandomizer);
            // One-spin items follow a flat path and rise only through baseY; permanent items get
            // the particles' tilt and a wobble at 5.4 times the orbit frequency.
            if(!swirlsJustOnce) {
                yPos = swirlBounds.y + (swirlBounds.height * 0.01f) + baseY - fullBounds.height * 0.11f * (float) Math.sin(rotRadians);
                extraYSwirl = swirlBounds.height*0.025f*(float)Math.sin(rotRadians*5.4f);
                yPos+=extraYSwirl;
            } else {
                yPos = swirlBounds.y + (swirlBounds.height * 0.01f) + baseY;
            }
            zPos = (float)Math.sin(rotRadians);

            sizeFactor = 1.15f + (zPos*0.3f);

            realWidth = sizeFactor*baseWidth;
            halfRealWidth = realWidth*0.5f;

            mainSprite.setPosition(xPos - halfRealWidth, yPos - halfRealWidth);
            // An image twice as wide as tall at width 100 gets height 50.
            mainSprite.setSize(realWidth, realWidth/widthOverHeight);
        }

        public void setItem(StoreManager.ItemBase item) {
            this.itemBase = item;
        }
    }

    /**
     * Spark thrown from a front particle that drifts sideways and down while spinning and
     * shrinking, pooled and reused through its active flag.
     */
    public class FallingPiece {
        Sprite mainSprite;

        float baseWidth, realWidth, accelY, age, sizeFactor, halfRealWidth, xPos, yPos, speedX, speedY, rotSpeed, rot;

        boolean active;

        boolean isInSecondList;

        public FallingPiece(boolean secondFiery) {
            active = false;

            isInSecondList = secondFiery;
        }

        public void update(float dt) {
            age+=dt;

            // Shrinks faster the wider it is: base width 10 loses one size unit per second and
            // dies after one second, width 5 after two.
            sizeFactor-=(baseWidth*dt*0.1f);

            if(sizeFactor < 0f) {
                if(!isInSecondList) {
                    killFallingPiece(this);
                } else {
                    killFallingPiece2(this);
                }

                kill();
            }

            realWidth = sizeFactor*baseWidth;

            // Degrees for Sprite.setRotation, turning 760 degrees per second.
            rot-=rotSpeed*dt;

            xPos+=speedX*dt;
            yPos+=speedY*dt;



            updatePos();
        }

        public void draw(SpriteBatch batch, float extraAlpha) {
            mainSprite.draw(batch, extraAlpha);
        }

        public void init(float xPos, float yPos, float baseWidth, float speedFactor) {
            active = true;
            mainSprite = new Sprite(engine.game.assetProvider.glitter);
            Color fieryColor = new Color(baseColor.r, baseColor.g, baseColor.b, 1f);
            fieryColor.lerp(Color.WHITE, 0.40f);

            mainSprite.setColor(fieryColor);

            rot = engine.generator.nextFloat()*360f;

            this.xPos = xPos;
            this.yPos = yPos;
            // 20.5 times the source's angular speed with 80% to 120% jitter, halved past the
            // swirl's center and halved again past three quarters of its width.
            speedX = 20.5f*speedFactor*((engine.generator.nextFloat()*0.4f) + 0.8f);

            if(xPos > swirlBounds.x + (swirlBounds.width*0.5f)) {
                speedX*=0.5f;
            }
            if(xPos > swirlBounds.x + (swirlBounds.width*0.75f)) {
                speedX*=0.5f;
            }

            // 1% of mindim per second with jitter, in the negative y direction.
            speedY = engine.mindim*-0.01f*((engine.generator.nextFloat()*0.4f) + 0.8f);

            // Starts at 1.4 times the source's current width times glitterSizeRandomizer; a source
            // of 10 with scale 1 gives 14.
            this.baseWidth = 1.4f*baseWidth*glitterSizeRandomizer;
            sizeFactor = 1f;

            realWidth = 1f*this.baseWidth;
            halfRealWidth = realWidth*0.5f;

            rotSpeed = 760f;

            updatePos();
        }

        public void kill() {
            active = false;
        }

        public void updatePos() {
            mainSprite.setPosition(xPos - halfRealWidth, yPos - halfRealWidth);
            mainSprite.setSize(realWidth, realWidth);
            // The origin is reset each update so the sprite rotates about its center.
            mainSprite.setOriginCenter();
            mainSprite.setRotation(rot);
        }
    }

    /**
     * Counterpart of FallingPiece with its own pool and removal queue; it shrinks and spins the
     * same way but moves in positive y at 20% of mindim per second.
     */
    public class FloatUpPiece {
        Sprite mainSprite;

        float baseWidth, realWidth, accelY, age, sizeFactor, halfRealWidth, xPos, yPos, speedX, speedY, rotSpeed, rot;

        boolean active;


        public FloatUpPiece() {
            active = false;
        }

        public void update(float dt) {
            age+=dt;

            sizeFactor-=(baseWidth*dt*0.1f);

            if(sizeFactor < 0f) {
                killFloatUpPiece(this);
                kill();
            }

            realWidth = sizeFactor*baseWidth;

            rot-=rotSpeed*dt;

            xPos+=speedX*dt;
            yPos+=speedY*dt;



            updatePos();
        }

        public void draw(SpriteBatch batch, float extraAlpha) {
            mainSprite.draw(batch, extraAlpha);
        }

        public void init(float xPos, float yPos, float baseWidth, float speedFactor) {
            active = true;
            mainSprite = new Sprite(engine.game.assetProvider.glitter);
            Color fieryColor = new Color(baseColor.r, baseColor.g, baseColor.b, 1f);
            fieryColor.lerp(Color.WHITE, 0.40f);

            mainSprite.setColor(fieryColor);

            rot = engine.generator.nextFloat()*360f;

            this.xPos = xPos;
            this.yPos = yPos;
            speedX = 20.5f*speedFactor*((engine.generator.nextFloat()*0.4f) + 0.8f);

            if(xPos > swirlBounds.x + (swirlBounds.width*0.5f)) {
                speedX*=0.5f;
            }
            if(xPos > swirlBounds.x + (swirlBounds.width*0.75f)) {
                speedX*=0.5f;
            }

            speedY = engine.mindim*0.2f*((engine.generator.nextFloat()*0.4f) + 0.8f);

            this.baseWidth = 1.4f*baseWidth*glitterSizeRandomizer;
            sizeFactor = 1f;

            realWidth = 1f*this.baseWidth;
            halfRealWidth = realWidth*0.5f;

            rotSpeed = 760f;

            updatePos();
        }

        public void kill() {
            active = false;
        }

        public void updatePos() {
            mainSprite.setPosition(xPos - halfRealWidth, yPos - halfRealWidth);
            mainSprite.setSize(realWidth, realWidth);
            mainSprite.setOriginCenter();
            mainSprite.setRotation(rot);
        }
    }
}
