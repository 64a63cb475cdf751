/*
 * Supplies the two pages of the menu dialog's ViewPager: a new table-of-contents list at position
 * 0 and a new bookmark list at position 1. Any other position yields null.
 */
package com.bravano.vvportal.viewer.epub.menu;

import android.app.Fragment;
import android.app.FragmentManager;

import com.bravano.vvportal.BaseFragment;

public class MenuPagerAdapter extends android.support.v13.app.FragmentPagerAdapter {
	public MenuPagerAdapter(FragmentManager fragmentManager) {
		super(fragmentManager);
	}

	@Override
	public Fragment getItem(int position) {
		BaseFragment fm = null;
		switch (position) {
			case 0:
				// Menu
				fm = MenuListFragment.newInstance();
				break;
			case 1:
				// Bookmark
				fm = BookmarkListFragment.newInstance();
				break;
		}
		return fm;
	}

	@Override
	public int getCount() {
		return 2;
	}
}
