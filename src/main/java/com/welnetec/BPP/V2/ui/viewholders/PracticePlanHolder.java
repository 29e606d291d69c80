/*
 * Keeps the single name text of a practice plan row, looked up once when the row is inflated.
 */
package com.welnetec.BPP.V2.ui.viewholders;

import android.view.View;
import android.widget.TextView;

import com.welnetec.BPP.V2.R;

public class PracticePlanHolder extends BaseViewHolder {

    public TextView tvPracticePlanName;

    public PracticePlanHolder(View view) {
        super(view);
        tvPracticePlanName = (TextView) view.findViewById(R.id.tvPracticePlanName);
    }
}
