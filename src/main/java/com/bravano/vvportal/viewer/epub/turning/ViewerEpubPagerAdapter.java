package com.bravano.vvportal.viewer.epub.turning;

import android.app.Fragment;
import android.app.FragmentManager;
import android.support.b.a.j;

public class ViewerEpubPagerAdapter extends j {
	private int pageCount;
	public ViewerEpubPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment a(int position) {
		return ViewerEpubPageFragment.newInstance(position);
	}

	@Override
	public int b() {
		return pageCount;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}
}
