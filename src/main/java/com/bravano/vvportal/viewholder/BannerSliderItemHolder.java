/*
 * Shows one book card inside a horizontal slider: a cover, the name, an original price drawn
 * struck through, the current price and a type flag. bindItem sizes the cover and card first, then
 * loads the cover and fills the texts and flag. A tap passes a frequency check before the book
 * from the latest bind goes to the data-load listener. Setting a new listener replaces the old
 * one, but a null argument keeps the previous listener.
 */
package com.bravano.vvportal.viewholder;

import android.content.res.Resources;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.callback.DataLoadListener;
import com.bravano.vvportal.image.ImageLoader;
import com.bravano.vvportal.helper.ScreenUtil;
import com.bravano.vvportal.helper.TextViewHelper;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.prefs.BookSetViews;
import com.bravano.vvportal.prefs.StateChecks;
import com.bravano.vvportal.screen.DisplaySettings;
import com.zjupress.aHsBsV1.R;

/**
 * 书籍专题View holder
 */
public class BannerSliderItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    // 数据
    private BookItem item;
    // 封面
    private final NetworkImageView ivCover;
    // 书籍平级View
    private final View rlCover;
    // 姓名和价格
    private final TextView tvName;
    /**
     * Original price, drawn with a strike-through set in the constructor.
     */
    private final TextView tvOriPrice;
    private final TextView tvCurPrice;
    // 类型Flag
    private final ImageView ivTypeFlag;
    // 监听
    private DataLoadListener listener;
    // 全局设置
    private final DisplaySettings config;

    /**
     * 构造
     *
     * @param itemView itemView
     */
    public BannerSliderItemHolder(final View itemView, final DisplaySettings config) {
        super(itemView);

        // The whole item view takes clicks, not just the cover.
        itemView.setOnClickListener(this);

        this.config = config;

        // bind
        ivCover = (NetworkImageView) itemView.findViewById(R.id.iv_banner_slider_cover);
        rlCover = itemView.findViewById(R.id.rl_banner_slider_card);
        tvName = (TextView) itemView.findViewById(R.id.tv_banner_slider_name);
        tvOriPrice = (TextView) itemView.findViewById(R.id.tv_banner_slider_ori_price);
        tvCurPrice = (TextView) itemView.findViewById(R.id.tv_banner_slider_cur_price);
        ivTypeFlag = (ImageView) itemView.findViewById(R.id.iv_book_type_flag);

        // 删除线
        tvOriPrice.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);
    }

    /**
     * 设置价格
     *
     * @param r Resources
     */
    private void displayPrice(final BookItem bookItem, final Resources r) {
        // BookSetViews fills both price views from the book and the app resources.
        BookSetViews.bindPriceText(bookItem, r, tvOriPrice, tvCurPrice);
    }

    /**
     * The cover is always sliderCoverWidth wide. Its height equals that width (a square) when
     * isCover is true, and is sliderCoverHeight otherwise. For example, with width 100 and height
     * 140, a type 2–4 book gets a 100×100 cover. The card is always sliderCardWidth wide, and its
     * height is chosen the same way from isRlCover.
     */
    private void bindSize(final boolean isCover, final boolean isRlCover) {
        // filed
        final int fWidth = config.sliderCoverWidth;
        final int fHeightCover = config.sliderCoverHeight;
        // fHeightRle holds the card width. It is used as the card's width every time, and also as
        // its height when isRlCover is true, which makes the card square.
        final int fHeightRle = config.sliderCardWidth;
        final int fHeightNornal = config.sliderCardHeight;
        // 大小判断
        final int coverHeight = isCover ? fWidth : fHeightCover;
        // 封面
        ViewGroup.LayoutParams pp = ivCover.getLayoutParams();
        pp.width = fWidth;
        pp.height = coverHeight;
        ivCover.setLayoutParams(pp);

        // rel
        final int rHeight = isRlCover ? fHeightRle : fHeightNornal;

        ViewGroup.LayoutParams lp = rlCover.getLayoutParams();
        lp.width = fHeightRle;
        lp.height = rHeight;
        rlCover.setLayoutParams(lp);
    }


    /**
     * 绑定数据
     *
     * @param item            数据
     * @param isNeedAddCovert 是否需要添加封面差值
     */
    public void bindItem(final BookItem item, final boolean isNeedAddCovert) {
        // 数据
        this.item = item;
        // 设置专题图尺寸
        final boolean isCover = StateChecks.isType2To4(item.type);
        // Books of type 2–4 get a square cover, and the caller's flag decides whether the card is
        // square.
        bindSize(isCover, isNeedAddCovert);
        // 封面绝对路径
        String coverPath = ImageLoader.getCoverUrl(item.type,item.companyIdentifier, item.identifier, item.cover, false);
        // Sizing runs before the load, so a recycled card already has this book's dimensions when
        // the image request starts.
        ImageLoader.loadImage(ivCover, coverPath, true, item.type);
        // 名称
        TextViewHelper.setTextOrEmpty(tvName, item.name);
        // 设置价格
        displayPrice(item, MyApplication.instance.getResources());

        BookSetViews.setFlagIcon(ivTypeFlag, item.type);
    }

    /**
     * 设置监听
     */
    public void setBookListener(DataLoadListener listener) {
        // A null argument leaves the earlier listener in place instead of clearing it.
        if (listener != null) this.listener = listener;
    }

    /**
     * 书籍Item Click事件
     *
     * @param v Item本体
     */
    @Override
    public void onClick(View v) {
        // 避免高频率多次点击
        if (ScreenUtil.isFrequentCall()) return;
        // 回调
        if (listener != null) listener.onLoaded(item);
    }

}
