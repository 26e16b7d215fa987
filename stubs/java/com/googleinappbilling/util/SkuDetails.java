// Stand-in for com.googleinappbilling.util.SkuDetails (the in-app billing helper): a product's
// store listing, with its price as text and in micro-units.
package com.googleinappbilling.util;

public class SkuDetails {

    private final String sku;
    private final String price;
    private final String priceMicro;
    private final String json;

    SkuDetails(String sku, String price, String priceMicro, String json) {
        this.sku = sku;
        this.price = price;
        this.priceMicro = priceMicro;
        this.json = json;
    }

    public String getPrice() {
        return price;
    }

    public String getmPriceMicro() {
        return priceMicro;
    }

    @Override
    public String toString() {
        return "SkuDetails:" + json;
    }
}
