package com.bravano.vvportal.alipay;

import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.callback.ResultListener;

/**
 * Answer of "alipaySuccess": onFailure carries the server's text, onSuccess a network error (the
 * paid order stays and is sent again later).
 */
class AlipaySuccessCallback implements ResultListener {
    final int itemId;
    final int itemType;
    final int memberId;

    AlipaySuccessCallback(int itemId, int itemType, int memberId) {
        this.itemId = itemId;
        this.itemType = itemType;
        this.memberId = memberId;
    }

    @Override
    public void onSuccess() {
    }

    @Override
    public void onFailure(String response) {
        MyApplication.instance.executor.execute(new AlipaySuccessTask(this, response));
    }
}
