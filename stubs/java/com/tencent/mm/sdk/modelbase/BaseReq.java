/*
 * Stand-in of the WeChat SDK's BaseReq (com.tencent.mm.sdk.modelbase), which no registry serves:
 * a request the app sends to WeChat.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

    public String transaction;
}
