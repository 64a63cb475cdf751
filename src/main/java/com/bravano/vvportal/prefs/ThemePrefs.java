/*
 * Keeps the theme's background color and login cover URL in their own preferences file,
 * "com.bravano.vvportal.theme", and mirrors both into MyApplication. saveTheme commits each value,
 * then updates the application. applyTheme reads them back and pushes them again, using the
 * bg_main color and an empty URL as defaults.
 */
package com.bravano.vvportal.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.bravano.vvportal.MyApplication;
import com.zjupress.aHsBsV1.R;

public final class ThemePrefs {
    private static SharedPreferences prefs = MyApplication.instance.getSharedPreferences("com.bravano.vvportal.theme", Context.MODE_PRIVATE);

    public static void applyTheme() {
        int bgColor = getBgColor();
        String loginCoverUrl = getLoginCoverUrl();
        MyApplication.instance.setThemeConfig(bgColor, loginCoverUrl);
    }

    private static void saveBgColor(int bgColor) {
        prefs.edit().putInt("bg_color", bgColor).commit();
    }

    public static void saveTheme(int bgColor, String loginCoverUrl) {
        saveBgColor(bgColor);
        saveLoginCoverUrl(loginCoverUrl);
        MyApplication.instance.setThemeConfig(bgColor, loginCoverUrl);
    }

    private static void saveLoginCoverUrl(String loginCoverUrl) {
        prefs.edit().putString("login_cover_url", loginCoverUrl).commit();
    }

    private static String getLoginCoverUrl() {
        return prefs.getString("login_cover_url", "");
    }

    private static int getBgColor() {
        // The default color is resolved from resources at each read, so it follows the current
        // resources until a color is saved.
        return prefs.getInt("bg_color", MyApplication.instance.getResources().getColor(R.color.bg_main));
    }
}
