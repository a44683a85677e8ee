package com.amazon.inapp.purchasing;

/**
 * Stand-in for Amazon's in-app purchasing SDK: the receipt of one purchased item.
 */
public class Receipt {
    private final String mSku;
    private final Item.ItemType mItemType;
    private final String mSubscriptionPeriod;

    public Receipt(String sku, Item.ItemType itemType, String subscriptionPeriod) {
        mSku = sku;
        mItemType = itemType;
        mSubscriptionPeriod = subscriptionPeriod;
    }

    public String getSku() {
        return mSku;
    }

    public Item.ItemType getItemType() {
        return mItemType;
    }

    public String getSubscriptionPeriod() {
        return mSubscriptionPeriod;
    }
}
