/*
 * Volley failure callback for an ImageLoadTask cover request: it makes the task's activity show
 * its default background.
 */
package com.bravano.vvportal.viewer.activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class ImageErrorListener implements Response.ErrorListener {
    final ImageLoadTask task;

    ImageErrorListener(ImageLoadTask task) {
        this.task = task;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        task.activity.showDefaultBackground();
    }
}
