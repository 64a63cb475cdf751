/*
 * Passes a Volley failure and the stored ResultListener to ApiClient.handleErrorResponse. Only
 * when that returns true does it call ApiClient.getCode with the key, value, int extra and owner
 * captured at construction. On false, nothing further happens here.
 */
package com.bravano.vvportal.network;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bravano.vvportal.callback.ResultListener;

final class ValidatedErrorListener1 implements Response.ErrorListener {
    final ResultListener owner;
    final String key;
    final String value;
    final int extra;
    ValidatedErrorListener1(ResultListener owner, String key, String value, int extra) {
        this.owner = owner;
        this.key = key;
        this.value = value;
        this.extra = extra;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if(ApiClient.handleErrorResponse(owner, error)) {
            ApiClient.getCode(key, value, extra, owner);
        }
    }
}
