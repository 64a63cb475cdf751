/*
 * Splits a series of books into pages for a ViewPager, each page holding a RecyclerView grid of
 * pageSize books in list or image layout. setData stores the books and order info and computes
 * allFree, and getCount derives the page count from pageSize. instantiateItem slices the items for
 * one page with BookSetViews.getPageItems and builds a new BookListAdapter for it. All display
 * options are fixed at construction.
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
import com.bravano.vvportal.callback.ViewerListener;
import com.bravano.vvportal.decoration.GridDividerDecoration1;
import com.bravano.vvportal.adapter.BookListAdapter;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.model.OrderInfo;
import com.bravano.vvportal.model.Series;
import com.bravano.vvportal.prefs.BookSetViews;
import com.bravano.vvportal.prefs.StateChecks;
import com.bravano.vvportal.screen.DisplaySettings;
import com.zjupress.aHsBsV1.R;

import java.util.ArrayList;

public class ListPagerAdapter extends PagerAdapter {
    private final Activity activity;
    private final LayoutInflater inflater;

    private final ArrayList items;

    private final int columns;
    private final boolean showPrice;
    private final boolean showLabel;
    private final boolean isListLayout;
    private final boolean isBigSize;

    /**
     * Books per page. It starts at 1 so getCount cannot divide by zero before setPageSize is
     * called, and it must stay positive.
     */
    private int pageSize;

    /**
     * True only when every book in the current series passes isType2To4, so an empty series leaves
     * it true. Each page adapter receives the value when its page is built.
     */
    private Boolean allFree;

    private final DisplaySettings imageSize;

    private ViewerListener actionHandler;

    private OrderInfo bookSetInfo;

    public ListPagerAdapter(Activity activity,
                            boolean isListLayout,
                            boolean isBigSize,
                            boolean showPrice,
                            boolean showLabel,
                            int columns,
                            DisplaySettings imageSize,
                            ViewerListener actionHandler) {
        this.activity = activity;
        inflater = LayoutInflater.from(activity);

        this.showPrice = showPrice;
        this.showLabel = showLabel;
        this.isListLayout = isListLayout;
        this.isBigSize = isBigSize;
        this.columns = columns;
        this.pageSize = 1;

        this.imageSize = imageSize;
        this.actionHandler = actionHandler;

        items = new ArrayList();
        allFree = true;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page;

        if (isListLayout) {
            page = inflater.inflate(R.layout.layout_list, container, false);
        } else {
            page = inflater.inflate(R.layout.layout_img, container, false);
        }

        ArrayList pageItems = BookSetViews.getPageItems(position, pageSize, items);

        bindRecycler(page, pageItems, position);

        container.addView(page);

        return page;
    }

    /**
     * Does not notify the pager, so a new size takes effect at the next notifyDataSetChanged, for
     * example the one in setData.
     */
    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    public void setData(Series series, OrderInfo bookSetInfo) {
        items.clear();
        this.bookSetInfo = bookSetInfo;

        if (series.mBooks != null && !series.mBooks.isEmpty()) {
            items.addAll(series.mBooks);
        }

        // Reset before the scan so a book from a previous series cannot leave it false. The loop
        // stops at the first book that fails isType2To4.
        allFree = true;

        for (BookItem book : (ArrayList<BookItem>)items) {
            if (!StateChecks.isType2To4(book.type)) {
                allFree = false;
                break;
            }
        }

        notifyDataSetChanged();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getCount() {
        // Rounds up: 10 books with a pageSize of 4 give 2 full pages plus a remainder of 2, so 3
        // pages. A pageSize of 0 throws ArithmeticException.
        int pages = items.size() / pageSize;
        if (items.size() % pageSize != 0) {
            pages++;
        }
        return pages;
    }

    /**
     * The items parameter holds only this page's slice and hides the field of the same name. Each
     * page gets its own layout manager and adapter.
     */
    private void bindRecycler(View rootView, ArrayList items, int position) {
        RecyclerView rvImg = (RecyclerView) rootView.findViewById(R.id.rv_img);

        GridLayoutManager glm = new GridLayoutManager(MyApplication.instance, columns);

        BookListAdapter adapter = new BookListAdapter(activity, items, isListLayout, isBigSize, showPrice, showLabel, columns,
                allFree, imageSize, actionHandler, bookSetInfo);

        rvImg.setHasFixedSize(true);
        rvImg.setLayoutManager(glm);
        rvImg.setAdapter(adapter);

        // Only the list layout gets a divider decoration. isBigSize chooses the divider dimension,
        // and the spacing comes from imageSize.listItemSpacing.
        if (isListLayout) {
            int divider;
            if (isBigSize) {
                divider = R.dimen.banner_big_list_item_divider;
            } else {
                divider = R.dimen.banner_small_list_item_divider;
            }
            rvImg.addItemDecoration(new GridDividerDecoration1(activity, divider, 0, -1, imageSize.listItemSpacing));
        }
    }

}
