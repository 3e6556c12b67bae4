/*
 * Takes messages from the event bus and forwards each to the service's matching send method,
 * chosen by the negated protocol number in type.
 */
package elink.mobile.im.service;

import rx.functions.Action1;

import elink.mobile.im.protocol.request.Protocol0x0815;
import elink.mobile.im.protocol.request.Protocol0x0847;
import elink.mobile.im.util.EventMessage;

/**
 * 事件总线上的发送请求(EventMessage)交给服务发送；type 为协议号取负，-0xFFFF 为一般协议
 */
class ProtocolEventDispatcher implements Action1 {
	final IMBaseService service;

	ProtocolEventDispatcher(IMBaseService service) {
		this.service = service;
	}

	@Override
	public void call(Object event) {
		// Posting anything but an EventMessage here throws ClassCastException.
		EventMessage msg = (EventMessage) event;
		// Any type not listed does nothing. -0x0847 passes extra data, and -0x815 passes message
		// text and extra data as well.
		switch (msg.type) {
			case -0xFFFF:
				service.sendProtocol(msg.protocol);
				break;
			case -0x0847:
				service.sendProtocol0847((Protocol0x0847) msg.protocol, msg.extra);
				break;
			case -0x815:
				service.sendMessage0815(msg.text, (Protocol0x0815) msg.protocol, msg.extra);
				break;
		}
	}
}
