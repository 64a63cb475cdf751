/*
 * Routes every touch on the reader's pages to two platform detectors and reports the results to
 * one GestureListener. The scale detector sees each event first, so the scaling flag is already
 * set when the gesture detector handles the same event. BookInfo.isZoomMode decides whether a drag
 * is reported at all, and whether the view keeps the gesture from the pager.
 */
package com.bravano.vvportal.viewer.pdf.turning;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.RelativeLayout;

import com.bravano.vvportal.viewer.pdf.model.BookInfo;

/**
 * Lies over the reader's pages and turns touches into its GestureListener's calls: taps, flings,
 * and the pinch or (while zoomed) drag that zooms into a page. Touches still reach the pager under
 * it, so pages turn by swipe; while zoomed or pinching this view keeps the gesture, which the
 * locked pager does not take.
 */
public class ViewerBookGestureDetectorView extends RelativeLayout {

    private GestureListener listener;
    private BookInfo bookState;
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;
    /**
     * True from the pinch's begin to its end. While it is true, drags are not reported and the
     * view keeps the touch stream.
     */
    private boolean scaling;
    /**
     * Whether the current touch has already reported a drag. It is cleared on each ACTION_DOWN, so
     * the first drag of a touch calls onScrollBegin and the later ones call onScroll.
     */
    private boolean scrolling;

    public ViewerBookGestureDetectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Each touch start is reported, including those that become swipes for the pager.
                if (listener != null) listener.onGestureDown(e);
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // This fires only after the double-tap timeout passes without a second tap, so it
                // comes a little after the finger lifts.
                return listener != null && listener.onSingleTap(e.getX(), e.getY());
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // Drags are reported only while zoomed and not pinching; an unzoomed drag is left
                // to the pager as a page swipe.
                if (listener == null || bookState == null || !bookState.isZoomMode || scaling) return false;
                if (!scrolling) {
                    scrolling = true;
                    listener.onScrollBegin(dx, dy);
                } else {
                    // dx and dy are the previous position minus the current one, so they are
                    // positive when the finger moves left or up.
                    listener.onScroll(dx, dy);
                }
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                if (listener != null) listener.onFling(vx, vy);
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                scaling = true;
                if (listener != null) listener.onScaleBegin(detector.getFocusX(), detector.getFocusY());
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // getScaleFactor is relative to the previous scale event, not to the pinch's
                // start, so the listener must multiply it in.
                if (listener != null) listener.onScale(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                scaling = false;
            }
        });
    }

    public void setViewerBookGestureListener(GestureListener listener) {
        this.listener = listener;
    }

    public void setBookState(BookInfo bookState) {
        this.bookState = bookState;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reset before the detectors see this down, so the new touch begins a new drag.
                scrolling = false;
                if (listener != null) listener.onTouchDown();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) listener.onTouchUp();
                break;
            default:
                break;
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Returning true, above all on ACTION_DOWN, keeps the rest of the gesture coming to this
        // view while pinching or zoomed.
        return super.dispatchTouchEvent(event) || scaling || (bookState != null && bookState.isZoomMode);
    }
}
