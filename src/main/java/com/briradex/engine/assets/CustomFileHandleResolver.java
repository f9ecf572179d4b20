package com.briradex.engine.assets;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;

/**
 * Lets the AssetManager find cached files ("Drarora/..."): external storage on desktop, local
 * storage elsewhere, the same choice as AssetCacher.resolveFile.
 */
public class CustomFileHandleResolver implements FileHandleResolver {

    @Override
    public FileHandle resolve(String fileName) {
        // If this choice and AssetCacher.resolveFile differ, loads look under a different root
        // than the one the downloads were written to.
        return Gdx.app.getType() == Application.ApplicationType.Desktop ? Gdx.files.external(fileName) : Gdx.files.local(fileName);
    }
}
