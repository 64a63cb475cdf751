package com.bravano.vvportal.image;

import android.graphics.Bitmap;

/**
 * Told on the main thread when a BlurImageTask ends: the task's id, the key it was started with
 * and the blurred bitmap (null when blurring failed).
 */
public interface BlurImageTaskRunnable {
    void onBlurImageLoaded(int taskId, String key, Bitmap blurBitmap);
}
