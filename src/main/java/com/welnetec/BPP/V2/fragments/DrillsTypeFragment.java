/*
 * Shows the drill library: a list of drill types taken from the shared app structure, a menu
 * button that opens the home drawer, and an upgrade banner shown only to non-pro users. On view
 * creation it also starts two one-time prompts. One opens the register screen when remote config
 * enables it. The other is a review dialog chain driven by a stored running count. Tapping a drill
 * type asks the parent DrillsContainerFragment to swap in a DrillsListFragment built for that
 * type's code and product id.
 */
package com.welnetec.BPP.V2.fragments;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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

import com.afollestad.materialdialogs.MaterialDialog;
import com.welnetec.BPP.V2.Blueprint;
import com.welnetec.BPP.V2.HomeActivity;
import com.welnetec.BPP.V2.R;
import com.welnetec.BPP.V2.RegisterActivity;
import com.welnetec.BPP.V2.helpers.UIHelper;
import com.welnetec.BPP.V2.model.DrillType;
import com.welnetec.BPP.V2.ui.adapters.ArrayListAdapter;
import com.welnetec.BPP.V2.ui.viewbinders.DrillTypeBinder;
import com.welnetec.BPP.V2.utils.LogUtil;
import com.welnetec.BPP.V2.utils.SharePref;
import com.parse.ConfigCallback;
import com.parse.ParseConfig;
import com.parse.ParseException;

public class DrillsTypeFragment extends BaseFragment implements AdapterView.OnItemClickListener  {

    ListView lvDrills;
    /**
     * Holds the same drill types, in the same order, as the app structure list that onItemClick
     * indexes into.
     */
    ArrayListAdapter<DrillType> mAdapter;
    LinearLayout lrtUpgradeToPro;
    TextView tvUpgradeToPro;
    ImageButton ibMenu;

    public DrillsTypeFragment() {
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_drill_library, container, false);
        lvDrills = (ListView) rootView.findViewById(R.id.lvDrills);
        lrtUpgradeToPro = (LinearLayout) rootView.findViewById(R.id.lrtUpgradeToPro);
        tvUpgradeToPro = (TextView) rootView.findViewById(R.id.tv_btn_upgrade_to_pro);
        ibMenu = (ImageButton) rootView.findViewById(R.id.btnMenu);
        ibMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeActivity) getActivity()).openDrawer();
            }
        });

        // The banner subtitle is fetched asynchronously, so the text can change after the view is
        // already on screen.
        ParseConfig.getInBackground(new ConfigCallback() {
            public void done(ParseConfig config, ParseException e) {
                if (config != null) {
                    // A server value for "upgradeToProSubTitle" wins; otherwise the subtitle
                    // bundled in the app structure is used. When config is null, neither is
                    // applied and the layout's own text stays.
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

        setTitle(R.string.title_drill_library);
        // Hide the action bar for Drill Library
        ((HomeActivity) getActivity()).getSupportActionBar().hide();
        // Show Free Register Popup if it should
        showPopupIfItShould();
        // Both prompts run on every view creation; each method decides for itself whether anything
        // is shown.
        popupReview();

        mAdapter = new ArrayListAdapter<DrillType>(getActivity(), new DrillTypeBinder(getActivity()));
        // The adapter is filled from the app structure list, which is what lets a click position
        // index that list directly.
        mAdapter.addAll(Blueprint.getSharedApplication().getAppStructure().getDrillTypes());
        lvDrills.setAdapter(mAdapter);

        lvDrills.setOnItemClickListener(this);

        // Pro users never see the upgrade banner; everyone else sees it and can tap it to jump to
        // a tab.
        if (getHomeActivity().isProUser()) {
            lrtUpgradeToPro.setVisibility(View.GONE);
        } else {
            lrtUpgradeToPro.setVisibility(View.VISIBLE);
        }

        lrtUpgradeToPro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getHomeActivity().selectTab(4);
            }
        });

    }

    /**
     * Decides asynchronously whether to offer free-drill registration. A failed fetch falls back
     * to the locally cached config rather than skipping the check.
     */
    private void showPopupIfItShould() {
        ParseConfig.getInBackground(new ConfigCallback() {
            public void done(ParseConfig config, ParseException e) {
                if (e == null) {
                    LogUtil.d("Yay! Config was fetched from the server.");
                } else {
                    config = ParseConfig.getCurrentConfig();
                }

                // Read the popup flag from config, defaulting to false
                boolean shouldPopup = config.getBoolean("popupRegisterForFreeDrills", false);

                if (shouldPopup) {
                    popupRegisterForFreeDrillsPrompt();
                }
            }
        });
    }

    private void popupReview(){
        // Ask for a review once the running count reaches 3
        Context context = getActivity();
        if (context != null) {
            int running_count = SharePref.getInt(context, "running_count", 0);
            // Only an exact match triggers. Writing 4 back before showing the dialog means later
            // views skip the prompt unless the stored count is set to 3 again.
            if (running_count == 3) {

                SharePref.putInt(context, "running_count", running_count +1);

                UIHelper.showMessageDialogWithCallback(
                        getActivity(),
                        "Hey Coach! Has " + Blueprint.getSharedApplication().getAppStructure().getAppName() + " met your expectations?",
                        "Yes",
                        "No",
                        new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                // "Yes" leads to the store-review dialog and "No" to the feedback
                                // dialog; each is a separate follow-up prompt.
                                popupReviewOkay();
                                super.onPositive(dialog);
                            }

                            @Override
                            public void onNegative(MaterialDialog dialog) {
                                popupReviewBad();
                                super.onNegative(dialog);
                            }

                        }
                );
            }
        }
    }

    /**
     * Second step after a positive answer: offers to open this app's store listing.
     */
    private void popupReviewOkay(){
        Context context = getActivity();

        UIHelper.showMessageDialogWithCallback(
                context,
                "That’s great! How about leaving a review for other coaches?",
                "Yes",
                "No",
                new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        String appPackageName = HomeActivity.APP_PACKAGE_NAME;
                        try {
                            // First tries the store app's own URI scheme. If no activity can
                            // handle it, it falls back to the store's web page, which a browser
                            // can open.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                        } catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                        }
                        super.onPositive(dialog);
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                    }

                }
        );
    }

    /**
     * Second step after a negative answer: offers a feedback page instead of a review.
     */
    private void popupReviewBad(){
        UIHelper.showMessageDialogWithCallback(
                getActivity(),
                "Sorry to hear that, would you mind leaving us some feedback so we can make improvements to the app?",
                "Yes",
                "No",
                new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        Intent i =new Intent(getActivity(),RegisterActivity.class);
                        // RegisterActivity is reused here, with the app structure's contact URL
                        // passed under the "url" extra.
                        i.putExtra("url", Blueprint.getSharedApplication().getAppStructure().getContactUrl());
                        startActivity(i);
                        super.onPositive(dialog);
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                    }

                }
        );
    }

    /**
     * Shows the register screen at most once per install. The flag is stored as true before the
     * activity starts, so later config checks see it as already shown.
     */
    private void popupRegisterForFreeDrillsPrompt() {
        Context context = getActivity();
        if (context != null) {
            boolean bShown = SharePref.getBoolean(context, "firstFree", false);

            if (!bShown) {
                SharePref.putBoolean(getActivity(), "firstFree", true);
                startActivity(new Intent(getActivity(), RegisterActivity.class));
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position indexes the app structure list, not the adapter; the two match because the
        // adapter was filled from this same list.
        DrillType selectedDrillType = Blueprint.getSharedApplication().getAppStructure().getDrillTypes().get(position);

        if (selectedDrillType != null) {
            Bundle b = new Bundle();
            // The list fragment gets the drill type's code and product id as string arguments
            // under "Code" and "ProductId".
            b.putString("Code", selectedDrillType.getCode());
            b.putString("ProductId", selectedDrillType.getProductId());

            DrillsListFragment fragment = new DrillsListFragment();
            fragment.setArguments(b);

            ((DrillsContainerFragment) getParentFragment()).replaceFragment(fragment, true);

        }
    }

}
