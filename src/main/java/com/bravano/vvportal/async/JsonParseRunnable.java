/*
 * Parses a raw server response with ApiResponseParser.checkLoginResponse and reports the result
 * through EditInfoBroadcaster as a success, together with requestId and requestType. A
 * JSONException is logged and reported as a failure with code 0 instead, using the same request
 * identifiers.
 */
package com.bravano.vvportal.async;

import org.json.JSONException;

import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.network.ApiResponseParser;

/** 解析服务器响应并广播结果 */
final class JsonParseRunnable implements Runnable {

    final byte[] response;
    final int requestId;
    final int requestType;

    JsonParseRunnable(byte[] response, int requestId, int requestType) {
        this.response = response;
        this.requestId = requestId;
        this.requestType = requestType;
    }

    @Override
    public void run() {
        try {
            EditInfoBroadcaster.broadcastEditInfoSuccess(Integer.valueOf(ApiResponseParser.checkLoginResponse(response)),
                    requestId, requestType);
        } catch (JSONException e) {
            ErrorLogger.log(e);
            EditInfoBroadcaster.broadcastEditInfoFail(0, requestId, requestType);
        }
    }
}
