/*
 * Shows one recycler row as a paged strip of book items, with a circle page indicator and a
 * channel title bar. The constructor picks the per-row item count from DisplaySettings using the
 * half and left flags. It then finds the views and wires a ListPagerAdapter plus this holder as
 * page listener. bind() feeds the first Series of an OrderInfo into the adapter, using a page size
 * derived from that count, and restores the page the caller remembered. Every page selection goes
 * back to the SizeListener with the page index and this row's position, so the owner can restore
 * the same page when the row is bound again.
 */
package com.bravano.vvportal.viewholder;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import com.bravano.vvportal.callback.SizeListener;
import com.bravano.vvportal.callback.ViewerListener;
import com.bravano.vvportal.customview.ChannelTitleBar;
import com.bravano.vvportal.model.OrderInfo;
import com.bravano.vvportal.model.Series;
import com.bravano.vvportal.prefs.BookSetViews;
import com.bravano.vvportal.screen.DisplaySettings;
import com.bravano.vvportal.pager.ListPagerAdapter;
import com.viewpagerindicator.CirclePageIndicator;
import com.zjupress.aHsBsV1.R;

public class BannerListHolder extends RecyclerView.ViewHolder implements ViewPager.OnPageChangeListener {

    private final View rootView;
    private final Activity activity;
    private final boolean isLarge;
    private final boolean isHalf;
    private final boolean isLeft;
    private final boolean isSingle;
    private final DisplaySettings settings;

    private final SizeListener itemClickListener;
    private final ViewerListener pageChangeCallback;

    /**
     * Despite its name this is an item count, copied from one of the four *ItemCount settings;
     * bind multiplies it by the row's typeCode to get how many items one page holds.
     */
    private final int itemSpacing;

    /**
     * Adapter position from the latest bind; onPageSelected sends it along so the listener knows
     * which row changed page.
     */
    private int currentPosition;

    private ViewPager viewPager;
    private CirclePageIndicator indicator;
    private ChannelTitleBar titleBar;
    private ListPagerAdapter adapter;

    public BannerListHolder(View itemView, Activity activity,
                            boolean isLarge,
                            boolean isHalf, boolean isLeft,
                            boolean isSingle,
                            DisplaySettings settings,
                            SizeListener itemClickListener, ViewerListener pageChangeCallback) {
        super(itemView);
        this.rootView = itemView;
        this.activity = activity;
        this.isLarge = isLarge;
        this.isLeft = isLeft;
        this.isHalf = isHalf;
        this.isSingle = isSingle;
        this.settings = settings;
        this.itemClickListener = itemClickListener;
        this.pageChangeCallback = pageChangeCallback;

        // Half rows read the half-width counts and full rows read the full-width counts; left or
        // right chooses between each pair.
        if (isHalf) {
            itemSpacing = isLeft ? settings.halfLeftItemCount : settings.halfRightItemCount;
        } else {
            itemSpacing = isLeft ? settings.leftItemCount : settings.rightItemCount;
        }

        // bindViews has to run before setup, because setup dereferences the pager and indicator
        // found here.
        bindViews(itemView);
        setup();
    }


    private void bindViews(View view) {
        viewPager = (ViewPager) view.findViewById(R.id.vp_banner_img_list);
        indicator = (CirclePageIndicator) view.findViewById(R.id.indicator_banner_img_list);
        titleBar = (ChannelTitleBar) view.findViewById(R.id.ctb_banner_img_list);
    }

    private void setup() {
        adapter = new ListPagerAdapter(activity, isHalf, isLeft, isLarge, isSingle, itemSpacing,settings, pageChangeCallback);
        viewPager.setAdapter(adapter);
        indicator.setViewPager(viewPager);
        viewPager.addOnPageChangeListener(this);

        // Only half rows get horizontal padding from settings; full rows keep whatever padding the
        // layout gives them.
        if (isHalf) {
            int hPadding = isLeft ? settings.halfLeftPadding : settings.halfRightPadding;
            viewPager.setPadding(hPadding, 0, hPadding, 0);
        }

        if (isHalf) {
            int rightFixMargin = isLeft ? settings.halfLeftEndMargin : settings.halfRightEndMargin;

            // The cast requires the pager's parent to be a RelativeLayout; only the right margin
            // is replaced and the other three margins are copied back unchanged.
            RelativeLayout.LayoutParams lpP = (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
            lpP.setMargins(lpP.leftMargin, lpP.topMargin, rightFixMargin, lpP.bottomMargin);
            viewPager.setLayoutParams(lpP);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    public void bind(int viewPosition, OrderInfo orderInfo, int selectedPosition) {
        currentPosition = viewPosition;

        int typeCode = orderInfo.typeCode;
        // Example: an item count of 3 with typeCode 2 gives pages of 6 items; a typeCode of 0
        // gives a page size of 0.
        int pageSize = itemSpacing * typeCode;

        // With no sub items, or a first Series without books, nothing below runs, so a recycled
        // row keeps the content of its previous bind.
        if (!orderInfo.subItems.isEmpty()) {
            Series xData = (Series) orderInfo.subItems.get(0);

            if (!xData.mBooks.isEmpty()) {
                adapter.setPageSize(pageSize);
                adapter.setData(xData, orderInfo);

                // Called after setData so the pager already knows the new page count; ViewPager
                // clamps the requested item to the adapter's current count.
                viewPager.setCurrentItem(selectedPosition);

                BookSetViews.setChannelTitle(orderInfo.level, orderInfo.title, orderInfo.key, titleBar, false);

                // Uses the same page size as the adapter so that the indicator's visibility agrees
                // with how the books are paged.
                BookSetViews.setItemVisibility(xData.mBooks, indicator, pageSize, true);

                BookSetViews.setTopMargin(rootView, orderInfo);
            }
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Reports the new page together with the row position stored by bind.
        itemClickListener.onSizeChanged(position, currentPosition);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

}
