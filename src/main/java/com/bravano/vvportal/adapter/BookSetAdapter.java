/*
 * Adapts a BannerAdapter to a BookSetActivity. It sets RecyclerView padding by device class and
 * chooses view types from the device class or the item's sequence. setItems writes into the
 * inherited dataItems and positionMap. On pad or single-cover layouts, the data is trimmed to its
 * first item. The constructor registers the BookPackageListener as the section listener and
 * applies padding once, after the superclass has stored its flags.
 */
package com.bravano.vvportal.adapter;

import android.util.SparseIntArray;

import com.bravano.vvportal.activity.BookSetActivity;
import com.bravano.vvportal.customview.pullrefreshlayout.PullRefreshRecyclerView;
import com.bravano.vvportal.callback.SizeListener;
import com.bravano.vvportal.callback.ViewerListener;
import com.bravano.vvportal.banner.adapter.BannerAdapter;
import com.bravano.vvportal.viewholder.BookPackageListener;
import com.bravano.vvportal.viewholder.NewsActionListener;

import java.util.ArrayList;

public class BookSetAdapter extends BannerAdapter {
    /**
     * This keeps the concrete activity so getItemViewType can read its displayMode.
     */
    private final BookSetActivity activity2;

    public BookSetAdapter(BookSetActivity activity, PullRefreshRecyclerView recyclerView, boolean isTablet, boolean isLarge,
                          boolean isAutoBannerPlaying, SparseIntArray imgBanners, SizeListener sizeListener,
                          ViewerListener callback, NewsActionListener newsActionListener, BookPackageListener bookPackageListener) {
        super(activity, recyclerView, sizeListener, callback, newsActionListener, imgBanners, isTablet, isLarge, isAutoBannerPlaying);
        this.activity2 = activity;
        setSectionListener(bookPackageListener);
        initPagers();
    }

    private void initPagers() {
        // isSingleCover is checked first and uses tabletPadding. isPad alone uses largePadding.
        // With neither flag set, the padding is not touched.
        if (isSingleCover)
            recyclerView.setRVPadding((int) bigBannerConfig.tabletPadding);
        else if (isPad)
            recyclerView.setRVPadding((int) bigBannerConfig.largePadding);
    }

    @Override
    public int getItemViewType(int position) {
        // An empty list reports type -1.
        if (dataItems.size() == 0) return -1;
        // On pad, displayMode 0 gives 1002 and any other mode gives 1001. Otherwise each item's
        // own sequence is used as its type.
        return isPad ?
                activity2.displayMode == 0 ? 1002 : 1001 :
                getItem(position).sequence;
    }

    public void setItems(ArrayList items, boolean clear) {
        // The old items are dropped before the null check, so a null or empty argument leaves an
        // empty list.
        dataItems.clear();
        if (items == null || items.isEmpty()) {
            // An empty input always clears positionMap, whatever the value of clear.
            positionMap.clear();
            notifyDataSetChanged();
            return;
        }
        if (clear) {
            positionMap.clear();
        }
        // tablet and large layouts show only the first item
        if (isPad || isSingleCover) {
            dataItems.add(items.get(0));
        } else {
            dataItems.addAll(items);
        }
        // Only row 0 is refreshed here, because at most one item is stored in this mode.
        if (isPad || isSingleCover) {
            notifyItemChanged(0);
        } else {
            notifyDataSetChanged();
        }
    }
}
