package com.bravano.vvportal.prefs;

import android.content.SharedPreferences;

import com.bravano.vvportal.MyApplication;

/**
 * Player choices that carry over from one viewer to the next: whether subtitles are shown, and
 * the repeat mode of a course (2 repeats the current lesson, 1 plays the lessons in order).
 */
public final class AppMode {

    private static final String KEY_SUBTITLE_ENABLED = "player_subtitle_enabled";
    private static final String KEY_REPEAT_MODE = "player_repeat_mode";

    private AppMode() {
    }

    private static SharedPreferences prefs() {
        return MyApplication.instance.getSharedPreferences("com.bravano.vvportal", 0);
    }

    public static boolean isSubtitleEnabled() {
        return prefs().getBoolean(KEY_SUBTITLE_ENABLED, true);
    }

    public static void setSubtitleEnabled(boolean enabled) {
        prefs().edit().putBoolean(KEY_SUBTITLE_ENABLED, enabled).apply();
    }

    public static int getRepeatMode() {
        return prefs().getInt(KEY_REPEAT_MODE, 1);
    }

    public static void setRepeatMode(int mode) {
        prefs().edit().putInt(KEY_REPEAT_MODE, mode).apply();
    }
}
