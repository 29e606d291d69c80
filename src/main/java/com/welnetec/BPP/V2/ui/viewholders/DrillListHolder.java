/*
 * Keeps a drill row's name text and lock icon, looked up once when the row is inflated; an id the
 * layout lacks leaves its field null.
 */
package com.welnetec.BPP.V2.ui.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnetec.BPP.V2.R;

public class DrillListHolder extends BaseViewHolder {

    public TextView tvDrillName;
    public ImageView ivLock;

    public DrillListHolder(View view) {
        super(view);
        tvDrillName = (TextView) view.findViewById(R.id.tvDrillName);
        ivLock = (ImageView) view.findViewById(R.id.ivLock);
    }
}
