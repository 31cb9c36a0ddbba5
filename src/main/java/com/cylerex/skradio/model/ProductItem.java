/*
 * Holds one in-app product's sku, title and price, all fixed at construction, together with its
 * purchase callback; only the purchased flag changes afterwards.
 */
package com.cylerex.skradio.model;

import com.cylerex.skradio.Services.ResultCallback;

/**
 * An in-app product as the billing manager lists it. Calling the purchase callback starts its purchase.
 */
public class ProductItem {

    private final String sku;
    private final String title;
    private final String price;
    private final ResultCallback purchaseCallback;
    /**
     * Starts false for every new item and changes only through setPurchased, so a product already
     * bought must be marked after construction.
     */
    private boolean purchased;

    public ProductItem(String sku, String title, String price, ResultCallback purchaseCallback) {
        this.sku = sku;
        this.title = title;
        this.price = price;
        this.purchaseCallback = purchaseCallback;
    }

    public String getSku() {
        return sku;
    }

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }

    public boolean isPurchased() {
        return purchased;
    }

    public void setPurchased(boolean purchased) {
        this.purchased = purchased;
    }

    public ResultCallback getPurchaseCallback() {
        return purchaseCallback;
    }
}
