package com.bravano.vvportal.viewer.activity;

import android.graphics.Bitmap;

import com.android.volley.Response;
import com.bravano.vvportal.MyApplication;

/**
 * Volley success callback for the cover request started by ImageLoadTask. It stores the bitmap
 * under the given key in both caches, so a later ImageLoadTask finds it on disk, then notifies
 * viewerCallback if set and starts the blur scaling.
 */
class ImageResponseListener implements Response.Listener<Bitmap> {
    final ImageLoadTask task;
    final String url;

    ImageResponseListener(ImageLoadTask task, String url) {
        this.task = task;
        this.url = url;
    }

    @Override
    public void onResponse(Bitmap bitmap) {
        MyApplication.instance.memoryCache.putBitmap(url, bitmap);
        MyApplication.instance.diskCache.putBitmap(url, bitmap);

        if (task.activity.viewerCallback != null)
            task.activity.viewerCallback.onCoverLoaded(bitmap);

        task.activity.scaleBlurBitmap(bitmap);
    }
}
