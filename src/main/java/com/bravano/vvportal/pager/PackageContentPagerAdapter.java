/*
 * Splits a list of items into fixed-size pages for a view pager, where each page is an inflated
 * view holding a RecyclerView grid of that page's items. instantiateItem takes the page's slice
 * from BookSetViews.getPageItems, and bindGrid wires a GridLayoutManager and a
 * PackageContentAdapter built from the stored column count, spacing, padding, packageData and
 * listener. setPackageData clears and refills the same list passed to the constructor, so the
 * caller's list changes with it. Because getItemPosition returns POSITION_NONE, the pager rebuilds
 * every page after notifyDataSetChanged. destroyItem removes the very view that instantiateItem
 * returned.
 */
package com.bravano.vvportal.pager;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.adapter.PackageContentAdapter;
import com.bravano.vvportal.callback.ViewerListener;
import com.bravano.vvportal.model.Series;
import com.bravano.vvportal.prefs.BookSetViews;
import com.zjupress.aHsBsV1.R;

import java.util.ArrayList;

public class PackageContentPagerAdapter extends PagerAdapter {

    private final LayoutInflater inflater;
    private final Activity activity;
    private final ArrayList items;
    private final int columnCount;
    private final int pageSize;

    private final float pageWidth;
    private final float paddingLeft;
    private final float paddingTop;
    private final float spacingX;
    private final float spacingY;

    private final ViewerListener listener;

    private Series packageData;

    public PackageContentPagerAdapter(
            Activity activity,
            int pageSize,
            int columnCount,
            float spacingX,
            float spacingY,
            ArrayList items,
            float paddingLeft,
            float paddingTop,
            float pageWidth,
            ViewerListener listener
    ) {
        this.inflater = LayoutInflater.from(activity);
        this.activity = activity;
        this.paddingLeft = paddingLeft;
        this.paddingTop = paddingTop;
        this.spacingX = spacingX;
        this.spacingY = spacingY;
        this.columnCount = columnCount;
        this.pageSize = pageSize;
        this.pageWidth = pageWidth;
        this.listener = listener;
        // A null list is swapped for an empty one so that getCount and setPackageData can work on
        // it directly.
        if (items == null) {
            this.items = new ArrayList();
        } else {
            this.items = items;
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View v = this.inflater.inflate(R.layout.layout_package_content_page, container, false);
        // The slice is bound before the view is attached to the container, so the grid already has
        // its adapter when it first lays out.
        bindGrid(v, BookSetViews.getPageItems(position, pageSize, items));
        container.addView(v);
        return v;
    }

    private void bindGrid(View v, ArrayList mItems) {
        RecyclerView rv = (RecyclerView) v.findViewById(R.id.rv_package_content);
        GridLayoutManager lm = new GridLayoutManager(MyApplication.instance, columnCount);
        PackageContentAdapter adapter = new PackageContentAdapter(activity, mItems, columnCount, spacingX, spacingY, paddingLeft, paddingTop, packageData, listener);
        rv.setHasFixedSize(true);
        rv.setLayoutManager(lm);
        rv.setAdapter(adapter);
        ViewGroup.LayoutParams lp = rv.getLayoutParams();
        // The grid's width is set from pageWidth, truncated to an int, which replaces the width
        // from the layout, so every page gets the same width.
        lp.width = (int) pageWidth;
        rv.setLayoutParams(lp);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        int size = items.size();
        // Rounds up. With pageSize 6, 13 items give 13/6 = 2 full pages plus 1 for the remainder,
        // so 3 pages, while 12 items give exactly 2. pageSize must be positive because it is a
        // divisor.
        return size % pageSize == 0 ? size / pageSize : size / pageSize + 1;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE marks every existing page as stale on notifyDataSetChanged, so pages are
        // made again with the new items and packageData.
        return POSITION_NONE;
    }

    public void setPackageData(Series packageData) {
        // packageData must not be null. If its mBooks is null or empty, the list stays empty and
        // getCount drops to 0.
        items.clear();
        // Stored before notifyDataSetChanged so that pages rebuilt afterwards hand the new series
        // to PackageContentAdapter.
        this.packageData = packageData;
        if (packageData.mBooks != null && !packageData.mBooks.isEmpty()) {
            items.addAll(packageData.mBooks);
        }
        notifyDataSetChanged();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page object is its view itself, so an identity check is enough.
        return view == object;
    }
}
