package com.bravano.vvportal.customview.bigbannerpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.toolbox.NetworkImageView;
import com.bravano.vvportal.callback.ViewerListener;
import com.bravano.vvportal.image.ImageLoader;
import com.bravano.vvportal.model.OrderInfo;
import com.bravano.vvportal.model.Series;

import java.util.ArrayList;

/**
 * Pages of the big banner: one image a series of the channel, the series' channel cover. With
 * more than one series the pages repeat LOOPS times, so the banner can be swiped (and scrolled on
 * its own) in both directions; pager position p shows series p % getRealCount().
 */
public class BigBannerAdapter extends PagerAdapter {
    static final int LOOPS = 200;

    private final Context context;
    private final ViewerListener callback;
    private final boolean isWide;
    private final ArrayList items = new ArrayList();
    private final ArrayList covers = new ArrayList();
    private OrderInfo channel;

    /**
     * The page a freshly bound banner starts on: the first series, in the middle of the loops.
     */
    public int initialPosition;

    public BigBannerAdapter(Context context, ViewerListener callback, boolean isWide) {
        this.context = context;
        this.callback = callback;
        this.isWide = isWide;
    }

    /**
     * series are the channel's Series, covers their channel covers in the same order (an absent
     * cover falls back to the series' own channel cover); identifier is the channel's.
     */
    public void setData(OrderInfo channel, ArrayList series, ArrayList covers, String identifier) {
        this.channel = channel;
        items.clear();
        this.covers.clear();
        if (series != null) items.addAll(series);
        if (covers != null) this.covers.addAll(covers);
        int real = items.size();
        initialPosition = real > 1 ? real * (LOOPS / 2) : 0;
        notifyDataSetChanged();
    }

    public int getRealCount() {
        return items.size();
    }

    /** The series index shown at a pager position. */
    public int getRealPosition(int position) {
        int real = items.size();
        return real == 0 ? 0 : position % real;
    }

    /** Drops the pages; the next setData fills them again. */
    public void recycle() {
        items.clear();
        covers.clear();
        channel = null;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        int real = items.size();
        return real > 1 ? real * LOOPS : real;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final int real = getRealPosition(position);
        final Series series = (Series) items.get(real);
        NetworkImageView image = new NetworkImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setContentDescription(series.author);
        String cover = real < covers.size() ? (String) covers.get(real) : null;
        if (cover == null || cover.length() == 0) cover = series.channelCover;
        ImageLoader.loadImage(image, cover, true, -1);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) callback.onPlayStop(channel, series);
            }
        });
        container.addView(image, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
