/*
 * Keeps the title text and image of a playbook detail row, each found by its id once when the row
 * view is created.
 */
package com.welnetec.BPP.V2.ui.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnetec.BPP.V2.R;

public class PlaybookDetailHolder extends BaseViewHolder {

    public TextView tvTitle;
    public ImageView ivImage;

    public PlaybookDetailHolder(View view) {
        super(view);
        tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        ivImage = (ImageView) view.findViewById(R.id.ivImage);
    }
}
