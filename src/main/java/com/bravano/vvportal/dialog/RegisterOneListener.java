/*
 * Callbacks RegisterOneFragment makes to its host; all but onTouchOutside receive its type value.
 */
package com.bravano.vvportal.dialog;

public interface RegisterOneListener {
    void onReturn(int type);

    void onNextStep(String pendingAccount, int type);

    void onDismiss(int type);

    void onRegisterSuccess2(int type);

    void onTouchOutside();
}
