/*
 * Builds the parameter sets the app sends to its server. Form requests get a new HashMap of String
 * values, usually from buildUserSessionParams, which adds user id, identifier and type to the
 * app-wide fields from buildCommonParams but returns an empty map while
 * MyApplication.instance.user is null; the public builders add their own keys either way. Uploads
 * and third-party login use a loopj RequestParams filled by addCommonFields, which repeats the
 * same app-wide fields. These paths read MyApplication.instance and its appInfo, so both must be
 * set before a builder runs.
 */
package com.bravano.vvportal.network;

import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;

import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.helper.FileCacheHelper;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.prefs.AppPrefs;
import com.bravano.vvportal.screen.DisplayUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestParams {

    /**
     * Builds a multipart update for one profile field chosen by field: 0 birthday, 1 province, 2
     * sex, 3 nickname, 4 avatar. Returns null for any other field number, for an empty birthday or
     * nickname, when the head image file is absent, or when that file cannot be opened. Cases 0
     * and 3 cast value to String, so a value of another type throws ClassCastException there.
     */
    public static com.loopj.android.http.RequestParams buildUserUpdate(int field, Object value) {
        com.loopj.android.http.RequestParams params = null;
        switch (field) {
            case 0: //生日
                if (!TextUtils.isEmpty((String) value)) {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
                    Date date = null;
                    try {
                        // A date that cannot be parsed only prints the stack trace; date stays
                        // null and the current time is sent instead.
                        date = sdf.parse((String) value);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    long time = System.currentTimeMillis();
                    if (date != null) {
                        time = date.getTime();
                    }
                    // Date.getTime is in milliseconds but seconds are sent. With the default zone
                    // at UTC, "1970-01-02" parses to 86400000 and goes out as "86400"; parsing
                    // uses the device's default time zone, so the same text gives other values in
                    // other zones.
                    time /= 1000;
                    params = new com.loopj.android.http.RequestParams();
                    params.put("birthday", String.valueOf(time));
                }
                break;
            case 1: //省份
                params = new com.loopj.android.http.RequestParams();
                // String.valueOf accepts any object, so an Integer or a String both work here,
                // unlike the String casts in cases 0 and 3.
                params.put("province", String.valueOf(value));
                break;
            case 2: //性别
                params = new com.loopj.android.http.RequestParams();
                params.put("sex", String.valueOf(value));
                break;
            case 3: //昵称
                if (!TextUtils.isEmpty((String) value)) {
                    params = new com.loopj.android.http.RequestParams();
                    params.put("nickname", (String) value);
                }
                break;
            case 4: //头像
                // value is ignored for the avatar; the upload always comes from
                // FileCacheHelper.getHeadImgFile, so that file must be written before this call.
                File file = FileCacheHelper.getHeadImgFile();
                if (file.exists()) {
                    params = new com.loopj.android.http.RequestParams();
                    try {
                        params.put("logo", file);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        // Returning here skips the common fields, and the caller gets null just as
                        // when the file is missing.
                        return null;
                    }
                }
                break;
        }
        if (params != null) {
            //添加公共参数
            addCommonFields(params);
            // userId comes from the logged-in user, not from value; when logged out, the request
            // carries only the app-wide fields and the field itself.
            if (MyApplication.instance.user != null) {
                params.put("userId", String.valueOf(MyApplication.instance.user.id));
                params.put("userType", String.valueOf(MyApplication.instance.user.type));
            }
        }
        return params;
    }

    /**
     * Builds the third-party login upload: app-wide fields, token, profile values and, when bitmap
     * is non-null, its PNG encoding as the logo stream. Any exception while building is logged
     * through ErrorLogger and makes the result null.
     */
    public static com.loopj.android.http.RequestParams buildThirdLoginRequest(String token, int userType, int province, int sex, String nickname, Bitmap bitmap) {
        ByteArrayOutputStream baos = null;
        try {
            com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
            //添加公共参数
            addCommonFields(params);
            params.put("thirdUserToken", token);
            params.put("userType", userType);
            params.put("province", province);
            params.put("sex", sex);
            params.put("nickname", nickname);
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                    // toByteArray copies the encoded bytes, so closing baos in finally does not
                    // affect the stream handed to params.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                    params.put("logo", new ByteArrayInputStream(baos.toByteArray()));
            }
            return params;
        } catch (Exception e) {
            ErrorLogger.log(e);
            return null;
        } finally {
            if (baos != null) {
                try {
                    baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns only the app-wide fields, with no user keys, even when a user is logged in.
     */
    public static Map buildBaseParams() {
        return buildCommonParams();
    }

    /**
     * time is always "0" here; pageId is the only value the caller chooses.
     */
    public static Map buildPageParams(int pid) {
        HashMap params = buildUserSessionParams();
        params.put("time", "0");
        params.put("pageId", String.valueOf(pid));
        return params;
    }

    /**
     * popType goes out as serviceId and popContent as serviceType; userId is the argument, not the
     * logged-in user's id.
     */
    public static Map buildServiceParams(int userId, int popType, int popContent) {
        HashMap ret = buildUserIdParams(userId);
        ret.put("serviceId", String.valueOf(popType));
        ret.put("serviceType", String.valueOf(popContent));
        return ret;
    }

    /**
     * onlyNode is "1" when isViewer is true and "2" otherwise.
     */
    public static Map buildCategoryParams(int cid, int page, boolean isViewer) {
        Map ret = buildUserSessionParams();
        ret.put("categoryId", String.valueOf(cid));
        ret.put("page", String.valueOf(page));
        if (isViewer) {
            ret.put("onlyNode", String.valueOf(1));
        } else {
            ret.put("onlyNode", String.valueOf(2));
        }
        return ret;
    }

    public static Map buildSeriesParams(int sid, String identifier, int page) {
        Map ret = buildUserSessionParams();
        ret.put("seriesId", String.valueOf(sid));
        ret.put("seriesIdentifier", identifier);
        ret.put("page", String.valueOf(page));
        return ret;
    }

    /**
     * @param bookId       书ID
     * @param identifier   书标识
     * @param companyId    厂家id
     * @param companyIdnti 厂家标识符
     * @param showTime     时间戳
     */
    public static Map buildBookListParams(int bookId, String identifier, int companyId, String companyIdnti, long showTime) throws JSONException {
        // list carries the text of a JSON array holding a single object for this book, so one call
        // describes exactly one book.
        HashMap ret = buildUserSessionParams();
        JSONArray array = new JSONArray();
        JSONObject object = new JSONObject();
        object.put("bookId", bookId);
        object.put("bookIdentifier", identifier);
        object.put("companyId", companyId);
        object.put("companyIdentifier", companyIdnti);
        object.put("time", showTime);
        array.put(object);
        ret.put("list", array.toString());
        return ret;
    }

    public static Map buildTimeParams(long time, int userId) {
        // Built on buildUserIdParams, so when no user is logged in the map holds only time.
        Map ret = buildUserIdParams(userId);
        ret.put("time", String.valueOf(time));
        return ret;
    }

    public static Map buildKeywordParams(String keyword) {
        Map ret = buildUserSessionParams();
        ret.put("keyword", keyword);
        return ret;
    }

    public static Map buildAccountActionParams(String phone, int action) {
        // Starts from buildCommonParams, so it carries no user keys and works before login.
        Map ret = buildCommonParams();
        ret.put("account", phone);
        ret.put("action", String.valueOf(action));
        return ret;
    }

    /**
     * Builds its own field set without buildCommonParams: os is fixed at "2", deviceType is "2" on
     * a pad and "1" otherwise, and screenSize is the diagonal reported by DisplayUtil.
     */
    public static Map buildTokenParams(String userToken, String oldToken) {
        HashMap ret = new HashMap();
        ret.put("token", userToken);
        ret.put("os", "2");
        ret.put("osEdition", MyApplication.instance.appInfo.osEdition);
        //设备类型 1:手机 2:平板
        ret.put("deviceType", DisplayUtil.isPad() ? "2" : "1");
        ret.put("deviceModel", Build.MODEL);
        ret.put("screenSize", String.valueOf(DisplayUtil.getScreenDiagonal()));
        ret.put("market", MyApplication.instance.marketId);
        ret.put("appId", String.valueOf(1470294223));
        // oldToken is sent empty whenever AppPrefs.isNotVersion22 returns true; otherwise the
        // caller's oldToken is passed through.
        ret.put("oldToken", AppPrefs.isNotVersion22() ? "" : oldToken);
        ret.put("v", "2.14.0");
        return ret;
    }

    public static Map buildLoginParams(String phone, String password, int type, String token) {
        //登录
        Map ret = buildCommonParams();
        ret.put("account", phone);
        ret.put("password", password);
        // Unlike most builders here, these two login keys use underscores.
        ret.put("user_login_token", token);
        ret.put("user_type", String.valueOf(type));
        return ret;
    }

    public static Map buildPasswordParams(String account, String old, String password) {
        // When logged out, only account, old and password are present, because the session map
        // starts empty.
        Map ret = buildUserSessionParams();
        ret.put("account", account);
        ret.put("old", old);
        ret.put("password", password);
        return ret;
    }

    /**
     * nerf is "2" when isNerf is true and "1" otherwise; buildBookNerfParams uses the same
     * encoding.
     */
    public static Map buildSeriesNerfParams(boolean isNerf, int sId, String sNti) {
        HashMap ret = buildUserSessionParams();
        ret.put("seriesId", String.valueOf(sId));
        ret.put("seriesIdentifier", sNti);
        if (isNerf) {
            ret.put("nerf", String.valueOf(2));
        } else {
            ret.put("nerf", String.valueOf(1));
        }
        return ret;
    }

    public static Map buildBookNerfParams(boolean isNerf, String companyNti, String bookNti, int bookId, int companyId) {
        HashMap ret = buildUserSessionParams();
        ret.put("companyId", String.valueOf(companyId));
        ret.put("companyIdentifier", companyNti);
        // appCompanyId is this app's own companyId from appInfo, while companyId above is the
        // book's, taken from the argument.
        ret.put("appCompanyId", String.valueOf(MyApplication.instance.appInfo.companyId));
        ret.put("bookId", String.valueOf(bookId));
        ret.put("bookIdentifier", bookNti);
        if (isNerf) {
            ret.put("nerf", String.valueOf(2));
        } else {
            ret.put("nerf", String.valueOf(1));
        }
        return ret;

    }

    /**
     * Mirrors buildCommonParams for loopj params, except that appId goes in as an int instead of a
     * String. A change to the app-wide fields has to be made in both places.
     */
    private static void addCommonFields(com.loopj.android.http.RequestParams params) {
        params.put("token", MyApplication.instance.appInfo.token);
        params.put("appId", 1470294223);
        params.put("appIdentifier", MyApplication.instance.appInfo.appIdentifier);
        params.put("companyId", String.valueOf(MyApplication.instance.appInfo.companyId));
        params.put("companyIdentifier", MyApplication.instance.appInfo.companyIdentifier);
        params.put("marketId", MyApplication.instance.marketId);
        params.put("v", "2.14.0");
    }

    /**
     * 用户已登录，设置用户公共参数
     */
    public static Map buildUserParams() {
        return buildUserSessionParams();
    }

    public static Map buildEntryParams(int userId) {
        // Uses the passed userId instead of the logged-in user's id, but still returns an empty
        // map when nobody is logged in.
        return buildUserIdParams(userId);
    }

    public static Map buildCodeParams(String code) {
        Map ret = buildUserSessionParams();
        ret.put("code", code);
        return ret;
    }

    public static Map buildAccountCodeParams(String account, String code) {
        // Common fields plus account and code, with no user keys, so this works before login.
        Map ret = buildCommonParams();
        ret.put("account", account);
        ret.put("code", code);
        return ret;
    }

    public static Map buildItemParams(String userId, String itemId, String itemType) {
        Map ret = buildUserSessionParams();
        // The userId argument overwrites the logged-in user's id that buildUserSessionParams put
        // there.
        ret.put("userId", userId);
        ret.put("itemId", itemId);
        ret.put("itemType", itemType);
        return ret;
    }

    /**
     * buildUserParams, buildSessionParams, buildDefaultParams, buildPlainParams, buildFreeParams,
     * buildGuestParams and buildCatalogParams return the same content. Each call builds a new map,
     * so adding keys to one result never touches another.
     */
    public static Map buildSessionParams() {
        return buildUserSessionParams();
    }

    public static Map buildSeriesQueryParams(String series) {
        Map ret = buildUserSessionParams();
        ret.put("series", series);
        return ret;
    }

    public static Map buildAccountPasswordParams(String account, String password) {
        Map ret = buildCommonParams();
        ret.put("account", account);
        ret.put("password", password);
        return ret;
    }


    public static Map buildMessageParams(int messageId) {
        Map ret = buildUserSessionParams();
        // The key is message_id, with an underscore, unlike the camelCase keys used by most
        // builders here.
        ret.put("message_id", String.valueOf(messageId));
        return ret;
    }

    /**
     * 用户已登录，设置用户公共参数
     */
    public static Map buildDefaultParams() {
        return buildUserSessionParams();
    }

    public static Map buildOrderParams(String order) {
        Map ret = buildUserSessionParams();
        ret.put("orderNo", order);
        return ret;
    }

    /**
     * Same keys and values as buildAccountPasswordParams and buildLoginPasswordParams: common
     * fields plus account and password, with no user keys.
     */
    public static Map buildAccountLoginParams(String account, String password) {
        Map ret = buildCommonParams();
        ret.put("account", account);
        ret.put("password", password);
        return ret;
    }

    public static Map buildNewsParams(int id) {
        HashMap ret = buildUserSessionParams();
        ret.put("newsId", String.valueOf(id));
        return ret;
    }

    /**
     * Same gate as buildUserSessionParams: an empty map while user is null. Otherwise userId is
     * the argument, while identifier and type come from the logged-in user.
     */
    private static HashMap buildUserIdParams(int userId) {
        HashMap ret = new HashMap();
        if (MyApplication.instance.user != null) {
            ret = buildCommonParams();
            ret.put("userId", String.valueOf(userId));
            ret.put("userIdentifier", MyApplication.instance.user.identifier);
            ret.put("userType", String.valueOf(MyApplication.instance.user.type));
        }
        return ret;
    }

    public static Map buildPlainParams() {
        return buildUserSessionParams();
    }

    public static Map buildLoginPasswordParams(String userName, String password) {
        Map ret = buildCommonParams();
        ret.put("account", userName);
        ret.put("password", password);
        return ret;
    }

    /**
     * Returns null when no third-party login info is stored or when buildThirdLoginRequest fails.
     * Otherwise it adds code, and the phone as pn, to that login upload.
     */
    public static com.loopj.android.http.RequestParams buildPayRequest(String tel, String code) {
        if (MyApplication.instance.thirdLoginInfo != null) {
            com.loopj.android.http.RequestParams params = buildThirdLoginRequest(MyApplication.instance.thirdLoginInfo.loginToken,
                    MyApplication.instance.thirdLoginInfo.type,
                    MyApplication.instance.thirdLoginInfo.province,
                    MyApplication.instance.thirdLoginInfo.gender,
                    MyApplication.instance.thirdLoginInfo.nickname,
                    MyApplication.instance.thirdLoginAvatar);
            if (params != null) {
                params.put("code", code);
                params.put("pn", tel);
            }
            return params;
        }
        return null;
    }

    public static Map buildFreeParams() {
        return buildUserSessionParams();
    }

    public static Map buildGuestParams() {
        return buildUserSessionParams();
    }

    public static Map buildCatalogParams() {
        return buildUserSessionParams();
    }

    /**
     * 设置公共参数
     */
    private static HashMap buildCommonParams() {
        // A new map on each call, with every value a String, appId included, so the map builders
        // share this shape.
        HashMap ret = new HashMap();
        ret.put("token", MyApplication.instance.appInfo.token);
        ret.put("companyId", String.valueOf(MyApplication.instance.appInfo.companyId));
        ret.put("companyIdentifier", MyApplication.instance.appInfo.companyIdentifier);
        ret.put("appId", String.valueOf(1470294223));
        ret.put("appIdentifier", MyApplication.instance.appInfo.appIdentifier);
        ret.put("marketId", MyApplication.instance.marketId);
        ret.put("v", "2.14.0");
        return ret;
    }

    /**
     * 用户已登录，设置用户公共参数
     */
    private static HashMap buildUserSessionParams() {
        // Starts empty and becomes the common set only once a user exists. A caller who is logged
        // out therefore gets no token or app fields at all, not just missing user keys.
        HashMap ret = new HashMap();
        if (MyApplication.instance.user != null) {
            ret = buildCommonParams();
            ret.put("userId", String.valueOf(MyApplication.instance.user.id));
            ret.put("userIdentifier", MyApplication.instance.user.identifier);
            ret.put("userType", String.valueOf(MyApplication.instance.user.type));
        }
        return ret;
    }
}
