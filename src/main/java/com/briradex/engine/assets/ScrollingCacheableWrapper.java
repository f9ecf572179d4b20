package com.briradex.engine.assets;

import com.badlogic.gdx.graphics.Color;

/**
 * One entry of a scrolling card list (machine previews, aura colours, platform and background
 * assets): the image to show plus what it stands for. The is_* flags say which kind it is.
 */
public class ScrollingCacheableWrapper {

    public int id;
    public int orderId;
    public int rarity;
    public int required_int;   // level or valor needed to unlock the entry
    public String name;
    public Cacheable cacheable;

    /**
     * These flags are independent fields; nothing here stops more than one being set, so readers
     * decide which one wins.
     */
    public boolean is_charm;
    public boolean is_item;
    public boolean is_charm_aura_color;
    public boolean is_shop_bg_asset;
    public boolean is_shop_platform_asset;

    public Color color;        // tint for unlocked colour entries, null otherwise
    public Color lockedColor;  // the colour a locked entry will have, null otherwise
}
