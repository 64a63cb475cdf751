package com.bravano.vvportal.viewer.pdf.turning;

import android.view.View;

/**
 * Told by PagerOptions while a page turns (the turning page's offset in pixels) and when the turn
 * has ended.
 */
public interface PagerListener {
    void onPageTransform(View view, float positionOffset);

    void onPageTransformEnd();
}
