/*
 * Scroll listener registered on the thumbnail grid; it holds the fragment but adds nothing beyond
 * the base class behavior.
 */
package com.bravano.vvportal.viewer.pdf.menu;

import android.support.v7.widget.RecyclerView;

class ThumbnailScrollListener extends RecyclerView.OnScrollListener {

    final ThumbnailFragment fragment;

    ThumbnailScrollListener(ThumbnailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
    }
}
