/*
 * Groups compile-time switches and the seven product ids into one shared interface. D,
 * useAmazonInApp and purchaseStubEnabled are constant booleans, so changing any of them needs a
 * rebuild.
 */
package com.bravador.tengine.utils;

public interface Constants {
	
    public static final boolean D = true;
    
    public static final String[] SKUs = new String[] {
        "shop_quest_token",
        "shop_world_token",
        "shop_worlds_pack",
        "shop_pearl_pack_5k",
        "shop_pearl_pack_12k",
        "shop_pearl_pack_50k",
        "shop_pearl_pack_100k"
    };

	public static final boolean useAmazonInApp = false;
	
    public static final boolean purchaseStubEnabled = false;
}
