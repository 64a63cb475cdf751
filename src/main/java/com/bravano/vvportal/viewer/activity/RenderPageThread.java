/*
 * On a background thread, saves the reading record for the current page, then asks the link
 * controller to load media for the page PageMath picks. That page is currentPage or rightPage,
 * depending on orientation, page mode, reading direction and page count. The activity's
 * hasSavedState flag is passed to the first load and then cleared.
 */
package com.bravano.vvportal.viewer.activity;

import com.bravano.vvportal.dao.BookDao;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.viewer.pdf.model.BookInfo;
import com.bravano.vvportal.viewer.pdf.cache.PageMath;

class RenderPageThread extends Thread {
    final BookActivity activity;
    final BookInfo pdfState;
    final boolean reload;

    RenderPageThread(BookActivity activity, BookInfo pdfState, boolean needUpdate) {
        this.activity = activity;
        this.pdfState = pdfState;
        this.reload = needUpdate;
    }

    @Override
    public void run() {
        try {
            // The page shown is the member's reading position: the book reopens there.
            BookDao.getInstance().saveReadRecord(pdfState.bookId, pdfState.currentPage);
            // When usesCurrentPage is false, media loads for the spread's right page instead.
            int renderPageNo = PageMath.usesCurrentPage(activity.isLandscape, activity.singlePageMode, pdfState.openFromRight, pdfState.pageCount, pdfState.currentPage) ?
                    pdfState.currentPage : pdfState.rightPage;
            activity.linkController.loadPageMedia(
                    renderPageNo,
                    activity.isLandscape,
                    activity.singlePageMode,
                    reload,
                    activity.hasSavedState);

            // Cleared after a successful load, so later renders run as if no saved state existed;
            // if loadPageMedia throws, the flag stays set.
            activity.hasSavedState = false;
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }
}
