package com.bravano.vvportal.customview.bigbannerpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The big banner's pager. While resumed and holding more than one series it moves on to the next
 * page every INTERVAL milliseconds; pauseAutoScroll stops that (BannerPageChangeListener does so
 * while the user drags).
 */
public class BigBannerViewPager extends ViewPager {
    static final long INTERVAL = 4000;

    private BigBannerAdapter bannerAdapter;
    private boolean autoScroll;

    private final Runnable nextPage = new Runnable() {
        @Override
        public void run() {
            if (autoScroll && bannerAdapter != null && bannerAdapter.getRealCount() > 1) {
                setCurrentItem(getCurrentItem() + 1, true);
                postDelayed(this, INTERVAL);
            }
        }
    };

    public BigBannerViewPager(Context context) {
        super(context);
    }

    public BigBannerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMyViewPagerAdapter(BigBannerAdapter adapter) {
        this.bannerAdapter = adapter;
    }

    public void resumeAutoScroll() {
        removeCallbacks(nextPage);
        autoScroll = true;
        postDelayed(nextPage, INTERVAL);
    }

    public void pauseAutoScroll() {
        autoScroll = false;
        removeCallbacks(nextPage);
    }

    @Override
    protected void onDetachedFromWindow() {
        pauseAutoScroll();
        super.onDetachedFromWindow();
    }
}
