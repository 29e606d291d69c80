/*
 * Backs a ListView with an internal list that changes only through add, addAll and clearList. Each
 * of these calls notifyDataSetChanged so that the list redraws.
 */
package com.welnetec.BPP.V2.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.welnetec.BPP.V2.ui.viewbinders.ViewBinder;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over an ArrayList; each row is inflated from the binder's layout, keeps the
 * binder's view holder in its tag and is filled by the binder.
 */
public class ArrayListAdapter<T> extends BaseAdapter {

    private final Context mContext;
    private final ViewBinder<T> mBinder;
    private final List<T> mList = new ArrayList<>();

    public ArrayListAdapter(Context context, ViewBinder<T> binder) {
        mContext = context;
        mBinder = binder;
    }

    public void add(T item) {
        mList.add(item);
        notifyDataSetChanged();
    }

    public void addAll(List<? extends T> items) {
        mList.addAll(items);
        notifyDataSetChanged();
    }

    public void clearList() {
        mList.clear();
        notifyDataSetChanged();
    }

    public T getItemFromList(int position) {
        // An out-of-range position gives null instead of throwing; with 3 items, both -1 and 3
        // return null.
        return position >= 0 && position < mList.size() ? mList.get(position) : null;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemFromList(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(mBinder.getLayoutId(), parent, false);
            // A recycled row keeps its tag and the values last bound to it, so the binder must set
            // every view on each call.
            view.setTag(mBinder.createViewHolder(view));
        }
        // groupPosition is 0 because the list is flat; the cast requires the adapter to be built
        // with an Activity context.
        mBinder.bindView(mList.get(position), position, 0, view, (Activity) mContext);
        return view;
    }
}
