/*
 * Shows a channel block of news: a title bar with an optional more button above a vertical
 * RecyclerView. Its BannerNewsAdapter is built once in the constructor and passes the
 * NewsActionListener down to its items. bind() takes at most typeCode entries from the first sub
 * item's extra books and sets hasMore when some were cut. The more button is shown only then. A
 * more tap passes the channel from the last bind() to onChannelMore, unless ScreenUtil reports a
 * too frequent call.
 */
package com.bravano.vvportal.viewholder;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.adapter.BannerNewsAdapter;
import com.bravano.vvportal.customview.ChannelTitleBar;
import com.bravano.vvportal.customview.ChannelTitleMoreListener;
import com.bravano.vvportal.helper.ScreenUtil;
import com.bravano.vvportal.model.OrderInfo;
import com.bravano.vvportal.model.Series;
import com.bravano.vvportal.prefs.BookSetViews;
import com.bravano.vvportal.screen.DisplaySettings;
import com.zjupress.aHsBsV1.R;

import java.util.ArrayList;

public class NewsListHolder extends RecyclerView.ViewHolder implements ChannelTitleMoreListener {
    private final NewsActionListener listener;
    private final View itemView;
    private final DisplaySettings dimens;
    private ChannelTitleBar titleBar;
    private RecyclerView newsList;
    private BannerNewsAdapter newsAdapter;
    private OrderInfo channel;
    /**
     * Written by buildNewsList() only when the first sub item has extra books. For an order with
     * none, it keeps the value from the previous bind.
     */
    private boolean hasMore;

    public NewsListHolder(View view, DisplaySettings dimens, NewsActionListener listener) {
        super(view);
        this.itemView = view;
        this.dimens = dimens;
        this.listener = listener;
        bindViews(view);
        setupList();
    }

    private void setupList() {
        titleBar.setChannelTitleMoreClickListener(this);
        newsAdapter = new BannerNewsAdapter(MyApplication.instance, dimens, listener);
        newsList.setLayoutManager(new LinearLayoutManager(MyApplication.instance));
        // Declares the list's own size fixed, so adapter content changes do not resize the
        // RecyclerView.
        newsList.setHasFixedSize(true);
        newsList.setAdapter(newsAdapter);
    }

    private void bindViews(View view) {
        titleBar = (ChannelTitleBar) view.findViewById(R.id.ctb_banner_news);
        newsList = (RecyclerView) view.findViewById(R.id.rv_news);
    }

    /**
     * Only the first sub item is read, and typeCode limits how many news entries are taken. With
     * typeCode 3 and 5 entries, the first 3 are shown and hasMore is true. With 3 or fewer
     * entries, all are shown and hasMore is false.
     */
    private ArrayList buildNewsList(OrderInfo order) {
        ArrayList news = new ArrayList();

        if (!order.subItems.isEmpty()) {
            // The cast expects the first sub item to be a Series; any other type throws
            // ClassCastException.
            Series series = (Series) order.subItems.get(0);

            if (series.extraBooks != null && !series.extraBooks.isEmpty()) {
                int size = series.extraBooks.size();
                if (order.typeCode < size) {
                    for (int i = 0; i < order.typeCode; i++) {
                        news.add(series.extraBooks.get(i));
                    }

                    hasMore = true;
                } else {
                    news.addAll(series.extraBooks);
                    hasMore = false;
                }
            }
        }

        return news;
    }

    public void bind(int position, OrderInfo order) {
        this.channel = order;
        ArrayList bookList = buildNewsList(order);
        newsAdapter.setData(order, bookList);
        // setChannelTitle is called with true first, and its return value tells whether the title
        // was shown.
        boolean showed = BookSetViews.setChannelTitle(order.level, order.title, order.key, titleBar, true);
        BookSetViews.setTopMargin(itemView, order);

        if (hasMore) {
            titleBar.showMoreButton();

            // When the more button is shown and the first call reported false, the title is set
            // again with false.
            if (!showed) {
                BookSetViews.setChannelTitle(order.level, order.title, order.key, titleBar, false);
            }
        } else {
            titleBar.hideMoreButton();
        }
    }

    @Override
    public void onMoreClick() {
        // isFrequentCall filters out rapid repeated taps, so only one more request goes out.
        if (!ScreenUtil.isFrequentCall()) {
            listener.onChannelMore(channel);
        }
    }
}
