/*
 * Parses a dotted major.minor.patch string into three ints and compares versions field by field.
 */
package com.bravano.vvportal.model;

import android.text.TextUtils;

public class VersionInfo {

    public int major;
    public int minor;
    public int patch;

    public boolean valid;

    /**
     * Accepts exactly three dot-separated integers: "1.2.3" gives 1, 2, 3 and valid; "1.2", empty
     * or null leave valid false. A non-numeric part such as "1.x.3" throws inside the loop, which
     * is caught and clears valid, though major may already hold 1.
     */
    public VersionInfo(String str) {
        try {
            if (!TextUtils.isEmpty(str)) {
                valid = true;
                String strArray[] = str.split("\\.");

                if (strArray.length == 3) {
                    for (int i = 0; i < strArray.length; i++) {
                        int value = Integer.parseInt(strArray[i]);
                        if (i == 0) major = value;
                        else if (i == 1) minor = value;
                        else if (i == 2) patch = value;
                    }
                } else {
                    valid = false;
                }
            } else {
                valid = false;
            }
        } catch (Exception e) {
            valid = false;
        }

    }

    // 当前版本不高于info时返回true
    public boolean isAtLeast(VersionInfo info) {
        // Only the argument's validity is checked. For example, 1.2.3 against 1.3.0 returns true,
        // because the majors match and minor 2 is below 3.
        if (!info.valid) {
            return false;
        } else {
            if (major == info.major) {
                if (minor == info.minor) {
                    return patch <= info.patch;
                } else {
                    return minor < info.minor;
                }
            } else {
                return major < info.major;
            }
        }
    }
}
