/*
 * Stand-in of the WeChat SDK's IWXAPI (com.tencent.mm.sdk.openapi), which no registry serves: the
 * channel to the WeChat app.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

    boolean registerApp(String appId);

    boolean sendReq(BaseReq req);
}
