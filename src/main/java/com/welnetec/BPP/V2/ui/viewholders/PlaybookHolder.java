/*
 * Caches the icon and the title and count texts of a playbook row. The lookups run once in the
 * constructor, and the fields stay public for the binder to fill.
 */
package com.welnetec.BPP.V2.ui.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnetec.BPP.V2.R;

public class PlaybookHolder extends BaseViewHolder {

    public ImageView ivIcon;
    public TextView tvPlaybookTitle;
    public TextView tvPlaybookCount;

    public PlaybookHolder(View view) {
        super(view);
        ivIcon = (ImageView) view.findViewById(R.id.ivIcon);
        tvPlaybookTitle = (TextView) view.findViewById(R.id.tvPlaybookTitle);
        tvPlaybookCount = (TextView) view.findViewById(R.id.tvPlaybookCount);
    }
}
