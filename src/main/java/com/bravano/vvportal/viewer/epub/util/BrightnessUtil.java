package com.bravano.vvportal.viewer.epub.util;

import android.view.Window;
import android.view.WindowManager;

/**
 * The reading window's own brightness on the 0..255 scale of the brightness bar.
 */
public class BrightnessUtil {

    /**
     * The window's brightness, or -1 while it follows the system setting.
     */
    public static int getBrightness(Window window) {
        float b = window.getAttributes().screenBrightness;
        return b < 0 ? -1 : Math.round(b * 255f);
    }

    /**
     * Values outside 0..255 are clamped; 0 is raised to 1 so the screen never goes dark.
     */
    public static void setWindowBrightness(Window window, int brightness) {
        if (brightness < 1) brightness = 1;
        if (brightness > 255) brightness = 255;
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.screenBrightness = brightness / 255f;
        window.setAttributes(lp);
    }
}
