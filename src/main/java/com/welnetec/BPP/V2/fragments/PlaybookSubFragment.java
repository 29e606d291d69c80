/*
 * Lists the sub-types of one playbook type, fetched from the Parse "playSubType" class where
 * parentType equals the Name argument, in rank order. Above the list it shows the same unlock
 * banner and purchase prompt as PlaybookListFragment, keyed on the ProductId argument. Purchase
 * events arrive through EventBus between setupIAP and onDestroyView and hide the banner. Tapping a
 * row opens a PlaybookListFragment for that sub-type, passing it the row's name and product id.
 */
package com.welnetec.BPP.V2.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.welnetec.BPP.V2.ui.viewbinders.PlaybookSubBinder;
import com.welnetec.BPP.V2.utils.LogUtil;
import com.welnetec.BPP.V2.utils.Utils;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import de.greenrobot.event.EventBus;

import java.util.List;

public class PlaybookSubFragment extends BaseFragment implements AdapterView.OnItemClickListener{

    ListView lvPlaybooksSub;
    LinearLayout lrtUnlock;
    ImageView ivUnlockImage;
    TextView tvUnlockText;
    SkuDetails skuDetails;

    ArrayListAdapter<ParseObject> mAdapter;

    /**
     * mName serves three purposes: it is the screen title, the key for finding the playbook type's
     * banner text, and the parentType filter of the query.
     */
    private String mName;
    private String mProductId;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_playbook_sub, container, false);

        lvPlaybooksSub = (ListView) rootView.findViewById(R.id.lvPlaybooksSub);
        lrtUnlock = (LinearLayout) rootView.findViewById(R.id.lrtUnlock);
        tvUnlockText = (TextView) rootView.findViewById(R.id.tvUnlockText);
        ivUnlockImage = (ImageView) rootView.findViewById(R.id.ivUnlockImage);

        lvPlaybooksSub.setOnItemClickListener(this);

        // The caller's Name and ProductId are read here; if no arguments are given, the title, the
        // lookup and the query all run with null.
        Bundle b = getArguments();
        if (b != null) {
            mName = b.getString("Name");
            mProductId = b.getString("ProductId");
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Unlike the list screen, the title comes straight from the argument and not from the
        // matched type.
        setTitle(mName);
        ((HomeActivity)getActivity()).getSupportActionBar().show();
        ((HomeActivity)getActivity()).setFragmentLevel();
        // Types are matched by name, not by product id, and the break keeps the first match.
        for (PlaybookType type : Blueprint.getSharedApplication().getAppStructure().getPlaybookTypes()){
            if (type.getName().equals(mName)){
                tvUnlockText.setText(type.getUnlockText());
                ivUnlockImage.setImageResource(Utils.getResourceId(getActivity(), type.getUnlockIcon()));
                break;
            }
        }

        // The listing is fetched and EventBus registration made before any banner click is
        // possible.
        setupIAP();

        loadingStarted();
        ParseQuery<ParseObject> query = ParseQuery.getQuery("playSubType");
        query.whereEqualTo("parentType", mName);
        // Sorting by rank gives the display order; the query does not filter on lock state.
        query.orderByAscending("rank");

        android.util.Log.i("parse-start", "Entering findInBackground - " + new Throwable().getStackTrace()[0].getFileName() + " - " + String.valueOf(new Throwable().getStackTrace()[0].getLineNumber()));

        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> list, ParseException e) {
                // On error the list stays empty and no adapter is set, so row taps do nothing
                // because no rows exist.
                if (null == e) {
                    mAdapter = new ArrayListAdapter<>(
                            getActivity(),
                            new PlaybookSubBinder(getActivity()));
                    mAdapter.addAll(list);
                    lvPlaybooksSub.setAdapter(mAdapter);
                } else {
                    android.util.Log.i("parse-exception", "Parsing Exception - " + e.getMessage() + " - " + new Throwable().getStackTrace()[0].getFileName() + " - " + String.valueOf(new Throwable().getStackTrace()[0].getLineNumber()));
                    e.printStackTrace();
                }

                // Runs on both branches so the loading indicator started above always ends.
                loadingFinished();
            }
        });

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

    }

    private void onGetAll(){
        if (null == skuDetails){
            // Fetched again because the listing may not have been available when setupIAP ran.
            skuDetails = getHomeActivity().getBp().getPurchaseListingDetails(mProductId);
        }

        if (null != skuDetails){
            UIHelper.showMessageDialogWithCallback(getActivity(),
                    String.format("Unlock \"%s\" for %s?", skuDetails.title, skuDetails.priceText),
                    "OK", "Cancel", new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            super.onPositive(dialog);
                            // Starts the purchase for this fragment's product id; the result comes
                            // back only as a ProductPurchaseEvent.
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

    private void setupIAP(){
        skuDetails = getHomeActivity().getBp().getPurchaseListingDetails(mProductId);
        // Registration is released in onDestroyView, so each view creation registers once and each
        // view destruction unregisters once.
        EventBus.getDefault().register(this);
    }

    @SuppressWarnings("unused")
    public void onEvent(ProductPurchaseEvent event){
        LogUtil.i(BILLING_TAG, "Product to product with id : " + event.getProductId());
        if (event.getProductId().equals(mProductId)){

            // The rows are redrawn and the banner is hidden only when the event's product id
            // matches this screen's product.
            mAdapter.notifyDataSetChanged();
            lrtUnlock.setVisibility(View.GONE);
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering stops EventBus from delivering events to a fragment whose view no longer
        // exists.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        ParseObject parseObject = mAdapter.getItemFromList(position);
        if (null != parseObject) {

            // The row's name becomes the next screen's playtype filter, and its productId becomes
            // that screen's purchase gate.
            Bundle b = new Bundle();
            b.putString("Name", parseObject.getString("name"));
            b.putString("ProductId", parseObject.getString("productId"));

            PlaybookListFragment f = new PlaybookListFragment();
            f.setArguments(b);
            ((PlaybookContainerFragment)getParentFragment()).replaceFragment(f, true);
        }
    }
}
