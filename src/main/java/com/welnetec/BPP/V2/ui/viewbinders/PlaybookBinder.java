/*
 * Fills a playbook-type row with an icon, a name and a play count fetched from Parse in the
 * background. bindView tags the count view with the type's name and picks one of two count paths.
 * The per-type count compares that tag with its own type before writing, while the stored-total
 * path writes without the check. A third path sums counts over sub-types, adding each result to
 * the number already shown in the view.
 */
package com.welnetec.BPP.V2.ui.viewbinders;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.welnetec.BPP.V2.R;
import com.welnetec.BPP.V2.model.PlaybookType;
import com.welnetec.BPP.V2.ui.viewholders.BaseViewHolder;
import com.welnetec.BPP.V2.ui.viewholders.PlaybookHolder;
import com.welnetec.BPP.V2.utils.Utils;
import com.parse.CountCallback;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.List;

public class PlaybookBinder extends ViewBinder<PlaybookType> {

    private Context mContext;

    public PlaybookBinder(Context ctx)
    {
        super(R.layout.playbook_item);
        this.mContext = ctx;
    }
    @Override
    public BaseViewHolder createViewHolder(View view) {
        return new PlaybookHolder(view);
    }

    @Override
    public void bindView(PlaybookType entity, int position, int groupRow, View view, Activity context) {

        PlaybookHolder holder;
        if(view.getTag() != null)
        {
            holder = (PlaybookHolder) view.getTag();
        }
        else
        {
            holder = new PlaybookHolder(view);
        }

        holder.ivIcon.setImageResource( Utils.getResourceId(mContext, entity.getIcon()));
        holder.tvPlaybookTitle.setText(entity.getName());
        // The tag lets a callback tell whether the row still shows this type when its result
        // arrives.
        holder.tvPlaybookCount.setTag(entity.getName());
        holder.tvPlaybookCount.setVisibility(View.VISIBLE);
        // The literal tested here does not contain "FootBP", so as written the else branch runs
        // and the per-type count is used.
        if("com.welnetec.BaseBP.V2".contains("FootBP"))
        {
            getTotalNumberForPlayTypeFootB(entity.getName(), holder.tvPlaybookCount);
        }
        else
        {
            getTotalNumberForPlayType(entity.getName(), holder.tvPlaybookCount);

        }
    }

    private void getTotalNumberForPlayType(final String playType, final TextView tvPlayCount)
    {
        // Counts "playbook" rows whose playtype equals the type name; 8 matches show "8 Plays".
        ParseQuery<ParseObject> queryPlay = ParseQuery.getQuery("playbook");
        queryPlay.whereEqualTo("playtype", playType);
        queryPlay.countInBackground( new CountCallback() {
            public void done(int count, ParseException e) {
                // A failed count (-1) is not shown.
                if(e == null && tvPlayCount.getTag() != null)
                {
                    String tagValue = tvPlayCount.getTag().toString();
                    if(tagValue.equals(playType))
                    {
                        tvPlayCount.setText(count + " Plays");
                    }
                }

            }
        });
    }

    private void getTotalNumberForPlayTypeFootB(final String playType, final TextView tvPlayCount)
    {
        // Reads the stored total from the first "PlaybookType" row whose name matches and shows it
        // with a plus, e.g. 30 becomes "30+ Plays".
        ParseQuery<ParseObject> queryPlay = ParseQuery.getQuery("PlaybookType");
        queryPlay.whereEqualTo("name", playType);
        queryPlay.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> list, ParseException e) {
                // A failed query delivers no list
                if(list == null)
                {
                    return;
                }
                if(list.size()>0)
                {
                    int totalNumberOfPlays = list.get(0).getInt("totalNumberOfPlays");
                    tvPlayCount.setText(String.valueOf(totalNumberOfPlays)+"+ Plays");
                }

                if(list.size()==0)
                {
                }
            }
        });
    }

    /**
     * Sums plays across the type's sub-types, or counts the type itself when it has none. Each
     * callback that succeeds adds its count to the number already shown.
     */
    private void getTotalNumberForPlayTypeWithSubTypes(final String playType, final TextView tvPlayCount)
    {
        // Sub-types are "playSubType" rows whose parentType is this type.
        ParseQuery<ParseObject> queryPlay = ParseQuery.getQuery("playSubType");
        queryPlay.whereEqualTo("parentType", playType);

        // Start from zero; each count callback adds its count to the displayed value.
        tvPlayCount.setText("0 Plays");
        queryPlay.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> list, ParseException e) {
                // A failed query delivers no list
                if(list == null)
                {
                    return;
                }
                // With no sub-types, the type's own plays are counted and added to the "0 Plays"
                // start.
                if(list.size()==0)
                {
                    ParseQuery<ParseObject> queryPlay = ParseQuery.getQuery("playbook");
                    queryPlay.whereEqualTo("playtype", playType);
                    queryPlay.countInBackground( new CountCallback() {
                        public void done(int count, ParseException e) {
                            if(e == null && tvPlayCount.getTag() != null)
                            {
                                //Get the tag
                                String tagValue = tvPlayCount.getTag().toString();
                                //Check if the tag corresponds to the current playType.
                                if (tagValue.equals(playType))
                                {
                                    // Add this count to the displayed total
                                    String totalCount = tvPlayCount.getText().toString();
                                    // Reads back the number before "Plays": "12 Plays" gives the
                                    // substring "12 ", so 12, and adding a count of 5 writes "17
                                    // Plays".
                                    int iCount = Integer.valueOf(totalCount.substring(0,totalCount.indexOf("Plays")).trim());
                                    tvPlayCount.setText((iCount+count)+" Plays");
                                }
                            }

                        }
                    });
                }
                else
                {
                    // Runs one count query per sub-type, by the sub-type's name. Callbacks may
                    // finish in any order, but each adds to the shown value, so counts 3 and 4 go
                    // 0, 3, 7 or 0, 4, 7.
                    for (final ParseObject object : list) {
                        ParseQuery<ParseObject> queryPlay = ParseQuery.getQuery("playbook");
                        queryPlay.whereEqualTo("playtype", object.getString("name"));
                        queryPlay.countInBackground(new CountCallback() {
                            public void done(int count, ParseException e) {
                                if(e == null && tvPlayCount.getTag() != null)
                                {
                                    //Get the tag
                                    String tagValue = tvPlayCount.getTag().toString();
                                    //Check if the tag corresponds to the current playType.
                                    if (tagValue.equals(playType))
                                    {
                                        // Add this count to the displayed total
                                        String totalCount = tvPlayCount.getText().toString();
                                        int iCount = Integer.valueOf(totalCount.substring(0,totalCount.indexOf("Plays")).trim());
                                        tvPlayCount.setText((iCount+count)+" Plays");
                                    }
                                }

                            }
                        });
                    }
                }
            }
        });
    }

}
