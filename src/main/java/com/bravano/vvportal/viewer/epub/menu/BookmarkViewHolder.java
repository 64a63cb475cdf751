/*
 * Displays one bookmark row and reports taps. bind stores the bookmark's section and progress and
 * sets a relative or absolute time label plus the excerpt text. onClick hands the stored section
 * and progress to the listener set by BookmarkAdapter.
 */
package com.bravano.vvportal.viewer.epub.menu;

import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.viewer.epub.model.BookmarkItem;
import com.zjupress.aHsBsV1.R;

import java.text.SimpleDateFormat;
import java.util.Date;

class BookmarkViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    final BookmarkListFragment fragment;
    private TextView timeText;
    private TextView pageText;
    private TextView contentText;
    private int page;
    private float progress;
    private BookmarkListener listener;

    public BookmarkViewHolder(BookmarkListFragment fragment, View v) {
        super(v);
        this.fragment = fragment;
        bindViews(v);
        v.setOnClickListener(this);
    }

    private void bindViews(View v) {
        timeText = (TextView) v.findViewById(R.id.tv_viewer_bookmark_time);
        pageText = (TextView) v.findViewById(R.id.tv_viewer_bookmark_page);
        contentText = (TextView) v.findViewById(R.id.tv_viewer_bookmark_text);
    }

    public void bind(BookmarkItem item) {
        if (item != null) {
            page = item.sectionNo;
            // percent is scaled by 100000, so 50000 becomes a progress of 0.5.
            progress = item.percent / 100000f;
            Resources r = MyApplication.instance.getResources();
            long current = System.currentTimeMillis();
            long bookmark = item.addTime;
            // addTime is in seconds, so the current time is turned into seconds before
            // subtracting. A bookmark added 150 seconds ago gives 150 and the minutes label with
            // 2.
            long delta = current / 1000 - bookmark;
            // A delta below 60, a negative one included, shows the fixed under-a-minute label.
            if (delta < 60) {
                // 1min
                timeText.setText(r.getString(R.string.sts_10006));
            } else if (delta < 3600) {
                // 1hour
                timeText.setText(String.format(r.getString(R.string.sts_10001), (int) (delta / 60)));
            } else if (delta < 86400) {
                // 1day
                timeText.setText(String.format(r.getString(R.string.sts_10002), (int) (delta / 3600)));
            } else {
                // Older than a day: the date pattern comes from a string resource, and the seconds
                // value is multiplied back to milliseconds for Date.
                SimpleDateFormat sdf = new SimpleDateFormat(fragment.getString(R.string.sts_19032));
                timeText.setText(sdf.format(new Date(bookmark * 1000L)));
            }
            contentText.setText(item.text);
        }
    }

    public void setListener(BookmarkListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        if (listener  != null) {
            listener.onBookmarkSelected(page, progress);
        }
    }
}
