/*
 * Pages two parallel lists for a ViewPager: main publications and their sub-publicity entries.
 * Each page inflates a micro banner layout whose RecyclerView grid gets a MicroItemAdapter. That
 * adapter receives the page's slice of both lists plus the banner title and order info. The page
 * count comes from the main list only. setBannerInfo should run before setData, because only
 * setData triggers a rebuild.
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
import com.bravano.vvportal.decoration.GridDividerDecoration1;
import com.bravano.vvportal.adapter.MicroItemAdapter;
import com.bravano.vvportal.model.OrderInfo;
import com.bravano.vvportal.prefs.BookSetViews;
import com.bravano.vvportal.screen.DisplaySettings;
import com.zjupress.aHsBsV1.R;

import java.util.ArrayList;

public class MicroBannerPagerAdapter extends PagerAdapter {
    private String title;

    private int pageSize;
    private int columns;

    private LayoutInflater inflater;
    private final Context context;

    private ArrayList items;
    private ArrayList subItems;

    private OrderInfo bookSetInfo;

    private final DisplaySettings imageSize;
    private final ViewerListener actionHandler;

    public MicroBannerPagerAdapter(Context context, int columns, DisplaySettings imageSize, ViewerListener actionHandler) {
        this.imageSize = imageSize;
        this.context = context;
        inflater = LayoutInflater.from(context);

        this.columns = columns;
        // Starts at 1 so getCount stays valid until setBannerInfo sets the real size.
        this.pageSize = 1;

        items = new ArrayList();
        subItems = new ArrayList();

        this.actionHandler = actionHandler;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page;

        page = inflater.inflate(R.layout.layout_banner_micro, container, false);

        ArrayList pageItems = BookSetViews.getPageItems(position, pageSize, items);

        // Uses the same position and pageSize as the main list, so both slices are taken for the
        // same page index.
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
     * Both lists are cleared first so nothing from the previous data remains. A null or empty
     * argument leaves the matching list empty.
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
        // Rounds up like the other pagers: 7 publications with a pageSize of 3 give 3 pages. The
        // sub list never affects the count.
        int pages = items.size() / pageSize;
        if (items.size() % pageSize != 0) {
            pages++;
        }
        return pages;
    }

    private void bindBanner(View rootView, ArrayList publications, ArrayList subPublicities) {
        RecyclerView rvMicro = (RecyclerView) rootView.findViewById(R.id.rv_banner_micro);

        GridLayoutManager glm = new GridLayoutManager(MyApplication.instance, columns);

        MicroItemAdapter adapter = new MicroItemAdapter(MyApplication.instance, bookSetInfo, publications, subPublicities, title, actionHandler);

        rvMicro.setHasFixedSize(true);
        rvMicro.setLayoutManager(glm);
        rvMicro.setAdapter(adapter);
        // Divider spacing comes from imageSize.microItemSpacing. The layout manager and adapter
        // use the application instance as context, while the decoration uses the constructor's
        // context.
        rvMicro.addItemDecoration(new GridDividerDecoration1(context, R.dimen.banner_micro_item_divider, 0, -1, imageSize.microItemSpacing));
    }

}
