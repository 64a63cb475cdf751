/*
 * Listener passed to ApiClient.getServiceInfo by UserWorker.refreshDetails. Only onFailure(data)
 * acts, queueing a record update with the stored flag and ids.
 */
package com.bravano.vvportal.async;

import com.bravano.vvportal.callback.ResultListener;

/** 服务调用回调，成功后执行后续更新 */
class ReloadCallback implements ResultListener {
    final int flag;
    final int categoryId;
    final int pageId;

    ReloadCallback(int flag, int categoryId, int pageId) {
        this.flag = flag;
        this.categoryId = categoryId;
        this.pageId = pageId;
    }

    @Override
    public void onSuccess() {

    }

    @Override
    public void onFailure(String data) {
        UserWorker.updateRecord(data, flag, categoryId, pageId);
    }
}
