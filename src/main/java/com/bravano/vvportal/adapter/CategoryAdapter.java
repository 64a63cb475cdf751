/*
 * Shows a list of categories in one of two layouts chosen in the constructor: view type 2 gives
 * image rows and 1 gives list rows. When there are no categories the adapter reports a single row
 * of type -1, which becomes an empty-state holder and is never bound to data. setCategories
 * replaces the contents and redraws everything.
 */
package com.bravano.vvportal.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bravano.vvportal.callback.ItemInfoListener;
import com.bravano.vvportal.callback.ItemListener;
import com.bravano.vvportal.model.CategoryInfo;
import com.bravano.vvportal.viewholder.CategoryImageHolder;
import com.bravano.vvportal.viewholder.DiscoverCategoryHolder;
import com.bravano.vvportal.viewholder.EmptyHolder;
import com.bravano.vvportal.screen.DisplaySettings;
import com.zjupress.aHsBsV1.R;

import java.util.ArrayList;

public class CategoryAdapter extends RecyclerView.Adapter {
    private final LayoutInflater inflater;
    private final ItemInfoListener listCallback;
    private final DisplaySettings callback;
    private ArrayList categories;
    /**
     * The layout used for every row while categories is non-empty; a value other than 1 or 2 falls
     * through to the empty holder.
     */
    private int viewType;
    private ItemListener imageCallback;

    public CategoryAdapter(Context context, DisplaySettings callback, ItemListener imageCallback, ItemInfoListener listCallback, int viewType) {
        inflater = LayoutInflater.from(context);
        this.viewType = viewType;
        this.imageCallback = imageCallback;
        this.listCallback = listCallback;
        this.callback = callback;

        categories = new ArrayList();
    }

    @Override
    public int getItemCount() {
        int count = categories.size();
        // An empty list still reports one row so the empty-state holder can be shown.
        return count == 0 ? 1 : count;
    }

    @Override
    public int getItemViewType(int position) {
        // All rows share one type, so the position is not consulted.
        return categories.size() == 0 ? -1 : this.viewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == 2) {
            View holderView = inflater.inflate(R.layout.holder_category_img, parent, false);
            holder = new CategoryImageHolder(holderView, callback, imageCallback);
        } else if (viewType == 1) {
            View holderView = inflater.inflate(R.layout.holder_category_list, parent, false);
            holder = new DiscoverCategoryHolder(holderView, inflater, listCallback);
        } else {
            View holderView = inflater.inflate(R.layout.holder_channel_none, parent, false);
            holder = new EmptyHolder(holderView);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The empty holder is skipped because categories has no element at its position.
        if (!(holder instanceof EmptyHolder)) {
            CategoryInfo info = (CategoryInfo) categories.get(position);
            if (holder instanceof CategoryImageHolder) {
                ((CategoryImageHolder) holder).bind(position, info);
            } else if (holder instanceof DiscoverCategoryHolder) {
                ((DiscoverCategoryHolder) holder).bind(info);
            }
        }
    }

    /**
     * A null or empty argument leaves the adapter empty, which shows the empty-state row.
     */
    public void setCategories(ArrayList categories) {
        this.categories.clear();
        if (categories != null && !categories.isEmpty()) {
            this.categories.addAll(categories);
        }
        notifyDataSetChanged();
    }
}
