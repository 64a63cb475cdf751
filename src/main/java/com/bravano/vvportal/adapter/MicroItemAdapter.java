/*
 * Lists the Series of an OrderInfo as small items, one MicroItemHolder each. items and labels are
 * parallel lists: the entry at a position is bound together with the label string at the same
 * position. Every holder shares one label string and one ViewerListener given at construction.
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
import com.bravano.vvportal.viewholder.MicroItemHolder;
import com.zjupress.aHsBsV1.R;

import java.util.ArrayList;

public class MicroItemAdapter extends RecyclerView.Adapter {
    private final ViewerListener callback;
    private final String label;
    /**
     * When non-null, the constructor's series list is stored by reference, without a copy.
     */
    private ArrayList items;
    /**
     * Read with the same index as items, so it must be at least as long as items.
     */
    private ArrayList labels;
    private LayoutInflater inflater;
    private OrderInfo book;

    public MicroItemAdapter(Context context, OrderInfo book, ArrayList series, ArrayList types, String label, ViewerListener callback) {
        this.book = book;
        this.inflater = LayoutInflater.from(context);
        this.callback = callback;
        this.label = label;
        if (series != null) {
            items = series;
            // types is taken as given when series is non-null, so a null types list fails on the
            // first bind.
            labels = types;
        } else {
            items = new ArrayList();
            labels = new ArrayList();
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
        bindItem((MicroItemHolder) holder, position);
    }

    public void bindItem(MicroItemHolder holder, int position) {
        // Positions at or past the end of items leave the holder unbound instead of throwing.
        if (position < items.size()) {
            Series subItem = (Series) items.get(position);
            // Each element is cast to String.
            String type = (String) labels.get(position);
            holder.bind(position, book, subItem, type);
        }
    }

    public MicroItemHolder createHolder(ViewGroup parent, int viewType) {
        View layout = inflater.inflate(R.layout.holder_micro_item, parent, false);
        // Each holder is created with the fixed label given to this adapter.
        return new MicroItemHolder(layout, label, callback);
    }
}
