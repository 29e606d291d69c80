/*
 * Fills a drill list row from a Parse object with the drill name, and shows a lock icon for locked
 * drills the user cannot open yet.
 */
package com.welnetec.BPP.V2.ui.viewbinders;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.welnetec.BPP.V2.HomeActivity;
import com.welnetec.BPP.V2.R;
import com.welnetec.BPP.V2.ui.viewholders.BaseViewHolder;
import com.welnetec.BPP.V2.ui.viewholders.DrillListHolder;
import com.parse.ParseObject;

public class DrillListBinder extends ViewBinder<ParseObject>{

    private Context mContext;
    private String mProductId;

    public DrillListBinder(Context ctx,String productId) {
        super(R.layout.drill_list_item);
        this.mContext = ctx;
        this.mProductId = productId;
    }

    @Override
    public BaseViewHolder createViewHolder(View view) {
        return new DrillListHolder(view);
    }

    @Override
    public void bindView(ParseObject entity, int position, int groupRow, View view, Activity context) {
        DrillListHolder holder;
        if(view.getTag() != null)
        {
            holder = (DrillListHolder) view.getTag();
        }
        else
        {
            holder = new DrillListHolder(view);
        }

        holder.tvDrillName.setText(entity.getString("drillname"));

        boolean isLocked = entity.getBoolean("locked");
        if(isLocked)
        {
            // The lock shows only when the drill is locked and the user is neither a pro user nor
            // a buyer of mProductId. The context must be a HomeActivity for this cast, which is
            // made only for locked drills.
            if(!((HomeActivity) mContext).isProUser() && !((HomeActivity) mContext).isProductPurchased(mProductId))
            {
                holder.ivLock.setVisibility(View.VISIBLE);
            }
            else
            {
                // INVISIBLE rather than GONE keeps the icon's space, so rows line up whether or
                // not they show a lock.
                holder.ivLock.setVisibility(View.INVISIBLE);
            }
        }
        else
        {
            holder.ivLock.setVisibility(View.INVISIBLE);
        }
    }
}
