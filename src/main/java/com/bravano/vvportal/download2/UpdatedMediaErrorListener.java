package com.bravano.vvportal.download2;

import com.android.volley.ad;
import com.android.volley.x;
import com.bravano.vvportal.callback.ResultListener;

class UpdatedMediaErrorListener implements x {
    final ResultListener callback;
    final BookApi api;

    UpdatedMediaErrorListener(BookApi api, ResultListener callback) {
        this.api = api;
        this.callback = callback;
    }

    @Override
    public void a(ad error) {
        api.reportFailure(callback, error);
    }
}
