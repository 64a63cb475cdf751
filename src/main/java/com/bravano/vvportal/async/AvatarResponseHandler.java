/*
 * Handles the server reply to the QQ third-party login request and keeps every argument of that
 * request so the request can be rebuilt. On success it passes the body and the stored profile
 * values to ThirdPartyLoginHelper.handleLoginResponse with login type 3. On failure it either
 * sends an identical request again or broadcasts a login failure. It resends when
 * ApiClient.handleNetworkError accepts the error and broadcasts the failure otherwise.
 */
package com.bravano.vvportal.async;

import cz.msebera.android.httpclient.Header;

import android.graphics.Bitmap;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.bravano.vvportal.network.ApiClient;

class AvatarResponseHandler extends AsyncHttpResponseHandler {

    final QqUserInfoProcessor owner;
    final String accessToken;
    final int provinceCode;
    final int genderCode;
    final String nickname;
    final Bitmap avatar;

    AvatarResponseHandler(QqUserInfoProcessor owner, String accessToken,
                          int provinceCode, int genderCode, String nickname,
                          Bitmap avatar) {
        this.owner = owner;
        this.accessToken = accessToken;
        this.provinceCode = provinceCode;
        this.genderCode = genderCode;
        this.nickname = nickname;
        this.avatar = avatar;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        ThirdPartyLoginHelper.handleLoginResponse(responseBody, accessToken, 3,
                provinceCode, genderCode, nickname, avatar);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        if (ApiClient.handleNetworkError(error)) {
            // retry the same login request
            RequestParams retryParams = com.bravano.vvportal.network.RequestParams.buildThirdLoginRequest(accessToken, 3,
                    provinceCode, genderCode, nickname, avatar);
            // The retry reuses this handler. If the retry also fails, onFailure runs again, so the
            // request is resent each time handleNetworkError returns true.
            ApiClient.thirdUserLogin(this, retryParams);
        } else {
            ThirdPartyLoginHelper.notifyLoginFailure();
        }
    }
}
