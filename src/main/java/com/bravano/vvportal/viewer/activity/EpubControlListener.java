/*
 * Handles EPUB toolbar callbacks by reading and changing state held on the activity: bookState
 * (orientation, isShiduSection flag, reading section and progress, bookmarks), bookData (page
 * ranges) and currentPage. Navigation callbacks work out a target EpubChapter and pass it to
 * onCourseAdded. A font-size change re-lays out the book from the saved section and progress. The
 * bookmark toggle first decides which visible page is meant in a landscape spread. It then removes
 * the bookmarks inside that page's span or adds a new one, and stores the result through
 * BookTaskManager.
 */
package com.bravano.vvportal.viewer.activity;

import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.async.BookTaskManager;
import com.bravano.vvportal.viewer.epub.model.BookmarkItem;
import com.bravano.vvportal.viewer.epub.model.EpubChapter;
import com.bravano.vvportal.viewer.epub.util.EpubPageIndexer;
import com.bravano.vvportal.viewer.epub.toolbar.ToolBarCallback;
import com.bravano.vvportal.viewer.pdf.cache.PageMath;

class EpubControlListener implements ToolBarCallback {
    final EpubActivity activity;

    EpubControlListener(EpubActivity activity) {
        this.activity = activity;
    }

    /**
     * A cancelled AsyncTask skips onPostExecute, so cancelling first means only the newest
     * PrepareEpubTask updates the activity; it runs on the application's shared executor.
     */
    public void startPrepareTask() {
        if (activity.chapterTask != null) {
            activity.chapterTask.cancel(true);
            activity.chapterTask = null;
        }
        activity.chapterTask  = new PrepareEpubTask(activity);
        activity.chapterTask.executeOnExecutor(MyApplication.instance.executor);
    }

    @Override
    public void onQuitClick() {
        activity.exitViewer();
    }

    @Override
    public void seekTo(int index) {
        // Seeking works only after EpubPageLoopTask has set dataReady and while dataLoaded is
        // false. The slider index is zero-based and getRangeAtOffset takes index + 1, so index 0
        // asks for offset 1.
        if(activity.dataReady && !activity.dataLoaded) {
            EpubChapter epubChapter = activity.bookData.getRangeAtOffset(index + 1);
            activity.onCourseAdded(epubChapter);
        }
    }

    @Override
    public void onThemeChanged(String selected) {
        activity.pageManager.onLabelChanged(selected);
    }

    @Override
    public void onFontSizeChanged() {
        // After the table of contents is rebuilt, the range at the saved section and in-section
        // progress is found and laid out again with turnPage(…, 3), so the reader stays at the
        // same relative place in the section.
        activity.bookData.addTocItems();
        EpubChapter epubChapter = activity.bookData.getScaledRange(activity.bookState.readSection, activity.bookState.readProgressInSection);
        activity.bookData.turnPage(epubChapter, 3);
        activity.startPreload();
        // The UI refresh is skipped once the activity is destroyed.
        if (!activity.isDestroyed()) {
            activity.updateEpubPayFlag();
            activity.toolBarFragment.hideAudioInfo();
            activity.toolBarFragment.applyImmersiveMode();
        }
    }

    @Override
    public void onBookmarkClick() {
        // pageRangeOf gives the page numbers shown at the current pager position; in portrait only
        // the first is used.
        int[] twoPageIndex = EpubPageIndexer.pageRangeOf(activity.bookState.isLand, activity.bookState.isShiduSection, activity.currentPage);
        int firstPageNo = twoPageIndex[0];
        int secondPageNo = firstPageNo + 1;

        int totalPage = activity.bookData.getLastPageNum();
        // In landscape the left page is toggled when PageMath accepts it for the range 0 to
        // totalPage; otherwise the right page, firstPageNo + 1, is toggled.
        if (activity.bookState.isLand) {
            if (PageMath.isPageInRange(true, false, 0, totalPage, firstPageNo)) {
                toggleBookmark(firstPageNo, totalPage);
            } else {
                toggleBookmark(secondPageNo, totalPage);
            }
        } else {
            toggleBookmark(firstPageNo, totalPage);
        }
    }

    @Override
    public void onBuyButtonShown() {

    }

    private void toggleBookmark(int currentPage, int totalPage) {
        // The lower bound passed to isPageInRange is 1 when isShiduSection is false and 0 when it
        // is true.
        boolean right = !activity.bookState.isShiduSection;
        if (PageMath.isPageInRange(activity.bookState.isLand, false, right ? 1 : 0, totalPage, currentPage)) {

            EpubChapter chapter = activity.bookData.getRangeOfPage(currentPage);
            if (!chapter.isEmpty()) {
                int chapterId = 0;
                float min = 0;
                float max = 0;
                if (chapter != null) {
                    chapterId = chapter.section;
                    // A bookmark span runs from (startPage - 1) / endPage to startPage / endPage
                    // of the section. With startPage 3 and endPage 10 that is 0.2 to 0.3, which
                    // the scaling below turns into 20000 to 30000.
                    min = (float)(chapter.startPage - 1) / chapter.endPage;
                    max = (float)chapter.startPage / chapter.endPage;
                }

                min *= 100000.0F;
                max *= 100000.0F;

                int minInt = (int) min;
                int maxInt = (int) max;
                boolean remove = false;
                // The loop walks backwards so removals do not shift entries it has yet to visit.
                // Every bookmark in this section with a percent in [minInt, maxInt) is removed, so
                // one tap can clear several.
                for(int i = activity.bookState.epubBookmarks.size() - 1; i >= 0; i--){
                    BookmarkItem item = (BookmarkItem) activity.bookState.epubBookmarks.get(i);
                    if (item.sectionNo == chapterId) {
                        if (item.percent >= minInt && item.percent < maxInt) {
                            activity.bookState.epubBookmarks.remove(item);
                            remove = true;
                        }
                    }
                }


                // If anything was removed, the page is deselected and the chapter is saved.
                // Otherwise a new bookmark is added at the span start minInt, with empty text and
                // the current Unix time in seconds, and its index, the last in the list, is passed
                // to updateEpubChapters.
                if (remove) {
                    activity.pageManager.dispatchSelect(activity.currentPage, currentPage, false);
                    activity.toolBarFragment.setBookmarkSelected(false);
                    BookTaskManager.getInstance().saveEpubChapter(chapter, activity.bookState.bookId, activity.bookState.userId);
                } else {
                    activity.pageManager.dispatchSelect(activity.currentPage, currentPage, true);
                    activity.toolBarFragment.setBookmarkSelected(true);
                    BookmarkItem item = new BookmarkItem(chapterId, minInt, "", (int) (System.currentTimeMillis() / 1000));
                    activity.bookState.epubBookmarks.add(item);
                    BookTaskManager.getInstance().updateEpubChapters(activity.bookState.epubBookmarks, activity.bookState.epubBookmarks.size() - 1, currentPage, activity.bookData, activity.bookState.bookId, activity.bookState.userId);
                }
            }
        }
    }

    @Override
    public void onPrevSection() {
        // In landscape, when the left page is the last page of a section with more than one page
        // (startPage equals endPage), "previous" goes to page 1 of that same section instead. For
        // a section of 8 pages showing page 8 on the left, it jumps to page 1.
        if (activity.bookState.isLand) {
            int[] twoPageIndex = EpubPageIndexer.pageRangeOf(activity.bookState.isLand, activity.bookState.isShiduSection, activity.currentPage);
            if (twoPageIndex[0] > 0) {
                EpubChapter epubChapter = activity.bookData.getRangeOfPage(twoPageIndex[0]);
                if (!epubChapter.isEmpty() && epubChapter.endPage > 1 && epubChapter.startPage == epubChapter.endPage) {
                    epubChapter.startPage = 1;
                    activity.onCourseAdded(epubChapter);
                    return;
                }
            }
        }
        // Otherwise the previous section's range is used, and only when its section number is
        // lower, so on the first section nothing happens.
        EpubChapter epubChapter = activity.bookData.getPrevSectionRange(activity.bookState.readSection);
        if (epubChapter.section < activity.bookState.readSection) {
            activity.onCourseAdded(epubChapter);
        }
    }

    @Override
    public void onNextSection() {
        // In landscape, when the right page exists (not past the last page), its section is the
        // starting point, so a spread that spans two sections moves past the right-hand one.
        int chapterId = activity.bookState.readSection;
        if (activity.bookState.isLand) {
            int[] twoPageIndex = EpubPageIndexer.pageRangeOf(activity.bookState.isLand, activity.bookState.isShiduSection, activity.currentPage);
            if (twoPageIndex[1] <= activity.bookData.getLastPageNum()) {
                EpubChapter epubChapter = activity.bookData.getRangeOfPage(twoPageIndex[1]);
                if (!epubChapter.isEmpty()) {
                    chapterId = epubChapter.section;
                }
            }
        }

        EpubChapter epubChapter = activity.bookData.getNextSectionRange(chapterId);
        // Moves only when a later section exists.
        if (epubChapter.section > chapterId) {
            activity.onCourseAdded(epubChapter);
        }
    }
}
