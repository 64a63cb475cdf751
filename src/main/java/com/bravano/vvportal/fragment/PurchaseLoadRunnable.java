/*
 * Runs on the application executor and requests the purchase records under the fragment's tag. The
 * forceGetData field receives loadData's needDatabase: false sends the request at once, and true
 * sends it only when cache slot 5 has expired. An exception ends the load as a reported failure
 * and is logged.
 */
package com.bravano.vvportal.fragment;

import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.network.ApiClient;

class PurchaseLoadRunnable implements Runnable {
    final PersonalPurchaseFragment fragment;
    final boolean forceGetData;
    final int userId;
    /**
     * Carries loadData's needFinish flag and decides whether the end of the load shows the network
     * error.
     */
    final boolean finishActivity;

    PurchaseLoadRunnable(PersonalPurchaseFragment fragment, boolean forceGetData, int userId, boolean finishActivity) {
        this.fragment = fragment;
        this.forceGetData = forceGetData;
        this.userId = userId;
        this.finishActivity = finishActivity;
    }

    @Override
    public void run() {
        try {
            if(!forceGetData || ApiClient.isCacheExpired(5)) {
                ApiClient.getConsumptionRecord(fragment.tag, new PurchaseLoadCallback(this));
            }
        } catch (Exception e) {
            fragment.handleLoadDone(true);
            ErrorLogger.log(e);
        }
    }
}
