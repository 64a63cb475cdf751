/*
 * Lists news entries under a book in a RecyclerView, one NewsItemHolder per entry. setData takes
 * an OrderInfo and a list of entries, keeps the book's first sub-item as firstPage and copies the
 * entries into the adapter's own list. Each bind passes the holder its position, the book,
 * firstPage, its entry and whether it is the last row. The holder also receives the
 * DisplaySettings and NewsActionListener given at construction.
 */
package com.bravano.vvportal.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bravano.vvportal.model.BookStatusInfo;
import com.bravano.vvportal.model.OrderInfo;
import com.bravano.vvportal.model.Series;
import com.bravano.vvportal.viewholder.NewsActionListener;
import com.bravano.vvportal.viewholder.NewsItemHolder;
import com.bravano.vvportal.screen.DisplaySettings;
import com.zjupress.aHsBsV1.R;

import java.util.ArrayList;

public class BannerNewsAdapter extends RecyclerView.Adapter {
    private final LayoutInflater inflater;
    private final DisplaySettings listener;
    private final NewsActionListener callback;
    /**
     * The adapter owns this list and only changes it through clear and addAll, so later edits to
     * the caller's list are not seen.
     */
    private ArrayList items;
    /**
     * This is the first element of book.subItems, captured when setData is called.
     */
    private Series firstPage;
    private OrderInfo book;

    public BannerNewsAdapter(Context context, DisplaySettings listener, NewsActionListener callback) {
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
        this.callback = callback;
        this.items = new ArrayList();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((NewsItemHolder) holder, position);
    }

    public void setData(OrderInfo book, ArrayList items) {
        // If the book is null, the book has no sub-items, or the list is null, the call is
        // ignored. The old data stays and no redraw happens.
        if (book != null && !book.subItems.isEmpty() && items != null) {
            this.book = book;
            this.firstPage = (Series) book.subItems.get(0);
            this.items.clear();
            // An empty list is accepted and leaves the adapter with zero rows after the clear.
            if (!items.isEmpty()) {
                this.items.addAll(items);
            }
            notifyDataSetChanged();
        }
    }

    public void bindItem(NewsItemHolder holder, int position) {
        BookStatusInfo book_commet = (BookStatusInfo) items.get(position);
        // Only the final row is flagged. For example, with 3 entries only position 2 gets true.
        boolean isLast = position == items.size() - 1;
        holder.bind(position, book, firstPage, book_commet, isLast);
    }

    public NewsItemHolder createHolder(ViewGroup parent, int viewType) {
        View layout = inflater.inflate(R.layout.holder_banner_news_item, parent, false);
        return new NewsItemHolder(layout, listener, callback);
    }
}
