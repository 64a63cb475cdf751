/*
 * Runs on the executor after a book's status changes and updates every series that lists the book.
 * For each type-2 item with flag 2 whose bookIdStr contains the book id,
 * BookSetViews.getDisplaySizes supplies a new level and rank, which are stored in place. When
 * either value changed and the series has a bound row, that row position is sent to the adapter's
 * handler as a what-0 message so the UI thread can redraw it.
 */
package com.bravano.vvportal.adapter;

import android.os.Message;

import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.model.Series;
import com.bravano.vvportal.model.ShelfItem;
import com.bravano.vvportal.prefs.BookSetViews;

class ProgressUpdateTask implements Runnable {
    final BookShelfAdapter adapter;
    final int bookId;
    final int state;

    ProgressUpdateTask(BookShelfAdapter adapter, int bookId, int state) {
        this.adapter = adapter;
        this.bookId = bookId;
        this.state = state;
    }

    @Override
    public void run() {
        try {
            for (int i = 0; i < adapter.books.size(); i++) {
                ShelfItem shelfItem = (ShelfItem) adapter.books.get(i);
                int setId;

                // Only type-2 items with flag 2 are recomputed; all other rows are skipped.
                if (shelfItem.type == 2 && shelfItem.item.flag == 2) {
                    Series series = (Series) shelfItem.item;
                    setId = bookId;

                    // The test is on the text of bookIdStr, using the book id's decimal form.
                    if (series.bookIdStr.contains(String.valueOf(setId))) {
                        // A null result leaves the series unchanged; otherwise index 0 is the new
                        // level and index 1 the new rank.
                        int[] sizes = BookSetViews.getDisplaySizes(series, setId, state, shelfItem.item.level);
                        if (sizes != null) {
                            int stateOld = shelfItem.item.level;
                            int progressOld = shelfItem.item.rank;

                            shelfItem.item.level = sizes[0];
                            shelfItem.item.rank = sizes[1];

                            int pos = adapter.getPositionByBookId(shelfItem.item.id);
                            // Position 0 means the series has no recorded row, and unchanged
                            // values need no redraw.
                            if (pos > 0 && (stateOld != sizes[0] || progressOld != sizes[1]) && adapter.handler != null) {
                                Message msg = adapter.handler.obtainMessage(0, Integer.valueOf(pos));
                                adapter.handler.sendMessage(msg);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception is logged and ends this pass over the list.
            ErrorLogger.log(e);
        }
    }
}
