package com.bravano.vvportal.fragment;

import com.bravano.vvportal.customview.commontitlebar.TitleBarListener;

/**
 * Both dataListener and reloadListener come from setListeners and must be set before the title bar
 * is tapped.
 */
class ChannelTitleBarListener extends TitleBarListener {
    final SeriesChannelFragment owner;

    ChannelTitleBarListener(SeriesChannelFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onBackClick() {
        owner.activity.goBack();
    }

    @Override public void onRightClick() {}

    @Override
    public void onDoubleClick() {
        owner.dataListener.onLoadFinished();
    }

    @Override
    public void onSingleClick() {
        owner.reloadListener.onReload();
    }
}
