/*
 * Background task that reads a series' comma-separated book ids from BookDao and sends a
 * book_pay_success broadcast for each one through BroadcastHelper.handleBookPay.
 */
package com.bravano.vvportal.helper;

import android.text.TextUtils;

import com.bravano.vvportal.dao.BookDao;
import com.bravano.vvportal.logs.ErrorLogger;

final class PaidItemLoader implements Runnable {
    final int bookId;

    PaidItemLoader(int bookId) {
        this.bookId = bookId;
    }

    @Override
    public void run() {
        try {
            String purchasedBookIds = BookDao.getInstance().getSeriesBookIds(bookId);
            if (!TextUtils.isEmpty(purchasedBookIds)) {
                // Empty pieces are skipped: "12,,15" gives 12 and 15. A non-numeric piece throws,
                // is logged, and ends the loop.
                for (String s : purchasedBookIds.split(",")) {
                    if (!TextUtils.isEmpty(s))
                        BroadcastHelper.handleBookPay(Integer.parseInt(s), 1);
                }
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }
}
