package com.welnetec.BPP.V2;

import android.app.Activity;

import com.anjlab.android.iab.v3.BillingProcessor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * Test-only billing answer: the products in {@link #owned} count as bought, and purchases are
 * recorded. With it empty, the billing library answers as it does with no store behind it.
 */
@Implements(BillingProcessor.class)
public class ShadowBillingProcessor {

    public static final List<String> owned = new ArrayList<>();
    public static final List<String> purchaseRequests = new ArrayList<>();
    public static int restoreRequests;

    @Implementation
    protected boolean isPurchased(String productId) {
        return owned.contains(productId);
    }

    /** Records the purchase; with no store behind it nothing is bought. */
    @Implementation
    protected boolean purchase(Activity activity, String productId) {
        purchaseRequests.add(productId);
        return false;
    }

    /** Counts the reloads of owned purchases; with no store behind it none loads. */
    @Implementation
    protected boolean loadOwnedPurchasesFromGoogle() {
        restoreRequests++;
        return false;
    }

    @Implementation
    protected List<String> listOwnedProducts() {
        return new ArrayList<>(owned);
    }
}
