/*
 * Holds asset-caching state: two cache item lists, preferences, a downloader, an asset manager, a
 * local path prefix, a cacher slot index, and flags for blocking, clearing, first install and
 * external storage.
 */
package com.briradex.engine.assets;

import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.assets.AssetManager;
import com.briradex.engine.EngineController;

import java.util.List;

public class AssetCacherAdvanced {


	List<CacheItem> cacheItems;
	List<CacheItem> cacheItems2;

	Preferences prefs;
	public AssetDownloader assetDownloader;
	AssetManager assetManager;

	String appPathPrefixLocal = "Drarora";

	boolean cachingBlocked;

	boolean clearingAssets;

	boolean getLocalImageUrlRequest;

	EngineController engine;

	int nextCacherSlot;

	boolean firstInstall;

	public boolean external;
}
