/*
 * Receives a rendered page tile with its position and the view size.
 */
package com.bravano.vvportal.viewer.controls;

import android.graphics.Bitmap;

public interface PageRenderCallback {
    void onPageRendered(int left, int top, int width, int height, Bitmap bitmap);
}
