/*
 * Holds a practice builder row's drill name text with its add and lock icons. Each is found once
 * by id when the row is inflated and reused on every rebind.
 */
package com.welnetec.BPP.V2.ui.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnetec.BPP.V2.R;

public class PracticeBuilderDrillListHolder extends BaseViewHolder {

    public TextView tvDrillName;
    public ImageView ivAdd;
    public ImageView ivLock;

    public PracticeBuilderDrillListHolder(View view) {
        super(view);
        tvDrillName = (TextView) view.findViewById(R.id.tvDrillName);
        ivAdd = (ImageView) view.findViewById(R.id.ivAdd);
        ivLock = (ImageView) view.findViewById(R.id.ivLock);
    }
}
