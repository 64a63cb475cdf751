/*
 * Routes the channel title bar's three click zones to the owner: left to activity.goBack, middle
 * to the LoadListener, right to the ChannelReloadListener. The listener fields are read at click
 * time, so setListeners may run after binding.
 */
package com.bravano.vvportal.fragment;

import com.bravano.vvportal.customview.commontitlebar.TitleBarListener;

class ChannelTitleBarListener extends TitleBarListener {
    final SeriesChannelFragment owner;

    ChannelTitleBarListener(SeriesChannelFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onLeftClick() {
        owner.activity.goBack();
    }

    @Override
    public void onMiddleClick() {
        owner.dataListener.onLoadFinished();
    }

    @Override
    public void onRightClick() {
        owner.reloadListener.onReload();
    }
}
