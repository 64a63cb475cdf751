/*
 * Shows the entries of one category's items list as CategoryChildHolder rows, each bound to its
 * position and its StatusInfo. The adapter reads category.items directly instead of copying it, so
 * the row count and contents follow that list; changes show only after the adapter is notified.
 */
package com.bravano.vvportal.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bravano.vvportal.model.CategoryInfo;
import com.bravano.vvportal.model.StatusInfo;
import com.bravano.vvportal.viewholder.CategoryChildHolder;
import com.bravano.vvportal.viewholder.CategoryChildListener;
import com.zjupress.aHsBsV1.R;

public class CategoryChildAdapter extends RecyclerView.Adapter {
    private final CategoryInfo category;
    private final LayoutInflater inflater;
    private CategoryChildListener listener;

    public CategoryChildAdapter(Context context, CategoryInfo category, CategoryChildListener listener) {
        inflater = LayoutInflater.from(context);
        this.category = category;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // Reads the category's live list; every element must be a StatusInfo for bindChild's cast.
        return category.items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createChildHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindChild((CategoryChildHolder) holder, position);
    }

    public void bindChild(CategoryChildHolder holder, int pos) {
        holder.bind(pos, (StatusInfo) category.items.get(pos));
    }

    public CategoryChildHolder createChildHolder(ViewGroup root, int viewType) {
        View holderView = inflater.inflate(R.layout.holder_category_child, root, false);
        return new CategoryChildHolder(holderView, listener);
    }
}
