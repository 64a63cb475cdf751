/*
 * A VideoView that routes every touch through a GestureDetector and reports each confirmed single
 * tap to a VideoGestureListener. It also calls a DismissListener's onDismiss on every layout size
 * change. Both listeners are optional and can be replaced at any time.
 */
package com.bravano.vvportal.viewer.video.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.VideoView;

import com.bravano.vvportal.callback.DismissListener;

/**
 * The viewers' video player view. A single tap goes to the gesture listener, and every change of
 * the view's laid-out size goes to the size listener, so overlays (subtitles) can follow the
 * picture.
 */
public class FullScreenVideoView extends VideoView {

    private VideoGestureListener gestureListener;
    private DismissListener sizeChangeListener;
    private final GestureDetector gestureDetector;

    public FullScreenVideoView(Context context) {
        this(context, null);
    }

    public FullScreenVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event keeps the detector receiving the gesture; otherwise no
                // single tap would be confirmed.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (gestureListener != null) {
                    gestureListener.onVideoTap();
                }
                return true;
            }
        });
    }

    public void setFSVVGestureListener(VideoGestureListener listener) {
        this.gestureListener = listener;
    }

    public void setVideoSizeChangeListener(DismissListener listener) {
        this.sizeChangeListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches go only to the detector; super.onTouchEvent is never called.
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // super runs first, so the new size is already in place when the listener runs.
        super.onSizeChanged(w, h, oldw, oldh);
        if (sizeChangeListener != null) {
            sizeChangeListener.onDismiss();
        }
    }
}
