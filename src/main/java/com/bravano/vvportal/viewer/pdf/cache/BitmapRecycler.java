package com.bravano.vvportal.viewer.pdf.cache;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bravano.vvportal.MyApplication;

/**
 * Frees page bitmaps that are no longer shown. The shared blank-page bitmap kept in the app's
 * bitmap cache is never recycled, only taken off the view.
 */
public class BitmapRecycler {
    /** A size in dp-like units scaled by the screen density, rounded to whole pixels. */
    public static int scale(int value, float density) {
        return Math.round(value * (density > 0 ? density : 1f));
    }


    public static void recycle(ImageView view) {
        if (view == null) return;
        Drawable drawable = view.getDrawable();
        view.setImageDrawable(null);
        if (drawable instanceof BitmapDrawable) {
            recycle(((BitmapDrawable) drawable).getBitmap());
        }
    }

    public static void recycle(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) return;
        if (MyApplication.instance.memoryCache != null && bitmap == MyApplication.instance.memoryCache.get("default_page_image_key")) return;
        bitmap.recycle();
    }
}
