/*
 * No-op click listener; attaching it makes the popup layout clickable so it consumes taps on
 * itself.
 */
package com.bravano.vvportal.viewer.pdf.search;

import android.view.View;

class EmptyClickListener implements View.OnClickListener {
    final SearchFragment searchFragment;

    EmptyClickListener(SearchFragment searchFragment) {
        this.searchFragment = searchFragment;
    }

    @Override
    public void onClick(View v) {
    }
}
