/*
 * Parses a company-info response on the application executor and saves name, contact name, phone
 * and email. It updates the fragment's company name, then broadcasts success or failure for the
 * fragment's receiver.
 */
package com.bravano.vvportal.fragment;

import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.network.ApiResponseParser;
import com.bravano.vvportal.prefs.AppPrefs;

class CompanyInfoParseTask  implements Runnable {
    final CompanyInfoCallback callback;
    final String data;

    CompanyInfoParseTask(CompanyInfoCallback callback, String data) {
        this.callback = callback;
        this.data = data;
    }

    @Override
    public void run() {
        try {
            String[] infos = ApiResponseParser.parseCompanyInfo(data);
            if (infos != null) {
                // Written before the success broadcast, so setupViews, run by the receiver,
                // injects this value.
                callback.fragment.companyName = infos[0];
                String contactName = infos[1];
                String contactPhone = infos[2];
                String contactEmail = infos[3];
                AppPrefs.saveCompanyInfo(callback.fragment.companyName, contactName, contactPhone, contactEmail);
                callback.fragment.notifyInfoSuccess();
            } else {
                callback.fragment.notifyInfoFail();
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
            callback.fragment.notifyInfoFail();
        }
    }
}
