/*
 * Base adapter that keeps banner auto-play state and a key-to-position map for its subclasses. The
 * constructor reads cell sizes before creating the inflater and map. setState records, under the
 * adapter's lock, whether auto-play is on and which position is current; isRunning, when auto-play
 * is on, calls playCurrent, which has the subclass's showItem display that position and then
 * refreshes that row.
 */
package com.bravano.vvportal.banner.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.LayoutInflater;

import com.bravano.vvportal.callback.StateListener;
import com.bravano.vvportal.prefs.BookSetViews;
import com.bravano.vvportal.viewholder.BookshelfSeriesCallback;

public abstract class BaseBannerAdapter extends RecyclerView.Adapter implements StateListener {

    protected final LayoutInflater inflater;
    protected SparseIntArray positionMap;
    protected int bannerWidth;
    protected int bannerHeight;
    protected int bannerMarginLeft;
    protected int bannerMarginTop;
    private boolean autoPlaying;
    private int currentPosition;
    protected final Handler uiHandler;
    protected final BookshelfSeriesCallback callback;

    public BaseBannerAdapter(Context context, Handler uiHandler, BookshelfSeriesCallback callback) {
        initDimensions();

        inflater = LayoutInflater.from(context);
        positionMap = new SparseIntArray();

        this.uiHandler = uiHandler;

        this.callback = callback;
    }

    @Override
    public void setState(boolean autoPlaying, int currentPosition) {
        synchronized (this) {
            this.autoPlaying = autoPlaying;
            this.currentPosition = currentPosition;
        }
    }

    @Override
    public boolean isReady() {
        synchronized (this) {
            return autoPlaying;
        }
    }

    @Override
    public boolean isRunning() {
        if (isReady()) {
            playCurrent();
            return true;
        }
        return false;
    }

    /**
     * Uses entries 0, 1, 4 and 5 of the size array as width, height, left margin and top margin,
     * so the array must hold at least six values.
     */
    protected void initDimensions() {
        int[] sizes = BookSetViews.getBookCellSizes();
        this.bannerWidth = sizes[0];
        this.bannerHeight = sizes[1];
        this.bannerMarginLeft = sizes[4];
        this.bannerMarginTop = sizes[5];
    }

    protected void putPosition(int key, int value) {
        positionMap.put(key, value);
    }

    public abstract void showItem(int position);

    /**
     * Returns -1 for a missing key, so callers can tell an absent key from position 0.
     */
    protected int getPosition(int key) {
        return positionMap.get(key, -1);
    }

    protected void removePosition(int key) {
        positionMap.delete(key);
    }

    protected void clearPositions() {
        positionMap.clear();
    }

    /**
     * A current position of -1 means none is set, and nothing is shown or refreshed.
     */
    public void playCurrent() {
        if (currentPosition != -1) {
            showItem(currentPosition);
            notifyItemChanged(currentPosition);
        }
    }
}
