/*
 * Turns ViewPager page selections into reading-state updates. showPage records currentPage and
 * maps the pager position to the page numbers shown. It stores the section and progress of the
 * first visible page in bookState, updates the toolbar, starts rendering that range and posts the
 * delayed task. Only onPageSelected does any work; the scroll callbacks are empty.
 */
package com.bravano.vvportal.viewer.activity;

import android.support.v4.view.ViewPager;

import com.bravano.vvportal.viewer.epub.model.EpubChapter;
import com.bravano.vvportal.viewer.epub.util.EpubPageIndexer;

class EpubPageChangeListener implements ViewPager.OnPageChangeListener {
    final EpubActivity activity;

    EpubPageChangeListener(EpubActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int position) {
        showPage(position);
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    public void showPage(int page) {
        // When initializing is set but freshStart is not, this one selection is ignored and only
        // initializing is cleared; otherwise both flags are cleared and the page is handled.
        if (!activity.freshStart && activity.initializing) {
            activity.initializing = false;
            return;
        }

        activity.freshStart = false;
        activity.initializing = false;

        activity.currentPage = page;
        int[] towPageIndex = EpubPageIndexer.pageRangeOf(activity.bookState.isLand, activity.bookState.isShiduSection, page);

        int firstPageNo = towPageIndex[0];

        // A first page number below 1 means the spread has no left page, so the right page is
        // used.
        if (firstPageNo < 1) {
            firstPageNo = towPageIndex[1];
        }
        EpubChapter epubChapter = activity.bookData.getRangeOfPage(firstPageNo);

        activity.bookState.readSection = epubChapter.section;
        // Progress is stored as the middle of the page: page 3 of 10 gives (3 - 0.5) / 10 = 0.25,
        // which lies inside that page's bookmark span of 0.2 to 0.3.
        activity.bookState.readProgressInSection = (epubChapter.startPage - 0.5F) / epubChapter.endPage;

        // Page numbers are shown only once dataReady is set and dataLoaded is clear; until then
        // the toolbar is put in immersive mode. With no left page the text shows 0 and the current
        // page.
        if(activity.dataReady && !activity.dataLoaded) {
            int currentPage = activity.bookData.getOffsetOf(epubChapter);
            int totalPage = activity.bookData.getTotalPages();
            if (towPageIndex[0] < 1) {
                activity.toolBarFragment.updatePageText(0, currentPage, totalPage);
            } else {
                activity.toolBarFragment.updatePageText(currentPage, currentPage + 1, totalPage);
            }
        } else {
            activity.toolBarFragment.applyImmersiveMode();
        }
        activity.startRenderTask(epubChapter);

        activity.postDelayedTask();

        // Progress sync and the footer refresh for this page index follow the same dataReady gate.
        if (activity.dataReady && !activity.dataLoaded) {
            activity.syncProgress();
            activity.pageManager.dispatchDetach(page);
        }
    }
}
