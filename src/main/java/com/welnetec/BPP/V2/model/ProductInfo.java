package com.welnetec.BPP.V2.model;

/**
 * What the app keeps of a store product: whether it was bought.
 */
public class ProductInfo {

    private boolean purchased;

    public ProductInfo(boolean purchased) {
        this.purchased = purchased;
    }

    public boolean isPurchased() {
        return purchased;
    }
}
