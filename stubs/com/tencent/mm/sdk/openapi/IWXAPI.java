// Plain stand-in for the WeChat share SDK (libammsdk, not served).
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {

    boolean registerApp(String appId);

    boolean sendReq(BaseReq req);
}
