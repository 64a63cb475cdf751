/*
 * Opens the page of a tapped search result. The row position indexes the hit list held by the
 * activity's data fragment, and the chosen hit is stored there. The host then gets the page number
 * through the fragment's callback. On phones the popup is hidden first, while on tablets it stays
 * open beside the page.
 */
package com.bravano.vvportal.viewer.pdf.search;

import android.view.View;
import android.widget.AdapterView;

import com.bravano.vvportal.screen.DisplayUtil;
import com.bravano.vvportal.viewer.controls.ViewerRetainFragment;
import com.bravano.vvportal.viewer.pdf.search.result.PdfSearchResult;

import java.util.ArrayList;

class ItemClickListener implements AdapterView.OnItemClickListener {
    final SearchFragment searchFragment;

    ItemClickListener(SearchFragment searchFragment) {
        this.searchFragment = searchFragment;
    }

    @Override
    public void onItemClick(AdapterView adapterView, View view, int position, long id) {
        // Does nothing once the fragment has no activity.
        if (searchFragment.activity != null) {
            ViewerRetainFragment picFragment = searchFragment.activity.getViewerDataFragment();
            ArrayList results = picFragment.getItems();
            // Get the page no of the item clicked.
            PdfSearchResult result = (PdfSearchResult) results.get(position);
            int pageNo = result.getPage();

            if (!DisplayUtil.isPad()) {
                searchFragment.hidePopup();
                searchFragment.settings.searchVisible = false;
            }

            if (searchFragment.callback != null) {
                picFragment.setPdfSearchResult(result);
                searchFragment.callback.onSearchResultSelected(pageNo);
            }
        }
    }
}
