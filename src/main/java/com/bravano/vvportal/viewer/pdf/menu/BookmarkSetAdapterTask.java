package com.bravano.vvportal.viewer.pdf.menu;

/**
 * Runnable posted to the RecyclerView that attaches the bookmark adapter when the queue reaches
 * it.
 */
class BookmarkSetAdapterTask implements Runnable {

    final BookmarkFragment fragment;
    final BookmarkAdapter adapter;

    BookmarkSetAdapterTask(BookmarkFragment fragment, BookmarkAdapter adapter) {
        this.fragment = fragment;
        this.adapter = adapter;
    }

    @Override
    public void run() {
        fragment.recyclerView.setAdapter(adapter);
    }
}
