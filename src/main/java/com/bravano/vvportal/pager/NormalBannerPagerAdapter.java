/*
 * Pages publications and their sub-publicity entries for a ViewPager, each page a RecyclerView
 * grid in the normal banner layout. instantiateItem cuts the page's slice from both lists with
 * BookSetViews.getPageItems at the same position and pageSize. It hands both slices to a new
 * NormalBannerAdapter, along with the title and order info from setBannerInfo and the size flag
 * and image sizes from the constructor. Because getItemPosition returns POSITION_NONE, setData
 * rebuilds every page with the current values.
 */
package com.bravano.vvportal.pager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.callback.ViewerListener;
import com.bravano.vvportal.decoration.GridDividerDecoration2;
import com.bravano.vvportal.adapter.NormalBannerAdapter;
import com.bravano.vvportal.model.OrderInfo;
import com.bravano.vvportal.prefs.BookSetViews;
import com.bravano.vvportal.screen.DisplaySettings;
import com.zjupress.aHsBsV1.R;

import java.util.ArrayList;

public class NormalBannerPagerAdapter extends PagerAdapter {
    private String title;

    private int pageSize;
    private final int columns;

    private final LayoutInflater inflater;

    private final ArrayList items;
    private ArrayList subItems;

    private OrderInfo bookSetInfo;

    /**
     * Spacing handed unchanged to GridDividerDecoration2 for every page. It is supplied by the
     * caller, not read from imageSize.
     */
    private final int spacing;
    private final boolean isBigSize;
    private final DisplaySettings imageSize;
    private final ViewerListener actionHandler;

    public NormalBannerPagerAdapter(Context context, int columns, ViewerListener actionHandler, boolean isBigSize, int spacing, DisplaySettings imageSize) {
        this.spacing = spacing;
        inflater = LayoutInflater.from(context);

        this.columns = columns;
        // Starts at 1 until setBannerInfo provides the real page size. A later size change only
        // shows once setData calls notifyDataSetChanged.
        this.pageSize = 1;

        items = new ArrayList();
        subItems = new ArrayList();

        this.actionHandler = actionHandler;
        this.isBigSize = isBigSize;

        this.imageSize  = imageSize;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = inflater.inflate(R.layout.layout_normal_banner, container, false);

        ArrayList pageItems = BookSetViews.getPageItems(position, pageSize, items);

        ArrayList pageSubPublicityItems = BookSetViews.getPageItems(position, pageSize, subItems);

        bindBanner(page, pageItems, pageSubPublicityItems);

        container.addView(page);

        return page;
    }

    public void setBannerInfo(int pageSize, String title, OrderInfo bookSetInfo) {
        this.pageSize = pageSize;
        this.title = title;
        this.bookSetInfo = bookSetInfo;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * Clears both lists before copying, so passing null or an empty list for either argument
     * leaves that list empty.
     */
    public void setData(ArrayList pubscriptions, ArrayList subPublicities) {
        items.clear();
        subItems.clear();

        if (pubscriptions != null && !pubscriptions.isEmpty()) {
            items.addAll(pubscriptions);
        }

        if (subPublicities != null && !subPublicities.isEmpty()) {
            subItems.addAll(subPublicities);
        }

        notifyDataSetChanged();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getCount() {
        // Pages are counted from the main list only, rounding up: 5 items with a pageSize of 2
        // give 3 pages. A pageSize of 0 throws ArithmeticException.
        int pages = items.size() / pageSize;
        if (items.size() % pageSize != 0) {
            pages++;
        }
        return pages;
    }

    private void bindBanner(View rootView, ArrayList publications, ArrayList subPublicities) {
        RecyclerView rvNormal = (RecyclerView) rootView.findViewById(R.id.rv_banner_normal_small);

        GridLayoutManager glm = new GridLayoutManager(MyApplication.instance, columns);

        NormalBannerAdapter adapter = new NormalBannerAdapter(
                MyApplication.instance, bookSetInfo, publications, subPublicities, title, actionHandler, isBigSize, imageSize);

        rvNormal.setHasFixedSize(true);
        rvNormal.setLayoutManager(glm);
        rvNormal.setAdapter(adapter);

        // isBigSize picks the divider dimension resource, while the spacing passed to the
        // decoration is always the constructor value.
        int divider;
        if (isBigSize) {
            divider = R.dimen.banner_normal_divider;
        } else {
            divider = R.dimen.banner_small_divider;
        }
        rvNormal.addItemDecoration(new GridDividerDecoration2(MyApplication.instance, divider, 0, -1, spacing));
    }

}
