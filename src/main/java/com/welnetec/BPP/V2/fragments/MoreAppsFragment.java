/*
 * Lists a fixed set of eight app store pages, each shown with its own banner drawable, and opens
 * the tapped entry's URL through an ACTION_VIEW intent.
 */
package com.welnetec.BPP.V2.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welnetec.BPP.V2.R;
import com.welnetec.BPP.V2.model.AppItem;
import com.welnetec.BPP.V2.ui.adapters.ArrayListAdapter;
import com.welnetec.BPP.V2.ui.viewbinders.AppListBinder;

import de.greenrobot.event.EventBus;

public class MoreAppsFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	ListView lvApps;
	ArrayListAdapter<AppItem> mAdapter;

	public MoreAppsFragment() {
	}

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_more_apps, container, false);

		lvApps = (ListView) rootView.findViewById(R.id.lvApps);
		lvApps.setOnItemClickListener(this);

		// The entries are added in display order, and onItemClick relies on that order to map a
		// tapped position back to its item.
		mAdapter = new ArrayListAdapter<>(getActivity(), new AppListBinder(getActivity()));
		mAdapter.add(new AppItem("https://play.google.com/store/apps/details?id=com.welnetec.BaseBP.V2", R.drawable.ic_banner_basebp));
		mAdapter.add(new AppItem("https://play.google.com/store/apps/details?id=com.welnetec.BPP.V2", R.drawable.ic_banner_bpp));
		mAdapter.add(new AppItem("https://play.google.com/store/apps/details?id=com.welnetec.FootBP.V2", R.drawable.ic_banner_footbp));
		mAdapter.add(new AppItem("https://play.google.com/store/apps/details?id=com.welnetec.BPP.ShootingDrills.V2", R.drawable.ic_banner_shooting_drill));
		mAdapter.add(new AppItem("https://play.google.com/store/apps/details?id=com.welnetec.BPP.DefenseDrills.V2", R.drawable.ic_banner_defense_drill));
		mAdapter.add(new AppItem("https://play.google.com/store/apps/details?id=com.welnetec.BPP.DribblingDrills.V2", R.drawable.ic_banner_dribbling_drill));
		mAdapter.add(new AppItem("https://play.google.com/store/apps/details?id=com.welnetec.BPP.OffenseDrills.V2", R.drawable.ic_banner_offense_drill));
		mAdapter.add(new AppItem("https://play.google.com/store/apps/details?id=com.welnetec.BPP.OffensePlaybook.V2", R.drawable.ic_banner_offense_playbook));

		lvApps.setAdapter(mAdapter);

		return rootView;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position comes straight from the list view and indexes the adapter's own items,
		// giving the URL to open.
		AppItem item = mAdapter.getItemFromList(position);

		// ACTION_VIEW lets the system choose a handler for the web URL, such as the store app or a
		// browser.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.getUrl()));
		getActivity().startActivity(intent);
	}

}
