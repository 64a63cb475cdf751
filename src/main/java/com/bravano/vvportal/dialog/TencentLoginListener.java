/*
 * Receives the QQ login result. On success it fetches user info with the page's Tencent instance.
 * On error or cancel it re-enables the login buttons and reports a failure that shows a message.
 */
package com.bravano.vvportal.dialog;

import com.bravano.vvportal.async.ThirdPartyLoginHelper;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class TencentLoginListener implements IUiListener {

    final ThirdPartyLoginDialog dialog;

    public TencentLoginListener(ThirdPartyLoginDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onComplete(Object response) {
        // Success only starts the user-info fetch; the buttons are not re-enabled here.
        ThirdPartyLoginHelper.fetchQqUserInfoAsync(dialog.tencentAuth);
    }

    @Override
    public void onError(UiError e) {
        dialog.enableLoginButtons();
        dialog.callback.onLoginFailed(true);
    }

    @Override
    public void onCancel() {
        dialog.enableLoginButtons();
        dialog.callback.onLoginFailed(true);
    }
}
