/*
 * Stores app configuration and assorted timestamps in the SharedPreferences file
 * "com.bravano.vvportal" and mirrors the configuration into MyApplication. saveAppConfig writes
 * every config key, each with its own synchronous commit, then pushes the values into the
 * application. reapplyConfig later reads the same keys back, using defaults for any never written,
 * and pushes them again. The other members are typed reads and asynchronous apply writes of single
 * keys. The store is opened when the class first loads, so MyApplication.instance must already be
 * set by then.
 */
package com.bravano.vvportal.prefs;

import android.content.SharedPreferences;
import android.content.res.Configuration;

import com.bravano.vvportal.MyApplication;

public final class AppPrefs {
    /**
     * Mode 0 is Context.MODE_PRIVATE; the field is fixed at class initialization and shared by
     * every method.
     */
    private static SharedPreferences prefs = MyApplication.instance.getSharedPreferences("com.bravano.vvportal", 0);

    private static int getAppType() {
        // These defaults (type 3, show and page states 1) are what reapplyConfig passes on if
        // saveAppConfig has never run.
        return prefs.getInt("app_type", 3);
    }

    private static int getScanShowState() {
        return prefs.getInt("scan_show_state", 1);
    }

    private static int getMsgShowState() {
        return prefs.getInt("msg_show_state", 1);
    }

    private static int getLoginPageState() {
        return prefs.getInt("login_page_state", 1);
    }

    private static int getCategoryType() {
        return prefs.getInt("category_type", 1);
    }

    private static String getForceUpdateVersion() {
        // Both update versions default to "-1" and the update flag to 0 when unset.
        return prefs.getString("force_update_version", "-1");
    }

    private static String getSuggestUpdateVersion() {
        return prefs.getString("suggest_update_version", "-1");
    }

    private static int getUpdateFlag() {
        return prefs.getInt("update_flag", 0);
    }

    private static String getUpdateUrl() {
        return prefs.getString("update_url", "");
    }

    public static int getDeviceDefaultOrientation() {
        // Defaults to Configuration.ORIENTATION_UNDEFINED, so callers can tell that no orientation
        // was recorded yet.
        return prefs.getInt("device_default_orientation", Configuration.ORIENTATION_UNDEFINED);
    }

    public static void setDeviceDefaultOrientation(int orientation) {
        prefs.edit().putInt("device_default_orientation", orientation).apply();
    }

    public static void saveAppConfig(int appType, int scanShowState, int msgShowState, int loginPageState, int categoryType, String fVersion, String sVersion, int updateFlag, String updateUrl) {
        // Each save uses its own editor and commit on the calling thread, and commit results are
        // ignored, so MyApplication is updated even if one write does not persist.
        saveAppType(appType);
        saveScanShowState(scanShowState);
        saveMsgShowState(msgShowState);
        saveLoginPageState(loginPageState);
        saveCategoryType(categoryType);
        saveUpdateVersions(fVersion, sVersion);
        saveUpdateFlag(updateFlag);
        saveUpdateUrl(updateUrl);
        MyApplication.instance.setAppConfig(appType, scanShowState, msgShowState, loginPageState, categoryType, fVersion, sVersion, updateFlag, updateUrl);
    }

    public static void setMsgTime(int platform, long time) {
        // The platform number is appended to the key, so platform 2 uses "msg_time2"; getMsgTime
        // reads the same pattern with default 0.
        prefs.edit().putLong("msg_time" + platform, time).apply();
    }

    public static void setGetAppInfoTime(long time) {
        prefs.edit().putLong("get_app_info_time", time).apply();
    }

    public static void setShownUpdateDialogVersion(String time) {
        prefs.edit().putString("shown_update_dialog_version", time).apply();
    }

    private static void saveUpdateVersions(String fVersion, String sVersion) {
        // Two separate commits, the force version before the suggest version.
        prefs.edit().putString("force_update_version", fVersion).commit();
        prefs.edit().putString("suggest_update_version", sVersion).commit();
    }

    public static void saveCompanyInfo(String name, String logoUrl, String tel, String mail) {
        // All four fields go through one editor and are applied together; getCompanyInfo returns
        // them in the same order: name, logo, tel, mail.
        prefs.edit().putString("company_name", name).putString("company_logo", logoUrl).putString("company_tel", tel).putString("company_mail", mail).apply();
    }

    public static void setOpenTypeShowForce(boolean show) {
        prefs.edit().putBoolean("open_type_show_force", show).apply();
    }

    public static String getShownUpdateDialogVersion() {
        return prefs.getString("shown_update_dialog_version", "");
    }

    public static void setPackagePage(int page) {
        prefs.edit().putInt("package_page", page).apply();
    }

    public static void setServerTime(long time) {
        prefs.edit().putLong("server_time", time).apply();
    }

    public static void setShownUpdateDialogLocalVersion(String version) {
        prefs.edit().putString("shown_update_dialog_local_version", version).apply();
    }

    public static void setNotVersion22(boolean isNotVersion2_2) {
        prefs.edit().putBoolean("is_not_version_2_2", isNotVersion2_2).apply();
    }

    public static long getMsgTime(int type) {
        return prefs.getLong("msg_time" + type, 0L);
    }

    public static String getShownUpdateDialogLocalVersion() {
        return prefs.getString("shown_update_dialog_local_version", "");
    }

    public static void setAppStartTime(long time) {
        prefs.edit().putLong("app_start_time", time).apply();
    }

    public static void setOldVersion(String oldVersion) {
        prefs.edit().putString("old_version", oldVersion).apply();
    }

    public static void setViewerMenuPage(int mode) {
        prefs.edit().putInt("viewer_menu_page", mode).apply();
    }

    public static void setAppStopTime(long time) {
        prefs.edit().putLong("app_stop_time", time).apply();
    }

    public static void setCurVersion(String curVersion) {
        prefs.edit().putString("cur_version", curVersion).apply();
    }

    public static boolean isOpenTypeShowForce() {
        return prefs.getBoolean("open_type_show_force", false);
    }

    public static long getGetAppInfoTime() {
        return prefs.getLong("get_app_info_time", 0L);
    }

    public static void setViewerEpubMenuPage(int mode) {
        prefs.edit().putInt("viewer_epub_menu_page", mode).apply();
    }

    public static void setStatisticSendTime(long time) {
        prefs.edit().putLong("statistic_send_time", time).apply();
    }

    public static void setMarketFlag(String marketFlag) {
        prefs.edit().putString("market_flag", marketFlag).apply();
    }

    public static int getPackagePage() {
        return prefs.getInt("package_page", 0);
    }

    public static void setStatisticSendCount(int time) {
        prefs.edit().putInt("statistic_send_count", time).apply();
    }

    public static void setLastClickTime(long lastClickTime) {
        prefs.edit().putLong("last_click_time", lastClickTime).apply();
    }

    public static void setLastSrcVersion(String version) {
        prefs.edit().putString("last_src_version", version).apply();
    }

    public static long getServerTime() {
        // When unset, the default is the current time in seconds taken at each call, so repeated
        // reads of a missing key differ; the start, stop and statistic-send getters behave the
        // same.
        return prefs.getLong("server_time", System.currentTimeMillis() / 1000L);
    }

    public static void applyAppType(int appType) {
        // Persists first, then updates the application, so stored and in-memory app type match on
        // return.
        saveAppType(appType);
        MyApplication.instance.setAppType(appType);
    }

    public static void setCompanyTime(long time) {
        prefs.edit().putLong("company_time", time).apply();
    }

    private static void saveAppType(int appType) {
        prefs.edit().putInt("app_type", appType).commit();
    }

    private static void saveScanShowState(int scanShowState) {
        prefs.edit().putInt("scan_show_state", scanShowState).commit();
    }

    private static void saveMsgShowState(int msgShowState) {
        prefs.edit().putInt("msg_show_state", msgShowState).commit();
    }

    private static void saveLoginPageState(int state) {
        prefs.edit().putInt("login_page_state", state).commit();
    }

    private static void saveUpdateFlag(int updateFlag) {
        prefs.edit().putInt("update_flag", updateFlag).commit();
    }

    private static void saveUpdateUrl(String updateUrl) {
        prefs.edit().putString("update_url", updateUrl).commit();
    }

    public static int getViewerMenuPage() {
        return prefs.getInt("viewer_menu_page", 0);
    }

    public static void applyCategoryType(int categoryType) {
        saveCategoryType(categoryType);
        // Only appInfo.categoryType changes in memory; the rest of the in-memory config is left as
        // is.
        MyApplication.instance.appInfo.categoryType = categoryType;
    }

    public static int getViewerEpubMenuPage() {
        return prefs.getInt("viewer_epub_menu_page", 0);
    }

    private static void saveCategoryType(int categoryType) {
        prefs.edit().putInt("category_type", categoryType).commit();
    }

    public static long getAppStartTime() {
        return prefs.getLong("app_start_time", System.currentTimeMillis() / 1000L);
    }

    public static long getAppStopTime() {
        return prefs.getLong("app_stop_time", System.currentTimeMillis() / 1000L);
    }

    public static long getStatisticSendTime() {
        return prefs.getLong("statistic_send_time", System.currentTimeMillis() / 1000L);
    }

    public static int getStatisticSendCount() {
        return prefs.getInt("statistic_send_count", 0);
    }

    public static long getLastClickTime() {
        return prefs.getLong("last_click_time", 0L);
    }

    public static String getMarketFlag() {
        // Unset returns null, unlike most string getters here, which default to an empty string.
        return prefs.getString("market_flag", null);
    }

    public static boolean isRequestSsl() {
        // Defaults to true; disableRequestSsl is the only writer in this class and only ever
        // stores false.
        return prefs.getBoolean("request_ssl", true);
    }

    public static void disableRequestSsl() {
        prefs.edit().putBoolean("request_ssl", false).apply();
    }

    public static String getLastSrcVersion() {
        return prefs.getString("last_src_version", "");
    }

    public static boolean isNotVersion22() {
        return prefs.getBoolean("is_not_version_2_2", false);
    }

    public static long getCompanyTime() {
        return prefs.getLong("company_time", 0L);
    }

    public static String[] getCompanyInfo() {
        // Missing fields come back as empty strings.
        return new String[]{prefs.getString("company_name", ""), prefs.getString("company_logo", ""), prefs.getString("company_tel", ""), prefs.getString("company_mail", "")};
    }

    public static void reapplyConfig() {
        // Uses the private getters' defaults, so a fresh install pushes type 3, states 1, versions
        // "-1", flag 0 and an empty URL.
        int appType = getAppType();
        int scanShowState = getScanShowState();
        int msgShowState = getMsgShowState();
        int loginPageState = getLoginPageState();
        int categoryType = getCategoryType();
        String forceUpdateVersion = getForceUpdateVersion();
        String suggestUpdateVersion = getSuggestUpdateVersion();
        int updateFlag = getUpdateFlag();
        String updateUrl = getUpdateUrl();
        MyApplication.instance.setAppConfig(appType, scanShowState, msgShowState, loginPageState, categoryType, forceUpdateVersion, suggestUpdateVersion, updateFlag, updateUrl);
    }

    public static String getOldVersion() {
        // When unset, falls back to the running version name, or to an empty string if that is
        // null.
        return prefs.getString("old_version", MyApplication.instance.appInfo.versionName == null ? "" : MyApplication.instance.appInfo.versionName);
    }

    public static String getCurVersion() {
        return prefs.getString("cur_version", null);
    }

    public static boolean isOldDbDeleted(){
        // markOldDbDeleted only ever stores true and nothing here clears it, so once set this
        // stays true.
        return prefs.getBoolean("old_db_deleted", false);
    }

    public static void markOldDbDeleted(){
        prefs.edit().putBoolean("old_db_deleted", true).apply();
    }
}
