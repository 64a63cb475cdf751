/*
 * Loads a book cover for MultimediaActivity. doInBackground reads the disk cache under bookKey,
 * and onPostExecute passes the result to onBitmapLoaded on the UI thread. A cached bitmap goes
 * into the memory cache, is reported to viewerCallback when one is set, and is handed to
 * scaleBlurBitmap. On a miss, a Volley request is queued whose ImageResponseListener and
 * ImageErrorListener finish the same steps or fall back to the default background.
 */
package com.bravano.vvportal.viewer.activity;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageRequest;
import com.bravano.vvportal.MyApplication;

class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {
    final MultimediaActivity activity;
    private final String bookKey;
    private final String imageUrl;

    public ImageLoadTask(MultimediaActivity activity, String bookKey, String imageUrl) {
        super();
        this.activity = activity;
        this.bookKey = bookKey;
        this.imageUrl = imageUrl;
    }

    private void loadFromNetwork(String imageUrl, String bookKey) {
        // Max width and height of 0 make Volley decode the image at full size; ARGB_8888 keeps
        // full colour depth for the later blur.
        ImageRequest imageRequest = new ImageRequest(
                imageUrl,
                new ImageResponseListener(this, bookKey),
                0, 0, ImageView.ScaleType.CENTER_CROP, Bitmap.Config.ARGB_8888,
                new ImageErrorListener(this));
        MyApplication.instance.requestQueue.add(imageRequest);
    }

    protected Bitmap loadFromCache(String... params) {
        return MyApplication.instance.diskCache.getBitmap(bookKey);
    }

    protected void onBitmapLoaded(Bitmap bitmap) {
        if (bitmap != null) {
            MyApplication.instance.memoryCache.putBitmap(bookKey, bitmap);

            if (activity.viewerCallback != null)
                activity.viewerCallback.onCoverLoaded(bitmap);

            activity.scaleBlurBitmap(bitmap);
        } else {
            // Cache miss: only now does the network request go out, keyed by the same bookKey so a
            // success fills the caches this task reads.
            loadFromNetwork(imageUrl, bookKey);
        }
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        return loadFromCache(params);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        onBitmapLoaded(bitmap);
    }
}
