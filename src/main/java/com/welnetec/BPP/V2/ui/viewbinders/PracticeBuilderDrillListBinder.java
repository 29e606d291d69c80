/*
 * Lists drill ParseObjects, each with its name and either a lock or an add button, and lets the
 * user append a drill to a PracticePlan. Every add button shares this binder as its click listener
 * and carries its drill as its tag. A click opens a dialog asking for minutes, and OK appends a
 * {"name","duration"} entry to the plan's JSON drills string, then saves the plan through the
 * application's PracticePlan DAO. The dialog's EditText and OK button are held in fields that each
 * click rebinds to the newest dialog.
 */
package com.welnetec.BPP.V2.ui.viewbinders;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.common.base.Strings;
import com.welnetec.BPP.V2.Blueprint;
import com.welnetec.BPP.V2.HomeActivity;
import com.welnetec.BPP.V2.R;
import com.welnetec.BPP.V2.db.PracticePlan;
import com.welnetec.BPP.V2.helpers.UIHelper;
import com.welnetec.BPP.V2.ui.viewholders.BaseViewHolder;
import com.welnetec.BPP.V2.ui.viewholders.PracticeBuilderDrillListHolder;
import com.parse.ParseObject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PracticeBuilderDrillListBinder extends ViewBinder<ParseObject> implements View.OnClickListener {

    private Context mContext;
    private String mProductId;
    /**
     * Set each time a dialog is built and read by that dialog's OK callback.
     */
    private EditText edtMinute;

    /**
     * The latest dialog's OK button, enabled only while the minutes text has a non-whitespace
     * character.
     */
    private View positiveAction;

    /**
     * One plan shared by all rows; each OK changes it and writes it back.
     */
    private PracticePlan practicePlan;

    public PracticeBuilderDrillListBinder(Context ctx, String productId, PracticePlan practicePlan) {
        super(R.layout.practice_builder_drill_list_item);
        mContext = ctx;
        mProductId = productId;
        this.practicePlan = practicePlan;
    }

    @Override
    public BaseViewHolder createViewHolder(View v) {
        return new PracticeBuilderDrillListHolder(v);
    }

    @Override
    public void bindView(final ParseObject group, int position, int groupPosition, View view, Activity act) {

        PracticeBuilderDrillListHolder h;

        if (view.getTag() != null) {
            h = (PracticeBuilderDrillListHolder) view.getTag();
        } else {
            h = new PracticeBuilderDrillListHolder(view);
        }

        h.tvDrillName.setText(group.getString("drillname"));

        // One listener serves every row, so the tag is what tells onClick which drill was tapped.
        // Resetting it on each bind keeps a recycled row pointing at its current drill.
        h.ivAdd.setOnClickListener(this);
        h.ivAdd.setTag(group);

        boolean blocked = group.getBoolean("locked");

        if (blocked) {

            // A locked drill hides its add button unless the HomeActivity context reports a pro
            // user or a purchase of mProductId, so only reachable drills can be added.
            if (!((HomeActivity) mContext).isProUser() && !((HomeActivity) mContext).isProductPurchased(mProductId)) {

                h.ivLock.setVisibility(View.VISIBLE);
                h.ivAdd.setVisibility(View.GONE);
            } else {

                h.ivLock.setVisibility(View.GONE);
                h.ivAdd.setVisibility(View.VISIBLE);
            }

        } else {
            h.ivLock.setVisibility(View.GONE);
            h.ivAdd.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        final ParseObject object;

        // Only ivAdd clicks are handled; any other id does nothing.
        switch (view.getId()) {
            case R.id.ivAdd:

                object = (ParseObject) view.getTag();

                MaterialDialog dialog = new MaterialDialog.Builder(mContext)
                        .title("For how many minutes?")
                        .titleGravity(GravityEnum.CENTER)
                        .customView(R.layout.popup_add_practice_builder_drill, true)
                        .positiveText("OK")
                        .negativeText("Cancel")
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                super.onPositive(dialog);

                                String name = object.getString("drillname");
                                // The duration is stored as the raw typed text, for example "15",
                                // not parsed to a number.
                                String time = edtMinute.getText().toString();

                                JSONArray jsonArray;

                                // start from the plan's existing drills, if any
                                if (!Strings.isNullOrEmpty(practicePlan.getDrills())) {

                                    try {
                                        jsonArray = new JSONArray(practicePlan.getDrills());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        jsonArray = new JSONArray();
                                    }
                                } else {
                                    jsonArray = new JSONArray();
                                }


                                JSONObject obj;
                                try {

                                    // create the drill entry
                                    obj = new JSONObject();
                                    obj.put("name", name);
                                    obj.put("duration", time);

                                    // add obj to jsonarray
                                    jsonArray.put(obj);

                                    // The grown array replaces the plan's drills string before the
                                    // database update; for example, [{"name":"A","duration":"10"}]
                                    // plus drill B with "5" becomes a two-entry array.
                                    practicePlan.setDrills(jsonArray.toString());
                                    Blueprint.getSharedApplication().getPracticePlanDao().update(practicePlan);

                                    UIHelper.showToast(mContext, "Drill Added!");

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }

                            @Override
                            public void onNegative(MaterialDialog dialog) {
                                super.onNegative(dialog);
                            }
                        }).build();

                positiveAction = dialog.getActionButton(DialogAction.POSITIVE);
                edtMinute = (EditText) dialog.getCustomView().findViewById(R.id.edtMinutes);
                edtMinute.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // OK is enabled only when the trimmed text is non-empty, so typing "  "
                        // keeps it disabled.
                        positiveAction.setEnabled(s.toString().trim().length() > 0);
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });
                dialog.show();
                // Disabled right after showing so the dialog opens with OK off until minutes are
                // typed.
                positiveAction.setEnabled(false);

                break;
        }
    }
}
