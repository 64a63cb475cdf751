/*
 * Shows the book's table-of-contents entries in a RecyclerView, one row per MenuItem inflated from
 * the bookmark row layout. Each row's holder gets the fragment, which it reads for the trial
 * limits, and the shared page listener.
 */
package com.bravano.vvportal.viewer.pdf.menu;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bravano.vvportal.viewer.pdf.data.MenuItem;
import com.zjupress.aHsBsV1.R;

import java.util.ArrayList;

class MenuAdapter extends RecyclerView.Adapter {

    final MenuFragment fragment;
    private final LayoutInflater inflater;
    private final ArrayList items;
    private PageChangeListener clickListener;

    public MenuAdapter(MenuFragment fragment, Context context,
                           PageChangeListener clickListener, ArrayList items) {
        this.fragment = fragment;
        this.inflater = LayoutInflater.from(context);
        this.clickListener = clickListener;
        // A null list becomes an empty list, so getItemCount returns 0 and no null check is needed
        // later.
        if (items == null) {
            this.items = new ArrayList();
        } else {
            this.items = items;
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
        bind((MenuViewHolder) holder, position);
    }

    public void bind(MenuViewHolder holder, int position) {
        // Every element must be a MenuItem, or the cast throws ClassCastException when the row is
        // bound.
        MenuItem item = (MenuItem) items.get(position);
        holder.bind(item);
    }

    public MenuViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.viewer_item_menu_bookmark, parent, false);
        MenuViewHolder holder = new MenuViewHolder(fragment, view);
        // All holders share the one listener, so a tap on any row reaches the same receiver.
        holder.setClickListener(clickListener);
        return holder;
    }
}
