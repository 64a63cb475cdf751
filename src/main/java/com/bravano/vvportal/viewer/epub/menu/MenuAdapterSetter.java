/*
 * Runnable posted by MenuListFragment that installs the table-of-contents adapter on the
 * fragment's RecyclerView during a later UI-thread pass.
 */
package com.bravano.vvportal.viewer.epub.menu;

class MenuAdapterSetter implements Runnable {

	final MenuListFragment fragment;
	final MenuAdapter adapter;

	MenuAdapterSetter(MenuListFragment fragment, MenuAdapter adapter) {
		this.fragment = fragment;
		this.adapter = adapter;
	}

	@Override
	public void run() {
		fragment.recyclerView.setAdapter(adapter);
	}
}
