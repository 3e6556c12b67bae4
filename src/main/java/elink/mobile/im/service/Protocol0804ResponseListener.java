/*
 * Handles 0x0804 replies for one work group id key and unregisters itself once the reply for that
 * key arrives.
 */
package elink.mobile.im.service;

import elink.mobile.im.net.ResultListener;
import elink.mobile.im.protocol.BaseProtocol;
import elink.mobile.im.protocol.response.Protocol0x0804;

/**
 * 0x0803 请求的回应(0x0804)，以工作组ID为键；收到该工作组的回应后移除自己
 */
class Protocol0804ResponseListener implements ResultListener {
	final IMBaseService service;

	Protocol0804ResponseListener(IMBaseService service) {
		this.service = service;
	}

	@Override
	public void onResult(BaseProtocol result, String key) {
		Protocol0x0804 protocol0x0804 = (Protocol0x0804) result;
		// A reply with a null id or another id is ignored, and the listener stays registered; 2052
		// is 0x0804, the type it was registered under.
		if (protocol0x0804.getId() != null && key.equals(protocol0x0804.getId().toString())) {
			service.removeCallback(key, 2052, this);
		}
	}
}
