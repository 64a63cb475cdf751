/*
 * RecyclerView adapter that lists Message2 entries, or a single placeholder row when the list is
 * empty. setItems replaces the list, addItemsToFront prepends newer entries, and markPurchased
 * changes one entry's readStatus and redraws its row. The hasData flag set by those loaders is
 * handed to the placeholder along with mode 1.
 */
package com.bravano.vvportal.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bravano.vvportal.model.Message2;
import com.bravano.vvportal.viewholder.HeightProvider;
import com.bravano.vvportal.viewholder.MessageHolder;
import com.bravano.vvportal.viewholder.MessageListener;
import com.bravano.vvportal.viewholder.NoPurchaseHolder;
import com.zjupress.aHsBsV1.R;

import java.util.ArrayList;
import java.util.Collections;

public class MessageAdapter extends RecyclerView.Adapter {
    private final int itemHeight;
    private final int itemWidth;
    private ArrayList items;
    private HeightProvider purchaseListener;
    private MessageListener messageListener;

    /**
     * True at start and after any load that brought items; false after setItems with a null or
     * empty list.
     */
    private boolean hasData;
    private LayoutInflater inflater;

    public MessageAdapter(Context context, MessageListener MessageListener, HeightProvider purchaseListener) {
        inflater = LayoutInflater.from(context);
        this.messageListener = MessageListener;
        this.purchaseListener = purchaseListener;
        items = new ArrayList();

        hasData = true;

        // The sizes are read once and handed to every MessageHolder.
        Resources resources = context.getResources();
        itemWidth = resources.getDimensionPixelSize(R.dimen.iv_msg_width);
        itemHeight = resources.getDimensionPixelSize(R.dimen.iv_msg_height);
    }

    @Override
    public int getItemCount() {
        // Never returns 0: an empty list still yields one row for the placeholder.
        int l = items.size();
        if (l == 0) l = 1;
        return l;
    }

    @Override
    public int getItemViewType(int position) {
        // 0 selects the placeholder layout and 1 a message row; the type depends only on whether
        // the list is empty.
        return items.size() == 0 ? 0 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case 0:
                View view = inflater.inflate(R.layout.holder_no_purchase, parent, false);
                viewHolder = new NoPurchaseHolder(view, purchaseListener);
                break;
            default:
                View view1 = inflater.inflate(R.layout.holder_message, parent, false);
                viewHolder = new MessageHolder(view1, messageListener, itemWidth, itemHeight);
                break;
        }

        return viewHolder;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MessageHolder) {
            MessageHolder h = (MessageHolder) holder;
            h.bind((Message2) items.get(position), position);
        } else if (holder instanceof NoPurchaseHolder) {
            NoPurchaseHolder rh = (NoPurchaseHolder) holder;
            rh.showEmptyState(1, hasData);
        }
    }

    public void setItems(ArrayList items) {
        hasData = false;
        this.items.clear();

        // The caller's entries are copied into the adapter's own list, so later changes to the
        // argument do not alter the rows.
        if (items != null && !items.isEmpty()) {
            hasData = true;
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    public void addItemsToFront(ArrayList items) {
        if (items == null || items.isEmpty()) return;
        hasData = true;
        // This sorts the caller's list in place, so its elements must be mutually comparable.
        Collections.sort(items);
        // Each element is inserted at index 0, which reverses the sorted order: a sorted [a, b, c]
        // ends up as c, b, a ahead of the existing items.
        for (int i = 0; i < items.size(); i++) {
            this.items.add(0, items.get(i));
        }
        notifyDataSetChanged();
    }

    public void markPurchased(int position) {
        // position must be a valid index into items; the entry's readStatus becomes 2 and only
        // that row is redrawn.
        Message2 m = (Message2) items.get(position);
        m.readStatus = 2;
        notifyItemChanged(position);
    }
}
