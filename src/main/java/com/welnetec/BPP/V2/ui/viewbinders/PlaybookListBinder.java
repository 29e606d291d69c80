/*
 * Fills one playbook list row from a ParseObject's "name" and "subject" and shows either a lock or
 * an arrow. A lock appears only when the object's "locked" flag is set and the hosting
 * HomeActivity reports neither a pro user nor a purchase of the product id given at construction.
 * Every other case shows the arrow.
 */
package com.welnetec.BPP.V2.ui.viewbinders;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.welnetec.BPP.V2.HomeActivity;
import com.welnetec.BPP.V2.R;
import com.welnetec.BPP.V2.ui.viewholders.BaseViewHolder;
import com.welnetec.BPP.V2.ui.viewholders.PlaybookListHolder;
import com.parse.ParseObject;

public class PlaybookListBinder extends ViewBinder<ParseObject> {

    private Context mContext;
    private String mProductId;

    /**
     * ctx is cast to HomeActivity whenever a locked row is bound, so it must be that activity for
     * such rows; productId is the purchase that unlocks them.
     */
    public PlaybookListBinder(Context ctx, String productId) {
        super(R.layout.playbook_list_item);
        mContext = ctx;
        mProductId = productId;
    }

    @Override
    public BaseViewHolder createViewHolder(View v) {
        return new PlaybookListHolder(v);
    }

    @Override
    public void bindView(ParseObject group, int position, int groupPosition, View view, Activity act) {
        PlaybookListHolder h;

        if (view.getTag() != null) {
            h = (PlaybookListHolder) view.getTag();
        } else {
            h = new PlaybookListHolder(view);
        }

        h.tvPlaybookTitle.setText(group.getString("name"));
        h.tvPlaybookSubtitle.setText(group.getString("subject"));

        boolean blocked = group.getBoolean("locked");

        if (blocked) {

            if (!((HomeActivity) mContext).isProUser() && !((HomeActivity) mContext).isProductPurchased(mProductId)) {

                h.ivLock.setVisibility(View.VISIBLE);
                // INVISIBLE keeps the arrow's space, so locked and unlocked rows lay out alike.
                h.ivArrow.setVisibility(View.INVISIBLE);

            } else {

                h.ivLock.setVisibility(View.INVISIBLE);
                h.ivArrow.setVisibility(View.VISIBLE);
            }

        } else {
            h.ivLock.setVisibility(View.INVISIBLE);
            h.ivArrow.setVisibility(View.VISIBLE);
        }
    }
}
