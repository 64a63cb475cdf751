/*
 * Base for dialog fragments that page through content in a ViewPager. A subclass assigns pager,
 * then calls setupPager with an adapter and a starting page. setupPager keeps two pages on each
 * side alive, applies a margin from resources and installs a PageScroller by reflection before
 * attaching the adapter.
 */
package com.bravano.vvportal.viewer.controls;

import android.support.v4.view.ViewPager;

import com.bravano.vvportal.BaseDialogFragment;
import com.bravano.vvportal.pager2.PageScroller;
import com.zjupress.aHsBsV1.R;

import java.lang.reflect.Field;

public abstract class ViewerPagerFragment extends BaseDialogFragment {

    protected ViewPager pager;
    protected PageScroller pagerScroller;

    protected void setupPager(android.support.v13.app.FragmentPagerAdapter adapter, int position) {
        // pager must be non-null here, and nothing in this class assigns it.
        pager.setOffscreenPageLimit(2);
        pager.setPageMargin((int) getResources().getDimension(R.dimen.viewer_menu_pager_margin));
        initScroller();
        pager.setAdapter(adapter);
        pager.setCurrentItem(position);
    }

    /**
     * Replaces the value of ViewPager's declared field "mScroller" through reflection. If that field is
     * absent, pagerScroller stays null and the pager keeps its own value.
     */
    protected void initScroller() {
        try {
            Field viewpager = ViewPager.class.getDeclaredField("mScroller");
            viewpager.setAccessible(true);
            pagerScroller = new PageScroller(pager.getContext());
            viewpager.set(pager, pagerScroller);
            // Reached only when the reflective set succeeded.
            pagerScroller.duration = 400;
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}
