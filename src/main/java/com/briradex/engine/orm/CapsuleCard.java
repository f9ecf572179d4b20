/*
 * Plain public data for one card, flagged as a charm, item, soft or hard currency with a count,
 * plus its id, name, sprite, cache entry, bounds and store wrapper.
 */
package com.briradex.engine.orm;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Rectangle;
import com.briradex.engine.StoreManager;
import com.briradex.engine.assets.Cacheable;

public class CapsuleCard {

	public boolean isCharm;
	public boolean isItem;
	public boolean isSoftCurrency;
	public boolean isHardCurrency;
	public int currencyCount;
	
	public int id;
	public String name;
	
	public Sprite currencySprite;
	
	public Cacheable cacheable;
	public boolean readyAndLoadedForMask;
	public Rectangle bounds;
	public Rectangle encompassingBounds;
	
	public StoreManager.ShopCardWrapper cardWrapper;
	
	
}
