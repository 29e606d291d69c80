/*
 * Fills one playbook detail row from a Bundle that may hold "Title" and "Image" strings. The
 * holder stored as the view's tag is reused when present. Each part is hidden when its value is
 * null or empty, so a row shows only what the bundle supplies, and a null bundle hides both.
 */
package com.welnetec.BPP.V2.ui.viewbinders;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.common.base.Strings;
import com.welnetec.BPP.V2.R;
import com.welnetec.BPP.V2.ui.viewholders.BaseViewHolder;
import com.welnetec.BPP.V2.ui.viewholders.PlaybookDetailHolder;

public class PlaybookDetailBinder extends ViewBinder<Bundle> {

    private Context mContext;

    public PlaybookDetailBinder(Context ctx) {
        super(R.layout.playbook_detail_item);
        mContext = ctx;
    }

    @Override
    public BaseViewHolder createViewHolder(View v) {
        return new PlaybookDetailHolder(v);
    }

    @Override
    public void bindView(Bundle bundle, int position, int groupPosition, View view, Activity act) {
        PlaybookDetailHolder h;

        // A recycled row carries its holder as its tag; a fresh view gets a new holder built over
        // it.
        if (view.getTag() != null) {
            h = (PlaybookDetailHolder) view.getTag();
        } else {
            h = new PlaybookDetailHolder(view);
        }


        // Both views are set to GONE so a recycled row does not keep the previous row's title or
        // image.
        if (bundle == null) {
            h.tvTitle.setVisibility(View.GONE);
            h.ivImage.setVisibility(View.GONE);

        } else {
            String title = bundle.getString("Title");
            String image = bundle.getString("Image");

            if (Strings.isNullOrEmpty(title)) {
                h.tvTitle.setVisibility(View.GONE);
            } else {
                h.tvTitle.setVisibility(View.VISIBLE);
                // Only the titles "setup" and "execution", in any letter case, are underlined by
                // wrapping them in u tags; for example "Setup" shows as an underlined "Setup",
                // while "Notes" is set as plain text.
                if (title.equalsIgnoreCase("setup") || title.equalsIgnoreCase("execution")) {
                    h.tvTitle.setText(Html.fromHtml("<u>" + title + "</u>"));
                } else {
                    h.tvTitle.setText(title);
                }
            }

            if (Strings.isNullOrEmpty(image)) {
                h.ivImage.setVisibility(View.GONE);
            } else {
                h.ivImage.setVisibility(View.VISIBLE);
                // The image string is loaded as a URL or path. A half-size thumbnail shows first,
                // the full image cross-fades in, and both source and resized results are kept in
                // the disk cache.
                Glide.with(mContext)
                        .load(image)
                        .thumbnail(0.5f)
                        .crossFade()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(h.ivImage);
            }
        }
    }
}
