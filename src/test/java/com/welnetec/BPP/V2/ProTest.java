/*
 * Checks the pro upgrade flow with ShadowBillingProcessor answering in place of the billing
 * library. Tests fill its static owned list before starting the app so that products count as
 * bought, then read the purchase and restore requests it records. HomeActivity callbacks for
 * purchases, restores, billing errors and activity results are called directly, and the tests
 * check the screens, dialogs and started activities that follow. The last test checks StoreKit's
 * product storage in preferences on its own.
 */
package com.welnetec.BPP.V2;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.anjlab.android.iab.v3.BillingProcessor;
import com.viewpagerindicator.CirclePageIndicator;
import com.welnetec.BPP.V2.events.PurchaseErrorEvent;
import com.welnetec.BPP.V2.model.ProductInfo;
import com.welnetec.BPP.V2.store.StoreKit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric applies shadows only to classes it instruments, so the anjlab billing package has to
 * be listed for ShadowBillingProcessor to take effect.
 */
@Config(shadows = ShadowBillingProcessor.class, instrumentedPackages = "com.anjlab.android.iab.v3")
public class ProTest extends AppTestBase {

    /**
     * The pro product id, which is what the shadow records when an upgrade is requested.
     */
    private static final String PRO = "com.blueprint.baseball.upgrade_to_pro";

    /**
     * Returns the resource id the ImageView's current drawable was created from, so it can be
     * compared with an R.drawable id.
     */
    private int thanksShown() {
        return shadowOf(((ImageView) find(R.id.ivUpgradePro)).getDrawable()).getCreatedFromResId();
    }

    /** Upgrade, tour and restore for a user who is not pro yet. */
    @Test
    public void proScreenActions() {
        startApp();
        // Section 4 is the PRO screen, matching the tag order used in StartTest.
        openSection(4);
        assertEquals(View.VISIBLE, find(R.id.lrtActions).getVisibility());
        find(R.id.btnUpgradeNow).performClick();
        assertEquals(Arrays.asList(PRO), ShadowBillingProcessor.purchaseRequests);
        find(R.id.btnTakeTour).performClick();
        assertEquals(TourActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // Counting from the value before the click keeps the check independent of any earlier
        // loads.
        int restores = ShadowBillingProcessor.restoreRequests;
        find(R.id.btnRestorePurchase).performClick();
        assertEquals(restores + 1, ShadowBillingProcessor.restoreRequests);
    }

    /** A pro user sees the thanks logo instead of the actions. */
    @Test
    public void proUserSeesThanks() {
        // The product must be owned before startApp so the pro state is already set when the
        // screen is built.
        ShadowBillingProcessor.owned.add(PRO);
        startApp();
        openSection(4);
        assertEquals(View.GONE, find(R.id.lrtActions).getVisibility());
        assertEquals(R.drawable.ic_upgrade_pro_thanks_logo, thanksShown());
    }

    /** Purchase and restore events reach the open screens, which drop their locks. */
    @Test
    public void purchaseEventsUnlockOpenScreens() {
        startApp();
        ListView types = waitForRows(find(R.id.lvDrills), 2);
        tapRow(types, positionOf(types, "Hitting Drills"));
        ListView drills = waitForRows(find(R.id.lvDrills), 2);
        // A purchase of a different product, fielding, leaves the unlock bar of the open hitting
        // list visible.
        home.onProductPurchased("com.blueprint.baseball.fielding", null);
        assertEquals(View.VISIBLE, find(R.id.lrtUnlock).getVisibility());
        // The hitting product is marked owned in the shadow and then announced. After the posted
        // UI updates run, both the unlock bar and row 1's lock are hidden.
        ShadowBillingProcessor.owned.add("com.blueprint.baseball.hitting");
        home.onProductPurchased("com.blueprint.baseball.hitting", null);
        idleFor(100);
        assertEquals(View.GONE, find(R.id.lrtUnlock).getVisibility());
        assertEquals(View.INVISIBLE, row(drills, 1).findViewById(R.id.ivLock).getVisibility());

        // Section 3 is the Clipboard, whose lock disappears once pro is bought.
        openSection(3);
        home.onProductPurchased(PRO, null);
        assertEquals(View.GONE, find(R.id.ivLockClipboard).getVisibility());

        openSection(4);
        // A restore with nothing owned keeps the actions visible. Adding PRO and restoring again
        // switches the screen to the thanks logo.
        home.onPurchaseHistoryRestored();
        assertEquals(View.VISIBLE, find(R.id.lrtActions).getVisibility());
        ShadowBillingProcessor.owned.add(PRO);
        home.onPurchaseHistoryRestored();
        assertEquals(View.GONE, find(R.id.lrtActions).getVisibility());
        assertEquals(R.drawable.ic_upgrade_pro_thanks_logo, thanksShown());
    }

    /** Billing errors with a cause are posted; those without one are not. */
    @Test
    public void billingErrorsArePosted() {
        startApp();
        ErrorSubscriber subscriber = new ErrorSubscriber();
        // Unregistering in finally keeps the subscriber off the shared default bus even if a call
        // throws. greenrobot's onEvent handlers run on the posting thread, so errors is filled
        // before unregister.
        EventBus.getDefault().register(subscriber);
        try {
            home.onBillingError(6, null);
            home.onBillingError(6, new IllegalStateException("Store unreachable"));
        } finally {
            EventBus.getDefault().unregister(subscriber);
        }
        assertEquals(Arrays.asList("Store unreachable"), subscriber.errors);
    }

    /**
     * EventBus 2 finds handlers by the public method name onEvent, so the class and its method
     * stay public.
     */
    public static class ErrorSubscriber {
        final List<String> errors = new ArrayList<>();

        public void onEvent(PurchaseErrorEvent event) {
            errors.add(event.errorMessage);
        }
    }

    /** A purchase result handled by billing congratulates, and OK restarts the app; a cancelled or failed one doesn't. */
    @Test
    public void handledPurchaseResultCongratulatesAndRestarts() throws Exception {
        startApp();
        // Request code 12 is not the billing flow's code, so no congratulation may appear. The
        // check passes when there is no dialog or the latest one says something else.
        home.onActivityResult(12, Activity.RESULT_OK, new Intent());
        assertFalse(shownDialog() != null && dialogText(latestDialog()).startsWith("Congratulations"));

        // Reads BillingProcessor's private static request code by reflection so the results below
        // carry the library's own code. getInt(null) works because the field is static.
        Field code = BillingProcessor.class.getDeclaredField("PURCHASE_FLOW_REQUEST_CODE");
        code.setAccessible(true);
        // Neither a cancelled result nor an OK result with a nonzero RESPONSE_CODE congratulates.
        // Only an OK result without that extra does.
        home.onActivityResult(code.getInt(null), Activity.RESULT_CANCELED, new Intent());
        home.onActivityResult(code.getInt(null), Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 1));
        assertFalse(shownDialog() != null && dialogText(latestDialog()).startsWith("Congratulations"));
        home.onActivityResult(code.getInt(null), Activity.RESULT_OK, new Intent());
        MaterialDialog dialog = latestDialog();
        assertTrue(dialogText(dialog).startsWith("Congratulations on your purchase!"));
        press(dialog, DialogAction.POSITIVE);
        // The positive button restarts HomeActivity with FLAG_ACTIVITY_CLEAR_TOP set.
        Intent restart = shadowOf(home).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    /** The tour pages, its subtitle from the config, and its upgrade button. */
    @Test
    public void tourPagesAndUpgrade() {
        startApp();
        TourActivity tour = Robolectric.buildActivity(TourActivity.class).setup().get();
        ViewPager pager = (ViewPager) tour.findViewById(R.id.pager_tour);
        // 7 pages, the same number StartTest reads as the config's pro tour page count.
        assertEquals(7, pager.getAdapter().getCount());
        CirclePageIndicator indicator = (CirclePageIndicator) tour.findViewById(R.id.indicator);
        // Jumps straight to the last page without smooth scrolling, then lets the pager settle.
        pager.setCurrentItem(6, false);
        idleFor(100);
        assertEquals(6, pager.getCurrentItem());
        TextView subtitle = (TextView) tour.findViewById(R.id.tvUnlockSubText);
        // The subtitle is polled until it shows the configured text rather than read once.
        idleUntil("tour subtitle", () -> "Everything in one upgrade".contentEquals(subtitle.getText()));
        tour.findViewById(R.id.lrtUpgradeToPro).performClick();
        assertEquals(Arrays.asList(PRO), ShadowBillingProcessor.purchaseRequests);
        assertTrue(indicator.getVisibility() == View.VISIBLE);
        tour.finish();
    }

    /** Products kept in the preferences, read back, and their purchased flags. */
    @Test
    public void storeKitKeepsProducts() {
        HashMap<String, ProductInfo> products = new HashMap<>();
        products.put("com.blueprint.baseball.hitting", new ProductInfo(true));
        products.put("com.blueprint.baseball.fielding", new ProductInfo(false));
        // Stores a purchased and an unpurchased product, then reads both back by key. An id that
        // was never saved reports not purchased.
        StoreKit.saveProducts(RuntimeEnvironment.getApplication(), products);

        assertEquals(products.keySet(), StoreKit.getProducts(RuntimeEnvironment.getApplication()).keySet());
        assertTrue(StoreKit.isProductPurchased(RuntimeEnvironment.getApplication(), "com.blueprint.baseball.hitting"));
        assertFalse(StoreKit.isProductPurchased(RuntimeEnvironment.getApplication(), "com.blueprint.baseball.fielding"));
        assertFalse(StoreKit.isProductPurchased(RuntimeEnvironment.getApplication(), "com.blueprint.baseball.unknown"));
    }
}
