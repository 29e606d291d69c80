package com.welnetec.BPP.V2.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welnetec.BPP.V2.R;

/**
 * A section of the app: its screens are child fragments stacked in its own container, starting
 * with the section's first screen.
 */
public class BaseContainerFragment extends Fragment {

    private boolean mIsViewInited;

    /**
     * The section's first screen; sections that pick it themselves give none.
     */
    protected Fragment firstScreen() {
        return null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.container_fragment, null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Kept across view rebuilds from the back stack, so the first screen is shown once.
        Fragment first = mIsViewInited ? null : firstScreen();
        if (first != null) {
            mIsViewInited = true;
            replaceFragment(first, false);
        }
    }

    public void replaceFragment(Fragment fragment, boolean addToBackStack) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.child_container, fragment);
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    /**
     * Pops one child screen; false at the section's root, where nothing is left to pop.
     */
    public boolean popFragment() {
        if (getChildFragmentManager().getBackStackEntryCount() > 0) {
            getChildFragmentManager().popBackStackImmediate();
            return true;
        }
        return false;
    }
}
