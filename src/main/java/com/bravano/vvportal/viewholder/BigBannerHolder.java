/*
 * Shows one recycler row as an auto-scrolling big banner pager with a custom indicator, an
 * optional title bar and a bottom strip. The constructor finds the views, installs a custom
 * scroller, shares one BigBannerAdapter between pager and indicator, and attaches a
 * BannerPageListener. That listener reads this holder's package-private listener, currentPosition
 * and indicator fields. bind() loads the OrderInfo into the adapter, chooses the start page, and
 * then lays the row out by position: row 0 is treated as the first banner and every other row as
 * an inline banner. The owner drives auto-scroll and cleanup through pauseBanner, resumeBanner and
 * recycleBanner.
 */
package com.bravano.vvportal.viewholder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import com.bravano.vvportal.callback.SizeListener;
import com.bravano.vvportal.callback.ViewerListener;
import com.bravano.vvportal.customview.ChannelTitleBar;
import com.bravano.vvportal.customview.bigbannerpager.BigBannerAdapter;
import com.bravano.vvportal.customview.bigbannerpager.BigBannerIndicator;
import com.bravano.vvportal.customview.bigbannerpager.BigBannerViewPager;
import com.bravano.vvportal.model.OrderInfo;
import com.bravano.vvportal.prefs.BookSetViews;
import com.bravano.vvportal.screen.DisplaySettings;
import com.bravano.vvportal.pager2.BannerScrollAnimation;
import com.zjupress.aHsBsV1.R;

public class BigBannerHolder extends RecyclerView.ViewHolder {

    private final View rootView;
    private final DisplaySettings settings;

    private final Context context;
    private final ViewerListener callback;
    /**
     * Package-private because BannerPageListener calls it on every banner selection.
     */
    final SizeListener listener;
    private final boolean isWide;

    /**
     * Row position from the latest bind, read by BannerPageListener when it reports a selection.
     */
    int currentPosition;

    /**
     * Package-private so BannerPageListener can move the selection dot without going through this
     * holder.
     */
    BigBannerIndicator indicator;
    private View bottomView;
    private ChannelTitleBar titleBar;
    private BigBannerViewPager viewPager;
    private BigBannerAdapter adapter;

    public BigBannerHolder(View itemView, Context context,
                           DisplaySettings settings,
                           SizeListener listener,
                           ViewerListener listener1, boolean isWide) {
        super(itemView);
        this.rootView = itemView;
        this.settings = settings;
        this.context = context;
        this.listener = listener;
        this.callback = listener1;
        this.isWide = isWide;

        bindViews(itemView);

        setupBanner();
    }

    private void setupBanner() {
        // Replaces the pager's scroller with one that uses a BannerScrollAnimation and the given
        // duration value.
        BookSetViews.setViewPagerScroller(new BannerScrollAnimation(), viewPager, 600);

        adapter = new BigBannerAdapter(context, callback, isWide);
        viewPager.setAdapter(adapter);
        // The same adapter goes to the pager through both setters, the standard one and the custom
        // one.
        viewPager.setMyViewPagerAdapter(adapter);
        viewPager.addOnPageChangeListener(new BannerPageListener(this, viewPager));

        // The indicator reads the same adapter; it is refreshed here once and again in bind after
        // new data arrives.
        indicator.setViewPagerAdapter(adapter);
        indicator.refresh();
    }

    /**
     * type is the row position: only 0 is special, getting the first-banner height and no side
     * padding. Any other value gets the regular banner height with bannerPadding. isWide only
     * chooses which pair of height settings is read.
     */
    private void applyPadding(int type) {
        int hPadding, itemHeight;

        if (!isWide) {
            if (type == 0) {
                itemHeight = settings.firstBannerHeight;
                hPadding = 0;
            } else {
                itemHeight = settings.bannerHeight;
                hPadding = settings.bannerPadding;
            }
        } else {
            if (type == 0) {
                itemHeight = settings.wideFirstBannerHeight;
                hPadding = 0;
            } else {
                itemHeight = settings.wideBannerHeight;
                hPadding = settings.bannerPadding;
            }
        }

        // The padding also becomes the page margin, so a padding of 0 for row 0 leaves no gap
        // between pages either.
        applyHeightAndPadding(itemHeight, hPadding);
    }

    /**
     * For row 0 the indicator sits over the bottom edge of the pager, the bottom view is hidden
     * and the title shows only if setChannelTitle reported one. For other rows the indicator goes
     * below the pager, the bottom view shows and the title always shows. Both isWide branches
     * choose the same values.
     */
    private void applyLayout(int type, boolean hasTitle, OrderInfo orderInfo, int realPosition) {
        int showIndicator;
        int showBottom;
        boolean showTitle;

        if (!isWide) {
            if (type == 0) {
                showIndicator = 1;
                showBottom = 0;
                showTitle = hasTitle;
            } else {
                showIndicator = 0;
                showBottom = 1;
                showTitle = true;
            }
        } else {
            if (type == 0) {
                showIndicator = 1;
                showBottom = 0;
                showTitle = hasTitle;
            } else {
                showIndicator = 0;
                showBottom = 1;
                showTitle = true;
            }
        }

        // Page size 1 because each banner is its own page; the selection is moved only when this
        // call reports the indicator as in use.
        boolean hasIndicator = BookSetViews.setItemVisibility(orderInfo.subItems, indicator, 1, true);

        if (hasIndicator) {
            indicator.setSelectedPosition(realPosition);
        }

        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) indicator.getLayoutParams();

        // Each branch removes the opposite rule first, because a recycled holder may still carry
        // the rule from another row type, and both rules must not be active together.
        if (showIndicator == 1) {
            p.removeRule(RelativeLayout.BELOW);
            p.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.vp_book_set_big_banner);
        } else {
            p.removeRule(RelativeLayout.ALIGN_BOTTOM);
            p.addRule(RelativeLayout.BELOW, R.id.vp_book_set_big_banner);
        }

        indicator.setLayoutParams(p);

        if (showBottom == 1) {
            bottomView.setVisibility(View.VISIBLE);
        } else {
            bottomView.setVisibility(View.GONE);
        }

        if (showTitle) {
            titleBar.setVisibility(View.VISIBLE);
        } else {
            titleBar.setVisibility(View.GONE);
        }
    }

    private void bindViews(View view) {
        viewPager = (BigBannerViewPager) view.findViewById(R.id.vp_book_set_big_banner);
        indicator = (BigBannerIndicator) view.findViewById(R.id.indicator_big_banner);
        bottomView = view.findViewById(R.id.channel_bot_big_banner);
        titleBar = (ChannelTitleBar) view.findViewById(R.id.ctb_big_banner);
    }

    private void applyHeightAndPadding(int itemHeight, int hPadding) {
        viewPager.setPadding(hPadding, 0, hPadding, 0);
        viewPager.setPageMargin(hPadding);
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
        p.height = itemHeight;
        viewPager.setLayoutParams(p);
    }

    public void pauseBanner() {
        viewPager.pauseAutoScroll();
    }

    public void bind(int position, OrderInfo orderInfo, int realPosition) {
        currentPosition = position;

        // The returned flag only affects the title's visibility for row 0, inside applyLayout.
        boolean hasTitle = BookSetViews.setChannelTitle(orderInfo.level, orderInfo.title, orderInfo.key, titleBar, false);

        adapter.setData(orderInfo, orderInfo.subItems, orderInfo.ranks, orderInfo.name);

        // 0 and 999 fall back to the adapter's initial page
        if (realPosition == 0 || realPosition == 999) {
            realPosition = adapter.initialPosition;
        }

        // Runs after setData so the adapter already holds the new items when the pager jumps to
        // the page.
        viewPager.setCurrentItem(realPosition);

        indicator.refresh();

        // Padding and height are applied before the layout rules, both chosen by the row position.
        applyPadding(position);

        applyLayout(position, hasTitle, orderInfo, realPosition);

        // Row 0 has its margin reset and every other row takes a top margin from the OrderInfo;
        // both branches are needed because a holder can be recycled between positions.
        if (position == 0) {
            BookSetViews.resetMargin(rootView);
        } else {
            BookSetViews.setTopMargin(rootView, orderInfo);
        }
    }

    /**
     * Releases whatever the adapter holds; the owner decides when this is called.
     */
    public void recycleBanner() {
        adapter.recycle();
    }

    public void resumeBanner() {
        viewPager.resumeAutoScroll();
    }

}
