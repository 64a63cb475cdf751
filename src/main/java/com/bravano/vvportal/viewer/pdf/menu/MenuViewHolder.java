/*
 * Draws one contents row and turns a tap into a page change. bind keeps the entry's page, indents
 * the title by level, and greys rows beyond a trial's readable pages. onClick applies the same
 * trial limit before passing the page to the listener.
 */
package com.bravano.vvportal.viewer.pdf.menu;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bravano.vvportal.viewer.pdf.data.MenuItem;
import com.zjupress.aHsBsV1.R;

class MenuViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    final MenuFragment fragment;
    private TextView titleView;
    private TextView pageView;
    private int pageIndex;
    private PageChangeListener clickListener;

    public MenuViewHolder(MenuFragment fragment, View itemView) {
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
        // The page is kept for onClick, because the holder has no other link to the item.
        this.pageIndex = item.page;
        // Indent the title by its nesting level
        StringBuilder titleBuilder = new StringBuilder();
        // Level 1 gets two leading spaces and level 2 gets four, so level 2 "Intro" shows as "
        // Intro". Any other level gets no indent.
        if (item.level == 1) {
            titleBuilder.append("  ");
        } else if (item.level == 2) {
            titleBuilder.append("  ").append("  ");
        }
        StringBuilder stringBuilder = titleBuilder.append(item.value);
        // Entries beyond the preview range are greyed out
        if (fragment.bookInfo.isTrial && item.page > fragment.bookInfo.readablePageCount) {
            titleView.setTextColor(Color.GRAY);
            pageView.setTextColor(Color.GRAY);
        } else {
            // Holders are recycled, so a row greyed for one entry has to be set back to black for
            // the next.
            titleView.setTextColor(Color.BLACK);
            pageView.setTextColor(Color.BLACK);
        }
        titleView.setText(stringBuilder.toString());
        pageView.setText(String.valueOf(item.page));
    }

    public void setClickListener(PageChangeListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onClick(View v) {
        // Without a listener, taps do nothing.
        if (clickListener != null) {
            // This matches the grey rule in bind. With readablePageCount 20 in a trial, page 21 is
            // ignored and page 20 goes through.
            if (fragment.bookInfo.isTrial && pageIndex > fragment.bookInfo.readablePageCount) {
                return;
            }
            clickListener.onContentsSelected(pageIndex);
        }
    }
}
