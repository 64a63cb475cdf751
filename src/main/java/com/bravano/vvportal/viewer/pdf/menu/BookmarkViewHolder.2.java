package com.bravano.vvportal.viewer.pdf.menu;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bravano.vvportal.viewer.pdf.entity.MenuItem;
import com.zjupress.aHsBsV1.R;

/**
 * Row for one menu entry. It remembers the bound page so that a click goes to the entry currently
 * shown.
 */
class BookmarkViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    final BookmarkFragment fragment;
    private TextView titleView;
    private TextView pageView;
    private int pageIndex;
    private BookmarkClickListener clickListener;

    public BookmarkViewHolder(BookmarkFragment fragment, View itemView) {
        super(itemView);
        this.fragment = fragment;
        bindViews(itemView);
        itemView.setOnClickListener(this);
    }

    private void bindViews(View itemView) {
        titleView = (TextView) itemView.findViewById(R.id.tv_viewer_bookmark_title);
        pageView = (TextView) itemView.findViewById(R.id.tv_viewer_bookmark_page);
    }

    public void bind(MenuItem item) {
        this.pageIndex = item.pageNo;
        // Indent the title by its nesting level
        StringBuilder titleBuilder = new StringBuilder();
        // Level 1 gets two spaces and level 2 gets four. Any other level, including 0, gets no
        // indent.
        if (item.level == 1) {
            titleBuilder.append("  ");
        } else if (item.level == 2) {
            titleBuilder.append("  ").append("  ");
        }
        StringBuilder stringBuilder = titleBuilder.append(item.title);
        // Entries beyond the preview range are greyed out
        if (fragment.bookInfo.isPreview && item.pageNo > fragment.bookInfo.previewPageCount) {
            // With previewPageCount 10, page 10 stays black and page 11 turns grey.
            titleView.setTextColor(Color.GRAY);
            pageView.setTextColor(Color.GRAY);
        } else {
            titleView.setTextColor(Color.BLACK);
            pageView.setTextColor(Color.BLACK);
        }
        titleView.setText(stringBuilder.toString());
        pageView.setText(String.valueOf(item.pageNo));
    }

    public void setClickListener(BookmarkClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onClick(View v) {
        if (clickListener != null) {
            // This mirrors the grey rule in bind: in preview mode a page past previewPageCount is
            // ignored, so grey rows never navigate.
            if (fragment.bookInfo.isPreview && pageIndex > fragment.bookInfo.previewPageCount) {
                return;
            }
            clickListener.onBookmarkClick(pageIndex);
        }
    }
}
