/*
 * Reads screen facts through the application instance's resources. It provides pixel sizes and
 * density metrics, the status bar height, pad and landscape flags from boolean resources, and the
 * physical diagonal size.
 */
package com.bravano.vvportal.screen;

import android.util.DisplayMetrics;
import android.util.Log;

import com.bravano.vvportal.MyApplication;
import com.zjupress.aHsBsV1.R;

import java.lang.reflect.Field;

public class DisplayUtil {

    /**
     * Looks up the platform's internal status bar dimension id by reflection and resolves it to
     * pixels. On any failure it logs and falls back to 75 pixels.
     */
    public static int getStatusBarHeight() {
        int statusBarHeight = 0;
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object o = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(o).toString());
            statusBarHeight = MyApplication.instance.getResources().getDimensionPixelSize(x);
        } catch (Exception e1) {
            Log.d("1", "get status bar height fail");
            e1.printStackTrace();
            statusBarHeight = 75;
        }
        return statusBarHeight;
    }

    public static int getScreenHeight() {
        return getDisplayMetrics().heightPixels;
    }

    public static int getScreenWidth() {
        return getDisplayMetrics().widthPixels;
    }

    public static int getContentHeight() {
        return getDisplayMetrics().heightPixels - getStatusBarHeight();
    }

    public static DisplayMetrics getDisplayMetrics() {
        return MyApplication.instance.getResources().getDisplayMetrics();
    }

    public static boolean isPad() {
        return MyApplication.instance.getResources().getBoolean(R.bool.isPad);
    }

    public static boolean isLandscape() {
        return MyApplication.instance.getResources().getBoolean(R.bool.isLand);
    }

    /**
     * Divides pixels by dots per inch on each axis and applies Pythagoras. For example, 1080 by
     * 1920 pixels at 480 dpi gives 2.25 and 4 inches, so sqrt(5.0625 + 16) is about 4.59 inches.
     */
    public static double getScreenDiagonal() {
        DisplayMetrics metrics = DisplayUtil.getDisplayMetrics();
        double x = Math.pow(metrics.widthPixels / metrics.xdpi, 2);
        double y = Math.pow(metrics.heightPixels / metrics.ydpi, 2);
        return Math.sqrt(x + y);
    }
}
