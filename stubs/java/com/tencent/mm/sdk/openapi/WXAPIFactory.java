/*
 * Stand-in of the WeChat SDK's WXAPIFactory (com.tencent.mm.sdk.openapi), which no registry serves.
 * There is no WeChat app here: the channel it makes records each request it is sent (sent()), in
 * order, and accepts it only when the channel's app id was registered.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseReq;

import java.util.ArrayList;
import java.util.List;

public final class WXAPIFactory {

    private static final List<BaseReq> SENT = new ArrayList<>();

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new RecordingApi(appId);
    }

    /** The requests sent through any channel so far, oldest first. */
    public static synchronized List<BaseReq> sent() {
        return new ArrayList<>(SENT);
    }

    static synchronized void record(BaseReq req) {
        SENT.add(req);
    }

    private static final class RecordingApi implements IWXAPI {
        private final String appId;
        private boolean registered;

        RecordingApi(String appId) {
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String id) {
            registered = appId != null && appId.equals(id);
            return registered;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            record(req);
            return registered;
        }
    }
}
