/*
 * Runnable that installs a MenuAdapter on a MenuFragment's recycler view when it runs, so it can
 * be posted to that view's queue.
 */
package com.bravano.vvportal.viewer.pdf.menu;

class BookmarkSetAdapterTask implements Runnable {

    final MenuFragment fragment;
    final MenuAdapter adapter;

    BookmarkSetAdapterTask(MenuFragment fragment, MenuAdapter adapter) {
        this.fragment = fragment;
        this.adapter = adapter;
    }

    @Override
    public void run() {
        fragment.recyclerView.setAdapter(adapter);
    }
}
