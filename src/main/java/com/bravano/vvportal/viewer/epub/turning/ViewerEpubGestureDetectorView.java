/*
 * A RelativeLayout that passes every touch event to a GestureDetector driven by an
 * EpubGestureListener built with this view. It still dispatches each event normally afterwards, so
 * child views receive the same touches. Helpers let the listener test whether a tap falls in the
 * middle zone of the view, and whether the registered EpubTurningCallback claims the point as a
 * link or as handled.
 */
package com.bravano.vvportal.viewer.epub.turning;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class ViewerEpubGestureDetectorView extends RelativeLayout {

	private GestureDetector gestureDetector;
	private final float edgeRatio = 0.2f;
	int viewWidth;
    EpubTurningCallback gestureListener;
	
	public ViewerEpubGestureDetectorView(Context a_context, AttributeSet attrs) {
		super(a_context, attrs);
		gestureDetector = new GestureDetector(a_context, new EpubGestureListener(this));
		this.setFocusable(true);
		this.setClickable(true);
		this.setEnabled(true);
		this.setLongClickable(true);
	}

    /**
     * True only strictly inside the middle 60% of the width: with viewWidth 1000, x must be
     * between 200 and 800. If viewWidth is still 0, this always returns false.
     */
    boolean isInMiddleZone(float x) {
		if(x > viewWidth * edgeRatio && x < viewWidth * (1 - edgeRatio)) {
			return true;
		}
        return false;
	}

    final boolean isGestureHandled(float x, float y) {
        // With no callback registered, this reports the gesture as not handled.
        return gestureListener != null && (gestureListener.isLinkTouched(x, y) || gestureListener.isTouchHandled(x, y));
    }

    private boolean handleTouchEvent(MotionEvent event) {
        boolean result = gestureDetector.onTouchEvent(event);

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            default:
                break;
        }
        return result;
	}
	
	public boolean dispatchTouchEvent(MotionEvent event) {
		// The width is read lazily on touch because it is 0 before layout. It is read again only
		// while it is still 0.
		if (viewWidth == 0) viewWidth = getWidth();
		handleTouchEvent(event);
		return super.dispatchTouchEvent(event);
	}

    public void setViewerEpubGestureListener(EpubTurningCallback a_listener) {
        gestureListener = a_listener;
    }
}
