package com.welnetec.BPP.V2.ui.viewbinders;

import android.app.Activity;
import android.view.View;

import com.welnetec.BPP.V2.ui.viewholders.BaseViewHolder;

/**
 * Knows the row layout of one kind of list item, makes its view holder and fills a row.
 */
public abstract class ViewBinder<T> {

    private final int layoutId;

    public ViewBinder(int layoutId) {
        this.layoutId = layoutId;
    }

    public int getLayoutId() {
        return layoutId;
    }

    public abstract BaseViewHolder createViewHolder(View view);

    public abstract void bindView(T entity, int position, int groupPosition, View view, Activity activity);
}
