/*
 * Loads a cached thumbnail under the MD5 hex of its URL, checking the memory cache first and the
 * disk cache second. Also checks whether third-party app ids and keys are configured. Each check
 * treats an empty value or "-1" as not configured.
 */
package com.bravano.vvportal.async;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.helper.Md5Util;

public class ThumbnailUtil {

    public static Bitmap loadCachedThumbnail(String url) {
        String key = Md5Util.md5Hex(url);

        Bitmap result = MyApplication.instance.memoryCache.get(key);

        if (result == null) {
            result = MyApplication.instance.diskCache.getBitmap(key);
        }

        // Returns a new bitmap scaled to 80x100 with filtering, or null when neither cache holds
        // the key.
        return result != null ? Bitmap.createScaledBitmap(result, 80, 100, true) : null;
    }

    public static boolean isWechatConfigured() {
        String appid = "-1";

        return !TextUtils.isEmpty(appid) && !appid.equals("-1");
    }

    public static boolean isQqConfigured() {
        String appid = "QQ_APP_ID";

        return !TextUtils.isEmpty(appid) && !appid.equals("-1");
    }

    public static boolean isKeyPairConfigured() {
        String appKey = "-1";
        String appSecret = "-1";

        return !TextUtils.isEmpty(appKey) && !appKey.equals("-1")
                && !TextUtils.isEmpty(appSecret) && !appSecret.equals("-1");
    }
}
