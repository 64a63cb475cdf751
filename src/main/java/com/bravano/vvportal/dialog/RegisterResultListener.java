/*
 * Callbacks from RegisterResultFragment for outside touches, the dismiss button and the login
 * button.
 */
package com.bravano.vvportal.dialog;

public interface RegisterResultListener {
    void onTouchOutside();

    //关闭
    void onDismiss2();

    //点击登录
    void onLogin();
}
