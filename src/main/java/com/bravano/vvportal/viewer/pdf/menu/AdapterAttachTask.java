/*
 * Runnable that attaches the bookmark adapter to the fragment's RecyclerView; BookmarkFragment
 * posts it so the attach happens on a later pass of the UI thread.
 */
package com.bravano.vvportal.viewer.pdf.menu;

class AdapterAttachTask implements Runnable {
    final BookmarkFragment fragment;
    final BookmarkAdapter adapter;

    AdapterAttachTask(BookmarkFragment fragment, BookmarkAdapter adapter) {
        this.fragment = fragment;
        this.adapter = adapter;
    }

    @Override
    public void run() {
        fragment.recyclerView.setAdapter(adapter);
    }
}
