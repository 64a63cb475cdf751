/*
 * Runnable behind BookShelfTasks.saveShelfItem. It collects the book ids held by one shelf item
 * and passes them to BookDao.deleteReadRecordsByIds on the executor.
 */
package com.bravano.vvportal.db;

import com.bravano.vvportal.dao.BookDao;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.model.Series;
import com.bravano.vvportal.model.ShelfItem;

import java.util.ArrayList;

final class SaveShelfIdsTask implements Runnable {
    final ShelfItem shelfItem;

    SaveShelfIdsTask(ShelfItem shelfItem) {
        this.shelfItem = shelfItem;
    }

    @Override
    public void run() {
        try {

            ArrayList<Integer> ids = new ArrayList<>();

            // Type 1 contributes its single book id. Any other type is cast to Series and
            // contributes every book id in mBooks, so a failed cast or a null book list ends in
            // the logging catch below.
            if (shelfItem.type == 1) {
                BookItem bookItem = (BookItem) shelfItem.item;
                ids.add(bookItem.id);
            } else {
                Series series = (Series) shelfItem.item;
                for (BookItem bookItem : (ArrayList<BookItem>) series.mBooks) {
                    ids.add(bookItem.id);
                }
            }

            BookDao.getInstance().deleteReadRecordsByIds(ids);

        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }
}
