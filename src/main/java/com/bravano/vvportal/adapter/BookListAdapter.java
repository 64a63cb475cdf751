/*
 * Lays out a list or grid of BookItems using one of three item layouts, chosen by the bigList and
 * bigImage flags. All display options are fixed at construction and handed to each ImageListHolder
 * when it is created. Per bind, the holder gets its position, its BookItem, the flag value and the
 * OrderInfo. The item list passed in is kept by reference, and a null list becomes an empty one.
 */
package com.bravano.vvportal.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.model.OrderInfo;
import com.bravano.vvportal.callback.ViewerListener;
import com.bravano.vvportal.viewholder.ImageListHolder;
import com.bravano.vvportal.screen.DisplaySettings;
import com.zjupress.aHsBsV1.R;

import java.util.ArrayList;

public class BookListAdapter extends RecyclerView.Adapter {
    private final LayoutInflater inflater;
    private final DisplaySettings listener;
    private final boolean bigList;
    private final ViewerListener callback;
    private final OrderInfo bookInfo;
    /**
     * This is public and is read on every bind, so a new value takes effect for rows bound
     * afterwards.
     */
    public Boolean flag;
    private ArrayList items;
    private final boolean bigImage;
    private boolean compact;
    private boolean selectable;
    private Activity activity;
    private int spanCount;

    public BookListAdapter(Activity activity, ArrayList items, boolean bigList, boolean bigImage, Boolean selectable,
                           boolean compact, int spanCount, Boolean isMine, DisplaySettings listener,
                           ViewerListener callback, OrderInfo bookInfo) {
        this.spanCount = spanCount;
        this.activity = activity;
        // The Boolean argument is unboxed here, so selectable must not be null.
        this.selectable = selectable;
        this.bigList = bigList;
        this.listener = listener;
        this.bigImage = bigImage;
        this.compact = compact;
        this.callback = callback;
        this.inflater = LayoutInflater.from(activity);
        this.bookInfo = bookInfo;
        if (items == null) {
            this.items = new ArrayList();
        } else {
            // The caller's list is stored without copying, so adding to it outside the adapter
            // changes what getItemCount reports.
            this.items = items;
        }
        this.flag = isMine;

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
        bindItem((ImageListHolder) holder, position);
    }

    public void bindItem(ImageListHolder holder, int position) {
        holder.bind(position, (BookItem) items.get(position), flag, bookInfo);
    }


    public ImageListHolder createHolder(ViewGroup parent, int viewType) {
        View layout;
        // bigList takes precedence. bigImage is checked only when bigList is false, and the
        // small-image layout is the fallback when both are false. viewType is not used.
        if (bigList) {
            layout = inflater.inflate(R.layout.item_big_list, parent, false);
        } else if (bigImage) {
            layout = inflater.inflate(R.layout.item_big_img, parent, false);
        } else {
            layout = inflater.inflate(R.layout.item_small_img, parent, false);
        }
        // The holder receives the item count as it stands when this holder is created, not the
        // count at bind time.
        return new ImageListHolder(layout, activity, bigImage, bigList, compact, selectable, spanCount, listener, callback, items.size());
    }
}
