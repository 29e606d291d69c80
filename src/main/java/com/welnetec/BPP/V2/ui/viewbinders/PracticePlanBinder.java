/*
 * Sets a practice plan row's name from either a ParseObject's "name" or a local PracticePlan's
 * getPlanname(), so one binder serves both sources. Any other object, null included, sets no text.
 */
package com.welnetec.BPP.V2.ui.viewbinders;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.welnetec.BPP.V2.R;
import com.welnetec.BPP.V2.db.PracticePlan;
import com.welnetec.BPP.V2.ui.viewholders.BaseViewHolder;
import com.welnetec.BPP.V2.ui.viewholders.PracticePlanHolder;
import com.parse.ParseObject;

public class PracticePlanBinder extends ViewBinder<Object> {

    /**
     * The context is not kept; only the row layout is passed up.
     */
    public PracticePlanBinder(Context ctx) {
        super(R.layout.practice_plan_item);
    }

    @Override
    public BaseViewHolder createViewHolder(View v) {
        return new PracticePlanHolder(v);
    }

    @Override
    public void bindView(Object group, int position, int groupPosition, View view, Activity act) {

        PracticePlanHolder h;

        if (view.getTag() != null) {
            h = (PracticePlanHolder) view.getTag();
        } else {
            h = new PracticePlanHolder(view);
        }

        // null matches neither instanceof check, so it falls through both branches.
        if (group instanceof ParseObject) {
            h.tvPracticePlanName.setText(((ParseObject) group).getString("name"));
        } else if (group instanceof PracticePlan) {
            h.tvPracticePlanName.setText(((PracticePlan) group).getPlanname());
        }
    }
}
