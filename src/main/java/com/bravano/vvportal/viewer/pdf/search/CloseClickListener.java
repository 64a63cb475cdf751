/*
 * Click listener that closes the given SearchFragment, clearing its search and input and notifying
 * the host.
 */
package com.bravano.vvportal.viewer.pdf.search;

import android.view.View;

class CloseClickListener implements View.OnClickListener {
    final SearchFragment searchFragment;

    CloseClickListener(SearchFragment searchFragment) {
        this.searchFragment = searchFragment;
    }

    @Override
    public void onClick(View v) {
        searchFragment.close();
    }
}
