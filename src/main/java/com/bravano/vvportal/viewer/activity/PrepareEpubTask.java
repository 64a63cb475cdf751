package com.bravano.vvportal.viewer.activity;

import android.os.AsyncTask;

import com.bravano.vvportal.viewer.epub.model.EpubChapter;

class PrepareEpubTask extends AsyncTask<Void, Void, Void> {
    final EpubActivity activity;

    PrepareEpubTask(EpubActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Loads the book around the chapter at the saved position. The stored chapter count
        // becomes EpubPageLoopTask's loop bound.
        EpubChapter chapter = activity.bookData.findChapter(activity.bookState.chapterId, activity.bookState.chapterProgress);
        activity.bookData.loadBook(activity.bookState.pageMode, activity.bookState.pageStyle, chapter, 3);
        activity.bookState.chapterCount = activity.bookData.getChapterCount();
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // The UI refresh is skipped if the activity was destroyed meanwhile.
        if(!activity.isDestroyed()) {
            activity.updateEpubPayFlag();
            activity.startPreload();
            activity.toolBarFragment.refresh();
            activity.toolBarFragment.clearPageNo();
        }
    }
}
