// Plain stand-in for the WeChat share SDK (libammsdk, not served).
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {

    /** Identifies one request. */
    public String transaction;
}
