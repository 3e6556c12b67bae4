/*
 * Re-sends the login once after the server's code-2 result reports type -1. It uses the user name,
 * password and login type stored on the service, then unregisters itself for tag "IMBaseService"
 * and code 2 so the same result cannot trigger another login.
 */
package elink.mobile.im.service;

import elink.mobile.im.net.ResultListener;
import elink.mobile.im.protocol.BaseProtocol;
import elink.mobile.im.protocol.response.Protocol0x0002;

class ProtocolCallbackHandler implements ResultListener {
    final IMBaseService service;

    ProtocolCallbackHandler(IMBaseService service) {
        this.service = service;
    }

    @Override
    public void onResult(BaseProtocol result, String tag) {
        if ("IMBaseService".equals(tag)) {
            int code = result.getHeader().getCode();
            if (code == 2) {
                Protocol0x0002 protocol0x0002 = (Protocol0x0002) result;
                // log in again after the connection was lost
                if (protocol0x0002.getType() == -1) {
                    service.sendLogin(service.userName, service.password, service.loginType);
                    // Removing itself right after the login keeps a later code-2 result from
                    // sending a second login.
                    service.removeCallback("IMBaseService", 2, this);
                }
            }
        }
    }
}
