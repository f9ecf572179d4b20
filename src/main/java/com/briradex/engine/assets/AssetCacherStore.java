/*
 * Makes sure UI fragments ask the server for a view's asset paths at most once per view and
 * fragment type, and sends the server's reply back to the fragment that asked. Two concurrent maps
 * point to the same helper, one keyed by view key and one by fragment type name.
 * getAssetsForViewIfNeeded must be called for a view before onAssetPathsForViewReceived, because
 * the reply is routed through the helper it registers.
 */
package com.briradex.engine.assets;

import com.briradex.engine.EngineController;
import com.briradex.engine.ui.base.FragmentBase;
import com.smartfoxserver.v2.entities.data.ISFSObject;

import java.util.concurrent.ConcurrentHashMap;

public class AssetCacherStore {


	EngineController engine;

	private ConcurrentHashMap<String, AssetFragmentHelper> fragmentsByViewKey;
	private ConcurrentHashMap<String, AssetFragmentHelper> fragmentsByFragName;

	public AssetCacherStore(EngineController engine){
		this.engine = engine;

		fragmentsByViewKey = new ConcurrentHashMap<String, AssetFragmentHelper>();
		fragmentsByFragName = new ConcurrentHashMap<String, AssetFragmentHelper>();
	}

	public void getAssetsForViewIfNeeded(final FragmentBase fragmentBase, String viewKey){
		String fragName = fragmentBase.getType().name();

		boolean requestAssets = false;

		final AssetFragmentHelper ah = fragmentsByViewKey.get(viewKey);
		final AssetFragmentHelper ah2 = fragmentsByFragName.get(fragName);

		// A request goes out if either key is new. For example, a known fragment type opening a
		// new view key gets a fresh helper, which also overwrites that type's entry.
		if(ah == null || ah2 == null){

			final AssetFragmentHelper ah3 = new AssetFragmentHelper();
			ah3.fragmentBase = fragmentBase;
			ah3.viewKey = viewKey;
			ah3.alreadyRequestedAssets = true;
			fragmentsByViewKey.put(viewKey, ah3);
			fragmentsByFragName.put(fragName, ah3);

			requestAssets = true;

		} else if(!ah.alreadyRequestedAssets){

			requestAssets = true;
		}



		if(requestAssets){


			engine.netManager.getAssetRegistryForView(viewKey);

		}

	}

	public void onAssetPathsForViewReceived(ISFSObject data){
		String viewKey = data.getUtfString("view");
		// The reply's "view" field picks the helper, and so the fragment, that made the request.
		fragmentsByViewKey.get(viewKey).fragmentBase.onAssetPathsForViewReceived(data);


	}

	/**
	 * A single helper is created per new request and stored under both its view key and its
	 * fragment name.
	 */
	public class AssetFragmentHelper{
		FragmentBase fragmentBase;
		String viewKey;
		boolean alreadyRequestedAssets;

	}
}
