/*
 * Practice section: the container starts with a new PracticePlanFragment as its first screen.
 */
package com.welnetec.BPP.V2.fragments;

import android.support.v4.app.Fragment;

public class PracticeContainerFragment extends BaseContainerFragment {

    @Override
    protected Fragment firstScreen() {
        return new PracticePlanFragment();
    }
}
