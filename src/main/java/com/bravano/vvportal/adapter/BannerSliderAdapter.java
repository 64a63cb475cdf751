/*
 * Feeds a horizontal banner of BookItem slides, each shown by a BannerSliderItemHolder. setItems
 * replaces the slide list and recomputes fullWidth, which is passed to every bind. The
 * DataLoadListener set through setCallback is attached to holders only when they are created, so
 * it must be set before the RecyclerView creates its first holders.
 */
package com.bravano.vvportal.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.callback.DataLoadListener;
import com.bravano.vvportal.viewholder.BannerSliderItemHolder;
import com.bravano.vvportal.screen.DisplaySettings;
import com.bravano.vvportal.prefs.StateChecks;
import com.zjupress.aHsBsV1.R;

import java.util.ArrayList;

public class BannerSliderAdapter extends RecyclerView.Adapter {
    private LayoutInflater inflater;
    private ArrayList items;
    /**
     * This starts true and is recomputed on each non-empty setItems. reset forces it back to true.
     */
    private boolean fullWidth;

    private DataLoadListener callback;
    private final DisplaySettings listener;

    public BannerSliderAdapter(Context context, DisplaySettings listener) {
        this.inflater = LayoutInflater.from(context);
        this.items = new ArrayList();
        this.listener = listener;
        this.fullWidth = true;
    }

    @Override
    public int getItemCount() {
        // at most 8 slides are shown
        int size = items.size();
        return size >= 8 ? 8 : size;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layout = inflater.inflate(R.layout.holder_banner_slider_item, parent, false);
        BannerSliderItemHolder holder = new BannerSliderItemHolder(layout, listener);
        // The callback held now is fixed into this holder. A later setCallback does not reach
        // holders that already exist.
        holder.setBookListener(callback);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Rows that are not BannerSliderItemHolder instances are left unbound.
        if (holder instanceof BannerSliderItemHolder) {
            BookItem bookItem = (BookItem) items.get(position);
            ((BannerSliderItemHolder) holder).bindItem(bookItem, fullWidth);
        }
    }

    public void setCallback(DataLoadListener callback2) {
        // A null argument keeps the previous callback instead of clearing it.
        if (callback2 != null) {
            callback = callback2;
        }
    }

    public void setItems(ArrayList newList) {
        items.clear();
        // For a null or empty list, items stays empty and fullWidth keeps its previous value.
        if (newList != null && !newList.isEmpty()) {
            items.addAll(newList);

            // full width only while every item passes the type check
            fullWidth = true;
            // For example, three BookItems whose types all pass isType2To4 leave fullWidth true.
            // If one fails, it becomes false.
            for (Object item : newList) {
                if (!StateChecks.isType2To4(((BookItem) item).type)) {
                    fullWidth = false;
                    break;
                }
            }
            notifyDataSetChanged();
        } else {
            notifyDataSetChanged();
        }
    }

    public void reset() {
        items.clear();
        fullWidth = true;
        notifyDataSetChanged();
    }
}
