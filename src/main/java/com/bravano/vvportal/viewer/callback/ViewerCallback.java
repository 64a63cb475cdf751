/*
 * Viewer event callbacks: page change with section total, cover loaded, link clicked.
 */
package com.bravano.vvportal.viewer.callback;

import android.graphics.Bitmap;

public interface ViewerCallback {
    void onPageChanged(int totalSection);

    void onCoverLoaded(Bitmap bmpCover);

    void onLinkClicked(String key, String val, String plainText);
}
