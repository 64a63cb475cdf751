/*
 * Routes the detail title bar's clicks to the owner's listeners: left calls
 * pageListener.onLoadFinished, and right sends a null message to reloadListener. Both fields are
 * read at click time.
 */
package com.bravano.vvportal.fragment;

import com.bravano.vvportal.customview.commontitlebar.TitleBarListener;

class DetailTitleBarListener extends TitleBarListener {
    final SeriesDetailFragment owner;

    DetailTitleBarListener(SeriesDetailFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onLeftClick() {
        owner.pageListener.onLoadFinished();
    }

    @Override
    public void onRightClick() {
        owner.reloadListener.onMessage(null);
    }
}
