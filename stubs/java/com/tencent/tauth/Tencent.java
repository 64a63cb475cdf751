/*
 * Stand-in of the QQ SDK's Tencent (com.tencent.tauth), which no registry serves: a sign-in service.
 * Nobody is signed in to QQ on this device, so login answers as if the user cancelled, unless a
 * test's own call (signInAs) has given it an identity: then login completes with that identity's
 * openid and a new access token, and UserInfo answers its profile. Answers come on the main thread,
 * as the real SDK's do.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class Tencent {

    private static String identityOpenId;
    private static JSONObject identityProfile;

    private final QQToken token;

    private Tencent(String appId) {
        token = new QQToken(appId);
    }

    /** The test's call: from now on login signs in as openId, whose QQ profile is profile. */
    public static synchronized void signInAs(String openId, JSONObject profile) {
        identityOpenId = openId;
        identityProfile = profile;
    }

    /** Nobody signed in again: login answers as cancelled. */
    public static synchronized void signOut() {
        identityOpenId = null;
        identityProfile = null;
    }

    /** The QQ profile of a signed-in openId (read by UserInfo), or null. */
    public static synchronized JSONObject profileOf(String openId) {
        return openId != null && openId.equals(identityOpenId) ? identityProfile : null;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        final String openId;
        synchronized (Tencent.class) {
            openId = identityOpenId;
        }
        new Handler(Looper.getMainLooper()).post(new LoginAnswer(this, openId, listener));
        return 0;
    }

    void answerLogin(String openId, IUiListener listener) {
        if (openId == null) {
            listener.onCancel();
            return;
        }
        token.setOpenId(openId);
        token.setAccessToken(UUID.randomUUID().toString().replace("-", ""));
        JSONObject response = new JSONObject();
        try {
            response.put("ret", 0);
            response.put("openid", openId);
            response.put("access_token", token.getAccessToken());
            response.put("expires_in", 7776000);
        } catch (JSONException e) {
            listener.onError(new UiError(-1, e.getMessage(), null));
            return;
        }
        listener.onComplete(response);
    }

    /** The answer of login has already been given directly, so no activity result is pending. */
    public static boolean handleResultData(Intent data, IUiListener listener) {
        return false;
    }

    public QQToken getQQToken() {
        return token;
    }

    public String getOpenId() {
        return token.getOpenId();
    }

    private static final class LoginAnswer implements Runnable {
        private final Tencent tencent;
        private final String openId;
        private final IUiListener listener;

        LoginAnswer(Tencent tencent, String openId, IUiListener listener) {
            this.tencent = tencent;
            this.openId = openId;
            this.listener = listener;
        }

        @Override
        public void run() {
            tencent.answerLogin(openId, listener);
        }
    }
}
