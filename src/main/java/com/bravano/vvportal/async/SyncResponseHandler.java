/*
 * HTTP response handler for one request identified by requestId. A successful body goes to
 * EditInfoBroadcaster.writeBytesAsync with type 50. On failure, if ApiClient.handleNetworkError
 * returns true, the stored params and this same handler are passed back to ApiClient.saveUserInfo;
 * otherwise a failure broadcast with code 0 is sent.
 */
package com.bravano.vvportal.async;

import cz.msebera.android.httpclient.Header;

import com.bravano.vvportal.network.ApiClient;

final class SyncResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler {

    final int requestId;
    /**
     * Kept only so it can be passed back to ApiClient.saveUserInfo when a request fails.
     */
    final Object params;

    SyncResponseHandler(int requestId, Object params) {
        this.requestId = requestId;
        this.params = params;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        EditInfoBroadcaster.writeBytesAsync(
                50, responseBody, requestId);
    }

    @Override
    public void onFailure(
            int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

        if (ApiClient.handleNetworkError(error))
            ApiClient.saveUserInfo(requestId, params, this);
        else
            EditInfoBroadcaster.broadcastEditInfoFail(0, 50, requestId);
    }
}
