/*
 * Lists the drills of one type from Parse and gates locked ones behind an in-app purchase.
 * onCreateView inflates a compact layout with a "more apps" button, or the full layout with an
 * unlock banner whose subtitle comes from Parse config. onViewCreated fixes the type code and
 * product id: hard-coded for the single-topic sets, taken from the "Code" and "ProductId"
 * arguments otherwise. It then queries Parse and fills the list adapter when results arrive.
 * Tapping a drill either opens DrillDetailFragment in the parent container or offers the purchase,
 * and a matching ProductPurchaseEvent refreshes the list and hides the banner.
 */
package com.welnetec.BPP.V2.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.anjlab.android.iab.v3.SkuDetails;
import com.welnetec.BPP.V2.Blueprint;
import com.welnetec.BPP.V2.HomeActivity;
import com.welnetec.BPP.V2.R;
import com.welnetec.BPP.V2.events.ProductPurchaseEvent;
import com.welnetec.BPP.V2.helpers.UIHelper;
import com.welnetec.BPP.V2.model.DrillType;
import com.welnetec.BPP.V2.ui.adapters.ArrayListAdapter;
import com.welnetec.BPP.V2.ui.viewbinders.DrillListBinder;
import com.welnetec.BPP.V2.utils.LogUtil;
import com.welnetec.BPP.V2.utils.Utils;
import com.parse.ConfigCallback;
import com.parse.FindCallback;
import com.parse.ParseConfig;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Drill list
 *
 */
public class DrillsListFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    // ========================================================================================
    // FIELDS
    // ========================================================================================

    String mCode;
    /**
     * Second type code, set only for the defense set and queried together with mCode.
     */
    String mCode1;
    ListView lvDrills;

    /**
     * Built in the query callback and null until then; onItemClick and onEvent read it.
     */
    ArrayListAdapter<ParseObject> mAdapter;

    /**
     * The banner views are bound only in the full layout.
     */
    LinearLayout lrtUnlock;
    ImageView ivUnlockImage;
    TextView tvUnlockText;
    TextView tvUnlockSubText;
    /**
     * Checked for purchase state, passed to each row binder, and bought through getAll.
     */
    String mProductId;

    /**
     * Cached listing for mProductId; getAll retries the lookup while this is null.
     */
    SkuDetails skuDetails;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView;

        if("com.welnetec.BaseBP.V2".contains("ShootingDrills") || "com.welnetec.BaseBP.V2".contains("DefenseDrills") || "com.welnetec.BaseBP.V2".contains("DribblingDrills") || "com.welnetec.BaseBP.V2".contains("OffenseDrills")) {


            rootView = inflater.inflate(R.layout.fragment_drill_list_mini, container, false);
            lvDrills = (ListView) rootView.findViewById(R.id.lvDrills);
            lvDrills.setOnItemClickListener(this);
            Button btn_more = (Button)rootView.findViewById(R.id.btn_more);
            btn_more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MoreAppsFragment moreAppsFragment = new MoreAppsFragment();
                    ((DrillsContainerFragment)getParentFragment()).replaceFragment(moreAppsFragment, true);

                }
            });
        } else {


            rootView = inflater.inflate(R.layout.fragment_drill_list, container, false);
            lvDrills = (ListView) rootView.findViewById(R.id.lvDrills);
            lvDrills.setOnItemClickListener(this);
            ivUnlockImage = (ImageView) rootView.findViewById(R.id.ivUnlockImage);
            tvUnlockText = (TextView) rootView.findViewById(R.id.tvUnlockText);
            tvUnlockSubText = (TextView) rootView.findViewById(R.id.tvUnlockSubText);
            lrtUnlock = (LinearLayout) rootView.findViewById(R.id.lrtUnlock);

            Bundle args = getArguments();
            if (args != null) {
                mCode = args.getString("Code");
                mProductId = args.getString("ProductId");
            }
            // Fetched asynchronously. On a non-null config the subtitle uses
            // "drillBannerSubTitle", falling back to the app structure's upgrade subtitle when the
            // key is absent. Otherwise the layout's own text remains.
            ParseConfig.getInBackground(new ConfigCallback() {
                @Override
                public void done(ParseConfig config, ParseException e) {
                    if (config != null) {
                        String unlockText = config.getString("drillBannerSubTitle", Blueprint.getSharedApplication().getAppStructure().getUpgradeToProSubTitle());
                        tvUnlockSubText.setText(unlockText);
                    }
                }
            });

        }
                return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Ended by loadingFinished at the end of the query callback, on both outcomes.
        loadingStarted();

        ParseQuery<ParseObject> query = ParseQuery.getQuery("drill");

        // Each single-topic set fixes its own type code; all four use the same product id.
        if("com.welnetec.BaseBP.V2".contains("ShootingDrills")) {
            mProductId = "com.blueprint.iap.shooting";

            mCode = "shooting";
            query.whereEqualTo("drilltype", mCode);
        } else if("com.welnetec.BaseBP.V2".contains("OffenseDrills")) {
            mProductId = "com.blueprint.iap.shooting";
            mCode = "offensive";
            query.whereEqualTo("drilltype", mCode);
        } else if("com.welnetec.BaseBP.V2".contains("DribblingDrills")) {
            mProductId = "com.blueprint.iap.shooting";
            mCode = "ball";
            query.whereEqualTo("drilltype", mCode);
        } else if("com.welnetec.BaseBP.V2".contains("DefenseDrills")) {
            mCode = "individual";
            mCode1 = "team";
            mProductId = "com.blueprint.iap.shooting";

            ArrayList<String> drilltypes = new ArrayList<String>();
            drilltypes.add(mCode);
            drilltypes.add(mCode1);

            // Matches rows whose drilltype is either "individual" or "team".
            query.whereContainedIn("drilltype", drilltypes);
        } else {
        ((HomeActivity)this.getActivity()).setFragmentLevel();
            ((HomeActivity)this.getActivity()).getSupportActionBar().show();

            // The first type whose code equals mCode sets the title, banner icon and banner text.
            // With no match, such as a null mCode, the title and banner keep their defaults.
            List<DrillType> allDrillTypes = Blueprint.getSharedApplication().getAppStructure().getDrillTypes();
            for (DrillType drillType : allDrillTypes) {
                if (drillType.getCode().equals(mCode)) {
                    setTitle(drillType.getTitle());
                    LogUtil.d("Unlock Image", drillType.getUnlockIcon());

                    ivUnlockImage.setImageResource(Utils.getResourceId(getActivity(), drillType.getUnlockIcon()));
                    tvUnlockText.setText(drillType.getUnlockText());
                    break;
                }
            }

            // The banner is hidden for pro users and for buyers of this product, yet its click
            // listener is still set.
            if(this.getHomeActivity().isProUser() || this.getHomeActivity().isProductPurchased(mProductId)){
                lrtUnlock.setVisibility(View.GONE);
            }
            lrtUnlock.setClickable(true);
            lrtUnlock.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DrillsListFragment.this.getAll();
                }
            });

            // Registers for purchase events only in this branch; the listing lookup happens here
            // too.
            setupIAP();

            query.whereEqualTo("drilltype", mCode);


        }

        // false sorts before true, so unlocked drills are listed first.
        query.orderByAscending("locked"); //sort UI in this way
        Log.i("parse-start", "Entering findInBackground - " + new Throwable().getStackTrace()[0].getFileName() + " - " + String.valueOf(new Throwable().getStackTrace()[0].getLineNumber()));

        query.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> drillObjects, ParseException e) {
                Log.i("parse-end", "Called FindCallback done - " + new Throwable().getStackTrace()[0].getFileName() + " - " + String.valueOf(new Throwable().getStackTrace()[0].getLineNumber()));

                if (e == null) {

                    // A new adapter is built on every load; the binder receives the product id
                    // together with each row.
                    mAdapter = new ArrayListAdapter<ParseObject>(getActivity(), new DrillListBinder(getActivity(), mProductId));
                    mAdapter.addAll(drillObjects);

                    lvDrills.setAdapter(mAdapter);

                } else {
                    Log.i("parse-exception", "Parsing Exception - " + e.getMessage() + " - " + new Throwable().getStackTrace()[0].getFileName() + " - " + String.valueOf(new Throwable().getStackTrace()[0].getLineNumber()));
                    e.printStackTrace();
                    UIHelper.showToast(getHomeActivity(), "Please check network state!");
                }
                // Runs for both outcomes, ending the spinner started in onViewCreated.
                loadingFinished();
            }
        });


    }

    private void setupIAP() {

        // getAll repeats this lookup if the result is still null.
        skuDetails = getHomeActivity().getBp().getPurchaseListingDetails(mProductId);
        EventBus.getDefault().register(this);
    }

    /**
     * EventBus calls this by method name for each posted ProductPurchaseEvent. Only a purchase of
     * mProductId redraws the rows and hides the banner.
     */
    public void onEvent(final ProductPurchaseEvent purchaseEvent) {
        LogUtil.i(BILLING_TAG, "Product to product with id : " + purchaseEvent.getProductId());
        if (purchaseEvent.getProductId().equals(mProductId)) {
            mAdapter.notifyDataSetChanged();
            lrtUnlock.setVisibility(View.GONE);

        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

        // A null row is ignored.
        ParseObject obj = mAdapter.getItemFromList(position);
        if (obj != null) {

            boolean locked = obj.getBoolean("locked");
            String drillName = obj.getString("drillname");

            // Opens the drill if it is unlocked, the user is pro, or the product is bought. For
            // example, a locked drill for a non-pro user who has not bought it leads to the
            // purchase dialog.
            if (!locked || getHomeActivity().isProUser() || this.getHomeActivity().isProductPurchased(mProductId)) {
                //free ticket
                DrillDetailFragment detailFragment = new DrillDetailFragment();

                Bundle args = new Bundle();
                // DrillDetailFragment queries Parse by this name.
                args.putString("DrillName", obj.getString("drillname"));
                detailFragment.setArguments(args);
                ((DrillsContainerFragment) DrillsListFragment.this.getParentFragment()).replaceFragment(detailFragment, true);

            } else {

                getAll();

            }
        }
    }

    /**
     * Offers the purchase of mProductId in a dialog such as: Unlock "title" for price? OK starts
     * the purchase with the host activity; Cancel only closes the dialog.
     */
    private void getAll() {
        if (skuDetails == null) {
            skuDetails = getHomeActivity().getBp().getPurchaseListingDetails(mProductId);
        }
        if (skuDetails != null) {
            UIHelper.showMessageDialogWithCallback(getActivity(), String.format("Unlock \"%s\" for %s?", skuDetails.title, skuDetails.priceText), "OK", "Cancel", new MaterialDialog.ButtonCallback() {
                @Override
                public void onPositive(MaterialDialog dialog) {
                    super.onPositive(dialog);
                    DrillsListFragment.this.getHomeActivity().getBp().purchase(DrillsListFragment.this.getHomeActivity(), mProductId);
                }

                @Override
                public void onNegative(MaterialDialog dialog) {
                    super.onNegative(dialog);

                }
            });
        } else {
            // Reached when the listing is still unavailable after the retry.
            UIHelper.showToast(getActivity(), "Product unavailable");
        }


    }

}
