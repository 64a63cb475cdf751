/*
 * Runnable posted by BookmarkListFragment that attaches the bookmark adapter to the fragment's
 * RecyclerView on a later UI-thread pass.
 */
package com.bravano.vvportal.viewer.epub.menu;

class BookmarkAdapterSetter implements Runnable {

	final BookmarkListFragment fragment;
	final BookmarkAdapter adapter;

	BookmarkAdapterSetter(BookmarkListFragment fragment, BookmarkAdapter adapter) {
		this.fragment = fragment;
		this.adapter = adapter;
	}

	@Override
	public void run() {
		fragment.recyclerView.setAdapter(adapter);
	}
}
