/*
 * Drives start-up token and member setup and reports each outcome as a local broadcast. Each
 * broadcast's action is a fixed prefix with the caller's tag appended, and it carries the activity
 * type under "bundle_key_activity_type". initToken reuses tokens stored in LocalDataStore or asks
 * for a permission check. fetchDeviceToken then builds or reads a token pair from two cache files
 * and sends it to the server through AppInitCallback. initMember loads the stored member or asks
 * the server for a guest user id, and checkAppInfo requests app info at most once per hour.
 * Receivers tell runs apart only by the tag suffix.
 */
package com.bravano.vvportal.prefs;

import android.content.ContentResolver;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.dao.LocalDataStore;
import com.bravano.vvportal.helper.BroadcastHelper;
import com.bravano.vvportal.helper.FileCacheHelper;
import com.bravano.vvportal.helper.Md5Util;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.model.BookInfo;
import com.bravano.vvportal.network.ApiClient;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.SQLException;

public final class AppInitFlow {

    public static int resolveActivityType(int activityType, int resId) {
        // Only type 3 with resId 0 changes: (3, 0) gives 5, (3, 7) stays 3 and (4, 0) stays 4.
        return (activityType == 3 && resId == 0) ? 5 : activityType;
    }

    public static void broadcastTokenSuccess(int type, String tag) {
        // The tag is appended to the action, so a receiver must register for
        // "app_init_token_success" plus the same tag.
        Intent data = new Intent("app_init_token_success" + tag);
        data.putExtra("bundle_key_activity_type", type);
        BroadcastHelper.sendBroadcast(data);
    }

    public static void initToken(String uid, int type, String tag) throws SQLException {
        String dt = LocalDataStore.getInstance().getDeviceToken();
        String at = LocalDataStore.getInstance().getAppToken();
        // Both tokens must be present; if either is missing, the permission-check broadcast goes
        // out instead and the client setting is not loaded.
        if (TextUtils.isEmpty(at) || TextUtils.isEmpty(dt)) {
            broadcastPermissionCheck(type, tag);
        } else {
            // Tokens go into the application before the client setting loads and before success is
            // broadcast, so receivers find them already set.
            MyApplication.instance.setTokens(dt, at);
            LocalDataStore.getInstance().loadClientSetting();
            broadcastTokenSuccess(type, tag);
        }
    }

    private static void verifyTokenThenNotify(String msUserId, String token, String appToken, int type, String tempMsUserId, String operation) {
        // Offline, no request is made and only net-fail is broadcast; online, the outcome arrives
        // later on AppInitCallback.
        if (ApiClient.isNetworkConnected()) {
            ApiClient.setToken(appToken, token, msUserId, new AppInitCallback(token, appToken, tempMsUserId, type, operation));
        } else {
            broadcastNetFail(type, operation);
        }
    }

    public static String[] fetchDeviceToken(String uid, int type, long timestamp, String tag) throws IOException {
        // Each cache file holds "token_timestamp"; a missing file is logged and leaves its value
        // null, which counts as empty below.
        String rootValue = null;
        String[] tokens = new String[2];
        String value = null;
        try {
            rootValue = FileCopier.readText(FileCacheHelper.getSystemInfoFileRoot());
        } catch (FileNotFoundException e) {
            ErrorLogger.log(e);
        }

        try {
            value = FileCopier.readText(FileCacheHelper.getSystemInfoFile());
        } catch (FileNotFoundException e) {
            ErrorLogger.log(e);
        }

        // If either file is empty a new pair is built. The root file is rewritten only when it was
        // the empty one, so an existing root token survives, while the second file is rewritten in
        // this branch every time.
        if (TextUtils.isEmpty(rootValue) || TextUtils.isEmpty(value)) {
            tokens = buildTokenPair(rootValue, timestamp);
            try {
                if (TextUtils.isEmpty(rootValue)) {
                    FileCopier.writeText(tokens[0] + "_" + timestamp, FileCacheHelper.getSystemInfoFileRoot());
                }
                FileCopier.writeText(tokens[1] + "_" + timestamp, FileCacheHelper.getSystemInfoFile());
            } catch (IOException e) {
                e.printStackTrace();
                // A failed write is rethrown with a "check permission" message, and no server call
                // is made.
                throw new IOException("check permission", e);
            }
        } else {
            // Only the part before the first "_" is kept, so "ab12_42" yields "ab12".
            String[] rootTk = rootValue.split("_");
            String[] tk = value.split("_");
            tokens[0] = rootTk[0];
            tokens[1] = tk[0];
        }
        // The passed timestamp, not the one stored in the files, is sent as tempMsUserId.
        verifyTokenThenNotify(uid, tokens[0], tokens[1], type, String.valueOf(timestamp), tag);
        return tokens;
    }

    private static String[] buildTokenPair(String rootValue, long timestamp) {
        String[] tokens = new String[2];
        String tm;
        // With no root token, the seed is the device serial, the ANDROID_ID setting and the
        // timestamp joined as text, and its Md5Util hash is the first token. Otherwise the stored
        // root token is both the first token and the seed.
        if (TextUtils.isEmpty(rootValue)) {
            ContentResolver resolver = MyApplication.instance.getContentResolver();
            String aid = Settings.Secure.getString(resolver, Settings.Secure.ANDROID_ID);
            tm = Build.SERIAL + aid + timestamp;
            tokens[0] = Md5Util.md5Hex(tm);
        } else {
            String[] rootTk = rootValue.split("_");
            tm = rootTk[0];
            tokens[0] = rootTk[0];
        }
        // The second token hashes the seed with appId appended: a kept root token "ab12" with
        // appId 9 hashes "ab129".
        tm += MyApplication.instance.appInfo.appId + "";
        tokens[1] = Md5Util.md5Hex(tm);
        return tokens;
    }

    public static void broadcastPermissionCheck(int type, String tag) {
        Intent data = new Intent("app_init_token_check_permission" + tag);
        data.putExtra("bundle_key_activity_type", type);
        BroadcastHelper.sendBroadcast(data);
    }

    public static void initMember(String uid, int type, String tag) throws SQLException {
        BookInfo member = LocalDataStore.getInstance().getCurrentMember();
        // No stored member means asking the server for a guest user id; otherwise the member
        // becomes the application's user at once.
        if (member == null) {
            fetchAppInfo(uid, type, tag);
        } else {
            MyApplication.instance.user = member;
            broadcastMemberSuccess(type, tag);
        }
    }

    public static void broadcastMemberSuccess(int type, String tag) {
        Intent data = new Intent("app_init_member_success" + tag);
        data.putExtra("bundle_key_activity_type", type);
        BroadcastHelper.sendBroadcast(data);
    }

    public static void checkAppInfo(String uid, int type, String tag) {
        if (!ApiClient.isNetworkConnected()) {
            broadcastAppInfoFail(type, tag);
        } else {
            long getAppInfoTime = AppPrefs.getGetAppInfoTime();
            // Compared in seconds: with 1000 stored, a call at 4000 is 3000 apart and only
            // broadcasts fail, while one at 4600 is 3600 apart and requests app info. The default
            // of 0 lets the first call through.
            long curTime = System.currentTimeMillis() / 1000L;
            if (curTime - getAppInfoTime < 60 * 60) {
                broadcastAppInfoFail(type, tag);
            } else {
                ApiClient.getAppInfo(uid, new ShelfQueryCallback(type, tag));
            }
        }
    }

    public static void broadcastAppInfoSuccess(int type, String tag) {
        Intent data = new Intent("app_get_app_info_success" + tag);
        data.putExtra("bundle_key_activity_type", type);
        BroadcastHelper.sendBroadcast(data);
    }

    private static void fetchAppInfo(String uid, int type, String tag) {
        if (ApiClient.isNetworkConnected()) {
            // The result is handled by ShelfLoadCallback; offline, only net-fail is broadcast.
            ApiClient.getGuestUserId(uid, new ShelfLoadCallback(type, tag));
        } else {
            broadcastNetFail(type, tag);
        }
    }

    public static void broadcastAppInfoFail(int type, String tag) {
        Intent data = new Intent("app_get_app_info_fail" + tag);
        data.putExtra("bundle_key_activity_type", type);
        BroadcastHelper.sendBroadcast(data);
    }

    static void broadcastServerFail(int type, String tag) {
        Intent data = new Intent("app_init_server_fail" + tag);
        data.putExtra("bundle_key_activity_type", type);
        BroadcastHelper.sendBroadcast(data);
    }

    static void broadcastNetFail(int type, String tag) {
        Intent data = new Intent("app_init_net_fail" + tag);
        data.putExtra("bundle_key_activity_type", type);
        BroadcastHelper.sendBroadcast(data);
    }
}
