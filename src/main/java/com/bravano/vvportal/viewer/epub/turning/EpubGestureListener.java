/*
 * Turns touch gestures from a GestureDetector into page-turning callbacks on the host view's
 * gestureListener. A tap in the left fifth of the width goes back a page and a tap in the right
 * fifth goes forward. A confirmed single tap in the middle zone becomes a center tap. Each tap is
 * first offered to the view's isGestureHandled check and is dropped here if that check claims it.
 * Down and long-press events are passed on whenever a listener is set.
 */
package com.bravano.vvportal.viewer.epub.turning;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * EPUB 手势监听器，负责处理单击、长按等手势事件并转发给宿主
 */
class EpubGestureListener extends GestureDetector.SimpleOnGestureListener {

    final ViewerEpubGestureDetectorView view;

    EpubGestureListener(ViewerEpubGestureDetectorView view) {
        this.view = view;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        if (view.gestureListener != null) {
            view.gestureListener.onDown(e.getX(), e.getY());
        }
        // Returning true lets the detector keep tracking the sequence, so later tap and long-press
        // callbacks arrive.
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        if (view.gestureListener != null) {
            view.gestureListener.onLongPress(e);
        }
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        boolean handled = false;
        if (view.isInMiddleZone(e.getX()) && !view.isGestureHandled(e.getX(), e.getY())) {
            if (view.gestureListener != null) {
                view.gestureListener.onCenterTap();
            }
            handled = true;
        }
        return handled;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        boolean handled = false;
        final float x = e.getX();
        // With viewWidth 1000, x below 200 turns back and x above 800 turns forward; taps in
        // between return false here.
        if (x < view.viewWidth * 0.2F) {
            if (!view.isGestureHandled(e.getX(), e.getY())) {
                if (view.gestureListener != null) {
                    view.gestureListener.onPreviousPage();
                }
                handled = true;
            }
        } else if (x > view.viewWidth * 0.8F) {
            if (!view.isGestureHandled(e.getX(), e.getY())) {
                if (view.gestureListener != null) {
                    view.gestureListener.onNextPage();
                }
                handled = true;
            }
        }
        return handled;
    }
}
