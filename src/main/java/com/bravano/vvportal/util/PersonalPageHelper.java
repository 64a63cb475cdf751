package com.bravano.vvportal.util;

import com.bravano.vvportal.activity.BookStoreActivity;
import com.bravano.vvportal.activity.PasswordHostActivity;

/**
 * On a phone a page of the personal centre covers the whole tab, so the store's tab bar is hidden
 * while one is open and shown again when the personal centre is back at its root.
 */
public class PersonalPageHelper {

    public static void showPersonalPage(PasswordHostActivity host) {
        if (host instanceof BookStoreActivity) {
            ((BookStoreActivity) host).setTabBarVisible(false);
        }
    }

    public static void hidePersonalPage(PasswordHostActivity host) {
        if (host instanceof BookStoreActivity) {
            ((BookStoreActivity) host).setTabBarVisible(true);
        }
    }
}
