/*
 * Binds one small series tile, whose title comes from the series' author field. Its cover URL is
 * built from the app's image host, the directory given at construction, the item type and a path
 * passed to bind(). The whole item view is the click target. A tap hands the order and series
 * stored by the last bind() to ViewerListener.onPlayStop.
 */
package com.bravano.vvportal.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.callback.ViewerListener;
import com.bravano.vvportal.image.ImageLoader;
import com.bravano.vvportal.helper.TextViewHelper;
import com.bravano.vvportal.model.OrderInfo;
import com.bravano.vvportal.model.Series;
import com.zjupress.aHsBsV1.R;

public class MicroItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private final ViewerListener clickListener;
    private NetworkImageView cover;
    private TextView titleText;
    private final String imageDir;
    private Series item;
    private OrderInfo book;

    public MicroItemHolder(View view, String imageDir, ViewerListener clickListener) {
        super(view);
        this.imageDir = imageDir;
        this.clickListener = clickListener;
        bindViews(view);
    }

    private void bindViews(View view) {
        cover = (NetworkImageView) view.findViewById(R.id.iv_micro_item);
        titleText = (TextView) view.findViewById(R.id.tv_micro_item);
        // The whole row is clickable, and onClick does not check which view was tapped.
        view.setOnClickListener(this);
    }

    /**
     * Must run before the first click, since onClick passes the stored book and item exactly as
     * they are.
     */
    public void bind(int position, OrderInfo b, Series item, String microPath) {
        this.book = b;
        this.item = item;
        TextViewHelper.setTextOrEmpty(titleText, item.author);
        String preUrl = ImageLoader.buildMicroUrl(MyApplication.instance.appInfo.imageHost, imageDir, item.type, microPath);
        // Unlike the book covers, passes false and -1 instead of a book type.
        ImageLoader.loadImage(cover, preUrl, false, -1);
    }

    @Override
    public void onClick(View v) {
        clickListener.onPlayStop(book, item);
    }
}
