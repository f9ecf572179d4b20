/*
 * Holds the engine's shared media: a libGDX AssetManager for bundled assets, the texture atlas,
 * fonts and their size scales, music tracks, particle effects and global volume settings. Loading
 * runs in a fixed order: initLoading clears the ready flag and music list, updateLoading is polled
 * to advance the AssetManager until it reports done, and finishLoading then computes font scales
 * and sets INITIAL_ASSETS_LOADED, which gates the font refresh methods. Font scales derive from
 * engine.avdim and are recomputed on resize. stopAllMusic, pause and resume share currentMusic and
 * the musics list, and dispose finally releases the atlas, main font and AssetManager.
 */
package com.briradex.engine.interfacing;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.briradex.engine.EngineController;

import java.util.ArrayList;
import java.util.List;

public class AssetProviderBase {

    // Basic
    public EngineController		engine;
    GameProviderBase            game;

    /// STATUS
    public boolean 				INITIAL_ASSETS_LOADED;

    /// GLOBAL SOUND SETTINGS
    public float		        globalSoundVolume;
    public float		        globalMusicVolume;

    // Atlas
    public TextureAtlas 	    atlas;

    /// FONTS
    public BitmapFont	        fontMain;
    public BitmapFont	        fontInput;
    /**
     * Fixed at 1.89 by initStyles and folded into every size scale below.
     */
    private float               fontScaleGlobal;
    public float                fontScaleXXSmall;
    public float                fontScaleXSmall;
    public float                fontScaleSmall;
    public float                fontScaleMedium;
    public float                fontScaleLarge;
    public float                fontScaleXLarge;
    public float                fontScaleXXLarge;
    public float                textFieldFontScale;

    /// MUSIC
    public Music                currentMusic;
    /**
     * Created by initLoading, which must run before stopAllMusic, pause or startMusic, because
     * they iterate this list.
     */
    public List<Music>		    musics;

    /// PARTICLE FX
    public ParticleEffect       behindNumberEffect, behindWordEffect, blastEffect;

    // Asset manager for bundled assets
    public AssetManager 		assetManager;

    // Game-specific color primitives
    public enum ColorTarget {
        VIP_USERNAME,
        VIP_AURA,
        VIP_CHAT,
        VIP_PM_BOX,
        VIP_BOARD_POST_BOX,
        VIP_USERNAME_PROFILE,
        CHARM_FX_COLOR
    }

    public void initLoading() {
        INITIAL_ASSETS_LOADED = false;
        musics = new ArrayList<>();
    }

    /**
     * AssetManager.update(16) loads for about 16 ms per call and returns true once everything
     * queued is loaded; progress runs 0 to 1 and is only logged above 0.1, so 0.25 prints as
     * 25.0%.
     */
    public void updateLoading() {
        float newProgress = assetManager.getProgress();
        if (newProgress > 0.1f) {
            Gdx.app.log("GUM", "Loading: " + (newProgress * 100f) + "%");
        }
        if (assetManager.update(16)) {
            finishLoading();
        }
    }

    /**
     * A non-positive horizontal scale on fontMain marks it as unusable, so the font is fetched
     * again from the manager and its texture reset to linear filtering.
     */
    public void updateFontCheck() {
        if (INITIAL_ASSETS_LOADED) {
            if (fontMain != null) {
                if (fontMain.getScaleX() <= 0) {
                    fontMain = assetManager.get("data/font/ArialRoundedMt.fnt");
                    fontMain.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
                }
            }
        }
    }

    /**
     * Same refetch as updateFontCheck but without checking the scale first.
     */
    public void reInitFond() {
        if (INITIAL_ASSETS_LOADED) {
            fontMain = assetManager.get("data/font/ArialRoundedMt.fnt");
            fontMain.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        }
    }

    /**
     * finishLoading blocks until any remaining queued assets are loaded; styles are computed
     * before the ready flag is set, so nothing gated on the flag sees unset scales.
     */
    public void finishLoading () {
        assetManager.finishLoading();
        initStyles();
        INITIAL_ASSETS_LOADED = true;
    }

    /**
     * The scales depend on engine.avdim, so they are recomputed from its current value.
     */
    public void resize() {
        initStyles();
    }

    /**
     * Every scale is 1.89 times avdim*0.74 times a size factor; with avdim 1000 the scalar is 740,
     * giving Medium 1.89*740*0.0005 = 0.6993 and XXLarge about 1.133.
     */
    public void initStyles() {
        fontScaleGlobal = 1.89f;
        float scalar = engine.avdim * 0.74f;
        fontScaleXXSmall = fontScaleGlobal * scalar * 0.00022f;
        fontScaleXSmall = fontScaleGlobal * scalar * 0.00029f;
        fontScaleSmall = fontScaleGlobal * scalar * 0.00035f;
        fontScaleMedium = fontScaleGlobal * scalar * 0.0005f;
        fontScaleLarge = fontScaleGlobal * scalar * 0.00054f;
        fontScaleXLarge = fontScaleGlobal * scalar * 0.00061f;
        fontScaleXXLarge = fontScaleGlobal * scalar * 0.00081f;
        textFieldFontScale = scalar * fontScaleGlobal * 0.00036f;
    }

    public AssetProviderBase (EngineController engine, GameProviderBase game) {
        this.engine = engine;
        this.game	= game;

        // Creating the manager here lets loading be queued before initLoading is called.
        assetManager = new AssetManager();
        this.globalSoundVolume = .5f;
        this.globalMusicVolume = .5f;
    }

    // Standard asset disposal
    public void dispose () {
        if (atlas != null) {
            atlas.dispose();
        }

        // Fonts
        safeDispose(fontMain);

        safeDispose();
        safeDispose();
        safeDispose();
        safeDispose();

        disposeTemporary();

        // Finally dispose of asset manager
        assetManager.clear();
        if (assetManager != null) {
            assetManager.dispose();
        }
    }


    public void disposeTemporary() {
        safeDispose();
        safeDispose();
        safeDispose();
        safeDispose();
        safeDispose();
    }

    /**
     * These null-checked overloads let dispose run even when an asset was never created.
     */
    public void safeDispose(Texture quickie) {
        if (quickie != null) {
            quickie.dispose();
        }
    }

    public void safeDispose(BitmapFont quickie) {
        if (quickie != null) {
            quickie.dispose();
        }
    }

    public void safeDispose(Pixmap quickie) {
        if (quickie != null) {
            quickie.dispose();
        }
    }

    public void safeDispose(Sound quickie) {
        if (quickie != null) {
            quickie.dispose();
        }
    }

    public void safeDispose() {

    }


    /**
     * All playSound and stopSound variants return at once while the engine is paused.
     */
    public void playSound (Sound sound) {
        if (engine.isPaused()) {
            return;
        }
    }

    public void playSound(Sound sound, float volume) {
        if (engine.isPaused()) {
            return;
        }
    }

    public void stopSound(Sound sound) {
        if (engine.isPaused()){
            return;
        }
    }

    public void playSound (Sound sound, float volume, float pitch) {
        if (engine.isPaused()) {
            return;
        }
    }

    /**
     * Nothing plays when the user has music turned off; a track already playing is left alone,
     * otherwise every other track is stopped and the new one loops at full volume.
     */
    public void startMusic(Music newMusic) {
        Gdx.app.log("GUM", "Assets startMusic");
        if (!engine.userPrefs.isMusicOn()) {
            return;
        }
        if (newMusic != null && !newMusic.isPlaying()) {
            stopAllMusic();
            currentMusic = newMusic;
            currentMusic.setLooping(true);
            currentMusic.setVolume(1);
            currentMusic.play();
        }
    }

    /**
     * Stops currentMusic and then every entry in musics, skipping null entries.
     */
    public void stopAllMusic() {
        if (currentMusic != null && currentMusic.isPlaying()) {
            currentMusic.stop();
            currentMusic.setLooping(false);
        }
        for (Music yeee : musics) {
            if (yeee != null) {
                yeee.setLooping(false);
            }
            if (yeee != null) {
                yeee.stop();
            }
        }
    }

    /**
     * Clears looping on the current track so it stays stopped before every other track is also
     * stopped.
     */
    public void pause () {
        if (currentMusic != null) {
            currentMusic.pause();
            currentMusic.stop();
            currentMusic.setLooping(false);
        }
        stopAllMusic();
    }

    /**
     * The current track is paused and stopped before play, and since libGDX Music.stop rewinds,
     * the track restarts from the beginning when music is enabled.
     */
    public void resume () {
        if (currentMusic != null) {
            currentMusic.pause();
            stopAllMusic();
            if (!currentMusic.isPlaying() && engine.userPrefs.isMusicOn()) {
                currentMusic.play();
                currentMusic.setLooping(true);
            }
        }
    }

    /**
     * Multiplies the min and max of each high and low range by scale, so with scale 2 a velocity
     * high range of 100..200 becomes 200..400; calls compound, so scaling by 2 twice gives 4 times
     * the original.
     */
    public void scaleEffect(ParticleEffect bodd, float scale) {
        final float SCAlEEE = scale;
        for (ParticleEmitter emittyNeg : bodd.getEmitters()) {
            emittyNeg.getXScale().setHigh(emittyNeg.getXScale().getHighMin() * SCAlEEE, emittyNeg.getXScale().getHighMax() * SCAlEEE);
            emittyNeg.getXScale().setLow(emittyNeg.getXScale().getLowMin() * SCAlEEE, emittyNeg.getXScale().getLowMax() * SCAlEEE);

            emittyNeg.getYScale().setHigh(emittyNeg.getYScale().getHighMin() * SCAlEEE, emittyNeg.getYScale().getHighMax() * SCAlEEE);
            emittyNeg.getYScale().setLow(emittyNeg.getYScale().getLowMin() * SCAlEEE, emittyNeg.getYScale().getLowMax() * SCAlEEE);

            emittyNeg.getVelocity().setHigh(emittyNeg.getVelocity().getHighMin() * SCAlEEE, emittyNeg.getVelocity().getHighMax() * SCAlEEE);
            emittyNeg.getVelocity().setLow(emittyNeg.getVelocity().getLowMin() * SCAlEEE, emittyNeg.getVelocity().getLowMax() * SCAlEEE);
            emittyNeg.getGravity().setHigh(emittyNeg.getGravity().getHighMin() * SCAlEEE, emittyNeg.getGravity().getHighMax() * SCAlEEE);
            emittyNeg.getGravity().setLow(emittyNeg.getGravity().getLowMin() * SCAlEEE, emittyNeg.getGravity().getLowMax() * SCAlEEE);
            emittyNeg.getWind().setHigh(emittyNeg.getWind().getHighMin() * SCAlEEE, emittyNeg.getWind().getHighMax() * SCAlEEE);
            emittyNeg.getWind().setLow(emittyNeg.getWind().getLowMin() * SCAlEEE, emittyNeg.getWind().getLowMax() * SCAlEEE);

            emittyNeg.getSpawnWidth().setHigh(emittyNeg.getSpawnWidth().getHighMin() * SCAlEEE, emittyNeg.getSpawnWidth().getHighMax() * SCAlEEE);
            emittyNeg.getSpawnWidth().setLow(emittyNeg.getSpawnWidth().getLowMin() * SCAlEEE, emittyNeg.getSpawnWidth().getLowMax() * SCAlEEE);
            emittyNeg.getSpawnHeight().setHigh(emittyNeg.getSpawnHeight().getHighMin() * SCAlEEE, emittyNeg.getSpawnHeight().getHighMax() * SCAlEEE);
            emittyNeg.getSpawnHeight().setLow(emittyNeg.getSpawnHeight().getLowMin() * SCAlEEE, emittyNeg.getSpawnHeight().getLowMax() * SCAlEEE);

            // The offsets are ranged values with only a low range, so only that range is scaled.
            emittyNeg.getXOffsetValue().setLow(emittyNeg.getXOffsetValue().getLowMin() * SCAlEEE, emittyNeg.getXOffsetValue().getLowMax() * SCAlEEE);
            emittyNeg.getYOffsetValue().setLow(emittyNeg.getYOffsetValue().getLowMin() * SCAlEEE, emittyNeg.getYOffsetValue().getLowMax() * SCAlEEE);
        }
    }

    /**
     * The int cast truncates, so a max of 15 scaled by 0.5 becomes 7, and small counts can drop to
     * 0.
     */
    public void scaleParticleCount(ParticleEffect bodd, float scale) {
        final float SCAlEEE = scale;
        for (ParticleEmitter emittyNeg : bodd.getEmitters()) {
            emittyNeg.setMaxParticleCount((int)(emittyNeg.getMaxParticleCount() * SCAlEEE));
        }
    }

    public void sizeCutBG() {}

    public Pixmap prepareColorPickerPixmap() {
        return null;
    }
}
