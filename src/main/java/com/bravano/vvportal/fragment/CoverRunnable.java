/*
 * Posted by loadCachedCover to put a restored cover bitmap in the adapter header without forcing
 * an update.
 */
package com.bravano.vvportal.fragment;

import android.graphics.Bitmap;

class CoverRunnable implements Runnable {
    final BookshelfFragment fragment;
    final Bitmap bitmap;

    CoverRunnable(BookshelfFragment fragment, Bitmap bitmap) {
        this.fragment = fragment;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        fragment.adapter.updateHeaderBitmap(bitmap, false);
    }
}
