/*
 * Shows one practice plan as a sectioned list: one section per practice group of the plan, with
 * the plan's drill entries as rows, an optional water-break row, and wrap-up rows. Loading is a
 * callback chain that runs in a fixed order: drill types, then the plan's groups, then the plan
 * details for those groups, then wrap-up sections for any wrap-up group. Each step reads the local
 * datastore first, goes to the server when the local result is empty or fails, and pins the server
 * result for next time. The lists and map filled by that chain are shared with the adapter, which
 * reads them on every redraw and is told to refresh when a step finishes. Row names and lock or
 * timer icons are filled in asynchronously from each entry's drill object. Row taps either open
 * drill details or offer a purchase, and timer taps start a timer screen.
 */
package com.welnetec.BPP.V2.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.anjlab.android.iab.v3.SkuDetails;
import com.applidium.headerlistview.HeaderListView;
import com.applidium.headerlistview.SectionAdapter;
import com.welnetec.BPP.V2.Blueprint;
import com.welnetec.BPP.V2.HomeActivity;
import com.welnetec.BPP.V2.PracticeTimerActivity;
import com.welnetec.BPP.V2.R;
import com.welnetec.BPP.V2.events.ProductPurchaseEvent;
import com.welnetec.BPP.V2.helpers.UIHelper;
import com.welnetec.BPP.V2.model.ParseProxyObject;
import com.welnetec.BPP.V2.utils.LogUtil;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.SaveCallback;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The fetched lists are refilled in place with clear and addAll, so the adapter, the loading
 * callbacks and the background tasks always read the same list instances.
 */
public class PracticePlanDetailFragment extends BaseFragment {

    HeaderListView lvPracticePlanDetail;
    /**
     * The plan whose groups are shown. It comes from the application object when the view is
     * created, and when it is null the chain stops before any group query.
     */
    ParseObject practicePlan;

    /**
     * Each drill type's "code" is matched against a drill's "drilltype" field, and the first match
     * supplies the "productId" that decides whether a locked drill is usable.
     */
    List<ParseObject> drillTypes = new ArrayList<>();
    /**
     * Practice groups of the plan in ascending "rank". A group's position in this list is its
     * section index in the adapter.
     */
    List<ParseObject> categories = new ArrayList<>();

    /**
     * Plan-detail rows grouped by practice-group objectId, each list in ascending "updatedAt".
     * Every loaded group gets a key, even when its list is empty, so a missing key means that
     * group's details are not loaded yet.
     */
    HashMap<String, List<ParseObject>> drills = new HashMap<>();
    /**
     * All wrapUpSection objects, with no filter by group, so every wrap-up section shows the same
     * rows.
     */
    List<ParseObject> wrapUpSections = new ArrayList<>();
    ParseProxyObject parseObject;
    PracticePlanAdapter mAdapter;
    /**
     * Listing details from the most recent purchase prompt; null when the billing processor had no
     * listing for the product.
     */
    SkuDetails skuDetails;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View resultView = inflater.inflate(R.layout.fragment_practice_plan_detail, container, false);
        // The layout must tag its list view with the string "HeaderListView", because the lookup
        // is by tag and not by id.
        lvPracticePlanDetail = (HeaderListView) resultView.findViewWithTag("HeaderListView");
        return resultView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The caller must store the plan in the application's temp object before showing this
        // fragment, because the title call right below dereferences it.
        practicePlan = Blueprint.getSharedApplication().tempParseObject;
        setTitle(practicePlan.getString("name"));
        ((HomeActivity) getActivity()).getSupportActionBar().show();
        ((HomeActivity) getActivity()).setFragmentLevel();
        // The adapter is attached before loading starts so each later notifyDataSetChanged redraws
        // this list. loadingStarted is paired with a loadingFinished at the end of the chain or on
        // its first failure.
        mAdapter = new PracticePlanAdapter(getActivity());
        lvPracticePlanDetail.setAdapter(mAdapter);
        loadingStarted();
        getDrillTypesInBackground();
        setupIAP();
    }

    /**
     * First step of the loading chain. An empty local result counts as a miss, just like an error,
     * and triggers the server query. Only after the drill types are in place does the chain move
     * on to the plan's groups, so lock decisions made later can always find them.
     */
    private void getDrillTypesInBackground() {
        ParseQuery<ParseObject> drillTypeQuery = ParseQuery.getQuery("drillType");
        // The throwaway Throwable's first stack frame gives this file's name and the current line
        // for the log tag.
        Log.i("parse-start", "Entering findInBackground - " + (new Throwable()).getStackTrace()[0].getFileName() + " - " + String.valueOf(new Throwable()
                .getStackTrace()[0].getLineNumber()));
        drillTypeQuery.fromLocalDatastore();
        drillTypeQuery.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> results, ParseException e) {
                Log.i("parse-end", "Called FindCallback done - " + (new Throwable()).getStackTrace()[0].getFileName() + " - " + String.valueOf(new Throwable
                        ().getStackTrace()[0].getLineNumber()));
                if (e == null && results.size() != 0) {
                    drillTypes.clear();
                    drillTypes.addAll(results);
                    findPracticePlanInBackground();
                } else {
                    ParseQuery<ParseObject> remoteQuery = ParseQuery.getQuery("drillType");
                    Log.i("parse-start", "Entering findInBackground - " + (new Throwable()).getStackTrace()[0].getFileName() + " - " + String.valueOf
                            (new Throwable().getStackTrace()[0].getLineNumber()));
                    remoteQuery.findInBackground(new FindCallback<ParseObject>() {
                        public void done(List<ParseObject> drillTypeResults, ParseException e) {
                            if (e == null) {
                                // Pinning runs on its own and its outcome is ignored. The list is
                                // filled and the chain goes on without waiting for it.
                                ParseObject.pinAllInBackground(drillTypeResults, new SaveCallback() {
                                    @Override
                                    public void done(ParseException e) {
                                        //empty
                                    }
                                });
                                drillTypes.clear();
                                drillTypes.addAll(drillTypeResults);
                                findPracticePlanInBackground();
                            } else {
                                Log.i("parse-exception", "Parsing Exception - " + e.getMessage() + " - " + (new Throwable()).getStackTrace()[0].getFileName()
                                        + " - " + String.valueOf(new Throwable().getStackTrace()[0].getLineNumber()));
                                // On a server failure the chain ends here: a toast is shown, the
                                // spinner is stopped, and the group and detail queries never run.
                                UIHelper.showToast(getActivity(), "Please check your network state and try again.");
                                e.printStackTrace();
                                loadingFinished();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Second step: loads the plan's practice groups. A plan with no groups gives an empty local
     * result every time, so each visit queries the server again.
     */
    private void findPracticePlanInBackground() {
        if (practicePlan != null) {
            ParseQuery<ParseObject> practiceCategoryQuery = ParseQuery.getQuery("practiceGroup");
            // Groups are matched by pointer to this plan and sorted by "rank", which fixes the
            // section order on screen.
            practiceCategoryQuery.whereEqualTo("practicePlan", practicePlan);
            practiceCategoryQuery.orderByAscending("rank");
            Log.i("parse-start", "[rank]Entering findInBackground - " + (new Throwable()).getStackTrace()[0].getFileName() + " - " + String.valueOf(new
                    Throwable().getStackTrace()[0].getLineNumber()));
            practiceCategoryQuery.fromLocalDatastore();
            practiceCategoryQuery.findInBackground(new FindCallback<ParseObject>() {
                @Override
                public void done(List<ParseObject> results, ParseException e) {
                    if (e == null && results.size() != 0) {
                        categories.clear();
                        categories.addAll(results);
                        getPracticePlanDetails();
                    } else {
                        ParseQuery<ParseObject> remoteQuery = ParseQuery.getQuery("practiceGroup");
                        remoteQuery.whereEqualTo("practicePlan", practicePlan);
                        remoteQuery.orderByAscending("rank");
                        Log.i("parse-start", "[rank]Entering findInBackground - " + (new Throwable()).getStackTrace()[0].getFileName() + " - " + String
                                .valueOf(new Throwable().getStackTrace()[0].getLineNumber()));
                        remoteQuery.findInBackground(new FindCallback<ParseObject>() {
                            @Override
                            public void done(List<ParseObject> categoryObjects, ParseException e) {
                                // On failure, categories keeps whatever it held before and the
                                // detail query is skipped.
                                if (e != null) {
                                    loadingFinished();
                                    UIHelper.showToast(getActivity(), "Failed to load drill details, please try again");
                                } else {
                                    ParseObject.pinAllInBackground(categoryObjects, new SaveCallback() {
                                        @Override
                                        public void done(ParseException e) {
                                            //empty
                                        }
                                    });
                                    categories.clear();
                                    categories.addAll(categoryObjects);
                                    getPracticePlanDetails();
                                }
                            }
                        });
                    }
                }
            });
        } else {
            // With no plan, the spinner stops and the list stays with zero sections.
            loadingFinished();
        }
    }

    /**
     * Third step: loads every plan-detail row whose "practiceGroup" is one of the loaded groups.
     * It depends on categories already being filled by the step before.
     */
    private void getPracticePlanDetails() {
        ParseQuery<ParseObject> practiceCategoryQuery = ParseQuery.getQuery("practicePlanDetails");
        practiceCategoryQuery.whereContainedIn("practiceGroup", categories);
        // Ascending "updatedAt" sets the row order inside each section, because grouping keeps the
        // query's order.
        practiceCategoryQuery.orderByAscending("updatedAt");
        Log.i("parse-start", "[updatedAt]Entering findInBackground - " + (new Throwable()).getStackTrace()[0].getFileName() + " - " + String.valueOf(new
                Throwable().getStackTrace()[0].getLineNumber()));
        practiceCategoryQuery.fromLocalDatastore();
        practiceCategoryQuery.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> results, ParseException e) {
                if (e == null && results.size() != 0) {
                    drills.clear();
                    // Grouping scans all results once per group. For example, groups A and B with
                    // results [a1, b1, a2] give A -> [a1, a2] and B -> [b1]. A group with no
                    // results still gets an empty list.
                    for (ParseObject c : categories) {
                        List<ParseObject> drillList = new ArrayList<>();
                        for (ParseObject ppd : results) {
                            // Ids are compared because the detail's pointer and the group in
                            // categories need not be the same object instance.
                            if (ppd.getParseObject("practiceGroup").getObjectId().equals(c.getObjectId())) {
                                drillList.add(ppd);
                            }
                        }
                        drills.put(c.getObjectId(), drillList);

                        // Get "Wrap Up" if any.
                        if (c.containsKey("isWrapUp") && c.getBoolean("isWrapUp")) {
                            // Called once for each wrap-up group. Every call reloads the same full
                            // wrap-up list, so repeated calls only replace it again.
                            getWrapUpSections();
                        }
                    }
                    // The spinner stops before any wrap-up load started above has finished. Those
                    // loads refresh the adapter on their own when they complete.
                    loadingFinished();
                    mAdapter.notifyDataSetChanged();
                } else {

                    ParseQuery<ParseObject> remoteQuery = ParseQuery.getQuery("practicePlanDetails");
                    remoteQuery.whereContainedIn("practiceGroup", categories);
                    remoteQuery.orderByAscending("updatedAt");
                    Log.i("parse-start", "[updatedAt]Entering findInBackground - " + (new Throwable()).getStackTrace()[0].getFileName() + " - " + String
                            .valueOf(new
                                    Throwable().getStackTrace()[0].getLineNumber()));
                    // Unlike the local path, this path does not clear drills first. put still
                    // replaces the entry for every current group.
                    remoteQuery.findInBackground(new FindCallback<ParseObject>() {
                        public void done(List<ParseObject> drillResults, ParseException e) {
                            if (e != null) {
                                loadingFinished();
                                LogUtil.e("Failed to load drill details :", e.getMessage());
                                UIHelper.showToast(getActivity(), "Failed to load drill details, please try again");
                            } else {

                                // Pin errors are ignored, and the rows are grouped from the server
                                // result right away.
                                ParseObject.pinAllInBackground(drillResults, new SaveCallback() {
                                    @Override
                                    public void done(ParseException e) {
                                    }
                                });

                                for (ParseObject c : categories) {
                                    List<ParseObject> drillList = new ArrayList<>();
                                    for (ParseObject ppd : drillResults) {
                                        if (ppd.getParseObject("practiceGroup").getObjectId().equals(c.getObjectId())) {
                                            drillList.add(ppd);
                                        }
                                    }
                                    drills.put(c.getObjectId(), drillList);

                                    // Get "Wrap Up" if any.
                                    if (c.containsKey("isWrapUp") && c.getBoolean("isWrapUp")) {
                                        getWrapUpSections();
                                    }
                                }
                                loadingFinished();
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Loads the wrap-up rows for wrap-up sections. It does not stop the spinner, because its
     * caller has already done so. A failure only shows a toast and leaves any earlier wrap-up rows
     * in place.
     */
    private void getWrapUpSections() {
        ParseQuery<ParseObject> wrapUpQuery = ParseQuery.getQuery("wrapUpSection");
        wrapUpQuery.fromLocalDatastore();
        wrapUpQuery.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> results, ParseException e) {
                // An empty local list is treated as a miss, so a plan with no wrap-up rows always
                // asks the server.
                if (e == null && results.size() != 0) {
                    wrapUpSections.clear();
                    wrapUpSections.addAll(results);
                    mAdapter.notifyDataSetChanged();
                } else {
                    ParseQuery<ParseObject> remoteQuery = ParseQuery.getQuery("wrapUpSection");
                    remoteQuery.findInBackground(new FindCallback<ParseObject>() {
                        public void done(List<ParseObject> wrapUpResults, ParseException e) {
                            if (e != null) {
                                UIHelper.showToast(getActivity(), "Failed to load drill details, please try again");
                                e.printStackTrace();
                            } else {

                                ParseObject.pinAllInBackground(wrapUpResults, new SaveCallback() {
                                    @Override
                                    public void done(ParseException e) {
                                        //empty
                                    }
                                });

                                wrapUpSections.clear();
                                wrapUpSections.addAll(wrapUpResults);
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * A section has a water break when its group's "waterBreakMinutes" is present and above 0, so
     * 0 or a missing key gives false. An index outside categories, or any other exception, also
     * gives false.
     */
    public boolean hasWaterBreak(int categoryIndex) {
        boolean result = false;
        try {
            if (categories.get(categoryIndex).containsKey("waterBreakMinutes") && categories.get(categoryIndex).getInt("waterBreakMinutes") > 0) {
                result = true;
            }
        } catch (Exception ignored) {
            //empty
        }
        return result;
    }

    /**
     * Linear search by objectId that stops at the first group with that id. An unknown id gives
     * false.
     */
    public boolean hasWaterBreak(String categoryId) {
        boolean result = false;
        for (ParseObject obj : categories) {
            if (obj.getObjectId().equals(categoryId)) {
                if (obj.containsKey("waterBreakMinutes") && obj.getInt("waterBreakMinutes") > 0) {
                    result = true;
                }
                break;
            }
        }
        return result;
    }

    /**
     * A null group gives false.
     */
    public boolean hasWaterBreak(ParseObject practiceGroup) {
        boolean result = false;
        if (practiceGroup != null && practiceGroup.containsKey("waterBreakMinutes") && practiceGroup.getInt("waterBreakMinutes") > 0) {
            result = true;
        }
        return result;
    }

    /**
     * Same rules as the index-based water-break check, applied to the "isWrapUp" flag. A missing
     * key or a bad index gives false.
     */
    public boolean isWrapUp(int categoryIndex) {
        boolean result = false;
        try {
            if (categories.get(categoryIndex).containsKey("isWrapUp") && categories.get(categoryIndex).getBoolean("isWrapUp")) {
                result = true;
            }
        } catch (Exception ignored) {
            //empty
        }
        return result;
    }

    /**
     * Stops at the first group with the id. An unknown id gives false.
     */
    public boolean isWrapUp(String categoryId) {
        boolean result = false;
        for (ParseObject obj : categories) {
            if (obj.getObjectId().equals(categoryId)) {
                if (obj.containsKey("isWrapUp") && obj.getBoolean("isWrapUp")) {
                    result = true;
                }
                break;
            }
        }
        return result;
    }

    public boolean isWrapUp(ParseObject categoryObject) {
        boolean result = false;
        if (categoryObject != null && categoryObject.containsKey("isWrapUp") && categoryObject.getBoolean("isWrapUp")) {
            result = true;
        }
        return result;
    }

    /**
     * False when the fragment has no home activity. Otherwise a pro user has every product, and
     * anyone else needs that product bought. Rows call this after their drill loads, and row taps
     * call it again before offering a purchase.
     */
    public boolean isAvailable(String productId) {
        return getHomeActivity() != null && (getHomeActivity().isProUser() || getHomeActivity().isProductPurchased(productId));
    }

    private void setupIAP()

    {
        // Registration here is paired with the unregister in onDestroyView, so each created view
        // registers once.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering when the view is destroyed stops purchase events from reaching a fragment
        // that has no list.
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus delivers ProductPurchaseEvent to this method by its onEvent name. It only logs the
     * product id and does not redraw the rows.
     */
    public void onEvent(ProductPurchaseEvent event) {
        LogUtil.i(BILLING_TAG, "Product to product with id : " + event.getProductId());
    }

    /**
     * Asks the billing processor for the product's listing. When found, it shows a confirm dialog
     * with the title and price text. For example, title "Bunting" and price "$0.99" give: Unlock
     * "Bunting" for $0.99?
     */
    private void confirmIAP(final String productId) {
        skuDetails = getHomeActivity().getBp().getPurchaseListingDetails(productId);
        if (skuDetails != null) {
            UIHelper.showMessageDialogWithCallback(getActivity(), String.format("Unlock \"%s\" for %s?", skuDetails.title, skuDetails.priceText), "OK", "Cancel",
                    new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            super.onPositive(dialog);
                            // OK starts the purchase flow with the home activity as the host.
                            // Cancel only closes the dialog.
                            getHomeActivity().getBp().purchase(getHomeActivity(), productId);
                        }

                        @Override
                        public void onNegative(MaterialDialog dialog) {
                            super.onNegative(dialog);
                        }
                    });
        } else {
            UIHelper.showToast(getActivity(), "Product unavailable");
        }
    }

    /**
     * Blocking version of the whole loading chain, run off the UI thread with find() calls that go
     * to the server and pin nothing. The try blocks are nested, so a failure at one step keeps the
     * lists filled by earlier steps. Only a drill-type failure puts an error message in the
     * result. onPostExecute ignores the result and always stops the spinner and redraws.
     */
    public class ParseQueryAsyncTask extends AsyncTask<Void, Void, String> {

        ParseQueryAsyncTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingStarted();
        }

        @Override
        protected String doInBackground(Void... params) {
            String result = "";

            ParseQuery<ParseObject> drillTypeQuery = ParseQuery.getQuery("drillType");
            Log.i("parse-start", "Entering find - " + (new Throwable()).getStackTrace()[0].getFileName() + " - " + String.valueOf(new Throwable().getStackTrace()[0]
                    .getLineNumber()));
            try {
                List<ParseObject> drillTypeResults = drillTypeQuery.find();
                Log.i("parse-end", " - " + (new Throwable()).getStackTrace()[0].getFileName() + " - " + String.valueOf(new Throwable().getStackTrace()[0].getLineNumber()));
                drillTypes.clear();
                drillTypes.addAll(drillTypeResults);

                // With no plan, the task returns the empty result and still redraws with the drill
                // types it loaded.
                if (practicePlan == null) {
                    return result;
                }

                ParseQuery<ParseObject> practiceCategoryQuery = ParseQuery.getQuery("practiceGroup");
                practiceCategoryQuery.whereEqualTo("practicePlan", practicePlan);
                practiceCategoryQuery.orderByAscending("rank");
                Log.i("parse-start", "[rank]Entering find - " + (new Throwable()).getStackTrace()[0].getFileName() + " - " + String.valueOf(new Throwable()
                        .getStackTrace()[0].getLineNumber()));
                try {
                    List<ParseObject> categoriesResults = practiceCategoryQuery.find();
                    Log.i("parse-end", "[rank] - " + (new Throwable()).getStackTrace()[0].getFileName() + " - " + String.valueOf(new Throwable()
                            .getStackTrace()[0].getLineNumber()));

                    categories.clear();
                    categories.addAll(categoriesResults);

                    ParseQuery<ParseObject> drillQuery = ParseQuery.getQuery("practicePlanDetails");
                    drillQuery.whereContainedIn("practiceGroup", categories);
                    drillQuery.orderByAscending("updatedAt");
                    Log.i("parse-start", "[updatedAt]Entering find - " + (new Throwable()).getStackTrace()[0].getFileName() + " - " + String.valueOf(new Throwable()
                            .getStackTrace()[0].getLineNumber()));
                    try {
                        List<ParseObject> drillResults = drillQuery.find();
                        Log.i("parse-end", "[updatedAt] - " + (new Throwable()).getStackTrace()[0].getFileName() + " - " + String.valueOf(new Throwable()
                                .getStackTrace()[0].getLineNumber()));

                        drills.clear();
                        for (ParseObject c : categories) {
                            List<ParseObject> drillList = new ArrayList<>();
                            for (ParseObject ppd : drillResults) {
                                if (ppd.getParseObject("practiceGroup").getObjectId().equals(c.getObjectId())) {
                                    drillList.add(ppd);
                                }
                            }
                            drills.put(c.getObjectId(), drillList);

                            // Get "Wrap Up" if any.
                            String categoryId = c.getObjectId();
                            // Every wrap-up group runs the same unfiltered wrapUpSection query,
                            // and each success replaces the list, so the last query wins. A
                            // failure here is logged and the loop goes on to the next group.
                            if (c.containsKey("isWrapUp") && c.getBoolean("isWrapUp")) {
                                ParseQuery<ParseObject> wrapUpQuery = ParseQuery.getQuery("wrapUpSection");
                                Log.i("parse-start", "[" + categoryId + "]Entering find - " + (new Throwable()).getStackTrace()[0].getFileName() + " - " + String
                                        .valueOf(new
                                                Throwable().getStackTrace()[0].getLineNumber()));
                                try {
                                    List<ParseObject> wrapUpResults = wrapUpQuery.find();
                                    Log.i("parse-end", "[" + categoryId + "] - " + (new Throwable()).getStackTrace()[0].getFileName() + " - " + String
                                            .valueOf(new
                                                    Throwable().getStackTrace()[0].getLineNumber()));

                                    wrapUpSections.clear();
                                    wrapUpSections.addAll(wrapUpResults);
                                } catch (ParseException e) {
                                    Log.i("parse-exception", "[" + categoryId + "]Parsing Exception - " + e.getMessage() + " - " + (new Throwable())
                                            .getStackTrace()[0]
                                            .getFileName() + " - " + String.valueOf(new Throwable().getStackTrace()[0].getLineNumber()));
                                    e.printStackTrace();
                                }
                            }
                        }
                    } catch (ParseException e) {
                        Log.i("parse-exception", "[updatedAt]Parsing Exception - " + e.getMessage() + " - " + (new Throwable()).getStackTrace()[0].getFileName
                                () + " - " + String.valueOf(new Throwable().getStackTrace()[0].getLineNumber()));
                        LogUtil.e("Failed to load drill details :", e.getMessage());
                    }
                } catch (ParseException e) {
                    Log.i("parse-exception", "[rank]Parsing Exception - " + e.getMessage() + " - " + (new Throwable()).getStackTrace()[0].getFileName() + " - " +
                            String.valueOf(new Throwable().getStackTrace()[0].getLineNumber()));
                    LogUtil.e("Failed to load practice plan details :", e.getMessage());
                }
            } catch (ParseException e) {
                Log.i("parse-exception", "Parsing Exception - " + e.getMessage() + " - " + (new Throwable()).getStackTrace()[0].getFileName() + " - " + String
                        .valueOf(new Throwable().getStackTrace()[0].getLineNumber()));
                e.printStackTrace();
                result = e.getMessage();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            loadingFinished();
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Background form of the row update in fetchParseObject. It fetches one drill, then sets the
     * row's name and its lock and timer icons on the UI thread. The section and row saved at
     * creation are compared with the views' tags so a recycled view is not overwritten.
     */
    public class ParseFetchAsyncTask extends AsyncTask<Void, Void, ParseObject> {

        ParseObject parseObject;
        int row = 0;
        int section = 0;
        TextView tvPracticeName = null;
        ImageView ivLock = null;
        ImageView ivTimer = null;

        ParseFetchAsyncTask(ParseObject object, int row, int section, TextView tvPracticeName, ImageView ivLock, ImageView ivTimer) {
            parseObject = object;
            this.row = row;
            this.tvPracticeName = tvPracticeName;
            this.ivLock = ivLock;
            this.ivTimer = ivTimer;
            this.section = section;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ParseObject doInBackground(Void... params) {
            ParseObject result = null;
            Log.i("parse-start", "Entering fetchIfNeeded - " + (new Throwable()).getStackTrace()[0].getFileName() + " - " + String.valueOf(new Throwable()
                    .getStackTrace()[0].getLineNumber()));
            try {
                // fetchIfNeeded contacts the server only when the object has no data yet. On
                // failure the result stays null, and onPostExecute then changes nothing.
                result = parseObject.fetchIfNeeded();
            } catch (ParseException e) {
                Log.i("parse-exception", "Parsing Exception - " + e.getMessage() + " - " + (new Throwable()).getStackTrace()[0].getFileName() + " - " + String
                        .valueOf(new Throwable().getStackTrace()[0].getLineNumber()));
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(ParseObject object) {
            if (object != null) {
                Log.i("parse-end", "- fetchIfNeeded - " + (new Throwable()).getStackTrace()[0].getFileName() + " - " + String.valueOf(new Throwable()
                        .getStackTrace()[0].getLineNumber()));
                try {
                    // Views can be reused for another row before the fetch ends. The name is set
                    // only while the view's tag still reads [section, row]. For example, a task
                    // for (0, 3) skips a view now tagged [1, 0]. The Integer elements unbox, so
                    // the comparison is numeric.
                    ArrayList<Integer> indices = (ArrayList<Integer>) tvPracticeName.getTag();
                    if (indices != null && indices.get(0) == section && indices.get(1) == row) {
                        tvPracticeName.setText(object.getString("drillname"));
                    }

                    // A locked drill takes its product id from the first drill type whose "code"
                    // equals the drill's "drilltype". When no type matches, the icons are left as
                    // they are.
                    if (object.getBoolean("locked")) {

                        List<ParseObject> results = new ArrayList<>();
                        for (ParseObject type : drillTypes) {
                            if (type.getString("code").equals(object.getString("drilltype"))) {
                                results.add(type);
                            }
                        }

                        if (results.size() > 0) {
                            String productId = results.get(0).getString("productId");

                            if (isAvailable(productId)) {

                                indices = (ArrayList<Integer>) ivLock.getTag();
                                if (indices != null && indices.get(0) == section && indices.get(1) == row) {
                                    ivLock.setVisibility(View.GONE);
                                }

                                indices = (ArrayList<Integer>) ivTimer.getTag(R.id.timer_second);
                                if (indices != null && indices.get(0) == section && indices.get(1) == row) {
                                    ivTimer.setVisibility(View.VISIBLE);
                                }
                            } else {

                                indices = (ArrayList<Integer>) ivLock.getTag();
                                if (indices != null && indices.get(0) == section && indices.get(1) == row) {
                                    ivLock.setVisibility(View.VISIBLE);
                                }

                                indices = (ArrayList<Integer>) ivTimer.getTag(R.id.timer_second);
                                if (indices != null && indices.get(0) == section && indices.get(1) == row) {
                                    ivTimer.setVisibility(View.GONE);
                                }
                            }
                        }
                    } else {

                        // An unlocked drill always shows the timer and hides the lock.
                        indices = (ArrayList<Integer>) ivLock.getTag();
                        if (indices != null && indices.get(0) == section && indices.get(1) == row) {
                            ivLock.setVisibility(View.GONE);
                        }

                        indices = (ArrayList<Integer>) ivTimer.getTag(R.id.timer_second);
                        if (indices != null && indices.get(0) == section && indices.get(1) == row) {
                            ivTimer.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (Exception e) {
                    // Any failure, such as a type with no "code" or a tag of another class, is
                    // only logged, and the row keeps what was already drawn.
                    Log.i("exception", "Fetch Async Task - " + e.getMessage() + "-" + (new Throwable()).getStackTrace()[0].getFileName() + " - " + String
                            .valueOf(new Throwable().getStackTrace()[0].getLineNumber()));
                }
            }
        }
    }

    /**
     * Turns the shared lists into a sectioned list, with sections following categories and rows
     * from numberOfRows. The same object is the timer icons' click listener.
     */
    class PracticePlanAdapter extends SectionAdapter implements View.OnClickListener {

        Context mContext;

        public PracticePlanAdapter(Context context) {
            this.mContext = context;
        }

        @Override
        public int numberOfSections() {
            return (categories == null) ? 0 : categories.size();
        }

        /**
         * Row count for one section. A water-break section shows its drills plus one final break
         * row, so 3 drills give 4 rows, and an unloaded section gives 1. A wrap-up section shows
         * every wrap-up row. Any other section shows its drills, or 0 when not loaded. The
         * water-break check comes first, so a group with both flags is laid out as a water-break
         * section. Exceptions give 0.
         */
        @Override
        public int numberOfRows(int section) {
            int result = 0;
            try {

                if (section >= 0 || section <= categories.size() - 1) {
                    if (hasWaterBreak(section)) {
                        result = drills.get(categories.get(section).getObjectId()) == null ? 1 : (drills.get(categories.get(section).getObjectId()).size()
                                + 1);
                    } else if (isWrapUp(section)) {
                        result = wrapUpSections == null ? 0 : wrapUpSections.size();
                    } else {
                        result = drills.get(categories.get(section).getObjectId()) == null ? 0 : drills.get(categories.get(section).getObjectId()).size();
                    }
                }
            } catch (Exception ignored) {
                //empty
            }
            return result;
        }

        @Override
        public Object getRowItem(int section, int row) {
            // No item objects are handed out. Clicks and binding look up data by section and row
            // instead.
            return null;
        }

        @Override
        public boolean hasSectionHeaderView(int section) {
            return true;
        }

        @Override
        public View getRowView(final int section, final int row, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.practice_plan_detail_item, parent, false);
                holder.ivDelete = (ImageView) convertView.findViewById(R.id.ivDelete);
                holder.tvPracticePlanName = (TextView) convertView.findViewById(R.id.tvPracticePlanName);
                holder.tvMinutes = (TextView) convertView.findViewById(R.id.tvMinutes);
                holder.ivLock = (ImageView) convertView.findViewById(R.id.ivLock);
                holder.ivTimer = (ImageView) convertView.findViewById(R.id.ivTimer);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The texts are cleared so a reused view does not show the previous row's name while
            // the drill loads.
            holder.tvPracticePlanName.setText("");
            holder.tvMinutes.setText("");

            // Double-brace initialization: an anonymous ArrayList subclass whose initializer adds
            // section then row, so index 0 is the section and index 1 is the row.
            holder.ivLock.setTag(new ArrayList<Integer>() {
                {
                    add(section);
                    add(row);
                }
            });

            // The timer carries two keyed tags. timer_second holds the indices and timer_first
            // holds the holder, so onClick can find the data and read the shown name.
            holder.ivTimer.setTag(R.id.timer_second, new ArrayList<Integer>() {
                {
                    add(section);
                    add(row);
                }
            });
            holder.ivTimer.setTag(R.id.timer_first, holder);

            holder.tvPracticePlanName.setTag(new ArrayList<Integer>() {
                {
                    add(section);
                    add(row);
                }
            });

            // Free user
            if (!getHomeActivity().isProductPurchased("com.blueprint.baseball.upgrade_to_pro")) {
                holder.ivLock.setVisibility(View.VISIBLE);
                holder.ivTimer.setVisibility(View.GONE);
            }

            // The row starts with the timer shown and the lock hidden. For drill rows, the async
            // drill load decides the final icons.
            holder.ivTimer.setVisibility(View.VISIBLE);
            holder.ivLock.setVisibility(View.GONE);
            holder.ivTimer.setOnClickListener(this);
            ParseObject drill = null;
            // The water-break row is the one whose index equals the drill count, one past the last
            // drill. With 3 drills that is row 3, and a "waterBreakMinutes" of 2 shows "2 mins".
            if (hasWaterBreak(section) && row == drills.get(categories.get(section).getObjectId()).size()) {
                holder.tvPracticePlanName.setText("Water Break 1-3 minutes");
                holder.tvMinutes.setText(String.format("%d mins", categories.get(section).getLong("waterBreakMinutes")));
            } else if (isWrapUp(section)) {
                holder.ivLock.setVisibility(View.GONE);
                holder.ivTimer.setVisibility(View.VISIBLE);

                // Wrap-up rows index the shared wrap-up list directly by row, and always show the
                // timer without a lock.
                ParseObject wrapUpSectionObject = wrapUpSections.get(row);
                if (wrapUpSectionObject != null) {
                    holder.tvPracticePlanName.setText(wrapUpSectionObject.getString("name"));
                    holder.tvMinutes.setText(String.format("%d mins", wrapUpSectionObject.getLong("minutes")));
                }

            } else {
                // The minutes come from the plan-detail row itself, while the name and lock state
                // come from its "drill" pointer, loaded asynchronously. A row without a drill
                // keeps an empty name and the default icons.
                ParseObject object = drills.get(categories.get(section).getObjectId()).get(row);
                holder.tvMinutes.setText(String.format("%d mins", object.getLong("minutes")));
                drill = object.getParseObject("drill");
                if (drill != null) {
                    fetchParseObject(drill, row, section, holder.tvPracticePlanName, holder.ivLock, holder.ivTimer);
                }
                // These checks read the name text at this moment. A row showing "Water Break" or
                // "Scrimmage" never keeps a visible lock here.
                if (holder.tvPracticePlanName.getText().toString().indexOf("Water Break") != -1) {
                    holder.ivLock.setVisibility(View.GONE);
                }
                if (holder.tvPracticePlanName.getText().toString().indexOf("Scrimmage") != -1) {
                    holder.ivLock.setVisibility(View.GONE);
                }
            }
            return convertView;
        }

        /**
         * Loads a drill from the local datastore first. When that fails or returns nothing, it
         * fetches from the server and pins the result. Both paths then set the name, lock and
         * timer, but only on views whose tags still match this section and row.
         */
        private void fetchParseObject(final ParseObject obj, final int row, final int section, final TextView tvPracticeName, final ImageView ivLock, final
        ImageView ivTimer) {
            obj.fetchFromLocalDatastoreInBackground(new GetCallback<ParseObject>() {
                @Override
                public void done(ParseObject object, ParseException e) {
                    if (e == null && object != null) {
                        if (e == null) {
                            try {
                                // The fetched drill's name goes in only while the name view is
                                // still bound to this row.
                                ArrayList<Integer> indices = (ArrayList<Integer>) tvPracticeName.getTag();
                                if (indices != null && indices.get(0) == section && indices.get(1) == row) {
                                    tvPracticeName.setText(object.getString("drillname"));
                                }

                                // Only locked drills depend on a purchase. The drill type whose
                                // "code" matches the drill's "drilltype" supplies the product id
                                // from its "productId". If no type matches, the lock and timer keep
                                // whatever visibility the row already had.
                                if (object.getBoolean("locked")) {
                                    List<ParseObject> results = new ArrayList<>();
                                    for (ParseObject type : drillTypes) {
                                        if (type.getString("code").equals(object.getString("drilltype"))) {
                                            results.add(type);
                                        }
                                    }

                                    if (results.size() > 0) {
                                        String productId = results.get(0).getString("productId");

                                        if (isAvailable(productId)) {
                                            indices = (ArrayList<Integer>) ivLock.getTag();
                                            if (indices != null && indices.get(0) == section && indices.get(1) == row) {
                                                ivLock.setVisibility(View.GONE);
                                            }

                                            indices = (ArrayList<Integer>) ivTimer.getTag(R.id.timer_second);
                                            if (indices != null && indices.get(0) == section && indices.get(1) == row) {
                                                ivTimer.setVisibility(View.VISIBLE);
                                            }
                                        } else {

                                            indices = (ArrayList<Integer>) ivLock.getTag();
                                            if (indices != null && indices.get(0) == section && indices.get(1) == row) {
                                                ivLock.setVisibility(View.VISIBLE);
                                            }

                                            indices = (ArrayList<Integer>) ivTimer.getTag(R.id.timer_second);
                                            if (indices != null && indices.get(0) == section && indices.get(1) == row) {
                                                ivTimer.setVisibility(View.GONE);
                                            }
                                        }
                                    }
                                } else {

                                    // An unlocked drill shows the timer and hides the lock, on
                                    // views still bound to this row.
                                    indices = (ArrayList<Integer>) ivLock.getTag();
                                    if (indices != null && indices.get(0) == section && indices.get(1) == row) {
                                        ivLock.setVisibility(View.GONE);
                                    }

                                    indices = (ArrayList<Integer>) ivTimer.getTag(R.id.timer_second);
                                    if (indices != null && indices.get(0) == section && indices.get(1) == row) {
                                        ivTimer.setVisibility(View.VISIBLE);
                                    }
                                }
                            } catch (Exception ignored) {
                                //empty
                            }
                        }
                    } else {
                        // A server failure changes nothing, so the row keeps its blank name and
                        // default icons.
                        obj.fetchIfNeededInBackground(new GetCallback<ParseObject>() {
                            @Override
                            public void done(final ParseObject object, ParseException e) {
                                if (e == null) {
                                    // Pin it
                                    object.pinInBackground(new SaveCallback() {
                                        @Override
                                        public void done(ParseException e) {
                                            // Do nothing
                                        }
                                    });
                                    try {
                                        ArrayList<Integer> indices = (ArrayList<Integer>) tvPracticeName.getTag();
                                        if (indices != null && indices.get(0) == section && indices.get(1) == row) {
                                            tvPracticeName.setText(object.getString("drillname"));
                                        }


                                        // The same lock and timer decision as for the local
                                        // result, made on the freshly fetched drill.
                                        if (object.getBoolean("locked")) {

                                            List<ParseObject> results = new ArrayList<>();
                                            for (ParseObject type : drillTypes) {
                                                if (type.getString("code").equals(object.getString("drilltype"))) {
                                                    results.add(type);
                                                }
                                            }

                                            if (results.size() > 0) {
                                                String productId = results.get(0).getString("productId");

                                                if (isAvailable(productId)) {
                                                    indices = (ArrayList<Integer>) ivLock.getTag();
                                                    if (indices != null && indices.get(0) == section && indices.get(1) == row) {
                                                        ivLock.setVisibility(View.GONE);
                                                    }

                                                    indices = (ArrayList<Integer>) ivTimer.getTag(R.id.timer_second);
                                                    if (indices != null && indices.get(0) == section && indices.get(1) == row) {
                                                        ivTimer.setVisibility(View.VISIBLE);
                                                    }
                                                } else {

                                                    indices = (ArrayList<Integer>) ivLock.getTag();
                                                    if (indices != null && indices.get(0) == section && indices.get(1) == row) {
                                                        ivLock.setVisibility(View.VISIBLE);
                                                    }

                                                    indices = (ArrayList<Integer>) ivTimer.getTag(R.id.timer_second);
                                                    if (indices != null && indices.get(0) == section && indices.get(1) == row) {
                                                        ivTimer.setVisibility(View.GONE);
                                                    }
                                                }
                                            }
                                        } else {
                                            indices = (ArrayList<Integer>) ivLock.getTag();
                                            if (indices != null && indices.get(0) == section && indices.get(1) == row) {
                                                ivLock.setVisibility(View.GONE);
                                            }

                                            indices = (ArrayList<Integer>) ivTimer.getTag(R.id.timer_second);
                                            if (indices != null && indices.get(0) == section && indices.get(1) == row) {
                                                ivTimer.setVisibility(View.VISIBLE);
                                            }
                                        }
                                    } catch (Exception ignored) {
                                        //empty
                                    }
                                }
                            }
                        });
                    }
                }
            });
        }


        /**
         * Headers are reused through their own holder, and the text is the group's "name", or
         * empty for a null entry.
         */
        @Override
        public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
            HeaderViewHolder holder;
            if (convertView == null) {
                holder = new HeaderViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.practice_plan_header, parent, false);
                holder.tvCategory = (TextView) convertView.findViewById(R.id.tvCategoryName);
                convertView.setTag(holder);
            } else {
                holder = (HeaderViewHolder) convertView.getTag();
            }

            holder.tvCategory.setText((categories.get(section) == null) ? "" : categories.get(section).getString("name"));
            return convertView;
        }


        @Override
        public void onRowItemClick(AdapterView<?> parent, View view, int section, int row, long id) {
            super.onRowItemClick(parent, view, section, row, id);
            // The tag is the ViewHolder stored in getRowView.
            ViewHolder holder = (ViewHolder) view.getTag();
            if (holder != null) {
                String drillName = holder.tvPracticePlanName.getText().toString();
                if (isWrapUp(section) || drillName.indexOf("Water Break") != -1 || drillName.indexOf("Scrimmage") != -1) {
                    // Wrap-up, water break and scrimmage rows have no drill details
                    return;
                } else {
                    // A hidden timer means the drill load marked the row as locked and not
                    // purchased. Pro users skip this and always go to details.
                    if (holder.ivTimer.getVisibility() == View.GONE && !getHomeActivity().isProUser()) {
                        // Finds the tapped row's plan detail and matches its drill's "drilltype"
                        // against the drill types to get the product to offer.
                        ParseObject object = drills.get(categories.get(section).getObjectId()).get(row);
                        if (object != null) {
                            List<ParseObject> results = new ArrayList<>();
                            for (ParseObject type : drillTypes) {
                                if (type.getString("code").equals(object.getParseObject("drill").getString("drilltype"))) {
                                    results.add(type);
                                }
                            }
                            if (results.size() > 0) {
                                String productId = results.get(0).getString("productId");
                                // Availability is checked again, so a product bought since the row
                                // was drawn does not prompt.
                                if (!isAvailable(productId)) {
                                    confirmIAP(productId);
                                }
                            }
                        }
                    } else {
                        // Opens drill details keyed by the name shown in the row, so a row whose
                        // drill has not loaded passes an empty name. The parent fragment must be a
                        // PracticeContainerFragment.
                        DrillDetailFragment drillDetailFragment = new DrillDetailFragment();
                        Bundle b = new Bundle();
                        b.putString("DrillName", drillName);
                        drillDetailFragment.setArguments(b);
                        ((PracticeContainerFragment) getParentFragment()).replaceFragment(drillDetailFragment, true);
                    }
                }
            }
        }

        /**
         * Starts the timer for a tapped timer icon, using the indices tagged on it. A wrap-up row
         * reads the wrap-up list, and any other row reads that section's plan-detail list. The
         * "locked" flag checked is the one on that row object, not on the drill.
         */
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.ivTimer) {
                ArrayList<Integer> indices = (ArrayList<Integer>) v.getTag(R.id.timer_second);
                if (indices != null) {
                    int section = indices.get(0);
                    int row = indices.get(1);

                    try {
                        ParseObject object;
                        if (isWrapUp(section)) {
                            object = wrapUpSections.get(row);
                        } else {
                            // For a water-break row the row index equals the drill count, so get
                            // throws and the catch below ends the tap without a timer.
                            object = drills.get(categories.get(section).getObjectId()).get(row);
                        }
                        if (object != null && !object.getBoolean("locked")) {
                            ViewHolder holder = (ViewHolder) v.getTag(R.id.timer_first);
                            String drillName = (holder == null) ? "" : holder.tvPracticePlanName.getText().toString();
                            long minutes = object.getLong("minutes");
                            Intent showTimer = new Intent(mContext, PracticeTimerActivity.class);
                            showTimer.putExtra("DrillName", drillName);
                            // The cast applies to minutes before the multiply, so 5 minutes
                            // becomes 300 seconds.
                            showTimer.putExtra("Seconds", (int) minutes * 60);
                            mContext.startActivity(showTimer);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }


        /**
         * Views of one row, kept in the row view's tag so reused rows skip findViewById.
         */
        class ViewHolder {
            ImageView ivDelete;
            TextView tvPracticePlanName;
            TextView tvMinutes;
            ImageView ivLock;
            ImageView ivTimer;
        }

        /**
         * Holds the header's text view for reuse.
         */
        class HeaderViewHolder {
            TextView tvCategory;
        }
    }

}
