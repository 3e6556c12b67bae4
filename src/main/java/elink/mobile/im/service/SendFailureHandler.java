/*
 * Passes each packet that could not be sent to the service, which turns it into a failure message.
 */
package elink.mobile.im.service;

import elink.mobile.im.net.PacketHandler;
import elink.mobile.im.protocol.BaseProtocol;

/**
 * 发送失败的协议包（重发次数用尽或连接已断开）交给服务分发为失败消息
 */
class SendFailureHandler implements PacketHandler {
	final IMBaseService service;

	SendFailureHandler(IMBaseService service) {
		this.service = service;
	}

	@Override
	public void handlePacket(BaseProtocol cmd) {
		service.dispatchFailure(cmd);
	}
}
