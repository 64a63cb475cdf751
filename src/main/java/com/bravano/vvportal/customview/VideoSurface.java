package com.bravano.vvportal.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * The surface the multimedia service's player draws a video lesson on; its size is set by
 * MultimediaVideoFragment to keep the video's aspect ratio.
 */
public class VideoSurface extends SurfaceView {

    public VideoSurface(Context context) {
        super(context);
    }

    public VideoSurface(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
