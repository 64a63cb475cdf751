/*
 * Base RecyclerView adapter for a channel page that turns a list of OrderInfo entries into banner
 * rows of many layouts. onCreateViewHolder maps each integer view type to an inflated layout and a
 * holder built from the shared DisplaySettings and listeners. onBindViewHolder hands each row's
 * OrderInfo and its positionMap value to the matching holder's bind method. BigBannerHolder rows
 * are kept in visibleHolders while attached, so stopAll, resumeAll and releaseAll can pause,
 * restart or recycle them together. dataItems starts empty here and is protected for subclasses to
 * fill.
 */
package com.bravano.vvportal.banner.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bravano.vvportal.callback.DataLoadListener;
import com.bravano.vvportal.callback.ItemInfoListener;
import com.bravano.vvportal.callback.SizeListener;
import com.bravano.vvportal.callback.ViewerListener;
import com.bravano.vvportal.customview.pullrefreshlayout.PullRefreshRecyclerView;
import com.bravano.vvportal.model.OrderInfo;
import com.bravano.vvportal.viewholder.BannerHolder;
import com.bravano.vvportal.viewholder.BannerListHolder;
import com.bravano.vvportal.viewholder.BannerNormalHolder;
import com.bravano.vvportal.viewholder.BigBannerHolder;
import com.bravano.vvportal.viewholder.BigCoverHolder;
import com.bravano.vvportal.viewholder.BookPackageCoverHolder;
import com.bravano.vvportal.viewholder.BookPackageHolder;
import com.bravano.vvportal.viewholder.BookPackageListener;
import com.bravano.vvportal.viewholder.ChannelBannerSliderHolder;
import com.bravano.vvportal.viewholder.ChannelRecommendHolder;
import com.bravano.vvportal.viewholder.EmptyHolder;
import com.bravano.vvportal.viewholder.NewsActionListener;
import com.bravano.vvportal.viewholder.NewsListHolder;
import com.bravano.vvportal.screen.DisplaySettings;
import com.zjupress.aHsBsV1.R;

import java.util.ArrayList;

public abstract class BannerAdapter extends RecyclerView.Adapter {

    /**
     * Raw list whose elements are cast to OrderInfo in onBindViewHolder and getItem, so anything
     * else stored here throws ClassCastException on bind.
     */
    protected ArrayList dataItems;
    protected final PullRefreshRecyclerView recyclerView;
    /**
     * Holds only BigBannerHolder instances, added on attach and removed on detach, which is why
     * the loops below can cast every element back to that type.
     */
    protected final ArrayList visibleHolders;
    /**
     * Built with the last flag true and passed only to BigCoverHolder, together with the big
     * config.
     */
    private DisplaySettings smallBannerConfig;
    protected DisplaySettings bigBannerConfig;
    protected LayoutInflater inflater;

    protected final Activity activity;
    protected final SizeListener itemListener;
    protected final ViewerListener dataListener;
    /**
     * Maps an adapter position to an int key that is passed to most holders on bind; a position
     * with no entry yields 0, as SparseIntArray.get does for missing keys.
     */
    protected final SparseIntArray positionMap;
    private NewsActionListener discoverListener;

    protected boolean isPad;
    protected boolean isSingleCover;
    protected boolean hasBackground;
    protected boolean hideTitle;

    protected ItemInfoListener bannerClickListener;
    protected DataLoadListener bannerListener;
    protected BookPackageListener sectionListener;

    public BannerAdapter(Activity activity,
                         PullRefreshRecyclerView recyclerView,
                         SizeListener itemListener,
                         ViewerListener dataListener,
                         NewsActionListener discoverListener,
                         SparseIntArray positionMap,
                         boolean isSingleCover,
                         boolean isPad,
                         boolean hideTitle) {
        this.activity = activity;
        this.recyclerView = recyclerView;
        this.itemListener = itemListener;
        this.dataListener = dataListener;
        this.discoverListener = discoverListener;
        this.positionMap = positionMap;
        this.isSingleCover = isSingleCover;
        this.isPad = isPad;
        this.hideTitle = hideTitle;
        // A background is used whenever the page shows a single cover or runs on a pad; cover and
        // image list holders receive this flag.
        this.hasBackground = (isSingleCover || isPad);
        inflater = LayoutInflater.from(activity);
        visibleHolders = new ArrayList();
        dataItems = new ArrayList();
        // Both configs must exist before any holder is created, since onCreateViewHolder passes
        // them to almost every holder.
        initPagers();
    }

    private void initPagers() {
        bigBannerConfig = new DisplaySettings(activity.getResources(), isPad, false);
        smallBannerConfig = new DisplaySettings(activity.getResources(), isPad, true);
    }

    /**
     * An empty list still reports one row so a placeholder can be shown: 0 items gives 1, 5 items
     * gives 5. Use getDataCount for the real number.
     */
    @Override
    public int getItemCount() {
        int size = dataItems.size();
        return size == 0 ? 1 : size;
    }

    /**
     * Types come in pairs that differ by one flag: 1 and 12 build a BigBannerHolder with isGroup
     * false and true, 2 and 3 a normal holder with isGroup true and false, and 6 to 9 an image
     * list holder with (isCoverList, isLong) of (false, true), (false, false), (true, true) and
     * (true, false). Any type not listed, such as 0 or 10, becomes an EmptyHolder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        switch (viewType) {
            case 1:
                holder = createBigBannerHolder(parent, false);
                break;
            case 2:
                holder = createNormalHolder(parent, true);
                break;
            case 3:
                holder = createNormalHolder(parent, false);
                break;
            case 4:
                View sliderV = inflater.inflate(R.layout.holder_banner_slider, parent, false);
                // The slider receives the listeners as they are at creation time, so setListeners
                // has to run before this type is created; otherwise the holder keeps null
                // references.
                holder = new ChannelBannerSliderHolder(sliderV, bigBannerConfig, bannerListener, bannerClickListener);
                break;
            case 5:
                View coverV = inflater.inflate(R.layout.holder_banner_big_cover, parent, false);
                holder = new BigCoverHolder(coverV, activity, hideTitle, isSingleCover, hasBackground, itemListener, dataListener, bigBannerConfig, smallBannerConfig);
                break;
            case 6:
                holder = createImgListHolder(parent, false, true);
                break;
            case 7:
                holder = createImgListHolder(parent, false, false);
                break;
            case 8:
                holder = createImgListHolder(parent, true, true);
                break;
            case 9:
                holder = createImgListHolder(parent, true, false);
                break;
            case 11:
                View appV = inflater.inflate(R.layout.holder_banner_micro, parent, false);
                holder = new BannerHolder(appV, activity, bigBannerConfig, itemListener, dataListener);
                break;
            case 12:
                holder = createBigBannerHolder(parent, true);
                break;
            case 13:
                View v2 = inflater.inflate(R.layout.holder_banner_news, parent, false);
                holder = new NewsListHolder(v2, bigBannerConfig, discoverListener);
                break;
            case 14:
                View v = inflater.inflate(R.layout.holder_banner_rec, parent, false);
                holder = new ChannelRecommendHolder(v, hideTitle, bigBannerConfig, dataListener);
                break;
            case 1001:
                View seriesV = inflater.inflate(R.layout.holder_banner_book_package_content, parent, false);
                // All seven package sizes come from the big config, in the order the holder's
                // constructor expects.
                holder = new BookPackageHolder(seriesV, activity, itemListener, dataListener,
                        bigBannerConfig.packageBookWidth, bigBannerConfig.packageBookHeight, bigBannerConfig.packageContentHeight,
                        bigBannerConfig.packageContentWidth, bigBannerConfig.packageContentMargin, bigBannerConfig.packageBookMargin, bigBannerConfig.packageBookSpacing);
                break;
            case 1002:
                View seriesV2 = inflater.inflate(R.layout.holder_banner_book_package_cover, parent, false);
                // sectionListener is captured here, so setSectionListener has to be called before
                // cover rows are created.
                holder = new BookPackageCoverHolder(seriesV2, dataListener, bigBannerConfig.packageCoverHeight, bigBannerConfig.packageCoverWidth, sectionListener);
                break;
            default:
                View emptyV = inflater.inflate(R.layout.holder_channel_none, parent, false);
                holder = new EmptyHolder(emptyV);
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The placeholder is bound without reading dataItems, which matters because on an empty
        // list position 0 has no item.
        if (holder instanceof EmptyHolder) {
            EmptyHolder eHolder = (EmptyHolder) holder;
            eHolder.bindEmpty();
        } else {
            // Position must be below dataItems.size(); only the placeholder row may exceed it.
            OrderInfo item = (OrderInfo) dataItems.get(position);
            // Autoboxed from the map, so an unmapped position passes 0 rather than null.
            Integer key = positionMap.get(position);
            // Only the first matching branch runs. The cover, slider, recommend and news holders
            // ignore the key, and the package cover holder gets the item alone; a holder matching
            // no branch stays unbound.
            if (holder instanceof BigCoverHolder) {
                BigCoverHolder coverHolder = (BigCoverHolder) holder;
                coverHolder.bindItems(position, item, key);
            } else if (holder instanceof BannerListHolder) {
                BannerListHolder listHolder = (BannerListHolder) holder;
                listHolder.bind(position, item, key);
            } else if (holder instanceof BigBannerHolder) {
                BigBannerHolder bannerHolder = (BigBannerHolder) holder;
                bannerHolder.bind(position, item, key);
            } else if (holder instanceof BookPackageHolder) {
                BookPackageHolder setHolder = (BookPackageHolder) holder;
                setHolder.bind(position, item, key);
            } else if (holder instanceof BookPackageCoverHolder) {
                BookPackageCoverHolder setCHolder = (BookPackageCoverHolder) holder;
                setCHolder.bind(item);
            } else if (holder instanceof BannerNormalHolder) {
                BannerNormalHolder normalHolder = (BannerNormalHolder) holder;
                normalHolder.bindChannel(position, item, key);
            } else if (holder instanceof ChannelBannerSliderHolder) {
                ChannelBannerSliderHolder sliderHolder = (ChannelBannerSliderHolder) holder;
                sliderHolder.bindChannel(item);
            } else if (holder instanceof BannerHolder) {
                BannerHolder bannerHolder = (BannerHolder) holder;
                bannerHolder.bind(position, item, key);
            } else if (holder instanceof ChannelRecommendHolder) {
                ChannelRecommendHolder cHolder = (ChannelRecommendHolder) holder;
                cHolder.bindChannel(position, item);
            } else if (holder instanceof NewsListHolder) {
                NewsListHolder lHolder = (NewsListHolder) holder;
                lHolder.bind(position, item);
            }
        }
    }

    /**
     * Affects only holders created after the call.
     */
    protected void setSectionListener(BookPackageListener listener) {
        this.sectionListener = listener;
    }

    /**
     * Sets the click and load listeners for slider rows; like setSectionListener, it only reaches
     * holders created afterwards.
     */
    protected void setListeners(ItemInfoListener itemInfoListener, DataLoadListener bannerListener) {
        this.bannerClickListener = itemInfoListener;
        this.bannerListener = bannerListener;
    }

    /**
     * Each big banner restarts as soon as it becomes visible and is registered so the bulk
     * controls can reach it.
     */
    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        if (holder instanceof BigBannerHolder) {
            BigBannerHolder itemHolder = (BigBannerHolder) holder;
            itemHolder.resumeBanner();
            visibleHolders.add(itemHolder);
        }
    }

    /**
     * Pausing on detach keeps off-screen banners from running; removal keeps visibleHolders
     * limited to attached rows.
     */
    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if (holder instanceof BigBannerHolder) {
            BigBannerHolder itemHolder = (BigBannerHolder) holder;
            itemHolder.pauseBanner();
            visibleHolders.remove(itemHolder);
        }
    }

    /**
     * Returns 0 while getItemCount reports the single placeholder row.
     */
    public int getDataCount() {
        return dataItems.size();
    }

    protected OrderInfo getItem(int position) {
        return (OrderInfo) dataItems.get(position);
    }

    /**
     * Pauses without unregistering, so resumeAll can restart the same holders later.
     */
    public void stopAll() {
        for (Object obj : visibleHolders) {
            BigBannerHolder holder = (BigBannerHolder) obj;
            if (holder != null) {
                holder.pauseBanner();
            }
        }
    }


    public void resumeAll() {
        for (Object obj : visibleHolders) {
            BigBannerHolder holder = (BigBannerHolder) obj;
            if (holder != null) {
                holder.resumeBanner();
            }
        }
    }

    /**
     * Recycles every registered banner and then forgets them all; a later detach of one of them
     * finds nothing to remove, and a later attach registers it again.
     */
    public void releaseAll() {
        for (Object obj : visibleHolders) {
            BigBannerHolder holder = (BigBannerHolder) obj;
            if (holder != null) {
                holder.recycleBanner();
            }
        }
        visibleHolders.clear();
    }

    /**
     * Shared by types 1 and 12, which differ only in isGroup.
     */
    private RecyclerView.ViewHolder createBigBannerHolder(ViewGroup parent, boolean isGroup) {
        View bigV = inflater.inflate(R.layout.holder_banner_big, parent, false);
        return new BigBannerHolder(bigV, activity, bigBannerConfig, itemListener, dataListener, isGroup);
    }

    /**
     * Shared by types 6 to 9; hideTitle and hasBackground come from the adapter's own flags.
     */
    private RecyclerView.ViewHolder createImgListHolder(ViewGroup parent, boolean isCoverList, boolean isLong) {
        View imgLV = inflater.inflate(R.layout.holder_banner_img_list, parent, false);
        return new BannerListHolder(imgLV, activity, hideTitle, isCoverList, isLong, hasBackground, bigBannerConfig, itemListener, dataListener);
    }

    /**
     * Shared by types 2 and 3, which differ only in isGroup.
     */
    private RecyclerView.ViewHolder createNormalHolder(ViewGroup parent, boolean isGroup) {
        View normalV = inflater.inflate(R.layout.holder_banner_normal_small, parent, false);
        return new BannerNormalHolder(normalV, activity, bigBannerConfig, itemListener, dataListener, isGroup);
    }
}
