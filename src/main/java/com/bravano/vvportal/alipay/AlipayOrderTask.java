/*
 * Turns the server's answer to an order request into the broadcast the pay dialog waits for. A
 * parsed order is stored locally unless already bought, then sent on. A null parse or any
 * exception sends the fail broadcast instead.
 */
package com.bravano.vvportal.alipay;

import com.bravano.vvportal.dao.PurchaseDbManager;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.model.AlipayOrder;
import com.bravano.vvportal.network.ApiResponseParser;

/**
 * Reads the server's order and keeps it locally (unless the item is already bought, status 2),
 * then hands it to the pay dialog.
 */
class AlipayOrderTask implements Runnable {
    final AlipayOrderCallback request;
    final String response;

    AlipayOrderTask(AlipayOrderCallback request, String response) {
        this.request = request;
        this.response = response;
    }

    @Override
    public void run() {
        try {
            AlipayOrder order = ApiResponseParser.parseOrder(response, request.id, request.type, request.companyIdentifier,
                    request.identifier, request.companyId, request.cover, request.bookType);
            if (order == null) {
                AlipayHelper.sendAlipayFail();
                return;
            }
            // Status 2 means the item is already bought, so no placed order is kept; it is still
            // broadcast so the dialog learns of it.
            if (order.status != 2) {
                PurchaseDbManager.getInstance().saveAlipayOrder(order);
            }
            AlipayHelper.sendAlipayOrder(order);
        } catch (Exception e) {
            ErrorLogger.log(e);
            AlipayHelper.sendAlipayFail();
        }
    }
}
