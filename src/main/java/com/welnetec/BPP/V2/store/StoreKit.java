/*
 * Static helpers over the product map kept by SharePref: they read it, write it, and check one
 * product's purchase flag.
 */
package com.welnetec.BPP.V2.store;

import android.content.Context;

import com.welnetec.BPP.V2.model.ProductInfo;
import com.welnetec.BPP.V2.utils.SharePref;

import java.util.HashMap;

public class StoreKit {
    public static HashMap<String, ProductInfo> getProducts(Context context) {
        return SharePref.getProducts(context);
    }

    public static void saveProducts(Context context, HashMap<String, ProductInfo> products) {
        SharePref.saveProducts(context, products);
    }

    /**
     * Reads the whole map on each call; an absent id gives false, otherwise the stored entry's
     * isPurchased value.
     */
    public static boolean isProductPurchased(Context context, String productId) {

        HashMap<String, ProductInfo> products = getProducts(context);

        boolean isPurchased = false;

        if (products.containsKey(productId)) {

            isPurchased = products.get(productId).isPurchased();
        }

        return isPurchased;
    }
}
