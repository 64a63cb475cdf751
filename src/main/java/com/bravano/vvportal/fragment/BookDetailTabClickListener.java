/*
 * Switches the book detail screen between its intro tab (curIndex 0) and its "more" tab (curIndex
 * 1). Each child fragment is created and added on first use, then hidden or shown afterwards. This
 * keeps each tab's state instead of rebuilding it. A click on the tab that is already selected
 * does nothing, and fast repeat clicks are dropped.
 */
package com.bravano.vvportal.fragment;

import android.app.FragmentManager;
import android.view.View;

import com.bravano.vvportal.helper.ScreenUtil;
import com.zjupress.aHsBsV1.R;

class BookDetailTabClickListener implements View.OnClickListener {
    final BookDetailFragment fragment;

    BookDetailTabClickListener(BookDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (ScreenUtil.isFrequentCall()) return;
        // The child manager is used because the tab fragments live inside BookDetailFragment's own
        // container.
        FragmentManager fragmentManager = fragment.getChildFragmentManager();
        switch (v.getId()) {
            case R.id.rl_book_detail_intro:
                if (fragment.curIndex != 0) {
                    if (fragment.introFragment == null) {
                        // 如果introFragment为空，则创建一个并添加到界面上
                        fragment.introFragment = BookDetailIntroFragment.newInstance(fragment.bookDetail);
                        // The listeners are passed on at creation only. Changing them on
                        // BookDetailFragment later does not reach an intro fragment that already
                        // exists.
                        fragment.introFragment.setListeners(fragment.itemListener, fragment.detailListener);
                        fragmentManager.beginTransaction().add(R.id.book_detail_fragment_container, fragment.introFragment, "frag_detail_intro").commit();
                    } else {
                        // 如果introFragment不为空，则直接将它显示出来
                        fragmentManager.beginTransaction().hide(fragment.moreFragment).show(fragment.introFragment).commit();
                    }
                    // curIndex and the tab highlight change only after the transaction is
                    // committed, so the guard above sees the new tab on the next click.
                    fragment.curIndex = 0;
                    fragment.updateTabSelection();
                }
                break;
            case R.id.rl_book_detail_more:
                if (fragment.curIndex != 1) {
                    if (fragment.moreFragment == null) {
                        // 如果moreFragment为空，则创建一个并添加到界面上
                        fragment.moreFragment = BookDetailMoreFragment.newInstance(fragment.bookDetail);
                        fragment.moreFragment.setCategoryListener(fragment.moreListener);
                        // The intro is hidden in the same transaction that adds the "more"
                        // fragment, so both never show at once in the shared container.
                        fragmentManager.beginTransaction().hide(fragment.introFragment).add(R.id.book_detail_fragment_container, fragment.moreFragment, "frag_detail_more").commit();
                    } else {
                        fragmentManager.beginTransaction().hide(fragment.introFragment).show(fragment.moreFragment).commit();
                    }
                    fragment.curIndex = 1;
                    fragment.updateTabSelection();
                }
                break;
            default:
                break;
        }
    }
}
