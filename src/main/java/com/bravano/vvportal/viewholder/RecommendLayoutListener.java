/*
 * Runs once after the left recommendation card is laid out. It reads that card's height,
 * unregisters itself so the layout requested next does not call it again, and gives the
 * recommendation root the same height.
 */
package com.bravano.vvportal.viewholder;

import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * 全局Layout监听
 * 推荐栏目长度确保顺利布局
 */
class RecommendLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    // ViewHolder
    final ChannelRecommendHolder holder;

    RecommendLayoutListener(ChannelRecommendHolder holder) {this.holder = holder;}

    @Override
    public void onGlobalLayout() {
        // 取出左边卡片高度
        int height = holder.leftCard.getHeight();
        // 移除监听
        holder.leftCard.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        // 设置高度
        ViewGroup.LayoutParams lpp = holder.recRoot.getLayoutParams();
        lpp.height = height;
        holder.recRoot.setLayoutParams(lpp);

    }
}
