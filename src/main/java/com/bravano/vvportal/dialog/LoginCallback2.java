/*
 * Callbacks the login dialog sends outward to its host: a kicked member, each login route, account
 * credentials, registration and leaving.
 */
package com.bravano.vvportal.dialog;

import com.bravano.vvportal.model.BookInfo;

public interface LoginCallback2 {
    void onMemberKicked(BookInfo pbi);

    void onPhoneLoginRequested();

    void onQqLoginRequested();

    void onWeixinLoginRequested();

    void onAccountLogin(String account, String password);

    void onRegisterRequested();

    void onBackRequested();
}
