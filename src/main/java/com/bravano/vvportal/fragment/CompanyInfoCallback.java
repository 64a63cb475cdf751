/*
 * Receives the company-info request result. One path broadcasts the fail action; the other hands
 * the returned string to a parse task on the application executor.
 */
package com.bravano.vvportal.fragment;

import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.callback.ResultListener;

class CompanyInfoCallback implements ResultListener {
    final AgreementFragment fragment;

    CompanyInfoCallback(AgreementFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess() {
        fragment.notifyInfoFail();
    }

    @Override
    public void onFailure(String data) {
        MyApplication.instance.executor.execute(new CompanyInfoParseTask(this, data));
    }
}
