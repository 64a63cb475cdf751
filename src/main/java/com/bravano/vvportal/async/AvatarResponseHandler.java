package com.bravano.vvportal.async;

import a.a.a.a.e_2;

import android.graphics.Bitmap;

import com.a.a.a.g;
import com.a.a.a.z;
import com.bravano.vvportal.network.ApiClient;
import com.bravano.vvportal.network.RequestBuilder;

/**
 * Keeps every login request field so a failed request can be rebuilt and resent with this same
 * handler.
 */
class AvatarResponseHandler extends g {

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
    public void a(int statusCode, e_2[] headers, byte[] responseBody) {
        // The type is fixed at 3 to match the request. The accessToken field is passed on as the
        // oauthId.
        ThirdPartyLoginHelper.handleLoginResponse(responseBody, accessToken, 3,
                provinceCode, genderCode, nickname, avatar);
    }

    @Override
    public void a(int statusCode, e_2[] headers, byte[] responseBody, Throwable error) {
        // Each retry reuses this handler, so retries continue for as long as handleNetworkError
        // returns true. The return value of the resend is not checked.
        if (ApiClient.handleNetworkError(error)) {
            // retry the same login request
            z retryParams = RequestBuilder.buildThirdLoginRequest(accessToken, 3,
                    provinceCode, genderCode, nickname, avatar);
            ApiClient.thirdUserLogin(this, retryParams);
        } else {
            ThirdPartyLoginHelper.notifyLoginFailure();
        }
    }
}
