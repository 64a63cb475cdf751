/*
 * Callbacks through which LoginFragment, its touch listener and its receiver report user choices.
 */
package com.bravano.vvportal.dialog;

public interface LoginListener {
    void onTouchOutside();

    void onDismiss();

    void onReturn();

    void onRegister();

    void onForgetPassword();

    void loginWithAccount(String account, String password);
}
