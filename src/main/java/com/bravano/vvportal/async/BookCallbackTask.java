/*
 * Parses a book detail response on the executor. When the parsed position is 1, it stores the
 * book, refreshes the waiting listener through QrHelper if one was given, and announces that the
 * item now exists.
 */
package com.bravano.vvportal.async;

import com.bravano.vvportal.dao.BookDao;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.model.BookDetail;
import com.bravano.vvportal.network.ApiResponseParser;

class BookCallbackTask implements Runnable {
    final BookCallback owner;
    final String response;

    BookCallbackTask(BookCallback owner, String response) {
        this.owner = owner;
        this.response = response;
    }

    @Override
    public void run() {
        try {
            BookDetail bookDetail = ApiResponseParser.parseBookDetail(response, true);
            // Any other position is dropped silently, and no failure broadcast is sent from here.
            if (bookDetail.position == 1) {
                BookDao.getInstance().saveBook(bookDetail.category);

                if (owner.book != null) {
                    DetailLoader.refreshBook(owner.book);
                }
                DetailLoader.broadcastItemSuccess(owner.flag, owner.type);
            }
        } catch (Exception 错误日志) {
            ErrorLogger.log(错误日志);
        }
    }
}
