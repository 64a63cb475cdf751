/*
 * Stand-in of the QQ SDK's IUiListener (com.tencent.tauth), which no registry serves: the callback
 * of the sign-in service (Tencent) and of its profile request (UserInfo).
 */
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();
}
