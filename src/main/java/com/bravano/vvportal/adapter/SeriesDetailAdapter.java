/*
 * RecyclerView adapter for a series page. Row 0 is a header bound to the whole BookWorkerData and
 * wired to a SeriesActionListener. Each further row is a book from series.series.mBooks, shown at
 * the base adapter's book size. It extends the banner package's adapter of the same simple name,
 * so that base has to be written out in full.
 */
package com.bravano.vvportal.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bravano.vvportal.callback.DocListener;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.model.BookWorkerData;
import com.bravano.vvportal.viewholder.BookHolder;
import com.bravano.vvportal.viewholder.SeriesActionListener;
import com.bravano.vvportal.viewholder.SeriesDetailHolder;
import com.zjupress.aHsBsV1.R;

public class SeriesDetailAdapter extends com.bravano.vvportal.banner.adapter.SeriesDetailAdapter {
    private final DocListener listener;
    private BookWorkerData series;
    private SeriesActionListener headerCallback;

    private final LayoutInflater inflater;

    public SeriesDetailAdapter(Context context, BookWorkerData series, DocListener listener, SeriesActionListener callback) {
        super();
        inflater = LayoutInflater.from(context);
        this.listener = listener;
        this.headerCallback = callback;
        this.series = series;
    }

    // header row plus one row per book
    @Override
    public int getItemCount() {
        // A null series gives 0 rows, an empty book list gives only the header, and 3 books give 4
        // rows.
        int c = 0;
        if (series == null) return c;
        else {
            c = series.series.mBooks.size();
            if (c == 0) return 1;
            else {
                return c + 1;
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 0 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        if (viewType == 0) {
            View view = inflater.inflate(R.layout.holder_series_detail_header, parent, false);
            SeriesDetailHolder holder = new SeriesDetailHolder(view);
            holder.setActionListener(headerCallback);
            viewHolder = holder;
        } else {
            View view = inflater.inflate(R.layout.holder_more_book, parent, false);
            BookHolder holder = new BookHolder(view, seriesBookWidth, seriesBookHeight);
            holder.setListener(listener);
            viewHolder = holder;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof SeriesDetailHolder) {
            SeriesDetailHolder h = (SeriesDetailHolder) holder;
            h.setItem(series);
        } else if (holder instanceof BookHolder) {
            BookHolder h = (BookHolder) holder;
            // Book rows are offset by the header, so row 1 shows mBooks[0] and row 3 shows
            // mBooks[2]; the holder still receives the adapter position.
            h.bind(position, (BookItem) series.series.mBooks.get(position - 1));
        }
    }

    public void setSeries(BookWorkerData series) {
        // A null argument is ignored, so the current series and its rows remain.
        if (series != null) {
            this.series = series;
            notifyDataSetChanged();
        }
    }
}
