/*
 * Receives the result of the QQ user-info request. Cancel and error both become a login-failure
 * broadcast, and the error details are dropped. A completed result is passed, with the session, to
 * processQqUserInfo, which continues the login on the executor.
 */
package com.bravano.vvportal.async;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

final class QqLoginListener implements IUiListener {

    final Tencent qqSession;

    QqLoginListener(Tencent qqSession) {
        this.qqSession = qqSession;
    }

    @Override
    public void onCancel() {
        ThirdPartyLoginHelper.notifyLoginFailure();
    }

    @Override
    public void onError(UiError rawError) {
        ThirdPartyLoginHelper.notifyLoginFailure();
    }

    @Override
    public void onComplete(Object rawData) {
        ThirdPartyLoginHelper.processQqUserInfo(rawData, qqSession);
    }
}
