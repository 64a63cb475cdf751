package com.bravano.vvportal.image;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.bravano.vvportal.logs.ErrorLogger;

/**
 * Blurs a bitmap off the main thread. Executed with (radius, downScale, bitmap); the result goes
 * to the callback with the task's id and key, so the caller can tell whether its view still
 * shows that image.
 */
public class BlurImageTask extends AsyncTask<Object, Void, Bitmap> {
    private final int taskId;
    private final String key;
    private final BlurImageTaskRunnable callback;

    public BlurImageTask(int taskId, String key, BlurImageTaskRunnable callback) {
        this.taskId = taskId;
        this.key = key;
        this.callback = callback;
    }

    @Override
    protected Bitmap doInBackground(Object... params) {
        try {
            int radius = (Integer) params[0];
            int downScale = (Integer) params[1];
            return ImageLoader.blurBitmap((Bitmap) params[2], radius, downScale);
        } catch (Exception e) {
            ErrorLogger.log(e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (callback != null) {
            callback.onBlurImageLoaded(taskId, key, bitmap);
        }
    }
}
