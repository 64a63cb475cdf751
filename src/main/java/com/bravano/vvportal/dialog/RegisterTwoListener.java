/*
 * Host callbacks for RegisterTwoFragment's navigation, outside touches and successful
 * registration.
 */
package com.bravano.vvportal.dialog;

public interface RegisterTwoListener {

    void onTouchOutside();

    void onDismissRequested();

    void onReturnRequested();

    void onRegisterSuccess(int type);

}
