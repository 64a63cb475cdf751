/*
 * Supplies the main tab fragments, either three or four of them, chosen once in the constructor.
 * The three-tab set leaves out DiscoverFragment, so BookshelfFragment and PersonalFragment move
 * from positions 2 and 3 down to 1 and 2. As a FragmentPagerAdapter, it has getItem called only
 * when the fragment manager holds no fragment for that position, so each tab is usually built once
 * and kept.
 */
package com.bravano.vvportal.pager;

import android.app.Fragment;
import android.app.FragmentManager;

import com.bravano.vvportal.BaseFragment;
import com.bravano.vvportal.fragment.BookshelfFragment;
import com.bravano.vvportal.fragment.DiscoverFragment;
import com.bravano.vvportal.fragment.PersonalFragment;
import com.bravano.vvportal.fragment.ProfileFragment;

public class TabPagerAdapter extends android.support.v13.app.FragmentPagerAdapter {
    /**
     * Final, so the tab set cannot change for the life of this adapter.
     */
    private final boolean threeTabMode;

    public TabPagerAdapter(FragmentManager fm, boolean threeTabMode) {
        super(fm);
        this.threeTabMode = threeTabMode;
    }

    @Override
    public Fragment getItem(int position) {
        // Each case builds a fresh fragment through that tab's newInstance.
        BaseFragment frag = null;
        if (threeTabMode) {
            switch (position) {
                case 0:
                    frag = ProfileFragment.newInstance();
                    break;
                case 1:
                    frag = BookshelfFragment.newInstance();
                    break;
                case 2:
                    frag = PersonalFragment.newInstance();
                    break;
            }
        } else {
            switch (position) {
                case 0:
                    frag = ProfileFragment.newInstance();
                    break;
                case 1:
                    frag = DiscoverFragment.newInstance();
                    break;
                case 2:
                    frag = BookshelfFragment.newInstance();
                    break;
                case 3:
                    frag = PersonalFragment.newInstance();
                    break;
            }
        }
        // A position outside the cases for the current mode returns null, so getCount() must match the
        // switch.
        return frag;
    }

    @Override
    public int getCount() {
        // Three or four, matching the number of cases in the switch for each mode.
        return threeTabMode ? 3 : 4;
    }
}
