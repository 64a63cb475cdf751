/*
 * Handles a failed network request for a SeriesDetailHolder cover. If the image view is still
 * tagged with the same cover URL, it shows the default series colour and calls applyBlur with a
 * null bitmap; in landscape that puts the same colour in the blur view when no cached blur exists.
 */
package com.bravano.vvportal.viewholder;

import android.text.TextUtils;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zjupress.aHsBsV1.R;

class CoverErrorListener implements Response.ErrorListener {

    final SeriesDetailHolder holder;
    final ImageView imageView;
    final String cover;

    CoverErrorListener(SeriesDetailHolder itemHolder, ImageView imageView, String cover) {
        this.holder = itemHolder;
        this.imageView = imageView;
        this.cover = cover;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        String tag = (String) imageView.getTag(R.id.book_set_goods_channel_cover);
        // RecyclerView may have rebound this view to another series while the request ran;
        // comparing the tag with the cover URL keeps a late failure from changing that row.
        if (TextUtils.isEmpty(tag) || !tag.equals(cover)) {
            return;
        }
        imageView.setImageResource(R.color.bg_series_def);
        holder.applyBlur(null, cover);
    }
}
