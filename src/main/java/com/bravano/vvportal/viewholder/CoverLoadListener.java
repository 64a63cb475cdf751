/*
 * Receives a cover bitmap downloaded by Volley and stores it in both the memory cache and the disk
 * cache, keyed by the MD5 of the cover URL. Then, only if the image view is still tagged with that
 * URL, it shows the bitmap and asks the holder to update the blurred backdrop.
 */
package com.bravano.vvportal.viewholder;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.android.volley.Response;
import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.helper.Md5Util;
import com.zjupress.aHsBsV1.R;

class CoverLoadListener implements Response.Listener {

    final SeriesDetailHolder holder;
    final String cover;
    final ImageView imageView;

    CoverLoadListener(SeriesDetailHolder itemHolder, String cover, ImageView imageView) {
        this.holder = itemHolder;
        this.cover = cover;
        this.imageView = imageView;
    }

    @Override
    public void onResponse(Object o) {
        saveToCache((Bitmap) o);
    }

    public void saveToCache(Bitmap bitmap) {
        // The bitmap is cached before the tag check, so the download still benefits the next bind
        // of the same cover even when this view has moved on.
        MyApplication.instance.memoryCache.put(Md5Util.md5Hex(cover), bitmap);
        MyApplication.instance.diskCache.putBitmap(Md5Util.md5Hex(cover), bitmap);
        String tag = (String) imageView.getTag(R.id.book_set_goods_channel_cover);
        if (TextUtils.isEmpty(tag) || !tag.equals(cover)) {
            return;
        }
        imageView.setImageBitmap(bitmap);
        holder.applyBlur(bitmap, cover);
    }
}
