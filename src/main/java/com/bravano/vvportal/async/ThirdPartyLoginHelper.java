/*
 * Drives QQ third-party login and reports each outcome as a broadcast. fetchQqUserInfoAsync starts
 * the chain: QqFetchTask requests the user info, QqLoginListener receives it, QqUserInfoProcessor
 * sends the login, and AvatarResponseHandler passes the reply to handleLoginResponse.
 * handleLoginResponse chooses between the kick, phone-binding, success and failure broadcasts. On
 * success it first transfers guest purchases, saves the user and sets MyApplication.instance.user.
 * Data for a pending phone binding is kept in MyApplication fields.
 */
package com.bravano.vvportal.async;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.db.BookShelfTasks;
import com.bravano.vvportal.dao.PurchaseDbManager;
import com.bravano.vvportal.helper.BroadcastHelper;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.model.BookInfo;
import com.bravano.vvportal.network.ApiResponseParser;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.Tencent;
import com.zjupress.aHsBsV1.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.SQLException;

public class ThirdPartyLoginHelper {

    /**
     * Returns null when the URL is malformed (MalformedURLException is an IOException), when the
     * connection or an error response makes getInputStream throw, when the body is not a decodable
     * image, or when decoding runs out of memory. The stream and connection are closed in every
     * case.
     */
    public static Bitmap downloadBitmap(String url) {
        Bitmap avatar = null;
        HttpURLConnection connection = null;
        InputStream stream = null;

        try {
            URL downloadUrl = new URL(url);
            connection = (HttpURLConnection) downloadUrl
                    .openConnection();
            connection.setDoInput(true);
            connection.connect();
            stream = connection.getInputStream();
            avatar = BitmapFactory.decodeStream(stream);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }

        return avatar;
    }

    public static void showLoginButton() {
        BroadcastHelper.sendBroadcast(new Intent("third_login_set_btn_true"));
    }

    public static void notifyKickMember(BookInfo user) {
        Intent intent = new Intent("third_login_kick_member");
        intent.putExtra("key_worker_data", user);
        BroadcastHelper.sendBroadcast(intent);
    }

    public static void fetchQqUserInfoAsync(Tencent session) {
        MyApplication.instance.executor.execute(new QqFetchTask(session));
    }

    /**
     * Compares against two localized strings: the first gives 1, the second gives 2, and anything
     * else, including an empty string, gives 0.
     */
    static int parseGender(String raw) {
        Resources res = MyApplication.instance.getResources();
        int gender = 0;

        if (raw.equals(res.getString(R.string.sts_15010))) {
            gender = 1;
        } else if (raw.equals(res.getString(R.string.sts_15013))) {
            gender = 2;
        }

        return gender;
    }

    public static void notifyLoginSuccess() {
        BroadcastHelper.sendBroadcast(new Intent("third_login_success"));
    }

    public static void saveLoginUser(BookInfo user) throws SQLException {
        // Guest purchases move to user.id before the user becomes current. A SQLException here
        // stops the method before the user is saved or set.
        PurchaseDbManager.getInstance().transferGuestPurchases(user.id);
        BookShelfTasks.saveBookAsync(user);
        MyApplication.instance.user = user;
    }

    public static void fetchQqUserInfo(Tencent session) {
        // The request runs asynchronously, and its result arrives at QqLoginListener.
        UserInfo info = new UserInfo(MyApplication.instance, session.getQQToken());
        info.getUserInfo(new QqLoginListener(session));
    }

    static void processQqUserInfo(Object rawData, Tencent session) {
        MyApplication.instance.executor.execute(new QqUserInfoProcessor(session, rawData));
    }

    static void handleLoginResponse(byte[] response, String oauthId, int type,
                                    int province, int gender, String nickname, Bitmap avatarBitmap) {
        try {
            // Index 0 holds the user and index 1 the status. A null status throws on unboxing and
            // ends in the catch as a failure.
            Object[] parsed = ApiResponseParser.parseUserWithStatus(response);
            BookInfo user = (BookInfo) parsed[0];
            int status = (Integer) parsed[1];

            // 1216: the member is kicked, 4013: a phone number has to be bound first
            if (status == 1216) {
                notifyKickMember(user);
            } else if (status == 4013) {
                // A placeholder user with id 0 that carries the type, gender, open id, nickname
                // and province needed for the phone-binding step. The avatar is stored next to it
                // in thirdLoginAvatar.
                BookInfo pendingUser = new BookInfo(0, type, gender, 0L, 0.0d, "", oauthId,
                        nickname, "", "", "", "", province, 0, 0L);
                MyApplication.instance.thirdLoginInfo = pendingUser;
                MyApplication.instance.thirdLoginAvatar = avatarBitmap;
                notifyBindPhone(pendingUser);
            } else if (user != null) {
                completeLogin(user);
            } else {
                notifyLoginFailure();
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
            notifyLoginFailure();
        }
    }

    public static void notifyLoginFailure() {
        BroadcastHelper.sendBroadcast(new Intent("third_login_fail"));
    }

    private static void notifyBindPhone(BookInfo pendingUser) {
        Intent intent = new Intent("third_login_bind_pn");
        intent.putExtra("key_worker_data", pendingUser);
        BroadcastHelper.sendBroadcast(intent);
    }

    private static void completeLogin(BookInfo user) throws SQLException {
        // A SQLException propagates to the catch in handleLoginResponse, so a failure broadcast is
        // sent instead of the success broadcast.
        saveLoginUser(user);
        notifyLoginSuccess();
    }
}
