package com.briradex.engine.orm;

import com.briradex.engine.EngineController;
import com.briradex.engine.ui.element.GenericCacheableImage;
import com.briradex.engine.ui.element.ShopRewardWheelImage;

/**
 * Data for one reward wheel; assetPathBg is the background, and the id is fixed at construction.
 */
public class ShopRewardWheel 
{
	/*
	 * Path to the background image of the reward wheel 
	 */
	public String assetPathBg;
	public String assetPath;
	
	public GenericCacheableImage shopRewardWheelImageBg;
	public ShopRewardWheelImage shopRewardWheelImage;
	
	/*
	 * id of this wheel
	 */
	public int id;

	public String name;
	public String type;
	
	EngineController engine;
	
	public ShopRewardWheel( EngineController engine, int id )
	{
		this.engine = engine;
		this.id = id;
	}
}
