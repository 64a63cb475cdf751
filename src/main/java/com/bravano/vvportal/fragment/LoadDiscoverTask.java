/*
 * Reads the stored purchases off the main thread and builds display items from them. Both lists
 * are broadcast together with the refresh flag. An exception at either step is logged, and nothing
 * is sent.
 */
package com.bravano.vvportal.fragment;

import com.bravano.vvportal.dao.PurchaseDbManager;
import com.bravano.vvportal.logs.ErrorLogger;

import java.util.ArrayList;

class LoadDiscoverTask implements Runnable {

    final boolean refresh;
    final BookStoreDataFragment fragment;

    LoadDiscoverTask(BookStoreDataFragment fragment, boolean refresh) {
        this.fragment = fragment;
        this.refresh = refresh;
    }

    public void run()
    {
        try {
            ArrayList purchaseList = PurchaseDbManager.getInstance().getPurchaseList();
            // The items are built from the list read just before, so both describe the same
            // purchases.
            ArrayList purchaseItems = PurchaseDbManager.getInstance().buildPurchaseItems(purchaseList);
            fragment.broadcastPurchase(purchaseList, purchaseItems, refresh);
        }catch (Exception e){
            ErrorLogger.log(e);
        }
    }
}
