package com.bravano.vvportal.customview;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Turns a single tap on a VideoSurfaceParent into its listener's onSurfaceClick.
 */
class SurfaceTapListener extends GestureDetector.SimpleOnGestureListener {

    final VideoSurfaceParent parent;

    SurfaceTapListener(VideoSurfaceParent parent) {
        this.parent = parent;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        if (parent.gestureListener != null) {
            parent.gestureListener.onSurfaceClick();
        }
        return true;
    }
}
