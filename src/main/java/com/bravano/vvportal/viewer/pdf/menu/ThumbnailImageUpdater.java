package com.bravano.vvportal.viewer.pdf.menu;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Runs on the fragment's handler to show a decoded thumbnail. FIT_XY replaces the placeholder's
 * CENTER_INSIDE. A view rebound to another page since the post keeps its own image.
 */
class ThumbnailImageUpdater implements Runnable {

    final ThumbnailViewHolder holder;
    final ImageView view;
    final Bitmap bitmap;
    final String key;

    ThumbnailImageUpdater(ThumbnailViewHolder holder, ImageView view, Bitmap bitmap, String key) {
        this.holder = holder;
        this.view = view;
        this.bitmap = bitmap;
        this.key = key;
    }

    @Override
    public void run() {
        if (key.equals(view.getTag())) {
            view.setImageBitmap(bitmap);
            view.setScaleType(ImageView.ScaleType.FIT_XY);
        }
    }
}
