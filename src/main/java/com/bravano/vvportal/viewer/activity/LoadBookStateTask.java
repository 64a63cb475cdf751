/*
 * Reloads the open book's record off the main thread, then decides on the main thread whether the
 * viewer may show it. doInBackground hands off to loadBookState, which stores the BookItem and its
 * purchased flag in the viewer state and refreshes the PDF or EPUB bookmarks. onPostExecute hands
 * off to handleBookState, which marks the book active and then calls onBookReady or starts the
 * course flow.
 */
package com.bravano.vvportal.viewer.activity;

import android.os.AsyncTask;

import com.bravano.vvportal.db.BookShelfTasks;
import com.bravano.vvportal.dao.BookDao;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.viewer.ViewerState;

public class LoadBookStateTask extends AsyncTask<Void, Void, Void> {
    final BaseViewerActivity viewer;

    protected LoadBookStateTask(BaseViewerActivity viewer) {
        this.viewer = viewer;
    }

    // 后台读取书本信息并更新阅读状态
    protected Void loadBookState(Void... params) {
        try {
            ViewerState bookState = viewer.getViewerState();
            if (bookState != null) {
                BookItem bookItem = BookDao.getInstance().loadBook(bookState.bookId, true, 1, "", false, true);
                // If the record cannot be loaded, the state keeps its previous book.
                if (bookItem == null) return null;
                bookState.book = bookItem;
                // Flag 2 counts as purchased; this decides the chargeType 3 branch later.
                bookState.purchased = bookItem.flag == 2;

                // Type 1 refreshes EPUB bookmarks and type 0 refreshes PDF ones; other types skip
                // this step.
                if (bookItem.type == 1) {
                    viewer.updateEpubPayFlag();
                } else if (bookItem.type == 0) {
                    viewer.updatePdfPayFlag();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    protected void handleBookState(Void aVoid) {
        // This calls AsyncTask's own onPostExecute, not the override, so it does not loop back
        // into handleBookState.
        super.onPostExecute(aVoid);
        ViewerState bookState = viewer.getViewerState();
        if (bookState != null) {
            // 设置当前bookId
            BookShelfTasks.setActiveBook(bookState.bookId);

            // chargeType 2 opens at once. chargeType 3 opens only when purchased; otherwise it
            // shows loading and starts playback through onCourseAdded. Other charge types do
            // nothing here.
            if (bookState.book.chargeType == 2) {
                viewer.onBookReady();
            }
            else if (bookState.book.chargeType == 3) {
                if (bookState.purchased) {
                    viewer.onBookReady();
                } else {
                    // 显示loading对话框
                    viewer.showLoading();
                    viewer.onCourseAdded(bookState);
                }
            }
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        return loadBookState(params);
    }

    @Override
    protected void onPostExecute(Void result) {
        handleBookState(result);
    }
}
