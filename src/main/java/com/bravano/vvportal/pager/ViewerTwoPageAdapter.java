/*
 * Serves exactly two pages, a main multimedia fragment at 0 and a lyrics fragment at 1.
 * getFragment lets a caller reach a page fragment the pager has already created.
 */
package com.bravano.vvportal.pager;

import android.app.Fragment;
import android.app.FragmentManager;
import android.view.ViewGroup;

import com.bravano.vvportal.viewer.controls.MultimediaLrcFragment;
import com.bravano.vvportal.viewer.controls.MultimediaMainFragment;

public class ViewerTwoPageAdapter extends android.support.v13.app.FragmentPagerAdapter {

    private final FragmentManager fm;

    public ViewerTwoPageAdapter(FragmentManager fm) {
        super(fm);
        this.fm = fm;
    }

    /**
     * The page fragment the pager already holds at position, or null before the pager made it.
     */
    public Fragment getFragment(ViewGroup pager, int position) {
        // The tag follows the name FragmentPagerAdapter gives its fragments, built from the
        // pager's view id and the position. The pager passed in must be the one using this
        // adapter.
        return fm.findFragmentByTag("android:switcher:" + pager.getId() + ":" + position);
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            return MultimediaMainFragment.newInstance();
        } else {
            return MultimediaLrcFragment.newInstance();
        }
    }

    @Override
    public int getCount() {
        return 2;
    }
}
