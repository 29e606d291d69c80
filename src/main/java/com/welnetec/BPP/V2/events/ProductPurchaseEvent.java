/*
 * Carries a product id to EventBus subscribers such as ClipboardFragment.onEvent.
 */
package com.welnetec.BPP.V2.events;

public class ProductPurchaseEvent {
    private String productId;

    public ProductPurchaseEvent(String productId){
        this.productId = productId;
    }

    public String getProductId() {
        return productId;
    }
}
