/*
 * Return button handler for ServiceFragment; it notifies the fragment's load-finished callback, or
 * does nothing if none was set.
 */
package com.bravano.vvportal.fragment;

import android.view.View;

class ServiceReturnClickListener implements View.OnClickListener {
    private final ServiceFragment fragment;

    ServiceReturnClickListener(ServiceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.callback != null) {
            fragment.callback.onLoadFinished();
        }
    }
}
