/*
 * Lists the drill types from the shared app structure as the drill library, and opens the drill
 * list for the type the user taps. The PracticePlan argument is passed unchanged to the next
 * screen, together with the tapped type's code and product id. Navigation goes through the parent
 * PracticeContainerFragment, so this fragment must be hosted inside one.
 */
package com.welnetec.BPP.V2.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welnetec.BPP.V2.Blueprint;
import com.welnetec.BPP.V2.HomeActivity;
import com.welnetec.BPP.V2.R;
import com.welnetec.BPP.V2.db.PracticePlan;
import com.welnetec.BPP.V2.model.DrillType;
import com.welnetec.BPP.V2.ui.adapters.ArrayListAdapter;
import com.welnetec.BPP.V2.ui.viewbinders.DrillTypeBinder;

public class PracticeBuilderDrillFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    ListView lvDrills;

    /**
     * Null when the fragment gets no arguments; it is forwarded as is either way.
     */
    PracticePlan practicePlan;
    ArrayListAdapter<DrillType> mAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_practice_build_drill, container, false);

        lvDrills = (ListView) rootView.findViewById(R.id.lvDrills);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The host activity must be a HomeActivity, or these casts throw ClassCastException.
        setTitle(R.string.title_drill_library);
        ((HomeActivity) getActivity()).setFragmentLevel();
        ((HomeActivity) getActivity()).getSupportActionBar().show();

        Bundle b = getArguments();
        if (b != null) {
            practicePlan = (PracticePlan) b.getSerializable("PracticePlan");
        }

        mAdapter = new ArrayListAdapter<DrillType>(getActivity(), new DrillTypeBinder(getActivity()));
        mAdapter.addAll(Blueprint.getSharedApplication().getAppStructure().getDrillTypes());
        lvDrills.setAdapter(mAdapter);

        lvDrills.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row position indexes the app structure's list directly. This relies on the adapter
        // holding the drill types in the same order they had when it was filled in onViewCreated.
        DrillType selectedType = Blueprint.getSharedApplication().getAppStructure().getDrillTypes().get(position);
        if (selectedType != null) {
            Bundle b = new Bundle();
            b.putString("Code", selectedType.getCode());
            b.putString("ProductId", selectedType.getProductId());
            b.putSerializable("PracticePlan", practicePlan);
            PracticeBuilderDrillListFragment fragment = new PracticeBuilderDrillListFragment();
            fragment.setArguments(b);

            ((PracticeContainerFragment) getParentFragment()).replaceFragment(fragment, true);
        }
    }
}
