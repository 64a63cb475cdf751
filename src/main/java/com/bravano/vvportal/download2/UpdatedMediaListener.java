package com.bravano.vvportal.download2;

import com.android.volley.y;
import com.bravano.vvportal.callback.ResultListener;

class UpdatedMediaListener implements y {
    final ResultListener callback;
    final BookApi api;

    UpdatedMediaListener(BookApi api, ResultListener callback) {
        this.api = api;
        this.callback = callback;
    }

    @Override
    public void a(Object response) {
        handleResponse((String) response);
    }

    public void handleResponse(String text) {
        api.deliverText(callback, text);
    }
}
