package com.bravano.vvportal.network;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

public class ParamsRequest extends StringRequest {

    private Map params;

    public ParamsRequest(int method, String url, Response.Listener listener, Response.ErrorListener errorListener, Map params) {
        super(method, url, listener, errorListener);
        // A null map leaves params unset, so getParams() then returns null rather than an empty map.
        if(null != params) {
            this.params = params;
        }
    }

    @Override
    protected Map getParams() {
        return params;
    }
}
