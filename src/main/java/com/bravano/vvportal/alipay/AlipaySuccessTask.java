package com.bravano.vvportal.alipay;

import com.bravano.vvportal.async.BookshelfWorker;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.network.ApiResponseParser;

import org.json.JSONObject;

/**
 * Drops the local order once the server has recorded the purchase (ApiResponseParser.saveSignInfo)
 * and, when it has, reads the member's purchases from the server again (they land in buy_record
 * and "has_got_purchase" tells the screens).
 */
class AlipaySuccessTask implements Runnable {
    final AlipaySuccessCallback request;
    final String response;

    AlipaySuccessTask(AlipaySuccessCallback request, String response) {
        this.request = request;
        this.response = response;
    }

    @Override
    public void run() {
        try {
            ApiResponseParser.saveSignInfo(response, request.itemId, request.itemType, request.memberId);
            JSONObject answer = new JSONObject(response);
            if (answer.optInt("status") == 1) {
                BookshelfWorker.loadShelfData(null, null);
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }
}
