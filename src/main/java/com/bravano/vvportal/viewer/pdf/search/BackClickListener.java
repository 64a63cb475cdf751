/*
 * Click listener that hides the search popup of the SearchFragment it was built with.
 */
package com.bravano.vvportal.viewer.pdf.search;

import android.view.View;

class BackClickListener implements View.OnClickListener {
    final SearchFragment searchFragment;

    BackClickListener(SearchFragment searchFragment) {
        this.searchFragment = searchFragment;
    }

    @Override
    public void onClick(View v) {
        searchFragment.hidePopup();
    }
}
