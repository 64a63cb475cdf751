/*
 * Shows one banner image in a list row and forwards taps on it to the viewer listener. The
 * constructor finds the image view, attaches the click listener and applies a fixed size once,
 * using the portrait or landscape banner dimensions from the display settings. bindItem stores the
 * channel and series and loads the cover. onClick passes back whatever bindItem stored last, so a
 * tap before any bind reports nulls.
 */
package com.bravano.vvportal.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.toolbox.NetworkImageView;
import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.callback.ViewerListener;
import com.bravano.vvportal.image.ImageLoader;
import com.bravano.vvportal.model.Series;
import com.bravano.vvportal.model.OrderInfo;
import com.bravano.vvportal.screen.DisplaySettings;
import com.bravano.vvportal.screen.DisplayUtil;
import com.zjupress.aHsBsV1.R;

/**
 * 书籍第一栏（ViewPager的图片）
 */
public class BannerImageHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    // 是否大尺寸
    private final boolean mIsLarge;
    // pad
    private final boolean mIsPad;
    // 专辑item
    private Series item;
    // channel
    private OrderInfo channel;
    // 点击事件监听
    private final ViewerListener listener;
    // 默认间隙
    private final DisplaySettings config;
    // 图片
    private NetworkImageView niv;
    // 图片Host
    private final String imageHost;

    /**
     * @param view       itemView
     * @param isPortrait 是否是竖屏
     */
    public BannerImageHolder(View view, String imageHost, boolean isPortrait, ViewerListener listener, DisplaySettings config) {
        super(view);

        this.config = config;
        this.imageHost = imageHost;
        mIsPad = DisplayUtil.isPad();
        // The portrait flag is copied straight into mIsLarge, so "large" here means the portrait
        // width and height in setupView.
        mIsLarge = isPortrait;
        this.listener = listener;

        // The image view must be found before setupView runs, because setupView dereferences niv.
        bindView(view);

        setupView();

    }

    /**
     * 绑定元素
     */
    private void bindView(View view) {
        niv = (NetworkImageView) view.findViewById(R.id.iv_normal_banner);
    }

    /**
     * 设置View
     */
    private void setupView() {
        niv.setOnClickListener(this);
        int width, height;

        if (mIsLarge) {
            width = config.normalBannerWidthPortrait;
            height = config.normalBannerHeightPortrait;
        } else {
            width = config.normalBannerWidthLandscape;
            height = config.normalBannerHeightLandscape;
        }

        // The modified params are written back with setLayoutParams so the view lays itself out
        // again at the new fixed width and height.
        ViewGroup.LayoutParams llp = niv.getLayoutParams();
        llp.width = width;
        llp.height = height;
        niv.setLayoutParams(llp);
    }


    /**
     * 绑定数据
     *
     * @param channel  频道数据
     * @param position 位置
     */
    public void bindItem(int position, OrderInfo channel, Series item, String salt) {
        this.item = item;
        this.channel = channel;
        // 图像
        // 封面
        String coverAbsPath = ImageLoader.getBannerUrl(MyApplication.instance.appInfo.fileServerUrl, imageHost, item.channelCover, salt);

        // The URL combines the application's file server address, the host given at construction,
        // the series' channel cover and the salt; -1 is passed where the book holders pass a book
        // type.
        ImageLoader.loadImage(niv, coverAbsPath, true, -1);
    }

    /**
     * 点击
     */
    @Override
    public void onClick(View v) {
        // Reports the channel and series from the most recent bindItem call.
        listener.onPlayStop(channel, item);
    }
}
