/*
 * Scales a cover bitmap off the UI thread with ImageLoader.scaleBitmap. On the UI thread it then
 * stores the result as the viewer data fragment's cover and shows it in the activity's blurView; a
 * null result changes nothing.
 */
package com.bravano.vvportal.viewer.activity;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.bravano.vvportal.image.ImageLoader;

class BitmapScaleTask extends AsyncTask<Bitmap, Void, Bitmap> {
    final MultimediaActivity activity;

    public BitmapScaleTask(MultimediaActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    protected Bitmap doInBackground(Bitmap... params) {
        return ImageLoader.scaleBitmap(params[0], 1, 3);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (bitmap != null) {
            activity.getViewerDataFragment().setCover(bitmap);
            activity.blurView.setImageBitmap(bitmap);
        }
    }
}
