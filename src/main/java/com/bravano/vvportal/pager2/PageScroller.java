package com.bravano.vvportal.pager2;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * Scroller put into a ViewPager (its mScroller field) so that every page change takes duration
 * milliseconds, whatever duration the pager asks for.
 */
public class PageScroller extends Scroller {
    public int duration = 250;

    public PageScroller(Context context) {
        super(context);
    }

    public PageScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int ignored) {
        super.startScroll(startX, startY, dx, dy, duration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, duration);
    }
}
