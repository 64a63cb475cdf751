/*
 * A Runnable that fetches company details for a book id, copies the four returned values into the
 * fragment reached through owner, saves them in app preferences and then reports success. A null
 * result, or any exception (which is logged), reports failure instead.
 */
package com.bravano.vvportal.fragment;

import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.network.ApiResponseParser;
import com.bravano.vvportal.prefs.AppPrefs;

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
            if (companyInfo != null) {
                // The parsed array is read by position 0 to 3; an array with fewer than four
                // entries throws, which lands in the catch below and reports failure.
                owner.fragment.companyName = companyInfo[0];
                owner.fragment.logoUrl = companyInfo[1];
                owner.fragment.telephone = companyInfo[2];
                owner.fragment.email = companyInfo[3];
                AppPrefs.saveCompanyInfo(owner.fragment.companyName, owner.fragment.logoUrl, owner.fragment.telephone, owner.fragment.email);
                // Success is signalled only after the fields are set and saved, so the handler can
                // read them.
                owner.fragment.sendCompanyInfoSuccess();
            } else {
                owner.fragment.sendCompanyInfoFail();
            }
        } catch (Exception exception) {
            ErrorLogger.log(exception);
            owner.fragment.sendCompanyInfoFail();
        }
    }
}
