/*
 * Lists the drills of one drill type and keeps locked drills behind an in-app purchase. The
 * arguments give the type code, the billing product id and the practice plan. onViewCreated
 * registers with EventBus, takes the title from the matching DrillType, and queries Parse "drill"
 * rows of that type. Tapping an open drill shows PracticeBuilderDrillDetailFragment. Tapping a
 * locked drill, when the user is neither pro nor owner of the product, starts the purchase. A
 * ProductPurchaseEvent for this product redraws the list and hides the unlock button. Registration
 * in onViewCreated pairs with unregistration in onDestroyView.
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
import android.widget.ListView;

import com.anjlab.android.iab.v3.SkuDetails;
import com.welnetec.BPP.V2.Blueprint;
import com.welnetec.BPP.V2.R;
import com.welnetec.BPP.V2.db.PracticePlan;
import com.welnetec.BPP.V2.events.ProductPurchaseEvent;
import com.welnetec.BPP.V2.helpers.UIHelper;
import com.welnetec.BPP.V2.model.DrillType;
import com.welnetec.BPP.V2.ui.adapters.ArrayListAdapter;
import com.welnetec.BPP.V2.ui.viewbinders.PracticeBuilderDrillListBinder;
import com.welnetec.BPP.V2.utils.LogUtil;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class PracticeBuilderDrillListFragment extends BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener {

    Button btnUnlockThisPack, btnUpgradeToPro;
    ListView lvDrills;

    /**
     * Billing product for this drill pack; it is used for ownership checks, purchases and event
     * matching, and is handed to the row binder.
     */
    String mProductId;
    String mCode;
    PracticePlan practicePlan;

    /**
     * Stays null until the drill query succeeds; a failed query leaves it unset.
     */
    ArrayListAdapter<ParseObject> mAdapter;

    private SkuDetails skuDetails;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_practice_builder_drill_list, container, false);

        lvDrills = (ListView) rootView.findViewById(R.id.lvDrills);
        lvDrills.setOnItemClickListener(this);

        btnUnlockThisPack = (Button) rootView.findViewById(R.id.btnUnlockThisPack);
        btnUpgradeToPro = (Button) rootView.findViewById(R.id.btnUpgradeToPro);
        btnUnlockThisPack.setOnClickListener(this);
        btnUpgradeToPro.setOnClickListener(this);

        // The arguments are read here so mCode and mProductId are already set when onViewCreated
        // filters types and builds the query.
        Bundle b = getArguments();
        if (b != null) {
            mCode = b.getString("Code");
            mProductId = b.getString("ProductId");
            practicePlan = (PracticePlan) b.getSerializable("PracticePlan");
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Registering before the query means purchase events posted from now until onDestroyView
        // reach onEvent.
        setupIAP();

        List<DrillType> drillTypes = Blueprint.getSharedApplication().getAppStructure().getDrillTypes();
        List<DrillType> filteredResults = new ArrayList<DrillType>();

        for (DrillType type : drillTypes) {
            // Only types whose code equals mCode are kept. A null mCode matches none, so no title
            // is set and the not-found line is logged.
            if (type.getCode().equals(mCode)) {
                filteredResults.add(type);
            }
        }

        if (filteredResults.size() > 0) {
            setTitle(filteredResults.get(0).getTitle());
        } else {
            LogUtil.d("Drill type " + mCode + " not found!!!");
        }

        loadingStarted();

        ParseQuery<ParseObject> query = ParseQuery.getQuery("drill");
        query.whereEqualTo("drilltype", mCode);
        // Rows are sorted on the "locked" field, so drills with the same lock state are listed
        // together.
        query.orderByAscending("locked");

        Log.i("parse-start", "Entering findInBackground - "
                + new Throwable().getStackTrace()[0].getFileName() + " - "
                + new Throwable().getStackTrace()[0].getLineNumber());

        query.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> objects, ParseException e) {
                Log.i("parse-end", "Called FindCallback done - "
                        + new Throwable().getStackTrace()[0].getFileName() + " - "
                        + new Throwable().getStackTrace()[0].getLineNumber());

                if (e == null) {
                    // A new adapter is built for each successful result, and the binder gets the
                    // product id and plan for every row it draws.
                    mAdapter = new ArrayListAdapter<ParseObject>(getActivity(),
                            new PracticeBuilderDrillListBinder(getActivity(), mProductId, practicePlan));
                    mAdapter.addAll(objects);
                    lvDrills.setAdapter(mAdapter);
                } else {
                    Log.i("parse-exception", "Parsing Exception - " + e.getMessage() + " - "
                            + new Throwable().getStackTrace()[0].getFileName() + " - "
                            + new Throwable().getStackTrace()[0].getLineNumber());

                    e.printStackTrace();
                    UIHelper.showToast(getActivity(), "Please check network state!");
                }

                // Runs after both branches, so the indicator ends even when the query fails.
                loadingFinished();
            }
        });

        // This check runs right after the query starts, without waiting for its result. Pro users
        // and owners of this product never see the unlock button.
        if (getHomeActivity().isProUser() || getHomeActivity().isProductPurchased(mProductId)) {
            btnUnlockThisPack.setVisibility(View.GONE);
        }
    }

    /**
     * Registers for purchase events.
     */
    private void setupIAP() {
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @SuppressWarnings("unused")
    public void onEvent(ProductPurchaseEvent event) {
        LogUtil.i(BILLING_TAG, "Product to product with id : " + event.getProductId());

        // Events for other products are ignored; a match redraws the existing rows, not the query.
        if (event.getProductId().equals(mProductId)) {
            mAdapter.notifyDataSetChanged();
            btnUnlockThisPack.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        ParseObject object = mAdapter.getItemFromList(position);
        if (object != null) {
            boolean blocked = object.getBoolean("locked");

            // Example: a locked drill for a pro user, or for an owner of mProductId, opens its
            // details. The same drill for a user who is neither starts the purchase. Unlocked
            // drills always open.
            if (blocked && !getHomeActivity().isProUser() && !getHomeActivity().isProductPurchased(mProductId)) {
                getAll();
            } else {
                PracticeBuilderDrillDetailFragment fragment = new PracticeBuilderDrillDetailFragment();
                Bundle b = new Bundle();
                // The detail screen looks the drill up again by this name rather than receiving
                // the object.
                b.putString("DrillName", object.getString("drillname"));
                fragment.setArguments(b);

                ((PracticeContainerFragment) getParentFragment()).replaceFragment(fragment, true);
            }
        }
    }

    private void getAll() {
        // Starts the billing flow for this pack through the home activity; this method does not
        // wait for or handle the purchase result.
        getHomeActivity().getBp().purchase(getHomeActivity(), mProductId);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnUnlockThisPack) {
            getAll();
        } else if (view.getId() == R.id.btnUpgradeToPro) {
            // The upgrade button does not purchase here; it switches the home activity to tab
            // index 4.
            getHomeActivity().selectTab(4);
        }
    }
}
