package com.bravano.vvportal.async;

import com.tencent.tauth.b_2;
import com.tencent.tauth.c_2;
import com.tencent.tauth.d;

/**
 * Only the callback carrying data continues the login, on the executor. The other two callbacks
 * broadcast failure.
 */
final class QqLoginListener implements b_2 {

    final c_2 qqSession;

    QqLoginListener(c_2 qqSession) {
        this.qqSession = qqSession;
    }

    @Override
    public void a() {
        ThirdPartyLoginHelper.notifyLoginFailure();
    }

    @Override
    public void a(d rawError) {
        ThirdPartyLoginHelper.notifyLoginFailure();
    }

    @Override
    public void a(Object rawData) {
        ThirdPartyLoginHelper.processQqUserInfo(rawData, qqSession);
    }
}
