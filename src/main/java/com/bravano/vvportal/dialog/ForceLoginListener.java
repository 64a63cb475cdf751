package com.bravano.vvportal.dialog;

import com.bravano.vvportal.model.BookInfo;

/**
 * Events from the forced login page (ForceLoginFragment, its receiver and QQ callback) to its
 * host; LoginDialog implements it.
 */
public interface ForceLoginListener {
    void onTouchOutside();

    void onGuestLogin();

    void onForgetPassword();

    void onRegister();

    /** A QQ sign-in is about to start. */
    void onLoginStart();

    void onLoginSuccess();

    /** A login failed; showMsg asks for the generic failure message. */
    void onKickResult(boolean showMsg);

    void refreshButtons();

    /** The account is logged in on another device (1216); the hashed password comes along. */
    void onLoginWithAccount(String account, String password);

    void onBindPhone();

    /** The QQ member is logged in on another device (1216). */
    void onKickMember(BookInfo member);
}
