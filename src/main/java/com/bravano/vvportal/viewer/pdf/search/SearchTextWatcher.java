/*
 * Connects CustomSearchView's callbacks to the SearchFragment: a clear-icon tap closes the search,
 * and an edit that changes the normalized keyword removes the footer.
 */
package com.bravano.vvportal.viewer.pdf.search;


class SearchTextWatcher implements SearchTextListener {
    final SearchFragment searchFragment;

    SearchTextWatcher(SearchFragment searchFragment) {
        this.searchFragment = searchFragment;
    }

    @Override
    public void onTextChanged() {
        String txt = searchFragment.searchView.getText().toString().trim();

        txt = SearchTask.normalizeKeyword(txt);

        // Normalized the same way as in submitSearch, so adding only trailing spaces or stripped
        // symbols keeps the footer.
        if (!txt.equals(searchFragment.settings.searchKeyword)) {
            searchFragment.removeFooter();
        }
    }

    @Override
    public void onClearClicked() {
        searchFragment.close();
    }
}
