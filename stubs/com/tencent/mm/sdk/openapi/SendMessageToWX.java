// Plain stand-in for the WeChat share SDK (libammsdk, not served).
package com.tencent.mm.sdk.openapi;

public final class SendMessageToWX {

    private SendMessageToWX() {
    }

    public static class Req extends BaseReq {
        public WXMediaMessage message;
        /** 0: a chat, 1: Moments. */
        public int scene;
    }
}
