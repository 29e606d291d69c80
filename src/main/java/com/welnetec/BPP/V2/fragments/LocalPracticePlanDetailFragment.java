/*
 * Shows the drills of one locally stored practice plan, which arrives as a serialized PracticePlan
 * argument. The drills live in the plan as a JSON array string. Each refresh parses that string
 * into JSONObject rows for a new adapter. The row binder calls back for deleting a drill and for
 * starting a timer; deletion rewrites the JSON string, saves the plan through the DAO and
 * refreshes the list. The options menu toggles edit mode, adds drills through other fragments in
 * the parent PracticeContainerFragment, or deletes the whole plan. Opening a row shows that
 * drill's detail by name.
 */
package com.welnetec.BPP.V2.fragments;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.welnetec.BPP.V2.Blueprint;
import com.welnetec.BPP.V2.HomeActivity;
import com.welnetec.BPP.V2.PracticeTimerActivity;
import com.welnetec.BPP.V2.R;
import com.welnetec.BPP.V2.db.PracticePlan;
import com.welnetec.BPP.V2.helpers.OSHelper;
import com.welnetec.BPP.V2.helpers.UIHelper;
import com.welnetec.BPP.V2.iface.PracticePlanDeleteListener;
import com.welnetec.BPP.V2.iface.PracticePlanTimerListener;
import com.welnetec.BPP.V2.ui.adapters.ArrayListAdapter;
import com.welnetec.BPP.V2.ui.viewbinders.LocalPracticePlanDetailBinder;
import com.welnetec.BPP.V2.utils.LogUtil;
import com.welnetec.BPP.V2.utils.Utils;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalPracticePlanDetailFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    ListView lvPracticePlanDetail;
    ArrayListAdapter<JSONObject> mAdapter;
    /**
     * The plan being shown. It is the same object that the delete listener changes and saves, and
     * that is handed on to the add-drill fragments.
     */
    PracticePlan localPractice;
    LocalPracticePlanDetailBinder mBinder;
    /**
     * Filled from the server "drillType" class when the view is created; its contents are replaced
     * on each successful fetch.
     */
    List<ParseObject> drillTypes = new ArrayList<>();
    /**
     * Toggled by the edit menu item and passed to the binder, so rows are redrawn with or without
     * edit controls.
     */
    private boolean isEditMode = false;

    public LocalPracticePlanDetailFragment() {
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.local_fragment_practice_plan_detail, container, false);

        lvPracticePlanDetail = (ListView) rootView.findViewById(R.id.lvPracticePlans);
        lvPracticePlanDetail.setOnItemClickListener(this);

        return rootView;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Setting Fragment Level
        ((HomeActivity) getActivity()).setFragmentLevel();
        // Show the action bar
        ((HomeActivity) getActivity()).getSupportActionBar().show();

        Bundle b = getArguments();
        if (b != null) {
            // The plan must come in under "LocalPracticePlan". Without it the plan is null, and
            // onResume reads its name.
            localPractice = (PracticePlan) b.getSerializable("LocalPracticePlan");
        } else {
            localPractice = null;
        }

        ParseQuery<ParseObject> query = ParseQuery.getQuery("drillType");
        // Each log line reads the current stack frame to record this file's name and line number,
        // so fetch start, end and failure can be matched in the logs.
        Log.i("parse-start", "Entering findInBackground - " + new Throwable().getStackTrace()[0].getFileName() + " - " + new Throwable().getStackTrace()[0].getLineNumber());
        query.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> drillTypesList, ParseException e) {
                Log.i("parse-end", "Called FindCallback done - " + new Throwable().getStackTrace()[0].getFileName() + " - " + new Throwable().getStackTrace()[0].getLineNumber());
                if (e == null) {
                    drillTypes.clear();
                    drillTypes.addAll(drillTypesList);
                } else {
                    Log.i("parse-exception", "Parsing Exception - " + e.getMessage() + " - " + new Throwable().getStackTrace()[0].getFileName() + " - " + new Throwable().getStackTrace()[0].getLineNumber());
                    e.printStackTrace();
                    // A failed fetch leaves the previous list contents untouched and only shows a
                    // network toast.
                    UIHelper.showToast(getActivity(), "Please check your network state!");
                }
            }
        });

        // The binder gets the plan plus two listeners. Rows report a position, and both listeners
        // re-read the plan's drills JSON to act on that index.
        mBinder = new LocalPracticePlanDetailBinder(getActivity(), localPractice, new PracticePlanDeleteListener() {
            @Override
            public void onDeletePracticePlan(final int position) {

                UIHelper.showMessageDialogWithCallback(
                        getActivity(),
                        "Are you sure to delete?",
                        "Yes",
                        "No",
                        new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                super.onPositive(dialog);
                                // The JSON is parsed again from the plan's stored string, so the
                                // index refers to the saved order, which is also the order
                                // refreshPractice shows.
                                JSONArray array = Utils.parseJSONArray(localPractice.getDrills());
                                if (OSHelper.hasKitKat()) {
                                    array.remove(position);
                                    localPractice.setDrills(array.toString());
                                } else {
                                    // JSONArray.remove is unavailable before KitKat, so copy all other entries
                                    JSONArray newArray = new JSONArray();
                                    // For example, with three drills and position 1, entries 0 and
                                    // 2 are copied, giving a two-entry array. Entries that are not
                                    // objects are dropped silently.
                                    for (int i=0; i < array.length(); i++) {
                                        if (i != position) {
                                            try {
                                                newArray.put(array.getJSONObject(i));
                                            } catch (JSONException e) {
                                                // Do Nothing.
                                            }
                                        }
                                    }
                                    localPractice.setDrills(newArray.toString());
                                }

                                // The change is persisted before the list is rebuilt, so the
                                // refresh reads the already-updated string.
                                Blueprint.getSharedApplication().getPracticePlanDao().update(localPractice);
                                refreshPractice();
                            }

                            @Override
                            public void onNegative(MaterialDialog dialog) {
                                super.onNegative(dialog);
                            }

                        }
                );
            }
        }, new PracticePlanTimerListener() {
            @Override
            public void onStartTimer(int position) {
                JSONArray array = Utils.parseJSONArray(localPractice.getDrills());
                try {
                    JSONObject jsonObject = array.getJSONObject(position);
                    if (jsonObject != null) {
                        String drillName = jsonObject.getString("name");
                        String duration = jsonObject.getString("duration");
                        // Duration is stored as a string count of minutes. "15" becomes 900
                        // seconds for the timer. A missing name or a non-numeric duration starts
                        // nothing.
                        int mins = Integer.parseInt(duration);
                        Intent intent = new Intent(getActivity(), PracticeTimerActivity.class);
                        intent.putExtra("DrillName", drillName);
                        intent.putExtra("Seconds", mins * 60);
                        getActivity().startActivity(intent);
                    }
                } catch (JSONException | NumberFormatException e) {
                    // Do Nothing.
                }
            }
        });


        setupIAP();
    }

    private void setupIAP() {

    }

    @Override
    public void onResume() {
        super.onResume();

        // The title is set on every resume, so returning from an add-drill screen shows the plan's
        // current name.
        setTitle(localPractice.getPlanname());

        refreshPractice();
    }

    /**
     * Rebuilds the rows from the plan's JSON string. Entries that are not JSON objects are
     * skipped, so the row positions match the object entries.
     */
    private void refreshPractice() {
        String drills = localPractice.getDrills();

        JSONArray array = Utils.parseJSONArray(drills);
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i<array.length(); i++) {
            try {
                list.add(array.getJSONObject(i));
            } catch (JSONException e) {
                // Do Nothing.
            }
        }

        // A fresh adapter is created on each refresh and bound to the same binder, so the edit
        // mode state carries over between refreshes.
        mAdapter = new ArrayListAdapter<>(getActivity(), mBinder);
        mAdapter.clearList();
        mAdapter.addAll(list);
        lvPracticePlanDetail.setAdapter(mAdapter);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Menu
        menu.clear();
        inflater.inflate(R.menu.menu_practice_plans_detail, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handled items return true; any other id is passed to the superclass, and its result is
        // returned.
        boolean result = true;
        int id = item.getItemId();
        if (id == R.id.action_edit) {
            isEditMode = !isEditMode;
            if (isEditMode) {
                // The item title shows the action that the next tap will take: "Done" while
                // editing, "Edit" otherwise.
                item.setTitle("Done");
            } else {
                item.setTitle("Edit");
            }

            mBinder.setEditMode(isEditMode);
            // Rows are redrawn in place so the binder's new edit mode takes effect without
            // rebuilding the adapter.
            mAdapter.notifyDataSetChanged();

        } else if (id == R.id.action_add) {
            addDrill();
        } else if (id == R.id.action_delete) {
            UIHelper.showMessageDialogWithCallback(
                    getActivity(),
                    "Delete this practice plan?",
                    "Yes",
                    "No",
                    new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            super.onPositive(dialog);
                            // The plan is removed through the DAO, then the screen goes back,
                            // since there is nothing left to show.
                            Blueprint.getSharedApplication().getPracticePlanDao().delete(localPractice);
                            getActivity().onBackPressed();
                        }

                        @Override
                        public void onNegative(MaterialDialog dialog) {
                            super.onNegative(dialog);
                        }
                    }
            );
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    private void addDrill() {
        new MaterialDialog.Builder(getActivity())
                .title("Would you like to add a drill from the library, or input a custom drill?")
                .items(R.array.add_drill_options)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {
                        LogUtil.d("Selected Index", String.valueOf(i));
                        // Index 0 opens the drill library picker and index 1 the custom drill
                        // form. Both receive this plan under "PracticePlan" and are swapped in by
                        // the parent container.
                        if (i == 0) {
                            PracticeBuilderDrillFragment fragment = new PracticeBuilderDrillFragment();
                            Bundle b = new Bundle();
                            b.putSerializable("PracticePlan", localPractice);
                            fragment.setArguments(b);

                            ((PracticeContainerFragment)getParentFragment()).replaceFragment(fragment, true);
                        } else if (i == 1) {
                            PracticeBuilderCustomizeFragment fragment = new PracticeBuilderCustomizeFragment();
                            Bundle b = new Bundle();
                            b.putSerializable("PracticePlan", localPractice);
                            fragment.setArguments(b);

                            ((PracticeContainerFragment)getParentFragment()).replaceFragment(fragment, true);
                        }
                    }
                }).show();
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only the drill's name is passed on; a row without a "name" string opens nothing.
        JSONObject obj = mAdapter.getItemFromList(position);
        if (obj != null) {
            try {
                PracticeBuilderDrillDetailFragment fragment = new PracticeBuilderDrillDetailFragment();
                Bundle b = new Bundle();
                b.putString("DrillName", obj.getString("name"));
                fragment.setArguments(b);

                ((PracticeContainerFragment)getParentFragment()).replaceFragment(fragment, true);
            } catch (JSONException e) {

            }
        }
    }
}
