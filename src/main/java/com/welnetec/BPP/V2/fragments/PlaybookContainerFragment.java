/*
 * Hosts the playbook screens and places the first child fragment once. The flag stops later
 * onActivityCreated calls, such as after a view rebuild, from stacking a second root fragment.
 */
package com.welnetec.BPP.V2.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welnetec.BPP.V2.R;
import com.welnetec.BPP.V2.utils.LogUtil;

public class PlaybookContainerFragment extends BaseContainerFragment {
	
	private boolean mIsViewInited;
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.container_fragment, null);
	}
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		LogUtil.d("DrillsContainerFragment onActivityCreated");
		
		if (!mIsViewInited) {
			mIsViewInited = true;
            // The choice depends only on whether this fixed literal contains the marker text.
            // PlaybookDetailFragment makes the same test, and the two must agree.
            if ("com.welnetec.BaseBP.V2".contains("OffensePlaybook")) {
                initViewMiniPlay();
            }else{
                initView();
            }
		}
	}
	
	private void initView() {
		PlaybookFragment fragment = new PlaybookFragment();
        // The root child is placed with false, while PlaybookFragment passes true when it opens a
        // child screen.
        replaceFragment(fragment, false);
	}
    private void initViewMiniPlay() {
        PlaybookListFragment fragment = new PlaybookListFragment();
        replaceFragment(fragment, false);
    }
}
