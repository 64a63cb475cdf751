/*
 * Runs the second stage of the cover lookup that SeriesDetailHolder.loadCover starts: it reads the
 * bitmap from the disk cache off the main thread, keyed by the MD5 of the cover URL. On a hit, it
 * copies the bitmap into the memory cache and updates the cover and blur views whose tags still
 * match the URL. On a miss, it falls back to requestCoverImage for a network download.
 */
package com.bravano.vvportal.viewholder;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.helper.Md5Util;
import com.zjupress.aHsBsV1.R;

class CoverLoadTask extends AsyncTask<String, Void, Bitmap> {

    final SeriesDetailHolder holder;
    private final String cover;

    public CoverLoadTask(SeriesDetailHolder holder, String cover) {
        this.holder = holder;
        this.cover = cover;
    }

    @Override
    protected Bitmap doInBackground(String... strings) {
        // The varargs are ignored; the URL comes from the constructor.
        return MyApplication.instance.diskCache.getBitmap(Md5Util.md5Hex(cover));
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        super.onPostExecute(bitmap);
        if (bitmap != null) {
            MyApplication.instance.memoryCache.put(Md5Util.md5Hex(cover), bitmap);
            if (holder.coverImage != null) {
                String tag = (String) holder.coverImage.getTag(R.id.book_set_goods_channel_cover);
                if (!TextUtils.isEmpty(tag) && tag.equals(cover)) {
                    holder.coverImage.setImageBitmap(bitmap);
                }
            }
            if (holder.blurImage != null) {
                String tag = (String) holder.blurImage.getTag(R.id.book_set_goods_channel_cover);
                if (!TextUtils.isEmpty(tag) && tag.equals(cover)) {
                    holder.applyBlur(bitmap, tag);
                }
            }
        } else {
            // A null disk result starts a network request; the tag check happens later, in the
            // response listeners.
            holder.requestCoverImage(holder.coverImage, cover);
        }
    }
}
