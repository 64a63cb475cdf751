/*
 * Binds the Series of an OrderInfo as banner images, each with a label from a parallel list.
 * Holders are inflated from one layout and given the fixed tag, the compact flag, the
 * ViewerListener and the DisplaySettings. Per bind, the holder receives its position, the book,
 * its Series and its label. A null item list gives an empty adapter with an empty label list.
 */
package com.bravano.vvportal.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bravano.vvportal.model.OrderInfo;
import com.bravano.vvportal.model.Series;
import com.bravano.vvportal.callback.ViewerListener;
import com.bravano.vvportal.viewholder.BannerImageHolder;
import com.bravano.vvportal.screen.DisplaySettings;
import com.zjupress.aHsBsV1.R;

import java.util.ArrayList;

public class NormalBannerAdapter extends RecyclerView.Adapter {
    private final LayoutInflater inflater;
    private final DisplaySettings listener;
    private final String tag;
    private final ViewerListener callback;
    /**
     * This is indexed together with items, so every position of items needs a label here.
     */
    private final ArrayList labels;
    private final boolean compact;
    private OrderInfo book;
    /**
     * When non-null, this is the caller's list kept by reference.
     */
    private ArrayList items;

    public NormalBannerAdapter(Context context, OrderInfo book, ArrayList items, ArrayList types, String tag, ViewerListener callback, boolean compact, DisplaySettings listener) {
        this.book = book;
        this.tag = tag;
        this.listener = listener;
        this.callback = callback;
        this.compact = compact;
        this.inflater = LayoutInflater.from(context);
        // Only items is checked for null. A non-null items list with a null types list passes here
        // and fails in bindItem.
        if (items == null) {
            this.items = new ArrayList();
            this.labels = new ArrayList();
        } else {
            this.items = items;
            this.labels = types;
        }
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
        bindItem((BannerImageHolder) holder, position);
    }

    public void bindItem(BannerImageHolder holder, int position) {
        // Both lists are read at the same position with no bounds check, so a shorter labels list
        // throws.
        Series subItem = (Series) items.get(position);
        String labelName = (String) labels.get(position);
        holder.bindItem(position, book, subItem, labelName);
    }


    public BannerImageHolder createHolder(ViewGroup parent, int viewType) {
        View layout = inflater.inflate(R.layout.item_normal_banner, parent, false);
        // Every holder shares the same tag, compact flag and both listeners, and none of these
        // change after construction.
        return new BannerImageHolder(layout, tag, compact, callback, listener);
    }
}
