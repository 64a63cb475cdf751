/*
 * Events the third-party login page sends to its host: navigation, failures, kicked members and
 * phone binding.
 */
package com.bravano.vvportal.dialog;

import com.bravano.vvportal.model.BookInfo;

public interface LoginViewCallback {
    void onMemberKicked(BookInfo pbi);

    void onTouchOutside();

    void onBindPhoneRequired();

    void onDismissRequested();

    void showLoginFragment();

    void onLoginFailed(boolean showMsg);
}
