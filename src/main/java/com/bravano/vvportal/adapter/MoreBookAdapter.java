/*
 * RecyclerView adapter that shows a flat list of BookItem rows. Each row is built from the
 * more-book layout at the book size inherited from the base adapter and is wired to one shared
 * DocListener. The list can be replaced, appended to or emptied.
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

public class MoreBookAdapter extends SeriesDetailAdapter {
    private final DocListener listener;
    private ArrayList books;
    private LayoutInflater inflater;

    public MoreBookAdapter(Context context, ArrayList l, DocListener listener) {
        super();
        inflater = LayoutInflater.from(context);
        this.listener = listener;

        if (l == null) {
            books = new ArrayList();
        } else {
            // The caller's list is kept by reference, not copied, so clearBooks and setBooks also
            // empty it and getBooks hands back that same object.
            books = l;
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

    public void setBooks(ArrayList list) {
        books.clear();
        if (list != null && !list.isEmpty()) {
            books.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void appendBooks(ArrayList books) {
        if (books == null || books.isEmpty()) return;
        // Only the new range is announced: with 10 books and 5 appended, rows 10 to 14 are
        // reported as inserted.
        int start = this.books.size();
        this.books.addAll(books);
        notifyItemRangeInserted(start, books.size());
    }

    public ArrayList getBooks() {
        return books;
    }

    public void clearBooks() {
        books.clear();
        notifyDataSetChanged();
    }
}
