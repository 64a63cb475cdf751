/*
 * Supplies the EPUB pager with one ViewerEpubPageFragment for each position. The count stays 0
 * until setPageCount is called.
 */
package com.bravano.vvportal.viewer.epub.turning;

import android.app.Fragment;
import android.app.FragmentManager;
import android.support.v13.app.FragmentStatePagerAdapter;

public class ViewerEpubPagerAdapter extends FragmentStatePagerAdapter {
	private int pageCount;
	public ViewerEpubPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		return ViewerEpubPageFragment.newInstance(position);
	}

	@Override
	public int getCount() {
		return pageCount;
	}

	/**
	 * As with any PagerAdapter, notifyDataSetChanged must follow a change of count, or ViewPager
	 * throws an IllegalStateException.
	 */
	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}
}
