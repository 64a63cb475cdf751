package com.bravano.vvportal.pager;

import android.app.Fragment;
import android.app.FragmentManager;

import com.bravano.vvportal.viewer.controls.MultimediaLrcFragment;
import com.bravano.vvportal.viewer.controls.MultimediaMainFragment;

public class ViewerTwoPageAdapter extends android.support.b.a.i {

    public ViewerTwoPageAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Always two pages. Any position other than 0 gets the lyrics fragment.
     */
    @Override
    public Fragment a(int position) {
        if (position == 0) {
            return MultimediaMainFragment.newInstance();
        } else {
            return MultimediaLrcFragment.newInstance();
        }
    }

    @Override
    public int b() {
        return 2;
    }
}
