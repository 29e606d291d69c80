/*
 * Shows one drill's details, looked up by the name passed in the "DrillName" argument.
 * onCreateView inflates one of two layouts: a compact one that adds a share button and scroll
 * view, or the full one. It then binds the text and image views and a play button that opens the
 * drill's video. onViewCreated reads the name, sets the title and calls loadDetails, which queries
 * Parse for the "drill" row with that name and fills the views when the answer arrives. drillObj
 * stays null until then, so the play button does nothing before the load finishes.
 */
package com.welnetec.BPP.V2.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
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

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

/**
 * Drill detail fragment
 *
 */
public class DrillDetailFragment extends BaseFragment {

    /**
     * Bound in onCreateView and written from the query callback in loadDetails, so binding must
     * come first.
     */
    TextView tvPurpose;
    TextView tvSetup;
    TextView tvInstruction;
    TextView tvCoachEmphasis;
    ImageView ivSetup;
    ImageView ivPlayVideo;
    /**
     * Set from the arguments in onViewCreated; used as the query key and in the share text.
     */
    String drillName;
    /**
     * First matching drill row from the query; null until loadDetails succeeds.
     */
    ParseObject drillObj;
    View rootView;
    /**
     * Bound only in the compact layout; in the full layout this and svDD stay null.
     */
    ImageButton btnShare;
    /**
     * The scroll view whose whole content is captured for sharing.
     */
    ScrollView svDD;



    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The compact layout is used only when the package literal contains one of the four
        // drill-set names. The same test is repeated in onViewCreated, and the two must agree,
        // because the tv_drill_name view exists only in the compact layout.
        if("com.welnetec.BaseBP.V2".contains("ShootingDrills") || "com.welnetec.BaseBP.V2".contains("DefenseDrills") || "com.welnetec.BaseBP.V2".contains("DribblingDrills") || "com.welnetec.BaseBP.V2".contains("OffenseDrills")) {

            rootView = inflater.inflate(R.layout.fragment_drill_detail_mini, container, false);
            btnShare = (ImageButton) rootView.findViewById(R.id.btn_share);
            svDD = (ScrollView)rootView.findViewById(R.id.svDrillDetail);

            btnShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    final Bitmap bitmap = getWholeListViewItemsToBitmap();

                    if (bitmap == null) {
                        UIHelper.showToast(getActivity(), "Failed to share. Please try again");

                    } else {
                        // The file is named by the current time in milliseconds, so each share
                        // writes a new file in the root of external storage.
                        String location = Environment.getExternalStorageDirectory().toString() + File.separator + String.valueOf(System.currentTimeMillis()) + ".jpg";
                        File file = new File(location);

                        // try-with-resources closes the stream on every path; 90 is the JPEG
                        // quality on a 0 to 100 scale.
                        try (OutputStream fout = new FileOutputStream(file)) {
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fout);
                            fout.flush();

                        } catch (FileNotFoundException e) {

                            e.printStackTrace();
                            UIHelper.showToast(getActivity(), "Failed to share. Please try again");
                            // Returning here keeps a share intent from pointing at a file that was
                            // not written.
                            return;

                        } catch (IOException e) {

                            UIHelper.showToast(getActivity(), "Failed to share. Please try again");
                            return;
                        }


                        Uri uri = Uri.fromFile(file);
                        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                        sharingIntent.setType("image/jpeg");


                        // For a drill named "Jog" this reads: Check out "Jog" from my new app -
                        // followed by the app name and the site.
                        sharingIntent.putExtra(Intent.EXTRA_TEXT, "Check out \"" + drillName +"\" from my new app - " + getString(R.string.app_name) + " on www.drillsapp.example");


                        sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);


                        sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                        startActivity(Intent.createChooser(sharingIntent, "Share via"));
                    }

                }
            });

        } else {
            // The full layout has no share button, so no share listener is set.
            rootView = inflater.inflate(R.layout.fragment_drill_detail, container, false);

        }

        // These ids are looked up after either branch, so both layouts must contain them.
        ivPlayVideo = (ImageView) rootView.findViewById(R.id.ivPlayVideo);
        ivSetup = (ImageView) rootView.findViewById(R.id.ivDrillSetup);
        tvPurpose = (TextView) rootView.findViewById(R.id.tvDrillPurpose);
        tvSetup = (TextView) rootView.findViewById(R.id.tvDrillSetup);
        tvInstruction = (TextView) rootView.findViewById(R.id.tvDrillInstruction);
        tvCoachEmphasis = (TextView) rootView.findViewById(R.id.tvCoachEmphasis);

        ivPlayVideo.setClickable(true);
        ivPlayVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //fullscreen
                if (drillObj != null) {
                    // Only the "video_new" file is played; its URL goes to VideoViewActivity as
                    // the "VideoURL" extra.
                    ParseFile video = drillObj.getParseFile("video_new");
                    if (video != null) {

                        Intent intent = new Intent(getActivity(), VideoViewActivity.class);
                        intent.putExtra("VideoURL", video.getUrl());
                        startActivity(intent);

                    }
                }
            }
        });
        return rootView;
    }

    // Renders the whole scroll view content into a single bitmap
    private Bitmap getWholeListViewItemsToBitmap() {

        // The content height can be larger than the visible height. The scroll view is laid out at
        // full content size so draw renders everything, then restored. For example, an 800 px view
        // over 2400 px of content yields a 2400 px tall bitmap, and is then laid out back to 800.
        // getChildAt(0) is the ScrollView's single child.
        final int heightOfScrollView = svDD.getChildAt(0).getHeight();
        final int widthOfScrollView = svDD.getChildAt(0).getWidth();
        final int oldScrollViewHeight = svDD.getHeight();
        final int oldScrollViewWidth = svDD.getWidth();

        // ARGB_8888 uses 4 bytes per pixel, so 1080 × 2400 content needs about 10 MB.
        Bitmap bm = Bitmap.createBitmap(widthOfScrollView, heightOfScrollView, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);
        svDD.layout(0, 0, widthOfScrollView, heightOfScrollView);
        svDD.draw(canvas);

        // Restores the original bounds; otherwise the view would keep the enlarged layout until
        // the next layout pass.
        svDD.layout(0, 0, oldScrollViewWidth, oldScrollViewHeight);

        return bm;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without arguments drillName stays null and loadDetails does nothing, leaving the views
        // empty.
        Bundle args = getArguments();
        if (args != null) {
            drillName = args.getString("DrillName");
            if("com.welnetec.BaseBP.V2".contains("ShootingDrills") || "com.welnetec.BaseBP.V2".contains("DefenseDrills") || "com.welnetec.BaseBP.V2".contains("DribblingDrills") || "com.welnetec.BaseBP.V2".contains("OffenseDrills")) {

                // The compact layout shows the name in its own title view; the full layout uses
                // setTitle instead.
                TextView tvTitle = (TextView) (view.findViewById(R.id.tv_drill_name));
                tvTitle.setText(drillName);
            }else {
            setTitle(drillName);
            }
        }
        loadDetails();
    }

    private void loadDetails() {
        // A null or empty name skips both the spinner and the query.
        if (!Strings.isNullOrEmpty(drillName)) {
            // Paired with loadingFinished at the top of the callback, which runs on success and on
            // failure.
            loadingStarted();
            ParseQuery<ParseObject> query = ParseQuery.getQuery("drill");
            query.whereEqualTo("drillname", drillName);
            // The log tag and message carry the file name and line taken from the current stack
            // frame.
            Log.i("parse-start", "Entering findInBackground - " + new Throwable().getStackTrace()[0].getFileName() + " - " + String.valueOf(new Throwable().getStackTrace()[0].getLineNumber()));

            query.findInBackground(new FindCallback<ParseObject>() {
                public void done(List<ParseObject> drillDetailObjects, ParseException e) {

                    Log.i("parse-end", "Called FindCallback done - " + new Throwable().getStackTrace()[0].getFileName() + " - " + String.valueOf(new Throwable().getStackTrace()[0].getLineNumber()));

                    loadingFinished();
                    // A query that succeeds but returns no rows falls to the else branch and shows
                    // the same network message as a failure.
                    if (e == null && drillDetailObjects.size() > 0) {
                        //query success
                        drillObj = drillDetailObjects.get(0);
                        if (drillObj != null) {


                            tvPurpose.setText(drillObj.getString("purpose"));
                            // A missing setup is shown as empty text; purpose and coach are passed
                            // through as returned.
                            tvSetup.setText(drillObj.getString("setup") == null ? "" : drillObj.getString("setup"));
                            tvCoachEmphasis.setText(drillObj.getString(("coach")));

                            ParseFile image = drillObj.getParseFile("image_new");
                            // A screen left before the answer has no activity to load into.
                            if (image != null && getActivity() != null) {
                                String imgUrl = image.getUrl();
                                // thumbnail(0.5f) shows a half-resolution version first;
                                // DiskCacheStrategy.ALL caches both the source and the resized
                                // image.
                                Glide.with(getActivity()).load(imgUrl).thumbnail(0.5f).crossFade().diskCacheStrategy(DiskCacheStrategy.ALL).into(ivSetup);
                            }

                            String content = "";
                            List<String> instruction = drillObj.getList("instruction");
                            // Steps are numbered from 1 with a blank line between them, e.g.
                            // ["Jog","Sprint"] → "1. Jog\n\n2. Sprint\n\n"; a drill without
                            // steps gets none.
                            for (int i = 0; instruction != null && i < instruction.size(); i++) {
                                content = content + String.format("%d. %s\n\n", i + 1, instruction.get(i));
                            }
                            tvInstruction.setText(content);
                        }

                    } else {
                        if (e != null) {
                            Log.i("parse-exception", "Parsing Exception - " + e.getMessage() + " - " + new Throwable().getStackTrace()[0].getFileName() + " - " + String.valueOf(new Throwable().getStackTrace()[0].getLineNumber()));
                        }
                        UIHelper.showToast(getActivity(), "Your network state is very poor.\n Please try again.");

                    }
                }
            });

        }
    }

}
