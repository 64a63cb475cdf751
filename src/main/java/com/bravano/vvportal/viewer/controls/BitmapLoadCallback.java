/*
 * Handles a successful Volley bitmap reply. It caches the bitmap in memory and on disk under its
 * key, then shows it only while the fragment's background view is still tagged with that key, so a
 * late reply for an older image is cached but not displayed.
 */
package com.bravano.vvportal.viewer.controls;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.android.volley.Response;
import com.bravano.vvportal.MyApplication;

class BitmapLoadCallback implements Response.Listener<Bitmap> {

    final String key;
    final AudioInfoFragment holder;

    BitmapLoadCallback(AudioInfoFragment holder, String key) {
        this.holder = holder;
        this.key = key;
    }

    @Override
    public void onResponse(Bitmap bitmap) {
        String currentKey = (String) holder.ivBg.getTag();

        MyApplication.instance.memoryCache.putBitmap(key, bitmap);
        MyApplication.instance.diskCache.putBitmap(key, bitmap);

        if (!TextUtils.isEmpty(currentKey) && currentKey.equals(key)) {
            holder.ivBg.setImageBitmap(bitmap);
        }
    }
}
