/*
 * Pages a list of items into BookDetailPagerFragment instances of pageSize items each. getCount
 * rounds up, and getItem copies out the slice for a position. instantiateItem sets the DocListener
 * on the fragment each time, whether the fragment manager already held it or getItem just made it.
 */
package com.bravano.vvportal.pager;

import android.app.Fragment;
import android.app.FragmentManager;
import android.view.ViewGroup;

import com.bravano.vvportal.callback.DocListener;
import com.bravano.vvportal.fragment.BookDetailPagerFragment;

import java.util.ArrayList;

public class PackageFragmentPagerAdapter extends android.support.v13.app.FragmentStatePagerAdapter {
    private final DocListener listener;
    private ArrayList items;
    private final int pageSize;

    public PackageFragmentPagerAdapter(FragmentManager fm, ArrayList items, int pageSize, DocListener listener) {
        super(fm);
        if (items != null) {
            this.items = items;
        } else {
            this.items = new ArrayList();
        }
        this.pageSize = pageSize;
        this.listener = listener;
    }

    @Override
    public Fragment getItem(int position) {
        int pageCount = getCount();
        ArrayList tItems = new ArrayList();
        // With a single page, the fragment receives the adapter's own list object rather than a
        // copy.
        if (pageCount == 1) {
            tItems = items;
        } else if (position == pageCount - 1) {
            for (int i = position * pageSize; i < items.size(); i++) {
                tItems.add(items.get(i));
            }
        } else {
            // Every other page takes exactly pageSize items, starting at position * pageSize.
            for (int i = position * pageSize; i < pageSize + position * pageSize; i++) {
                tItems.add(items.get(i));
            }
        }
        return BookDetailPagerFragment.newInstance(tItems);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The cast holds because getItem(int) only ever returns BookDetailPagerFragment.
        BookDetailPagerFragment fragment = (BookDetailPagerFragment) super.instantiateItem(container, position);
        fragment.setCallback(listener);
        return fragment;
    }

    @Override
    public int getCount() {
        int result = 0;
        // An empty list gives 0 pages. Otherwise the count rounds up, so 14 items with pageSize 6
        // give 3.
        if (!items.isEmpty()) {
            int size = items.size();
            result = size % pageSize == 0 ? size / pageSize : size / pageSize + 1;
        }
        return result;
    }
}
