/*
 * Splits a Series' books into pages of six, each shown by a BookshelfSeriesFragment that gets its
 * slice and its position. The constructor keeps the series' own mBooks list, so setPackageData
 * clears and refills that same list. Since getItemPosition returns POSITION_NONE, every page is
 * rebuilt after notifyDataSetChanged.
 */
package com.bravano.vvportal.pager;

import android.app.Fragment;
import android.app.FragmentManager;

import com.bravano.vvportal.fragment.BookshelfSeriesFragment;
import com.bravano.vvportal.model.Series;

import java.util.ArrayList;

public class PackagePageAdapter extends android.support.v13.app.FragmentStatePagerAdapter {

    private ArrayList items;

    public PackagePageAdapter(FragmentManager fm, Series packageData) {
        super(fm);
        if (packageData == null) {
            this.items = new ArrayList();
        } else {
            this.items = packageData.mBooks;
        }
    }

    @Override
    public Fragment getItem(int position) {
        ArrayList tItems = new ArrayList();
        // Must stay equal to the 6 used in getCount().
        int pageSize = 6;
        int items_size = items.size();
        int total = position * pageSize;
        // With fewer than six items, the loop bound shrinks to the list size. The bound check
        // below ends a last, partial page early. For example, 8 items at position 1 start at 6 and
        // stop after indices 6 and 7.
        if(items_size < pageSize) {
            pageSize = items_size;
        }
        for(int i = 0; i < pageSize; i++) {
            int itemPosition = total + i;
            if(itemPosition <= items_size - 1) {
                tItems.add(items.get(itemPosition));
            } else {
                break;
            }
        }
        return BookshelfSeriesFragment.newInstance(tItems, position);
    }

    @Override
    public int getCount() {
        int size = items.size();
        if(size == 0) {
            return 0;
        } else {
            // Rounds up, so 8 items give 8/6 = 1 plus 1, which is 2 pages.
            return size % 6 == 0 ? size / 6 : size / 6 + 1;
        }
    }

    // POSITION_NONE
    @Override
    public int getItemPosition(Object object) {
        return -2;
    }

    public void setPackageData(Series packageData) {
        items.clear();
        // packageData must not be null. A null or empty mBooks leaves the list empty, so getCount
        // returns 0.
        if (packageData.mBooks != null && !packageData.mBooks.isEmpty()) {
            items.addAll(packageData.mBooks);
        }
        notifyDataSetChanged();
    }
}
