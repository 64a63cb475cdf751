/*
 * Carries the item's fields from requestAlipayOrder to the handling of the server's answer. An
 * answer with text goes to AlipayOrderTask on the app's executor, which reads these fields back to
 * build the order. The other answer sends the fail broadcast at once.
 */
package com.bravano.vvportal.alipay;

import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.callback.ResultListener;

/**
 * Answer of "alipay": onFailure carries the server's text (parsed on the executor), onSuccess a
 * network error.
 */
class AlipayOrderCallback implements ResultListener {
    final int id;
    final int type;
    final String companyIdentifier;
    final String identifier;
    final int companyId;
    final String cover;
    final int bookType;

    AlipayOrderCallback(int id, int type, String companyIdentifier, String identifier, int companyId, String cover, int bookType) {
        this.id = id;
        this.type = type;
        this.companyIdentifier = companyIdentifier;
        this.identifier = identifier;
        this.companyId = companyId;
        this.cover = cover;
        this.bookType = bookType;
    }

    @Override
    public void onSuccess() {
        AlipayHelper.sendAlipayFail();
    }

    @Override
    public void onFailure(String response) {
        // Parsing and the database write happen off the caller's thread; the task gets this
        // callback, not copies of its fields.
        MyApplication.instance.executor.execute(new AlipayOrderTask(this, response));
    }
}
