/*
 * Callbacks that report the pay dialog's close, purchase, login-buy and error outcomes.
 */
package com.bravano.vvportal.dialog;

public interface PayDialogListener {
    void onCloseRequested();
    void onPurchased();
    void onLoginBuy(boolean fullScreen);
    void onPayError();
}
