package com.bravano.vvportal.viewer.pdf.menu;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Runs on the fragment's handler to show a decoded thumbnail. FIT_XY replaces the placeholder's
 * CENTER_INSIDE.
 */
class ThumbnailImageUpdater implements Runnable {

    final ThumbnailViewHolder holder;
    final ImageView view;
    final Bitmap bitmap;

    ThumbnailImageUpdater(ThumbnailViewHolder holder, ImageView view, Bitmap bitmap) {
        this.holder = holder;
        this.view = view;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        view.setImageBitmap(bitmap);
        view.setScaleType(ImageView.ScaleType.FIT_XY);
    }
}
