/*
 * Caches five views of a plan detail row at inflation: the name, the minutes, and the lock, timer
 * and delete icons.
 */
package com.welnetec.BPP.V2.ui.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnetec.BPP.V2.R;

public class LocalPracticePlanDetailHolder extends BaseViewHolder {

    public TextView tvDrillName;
    public TextView tvMinutes;
    public ImageView ivLock;
    public ImageView ivTimer;
    public ImageView ivDelete;

    public LocalPracticePlanDetailHolder(View view) {
        super(view);
        // tvDrillName is found by the tvPracticePlanName id, so the row layout must carry that id
        // for the name to bind.
        tvDrillName = (TextView) view.findViewById(R.id.tvPracticePlanName);
        tvMinutes = (TextView) view.findViewById(R.id.tvMinutes);
        ivLock = (ImageView) view.findViewById(R.id.ivLock);
        ivTimer = (ImageView) view.findViewById(R.id.ivTimer);
        ivDelete = (ImageView) view.findViewById(R.id.ivDelete);
    }
}
