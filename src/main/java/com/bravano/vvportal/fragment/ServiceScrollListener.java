/*
 * On every scroll, stores the last visible position in the fragment's rvPosition, which
 * handleServiceData scrolls back to after rebinding.
 */
package com.bravano.vvportal.fragment;

import android.support.v7.widget.RecyclerView;

class ServiceScrollListener extends RecyclerView.OnScrollListener {
    private final ServiceFragment fragment;

    ServiceScrollListener(ServiceFragment fragment) {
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
