/*
 * Caches the icon, type label and count label of a drill type row. Each is found by id once at
 * inflation, so rebinding a recycled row skips the lookups.
 */
package com.welnetec.BPP.V2.ui.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnetec.BPP.V2.R;

public class DrillTypeHolder extends BaseViewHolder {

    public ImageView ivIcon;
    public TextView tvDrillType;
    public TextView tvDrillCount;

    public DrillTypeHolder(View view) {
        super(view);
        ivIcon = (ImageView) view.findViewById(R.id.ivIcon);
        tvDrillType = (TextView) view.findViewById(R.id.tvDrillType);
        tvDrillCount = (TextView) view.findViewById(R.id.tvDrillCount);
    }
}
