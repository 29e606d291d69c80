/*
 * Shows a seven-page image tour in a ViewPager with a circle indicator, and offers an upgrade
 * purchase through BillingProcessor. This activity is the billing handler. It logs the purchase,
 * restore and error callbacks and forwards them as EventBus events, so subscribers elsewhere react
 * to them. A background Parse config fetch fills the upgrade subtitle, falling back to the app
 * structure's default text.
 */
package com.welnetec.BPP.V2;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.welnetec.BPP.V2.config.Constants;
import com.welnetec.BPP.V2.events.ProductPurchaseEvent;
import com.welnetec.BPP.V2.events.PurchaseErrorEvent;
import com.welnetec.BPP.V2.events.RestoredPurchaseEvent;
import com.welnetec.BPP.V2.utils.LogUtil;
import com.parse.ConfigCallback;
import com.parse.ParseConfig;
import com.parse.ParseException;
import com.viewpagerindicator.CirclePageIndicator;

import de.greenrobot.event.EventBus;

public class TourActivity extends AppCompatActivity implements BillingProcessor.IBillingHandler {
    ViewPager pager;
    CirclePageIndicator indicator;
    private BillingProcessor bp;
    private boolean mBillingInitialized = false;
    TextView tvUnlockSubText;
    View lrtUpgradeToPro;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tour);

        // Becomes true only in onBillingInitialized, once the billing service has connected.
        mBillingInitialized = false;

        pager = (ViewPager)findViewById(R.id.pager_tour);
        TourPagerAdapter adapter = new TourPagerAdapter(this);
        pager.setAdapter(adapter);

        indicator = (CirclePageIndicator)findViewById(R.id.indicator);
        // The indicator draws one circle per adapter page and follows the pager's current
        // position.
        indicator.setViewPager(pager);
        indicator.setPageColor(Color.BLUE);
        indicator.setFillColor(Color.parseColor("#27AE60"));

        lrtUpgradeToPro = findViewById(R.id.lrtUpgradeToPro);

        // Passing this as the handler routes every billing callback to the IBillingHandler methods
        // below.
        bp = new BillingProcessor(this, Constants.LICENSE_KEY, this);

        tvUnlockSubText = (TextView)findViewById(R.id.tvUnlockSubText);

        // load the upgrade subtitle from parse config
        ParseConfig.getInBackground(new ConfigCallback() {
            @Override
            public void done(ParseConfig parseConfig, ParseException e) {
                if(parseConfig != null) {
                    // If the config lacks this key, the default from the shared app structure is
                    // used instead.
                    String upgradeToProSubTitle = parseConfig.getString("proTourUpgradetoProSubTitle", Blueprint.getSharedApplication().getAppStructure().getUpgradeToProSubTitle());
                    tvUnlockSubText.setText(upgradeToProSubTitle);
                }
            }
        });


        lrtUpgradeToPro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The outcome arrives later, in onProductPurchased on success or in onBillingError
                // on failure.
                bp.purchase(TourActivity.this, Constants.ProductIds.kProductIdUpgradeToPro);
            }
        });
    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        LogUtil.i("BillingProcessor", "Product Purchased Success : " + productId);

        // This activity unlocks nothing itself; subscribers to ProductPurchaseEvent carry out the
        // upgrade.
        EventBus.getDefault().post(new ProductPurchaseEvent(productId));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPurchaseHistoryRestored() {
        LogUtil.i("BillingProcessor", "onPurchaseHistoryRestored");

        // Each SKU the library reports as owned after the restore is logged, for diagnostics only.
        for(String sku : bp.listOwnedProducts()) {
            LogUtil.d("BillingProcessor", "Owned Managed Product : " + sku);
        }

        // restored upgrading...
        EventBus.getDefault().post(new RestoredPurchaseEvent());
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        // Errors that come without a Throwable are neither logged nor posted, so subscribers hear
        // only of errors that carry a message.
        if (error != null) {
            LogUtil.e("BillingError", "ErrorCode : " + errorCode + ", Message: " + error.getMessage());

            EventBus.getDefault().post(new PurchaseErrorEvent(error.getMessage()));
        }
    }

    @Override
    public void onBillingInitialized() {
        mBillingInitialized = true;

        LogUtil.i("Billing Service Connected");

        // A false result means owned purchases could not be refreshed; it is only logged and the
        // tour keeps working.
        if (!bp.loadOwnedPurchasesFromGoogle()) {
            LogUtil.e("BillingProcessor", "Failed to load owned products");
        }
    }

    private class TourPagerAdapter extends PagerAdapter {
        /**
         * Must not exceed the length of res, or instantiateItem reads past the array for the last
         * positions.
         */
        int NumberOfPages = 7;

        int[] res = {R.drawable.ic_tour2, R.drawable.ic_tour3,
                R.drawable.ic_tour4, R.drawable.ic_tour5, R.drawable.ic_tour6,
                R.drawable.ic_tour7, R.drawable.ic_tour8};
        private Context mContext;

        public TourPagerAdapter(Context context) {
            this.mContext = context;
        }

        @Override
        public int getCount() {
            return NumberOfPages;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its ImageView itself, so a view matches only the object
            // that instantiateItem returned for it.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // add the view to container
            ImageView imageView = new ImageView(mContext);
            ViewGroup.LayoutParams imageParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            imageView.setLayoutParams(imageParams);
            // With full width and wrap-content height, adjusting view bounds lets the height
            // follow the image's aspect ratio.
            imageView.setAdjustViewBounds(true);
            imageView.setImageResource(res[position]);
            // Each call builds a new ImageView; destroyItem removes it again when the pager drops
            // that page.
            container.addView(imageView);

            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((ImageView)object);
        }
    }
}
