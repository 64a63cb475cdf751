/*
 * Stores the EPUB reader display settings (brightness, font size, page colour and night mode) in
 * the private SharedPreferences file "epubSetting". Each getter returns a default when its key is
 * absent: brightness 125, font size 24, colour "#f6f5f1" and night mode off.
 */
package com.bravano.vvportal.async;

import android.content.Context;
import android.content.SharedPreferences;

import com.bravano.vvportal.MyApplication;

public class EpubSettings {

    /**
     * Resolved in the static initializer when the class is first used, so MyApplication.instance
     * must already be set before any method here runs.
     */
    private static SharedPreferences editor = MyApplication.instance.getSharedPreferences("epubSetting", Context.MODE_PRIVATE);

    public static int getEpubBrightness() {
        return editor.getInt("kEpubBrightness", 125);
    }

    public static void setEpubBrightness(int progress) {

        // apply() writes to disk asynchronously, but the new value is visible to the getters
        // immediately.
        editor.edit()
                .putInt("kEpubBrightness", progress)
                .apply();
    }

    public static void setEpubPageColor(String color) {
        editor.edit()
                .putString("kEpubPageColor", color)
                .apply();
    }

    public static void setEpubNightMode(boolean isNightModeOn) {
        editor.edit()
                .putBoolean("kEpubNightMode", isNightModeOn)
                .apply();
    }

    public static int getEpubFontSize() {
        return editor.getInt("kEpubFontSize", 24);
    }

    public static void setEpubFontSize(int fontSize) {
        editor.edit()
                .putInt("kEpubFontSize", fontSize)
                .apply();
    }

    public static String getEpubPageColor() {
        return editor.getString("kEpubPageColor", "#f6f5f1");
    }

    public static boolean isEpubNightMode() {
        return editor.getBoolean("kEpubNightMode", false);
    }

}
