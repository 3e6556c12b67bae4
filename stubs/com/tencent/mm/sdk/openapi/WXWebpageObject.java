// Plain stand-in for the WeChat share SDK (libammsdk, not served).
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {

    public String webpageUrl;
}
