package com.welnetec.BPP.V2.ui.viewbinders;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.welnetec.BPP.V2.R;
import com.welnetec.BPP.V2.helpers.ScreenHelper;
import com.welnetec.BPP.V2.ui.viewholders.BaseViewHolder;
import com.welnetec.BPP.V2.ui.viewholders.PlaybookHolder;
import com.parse.CountCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.squareup.picasso.Picasso;

/**
 * Binds a play type row: an icon, the name, and a count of matching playbook records fetched in
 * the background.
 */
public class PlaybookSubBinder extends ViewBinder<ParseObject> {

    private Context mContext;

    public PlaybookSubBinder(Context ctx) {
        super(R.layout.playbook_sub_item);
        mContext = ctx;
    }

    @Override
    public BaseViewHolder createViewHolder(View v) {
        return new PlaybookHolder(v);
    }

    @Override
    public void bindView(ParseObject group, int position, int groupPosition, View view, Activity act) {
        PlaybookHolder h;

        if (view.getTag() != null) {
            h = (PlaybookHolder) view.getTag();
        } else {
            h = new PlaybookHolder(view);
        }

        // set icon image
        ParseFile iconImageFile = group.getParseFile("iconImageFile");
        // Without an icon file the icon view is cleared, so a recycled row drops the previous
        // row's icon. Both sides are 36 converted by ScreenHelper.dpToPx and truncated to int.
        if (iconImageFile != null) {
            Picasso.with(mContext).load(iconImageFile.getUrl()).resize((int) ScreenHelper.dpToPx(mContext, 36.0f), (int) ScreenHelper.dpToPx(mContext, 36.0f)).into(h.ivIcon);
        } else {
            Picasso.with(mContext).cancelRequest(h.ivIcon);
            h.ivIcon.setImageDrawable(null);
        }

        h.tvPlaybookTitle.setText(group.getString("name"));

        // tag the count view so a late callback for a recycled row is ignored
        h.tvPlaybookCount.setTag(group.getString("name"));
        // The name doubles as the play type, and a new count query runs on every bind, including
        // rebinds of recycled rows.
        getTotalNumberForPlayType(group.getString("name"), h.tvPlaybookCount);
    }

    /**
     * Counts "playbook" records whose "playtype" equals playType; the callback fires later, after
     * the row may have been rebound.
     */
    private void getTotalNumberForPlayType(final String playType, final TextView tvPlayCount) {

        ParseQuery<ParseObject> query = ParseQuery.getQuery("playbook");
        query.whereEqualTo("playtype", playType);
        query.countInBackground(new CountCallback() {
            @Override
            public void done(int count, ParseException e) {

                // The text is written only for a count that succeeded, while the view's tag still
                // equals this play type, e.g. "12 Plays" for a count of 12.
                if (e == null && tvPlayCount.getTag() != null) {
                    String tag = tvPlayCount.getTag().toString();
                    if (tag.equals(playType)) {
                        tvPlayCount.setText(count + " Plays");
                    }
                }
            }
        });
    }
}
