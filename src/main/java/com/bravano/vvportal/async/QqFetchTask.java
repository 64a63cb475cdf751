/*
 * Calls ThirdPartyLoginHelper.fetchQqUserInfo for the given QQ session on the executor thread. An
 * exception is logged and turned into a login-failure broadcast, so listeners still receive an
 * outcome.
 */
package com.bravano.vvportal.async;

import com.bravano.vvportal.logs.ErrorLogger;
import com.tencent.tauth.Tencent;

final class QqFetchTask implements Runnable {

    final Tencent qqSession;

    QqFetchTask(Tencent qqSession) {
        this.qqSession = qqSession;
    }

    @Override
    public void run() {
        try {
            ThirdPartyLoginHelper.fetchQqUserInfo(qqSession);
        } catch (Exception e) {
            ThirdPartyLoginHelper.notifyLoginFailure();
            ErrorLogger.log(e);
        }
    }
}
