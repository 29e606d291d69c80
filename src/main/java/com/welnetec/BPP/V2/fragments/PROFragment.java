/*
 * Shows the upgrade screen and keeps it in step with billing. Button clicks start a purchase, a
 * restore or the tour. Billing results arrive later as bus events, and once the user is pro each
 * handler collapses the action buttons and swaps in the thanks image. Bus registration follows the
 * view's lifetime: it is set in onViewCreated and cleared in onDestroyView, so the handlers only
 * touch views that exist.
 */
package com.welnetec.BPP.V2.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welnetec.BPP.V2.HomeActivity;
import com.welnetec.BPP.V2.R;
import com.welnetec.BPP.V2.TourActivity;
import com.welnetec.BPP.V2.events.ProductPurchaseEvent;
import com.welnetec.BPP.V2.events.RestoredPurchaseEvent;
import com.welnetec.BPP.V2.utils.LogUtil;

import de.greenrobot.event.EventBus;

public class PROFragment extends BaseFragment implements View.OnClickListener {

	Button btnUpgradeNow;
	Button btnTakeTour;
    Button btnRestorePurchase;
	ImageView ivUpgradePro;
    LinearLayout lrtActions;
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(R.layout.fragment_pro, container, false);
		
		btnUpgradeNow = (Button)rootView.findViewById(R.id.btnUpgradeNow);
		btnTakeTour = (Button)rootView.findViewById(R.id.btnTakeTour);
        btnRestorePurchase = (Button)rootView.findViewById(R.id.btnRestorePurchase);
		ivUpgradePro = (ImageView)rootView.findViewById(R.id.ivUpgradePro);
        lrtActions = (LinearLayout) rootView.findViewById(R.id.lrtActions);
		
		// One listener serves all three buttons, and onClick tells them apart by view id.
		btnUpgradeNow.setOnClickListener(this);
		btnTakeTour.setOnClickListener(this);
        btnRestorePurchase.setOnClickListener(this);

		ImageButton ibMenu = (ImageButton) rootView.findViewById(R.id.btnMenu);
		ibMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((HomeActivity) getActivity()).openDrawer();
			}
		});
		
		return rootView;
	}
	
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		setTitle(R.string.title_pro);
		setBackVisbility(false);	
		((HomeActivity)getActivity()).getSupportActionBar().hide();

        // Registration happens before the pro check below, so a purchase event posted after this
        // point still updates the screen.
        setupIAP();

        // A user who is already pro sees the same end state that the purchase and restore handlers
        // produce.
        if (getHomeActivity().isProUser()) {
            lrtActions.setVisibility(View.GONE);
            ivUpgradePro.setImageResource(R.drawable.ic_upgrade_pro_thanks_logo);
        }
	}
	
	//EventBus
	private void setupIAP(){		
		EventBus.getDefault().register(this);
	}
	
	/**
	 * EventBus finds this handler by its onEvent name and parameter type. The id compared here
	 * must match the one passed to purchase in onClick, or the screen never changes.
	 */
	public void onEvent(ProductPurchaseEvent event) {
		LogUtil.i(BILLING_TAG, "Product to product with id : " + event.getProductId());
        if (event.getProductId().equals("com.blueprint.baseball.upgrade_to_pro")) {
            lrtActions.setVisibility(View.GONE);
            ivUpgradePro.setImageResource(R.drawable.ic_upgrade_pro_thanks_logo);
        }
	}
    public void onEvent(RestoredPurchaseEvent event) {
        LogUtil.i(BILLING_TAG, "Purchase Restored");
        // The restore event carries no product id, so pro status is checked again after the owned
        // purchases are reloaded.
        if (getHomeActivity().isProUser()) {
            lrtActions.setVisibility(View.GONE);
            ivUpgradePro.setImageResource(R.drawable.ic_upgrade_pro_thanks_logo);
        }
    }
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// This is paired with the register call in setupIAP. Without it the bus keeps a reference
		// to this fragment and its destroyed views.
		EventBus.getDefault().unregister(this);
	}
	
	
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.btnTakeTour){
			startActivity(new Intent(getActivity(), TourActivity.class));
		}else if(v.getId() == R.id.btnUpgradeNow){
			// This only starts the store flow; the result comes back through the
			// ProductPurchaseEvent handler.
			getHomeActivity().getBp().purchase(getActivity(), "com.blueprint.baseball.upgrade_to_pro");
		}else if (v.getId() == R.id.btnRestorePurchase){
            getHomeActivity().getBp().loadOwnedPurchasesFromGoogle();
        }
	}

}
