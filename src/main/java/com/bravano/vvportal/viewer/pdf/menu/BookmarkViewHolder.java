/*
 * One bookmark row: bind stores the page number and fills the title and page texts. A tap anywhere
 * on the row forwards that stored page to the BookmarkClickListener. The listener is set after
 * construction, and taps before then do nothing.
 */
package com.bravano.vvportal.viewer.pdf.menu;

import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bravano.vvportal.MyApplication;
import com.zjupress.aHsBsV1.R;

class BookmarkViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private BookmarkClickListener clickListener;
    /**
     * Page number from the last bind, not the adapter position.
     */
    private int position;

    private TextView titleView;
    private TextView pageView;

    final BookmarkFragment fragment;

    public BookmarkViewHolder(BookmarkFragment fragment, View view) {
        super(view);
        this.fragment = fragment;

        bindViews(view);

        view.setOnClickListener(this);
    }

    private void bindViews(View v) {
        titleView = (TextView) v.findViewById(R.id.tv_viewer_bookmark_title);
        pageView = (TextView) v.findViewById(R.id.tv_viewer_bookmark_page);
    }

    /**
     * An empty or null title falls back to the sts_10004 format filled with the page number. The
     * page line always uses sts_11024.
     */
    public void bind(int pageIndex, String title) {
        position = pageIndex;
        Resources res = MyApplication.instance.getResources();

        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        } else {
            titleView.setText(String.format(res.getString(R.string.sts_10004), position));
        }

        pageView.setText(String.format(res.getString(R.string.sts_11024), position));
    }

    public void setClickListener(BookmarkClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (clickListener != null) {
            clickListener.onBookmarkClick(position);
        }
    }
}
