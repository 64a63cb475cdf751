/*
 * Click listener for AboutUsFragment that calls the fragment's callback.onLoadFinished and does
 * nothing when no callback is set.
 */
package com.bravano.vvportal.fragment;

import android.view.View;

class LogoutClickListener implements View.OnClickListener {
    final AboutUsFragment fragment;

    LogoutClickListener(AboutUsFragment aboutUsFragment) {
        fragment = aboutUsFragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.callback != null) {
            fragment.callback.onLoadFinished();
        }
    }
}
