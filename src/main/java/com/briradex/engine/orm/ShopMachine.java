/*
 * Holds a shop machine's id, name, soft-currency and gift costs, overview asset path and the
 * images used to draw it. The engine and id are set in the constructor, and every other field is
 * assigned directly by callers.
 */
package com.briradex.engine.orm;

import com.briradex.engine.EngineController;
import com.briradex.engine.ui.element.GenericCacheableImage;
import com.briradex.engine.ui.element.ShopCapsuleImage;
import com.briradex.engine.ui.element.ShopMachineImage;

public class ShopMachine 
{
	public String assetPathShopOverview;
	
	public GenericCacheableImage shopMachineBg;
	public GenericCacheableImage shopMachinePopup;
	public GenericCacheableImage shopMachineButton;
	public ShopMachineImage shopMachineImage;
	public ShopCapsuleImage shopCapsuleImage;
	
	/*
	 * id of this machine
	 */
	public int id;
	public int softCurrencyCost;
	public int giftHardCurCost;
	public String name;
	
	EngineController engine;
	
	public ShopMachine( EngineController engine, int id )
	{
		this.engine = engine;
		this.id = id;
	}
	
	public int getSoftCurrencyCost(){ return softCurrencyCost; }
}
