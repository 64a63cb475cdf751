/*
 * Shows an audio info page and, while the count is two, a lyrics page. showSinglePage and
 * showDoublePage change only the count, so the pager must then get notifyDataSetChanged, and
 * POSITION_NONE makes it rebuild its pages.
 */
package com.bravano.vvportal.pager;

import android.app.Fragment;
import android.app.FragmentManager;

import com.bravano.vvportal.viewer.controls.AudioInfoFragment;
import com.bravano.vvportal.viewer.controls.AudioLrcFragment;

public class ViewerPagerAdapter extends android.support.v13.app.FragmentStatePagerAdapter {

    private int pageCount = 2;

    public ViewerPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Position 0 is the info page, and any other position gets the lyrics page.
        if (position == 0) {
            return AudioInfoFragment.newInstance();
        } else {
            return AudioLrcFragment.newInstance();
        }
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    // POSITION_NONE
    @Override
    public int getItemPosition(Object object) {
        return -2;
    }

    public void showSinglePage() {
        pageCount = 1;
    }

    public void showDoublePage() {
        pageCount = 2;
    }
}
