/*
 * Shows the contents of one book package as a grid split into pages, with a circle indicator and
 * an action button. The constructor fixes the grid shape from the device (pad in landscape or
 * not), then builds a PackageContentPagerAdapter with the caller's sizes and spacings. bind()
 * hands the first Series of an OrderInfo to the adapter, restores the remembered page and asks
 * BookSetViews for the action type. Page selections go to the SizeListener with this row's
 * position. The action button submits the package through ViewerListener only when the action type
 * is 2.
 */
package com.bravano.vvportal.viewholder;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bravano.vvportal.callback.SizeListener;
import com.bravano.vvportal.callback.ViewerListener;
import com.bravano.vvportal.model.OrderInfo;
import com.bravano.vvportal.model.Series;
import com.bravano.vvportal.prefs.BookSetViews;
import com.bravano.vvportal.screen.DisplayUtil;
import com.bravano.vvportal.pager.PackageContentPagerAdapter;
import com.viewpagerindicator.CirclePageIndicator;
import com.zjupress.aHsBsV1.R;

public class BookPackageHolder extends RecyclerView.ViewHolder implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private final Activity activity;
    private final SizeListener itemClickListener;

    private Series currentPackage;
    private ViewPager viewPager;
    private CirclePageIndicator indicator;
    private ImageView actionButton;
    private final ViewerListener callback;
    /**
     * Row position from the latest bind, passed with each page selection.
     */
    private int currentIndex;

    /**
     * Starts at 2 and is replaced by bind; onClick acts only while it equals 2.
     */
    private int actionType;
    private final float itemWidth;
    private final float itemHeight;
    private final float coverHeight;
    private final float spacingA;
    private final float rightMargin;
    private final float spacingB;
    private final float spacingC;

    //横列数 PAD横屏状态下为3列 其余情况为2列
    private final int columns;

    //每页个数 PAD横屏状态下为6个 其余情况为4个
    private final int pageSize;

    private PackageContentPagerAdapter adapter;

    public BookPackageHolder(View itemView, Activity activity, SizeListener itemClickListener, ViewerListener callback,
                             float itemWidth, float itemHeight, float coverHeight, float spacingA, float rightMargin, float spacingB, float spacingC) {
        super(itemView);
        this.activity = activity;
        this.itemClickListener = itemClickListener;
        this.callback = callback;

        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
        this.coverHeight = coverHeight;
        this.spacingA = spacingA;
        this.rightMargin = rightMargin;

        this.spacingB = spacingB;
        this.spacingC = spacingC;
        actionType = 2;

        // Both shapes hold two rows per page: 6 items over 3 columns, or 4 items over 2 columns.
        if (DisplayUtil.isPad() && DisplayUtil.isLandscape()) {
            pageSize = 6;
            columns = 3;
        } else {
            pageSize = 4;
            columns = 2;
        }

        bindViews(itemView);

        setup();
    }

    private void bindViews(View view) {
        viewPager = (ViewPager) view.findViewById(R.id.vp_book_package);
        indicator = (CirclePageIndicator) view.findViewById(R.id.indicator_book_set_book_package);
        actionButton = (ImageView) view.findViewById(R.id.btn_book_package_action);
    }

    private void setup() {
        // The spacings go to the adapter as spacingB, spacingC, spacingA, which is not the order
        // of the fields; keep that order when changing this call.
        adapter = new PackageContentPagerAdapter(activity, pageSize, columns, itemWidth, itemHeight, null, spacingB, spacingC, spacingA, callback);
        viewPager.setAdapter(adapter);
        indicator.setViewPager(viewPager);
        viewPager.addOnPageChangeListener(this);

        ViewGroup.LayoutParams p = viewPager.getLayoutParams();
        // The pager's height is set from coverHeight, not itemHeight, and the float is truncated
        // to int.
        p.height = (int) coverHeight;
        viewPager.setLayoutParams(p);

        // The right margin is applied on pads only; on other devices the button keeps the margin
        // the layout gives it.
        if (DisplayUtil.isPad()) {
            RelativeLayout.LayoutParams p2 = (RelativeLayout.LayoutParams) actionButton.getLayoutParams();
            p2.rightMargin = (int) rightMargin;
            actionButton.setLayoutParams(p2);
        }

        actionButton.setOnClickListener(this);
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    public void bind(int position, OrderInfo orderInfo, int realPosition) {
        currentIndex = position;

        // With no sub item, or a package without books, nothing is rebound, so a recycled row
        // keeps its previous package and actionType.
        if (!orderInfo.subItems.isEmpty()) {
            currentPackage = (Series) orderInfo.subItems.get(0);

            if (!currentPackage.mBooks.isEmpty()) {
                adapter.setPackageData(currentPackage);
                // Runs after setPackageData so the pager's page count already reflects the new
                // package.
                viewPager.setCurrentItem(realPosition);

                // Given the same page size as the adapter so the indicator agrees with the paging.
                BookSetViews.setItemVisibility(currentPackage.mBooks, indicator, pageSize, false);

                actionType = BookSetViews.updateFreeFlag(currentPackage, actionButton);
            }
        }
    }

    @Override
    public void onPageSelected(int position) {
        itemClickListener.onSizeChanged(position, currentIndex);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View v) {
        // Any other action type makes the tap do nothing.
        switch (actionType) {
            case 2:
                callback.onSubmitted(currentPackage.id, 2, -1,
                        currentPackage.author, currentPackage.subtitle,
                        currentPackage.name, currentPackage.code, currentPackage.thumb);
                break;
        }
    }
}
