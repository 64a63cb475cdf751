package com.bravano.vvportal.viewer.pdf.turning;

import android.view.MotionEvent;

/**
 * The reader's gestures over the page, from ViewerBookGestureDetectorView: taps, flings, and the
 * pinch and drag that zoom into a page.
 */
public interface GestureListener {
    /** Returns whether the tap was used (by a link or the zoomed page). */
    boolean onSingleTap(float positionX, float positionY);

    void onGestureDown(MotionEvent event);

    void onFling(float x, float y);

    void onScaleBegin(float focusX, float focusY);

    void onScale(float value, float focusX, float focusY);

    void onScrollBegin(float dx, float dy);

    void onScroll(float dx, float dy);

    void onTouchDown();

    void onTouchUp();
}
