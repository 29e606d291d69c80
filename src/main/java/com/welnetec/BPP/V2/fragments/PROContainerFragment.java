/*
 * PRO section: the container's first screen is a new PROFragment.
 */
package com.welnetec.BPP.V2.fragments;

import android.support.v4.app.Fragment;

public class PROContainerFragment extends BaseContainerFragment {

    @Override
    protected Fragment firstScreen() {
        return new PROFragment();
    }
}
