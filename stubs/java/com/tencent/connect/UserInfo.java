/*
 * Stand-in of the QQ SDK's UserInfo (com.tencent.connect), which no registry serves: the profile
 * request of a signed-in user. It answers, on the main thread, the profile that the test's
 * Tencent.signInAs gave the token's openid, or an error when the token holds no signed-in user.
 */
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class UserInfo {

    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(final IUiListener listener) {
        final JSONObject profile = Tencent.profileOf(token.getOpenId());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (profile == null) {
                    listener.onError(new UiError(100030, "not signed in", null));
                } else {
                    listener.onComplete(profile);
                }
            }
        });
    }
}
