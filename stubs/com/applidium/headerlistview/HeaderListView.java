/*
 * Replacement for the applidium HeaderListView library, which no registry serves: a list that
 * shows a SectionAdapter's headers and rows and sends row taps to the adapter.
 */
package com.applidium.headerlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ListView;

public class HeaderListView extends FrameLayout {

    private final ListView listView;

    public HeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        listView = new ListView(context);
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(SectionAdapter adapter) {
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(adapter);
    }
}
