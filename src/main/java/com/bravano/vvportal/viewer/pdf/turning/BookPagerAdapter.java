package com.bravano.vvportal.viewer.pdf.turning;

import android.app.Fragment;
import android.app.FragmentManager;
import android.support.v13.app.FragmentStatePagerAdapter;

/**
 * One page fragment per pager position; the count is set by the reader (the readable pages'
 * last position plus one).
 */
public class BookPagerAdapter extends FragmentStatePagerAdapter {

    private int count;

    public BookPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setCount(int count) {
        this.count = count;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Fragment getItem(int position) {
        return ViewerBookPageFragment.newInstance(position);
    }
}
