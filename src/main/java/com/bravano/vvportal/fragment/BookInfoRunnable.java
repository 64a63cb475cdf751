package com.bravano.vvportal.fragment;

import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.network.ApiResponseParser;
import com.bravano.vvportal.prefs.AppPrefs;

/**
 * Loads company info for a book and reports the result through owner.fragment.
 */
class BookInfoRunnable implements Runnable {
    final RetryCallback owner;
    final String bookId;

    BookInfoRunnable(RetryCallback owner, String bookId) {
        this.owner = owner;
        this.bookId = bookId;
    }

    @Override
    public void run() {
        try {
            String[] companyInfo = ApiResponseParser.parseCompanyInfo(this.bookId);
            // Array order is id, name, logo, url. The values are saved before success is reported;
            // null or any exception reports failure.
            if (companyInfo != null) {
                owner.fragment.companyId = companyInfo[0];
                owner.fragment.companyName = companyInfo[1];
                owner.fragment.companyLogo = companyInfo[2];
                owner.fragment.companyUrl = companyInfo[3];
                AppPrefs.saveCompanyInfo(owner.fragment.companyId, owner.fragment.companyName, owner.fragment.companyLogo, owner.fragment.companyUrl);
                owner.fragment.notifyInfoSuccess();
            } else {
                owner.fragment.notifyInfoFail();
            }
        } catch (Exception exception) {
            ErrorLogger.log(exception);
            owner.fragment.notifyInfoFail();
        }
    }
}
