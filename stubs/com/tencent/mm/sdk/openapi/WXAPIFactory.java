// Plain stand-in for the WeChat share SDK (libammsdk, not served): no WeChat app is on this
// phone, so requests are handed nowhere.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public final class WXAPIFactory {

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new NoWeChatApi(appId);
    }

    private static final class NoWeChatApi implements IWXAPI {
        private String appId;

        NoWeChatApi(String appId) {
            this.appId = appId;
        }

        public boolean registerApp(String appId) {
            this.appId = appId;
            return false;
        }

        /** There is no WeChat app to receive the request. */
        public boolean sendReq(BaseReq req) {
            return false;
        }
    }
}
