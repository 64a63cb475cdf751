/*
 * Shows a swipeable strip of big covers inside a RecyclerView row, with a circle page indicator
 * and an optional channel title bar. The constructor finds the views and builds one
 * BigCoverPagerAdapter for the life of the holder. Each later bindItems call only swaps the
 * adapter's data, resizes the pager and moves it to the page the caller passes in. When the user
 * selects a page, the holder reports that page index through the SizeListener, together with the
 * row position stored by the last bind.
 */
package com.bravano.vvportal.viewholder;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.bravano.vvportal.callback.SizeListener;
import com.bravano.vvportal.callback.ViewerListener;
import com.bravano.vvportal.customview.ChannelTitleBar;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.model.OrderInfo;
import com.bravano.vvportal.model.Series;
import com.bravano.vvportal.pager.BigCoverPagerAdapter;
import com.bravano.vvportal.prefs.BookSetViews;
import com.bravano.vvportal.prefs.StateChecks;
import com.bravano.vvportal.screen.DisplaySettings;
import com.viewpagerindicator.CirclePageIndicator;
import com.zjupress.aHsBsV1.R;

import java.util.ArrayList;

public class BigCoverHolder extends RecyclerView.ViewHolder implements ViewPager.OnPageChangeListener {

    private ChannelTitleBar titleBar;
    private ViewPager viewPager;
    private CirclePageIndicator pageIndicator;

    private final View headerView;
    private final Activity activity;
    private final SizeListener pageCallback;
    private final ViewerListener itemCallback;
    private final boolean hideTitle; // hide channel title bar
    /**
     * When false and the title bar is shown, findViews paints the row with the channel background;
     * the value is also handed to the pager adapter.
     */
    private boolean hasBackground;
    private final DisplaySettings phoneConfig, padConfig;

    private BigCoverPagerAdapter adapter;
    /**
     * Row position from the latest bindItems call; onPageSelected sends it with every page change,
     * so it reflects whichever row this recycled holder was last bound to.
     */
    private int currentPosition;
    private boolean isSingleCover;

    public BigCoverHolder(View itemView, Activity activity,
                          boolean isSingleCover, boolean hideTitle,
                          boolean hasBackground, SizeListener callback,
                          ViewerListener viewerCallback,
                          DisplaySettings phoneConfig,
                          DisplaySettings padConfig) {
        super(itemView);
        headerView = itemView;
        this.activity = activity;
        this.pageCallback = callback;
        this.itemCallback = viewerCallback;
        this.isSingleCover = isSingleCover;
        this.hideTitle = hideTitle;
        this.hasBackground = hasBackground;
        this.phoneConfig = phoneConfig;
        this.padConfig = padConfig;
        findViews(itemView);
        setupPager();
    }

    private void findViews(View itemView) {
        viewPager = (ViewPager) itemView.findViewById(R.id.vp_book_set_big_cover);
        pageIndicator = (CirclePageIndicator) itemView.findViewById(R.id.indicator_book_set_big_cover);
        titleBar = (ChannelTitleBar)itemView.findViewById(R.id.ctb_big_cover);

        // The channel background is applied only when the title is shown and the row has no
        // background of its own; it is set once, at construction.
        if (!hideTitle && !hasBackground) {
            itemView.setBackground(activity.getResources().getDrawable(R.drawable.bg_channel));
        }
    }

    private void setupPager() {

        // The adapter is created once, with no data; bindItems fills it later through setData.
        adapter =  new BigCoverPagerAdapter(activity, hasBackground, isSingleCover, phoneConfig, padConfig, null,
                itemCallback);
        viewPager.setAdapter(adapter);
        // CirclePageIndicator.setViewPager needs the pager to have an adapter already, so this
        // call must come after setAdapter.
        pageIndicator.setViewPager(viewPager);
        viewPager.addOnPageChangeListener(this);
    }

    /**
     * Picks the pad or phone cover height and truncates the float to pixels (412.8 becomes 412).
     * When the title bar is shown, it also sets the row's bottom margin from the phone settings.
     * The cast needs v to carry RecyclerView.LayoutParams, which holds for the row view itself.
     */
    private void applyHeight(View v, boolean isPad) {
        float coverHeight = isPad ? padConfig.bigCoverHeight : phoneConfig.bigCoverHeight;
        ViewGroup.LayoutParams params = viewPager.getLayoutParams();
        params.height = (int) coverHeight;
        viewPager.setLayoutParams(params);

        if (!hideTitle) {
            RecyclerView.LayoutParams params1 = (RecyclerView.LayoutParams) v.getLayoutParams();
            params1.bottomMargin = (int) phoneConfig.coverBottomMargin;
            v.setLayoutParams(params1);
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {
        // no process
    }

    @Override
    public void onPageSelected(int i) {
        // Sends the newly selected page index together with the row position from the last bind.
        pageCallback.onSizeChanged(i, currentPosition);
    }

    @Override
    public void onPageScrollStateChanged(int i) {
        // no process
    }

    /**
     * Only the first Series in info.subItems is shown; its books become the pager pages.
     * currentPosition is updated before the early returns, so an empty sub-item list or an empty
     * first series records the new position but leaves the previous pages in place.
     */
    public void bindItems(int position, OrderInfo info, int page) {
        currentPosition = position;
        if (info.subItems.isEmpty()) {
            return;
        }
        Series first = (Series) info.subItems.get(0);
        if (first.mBooks.isEmpty()) {
            return;
        }
        // The type of the first book alone decides whether pad or phone sizing is used for the
        // whole strip.
        boolean isPad = StateChecks.isType2To4(((BookItem) first.mBooks.get(0)).type);
        applyHeight(headerView, isPad);
        ArrayList<BookItem> list = first.mBooks;
        adapter.setData(list);
        int position1 = page;
        // Restores the page the caller supplies; page 2, for example, opens the third cover.
        viewPager.setCurrentItem(position1);
        if (hideTitle) {
            titleBar.setVisibility(View.GONE);
        } else {
            BookSetViews.setChannelTitle(info.level, info.title, info.key, titleBar, false);
        }
        boolean isCentered = true;
        // BookSetViews decides the indicator's visibility from the book list, using the count 1
        // and the centred flag passed here.
        BookSetViews.setItemVisibility(list, pageIndicator, 1, isCentered);
    }
}
