/*
 * Thin layer over BannerAdapter that passes the view and display arguments to the base constructor
 * and registers the link and series listeners through setListeners. It takes each row's view type
 * from the item's sequence value, and setData replaces the whole data list.
 */
package com.bravano.vvportal.adapter;

import android.app.Activity;
import android.util.SparseIntArray;

import com.bravano.vvportal.callback.DataLoadListener;
import com.bravano.vvportal.callback.ItemInfoListener;
import com.bravano.vvportal.callback.SizeListener;
import com.bravano.vvportal.callback.ViewerListener;
import com.bravano.vvportal.customview.pullrefreshlayout.PullRefreshRecyclerView;
import com.bravano.vvportal.banner.adapter.BannerAdapter;
import com.bravano.vvportal.viewholder.NewsActionListener;

import java.util.ArrayList;

public class PullRefreshBookAdapter extends BannerAdapter {

    public PullRefreshBookAdapter(Activity activity, PullRefreshRecyclerView recyclerView, boolean autoPlay, boolean checkLand, boolean showText, SparseIntArray rotateInfo,
                                  SizeListener iScaleListener, ViewerListener iClickListener, ItemInfoListener iLinkListener,
                                  NewsActionListener newsActionListener,
                                  DataLoadListener iSeriesClickListener) {

        super(activity, recyclerView, iScaleListener, iClickListener, newsActionListener, rotateInfo, autoPlay, checkLand, showText);

        setListeners(iLinkListener, iSeriesClickListener);

    }

    /**
     * When data is present, the view type is the sequence field of the item at that position.
     */
    @Override
    public int getItemViewType(int position) {
        // no data: -1
        return dataItems.size() == 0 ? -1 :
                getItem(position).sequence;
    }

    public void setData(ArrayList l, boolean clearPosition) {

        dataItems.clear();
        if (l != null && !l.isEmpty()) {
            // positionMap survives a non-empty reload unless clearPosition is set; an empty or
            // null list always clears it.
            if (clearPosition) positionMap.clear();
            dataItems.addAll(l);
        } else {
            positionMap.clear();
        }

        notifyDataSetChanged();
    }

}
