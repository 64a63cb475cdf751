/*
 * ResultListener that carries a flag and key for AppInitFlow broadcasts. onSuccess, which receives
 * no data, sends broadcastNetFail. onFailure receives a string and passes it to ShelfLoadRunnable
 * on the app executor.
 */
package com.bravano.vvportal.prefs;

import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.callback.ResultListener;

/**
 * 请求结果回调，收到响应后在线程池中解析
 */
final class ShelfLoadCallback implements ResultListener {
    final int flag;
    final String key;

    ShelfLoadCallback(int flag, String key) {
        this.flag = flag;
        this.key = key;
    }

    @Override
    public void onSuccess() {
        AppInitFlow.broadcastNetFail(flag, key);
    }

    @Override
    public void onFailure(String r) {
        MyApplication.instance.executor.execute(new ShelfLoadRunnable(this, r));
    }
}
