/*
 * Lists the playbook types from the app structure and opens a child screen for the one tapped.
 * onViewCreated fills the list. A tap reads the same list by position and passes that type's Name
 * and ProductId to a PlaybookSubFragment or PlaybookListFragment through the parent
 * PlaybookContainerFragment. An upgrade banner shows for non-pro users, and its subtitle is filled
 * from remote Parse config when that arrives.
 */
package com.welnetec.BPP.V2.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welnetec.BPP.V2.Blueprint;
import com.welnetec.BPP.V2.HomeActivity;
import com.welnetec.BPP.V2.R;
import com.welnetec.BPP.V2.model.PlaybookType;
import com.welnetec.BPP.V2.ui.adapters.ArrayListAdapter;
import com.welnetec.BPP.V2.ui.viewbinders.PlaybookBinder;
import com.parse.ConfigCallback;
import com.parse.ParseConfig;
import com.parse.ParseException;

public class PlaybookFragment extends BaseFragment implements AdapterView.OnItemClickListener{
		
	ListView lvPlaybooks;
	
	LinearLayout lrtUpgradeToPro;	
	TextView tvUpgradeToPro;

	ArrayListAdapter<PlaybookType> mAdapter;
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(R.layout.fragment_playbook, container, false);
		lvPlaybooks = (ListView)rootView.findViewById(R.id.lvPlaybooks);
		
		lrtUpgradeToPro = (LinearLayout)rootView.findViewById(R.id.lrtUpgradeToPro);
		tvUpgradeToPro = (TextView)rootView.findViewById(R.id.tv_btn_upgrade_to_pro);
		

		ImageButton ibMenu = (ImageButton) rootView.findViewById(R.id.btnMenu);
		ibMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((HomeActivity) getActivity()).openDrawer();
			}
		});
		
		// The config is fetched in the background each time the view is created. If config comes
		// back null, the subtitle keeps the layout's text; if the key is missing, the app
		// structure's subtitle is used as the default.
		ParseConfig.getInBackground(new ConfigCallback(){

			@Override
			public void done(ParseConfig config, ParseException e) {
	        	if(config != null){        		
					String upgradeToProSubTitle = config.getString("upgradeToProSubTitle", Blueprint.getSharedApplication().getAppStructure().getUpgradeToProSubTitle());

					tvUpgradeToPro.setText(upgradeToProSubTitle);
	        	}
			}	        
		});	
		
		return rootView;
	}
	
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		setTitle(R.string.title_playbook);
		setBackVisbility(false);		
		((HomeActivity)getActivity()).getSupportActionBar().hide();

		mAdapter = new ArrayListAdapter<PlaybookType>(getActivity(), new PlaybookBinder(getActivity()));
		// The adapter keeps the rows in the order of getPlaybookTypes, and onItemClick relies on
		// that order.
		mAdapter.addAll(Blueprint.getSharedApplication().getAppStructure().getPlaybookTypes());
		
		lvPlaybooks.setAdapter(mAdapter);
		lvPlaybooks.setOnItemClickListener(this);		
	
		// Visibility is set explicitly in both cases, so the banner follows the pro status current
		// when the view is created.
		if(getHomeActivity().isProUser()){
			lrtUpgradeToPro.setVisibility(View.GONE);
		}else{
			lrtUpgradeToPro.setVisibility(View.VISIBLE);
		}
		
		lrtUpgradeToPro.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// tab index of the PRO screen
				getHomeActivity().selectTab(4);
			}
		});			
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {		
		
		// This indexes the app-structure list rather than the adapter, so the two must hold the
		// same items in the same order. If the list changed, a tap would open the wrong playbook
		// or throw.
		PlaybookType selected = Blueprint.getSharedApplication().getAppStructure().getPlaybookTypes().get(position);
		if(selected != null){
			Bundle b = new Bundle();			
			b.putString("Name", selected.getName());
			b.putString("ProductId", selected.getProductId());

            // A fixed-literal test, like the one in PlaybookContainerFragment, picks which type of
            // child screen opens.
            if("com.welnetec.BaseBP.V2".contains("FootBP")) {
				PlaybookSubFragment fragment = new PlaybookSubFragment();
				fragment.setArguments(b);
            	((PlaybookContainerFragment)getParentFragment()).replaceFragment(fragment, true);
            }else{
            	PlaybookListFragment fragment = new PlaybookListFragment();
    			fragment.setArguments(b);
    			((PlaybookContainerFragment)getParentFragment()).replaceFragment(fragment, true);
            }
		}
	}


}
