/*
 * Base adapter that reads the series detail book width and height in pixels once, from application
 * resources, for subclasses to size book cells.
 */
package com.bravano.vvportal.banner.adapter;

import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;

import com.bravano.vvportal.MyApplication;
import com.zjupress.aHsBsV1.R;

public abstract class SeriesDetailAdapter extends RecyclerView.Adapter {

    protected final int seriesBookWidth;
    protected final int seriesBookHeight;

    public SeriesDetailAdapter() {
        Resources res = MyApplication.instance.getResources();
        seriesBookWidth = res.getDimensionPixelSize(R.dimen.series_detail_book_width);
        seriesBookHeight = res.getDimensionPixelSize(R.dimen.series_detail_book_height);
    }
}
