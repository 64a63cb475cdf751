/*
 * Supplies the three menu pages to MenuDialogFragment's ViewPager: 0 MenuFragment, 1
 * ThumbnailFragment and 2 BookmarkFragment. These positions must match the tab indices that
 * MenuDialogFragment styles. getItem returns null outside 0–2, but getCount limits positions to
 * three.
 */
package com.bravano.vvportal.viewer.pdf.menu;

import android.app.Fragment;
import android.app.FragmentManager;

import com.bravano.vvportal.BaseFragment;

public class MenuPagerAdapter extends android.support.v13.app.FragmentPagerAdapter {
    public MenuPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        BaseFragment fragment = null;
        switch (position) {
            case 0:
                fragment = MenuFragment.newInstance();
                break;
            case 1:
                fragment = ThumbnailFragment.newInstance();
                break;
            case 2:
                fragment = BookmarkFragment.newInstance();
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return 3;
    }
}
