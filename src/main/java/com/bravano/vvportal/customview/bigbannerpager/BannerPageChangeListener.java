package com.bravano.vvportal.customview.bigbannerpager;

import android.support.v4.view.ViewPager;

/**
 * Page listener of a BigBannerViewPager: reports the selected pager position and holds the
 * automatic scrolling while the user drags the banner.
 */
public abstract class BannerPageChangeListener implements ViewPager.OnPageChangeListener {
    private final BigBannerViewPager viewPager;

    public BannerPageChangeListener(BigBannerViewPager viewPager) {
        this.viewPager = viewPager;
    }

    public abstract void onBannerSelected(int position);

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        onBannerSelected(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_DRAGGING) {
            viewPager.pauseAutoScroll();
        } else if (state == ViewPager.SCROLL_STATE_IDLE) {
            viewPager.resumeAutoScroll();
        }
    }
}
