/*
 * Reloads the book content in the background around the saved reading position, using the trial
 * flag and the trial section count, and stores the resulting section count in
 * bookState.totalSection, which EpubPageLoopTask loops over. Back on the UI thread, unless the
 * activity is destroyed, it refreshes the pay flag, starts preloading and resets the toolbar.
 */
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
        EpubChapter chapter = activity.bookData.getScaledRange(activity.bookState.readSection, activity.bookState.readProgressInSection);
        activity.bookData.reload(activity.bookState.isTrial, activity.bookState.shiduSectionNum, chapter, 3);
        activity.bookState.totalSection = activity.bookData.getSectionCount();
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        if(!activity.isDestroyed()) {
            activity.updateEpubPayFlag();
            activity.startPreload();
            activity.toolBarFragment.hideAudioInfo();
            activity.toolBarFragment.applyImmersiveMode();
        }
    }
}
