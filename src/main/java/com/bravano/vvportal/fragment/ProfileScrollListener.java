/*
 * Keeps ProfileFragment's rvPosition at the last visible item while the list scrolls, so a later
 * data delivery can scroll back there; it does nothing before a layout manager exists.
 */
package com.bravano.vvportal.fragment;

import android.support.v7.widget.RecyclerView;

class ProfileScrollListener extends RecyclerView.OnScrollListener {
    final ProfileFragment fragment;

    ProfileScrollListener(ProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        if (fragment.layoutManager != null) {
            fragment.rvPosition = fragment.layoutManager.findLastVisibleItemPosition();
        }
    }
}
