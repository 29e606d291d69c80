package com.welnetec.BPP.V2;

import com.anjlab.android.iab.v3.BillingProcessor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * Test-only billing answer: the products in {@link #owned} count as bought. With it empty, the
 * billing library answers as it does with no store behind it.
 */
@Implements(BillingProcessor.class)
public class ShadowBillingProcessor {

    public static final List<String> owned = new ArrayList<>();

    @Implementation
    protected boolean isPurchased(String productId) {
        return owned.contains(productId);
    }

    @Implementation
    protected List<String> listOwnedProducts() {
        return new ArrayList<>(owned);
    }
}
