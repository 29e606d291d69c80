/*
 * Replacement for the applidium HeaderListView library, which no registry serves: an adapter that
 * lays out sections as a flat list, each section's header (when it has one) followed by its rows.
 */
package com.applidium.headerlistview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

public abstract class SectionAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ROW = 1;

    public abstract int numberOfSections();

    public abstract int numberOfRows(int section);

    public abstract View getRowView(int section, int row, View convertView, ViewGroup parent);

    public abstract Object getRowItem(int section, int row);

    public boolean hasSectionHeaderView(int section) {
        return false;
    }

    public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
        return null;
    }

    public void onRowItemClick(AdapterView<?> parent, View view, int section, int row, long id) {
    }

    /**
     * Finds the section and row of a list position; row -1 stands for the section's header.
     */
    private int[] locate(int position) {
        int start = 0;
        for (int section = 0; section < numberOfSections(); section++) {
            int header = hasSectionHeaderView(section) ? 1 : 0;
            int size = header + numberOfRows(section);
            if (position < start + size) {
                return new int[]{section, position - start - header};
            }
            start += size;
        }
        throw new IndexOutOfBoundsException("No row at position " + position);
    }

    @Override
    public int getCount() {
        int count = 0;
        for (int section = 0; section < numberOfSections(); section++) {
            count += (hasSectionHeaderView(section) ? 1 : 0) + numberOfRows(section);
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        int[] at = locate(position);
        return at[1] < 0 ? null : getRowItem(at[0], at[1]);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return locate(position)[1] < 0 ? TYPE_HEADER : TYPE_ROW;
    }

    @Override
    public boolean isEnabled(int position) {
        return getItemViewType(position) == TYPE_ROW;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int[] at = locate(position);
        if (at[1] < 0) {
            return getSectionHeaderView(at[0], convertView, parent);
        }
        return getRowView(at[0], at[1], convertView, parent);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int[] at = locate(position);
        if (at[1] >= 0) {
            onRowItemClick(parent, view, at[0], at[1], id);
        }
    }
}
