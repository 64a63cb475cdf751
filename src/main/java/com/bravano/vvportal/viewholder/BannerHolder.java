/*
 * Shows one paged banner row in a RecyclerView list. The constructor finds the title bar, circle
 * indicator and ViewPager. It builds a MicroBannerPagerAdapter with a fixed page limit, then wires
 * the indicator and this holder to the pager. bind() loads an order's sub items into the adapter,
 * moves the pager to the given page, and sets the title, indicator visibility and top margin. Each
 * page selection is reported to the SizeListener together with the list position stored by the
 * last bind().
 */
package com.bravano.vvportal.viewholder;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bravano.vvportal.callback.SizeListener;
import com.bravano.vvportal.callback.ViewerListener;
import com.bravano.vvportal.customview.ChannelTitleBar;
import com.bravano.vvportal.model.OrderInfo;
import com.bravano.vvportal.pager.MicroBannerPagerAdapter;
import com.bravano.vvportal.prefs.BookSetViews;
import com.bravano.vvportal.screen.DisplaySettings;
import com.viewpagerindicator.CirclePageIndicator;
import com.zjupress.aHsBsV1.R;

public class BannerHolder extends RecyclerView.ViewHolder implements ViewPager.OnPageChangeListener {
    private final View itemView;
    private final Context context;
    private final int pageLimit;
    private final SizeListener itemListener;
    private final ViewerListener clickListener;
    private ChannelTitleBar titleBar;
    private CirclePageIndicator indicator;
    private ViewPager viewPager;
    private MicroBannerPagerAdapter adapter;
    private int position;
    private DisplaySettings dimens;

    public BannerHolder(View view, Context context, DisplaySettings dimens,
                        SizeListener itemListener, ViewerListener clickListener) {
        super(view);
        this.dimens = dimens;
        this.itemView = view;
        this.context = context;
        // Fixed at 5. bind() multiplies it by the order's typeCode to get the item limit, so
        // typeCode 2 gives a limit of 10.
        pageLimit = 5;
        this.itemListener = itemListener;
        this.clickListener = clickListener;
        bindViews(view);
        setupPager();
    }

    /**
     * Must run after bindViews(), since it uses viewPager and indicator. The indicator is attached
     * only after the adapter is set, as CirclePageIndicator reads the pager's adapter.
     */
    private void setupPager() {
        adapter = new MicroBannerPagerAdapter(context, pageLimit, dimens, clickListener);
        viewPager.setAdapter(adapter);
        indicator.setViewPager(viewPager);
        viewPager.addOnPageChangeListener(this);
    }

    private void bindViews(View view) {
        titleBar = (ChannelTitleBar) view.findViewById(R.id.ctb_banner_micro);
        indicator = (CirclePageIndicator) view.findViewById(R.id.indicator_banner_micro);
        viewPager = (ViewPager) view.findViewById(R.id.vp_banner_micro);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * An order with no sub items changes nothing, so every view keeps what the previous bind gave
     * it.
     */
    public void bind(int position, OrderInfo order, int beforeIndex) {
        // Kept so that onPageSelected can report which list row the pager belongs to.
        this.position = position;
        int limit = order.typeCode * pageLimit;

        if (!order.subItems.isEmpty()) {
            adapter.setBannerInfo(limit, order.name, order);
            adapter.setData(order.subItems, order.ranks);

            // Runs after setData so the adapter already holds the pages that beforeIndex refers
            // to.
            viewPager.setCurrentItem(beforeIndex);

            BookSetViews.setChannelTitle(order.level, order.title, order.key, titleBar, false);
            BookSetViews.setItemVisibility(order.subItems, indicator, limit, true);
            BookSetViews.setTopMargin(itemView, order);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Passes the selected page index first and the holder's list position second.
        itemListener.onSizeChanged(position, this.position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
