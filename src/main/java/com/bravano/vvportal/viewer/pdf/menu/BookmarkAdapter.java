/*
 * Shows bookmarked page numbers in a RecyclerView. The constructor filters and sorts the list, and
 * onCreateViewHolder inflates rows wired to the click listener. onBindViewHolder looks each page
 * up in pageIndexMap and takes the row title from the matching catalog MenuItem. The list passed
 * in is filtered and sorted in place, so the caller's list changes too.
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
import java.util.Collections;
import java.util.HashMap;

class BookmarkAdapter extends RecyclerView.Adapter {
    private ArrayList bookmarkPages;
    private final LayoutInflater inflater;
    private BookmarkClickListener clickListener;
    final BookmarkFragment fragment;
    private final ArrayList pageInfos;
    private final HashMap pageIndexMap;

    public BookmarkAdapter(BookmarkFragment fragment, Context context, BookmarkClickListener listener, ArrayList bookmarkPages, int currentDocPage, boolean mT,  ArrayList pageInfos, HashMap pageIndexMap) {
        super();
        this.fragment = fragment;
        this.inflater = LayoutInflater.from(context);
        this.bookmarkPages = bookmarkPages;
        this.clickListener = listener;

        // A null list becomes empty, so getItemCount can never throw.
        if (this.bookmarkPages == null) {
            this.bookmarkPages = new ArrayList();
        } else {
            // Walks from the end and drops pages past the limit. With mT false the limit is
            // currentDocPage; with mT true it is currentDocPage−1. For currentDocPage 10, pages up
            // to 10 are kept in the first case and up to 9 in the second.
            for (int i = this.bookmarkPages.size() - 1; i > -1; i--) {
                Integer docIndex = (Integer) this.bookmarkPages.get(i);

                if ((!mT && docIndex.intValue() > currentDocPage) ||
                        (mT && docIndex.intValue() > currentDocPage - 1)) {
                    this.bookmarkPages.remove(docIndex);
                }
            }

            // Sorts in ascending page order.
            Collections.sort(this.bookmarkPages, new PageIndexComparator(this, fragment));
        }
        this.pageInfos = pageInfos;
        this.pageIndexMap = pageIndexMap;
    }

    @Override
    public int getItemCount() {
        return bookmarkPages.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;

        View view = inflater.inflate(R.layout.viewer_item_menu_bookmark,
                viewGroup, false);
        viewHolder = new BookmarkViewHolder(fragment, view);
        ((BookmarkViewHolder)viewHolder).setClickListener(clickListener);


        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if(viewHolder instanceof BookmarkViewHolder) {
            Integer bp = (Integer) bookmarkPages.get(position);

            // A page missing from pageIndexMap gets a null title, and the row then shows a generic
            // title built from the page number.
            Integer index = (Integer) pageIndexMap.get(bp);
            String title = null;
            if(index != null) {
                title = ((MenuItem)pageInfos.get(index.intValue())).value;
            }

            ((BookmarkViewHolder) viewHolder).bind(bp.intValue(), title);
        }
    }
}
