/*
 * Background task that, given a book id and a new status, checks every type 2 purchase record
 * whose series lists that id and recomputes the record's status with BookSetViews.getDisplaySizes.
 * For each record whose status changes, it posts the record's row index to the owning adapter's
 * handler. It reads and changes the adapter's parallel items and secondaryItems lists directly,
 * and a row is only known once findBookRow has seen it bound.
 */
package com.bravano.vvportal.adapter;

import android.os.Message;

import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.model.PurchaseRecord;
import com.bravano.vvportal.model.Series;
import com.bravano.vvportal.prefs.BookSetViews;

/**
 * 线程，通过书本的id和状态修改适配器
 */
class BookStatusUpdater implements Runnable {

    final PurchaseAdapter owner;

    final int bookId;
    final int status;

    BookStatusUpdater(PurchaseAdapter owner, int bookId, int status) {
        this.owner = owner;

        this.bookId = bookId;
        this.status = status;
    }

    @Override
    public void run() {

        try {

            for (int i = 0; i < owner.items.size(); i++) {

                final PurchaseRecord record = (PurchaseRecord) owner.items.get(i);

                // Only type 2 records are checked, and entry i of secondaryItems is cast to Series
                // for record i, so the two lists are read as parallel.
                if (record.type == 2) {
                    final Series series = (Series) owner.secondaryItems.get(i);
                    // This is a substring test on the id text: id 12 is searched for as "12"
                    // inside bookIdStr.
                    if (series.bookIdStr.contains(String.valueOf(bookId))) {
                        final int[] sizes = BookSetViews.getDisplaySizes(series, bookId, status, record.status);

                        // A null result means no update; otherwise element 0 is the record's new
                        // status.
                        if (sizes != null) {
                            int previousStatus = record.status;
                            record.status = sizes[0];

                            final int row = owner.findBookRow(record.id);

                            // The row stays -1 until that record has been bound. No message is
                            // sent for an unbound row, an unchanged status or a missing handler;
                            // the message carries what 0 and the row as its object.
                            if (row != -1 && previousStatus != sizes[0] && owner.handler != null) {
                                Message mess = owner.handler.obtainMessage(0, Integer.valueOf(row));
                                owner.handler.sendMessage(mess);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception ends the whole scan and is only logged.
            ErrorLogger.log(e);
        }
    }
}
