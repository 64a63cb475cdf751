/*
 * Result listener for the about-us fragment. onSuccess calls sendCompanyInfoFail, and onFailure
 * runs a BookInfoRunnable with the received string on the application's shared executor.
 */
package com.bravano.vvportal.fragment;

import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.callback.ResultListener;

class RetryCallback implements ResultListener {
    final AboutUsFragment fragment;

    RetryCallback(AboutUsFragment aboutUsFragment) {
        this.fragment = aboutUsFragment;
    }

    @Override
    public void onSuccess() {
        this.fragment.sendCompanyInfoFail();
    }

    @Override
    public void onFailure(String s) {
        MyApplication.instance.executor.execute(new BookInfoRunnable(this, s));
    }
}
