/*
 * On a successful cover download, saves the bitmap to imageLocalPath through saveCoverImage, then
 * shows it in coverImage.
 */
package com.bravano.vvportal.viewer.activity;

import android.graphics.Bitmap;

import com.android.volley.Response;

class VideoCoverResponseListener implements Response.Listener<Bitmap> {
    final PDFVideoActivity activity;

    VideoCoverResponseListener(PDFVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Bitmap cover) {
        activity.saveCoverImage(activity.imageLocalPath, cover);
        activity.coverImage.setImageBitmap(cover);
    }
}
