package com.welnetec.BPP.V2.ui.viewholders;

import android.view.View;

/**
 * A row's looked-up views, kept in the row's tag.
 */
public class BaseViewHolder {

    public BaseViewHolder(View view) {
    }
}
