/*
 * Caches the title, subtitle, lock icon and arrow icon of a playbook list row, looked up by id in
 * the constructor; an id the inflated layout lacks leaves that field null.
 */
package com.welnetec.BPP.V2.ui.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnetec.BPP.V2.R;

public class PlaybookListHolder extends BaseViewHolder {

    public TextView tvPlaybookTitle;
    public TextView tvPlaybookSubtitle;
    public ImageView ivLock;
    public ImageView ivArrow;

    public PlaybookListHolder(View view) {
        super(view);
        tvPlaybookTitle = (TextView) view.findViewById(R.id.tvPlaybookTitle);
        tvPlaybookSubtitle = (TextView) view.findViewById(R.id.tvPlaybookSubtitle);
        ivLock = (ImageView) view.findViewById(R.id.ivLock);
        ivArrow = (ImageView) view.findViewById(R.id.ivArrow);
    }
}
