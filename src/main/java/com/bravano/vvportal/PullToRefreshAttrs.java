package com.bravano.vvportal;

import com.zjupress.aHsBsV1.R;

/**
 * Attribute sets read with obtainStyledAttributes by the app's custom views, the attributes in
 * the order the views read them by index.
 */
public final class PullToRefreshAttrs {
    /** PullRefreshLayout: 0 hasHeader (boolean), 1 headerPadding (dimension). */
    public static final int[] PullToRefreshRV = R.styleable.PullToRefreshRV;

    /** GifMovieView: 0 gif (raw resource), 1 paused (boolean). */
    public static final int[] GifMoviewView = R.styleable.GifMoviewView;

    private PullToRefreshAttrs() {
    }
}
