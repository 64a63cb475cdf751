/*
 * Adapter for the thumbnail grid, where each item is one row showing two facing pages. It turns a
 * row position into a left and right page number, checks the bookmark list for each, and hands
 * both to a ThumbnailViewHolder, which draws and loads the images. Every holder it creates
 * receives the fragment, for its executor and handler, and the shared page listener.
 */
package com.bravano.vvportal.viewer.pdf.menu;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zjupress.aHsBsV1.R;

import java.util.ArrayList;

class ThumbnailAdapter extends RecyclerView.Adapter {

    final ThumbnailFragment fragment;
    private final LayoutInflater inflater;
    private final int pageCount;
    /**
     * True when a blank slot comes before page 1, which shifts every page one slot to the right.
     */
    private final boolean startsWithBlank;
    /**
     * Page numbers that carry a bookmark. contains compares against the boxed int page, so entries
     * must be Integer values to match.
     */
    private ArrayList bookmarks;
    private PageMenuListener pageListener;

    public ThumbnailAdapter(ThumbnailFragment fragment, Context context, int pageCount,
                            boolean startWithBlank, ArrayList bookmarks, PageMenuListener pageListener) {
        this.fragment = fragment;
        this.inflater = LayoutInflater.from(context);
        this.bookmarks = bookmarks;
        this.pageCount = pageCount;
        this.startsWithBlank = startWithBlank;
        this.pageListener = pageListener;
        // A null list becomes an empty one, so bind never fails and nothing is marked.
        if (this.bookmarks == null) this.bookmarks = new ArrayList();
    }

    // Two pages per row, a blank first page takes one slot
    private int getRowCount() {
        int pc = pageCount;
        if (startsWithBlank) {
            pc++;
        }
        // Rounds up so an odd total still gets a final half-filled row. For example, 5 pages with
        // a blank give 6 slots and 3 rows; 5 pages without a blank also give 3 rows, and the last
        // right page, 6, is hidden by the holder.
        int rc = pc % 2 == 0 ? pc / 2 : pc / 2 + 1;
        return rc;
    }

    @Override
    public int getItemCount() {
        return getRowCount();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bind((ThumbnailViewHolder) holder, position);
    }

    public void bind(ThumbnailViewHolder holder, int position) {
        int leftPage;
        // With the blank slot, row 0 holds pages 0 and 1 and row 2 holds pages 4 and 5; page 0 is
        // the blank, which the holder leaves empty.
        if (startsWithBlank) {
            leftPage = position * 2;
        } else {
            // Without the blank, row n starts on odd page 2n+1: row 0 holds 1 and 2, and row 1
            // holds 3 and 4.
            leftPage = (position + 1) * 2 - 1;
        }
        int rightPage = leftPage + 1;
        boolean leftHasBookmark = bookmarks.contains(leftPage);
        boolean rightHasBookmark = bookmarks.contains(rightPage);
        holder.bindPages(pageCount, leftPage, rightPage, leftHasBookmark, rightHasBookmark);
    }

    public ThumbnailViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.viewer_item_menu_thumbnail, parent, false);
        ThumbnailViewHolder holder = new ThumbnailViewHolder(fragment, view);
        // All holders share the one listener, so taps from any row reach the same receiver.
        holder.setPageListener(pageListener);
        return holder;
    }
}
