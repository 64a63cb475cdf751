/*
 * Turns the QQ user-info result into a third-party login request, running on the executor thread.
 * It reads the open id from the session and the nickname, avatar URL, province and gender from the
 * JSON. It downloads the avatar, maps province and gender to numeric codes, and sends the login
 * with an AvatarResponseHandler that carries the same values. If the request cannot be sent, or
 * any exception occurs, it broadcasts a login failure; this includes a result that is not a
 * JSONObject.
 */
package com.bravano.vvportal.async;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.loopj.android.http.RequestParams;
import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.network.ApiClient;
import com.tencent.tauth.Tencent;
import com.zjupress.aHsBsV1.R;

import org.json.JSONObject;

final class QqUserInfoProcessor implements Runnable {

    final Tencent qqSession;
    final Object userInfo;

    QqUserInfoProcessor(Tencent qqSession, Object userInfo) {
        this.qqSession = qqSession;
        this.userInfo = userInfo;
    }

    @Override
    public void run() {
        try {
            String oauthId = qqSession.getOpenId();
            JSONObject json = (JSONObject) userInfo;

            String nickname = json.optString("nickname");
            String avatarUrl = json.optString("figureurl_qq_2");
            String province = json.optString("province");
            String rawGender = json.optString("gender");

            // optString returns an empty string for a missing key, and parseGender maps that to 0.
            int gender = ThirdPartyLoginHelper.parseGender(rawGender);

            Bitmap avatar = null;
            if (!TextUtils.isEmpty(avatarUrl)) {
                // The avatar stays null when the URL is empty or the download fails, and the login
                // is still sent without it.
                avatar = ThirdPartyLoginHelper.downloadBitmap(avatarUrl);
            }

            // province codes are 1-based positions in the province array
            int provinceCode = 1;
            // A missing or unknown province keeps code 1, the code of the first array entry. A
            // name found at index 4 gives 5.
            if (!TextUtils.isEmpty(province)) {
                String[] provinces = MyApplication.instance.getResources().getStringArray(R.array.province);
                for (int i = 0; i < provinces.length; i++) {
                    if (province.equals(provinces[i])) {
                        provinceCode = i + 1;
                        break;
                    }
                }
            }

            // The same login type value that AvatarResponseHandler passes on success and on retry.
            int type = 3;

            RequestParams params = com.bravano.vvportal.network.RequestParams.buildThirdLoginRequest(oauthId, type, provinceCode, gender, nickname, avatar);
            // A false return means the request was not sent, so no handler callback will follow
            // and the failure is broadcast here.
            if (!ApiClient.thirdUserLogin(new AvatarResponseHandler(this, oauthId, provinceCode, gender, nickname, avatar), params)) {
                ThirdPartyLoginHelper.notifyLoginFailure();
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
            ThirdPartyLoginHelper.notifyLoginFailure();
        }
    }
}
