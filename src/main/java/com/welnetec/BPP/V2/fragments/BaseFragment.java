package com.welnetec.BPP.V2.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.welnetec.BPP.V2.HomeActivity;

/**
 * Base of the section screens: title and up arrow on HomeActivity's action bar, and a loading
 * indicator. Child screens show the up arrow; root screens turn it off.
 */
public class BaseFragment extends Fragment {

    protected static final String BILLING_TAG = "BillingProcessor";

    private MaterialDialog mLoadingDialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Screens that inflate an options menu get it shown on the action bar.
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setBackVisbility(true);
    }

    public HomeActivity getHomeActivity() {
        return (HomeActivity) getActivity();
    }

    private ActionBar getActionBar() {
        return getHomeActivity() == null ? null : getHomeActivity().getSupportActionBar();
    }

    public void setTitle(int resId) {
        setTitle(getString(resId));
    }

    public void setTitle(String title) {
        if (getActionBar() != null) {
            getActionBar().setTitle(title);
        }
    }

    public void setBackVisbility(boolean visible) {
        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(visible);
        }
    }

    public void loadingStarted() {
        if (getActivity() != null && (mLoadingDialog == null || !mLoadingDialog.isShowing())) {
            mLoadingDialog = new MaterialDialog.Builder(getActivity())
                    .content("Loading...")
                    .progress(true, 0)
                    .show();
        }
    }

    public void loadingFinished() {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }
    }
}
