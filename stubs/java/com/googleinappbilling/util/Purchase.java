// Stand-in for com.googleinappbilling.util.Purchase (the in-app billing helper): an order. The
// stand-in billing never completes a purchase, so none is ever made.
package com.googleinappbilling.util;

public class Purchase {

    private final String itemType;
    private final String sku;
    private final String originalJson;

    Purchase(String itemType, String sku, String originalJson) {
        this.itemType = itemType;
        this.sku = sku;
        this.originalJson = originalJson;
    }

    public String getItemType() {
        return itemType;
    }

    public String getSku() {
        return sku;
    }

    public String getOriginalJson() {
        return originalJson;
    }
}
