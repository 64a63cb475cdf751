/*
 * Runnable that installs the thumbnail adapter on the fragment's recycler view; the fragment posts
 * it to that view.
 */
package com.bravano.vvportal.viewer.pdf.menu;

class ThumbnailSetAdapterTask implements Runnable {

    final ThumbnailFragment fragment;
    final ThumbnailAdapter adapter;

    ThumbnailSetAdapterTask(ThumbnailFragment fragment, ThumbnailAdapter adapter) {
        this.fragment = fragment;
        this.adapter = adapter;
    }

    @Override
    public void run() {
        fragment.recyclerView.setAdapter(adapter);
    }
}
