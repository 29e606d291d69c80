/*
 * Fills a drill-type row with its icon, its title and a count of matching drills that a background
 * Parse query fills in later. bindView tags the count view with the type's code before starting
 * the query, and the callback compares against that tag.
 */
package com.welnetec.BPP.V2.ui.viewbinders;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.welnetec.BPP.V2.R;
import com.welnetec.BPP.V2.model.DrillType;
import com.welnetec.BPP.V2.ui.viewholders.BaseViewHolder;
import com.welnetec.BPP.V2.ui.viewholders.DrillTypeHolder;
import com.welnetec.BPP.V2.utils.Utils;
import com.parse.CountCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

public class DrillTypeBinder extends ViewBinder<DrillType>
{

    private Context mContext;

    public DrillTypeBinder( Context ctx)
    {
        super(R.layout.drill_type_item);
        this.mContext = ctx;
    }

    @Override
    public BaseViewHolder createViewHolder(View view) {
        return new DrillTypeHolder(view);
    }

    @Override
    public void bindView(DrillType entity, int position, int groupRow, View view, Activity context) {

        DrillTypeHolder holder;
        if(view.getTag() != null)
        {
            holder = (DrillTypeHolder) view.getTag();
        }
        else
        {
            holder = new DrillTypeHolder(view);
        }

        // The icon is the id that Utils.getResourceId returns for the entity's icon value.
        holder.ivIcon.setImageResource(Utils.getResourceId(mContext, entity.getIcon()));
        holder.tvDrillType.setText(entity.getTitle());
        holder.tvDrillCount.setTag(entity.getCode());
        // Starts one background count per bind, so rebinding the same row starts another.
        getTotalNumberForDrillType(entity.getCode(), holder.tvDrillCount);
    }

    private void getTotalNumberForDrillType(final String drillType, final TextView tvDrillCount)
    {
        // Counts rows of the "drill" class whose drilltype equals the code; 12 matches show "12
        // Drills".
        ParseQuery<ParseObject> queryDrill = ParseQuery.getQuery("drill");
        queryDrill.whereEqualTo("drilltype", drillType);
        queryDrill.countInBackground(new CountCallback() {
            public void done(int count, ParseException e) {
                // The view may have been rebound to another type while counting. Only a matching
                // tag lets the result be written, as "N Drills"; a failed count (-1) is not.
                if(e == null && tvDrillCount.getTag() != null)
                {
                    String tagValue = tvDrillCount.getTag().toString();
                    if(tagValue.equals(drillType))
                    {
                        tvDrillCount.setText(count + " Drills");
                    }
                }

            }
        });
    }
}
