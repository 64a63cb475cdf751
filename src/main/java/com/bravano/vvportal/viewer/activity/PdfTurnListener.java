/*
 * Moves the page-turn shadow. During a transform the shadow is fully opaque and shifted by the
 * drag offset plus shadowWidth; when the transform ends the shadow is hidden and bookState.turning
 * is cleared.
 */
package com.bravano.vvportal.viewer.activity;

import android.view.View;

import com.bravano.vvportal.viewer.pdf.turning.PagerListener;

class PdfTurnListener implements PagerListener {
    final EpubActivity activity;

    PdfTurnListener(EpubActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageTransformEnd() {
        activity.shadowView.setAlpha(0.0f);
        activity.bookState.turning = false;
    }

    @Override
    public void onPageTransform(View view, float deltaX) {
        activity.shadowView.setAlpha(1.0f);
        activity.shadowView.setTranslationX(deltaX + activity.shadowWidth);
    }
}
