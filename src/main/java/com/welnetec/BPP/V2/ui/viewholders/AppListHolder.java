/*
 * Looks up the row's ivBanner image once, so binding a recycled row needs no findViewById call.
 */
package com.welnetec.BPP.V2.ui.viewholders;

import android.view.View;
import android.widget.ImageView;

import com.welnetec.BPP.V2.R;

public class AppListHolder extends BaseViewHolder {

    public ImageView ivBanner;

    public AppListHolder(View view) {
        super(view);
        ivBanner = (ImageView) view.findViewById(R.id.ivBanner);
    }
}
