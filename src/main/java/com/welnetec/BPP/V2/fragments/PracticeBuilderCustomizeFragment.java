/*
 * Adds a user-defined drill to a PracticePlan passed in the arguments under the key
 * "PracticePlan". The name and duration come from two text fields, and the add menu action
 * validates them, appends them to the plan's drill JSON, saves the plan through the shared
 * PracticePlanDao and clears the form for the next entry.
 */
package com.welnetec.BPP.V2.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.common.base.Strings;
import com.welnetec.BPP.V2.Blueprint;
import com.welnetec.BPP.V2.R;
import com.welnetec.BPP.V2.db.PracticePlan;
import com.welnetec.BPP.V2.helpers.UIHelper;
import com.welnetec.BPP.V2.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PracticeBuilderCustomizeFragment extends BaseFragment {

    EditText edtDrillName, edtDuration;
    /**
     * Read from the arguments in onViewCreated; addCustomDrill mutates this instance and then
     * saves it.
     */
    PracticePlan practicePlan;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_custom_drill, container, false);

        edtDrillName = (EditText) rootView.findViewById(R.id.edtDrillName);
        edtDuration = (EditText) rootView.findViewById(R.id.edtDuration);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle("Custom Drill");

        Bundle bundle = getArguments();
        if (null != bundle) {
            practicePlan = (PracticePlan) bundle.getSerializable("PracticePlan");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The menu is cleared first so that only the custom-drill actions show while this screen
        // is active.
        menu.clear();
        inflater.inflate(R.menu.menu_custom_drill, menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.action_add) {
            addCustomDrill();
        }

        // The base result is returned whether or not the add action ran.
        return super.onOptionsItemSelected(item);
    }

    private void addCustomDrill() {

        String drillName = edtDrillName.getText().toString();
        String minute = edtDuration.getText().toString();

        // The name is checked before the duration, so only one message appears at a time; the
        // duration is kept as the typed text, not converted to a number.
        if (Strings.isNullOrEmpty(drillName)) {
            UIHelper.showMessageDialog(getActivity(), "Please input drill name");
        } else if (Strings.isNullOrEmpty(minute)) {
            UIHelper.showMessageDialog(getActivity(), "Please input duration");
        } else {
            // The new drill goes at the end of the plan's drill array; for example, one existing
            // drill plus name "Shell", duration "10" saves a two-element array ending with that
            // pair.
            JSONArray jsonArray = Utils.parseJSONArray(practicePlan.getDrills());
            JSONObject object = new JSONObject();
            try {
                object.put("name", drillName);
                object.put("duration", minute);

                jsonArray.put(object);

                practicePlan.setDrills(jsonArray.toString());

                // The plan is saved through the DAO at once, so each add persists without a
                // separate save step.
                Blueprint.getSharedApplication().getPracticePlanDao().update(practicePlan);

                UIHelper.showToast(getActivity(), "Drill Added!");

                // Only after a successful save are the fields cleared and focus returned to the
                // name field, ready for the next drill.
                edtDrillName.setText("");
                edtDuration.setText("");
                edtDrillName.requestFocus();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
