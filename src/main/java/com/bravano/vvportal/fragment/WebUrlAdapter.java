/*
 * RecyclerView adapter that shows each BookStatusInfo in a list as a news row. The channel, series
 * and image settings come from its WebUrlFragment. Every row uses one layout and a NewsItemHolder,
 * whatever the view type. Binding passes the holder its position and whether it is the last row.
 */
package com.bravano.vvportal.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bravano.vvportal.model.BookStatusInfo;
import com.bravano.vvportal.viewholder.NewsActionListener;
import com.bravano.vvportal.viewholder.NewsItemHolder;
import com.zjupress.aHsBsV1.R;

import java.util.ArrayList;

class WebUrlAdapter extends android.support.v7.widget.RecyclerView.Adapter {
    private NewsActionListener itemListener;

    private final LayoutInflater inflater;
    private ArrayList items;

    private final WebUrlFragment fragment;

    public WebUrlAdapter(WebUrlFragment fragment,
                         Context c, ArrayList items,
                         NewsActionListener itemListener) {
        this.fragment = fragment;

        // A null list becomes an empty one, so getItemCount never meets null.
        if (items == null) {
            this.items = new ArrayList<>();
        } else {
            this.items = items;
        }
        inflater = LayoutInflater.from(c);
        this.itemListener = itemListener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public android.support.v7.widget.RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(android.support.v7.widget.RecyclerView.ViewHolder holder, int position) {
        bindItemHolder((NewsItemHolder) holder, position);
    }

    public void bindItemHolder(NewsItemHolder vh1, int position) {
        // Items must be BookStatusInfo. lastOne is true only for the final index; for example,
        // position 4 of 5 items.
        BookStatusInfo item = (BookStatusInfo) items.get(position);
        boolean lastOne = position == items.size() - 1;
        vh1.bind(position, fragment.channel, fragment.series, item, lastOne);
    }

    public NewsItemHolder createItemHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false, since RecyclerView attaches rows itself.
        View itemView = inflater.inflate(R.layout.holder_banner_news_item, parent, false);
        return new NewsItemHolder(itemView, fragment.imageLoader, itemListener);
    }
}
