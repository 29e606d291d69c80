/*
 * Binds an AppItem's banner image into a list row built from the app_list_item layout.
 */
package com.welnetec.BPP.V2.ui.viewbinders;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.welnetec.BPP.V2.R;
import com.welnetec.BPP.V2.model.AppItem;
import com.welnetec.BPP.V2.ui.viewholders.AppListHolder;
import com.welnetec.BPP.V2.ui.viewholders.BaseViewHolder;

public class AppListBinder extends ViewBinder<AppItem>{

	private Context mContext;
	public AppListBinder(Context ctx) {
		super(R.layout.app_list_item);
		this.mContext =ctx;
	}

	@Override
	public BaseViewHolder createViewHolder(View view) {
		return new AppListHolder(view);
	}
	@Override
	public void bindView(AppItem entity, int pos, int grpPos, View view,
			Activity activty) {
		
		AppListHolder holder;
		// Reuses the holder kept in the view's tag, and builds one from the view only when the tag
		// is empty.
		if (view.getTag()!=null) {
			holder = (AppListHolder) view.getTag();
		}
		else {
			holder = new AppListHolder(view);
		}
		
		holder.ivBanner.setImageResource(entity.getBannerId());
	}
	
}
