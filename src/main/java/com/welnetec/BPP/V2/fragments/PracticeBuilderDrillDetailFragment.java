/*
 * Shows the details of one drill, looked up by the name passed in the "DrillName" argument.
 * onCreateView binds the views and wires the play button. onViewCreated reads the name, shows it
 * at once and calls loadDetails, which queries the Parse "drill" class in the background. The
 * callback fills purpose, setup, coach emphasis and a numbered instruction list from the first
 * match, and loads the setup image with Glide. It also stores that match in drillObj, which the
 * play button later reads to start VideoViewActivity with the drill's video URL.
 */
package com.welnetec.BPP.V2.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.common.base.Strings;
import com.welnetec.BPP.V2.R;
import com.welnetec.BPP.V2.VideoViewActivity;
import com.welnetec.BPP.V2.helpers.UIHelper;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.List;

public class PracticeBuilderDrillDetailFragment extends BaseFragment {

    TextView tvPurpose, tvSetup, tvInstruction, tvCoachEmphasis, tvDrillName;
    ImageView ivSetup, ivPlayVideo;

    /**
     * Taken from the arguments in onViewCreated; when it is null or empty, loadDetails sends no
     * query.
     */
    String drillName;

    /**
     * First object returned by the drill query; it stays null until the callback succeeds, and
     * stays null for good if no drill matches.
     */
    ParseObject drillObj;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_drill_detail, container, false);

        ivPlayVideo = (ImageView) rootView.findViewById(R.id.ivPlayVideo);
        ivSetup = (ImageView) rootView.findViewById(R.id.ivDrillSetup);

        tvDrillName = (TextView) rootView.findViewById(R.id.tvDrillName);
        tvPurpose = (TextView) rootView.findViewById(R.id.tvDrillPurpose);
        tvSetup = (TextView) rootView.findViewById(R.id.tvDrillSetup);
        tvInstruction = (TextView) rootView.findViewById(R.id.tvDrillInstruction);
        tvCoachEmphasis = (TextView) rootView.findViewById(R.id.tvCoachEmphasis);

        ivPlayVideo.setClickable(true);
        ivPlayVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // drillObj is set only after the query succeeds, so taps before the result arrives
                // do nothing. A drill without "video_new" also ignores taps.
                ParseFile videoFile = drillObj == null ? null : drillObj.getParseFile("video_new");
                if (videoFile != null) {
                    Intent intent = new Intent(getActivity(), VideoViewActivity.class);
                    // VideoViewActivity receives only the remote file URL, under the "VideoURL"
                    // key, not the ParseObject itself.
                    intent.putExtra("VideoURL", videoFile.getUrl());
                    startActivity(intent);
                }
            }
        });

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle b = getArguments();
        if (b != null) {
            // Without arguments drillName stays null, so loadDetails does nothing and the detail
            // fields keep their layout contents.
            drillName = b.getString("DrillName");
        }

        // The title is cleared because the drill name is shown in tvDrillName instead.
        setTitle("");
        tvDrillName.setVisibility(View.VISIBLE);
        tvDrillName.setText(drillName);

        loadDetails();
    }

    private void loadDetails() {
        // Both the loading indicator and the query sit inside this check, so a missing name never
        // starts a load that nothing would finish.
        if (!Strings.isNullOrEmpty(drillName)) {
            loadingStarted();

            ParseQuery<ParseObject> drillQuery = ParseQuery.getQuery("drill");
            drillQuery.whereEqualTo("drillname", drillName);

            // The top frame of a fresh Throwable is this method, so the log records this file name
            // and call-site line.
            Log.i("parse-start", "Entering findInBackground - "
                    + new Throwable().getStackTrace()[0].getFileName() + " - "
                    + new Throwable().getStackTrace()[0].getLineNumber());

            drillQuery.findInBackground(new FindCallback<ParseObject>() {
                @Override
                public void done(List<ParseObject> parseObjects, ParseException e) {
                    Log.i("parse-end", "Called FindCallback done - "
                            + new Throwable().getStackTrace()[0].getFileName() + " - "
                            + new Throwable().getStackTrace()[0].getLineNumber());

                    // Called first so the indicator ends on both success and failure.
                    loadingFinished();

                    // If several drills share the name, only the first one returned is shown.
                    if (e == null && parseObjects.size() > 0) {
                        drillObj = parseObjects.get(0);
                        tvPurpose.setText(drillObj.getString("purpose"));
                        tvSetup.setText(drillObj.getString("setup"));
                        tvCoachEmphasis.setText(drillObj.getString("coach"));

                        ParseFile setupFile = drillObj.getParseFile("image_new");
                        // Only a drill with a setup image, on a screen that still has its
                        // activity, loads it.
                        if (setupFile != null && getActivity() != null) {
                            String url = setupFile.getUrl();
                            // thumbnail(0.5f) shows a half-size version while the full image
                            // loads, and DiskCacheStrategy.ALL keeps both the source and the
                            // resized image on disk.
                            Glide.with(getActivity())
                                    .load(url)
                                    .thumbnail(0.5f)
                                    .crossFade()
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .into(ivSetup);
                        }

                        // Example: ["Line up", "Pass"] becomes "1. Line up\n\n2. Pass\n\n",
                        // numbered from 1 and with the trailing blank line kept; no list gives "".
                        String instruction = "";
                        List<String> instructions = drillObj.getList("instruction");
                        for (int i = 0; instructions != null && i < instructions.size(); i++) {
                            instruction += String.format("%d. %s\n\n", i + 1, instructions.get(i));
                        }
                        tvInstruction.setText(instruction);
                    } else {
                        if (e != null) {
                            Log.i("parse-exception", "Parsing Exception - " + e.getMessage() + " - "
                                    + new Throwable().getStackTrace()[0].getFileName() + " - "
                                    + new Throwable().getStackTrace()[0].getLineNumber());
                        }
                        // This also runs when the query succeeds but finds no drill, so a missing
                        // drill shows the same network message.
                        UIHelper.showToast(getActivity(), "Please check your network state and try again.");
                    }
                }
            });
        }
    }
}
