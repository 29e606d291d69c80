/*
 * Shows the plays of one playbook type fetched from the Parse "playbook" class and gates locked
 * plays behind an in-app purchase. onCreateView picks a layout and reads the Name and ProductId
 * arguments, and onViewCreated builds the query, fills the unlock banner and registers for
 * purchase events. Tapping a row either opens PlaybookDetailFragment or, for a locked play the
 * user doesn't own, goes through onGetAll to a purchase prompt. When a ProductPurchaseEvent for
 * this product arrives, onEvent redraws the rows and hides the banner. The EventBus registration
 * made in setupIAP is released in onDestroyView.
 */
package com.welnetec.BPP.V2.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.welnetec.BPP.V2.model.PlaybookType;
import com.welnetec.BPP.V2.ui.adapters.ArrayListAdapter;
import com.welnetec.BPP.V2.ui.viewbinders.PlaybookListBinder;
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

public class PlaybookListFragment extends BaseFragment implements AdapterView.OnItemClickListener{

    ListView lvPlaybooks;
    LinearLayout lrtUnlock;
    ImageView ivUnlockImage;
    TextView tvUnlockText, tvUnlockSubText;
    /**
     * Store listing for mProductId, fetched in setupIAP and fetched again in onGetAll while still
     * null; its title and price fill the unlock prompt.
     */
    SkuDetails skuDetails;

    /**
     * Stays null until the query callback succeeds, so row clicks and onEvent rely on the list
     * having loaded.
     */
    ArrayListAdapter<ParseObject> mAdapter;

    /**
     * Both come from the fragment arguments on the full-layout path; mName is the playtype the
     * query filters on and mProductId drives every purchase check.
     */
    private String mName;
    /**
     * Used only on the mini-layout path, where the query matches either of these two playtype
     * values.
     */
    private String mName2 = "HalfCourt Offense";
    private String mName3 = "Crunch Time Sets";
    private String mProductId;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView;

        // The layout choice tests a fixed string literal for a substring; the mini branch binds no
        // unlock views and reads no arguments.
        if("com.welnetec.BaseBP.V2".contains("OffensePlaybook")){
            // miniversion
            rootView = inflater.inflate(R.layout.fragment_playbook_list_mini, container, false);
            lvPlaybooks = (ListView) rootView.findViewById(R.id.lvPlaybooks);
            lvPlaybooks.setOnItemClickListener(this);

            // The "more" button exists only in the mini layout and swaps the parent container to
            // MoreAppsFragment, keeping this screen on the back stack.
            Button btnMore = (Button) rootView.findViewById(R.id.btn_more);
            btnMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // navigate to more apps screen
                    MoreAppsFragment fragment = new MoreAppsFragment();
                    ((PlaybookContainerFragment)getParentFragment()).replaceFragment(fragment, true);
                }
            });

        } else {

            rootView = inflater.inflate(R.layout.fragment_playbook_list, container, false);

            lvPlaybooks = (ListView) rootView.findViewById(R.id.lvPlaybooks);
            lvPlaybooks.setOnItemClickListener(this);

            // The unlock banner views are bound only on this path, and only this path later calls
            // setupIAP, so onEvent never runs without them.
            lrtUnlock = (LinearLayout) rootView.findViewById(R.id.lrtUnlock);
            tvUnlockText = (TextView) rootView.findViewById(R.id.tvUnlockText);
            tvUnlockSubText = (TextView) rootView.findViewById(R.id.tvUnlockSubText);
            ivUnlockImage = (ImageView) rootView.findViewById(R.id.ivUnlockImage);


            // The caller supplies Name and ProductId, as PlaybookSubFragment.onItemClick does;
            // without arguments both stay null.
            Bundle b = getArguments();
            if (b != null) {
                mName = b.getString("Name");
                mProductId = b.getString("ProductId");
            }

            // The remote config is fetched asynchronously, so the subtitle may change after the
            // view is already on screen.
            ParseConfig.getInBackground(new ConfigCallback() {
                @Override
                public void done(ParseConfig parseConfig, ParseException e) {
                    // If the config is null, the layout's own subtitle text stays; if the key is
                    // missing, the app structure's default subtitle is used.
                    if (null != parseConfig) {

                        // change ui
                        String upgradeToProSubTitle = parseConfig.getString(
                                "playBannerSubTitle",
                                Blueprint.getSharedApplication().getAppStructure().getUpgradeToProSubTitle());
                        tvUnlockSubText.setText(upgradeToProSubTitle);
                    }
                }
            });
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Paired with loadingFinished in the query callback, which runs on both the success and
        // the error branch.
        loadingStarted();
        ParseQuery<ParseObject> query = ParseQuery.getQuery("playbook");
        if("com.welnetec.BaseBP.V2".contains("OffensePlaybook")) {
            ArrayList<String> comp = new ArrayList<>();
            comp.add(mName2);
            comp.add(mName3);
            query.whereContainedIn("playtype", comp);
        } else {

            // Cleared first so that the title stays blank when no playbook type matches
            // mProductId.
            setTitle("");
            ((HomeActivity)getActivity()).getSupportActionBar().show();
            ((HomeActivity)getActivity()).setFragmentLevel();

            // The loop has no break, so if several types share the product id, the last match sets
            // the title, text and icon.
            for (PlaybookType type : Blueprint.getSharedApplication().getAppStructure().getPlaybookTypes()){
                if (type.getProductId().equals(mProductId)){
                    setTitle(type.getName());
                    tvUnlockText.setText(type.getUnlockText());
                    ivUnlockImage.setImageResource(Utils.getResourceId(getActivity(), type.getUnlockIcon()));
                }
            }

            // Registration happens here, before the banner can start a purchase, so the purchase
            // event is not missed.
            setupIAP();
            // unlock ui - show/hide
            if (getHomeActivity().isProUser() || getHomeActivity().isProductPurchased(mProductId)){
                lrtUnlock.setVisibility(View.GONE);
            }

            // unlock playbooks
            lrtUnlock.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onGetAll();
                }
            });

            query.whereEqualTo("playtype", mName);
        }

        // Rows are sorted on the boolean locked field, so plays with the same lock state sit
        // together.
        query.orderByAscending("locked");

        // Frame 0 of a fresh Throwable is this statement, so the log records this file and call
        // site.
        android.util.Log.i("parse-start", "Entering findInBackground - " + new Throwable().getStackTrace()[0].getFileName() + " - " + String.valueOf(new Throwable().getStackTrace()[0].getLineNumber()));

        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> list, ParseException e) {
                android.util.Log.i("parse-end", "Called FindCallback done - " + new Throwable().getStackTrace()[0].getFileName() + " - " + String.valueOf(new Throwable().getStackTrace()[0].getLineNumber()));
                if (null == e) {
                    // The binder also receives mProductId, and a new adapter replaces any earlier
                    // one each time the query returns.
                    mAdapter = new ArrayListAdapter<>(
                            getActivity(),
                            new PlaybookListBinder(getActivity(), mProductId));
                    mAdapter.addAll(list);
                    lvPlaybooks.setAdapter(mAdapter);
                } else {
                    android.util.Log.i("parse-exception", "Parsing Exception - " + e.getMessage() + " - " + new Throwable().getStackTrace()[0].getFileName() + " - " + String.valueOf(new Throwable().getStackTrace()[0].getLineNumber()));
                    e.printStackTrace();
                }

                loadingFinished();
            }
        });
    }

    private void setupIAP(){
        skuDetails = getHomeActivity().getBp().getPurchaseListingDetails(mProductId);
        EventBus.getDefault().register(this);
    }

    @SuppressWarnings("unused")
    public void onEvent(ProductPurchaseEvent event){
        // The event is logged whatever its product id; only a matching id changes the UI.
        LogUtil.i(BILLING_TAG, "Product to product with id : " + event.getProductId());
        if (event.getProductId().equals(mProductId)){

            // The rows are redrawn so the binder can show the new purchase state without running
            // the query again.
            mAdapter.notifyDataSetChanged();
            lrtUnlock.setVisibility(View.GONE);
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering is needed so EventBus stops holding and calling this fragment once its
        // view is gone.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        ParseObject parseObject = mAdapter.getItemFromList(position);
        if (null != parseObject) {
            boolean blocked = parseObject.getBoolean("locked");

            // A row opens only if it is unlocked, the user is pro, or mProductId was bought; for
            // example, locked=true with neither ownership flag leads to the upsell.
            if (blocked && !getHomeActivity().isProUser() && !getHomeActivity().isProductPurchased(mProductId)) {
                // upsell view
                onGetAll();

            } else {
                // real view
                PlaybookDetailFragment fragment = new PlaybookDetailFragment();
                // The detail screen gets only the play's name field as its Name argument.
                Bundle b = new Bundle();
                b.putString("Name", parseObject.getString("name"));
                fragment.setArguments(b);
                ((PlaybookContainerFragment)getParentFragment()).replaceFragment(fragment, true);
            }
        }
    }

    private void onGetAll(){
        // Fetched again because the listing may have been unavailable when setupIAP ran.
        if (null == skuDetails){
            skuDetails = getHomeActivity().getBp().getPurchaseListingDetails(mProductId);
        }

        if (null != skuDetails){
            // With a listing titled T and priced P, the prompt reads: Unlock "T" for P?
            UIHelper.showMessageDialogWithCallback(getActivity(),
                    String.format("Unlock \"%s\" for %s?", skuDetails.title, skuDetails.priceText),
                    "OK", "Cancel", new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            super.onPositive(dialog);
                            // The outcome is not handled here; a later ProductPurchaseEvent with
                            // this id is what hides the banner in onEvent.
                            getHomeActivity().getBp().purchase(getHomeActivity(), mProductId);
                        }

                        @Override
                        public void onNegative(MaterialDialog dialog) {
                            super.onNegative(dialog);
                        }
                    });
        } else {
            // show unavailable
            UIHelper.showToast(getActivity(), "Product unavailable");
        }
    }

}
