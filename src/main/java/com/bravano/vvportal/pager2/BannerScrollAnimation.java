package com.bravano.vvportal.pager2;

import android.view.animation.Interpolator;

/**
 * Paging curve of the banners: fast start, slow finish (quintic ease-out).
 */
public class BannerScrollAnimation implements Interpolator {
    @Override
    public float getInterpolation(float t) {
        t -= 1.0f;
        return t * t * t * t * t + 1.0f;
    }
}
