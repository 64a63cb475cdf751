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
     * Cancels any running prepare task before starting a new one on the app executor.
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
    public void onExitClicked() {
        activity.exitViewer();
    }

    @Override
    public void seekTo(int index) {
        // Seeking is ignored until all chapters are loaded.
        if(activity.dataReady && !activity.dataLoaded) {
            // The toolbar index is shifted by one to get the chapter index passed here.
            EpubChapter epubChapter = activity.bookData.getChapterAtIndex(index + 1);
            activity.onCourseAdded(epubChapter);
        }
    }

    @Override
    public void onThemeChanged(String selected) {
        activity.pageManager.onLabelChanged(selected);
    }

    @Override
    public void onFontSizeChanged() {
        // Pages are cleared and the current chapter laid out again before preloading, since font
        // size changes pagination.
        activity.bookData.clearPages();
        EpubChapter epubChapter = activity.bookData.findChapter(activity.bookState.chapterId, activity.bookState.chapterProgress);
        activity.bookData.layoutPages(epubChapter, 3);
        activity.startPreload();
        if (!activity.isDestroyed()) {
            activity.updateEpubPayFlag();
            activity.toolBarFragment.refresh();
            activity.toolBarFragment.clearPageNo();
        }
    }

    @Override
    public void onBookmarkClicked() {
        int[] twoPageIndex = EpubPageIndexer.getPageIndexes(activity.bookState.doublePage, activity.bookState.reversed, activity.currentPage);
        int firstPageNo = twoPageIndex[0];
        int secondPageNo = firstPageNo + 1;

        int totalPage = activity.bookData.getPageCount();
        // In double-page mode the bookmark goes to the first page if it is a content page, else to
        // the second.
        if (activity.bookState.doublePage) {
            if (PageMath.isContentPage(true, false, !activity.bookState.reversed, totalPage, firstPageNo, activity.bookState.pageMode)) {
                toggleBookmark(firstPageNo, totalPage);
            } else {
                toggleBookmark(secondPageNo, totalPage);
            }
        } else {
            toggleBookmark(firstPageNo, totalPage);
        }
    }

    @Override
    public void onToolBarHidden() {

    }

    private void toggleBookmark(int currentPage, int totalPage) {
        // Page side follows reading direction: not reversed means right.
        boolean right = !activity.bookState.reversed;
        if (PageMath.isContentPage(activity.bookState.doublePage, false, right, totalPage, currentPage, activity.bookState.pageMode)) {

            EpubChapter chapter = activity.bookData.getChapterAtPage(currentPage);
            if (!chapter.isEmpty()) {
                int chapterId = 0;
                float min = 0;
                float max = 0;
                if (chapter != null) {
                    chapterId = chapter.id;
                    // The page's share of its chapter, e.g. page 2 of 4 spans 0.25 to 0.5, stored
                    // below as 25000 to 50000.
                    min = (float)(chapter.page - 1) / chapter.pageCount;
                    max = (float)chapter.page / chapter.pageCount;
                }

                min *= 100000.0F;
                max *= 100000.0F;

                int minInt = (int) min;
                int maxInt = (int) max;
                boolean remove = false;
                // Walks backwards so removals skip nothing. Every bookmark inside the page's range
                // is removed, not just one.
                for(int i = activity.bookState.bookmarks.size() - 1; i >= 0; i--){
                    BookmarkItem item = (BookmarkItem) activity.bookState.bookmarks.get(i);
                    if (item.chapterId == chapterId) {
                        if (item.position >= minInt && item.position < maxInt) {
                            activity.bookState.bookmarks.remove(item);
                            remove = true;
                        }
                    }
                }


                // A removal clears the highlight and saves the chapter. Otherwise a bookmark at
                // the page start is added, timestamped in seconds.
                if (remove) {
                    activity.lightPage(currentPage, false);
                    activity.toolBarFragment.setBookmarked(false);
                    BookTaskManager.getInstance().saveEpubChapter(chapter, activity.bookState.bookId, activity.bookState.userId);
                } else {
                    activity.lightPage(currentPage, true);
                    activity.toolBarFragment.setBookmarked(true);
                    BookmarkItem item = new BookmarkItem(chapterId, minInt, "", (int) (System.currentTimeMillis() / 1000));
                    activity.bookState.bookmarks.add(item);
                    // Passes the index of the bookmark just appended.
                    BookTaskManager.getInstance().updateEpubChapters(activity.bookState.bookmarks, activity.bookState.bookmarks.size() - 1, currentPage, activity.bookData, activity.bookState.bookId, activity.bookState.userId);
                }
            }
        }
    }

    @Override
    public void onPrevSection() {
        // In double-page mode, when the first page is the last page of a multi-page chapter, back
        // goes to page 1 of that chapter first.
        if (activity.bookState.doublePage) {
            int[] twoPageIndex = EpubPageIndexer.getPageIndexes(activity.bookState.doublePage, activity.bookState.reversed, activity.currentPage);
            if (twoPageIndex[0] > 0) {
                EpubChapter epubChapter = activity.bookData.getChapterAtPage(twoPageIndex[0]);
                if (!epubChapter.isEmpty() && epubChapter.pageCount > 1 && epubChapter.page == epubChapter.pageCount) {
                    epubChapter.page = 1;
                    activity.onCourseAdded(epubChapter);
                    return;
                }
            }
        }
        EpubChapter epubChapter = activity.bookData.getPrevChapter(activity.bookState.chapterId);
        // Only a lower id is opened, so at the first chapter nothing happens.
        if (epubChapter.id < activity.bookState.chapterId) {
            activity.onCourseAdded(epubChapter);
        }
    }

    @Override
    public void onNextSection() {
        int chapterId = activity.bookState.chapterId;
        // In double-page mode the second page's chapter is the base, so next moves past what that
        // page shows.
        if (activity.bookState.doublePage) {
            int[] twoPageIndex = EpubPageIndexer.getPageIndexes(activity.bookState.doublePage, activity.bookState.reversed, activity.currentPage);
            if (twoPageIndex[1] <= activity.bookData.getPageCount()) {
                EpubChapter epubChapter = activity.bookData.getChapterAtPage(twoPageIndex[1]);
                if (!epubChapter.isEmpty()) {
                    chapterId = epubChapter.id;
                }
            }
        }

        EpubChapter epubChapter = activity.bookData.getNextChapter(chapterId);
        // Only a higher id is opened, so at the last chapter nothing happens.
        if (epubChapter.id > chapterId) {
            activity.onCourseAdded(epubChapter);
        }
    }
}
