/*
 * Hosts the drill screens as a child container. On the first onActivityCreated it places the
 * drill-type chooser as the root, or, for the single-topic drill sets, the drill list directly,
 * without adding it to the back stack.
 */
package com.welnetec.BPP.V2.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welnetec.BPP.V2.R;
import com.welnetec.BPP.V2.utils.LogUtil;

public class DrillsContainerFragment extends BaseContainerFragment {

    /**
     * Set on the first onActivityCreated, so later calls on the same instance do not replace the
     * screen the user has moved to.
     */
    private boolean mIsViewInited;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout params of the XML root are not applied.
        return inflater.inflate(R.layout.container_fragment, null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LogUtil.d("DrillsContainerFragment onActivityCreated");

        if (!mIsViewInited) {
            mIsViewInited = true;
            if("com.welnetec.BaseBP.V2".contains("ShootingDrills") || "com.welnetec.BaseBP.V2".contains("DefenseDrills") || "com.welnetec.BaseBP.V2".contains("DribblingDrills") || "com.welnetec.BaseBP.V2".contains("OffenseDrills")) {
                initViewmini();
            } else {
                initView();
            }

        }
    }

    private void initView() {

        replaceFragment(new DrillsTypeFragment(), false);

    }

    private void initViewmini(){
        replaceFragment(new DrillsListFragment(), false);

    }


}
