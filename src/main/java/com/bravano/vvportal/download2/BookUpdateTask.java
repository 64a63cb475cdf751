/*
 * Stores five setting texts in a fixed order, indexes 0 to 4, then marks the book loaded.
 * markBookLoaded runs only if all five saves succeed. Any exception, including an array shorter
 * than five, resets the book's state through updateBookState with bodyStart and is logged.
 */
package com.bravano.vvportal.download2;

import com.bravano.vvportal.logs.ErrorLogger;

class BookUpdateTask implements Runnable {
    final String[] urls;
    final FileListCallback parent;

    BookUpdateTask(FileListCallback parent, String[] urls) {
        this.parent = parent;
        this.urls = urls;
    }

    @Override
    public void run() {
        try {
            parent.loader.saveHotspots(urls[0], parent.bookParams);
            parent.loader.saveBgms(urls[1], parent.bookParams);
            parent.loader.saveMenus(urls[2], parent.bookParams);
            parent.loader.saveLinkItems(urls[3], parent.bookParams);
            parent.loader.saveMediaItems(urls[4], parent.bookParams);
            parent.loader.markBookLoaded(parent.bookParams);
        } catch (Exception e) {
            parent.loader.updateBookState(parent.bookParams.bookId, parent.bookParams.bodyStart);
            ErrorLogger.log(e);
        }
    }
}
