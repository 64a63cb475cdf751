/*
 * Return button handler for SettingFragment; it notifies the load-finished callback, or does
 * nothing if none was set.
 */
package com.bravano.vvportal.fragment;

import android.view.View;

class SettingReturnClickListener implements View.OnClickListener {
    private final SettingFragment fragment;

    SettingReturnClickListener(SettingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.callback != null) {
            fragment.callback.onLoadFinished();
        }
    }
}
