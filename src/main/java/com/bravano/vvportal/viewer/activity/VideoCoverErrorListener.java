package com.bravano.vvportal.viewer.activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Volley error listener for the video cover request. Its callback takes no action, so the cover
 * view stays as it was.
 */
class VideoCoverErrorListener implements Response.ErrorListener {
    final PDFVideoActivity activity;

    VideoCoverErrorListener(PDFVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {

    }
}
