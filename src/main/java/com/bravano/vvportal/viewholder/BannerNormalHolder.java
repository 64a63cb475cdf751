/*
 * Lays out a channel row that holds a title bar, a paged image banner with a dot indicator and a
 * spacer below it, and reports page changes together with the row position. The constructor must
 * call initSize before setupPager. The adapter, spacer height, indicator margin, right page margin
 * and pager padding all read the sizes that initSize picks. bindChannel later feeds the channel's
 * sub-items into that adapter, restores the saved page and styles the title. onPageSelected then
 * sends the selected page index with the row position that bindChannel stored.
 */
package com.bravano.vvportal.viewholder;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bravano.vvportal.callback.SizeListener;
import com.bravano.vvportal.callback.ViewerListener;
import com.bravano.vvportal.customview.ChannelTitleBar;
import com.bravano.vvportal.model.OrderInfo;
import com.bravano.vvportal.pager.NormalBannerPagerAdapter;
import com.bravano.vvportal.prefs.BookSetViews;
import com.bravano.vvportal.screen.DisplaySettings;
import com.bravano.vvportal.screen.DisplayUtil;
import com.viewpagerindicator.CirclePageIndicator;
import com.zjupress.aHsBsV1.R;

/**
 * 分类/书籍Banner视图holder
 */
public class BannerNormalHolder extends RecyclerView.ViewHolder implements ViewPager.OnPageChangeListener {
    // 上下文
    private final Context context;
    // 监听器
    private final SizeListener callback;
    // 全局设置
    private final DisplaySettings config;
    /**
     * Receives taps on banner pages; it is only handed to the pager adapter and is not called by
     * the holder itself.
     */
    private final ViewerListener itemListener;
    // itemView
    private final View rootView;
    // 是否是竖屏
    private final boolean isPortrait;
    // 当前所在位置
    private int pos;
    // banner宽度
    private final int screenWidth;
    // banner高度
    private int bannerHeight;
    // 指示器顶端间隙
    private int indicatorTopMargin;
    // ViewPager右边边距
    private int pageMargin;
    // 标题Item
    private ChannelTitleBar ctb;
    // 分页指示器
    private CirclePageIndicator indicator;
    // 广告条View
    private ViewPager vp;
    // 广告条适配器
    private NormalBannerPagerAdapter adapter;
    /**
     * Spacer whose height is set to the banner height in setupPager.
     */
    private View channelBotView;
    /**
     * Left and right pager padding, chosen in initSize together with the banner height.
     */
    private int padding;

    /**
     * 构造
     *
     * @param rootView     itemView
     * @param context      上下文
     * @param config       全局设置
     * @param callback     滑动监听
     * @param itemListener 点击监听
     * @param isPortrait   是否是竖屏
     */
    public BannerNormalHolder(final View rootView, final Context context, final DisplaySettings config, final SizeListener callback, final ViewerListener itemListener, final boolean isPortrait) {

        super(rootView);

        this.context = context;
        // Width is fixed from the orientation at construction. A holder never changes width
        // afterwards, so the other orientation needs a new holder.
        // Banners per row: one full-width banner (large), or two half-width ones.
        this.screenWidth = isPortrait ? 1 : 2;
        this.callback = callback;
        this.itemListener = itemListener;

        this.rootView = rootView;

        this.isPortrait = isPortrait;
        this.config = config;

        // 尺寸
        initSize(config, isPortrait);

        // 绑定元素
        bindView(rootView);

        // viewpager
        setupPager();
    }

    /**
     * 绑定元素
     */
    private void bindView(final View rootView) {
        ctb = (ChannelTitleBar) rootView.findViewById(R.id.ctb_banner_normal_small);
        indicator = (CirclePageIndicator) rootView.findViewById(R.id.indicator_banner_normal_small);
        vp = (ViewPager) rootView.findViewById(R.id.vp_banner_normal_small);
        channelBotView = rootView.findViewById(R.id.channel_bot_normal_small);
    }

    /**
     * 尺寸
     */
    private void initSize(final DisplaySettings config, final boolean isPortrait) {

        // On tablets, height, indicator margin and padding use the portrait values even in
        // landscape. The page margin below follows only the orientation, so a landscape tablet
        // combines portrait sizes with the landscape page margin.
        if (isPortrait || DisplayUtil.isPad()) {
            // pager高度
            bannerHeight = config.bannerHeightPortrait;
            // 指示器顶端间隙
            indicatorTopMargin = config.indicatorTopMarginPortrait;
            // 左右内边距
            padding = config.bannerPaddingPortrait;
        } else {
            // pager高度
            bannerHeight = config.bannerHeightLandscape;
            // 指示器顶端间隙
            indicatorTopMargin = config.indicatorTopMarginLandscape;
            // 左右内边距
            padding = config.bannerPaddingLandscape;
        }

        if (isPortrait) {
            pageMargin = config.pageMarginPortrait;
        } else {
            pageMargin = config.pageMarginLandscape;
        }

    }

    /**
     * ViewPager
     */
    private void setupPager() {
        // The adapter receives the 1-or-2 multiplier, the orientation and bannerHeight, so it has
        // to be created after initSize has filled them.
        adapter = new NormalBannerPagerAdapter(context, screenWidth, itemListener, isPortrait,bannerHeight,config);
        vp.setAdapter(adapter);
        // The indicator is attached only after setAdapter, because it reads the pager's adapter to
        // know how many dots to draw.
        indicator.setViewPager(vp);
        // Registers this holder so that onPageSelected fires on page changes.
        vp.addOnPageChangeListener(this);

        ViewGroup.LayoutParams bp = channelBotView.getLayoutParams();
        bp.height = bannerHeight;
        channelBotView.setLayoutParams(bp);

        // 指示器
        RelativeLayout.LayoutParams ip = (RelativeLayout.LayoutParams) indicator.getLayoutParams();
        // Only the top margin carries a value; left, right and bottom are set to zero.
        ip.setMargins(0, indicatorTopMargin, 0, 0);
         indicator.setLayoutParams(ip);

        RelativeLayout.LayoutParams vpLp = (RelativeLayout.LayoutParams) vp.getLayoutParams();
        // Keeps the pager's current left, top and bottom margins and replaces only the right
        // margin with pageMargin.
        vpLp.setMargins( vpLp.leftMargin,  vpLp.topMargin, pageMargin,  vpLp.bottomMargin);
        vp.setLayoutParams(vpLp);

        vp.setPadding(padding,0,padding,0);

    }

    /**
     * 绑定标题数据和背景
     *
     * @param position      位置
     * @param titleItemInfo 标题
     * @param currentItem   广告条当前图片位置
     */
    public void bindChannel(final int position, final OrderInfo titleItemInfo, final int currentItem) {
        // Saved so that onPageSelected can tell the listener which row the page change belongs to.
        pos = position;
        // title
        int viewType = titleItemInfo.typeCode * screenWidth;

        // viewType is the channel's type code times the multiplier, so code 3 gives 3 in portrait
        // and 6 in landscape. With no sub-items, nothing is rebound, and a recycled holder keeps
        // the pages, title and margin of the channel it showed before.
        if (!titleItemInfo.subItems.isEmpty()) {
            // 给adapter准备数据
            adapter.setBannerInfo(viewType, titleItemInfo.name, titleItemInfo);
            // The pages come from the sub-items, and the ranks are passed along with them.
            adapter.setData(titleItemInfo.subItems, titleItemInfo.ranks);
            // 指定图片
            vp.setCurrentItem(currentItem);
            BookSetViews.setChannelTitle(titleItemInfo.level, titleItemInfo.title, titleItemInfo.key, ctb, false);
            // Indicator visibility depends on the sub-items and on the multiplied viewType, not on
            // the raw type code.
            BookSetViews.setItemVisibility(titleItemInfo.subItems, indicator, viewType, true);
            BookSetViews.setTopMargin(rootView,titleItemInfo);

        }
    }

    /**
     * 回调当前位置
     *
     * @param position 当前位置
     */
    @Override
    public void onPageSelected(int position) {
        // The selected page goes first and the stored row position second.
        callback.onSizeChanged(position, pos);
    }

    /**
     * This override and the next one have empty bodies. Only onPageSelected forwards to callback.
     */
    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }
}
