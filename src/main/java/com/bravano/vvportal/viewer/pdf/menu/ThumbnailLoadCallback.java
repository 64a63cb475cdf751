/*
 * Receives a decoded thumbnail, which may be null, together with its cache key and the image view
 * it was requested for.
 */
package com.bravano.vvportal.viewer.pdf.menu;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface ThumbnailLoadCallback {

    public void onThumbnailLoaded(String key, Bitmap bitmap, ImageView view);
}
