/*
 * Binds a JSON drill entry of a locally stored practice plan to a row showing its name, its
 * duration in minutes, a timer icon and, in edit mode, a delete icon. The binder is itself the
 * click listener for both icons: bindView stores the row position in each icon's tag, and onClick
 * reads it back to call the delete or timer listener with that position.
 */
package com.welnetec.BPP.V2.ui.viewbinders;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;

import com.welnetec.BPP.V2.R;
import com.welnetec.BPP.V2.db.PracticePlan;
import com.welnetec.BPP.V2.iface.PracticePlanDeleteListener;
import com.welnetec.BPP.V2.iface.PracticePlanTimerListener;
import com.welnetec.BPP.V2.ui.viewholders.BaseViewHolder;
import com.welnetec.BPP.V2.ui.viewholders.LocalPracticePlanDetailHolder;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalPracticePlanDetailBinder extends ViewBinder<JSONObject> implements
        View.OnClickListener {
    private PracticePlan practicePlan;
    private Context mContext;
    private boolean isEditMode = false;
    PracticePlanDeleteListener mListener;
    PracticePlanTimerListener mTimer;

    public LocalPracticePlanDetailBinder(Context ctx,PracticePlan practicePlan, PracticePlanDeleteListener listener, PracticePlanTimerListener timerListener) {
        super(R.layout.practice_plan_detail_item);
        this.practicePlan = practicePlan;
        this.mContext = ctx;
        this.mListener = listener;
        this.mTimer = timerListener;
    }

    /**
     * Affects only rows bound after the call, so the list must be rebound for delete icons to
     * appear or hide.
     */
    public void setEditMode(boolean editMode){
        this.isEditMode = editMode;
    }
    @Override
    public BaseViewHolder createViewHolder(View view) {
        return new LocalPracticePlanDetailHolder(view);
    }

    @Override
    public void bindView(JSONObject entity, int position, int groupRow, View view,
                         Activity context) {
        LocalPracticePlanDetailHolder holder;
        if (view.getTag() != null) {
            holder = (LocalPracticePlanDetailHolder) view.getTag();
        } else {
            holder = new LocalPracticePlanDetailHolder(view);
        }


        // For local plans the lock is always hidden and the timer always shown.
        holder.ivLock.setVisibility(View.GONE);
        holder.ivTimer.setVisibility(View.VISIBLE);
        if(isEditMode){
            holder.ivDelete.setVisibility(View.VISIBLE);
        }else{
            holder.ivDelete.setVisibility(View.GONE);
        }

        // The position is boxed into an Integer tag, which onClick casts back.
        holder.ivDelete.setTag(position);
        holder.ivDelete.setClickable(true);
        holder.ivDelete.setOnClickListener(this);

        holder.ivTimer.setTag(position);
        holder.ivTimer.setClickable(true);
        holder.ivTimer.setOnClickListener(this);

        try {
            holder.tvDrillName.setText(entity.getString("name"));
            // Duration gets a unit, e.g. "15" becomes "15 mins".
            holder.tvMinutes.setText(String.format("%s mins", entity.getString("duration")));
        } catch (JSONException e) {
            holder.tvDrillName.setText("");
            holder.tvMinutes.setText("");
        }

    }

    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void onClick(View view) {

        // Views with any other id are ignored.
        switch (view.getId()) {

            case R.id.ivDelete:
                Integer intValue = (Integer) view.getTag();
                mListener.onDeletePracticePlan(intValue);
                break;
            case R.id.ivTimer:
                Integer timerValue = (Integer) view.getTag();
                mTimer.onStartTimer(timerValue);
                break;
        }

    }
}
