/*
 * RecyclerView adapter that shows a flat list of BookItem rows at the base adapter's book size,
 * with one shared DocListener; the list can be replaced or emptied.
 */
package com.bravano.vvportal.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bravano.vvportal.callback.DocListener;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.banner.adapter.SeriesDetailAdapter;
import com.bravano.vvportal.viewholder.BookHolder;
import com.zjupress.aHsBsV1.R;

import java.util.ArrayList;

public class SimpleBookAdapter extends SeriesDetailAdapter {
    private final LayoutInflater inflater;
    private final DocListener listener;
    private ArrayList books;

    public SimpleBookAdapter(Context context, ArrayList l, DocListener listener) {
        super();
        inflater = LayoutInflater.from(context);
        this.listener = listener;
        if (l != null) {
            // The caller's list is kept by reference, so setBooks and clearBooks change that list
            // too.
            books = l;
        } else {
            books = new ArrayList();
        }
    }

    @Override
    public int getItemCount() {
        return books.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.holder_more_book, parent, false);
        BookHolder holder = new BookHolder(view, seriesBookWidth, seriesBookHeight);
        holder.setListener(listener);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BookHolder h = (BookHolder) holder;
        h.bind(position, (BookItem) books.get(position));
    }

    /**
     * A null or empty list just clears. The list already held is kept as it is.
     */
    public void setBooks(ArrayList list) {
        // Passing the list already held skips the clear, which would otherwise empty it before
        // addAll could copy it; the rows are still refreshed.
        if (list != books) {
            books.clear();
            if (list != null) {
                books.addAll(list);
            }
        }
        notifyDataSetChanged();
    }

    public void clearBooks() {
        books.clear();
        notifyDataSetChanged();
    }
}
