/*
 * Handles 0x0202 replies for one user id key and unregisters itself once the reply for that key
 * arrives.
 */
package elink.mobile.im.service;

import elink.mobile.im.net.ResultListener;
import elink.mobile.im.protocol.BaseProtocol;
import elink.mobile.im.protocol.response.Protocol0x0202;

/**
 * 0x0201 请求的回应(0x0202)，以请求的用户ID为键；收到该用户的回应后移除自己
 */
class Protocol0202ResponseListener implements ResultListener {
	final IMBaseService service;

	Protocol0202ResponseListener(IMBaseService service) {
		this.service = service;
	}

	@Override
	public void onResult(BaseProtocol result, String key) {
		Protocol0x0202 protocol0x0202 = (Protocol0x0202) result;
		// A reply with a null id or another id is ignored, and the listener stays registered; 514
		// is 0x0202, the type it was registered under.
		if (protocol0x0202.getId() != null && key.equals(protocol0x0202.getId().toString())) {
			service.removeCallback(key, 514, this);
		}
	}
}
