/*
 * Shows one play's details, fetched by name from the Parse "playbook" class. The name comes in the
 * "Name" argument. onViewCreated queries in the background and, on success, turns the first
 * matching row into a list of Bundles, each with a Title and an optional Image key, which the
 * binder draws. In the mini layout a share button renders every row of that list into one tall
 * image, writes it as a JPEG and hands it to a share chooser. The adapter stays null until the
 * query returns, so sharing before then fails with a toast.
 */
package com.welnetec.BPP.V2.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.common.base.Strings;
import com.welnetec.BPP.V2.HomeActivity;
import com.welnetec.BPP.V2.R;
import com.welnetec.BPP.V2.helpers.UIHelper;
import com.welnetec.BPP.V2.ui.adapters.ArrayListAdapter;
import com.welnetec.BPP.V2.ui.viewbinders.PlaybookDetailBinder;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class PlaybookDetailFragment extends BaseFragment{

	ListView lvPlaybookDetail;	
	/**
	 * The name starts empty, and onViewCreated skips the query when no name was passed.
	 */
	String mName = "";

	ArrayListAdapter<Bundle> mAdapter;

    ImageButton btnShare;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		Bundle b = getArguments();        
        if(b != null){
        	mName = b.getString("Name");
        }

        View rootView = null;
        // This is the same fixed-literal test as in PlaybookContainerFragment and onViewCreated.
        // It picks the layout with a title and a share button, and btnShare is wired only in this
        // layout.
        if ("com.welnetec.BaseBP.V2".contains("OffensePlaybook")){
            //init view mini play
            rootView = inflater.inflate(R.layout.fragment_playbook_detail_mini, container, false);
            lvPlaybookDetail = (ListView) rootView.findViewById(R.id.lvPlaybookDetail);
            TextView tvTitle = (TextView) rootView.findViewById(R.id.tv_playbook_name);
            tvTitle.setText(mName);
            btnShare = (ImageButton) rootView.findViewById(R.id.btn_share);
            btnShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bitmap shareBitmap = getWholeListViewItemsToBitmap();
                    if (shareBitmap == null){
                        UIHelper.showToast(getActivity(), "Failed to share. Please try again");
                    }else{
                        // The file goes at the root of external storage and is named by
                        // System.currentTimeMillis, so each share writes a new file.
                        String f = Environment.getExternalStorageDirectory().toString() + File.separator + String.valueOf(System.currentTimeMillis()) + ".jpg";
                        File file = new File(f);
                        // The try block closes the stream. On any write failure the toast shows
                        // and the method returns before an intent is built.
                        try (OutputStream fout = new FileOutputStream(file))
                        {
                            shareBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fout);
                            fout.flush();
                        }
                        catch (FileNotFoundException e)
                        {
                            e.printStackTrace();
                            UIHelper.showToast(getActivity(), "Failed to share. Please try again");
                            return;
                        }
                        catch (IOException e)
                        {
                            UIHelper.showToast(getActivity(), "Failed to share. Please try again");
                            return;
                        }
                        // This is a plain file URI, and the read grant flag below lets the
                        // receiving app open it.
                        Uri clipboardUri = Uri.fromFile(file);

                        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                        sharingIntent.setType("image/jpeg");
                        sharingIntent.putExtra(Intent.EXTRA_TEXT, "Check out \""+mName+"\" from my new app - " + getString(R.string.app_name) + " on www.playbook-app.example");
                        sharingIntent.putExtra(Intent.EXTRA_STREAM, clipboardUri);
                        sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivity(Intent.createChooser(sharingIntent, "Share via"));

                    }

                }
            });
        }else {
            //init view play
            rootView = inflater.inflate(R.layout.fragment_playbook_detail, container, false);
            lvPlaybookDetail = (ListView) rootView.findViewById(R.id.lvPlaybookDetail);
        }
		
		return rootView;   
	}

	/**
	 * Renders every adapter row off-screen, not just the visible ones, and stacks the rows top to
	 * bottom. Each row gets a fresh view measured at the list's width with unbounded height, so it
	 * keeps its natural size, and the heights are summed for the output. For rows 120, 300 and 80
	 * px tall, the image is 500 px high and the rows are drawn at y = 0, 120 and 420. The method
	 * returns null when nothing is loaded.
	 */
	private Bitmap getWholeListViewItemsToBitmap()
	{
		ListView listview = lvPlaybookDetail;

		ListAdapter adapter = mAdapter;
		// nothing loaded yet: no image to share
		if (adapter == null || adapter.getCount() == 0) {
			return null;
		}
		int itemscount = adapter.getCount();
		int allitemsheight = 0;
		List<Bitmap> bmps = new ArrayList<Bitmap>();

		listview.setDrawingCacheEnabled(true);
		listview.buildDrawingCache(true);

		for (int i = 0; i < itemscount; i++)
		{
			View childView = adapter.getView(i, null, listview);
			childView.measure(
					View.MeasureSpec.makeMeasureSpec(listview.getWidth(), View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

			// A view that was never attached to a window has no size until it is laid out here,
			// and without this its drawing cache would be empty.
			childView.layout(0, 0, childView.getMeasuredWidth(), childView.getMeasuredHeight());
			childView.setDrawingCacheEnabled(true);
			childView.buildDrawingCache();
			bmps.add(childView.getDrawingCache());
			allitemsheight += childView.getMeasuredHeight();
		}

		// ARGB_8888 takes four bytes per pixel, so a capture 1080 px wide and 500 px tall uses
		// about 2.2 MB.
		Bitmap bigbitmap = Bitmap.createBitmap(listview.getMeasuredWidth(), allitemsheight, Bitmap.Config.ARGB_8888);
		Canvas bigcanvas = new Canvas(bigbitmap);

		// The white fill shows through any transparent parts of a row, since JPEG has no alpha
		// channel.
		bigcanvas.drawColor(Color.WHITE);

		Paint paint = new Paint();
		int iHeight = 0;

		for (int i = 0; i < bmps.size(); i++)
		{
			Bitmap bmp = bmps.get(i);
			if (bmp != null){
				bigcanvas.drawBitmap(bmp, 0, iHeight, paint);
				iHeight += bmp.getHeight();
				// Each row bitmap is freed as soon as it has been copied into the big image.
				bmp.recycle();
			}
		}
		for (int i = 0; i < itemscount; i++)
		{
			adapter.getView(i, null, listview).setDrawingCacheEnabled(false);
		}
		listview.setDrawingCacheEnabled(false);

		return bigbitmap;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

        if (!"com.welnetec.BaseBP.V2".contains("OffensePlaybook")){
            setTitle(mName);
            ((HomeActivity) getActivity()).getSupportActionBar().show();
            ((HomeActivity) getActivity()).setFragmentLevel();
        }

		// The query runs only when a name was given; otherwise the list stays empty and mAdapter
		// stays null.
		if(!Strings.isNullOrEmpty(mName)){
			loadingStarted();

			ParseQuery<ParseObject> query = ParseQuery.getQuery("playbook");
			query.whereEqualTo("name", mName);

			Log.i("parse-start", "Entering findInBackground - " + new Throwable().getStackTrace()[0].getFileName() + " - "
					+ new Throwable().getStackTrace()[0].getLineNumber());

			query.findInBackground(new FindCallback<ParseObject>() {

				public void done(List<ParseObject> list, ParseException e) {

					Log.i("parse-end", "Called FindCallback done - " + new Throwable().getStackTrace()[0].getFileName() + " - "
							+ new Throwable().getStackTrace()[0].getLineNumber());

					// This runs before any result check, so the loading indicator also ends on
					// errors and empty results. Only the first matching row is used, and only
					// while the screen still has its activity.
					loadingFinished();

					if(e != null){
						Log.i("parse-exception", "Parsing Exception - " + e.getMessage() + " - "
								+ new Throwable().getStackTrace()[0].getFileName() + " - "
								+ new Throwable().getStackTrace()[0].getLineNumber());
						e.printStackTrace();
					}else if(list != null && list.size() >= 1 && getActivity() != null){

						ParseObject object = list.get(0);

						if(object != null){
							List<Bundle> bundles = new ArrayList<Bundle>();

							Bundle b = new Bundle();
							b.putString("Title", getActivity().getString(R.string.setup_underline));
							bundles.add(b);

							b = new Bundle();
							b.putString("Title", object.getString("setupdesc"));
							bundles.add(b);

							b = new Bundle();
							// The setup steps become one numbered block: for example, ["Set
							// bases", "Stand in"] gives "1. Set bases\n2. Stand in\n". With no
							// steps the Bundle is still added, but without a Title.
							List<String> strs = object.getList("setup");
							String strSetup = "";
							if(strs != null && strs.size() > 0){
								for(int i = 0; i < strs.size(); i++){
									strSetup += String.format("%d. %s\n", i + 1, strs.get(i));
								}
								b.putString("Title", strSetup);
							}
							bundles.add(b);

							b = new Bundle();
							b.putString("Title", getActivity().getString(R.string.execution_underline));
							bundles.add(b);

							b = new Bundle();
							b.putString("Title", object.getString("executiondesc"));
							bundles.add(b);

							// Each execution step becomes its own row. Step i, counting from 1,
							// reads its diagram from the field d{i}_new, so the second step looks
							// up d2_new; a row without that field gets no Image.
							strs = object.getList("execution");
							if(strs != null && strs.size() > 0){
								for(int i = 0; i < strs.size(); i++){
									b = new Bundle();
									String str = strs.get(i); 

									b.putString("Title", String.format("Diagram %d. \n %s", (i + 1), str));

									
									if(object.has(String.format("d%d_new", (i+1))))
									{
										b.putString("Image", object.getParseFile(String.format("d%d_new", (i + 1))).getUrl());
									}
									bundles.add(b);
								}
							}

							// The adapter is created only here, and the share button checks for it
							// before rendering.
							mAdapter = new ArrayListAdapter<Bundle>(getActivity(), new PlaybookDetailBinder(getActivity()));
							mAdapter.addAll(bundles);

							lvPlaybookDetail.setAdapter(mAdapter);
						}
					}
				}
			});
		}
	}
}
