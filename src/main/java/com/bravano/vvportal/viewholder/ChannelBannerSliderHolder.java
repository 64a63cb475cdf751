/*
 * Shows a channel row with a title bar and a horizontal list of book cards taken from the
 * channel's first series. It also routes the title bar's "more" tap to the item-info listener. The
 * constructor builds the list once: a fixed-size horizontal layout, a card adapter wired to the
 * book listener, and item dividers. bindChannel then swaps the adapter's items for each channel.
 * onMoreClick sends the series and channel title that bindChannel saved. Types 11 and 14 both get
 * an empty list and block the "more" action.
 */
package com.bravano.vvportal.viewholder;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.adapter.BannerSliderAdapter;
import com.bravano.vvportal.callback.DataLoadListener;
import com.bravano.vvportal.callback.ItemInfoListener;
import com.bravano.vvportal.customview.ChannelTitleBar;
import com.bravano.vvportal.customview.ChannelTitleMoreListener;
import com.bravano.vvportal.decoration.LinearDividerDecoration;
import com.bravano.vvportal.helper.ScreenUtil;
import com.bravano.vvportal.model.OrderInfo;
import com.bravano.vvportal.model.Series;
import com.bravano.vvportal.prefs.BookSetViews;
import com.bravano.vvportal.prefs.StateChecks;
import com.bravano.vvportal.screen.DisplaySettings;
import com.zjupress.aHsBsV1.R;

/**
 * 书籍专辑Rv视图holder
 */
public class ChannelBannerSliderHolder extends RecyclerView.ViewHolder implements ChannelTitleMoreListener {

    // 数据适配器
    private BannerSliderAdapter adapter;
    // Rv
    private RecyclerView recyclerView;
    // 标题
    private ChannelTitleBar channelTitleBar;
    // ItemView
    private final View view;
    // 监听
    private ItemInfoListener listener;
    // ChannelId
    private String channelId;
    // 专辑
    private Series productSeries;
    // 全局设置
    private DisplaySettings config;

    /**
     * 构造
     *
     * @param view     itemView
     * @param listener item监听
     */
    public ChannelBannerSliderHolder(final View view, final DisplaySettings config, final DataLoadListener bookListener, final ItemInfoListener listener) {
        super(view);
        this.view = view;
        this.listener = listener;
        this.config = config;
        // init
        bindView(view);
        // 设置
        setupView(bookListener);
    }

    /**
     * 绑定元素
     *
     * @param view itemView
     */
    private void bindView(final View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_banner_slider);
        channelTitleBar = (ChannelTitleBar) view.findViewById(R.id.ctb_banner_slider);
    }

    /**
     * 设置View
     *
     * @param bookListener 书籍View监听
     */
    private void setupView(final DataLoadListener bookListener) {
        // 专辑More事件
        channelTitleBar.setChannelTitleMoreClickListener(this);

        // The RecyclerView's own size does not depend on its contents, so changes to the adapter's
        // data do not make it re-measure itself.
        recyclerView.setHasFixedSize(true);
        // The application instance is the layout manager's context, not the hosting activity.
        LinearLayoutManager llm = new LinearLayoutManager(MyApplication.instance);
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);

        recyclerView.setLayoutManager(llm);

        adapter = new BannerSliderAdapter(MyApplication.instance, config);

        // Taps on individual book cards go to the book listener passed to the constructor.
        adapter.setCallback(bookListener);

        recyclerView.setAdapter(adapter);
        // item间隙
        recyclerView.addItemDecoration(new LinearDividerDecoration(MyApplication.instance, 0, R.dimen.banner_slider_item_divider, 0));
    }

    /**
     * Only the first sub-item is used, and it is cast to Series. With no sub-items, the list keeps
     * the previous channel's books and productSeries keeps its earlier value, while the title and
     * top margin are still updated.
     */
    public void bindChannel(final OrderInfo titleItem) {

        if (titleItem.subItems.size() != 0) {

            productSeries = (Series) titleItem.subItems.get(0);

            // The channel's title, not an id field, is stored here, and onMoreClick passes it on.
            channelId = titleItem.title;

            // Series of type 11 or 14 show an empty list instead of their books.
            if (StateChecks.isType11(productSeries.type) || StateChecks.isType14(productSeries.type)) {
                adapter.reset();
            } else {
                adapter.setItems(productSeries.mBooks);
            }
        }

        // 设置样式
        BookSetViews.setChannelTitle(titleItem.level, titleItem.title, titleItem.key, channelTitleBar, true);
        // Top spacing depends on the channel data and is applied to the whole row.
        BookSetViews.setTopMargin(view,titleItem);
    }

    /**
     * 更多点击事件
     * 产品专辑就跳转
     */
    @Override
    public void onMoreClick() {
        // 防止频繁点击
        if (ScreenUtil.isFrequentCall() || productSeries == null || StateChecks.isType11(productSeries.type) || StateChecks.isType14(productSeries.type)) return;
        // 更多
        listener.onItemInfo(productSeries.id, productSeries.name, 0, channelId);
    }
}
